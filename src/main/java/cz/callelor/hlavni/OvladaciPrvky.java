package cz.callelor.hlavni;

import android.app.Activity;
import android.support.annotation.StringRes;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cz.callelor.R;

import java.util.ArrayList;

/**
 * Shows a status text and hides or reveals all control buttons together.
 */
public class OvladaciPrvky {
  private ArrayList<Button> btnOvladani = new ArrayList<>();
  private TextView txtInfo;

  /**
   * txtInfo is null when the id is not in the activity's layout. Both setText methods then do
   * nothing. The control buttons are the ones with the given ids.
   */
  public OvladaciPrvky(Activity activity, int infoText, int... ovladani) {
    txtInfo = activity.findViewById(infoText);
    for (int id : ovladani) {
      btnOvladani.add(activity.findViewById(id));
    }
  }

  public void aktivuj() {
    for (Button button : btnOvladani) {
      button.setVisibility(View.VISIBLE);
    }

  }

  public void skryj() {
    setText(R.string.cekejte);
    for (Button button : btnOvladani) {
      button.setVisibility(View.GONE);
    }
  }

  public void setText(@StringRes int resid) {
    if (txtInfo != null) {
      txtInfo.setText(resid);
    }
  }

  public void setText(CharSequence txt) {
    if (txtInfo != null) {
      txtInfo.setText(txt);
    }
  }

  public void setTextAktivujOvladani(@StringRes int resid) {
    setText(resid);
    aktivuj();

  }
}
