package cz.callelor.hlavni.base;

import android.util.Log;

/**
 * Error log of the app, written through android.util.Log.
 */
public class MyLog {

  public static void e(String tag, Exception e) {
    Log.e(tag, String.valueOf(e.getMessage()), e);
  }

  public static void e(String tag, String zprava) {
    Log.e(tag, String.valueOf(zprava));
  }
}
