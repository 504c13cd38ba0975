/*
 * Binds a ServiceOp client to LocationService through Hostitel and checks the code the service
 * replies with after startService. A member gets 100, a controlling user gets 20, and a server
 * failure gives 130. pripoj registers the client and sends request 50, then waits for the reply 30
 * that comes before the service starts.
 */
package cz.callelor.hlavni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Message;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest {
  private Hostitel hostitel;
  private ServiceOp serviceOp;
  private final ArrayList<Integer> odpovedi = new ArrayList<>();

  private void pripoj(String aid) throws Exception {
    // User 1 is marked as controlling and user 2 is a member. The device id passed in decides
    // which of them this device is.
    hostitel = new Hostitel(aid, "user.1.AID=aid-rodic", "user.1.JE_RIDICI=1", "user.2.AID=aid-dite");
    new SettingOp(hostitel.app).putBoolean("prvniSpusteni", false);
    serviceOp = new ServiceOp(hostitel.app, new ServiceOp.ServiceInt() {
      @Override
      public void onServiceConnected() {
        serviceOp.registerClient();
        serviceOp.sendMessageToService(50);
      }

      @Override
      public void onServiceDisconnected() {
      }

      @Override
      public boolean receivedMessage(Message msg) {
        // Code 300 carries service reports, which are not replies. Leaving them out keeps the
        // indices in odpovedi fixed.
        if (msg.what != 300) {
          odpovedi.add(msg.what);
        }
        return false;
      }
    });
    serviceOp.doBindService();
    assertTrue(hostitel.cekej(() -> odpovedi.contains(30)));
  }

  private int poSpusteni() throws Exception {
    serviceOp.startService();
    assertTrue(hostitel.cekej(() -> odpovedi.size() == 2));
    // Index 0 holds the 30 from pripoj, so index 1 is the first reply after the start.
    return odpovedi.get(1);
  }

  @After
  public void konec() {
    hostitel.konec();
  }

  @Test
  public void clenPoSpusteniDostane100ANaDalsiDotaz100() throws Exception {
    pripoj("aid-dite");
    assertEquals(100, poSpusteni());
    serviceOp.sendMessageToService(50);
    assertTrue(hostitel.cekej(() -> odpovedi.size() == 3));
    assertEquals(100, (int) odpovedi.get(2));
  }

  @Test
  public void ridiciDostane20() throws Exception {
    pripoj("aid-rodic");
    assertEquals(20, poSpusteni());
  }

  @Test
  public void chybaServeruDava130() throws Exception {
    pripoj("aid-dite");
    // Stopping the stub server before the start makes the service's identification fail, which
    // gives 130.
    hostitel.konec();
    assertEquals(130, poSpusteni());
  }
}
