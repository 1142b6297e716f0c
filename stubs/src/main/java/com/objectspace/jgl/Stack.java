// Stand-in for the ObjectSpace JGL library, written from this project's callers:
// only the members the project calls.
package com.objectspace.jgl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EmptyStackException;
import java.util.Enumeration;

/** A last-in first-out stack. */
public class Stack implements Serializable {

  private static final long serialVersionUID = 1L;

  private ArrayList<Object> items = new ArrayList<>();

  public void push(Object object) {
    items.add(object);
  }

  public Object pop() {
    if (items.isEmpty()) throw new EmptyStackException();
    return items.remove(items.size() - 1);
  }

  public int size() {
    return items.size();
  }

  public boolean isEmpty() {
    return items.isEmpty();
  }

  /** Enumerates from the bottom to the top, as the stack is now. */
  public Enumeration elements() {
    return Collections.enumeration(new ArrayList<>(items));
  }
}
