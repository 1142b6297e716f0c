// Stand-in for the ObjectSpace JGL library, written from this project's callers:
// only the members the project calls.
package com.objectspace.jgl;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * A position in a DList. It stands on a node, so it stays valid while other elements are
 * inserted or removed; at the end it stands on the list's sentinel.
 */
public class DListIterator implements Enumeration, Cloneable {

  /** The list (named as the project's DListIterator_pda subclasses use it). */
  public DList a;

  /** The current node (named as the project's DListIterator_pda subclasses use it). */
  public DList.Node b;

  DListIterator(DList list, DList.Node node) {
    a = list;
    b = node;
  }

  public boolean hasMoreElements() {
    return b != a.head;
  }

  /** Answers the element at the position and moves on by one. */
  public Object nextElement() {
    if (b == a.head) {
      throw new NoSuchElementException("DListIterator");
    }
    Object value = b.value;
    b = b.next;
    return value;
  }

  /** The element at the position, or null at the end. */
  public Object get() {
    return b.value;
  }

  public boolean atEnd() {
    return b == a.head;
  }

  public void advance() {
    b = b.next;
  }

  public void retreat() {
    b = b.prev;
  }

  /** A second iterator at the same position of the same list. */
  public Object clone() {
    try {
      return super.clone();
    } catch (CloneNotSupportedException e) {
      throw new InternalError(e);
    }
  }
}
