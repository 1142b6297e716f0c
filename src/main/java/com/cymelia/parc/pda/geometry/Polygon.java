package com.cymelia.parc.pda.geometry;

import com.objectspace.jgl.DList;
import com.objectspace.jgl.DListIterator_pda;

import com.cymelia.parc.pda.math.FloatMath;
import com.cymelia.parc.pda.tokens.TokenDisplay;
import com.cymelia.parc.pda.util.Logger;

/**
 * A polygon specified by a closed polyline.
 */

public class Polygon extends DirectedPath
{
  static final long serialVersionUID = 8892728137756621207L;

  public Polygon()
  {
    super();
  }

  public Polygon(int i)
  {
    super(i);
  }

  public Polygon(DList list)
  {
    points = list;
  }

  public Polygon(Path a)
  {
    super(a);
    if(FloatMath.abs(direction) != 1)
    {
      Logger.log(new StringBuffer(decryptString("")).append(direction).toString());
      TokenDisplay.clearCommands();
    }
  }

  public void logSelf()
  {
    Logger.log(new StringBuffer(decryptString("")).append(size()).append(decryptString("")).append(direction).toString());
    print();
  }

  /**
   * Tests whether loc lies inside the polygon, combining the total heading
   * change around the outline with the side of the nearest edge on which
   * loc lies.
   */
  public boolean containsPoint(Locatable loc)
  {
    boolean flag = GeometryDataObject.flag != 0;

    // Quick containment test using bounding box.
    BoundingBoxDelegate ibox = boundingBox();
    if(!ibox.contains(loc))
    {
      return false;
    }

    // Scratch variable for intersection point
    Point isecpt = new Point();

    float minDist = 10000000000F;
    float tMin_minDist = 0.0F;
    float totalHeadingChange = 0F;
    float lastHeadingDeg = 0.0F;
    int parity = -100;

    PathIterator iter = iterator();

    Locatable p0 = iter.getEndPoint();
    Locatable p1 = iter.getStartPoint();

    lastHeadingDeg = GeometryUtils.headingDegrees(p0, p1);
    // true: test for another vertex
    boolean flag1 = !flag;

    do
    {
      float heading;
      if(flag1)
      {
        if(((DListIterator_pda)iter).hasMoreElements())
        {
          flag1 = false;
          continue;
        }
        heading = totalHeadingChange;
        if(!flag)
        {
          if(heading > 0.0F && parity == 1 || totalHeadingChange < 0.0F && parity == 0)
          {
            return true;
          }
          return false;
        }
      }
      else
      {
        p1 = (Locatable)((DListIterator_pda)iter).nextElement();
        heading = GeometryUtils.headingDegrees(p0, p1);
      }

      // Winding algorithm
      totalHeadingChange += GeometryUtils.normalizeDegrees(heading - lastHeadingDeg);
      lastHeadingDeg = heading;

      // Nearest edge and the side of it
      if(p0.getX3() != p1.getX3() || p0.getY3() != p1.getY3())
      {
        float tSeg = GeometryUtils.clampToSegmentDistance(p0, p1, loc, isecpt);
        float sqDist = GeometryUtils.squaredDistance(loc, isecpt);
        if(sqDist < minDist || sqDist == minDist && tSeg > tMin_minDist)
        {
          tMin_minDist = tSeg;
          minDist = sqDist;

          // Are we on left or right side?
          if(GeometryUtils.isCounterClockwise(loc, p0, p1))
          {
            parity = 1;
            if(flag)
            {
              parity = 0;
            }
          }
          else
          {
            parity = 0;
          }
        }
      }

      flag1 = true;
      p0 = p1;
    } while(true);
  }

  public boolean containsBox(BoundingBoxDelegate ibox)
  {
    if(!containsPoint(new Point(ibox.red(), ibox.green())))
    {
      return false;
    }
    if(!containsPoint(new Point(ibox.red(), ibox.alpha())))
    {
      return false;
    }
    if(!containsPoint(new Point(ibox.blue(), ibox.alpha())))
    {
      return false;
    }
    if(!containsPoint(new Point(ibox.blue(), ibox.green())))
    {
      return false;
    }
    return true;
  }

  /**
   * Returns {area, perimeter}
   */
  public float[] getAreaAndPerimeter()
  {
    float[] ans = new float[2];
    computeMeasures(ans);
    return ans;
  }

  /**
   * Fills ans with area and perimeter of Polygon.
   */
  public void computeMeasures(float[] ans)
  {
    boolean flag = GeometryDataObject.flag != 0;
    float area = 0.0F;
    float perimeter = 0.0F;
    float dx;
    float dy;

    PathIterator iter = iterator();
    Locatable p0 = iter.getEndPoint();
    Locatable p1 = null;

    if(size() == 2)
    {
      p1 = iter.getStartPoint();
      float len = (float)(2.0D * (double)GeometryUtils.distance(p0, p1));
      ans[0] = area;
      ans[1] = len;
      return;
    }

    float cx = p0.getX3();
    float cy = p0.getY3();
    // true: test for another vertex
    boolean flag4 = !flag;

    do
    {
      Object next;
      if(flag4)
      {
        if(((DListIterator_pda)iter).hasMoreElements())
        {
          flag4 = false;
          continue;
        }
        // multiply by 1/2
        area /= 2.0F;
        ans[0] = area;
        next = ans;
        if(!flag)
        {
          ans[1] = perimeter;
          return;
        }
      }
      else
      {
        next = ((DListIterator_pda)iter).nextElement();
      }

      p1 = (Locatable)next;
      float nx = p1.getX3();
      float ny = p1.getY3();
      dx = nx - cx;
      dy = ny - cy;
      area += nx * dy - ny * dx;
      perimeter += FloatMath.sqrt(dx * dx + dy * dy);
      cx = nx;
      cy = ny;
      flag4 = true;
    } while(true);
  }

  /**
   * The part of the polygon left of the line from back() to front(): the two
   * ends and, in order, the vertices whose side (see getExtent) is negative.
   */
  public Polygon leftSide()
  {
    return side(-1.0F);
  }

  /**
   * The part of the polygon right of the line from back() to front(): the two
   * ends and, in order, the vertices whose side (see getExtent) is positive.
   */
  public Polygon rightSide()
  {
    return side(1.0F);
  }

  private Polygon side(float sign)
  {
    float[] frame = gapFrame();
    DList list = new DList();
    list.add(front());
    for(PathIterator iter = iterator(); iter.hasMoreElements();)
    {
      Point p = (Point)iter.nextElement();
      float dx = p.getX3() - frame[0];
      float dy = p.getY3() - frame[1];
      if(sign * (frame[2] * dy - frame[3] * dx) > 0.0F)
      {
        list.add(p);
      }
    }
    list.add(back());
    return new Polygon(list);
  }

  /**
   * Fills extent with the size of the polygon in the frame of the line from
   * back() to front(): extent[0] is the sum of the largest offsets from that
   * line to the right (positive) and to the left (negative), so a polygon on
   * one side gives its signed depth; extent[1] is its length along the line.
   */
  public void getExtent(float[] extent)
  {
    float[] frame = gapFrame();
    float minSide = 0.0F;
    float maxSide = 0.0F;
    float minAlong = 0.0F;
    float maxAlong = 0.0F;
    for(PathIterator iter = iterator(); iter.hasMoreElements();)
    {
      Point p = (Point)iter.nextElement();
      float dx = p.getX3() - frame[0];
      float dy = p.getY3() - frame[1];
      float along = frame[2] * dx + frame[3] * dy;
      float side = frame[2] * dy - frame[3] * dx;
      minSide = FloatMath.min(minSide, side);
      maxSide = FloatMath.max(maxSide, side);
      minAlong = FloatMath.min(minAlong, along);
      maxAlong = FloatMath.max(maxAlong, along);
    }
    extent[0] = minSide + maxSide;
    extent[1] = maxAlong - minAlong;
  }

  /**
   * Returns {x, y, ux, uy}: back() and the unit vector from it to front()
   * (the x axis where the two ends coincide).
   */
  private float[] gapFrame()
  {
    Point a = back();
    Point b = front();
    float dx = b.getX3() - a.getX3();
    float dy = b.getY3() - a.getY3();
    float len = FloatMath.sqrt(dx * dx + dy * dy);
    if(len == 0.0F)
    {
      return new float[] {a.getX3(), a.getY3(), 1.0F, 0.0F};
    }
    return new float[] {a.getX3(), a.getY3(), dx / len, dy / len};
  }

  /**
   * Returns the vertex next to p on the closed outline: the following one
   * for direction 0, the preceding one for direction 1 (as in findPointNear).
   */
  public Point neighbor(Point p, int direction)
  {
    int n = size();
    int i = points.indexOf(p);
    return pointAt(direction == 0 ? (i + 1) % n : (i + n - 1) % n);
  }

  private static String decryptString(String s)
  {
    char ac[] = s.toCharArray();

    for(int i = 0; ac.length <= 1 ? i == 0 : i < ac.length; i++)
    {
      ac[i] = (char)(ac[i] ^ (char)(i % 5 == 0 ? 24 : i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 119 : 60 : 112 : 121));
    }

    return new String(ac);
  }
}
