// Stand-in for the ObjectSpace JGL library, written from this project's callers:
// only the members the project calls.
package com.objectspace.jgl;

import java.io.Serializable;
import java.util.LinkedHashMap;

/** A map from keys to values, kept in a java.util.LinkedHashMap (insertion order). */
public class HashMap implements Serializable {

  private static final long serialVersionUID = 1L;

  private LinkedHashMap<Object, Object> map = new LinkedHashMap<>();

  public Object get(Object key) {
    return map.get(key);
  }

  /** Answers the value the key had, or null. */
  public Object put(Object key, Object value) {
    return map.put(key, value);
  }

  /** Answers the value the key had, or null. */
  public Object remove(Object key) {
    return map.remove(key);
  }

  /** An iterator at the first entry. */
  public HashMapIterator begin() {
    return new HashMapIterator(map.keySet().toArray(), map.values().toArray());
  }
}
