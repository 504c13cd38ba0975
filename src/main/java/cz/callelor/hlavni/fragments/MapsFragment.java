/*
 * Fragment whose view is a MapView created in code. It asks for the map asynchronously and calls
 * the registered callback once the map is ready. The GoogleMap itself is neither kept nor passed
 * on.
 */
package cz.callelor.hlavni.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;

/**
 * Hosts the map and tells its activity once the map is ready.
 */
public class MapsFragment extends Fragment {
  private OnMapsFragmentCallback onMapsFragmentCallback;

  public interface OnMapsFragmentCallback {
    void onFragmentMapReady();
  }

  /**
   * Must be set before the map becomes ready, or readiness goes unreported.
   */
  public void setOnMapsFragmentCallback(OnMapsFragmentCallback onMapsFragmentCallback) {
    this.onMapsFragmentCallback = onMapsFragmentCallback;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    MapView mapView = new MapView(inflater.getContext());
    mapView.getMapAsync(new OnMapReadyCallback() {
      @Override
      public void onMapReady(GoogleMap googleMap) {
        // Without a registered callback, readiness is silently dropped.
        if (onMapsFragmentCallback != null) {
          onMapsFragmentCallback.onFragmentMapReady();
        }
      }
    });
    return mapView;
  }
}
