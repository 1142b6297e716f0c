package Maps;

import java.util.Vector;

class NearestChooser implements Chooser {
  double fracX = 0, fracY = 0;
  
  public NearestChooser (double fracX, double fracY) {
    this.fracX = fracX;
    this.fracY = fracY; }
  
  public Bounds pick (Map map, Vector vector) {
    Bounds bounds = null, candidate;
    int minDist = Integer.MAX_VALUE, dist;
    int x = (int) (fracX * map.width),
        y = (int) (fracY * map.height);
    for (int i = 0, size = vector.size(); i < size; i++) {
      candidate = (Bounds) vector.elementAt(i);
      if ((dist = Ops.distP2Q(candidate.column, candidate.row, x, y)) < minDist) {
        minDist = dist;
        bounds = candidate; } }
    return bounds; }
}
