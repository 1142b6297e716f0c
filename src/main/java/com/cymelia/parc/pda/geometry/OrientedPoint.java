/*
 * Extends Point with an orientation angle that the constructors set and that synchronized getAngle
 * and setAngle read and write. getTheta and setTheta only delegate to those two, so all four
 * accessors take the same instance lock.
 */
package com.cymelia.parc.pda.geometry;

import com.cymelia.parc.pda.util.Logger;

public class OrientedPoint extends Point {
  //---------------------------------------------------------------
  // Members
  //---------------------------------------------------------------
  protected float angle;


  //---------------------------------------------------------------
  // Constructors
  //---------------------------------------------------------------
  public OrientedPoint() {
    // Starts at the origin with angle 0.
    super(0, 0);
    this.angle = 0;
  }

  public OrientedPoint(float x, float y, float a) {
    super(x, y);
    this.angle = a;
  }

  public OrientedPoint(OrientedPoint point) {
    // Copies the position through Point's copy constructor and then copies the angle; no lock is
    // taken here.
    super(point);
    this.angle = point.angle;
  }

  //---------------------------------------------------------------
  // Maintenance
  //---------------------------------------------------------------
public void logPoint() {
    Logger.write(xorString("") + this.posX + xorString("") +
            this.posY + "");
}
  //---------------------------------------------------------------
  public synchronized float getAngle() {
    // Only access to angle through these accessors is guarded; the inherited position fields and
    // logPoint use no lock.
    return this.angle;
  }

  public synchronized void setAngle(float angle) {
    this.angle = angle;
  }

  public float getTheta() {
    // Delegates, so it takes the same lock as getAngle.
    return getAngle();
  }

  public void setTheta(float angle) {
    setAngle(angle);
  }

  // Decodes an obfuscated string literal with a rotating XOR key.
  private static String xorString(String s) {
    char[] str = s.toCharArray();
    int i = 0;
    int length = str.length;
    do {
      int key;
      switch (i % 5) {
        case 0:  key = 40;   break;
        case 1:  key = 98;   break;
        case 2:  key = 32;   break;
        case 3:  key = 40;   break;
        default: key = 29;  break;
      }
      str[i] = (char) (str[i] ^ key);
      i++;
    } while (i < length);
    return new String(str);
  }

  //---------------------------------------------------------------
  // Data
  //---------------------------------------------------------------
  static final long serialVersionUID = 207777777912788384L;

}
