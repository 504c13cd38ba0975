/*
 * Broadcast receiver that goes through the messages SmsItem.zIntentu reads from the intent. It
 * passes each message whose text starts with SmsControl.ZADOST to the PritelHandshake callback and
 * ignores all others.
 */
package cz.callelor.hlavni;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cz.callelor.hlavni.sms.SmsItem;
import cz.callelor.hlavni.zapouzdreno.SmsControl;

/**
 * Receives incoming SMS and hands each friendship request of a controlling device on.
 */
public class SmsParovani extends BroadcastReceiver {
  private final PritelHandshake pritelHandshake;

  public interface PritelHandshake {
    void onPridejRodice(SmsItem smsItem);
  }

  public SmsParovani(PritelHandshake pritelHandshake) {
    this.pritelHandshake = pritelHandshake;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    for (SmsItem sms : SmsItem.zIntentu(intent)) {
      // Matches only the prefix; the rest of the text is left to the callback.
      if (sms.getText().startsWith(SmsControl.ZADOST)) {
        pritelHandshake.onPridejRodice(sms);
      }
    }
  }
}
