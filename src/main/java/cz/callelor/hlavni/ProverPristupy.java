package cz.callelor.hlavni;

import android.Manifest;
import android.app.Activity;
import android.os.Build;
import android.support.annotation.Nullable;

import cz.callelor.R;

import java.util.ArrayList;

/** vytvareni jednotlivych pristupu*/
 public class ProverPristupy {
    private Activity activity;
    private Class<?> cls;
    private boolean novaVerze = true;

    static final int P_ACCESS_FINE_LOCATION = 40;
    static final int P_SEND_SMS             = 20;
    static final int P_READ_CONTACTS        = 10;
    static final int P_READ_SMS             = 30;

    private ArrayList<Integer> arDlgTitle = new ArrayList<>();
    private ArrayList<String> arHlavicky = new ArrayList<>();


    /**
     * Holds only the accesses not yet granted when this object was built. arDlgTitle is filled in
     * the same order, so index i in both lists names the same access.
     */
    private ArrayList<PristupItem> arPristupItem = new ArrayList<>();


    public ProverPristupy(Activity activity, SettingOp settingOp) {
        this.activity = activity;

        addDefinition(new PristupItem(Manifest.permission.SEND_SMS,
                "pravaSMSPovolena",P_SEND_SMS,R.string.title_permission_sms,R.string.confirm_sms,R.string.why_access_sms,settingOp));
        addDefinition(new PristupItem(Manifest.permission.READ_CONTACTS,
                "pravaKontaktyPovoleny", P_READ_CONTACTS,R.string.title_permission_contacts,R.string.confirm_contacts,R.string.why_access_contacts,settingOp));

        //lokace se vyzaduje jen mimo ridice a jeji odmitnuti je fatalni
        if (!settingOp.getBoolean("jeRidici",false)) {
            // Location is added last and only when the device is not "jeRidici". Refusing it
            // counts as fatal.
            PristupItem pristupItem = addDefinition(
                    new PristupItem(Manifest.permission.ACCESS_FINE_LOCATION,
                    "pravaJemnaLokace", P_ACCESS_FINE_LOCATION, R.string.title_access_fine_location, R.string.confirm_access_fine_location, R.string.why_location, settingOp));
            pristupItem.setFatalni(true);
        }

    }

    /**
     * Zaradi pristup do seznamu, pokud jeste neni povolen, jinak ho oznaci jako povoleny.
     * @return predany pristup
     */
    private PristupItem addDefinition(PristupItem pristupItem) {
        if (pristupItem.neniPovolenPristup(activity)) {
            arPristupItem.add(pristupItem);
            arDlgTitle.add(pristupItem.getDlgTitle());
        } else {
            pristupItem.setPovoleno(true);
        }
        return pristupItem;
    }

    /**
     * Kontroluje, zda je nutno nastavit ze strany uzivatele pristupy pro funkce aplikace
     * @return
     */
    public boolean chybiPovoleni() {
        // Below API 23 permissions are granted at install, so nothing is reported missing even
        // when the list is not empty.
        if (Build.VERSION.SDK_INT >= 23) {
            for (PristupItem pristupItem : arPristupItem) {
                if (pristupItem.neniPovolenPristup(activity)) {
                    return true;
                }
            }

        }
        return false;
    }

    /**
     * Kontroluje zda je povoleni a pokud ne tak nastavuje i pozadovane
     * @param cls
     */
    void execute(Class<?> cls) {
        this.cls = cls;

        // On API 23+ only the first still-missing access is requested. The rest are asked one by
        // one from onRequestPermissionsResult. Below 23 the target activity starts at once.
        if (Build.VERSION.SDK_INT >= 23) {
            for (PristupItem pristupItem : arPristupItem) {
                if (pristupItem.neniPovolenPristup(activity)) {
                    pristupItem.kontrola(activity);
                    return;
                }
            }

        } else
            SledovaniActivit.startActivity(activity, 1000, cls);
    }

    /**
     * Zpracuje vysledek zadosti o povoleni a pripadne pozada o dalsi chybejici povoleni.
     * @param requestCode
     * @param permissions
     * @param grantResults
     * @return nezadouci stav - na te by se chtelo neco zeptat
     */
    @Nullable
    PristupItem onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PristupItem pristupItem;

        pristupItem = vratPristupItem(requestCode);

        //nastaveni
        if (pristupItem != null) {

            pristupItem.nastav(grantResults);

            //nasel se nejaky fatalni stav
            if (!pristupItem.getPovoleno() && pristupItem.getFatalni() && pristupItem.bylaVysvetlivka()) {
                return pristupItem;
            }
        }
        //test, zda dalsi jsou nastaveny
        for (PristupItem pi : arPristupItem) {
            // Asks for the next unsettled access and returns. Only one request is open at a time.
            if (!pi.vyrizeno && !pi.prefPovoleno()) {
                pi.kontrola(activity);
                return pi;
            }
        }
        // cls is set only by execute, so without that call finishing all requests starts nothing.
        if (this.cls != null)
            SledovaniActivit.startActivity(activity, 1000, this.cls);

        return null;
    }

    /**
     * Seznam pouzitych hlavicek dialogu
     * @param activity
     * @return
     */
    ArrayList<String> vratHlavicky(Activity activity) {
        // Titles are resolved once and cached. Later calls return the same list, even for another
        // activity.
        if (arHlavicky.size() > 0)
            return arHlavicky;
        else {
            for (int i : arDlgTitle) {
                arHlavicky.add(activity.getString(i));
            }
            return arHlavicky;
        }
    }

    /**
     * hlavicka
     * @param position
     * @return
     */
    int vratHlavicku(int position) {
        // A position past the end gives 0 instead of a resource id. A negative position throws.
        if (position >= arDlgTitle.size())
            return 0;
        else
            return arDlgTitle.get(position);
    }

    /**
     * zobrazeni textu
     * @param position
     * @return
     */
    int vratVysvetleni(int position) {
        if (position >= arPristupItem.size())
            return 0;
        else {
            PristupItem pristupItem = arPristupItem.get(position);
            return pristupItem.getExplanation();
        }
    }

    /**
     * Vyhleda pristup podle kodu zadosti.
     * @param requestCode
     */
    @Nullable
    private PristupItem vratPristupItem(int requestCode) {
        // Request codes 10, 20, 30 and 40 are distinct, so at most one item matches.
        PristupItem pristupItem = null;
        for (PristupItem pi : arPristupItem) {
            if (requestCode == pi.getCallBack()) {
                pristupItem = pi;
                break;
            }
        }
        return pristupItem;
    }

}
