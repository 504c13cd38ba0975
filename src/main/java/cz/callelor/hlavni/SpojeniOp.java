package cz.callelor.hlavni;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import org.json.JSONObject;

/**
 * Sends the key that the controlling device showed to the server, which pairs the two devices.
 */
public class SpojeniOp {
  private final Activity activity;

  public interface OdeslanoServeru {
    void nastalaChyba();

    void vseOK(Bundle bundle);
  }

  public SpojeniOp(Activity activity) {
    this.activity = activity;
  }

  /** A missing answer or a VYSLEDEK other than "OK" is an error. */
  public void kodRodiceZadan(String kod, String androidId, final OdeslanoServeru odeslanoServeru) {
    String action = "cmd=cmd_kod_rodice&aid=" + Uri.encode(androidId == null ? "" : androidId)
                    + "&kod=" + Uri.encode(kod);
    new AsyncService(new AsyncService.TaskListener() {
      @Override
      public void onFinished(String nameAction, JSONObject result) {
        if (result == null || !"OK".equals(result.optString("VYSLEDEK"))) {
          odeslanoServeru.nastalaChyba();
        } else {
          odeslanoServeru.vseOK(def.transferJSON(result));
        }
      }
    }, activity, "cmd_kod_rodice", action).execute();
  }
}
