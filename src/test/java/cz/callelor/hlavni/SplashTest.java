package cz.callelor.hlavni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
  private Hostitel hostitel;
  private String aktivita;

  private String spustAplikaci(String aid) throws Exception {
    hostitel = new Hostitel(aid, "verze.VERSION_CODE=106", "user.2.AID=aid-dite", "user.2.NICK=Anna",
                            "user.1.AID=aid-rodic", "user.1.NICK=Tata", "pratele.1=2");
    Robolectric.buildActivity(Splash.class).setup();
    assertTrue(hostitel.cekej(() -> (aktivita = hostitel.dalsiAktivita()) != null));
    return aktivita;
  }

  @After
  public void konec() {
    hostitel.konec();
  }

  @Test
  public void prvniSpusteniZnamehoZarizeniOteviraHlavniStranku() throws Exception {
    assertEquals(MainActivity.class.getName(), spustAplikaci("aid-dite"));
    SettingOp settingOp = new SettingOp(hostitel.app);
    assertEquals("Anna", settingOp.getString("nick"));
    assertEquals(false, settingOp.getBoolean("prvniSpusteni", true));
  }

  @Test
  public void prvniSpusteniNeznamehoZarizeniOteviraUvodniLogin() throws Exception {
    assertEquals(UvodniLogin.class.getName(), spustAplikaci("aid-nezname"));
  }
}
