// Stand-in for the ObjectSpace JGL library, written from this project's callers:
// only the members the project calls.
package com.objectspace.jgl;

import java.io.Serializable;
import java.util.ArrayList;

/** A growable array. */
public class Array implements Serializable {

  private static final long serialVersionUID = 1L;

  private ArrayList<Object> items = new ArrayList<>();

  /** Appends the object; answers null, since nothing is replaced. */
  public Object add(Object object) {
    items.add(object);
    return null;
  }

  public Object at(int index) {
    return items.get(index);
  }

  public int size() {
    return items.size();
  }

  public void trimToSize() {
    items.trimToSize();
  }
}
