/*
 * Drives the Splash launcher activity and checks what follows it. A known device id opens
 * MainActivity and stores the user's nick, and an unknown one opens UvodniLogin. A server message
 * replaces the version text, a first start with no network shows a dialog, and a failed
 * identification shows the error panel until a retry succeeds. Every helper builds a new Hostitel,
 * which konec shuts down after each test, and then waits on the host for a started activity or a
 * changed view.
 */
package cz.callelor.hlavni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import cz.callelor.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
  private Hostitel hostitel;
  private String aktivita;

  private String spustAplikaci(String aid) throws Exception {
    // Device aid-dite is user 2 (Anna) and aid-rodic is user 1 (Tata), friends with each other.
    hostitel = new Hostitel(aid, "verze.VERSION_CODE=106", "user.2.AID=aid-dite", "user.2.NICK=Anna",
                            "user.1.AID=aid-rodic", "user.1.NICK=Tata", "pratele.1=2");
    Robolectric.buildActivity(Splash.class).setup();
    // aktivita is a field so the lambda can keep the class name it found.
    assertTrue(hostitel.cekej(() -> (aktivita = hostitel.dalsiAktivita()) != null));
    return aktivita;
  }

  @After
  public void konec() {
    hostitel.konec();
  }

  @Test
  public void prvniSpusteniZnamehoZarizeniOteviraHlavniStranku() throws Exception {
    assertEquals(MainActivity.class.getName(), spustAplikaci("aid-dite"));
    SettingOp settingOp = new SettingOp(hostitel.app);
    assertEquals("Anna", settingOp.getString("nick"));
    // The default passed is true, so false here means Splash wrote the flag.
    assertEquals(false, settingOp.getBoolean("prvniSpusteni", true));
  }

  @Test
  public void prvniSpusteniNeznamehoZarizeniOteviraUvodniLogin() throws Exception {
    // No user in the data has this AID, so the device is not recognized.
    assertEquals(UvodniLogin.class.getName(), spustAplikaci("aid-nezname"));
  }

  private Splash splash(String... data) throws Exception {
    hostitel = new Hostitel("aid-dite", data);
    return Robolectric.buildActivity(Splash.class).setup().get();
  }

  private static String zpravaDialogu() {
    Dialog dialog = ShadowDialog.getLatestDialog();
    return dialog == null ? null : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
  }

  @Test
  public void status10ZeServeruMistoVerze() throws Exception {
    // A non-empty verze.MSG in the data makes the answer carry that message with status 10, which
    // Splash must show in txtVerze.
    TextView txtVerze = splash("verze.MSG=Je k dispozici nova verze").findViewById(R.id.txtVerze);
    assertTrue(hostitel.cekej(() -> txtVerze.getText().toString().equals("Je k dispozici nova verze")));
  }

  @Test
  public void prvniSpusteniBezSite() throws Exception {
    hostitel = new Hostitel("aid-dite");
    // With no active network, Splash must show the pouze_sit_opet dialog instead of going on.
    shadowOf((ConnectivityManager) hostitel.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
    assertTrue(hostitel.cekej(() -> zpravaDialogu() != null));
    assertEquals(splash.getString(R.string.pouze_sit_opet), zpravaDialogu());
  }

  @Test
  public void dalsiSpusteniBezSiteChybaIdentifikaceUkazePanelAZkusiZnovuPoPauze() throws Exception {
    hostitel = new Hostitel("aid-dite");
    SettingOp settingOp = new SettingOp(hostitel.app);
    // prvniSpusteni false marks a later start; the data has no users, so identification of
    // aid-dite fails and rl_ChybaKomunikace must appear.
    settingOp.putBoolean("prvniSpusteni", false);
    settingOp.putBoolean("pouzeSMS", true);
    ActivityController<Splash> controller = Robolectric.buildActivity(Splash.class).setup();
    Splash splash = controller.get();
    View panel = splash.findViewById(R.id.rl_ChybaKomunikace);
    assertTrue(hostitel.cekej(() -> panel.getVisibility() == View.VISIBLE));
    // The retry below runs on an activity that has been paused and resumed.
    controller.pause().resume();

    // With a userId now in settings, zkusitZnovu must get past identification and open
    // MainActivity.
    settingOp.putString("userId", "2");
    splash.zkusitZnovu(null);
    assertTrue(hostitel.cekej(() -> (aktivita = hostitel.dalsiAktivita()) != null));
    assertEquals(MainActivity.class.getName(), aktivita);
  }
}
