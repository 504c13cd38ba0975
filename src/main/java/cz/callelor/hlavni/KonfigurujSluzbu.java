/*
 * Runs the startup chain: identify the user, load friends, bind the background service, then open
 * the next screen. execute starts Identifikace without the service flag. An ST_OK status loads
 * friends through PrateleOp, and its completion binds ServiceOp; the service's reply decides
 * whether to start the service before the main activity opens. Each screen change first asks the
 * CallBackListener through oteviramNovouAktivitu, and errors come back as string ids through
 * zobrazChybu.
 */
package cz.callelor.hlavni;

import android.content.Context;
import android.os.Message;

import cz.callelor.R;

public class KonfigurujSluzbu {

  public static final int MAIN_ACTIVITY = 2;
  private static final int UVODNI_LOGIN = 1;
  private Context context;
  private BufferOp bufferOp;
  private CallBackListener callBackListener;
  public ServiceOp serviceOp;
  private Identifikace identifikace;

  public KonfigurujSluzbu(Context context, CallBackListener callBackListener) {
    this.context = context;
    this.callBackListener = callBackListener;
    bufferOp = new BufferOp(context);
  }

  public interface CallBackListener {
    /**
     * Je zavolána při chybě nějaké činnosti
     *
     * @param chyba - id textu chyby
     */
    void zobrazChybu(int chyba);

    boolean oteviramNovouAktivitu(int cisloAktivity);
  }

  public void execute() {
    identifikace = new Identifikace(new SettingOp(context), false, identBackListener);
    identifikace.execute();
  }

  /** zpracuje výsledek identifikace uživatele podle jejího stavu */
  private Identifikace.CallBackListener identBackListener = new Identifikace.CallBackListener() {

    @Override
    public void onFinished(Osoba osoba, int status) {
      // Statuses other than the four constants do nothing.
      switch (status) {
        case Identifikace.ST_OK:
          nactiPratele();
          break;
        case Identifikace.ST_NEAUTORIZOVAN:
          // The login screen opens only when the listener agrees; the same rule guards the main
          // activity below.
          if (callBackListener.oteviramNovouAktivitu(UVODNI_LOGIN)) {
            SledovaniActivit.startActivity(context, 100,
                                           UvodniLogin.class);
          }
          break;
        case Identifikace.ST_CHYBA_BEHEM_KOMUNIKACE:
          callBackListener.zobrazChybu(R.string.chyba_serveru);
          break;
        case Identifikace.ST_NENI_SIT:
          callBackListener.zobrazChybu(R.string.zapneteSit);
          break;
      }
    }
  };

  /** načte přátele */
  private void nactiPratele() {
    PrateleOp prateleOp = new PrateleOp(bufferOp, prateleCallBack);
    prateleOp.execute();
  }

  private PrateleOp.CallBackListener prateleCallBack = new PrateleOp.CallBackListener() {

    @Override
    public void onFinished() {
      nastavSluzbu();
    }
  };

  /** připojí se ke službě */
  private void nastavSluzbu() {
    serviceOp = new ServiceOp(context, serviceIntStart);
    serviceOp.doBindService();
  }

  private ServiceOp.ServiceInt serviceIntStart = new ServiceOp.ServiceInt() {

    @Override
    public void onServiceConnected() {
      // The bound service is sent message 50 as soon as it connects, and its reply arrives in
      // receivedMessage.
      serviceOp.sendMessageToService(50, 0, null);
    }

    @Override
    public void onServiceDisconnected() {
    }

    @Override
    public boolean receivedMessage(Message msg) {

      switch (msg.what) {
        case 30:
          serviceOp.startService();
          break;
      }
      // Every received message leads here, not only code 30, so the main activity may be requested
      // once per reply.
      if (callBackListener.oteviramNovouAktivitu(MAIN_ACTIVITY)) {
        SledovaniActivit.startActivity(context, 1000,
                                       def.getMainActivity(context));
      }
      return false;
    }
  };
}
