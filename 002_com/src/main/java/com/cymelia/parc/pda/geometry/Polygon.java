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
  public float[] getMeasures()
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
