// Stand-in for the ObjectSpace JGL library, written from this project's callers:
// only the members the project calls, here the short-named internals that the project's
// subclasses (geometry.PathIterator, relations.PointSupportSeqIterator) use.
package com.objectspace.jgl;

/**
 * A DList iterator for curve cursors: it starts at the first element, can step back, reports
 * its index, and hands out its position as a plain DListIterator.
 */
public class DListIterator_pda extends DListIterator {

  public DListIterator_pda(DList list) {
    super(list, list.head.next);
  }

  /** The end position (the sentinel). */
  protected DList.Node h() {
    return a.head;
  }

  /** The position before the first element, where stepping back stops (the sentinel again). */
  protected DList.Node i() {
    return a.head;
  }

  /** The position before the current one. */
  protected DList.Node j() {
    return b.prev;
  }

  /** The element at the current position. */
  protected Object k() {
    return b.value;
  }

  /** The position of the first element. */
  protected DList.Node l() {
    return a.head.next;
  }

  /** The position of the last element. */
  protected DList.Node m() {
    return a.head.prev;
  }

  /** A plain DListIterator at the current position, for DList.insert, remove and splice. */
  public DListIterator n() {
    return new DListIterator(a, b);
  }

  public void retreat(int steps) {
    for (int s = 0; s < steps; s++) b = b.prev;
  }

  /** The index of the current position, counted from the first element (size() at the end). */
  public int getIndex() {
    int index = 0;
    for (DList.Node n = a.head.next; n != b && n != a.head; n = n.next) index++;
    return index;
  }
}
