/*
 * Graph node with a label, a position and index-aligned lists: edges, the signs in leftList and
 * the labels in rightList. connect appends to all three together, and removeEdgeAt removes one
 * index from all three, so describeEdges can read them side by side. Ids come from a shared static
 * counter that resetIdCounter restarts.
 */
package Maps;

import app.codec.IntVector;

import java.util.Vector;

public class Node2 {
  
  static int idCounter = 0;
  
  static void resetIdCounter () {
    idCounter = 0; }
  /**
   * Pre-increment means the first node after a reset gets id 1, the next gets 2, and so on.
   */
  int id = ++idCounter;
  int x, y, label, capacity;
  IntVector leftList, rightList, extraList;
  Vector edges = new Vector();
  boolean visited = false;
  Vector history = new Vector();
  public static int defaultWeight = 1;
  
  public Node2 (int label, IntVector leftList, IntVector rightList, int x, int y) {
    this.label = label;
    this.leftList = leftList;
    this.rightList = rightList;
    this.extraList = new IntVector();
    this.x = x;
    this.y = y; }
  
  public Node2 (int label, int x, int y) {
    this.label = label;
    this.x = x;
    this.y = y;
    leftList = new IntVector();
    rightList = new IntVector();
    extraList = new IntVector(); }
  
  public boolean hasSingleLeft () {
    return (leftList.size() == 1 ? true : false); }
  
  public int edgeCount () {
    return edges.size(); }
  
  /**
   * Returns 0 for a node with no edges, since max starts at zero and the loop never runs.
   */
  public int maxWeight () {
    int max = 0;
    for (int i=0, count = edgeCount(); i < count; i++)
      max = Math.max(((Edge) edges.elementAt(i)).length(), max);
    return max; }
  
  public Edge getEdge (int index) {
    return (Edge) edges.elementAt(index); }
  
  /**
   * Scans in insertion order and returns the first edge whose derived flag is false, or null when
   * there is none.
   */
  public Edge firstPrimaryEdge () {
    Edge edge;
    for (int i=0, count = edgeCount(); i < count; i++)
      if (!(edge = (Edge) edges.elementAt(i)).derived)
        return edge;
    return null; }
  
  /**
   * Unlike connect, this appends to edges alone, with no matching sign or label.
   */
  public void addEdge (Edge edge) {
    edges.addElement(edge); }
  
  /**
   * A label already in rightList is refused. For example, with rightList [3, 7], connecting label
   * 7 adds nothing and only logs the sign, the current edges and the rejected edge.
   */
  public void connect (Edge edge, int sign, int label) {
    if ((rightList.indexOf(label) < 0)) {
      edges.addElement(edge);
      leftList.addElement(sign);
      rightList.addElement(label); }
    else {
      DebugLog.log(unscramble("") + sign);
      DebugLog.log(unscramble("") + describeEdges());
      DebugLog.log(unscramble("") + edge.describe()); }
  }
  
  /**
   * Removes at most two occurrences of the edge. With edges [a, b, a], removing a deletes index 0,
   * then finds the other a at index 1 and deletes it too.
   */
  public void removeEdge (Edge edge) {
    int index = edges.indexOf(edge);
    if (index >= 0) {
      removeEdgeAt(edge,index);
      if ((index = edges.indexOf(edge)) >= 0) {
        removeEdgeAt(edge,index); } } }
  
  void removeEdgeAt (Edge edge, int index) {
    edges.removeElementAt(index);
    leftList.removeElementAt(index);
    rightList.removeElementAt(index); }
  
  public String toString () {
    String str = "";
    int count = leftList.size();
    str += unscramble("") + label + " " + count + " " + x + " " + y + unscramble("");
    for (int i=0; i < count; i++)
      str += leftList.elementAt(i) + " ";
    return str; }
  
  public String describeEdges () {
    int leftCount = leftList.size();
    int rightCount = rightList.size();
    int edgeCount = edges.size();
    String str = unscramble("") + label + unscramble("") + leftCount + unscramble("") + rightCount + unscramble("") + edgeCount + unscramble("");
    try {
      for (int i=0; i < edgeCount; i++) {
        Edge edge = (Edge) edges.elementAt(i);
        // A label or sign is printed only while its list reaches index i, so shorter lists don't
        // throw here.
        str += (unscramble("") + (i < rightCount ? rightList.elementAt(i) + " " : unscramble("")) +
               (i < leftCount ? leftList.elementAt(i) + " " : unscramble("")) +
               "" + edge.leftLabel + " " + edge.rightLabel + unscramble("") + edge.index + unscramble("")); } }
      catch (Exception ex) {
        // Any exception inside the loop is logged, and the partial string is still returned.
        DebugLog.log(ex.toString()); }
      // An extra marker is appended when the edge count and the label count differ.
      if (edgeCount != rightCount)
        str += unscramble("");
      return str; }
    
    // XORs each character with a repeating five-value key
    private static String unscramble(String string) {
      char pad, text[] = string.toCharArray();
      int index = 0, length = text.length;
      do {
        switch (index % 5) {
          case 0:
            pad = 24;
            break;
          case 1:
            pad = 98;
            break;
          case 2:
            pad = 111;
            break;
          case 3:
            pad = 2;
            break;
          default:
            pad = 19; }
        text[index] ^= pad;
        index++; }
      while (index < length);
      return new String(text);
    } }
