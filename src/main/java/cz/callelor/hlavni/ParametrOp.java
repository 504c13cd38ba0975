/*
 * Builds, once per instance, a fixed catalogue of user parameters and hands out filtered views of
 * it. The constructor registers each parameter through setParam, which appends it to both the full
 * list and the database list. It then sorts the full list into member and controller lists and
 * their visible subsets, and copies each list's keys into a matching key list. Callers pick a view
 * with one of the PARS_ codes, and getParametrItem, getParameterType and nastavOsobu all read from
 * these lists. No method here changes the lists after construction.
 */
package cz.callelor.hlavni;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.view.WindowManager;

import cz.callelor.R;
import cz.callelor.hlavni.nastaveni.ParametrItem;

import java.util.ArrayList;

public class ParametrOp {
    /**
     * Selectors passed to getParametrItems and getAllKeys; PARS_ADMIN means the unfiltered list
     * and PARS_DB the database list, which only getParametrItems serves.
     */
    public static final int PARS_ADMIN=10;
    public static final int PARS_RIDICI=20;
    public static final int PARS_CLEN=30;
    static final int PARS_CLEN_VIDITELNE=40;
    static final int PARS_RIDICI_VIDITELNE=50;
    static final int PARS_DB=60;

    private ArrayList<String> allKeys=new ArrayList<>();
    private ArrayList<String> allKeysClen=new ArrayList<>();
    private ArrayList<String> allKeysRidici=new ArrayList<>();
    private ArrayList<String> allKeysClenViditelne=new ArrayList<>();
    private ArrayList<String> allKeysRidiciViditelne=new ArrayList<>();
    /**
     * Receives every setParam item plus the extra setDbItem entry, so the key "spojeni" appears in
     * it twice.
     */
    private ArrayList<ParametrItem> dbItems=new ArrayList<>();
    /**
     * Holds the setParam items in registration order; getParametrItem(int, int) indexes into this
     * order.
     */
    private ArrayList<ParametrItem> parametrItems = new ArrayList<>();
    private ArrayList<ParametrItem> parametrItemsClen=new ArrayList<>();
    private ArrayList<ParametrItem> parametrItemsRidici =new ArrayList<>();
    private ArrayList<ParametrItem> parametrItemsClenViditelne =new ArrayList<>();
    private ArrayList<ParametrItem> parametrItemsRidiciViditelne =new ArrayList<>();

    public ParametrOp(){
        // The fourth argument is the type code: the text overload is always called with 2 and the
        // boolean overload with 1, which is how nastavOsobu and getParameterType tell them apart.
        setParam("userId", "USERID", R.string.par_user_id, 2, "", -1).setZakazEditace().setNezobrazovat();
        setParam("nick", "NICK", R.string.nickname, 2, "", 20);
        setParam("phoneNumber", "PHONE_NUMBER", R.string.par_phone_number, 2 ,"",13).setInputType(InputType.TYPE_CLASS_PHONE);
        setParam("email", "EMAIL", R.string.vas_email, 2 ,"",40).setRidiciPouze();
        setParam("pin", "PIN", R.string.par_pin, 2, "", 4).setInputType(InputType.TYPE_CLASS_NUMBER).setPouzeClen();
        setParam("posledniCas", "POSLEDNI_CAS", R.string.par_posledni_cas, 2 ,"",20).setNezobrazovat();
        setParam("posledniLongitude", "POSLEDNI_LONGITUDE", R.string.par_posledni_long, 2 ,"",20).setNezobrazovat();
        setParam("posledniLatitude", "POSLEDNI_LATITUDE", R.string.par_posledni_lat, 2 ,"",20).setNezobrazovat();
        setParam("SMSPovoleno", "SMS_POVOLENO", R.string.par_sms_povoleno, 1, true);
        setParam("pouzeSMS", "POUZE_SMS", R.string.par_pouze_sms, 1, false).setNezobrazovat();
        setParam("jeRidici", "JE_RIDICI", R.string.par_ridici, 1, false).setNezobrazovat();
        setParam("spojovaciKlic", "KLIC", R.string.par_klic, 2 ,"",10).setNezobrazovat();
        setParam("spojeni", "SPOJENI", R.string.par_spojeni, 2 ,"",30).setNezobrazovat();
        setParam("baterie", "BATERIE", R.string.baterie, 2 ,"",10).setNezobrazovat().setPouzeClen();
        setParam("povolenoWiFi", "POVOLENO_WIFI", R.string.par_povoleno_wifi, 1, true);
        setParam("dataPovolena", "DATA_POVOLENA", R.string.par_data_povolena, 1, true);
        setParam("noRestart", "NO_RESTART_SERVICE", R.string.nespoustet_pri_startu, 1, false);
        setParam("nezobrazovatBeh", null, R.string.nezobrazovat_beh, 1, false).setNezobrazovat();

        // Adds a second, database-only entry for "spojeni" built from just key and return key; it
        // is not in parametrItems, so none of the role lists receive it.
        setDbItem("spojeni", "SPOJENI");

        // An item goes to the controller lists unless it is member-only, and to the member lists
        // unless it is controller-only. It enters the visible subset of each only when it is not
        // marked hidden, so an item with neither role flag lands in both lists.
        for (ParametrItem pi :  parametrItems) {
            allKeys.add(pi.getKlic());
            if (!pi.getPouzeClen()){
                parametrItemsRidici.add(pi);
                if (!pi.getNezobrazovat()){
                    parametrItemsRidiciViditelne.add(pi);
                }
            }
            if (!pi.getPouzeRidici()){
                parametrItemsClen.add(pi);
                if (!pi.getNezobrazovat()){
                    parametrItemsClenViditelne.add(pi);
                }
            }
        }
        // Key lists are filled after sorting and in the same order as their item lists, so an
        // index in one matches the same item in the other.
        for (ParametrItem pi :  parametrItemsClen) {
            allKeysClen.add(pi.getKlic());
        }
        for (ParametrItem pi :  parametrItemsClenViditelne) {
            allKeysClenViditelne.add(pi.getKlic());
        }
        for (ParametrItem pi :  parametrItemsRidici) {
            allKeysRidici.add(pi.getKlic());
        }
        for (ParametrItem pi :  parametrItemsRidiciViditelne) {
            allKeysRidiciViditelne.add(pi.getKlic());
        }
    }

    /**
     * Registers a text parameter in both the full and the database list and returns it so the
     * constructor can chain flag setters.
     */
    private ParametrItem setParam(String klic, String retKlic, int nazev, int typ, String defHodnota, int maxDelka){
        ParametrItem params = new ParametrItem(klic, retKlic, nazev, typ, defHodnota, maxDelka);
        parametrItems.add(params);
        dbItems.add(params);
        return params;
    }

    /**
     * Creates an entry only for the database list, given nothing but key and return key.
     */
    private ParametrItem setDbItem(String klic, String retKlic){
        ParametrItem params = new ParametrItem(klic, retKlic);
        dbItems.add(params);
        return params;
    }

    /**
     * Boolean overload; retKlic may be null, as for nezobrazovatBeh, which then has no server key.
     */
    private ParametrItem setParam(String klic, @Nullable String retKlic, int nazev, int typ, boolean defHodnota){
        ParametrItem params = new ParametrItem(klic, retKlic, nazev, typ, defHodnota);
        parametrItems.add(params);
        dbItems.add(params);
        return params;
    }

    @Nullable
    ParametrItem getParametrItem(String klic, int typParametru){
        ArrayList<ParametrItem> zdroj = getParametrItems(typParametru);
        for (ParametrItem item: zdroj){
            if (item.getKlic().equals(klic)) {
                return item;
            }
        }
        return null;
    }

    @Nullable
    ParametrItem getParametrItem(int pozice, int typParametru){
        ArrayList<ParametrItem> zdroj = getParametrItems(typParametru);
        return pozice>=zdroj.size() ? null : zdroj.get(pozice);
    }

    /**
     * Searches the unfiltered list and falls back to 2, the text type, so an unknown key is
     * treated as a string parameter.
     */
    public int getParameterType(String klic){
        ParametrItem item = getParametrItem(klic, PARS_ADMIN);
        return item==null ? 2 : item.getTyp();
    }

    /**
     * Both buttons get null listeners. Because the dialog is already shown when it is returned,
     * getButton on it yields buttons a caller can attach its own handlers to. The soft input mode
     * asks for the keyboard to be visible together with the edit field.
     */
    static AlertDialog getAlertDialog(Context context, ParametrItem parametrItem) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.nastaveni_hodnoty);
        builder.setCancelable(true);
        builder.setMessage(parametrItem.getNazev());
        builder.setView(parametrItem.getDlgEditText());
        builder.setNegativeButton(R.string.zpet, null);
        builder.setPositiveButton(R.string.dlgOK, null);
        AlertDialog dialog = builder.create();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();
        return dialog;
    }

    /**
     * Reads each registered parameter from result by its return key but stores it on osoba under
     * the plain key, e.g. the value under "NICK" is set as "nick". Boolean items use getInt with
     * the default as an int, and text items use getString with the text default.
     */
    void nastavOsobu(@NonNull Osoba osoba, @NonNull Bundle result){
        for (ParametrItem par: parametrItems){
            switch (par.getTyp()){
                case 1:
                    osoba.setKeyValue(par.getKlic(), result.getInt(par.getRetKlic(),par.getDefaultBoolInt()));
                    break;
                case 2:
                    osoba.setKeyValue(par.getKlic(), result.getString(par.getRetKlic(),par.getDefaultString()));
                    break;
            }
        }
    }

    /**
     * Returns the stored list itself, not a copy, so a caller that modifies it changes this
     * instance's catalogue; an unknown code returns null.
     */
    ArrayList<ParametrItem> getParametrItems(int typParametru){
        ArrayList<ParametrItem> zdroj;
        switch (typParametru){
            case PARS_ADMIN:
                zdroj = parametrItems;
                break;
            case PARS_CLEN:
                zdroj =parametrItemsClen;
                break;
            case PARS_RIDICI:
                zdroj = parametrItemsRidici;
                break;
            case PARS_CLEN_VIDITELNE:
                zdroj =parametrItemsClenViditelne;
                break;
            case PARS_RIDICI_VIDITELNE:
                zdroj =parametrItemsRidiciViditelne;
                break;
            case PARS_DB:
                zdroj =dbItems;
                break;
            default:
                zdroj = null;
        }
        return zdroj;
    }

    /**
     * Mirrors getParametrItems for key lists but has no PARS_DB case, so PARS_DB returns null here
     * as any unknown code does.
     */
    ArrayList<String> getAllKeys(int typParametru){
        ArrayList<String> zdroj;
        switch (typParametru){
            case PARS_ADMIN:
                zdroj = allKeys;
                break;
            case PARS_CLEN:
                zdroj =allKeysClen;
                break;
            case PARS_RIDICI:
                zdroj = allKeysRidici;
                break;
            case PARS_CLEN_VIDITELNE:
                zdroj =allKeysClenViditelne;
                break;
            case PARS_RIDICI_VIDITELNE:
                zdroj =allKeysRidiciViditelne;
                break;
            default:
                zdroj = null;
        }
        return zdroj;
    }
}
