package com.cymelia.parc.pda.matching;

import Maps.GeoMath;
import app.codec.DisjointSets;
import app.codec.ImageUtils;
import app.codec.IntVector;
import app.codec.Logger;
import com.cymelia.parc.pda.geometry.BoundsHolder;
import com.cymelia.parc.pda.geometry.ConnectedFigure2;
import com.cymelia.parc.pda.geometry.CurveOps;
import com.cymelia.parc.pda.geometry.GeometryDataObject;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.geometry.PyramidBuffers;
import com.cymelia.parc.pda.geometry.Spine;
import com.cymelia.parc.pda.math.FloatMath;
import com.cymelia.parc.pda.util.PdaUtils;

import java.io.Serializable;
import java.util.Vector;

public class DataGraph extends GeometryDataObject
        implements BoundsHolder, Serializable {

  static boolean traceEnabled = false;
  MatchParams params;
  transient ConnectedFigure2[] figures;
  Vector lines = new Vector<>();
  Vector blobs = new Vector<>();
  Vector cutLines = new Vector<>();
  Vector joinedSpines;

  Line createLineFromSegment(Edge segment, GraphCounter localCounter, GraphCounter spineCounter) {
    Vertex startV = segment.start;
    Vertex endV = segment.end;
    Point[] points = {new Point(startV), new Point(endV)};
    int segIndex = GraphCounter.getCount(localCounter) + 1;
    GraphCounter.setCount(localCounter, segIndex);
    int spineIndex = GraphCounter.getCount(spineCounter) + 1;
    GraphCounter.setCount(spineCounter, spineIndex);
    int lineIndex = GraphCounter.getCount(spineCounter) + 1;
    GraphCounter.setCount(spineCounter, lineIndex);
    Line fitResult = new Line(points, 2,
        segIndex,
        spineIndex,
        lineIndex,
        -1);
    fitResult.removed = true;
    Edge newStart = new Edge(startV, fitResult.start);
    Edge newEnd = new Edge(endV, fitResult.end);
    detachEdge(segment);
    addEdgeToNodes(newStart);
    addEdgeToNodes(newEnd);
    return fitResult;
  }

  GraphState buildEntry(Vector fitCurves, float occlusionThresh, boolean useBlobs) {
    GraphState result = new GraphState(this);
    result.lines = fitCurves;
    result.elements = this.buildSegments(wrapFigures(fitCurves));

    if (occlusionThresh > 0.0F) {
      result.elements = removeOccludedSegments(result.elements,
                                               occlusionThresh);
    }

    if (useBlobs) {
      result.blobs = ImageUtils.subtract(result.elements,
                                         Edge.lengthOrder);
    }
    return result;
  }

  GraphState buildSpacedEntry(Vector fitCurves, int spacing,
                               float selectThresh, float overlapThresh1,
                               float overlapThresh2,
                               float minLengthScore,
                               float maxLengthScore) {
    GraphState result = this.buildEntry(fitCurves,
                                        maxLengthScore, true);
    result.matches = new Vector();
    result.ends = selectEdges(result.blobs, spacing, selectThresh,
                              overlapThresh1, overlapThresh2,
                              minLengthScore, result.matches);
    return result;
  }

  /**
   * Remove segments that are highly occluded
   */
  Vector removeOccludedSegments(Vector segments, float occlusionThresh) {
    Vector useful = new Vector();

    for (int i = 0, cnt1 = segments.size(); i < cnt1; i++) {
      Edge seg4 = (Edge) segments.elementAt(i);
      float segmentLength = seg4.getLength();
      boolean occluded = false;
      Line line1 = seg4.start.getLine();
      Line line2 = seg4.end.getLine();

      // if both belong to the same line, the segment is dropped
      if (line1 != null && line1 == line2) {
        occluded = true;
      }

      // check 1 (ends of line1 against seg)
      if (!occluded && line1 != null) {

        if (seg4.start.hasLine()) {
          occluded = isOccludedBy(line1.getOpposite(seg4.start),
                                  seg4.end, segmentLength,
                                  occlusionThresh);
        } else {
          occluded = isOccludedBy(line1.start, seg4.end, segmentLength,
                                  occlusionThresh);
          occluded |= isOccludedBy(line1.end, seg4.end, segmentLength,
                                   occlusionThresh);
        }
      }

      // check 2 (ends of line2 against seg)
      if (!occluded && line2 != null) {

        if (seg4.end.hasLine()) {
          occluded = isOccludedBy(line2.getOpposite(seg4.end),
                                  seg4.start, segmentLength,
                                  occlusionThresh);
        } else {
          occluded = isOccludedBy(line2.start, seg4.start, segmentLength,
                                  occlusionThresh);
          occluded |= isOccludedBy(line2.end, seg4.start, segmentLength,
                                   occlusionThresh);
        }
      }

      // check 3 (other edges of start against other edges of end)
      if (!occluded) {
        Vector list1 = seg4.start.getEdges();
        Vector list2 = seg4.end.getEdges();

        for (int i1 = 0, cnt3 = list1.size() ; i1 < cnt3 ; i1++) {
          Edge s1 = (Edge) list1.elementAt(i1);

          if (s1 != seg4) {
            for (int i2 = 0, cnt4 = list2.size() ; i2 < cnt4 ; i2++) {
              Edge s2 = (Edge) list2.elementAt(i2);

              if (s2 != seg4) {
                Line line21 = s1.getOpposite(seg4.start).getLine();
                Line line22 = s2.getOpposite(seg4.end).getLine();

                if (line21 != null && line21 == line22) {
                  occluded = true;
                  break;
                }
              }
            }
          }

          if (occluded) {
            break;
          }
        }
      }

      if (!occluded) {
        useful.addElement(seg4);
      }

    }

    return useful;
  }

  boolean isOccludedBy(Vertex testNode,
                              Vertex baseNode,
                              float lengthScore,
                              float occlusionThresh) {
    Segment occluder = testNode.findEdgeTo(baseNode);

    if (occluder != null) {
      float occluderLength = occluder.getLength();

      if (lengthScore > occlusionThresh * occluderLength) {
        return true;
      }
    }

    return false;
  }

  Vector selectBestSegments(Vector curves, Vector segments,
                                   float selectThresh, float overlapThresh,
                                   int distThresh1, int distThresh2, Vector ends2,
                                   Vector lineAngles, Vector selectedSegments) {
    Vector selectedEnds = new Vector();
    Vector targetNodes = new Vector();

    for (int i = 0, cntSeg=segments.size() ; i < cntSeg ; i++) {
      Edge segment = (Edge) segments.elementAt(i);
      int x1 = edgeTypeWeight(segment);

      if (x1 == 3 || x1 == 5) {
        Vertex startNode = segment.start;
        Vertex endNode = segment.end;

        if (startNode.typeCodeOrig == 2) {

          Vertex x = startNode;
          startNode = endNode;
          endNode = x;
        }

        float cp1 = segment.getLength();
        float cp2 = startNode.getLine().getLength2();
        float cp3 = endNode.getLine().getLength2();
        float cp4 = startNode.getMinLength();

        int angleLine = startNode.getLine().getAngleAt(
                                              startNode);
        int distance = distanceBetween(startNode, endNode);
        int d2 = (int) FloatMath.round(GeoMath.circularDistance180((int) endNode.getOffsetAngle(5), distance));
        int d1 = (int) FloatMath.round(GeoMath.circularDistance360(angleLine, distance));

        if (cp1 == cp4 && d1 > distThresh1 && d2 > distThresh2) {

          if (cp1 < overlapThresh * cp2 && cp1 < selectThresh * cp3) {
            int ns1 = targetNodes.indexOf(startNode);

            if (ns1 == -1) {
              int cnt2 = ends2.indexOf(endNode);

              if (cnt2 == -1) {
                ends2.addElement(endNode);
                targetNodes.addElement(startNode);
                selectedEnds.addElement(segment);
              } else {
                Edge segment1 = (Edge) selectedEnds.elementAt(cnt2);

                // replace if shorter
                if (cp1 < segment1.getLength()) {
                  selectedEnds.setElementAt(segment, cnt2);
                  targetNodes.setElementAt(startNode, cnt2);
                  selectedSegments.addElement(segment1);
                }
              }
            } else {
              Edge segment2 = (Edge) selectedEnds.elementAt(ns1);

              // replace if shorter
              if (cp1 < segment2.getLength()) {
                selectedEnds.setElementAt(segment, ns1);
                ends2.setElementAt(endNode, ns1);
                selectedSegments.addElement(segment2);
              }
            }

            continue;
          }
        }

        selectedSegments.addElement(segment);
      } else {
        selectedSegments.addElement(segment);
      }
    }

    int cntEnds = ends2.size();

    Vector selectedLines = new Vector();

    // for each curve, the partner nodes of the selected ends on it, ordered along the curve
    for (int j = 0, cntLines=curves.size(), ii ; j < cntLines ; j++) {
      Line curve = (Line) curves.elementAt(j);
      Vertex[] epa = new Vertex[curve.getPointCount()];
      IntVector angles = new IntVector();

      for (ii = 0; ii < cntEnds; ii++) {
        Vertex ep = (Vertex) ends2.elementAt(ii);

        if (ep.line == curve) {
          angles.addElement(ep.depth4);
          epa[ep.depth4] = (Vertex) targetNodes.elementAt(ii);
        }
      }
      angles = ImageUtils.sortedListCopyAlt(angles);
      lineAngles.addElement(angles);
      ii = angles.size();

      Vector l = new Vector();
      Vertex[] ends3 = new Vertex[ii];

      for (int k = 0; k < ii; k++) {
        ends3[k] = epa[angles.elementAt(k)];
      }

      for (int k = 0; k < ii; k++) {
        l.addElement(ends3[k]);
      }
      selectedLines.addElement(l);
    }

    return selectedLines;
  }

  Vector toSplitLines(Vector blocks, PyramidBuffers cellBlocks) {
    Vector segments = new Vector();

    for (int i = 0, cnt1 = blocks.size(); i < cnt1; i++) {
      Line curve = (Line) blocks.elementAt(i);
      IntVector splitEnds = new IntVector();

      if (curve.getPointCount() > this.params.sizeOffset) {
        splitEnds =
            this.filterSplitPoints(curve,
                                   PdaUtils.toVector(curve.spine.extract(
            CurveOps.pointsOf(curve.spine))),
                                   1);
      }

      segments.addElement(splitEnds);
    }

    return segments;
  }

  IntVector filterSplitPoints(Line curve, IntVector points,
                                     int margin) {
    IntVector useful = new IntVector();
    int lastP = curve.spine.getPointCount();

    for (int i = 0, cnt=points.size() ; i < cnt ; i++) {
      int point = points.elementAt(i);

      if (point > margin && point < lastP - margin) {
        useful.addElement(point);
      }
    }

    return useful;
  }

  Vector splitAllLines(Vector curves, GraphCounter lineCounter, GraphCounter spineCounter, Vector elements, Vector endData, String tag, boolean appendToEnds) {
    Vector newCurves = new Vector();

    for (int i = 0, cnt = curves.size() ; i < cnt ; i++) {
      Line curve = (Line) curves.elementAt(i);
      IntVector points = (IntVector) elements.elementAt(i);
      Vector ends2 = null;

      if(endData!=null) {
        ends2 = (Vector)endData.elementAt(i);
      }

      this.splitLineAt(curve, points, ends2, lineCounter, spineCounter,
                       (byte) 1, tag,
                       newCurves, appendToEnds);
    }

    return newCurves;
  }

  void splitLineAt(Line curve, IntVector points, Vector ends2,
                           GraphCounter lineCounter,
                           GraphCounter spineCounter,
                           byte flags, String tag, Vector splitCurves, boolean addToEnd) {
    Spine currentCurve = curve.spine;
    Point[] xy = currentCurve.getPoints();
    int np = xy.length;
    int cnt1 = points.size();

    if (cnt1 > 0) {
      // the last piece runs to the end of the curve
      points.addElement(np);

      if (ends2 != null) {
        ends2.addElement(null);
      }

      cnt1++;

      Vertex prev = null;
      Segment prevX = null;
      Vertex cur = null;
      int cnt2;
      int previousBoundary;

      for (int i = 0, p = 0, current = 0 ; i < cnt1 ; i++) {
        previousBoundary = p;
        p = points.elementAt(i);

        if (ends2 != null) {
          prev = cur;
          cur = (Vertex) ends2.elementAt(i);
        }

        if (p == previousBoundary) {
          continue;
        }

        cnt2 = p - previousBoundary;
        Point[] xy1 = new Point[cnt2];

        for (int k = 0; k < cnt2; k++) {
          xy1[k] = xy[current++];
        }

        int id1 = GraphCounter.getCount(lineCounter) + 1;
        GraphCounter.setCount(lineCounter, id1);
        int id2 = GraphCounter.getCount(spineCounter) + 1;
        GraphCounter.setCount(spineCounter, id2);
        int id3 = GraphCounter.getCount(spineCounter) + 1;
        GraphCounter.setCount(spineCounter, id3);
        Segment newCurve = new Line(xy1, cnt2, id1, id2, id3, flags,
                                             flags, curve.segmentId);
        splitCurves.addElement(newCurve);

        if (i == 0) {
          newCurve.start.connectAll(curve.start);
          newCurve.start.typeCode = curve.start.typeCode;
          currentCurve.getStartJunction().attach(newCurve);
          newCurve.end.tagLabel = tag;
          newCurve.end.typeCodeOrig = 1;
        } else {

          // link the gap between consecutive pieces
          if (addToEnd) {
            Edge newGap = new Edge(prevX.end,
                                                  newCurve.start);
            addEdgeToNodes(newGap);

            if (ends2 != null) {
              addEdgeToNodes(new Edge(prevX.end, prev));
              addEdgeToNodes(new Edge(newCurve.start, prev));
            }
          }

          newCurve.start.tagLabel = tag;
          newCurve.start.typeCodeOrig = 1;

          if (i == cnt1 - 1) {
            newCurve.end.connectAll(curve.end);
            newCurve.end.typeCode = curve.end.typeCode;
            currentCurve.getEndJunction().attach(newCurve);
          } else {
            newCurve.end.tagLabel = tag;
            newCurve.end.typeCodeOrig = 1;
          }
        }

        prevX = newCurve;
      }

      this.cutLines.addElement(curve);
      curve.markEndpoints();
      currentCurve.getStartJunction().detach(currentCurve);
      currentCurve.getEndJunction().detach(currentCurve);

      // remove the end index added above
      points.removeElementAt(cnt1 - 1);
      return;
    }

    splitCurves.addElement(curve);
  }

  /**
   * join two lines together into one. Lines must satisfy the constraints
   */
  public void joinLinePairs(Vector lines, Vector connections, GraphCounter lineCounter,
      GraphCounter spineCounter, int angleCutoffLong,
      int angleCutoffShort, int lengthCutOff,
      boolean checkSegmentIds) {
    int cnt;
    int relationships = lines.size();
    int np = 0;
    boolean edgeAdded;

    // repeat until a pass joins nothing
    do {
      np++;
      cnt = 0;

      Vector added = new Vector();
      Vector joinedLines = new Vector();
      boolean matches;

      for (int j = 0, cnt1 = connections.size() ; j < cnt1 ; j++) {
        Edge seg = (Edge) connections.elementAt(j);
        int x = this.edgeTypeWeight(seg);

        switch (x) {
        case 1:
        case 2:
        case 4:

          Vertex n1 = seg.start;
          Vertex n2 = seg.end;

          if (n1.hasLine() && n2.hasLine()) {
            Line line1 = n1.getLine();
            Line line2 = n2.getLine();

            float length1 = line1.getLength2();
            float length2 = line2.getLength2();
            float edgeLength = seg.getLength();

            matches = !(edgeLength > params.scoreBase * Math.min(length1, length2));

            if (matches) {

              if (line1 != null && line2 != null) {
                matches = true;
              } else {
                continue;
              }

              if (matches && (!checkSegmentIds || (line1.segmentId == line2.segmentId))) {
                matches = true;
              } else {
                continue;
              }

              if (matches && !line1.removed) {
                matches = true;
              } else {
                continue;
              }

              if (matches && !line2.removed) {
                matches = true;
              } else {
                continue;
              }

              boolean shortCurve1 = line1.getEffectiveLength() <
                                    lengthCutOff;
              boolean shortCurve2 = line2.getEffectiveLength() <
                                    lengthCutOff;
              int angle1 = line1.getAngleAt(n1);
              int angle2 = line2.getAngleAt(n2);
              int angleDiff = GeoMath.circularDistance360(angle2,
                  angle1);
              int allowedDiff = (shortCurve1 || shortCurve2) ? angleCutoffShort : angleCutoffLong;

              if (angleDiff > allowedDiff &&
                  Line.precedes(line1, line2)) {

                matches = true;
              } else {
                continue;
              }

              if (!this.canConnect(line1, line2, lines)) {
                continue;
              }

              if (!this.canConnect(line1, line2, added)) {
                continue;
              }

              int id1 = GraphCounter.getCount(lineCounter) + 1;
              GraphCounter.setCount(lineCounter, id1);

              Line line3 = new Line(line1, line2, seg,
                                                      id1, spineCounter);

              added.addElement(line3);
              ImageUtils.addAll(joinedLines, line3.start.edges);
              ImageUtils.addAll(joinedLines, line3.end.edges);

              cnt++;
            }
          }

          break;

        default:
        }
      }

      if (cnt > 0) {
        ImageUtils.addAll(lines, added);
        ImageUtils.addAll(connections, joinedLines);
      }

      edgeAdded = (cnt > 0);
    } while (edgeAdded);

    if (traceEnabled) {
      Logger.logMessage(new StringBuffer(decryptString(""))
          .append(np).append(decryptString("")).toString());
      Logger.logMessage(new StringBuffer(decryptString("")).append(relationships).append(decryptString(""))
          .append(lines.size()).toString());
    }
  }

  boolean canConnect(Line line1, Line line2, Vector joinedLines) {
    IntVector thisNew = ImageUtils.concatLists(line1.getPixelSet(),line2.getPixelSet());

    for (int i = 0, cnt=joinedLines.size() ; i < cnt ; i++) {
      Line l0 = (Line) joinedLines.elementAt(i);
      IntVector l0x = l0.getPixelSet();

      if (this.haveSameIndices(l0x, thisNew)) {
        return false;
      }
    }

    return true;
  }

  boolean haveSameIndices(IntVector v1, IntVector v2) {
    int sz = v1.size();

    if (sz != v2.size()) {
      return false;
    }

    for (int i = 0; i < sz; i++) {
      int element = v1.elementAt(i);

      int i1 = v2.indexOf(element);
      if (i1 < 0) {
        return false;
      }

    }

    return true;
  }

  public void relabel(int[] labels) {
    relabelAll(labels, this.lines, this.blobs);
  }

  public void relabelAll(int[] labels, Vector seg, Vector cells) {

    for (int i = 0, cnt1=seg.size() ; i < cnt1 ; i++) {
      Line cur = (Line) seg.elementAt(i);

      cur.flags.replaceElement(0, labels[cur.segmentId]);
      Vertex n = cur.start;
      n.flags.replaceElement(0, labels[cur.segmentId]);
      n = cur.end;
      n.flags.replaceElement(0, labels[cur.segmentId]);

      Vector segments = cur.getSegments();

      for (int k = 0, cnt2=segments.size() ; k < cnt2 ; k++) {
        n = (Vertex) segments.elementAt(k);
        n.flags.replaceElement(0, labels[cur.segmentId]);
      }
    }

    for (int i = 0, cnt1=cells.size() ; i < cnt1 ; i++) {
      Blob cell = (Blob) cells.elementAt(i);
      cell.flags.replaceElement(0, labels[cell.depth2]);
      Vector segments1 = cell.getChildren();

      for (int j = 0, cnt2 = segments1.size() ; j < cnt2 ; j++) {
        Vertex n = (Vertex) segments1.elementAt(j);
        n.flags.replaceElement(0, labels[cell.depth2]);
      }
    }
  }

  /**
   * Groups the nodes joined by the given edges with a disjoint-set structure
   */
    public int[] labelComponents(Vector segments) {
		DisjointSets u =
            new DisjointSets(countOf(segments) +
                             1);

		for (int k = 0, cnt = segments.size() ; k < cnt ; k++) {
			Edge seg = (Edge) segments.elementAt(k);
			int x1 = seg.start.weight;
			int x2 = seg.end.weight;

			int t1 = u.find(x1);
			int t2 = u.find(x2);

			if (t1 != t2) {
				u.unionOrdered(x1, x2);
			}
		}

		int[] v = this.rankOrder(u);

		return v;
	}

}
