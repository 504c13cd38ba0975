/*
 * Wraps the default SharedPreferences of the application context, with typed getters and setters
 * that save with apply. It also copies the user's parameters between an Osoba and the preferences.
 * It builds and sends the server request for those parameters as well. For each of these steps,
 * the parameter list from ParametrOp decides every value's key and type. The ParametrOp instance
 * is shared through def.parametrOp and created on first use.
 */
package cz.callelor.hlavni;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Settings;

import cz.callelor.hlavni.nastaveni.ParametrItem;

/**
 * The app's settings (SharedPreferences). The user's parameters are kept under their app keys:
 * typ 1 as booleans, typ 2 as strings.
 */
public class SettingOp {
  private final Context context;
  private final SharedPreferences preferences;

  public SettingOp(Context context) {
    // Keeps the application context, so a SettingOp held by the service does not hold an activity.
    this.context = context.getApplicationContext();
    preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
  }

  public Context getContext() {
    return context;
  }

  public int getInt(String klic) {
    // A missing key reads as 0.
    return preferences.getInt(klic, 0);
  }

  public void putInt(String klic, int hodnota) {
    preferences.edit().putInt(klic, hodnota).apply();
  }

  public boolean getBoolean(String klic, boolean defHodnota) {
    return preferences.getBoolean(klic, defHodnota);
  }

  public void putBoolean(String klic, boolean hodnota) {
    preferences.edit().putBoolean(klic, hodnota).apply();
  }

  public String getString(String klic) {
    // A missing key reads as an empty string.
    return getString(klic, "");
  }

  public String getString(String klic, String defHodnota) {
    return preferences.getString(klic, defHodnota);
  }

  public void putString(String klic, String hodnota) {
    preferences.edit().putString(klic, hodnota).apply();
  }

  /** The request for one server command, naming this device by its Android id. */
  public String getActionString(String cmd) {
    String aid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    // For example, cmd "cmd_x" and id "abc" give "cmd=cmd_x&aid=abc"; a null id becomes empty, and
    // cmd is not encoded.
    return "cmd=" + cmd + "&aid=" + Uri.encode(aid == null ? "" : aid);
  }

  public Osoba vratParametryUzivatel(int typParametru) {
    Osoba osoba = new Osoba();
    uzivatelZNastaveni(osoba, typParametru);
    return osoba;
  }

  public void nastavUzivateleDoPreference(Osoba osoba, int typParametru) {
    // One editor for all parameters, applied once, so they are written together.
    SharedPreferences.Editor editor = preferences.edit();
    for (ParametrItem pi : parametry().getParametrItems(typParametru)) {
      if (pi.getTyp() == 1) {
        editor.putBoolean(pi.getKlic(), osoba.getKeyValueBool(pi.getKlic()));
      } else {
        editor.putString(pi.getKlic(), osoba.getKeyValue(pi.getKlic()));
      }
    }
    editor.apply();
  }

  public void uzivatelZNastaveni(Osoba osoba, int typParametru) {
    for (ParametrItem pi : parametry().getParametrItems(typParametru)) {
      if (pi.getTyp() == 1) {
        // For typ 1, the default is true for any nonzero getDefaultBoolInt.
        osoba.setKeyValue(pi.getKlic(), getBoolean(pi.getKlic(), pi.getDefaultBoolInt() != 0));
      } else {
        osoba.setKeyValue(pi.getKlic(), getString(pi.getKlic(), pi.getDefaultString()));
      }
    }
  }

  /**
   * Sends the user's parameters to the server under their server keys, with the time they were set
   * up: all of them, or only those of the user's role.
   */
  public void sendUserParametres(Osoba osoba, boolean vsechny, AsyncService.TaskListener listener) {
    StringBuilder action = new StringBuilder(getActionString("cmd_uloz_parametry"));
    // The timestamp is sent empty when setupTimeStamp was never stored.
    action.append("&TIMESTAMP=").append(Uri.encode(getString("setupTimeStamp")));
    // Takes all admin parameters, or the set for the user's role from def.vratTypParametru.
    for (ParametrItem pi : parametry().getParametrItems(vsechny ? ParametrOp.PARS_ADMIN : def.vratTypParametru())) {
      // Parameters without a server key are skipped.
      if (pi.getRetKlic() != null) {
        // typ 1 values go as integers from getKeyValueInt and all others as text; each value is
        // URL-encoded.
        String hodnota = pi.getTyp() == 1 ? String.valueOf(osoba.getKeyValueInt(pi.getKlic()))
                                          : osoba.getKeyValue(pi.getKlic());
        action.append('&').append(pi.getRetKlic()).append('=').append(Uri.encode(hodnota));
      }
    }
    // The name cmd_uloz_parametry is passed on, so the listener can recognize the answer.
    new AsyncService(listener, context, "cmd_uloz_parametry", action.toString()).execute();
  }

  /**
   * Created lazily and kept in def, so every SettingOp instance shares one parameter table.
   */
  private static ParametrOp parametry() {
    if (def.parametrOp == null) {
      def.parametrOp = new ParametrOp();
    }
    return def.parametrOp;
  }
}
