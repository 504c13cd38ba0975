/*
 * Pairs a controlling device (aid-rodic, user 1 Tata) with a member device (aid-dite, user 2 Anna)
 * through VytvorSpojeni. It pairs them once by a six-character key shown on one device and typed
 * on the other, and once by an SMS request and reply. It also checks the friend-limit panel. Both
 * devices live in one app: zarizeni switches the Android id, the user settings and def before
 * building a new activity, and activities built earlier stay alive beside it. zadejKod and
 * zadejCislo drive the input, prijmiSms fakes an incoming message and odeslanaSms reads the last
 * one sent.
 */
package cz.callelor.hlavni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cz.callelor.R;
import cz.callelor.hlavni.zapouzdreno.SmsControl;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

@RunWith(RobolectricTestRunner.class)
public class VytvorSpojeniTest {
  private static final String CISLO_RODICE = "+420601000001";
  private static final String CISLO_DITETE = "+420601000002";
  private Hostitel hostitel;
  private SettingOp settingOp;
  private String aktivita;
  /**
   * Whether the confirm button was hidden right after a code was sent, read before the wait lets
   * the answer in.
   */
  private boolean cekaniSkryloPotvrzeni;

  @Before
  public void server() throws Exception {
    // The two users start with no friendship; pairing has to create it.
    hostitel = new Hostitel("aid-rodic", "user.1.AID=aid-rodic", "user.1.NICK=Tata", "user.1.JE_RIDICI=1",
                            "user.2.AID=aid-dite", "user.2.NICK=Anna");
    settingOp = new SettingOp(hostitel.app);
  }

  @After
  public void konec() {
    hostitel.konec();
  }

  /** This device as Splash leaves it: its id, and the user in settings and in def. */
  private VytvorSpojeni zarizeni(String aid, String userId, String nick, boolean jeRidici) {
    Settings.Secure.putString(hostitel.app.getContentResolver(), Settings.Secure.ANDROID_ID, aid);
    settingOp.putString("userId", userId);
    settingOp.putString("nick", nick);
    settingOp.putBoolean("jeRidici", jeRidici);
    def.android_id = aid;
    // def is given the user built from the settings just written, matching the id set above.
    def.nastavUzivatele(settingOp.vratParametryUzivatel(ParametrOp.PARS_ADMIN));
    VytvorSpojeni activity = Robolectric.buildActivity(VytvorSpojeni.class).setup().get();
    // Runs what the activity posted while starting, before the caller looks at its panels.
    shadowOf(Looper.getMainLooper()).idle();
    return activity;
  }

  private static boolean viditelny(VytvorSpojeni activity, int panel) {
    return activity.findViewById(panel).getVisibility() == View.VISIBLE;
  }

  private String zadejKod(VytvorSpojeni activity, String kod) throws Exception {
    EditText edNastavKod = activity.findViewById(R.id.edNastavKod);
    // Clears the previous error, or the wait below would end at once on the old one.
    edNastavKod.setError(null);
    edNastavKod.setText(kod);
    activity.pritelKodZadal(null);
    cekaniSkryloPotvrzeni = !viditelny(activity, R.id.btnPotvrzeniKodu);
    // Ends on the first of an error on the field or a started activity, whose class name lands in
    // aktivita.
    hostitel.cekej(() -> edNastavKod.getError() != null || (aktivita = hostitel.dalsiAktivita()) != null);
    return edNastavKod.getError() == null ? null : edNastavKod.getError().toString();
  }

  private void zadejCislo(VytvorSpojeni activity, String cislo) {
    activity.spojeniPresSMS(null);
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    // The number field is taken as the first child of the dialog's custom panel.
    ViewGroup custom = dialog.findViewById(android.support.v7.appcompat.R.id.custom);
    ((EditText) custom.getChildAt(0)).setText(cislo);
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static String zpravaDialogu() {
    return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
  }

  /** An SMS_RECEIVED broadcast of one SMS-DELIVER PDU (UCS-2 text). */
  private void prijmiSms(String odesilatel, String text) {
    ByteArrayOutputStream pdu = new ByteArrayOutputStream();
    // Drops the leading +, leaving only digits to pack.
    String cislo = odesilatel.substring(1);
    // No SMSC address (length 0), then first octet 0x04: SMS-DELIVER with TP-MMS set, meaning no
    // more messages waiting.
    pdu.write(0);
    pdu.write(0x04);
    // The address length counts digits, not bytes; 0x91 marks an international number.
    pdu.write(cislo.length());
    pdu.write(0x91);
    // Digits go two per byte, low nibble first, with F padding an odd count: 420601000001 packs to
    // 24 60 10 00 00 10.
    for (int i = 0; i < cislo.length(); i += 2) {
      int druha = i + 1 < cislo.length() ? cislo.charAt(i + 1) - '0' : 0xF;
      pdu.write(druha << 4 | (cislo.charAt(i) - '0'));
    }
    // Protocol id 0, then data coding 0x08 for UCS-2 text.
    pdu.write(0);
    pdu.write(0x08);
    // Seven bytes fill the service-centre timestamp field.
    pdu.write(new byte[]{0x62, 0x21, 0x61, 0x21, 0, 0, 0}, 0, 7);
    byte[] ud = text.getBytes(StandardCharsets.UTF_16BE);
    // For UCS-2 the length counts bytes, two per UTF-16 unit.
    pdu.write(ud.length);
    pdu.write(ud, 0, ud.length);
    // The 3gpp format tells the platform how to parse the pdus extra.
    hostitel.app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
        .putExtra("pdus", new Object[]{pdu.toByteArray()}).putExtra("format", "3gpp"));
    // Delivers the broadcast to the receivers before the caller reads the result.
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static ShadowSmsManager.TextSmsParams odeslanaSms() {
    // Robolectric records sent texts instead of sending them; this is the latest.
    return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
  }

  @Test
  public void parovaniKlicem() throws Exception {
    VytvorSpojeni ridici = zarizeni("aid-rodic", "1", "Tata", true);
    assertTrue(viditelny(ridici, R.id.rlRidici));
    TextView txtSpojovaciKlic = ridici.findViewById(R.id.txtSpojovaciKlic);
    // The key arrives from the server later; six characters is its full length.
    assertTrue(hostitel.cekej(() -> txtSpojovaciKlic.getText().length() == 6));

    VytvorSpojeni clen = zarizeni("aid-dite", "2", "Anna", false);
    assertTrue(viditelny(clen, R.id.rlPasivni));
    // A code of only spaces counts as empty.
    assertEquals(clen.getString(R.string.error_field_required), zadejKod(clen, " "));
    assertEquals(clen.getString(R.string.wrong_code), zadejKod(clen, "spatny"));
    // The button was hidden while the wrong code was checked and shown again after the answer.
    assertTrue(cekaniSkryloPotvrzeni && viditelny(clen, R.id.btnPotvrzeniKodu));
    // Typed on the member device, the controlling device's key pairs them, and Splash opens next.
    assertEquals(null, zadejKod(clen, txtSpojovaciKlic.getText().toString()));
    assertEquals(Splash.class.getName(), aktivita);

    // Loads the member's friends, since def still holds aid-dite.
    PrateleOp prateleOp = new PrateleOp(new BufferOp(hostitel.app), () -> aktivita = "nacteno");
    prateleOp.execute();
    assertTrue(hostitel.cekej(() -> "nacteno".equals(aktivita)));
    assertEquals(Arrays.asList("Tata"), prateleOp.arNick());
    // Back to the controlling device, whose only friend must now be Anna.
    zarizeni("aid-rodic", "1", "Tata", true);
    prateleOp.execute();
    // aktivita already holds nacteno from the first load, so this wait checks the size; one friend
    // means the reload replaced the list.
    assertTrue(hostitel.cekej(() -> prateleOp.getSize() == 1));
    assertEquals(Arrays.asList("Anna"), prateleOp.arNick());
  }

  @Test
  public void parovaniPresSms() throws Exception {
    VytvorSpojeni ridici = zarizeni("aid-rodic", "1", "Tata", true);
    // An empty number is refused with a dialog.
    zadejCislo(ridici, "");
    assertEquals(ridici.getString(R.string.cislo_nesmi_byt_prazdne), zpravaDialogu());
    zadejCislo(ridici, CISLO_DITETE);
    assertTrue(viditelny(ridici, R.id.rlCekaniSMS));
    assertEquals(CISLO_DITETE, odeslanaSms().getDestinationAddress());
    String zadost = odeslanaSms().getText();
    assertTrue(zadost.startsWith(SmsControl.ZADOST));

    VytvorSpojeni clen = zarizeni("aid-dite", "2", "Anna", false);
    // The member gets the request from the parent's number and must answer by SMS to that number.
    prijmiSms(CISLO_RODICE, zadost);
    assertEquals(CISLO_RODICE, odeslanaSms().getDestinationAddress());
    // The answer is delivered as if from the child's number, which must finish the pairing on the
    // controlling activity.
    prijmiSms(CISLO_DITETE, odeslanaSms().getText());

    assertTrue(viditelny(ridici, R.id.rlKonec));
    assertEquals(ridici.getString(R.string.smsPotvrzeno),
                 ((TextView) ridici.findViewById(R.id.txtInfoKonec)).getText().toString());
    PrateleOp prateleOp = new PrateleOp(new BufferOp(hostitel.app));
    // Reads the local table only, so the pairing must have stored Anna there.
    prateleOp.nactiOffline();
    assertEquals("2", prateleOp.vratPriteleNick("Anna").getUserId());

    // The spaced form of a number that is already paired is recognized and answered with the
    // friend's nick.
    zadejCislo(ridici, "601 000 002");
    assertEquals("Dané číslo má: Anna", zpravaDialogu());
    ridici.spojeniVytvoreno(null);
    assertEquals(MainActivity.class.getName(), hostitel.dalsiAktivita());
  }

  @Test
  public void petPratelJeLimit() throws Exception {
    // Five friends are written to the local table only; the data gives user 1 none on the server.
    PrateleOp prateleOp = new PrateleOp(new BufferOp(hostitel.app));
    for (int i = 1; i <= 5; i++) {
      Osoba pritel = new Osoba();
      pritel.setKeyValue("userId", "p" + i);
      prateleOp.setParametres(pritel);
    }
    // Five friends are enough for the controlling device to show rlOmezenyLimit.
    assertTrue(viditelny(zarizeni("aid-rodic", "1", "Tata", true), R.id.rlOmezenyLimit));
  }
}
