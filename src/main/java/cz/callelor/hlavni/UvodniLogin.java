package cz.callelor.hlavni;

import cz.callelor.R;

/**
 * Tells the user that this device is not registered.
 */
public class UvodniLogin extends BaseActivity {

  public UvodniLogin() {
    super(R.layout.activity_uvodni_login);
  }
}
