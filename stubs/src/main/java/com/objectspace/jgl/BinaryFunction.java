// Stand-in for the ObjectSpace JGL library, written from this project's callers:
// only the members the project calls.
package com.objectspace.jgl;

/** A function of two objects. */
public interface BinaryFunction {

  Object execute(Object first, Object second);
}
