/*
 * Holds one stored location record read from a database cursor row: time, overwrite time,
 * coordinates, source ids, how the position was found and a hide flag. The cursor constructor
 * fills every field through setters that turn empty text into defaults. coordinatesOK and
 * souradniceOK let callers decide whether a record should be shown and whether its coordinates are
 * usable.
 */
package cz.callelor.hlavni;

import android.content.Context;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import cz.callelor.R;

public class CoordinatesItem {

  private double latitude;
  private double longitude;

  private String cas = "";
  private String casPrepsani;
  private String smsID;
  private String idZdroj;
  private int typZjisteniLokace = 0;
  private boolean nezobrazovat;

  /**
   * A null cursor leaves only an empty cas, so coordinatesOK returns false for such an item; with
   * a cursor, the row must have every named column.
   */
  CoordinatesItem(Cursor res) {
    if (res == null) {
      setCas("");
    } else {
      setCas(res.getString(res.getColumnIndex("cas")));
      setCasPrepsani(res.getString(res.getColumnIndex("cas_prepsani")));
      setLongitude(res.getString(res.getColumnIndex("longitude")));
      setLatitude(res.getString(res.getColumnIndex("latitude")));
      setSmsID(res.getString(res.getColumnIndex("smsID")));
      setIdZdroj(res.getString(res.getColumnIndex("idZdroj")));
      setTypZjisteniLokace(res.getInt(res.getColumnIndex("typZjisteniLokace")));
      // Any nonzero stored integer counts as hidden.
      setNezobrazovat(res.getInt(res.getColumnIndex("nezobrazovat")) != 0);
    }
  }

  boolean coordinatesOK() {
    return !nezobrazovat && !TextUtils.isEmpty(cas);
  }

  private void setLongitude(String longitude) {
    // Empty or null text becomes 0.0, while other non-numeric text makes parseDouble throw
    // NumberFormatException.
    if (TextUtils.isEmpty(longitude)) longitude = "0.0";
    setLongitude(Double.parseDouble(longitude));
  }

  private void setLatitude(String latitude) {
    if (TextUtils.isEmpty(latitude)) latitude = "0.0";
    setLatitude(Double.parseDouble(latitude));
  }

  public double getLatitude() {
    return latitude;
  }

  public void setLatitude(double latitude) {
    this.latitude = latitude;
  }

  public double getLongitude() {
    return longitude;
  }

  public void setLongitude(double longitude) {
    this.longitude = longitude;
  }

  @NonNull
  public String getCas() {
    if (TextUtils.isEmpty(cas)) {
      cas = "";
    }
    return cas;
  }

  void setCas(String cas) {
    this.cas = cas;
  }

  public String getCasPrepsani() {
    return casPrepsani;
  }

  void setCasPrepsani(String casPrepsani) {
    if (TextUtils.isEmpty(casPrepsani)) {
      this.casPrepsani = "";
    } else {
      this.casPrepsani = casPrepsani;
    }
  }

  void setSmsID(String smsID) {
    this.smsID = smsID;
  }

  String getSmsID() {
    return smsID;
  }

  void setIdZdroj(String idZdroj) {
    this.idZdroj = idZdroj;
  }

  String getIdZdroj() {
    return idZdroj;
  }

  void setNezobrazovat(boolean nezobrazovat) {
    this.nezobrazovat = nezobrazovat;
  }

  /**
   * Rounds the longitude to the nearest whole degree, so 0.4 gives 0 and fails, while 14.42 gives
   * 14 and -0.6 gives -1 and both pass.
   */
  boolean souradniceOK() {
    return Math.round(getLongitude()) != 0;
  }

  void setTypZjisteniLokace(int typZjisteniLokace) {
    this.typZjisteniLokace = typZjisteniLokace;
  }

  public String sGetTypZjisteniLokace(Context context) {
    // Codes 20 and 30 pick the GPS and network texts; 0, 10 and any other value give the
    // switched-off text.
    switch (typZjisteniLokace) {
      case 0:
      case 10:
        return context.getString(R.string.lokace_vypnuto);
      case 20:
        return context.getString(R.string.lokace_gps);
      case 30:
        return context.getString(R.string.lokace_network);
      default:
        return context.getString(R.string.lokace_vypnuto);
    }
  }

}
