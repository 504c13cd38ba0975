/*
 * Builds the two pairing texts as space-separated fields and sends each one as a single SMS
 * through the default SmsManager. The nick and user id come from the stored admin parameters each
 * time a message is sent.
 */
package cz.callelor.hlavni.zapouzdreno;

import android.app.Activity;
import android.telephony.SmsManager;

import cz.callelor.hlavni.Osoba;
import cz.callelor.hlavni.ParametrOp;
import cz.callelor.hlavni.SettingOp;
import cz.callelor.hlavni.sms.SmsItem;

/**
 * The pairing SMS: the controlling device's friendship request "<ZADOST> nick" and the member's
 * reply "<ODPOVED> userId nick".
 */
public class SmsControl {
  public static final String ZADOST = "CL-ZADOST";
  public static final String ODPOVED = "CL-ODPOVED";
  private final Activity activity;

  public SmsControl(Activity activity) {
    this.activity = activity;
  }

  public void odesliZadostPratelstvi(String cislo) {
    odesli(cislo, ZADOST + " " + uzivatel().getString("nick"));
  }

  public void odesliOdpovedClena(SmsItem smsItem) {
    Osoba ja = uzivatel();
    odesli(smsItem.getCislo(), ODPOVED + " " + ja.getUserId() + " " + ja.getString("nick"));
  }

  /**
   * A new SettingOp is read on every call, so a nick changed in settings goes into the next
   * message.
   */
  private Osoba uzivatel() {
    return new SettingOp(activity).vratParametryUzivatel(ParametrOp.PARS_ADMIN);
  }

  private void odesli(String cislo, String text) {
    // No sent or delivery intents are passed, so the caller receives no report of whether the
    // message went out.
    SmsManager.getDefault().sendTextMessage(cislo, null, text, null, null);
  }
}
