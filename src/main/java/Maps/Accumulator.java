/*
 * Declares the operation that merges two maps into one, given a trap level.
 */
package Maps;

interface Accumulator {
  Map accumulate(Map m1, Map m2, int trapLevel);
}
