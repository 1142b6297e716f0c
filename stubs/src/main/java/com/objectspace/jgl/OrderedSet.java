// Stand-in for the ObjectSpace JGL library, written from this project's callers:
// only the members the project calls.
package com.objectspace.jgl;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Objects;

/**
 * A set of distinct (equal-by-equals) objects, kept in ascending order of their hash codes;
 * objects with the same hash code stay in the order they came.
 */
public class OrderedSet implements Serializable {

  private static final long serialVersionUID = 1L;

  private ArrayList<Object> items = new ArrayList<>();

  private static int hash(Object object) {
    return object == null ? 0 : object.hashCode();
  }

  /** The index of an element equal to the object, or -(insertion index) - 1. */
  int find(Object object) {
    int h = hash(object);
    int lo = 0;
    int hi = items.size();
    while (lo < hi) {
      int mid = (lo + hi) >>> 1;
      if (hash(items.get(mid)) < h) lo = mid + 1;
      else hi = mid;
    }
    for (; lo < items.size() && hash(items.get(lo)) == h; lo++) {
      Object x = items.get(lo);
      if (Objects.equals(object, x)) return lo;
    }
    return -lo - 1;
  }

  /** Adds the object unless an equal one is held; answers the one held, or null when added. */
  public Object add(Object object) {
    int i = find(object);
    if (i >= 0) return items.get(i);
    items.add(-i - 1, object);
    return null;
  }

  /** Adds the object, replacing an equal one; answers the replaced one, or null. */
  public Object put(Object object) {
    int i = find(object);
    if (i >= 0) return items.set(i, object);
    items.add(-i - 1, object);
    return null;
  }

  /** Removes the element equal to the object; answers how many went (0 or 1). */
  public int remove(Object object) {
    int i = find(object);
    if (i < 0) return 0;
    items.remove(i);
    return 1;
  }

  /** A new set of the elements of this set that the other set doesn't hold. */
  public OrderedSet difference(OrderedSet other) {
    OrderedSet result = new OrderedSet();
    for (Object x : items) {
      if (other.find(x) < 0) result.items.add(x);
    }
    return result;
  }

  public int size() {
    return items.size();
  }

  public boolean isEmpty() {
    return items.isEmpty();
  }

  /** Enumerates the elements in order, as they are now. */
  public OrderedSetIterator elements() {
    return new OrderedSetIterator(items.toArray());
  }

  /** An iterator at the first element (the same as elements()). */
  public OrderedSetIterator start() {
    return elements();
  }

  /** Objects read back have new hash codes (identity ones differ), so the order is made again. */
  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    in.defaultReadObject();
    items.sort(Comparator.comparingInt(OrderedSet::hash));
  }
}
