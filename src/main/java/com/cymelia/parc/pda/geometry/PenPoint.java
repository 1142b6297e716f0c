/*
 * Extends Point with a timestamp, a weight and a pen type fixed at 5. It pulls its own coordinates
 * toward a given point by a factor, for the smoothing calls that PenPath forwards.
 */
package com.cymelia.parc.pda.geometry;

/**
 * A PenPoint is a Point known by the pen it came from.
 */

public class PenPoint extends Point implements SmoothCurveSink
{
  protected long timestamp;
  protected byte penType;
  protected long weight;
  static final long serialVersionUID = -1258042917148217080L;

  public PenPoint()
  {
    timestamp = System.currentTimeMillis();
    penType = 5;
    weight = 0L;
  }

  public PenPoint(float f, float f1)
  {
    super(f, f1);
    timestamp = System.currentTimeMillis();
    penType = 5;
    weight = 0L;
  }

  public PenPoint(Point point)
  {
    super(point);
    timestamp = System.currentTimeMillis();
    penType = 5;
    weight = 0L;
  }

  public PenPoint(float f, float f1, Object obj)
  {
    super(f, f1, obj);
    timestamp = System.currentTimeMillis();
    penType = 5;
    weight = 0L;
  }

  public PenPoint(float f, float f1, Object obj, long l, long l1)
  {
    super(f, f1, obj);
    timestamp = l;
    penType = 5;
    weight = l1;
  }

  public PenPoint(Point point, Object obj)
  {
    super(point, obj);
    timestamp = System.currentTimeMillis();
    penType = 5;
    weight = 0L;
  }

  /**
   * The copy keeps the source's timestamp but resets weight to 0.
   */
  public PenPoint(PenPoint penpoint, Object obj)
  {
    super(penpoint, obj);
    timestamp = penpoint.getTimestamp();
    penType = 5;
    weight = 0L;
  }

  public long getWeight()
  {
    return weight;
  }

  public long getTimestamp()
  {
    return timestamp;
  }

  public void curveToPoint(float f, Point point)
  {
    // New x = px + f * (x - px); e.g. f = 0.5, x = 10 and px = 2 give 6. f = 1 leaves x unchanged,
    // and f = 0 moves it onto px.
    super.posX = (super.posX - point.getX3()) * f + point.getX3();
  }

  public void quadToPoint(float f, Point point)
  {
    super.posY = (super.posY - point.getY3()) * f + point.getY3();
  }

  public void cubicToPoint(float f, float f1, Point point)
  {
    // Zero factors are skipped, so they leave that coordinate unchanged instead of collapsing it
    // onto point.
    if(f != 0.0F)
      curveToPoint(f, point);
    if(f1 != 0.0F)
      quadToPoint(f1, point);
  }
}
