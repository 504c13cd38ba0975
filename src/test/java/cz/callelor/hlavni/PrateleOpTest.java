/*
 * Checks how PrateleOp loads the friend list of device aid-rodic (user 1, with friends 2, 3 and 4)
 * into memory and into the pratele table. It also checks that it falls back to that table when the
 * host is shut down, looks friends up by phone, nick, id and position, and writes changed or new
 * friends back. Each test gets a fresh host and a BufferOp on its app. nacti runs one load and
 * blocks until the completion callback sets the shared hotovo flag, so a test must clear hotovo
 * before it waits again.
 */
package cz.callelor.hlavni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.os.Bundle;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PrateleOpTest {
  private Hostitel hostitel;
  private BufferOp bufferOp;
  private boolean hotovo;

  @Before
  public void server() throws Exception {
    hostitel = new Hostitel("aid-rodic", "user.1.AID=aid-rodic", "pratele.1=2,3,4",
                            "user.2.NICK=Anna", "user.2.PHONE_NUMBER=+420 601 000 002",
                            "user.3.USERID=", "user.3.NICK=Bez id",
                            "user.4.NICK=Petr", "user.4.SMS_POVOLENO=1");
    bufferOp = new BufferOp(hostitel.app);
  }

  @After
  public void konec() {
    hostitel.konec();
  }

  private PrateleOp nacti() throws Exception {
    // The callback flips hotovo; it writes a field because a lambda can't assign a local.
    PrateleOp prateleOp = new PrateleOp(bufferOp, () -> hotovo = true);
    prateleOp.execute();
    assertTrue(hostitel.cekej(() -> hotovo));
    return prateleOp;
  }

  private int radku() {
    bufferOp.openDatabase(false);
    // Counts rows straight in the database, so the count shows what reached the table and not just
    // the in-memory list.
    Cursor res = bufferOp.mDatabase.rawQuery("select * from pratele", null);
    int pocet = res.getCount();
    bufferOp.closeDatabase(res);
    return pocet;
  }

  @Test
  public void nacteniZeServeruDoPametiATabulky() throws Exception {
    PrateleOp prateleOp = nacti();
    // the slot whose USERID_i is empty is no friend
    assertEquals(Arrays.asList("Anna", "Petr"), prateleOp.arNick());
    assertEquals(2, radku());
    // Ids of the loaded friends joined by ~, in list order, with no entry for the empty-id slot.
    assertEquals("2~4", prateleOp.getUsersId());
    // SMS_POVOLENO=1 in the data comes out under the key SMSPovoleno as true.
    assertTrue(prateleOp.vratPriteleId("4").getKeyValueBool("SMSPovoleno"));
    // Reset so the wait below sees the executeVse callback and not the earlier load.
    hotovo = false;
    prateleOp.executeVse();
    assertTrue(hostitel.cekej(() -> hotovo));
    assertEquals(2, prateleOp.getSize());
  }

  @Test
  public void bezServeruZTabulky() throws Exception {
    nacti();
    // After the host is shut down the second load still yields both friends, so they come from the
    // table the first load wrote.
    hostitel.konec();
    hotovo = false;
    PrateleOp prateleOp = nacti();
    assertEquals(Arrays.asList("Anna", "Petr"), prateleOp.arNick());
    new SettingOp(hostitel.app).putBoolean("pouzeSMS", true);
    prateleOp.getArPratele().clear();
    // No wait follows: with pouzeSMS set, the list must be refilled from the table before execute
    // returns.
    prateleOp.execute();
    assertEquals(Arrays.asList("Anna", "Petr"), prateleOp.arNick());
  }

  @Test
  public void vyhledaniPratel() throws Exception {
    PrateleOp prateleOp = nacti();
    // The stored number has spaces (+420 601 000 002); lookup must match it written without spaces
    // and also without the +420 prefix.
    assertEquals("Anna", prateleOp.vratDleTelefonu("+420601000002").getNick());
    assertEquals("2", prateleOp.vratDleTelefonuID("601 000 002"));
    assertNull(prateleOp.vratDleTelefonu(""));
    // Nick lookup ignores case.
    assertEquals("4", prateleOp.vratPriteleNick("PETR").getUserId());
    // The index is zero-based over the two loaded friends, so 2 is past the end and gives null.
    assertEquals("Petr", prateleOp.vratPritele(1).getNick());
    assertNull(prateleOp.vratPritele(2));
  }

  @Test
  public void upravaPriteleAZapisUpdateNeboInsert() throws Exception {
    PrateleOp prateleOp = nacti();
    Bundle zmena = new Bundle();
    zmena.putString("userId", "2");
    zmena.putString("nick", "Anicka");
    assertEquals("Anicka", prateleOp.upravPritele(zmena).getNick());
    assertNull("not a loaded friend", prateleOp.upravPritele(new Bundle()));
    assertEquals(2, radku());

    Osoba novy = new Osoba();
    novy.setKeyValue("userId", "9");
    novy.setKeyValue("nick", "Novy");
    // userId 9 is not loaded yet, so this inserts a row; the second call with the same id updates
    // that row, keeps the count at 3 and leaves the friend last in the list.
    prateleOp.setParametres(novy);
    assertEquals(3, radku());
    novy.setKeyValue("nick", "Zmeneny");
    prateleOp.setParametres(novy);
    assertEquals(3, radku());
    assertEquals(Arrays.asList("Anicka", "Petr", "Zmeneny"), prateleOp.arNick());
  }
}
