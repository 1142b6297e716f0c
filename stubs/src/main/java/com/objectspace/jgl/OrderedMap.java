// Stand-in for the ObjectSpace JGL library, written from this project's callers:
// only the members the project calls.
package com.objectspace.jgl;

import java.io.Serializable;
import java.util.Enumeration;

/** A map whose keys are kept in an OrderedSet (ascending hash codes). */
public class OrderedMap implements Serializable {

  private static final long serialVersionUID = 1L;

  private OrderedSet keys = new OrderedSet();
  private java.util.HashMap<Object, Object> values = new java.util.HashMap<>();

  public Object get(Object key) {
    return values.get(key);
  }

  /** Sets the key's value; answers the value it had, or null. */
  public Object put(Object key, Object value) {
    keys.put(key);
    return values.put(key, value);
  }

  /** Sets the key's value only if the key is new; answers the value it had, or null when added. */
  public Object add(Object key, Object value) {
    if (values.containsKey(key)) return values.get(key);
    put(key, value);
    return null;
  }

  /** Removes the key; answers the value it had, or null. */
  public Object remove(Object key) {
    keys.remove(key);
    return values.remove(key);
  }

  /** Enumerates the keys in order, as they are now. */
  public Enumeration keys() {
    return keys.elements();
  }
}
