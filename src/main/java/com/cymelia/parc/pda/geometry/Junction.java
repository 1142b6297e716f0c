package com.cymelia.parc.pda.geometry;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.util.Logger;

import java.util.Enumeration;

/**Junction is a point at which one or more CurveArrays meet.
 *
  The curves meeting at the point are kept in a list.
@see com.cymelia.parc.pda.geometry.CurveArray CurveArray

*/
public class Junction extends GeometryDataObject implements Locatable {
  static final long serialVersionUID = 4201235617036454318L;

  protected Point point;
  protected DList curves;

  /**
  allocate a Junction and place it at the given point.
   @param x x coordinate
   @param y y coordinate
  */
  public Junction(int x, int y) {
    point = new Point(x, y);
  }

  /** allocate a Junction and place it at the given point and add given curve to the array of curves meeting at this point.
  @param x x coordinate
  @param y y coordinate
  @param curve CurveArray to add to the list of curves passing through this point.
  */
  public Junction(int x, int y, CurveArray curve) {
    point = new Point(x, y);
    addCurve(curve);
  }

  /** print the information contained by this object to the display.
  */
  public void logSelf() {
    Logger.write(toString() + decodeString21("") + point.getX3() + decodeString21("") + point.getY3()  + decodeString21(""));
    for (Enumeration e = curves.elements(); e.hasMoreElements(); ) {
      CurveArray curve = (CurveArray)e.nextElement();
      Logger.write(" " + curve.toString());
    }
    Logger.log("");
  }

  /** add a curve to the list of curves meeting at this point.
   @param curve curve to add to list of curves.
   */
  public void addCurve(CurveArray curve) {
    if (curves == null) {
      curves = new DList();
    }
    if (curves.contains(curve) && (curve.getDegree() == 1)) {
      return;
    }
    curves.add(curve);
  }

  /** remove a curve from the list of curves meeting at this point.
   @param curve curve to remove from list of curves.
   */
  public void removeCurve(CurveArray curve) {
    if (curves == null) { return; }
    curves.remove(curve);
  }

  /** return the attached point.
   */
  public Point getPoint() {
    return point;
  }

  /** getX3 returns the x coordinate of the attached point.
   */
  public float getX3() {
    return point.getX3();
  }

  /** getY3 returns the y coordinate of the attached point.
   */
  public float getY3() {
    return point.getY3();
  }

  /** return the list of curves meeting at this point.
  */
  public DList getCurves() {
    return curves;
  }

  public boolean isSimple() {
    int c = curves.size();
    if (c == 1) {
      return true;
    }
    if (c == 2) {
      if ((curves.at(0) == curves.at(1)) && (((CurveArray)curves.at(0)).getDegree() <= 1)) {
        return true;
      }
    }
    return false;
  }

  public int countCurves(int minDegree) {
    int count = 0;
    for (Enumeration e = curves.elements(); e.hasMoreElements(); ) {
      CurveArray curve = (CurveArray)e.nextElement();
      if (curve.getDegree() >= minDegree) {
        count++;
      }
    }
    return count;
  }

  /** count the curves meeting at this point that have at least the given number of points
   (a curve that meets the point with both ends is counted twice).
   @param minPoints least number of points of a counted curve
   */
  public int countBranches(int minPoints) {
    int count = 0;
    for (Enumeration e = curves.elements(); e.hasMoreElements(); ) {
      CurveArray curve = (CurveArray)e.nextElement();
      if (curve.getPointCount() >= minPoints) {
        count++;
      }
    }
    return count;
  }

  public void addPoint(float x, float y) {
    point.addPoint(x, y);
  }

  public void addPointAt(float th, Point u) {
    point.addPointAt(th, u);
  }

  public void moveToPoint(float i, Point v) {
    point.moveToPoint(i, v);
  }

  public Point getCurrentPoint() {
    return point.getCurrentPoint();
  }

  /** distance measure from the attached point to an external point.
   @param x x value of external point
   @param y y value of external point
   */
  public float distanceTo(float x, float y) {
    return point.distanceTo(x, y);
  }

  public float measure(int x1, int y1) {
    return point.measure(x1, y1);
  }

  /** tests the attached point against the given rectangle.
  @param minX minimum x value of region being tested
  @param minY minimum y value of region being tested
  @param maxX maximum x value of region being tested
  @param maxY maximum y value of region being tested
  */
  public int overlapsRect(float minX, float minY, float maxX, float maxY) {
    return point.overlapsRect(minX, minY, maxX, maxY);
  }

  public int insideRect(float minX, float minY, float maxX, float maxY) {
    return point.insideRect(minX, minY, maxX, maxY);
  }

  private static String decodeString21(String str) {
    char[] esc = str.toCharArray();
    int esclen = esc.length;
    int escidx = 0;

    do {
      switch (escidx % 5) {
        case 0:
            esc[escidx] ^= 30;
          break;
        case 1:
            esc[escidx] ^= 101;
          break;
        case 2:
            esc[escidx] ^= 52;
          break;
        case 3:
            esc[escidx] ^= 83;
          break;
        default:
            esc[escidx] ^= 27;
            break;
      }
      escidx++;
    } while (escidx < esclen);

    return new String(esc);
  }

}
