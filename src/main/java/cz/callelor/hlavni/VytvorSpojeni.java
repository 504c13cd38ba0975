/*
 * Pairing screen that links this device to another one, either by a typed code or by SMS. At
 * startup it loads the friend list, picks a pane from def.jeRidici() and the friend count, and
 * then moves through steps chosen by the codes passed to nastavCekej, which are the same codes
 * cekaniNastaveno switches on. If def.jeRidici() is true, the device asks the server for a joining
 * key and shows it. Otherwise the user types the code they received, or a parallel SMS receiver
 * answers incoming pairing messages. The SMS path shares mCislo between the phone dialog, the
 * SMS_CISLO step and the bound service's replies.
 */
package cz.callelor.hlavni;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cz.callelor.R;
import cz.callelor.hlavni.base.MyLog;
import cz.callelor.hlavni.sms.SmsItem;
import cz.callelor.hlavni.zapouzdreno.SmsControl;

import org.json.JSONObject;

public class VytvorSpojeni extends BaseActivity {

    /**
     * Step codes handed to nastavCekej and matched by the cases of cekaniNastaveno.
     */
    private final static int INICIALIZACE = 1;
    private final static int KOD_ZADAN = 2;
    private final static int SMS_CISLO = 5;
    private final static int OMEZENY_POCET = 6;

    private static final int HANDSHAKE = 4;

    private Activity activity;
    private SmsControl smsControl;
    private EditText edNastavKod;
    private PrateleOp prateleOp;

    /**
     * Pane states for nastavOvladani, each of which makes exactly one of the five layouts visible.
     */
    private final int stRIDICI = 10;
    private final int stPASIVNI = 20;
    private final int stKONEC = 30;
    private final int stCEKANI_SMS = 40;
    private final int stOMEZENY_POCET = 50;

    private TextView txtSpojovaciKlic, txtInfoRidici;
    private String spojovaciKlic = null;

    private static final String TAG = "VYS";
    private SmsParovani smsParovani = null;
    /**
     * Built in onCreate but registered in onResume only when smsParovani exists.
     */
    private IntentFilter smsFilter;

    public VytvorSpojeni() {
        super(R.layout.activity_vytvor_spojeni, R.id.btnPotvrzeniKodu);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        // The friend list is loaded offline before the pane choice and before the size check below
        // reads prateleOp.getSize().
        BufferOp bufferOp = new BufferOp(this);
        prateleOp = new PrateleOp(bufferOp);
        prateleOp.nactiOffline();
        nastavOvladani(def.jeRidici() ? stRIDICI : stPASIVNI);
        edNastavKod = findViewById(R.id.edNastavKod);
        txtSpojovaciKlic = findViewById(R.id.txtSpojovaciKlic);
        txtSpojovaciKlic.setText("");
        txtInfoRidici = findViewById(R.id.txtInfoRidici);
        txtInfoRidici.setText("");
        TextView txtInfoKonec = findViewById(R.id.txtInfoKonec);
        txtInfoKonec.setText("");

        // serviceInt's callbacks use serviceOp, so it is created here, before onResume binds the
        // service.
        serviceOp = new ServiceOp(getBaseContext(), serviceInt);
        smsControl = new SmsControl(this);

        Button btnSmsNovy = findViewById(R.id.btnSmsNovy);
        btnSmsNovy.setVisibility(View.GONE);
        Button btnPotvrzeniKodu = findViewById(R.id.btnPotvrzeniKodu);
        btnPotvrzeniKodu.setVisibility(View.VISIBLE);
        Button btnPresSMS = findViewById(R.id.btnPresSMS);
        btnPresSMS.setVisibility(View.GONE);
        // Friend limit check: with 4 friends the flow starts at INICIALIZACE, while with 5 or more
        // it goes to the OMEZENY_POCET pane instead.
        if (prateleOp.getSize() >= 5) {
            nastavCekej(OMEZENY_POCET);
        } else {
            nastavCekej(INICIALIZACE);
        }

        smsFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        // SMS_RECEIVED is an ordered broadcast, so a high priority places this receiver early in
        // the delivery order.
        smsFilter.setPriority(1000);

        // Only when def.jeRidici() is false is the receiver created; each pairing SMS it reports
        // is answered through a fresh SmsControl bound to this activity.
        if (!def.jeRidici()) {
            // spoustim paralelní klienta pro čtení SMS
            final VytvorSpojeni spojeni = this;
            smsParovani = new SmsParovani(new SmsParovani.PritelHandshake() {
                @Override
                public void onPridejRodice(SmsItem smsItem) {
                    SmsControl smsControl = new SmsControl(spojeni);
                    smsControl.odesliOdpovedClena(smsItem);
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registration is tied to the resumed state, and the same null check guards unregistering
        // in onPause, so the two calls always stay paired.
        if (smsParovani != null) {
            registerReceiver(smsParovani, smsFilter );
        }
        serviceOp.doBindService();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (smsParovani != null) {
            unregisterReceiver(smsParovani);
        }
        // Message 170 is sent, the client is unregistered and then the service is unbound, in that
        // order, so both calls run while the binding still exists.
        serviceOp.sendMessageToService(170, 0, null);
        serviceOp.unRegisterClient();
        serviceOp.doUnbindService();
    }

    private void nastavOvladani(int stav) {
        // Any pending wait is cancelled first; a state outside the five cases leaves all pane
        // visibility unchanged.
        zrusCekej();
        RelativeLayout rlRidici = findViewById(R.id.rlRidici);
        RelativeLayout rlPasivni = findViewById(R.id.rlPasivni);
        RelativeLayout rlKonec = findViewById(R.id.rlKonec);
        RelativeLayout rlCekaniSMS = findViewById(R.id.rlCekaniSMS);
        RelativeLayout rlOmezenyLimit = findViewById(R.id.rlOmezenyLimit);

        switch (stav) {
            case stRIDICI:
                rlRidici.setVisibility(View.VISIBLE);
                rlPasivni.setVisibility(View.GONE);
                rlKonec.setVisibility(View.GONE);
                rlCekaniSMS.setVisibility(View.GONE);
                rlOmezenyLimit.setVisibility(View.GONE);
                break;
            case stPASIVNI:
                rlRidici.setVisibility(View.GONE);
                rlPasivni.setVisibility(View.VISIBLE);
                rlKonec.setVisibility(View.GONE);
                rlCekaniSMS.setVisibility(View.GONE);
                rlOmezenyLimit.setVisibility(View.GONE);
                break;
            case stKONEC:
                rlRidici.setVisibility(View.GONE);
                rlPasivni.setVisibility(View.GONE);
                rlCekaniSMS.setVisibility(View.GONE);
                rlKonec.setVisibility(View.VISIBLE);
                rlOmezenyLimit.setVisibility(View.GONE);
                break;
            case stCEKANI_SMS:
                rlRidici.setVisibility(View.GONE);
                rlPasivni.setVisibility(View.GONE);
                rlKonec.setVisibility(View.GONE);
                rlCekaniSMS.setVisibility(View.VISIBLE);
                rlOmezenyLimit.setVisibility(View.GONE);
                break;
            case stOMEZENY_POCET:
                rlRidici.setVisibility(View.GONE);
                rlPasivni.setVisibility(View.GONE);
                rlCekaniSMS.setVisibility(View.GONE);
                rlKonec.setVisibility(View.GONE);
                rlOmezenyLimit.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void cekaniNastaveno(int zdrojVolani) {
        switch (zdrojVolani) {
            case INICIALIZACE: {
                if (def.jeRidici()) {
                    nastavOvladani(stRIDICI);
                    // The key request runs asynchronously and its reply goes to ziskaniKodu, which
                    // fills txtSpojovaciKlic.
                    new AsyncService(ziskaniKodu, this, "cmd_spojovaci_klic").execute();
                } else
                    nastavOvladani(stPASIVNI);
                zrusCekej();
                break;
            }
            case KOD_ZADAN: {
                // The raw text is sent here, while pritelKodZadal only checked that its trimmed
                // form was non-empty. On failure the wait is dismissed and the field is marked; on
                // success the app restarts.
                String sKodOdRidiciho = edNastavKod.getText().toString();
                SpojeniOp spojeniOp = new SpojeniOp(this);
                spojeniOp.kodRodiceZadan(sKodOdRidiciho, def.android_id, new SpojeniOp.OdeslanoServeru() {
                    @Override
                    public void nastalaChyba() {
                        zrusCekej();
                        edNastavKod.setError(getString(R.string.wrong_code));
                    }

                    @Override
                    public void vseOK(Bundle bundle) {
                        def.restartApp(activity);
                    }
                });
                break;
            }
            case SMS_CISLO: {
                // An empty number sets a message, but normalising and the friend lookup still run.
                // A match replaces that message, for example a known friend with nick X gives
                // "Dané číslo má: X".
                String sMsg = null;
                if (TextUtils.isEmpty(mCislo))
                    sMsg = getString(R.string.cislo_nesmi_byt_prazdne);
                mCislo = def.phoneNumberStandard(mCislo);
                Osoba osoba = prateleOp.vratPriteleDlePhoneNumber(mCislo);
                if (osoba != null)
                    sMsg = "Dané číslo má: " + osoba.getNick();
                // Any message stops the flow: the dialog's OK returns to INICIALIZACE, and the
                // return skips the service request.
                if (sMsg != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.dialog);
                    builder.setMessage(sMsg);
                    builder.setCancelable(false);
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // navrat
                            nastavCekej(INICIALIZACE);
                        }
                    });
                    builder.show();
                    return;
                }
                // vím, že číslo není prázdné a není známé
                Bundle bundle = new Bundle();
                bundle.putString("phoneNumber", mCislo);
                // When the service answers with what 160, receivedMessage sends the friendship
                // request to this same mCislo, but only if def.jeRidici() is true.
                serviceOp.sendMessageToService(160, 0, bundle);
                nastavOvladani(stCEKANI_SMS);
                break;
            }
            case OMEZENY_POCET: {
                nastavOvladani(stOMEZENY_POCET);
                break;
            }
        }
    }

    public void pritelKodZadal(View view) {
        String kod = edNastavKod.getText().toString().trim();
        // A blank or whitespace-only code is rejected here and never starts the KOD_ZADAN step.
        if (TextUtils.isEmpty(kod)) {
            edNastavKod.setError(getString(R.string.error_field_required));
        } else {
            nastavCekej(KOD_ZADAN);
        }
    }

    /**
     * inforuji hlavní stránku že se spojení vytvořilo
     * @param view
     */
    public void spojeniVytvoreno(View view) {
        def.hlavniStranka(this);
    }

    public void zrusitSMS(View view) {
        // Returns to the role pane without sending anything to the service.
        nastavOvladani(def.jeRidici() ? stRIDICI : stPASIVNI);
    }

    public void presSMS(View view) {
        Bundle bundle = new Bundle();
        // Uses the same message 160 as the number path, but with the literal "OK" as phoneNumber
        // instead of a normalised number.
        bundle.putString("phoneNumber", "OK");
        serviceOp.sendMessageToService(160, 0, bundle);
        nastavOvladani(stCEKANI_SMS);
    }

    /**
     * Set only by the phone dialog; both the SMS_CISLO step and the service reply 160 read it.
     */
    private String mCislo;

    public void spojeniPresSMS(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Telefonní číslo přítele");
        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_PHONE);
        builder.setView(input);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The text is stored unvalidated; the checks for emptiness and known friends
                // happen in the SMS_CISLO step.
                mCislo = input.getText().toString();
                nastavCekej(SMS_CISLO);
            }
        });
        builder.setNegativeButton("Zpět", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    private ServiceOp serviceOp;
    /**
     * Callbacks from the bound service: on connect the activity registers itself as a client, so
     * the service's messages reach receivedMessage.
     */
    ServiceOp.ServiceInt serviceInt = new ServiceOp.ServiceInt() {
        @Override
        public void onServiceConnected() {
            // registruji se
            serviceOp.registerClient();
        }

        @Override
        public void onServiceDisconnected() {
        }

        @Override
        public boolean receivedMessage(Message msg) {
            // On 30 the service is started, on 160 a friendship request goes to mCislo when
            // def.jeRidici() is true, and on 170 the confirmation text and end pane are shown.
            // Every path returns false.
            switch (msg.what) {
                case 30: {
                    serviceOp.startService();
                    break;
                }
                case 160: {
                    if (def.jeRidici()) {
                        smsControl.odesliZadostPratelstvi(mCislo);
                    }
                    break;
                }
                case 170: {
                    TextView txtInfoKonec = findViewById(R.id.txtInfoKonec);
                    txtInfoKonec.setText(R.string.smsPotvrzeno);
                    nastavOvladani(stKONEC);
                    break;
                }
            }
            return false;
        }
    };

    private AsyncService.TaskListener odeslaniKodu = new AsyncService.TaskListener() {
        @Override
        public void onFinished(String nameAction, JSONObject result) {
            if (result == null) {
                zrusCekej();
            } else {
                try {
                    if (!result.getString("VYSLEDEK").equals("OK")) {
                        edNastavKod.setError(getString(R.string.error_chybny_kod));
                        nastavOvladani(stPASIVNI);
                        return;
                    }
                } catch (Exception e) {
                    MyLog.e(TAG, e);
                    return;
                }
                nastavOvladani(stKONEC);
            }
        }
    };

    private AsyncService.TaskListener ziskaniKodu = new AsyncService.TaskListener() {
        @Override
        public void onFinished(String nameAction, JSONObject result) {
            // A null result only dismisses the wait and leaves the key text empty, as onCreate set
            // it.
            if (result == null) {
                zrusCekej();
            } else {
                try {
                    // A reply without SPOJOVACI_KLIC throws, is logged, and still falls through to
                    // zrusCekej, so the wait is dismissed on every non-null reply.
                    spojovaciKlic = result.getString("SPOJOVACI_KLIC");
                    if (spojovaciKlic != null)
                        txtSpojovaciKlic.setText(spojovaciKlic);
                } catch (Exception e) {
                    MyLog.e(TAG, e);
                }
                zrusCekej();
            }
        }
    };
}
