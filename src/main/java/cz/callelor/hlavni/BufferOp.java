package cz.callelor.hlavni;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cz.callelor.hlavni.nastaveni.ParametrItem;

/**
 * The app's SQLite database. The table "pratele" has a column for each parameter that PrateleOp
 * writes: INTEGER for typ 1, TEXT for typ 2.
 */
public class BufferOp {
  private static final String DATABASE = "callelor.db";
  private final Context context;
  public SQLiteDatabase mDatabase;

  public BufferOp(Context context) {
    this.context = context.getApplicationContext();
  }

  public Context getContext() {
    return context;
  }

  /** Opens read-write; SQLite opened by the app is always writable, so zapis only documents it. */
  public void openDatabase(boolean zapis) {
    mDatabase = context.openOrCreateDatabase(DATABASE, Context.MODE_PRIVATE, null);
  }

  public void closeDatabase() {
    if (mDatabase != null && mDatabase.isOpen()) {
      mDatabase.close();
    }
  }

  public void closeDatabase(Cursor cursor) {
    if (cursor != null) {
      cursor.close();
    }
    closeDatabase();
  }

  public void kontrolujTabulku(String tabulka) {
    openDatabase(true);
    mDatabase.execSQL("create table if not exists " + tabulka + " (" + sloupce() + ")");
    closeDatabase();
  }

  public void resetTabulky(String tabulka) {
    openDatabase(true);
    mDatabase.execSQL("drop table if exists " + tabulka);
    closeDatabase();
    kontrolujTabulku(tabulka);
  }

  private String sloupce() {
    StringBuilder sb = new StringBuilder();
    for (ParametrItem pi : new ParametrOp().getParametrItems(ParametrOp.PARS_ADMIN)) {
      if (!pi.getPouzeRidici() && pi.getRetKlic() != null) {
        sb.append(sb.length() > 0 ? ", " : "").append(pi.getKlic()).append(pi.getTyp() == 1 ? " INTEGER" : " TEXT");
      }
    }
    return sb.toString();
  }
}
