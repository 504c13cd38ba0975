/*
 * Holds a BufferOp together with two lists, one of named map positions and one of distance
 * strings, both starting empty.
 */
package cz.callelor.hlavni;

import java.util.ArrayList;

public class CoordinatesNazevOp {
  private static final String TAG = "COPN";

  private BufferOp bufferOp;
  private ArrayList<CoordinatesNazev> arCoordinates;
  private ArrayList<String> arVzdalenost;

  CoordinatesNazevOp(BufferOp bufferOp) {
    arCoordinates = new ArrayList<>();
    arVzdalenost = new ArrayList<>();
    this.bufferOp = bufferOp;
  }

}
