package Maps;

/** Marks the points where both coordinates fall
 * within the threshold of their period.
 **/

class InverseGridPattern extends PatternGenerator {

  int periodX = 1;
  int periodY = 1;
  int threshold = 1; // what counts as match?

  public final int patternAt(int x, int y, int acreage, int width){

    if ((Math.abs(x % periodX) < threshold) && (Math.abs(y % periodY) < threshold))
      return 1;

    return 0;
  }
}
