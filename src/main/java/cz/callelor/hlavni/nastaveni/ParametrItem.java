/*
 * Describes one user setting: its app key, optional server key, title resource, type and default,
 * plus display and edit flags. The constructors chain from the two-key form upward, so every path
 * sets both keys. The boolean form stores its default as the text "1" or "0", and
 * getDefaultBoolInt reads that text back. The flag setters return the same object, so they can be
 * chained straight after a constructor.
 */
package cz.callelor.hlavni.nastaveni;

import android.support.annotation.Nullable;
import android.widget.EditText;

/**
 * One user parameter: its key in the app (klic), its key on the server (retKlic), its title, its
 * type (1 a boolean carried as an int, 2 a string) and its default.
 */
public class ParametrItem {
  private final String klic;
  private final String retKlic;
  private int nazev;
  /**
   * These initial values stay in force when only the two-key constructor is used: the type is 2
   * (string), the default is "" and maxDelka is -1.
   */
  private int typ = 2;
  private String defaultString = "";
  /**
   * -1 is the value that the two-key and boolean constructors leave here.
   */
  private int maxDelka = -1;
  private int inputType;
  private boolean zakazEditace, nezobrazovat, pouzeRidici, pouzeClen;
  private EditText dlgEditText;

  public ParametrItem(String klic, @Nullable String retKlic) {
    this.klic = klic;
    this.retKlic = retKlic;
  }

  public ParametrItem(String klic, @Nullable String retKlic, int nazev, int typ, String defHodnota,
                      int maxDelka) {
    this(klic, retKlic);
    this.nazev = nazev;
    this.typ = typ;
    this.defaultString = defHodnota;
    this.maxDelka = maxDelka;
  }

  /** The boolean default is kept as "1" or "0". */
  public ParametrItem(String klic, @Nullable String retKlic, int nazev, int typ, boolean defHodnota) {
    this(klic, retKlic, nazev, typ, defHodnota ? "1" : "0", -1);
  }

  /**
   * Each flag setter only ever sets its flag to true. None of them can clear a flag.
   */
  public ParametrItem setZakazEditace() {
    zakazEditace = true;
    return this;
  }

  public ParametrItem setNezobrazovat() {
    nezobrazovat = true;
    return this;
  }

  public ParametrItem setInputType(int inputType) {
    this.inputType = inputType;
    return this;
  }

  public ParametrItem setRidiciPouze() {
    pouzeRidici = true;
    return this;
  }

  public ParametrItem setPouzeClen() {
    pouzeClen = true;
    return this;
  }

  public String getKlic() {
    return klic;
  }

  public String getRetKlic() {
    return retKlic;
  }

  public int getNazev() {
    return nazev;
  }

  public int getTyp() {
    return typ;
  }

  public String getDefaultString() {
    return defaultString;
  }

  /**
   * Only an exact "1" gives 1. A default of "", "true" or "01" gives 0.
   */
  public int getDefaultBoolInt() {
    return "1".equals(defaultString) ? 1 : 0;
  }

  public boolean getPouzeClen() {
    return pouzeClen;
  }

  public boolean getPouzeRidici() {
    return pouzeRidici;
  }

  public boolean getNezobrazovat() {
    return nezobrazovat;
  }

  public EditText getDlgEditText() {
    return dlgEditText;
  }
}
