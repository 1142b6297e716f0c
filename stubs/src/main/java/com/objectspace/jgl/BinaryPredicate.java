// Stand-in for the ObjectSpace JGL library, written from this project's callers:
// only the members the project calls.
package com.objectspace.jgl;

/** A test on two objects; as a sort order it answers whether the first goes before the second. */
public interface BinaryPredicate {

  boolean execute(Object first, Object second);
}
