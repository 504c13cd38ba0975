/*
 * Starts MainActivity against stub data in which the device is user 2 (Anna) and users 1 (Tata)
 * and 3 (Eva) are its friends. The friends list should fill with them, and a click on a friend
 * should open MapsActivity with that friend's data. The new-connection button should open
 * VytvorSpojeni. An unknown device should be sent to UvodniLogin, and a stopped server should show
 * chyba_serveru.
 */
package cz.callelor.hlavni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import cz.callelor.R;
import cz.callelor.hlavni.zapouzdreno.MapsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
  private Hostitel hostitel;
  private String aktivita;

  private MainActivity spust(String aid) throws Exception {
    // "pratele.2=1,3" gives user 2 the friends 1 and 3, which is why the list holds exactly two
    // nicks.
    hostitel = new Hostitel(aid, "user.2.AID=aid-dite", "user.2.NICK=Anna", "pratele.2=1,3",
                            "user.1.NICK=Tata", "user.3.NICK=Eva");
    new SettingOp(hostitel.app).putBoolean("prvniSpusteni", false);
    return Robolectric.buildActivity(MainActivity.class).setup().get();
  }

  @After
  public void konec() {
    hostitel.konec();
  }

  @Test
  public void sluzbaNastavenaSeznamPratelAJehoVolby() throws Exception {
    MainActivity activity = spust("aid-dite");
    ListView list = activity.findViewById(R.id.listPratele);
    assertTrue(hostitel.cekej(() -> list.getCount() == 2));
    // Tata (user 1) is at position 0, so position 1 is Eva.
    assertEquals("Tata", list.getItemAtPosition(0));

    shadowOf(list).performItemClick(1);
    Intent mapa = shadowOf(activity).getNextStartedActivity();
    assertEquals(MapsActivity.class.getName(), mapa.getComponent().getClassName());
    // The friend is passed as a bundle under "osoba", and its nick is read back from that bundle.
    assertEquals("Eva", mapa.getBundleExtra("osoba").getString("nick"));

    activity.findViewById(R.id.btnNoveSpojeni).performClick();
    assertEquals(VytvorSpojeni.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void neautorizovanyUzivatelNaUvodniLogin() throws Exception {
    spust("aid-nezname");
    // dalsiAktivita takes the intents out of the queue as it reads them, so the class name is
    // stored in the condition itself.
    assertTrue(hostitel.cekej(() -> (aktivita = hostitel.dalsiAktivita()) != null));
    assertEquals(UvodniLogin.class.getName(), aktivita);
  }

  @Test
  public void chybaServeruSeZobrazi() throws Exception {
    // No data lines are given, and the server is stopped before the activity is built, so its
    // first request fails.
    hostitel = new Hostitel("aid-dite");
    hostitel.konec();
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    TextView txtInfo = activity.findViewById(R.id.txtInfo);
    assertTrue(hostitel.cekej(() -> txtInfo.getText().length() > 0));
    assertEquals(activity.getString(R.string.chyba_serveru), txtInfo.getText().toString());
  }
}
