package com.cymelia.parc.pda.geometry;

import com.cymelia.parc.pda.display.Drawable;
import com.cymelia.parc.pda.math.FloatMath;
import com.cymelia.parc.pda.util.Logger;

/**LSegment records the length and angle of the line segment from one point to another
*       (i.e. the vector representation of the segment).
*/
public class LSegment extends OrientedPoint implements CurveSink, Drawable {
  static final long serialVersionUID = 6258458403919630471L;

  /**length of this segment*/
  protected float length;

  /**Create a new LSegment at a given point with a given angle and length.
*       @param x x location in space
*       @param y y location in space
*       @param theta orientation of the point
*       @param length length of the segment
*/
  public LSegment(float x, float y, float theta, float length) {
    super(x, y, theta);
    this.length = length;
  }

  /**
Create a new LSegment by copying another
*       @param vect source LSegment
*/
  public LSegment(LSegment vect) {
    super(vect);
    length = vect.length;
  }

  /** Create a new LSegment with midpoint located halfway between p1 and p2
  *       @param p1 start Locatable
  *       @param p2 destination Locatable
  */
  public LSegment(Locatable p1, Locatable p2) {
    posX  = (p1.getX3() + p2.getX3()) / 2;
    posY = (p1.getY3() + p2.getY3()) / 2;
    angle = FloatMath.atan2(p2.getY3() - p1.getY3(), p1.getX3() - p2.getX3());
    length = FloatMath.sqrt( (p1.getX3() - p2.getX3()) * (p1.getX3() - p2.getX3()) + (p1.getY3() - p2.getY3()) * (p1.getY3() - p2.getY3()));
  }


  /**Create a new LSegment with length = 0
  */
  public LSegment() {
    length = 0;
  }

  /**
  *       Modify the position of this Locatable
  *       @param x x motion
  *       @param y y motion
  */
  public void addPoint(float x, float y) {
    posX = posX + x;
    this.posY = posY + y;
  }

  /** Rotate this segment by th about u.
  *       @param th angle to rotate, in radians
  *       @param u center of the rotation
  */
  public void addPointAt(float th, Point u) {
    angle = FloatMath.wrapToPi(angle + th);
    GeometryUtils.placeAtAngle(this, th, u);
  }

  /** Scale this segment by mag relative to mid.
  *       @param mag amount to scale
  *       @param mid reference point of the scaling
  */
  public void moveToPoint(float mag, Point mid) {
    length *= mag;
    GeometryUtils.extendFrom(this, mag, mid);
  }

  public Point getCurrentPoint() {
    return this;
  }

  /**
*       debugging output
  */
  public void logSelf() {
    Logger.log(decodeString22("") + posX + decodeString22("") + posY + decodeString22("") + angle + decodeString22("") + length + "");
  }

  /**
  *       debugging output of position only
  */
  public void logPoint() {
    Logger.write(decodeString22("") + posX + decodeString22("") + posY + "");
  }

  private static String decodeString22(String str) {
    char[] esc = str.toCharArray();
    int esclen = esc.length;
    int escidx = 0;

    do {
      switch (escidx % 5) {
        case 0:
            esc[escidx] ^= 28;
          break;
        case 1:
            esc[escidx] ^= 90;
          break;
        case 2:
            esc[escidx] ^= 3;
          break;
        case 3:
            esc[escidx] ^= 32;
          break;
        default:
            esc[escidx] ^= 62;
            break;
      }
      escidx++;
    } while (escidx < esclen);

    return new String(esc);
  }

  /**get the length of this vector.
* @return length of this LSegment
  */
  public synchronized float getLength() {
    return length;
  }

  /**set the length of this vector.
* @param length of this LSegment
  */
  public synchronized void setLength(float length) {
    this.length = length;
  }

}
