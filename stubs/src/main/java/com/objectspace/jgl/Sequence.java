// Stand-in for the ObjectSpace JGL library, written from this project's callers:
// only the members the project calls.
package com.objectspace.jgl;

import java.util.Enumeration;

/** The lists that algorithms.Sorting sorts (DList, SList). */
public interface Sequence {

  Enumeration elements();

  Object add(Object object);

  void clear();
}
