/*
 * Picks the candidate cell nearest, by Ops.distP2Q, to a point given as fractions of the map's
 * width and height.
 */
package Maps;

import java.util.Vector;

class NearestChooser implements Chooser {
  double fracX = 0, fracY = 0;
  
  public NearestChooser (double fracX, double fracY) {
    this.fracX = fracX;
    this.fracY = fracY; }
  
  public GridCell pick (Map map, Vector vector) {
    GridCell bounds = null, candidate;
    int minDist = Integer.MAX_VALUE, dist;
    // The fractions are scaled and then truncated, so fracX 0.5 on width 11 gives column 5.
    int x = (int) (fracX * map.width),
        y = (int) (fracY * map.height);
    for (int i = 0, size = vector.size(); i < size; i++) {
      candidate = (GridCell) vector.elementAt(i);
      // Strict less-than keeps the earliest cell on a tie, and an empty vector returns null.
      if ((dist = Ops.distP2Q(candidate.column, candidate.row, x, y)) < minDist) {
        minDist = dist;
        bounds = candidate; } }
    return bounds; }
}
