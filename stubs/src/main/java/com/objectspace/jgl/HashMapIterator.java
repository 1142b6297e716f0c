// Stand-in for the ObjectSpace JGL library, written from this project's callers:
// only the members the project calls.
package com.objectspace.jgl;

/** A position among the entries of a HashMap, as they were when it was made. */
public class HashMapIterator {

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

  public void advance() {
    index++;
  }

  public Object key() {
    return keys[index];
  }

  public Object value() {
    return values[index];
  }
}
