/*
 * Holds a stroke as a polyline of PenPoints, together with an RGB colour stored as three signed
 * bytes. The constructors and setPoints wrap plain Points as PenPoints whose data is this path,
 * and the smoothing calls pass one factor and a target point on to each PenPoint in turn.
 * splitOutside, resample and measure walk the points in order; when GeometryDataObject.flag is 0,
 * each loop tests for another element before reading it. resample builds its result through
 * setPoints, which adopts the list directly because its last element is a PenPoint.
 */
package com.cymelia.parc.pda.geometry;

import com.objectspace.jgl.DList;

import com.cymelia.parc.pda.math.FloatMath;

import java.awt.Color;
import java.util.Enumeration;

/**
 * PenPath is a polyline that uses PenPoints, which include metadata for each point (pen type and timestamp).
 */

public class PenPath extends Path implements SmoothCurveSink, Flag
{
  /**
   * Colour channels are kept as signed bytes, so values above 127 read as negative and are masked
   * with 0xff by getRgb and getColor.
   */
  public byte red = 0;
  public byte green = 0;
  public byte blue = 0;
  static final long serialVersionUID = -914704189748972975L;

  public PenPath()
  {
    super();
  }

  public PenPath(Path a)
  {
    // Each point of a is wrapped in a new PenPoint whose data is this path. With
    // GeometryDataObject.flag at 0 the loop tests hasMoreElements before each read, so an empty a
    // gives an empty path.
    Enumeration e = a.iterator();
    boolean flag7 = GeometryDataObject.flag == 0;
    do
    {
      if(!flag7)
      {
        add((Object)new PenPoint((Point)e.nextElement(), this));
        flag7 = true;
        continue;
      }
      if(!e.hasMoreElements())
        return;
      flag7 = false;
    } while(true);
  }

  public void setRgb(byte byte0, byte byte1, byte byte2)
  {
    red = byte0;
    green = byte1;
    blue = byte2;
  }

  public void setColor(Color color)
  {
    red = (byte)color.getRed();
    green = (byte)color.getGreen();
    blue = (byte)color.getBlue();
  }

  public int getRgb()
  {
    // Packs the channels as 0xRRGGBB; e.g. red (byte)200, green 16 and blue 1 give 200*65536 +
    // 16*256 + 1 = 13111297.
    return ((red & 0xff) << 16) + ((green & 0xff) << 8) + (blue & 0xff);
  }

  public Color getColor()
  {
    // Masking turns a stored (byte)200, which reads as -56, back into 200, so Color gets values
    // from 0 to 255.
    int i = (red << 0) & 0xff;
    int j = (green << 0) & 0xff;
    int k = (blue << 0) & 0xff;
    return new Color(i, j, k);
  }

  public void setPoints(DList list)
  {
    boolean flag7 = GeometryDataObject.flag != 0;
    // Only the last element is checked. If it is a PenPoint, the list itself becomes the point
    // list, and with GeometryDataObject.flag at 0 nothing more is done; otherwise each element is
    // wrapped and added.
    Object obj = list.back();
    if(obj instanceof PenPoint)
    {
      points = list;
      if(!flag7)
        return;
    }
    Enumeration e = list.elements();
    flag7 = !flag7;
    do
    {
      if(flag7)
      {
        if(!e.hasMoreElements())
          break;
        flag7 = false;
        continue;
      }
      add((Object)new PenPoint((Point)e.nextElement(), this));
      flag7 = true;
    } while(true);
  }

  /**
   * Whether the end points lie close together compared with the length of the path.
   */
  public boolean isThin()
  {
    float f = 0.15F;
    // Ratio of the end-to-end gap to the path length; e.g. ends 10 apart on a path 100 long give
    // 0.1, which is under 0.15. A zero length makes the ratio NaN or infinite, so the result is
    // false.
    return GeometryUtils.distance(super.back(), super.front()) / length() < f;
  }

  public void curveToPoint(float f, Point point)
  {
    // Every element must be a PenPoint; each one moves its own x toward point by factor f.
    boolean flag7 = GeometryDataObject.flag == 0;
    Enumeration e = iterator();
    do
    {
      if(!flag7)
      {
        ((PenPoint)e.nextElement()).curveToPoint(f, point);
        flag7 = true;
        continue;
      }
      if(!e.hasMoreElements())
        break;
      flag7 = false;
      continue;
    } while(true);
  }

  public void quadToPoint(float f, Point point)
  {
    boolean flag7 = GeometryDataObject.flag == 0;
    Enumeration e = iterator();
    do
    {
      if(!flag7)
      {
        ((PenPoint)e.nextElement()).quadToPoint(f, point);
        flag7 = true;
        continue;
      }
      if(!e.hasMoreElements())
        break;
      flag7 = false;
      continue;
    } while(true);
  }

  public void cubicToPoint(float f, float f1, Point point)
  {
    boolean flag7 = GeometryDataObject.flag == 0;
    Enumeration e = iterator();
    do
    {
      if(!flag7)
      {
        ((PenPoint)e.nextElement()).cubicToPoint(f, f1, point);
        flag7 = true;
        continue;
      }
      if(!e.hasMoreElements())
        break;
      flag7 = false;
      continue;
    } while(true);
  }

  /**
   * Break the PenPath into a DList of PenPaths, each a run of consecutive points
   * that all lie inside or all lie outside Polygon g.
   */
  public DList splitOutside(Polygon g)
  {
    boolean flag7 = GeometryDataObject.flag != 0;
    Enumeration e = iterator();
    DList result = new DList();
    PenPoint penpoint = new PenPoint();
    // true: test for more points before starting the next run
    boolean flag2;
    if(e.hasMoreElements())
    {
      penpoint = (PenPoint)e.nextElement();
      flag2 = !flag7;
    } else
    {
      flag2 = true;
    }
    do
    {
      boolean more;
      run:
      {
        if(!flag2)
        {
          Path holder = new PenPath();
          // A run starts with the current point and takes points while their containment matches
          // that first point's. The point that ends the run stays in penpoint and starts the next
          // run.
          if(g.containsPoint(penpoint))
          {
            boolean flag3 = !flag7;
            do
            {
              if(flag3)
              {
                if(!g.containsPoint(penpoint))
                  break;
                more = e.hasMoreElements();
                if(flag7)
                  break run;
                if(!more)
                  break;
                flag3 = false;
              } else
              {
                holder.add((Object)penpoint);
                penpoint = (PenPoint)e.nextElement();
                flag3 = true;
              }
            } while(true);
          } else
          {
            for(; !g.containsPoint(penpoint); penpoint = (PenPoint)e.nextElement())
            {
              more = e.hasMoreElements();
              if(flag7)
                break run;
              if(!more)
                break;
              holder.add((Object)penpoint);
            }
          }
          result.add(holder);
          flag2 = true;
          continue;
        }
        more = e.hasMoreElements();
      }
      if(!more)
        return result;
      flag2 = false;
    } while(true);
  }

  /**
   * Subdivide by resampling this PenPath so that all points are spaced at most sampleDist apart.
   */
  public Path resample(float sampleDist)
  {
    boolean flag7 = GeometryDataObject.flag != 0;
    DList list = new DList();
    PenPath subdivided = new PenPath();

    Enumeration e = points.elements();
    // The first point is copied with the result as its data, so the result starts at the input's
    // first position.
    PenPoint samplePoint = (PenPoint)e.nextElement();
    list.add(new PenPoint(samplePoint, subdivided));
    // true: test for another point
    boolean flag1 = !flag7;

    do
    {
      if(flag1)
      {
        if(!e.hasMoreElements())
        {
          subdivided.setPoints(list);
          if(!flag7)
            return subdivided;
          flag1 = true;
          continue;
        }
        flag1 = false;
        continue;
      }

      PenPoint p2 = samplePoint;
      samplePoint = (PenPoint)e.nextElement();
      float d = GeometryUtils.distance(p2, samplePoint);
      // Neighbours no farther apart than sampleDist are kept as they are; the copy keeps the
      // timestamp, but its weight becomes 0.
      if(d <= sampleDist)
      {
        list.add(new PenPoint(samplePoint, subdivided));
        if(!flag7)
        {
          flag1 = true;
          continue;
        }
      }
      float px1 = p2.getX3();
      float py1 = p2.getY3();
      long pt1 = p2.getTimestamp();
      float pdx = samplePoint.getX3() - px1;
      float pdy = samplePoint.getY3() - py1;
      float pdt = samplePoint.getTimestamp() - pt1;
      // Longer gaps are cut into ceil(d / sampleDist) equal steps, the last of which lands on
      // samplePoint; e.g. d = 10 and sampleDist = 3 give 4 steps of 2.5.
      float fcount = FloatMath.ceil(d / sampleDist);
      int groups = (int)fcount;
      float gdx = pdx / (float)groups;
      float gdy = pdy / (float)groups;
      float gdt = pdt / (float)groups;
      float cx = 0.0F;
      float cy = 0.0F;
      float ct = 0.0F;
      int i1 = 1;

      boolean flag6 = !flag7;
      do
      {
        if(flag6)
        {
          if(i1 > groups)
          {
            flag1 = true;
            break;
          }
          flag6 = false;
          continue;
        }
        cx = px1 + (float)i1 * gdx;
        cy = py1 + (float)i1 * gdy;
        // Timestamps are spread linearly and rounded; from 1000 to 1010 over 4 steps this gives
        // 1003, 1005, 1008 and 1010. Every inserted point carries p2's weight.
        ct = (float)i1 * gdt;
        long instant = Math.round((double)pt1 + ct);
        list.add(new PenPoint(cx, cy, subdivided, instant, p2.getWeight()));
        flag6 = true;
        i1++;
      } while(true);

    } while(true);

  }

  /**
   * Distance from (i, j) to the nearest segment of this path.
   */
  public float measure(int i, int j)
  {
    float f = 100000000F;
    Point point = new Point(i, j);
    Point point1 = new Point();
    if(size() == 0)
      return (0.0F/0.0F);
    if(size() == 1)
      return GeometryUtils.distance(front(), point);
    Enumeration e = iterator();
    Point lastpoint = (Point)e.nextElement();
    Point thispoint;
    // true: take the next point without testing for more
    boolean flag1 = GeometryDataObject.flag != 0;
    do
    {
      if(!flag1)
      {
        if(!e.hasMoreElements())
          return f;
        flag1 = true;
        continue;
      }
      thispoint = (Point)e.nextElement();
      // Writes into point1 the point of the segment nearest to (i, j); e.g. for (0,0)-(10,0) and
      // (5, 3) that point is (5, 0), at distance 3.
      GeometryUtils.clampToSegment(lastpoint, thispoint, point, point1);
      float df = GeometryUtils.distance(point, point1);
      if(df < f)
        f = df;
      lastpoint = thispoint;
      flag1 = false;
    } while(true);
  }
}
