/*
 * Returns the GridCell that ImageUtils.randomElement picks from the candidates, ignoring the map
 * argument entirely.
 */
package Maps;

import app.codec.ImageUtils;

import java.util.Vector;

class FirstChooser implements Chooser {
  
  public GridCell pick (Map map, Vector vector) {
    return((GridCell) ImageUtils.randomElement(vector)); }
  
}
