/*
 * Test screen that shows a speed value and a running list of text messages received from the bound
 * service. onCreate creates the ServiceOp together with its listener. That listener writes code
 * 270 as km/h and appends code 300 messages to the list. The service is bound in onResume and
 * unbound in onPause, but only when def.debug is set.
 */
package cz.callelor.hlavni;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ListView;
import android.widget.TextView;

import cz.callelor.R;

import java.util.ArrayList;

/**
 * <p>
 * Testovaci stranka zobrazujici rychlost a zpravy ze sluzby.</p>
 */
public class TestovaciStranka extends BaseActivity {
    private ServiceOp serviceOp;
    private ArrayList<String> zpravy = new ArrayList<>();
    private TextView txtRychlost;

    public TestovaciStranka() {
        super(R.layout.testovaci_stranka);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        new SettingOp(this);
        txtRychlost=findViewById(R.id.txtRychlost);

        // The adapter holds the zpravy list itself, so adding to zpravy and calling
        // notifyDataSetChanged updates the view.
        AdapterZpravy adapterZpravy = new AdapterZpravy(this, zpravy);
        ListView listPoznamek = findViewById(R.id.listPoznamek);
        listPoznamek.setAdapter(adapterZpravy);


        serviceOp = new ServiceOp(this, new ServiceOp.ServiceInt() {
            @Override
            public void onServiceConnected() {
                serviceOp.registerClient();
            }

            @Override
            public void onServiceDisconnected() {
                serviceOp.unRegisterClient();
            }

            @Override
            public boolean receivedMessage(Message msg) {
                switch (msg.what) {
                    case 270:
                        int pocetKm = msg.arg1;
                        // arg1 of message 270 is shown as-is with a km/h suffix.
                        txtRychlost.setText(pocetKm+" km/h");
                        break;

                    case 300:
                        String zprava = msg.getData().getString("zpravaZeSluzby","");
                        // Messages that are missing or empty are skipped, so no blank rows are
                        // added.
                        if (!TextUtils.isEmpty(zprava)) {
                            zpravy.add(zprava);
                            adapterZpravy.notifyDataSetChanged();
                        }
                        break;
                }
                return false;
            }

        });

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Binding and unbinding share the same def.debug condition, so each bind in onResume is
        // matched by an unbind in onPause.
        if (def.debug)
            serviceOp.doBindService();
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (def.debug)
            serviceOp.doUnbindService();
    }

}
