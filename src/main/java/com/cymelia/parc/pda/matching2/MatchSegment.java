package com.cymelia.parc.pda.matching2;

import com.cymelia.parc.pda.layout.Appearance;
import com.cymelia.parc.pda.layout.Bounds;
import com.cymelia.parc.pda.geometry.GeometryUtils;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.geometry.Spine;

import java.io.Serializable;

/** A segment between two MatchPoints.
 *  It subclasses Spine.
 *  <p>
 *  It refers to MatchPoint directly instead of using Points or an
 *  Appearance interface between it and MatchPoint; direct calls to
 *  MatchPoint methods get the boundary etc.
 *  <p>
 *  Known subclasses:
 *  SortableSegment
 */

public class MatchSegment extends Spine
       implements Serializable,
                  Bounds {

  /**
   * Most methods dereference start and end without a check, so both must be set before the segment
   * is used.
   */
  public MatchPoint start;

  public MatchPoint end;
  public int rank = -1;

  public String label = "";

  boolean flag = false;

  public static int count;

  /**
   * Builds a spine with no points; start and end stay null until assigned.
   */
  public MatchSegment() {
    super(new Point[0], 0);
  }

  public Point getStart() {
    return start;
  }

  /**
   * width and height report the serial numbers of the start and end points, not extents.
   */
  public int width() {
    return start.getSerialNumber();
  }

  public int height() {
    return end.getSerialNumber();
  }

  /**
   * Averages the two end points, so (0,0) and (4,2) give (2,1).
   */
  public Point getMidpoint() {
    return new Point((start.getX3() + end.getX3()) / 2f,
                     (start.getY3() + end.getY3()) / 2f);
  }

  public float getLength() {
    return GeometryUtils.distance(start, end);
  }

  /** The length of the spine along its points. */
  public float getBaseLength() {
    return super.getLength();
  }

  /**
   * The cast truncates toward zero: 2.7 gives 2 and -2.7 gives -2.
   */
  public int getStartX() {
    return (int)(start.getX3());
  }

  public int getStartY() {
    return (int)(start.getY3());
  }

  public int getEndX() {
    return (int)(end.getX3());
  }

  public int getEndY() {
    return (int)(end.getY3());
  }

  /** Moves the spine and both end points. */
  public void translate(float dx, float dy) {
    // The end points are shifted along with the spine's own points so the two stay in step.
    super.translate(dx, dy);
    start.addPoint(dx, dy);
    end.addPoint(dx, dy);
  }

  public Appearance style() {
    return ((MatchPoint)getStart()).getBoundary();
  }

}
