package Maps;

import app.codec.ImageUtils;

import java.util.Vector;

class FirstChooser implements Chooser {
  
  public Bounds pick (Map map, Vector vector) {
    return((Bounds) ImageUtils.randomElement(vector)); }
  
}
