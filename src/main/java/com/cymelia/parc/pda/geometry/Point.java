/*
 * Stores a mutable 2-D position with an optional data reference and an attachment. Each point
 * takes a fresh serial number from a shared static counter when it is constructed and when it is
 * deserialized. It answers rectangle, distance and equality queries, and it acts as its own
 * zero-size bounding box, with red/blue reading x and green/alpha reading y.
 */
package com.cymelia.parc.pda.geometry;

import com.cymelia.parc.pda.model.Node2;
import com.cymelia.parc.pda.util.Logger;

import java.io.IOException;
import java.io.ObjectInputStream;

/**
 * A basic point, used to specify where things are located.
 * 
 * Implementations of Point implement Locatable.
 */

public class Point extends GeometryDataObject implements Locatable, Anchor, ObjectFilter, BoundsHolder
{
  protected float posX;
  protected float posY;
  /**
   * data and attachment are transient, so they come back null after deserialization.
   */
  protected transient Object data;
  public transient AnchoredPoint attachment;
  /**
   * Next serial number to hand out; it is shared by all Points and incremented without locking.
   */
  protected static int idCounter = 1;
  static final long serialVersionUID = 1502317205220510163L;
  public static boolean enabledFlag;

  public Point()
  {
    data = null;
    attachment = null;
    assignId();
    posX = 0.0F;
    posY = 0.0F;
  }

  public Point(float f, float f1)
  {
    data = null;
    attachment = null;
    assignId();
    posX = f;
    posY = f1;
  }

  public Point(int i, int j)
  {
    data = null;
    attachment = null;
    assignId();
    posX = i;
    posY = j;
  }

  /**
   * Copies the position and the data reference but not the attachment, and takes its own serial
   * number.
   */
  public Point(Point point)
  {
    data = null;
    attachment = null;
    assignId();
    posX = point.posX;
    posY = point.posY;
    data = point.data;
  }

  public Point(float f, float f1, Object obj)
  {
    data = null;
    attachment = null;
    assignId();
    posX = f;
    posY = f1;
    data = obj;
  }

  public Point(Point point, Object obj)
  {
    data = null;
    attachment = null;
    assignId();
    posX = point.posX;
    posY = point.posY;
    data = obj;
  }

  private void assignId()
  {
    // If the model's serial counter sits right after this object's current number, it is stepped
    // back by one before this object takes the next number from idCounter.
    if(Node2.serialCounter == serialNumber + 1)
      Node2.serialCounter--;
    serialNumber = idCounter++;

  }

  private void readObject(ObjectInputStream objectinputstream)
    throws IOException, ClassNotFoundException
  {

    objectinputstream.defaultReadObject();
    // A deserialized point gets a new number instead of keeping the stored one.
    assignId();
  }

  public int overlapsRect(float f, float f1, float f2, float f3)
  {

    // Inclusive test with (f, f1) as the low corner and (f2, f3) as the high one; it returns 1 or
    // 0, not a boolean.
    if(posX >= f && posX <= f2 && posY >= f1 && posY <= f3) {
      return 1;
    }
    return 0;
  }

  public int insideRect(float f, float f1, float f2, float f3)
  {
    if(GeometryUtils.isPointInBox(f, f1, f2, f3, posX, posY)) {
      return 1;
    }
    return 0;
  }

  public synchronized void addPoint(float f, float f1)
  {

    posX += f;
    posY += f1;
  }

  public synchronized void addPointAt(float f, Point point)
  {

    GeometryUtils.placeAtAngle(this, f, point);
  }

  public synchronized void moveToPoint(float f, Point point)
  {

    GeometryUtils.extendFrom(this, f, point);
  }

  public Point getCurrentPoint()
  {

    // Returns this object itself, so changes made through the result move this point.
    return this;
  }

  public float measure(int i, int j)
  {

    return GeometryUtils.distanceXY(posX, posY, i, j);
  }

  public float distanceTo(float f, float f1)
  {
    return GeometryUtils.distanceXY(posX, posY, f, f1);
  }

  public boolean equalsPoint(Point point)
  {

    if(posX == point.posX && posY == point.posY) {
      return true;
    }
    return false;
  }

  public boolean accept(Object obj)
  {
    // Unlike equalsPoint, the classes must match exactly, so a PenPoint never accepts a plain
    // Point at the same place; a null obj throws NullPointerException.
    if(getClass() != obj.getClass()) {
      return false;
    }
    Point point = (Point)obj;
    if(posX == point.posX && posY == point.posY) {
      return true;
    }
    return false;
  }

  public synchronized float getX3()
  {

    return posX;
  }

  public synchronized void setX(float f)
  {

    posX = f;
  }

  public synchronized float getY3()
  {

    return posY;
  }

  public synchronized void setY(float f)
  {

    posY = f;
  }

  public Object getData()
  {
    return data;
  }

  public void setData(Object obj)
  {
    data = obj;
  }

  public void logPoint()
  {

    Logger.write(new StringBuffer(decryptString("")).append(posX).append(decryptString("")).append(posY).append(")").toString());
  }

  public void logSelf()
  {

    Logger.write(new StringBuffer(decryptString("")).append(posX).append(decryptString("")).append(posY).append(")").toString());
  }

  public String toText()
  {

    return new String(new StringBuffer(decryptString("")).append(posX).append(decryptString("")).append(posY).append(")").toString());
  }

  public AnchoredPoint getSegment()
  {

    return attachment;
  }

  public void setSegment(AnchoredPoint anchoredpoint)
  {

    attachment = anchoredpoint;
  }

  /**
   * All box edges come from the position, matching getBoundingBox, and the edge setters do
   * nothing.
   */
  public float red()
  {

    return posX;
  }

  public void setLeft(float f)
  {
  }

  public float green()
  {

    return posY;
  }

  public void setTop(float f)
  {
  }

  public float blue()
  {

    return posX;
  }

  public void setRight(float f)
  {
  }

  public float alpha()
  {

    return posY;
  }

  public void setBottom(float f)
  {
  }

  
  public BoundingBoxDelegate getBoundingBox() {
  	   return new BoundingBoxDelegate(posX, posY, posX, posY);
  }
  
  private static String decryptString(String s) {
		char ac[] = s.toCharArray();
		int intLen = ac.length;
		for(int i = 0; intLen > 1 ? i < intLen : i == 0; i++ )
			ac[i] = (char)(ac[i] ^ ((char)(i%5==0 ? 43 : i%5==1 ? 17 : i%5==2 ? 32 : i%5==3 ? 21 : 64)));
		return new String(ac);
	}


}
