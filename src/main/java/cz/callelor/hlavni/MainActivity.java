/*
 * Shows the main screen. It lists friend nicknames loaded from the local database; tapping one
 * opens MapsActivity with that friend's data, and a button opens VytvorSpojeni. Once the list is
 * built from offline data, KonfigurujSluzbu is executed. When KonfigurujSluzbu names the main
 * activity as its target, the list is reloaded from prateleOp instead of opening anything. The
 * service binding it holds is released in onDestroy.
 */
package cz.callelor.hlavni;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cz.callelor.R;
import cz.callelor.hlavni.zapouzdreno.MapsActivity;

/**
 * The main screen: the friends' list (a tap shows the friend on the map) and a new connection. It
 * sets the service up and refreshes the list once that is done.
 */
public class MainActivity extends BaseActivity {
  private PrateleOp prateleOp;
  private ArrayAdapter<String> adapter;
  private KonfigurujSluzbu konfigurujSluzbu;

  public MainActivity() {
    super(R.layout.activity_main);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    prateleOp = new PrateleOp(new BufferOp(this));
    // Loads friends from the database before the adapter is built, so the list fills at once.
    prateleOp.nactiOffline();
    adapter = new ArrayAdapter<>(this, R.layout.list_single_osoba, prateleOp.arNick());
    ListView listPratele = findViewById(R.id.listPratele);
    listPratele.setAdapter(adapter);
    listPratele.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(MainActivity.this, MapsActivity.class);
        // The row position is used as the friend's index in prateleOp.
        intent.putExtra("osoba", prateleOp.vratPritele(position).getBundle());
        startActivity(intent);
      }
    });
    findViewById(R.id.btnNoveSpojeni).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        startActivity(new Intent(MainActivity.this, VytvorSpojeni.class));
      }
    });

    konfigurujSluzbu = new KonfigurujSluzbu(this, new KonfigurujSluzbu.CallBackListener() {
      @Override
      public void zobrazChybu(int chyba) {
        // Error code from the service setup, shown in the info text.
        ovladaciPrvky.setText(chyba);
      }

      @Override
      public boolean oteviramNovouAktivitu(int cisloAktivity) {
        // For the main activity the list is refreshed in place and false is returned; every other
        // target returns true.
        if (cisloAktivity == KonfigurujSluzbu.MAIN_ACTIVITY) {
          adapter.clear();
          adapter.addAll(prateleOp.arNick());
          return false;
        }
        return true;
      }
    });
    konfigurujSluzbu.execute();
  }

  @Override
  protected void onDestroy() {
    // serviceOp is checked for null, since it is not always set.
    if (konfigurujSluzbu.serviceOp != null) {
      konfigurujSluzbu.serviceOp.doUnbindService();
    }
    super.onDestroy();
  }
}
