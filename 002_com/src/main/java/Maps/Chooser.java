package Maps;

import java.util.Vector;

interface Chooser {
  Bounds pick(Map map, Vector vector);
}
