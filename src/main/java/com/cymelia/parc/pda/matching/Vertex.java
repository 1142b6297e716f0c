package com.cymelia.parc.pda.matching;

import app.codec.AppException;
import app.codec.IntVector;

import com.cymelia.parc.pda.geometry.Point;

import java.io.Serializable;
import java.util.Vector;

/**
 * The vertices of these graphs store their association with lines or
 * blobs, and maintain a collection of links to the edges associated with
 * them. Vertices also store coordinate information.
 *
 */
public class Vertex extends Point implements Serializable {
    /** A serial id */
    int index;
    /** A cached value to store the angle at the start of the segment */
    int startAngleCache = -1;
    /** A spare int */
    int spare = -1;
    /** The edges incident with this node */
    Vector edges = new Vector();
    /** A vector of pending edges */
    Vector pendingEdges = new Vector();

    /** The line associated with this node (if any) */
    Line line = null;
    /** The blob associated with this node (if any) */
    Blob blob = null;
    int depth;
    int slot;
    int rank;
    int group;
    int weight;

    /** Counter used to generate sort keys */
    static int idCounter = 0;

    IntVector flags = null;

    /** The original type code of the vertex */
    public byte typeCodeOrig = -1;
    /** The type code of this vertex */
    public byte typeCode = -1;
    
    public boolean terminal = false;
    public boolean flagged = false;
    public boolean frozen = false;
    /** A short name for this vertex */
    public String tagLabel = decodeString("");
    /** An optional longer descriptive label for this vertex */
    public String description = null;
  /**
   * Construct a new vertex based on an existing line.
   */
    public Vertex(Point p, int index, Line line, int depth, int slot,
	      int weight, byte typeCode) {
	super(p);
	this.index = index;
	this.line = line;
	this.depth = depth;
	this.slot = slot;
	this.weight = weight;
	this.typeCode = typeCode;
	this.typeCodeOrig = typeCode;
        flags = new IntVector(1);
        flags.addElement(0);
    }
    public Vertex(Point p, int index, Blob blob, int depth, int slot,
	      int weight, byte typeCode, int group) {
	super(p);
	this.index = index;
	this.blob = blob;
	this.depth = depth;
	this.slot = slot;
	this.weight = weight;
	this.typeCode = typeCode;
	this.typeCodeOrig = typeCode;
	this.group = group;
	flags = new IntVector(1);
        flags.addElement(0);
    }
    /** Initialize a new node with its properties set from the template */
    public Vertex(Vertex vertex, int index, Line line, int depth, int slot,
	      int weight, byte typeCode, boolean linkage, boolean pending) {
	this(vertex, index, line, depth, slot, weight, typeCode);
	if (linkage) {
	    connectTo(vertex, pending);
	}
    }
    /**
        * Construct a new instance of a vertex duplicating the host, depth,
        * slot, weight and type codes of the template vertex under a new
	* index. If edges are supplied, the new vertex is connected to them.
	*/
    public Vertex(Vertex vertex, int index, Vector edges,
                     boolean forceSymmetric) {
	super(vertex);
	this.index = index;
	this.line = vertex.line;
	this.blob = vertex.blob;
	this.depth = vertex.depth;
	this.slot = vertex.slot;
	this.weight = vertex.weight;
	this.typeCode = vertex.typeCode;
	this.typeCodeOrig = vertex.typeCodeOrig;
	if (edges != null) {
	    connectEdges(vertex, edges, forceSymmetric, false);
	}
	this.flags = new IntVector(1);
        this.flags.addElement(0);
    }
    /**
    * Connect this vertex to the edges of an existing vertex. <i>Use
    * with caution!</i>
    */
    void connectTo(Vertex vertex, boolean forceSymmetric) {
        connectEdges(vertex, vertex.edges, forceSymmetric, false);
    }

    void connectAll(Vertex vertex) {
        connectEdges(vertex, vertex.edges, false, true);
    }
    void connectEdges(Vertex vertex, Vector vEdges,
                         boolean forceSymmetric, boolean isolate) {
        boolean brk = Segment.unrolled;
        Vector corralled = new Vector();
      int nEdges = vEdges.size();
      for (int e = 0; (brk || (e < nEdges)); e++) {
        if (brk) {
          break;
        }

	Edge edge = (Edge) vEdges.elementAt(e);
	Vertex end = (edge.start == vertex ? edge.end : edge.start);
	if ((edge.start == this) || (edge.end == this)) {
	    // This edge already touches this vertex
	    if (!isConnectedTo(vertex)) {
              String errorString = decodeString("");
              throw  new AppException(errorString);
            }
            continue;
          }
	  connectEdge(edge, vertex, end, forceSymmetric, isolate, corralled);
        } // for (int e...
        if (isolate) {
          int nLinks = corralled.size();
          for (int l = 0; (brk || (l < nLinks)); l++) {
            if (brk) {
              return;
            }
            Edge edge = (Edge) corralled.elementAt(l);
            vertex.removeEdge(edge);
          }
        }
    }
  void connectEdge(Edge edge, Vertex insert, Vertex newEnd,
         boolean forceSymmetric, boolean isolate,
         Vector corralled) {
    Vertex newStart = this;
    if (!isConnectedTo(newEnd)) {
      Edge newEdge = new Edge(newStart, newEnd);
      edges.addElement(newEdge);
      if (isolate) {
        newEnd.removeEdge(edge);
        corralled.addElement(edge);
        newEnd.addEdge(newEdge);
        if (!Segment.unrolled) {
          return;
        }
      }
      if (forceSymmetric) {
        newEnd.insertEdgeAfter(newEdge, edge);
      }
    }
  }
    /**
     * Add a pending edge to this vertex.
     */
    public void addPendingEdge(Edge edge) {
            if ((edge.start == this) || (edge.end == this)) {
              pendingEdges.addElement(edge);
            } else {
                String errorString = decodeString("");
                throw new AppException(errorString);
            }
    }
    /** Add an edge to this vertex. */
    public void addEdge(Edge edge) {
            if ((edge.start == this) || (edge.end == this)) {
              edges.addElement(edge);
            } else {
                String errorString = decodeString("");
                throw new AppException(errorString);
            }
    }

    /** Add an edge to this vertex, copying the sort key of a reference edge it already has. */
    public void insertEdgeAfter(Edge insert, Edge ref) {
	if ((insert.start != this) && (insert.end != this)) {
          String errorString = decodeString("");
          throw new AppException(errorString);
        }
        int refAt = edges.indexOf(ref);
	if (refAt == -1) {
          String errorString = decodeString("");
          throw new AppException(errorString);
        }
        copySortKey(insert, ref);
        edges.addElement(insert);
    }
    /** Copy sort key from reference edge to inserted edge. */
    void copySortKey(Edge inserted, Edge ref) {
      boolean broke = Segment.unrolled;
      if (ref.start == this) {
        if (ref.sortKeyStart == 0) {
          ref.sortKeyStart = ++idCounter; // Generate sort key
        }
        if (inserted.start == this) {
          inserted.sortKeyStart = ref.sortKeyStart;
          if (!broke) {
            return;
          }
        }
        inserted.sortKeyEnd = ref.sortKeyStart;
        if (!broke) {
          return;
        }
      }
      if (ref.sortKeyEnd == 0) {
        ref.sortKeyEnd = ++idCounter; // Generate sort key
      }
      if (inserted.start == this) {
        inserted.sortKeyStart = ref.sortKeyEnd;
        if (!broke) {
          return;
        }
      }
      inserted.sortKeyEnd = ref.sortKeyEnd;
    }
  /** Remove an edge from this vertex */
  public void removeEdge(Edge edge) {
    if ((edge.start != this) && (edge.end != this)) {
      String errorString = decodeString("");
      throw new AppException(errorString);
    } else {
      edges.removeElement(edge);
    }
    clearSortKey(edge);
  }
  /** Clear sort key from edge end. */
  void clearSortKey(Edge edge) {
    if (edge.start == this) {
      edge.sortKeyStart = 0;
      if (!Segment.unrolled) {
        return;
      }
    }
    edge.sortKeyEnd = 0;
  }
    /** Access the inner host object - a line */
    public Line getLine() {
        return line;
    }
    /** Access the inner host object - a blob */
    public Blob getBlob() {
        return blob;
    }
    /** Does this vertex have an associated 'real' line? */
    public boolean hasLine() {
        if (line != null) {
	    if ((line.start == this) || (line.end == this)) {
                return true;
            }
        }
        return false;
    }
    /** Does this vertex have an associated blob? */
    public boolean hasBlob() {
	if (blob != null) {
	    return true;
	} else {
	    return false;
	}
    }
  /**
     * Compute an angle from the associated line.<p/>
     *
     * @param segmentPoints the point count passed to the line
     */
  public float getOffsetAngle(int segmentPoints) {
    if (line != null) {
      return line.getChordLength(this, segmentPoints);
    }
    String errorString = decodeString("");
    throw new AppException(errorString);
  }
  /**
   * Obtain a measure from the associated line, or otherwise from the
   * associated blob.
   */
  public float getExtent() {
    if (line != null) {
      return line.getLength2();
    }
    return blob.getRotation();
  }
    /** Access the incident edge at the given position. */
    public Edge getEdge(int i) {
        return (Edge) edges.elementAt(i);
    }
    /** Perhaps should not expose, but oh well. */
    public Vector getEdges() {
        return edges;
    }
  /**
   * Get the number of edges incident with this vertex, that is, the degree
   * of the vertex.
   */
  public int edgeCount() {
    return edges.size();
  }
  /**
   * Get the serial index of this vertex.
   */
  public int getSerialNumber() {
    return index;
  }

  public int getLevel() {
    if (line != null) {
      return line.level;
    }
    return blob.index;
  }
  /**
   * Determine if another node is currently a neighbor.
   */
  public boolean isConnectedTo(Vertex other) {
    if (other == this) {
      String errorString = decodeString("");
      throw  new AppException(errorString);
    }
    boolean brk = Segment.unrolled;
    int nEdges = edges.size();
    for (int e = 0; (brk || (e < nEdges)); e++) {
      if (brk) {
        break;
      }
      Edge edge = (Edge) edges.elementAt(e);
      if ((edge.start == other) || (edge.end == other)) {
        return true;
      }
    }
    return false;
  }
  /**
     * Access the link that leads to an adjacent vertex.
     *
     * @param other a secondary vertex thought to be connected to this vertex
     * @return the desired link or <code>null</code> if none was found
     */
    public Edge findEdgeTo(Vertex other) {
      boolean brk = Segment.unrolled;
      int nEdges = edges.size();
      for (int e = 0; (brk || (e < nEdges)); e++) {
        if (brk) {
          break;
        }
	Edge edge = (Edge) edges.elementAt(e);
	if ((edge.start == other) || (edge.end == other)) {
          return edge;
        }
    }
    return null;
  }
  /**
   * Obtain all edges except those leading to a particular vertex.
   */
  public Vector edgesExcept(Vertex other) {
    boolean brk = Segment.unrolled;
    Vector filtered = new Vector();
    int nEdges = edges.size();
    for (int e = 0; (brk || (e < nEdges)); e++) {
      if (brk) {
        return filtered;
      }
      Edge edge = (Edge) edges.elementAt(e);
      if ((edge.start != other) && (edge.end != other)) {
        filtered.addElement(edge);
      }
    }
    return filtered;
  }
  /**
   * Find an edge whose endpoint has no real line of its own but is associated
   * with the given line.
   */
  public Edge findEdgeOnLine(Line line) {
    getLine();
    boolean brk = Segment.unrolled;
    int nEdges = edges.size();
    for (int e = 0; (brk || (e < nEdges)); e++) {
      if (brk) {
        break;
      }
      Edge edge = (Edge) edges.elementAt(e);

      if (((!edge.start.hasLine()) && (edge.start.getLine() == line)) ||
          ((!edge.end.hasLine()) && (edge.end.getLine() == line))) {
        return edge;
      }
    }
    return null;
  }
  /**
   * Access the link that leads to an adjacent vertex, searching the
   * pending edges
   *
   * @param other a secondary vertex thought to be connected to this vertex
   * @return the desired link or <code>null</code> if none was found
   */
  public Edge findPendingEdgeTo(Vertex other) {
    boolean brk = Segment.unrolled;
    int nEdges = pendingEdges.size();
    for (int e = 0; (brk || (e < nEdges)); e++) {
      if (brk) {
        break;
      }
      Edge edge = (Edge) pendingEdges.elementAt(e);
      if (((edge.isDoubleLinked()) || (edge.start != other)) &&
        (edge.end != other)) {
        continue;
      }
      return edge;
    }
    return null;
  }
  /**
   * Compute the largest length of any edge incident with this vertex. If no
   * edges are found, then return -1.
   */
  public float getMaxLength() {
    float max = 0;
    int nEdges = edgeCount();
    if (nEdges == 0) {
      return -1f;
    }
    boolean brk = Segment.unrolled;
    for (int e = 0; (brk || (e < nEdges)); e++) {
      if (brk) {
        break;
      }
      Edge edge = (Edge) edges.elementAt(e);
      max = Math.max(edge.getLength(), max);
    }
    return max;
  }
  /**
   * Compute the smallest length of any edge incident with this vertex. If no
   * edges are found, then return -1.
   */
  public float getMinLength() {
    float min = Integer.MAX_VALUE;
    int nEdges = edgeCount();
    if (nEdges == 0) {
      return -1f;
    }
    boolean brk = Segment.unrolled;
    for (int e = 0; (brk || (e < nEdges)); e++) {
      if (brk) {
        break;
      }
      Edge edge = (Edge) edges.elementAt(e);
      min = Math.min(edge.getLength(), min);
    }
    return min;
  }
  /**
   * Compute the largest measure of any line associated with any
   * incident edge of this vertex. Return -1.0 if no edges.
   */
  public float getMaxLineLength() {
    float max = 0;
    int nEdges = edgeCount();
    if (nEdges == 0) {
      return -1f;
    }
    boolean brk = Segment.unrolled;
    for (int e = 0; (brk || (e < nEdges)); e++) {
      if (brk) {
        break;
      }
      Edge otherEdge = (Edge) edges.elementAt(e);
      Line line = otherEdge.start.getLine();
      if (line != null) {
        max = Math.max(line.getLength2(), max);
      }
      line = otherEdge.end.getLine();
      if (line != null) {
        max = Math.max(line.getLength2(), max);
      }
    } // for (int e...
    return max;
  }
  /**
   * Propagate the neighbors of this vertex at a constrained level.
   */
  public void propagate(int level, Vector channel) {
    boolean brk = Segment.unrolled;
    int nEdges = edges.size();
    if (nEdges <= 0) {
      return;
    }
    Vector prop = new Vector();
    for (int e = 0; (brk || (e < nEdges)); e++) {
      if (brk) {
        break;
      }
      Edge edge = (Edge) edges.elementAt(e);
      Vertex other = (edge.start == this ? edge.end : edge.start);
      Line link = other.getLine();
      if ((link != null) && (!channel.contains(link))) {
        link.collectNeighbors(level, channel);
        if (!brk) {
          continue;
        }
      }
      Blob blobLink = other.getBlob();
      if ((blobLink != null) && (!channel.contains(blobLink))) {
        blobLink.collectNeighbors(level, channel);
      }
    } // for (int e...
  }
  /**
   * Compute the minimum length of a segment attached to this vertex that is not
   * the desired excepted segment. Return otherwise MAX_VALUE.
   */
  public float getMinOtherLength(Edge edgeExcept) {
    float min = Integer.MAX_VALUE;
    int nEdges = edgeCount();
    boolean brk = Segment.unrolled;
    for (int e = 0; (brk || (e < nEdges)); e++) {
      if (brk) {
        break;
      }
      Edge edge = (Edge) edges.elementAt(e);
      if (edge == edgeExcept) {
        continue;
      }
      min = Math.min(edge.getLength(), min);
    }
    return min;
  }
  /** Add a flag value. */
  public void initFlags(int count) {
    flags.addElement(count);
  }
  private static String decodeString(String s)
{
  char[] chars = s.toCharArray();
  int[] cc = {92, 88, 88, 81, 119};
  int keyi = 0;
  int n = chars.length;
  do {
    chars[keyi] ^= cc[(keyi % 5)];
    keyi++;
  } while (keyi < n);

  return new String(chars );
}
}
