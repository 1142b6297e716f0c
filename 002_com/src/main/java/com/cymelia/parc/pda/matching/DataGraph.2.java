package com.cymelia.parc.pda.matching;

import app.codec.IntVector;
import com.cymelia.parc.pda.geometry.BoundsHolder;
import com.cymelia.parc.pda.geometry.ConnectedFigure2;
import com.cymelia.parc.pda.geometry.GeometryDataObject;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A graph of lines, arcs and blobs.
 */
public class DataGraph extends GeometryDataObject implements BoundsHolder, Serializable {

  /**
   * Segment counting facility
   */
  GraphCounter
    blobCounter = new GraphCounter(this),
    lineCounter = new GraphCounter(this);

  transient ConnectedFigure2[] figures;
  /**
   * Segment collections and
   * intermediate graph structures.
   */
  Vector
    lines = new Vector(),
    arcs = new Vector(),
    blobs = new Vector(),
    cutLines = new Vector();
  transient Vector pending = new Vector();

  Vector cachedSecondList;

  public float tolerance = -1;


  /**
   * Returns the end pairs, last first, whose ordinals all map to
   * chain indices below the given limit.
   */
  Vector filterEndPairs(int limit, int[] chainIndices) {
    boolean unrolled = Segment.unrolled;
    Vector
      endPairs = getAllEndPairs(),
      validEndPairs = new Vector(endPairs.size());
    EndPair ep;
    int[] cv;
    // Walks from the last pair down, so the result comes out in reverse order. Each pair's
    // ordinals must be valid indices into chainIndices.
    for(int m=endPairs.size()-1; true;) {
      if(unrolled) break;
      if(m >= 0) ep = (EndPair)endPairs.elementAt(m); else break;
      boolean interior = false;
      for(int n=(cv = ep.getOrdinals()).length-1; true;) {
        if(unrolled) {interior = true; break;}
        if(n >= 0) {
          // One ordinal at or above the limit is enough to reject the pair.
          if(chainIndices[cv[n]] >= limit) {interior = true; break;}
          n--;
        } else break;
      }
      if(unrolled) validEndPairs.add(ep);
      if(!interior) validEndPairs.add(ep);
      m--;
    }
    return validEndPairs;
  }

  Vector collectEndpoints(Vector edges) {
    boolean unrolled = Segment.unrolled;
    Vector rv = new Vector();
    Segment e;
    for(int j=0, m=edges.size(); true;) {
      if(unrolled) break;
      if(j < m) e = (Segment)edges.elementAt(j); else break;
      // A vertex shared by two edges is added once for each edge.
      if(!e.S.terminal) rv.addElement(e.S);
      if(!e.T.terminal) rv.addElement(e.T);
      j++;
    }
    return rv;
  }


  public Vector collectUniqueEndpoints(Vector vertices) {
    boolean unrolled = Segment.unrolled;
    Vector rv = new Vector();
    Hashtable eset = new Hashtable();
    Vertex v;
    for(int j=0, m=vertices.size(); true;) {
      if(unrolled) break;
      if(j < m) v = (Vertex)vertices.elementAt(j); else break;
      if(!v.terminal) {
        Vector vedges = v.getEdges();
        for(int n=0, q=vedges.size(); true;) {
          if(unrolled) break;
          if(n < q) {
            Segment edge = (Edge)vedges.elementAt(n);
            // Only edges whose ends are both non-terminal are taken. The table makes an edge
            // reached from both of its vertices appear once.
            if(!edge.S.terminal && !edge.T.terminal && eset.get(edge) == null) {
              rv.addElement(edge);
              eset.put(edge, v);
            }
            n++;
          } else break;
        }
      }
      j++;
    }
    return rv;
  }

  /**
   * Old labels are used as indices into labels, so every labelSlot, blob index and pixel entry
   * must lie between 0 and the blob counter's count. Any old label that no segment takes keeps the
   * default 0.
   */
  void renumber() {
    boolean unrolled = Segment.unrolled;
    int uid1 = 0, uid2 = 0;
    int[] labels = new int[GraphCounter.getCount(blobCounter)+1];

    // renumber lines
    Line line;
    for(int j=0, m=lines.size(); true;) {
      if(unrolled) break;
      if(j < m) line = (Line)lines.elementAt(j); else break;
      // The index uses the old labelSlot, read before the new number replaces it; labels then maps
      // that old label to the new one.
      line.labelSlot = labels[line.labelSlot] = ++uid2;
      Vertex s = line.S, t = line.T;
      if(!s.terminal) s.id = ++uid1;
      if(!t.terminal) t.id = ++uid1;
      Vertex v;
      for(int n=0, q=(line.children).size(); true;) {
        if(unrolled) break;
        if(n < q) v = (Vertex)(line.children).elementAt(n); else break;
        if(!v.terminal) v.id = ++uid1;
        n++;
      }
      j++;
    }

    // renumber arcs
    Line arc;
    for(int j=0, m=arcs.size(); true;) {
      if(unrolled) break;
      if(j < m) arc = (Line)arcs.elementAt(j); else break;
      // uid2 runs on across lines, arcs and blobs. For example, with two lines, one arc and one
      // blob the labels become 1, 2, 3 and 4.
      arc.labelSlot = labels[arc.labelSlot] = ++uid2;
      Vertex s = arc.S, t = arc.T;
      if(!s.terminal) s.id = ++uid1;
      if(!t.terminal) t.id = ++uid1;
      Vertex v;
      for(int n=0, q=(arc.children).size(); true;) {
        if(unrolled) break;
        if(n < q) v = (Vertex)(arc.children).elementAt(n); else break;
        if(!v.terminal) v.id = ++uid1;
        n++;
      }
      j++;
    }

    // renumber blobs
    Blob b;
    for(int j=0, m=blobs.size(); true;) {
      if(unrolled) break;
      if(j < m) b = (Blob)blobs.elementAt(j); else break;
      b.index = labels[b.index] = ++uid2;
      for(int n=0, q=(b.children).size(); true;) {
        if(unrolled) break;
        if(n < q) {
          Vertex v = (Vertex)(b.children).elementAt(n);
          if(!v.terminal) v.id = ++uid1;
          n++;
        } else break;
      }
      j++;
    }

    // update pixel subsets
    for(int j=0, m=lines.size(); true;) {
      if(unrolled) break;
      if(j < m) line = (Line)lines.elementAt(j); else break;
      if(line.pixelSet != null || unrolled) {
        IntVector iv = line.getPixelSet();
        for(int k=0, km=iv.size(); true;) {
          if(unrolled) break;
          if(k < km) iv.setElementAt(labels[iv.elementAt(k)], k); else break;
          k++;
        }
      }
      j++;
    }

    for(int j=0, m=arcs.size(); true;) {
      if(unrolled) break;
      if(j < m) arc = (Line)arcs.elementAt(j); else break;
      if(arc.pixelSet != null || unrolled) {
        IntVector iv = arc.getPixelSet();
        for(int k=0, km=iv.size(); true;) {
          if(unrolled) break;
          if(k < km) iv.setElementAt(labels[iv.elementAt(k)], k); else break;
          k++;
        }
      }
      j++;
    }

    for(int j=0, m=blobs.size(); true;) {
      if(unrolled) break;
      if(j < m) b = (Blob)blobs.elementAt(j); else break;
      if(b.pixelSet != null || unrolled) {
        IntVector iv = b.getPixelSet();
        for(int k=0, km=iv.size(); true;) {
          if(unrolled) break;
          if(k < km) iv.setElementAt(labels[iv.elementAt(k)], k); else break;
          k++;
        }
      }
      j++;
    }
    // store the new counts
    GraphCounter.setCount(lineCounter, uid1);
    GraphCounter.setCount(blobCounter, uid2);
  }

  public Vector gatherLines(int maxChainIndex, int max, boolean S, boolean B) {
    boolean unrolled = Segment.unrolled;
    Vector rv = new Vector();
    Vector v;
    Line arc;
    if(S) {
      for(int j=0, m=lines.size(); true;) {
        if(unrolled) break;
        if(j < m) arc = (Line)lines.elementAt(j); else break;
        // A line whose T end is terminal contributes only its S vertex; any other line contributes
        // its sampled endpoints.
        if(arc.T.terminal) rv.addElement(arc.S);
        else {
          v = arc.sampleEndpoints(maxChainIndex, max);
          for(int k=0, q=v.size(); true;) {
            if(unrolled) break;
            if(k < q) rv.addElement(v.elementAt(k)); else break;
            k++;
          }
        }
        j++;
      }
    }
    Blob b;
    if(B) {
      for(int j=0, m=blobs.size(); true;) {
        if(unrolled) break;
        if(j < m) b = (Blob)blobs.elementAt(j); else break;
        v = b.splitCurves(maxChainIndex);
        for(int k=0, q=v.size(); true;) {
          if(unrolled) break;
          if(k < q) rv.addElement(v.elementAt(k)); else break;
          k++;
        }
        j++;
      }
    }
    return rv;
  }

  void removeShortLines(Vector lines, Vector candidate, int pixelLimit, int lowerLengthLimit) {
    boolean unrolled = Segment.unrolled;
    int lineCount = lines.size();
    // cutLines may be null, so it is created here before lines are moved into it.
    if(cutLines == null) cutLines = new Vector();
    // Among the first pixelLimit candidates only short lines are cut; every candidate after them
    // is cut whatever its length. candidate needs at least lines.size() entries.
    for(int j=0, m=Math.min(pixelLimit, lineCount); true;) {
      if(unrolled) break;
      if(j < m) {
        Line line = (Line)candidate.elementAt(j);
        if(line.getLength() < lowerLengthLimit) {
          // A closed line is not removed; its T vertex is only marked terminal.
          if(line.closed) {
            line.T.terminal = true;
            if(unrolled) {
              lines.removeElement(line);
              cutLines.addElement(line);
              line.markEndpoints();
            }
          } else {
            lines.removeElement(line);
            cutLines.addElement(line);
            line.markEndpoints();
          }
        }
        j++;
      } else break;
    }
    for(int j=pixelLimit, m=lineCount; true;) {
      if(unrolled) break;
      if(j < m) {
        Line line = (Line)candidate.elementAt(j);
        if(line.closed) {
          line.T.terminal = true;
          if(unrolled) {
            lines.removeElement(line);
            cutLines.addElement(line);
            line.markEndpoints();
          }
        } else {
          lines.removeElement(line);
          cutLines.addElement(line);
          line.markEndpoints();
        }
        j++;
      } else break;
    }
  }

  /**
   * Adds the lines shorter than the limit among the first maxIndex
   * entries, and every line after them.
   */
  void processShortLines(Vector sequence, int maxIndex, int shortestLimit) {
    boolean unrolled = Segment.unrolled;
    int count = sequence.size();
    // Indices from maxIndex onward are added regardless of length.
    for(int j=0, m=Math.min(maxIndex, count); true;) {
      if(unrolled) break;
      if(j < m) {
        Line line = (Line)sequence.elementAt(j);
        if(line.getLength() < shortestLimit) addLine(line);
        j++;
      } else break;
    }
    for(int j=maxIndex, m=count; true;) {
      if(unrolled) break;
      if(j < m) addLine((Line)sequence.elementAt(j)); else break;
      j++;
    }
  }

  public void addLine(Line line) {
    Vertex s = line.S, t = line.T;
    float u = line.getEffectiveLength();

    // Absorbs only if both end vertices have a minimum length above twice the effective length.
    // For example, with u = 3 both must exceed 6; otherwise the line is joined.
    if(s.getMinLength() > 2*u && t.getMinLength() > 2*u) {
      absorbEndpoint(line);
      if(!Segment.unrolled) return;
    }
    joinLine(line);
  }


  /**
   * Moves the edges of the line's end vertex t over to its
   * start vertex s and marks t as terminal.
   */
  void absorbEndpoint(Line line) {
    boolean unrolled = Segment.unrolled;
    Vertex s = line.S, t = line.T;

    // update vertices
    for(int j=0, m=t.edges.size(); true;) {
      if(unrolled) break;
      if(j < m) {
        Segment edge = (Edge)t.edges.elementAt(j);
        if(t == edge.S) {
          edge.S = s;
          if(unrolled) edge.T = s;
        } else edge.T = s;
        s.edges.addElement(edge);
        j++;
      } else break;
    }
    // The moved edges now belong to s, so t gets a new empty list rather than keeping references
    // to them.
    t.edges = new Vector();
    for(int j=0, m=t.pendingEdges.size(); true;) {
      if(unrolled) break;
      if(j < m) {
        Edge edge = (Edge)t.pendingEdges.elementAt(j);
        // Double-linked pending edges are dropped rather than moved to s.
        if(!edge.isDoubleLinked()) {
          if(t == edge.S) {
            edge.S = s;
            if(unrolled) edge.T = s;
          } else edge.T = s;
          s.pendingEdges.addElement(edge);
        }
        j++;
      } else break;
    }
    t.pendingEdges = new Vector();
    t.terminal = true;
    t.typeCode = 1;
    // s becomes type 3 if it kept any edges and type 1 otherwise.
    s.typeCode = s.edges.size() > 0 ? (byte)3 : (byte)1;
  }


  /**
   * Pairs up the neighbours of both end vertices
   * and flags the line.
   */
  public void joinLine(Line line) {
    pairEndpoints(line.S, line.T);
    line.flagged = true;
  }


  /**
   * Creates an edge between each neighbour of v1 and each neighbour
   * of v2 that are distinct, lie on different lines and are not yet
   * connected, and inserts these edges at both ends.
   */
  public void pairEndpoints(Vertex v1, Vertex v2) {
    boolean unrolled = Segment.unrolled;
    Vector list = new Vector(), cands = new Vector();
    Edge edge;
    Vertex e1, e2;
    int m = v1.edgeCount(), q = v2.edgeCount();
    for(int j=0; true;) {
      if(unrolled) break;
      if(j < m) {
        Edge e = v1.getEdge(j);
        e1 = e.getOpposite(v1);
        for(int n=0; true;) {
          if(unrolled) break;
          if(n < q) {
            edge = v2.getEdge(n);
            e2 = edge.getOpposite(v2);
            if(e1 != e2 && e1.getLine() != e2.getLine()) {
              if(!e1.isConnectedTo(e2) && !e2.isConnectedTo(e1)) {
                Edge e3 = new Edge(e1, e2);
                // Candidates are only collected here and inserted afterwards, so the connectivity
                // checks see only the edges present on entry.
                cands.addElement(new CrossingPair(this, e3, e1, e, e2, edge));
              }
            }
            n++;
          } else break;
        }
        j++;
      } else break;
    }
    applyPairs(cands);
  }

  /**
   * Attaches all edges on the crossing
   * pair list to end vertices.
   */
  void applyPairs(Vector cands) {
    boolean unrolled = Segment.unrolled;
    CrossingPair cp;
    cands: for(int j=0, m=cands.size(); true;) {
      if(unrolled) break;
      if(j < m) cp = (CrossingPair)cands.elementAt(j); else break cands;

      // insert edge
      cp.firstVertex.insertEdgeAfter(cp.edge, cp.firstEdge);
      cp.secondVertex.insertEdgeAfter(cp.edge, cp.secondEdge);
      j++;
    }
  }


}
