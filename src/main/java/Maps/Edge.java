/*
 * Holds one path through an image's pixel grid, stored as pixel offsets (y * width + x): the first
 * pixel in start, the rest in points, with a parallel list of per-point values in indices. Each
 * end has an offset, a region label and an optional Node2. The constructors build an edge from a
 * curve, from a curve that replaces one end of an existing edge (moving that end's node link to
 * the new edge), or as a derived two-point link between two nodes. The edge converts back to a
 * CurveArray and to several text forms.
 */
package Maps;

import app.codec.ImageUtils;
import app.codec.IntVector;
import com.cymelia.parc.pda.geometry.CurveArray;
import com.cymelia.parc.pda.geometry.Point;

import java.util.Hashtable;

public class Edge {
  /**
   * width is the stride of every offset: x = offset % width, y = offset / width. startOffset and
   * endOffset are the end pixels used by length() and by node links.
   */
  int width, height, index,
      start, startOffset, endOffset, leftLabel, rightLabel;
  int leftEdgeIndex = -1, rightEdgeIndex = -1, leftCurve = -1, rightCurve = -1;
  Node2 leftNode, rightNode;
  /**
   * Point k (k >= 1) of the path is points[k - 1]; point 0 is start.
   */
  public IntVector points = new IntVector();
  IntVector indices = new IntVector();
  IntVector scratchA = new IntVector(), scratchB = new IntVector(), scratchC = new IntVector(), scratchD = new IntVector();
  public boolean derived = false;
  public int flag = -1;
  int mark = -1, multiplier = 1;
  IntVector cachedList = null;
  Hashtable attributes = new Hashtable();
  
  public Edge () {
  }
  
  public Edge (int start, int index, int width, int height) {
    this.index = index;
    this.start = start;
    this.width = width;
    this.height = height;
  }
  
  /**
   * Counts start plus the stored points, so the result is never below 1.
   */
  public final int pointCount () {
    return points.size() + 1; }
  
  public final int length () {
    // A straight-line measure between the two end pixels, taken through GeoMath.pointDistance, not
    // the length along the path.
    return GeoMath.pointDistance(startOffset, endOffset, width); }
  
  public final int endPoint () {
    int count = pointCount();
    // With points [12, 13], count is 3 and elementAt(1) gives 13; with no stored points the path
    // is just start.
    return (count > 1 ? points.elementAt(count - 2) : start); }
  
  /**
   * node must not be null because equals is called on it. When both ends are the same node,
   * rightNode is returned. A node at neither end gives null.
   */
  public Node2 otherNode (Node2 node) {
    if (node.equals(leftNode)) return rightNode;
    if (node.equals(rightNode)) return leftNode;
    return null; }
  
  /**
   * Orders as compareTo does: 1, -1 or 0.
   */
  public int compareByPointCount (Edge other) {
    int myCount = pointCount(), otherCount = other.pointCount();
    return (myCount > otherCount ? 1 : myCount < otherCount ? -1 : 0); }
  
  public int compareByLength (Edge other) {
    int myLength = length(), otherLength = other.length();
    return (myLength > otherLength ? 1 : myLength < otherLength ? -1 : 0); }
  
  public String toString () {
    String str = "";
    int count = points.size();
    str += unscramble("") + (count + 1) + " " + width + " " + height + unscramble("");
    str += start + " ";
    for (int i=0; i < count; i++)
      str += points.elementAt(i) + " ";
    return str; }
  
  public String toDetailedString () {
    String str = "";
    int count = points.size();
    str += unscramble("") + index + " " + (count + 1) + " " + width + " " + height + unscramble("");
    str += start + " ";
    for (int i=0; i < count; i++)
      str += points.elementAt(i) + " ";
    return str; }
  
  /**
   * Reports the index, the point count, the label and offset of each end, and the node labels. A
   * derived edge adds its end-to-end distance. A mark is added when an end node's edge list no
   * longer holds this edge, and the cached list comes last.
   */
  public String describe () {
    return( unscramble("") + index + unscramble("") + pointCount() + unscramble("") + leftLabel + " " + startOffset + unscramble("") + rightLabel + " " + endOffset + unscramble("") +
          (leftNode != null ? (leftNode.label + "") : unscramble("")) + unscramble("") +
          (rightNode != null ? (rightNode.label + "") : unscramble("")) + 
          (
          (derived ? 
              (unscramble("") + GeoMath.pointDistance(startOffset, endOffset, width) + "") :
              "" 
          ))
          + (leftNode != null && leftNode.edges.indexOf(this) < 0 ? unscramble("") : "") 
          + (rightNode != null && rightNode.edges.indexOf(this) < 0 ? unscramble("") : "")
          + " " + ImageUtils.formatList(getCachedList()) + "");
  }
  
  /**
   * Degree 1, one coordinate pair per point, with the per-point values passed as the curve's
   * widths.
   */
  public CurveArray toCurveArray () {
    return new CurveArray(xCoords(), yCoords(), 1, pixelIndices()); }
  
  public float[] xCoords () {
    int count = points.size() + 1;
    float[] xCoords = new float[count];
    // For example, with width 10, offset 34 gives x 4 and y 3.
    xCoords[0] = start % width;
    for (int i = 1; i < count; i++)
      xCoords[i] = points.elementAt(i-1) % width;
    return xCoords; }
  
  public float[] yCoords () {
    int count = points.size() + 1;
    float[] yCoords = new float[count];
    yCoords[0] = start / width;
    for (int i = 1; i < count; i++)
      yCoords[i] = points.elementAt(i-1) / width;
    return yCoords; }
  
  public int[] pixelIndices () {
    int[] pixelIndices = new int[points.size() + 1];
    indices.copyInto(pixelIndices);
    return pixelIndices; }
  
  /**
   * Built on first use and holding only index; later calls return the same list.
   */
  public IntVector getCachedList () {
    if (cachedList == null) {
      cachedList = new IntVector();
      cachedList.addElement(index); }
    return cachedList; }
  
  /**
   * The curve must have at least one point. Each point's coordinates are truncated to ints before
   * the offset is formed, and start is the first point's offset.
   */
  public Edge (CurveArray curve, int width, int height, int leftLabel, int rightLabel, int index, Node2 leftNode, Node2 rightNode) {
    this.width = width;
    this.height = height;
    this.index = index;
    Point[] array = curve.getPoints();
    int[] weights = curve.getWidths();
    int count = array.length;
    this.startOffset = (int) array[0].getX3() + ((width * (int) array[0].getY3()));
    this.endOffset = (int) array[count - 1].getX3() + ((width * (int) array[count - 1].getY3()));
    this.leftLabel = leftLabel;
    this.rightLabel = rightLabel;
    this.start = startOffset;
    this.leftNode = leftNode;
    this.rightNode = rightNode;
    fillPoints(array, points, weights, this.width); }
  
  /**
   * Keeps base's start, left label, left node and index, but takes its points and right end from
   * curve. fillPoints skips curve's first point because start comes from base.
   */
  public Edge (Edge base, CurveArray curve, int rightLabel, Node2 rightNode) {
    this.width = base.width;
    this.height = base.height;
    this.index = base.index;
    Point[] array = curve.getPoints();
    int[] weights = curve.getWidths();
    int count = array.length;
    this.start = base.start;
    this.startOffset = base.startOffset;
    this.leftLabel = base.leftLabel;
    this.endOffset = (int) array[count - 1].getX3() + ((width * (int) array[count - 1].getY3()));
    this.rightLabel = rightLabel;
    this.leftNode = base.leftNode;
    this.rightNode = rightNode;
    // move the left node's link from base to this edge
    if (base.leftNode != null) {
      base.leftNode.removeEdge(base);
      base.leftNode.connect(this, startOffset, leftLabel); }
    fillPoints(array, points, weights, width); }
  
  /**
   * Keeps base's right end, right label and right node. The left end comes from curve's first
   * point, and index is set to topLabel.
   */
  public Edge (Edge base, CurveArray c, int leftLabel, int topLabel, Node2 leftNode) {
    this.width = base.width;
    this.height = base.height;
    this.index = topLabel;
    Point[] array = c.getPoints();
    int[] weights = c.getWidths();
    this.endOffset = base.endOffset;
    this.startOffset = (int) array[0].getX3() + ((width * (int) array[0].getY3()));
    this.leftLabel = leftLabel;
    this.rightLabel = base.rightLabel;
    this.start = startOffset;
    this.leftNode = leftNode;
    this.rightNode = base.rightNode;
    // move the right node's link from base to this edge
    if (base.rightNode != null) {
      base.rightNode.removeEdge(base);
      base.rightNode.connect(this, endOffset, rightLabel); }
    fillPoints(array, points, weights, width); }
  
  /**
   * Point 0 is skipped because it is held in start. Values always go to the field this.indices,
   * while the parameter of that name holds the curve's widths; a null widths array gives 0 for
   * each point.
   */
  void fillPoints (Point[] array, IntVector points, int[] indices, int width) {
    int count = array.length;
    for (int i = 1; i < count; i++) {
      points.addElement((int) array[i].getX3() + ((width * (int) array[i].getY3())));
      this.indices.addElement(indices != null ? indices[i] : 0); } }
  
  /**
   * A two-point edge joining the offsets held in the two nodes' labels, with value 1 for its
   * single stored point. derived makes describe add the end-to-end distance.
   */
  public Edge (Node2 leftNode, Node2 rightNode, int index, int leftLabel, int rightLabel, int width, int height) {
    this.width = width;
    this.height = height;
    this.index = index;
    this.startOffset = leftNode.label;
    this.endOffset = rightNode.label;
    this.leftLabel = leftLabel;
    this.rightLabel = rightLabel;
    this.start = startOffset;
    this.leftNode = leftNode;
    this.rightNode = rightNode;
    points.addElement(endOffset);
    indices.addElement(1);
    this.derived = true; }
  
  // XORs each character with a repeating five-value key
  private static String unscramble(String string) {
    char pad, text[] = string.toCharArray();
    int index = 0, length = text.length;
    do {
      switch (index % 5) {
        case 0:
          pad = 2;
          break;
        case 1:
          pad = 31;
          break;
        case 2:
          pad = 50;
          break;
        case 3:
          pad = 105;
          break;
        default:
          pad = 54; }
      text[index] ^= pad;
      index++; }
    while (index < length);
    return new String(text);
  }

}
