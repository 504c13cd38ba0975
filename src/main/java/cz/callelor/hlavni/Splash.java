/*
 * Start-up activity that checks permissions, fetches the app version, identifies the user and then
 * hands control to a bound service. If permissions are missing, onCreate opens Otazky after one
 * second and stops there. Otherwise it builds the intro screen and, three seconds later,
 * dokonciSplash runs the version check and then kontrolaTelefonu. That method either runs the
 * first-run identification, calls zjistiIdentifikaci, or binds the service directly. Every path
 * that binds the service stores the ServiceOp in the shared serviceOp field, which serviceInt and
 * onPause also use. Replies from the service decide whether the main activity opens or the
 * communication-error panel is shown.
 */
package cz.callelor.hlavni;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cz.callelor.R;
import cz.callelor.hlavni.base.MyLog;
import cz.callelor.hlavni.lokace.LocationService;

import org.json.JSONObject;

/**
 * Uvodní obrazovka.
 */

public class Splash extends Activity {
    final static String TAG = Splash.class.getSimpleName();
    private SettingOp settingOp;
    private ServiceOp serviceOp;
    private TextView txtVerze;
    private ProverPristupy proverPristupy;
    private Context context;

    private RelativeLayout rlChybaKomunikace, llUvodniObrazovka;

    /**
     * Pri chybejicich povolenich otevre dotazy na pristupy, jinak pripravi uvodni obrazovku.
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;
        settingOp = new SettingOp(this);
        // dokonciSplash writes the "versionCode" key from the server reply, so this compares the
        // installed version with the value saved on an earlier start.
        def.novaVerze = settingOp.getInt("versionCode") < def.getVersionCode(this);
        proverPristupy = new ProverPristupy(this, settingOp);

        // ProverPristupy only lists permissions that were not yet granted, and on API levels below
        // 23 chybiPovoleni returns false, so older devices always continue past this block.
        if (settingOp.getBoolean("nastavPristupy",true)) {
            if (proverPristupy.chybiPovoleni()) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent=new Intent(context,Otazky.class);
                        startActivity(intent);
                    }
                }, 1000);
                // onCreate returns before setContentView, so none of the view fields are set on
                // this path; the only thing left to happen is the delayed launch of Otazky.
                return;
            }
        }
        //pokud mame potrebna opravneni, nastavim zbytek
        new ParametrOp();
        def.factory(this);

        String pin = settingOp.getString("pin", "");
        def.setPIN(pin);

        setContentView(R.layout.activity_splash);

        try {
            rlChybaKomunikace = findViewById(R.id.rl_ChybaKomunikace);
        } catch (Exception e) {
            MyLog.e("SP", e);
        }

        TextView txtApp = findViewById(R.id.txtApp);
        txtVerze = findViewById(R.id.txtVerze);
        // TextView.setTextSize(float) takes scaled pixels, so these sizes still follow the user's
        // font scale.
        if (def.isXLargeTablet(this)) {
            txtApp.setTextSize(112.0f);
            txtVerze.setTextSize(24.0f);
        } else {
            txtApp.setTextSize(50.0f);
            txtVerze.setTextSize(10.0f);
        }
        llUvodniObrazovka = findViewById(R.id.ll_UvodniObrazovka);
        // The intro panel starts visible and the error panel hidden; message 130 in serviceInt
        // swaps them.
        rlChybaKomunikace.setVisibility(View.GONE);
        llUvodniObrazovka.setVisibility(View.VISIBLE);


        String verze = getString(R.string.version_name) + " " + def.getVersionName(this);
        txtVerze.setText(verze);

        new LocationService(settingOp);

        // dokonciSplash runs 3000 ms later, which is how long the intro screen stays up before any
        // network work.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dokonciSplash();
            }
        }, 3000);
    }

    /**
     * Je-li sit dostupna, zjisti aktualni verzi aplikace, pak pokracuje kontrolou telefonu.
     */
    private void dokonciSplash() {

        if (def.isNetworkAvailable(this)) {
            String action = settingOp.getActionString("cmd_aktualni_verze");
            // The device country is appended as the "zeme" query parameter to the version-check
            // action.
            action = action + "&zeme=" + def.getCountry();
            AsyncService as = new AsyncService(new AsyncService.TaskListener() {
                @Override
                public void onFinished(String nameAction, JSONObject result) {


                    // A null result skips kontrolaTelefonu, so start-up continues only after a
                    // non-null reply.
                    if (result != null) {
                        int versionCode = def.resultGetInt(result, "VERSION_CODE", -1);
                        settingOp.putInt("versionCode", versionCode);
                        kontrolaTelefonu();
                    }
                }
            }, this, "cmd_aktualni_verze", action);
            as.setupStandardListener(new AsyncService.StandardListener() {
                @Override
                public void onReturn(int stReturn, String msg) {
                    // Only status 10 is handled; it replaces the version text with the message
                    // supplied by the service.
                    if (stReturn == 10)
                        txtVerze.setText(msg);
                }
            });
            as.execute();
        } else {
            // Without network, the version check is skipped and the previously stored versionCode
            // stays in place.
            kontrolaTelefonu();
        }
    }


    /**
     * Zobrazí dialog s popisem chyby komunikace a tlačítkem na ukončení obrazovky.
     */
    private void dlgChybaKomunikace(int typChyby) {
        // A callback may arrive after the user has left; a finished activity can't show a dialog.
        if (isFinishing())
            return;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.info);
        builder.setCancelable(true);
        int msg;
        // The callers in this file use 10 for no network on first run, 20 for a failed first-run
        // lookup, and 30 for a failed lookup after registration was cancelled; any other value
        // shows the generic message.
        switch (typChyby) {
            case 10:
                msg = R.string.pouze_sit_opet;
                break;
            case 20:
                msg = R.string.server_neodpovedel;
                break;
            case 30:
                msg = R.string.byla_zrusena_registrace;
                break;
            default:
                msg = R.string.nespecifikovana_chyba;
                break;
        }
        builder.setMessage(msg);
        builder.setPositiveButton(R.string.dlgOK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Only the OK button finishes the activity; because the dialog is cancelable, Back
                // just dismisses it and leaves the splash screen open.
                finish();
            }
        });

        builder.show();
    }

    /**
     * Je volana po kontrole verze aplikace.
     * Pri prvnim spusteni ziska udaje uzivatele ze site, jinak overi identifikaci nebo se napoji na sluzbu.
     */
    private void kontrolaTelefonu() {
        // "prvniSpusteni" defaults to true and is cleared below only after the user data has been
        // applied successfully, so every failed attempt repeats this first-run path on the next
        // start.
        if (settingOp.getBoolean("prvniSpusteni", true)) {
            settingOp.putBoolean("prvniNastaveni",true);
            if (!def.isNetworkAvailable(this)) {
                dlgChybaKomunikace(10);
            } else {
                final Identifikace identifikace = new Identifikace(settingOp, false);
                identifikace.sitUdaje(new AsyncService.TaskListener() {
                    @Override
                    public void onFinished(String nameAction, JSONObject result) {
                        Bundle bundle = def.transferJSON(result);
                        if (bundle == null) {//== null - pouze zpusobeno chybou komunikace
                            dlgChybaKomunikace(20);
                        } else {

                            String userId = bundle.getString("USERID", "");

                            // A user id of "0" from the server counts as no user, so it is cleared
                            // before the emptiness check.
                            if (userId != null && userId.equals("0")) {
                                userId = "";
                            }
                            String androidId = bundle.getString("AID", "");
                            // When both the Android id and the user id are empty, the login screen
                            // opens and no service is bound.
                            if (TextUtils.isEmpty(androidId) && TextUtils.isEmpty(userId)) {
                                SledovaniActivit.startActivity(context, 1000, UvodniLogin.class);
                            } else {
                                if (identifikace.nastavVysledekUzivatelSit(bundle)) {
                                    settingOp.nastavUzivateleDoPreference(def.osoba, def.vratTypParametru());
                                    settingOp.putBoolean("prvniSpusteni", false);
                                    serviceOp = new ServiceOp(getBaseContext(), serviceInt);
                                    if (!isFinishing())
                                        serviceOp.doBindService();
                                } else
                                    SledovaniActivit.startActivity(context, 1000, UvodniLogin.class);
                            }
                        }
                    }
                });
            }
        } else {
            final boolean jeRidici = settingOp.getBoolean("jeRidici", false);
            // The identity is refreshed from the network only when the device is online and
            // "jeRidici" is set, or when def.isNetworkAllowed agrees; in every other case the
            // service is bound straight away with the stored data.
            if ((def.isNetworkAvailable(context) && jeRidici) || def.isNetworkAllowed(settingOp)) {
                zjistiIdentifikaci();
            } else {
                serviceOp = new ServiceOp(getBaseContext(), serviceInt);
                if (!isFinishing())
                    serviceOp.doBindService();
                //zbytek nastavim po spojeni se sluzbou
            }
        }
    }


    /**
     * Ziska udaje uzivatele ze site, ulozi je do nastaveni a napoji se na sluzbu.
     */
    private void zjistiIdentifikaci() {
        final Identifikace identifikace = new Identifikace(settingOp, false);

        identifikace.sitUdaje(new AsyncService.TaskListener() {
            @Override
            public void onFinished(String nameAction, JSONObject result) {
                Bundle bundle = def.transferJSON(result);
                if (bundle == null) {//== null - pouze zpusobeno chybou komunikace
                    // A null bundle with a cancelled registration ends in dialog 30; any other
                    // null reply still binds the service using the stored settings.
                    if (settingOp.getBoolean("registraceZrusena", false)) {
                        dlgChybaKomunikace(30);
                    } else {
                        serviceOp = new ServiceOp(getBaseContext(), serviceInt);
                        if (!isFinishing())
                            serviceOp.doBindService();
                    }
                } else {
                    // The PIN, email and nick from the reply overwrite the stored values before
                    // the user id is checked.
                    String pin = def.setPIN(bundle);
                    settingOp.putString("pin", pin);

                    String email = bundle.getString("EMAIL", "");
                    settingOp.putString("email", email);

                    settingOp.putString("nick", bundle.getString("NICK", ""));

                    String userId = bundle.getString("USERID", "");
                    // An empty user id opens the login screen and binds no service.
                    if (TextUtils.isEmpty(userId)) {
                        Intent intent = new Intent(getBaseContext(), UvodniLogin.class);
                        startActivity(intent);
                    } else {

                        // The preferences are updated only when both identification steps succeed,
                        // but the service is bound either way.
                        if (identifikace.parametryZeSite(bundle)) {
                            if (identifikace.nastavVysledekUzivatelSit(bundle)) {
                                settingOp.nastavUzivateleDoPreference(def.osoba, def.vratTypParametru());
                            }
                        }
                        serviceOp = new ServiceOp(getBaseContext(), serviceInt);
                        if (!isFinishing())
                            serviceOp.doBindService();
                    }
                }
            }
        });

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Setting the field to null is what lets zkusitZnovu tell that the service has to be bound
        // again.
        if (serviceOp != null) {
            serviceOp.doUnbindService();
            serviceOp = null;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A callback that ran after onPause, before the activity finished, may have bound the
        // service again. Callbacks that run once it is finishing bind nothing.
        if (serviceOp != null) {
            serviceOp.doUnbindService();
        }
    }


    /**
     * Every ServiceOp created in this activity shares this listener, and its callbacks act on the
     * serviceOp field, which means the most recently created instance.
     */
    ServiceOp.ServiceInt serviceInt = new ServiceOp.ServiceInt() {
        @Override
        public void onServiceConnected() {
            serviceOp.registerClient();
            // Request 50 is sent on every connection, including the rebind started by zkusitZnovu.
            serviceOp.sendMessageToService(50);
        }

        @Override
        public void onServiceDisconnected() {
            serviceOp.unRegisterClient();
        }

        @Override
        public boolean receivedMessage(Message msg) {
            // Code 30 starts the service, codes 20 and 100 open the main activity after 1000 ms,
            // code 130 shows the error panel, and any other code is ignored; the method always
            // returns false.
            switch (msg.what) {
                case 30:
                    serviceOp.startService();
                    break;

                case 20:
                case 100:
                    SledovaniActivit.startActivity(context, 1000, def.getMainActivity(context));
                    break;

                case 130:
                    llUvodniObrazovka.setVisibility(View.GONE);
                    rlChybaKomunikace.setVisibility(View.VISIBLE);
                    break;
            }
            return false;
        }

    };

    /**
     * Layout click handler that repeats request 50 with arg 0 and no data. After a pause the
     * service is bound again, and onServiceConnected sends that request.
     */
    public void zkusitZnovu(View v) {
        if (serviceOp == null) {
            serviceOp = new ServiceOp(getBaseContext(), serviceInt);
            serviceOp.doBindService();
        } else
            serviceOp.sendMessageToService(50, 0, null);
    }
}
