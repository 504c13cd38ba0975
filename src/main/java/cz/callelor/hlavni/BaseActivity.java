package cz.callelor.hlavni;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import cz.callelor.R;

/**
 * An activity with its layout and a waiting state: nastavCekej shows the waiting text, hides the
 * controls (the buttons with the ids given) and calls cekaniNastaveno; zrusCekej brings them back.
 */
public class BaseActivity extends AppCompatActivity {
  private final int layout;
  private final int[] ovladani;
  protected OvladaciPrvky ovladaciPrvky;

  public BaseActivity(int layout, int... ovladani) {
    this.layout = layout;
    this.ovladani = ovladani;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(layout);
    ovladaciPrvky = new OvladaciPrvky(this, R.id.txtInfo, ovladani);
  }

  public void nastavCekej(int zdrojVolani) {
    ovladaciPrvky.skryj();
    cekaniNastaveno(zdrojVolani);
  }

  /** Called once waiting is shown, with the source that nastavCekej was given. */
  public void cekaniNastaveno(int zdrojVolani) {
  }

  public void zrusCekej() {
    ovladaciPrvky.setText("");
    ovladaciPrvky.aktivuj();
  }
}
