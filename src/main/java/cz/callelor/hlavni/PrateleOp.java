/*
 * Keeps the user's friends in one static in-memory list shared by every instance, fills it from
 * the server or from the local "pratele" table, and offers lookups over it. execute, executeVse
 * and executeForced clear the list and then either start an AsyncService request or load the table
 * directly. The request's listener turns the JSON reply into friends and rewrites the table, and
 * the optional callback runs once loading ends. Writes go through zapisDoBufferuPratele, which
 * updates or inserts one row per userId. Which parameters are copied on edit and saved depends on
 * the constructor used.
 */
package cz.callelor.hlavni;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import cz.callelor.hlavni.base.MyLog;
import cz.callelor.hlavni.nastaveni.ParametrItem;

import java.util.ArrayList;

import org.json.JSONObject;

 public  class PrateleOp {
     final private Context context;
     private CallBackListener callBackListener;
     private final BufferOp bufferOp;
     private ParametrOp parametrOp;
     private ArrayList<ParametrItem> parametrItems;
     /**
      * Static, so every PrateleOp reads and clears the same friends; a reload started on one
      * instance empties the list seen by all others until it finishes.
      */
     private final static ArrayList<Osoba> arPratele =new ArrayList<>();
     /**
      * A non-null reply replaces the list and the table with server data, while a null reply falls
      * back to the table; the callback runs in both cases after the list is filled.
      */
     final private AsyncService.TaskListener asyncNacteniPratel = new AsyncService.TaskListener() {
         @Override
         public void onFinished(String nameAction, JSONObject result) {
             if (result!=null){
                 Bundle b = def.transferJSON(result);
                 definujPratele(b);
             }else{
                 nactiOffline();
             }
             if (callBackListener!=null)callBackListener.onFinished();
         }
     };

    /**
     * Needs a non-empty userId naming a friend already in memory. Every parameter of this
     * instance's list is then overwritten from the bundle, text with getString and type 1 with
     * getInt, so a key absent from the bundle sets null or 0. Returns null and changes nothing
     * when the userId is empty or unknown.
     */
    public Osoba upravPritele(Bundle bundle) {
        final String userId = bundle.getString("userId");
        if (!TextUtils.isEmpty(userId)){
            Osoba pritel = vratDleUserId(userId);
            if (pritel!=null){
                for (ParametrItem pi : parametrItems) {
                    final String klic = pi.getKlic();
                    switch (pi.getTyp()){
                        case 1:
                            pritel.setKeyValue(klic, bundle.getInt(klic));
                            break;
                        case 2:
                            pritel.setKeyValue(klic, bundle.getString(klic));
                            break;
                    }
                }
                zapisDoBufferuPratele(pritel);
                return pritel;
            }
        }
        return null;
    }

    public interface CallBackListener{
        void onFinished();
    }

    public BufferOp getBufferOp() {
        return bufferOp;
    }

    /**
     * The callback constructor works with all parameters (PARS_ADMIN), so upravPritele also copies
     * controller-only ones.
     */
    public PrateleOp(BufferOp bufferOp, @Nullable CallBackListener callBackListener){
        this.context = bufferOp.getContext();
        this.callBackListener = callBackListener;
        this.bufferOp = bufferOp;
        this.parametrOp = new ParametrOp();
        this.parametrItems = this.parametrOp.getParametrItems(ParametrOp.PARS_ADMIN);
        bufferOp.kontrolujTabulku("pratele");
    }

    /**
     * Without a callback the member list (PARS_CLEN) is used, which leaves controller-only
     * parameters out of upravPritele; saving filters them out in either case.
     */
    public PrateleOp(BufferOp bufferOp){
        this.context = bufferOp.getContext();
        this.callBackListener = null;
        this.bufferOp = bufferOp;
        this.parametrOp = new ParametrOp();
        this.parametrItems = this.parametrOp.getParametrItems(ParametrOp.PARS_CLEN);
        bufferOp.kontrolujTabulku("pratele");
    }

    // The server response carries up to 5 friends, each value keyed as <retKlic>_<index>
    @SuppressWarnings("StringConcatenationInLoop")
    private void definujPratele(Bundle zdroj){
        // The list is emptied even for a null bundle. With data, the table is wiped first and each
        // found friend is written back, so after an exception the table and list hold only the
        // friends handled before it.
        arPratele.clear();
        if (zdroj!=null){
            bufferOp.openDatabase(true);
            bufferOp.mDatabase.execSQL("delete from pratele");
            bufferOp.closeDatabase();

            ArrayList<ParametrItem> dbItems = this.parametrOp.getParametrItems(ParametrOp.PARS_DB);
            try {
                // A slot counts only when its USERID value is non-empty, e.g. key "USERID_3" for
                // slot 3; the first inner loop stops as soon as it reaches the USERID item.
                for (int i=1 ; i <= 5; i++) {
                    boolean maUdaje = false;
                    String klic;
                    for (ParametrItem pi : dbItems ) {
                        klic = pi.getRetKlic()+"_"+i;
                        if (pi.getRetKlic().equals("USERID")){
                            maUdaje = !TextUtils.isEmpty(zdroj.getString(klic, ""));
                            break;
                        }
                    }
                    if (maUdaje){
                        Osoba osoba = new Osoba();
                        for (ParametrItem pi :  dbItems) {
                            klic = pi.getRetKlic()+"_"+i;
                            switch (pi.getTyp()){
                                case 1:
                                    // Type 1 values arrive as strings and go through def.parseInt;
                                    // the item's default string is used when the slot lacks the
                                    // key.
                                    osoba.setKeyValue(pi.getKlic(),
                                            def.parseInt(zdroj.getString(klic, pi.getDefaultString())));
                                    break;
                                case 2:
                                    osoba.setKeyValue(pi.getKlic(), zdroj.getString(klic, pi.getDefaultString()));
                                    break;
                            }
                        }
                        arPratele.add(osoba);
                        zapisDoBufferuPratele(osoba);
                    }
                }
            }catch (Exception e){
                MyLog.e("PRATELE",e);
            }
        }
    }

    /**
     * Static, so across all instances the table is reset at most once per process; later write
     * failures are only logged.
     */
    private static boolean tblPrateleBylaOpravena =false;

    /**
     * Updates the row with the friend's userId if one exists, otherwise inserts; an empty userId
     * always inserts. Only parameters that are not controller-only and have a return key are
     * written, which leaves out nezobrazovatBeh.
     */
    private void zapisDoBufferuPratele(Osoba osoba){
        bufferOp.openDatabase(true);
        boolean doUpdate = false;
        if (!TextUtils.isEmpty(osoba.getUserId())){
            doUpdate = true;
        }
        if (doUpdate){
            Cursor res = bufferOp.mDatabase.rawQuery("select * from pratele where userId=?",
                    new String[]{osoba.getUserId()});
            doUpdate = res.moveToFirst();
            res.close();
        }
        String klic;
        ContentValues values = new ContentValues();
        for (ParametrItem pi : parametrItems){
            if (!pi.getPouzeRidici() && pi.getRetKlic()!=null){
                klic = pi.getKlic();
                if (pi.getTyp()==1){
                    values.put(klic, osoba.getKeyValueInt(klic));
                }else{
                    values.put(klic, osoba.getKeyValue(klic));
                }
            }
        }
        try{
            if (doUpdate){
                bufferOp.mDatabase.update("pratele", values, "userId=?", new String[]{osoba.getUserId()});
            }else{
                bufferOp.mDatabase.insertOrThrow("pratele", null, values);
            }
        }catch (Exception e){
            // The flag is set before the retry, so the recursive call cannot reset the table a
            // second time and only logs if it fails again.
            if (tblPrateleBylaOpravena){
                MyLog.e("Zapis pratel do databaze", e.getMessage());
            }else{
                bufferOp.resetTabulky("pratele");
                tblPrateleBylaOpravena =true;
                zapisDoBufferuPratele(osoba);
            }
        }
        bufferOp.closeDatabase();
    }

    /**
     * Returns the first friend whose number def.porovnejTelCislo matches; empty or null input
     * returns null without searching.
     */
    public Osoba vratDleTelefonu(String cislo){
        if (!TextUtils.isEmpty(cislo)){
            for (int i=0;i < arPratele.size();i++){
                if (def.porovnejTelCislo(context, cislo, arPratele.get(i).getPhoneNumber())){
                    try{
                        return arPratele.get(i);
                    }catch (Exception e){
                        return null;
                    }
                }
            }
        }
        return null;
    }

    @Nullable
    public String vratDleTelefonuID(String cislo){
        Osoba osoba = vratDleTelefonu(cislo);
        return (osoba == null) ? null: osoba.getUserId();
    }

    @Nullable
    public Osoba vratDleUserId(String userId){
        for (Osoba pr : arPratele){
            if (userId.equals(pr.getUserId())){
                return pr;
            }
        }
        return null;
    }

     private void clear(){
        arPratele.clear();
    }

    /**
     * The list is cleared at once, so lookups find nobody until the async reply arrives. The
     * request runs when settings allow the network, or for a controller whenever a network is
     * available; otherwise the table is loaded and the callback fires synchronously.
     */
    public void execute(){
        clear();
        if (def.isNetworkAllowed(new SettingOp(context)) || (
                def.jeRidici() && def.isNetworkAvailable(context))){
            AsyncService asService = new AsyncService(asyncNacteniPratel, context, "cmd_nacti_pratele");
            asService.execute();
        }else{
            nactiOffline();
            if (callBackListener!=null)callBackListener.onFinished();
        }
    }

    public void executeVse(){
        clear();
        SettingOp settingOp = new SettingOp(context);
        if (def.isNetworkAllowed(settingOp) || (
                def.jeRidici() && def.isNetworkAvailable(context))){
            // Same rule as execute, but "&neprirazene=1" is appended to the server action for
            // cmd_nacti_pratele.
            String action = settingOp.getActionString("cmd_nacti_pratele") + "&neprirazene=1";
            AsyncService asService = new AsyncService(asyncNacteniPratel, context, "cmd_nacti_pratele", action);
            asService.execute();
        }else{
            nactiOffline();
            if (callBackListener!=null)callBackListener.onFinished();
        }
    }

    /**
     * Replaces the stored callback for this and every later load on this instance.
     */
    public void executeVse(CallBackListener callBackListener){
        this.callBackListener = callBackListener;
        executeVse();
    }

    /**
     * Skips both network checks and always sends the request.
     */
    void executeForced(){
        clear();
        AsyncService asService = new AsyncService(asyncNacteniPratel, context, "cmd_nacti_pratele");
        asService.execute();
    }

    /**
     * A failing row stops the load and is logged, and friends read before it stay in the list. The
     * cursor is handed to closeDatabase rather than closed here.
     */
    public void nactiOffline(){
        clear();
        bufferOp.openDatabase(false);
        Cursor res = bufferOp.mDatabase.rawQuery("select * from pratele", null);
        try{
            if (res.moveToFirst()){
                do {
                    arPratele.add(new Osoba(res));
                } while (res.moveToNext());
            }
        }catch (Exception e){
            MyLog.e("POP", e);
        }
        bufferOp.closeDatabase(res);
    }

    /**
     * Like vratDleTelefonu, but with no empty check and with the stored number passed first to
     * def.porovnejTelCislo.
     */
    Osoba vratPriteleDlePhoneNumber(String phoneNumber) {
        for (Osoba pritel: arPratele){
            if (def.porovnejTelCislo(context, pritel.getPhoneNumber(),phoneNumber)){
                return pritel;
            }
        }
        return null;
    }

    /**
     * Compares in lower case on both sides, so "Petr" finds "petr"; the nick argument and each
     * friend's nick must be non-null.
     */
    Osoba vratPriteleNick(String nick) {
        nick = nick.toLowerCase();
        for (Osoba pritel: arPratele){
            if (nick.equals(pritel.getNick().toLowerCase())){
                return pritel;
            }
        }
        return null;
    }

    public int getSize(){
        return arPratele.size();
    }

    /**
     * Nicks are returned in list order, so index i matches vratPritele(i).
     */
    public ArrayList<String> arNick(){
        ArrayList<String> retVal = new ArrayList<>();
        for(Osoba p : arPratele){
            retVal.add(p.getNick());
        }
        return retVal;
    }

    @Nullable
    public Osoba vratPritele(int i) {
        // Returns null for any index outside 0 to size-1.
        if (i>=0 && i<arPratele.size()){
            return arPratele.get(i);
        }
        return null;
    }

    @Nullable
    public Osoba vratPriteleId(@Nullable String pritelId){
        // An empty or null id returns null without searching.
        if (!TextUtils.isEmpty(pritelId)){
            for (Osoba osoba: arPratele) {
                if (osoba.getUserId().equals(pritelId)) {
                    return osoba;
                }
            }
        }
        return null;
    }

    /**
     * Writes osoba and then reloads the whole list from the table, replacing in-memory entries
     * with newly built objects. Nothing happens for an empty userId.
     */
    public void setParametres(Osoba osoba){
        final String userId = osoba.getUserId();
        if (!TextUtils.isEmpty(userId)){
            zapisDoBufferuPratele(osoba);
            nactiOffline();
        }
    }

    /**
     * Returns the shared static list itself, so changes made through it are seen by every
     * instance.
     */
    public ArrayList<Osoba> getArPratele() {
        return arPratele;
    }

    @Nullable
    public String getUsersId(){
        String retVal = null;
        int i = 0;
        for (Osoba osoba:arPratele){
            if (i>0){
                retVal+="~";
                retVal+=osoba.getUserId();
            }else{
                retVal=osoba.getUserId();
            }
            i++;
        }
        return retVal;
    }

}
