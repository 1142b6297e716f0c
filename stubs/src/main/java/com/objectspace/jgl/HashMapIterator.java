// Stand-in for the ObjectSpace JGL library, written from this project's callers:
// only the members the project calls.
package com.objectspace.jgl;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/** A position among the entries of a HashMap, as they were when it was made. */
public class HashMapIterator implements Enumeration, Cloneable {

  private final Object[] keys;
  private final Object[] values;
  private int index;

  HashMapIterator(Object[] keys, Object[] values) {
    this.keys = keys;
    this.values = values;
  }

  public boolean hasMoreElements() {
    return index < keys.length;
  }

  /** Answers the value at the position and moves on by one. */
  public Object nextElement() {
    if (index >= keys.length) throw new NoSuchElementException("HashMapIterator");
    return values[index++];
  }

  public void advance() {
    index++;
  }

  public Object key() {
    return keys[index];
  }

  public Object value() {
    return values[index];
  }

  public Object clone() {
    try {
      return super.clone();
    } catch (CloneNotSupportedException e) {
      throw new InternalError(e);
    }
  }
}
