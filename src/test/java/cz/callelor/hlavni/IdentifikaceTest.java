/*
 * Exercises Identifikace against the stub server, with the device id "aid-dite". The cases are a
 * user the server knows, a device the server does not know, an unreachable server that falls back
 * to the stored user, and the SMS-only mode. The class also checks the timestamp rule of
 * parametryZeSite and def.isNetworkAllowed. Each test builds a fresh Hostitel through server(),
 * and the @After method stops that stub server once the app's network tasks have ended.
 */
package cz.callelor.hlavni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class IdentifikaceTest {
  private Hostitel hostitel;
  private SettingOp settingOp;
  private int status;
  private Osoba osoba;

  /**
   * Each data line is a stub-server property. For example, "user.2.AID=aid-dite" ties this device
   * to user 2.
   */
  private void server(String... data) throws Exception {
    hostitel = new Hostitel("aid-dite", data);
    settingOp = new SettingOp(hostitel.app);
  }

  /**
   * The callback sets status, and 0 means no callback has arrived yet. cekej keeps running the
   * main looper for up to 10 s until the callback arrives, and the assertion fails if it never
   * does.
   */
  private void identifikuj() throws Exception {
    new Identifikace(settingOp, false, (o, s) -> {
      osoba = o;
      status = s;
    }).execute();
    assertTrue(hostitel.cekej(() -> status != 0));
  }

  @After
  public void konec() {
    hostitel.konec();
  }

  @Test
  public void zeServeruZnamyUzivatel() throws Exception {
    server("user.2.AID=aid-dite", "user.2.NICK=Anna", "user.2.PIN=1234");
    // With the first-run flag cleared and no local timestamp stored, parametryZeSite accepts the
    // server's parameters, so the server's nick and pin end up in settings.
    settingOp.putBoolean("prvniSpusteni", false);
    identifikuj();
    assertEquals(Identifikace.ST_OK, status);
    assertEquals("Anna", osoba.getNick());
    assertEquals("Anna", settingOp.getString("nick"));
    assertEquals("1234", settingOp.getString("pin"));
  }

  @Test
  public void zeServeruPrazdnyUserIdNeniAutorizovan() throws Exception {
    // With no data lines, no user matches aid-dite, so the result is ST_NEAUTORIZOVAN.
    server();
    identifikuj();
    assertEquals(Identifikace.ST_NEAUTORIZOVAN, status);
  }

  @Test
  public void serverNeodpovidaUzivatelZNastaveni() throws Exception {
    server();
    settingOp.putString("nick", "Ulozena");
    // The stub server is stopped before the request is made, so communication fails and the person
    // is built from the nick stored in settings.
    hostitel.konec();
    identifikuj();
    assertEquals(Identifikace.ST_CHYBA_BEHEM_KOMUNIKACE, status);
    assertEquals("Ulozena", osoba.getNick());
  }

  @Test
  public void bezPovoleneSiteZNastaveni() throws Exception {
    server("user.2.AID=aid-dite", "user.2.NICK=Anna");
    // The SMS-only mode denies the network, so only settings are used. With no userId stored the
    // device is not authorised. After storing userId "2" it is, and the local nick "Mistni" wins
    // over the server's "Anna".
    settingOp.putBoolean("pouzeSMS", true);
    identifikuj();
    assertEquals(Identifikace.ST_NEAUTORIZOVAN, status);
    // status is reset so that the second cekej waits for the second callback and not the first.
    status = 0;
    settingOp.putString("userId", "2");
    settingOp.putString("nick", "Mistni");
    identifikuj();
    assertEquals(Identifikace.ST_OK, status);
    assertEquals("Mistni", def.osoba.getNick());
  }

  @Test
  public void parametryZeSitePodleCasu() throws Exception {
    server();
    // This constructor has no callback and is used only to call parametryZeSite directly.
    Identifikace identifikace = new Identifikace(settingOp, false);
    Bundle server = new Bundle();
    // The trace runs as follows. On first run the answer is false. After the first run with no
    // local time it is true. With a local time but no server time it is false. With an older
    // server time it is false, and with a newer one it is true.
    assertFalse("first run, no times", identifikace.parametryZeSite(server));
    settingOp.putBoolean("prvniSpusteni", false);
    assertTrue("no local time after the first run", identifikace.parametryZeSite(server));
    settingOp.putString("setupTimeStamp", "2026-05-02 10:00:00");
    assertFalse("no server time", identifikace.parametryZeSite(server));
    server.putString("TIMESTAMP", "2026-05-01 10:00:00");
    assertFalse("server older", identifikace.parametryZeSite(server));
    server.putString("TIMESTAMP", "2026-05-03 10:00:00");
    assertTrue("server newer", identifikace.parametryZeSite(server));
  }

  @Test
  public void sitJePovolenaPodleNastaveni() throws Exception {
    server();
    ConnectivityManager cm = (ConnectivityManager) hostitel.app.getSystemService(Context.CONNECTIVITY_SERVICE);
    // By default the active network counts as mobile data, so clearing dataPovolena is enough to
    // deny it.
    assertTrue(def.isNetworkAllowed(settingOp));
    settingOp.putBoolean("dataPovolena", false);
    assertFalse("mobile data not allowed", def.isNetworkAllowed(settingOp));
    shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    assertTrue("Wi-Fi allowed", def.isNetworkAllowed(settingOp));
    settingOp.putBoolean("povolenoWiFi", false);
    assertFalse("Wi-Fi not allowed", def.isNetworkAllowed(settingOp));
    settingOp.putBoolean("povolenoWiFi", true);
    settingOp.putBoolean("pouzeSMS", true);
    assertFalse("SMS only", def.isNetworkAllowed(settingOp));
    shadowOf(cm).setActiveNetworkInfo(null);
    settingOp.putBoolean("pouzeSMS", false);
    // With no active network the answer is false even when every setting allows the network.
    assertFalse("no network", def.isNetworkAllowed(settingOp));
  }
}
