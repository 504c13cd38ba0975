/*
 * Checks several screens with a device that the stub server does not know. An opened friend map
 * should report the chosen friend to the service as a code-300 message, and going back should
 * return to MainActivity. TestovaciStranka should show speed and service messages only when
 * def.debug is on. The coordinate-names screen should show its add button. The application class
 * should be CalleLorApplication and should have logged under the MultiDex tag.
 */
package cz.callelor.hlavni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cz.callelor.R;
import cz.callelor.hlavni.zapouzdreno.MapsActivity;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class OstatniObrazovkyTest {
  private Hostitel hostitel;
  /**
   * Holds the "zpravaZeSluzby" texts of code-300 messages, in the order the client received them.
   */
  private final ArrayList<String> zpravySluzby = new ArrayList<>();

  @Before
  public void zarizeni() throws Exception {
    hostitel = new Hostitel("aid-dite");
  }

  @After
  public void konec() {
    // def.debug is set through the class itself, so it would carry over into later tests if it
    // were not reset here.
    def.debug = false;
    hostitel.konec();
  }

  /** A client of the service that keeps what it reports (300). */
  private void posloucheSluzbu() {
    // The one-element array lets the anonymous callback reach its own ServiceOp, which does not
    // yet exist when the callback is written.
    ServiceOp[] serviceOp = new ServiceOp[1];
    serviceOp[0] = new ServiceOp(hostitel.app, new ServiceOp.ServiceInt() {
      @Override
      public void onServiceConnected() {
        serviceOp[0].registerClient();
      }

      @Override
      public void onServiceDisconnected() {
      }

      @Override
      public boolean receivedMessage(Message msg) {
        if (msg.what == 300) {
          zpravySluzby.add(msg.getData().getString("zpravaZeSluzby"));
        }
        return false;
      }
    });
    serviceOp[0].doBindService();
    // Running the main looper lets the binding and registerClient complete before the activity
    // under test starts.
    shadowOf(Looper.getMainLooper()).idle();
  }

  private void poloha(float rychlost) {
    Location location = new Location(LocationManager.GPS_PROVIDER);
    location.setLatitude(50.08);
    location.setLongitude(14.42);
    location.setSpeed(rychlost);
    LocationManager lm = (LocationManager) hostitel.app.getSystemService(Context.LOCATION_SERVICE);
    // The simulated fix reaches the location listeners, and idling the main looper runs any
    // handlers they post.
    shadowOf(lm).simulateLocation(location);
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static String posledniZprava(ListView listPoznamek) {
    // An empty list gives "", so startsWith stays false while cekej is waiting.
    return listPoznamek.getCount() == 0 ? "" : (String) listPoznamek.getItemAtPosition(listPoznamek.getCount() - 1);
  }

  @Test
  public void mapaPritelePredaSluzbe320() throws Exception {
    posloucheSluzbu();
    Bundle anna = new Bundle();
    anna.putString("nick", "Anna");
    MapsActivity mapa = Robolectric.buildActivity(MapsActivity.class,
        new Intent(hostitel.app, MapsActivity.class).putExtra("osoba", anna)).setup().get();
    // The service puts the friend's nick into the text it reports, here "Anna".
    assertTrue(hostitel.cekej(() -> zpravySluzby.contains("Vybrán přítel Anna")));
    assertTrue(mapa.getSupportFragmentManager().findFragmentById(R.id.fragment_container) != null);
    mapa.onBackPressed();
    assertEquals(MainActivity.class.getName(), hostitel.dalsiAktivita());
  }

  @Test
  public void testovaciStrankaUkazujeRychlostAZpravySluzby() throws Exception {
    def.debug = true;
    TestovaciStranka stranka = Robolectric.buildActivity(TestovaciStranka.class).setup().get();
    ListView listPoznamek = stranka.findViewById(R.id.listPoznamek);
    // The service command is run directly because nothing here calls startService.
    hostitel.sluzba.startCommand(0, 1);
    // The identification's report comes from a network task: the location is simulated after it.
    assertTrue(hostitel.cekej(() -> posledniZprava(listPoznamek).startsWith("Identifikace")));
    poloha(10);
    // A speed of 10 m/s × 3.6 gives 36 km/h.
    assertEquals("36 km/h", ((TextView) stranka.findViewById(R.id.txtRychlost)).getText().toString());
    assertTrue(posledniZprava(listPoznamek).startsWith("Poloha"));
  }

  @Test
  public void testovaciStrankaBezDebugNeniPripojena() throws Exception {
    TestovaciStranka stranka = Robolectric.buildActivity(TestovaciStranka.class).setup().get();
    hostitel.sluzba.startCommand(0, 1);
    poloha(10);
    // Without debug the page is not connected to the service, so the speed field stays empty.
    assertEquals("", ((TextView) stranka.findViewById(R.id.txtRychlost)).getText().toString());
  }

  @Test
  public void nazvySouradnicMajiSvujLayout() {
    ActivityNazvySouradnic activity = Robolectric.buildActivity(ActivityNazvySouradnic.class).setup().get();
    ViewGroup obsah = activity.findViewById(android.R.id.content);
    // The add button is the first child of the layout that is placed first in the content view.
    Button pridej = (Button) ((ViewGroup) obsah.getChildAt(0)).getChildAt(0);
    assertEquals(activity.getString(R.string.pridat_nazev), pridej.getText().toString());
    assertTrue(pridej.performClick());
  }

  @Test
  public void aplikaceJeCalleLorApplicationSMultiDex() {
    assertTrue(RuntimeEnvironment.getApplication() instanceof CalleLorApplication);
    assertFalse(ShadowLog.getLogsForTag("MultiDex").isEmpty());
  }
}
