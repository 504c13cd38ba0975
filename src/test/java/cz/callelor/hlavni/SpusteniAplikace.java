/*
 * Walks the app screen by screen, building each activity that the current one starts from its
 * intent and printing the visible text of every screen. It stops once MainActivity has been
 * printed or when nothing new starts within the host's wait.
 */
package cz.callelor.hlavni;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Not a test: the README's start command. Starts the app from its launcher, Splash, in the host
 * against the stub server with stubs/server-data.properties, as the device -Daid (aid-dite), and
 * prints what each screen shows until the main activity.
 */
@RunWith(RobolectricTestRunner.class)
public class SpusteniAplikace {
  private Intent dalsi;

  @Test
  public void spust() throws Exception {
    Hostitel hostitel = new Hostitel(System.getProperty("aid", "aid-dite"), Files.readAllLines(
        Paths.get("stubs/server-data.properties"), StandardCharsets.UTF_8).toArray(new String[0]));
    Activity activity = Robolectric.buildActivity(Splash.class).setup().get();
    while (true) {
      // dalsi is a field so the lambda can keep the intent; false means the wait ended with no
      // activity started.
      boolean dalsiSpustena = hostitel.cekej(() -> (dalsi = shadowOf(hostitel.app).getNextStartedActivity()) != null);
      vypis(activity);
      // The current screen is printed before this check, so MainActivity's own text is shown too.
      if (!dalsiSpustena || activity instanceof MainActivity) {
        break;
      }
      Class<? extends Activity> cls = Class.forName(dalsi.getComponent().getClassName()).asSubclass(Activity.class);
      // The next activity is built from the intent that was started, so its extras reach it.
      activity = Robolectric.buildActivity(cls, dalsi).setup().get();
    }
    hostitel.konec();
  }

  private static void vypis(Activity activity) {
    System.out.println("== " + activity.getClass().getSimpleName());
    vypis(activity.getWindow().getDecorView());
  }

  private static void vypis(View view) {
    // A hidden view hides its whole subtree, so nothing under it is printed.
    if (view.getVisibility() != View.VISIBLE) {
      return;
    }
    // Buttons and edit fields are TextViews too, so their text is printed as well.
    if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
      System.out.println("   " + ((TextView) view).getText());
    }
    if (view instanceof ListView) {
      ListView list = (ListView) view;
      // Rows are read from the adapter, not from child views, so rows not yet laid out still
      // print, each as its toString.
      for (int i = 0; i < list.getCount(); i++) {
        System.out.println("   - " + list.getItemAtPosition(i));
      }
    } else if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        vypis(((ViewGroup) view).getChildAt(i));
      }
    }
  }
}
