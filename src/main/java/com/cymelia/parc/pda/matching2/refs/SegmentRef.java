/*
 * Wraps one SortableSegment and answers width, height, start point and style by delegating to it;
 * width and height are the serial numbers of its start and end points, not sizes.
 */
package com.cymelia.parc.pda.matching2.refs;

import com.cymelia.parc.pda.layout.Appearance;
import com.cymelia.parc.pda.layout.Frameable;
import com.cymelia.parc.pda.layout.Selectable;
import com.cymelia.parc.pda.layout.Tagged;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.matching2.MatchPoint;
import com.cymelia.parc.pda.matching2.SortableSegment;

import java.io.Serializable;

public class SegmentRef
       implements Frameable,
                  Tagged,
                  Selectable,
                  Serializable {

  private SortableSegment segment;

  static final long serialVersionUID = -999308344730562920L;

  public static boolean enabled;

  public SortableSegment getSegment() {
    return segment;
  }

  public int width() {
    return segment.width();
  }

  public int height() {
    return segment.height();
  }

  public Appearance style() {
    // The cast cannot fail, because a segment's start field is declared as a MatchPoint.
    return ((MatchPoint)getStartPoint()).getBoundary();
  }

  public Point getStartPoint() {
    return segment.getStart();
  }

}
