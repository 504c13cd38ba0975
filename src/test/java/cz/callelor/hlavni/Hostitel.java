package cz.callelor.hlavni;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.Settings;

import cz.callelor.hlavni.lokace.LocationService;
import cz.callelor.stub.StubServer;

import java.io.StringReader;
import java.time.Duration;
import java.util.Properties;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * The host's part that Android does on a device and Robolectric leaves to the test: this device's
 * id and granted accesses, the stub server the app talks to, the app's service joined to
 * bindService, started services run, and time passed until a condition holds.
 */
public class Hostitel {
  public final Application app = RuntimeEnvironment.getApplication();
  public final StubServer server;
  public final ServiceController<LocationService> sluzba;
  /**
   * The service connections, bound or unbound, that cekej has already counted as bindings among the
   * started services (a connection bound again after its unbinding is not counted again).
   */
  private int vazby = 0;

  /** data: lines of stubs/server-data.properties form. */
  public Hostitel(String aid, String... data) throws Exception {
    Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, aid);
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.SEND_SMS,
                                   Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_CONTACTS);
    Properties properties = new Properties();
    properties.load(new StringReader(String.join("\n", data)));
    server = new StubServer(properties, 0);
    new SettingOp(app).putString("serverInfo", server.getAdresa());
    def.osoba = null;
    new LocationService(new SettingOp(app));
    sluzba = Robolectric.buildService(LocationService.class).create();
    shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LocationService.class),
                                                           sluzba.get().onBind(new Intent()));
  }

  /**
   * Lets the main thread and the app's network tasks run until podminka holds (10 s at most). A
   * startService of the app's service runs its onStartCommand; Robolectric lists each bindService
   * among the started services too, and a binding alone starts nothing.
   */
  public boolean cekej(BooleanSupplier podminka) throws InterruptedException {
    for (long konec = System.currentTimeMillis() + 10000; System.currentTimeMillis() < konec; ) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
      int spustene = 0;
      for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
        if (intent.getComponent().getClassName().equals(LocationService.class.getName())) {
          spustene++;
        }
      }
      int vsechnyVazby = shadowOf(app).getBoundServiceConnections().size()
                         + shadowOf(app).getUnboundServiceConnections().size();
      if (spustene > vsechnyVazby - vazby) {
        sluzba.startCommand(0, 1);
      }
      vazby = vsechnyVazby;
      if (podminka.getAsBoolean()) {
        return true;
      }
      Thread.sleep(20);
    }
    return false;
  }

  /** The class of the next activity the app started (the system's access requests skipped), or null. */
  public String dalsiAktivita() {
    for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
      if (intent.getComponent() != null) {
        return intent.getComponent().getClassName();
      }
    }
    return null;
  }

  /**
   * Stops the stub server once the app's network tasks (AsyncTask's serial executor, shared by the
   * tests) have ended: a request cut by the stop may wait out its read timeout and hold the next
   * test's tasks.
   */
  public void konec() {
    FutureTask<Void> poUlohach = new FutureTask<>(() -> null);
    AsyncTask.SERIAL_EXECUTOR.execute(poUlohach);
    try {
      poUlohach.get(10, TimeUnit.SECONDS);
    } catch (Exception e) {
      throw new AssertionError("the app's network tasks did not end", e);
    }
    server.stop();
  }
}
