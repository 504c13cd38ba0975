/*
 * Stand-in for Google Maps' GoogleMap: the map that MapView hands over once it is ready. The
 * project draws nothing on it yet, so it has no members.
 */
package com.google.android.gms.maps;

public final class GoogleMap {
}
