// Stand-in for the ObjectSpace JGL library, written from this project's callers:
// only the members the project calls.
package com.objectspace.jgl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Objects;

/** A list used from the front (menus, recent files); kept in an ArrayList. */
public class SList implements Sequence, Serializable {

  private static final long serialVersionUID = 1L;

  private ArrayList<Object> items = new ArrayList<>();

  /** Appends the object; answers null, since nothing is replaced. */
  public Object add(Object object) {
    items.add(object);
    return null;
  }

  public void pushFront(Object object) {
    items.add(0, object);
  }

  public Object popBack() {
    if (items.isEmpty()) throw new NoSuchElementException("SList is empty");
    return items.remove(items.size() - 1);
  }

  public Object at(int index) {
    return items.get(index);
  }

  /** Replaces the element at the index with the object. */
  public void put(int index, Object object) {
    items.set(index, object);
  }

  public int size() {
    return items.size();
  }

  public boolean isEmpty() {
    return items.isEmpty();
  }

  public boolean contains(Object object) {
    return items.contains(object);
  }

  /** Removes every element equal to the object and answers how many went. */
  public int remove(Object object) {
    int before = items.size();
    items.removeIf(x -> Objects.equals(object, x));
    return before - items.size();
  }

  public void clear() {
    items.clear();
  }

  /** Enumerates the elements as they are now; later changes don't disturb it. */
  public Enumeration elements() {
    return Collections.enumeration(new ArrayList<>(items));
  }
}
