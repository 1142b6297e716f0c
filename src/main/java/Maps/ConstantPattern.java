package Maps;

/** Creates a constant pattern.
*/

class ConstantPattern extends PatternGenerator {

 int value = 0;
 
 public final int patternAt(int x, int y, int acreage, int width){ return value; }
}
