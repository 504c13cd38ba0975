/*
 * Person record that keeps all of its values in one Bundle, with text under string keys and flags
 * or counts as ints, storing booleans as 1 or 0. It can be built from a database cursor row,
 * copied from another Bundle or Osoba, or filled from a server reply through the parameter table
 * in def.parametrOp. Several getters turn missing text into an empty string so callers need no
 * null checks.
 */
package cz.callelor.hlavni;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import cz.callelor.hlavni.nastaveni.ParametrItem;

public class Osoba {
  private Bundle bundle = new Bundle();

  public Osoba() {
  }

  public Osoba(Cursor res) {
    setCursorKey(res, "userId");
    setCursorKey(res, "nick");
    setCursorKey(res, "pin");
    // The phone number is normalised through def.phoneNumberStandard both here and again in
    // getPhoneNumber.
    setPhoneNumber(def.phoneNumberStandard(res.getString(res.getColumnIndex("phoneNumber"))));
    setCursorKeyInt(res, "pouzeSMS");
    setCursorKeyInt(res, "SMSPovoleno");
    setCursorKeyInt(res, "jeRidici");
    setCursorKeyInt(res, "povolenoWiFi");
    setCursorKeyInt(res, "dataPovolena");
    setCursorKey(res, "posledniCas");
    setCursorKey(res, "posledniLatitude");
    setCursorKey(res, "posledniLongitude");
    setCursorKey(res, "spojeni");
  }

  /**
   * Entries are copied into this record's own Bundle, so later puts here do not change the
   * caller's bundle; a null bundle gives an empty record.
   */
  public Osoba(Bundle bundle) {
    if (bundle != null) {
      this.bundle.putAll(bundle);
    }
  }

  public Osoba(Osoba zdroj) {
    bundle.putAll(zdroj.getBundle());
  }

  public Bundle getBundle() {
    return bundle;
  }

  /**
   * Metoda z bundle získá položky a přidá je do osoby
   *
   * @param bundle - zdroj
   */
  void nastavParametryBundleAll(Bundle bundle, int typParametru) {
    // For each parameter item of the given type, the value is read from the source under
    // getRetKlic and stored under getKlic, using the item's default when the key is absent. Type 1
    // is parsed to an int, type 2 is kept as text, and other types are skipped.
    if (def.parametrOp == null) {
      def.parametrOp = new ParametrOp();
    }
    for (ParametrItem pi : def.parametrOp.getParametrItems(typParametru)) {
      String dbKlic = pi.getRetKlic();
      switch (pi.getTyp()) {
        case 1:
          setKeyValue(pi.getKlic(), def.parseInt(bundle.getString(dbKlic, pi.getDefaultString())));
          break;
        case 2:
          setKeyValue(pi.getKlic(), bundle.getString(dbKlic, pi.getDefaultString()));
          break;
      }
    }
  }

  public boolean spojeniNepotvrzeno() {
    String spojeni = getString("spojeni");
    return def.nulovyCas(spojeni);
  }

  /**
   * Zjisti jestli ověřovací klíč je poslán SMS a ještě není potvrzen
   */
  public boolean spojeniSmsNepotvrzeno() {
    String spojeni = getString("spojeni");
    return !TextUtils.isEmpty(spojeni) && getString("spojovaciKlic").equals("SMS");
  }

  public String getKeyValue(String key) {
    String retVal = bundle.getString(key);
    if (TextUtils.isEmpty(retVal)) {
      retVal = "";
    }
    return retVal;
  }

  /**
   * Bundle.getInt gives 0 when the key is missing or holds a string, so only values put with an
   * int setter read back.
   */
  int getKeyValueInt(String key) {
    return bundle.getInt(key);
  }


  public boolean getKeyValueBool(String key) {
    return bundle.getInt(key) != 0;
  }

  public void setKeyValue(String key, String hodnota) {
    bundle.putString(key, hodnota);
  }

  void setKeyValue(String key, int hodnota) {
    bundle.putInt(key, hodnota);
  }

  void setKeyValue(String key, boolean hodnota) {
    bundle.putInt(key, hodnota ? 1 : 0);
  }

  private void setCursorKey(Cursor res, String key) {
    String hodnota = res.getString(res.getColumnIndex(key));
    bundle.putString(key, hodnota);
  }

  private void setCursorKeyInt(Cursor res, String key) {
    int hodnota = res.getInt(res.getColumnIndex(key));
    bundle.putInt(key, hodnota);
  }

  @NonNull
  public String getPhoneNumber() {
    String number = bundle.getString("phoneNumber", "");
    return def.phoneNumberStandard(number);
  }

  @NonNull
  public String getUserId() {
    return bundle.getString("userId", "");
  }

  public String getNick() {
    return bundle.getString("nick");
  }

  String getNickUri() {
    return Uri.encode(getNick());
  }

  String getPosledniCas() {
    return bundle.getString("posledniCas");
  }

  public void setPhoneNumber(String hodnota) {
    bundle.putString("phoneNumber", hodnota);
  }

  /**
   * hodnota must not be null; it is trimmed and passed through def.bezHacku before storing.
   */
  void setNick(String hodnota) {
    hodnota = hodnota.trim();
    bundle.putString("nick", def.bezHacku(hodnota));
  }

  void setUserId(String userId) {
    bundle.putString("userId", userId);
  }

  void setDefaultPritel() {
    setKeyValue("dataPovolena", true);
    setKeyValue("povolenoWiFi", true);
    setKeyValue("dataPovolena", true);
    setKeyValue("SMSPovoleno", true);
    setKeyValue("pin", "7777");
  }

  void setPIN(String hodnota) {
    bundle.putString("pin", hodnota);
  }

  String getPIN() {
    return bundle.getString("pin");
  }

  public void putBundle(Bundle data) {
    bundle.putAll(data);
  }

  @NonNull
  public String getString(String klic) {
    return bundle.getString(klic, "");
  }

  int getBaterieInt() {
    String s = getString("baterie");
    return TextUtils.isEmpty(s) ? 0 : def.parseInt(s);
  }

  /**
   * A stored 85 reads as 85%, while an empty value stays empty without the sign.
   */
  String getBaterie() {
    String retVal = getString("baterie");
    if (!TextUtils.isEmpty(retVal)) {
      retVal += "%";
    }
    return retVal;
  }
}
