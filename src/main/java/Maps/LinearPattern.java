package Maps;

/** Creates a linear pattern **/

class LinearPattern extends PatternGenerator {

 public final int patternAt(int x, int y, int acreage, int width){ return (y*acreage)+x; }
}
