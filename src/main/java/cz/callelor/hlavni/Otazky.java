/*
 * Lists the access headings from ProverPristupy and shows the explanation of the tapped one. The
 * pokracovat handler starts the access requests, naming Splash as the screen to open next. Each
 * system answer is passed back to ProverPristupy. A null result marks the requests as finished by
 * turning nastavPristupy off. A fatal access refused even after its explanation shows that
 * explanation again.
 */
package cz.callelor.hlavni;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cz.callelor.R;

/**
 * Lists the accesses the app lacks, explains one on a tap and asks for them one by one. Once all
 * are settled Splash opens and the accesses are not asked on start again.
 */
public class Otazky extends BaseActivity {
  private SettingOp settingOp;
  private ProverPristupy proverPristupy;
  private TextView txtVysvetleni;

  public Otazky() {
    super(R.layout.activity_otazky);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    settingOp = new SettingOp(this);
    proverPristupy = new ProverPristupy(this, settingOp);
    txtVysvetleni = findViewById(R.id.txtVysvetleni);
    ListView listPristupy = findViewById(R.id.listPristupy);
    listPristupy.setAdapter(new ArrayAdapter<>(this, R.layout.list_single_osoba,
                                               proverPristupy.vratHlavicky(this)));
    listPristupy.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row position is the index of the access in ProverPristupy.
        txtVysvetleni.setText(proverPristupy.vratVysvetleni(position));
      }
    });
  }

  public void pokracovat(View v) {
    // Starts the request chain; Splash is passed as the screen to open afterwards.
    proverPristupy.execute(Splash.class);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    PristupItem pristupItem = proverPristupy.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Null means no access is left to ask about, so the start-up access check is switched off.
    if (pristupItem == null) {
      settingOp.putBoolean("nastavPristupy", false);
    } else if (pristupItem.getFatalni() && !pristupItem.getPovoleno() && pristupItem.bylaVysvetlivka()) {
      txtVysvetleni.setText(pristupItem.getExplanation());
    }
  }
}
