package cz.callelor.hlavni;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import cz.callelor.BuildConfig;

import java.text.Normalizer;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Shared state of the app (the user, the parameter table, this device's id) and small helpers.
 */
public class def {
  /** Debug pages and their service messages are on only in a debug build. */
  public static boolean debug = BuildConfig.debug != 0;
  public static Osoba osoba;
  public static ParametrOp parametrOp;
  public static boolean novaVerze;
  public static String android_id;

  /** Sets the statics: this device's id, the parameter table and the user from settings. */
  public static void factory(Activity activity) {
    android_id = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
    // vratParametryUzivatel creates parametrOp when it is missing
    osoba = new SettingOp(activity).vratParametryUzivatel(ParametrOp.PARS_ADMIN);
  }

  public static int getVersionCode(Context context) {
    return BuildConfig.VERSION_CODE;
  }

  public static String getVersionName(Context context) {
    return BuildConfig.VERSION_NAME;
  }

  public static void setPIN(String pin) {
    if (osoba == null) {
      osoba = new Osoba();
    }
    osoba.setPIN(pin);
  }

  /** Takes the PIN from the server's "PIN" and returns it. */
  public static String setPIN(Bundle bundle) {
    String pin = bundle.getString("PIN", "");
    setPIN(pin);
    return pin;
  }

  public static boolean isXLargeTablet(Context context) {
    return (context.getResources().getConfiguration().screenLayout
            & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
  }

  public static boolean isNetworkAvailable(Context context) {
    NetworkInfo info = vratSit(context);
    return info != null && info.isConnected();
  }

  private static NetworkInfo vratSit(Context context) {
    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    return cm == null ? null : cm.getActiveNetworkInfo();
  }

  /**
   * Network is up and the user lets the app use it: not SMS only, and Wi-Fi or mobile data as
   * povolenoWiFi and dataPovolena say.
   */
  public static boolean isNetworkAllowed(SettingOp settingOp) {
    Context context = settingOp.getContext();
    if (!isNetworkAvailable(context) || settingOp.getBoolean("pouzeSMS", false)) {
      return false;
    }
    if (vratSit(context).getType() == ConnectivityManager.TYPE_WIFI) {
      return settingOp.getBoolean("povolenoWiFi", true);
    }
    return settingOp.getBoolean("dataPovolena", true);
  }

  public static String getCountry() {
    return Locale.getDefault().getCountry();
  }

  public static int resultGetInt(JSONObject result, String klic, int defHodnota) {
    return result.optInt(klic, defHodnota);
  }

  /** Every value of the server's answer as a string under its own key. */
  public static Bundle transferJSON(JSONObject result) {
    if (result == null) {
      return null;
    }
    Bundle bundle = new Bundle();
    Iterator<String> klice = result.keys();
    while (klice.hasNext()) {
      String klic = klice.next();
      bundle.putString(klic, result.optString(klic));
    }
    return bundle;
  }

  public static int vratTypParametru() {
    return jeRidici() ? ParametrOp.PARS_RIDICI : ParametrOp.PARS_CLEN;
  }

  public static void nastavUzivatele(Osoba osoba) {
    def.osoba = osoba;
  }

  /** Empty, or only zeros and separators, as "0000-00-00 00:00:00". */
  public static boolean nulovyCas(String cas) {
    return TextUtils.isEmpty(cas) || cas.replaceAll("[0\\-: .]", "").isEmpty();
  }

  /** Times are "yyyy-MM-dd HH:mm:ss", so their text order is their time order. */
  public static boolean datumPrvniNovejsi(String prvni, String druhy) {
    return nulovyCas(druhy) || prvni.compareTo(druhy) > 0;
  }

  public static int parseInt(String s) {
    try {
      return Integer.parseInt(s.trim());
    } catch (Exception e) {
      return 0;
    }
  }

  /** Only digits and a leading +, with 00 read as +. */
  public static String phoneNumberStandard(String cislo) {
    if (cislo == null) {
      return "";
    }
    cislo = cislo.replaceAll("[^0-9+]", "");
    return cislo.startsWith("00") ? "+" + cislo.substring(2) : cislo;
  }

  public static String bezHacku(String text) {
    return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
  }

  public static boolean porovnejTelCislo(Context context, String cislo1, String cislo2) {
    return !TextUtils.isEmpty(cislo1) && !TextUtils.isEmpty(cislo2)
           && PhoneNumberUtils.compare(context, cislo1, cislo2);
  }

  public static boolean jeRidici() {
    return osoba != null && osoba.getKeyValueBool("jeRidici");
  }

  public static Class<?> getMainActivity(Context context) {
    return MainActivity.class;
  }

  /** Starts the app again from Splash in a new task. */
  public static void restartApp(Activity activity) {
    Intent intent = new Intent(activity, Splash.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    activity.startActivity(intent);
    activity.finish();
  }

  public static void hlavniStranka(Activity activity) {
    Intent intent = new Intent(activity, getMainActivity(activity));
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    activity.startActivity(intent);
    activity.finish();
  }
}
