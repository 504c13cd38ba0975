/*
 * Shows a map fragment for one person passed in the launching intent. Once the map reports ready,
 * it binds a service through ServiceOp and sends that person's bundle with message code 320. The
 * binding is dropped in onPause and redone in onResume, but only after the map callback has
 * created serviceOp. Back navigation returns to MainActivity except on extra-large tablets.
 */
package cz.callelor.hlavni.zapouzdreno;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;

import cz.callelor.R;
import cz.callelor.hlavni.MainActivity;
import cz.callelor.hlavni.Osoba;
import cz.callelor.hlavni.ServiceOp;
import cz.callelor.hlavni.base.MyLog;
import cz.callelor.hlavni.def;
import cz.callelor.hlavni.fragments.MapsFragment;

public class MapsActivity extends FragmentActivity implements MapsFragment.OnMapsFragmentCallback {
	static final String TAG = MapsActivity.class.getSimpleName();



	/**
	 * Built in onCreate from the "osoba" bundle extra; its bundle is sent on every service
	 * connection.
	 */
	private Osoba vybranyPritel;
	private ServiceOp serviceOp = null;

	@Override
	public void onFragmentMapReady() {
		// Created here rather than in onCreate, so serviceOp stays null until the map exists.
		serviceOp = new ServiceOp(this, serviceInt);
		serviceOp.doBindService();
	}

	private ServiceOp.ServiceInt serviceInt = new ServiceOp.ServiceInt() {
		@Override
		public void onServiceConnected() {
			// Registration precedes the send; each rebind after onResume repeats both steps and
			// resends the person.
			serviceOp.registerClient();
			serviceOp.sendMessageToService(320, 0, vybranyPritel.getBundle());
		}

		@Override
		public void onServiceDisconnected() {
			serviceOp.unRegisterClient();
		}

		@Override
		public boolean receivedMessage(Message msg) {
			// Returning false leaves every incoming service message unhandled here.
			return false;
		}
	};

	@Override
	public void onPause() {
		super.onPause();

		// the service is only created once the map fragment is ready
		if (serviceOp != null) {
			serviceOp.doUnbindService();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (serviceOp != null) {
			serviceOp.doBindService();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);

		Intent intent = getIntent();
		vybranyPritel = new Osoba(intent.getBundleExtra("osoba"));


		if (findViewById(R.id.fragment_container) != null) {

			// On recreation the fragment manager restores the existing fragment, so adding another
			// would duplicate it.
			if (savedInstanceState != null) {

				return;
			}

			MapsFragment mapsFragment = new MapsFragment();
			mapsFragment.setOnMapsFragmentCallback(this);

			getSupportFragmentManager()
					.beginTransaction()
					.add(R.id.fragment_container, mapsFragment)
					.commit();
		} else {
			MyLog.e(TAG, "Fatální chyba");
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// handle item selection
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onBackPressed() {
		// On extra-large tablets a back press does nothing; elsewhere MainActivity is brought
		// forward with CLEAR_TOP and this activity finishes.
		if (!def.isXLargeTablet(this)) {
			Intent intent = new Intent(this, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
	}
}
