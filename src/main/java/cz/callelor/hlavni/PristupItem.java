package cz.callelor.hlavni;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

/**
 * One access the app asks for. The first request goes straight to the system; a refused access is
 * asked once more after its explanation, and after that it is settled (vyrizeno) either way.
 */
public class PristupItem {
  private final String permission;
  private final String prefKlic;
  private final int callBack;
  private final int dlgTitle;
  private final int confirm;
  private final int explanation;
  private final SettingOp settingOp;
  private boolean povoleno;
  private boolean fatalni;
  private boolean dotazano;
  private boolean vysvetlivka;
  boolean vyrizeno;

  PristupItem(String permission, String prefKlic, int callBack, int dlgTitle, int confirm,
              int explanation, SettingOp settingOp) {
    this.permission = permission;
    this.prefKlic = prefKlic;
    this.callBack = callBack;
    this.dlgTitle = dlgTitle;
    this.confirm = confirm;
    this.explanation = explanation;
    this.settingOp = settingOp;
  }

  boolean neniPovolenPristup(Activity activity) {
    return ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED;
  }

  /** Requests the access; a second time only after the explanation is confirmed. */
  void kontrola(final Activity activity) {
    if (!dotazano) {
      dotazano = true;
      ActivityCompat.requestPermissions(activity, new String[]{permission}, callBack);
      return;
    }
    new AlertDialog.Builder(activity)
        .setTitle(dlgTitle)
        .setMessage(explanation)
        .setCancelable(false)
        .setPositiveButton(confirm, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            vysvetlivka = true;
            ActivityCompat.requestPermissions(activity, new String[]{permission}, callBack);
          }
        })
        .show();
  }

  /** Takes the system's answer and keeps it in the settings. */
  void nastav(int[] grantResults) {
    povoleno = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
    settingOp.putBoolean(prefKlic, povoleno);
    vyrizeno = povoleno || vysvetlivka;
  }

  boolean bylaVysvetlivka() {
    return vysvetlivka;
  }

  boolean prefPovoleno() {
    return settingOp.getBoolean(prefKlic, false);
  }

  int getDlgTitle() {
    return dlgTitle;
  }

  boolean getPovoleno() {
    return povoleno;
  }

  void setPovoleno(boolean povoleno) {
    this.povoleno = povoleno;
  }

  boolean getFatalni() {
    return fatalni;
  }

  void setFatalni(boolean fatalni) {
    this.fatalni = fatalni;
  }

  int getCallBack() {
    return callBack;
  }

  int getExplanation() {
    return explanation;
  }
}
