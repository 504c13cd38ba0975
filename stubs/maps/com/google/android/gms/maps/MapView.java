/*
 * Stand-in for Google Maps' MapView: a plain empty view whose map is ready as soon as the main
 * thread gets to it. It draws no map.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

  public MapView(Context context) {
    super(context);
  }

  public void getMapAsync(final OnMapReadyCallback callback) {
    post(new Runnable() {
      @Override
      public void run() {
        callback.onMapReady(new GoogleMap());
      }
    });
  }
}
