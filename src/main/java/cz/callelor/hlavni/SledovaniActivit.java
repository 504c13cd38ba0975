/*
 * Starts the given activity class after delayMs milliseconds, posting the start to the main
 * thread.
 */
package cz.callelor.hlavni;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

/**
 * Opens an activity after a delay.
 */
public class SledovaniActivit {

  public static void startActivity(final Context context, int delayMs, final Class<?> cls) {
    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
      @Override
      public void run() {
        Intent intent = new Intent(context, cls);
        // A context that is not an activity needs FLAG_ACTIVITY_NEW_TASK to start an activity.
        if (!(context instanceof Activity)) {
          intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
      }
    }, delayMs);
  }
}
