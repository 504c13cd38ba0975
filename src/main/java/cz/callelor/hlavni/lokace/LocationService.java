/*
 * Background service that clients reach over Messenger: onBind returns mMessenger, whose
 * main-thread handler dispatches each message in zpracujZpravu. The first onStartCommand requests
 * GPS updates if fine location is granted, reports that it started and identifies the user,
 * broadcasting the result. An SMS receiver registered in onCreate stores a friend when the awaited
 * number replies. Location changes are broadcast as speeds. Clients that cannot be reached are
 * dropped from klienti during a broadcast.
 */
package cz.callelor.hlavni.lokace;

import android.Manifest;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import cz.callelor.hlavni.BufferOp;
import cz.callelor.hlavni.Identifikace;
import cz.callelor.hlavni.Osoba;
import cz.callelor.hlavni.PrateleOp;
import cz.callelor.hlavni.ServiceOp;
import cz.callelor.hlavni.SettingOp;
import cz.callelor.hlavni.def;
import cz.callelor.hlavni.sms.SmsItem;
import cz.callelor.hlavni.zapouzdreno.SmsControl;

import java.util.ArrayList;

/**
 * The app's background service, spoken to through Messenger (ServiceOp). 50 asks for the user's
 * identification (30 while the service is not started), 160 waits for a friend's SMS reply, 170
 * stops waiting, 320 selects a friend. Registered clients get 170 when the friend's reply is
 * stored, 270 with the speed in km/h and 300 with what the service does.
 */
public class LocationService extends Service implements LocationListener {
  /** Settings handed over by the app before it binds the service. */
  private static SettingOp predaneNastaveni;

  /**
   * Reply messengers of the clients that registered with MSG_REGISTER_CLIENT.
   */
  private final ArrayList<Messenger> klienti = new ArrayList<>();
  private final Messenger mMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
    @Override
    public void handleMessage(Message msg) {
      zpracujZpravu(msg);
    }
  });
  private SettingOp settingOp;
  /**
   * Set by the first onStartCommand; a service that is only bound answers 50 with 30.
   */
  private boolean spusteno = false;
  /**
   * Normalized number of the friend whose SMS reply is awaited; null when not waiting.
   */
  private String cekaNaCislo = null;
  /**
   * Friend chosen by message 320.
   */
  private Osoba vybranyPritel;

  public LocationService() {
  }

  /** Hands the app's settings to the service, which works with them once the system creates it. */
  public LocationService(SettingOp settingOp) {
    // The field is static, so settings given to any instance reach the instance the system
    // creates.
    predaneNastaveni = settingOp;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // Falls back to the service's own settings when none were handed over.
    settingOp = predaneNastaveni != null ? predaneNastaveni : new SettingOp(this);
    // Registered in onCreate and unregistered in onDestroy, so the receiver lives exactly as long
    // as the service.
    registerReceiver(smsReceiver, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
  }

  @Override
  public IBinder onBind(Intent intent) {
    return mMessenger.getBinder();
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // Repeated start commands do nothing, so updates and identification happen once.
    if (!spusteno) {
      spusteno = true;
      LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
      if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
        // Asks for GPS fixes at most every 10 s and 10 m; without the permission no updates come,
        // but the service still starts.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10000, 10, this);
      }
      zprava("Služba spuštěna");
      identifikuj(null);
    }
    // START_STICKY asks the system to recreate the service after it is killed.
    return START_STICKY;
  }

  @Override
  public void onDestroy() {
    ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
    unregisterReceiver(smsReceiver);
    super.onDestroy();
  }

  private void zpracujZpravu(Message msg) {
    switch (msg.what) {
      case ServiceOp.MSG_REGISTER_CLIENT:
        klienti.add(msg.replyTo);
        break;
      case ServiceOp.MSG_UNREGISTER_CLIENT:
        klienti.remove(msg.replyTo);
        break;
      case 50:
        if (spusteno) {
          // The answer goes only to the client that asked.
          identifikuj(msg.replyTo);
        } else {
          posli(msg.replyTo, 30, 0, null);
        }
        break;
      case 160:
        // Normalizes the number so the reply can be matched; for example, "00420 123" becomes
        // "+420123".
        cekaNaCislo = def.phoneNumberStandard(msg.getData().getString("phoneNumber"));
        zprava("Čekám na SMS z čísla " + cekaNaCislo);
        // Echoes 160 to confirm that waiting has begun.
        posli(msg.replyTo, 160, 0, null);
        break;
      case 170:
        cekaNaCislo = null;
        break;
      case 320:
        // Friend rebuilt from the message's bundle.
        vybranyPritel = new Osoba(msg.getData());
        zprava("Vybrán přítel " + vybranyPritel.getNick());
        break;
    }
  }

  /** Identifies the user; OK gives 20 for a controlling device and 100 for a member, else 130. */
  private void identifikuj(final Messenger cil) {
    new Identifikace(settingOp, true, new Identifikace.CallBackListener() {
      @Override
      public void onFinished(Osoba osoba, int status) {
        // For example, ST_OK with a controlling user gives 20, and any other status gives 130.
        int vysledek = status != Identifikace.ST_OK ? 130 : def.jeRidici() ? 20 : 100;
        zprava("Identifikace: " + status);
        // A null target, as passed from onStartCommand, means the result is broadcast to all
        // clients.
        if (cil != null) {
          posli(cil, vysledek, 0, null);
        } else {
          posliVsem(vysledek, 0, null);
        }
      }
    }).execute();
  }

  /** The awaited friend's reply: "<ODPOVED> userId nick". The friend goes into "pratele". */
  private final BroadcastReceiver smsReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      for (SmsItem sms : SmsItem.zIntentu(intent)) {
        // Accepts a message only while waiting, only with the reply prefix, and only from the
        // awaited number as PhoneNumberUtils compares it.
        if (cekaNaCislo != null && sms.getText().startsWith(SmsControl.ODPOVED)
            && def.porovnejTelCislo(context, cekaNaCislo, sms.getCislo())) {
          // For example, "  17 big bear" after the prefix gives userId "17" and nick "big bear";
          // the split limit of 2 keeps the spaces in the nick.
          String[] udaje = sms.getText().substring(SmsControl.ODPOVED.length()).trim().split(" ", 2);
          Osoba pritel = new Osoba();
          pritel.setKeyValue("userId", udaje[0]);
          pritel.setKeyValue("nick", udaje.length > 1 ? udaje[1] : "");
          pritel.setPhoneNumber(cekaNaCislo);
          new PrateleOp(new BufferOp(context)).setParametres(pritel);
          // Waiting ends after the first matching reply.
          cekaNaCislo = null;
          zprava("SMS spojení potvrdil " + pritel.getNick());
          posliVsem(170, 0, null);
        }
      }
    }
  };

  @Override
  public void onLocationChanged(Location location) {
    // getSpeed is in m/s; multiplying by 3.6 gives km/h, rounded, so 5 m/s gives 18.
    posliVsem(270, Math.round(location.getSpeed() * 3.6f), null);
    zprava("Poloha " + location.getLatitude() + ", " + location.getLongitude());
  }

  @Override
  public void onStatusChanged(String provider, int status, Bundle extras) {
  }

  @Override
  public void onProviderEnabled(String provider) {
  }

  @Override
  public void onProviderDisabled(String provider) {
  }

  /**
   * Status text for clients, sent as what 300 under the key zpravaZeSluzby.
   */
  private void zprava(String text) {
    Bundle data = new Bundle();
    data.putString("zpravaZeSluzby", text);
    posliVsem(300, 0, data);
  }

  private void posliVsem(int what, int arg1, Bundle data) {
    // Iterates over a copy, so unreachable clients can be removed during the loop.
    for (Messenger klient : new ArrayList<>(klienti)) {
      if (!posli(klient, what, arg1, data)) {
        klienti.remove(klient);
      }
    }
  }

  private boolean posli(Messenger klient, int what, int arg1, Bundle data) {
    // A null target counts as a failed send.
    if (klient == null) {
      return false;
    }
    Message msg = Message.obtain(null, what, arg1, 0);
    if (data != null) {
      msg.setData(data);
    }
    try {
      klient.send(msg);
      return true;
    } catch (RemoteException e) {
      // A RemoteException is reported as failure, so posliVsem drops that client.
      return false;
    }
  }
}
