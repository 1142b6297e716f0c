// Stand-in for the ObjectSpace JGL library, written from this project's callers:
// only the members the project calls.
package com.objectspace.jgl;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/** A position among the elements of an OrderedSet, as they were when it was made. */
public class OrderedSetIterator implements Enumeration, Cloneable {

  private final Object[] items;
  private int index;

  OrderedSetIterator(Object[] items) {
    this.items = items;
  }

  public boolean hasMoreElements() {
    return index < items.length;
  }

  public Object nextElement() {
    if (index >= items.length) throw new NoSuchElementException("OrderedSetIterator");
    return items[index++];
  }

  /** A second iterator at the same position. */
  public Object clone() {
    try {
      return super.clone();
    } catch (CloneNotSupportedException e) {
      throw new InternalError(e);
    }
  }
}
