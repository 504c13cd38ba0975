/*
 * Pairs a map LatLng position with a name text, both given to the constructor.
 */
package cz.callelor.hlavni;

import com.google.android.gms.maps.model.LatLng;

class CoordinatesNazev {

  private LatLng latlng;
  private String nazev;
  private boolean sendSMS;

  CoordinatesNazev(LatLng latlng, String nazev) {
    this.latlng = latlng;
    this.nazev = nazev;
  }

}
