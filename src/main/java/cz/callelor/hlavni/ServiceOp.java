/*
 * Client side of the Messenger link to LocationService. doBindService binds with auto-create; once
 * the system connects, mService holds the service's Messenger and ServiceInt.onServiceConnected is
 * called. Only from then on do sendMessageToService calls reach the service; earlier calls are
 * dropped. Answers come through mMessenger, whose handler runs on the main thread and hands each
 * message to ServiceInt.receivedMessage. registerClient after connecting makes the service also
 * send its broadcasts here.
 */
package cz.callelor.hlavni;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import cz.callelor.hlavni.base.MyLog;
import cz.callelor.hlavni.lokace.LocationService;

/**
 * A Messenger client of LocationService. Every message sent carries this client's Messenger, so the
 * service can answer it; registered clients also get what the service reports on its own.
 */
public class ServiceOp {
  /**
   * Codes shared with LocationService, which adds msg.replyTo to its clients or removes it for
   * these messages.
   */
  public static final int MSG_REGISTER_CLIENT = 1;
  public static final int MSG_UNREGISTER_CLIENT = 2;
  private static final String TAG = "SOP";

  private final Context context;
  private final ServiceInt serviceInt;
  /**
   * Null until connected, and null again after a disconnect or an unbind.
   */
  private Messenger mService = null;
  /**
   * True only when bindService reported success, so unbindService is called only for a real
   * binding.
   */
  private boolean mIsBound;
  private final Messenger mMessenger;

  public interface ServiceInt {
    void onServiceConnected();

    void onServiceDisconnected();

    boolean receivedMessage(Message msg);
  }

  public ServiceOp(Context context, ServiceInt serviceInt) {
    this.context = context;
    this.serviceInt = serviceInt;
    // Uses the main looper so ServiceInt callbacks may touch views.
    mMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
      @Override
      public void handleMessage(Message msg) {
        // The boolean returned by receivedMessage is not used here.
        ServiceOp.this.serviceInt.receivedMessage(msg);
      }
    });
  }

  private final ServiceConnection mConnection = new ServiceConnection() {
    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
      mService = new Messenger(service);
      serviceInt.onServiceConnected();
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
      // The listener is told before mService is cleared.
      serviceInt.onServiceDisconnected();
      mService = null;
    }
  };

  public void doBindService() {
    // bindService returns false when the binding cannot be made.
    mIsBound = context.bindService(new Intent(context, LocationService.class), mConnection,
                                   Context.BIND_AUTO_CREATE);
  }

  public void doUnbindService() {
    if (mIsBound) {
      context.unbindService(mConnection);
      mIsBound = false;
      mService = null;
    }
  }

  public void registerClient() {
    sendMessageToService(MSG_REGISTER_CLIENT);
  }

  public void unRegisterClient() {
    sendMessageToService(MSG_UNREGISTER_CLIENT);
  }

  public void sendMessageToService(int what) {
    sendMessageToService(what, 0, null);
  }

  /** Does nothing while the service is not connected. */
  public void sendMessageToService(int what, int arg1, Bundle data) {
    if (mService == null) {
      return;
    }
    // arg2 is always 0.
    Message msg = Message.obtain(null, what, arg1, 0);
    // replyTo lets the service answer this client directly, as it does for message 50.
    msg.replyTo = mMessenger;
    if (data != null) {
      msg.setData(data);
    }
    try {
      mService.send(msg);
    } catch (RemoteException e) {
      MyLog.e(TAG, e);
    }
  }

  public void startService() {
    // A started service keeps running after all its clients unbind, unlike one that is only bound.
    context.startService(new Intent(context, LocationService.class));
  }
}
