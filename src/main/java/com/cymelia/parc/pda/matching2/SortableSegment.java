/*
 * A match segment that can be ordered by length, by its own x or by its own y, and each compare
 * method returns only -1, 0 or 1. Length ties are broken by how many of the two end points are
 * flagged, which groups segments with flagged ends together. Two segments are equal when start
 * matches start and end matches end by equalsPoint.
 */
package com.cymelia.parc.pda.matching2;

import com.cymelia.parc.pda.geometry.BoundsHolder;

import java.io.Serializable;

public class SortableSegment
       extends MatchSegment
       implements BoundsHolder, Serializable {

  /**
   * Stored position read by getX and getY for the x and y comparisons; it is separate from the end
   * points' coordinates.
   */
  private float x, y;

  private boolean flagged;

  public static final PrimaryComparator LENGTH_ORDER
    = new PrimaryComparator();
  public static final SecondaryComparator X_ORDER
    = new SecondaryComparator();
  public static final TertiaryComparator Y_ORDER
    = new TertiaryComparator();

  public final float getX() {
    return x;
  }

  public final float getY() {
    return y;
  }

  // compare stuff

  /** This probably belongs on a util class someplace. */
  public int countFlaggedEnds ( ) {
    // Result is 0, 1 or 2, one for each end whose point is flagged; the segment's own flagged
    // field is not counted.
    int howMany = 0 ;
    if ( start.isFlagged() == true ) {
      howMany++ ;
    };
    if ( end.isFlagged() == true ) {
      howMany++ ;
    };
    return howMany ;
  }

  public int compareByLength(SortableSegment o) {
    int returnValue ;
    float otherLength = o.getLength ( ) ;
    float thisLength = this.getLength ( ) ;
    // Example: lengths 3.0 against 5.0 give -1; two segments of length 4.0 with one and two
    // flagged ends also give -1.
    if ( thisLength > otherLength ) {
      returnValue = 1 ;
    } else if ( thisLength < otherLength ) {
      returnValue = -1 ;
    } else { // the lengths must be the same
      // tertiary sort on number of flagged ends to bunch flagged items
      int thisEnds = this.countFlaggedEnds ( ) ;
      int otherEnds = o.countFlaggedEnds ( ) ;
      if ( thisEnds > otherEnds ) {
        returnValue = 1 ;
      } else if ( thisEnds < otherEnds ) {
        returnValue = -1 ;
      } else {
        returnValue = 0 ;
      }
    }
    return returnValue ;
  }

  public int compareByX(SortableSegment o) {
    int returnValue ;
    float otherX = o.getX ( ) ;
    float thisX = this.getX ( ) ;
    if ( thisX > otherX ) {
      returnValue = 1 ;
    } else if ( thisX < otherX ) {
      returnValue = -1 ;
    } else { // X's must be the same
      returnValue = 0 ;
    }
    return returnValue ;
  }

  public int compareByY(SortableSegment o) {
    int returnValue ;
    float otherY = o.getY ( ) ;
    float thisY = this.getY ( ) ;
    if ( thisY > otherY ) {
      returnValue = 1 ;
    } else if ( thisY < otherY ) {
      returnValue = -1 ;
    } else { // Y's must be the same
      returnValue = 0 ;
    }
    return returnValue ;
  }

  public boolean equals(Object object) {
    // Anything that is not a SortableSegment, null included, is never equal.
    if ( object instanceof SortableSegment ) {
      return hasSameEnds ( ( SortableSegment ) object ) ;
    } else {
      return false;
    }
  }

  /**
   * Kept constant so that segments equal by hasSameEnds always hash alike.
   */
  public int hashCode() {
    return 0;
  }

  public boolean hasSameEnds ( SortableSegment object ) {
    // Direction matters, so a segment from A to B is not equal to one from B to A.
    if ( ( this.start.equalsPoint(object.start) == true ) &&
         ( this.end.equalsPoint(object.end) == true ) ) {
      return true;
    } else {
      return false;
    }
  }

  public final boolean isFlagged ( ) {
    return flagged ;
  }

}
