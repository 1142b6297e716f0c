package com.cymelia.parc.pda.relations;

import com.objectspace.jgl.DList;
import com.objectspace.jgl.algorithms.Sorting;
import com.cymelia.parc.pda.geometry.Circle;
import com.cymelia.parc.pda.geometry.GeometryUtils;
import com.cymelia.parc.pda.geometry.Locatable;
import com.cymelia.parc.pda.geometry.OrientedPoint;
import com.cymelia.parc.pda.geometry.Point;

import java.util.Enumeration;

/**
 *  A sequence of points that can be sorted by angle around a fitted circle,
 *  against two reference points, or by orientation.
 * */
public class PointSupportSeq extends SupportL {

  public PointSupportSeq (DList aList, boolean willKeepSort ) {
    super ( aList, willKeepSort ) ;
  }

  public PointSupportSeq (DList aList, boolean willKeepSort, DList theSortedItems ) {
    super ( aList, willKeepSort, theSortedItems ) ;
  }

  /** Copies the point list, and the sorted list when one is kept. */
  public PointSupportSeq copy ( ) {
    // sortedItems exists only when keepsSorted, so a non-sorting copy passes null.
    DList sortedList = null ;
    DList aList = (DList) items.clone ( ) ;
    if ( keepsSorted == true ) {
      sortedList = (DList) sortedItems.clone ( ) ;
    } ;
    return new PointSupportSeq ( aList, keepsSorted, sortedList ) ;
  }

  public Enumeration elements() {
    return new PointSupportSeqIterator(items);
  }

  // Polar

  /** Sorts the points in angular order around the center of the circle
      fitted through three of them, relative to the given direction point. */
  public void sortByCircleAngle (Locatable directionPointArg) {
    Circle aCircle = new Circle ( ) ;
    // The circle runs through the first, last and middle points; with 7 points the middle is index
    // 3.
    boolean result = GeometryUtils.circumscribedCircle ( (Locatable) getFirst ( ),
                                                         (Locatable) getLast ( ),
                                                         (Locatable) itemAt(size()/2),
                                                         aCircle ) ;
    // A failed fit is only logged; the sort still runs around whatever center aCircle holds.
    if ( result == false ) {
      com.cymelia.parc.pda.util.Logger.log ( "Unsuccessful in fitting a circle to three points for PointSupportSeq " + toString ( ) ) ;
    } ;
    Point centerPoint = new Point ( aCircle.getCenterX ( ), aCircle.getCenterY ( ) ) ;
    PointOrder sequenceOrder = new PointOrder ( centerPoint, directionPointArg );
    // Reorders sequence in place; sortedItems is not touched.
    Sorting.sort ( items, sequenceOrder );
  }

  // Distance

  public void sortByDistance ( Locatable referenceArg, Locatable compareArg ) {
    // Reorders sequence in place by distance, relative to the two given points.
    PointOrder sequenceOrder = new PointOrder ( referenceArg, compareArg ) ;
    Sorting.sort ( items, sequenceOrder ) ;
  }

  // Orientation

  public void sortByOrientation(OrientedPoint startPointArg)
  {
    // Reorders sequence in place by orientation relative to the start point.
    OrientationOrder sequenceOrder = new OrientationOrder(startPointArg);
    Sorting.sort ( items, sequenceOrder ) ;
  }

}
