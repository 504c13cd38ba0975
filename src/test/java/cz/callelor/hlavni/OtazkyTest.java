/*
 * Drives the access-request flow. Splash finds the missing accesses and opens Otazky, and pressing
 * continue asks the system for one access at a time. Each system answer is simulated through
 * receiveResult. A first denial shows an explanation dialog and asks again. A second denial of SMS
 * is accepted: contacts are still asked and Splash is started again with nastavPristupy stored as
 * false. A second denial of location leaves the explanation shown and starts nothing.
 * ProverPristupy does not require location for a controlling user.
 */
package cz.callelor.hlavni;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.READ_CONTACTS;
import static android.Manifest.permission.SEND_SMS;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import cz.callelor.R;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class OtazkyTest {
  /**
   * These are the extras that Android's permission-request intent uses for the requested names and
   * the granted results.
   */
  private static final String NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
  private static final String RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";
  private Hostitel hostitel;
  private Otazky otazky;
  private String aktivita;

  @Before
  public void zarizeni() throws Exception {
    hostitel = new Hostitel("aid-nezname");
  }

  @After
  public void konec() {
    hostitel.konec();
  }

  /** Splash finds the accesses missing and opens Otazky, which asks when the button is pressed. */
  private void otazky(String... chybi) throws Exception {
    // Hostitel grants four accesses, and only the ones listed here are taken away again.
    shadowOf(hostitel.app).denyPermissions(chybi);
    Robolectric.buildActivity(Splash.class).setup();
    assertTrue(hostitel.cekej(() -> (aktivita = hostitel.dalsiAktivita()) != null));
    assertEquals(Otazky.class.getName(), aktivita);
    otazky = Robolectric.buildActivity(Otazky.class).setup().get();
    // The continue handler is called directly with a null view, as if its button had been pressed.
    otazky.pokracovat(null);
  }

  /** The system's answer to the access request now open, as the permission dialog gives it back. */
  private void odpovez(String pristup, int vysledek) {
    Intent zadost = shadowOf(otazky).getNextStartedActivityForResult().intent;
    // Each request names exactly one access, which confirms that accesses are asked one by one.
    assertArrayEquals(new String[]{pristup}, zadost.getStringArrayExtra(NAMES));
    // RESULT_OK together with the names and results is the shape the permission dialog returns,
    // and the activity reads it as the answer to its request.
    shadowOf(otazky).receiveResult(zadost, Activity.RESULT_OK, new Intent()
        .putExtra(NAMES, new String[]{pristup}).putExtra(RESULTS, new int[]{vysledek}));
  }

  private void potvrdVysvetleni(int vysvetleni) {
    // The dialog is shown through the main looper, so the looper is idled before reading it. It is
    // idled again after the click so that the repeated request gets started.
    shadowOf(Looper.getMainLooper()).idle();
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    assertEquals(otazky.getString(vysvetleni), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void vsePovolenoBezOtazek() throws Exception {
    Robolectric.buildActivity(Splash.class).setup();
    assertTrue(hostitel.cekej(() -> (aktivita = hostitel.dalsiAktivita()) != null));
    assertEquals("the unknown device goes on to the login", UvodniLogin.class.getName(), aktivita);
  }

  @Test
  public void odmitnuteSmsPoVysvetleniAPakSplash() throws Exception {
    otazky(SEND_SMS, READ_CONTACTS);
    ListView list = otazky.findViewById(R.id.listPristupy);
    // The list shows the two denied accesses. Position 1 is contacts, whose explanation the click
    // fills in.
    assertEquals(2, list.getCount());
    shadowOf(list).performItemClick(1);
    assertEquals(otazky.getString(R.string.why_access_contacts),
                 ((TextView) otazky.findViewById(R.id.txtVysvetleni)).getText().toString());

    odpovez(SEND_SMS, PERMISSION_DENIED);
    potvrdVysvetleni(R.string.why_access_sms);
    odpovez(SEND_SMS, PERMISSION_DENIED);
    // The grant is also recorded on the shadow app, so a later check of the accesses sees contacts
    // as granted.
    shadowOf(hostitel.app).grantPermissions(READ_CONTACTS);
    odpovez(READ_CONTACTS, PERMISSION_GRANTED);
    assertTrue(hostitel.cekej(() -> (aktivita = hostitel.dalsiAktivita()) != null));
    assertEquals(Splash.class.getName(), aktivita);
    // The default true would make this assertion fail if the flag had never been stored.
    assertFalse(new SettingOp(hostitel.app).getBoolean("nastavPristupy", true));
  }

  @Test
  public void odmitnutaPolohaPoVysvetleniJeFatalni() throws Exception {
    otazky(ACCESS_FINE_LOCATION);
    odpovez(ACCESS_FINE_LOCATION, PERMISSION_DENIED);
    potvrdVysvetleni(R.string.why_location);
    odpovez(ACCESS_FINE_LOCATION, PERMISSION_DENIED);
    assertEquals(otazky.getString(R.string.why_location),
                 ((TextView) otazky.findViewById(R.id.txtVysvetleni)).getText().toString());
    // Two seconds of main-looper time pass and still no activity is started, so the flow stops
    // here.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    assertNull(hostitel.dalsiAktivita());
  }

  @Test
  public void ridicihoSeNaPolohuNeptame() throws Exception {
    shadowOf(hostitel.app).denyPermissions(ACCESS_FINE_LOCATION);
    SettingOp settingOp = new SettingOp(hostitel.app);
    // With jeRidici unset, a missing location access counts as a missing permission. Once jeRidici
    // is true it no longer counts.
    assertTrue(new ProverPristupy(Robolectric.buildActivity(Otazky.class).setup().get(), settingOp).chybiPovoleni());
    settingOp.putBoolean("jeRidici", true);
    assertFalse(new ProverPristupy(Robolectric.buildActivity(Otazky.class).setup().get(), settingOp).chybiPovoleni());
  }
}
