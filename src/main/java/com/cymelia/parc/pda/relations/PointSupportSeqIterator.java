/*
 * An iterator over a DList of points that also acts as a curve cursor; start, middle, end and
 * count read the list directly, while clone, takePreviousPoint and isPastEnd use the inherited
 * field b.
 */
package com.cymelia.parc.pda.relations;

import com.objectspace.jgl.DList;
import com.objectspace.jgl.DListIterator_pda;
import com.cymelia.parc.pda.geometry.CurveCursor;
import com.cymelia.parc.pda.geometry.Locatable;

import java.util.NoSuchElementException;

public class PointSupportSeqIterator
       extends DListIterator_pda
       implements CurveCursor {

  public DList list;

  public PointSupportSeqIterator (DList curve) {
    super(curve);
    list = curve;
  }

  public Locatable getStartPoint() {
    return (Locatable) list.front();
  }

  public Locatable getMiddlePoint() {
    // Middle is index size / 2, so four points give index 2, the third.
    return (Locatable) list.at(list.size() / 2);
  }

  public Locatable getEndPoint() {
    return (Locatable) list.back();
  }

  public int getCount() {
    return list.size();
  }

  public Object clone() {
    PointSupportSeqIterator copy = new PointSupportSeqIterator(list);
    // The copy shares the same list object; only b is copied over.
    copy.b = b;
    return copy;
  }

  public Locatable takePreviousPoint() {
    if (b == i()) {
      throw new NoSuchElementException("DListIterator_pda");
    };
    Locatable result = (Locatable) k();
    b = j();
    return result;
  }

  public boolean isPastEnd() {
    if (b == h()) {
      return false;
    };
    return true;
  }

}
