package com.cymelia.parc.pda.matching;

import Maps.GeoMath;

import app.codec.AppException;

import com.cymelia.parc.pda.geometry.BoundsHolder;
import com.cymelia.parc.pda.geometry.Point;

import java.io.Serializable;

/**
* Edges within the matching system extend Segment with sort keys and
* ranking values. <p>
* 
* Methods are provided to compare and order edges either by their lengths,
* or by their start or end values.
*
*/
public class Edge extends Segment implements BoundsHolder, Serializable {
  /** Sort keys at the start and at the end of this edge */
  public int sortKeyStart = 0;
  public int sortKeyEnd = 0;
  public int index;
  
  
  
  /* Ranking order values */
  public float startValue = 0f;
  public float endValue = 0f;
  public int degree = 0;
  public boolean hidden = false;
  public boolean locked = false;
 
  public static final SegmentStartComparator lengthOrder = new SegmentStartComparator();
  public static final SegmentEndComparator endOrder = new SegmentEndComparator();
  public static final SegmentCenterComparator angleOrder = new SegmentCenterComparator();
  

  public Edge(Vertex start, Vertex end) {
    super();
    this.start = start;
    this.end = end;
    setPoints(new Point[0]);
  }

  public final float getStartValue() {
    return startValue;
  }
  public final float getEndValue() {
    return endValue;
  }
  public final float getValue(boolean endOrStart) {
    if (endOrStart) {
      return endValue;
    }
    return startValue;
  }
  /**
   * Count the number of flagged endpoints on this edge.
   */
  public int countFlaggedEnds() {
    int count = 0;
    if (start.flagged) {
      count++;
    }
    if (end.flagged) {
      count++;
    }
    return count;
  }
  /**
   * Compare two edges by length.
   */
  public int compareByLength(Edge other) {
    float length0 = getLength();
    float length1 = other.getLength();
    // Compare on length  -- longest length = highest rank
    if (length0 > length1) {
      return 1;
    } else if (length0 < length1) {
      return -1;
    }
    // Otherwise, use the number of flagged endpoints
    int flagged0 = countFlaggedEnds();
    int flagged1 = other.countFlaggedEnds();
    if (flagged0 > flagged1) {
      return 1;
    } else if (flagged0 < flagged1) {
      return -1;
    }
    return 0; // Tie -- any choice works
  }
  /**
   * Compare two edges by their start value.
   */
  public int compareByStartValue(Edge other) {
    float value0 = getStartValue();
    float value1 = other.getStartValue();
    if (value0 > value1) {
      return 1;
    } else if (value0 < value1) {
      return -1;
    }
    return 0;
  }
  /**
   * Compare two edges by their end value.
   */
  public int compareByEndValue(Edge other) {
    float value0 = getEndValue();
    float value1 = other.getEndValue();
    if (value0 > value1) {
      return 1;
    } else if (value0 < value1) {
      return -1;
    }
    return 0;
  }
  /** Are the two endpoints connected to each other in both directions? */
  boolean isDoubleLinked() {
    if (start.isConnectedTo(end) && end.isConnectedTo(start)) {
      return true;
    }
    return false;
  }
  /** Combine the angles of the two endpoint lines. */
  int computeAngle() {
    if (start.hasLine() && end.hasLine()) {
      Line line1 = start.getLine();
      Line line2 = end.getLine();
      return GeoMath.circularDistance360(line1.getAngleAt(start),
					  line2.getAngleAt(end));
    }
    String errorMessage = decodeString("");
    throw  new AppException(errorMessage);
  }
  /** Get the computed angle relative to 180 degrees */
  int getNormalizedAngle() {
    return (GeoMath.circularDistance360(computeAngle(), 180));
  }

  /** Equality based on the endpoints */
  public boolean equals(Object o) {
    if (o instanceof Edge) {
      return sameEndpoints((Edge)o);
    }
    return false;
  }
  public boolean sameEndpoints(Edge other) {
    if ((start.equalsPoint(other.start)) &&
	(end.equalsPoint(other.end))) {
      return true;
    }
    return false;
  }
  private static String decodeString(String s)
{
  char[] chars = s.toCharArray();
  int[] cc = {28, 125, 97, 85, 125};
  int keyi = 0;
  int n = chars.length;
  do {
    chars[keyi] ^= cc[(keyi % 5)];
    keyi++;
  } while (keyi < n);

  return new String(chars );
}
}
