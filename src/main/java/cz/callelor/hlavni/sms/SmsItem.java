/*
 * Holds one received SMS as a sender number and a body. zIntentu builds these from a received-SMS
 * broadcast, one item per message part that the platform decodes from the intent.
 */
package cz.callelor.hlavni.sms;

import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import java.util.ArrayList;

/**
 * One SMS: the sender's number and the text.
 */
public class SmsItem {
  private final String cislo;
  private final String text;

  public SmsItem(String cislo, String text) {
    this.cislo = cislo;
    this.text = text;
  }

  /** Reads the messages of an SMS_RECEIVED broadcast. */
  public static ArrayList<SmsItem> zIntentu(Intent intent) {
    ArrayList<SmsItem> retVal = new ArrayList<>();
    for (SmsMessage sms : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
      // A message that arrives in several parts yields several items with the same sender number,
      // each holding only its own part of the text.
      retVal.add(new SmsItem(sms.getOriginatingAddress(), sms.getMessageBody()));
    }
    return retVal;
  }

  public String getCislo() {
    return cislo;
  }

  public String getText() {
    return text;
  }
}
