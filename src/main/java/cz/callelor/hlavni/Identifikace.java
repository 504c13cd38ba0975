/*
 * Loads the current user's identity and settings, either from the server or from stored
 * preferences, and reports the resulting Osoba and a status code to a CallBackListener. execute
 * chooses the path: with network allowed it sends cmd_udaje_user through AsyncService and
 * userUdaje handles the reply; otherwise it reads the stored admin parameters directly. Both paths
 * hand the user and PIN to def. Only the three-argument constructor supplies the listener that
 * both paths call.
 */
package cz.callelor.hlavni;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import org.json.JSONObject;

public class Identifikace {

  public static final int ST_OK = 10;
  public static final int ST_CHYBA_BEHEM_KOMUNIKACE = 20;
  public static final int ST_NEAUTORIZOVAN = 40;
  public static final int ST_NENI_SIT = 50;
  private Context context;
  private SettingOp settingOp;
  private boolean zeSluzby;
  private CallBackListener callBackListener;

  public Identifikace(SettingOp settingOp, boolean zeSluzby, CallBackListener callBackListener) {
    this.context = settingOp.getContext();
    this.callBackListener = callBackListener;
    this.settingOp = settingOp;
    this.zeSluzby = zeSluzby;
  }

  public Identifikace(SettingOp settingOp, boolean zeSluzby) {
    this.context = settingOp.getContext();
    this.callBackListener = null;
    this.settingOp = settingOp;
    this.zeSluzby = zeSluzby;
  }

  private AsyncService.TaskListener userUdaje = new AsyncService.TaskListener() {

    @Override
    public void onFinished(String nameAction, JSONObject result) {
      int status = ST_OK;

      if (def.osoba == null) {
        def.osoba = new Osoba();
      }
      // A null reply means the request failed, so the stored admin parameters replace def.osoba
      // and the status becomes ST_CHYBA_BEHEM_KOMUNIKACE.
      if (result == null) {
        def.osoba = settingOp.vratParametryUzivatel(def.vratTypParametru());
        callBackListener.onFinished(def.osoba, ST_CHYBA_BEHEM_KOMUNIKACE);
        return;
      }
      Bundle bundle = def.transferJSON(result);
      String userId = bundle.getString("USERID", "");

      // A reply without USERID is reported as ST_NEAUTORIZOVAN, and nothing is stored.
      if (TextUtils.isEmpty(userId)) {
        status = ST_NEAUTORIZOVAN;
      } else {
        def.setPIN(bundle);
        settingOp.putBoolean("registraceZrusena", false);
        // When the server's settings are newer, they are copied into def.osoba and saved.
        // Otherwise the stored settings are loaded, and a call from the service sends them back to
        // the server.
        if (parametryZeSite(bundle)) {
          if (nastavVysledekUzivatelSit(bundle)) {
            settingOp.nastavUzivateleDoPreference(def.osoba, ParametrOp.PARS_ADMIN);
          }
        } else {
          settingOp.uzivatelZNastaveni(def.osoba, ParametrOp.PARS_ADMIN);
          if (zeSluzby) {
            settingOp.sendUserParametres(def.osoba, false, null);
          }
        }
      }
      callBackListener.onFinished(def.osoba, status);
    }
  };

  /**
   * Returns false and changes nothing when USERID is empty. Otherwise it copies every parameter of
   * def's current type from the bundle into def.osoba, creating def.osoba if needed.
   */
  public boolean nastavVysledekUzivatelSit(Bundle bundle) {
    boolean nastaveno;
    if (TextUtils.isEmpty(bundle.getString("USERID"))) {
      nastaveno = false;
    } else {
      if (def.osoba == null) {
        def.osoba = new Osoba();
      }
      def.osoba.nastavParametryBundleAll(bundle, def.vratTypParametru());
      nastaveno = true;
    }
    return nastaveno;
  }

  public void sitUdaje(AsyncService.TaskListener taskListener) {
    String action = settingOp.getActionString("cmd_udaje_user");
    AsyncService asService = new AsyncService(taskListener, context, "cmd_udaje_user", action);
    asService.execute();
  }

  /** načte údaje uživatele ze sítě, nebo z nastavení, když síť není povolena */
  public void execute() {
    if (def.isNetworkAllowed(settingOp)) {
      sitUdaje(userUdaje);
    } else {
      Osoba osoba = settingOp.vratParametryUzivatel(ParametrOp.PARS_ADMIN);
      def.setPIN(settingOp.getString("pin", ""));
      int status = ST_OK;
      if (TextUtils.isEmpty(osoba.getUserId())) {
        status = Identifikace.ST_NEAUTORIZOVAN;
      }
      def.nastavUzivatele(osoba);
      callBackListener.onFinished(osoba, status);
    }
  }

  public boolean parametryZeSite(Bundle result) {
    boolean jeSit0;
    String prefSetupTimestamp = settingOp.getString("setupTimeStamp");
    String sentSetupTimestamp = result.getString("TIMESTAMP");

    // jeSit0 is true when the stored setup time is a zero time after the first launch, and then
    // the server's values win outright. Otherwise a nonzero server TIMESTAMP wins only if it is
    // newer than the stored one, and a zero server time returns false, which keeps the local
    // settings.
    jeSit0 = def.nulovyCas(prefSetupTimestamp) && !settingOp.getBoolean("prvniSpusteni", true);
    if (!jeSit0 && !def.nulovyCas(sentSetupTimestamp)) {
      return def.datumPrvniNovejsi(sentSetupTimestamp, prefSetupTimestamp);
    } else {
      return jeSit0;
    }
  }


  public interface CallBackListener {
    void onFinished(Osoba osoba, int status);
  }
}
