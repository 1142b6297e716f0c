/*
 * Turns contour curves into Edge objects of flat pixel indices at half the curve's resolution, and
 * holds them for one level with the outer contour first; toString lists the level, the contour
 * count and each edge's detail.
 */
package Maps;

import com.cymelia.parc.pda.geometry.MCCCCurveArray;

import java.util.Vector;

public class Region {
  int level;
  Vector contours = null;
  
  public Region (MCCCCurveArray outer, Vector inner, int level, int width, int height) {
    this.level = level;
    contours = new Vector();
    // The outer contour always comes first, so index 0 is the boundary; inner contours follow in
    // input order, and null means none.
    contours.addElement(buildEdge(outer,level,width,height));
    if (inner != null)
      for (int size = inner.size(), i=0; i < size; i++)
        contours.addElement(buildEdge(((MCCCCurveArray) inner.elementAt(i)), level, width, height)); }
  
  public Edge buildEdge (MCCCCurveArray curve, int level, int width, int height) {
    Edge edge = new Edge();
    edge.index = level;
    edge.width = width;
    edge.height = height;
    // Curve coordinates are halved; with offsetX 10, offsetY 6 and width 100, start is 3*100+5 =
    // 305.
    int x = curve.offsetX / 2,
        y = curve.offsetY / 2;
    edge.start = y * width + x;
    int x_add, y_add, k;
    // directions[0] is never read; j runs alongside i from index 1.
    for (int i=1, j=1; i < curve.pointCount; i++) {
      k = curve.directions[j++];
      x_add = MCCCCurveArray.dxTable[k] / 2;
      y_add = MCCCCurveArray.dyTable[k] / 2;
      // A step whose halved dx and dy are both zero adds no point, so there can be fewer points
      // than pointCount-1.
      if ((x_add != 0) || (y_add != 0)) {
        x += x_add;
        y += y_add;
        edge.points.addElement(y * width + x); } }
    return edge; }
  
  public String toString () {
    StringBuffer popper = new StringBuffer(unscramble(""));
    popper.append(level).append(" ").append(contours.size()).append("");
    for (int i = 0, size = contours.size(); i < size; i++)
      popper.append("\n").append(((Edge) contours.elementAt(i)).toDetailedString());
    return(popper.toString());
  }
  
  // XORs each character with a repeating five-value key
  private static String unscramble(String string) {
    char pad, text[] = string.toCharArray();
    int index = 0, length = text.length;
    do {
      switch (index % 5) {
        case 0:
          pad = 109;
          break;
        case 1:
          pad = 120;
          break;
        case 2:
          pad = 96;
          break;
        case 3:
          pad = 126;
          break;
        default:
          pad = 6; }
      text[index] ^= pad;
      index++; }
    while (index < length);
    return new String(text);
  }
  
}
