// Stand-in for the ObjectSpace JGL library, written from this project's callers:
// only the members the project calls.
package com.objectspace.jgl.algorithms;

import com.objectspace.jgl.BinaryPredicate;
import com.objectspace.jgl.Sequence;

import java.util.ArrayList;
import java.util.Enumeration;

/** Sorting of lists. */
public final class Sorting {

  private Sorting() {
  }

  /**
   * Sorts the list in place by the predicate, which answers whether its first argument goes
   * before its second. The sort is stable and asks nothing more of the predicate.
   */
  public static void sort(Sequence list, BinaryPredicate before) {
    ArrayList<Object> items = new ArrayList<>();
    for (Enumeration e = list.elements(); e.hasMoreElements();) items.add(e.nextElement());
    Object[] a = items.toArray();
    mergeSort(a, new Object[a.length], 0, a.length, before);
    list.clear();
    for (Object x : a) list.add(x);
  }

  private static void mergeSort(Object[] a, Object[] tmp, int lo, int hi, BinaryPredicate before) {
    if (hi - lo < 2) return;
    int mid = (lo + hi) >>> 1;
    mergeSort(a, tmp, lo, mid, before);
    mergeSort(a, tmp, mid, hi, before);
    int i = lo;
    int j = mid;
    int k = lo;
    while (i < mid && j < hi) tmp[k++] = before.execute(a[j], a[i]) ? a[j++] : a[i++];
    while (i < mid) tmp[k++] = a[i++];
    while (j < hi) tmp[k++] = a[j++];
    System.arraycopy(tmp, lo, a, lo, hi - lo);
  }
}
