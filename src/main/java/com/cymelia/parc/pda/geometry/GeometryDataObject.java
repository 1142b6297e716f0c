/*
 * Base class for geometry objects that receive point operations through CurveSink. The static
 * translateAll, rotateAll and scaleAll helpers walk a Vector, cast each element to CurveSink and
 * pass the call on as addPoint, addPointAt or moveToPoint. The versions of these operations
 * defined here only log and throw a RuntimeException, so a subclass such as Junction must override
 * each one it supports before it is put in such a Vector.
 */
package com.cymelia.parc.pda.geometry;

import com.cymelia.parc.pda.model.Node2;
import com.cymelia.parc.pda.util.Logger;

import java.util.Enumeration;
import java.util.Vector;

public abstract class GeometryDataObject extends Node2 implements CurveSink {
  static final long serialVersionUID = 7596309492658008662L;

  /**
   * Shared by every instance; when nonzero, EdgeLinkMCCCCurveArray.computeIndices moves its first
   * index up one row (index minus stride) even when alternate is false.
   */
  public static int flag;

  static private String decodeString(String str) {
    char[] esc = str.toCharArray();
    int esclen = esc.length;
    int escidx = 0;

    do {
      switch (escidx % 5) {
        case 0:
            esc[escidx] ^= 106;
          break;
        case 1:
            esc[escidx] ^= 66;
          break;
        case 2:
            esc[escidx] ^= 15;
          break;
        case 3:
            esc[escidx] ^= 68;
          break;
        default:
            esc[escidx] ^= 95;
            break;
      }
      escidx++;
    } while (escidx < esclen);

    return new String(esc);
  }

  public void addPoint(float x, float y) {
    Logger.log(decodeString(""));
    throw new RuntimeException(decodeString(""));
    }

  /**
   * An element that is not a CurveSink throws ClassCastException partway through, and the elements
   * before it stay moved.
   */
  public static void translateAll(Vector objects, float x, float y ) {
    for ( Enumeration e = objects.elements(); e.hasMoreElements(); ) {
      CurveSink ccc = (CurveSink)e.nextElement();
      ccc.addPoint(x,y);
    }
  }

  public void addPointAt(float th, Point center) {
    Logger.log(decodeString(""));
    throw new RuntimeException(decodeString(""));
  }

  public static void rotateAll(Vector objects, float th, Point center) {
    for ( Enumeration e = objects.elements(); e.hasMoreElements(); ) {
      CurveSink ccc = (CurveSink)e.nextElement();
      ccc.addPointAt(th,center);
    }
  }

  public void moveToPoint(float mag, Point center) {
    Logger.log(decodeString(""));
    throw new RuntimeException(decodeString(""));
  }

  public static void scaleAll(Vector objects, float mag, Point center ) {
    for ( Enumeration e = objects.elements(); e.hasMoreElements(); ) {
      CurveSink ccc = (CurveSink)e.nextElement();
      ccc.moveToPoint(mag,center);
    }
  }

  /**
   * Fails unless overridden; Junction returns its point's current point.
   */
  public Point getCurrentPoint() {
    Logger.log(decodeString(""));
    throw new RuntimeException(decodeString(""));
    }


  /** print the information contained by this object to the display.
  */
  public void logSelf() {
    Logger.log(decodeString(""));
  }
}
