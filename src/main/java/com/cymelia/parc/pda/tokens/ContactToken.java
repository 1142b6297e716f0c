/*
 * Joins two best-first searches over pathed objects into candidate tokens that span both, and
 * scores each by the shape of the polygon it encloses. search grows a start-side and an end-side
 * queue of SearchNode objects, expanding the side whose front node has the higher accumulated
 * cost, and pairs each new node with every node of the other queue through connect. connect
 * rejects pairs that share a source or whose anchors are offset too far. For the rest it builds
 * the chain, polygon and flags and constructs a ContactToken, whose constructor sets cost through
 * computeGeometry and computeCost. accept keeps tokens above good_enough and ends the search at
 * the first above exact; isLinkable and overlapRatio compare finished tokens.
 */
package com.cymelia.parc.pda.tokens;

import com.objectspace.jgl.DList;
import com.objectspace.jgl.DListIterator;
import com.cymelia.parc.pda.geometry.GeometryUtils;
import com.cymelia.parc.pda.geometry.Path;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.geometry.Polygon;
import com.cymelia.parc.pda.geometry.Pose;
import com.cymelia.parc.pda.math.FloatMath;
import com.cymelia.parc.pda.model.Node2;
import com.cymelia.parc.pda.relations.SupportL;
import com.cymelia.parc.pda.util.Logger;

import java.util.Enumeration;

/**
  * A chain joining a start search path and an end search path,
  * with the polygon it encloses and its cost.
  */
public class ContactToken extends ChainBuilder {
  static final long serialVersionUID = 207777777912788366L;
  /**
   * The area this token was built for, kept alongside the copy passed to the superclass.
   */
  public RangedToken cell;
  /**
   * Decay of the start search node, set by connect after construction because computeGeometry
   * resets it to zero.
   */
  public float startCost; 
  public float endCost; 
  /**
   * Sum of the absolute x and y offsets between the two anchors, as computed in connect.
   */
  public float weight;
  /**
   * Shape score from computeCost; higher is better, since accept keeps tokens whose cost exceeds
   * its thresholds.
   */
  public float cost;
  /**
   * Holds the end search node's anchor, because connect passes the anchors to the constructor in
   * swapped order.
   */
  public NestedToken startEnd;
  public NestedToken endEnd;
  public Polygon region;
  /**
   * Stays null until computePose runs, which accept and acceptLogged do before adding a token to
   * the results; isLinkable reads it.
   */
  public Pose pose;
  public Pathed link; // origin of the start search node

  public SearchNode startPath;
  public SearchNode endPath;
  public static boolean debug2 = false, verbose = false;
  /**
   * connectCount grows on every connect call, builtCount on every token built and searchCount on
   * every search call.
   */
  public static int countI = 0, connectCount = 0, builtCount = 0,
  searchCount = 0;
  /**
   * Accumulates the milliseconds spent in the constructor across all connect calls.
   */
  public static long totalTimeMillis = 0L;
  /**
   * Upper bound on the anchor offset weight in connect; for example, offsets of 2 and 2 give a
   * weight of 4, which exceeds 3.5 and drops the pair.
   */
  public static float maxOverlap = 3.5f; // point offset allowed.
  /**
   * Each search queue is cut back to this many nodes by dropping its lowest-cost tail.
   */
  public static int maxQueue = 20;
  public static float minRatio = 0.8f, maxRatio = 0.98f;

  public static ContactToken connect (SearchNode start, SearchNode end) {
    // Tries to join a start-side and an end-side search node, returning null when the pair is
    // unusable.
    ContactToken.connectCount++;
    NestedToken spes = start.anchor;
    NestedToken epes = end.anchor;
    if (debug2) {
      Logger.log(decode("")+start.toString() + " " +
        start.source.toString() + " " + 
        start.depth  + " " +
        start.decay + decode("")+end.toString() + " " + 
        end.source.toString() + " " + 
        end.depth  + " " +
        end.decay);
      spes.evaluate(0, TokenDisplay.colorMagenta);
      epes.evaluate(0, TokenDisplay.colorOrange);
    }
    DList epls = end.pathTokens;
    DList spls = start.pathTokens;
    DList ers = end.sortedSources;
    // Nodes that share any source object are not joined; samePath expects both lists sorted by
    // serial number.
    if (samePath(start.sortedSources, ers)) {
      if (debug2) {
        Logger.log(decode(""));
        spes.evaluateDefault(0);
        epes.evaluateDefault(0);
      }
      return null;
    }
    Offset offset = new Offset();

    TokenCosts.computeAngleBoundsPose((SimpleEndToken) spes, (SimpleEndToken) epes, false, offset);
    float ratio = 0f; 
    float dx = TokenCosts.distance(spes, epes);
    float length = start.getTotalLength()+end.getTotalLength();
    // Ratio stays 0 when the anchors are close relative to the combined path length (at most 5
    // percent), so the overlap test below cannot reject such pairs; it is also 0 whenever
    // RelatedToken.debugEnabled is set.
    if ((dx/length) > 0.05f) ratio = RelatedToken.debugEnabled 
      ? 0f : 1f;
    float weight = FloatMath.abs(offset.offsetX)+
        FloatMath.abs(offset.offsetY);
    if (ratio*weight>maxOverlap) {
      if (debug2) {
        Logger.log(decode("")  + weight + decode("") + maxOverlap);
        TokenDisplay.clearCommands(); spes.evaluateDefault(0);
        epes.evaluateDefault(0);
      }
      return null;
    }
    DList ppns = end.pathSources;
    DList spns = start.pathSources;
    Pathed lastOrg = end.origin;
    // The chain runs from the end side inward: the end node's sources reversed, then the end
    // origin, then the start node's sources. Clones keep the nodes' own lists unchanged.
    DList connection = (DList) ppns.clone();
    connection.reverse();
    connection.add(lastOrg);
    connection.splice(connection.size(), (DList) spns.clone());

    Polygon poly = ContactToken.buildPolygon(
      lastOrg, epls, spls);

    boolean[] top = ContactToken.buildFlags(
      lastOrg, epls, spls);

    builtCount++;
    // Only the constructor call is timed, which includes computeGeometry and so the cost
    // computation.
    long stim = System.currentTimeMillis();

    // The end anchor goes in as the constructor's start and the start anchor as its end, matching
    // a chain that begins on the end side.
    ContactToken url = new ContactToken(start.searchParams, connection, 
      poly, epes, spes, top);
    url.link = start.origin;
    url.startPath = start; url.endPath = end;
    long dtim2 = System.currentTimeMillis()-stim;
    totalTimeMillis += dtim2;

    // These must be set after construction, because computeGeometry zeroes both costs.
    url.startCost = start.decay;
    url.endCost = end.decay;
    url.weight = weight;
    if (debug2) {
      Logger.log(decode("")+ url.toString()+ decode("")+url.cost 
        + decode("")+url.startCost + decode("")+url.endCost);
      TokenDisplay.clearCommands(); spes.evaluateDefault(0);
      epes.evaluateDefault(0);
    }

    return url;
  }

  public ContactToken (RangedToken area, DList chain, Polygon poly, 
      NestedToken start, NestedToken end, boolean[] flags) {
    // computeGeometry must run last, since it reads region and the two anchor fields set just
    // above.
    super(area, chain, start, end);
    cell = area;
    region = poly;
    startEnd = start;
    endEnd = end;
    this.visitedFlags = flags;
    computeGeometry(false);
  }

  public void computePose() { pose = TokenCosts.bestOrientation(region); }

  public void logSelf() {
    Logger.write(decode("")+toString() + decode("") + getSupportCount()
          + decode("") + startCost + decode("") + endCost + decode("") + cost 
          + decode(""));
    getSupport().logSelf();
  }

  /**
   * Measures the polygon and derives cost from it. tobe only adds diagnostic logging of the anchor
   * offsets and the measurements.
   */
  public void computeGeometry (boolean tobe) {
    float[] bounds = new float[2];
    Polygon pl = region.leftSide();
    Polygon po = region.rightSide();
    // getExtent fills the two-element bounds array; index 0 gives the width term and index 1 the
    // height.
    region.getExtent(bounds);
    float w8 = FloatMath.abs(bounds[0]);
    float height = bounds[1];
    pl.getExtent(bounds);
    // Depth to the left is the negated first extent of the left side, and depth to the right is
    // the first extent of the right side taken as is.
    float leftDepth = -bounds[0];
    po.getExtent(bounds);
    float rightDepth = bounds[0];
    Point pe = region.back();
    Point pd = region.front();
    // d is the gap between the polygon's back and front points, and s and e are the lengths of the
    // edges leaving those points toward their neighbors.
    float d = GeometryUtils.distance(pe, pd);
    Point tl = region.neighbor(pe, 1);
    Point td = region.neighbor(pd, 0);
    float s = GeometryUtils.distance(pe, tl);
    float e = GeometryUtils.distance(pd, td);
    if (tobe) {
      Offset offset = new Offset();
      TokenCosts.computeAngleBoundsPose((SimpleEndToken) endEnd, (SimpleEndToken) startEnd, false, offset);
      TokenCosts.distance(endEnd, startEnd);
      float ratio = 1f; 
      float weight = ratio*(FloatMath.abs(offset.offsetX)+
          FloatMath.abs(offset.offsetY));
      Logger.log(decode("")  + ((SimpleEndToken) endEnd).getX4() + decode("") + ((SimpleEndToken) startEnd).getX4());
      Logger.log(decode("")  + offset.offsetX + decode("") + offset.offsetY );
      Logger.log(decode("")  + weight + decode("") + maxOverlap);
    }
    if (debug2||tobe) {
      Logger.log(decode("")  + w8 + decode("")+height + decode("") +
          leftDepth+ decode("") +rightDepth
          +decode("")+d);
    }
    cost = computeCost(w8, height, leftDepth, rightDepth, d, s,e, tobe);
    // Start and end costs are cleared here; connect restores them from the nodes' decay values.
    startCost = 0f; endCost = 0f;
  }

  /**
   * Merge walk over two lists sorted by ascending serial number that returns true on the first
   * element present in both. The side with the smaller serial number advances, and the walk stops
   * with false once either side runs out or either list is empty.
   */
  public static boolean samePath (DList ep1, DList ep2) {
    Enumeration epl = ep1.elements();
    Enumeration epf = ep2.elements();
    Object epe=null; Object epf2=null;
    if (epl.hasMoreElements() && epf.hasMoreElements()) {
      epe = epl.nextElement(); 
      epf2 = epf.nextElement(); 
    } else return false;
    while (true) {
      if (epe==null || epf2==null) return false;
      if (epe==epf2) {
        return true;
      } else if (((Node2)epe).getSerialNumber() 
          < ((Node2)epf2).getSerialNumber()) {
        if (epl.hasMoreElements()) epe = epl.nextElement(); else epe = null;
      } else {
        if (epf.hasMoreElements()) epf2 = epf.nextElement(); else epf2 = null;
      } 
    }
  }

  /**
   * Multiplies three factors: arc compares width with the larger side depth, 1-dis penalises a
   * long gap relative to height, and se compares the shorter end edge with the gap.
   */
  public float computeCost (float w8, float height, float leftDepth,
  float rightDepth, float d, float s, float e, boolean tobe) {

    // Example: w8 of 4 with depths 6 and 3 gives min(1, 4.5/6) = 0.75. The 0.0001 floor keeps zero
    // depths from dividing by zero.
    float arc = FloatMath.min(1, w8*1.125f / 
        (FloatMath.max(0.0001f, FloatMath.max(leftDepth, 
          rightDepth))));
    if (tobe) Logger.log(decode("")  + arc);
    float dis = d/height ;
    // The margin removed from the gap is twice baseScale or one hundredth of the height, whichever
    // is larger.
    float medge = FloatMath.max(TokenCosts.baseScale*2,
      height/100);
    if (tobe) Logger.log(decode("") + medge + decode("") 
      + (d-medge) + decode("") 
      + FloatMath.min(s,e)
      + decode("") 
      + FloatMath.min(s,e)/(d-medge) );
    // For a gap no wider than baseScale past the margin, se is 1 unless RelatedToken.debugEnabled
    // is set; the static field is read through a typed null, which Java allows.
    float se = ((d-medge) < TokenCosts.baseScale) ? ((RelatedToken)null).debugEnabled ? FloatMath.min(1, FloatMath.min(s,e)/(d-medge)) : 1 
    : FloatMath.min(1, FloatMath.min(s,e)/(d-medge));
    if (tobe) Logger.log(decode("") + d+ decode("") + s + decode("") + e 
        + decode("") + se);
    if (arc > 1) {
      if (tobe) Logger.log(decode("")  +arc + decode(""));
      return 0f;
    }
    // Example: arc 0.75, d 2 over height 10 (dis 0.2), and se 0.95/1.9 = 0.5 with a margin of 0.1
    // give 0.75*0.8*0.5 = 0.3.
    float answer = arc*(1-dis)*se;
    if (tobe) Logger.log(decode("")  +answer);
    return answer;
  }
                             
// orgs are pathed objects
  public static Polygon buildPolygon (Pathed fincNode, 
      DList epls, DList spls) {
    // Returns null when there is no origin to start from.
    if (fincNode == null) return null;
    Path final_path = new Path(fincNode.getPath());
    // These ends are captured once, so every duplicate-point test below compares against the
    // origin path's ends, not the growing outline.
    Point back = final_path.back();
    Point front = final_path.front();
    Path ptmp = null;
    NestedToken set=null;
    Pathed pphh=null;

    Enumeration epl = epls.elements();
    Enumeration epf = spls.elements();
    
    for (; epl.hasMoreElements(); ) {
      set = (NestedToken) epl.nextElement();
      pphh = (Pathed) set.getOwner();
      ptmp = new Path(pphh.getPath());
      // A token that is its owner's end anchor is appended in path order; any other token is
      // reversed first. A point within 1 of the origin front is dropped to avoid a repeated
      // vertex.
      if (set == pphh.getEndAnchor()) {
        if (GeometryUtils.distance(front, ptmp.back()) < 1) ptmp.removeLast();
        final_path.appendPath(ptmp);
      } else {
        if (GeometryUtils.distance(front, ptmp.front()) < 1) ptmp.removeFirst();
        ptmp.reverse();
        final_path.appendPath(ptmp);
      }
    }
    
    for (; epf.hasMoreElements(); ) {
      set = (NestedToken) epf.nextElement();
      pphh = (Pathed) set.getOwner();
      ptmp = new Path(pphh.getPath());
      // Start-side paths go through insertPath, reversed when the token is its owner's end anchor,
      // after dropping a point within 1 of the origin back.
      if (set == pphh.getEndAnchor()) {
        if (GeometryUtils.distance(back, ptmp.back()) < 1) ptmp.removeLast();
        ptmp.reverse();
        final_path.insertPath(ptmp);
      } else {
        if (GeometryUtils.distance(back, ptmp.front()) < 1) ptmp.removeFirst();
        final_path.insertPath(ptmp);
      }
    }
    return new Polygon(final_path);
  }

  /**
   * Builds one flag per chain entry, in the same order as the chain that connect builds. Example:
   * two end tokens and three start tokens give six flags, the origin at index 2, end tokens at 1
   * and 0, and start tokens at 3, 4 and 5.
   */
  public static boolean[] buildFlags (Pathed fincNode, 
      DList epls, DList spls) {
    boolean[] ansr = new boolean[epls.size()+spls.size()+1];
    int counter = epls.size();
    // The middle slot stands for the end origin and is always true.
    ansr[counter] = true;
    Pathed spe=null;

    Enumeration epl = epls.elements();
    Enumeration epf = spls.elements();
    NestedToken set=null;
    
    for (; epl.hasMoreElements(); ) {
      set = (NestedToken) epl.nextElement();
      spe = (Pathed) set.getOwner();
      counter--;
      // End-side tokens fill downward from the origin because their sources are reversed in the
      // chain; a flag is true when the token is its owner's end anchor.
      if (set == spe.getEndAnchor()) {
        ansr[counter] = true;
      } else ansr[counter] = false;
    }
    
    counter = epls.size();
    for (; epf.hasMoreElements(); ) {
      set = (NestedToken) epf.nextElement();
      spe = (Pathed) set.getOwner();
      counter++;
      // Start-side tokens fill upward, and a flag is true when the token is its owner's start
      // anchor.
      if (set == spe.getStartAnchor()) {
        ansr[counter] = true;
      } else ansr[counter] = false;
    }
    
    return ansr;
  }

  /**
   * Returns the accepted tokens in the order they were accepted. The loop stops early once a token
   * beats exact, or when both front costs have fallen to threshold or below.
   */
  public static DList search (Pathed start, RangedToken area, float threshold, 
      float good_enough, float exact) {
    Enumeration epl=null;
    SearchNode stmp=null;
    SearchNode pivot=null;
    DList sanchors = new DList();
    DList eanchors = new DList();
    DList plist = new DList();
    float gstart,gend;
    gstart = gend = 0; 
    searchCount++;
    // Both searches start from the same pathed object: the start side from its start anchor in the
    // given area, and the end side from its end anchor in the matching corner area.
    SearchNode snode = new SearchNode(start, area, 0);
    DList epls = new DList(); epls.add(snode);
    sanchors.add(start.getStartAnchor());
    float stcost = snode.accumulated;
    
    SearchNode enode = new SearchNode(start, cornerFor(area), 2);
    DList epfs = new DList(); epfs.add(enode);
    eanchors.add(start.getEndAnchor());
    float encost = enode.accumulated;
    
    // The two seed nodes are tried as a pair before any expansion.
    ContactToken zurl = ContactToken.connect(snode, enode);
    if (zurl!=null &&!zurl.sameLinks(plist)) {
      if (!debug2 && !verbose) {
        if (accept(zurl, plist, good_enough, exact)) return plist;
      } else {
        String logstring1 = new String(decode("")+snode.toString() +
              decode("") + enode.toString() + " " + zurl.cost);
        if (acceptLogged(zurl, plist, good_enough, exact, logstring1)) return plist;
      }
    }
    while (stcost > threshold || encost > threshold) {
      String logstring = null;
      
      // The side whose front node has the higher accumulated cost is expanded; ties go to the end
      // side.
      if (stcost > encost) {

        pivot = (SearchNode) epls.front();
        epls.remove(0);

        // The anchors already reached on this side are passed to expand, and each new node's
        // anchor is added to them.
        stmp = pivot.expand(sanchors);

        if (stmp==null) {
          // A node that cannot expand is dropped for good, and the side's cost becomes its next
          // front node's value, or zero once the queue is empty.
          if (epls.size()==0) {
            stcost = 0;
          } else {
            stcost = ((SearchNode)epls.front()).accumulated;
          }
        } else {
          sanchors.add(stmp.anchor);
          epl = epfs.elements();
          for (; epl.hasMoreElements();) {
            SearchNode other = (SearchNode) epl.nextElement();
            zurl = ContactToken.connect(stmp, other);
            if (zurl!=null) {
              if (!zurl.sameLinks(plist)) {
                if (!debug2 && !verbose) {
                  if (accept(zurl, plist, good_enough, exact)) return plist;
                } else {
                  logstring = new String(decode("")+stmp.toString() +
                    decode("") + other.toString() + " " + zurl.cost);
                  if (acceptLogged(zurl, plist, good_enough, exact, logstring)) return plist;
                }
              } else if (debug2) {
                Logger.log(decode("")+zurl.toString()+decode(""));
              }
            }
          }

          // The pivot goes back into the queue with its expansion, so it can be expanded again
          // later.
          insertSorted (pivot, epls);
          insertSorted (stmp, epls);
          stcost = ((SearchNode)epls.front()).accumulated;
          // The queue is sorted in descending order, so trimming the tail removes the lowest-cost
          // node.
          if (epls.size() > maxQueue) 
            epls.remove(epls.size()-1);
        }
        
      } else {
        
        pivot = (SearchNode) epfs.front();
        epfs.remove(0);

        stmp = pivot.expand(eanchors);
        if (stmp==null) {
          // Mirrors the start-side branch, with the end node always given to connect as its second
          // argument.
          if (epfs.size()==0) {
            encost = 0;
          } else {
            encost = ((SearchNode)epfs.front()).accumulated;
          }
        } else {
          eanchors.add(stmp.anchor);
          epl = epls.elements();
          for (; epl.hasMoreElements();) {
            SearchNode other = (SearchNode) epl.nextElement();
            zurl = ContactToken.connect(other, stmp);
            if (zurl!=null) {
              if (!zurl.sameLinks(plist)) {
                if (!debug2 && !verbose) {
                  if (accept(zurl, plist, good_enough, exact)) return plist;
                } else {
                  logstring = new String(decode("")+other.toString() +
                    decode("") + stmp.toString() + " " + zurl.cost);
                  if (acceptLogged(zurl, plist, good_enough, exact, logstring)) return plist;
                }
              } else if (debug2) {
                Logger.log(decode("")+zurl.toString()+decode(""));
              }
            }
          }

          insertSorted (pivot, epfs);
          insertSorted (stmp, epfs);
          encost = ((SearchNode)epfs.front()).accumulated;
          if (epfs.size() > maxQueue) 
            epfs.remove(epfs.size()-1);
        }
      } 

      if (debug2) {
        Logger.log(decode("")+ ((SearchNode)epls.front()).toString()+decode("")+((SearchNode)epls.front()).accumulated);
        TokenDisplay.displayList(epls);
        Logger.log(decode("")+ ((SearchNode)epfs.front()).toString()+decode("")+((SearchNode)epfs.front()).accumulated);
        TokenDisplay.displayList(epfs);
      }
   }
    
   return plist;
  }

  // keeps the list ordered by descending accumulated cost
  public static void insertSorted (SearchNode node, DList list) {
    // The node goes before the first entry with a lower cost, so equal costs keep arrival order.
    // Example: inserting 6 into 9, 5, 2 stops at 5, steps back onto it and gives 9, 6, 5, 2.
    float ds = node.accumulated;
    DListIterator epl = (DListIterator) list.elements();
    while (epl.hasMoreElements()) {
      if (ds > ((SearchNode) epl.nextElement()).accumulated) {
        // nextElement has already moved past the smaller entry, so retreat steps back onto it
        // before inserting in front of it.
        epl.retreat();
        list.insert(epl, node);
        return;
      }
    }
    list.add(node);
  }

  /**
   * A cost above exact adds the token and returns true, which ends the search. A cost above
   * good_enough only adds it. Either way the pose is computed first, because isLinkable needs it.
   */
  static boolean accept (ContactToken url, DList plist, float good_enough, float exact) {
    if (url!=null && url.cost > exact) {
      url.computePose();
      plist.add (url);
      return true;
    } else if (url!=null && url.cost > good_enough) {
      url.computePose();
      plist.add(url);
    }
    return false;
  }

  /**
   * Follows the same acceptance rules as accept, and additionally logs the token and its support
   * when debugging or verbose output is on.
   */
  static boolean acceptLogged (ContactToken url, DList plist, 
      float good_enough, float exact, String logstring) {
    if (url!=null && url.cost > exact) {
      url.computePose();
      plist.add (url);
      if (debug2||verbose) {
        Logger.log (decode("")+url.toString()+" "+logstring);
        url.logSelf();
        TokenDisplay.clearCommands();
      }
      return true;
    } else if (url!=null && url.cost > good_enough ) {
      url.computePose();
      plist.add (url);
      if (debug2||verbose) {
        Logger.log (decode("")+url.toString()+" "+logstring+"\n");
        url.logSelf();
        TokenDisplay.clearCommands();
      }
    }
    return false;
  }

  public static final RangedToken ORIGIN = makeCorner(0,0);
  public static final RangedToken ORIGIN_Y = makeCorner(0,1);
  public static final RangedToken ORIGIN_X = makeCorner(1,0);
  public static final RangedToken CORNER = makeCorner(1,1);

  /**
   * Builds an area token with the given start and end indices, shared through the four constants
   * above.
   */
  public static RangedToken makeCorner (int startIndex, int endIndex) {
    RangedToken corner = new RangedToken();
    corner.setName(decode(""));
    corner.setStartIndex(startIndex);
    corner.setEndIndex(endIndex);
    return corner;
  }

  /**
   * Picks a corner area from whether each index is zero. Example: start 0 and end 0 give ORIGIN_Y,
   * a nonzero start with end 0 gives ORIGIN, start 0 with a nonzero end gives CORNER, and both
   * nonzero give ORIGIN_X.
   */
  public static RangedToken cornerFor(RangedToken area) {
    if (area.getEndIndex() == 0) {
      if (area.getStartIndex() == 0) return ORIGIN_Y;
      return ORIGIN;
    } 
    if (area.getStartIndex() == 0) return CORNER;
    return ORIGIN_X;
  }

  /**
   * Returns true at the first other token in plist that this one does not clearly exceed in cost,
   * start cost or end cost. That token must also have a pose close to this one or the same support
   * items. Both tokens need their poses computed.
   */
  public boolean isLinkable (DList plist) {

    int ssize = getSupportCount();

    ContactToken url = null;

    if (TokenSet.traceEnabled) 
      Logger.log(decode("")+ this.toString() + decode("") 
          + plist.size());
    for (Enumeration epl = plist.elements();epl.hasMoreElements();) {
      if (TokenSet.traceEnabled && url != null) url.evaluateDefault(2);
      url = (ContactToken) epl.nextElement();

      if (TokenSet.traceEnabled) {
        url.evaluate(2, TokenDisplay.colorGreen);
        Logger.log (decode("")+ this.toString() + decode("") 
            + url.toString());
      }

      if (this == url) { 
        if (TokenSet.traceEnabled) Logger.log (decode("")+ this.toString() + decode("") 
          + url.toString());
        continue;
      }

      // A token whose cost is more than 0.02 above the other's is skipped; start and end costs
      // allow 0.05.
      if (cost > url.cost+.02f) { 
        if (TokenSet.traceEnabled) Logger.log (decode("")+ this.cost + decode("") 
           + url.cost);
        continue;
      }
      if (startCost > url.startCost+.05f) { 
        if (TokenSet.traceEnabled) Logger.log (decode("")+ this.startCost + decode("") 
           + url.startCost);
        continue;
      }
      if (endCost > url.endCost+.05f) { 
        if (TokenSet.traceEnabled) Logger.log (decode("")+ this.endCost + decode("") 
           + url.endCost);
        continue;
      }
      float pcost = Pose.weightedCost(pose, url.pose, 2, 0.5f, 1f, false);
      // Poses farther apart than 0.25 are tolerated only when both tokens rest on the same support
      // items.
      if (pcost > .25f && !SupportL.sameItems(getSupport(), url.getSupport())) {
        if (TokenSet.traceEnabled) Logger.log(decode("")
            + Pose.weightedCost(pose, url.pose, 2, 0.5f, 1f, true) + decode("") + 0.25f
            + decode(""));
        continue;
      }
      boolean trace = TokenSet.traceEnabled;
      if (trace) {
        Logger.log(decode("")+this.toString() + ""+ pose.getX3() 
                    + decode("") + pose.getY3() 
                    + decode("") + pose.getAngle() 
                    + decode("") + pose.getLength() 
                    + decode("") + pose.getScale() 
                    + "");
        Logger.log(decode("")+url.toString() + "" + url.pose.getX3() 
              + decode("") + url.pose.getY3() 
              + decode("") + url.pose.getAngle() 
              + decode("") + url.pose.getLength() 
              + decode("") + url.pose.getScale() 
               + "");
        Logger.log(decode("")+Pose.weightedCost(pose, url.pose, 2, 0.5f, 1f, true));
        Logger.log(decode(""));
        if (TokenSet.traceEnabled) TokenDisplay.clearCommands();
      }
      if (TokenSet.traceEnabled) url.evaluateDefault(2);
      return true;
    }
    if (TokenSet.traceEnabled) if (url != null) url.evaluateDefault(2);
    return false;
  }

  /**
   * Walks both supports in serial number order, summing sizes for each side and for shared items.
   * It returns the shared total over the larger side's total. Example: totals of 10 and 8 with 6
   * shared give min(0.6, 0.75) = 0.6.
   */
  public static float overlapRatio (TokenSet tok1, TokenSet tok2, boolean tobe) {
    CurvilinearObject so = null; CurvilinearObject so2 = null;
    int total1 = 0; int total2 = 0; int total3 = 0;
    
    Enumeration epl = tok1.getSupport().sortedElements();
    Enumeration epf = tok2.getSupport().sortedElements();

    if (epl.hasMoreElements()) so = 
         (CurvilinearObject) epl.nextElement();
    if (epf.hasMoreElements()) so2 = 
         (CurvilinearObject) epf.nextElement();
    
    String buf=null;
    for (; (so  != null) || (so2 != null); ) {
      
        // A shared object is counted in all three totals, and both walks advance.
        if (so == so2) { 
          total1 += so.getSize();
          total2 += so2.getSize();
          total3 += so.getSize();
          so = (CurvilinearObject) epl.nextElement();
          so2 = (CurvilinearObject) epf.nextElement();
        } else if (so == null) {
          total2 += so2.getSize();
          so2 = (CurvilinearObject) epf.nextElement();
        } else if (so2 == null) {
          total1 += so.getSize();
          so = (CurvilinearObject) epl.nextElement();
        } else if (so2.getSerialNumber() < so.getSerialNumber()) {
          total2 += so2.getSize();
          so2 = (CurvilinearObject) epf.nextElement();
        } else if (so.getSerialNumber() < so2.getSerialNumber()) {
          total1 += so.getSize();
          so = (CurvilinearObject) epl.nextElement();
        } else {
          buf = decode("");
          Logger.log(buf);
        }

        if (tobe) {
          if ((so != null)&&(so2 != null)) {
            Logger.log(decode("")+so.toString()+" "+total1+decode("")+so2.toString()+" "+total2+decode("")+total3);
          } else if ((so != null)) {
            Logger.log(decode("")+so.toString()+" "+total1+decode("")+total2+decode("")+total3);
          } else if ((so2 != null)) {
            Logger.log(decode("")+total1+decode("")+so2.toString()+total2+decode("")+total3);
          } else {
            buf = decode("")+total1+decode("")+total2+decode("")+total3;
            Logger.log(buf);
          }
        }
    }
    if (tobe)
      Logger.log(decode("")+total1+decode("")+total2+decode("")+total3);
      return FloatMath.min((float)total3/total1, 
                     (float) total3/total2);
  }

  // XOR-decodes a string constant with a five-value key
  private static String decode (String s) {
    // Works on a copy of the characters, so the argument string is unchanged.
    char[] cs = s.toCharArray();
    int length = cs.length;
    int i = 0;
    do {
      int key;
      switch (i % 5) {
        case 0: key = 33; break;
        case 1: key = 69; break;
        case 2: key = 101; break;
        case 3: key = 83; break;
        default: key = 32; break;
      }
      cs[i] = (char) (cs[i] ^ key);
      i++;
    } while (i < length);
    return new String(cs);
  }
}
