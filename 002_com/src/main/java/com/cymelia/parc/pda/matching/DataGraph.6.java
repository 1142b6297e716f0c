package com.cymelia.parc.pda.matching;

import app.codec.ImageUtils;
import app.codec.ItemOrder;
import app.codec.Logger;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.classify.FigureFeatures;
import com.cymelia.parc.pda.geometry.BoundsHolder;
import com.cymelia.parc.pda.geometry.ConnectedFigure2;
import com.cymelia.parc.pda.geometry.CurveArray;
import com.cymelia.parc.pda.geometry.GeometryDataObject;
import com.cymelia.parc.pda.util.PdaUtils;

import java.io.Serializable;
import java.util.Vector;

public class DataGraph extends GeometryDataObject implements BoundsHolder,
    Serializable
{

  static boolean traceEnabled = false;
  public int count = 0;

  GraphCounter blobCounter = new GraphCounter(this);
  GraphCounter lineCounter = new GraphCounter(this);
  transient ConnectedFigure2[] figures;
  transient FigureFeatures[] figureDescriptors;
  Vector lines = new Vector();
  Vector arcs = new Vector();
  Vector blobs = new Vector();
  transient Vector pending = new Vector();

  Vector links = new Vector();
  transient MulOp outline;
  transient MulOp altTree;
  Vector allEndPairs;
  Vector cachedSecondList;
  Vector cachedThirdList;
  Vector cachedFourthList;
  DataGraph parent = null;

  protected GeometryDataObject[] items = null;
  protected Vertex[] blobArray = null;

  private transient float[] cachedWidths;
  private transient float[] cachedHeights;
  private transient int[] cachedIntArray;
  private transient int cachedAngleIndex = -1;
  private transient float[] cachedFloatArray;
  public float cachedValue = -1.0F;

  // scans downward from the given position for the first edge whose value
  // reaches the cutoff
  int findIndexAtOrAbove(Vector edges, int res, float cutoff, boolean detect) {
    int numEdges = edges.size();
    int index = Math.min(res, numEdges - 1);
    Edge e = (Edge) edges.elementAt(index);
    if (e.getValue(detect) >= cutoff)
      return e.degree;
    boolean b0 = Segment.unrolled;

    for (boolean b1 = (b0 ? false : true); true;) {
      if (b1)
        if (index < 0)
          return numEdges - 1;
        else
          b1 = false;
      else {
        e = (Edge) edges.elementAt(index);
        if (e.getValue(detect) >= cutoff) {
          return e.degree;
        }
        index--;
        b1 = true;
      }
    }

  }

  public Vector groupByRange(Vector indexedEdges, int current, float cutoff,
    boolean detect, ItemOrder order) {

    Vector result = new Vector();
    if (indexedEdges.size() == 0) {
      DataGraph dg = (DataGraph) PdaUtils.deepCopy(this);
      dg.parent = this;
      Vector gv = new Vector();
      gv.addElement(dg);
      String tag = new StringBuffer(unscramble("")).append(
        detect ? unscramble("") : "").toString();
      result.addElement(new Grouping(tag, gv, this, 0, 0, 0.0f));
      return result;
    }
    Vector ordered = ImageUtils.sortedVectorDescending(indexedEdges, order);
    int ceiling = Math.min(current, indexedEdges.size());
    int currentIdx = 0;
    boolean b0 = Segment.unrolled;
    boolean b1 = b0 ? false : true;
    int index = 0;
    while (true) {
      if (b1)
        if (currentIdx > ceiling)
          break;
        else
          b1 = false;
      else {
        index = findIndexAtOrAbove(ordered, currentIdx, cutoff, detect);
        Vector vm = edgesBelowLevel(indexedEdges, index);
        int[] lm = labelComponents(vm);
        relabelAll(lm, lines, blobs);
        DataGraph dg = (DataGraph) PdaUtils.deepCopy(this);
        Vector gv = dg.subgraphs(lm);
        float cutoff0 = ((Edge) indexedEdges.elementAt(index)).getValue(detect);
        String tag = new StringBuffer(unscramble("")).append(
          detect ? unscramble("") : "").toString();
        result.addElement(new Grouping(tag, gv, this, currentIdx, index,
          cutoff0));
        currentIdx++;
        b1 = true;
      }
    }
    return result;
  }

  public Vector groupRegions(int current, int res, float threshold) {
    return groupByRange(edgesForLevel(current), res, threshold, false,
      Edge.endOrder);
  }

  public Vector groupRegionsWithLabels(int current, int res, float threshold) {
    return groupByRange(edgesForLevel(current), res, threshold, true,
      Edge.angleOrder);
  }

  public int getLineIndex() {
    return GraphCounter.getCount(this.blobCounter);
  }

  public int getPointIndex() {
    return GraphCounter.getCount(this.lineCounter);
  }

  public Vector getLines() {
    return this.lines;
  }

  public Vector getBlobs() {
    return this.blobs;
  }

  public Vector getCurves() {
    return this.arcs;
  }

  public int getCount() {
    return this.count;
  }

  int countOf(Vector indexedEdges) {
    return count;
  }

  int maxIndexOf(Vector indexedEdges) {
    int result = 0;
    int size = indexedEdges.size();
    int index = 0;
    for (boolean b0 = Segment.unrolled ? false : true; true;) {
      if (b0)
        if (index >= size)
          return result;
        else
          b0 = false;
      else {
        Segment e = (Edge) indexedEdges.elementAt(index);
        int max = Math.max(e.start.getLevel(), result);
        result = Math.max(e.end.getLevel(), max);
        index++;
        b0 = true;
      }
    }
  }

  public java.util.Vector getOutline() {
    return outline != null ? outline.elements : null;
  }

  public java.util.Vector getLinks() {
    return this.links;
  }

  public GeometryDataObject[] getObjectsByIndex() {
    if (items == null)
      buildObjectIndex();
    return items;
  }

  protected void buildObjectIndex() {
    boolean b0 = Segment.unrolled;

    items = new GeometryDataObject[getPointIndex() + 1];
    if (lines != null) {
      int count = lines.size();
      int index = 0;
      for (boolean b1 = b0 ? false : true; true;) {
        if (b1)
          if (index >= count)
            break;
          else
            b1 = false;
        else {
          Line l = (Line) lines.elementAt(index);
          items[l.getStartIndex()] = l;
          items[l.getEndIndex()] = l;
          Vector v = l.children;
          if (v != null || b0) {
            int numChildren = v.size();
            int index1 = 0;
            for (boolean b2 = b0 ? false : true; true;) {
              if (b2)
                if (index1 >= numChildren)
                  break;
                else
                  b2 = false;
              else {
                Vertex v1 = (Vertex) v.elementAt(index1);
                items[v1.index] = l;
                index1++;
                b2 = true;
              }
            }
          }
          index++;
          b1 = true;
        }
      }
    }
    if (arcs != null) {
      int count = arcs.size();
      int index = 0;
      for (boolean b1 = b0 ? false : true; true;) {
        if (b1)
          if (index >= count)
            break;
          else
            b1 = false;
        else {
          Line l = (Line) arcs.elementAt(index);
          items[l.getStartIndex()] = l;
          items[l.getEndIndex()] = l;
          index++;
          b1 = true;
        }
      }
    }
    if (blobs != null) {
      int count = blobs.size();
      int index = 0;
      for (boolean b1 = b0 ? false : true; true;) {
        if (b1)
          if (index >= count)
            break;
          else
            b1 = false;
        else {
          Blob b = (Blob) blobs.elementAt(index);
          Vector v = b.children;
          if (v != null || b0) {
            int numChildren = v.size();
            int index1 = 0;
            for (boolean b2 = b0 ? false : true; true;) {
              if (b2)
                if (index1 >= numChildren)
                  break;
                else
                  b2 = false;
              else {
                Vertex v1 = (Vertex) v.elementAt(index1);
                items[v1.index] = b;
                index1++;
                b2 = true;
              }
            }
          }
          index++;
          b1 = true;
        }
      }
    }

  }

  public Vertex[] getNodesByIndex() {
    if (blobArray == null)
      buildNodeIndex();
    return blobArray;
  }

  protected void buildNodeIndex() {
    boolean b0 = Segment.unrolled;

    blobArray = new Vertex[getPointIndex() + 1];
    if (lines != null) {
      int count = lines.size();
      int index = 0;
      for (boolean b1 = b0 ? false : true; true;) {
        if (b1)
          if (index >= count)
            break;
          else
            b1 = false;
        else {
          Line l = (Line) lines.elementAt(index);
          blobArray[l.getStartIndex()] = l.start;
          blobArray[l.getEndIndex()] = l.end;
          Vector v = l.children;

          if (v != null || b0) {
            int numChildren = v.size();
            int index1 = 0;
            for (boolean b2 = b0 ? false : true; true;) {
              if (b2)
                if (index1 >= numChildren)
                  break;
                else
                  b2 = false;
              else {
                Vertex v1 = (Vertex) v.elementAt(index1);
                blobArray[v1.index] = v1;
                index1++;
                b2 = true;
              }
            }
          }
          index++;
          b1 = true;
        }
      }
    }
    if (arcs != null) {
      int count = arcs.size();
      int index = 0;
      for (boolean b1 = b0 ? false : true; true;) {
        if (b1)
          if (index >= count)
            break;
          else
            b1 = false;
        else {
          Line l = (Line) arcs.elementAt(index);
          blobArray[l.getStartIndex()] = l.start;
          blobArray[l.getEndIndex()] = l.end;
          index++;
          b1 = true;
        }
      }
    }
    if (blobs != null) {
      int count = blobs.size();
      int index = 0;
      for (boolean b1 = b0 ? false : true; true;) {
        if (b1)
          if (index >= count)
            break;
          else
            b1 = false;
        else {
          Blob b = (Blob) blobs.elementAt(index);
          Vector v = b.children;
          if (v != null || b0) {
            int numChildren = v.size();
            int index1 = 0;
            for (boolean b2 = b0 ? false : true; true;) {
              if (b2)
                if (index1 >= numChildren)
                  break;
                else
                  b2 = false;
              else {
                Vertex v1 = (Vertex) v.elementAt(index1);
                blobArray[v1.index] = v1;
                index1++;
                b2 = true;
              }
            }
          }
          index++;
          b1 = true;
        }
      }
    }

  }

  public boolean containsAll(DataGraph dg2) {
    boolean b0 = Segment.unrolled;

    int count = dg2.lines.size();
    int index = 0;
    for (boolean b1 = b0 ? false : true; true;) {
      if (b1)
        if (index >= count)
          break;
        else
          b1 = false;
      else {
        Line l = (Line) dg2.lines.elementAt(index);
        if (lines.indexOf(l) == -1)
          return false;
        index++;
        b1 = true;
      }
    }
    count = dg2.arcs.size();
    index = 0;
    for (boolean b1 = b0 ? false : true; true;) {
      if (b1)
        if (index >= count)
          break;
        else
          b1 = false;
      else {
        Line l = (Line) dg2.arcs.elementAt(index);
        if (this.arcs.indexOf(l) == -1)
          return false;
        index++;
        b1 = true;
      }
    }
    count = dg2.blobs.size();
    index = 0;
    for (boolean b1 = b0 ? false : true; true;) {
      if (b1)
        if (index >= count)
          return true;
        else
          b1 = false;
      else {
        Blob b = (Blob) dg2.blobs.elementAt(index);
        if (blobs.indexOf(b) == -1)
          return false;
        index++;
        b1 = true;
      }
    }
  }

  public int compareSize(DataGraph dg) {
    int i = lines.size() + arcs.size() + blobs.size();
    int j = dg.lines.size() + dg.arcs.size() + dg.blobs.size();
    if (i > j)
      return 1; // this is bigger
    if (i < j)
      return -1; // this is smaller
    else
      return 0; // this is the same size
  }

  public Vector buildEndPairs(String[] filter) {
    boolean b1 = Segment.unrolled;

    Vector vm = new Vector();
    if (matchesFilter(filter, unscramble(""))) {
      int count = lines.size();
      int index = 0;
      for (boolean b0 = b1 ? false : true; true;) {
        if (b0)
          if (index >= count)
            break;
          else
            b0 = false;
        else {
          Line l = (Line) lines.elementAt(index);
          EndPair ep = new EndPair(l);
          if (!isSelfLoop(l))
            ep.hasSplits = true;
          classifyEndPair(ep, l);
          vm.addElement(ep);
          index++;
          b0 = true;
        }
      }
    }
    if (matchesFilter(filter, unscramble(""))) {
      // fill in ends of all the arc-lines
      int count = arcs.size();
      int i = 0;
      for (boolean b0 = b1 ? false : true; true;) {
        if (b0)
          if (i >= count)
            break;
          else
            b0 = false;
        else {
          Line l = (Line) arcs.elementAt(i);
          EndPair ep = new EndPair(l);
          ep.startKind = 6;
          ep.endKind = 6;
          vm.addElement(ep);
          i++;
          b0 = true;
        }
      }
    }
    if (matchesFilter(filter, unscramble(""))) {
      // fill in ends to all the isolated blobs
      int size = blobs.size();
      int index = 0;
      for (boolean b0 = b1 ? false : true; true;) {
        if (b0)
          if (index >= size)
            break;
          else
            b0 = false;
        else {
          Blob b = (Blob) blobs.elementAt(index);
          EndPair ep = new EndPair(b);
          ep.startKind = 8;
          ep.endKind = 8;
          vm.addElement(ep);
          index++;
          b0 = true;
        }
      }
    }
    return vm;
  }

  boolean matchesFilter(String[] filter, String tag) {
    if (filter == null || ImageUtils.indexOfString(filter, tag) != -1)
      return true;
    else
      return false;
  }

  void classifyEndPair(EndPair ep, Line line) {
    boolean b0 = Segment.unrolled;

    ep.startKind = 4;
    if ((line.count == 1) && !isSelfLoop(line) && !isFiltered(line)) {
      // one line segment end, not self loop
      ep.endKind = 4;
      if (!b0)
        return;
    }
    if ((line.count > 1) && !isSelfLoop(line)) { // loop anyway if not a
                                                  // self loop
      ep.endKind = 9;
      if (!b0)
        return;
    }
    if ((line.count > 1) && isSelfLoop(line)) { // self loop
      ep.endKind = 5;
      if (!b0)
        return;
    }
    if (isFiltered(line)) {
      ep.endKind = 7;
    }

  }

  boolean isSelfLoop(Line line) {
    if (line.spine == null)
      return false;
    DList junctionList = line.spine.getStartJunction().getCurveArrays();
    // if its self loop then first and last are same...
    if (junctionList.size() != 2)
      return false;
    boolean condition0 = junctionList.at(0) == junctionList.at(1);
    boolean condition1 = condition0
      && ((CurveArray) junctionList.at(0)).getSize() > 1;
    return condition0 && condition1;
  }

  public boolean isFiltered(Line line) {
    return false;
  }

  public java.util.Vector getAllEndPairs() {
    if (allEndPairs != null)
      return allEndPairs;
    allEndPairs = buildEndPairs((String[]) null);
    return allEndPairs;
  }

  public java.util.Vector getFilteredEndPairs() {
    if (cachedFourthList != null)
      return cachedFourthList;
    String[] filter = {
      unscramble("")
    };
    cachedFourthList = buildEndPairs(filter);
    return cachedFourthList;
  }


  public java.util.Vector buildCurveEndPairs() {
    boolean b1 = Segment.unrolled;

    Vector curveEnds = new Vector();
    int size = links.size();
    int index = 0;
    for (boolean b0 = (b1 ? false : true); true;) {
      if (b0)
        if (index >= size)
          break;
        else
          b0 = false;
      else {
        Segment edge = (Edge) links.elementAt(index);
        EndPair end = new EndPair(edge);
        end.startKind = 2;
        end.endKind = measure(edge.start.typeCode, edge.end.typeCode);
        end.label = edge.label;
        curveEnds.addElement(end);
        index++;
        b0 = true;
      }
    }
    return curveEnds;
  }

  public synchronized float[] getLineValues(int ind) {
    boolean b0 = Segment.unrolled;
    
    switch (ind) {
    case 0:
      if (cachedHeights != null)
        return cachedHeights;
      if (traceEnabled)
        Logger.logMessage(new StringBuffer(unscramble("")).append(name)
                .append(unscramble("")).toString());
      cachedHeights = new float[getPointIndex() + 1];
      int count0 = lines.size();
      int index = 0;
      for (boolean b1 = b0 ? false : true; true;) {
        if (b1)
          if (index >= count0)
            break;
          else
            b1 = false;
        else {
          Line l = (Line) lines.elementAt(index);
          float height = l.getMetrics().getScore();
          cachedHeights[l.getStartIndex()] = height;
          cachedHeights[l.getEndIndex()] = height;
          index++;
          b1 = true;
        }
      }
      // fill in ends of all arcs
      count0 = arcs.size();
      index = 0;
      for (boolean b1 = b0 ? false : true; true;) {
        if (b1)
          if (index >= count0)
            break;
          else
            b1 = false;
        else {
          Line l = (Line) arcs.elementAt(index);
          float height = l.getMetrics().getScore();
          cachedHeights[l.getStartIndex()] = height;
          cachedHeights[l.getEndIndex()] = height;
          index++;
          b1 = true;
        }
      }
      return cachedHeights;
    case 1:
      if (cachedWidths != null)
        return cachedWidths;
      if (traceEnabled)
        Logger.logMessage(new StringBuffer(unscramble("")).append(name)
                .append(unscramble("")).toString());
      cachedWidths = new float[getPointIndex() + 1];
      count0 = lines.size();
      index = 0;
      // fill in ends of all the line-segments
      for (boolean b1 = b0 ? false : true; true;) {
        if (b1)
          if (index >= count0)
            break;
          else
            b1 = false;
        else {
          Line l = (Line) lines.elementAt(index);
          float width = l.getLength2();
          cachedWidths[l.getStartIndex()] = width;
          cachedWidths[l.getEndIndex()] = width;
          index++;
          b1 = true;
        }
      }
      // fill in ends of all the arcs
      count0 = arcs.size();
      index = 0;
      for (boolean b1 = b0 ? false : true; true;) {
        if (b1)
          if (index >= count0)
            break;
          else
            b1 = false;
        else {
          Line l = (Line) arcs.elementAt(index);
          float width = l.getLength();
          cachedWidths[l.getStartIndex()] = width;
          cachedWidths[l.getEndIndex()] = width;
          index++;
          b1 = true;
        }
      }
      return cachedWidths;
    default:
      throw new RuntimeException(unscramble(""));
    }
  }

  public synchronized int[] getAngles(int ind) {
    boolean b0 = Segment.unrolled;

    if ((cachedIntArray != null) && (cachedAngleIndex == ind))
      return cachedIntArray;
    if (traceEnabled)
      Logger.logMessage(new StringBuffer(unscramble("")).append(name)
                    .append(unscramble("")).append(ind).append("").toString());
    cachedAngleIndex = ind;
    cachedIntArray = new int[getPointIndex() + 1];
    float key = getAngleOf(ind);
    int count0 = lines.size();
    int index = 0;
    for (boolean b1 = b0 ? false : true; true;) {
      if (b1)
        if (index >= count0)
          break;
        else
          b1 = false;
      else {
        Line l = (Line) lines.elementAt(index);
        int a0 = (int) (l.getLengthKey() - key);
        if (a0 < 0)
          a0 += 360;
        if (a0 >= 360)
          a0 -= 360;
        cachedIntArray[l.getStartIndex()] = a0;
        cachedIntArray[l.getEndIndex()] = a0;
        index++;
        b1 = true;
      }
    }
    // fill in ends of all the arcs
    count0 = arcs.size();
    index = 0;
    for (boolean b1 = b0 ? false : true; true;) {
      if (b1)
        if (index >= count0)
          break;
        else
          b1 = false;
      else {
        Line l = (Line) arcs.elementAt(index);
        int a0 = (int) (l.getLengthKey() - key);
        if (a0 < 0)
          a0 += 360;
        if (a0 >= 360)
          a0 -= 360;
        cachedIntArray[l.getStartIndex()] = a0;
        cachedIntArray[l.getEndIndex()] = a0;
        index++;
        b1 = true;
      }
    }
    return cachedIntArray;
  }

}
