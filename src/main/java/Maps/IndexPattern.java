package Maps;

/** This pattern generator produces an x-index pattern
*/
class IndexPattern extends PatternGenerator {

 public final int patternAt(int x, int y, int acreage, int width){ return x; }
}
