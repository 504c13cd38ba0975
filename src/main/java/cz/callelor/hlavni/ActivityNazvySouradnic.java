/*
 * Activity that shows the activity_nazvy_souradnic layout through BaseActivity and hosts the
 * pridejNazev click handler.
 */
package cz.callelor.hlavni;

import android.view.View;

import cz.callelor.R;

public class ActivityNazvySouradnic extends BaseActivity {

  /** Nastavuje naaze  souřadnic */
  public ActivityNazvySouradnic() {
    super(R.layout.activity_nazvy_souradnic);
  }

  public void pridejNazev(View v) {

  }

}
