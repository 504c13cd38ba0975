/*
 * Application subclass that installs MultiDex right after the base context is attached, before
 * other application code runs.
 */
package cz.callelor.hlavni;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

public class CalleLorApplication extends Application {

  @Override
  protected void attachBaseContext(Context base) {
    super.attachBaseContext(base);
    MultiDex.install(this);
  }

}
