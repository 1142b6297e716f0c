/*
 * Supplies a pattern whose value is simply the y argument.
 */
package Maps;

/** Creates an y-index.
**/

class SecondIndexPattern extends PatternGenerator {

  /**
   * Through fillInts or fillBytes, every entry receives w, passed as y.
   */
  public final int patternAt(int x, int y, int acreage, int width){ return y; }
}
