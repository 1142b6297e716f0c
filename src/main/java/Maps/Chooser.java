/*
 * Declares how one grid cell is chosen from a vector of candidate cells for a map.
 */
package Maps;

import java.util.Vector;

interface Chooser {
  GridCell pick(Map map, Vector vector);
}
