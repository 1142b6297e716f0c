/*
 * Groups bitmap objects into curvilinear rivers and joins rivers whose ends line up. The members
 * of a river are pooled into one point list, and computePose fits a pose to it. End tokens, a
 * bounding box and an angle-ordered member list are then built from that pose, in that order,
 * because each of them reads the pose. Candidate river pairs are scored by riverDistance, where
 * higher means a better join, and are merged greedily through bestPair until no score reaches
 * minSupport; each merge moves the members' support roles to the new river. Rivers can also grow
 * through rebuild, which admits linked neighbours that pass fitScore, and can be split by
 * computeRidgeRivers at gaps found in a histogram of link distances.
 */
package com.cymelia.parc.pda.tokens;

import com.objectspace.jgl.DList;
import com.objectspace.jgl.OrderedSet;
import com.objectspace.jgl.OrderedSetIterator;
import com.objectspace.jgl.algorithms.Sorting;
import com.cymelia.parc.pda.clustering.ClusterMerge;
import com.cymelia.parc.pda.geometry.BoundingBoxDelegate;
import com.cymelia.parc.pda.geometry.GeometryUtils;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.geometry.Pose;
import com.cymelia.parc.pda.geometry.RiverPoint;
import com.cymelia.parc.pda.math.FloatMath;
import com.cymelia.parc.pda.math.Plotter;
import com.cymelia.parc.pda.math.SignalOps;
import com.cymelia.parc.pda.model.Node2;
import com.cymelia.parc.pda.relations.BORiverSupportRole;
import com.cymelia.parc.pda.relations.BitmapObjectVoronoiRidgeSegmentLink;
import com.cymelia.parc.pda.relations.Role;
import com.cymelia.parc.pda.util.Logger;
import com.cymelia.parc.pda.util.PdaUtils;

import java.util.Enumeration;

public class BORiver extends CurvilinearObject
{

  /**
   * Nesting level: 1 by default, while the rivers split off by computeRidgeRivers are set to 0.
   */
  public int level = 1;

  public DList members; // of BitmapObject
  /**
   * Filled by computeSavedStates with a copy of members from which every object that fell into one
   * of the split-off sibling rivers has been removed.
   */
  public DList savedMembers;
  /**
   * Filled by computeSavedStates with a copy of the sibling rivers produced by computeRidgeRivers.
   */
  public DList savedLinks;
  /**
   * Last and first member after sorting by AngleComparator; both the constructor and rebuild reset
   * them.
   */
  public BitmapObject lastPiece;
  public BitmapObject firstPiece;

  public static boolean traceEnabled = false;
  /**
   * When set, fitScore logs its inputs and which of its tests decided the result.
   */
  public static boolean logFits = false;
  public static float ratioLimit = 3.0f;
  public static float minRatio = 0.50f;
  public static float maxRatio = 1.5f; // largest allowed offset, as a
                                       // proportion of the distance
  public static float sideTolerance = 0.4f; // largest allowed mean offset, as a
                                            // proportion of the distance
  public static float lowFactor = 0.45f; // offsets all below this proportion
                                         // of the distance count as a fit
  public static float minSupport = 0.6f; // minimum pair score to merge two
                                         // rivers
  public static float minMatch = 0.6f; // minimum score to form canonical pair

  /**
   * refineRivers replaces this with a copy of the initial pairs, and rewirePairs appends to it.
   * Being static, it is shared by every run.
   */
  public static DList pairCache = new DList(); // pairs seen during incremental merging

  public BORiver(DList s)
  {
    super();
    members = s;
    // The pose must come first because the end tokens, the bounding box and the sort comparator
    // are all derived from it. The list passed in is kept as members, not copied, and is reordered
    // by the sort. It must hold at least one object, since the first and last pieces are read
    // after sorting.
    computePose();
    SimpleEndToken[] ends = SimpleEndToken.makeEndTokens(pose);
    startToken = ends[0];
    startToken.setOwner(this);
    endToken = ends[1];
    endToken.setOwner(this);
    boundingBox = new BoundingBoxDelegate(pose);
    AngleComparator ax = new AngleComparator(pose);
    Sorting.sort(members, ax);
    firstPiece = (BitmapObject) members.at(0);
    lastPiece = (BitmapObject) members.at(members.size() - 1);
  }

  /**
   * Writes the river, its end and start tokens, then all members on one line, then each role found
   * by the relation lookup through that role's own logSelf.
   */
  public void logSelf()
  {
    Logger.log(toString() + decode("") + endToken.toString() + decode("")
        + startToken.toString() + decode(""));
    for (Enumeration e = members.elements(); e.hasMoreElements();) {
      BitmapObject bo = (BitmapObject) e.nextElement();
      Logger.write(" " + bo.toString());
    }
    Logger.log("");
    OrderedSet roles = findRelationsOfType(decode(""));
    if (roles != null) {
       for (Enumeration e = roles.elements(); e.hasMoreElements();) {
         Role r = (Role) e.nextElement();
         r.logSelf();
       }
    }
  }

  public DList getMembers()
  {
    return members;
  }

  /**
   * test matching fit of piece to prolongation of b
   */

  public static int fitScore(Bounded b, float distance, BitmapObject s)
  {
    // Decides whether piece s lies along the axis of b. Each outline point (the outer polygon if
    // present, else the pose corners) is measured against a line through b's origin at angle
    // getX4, giving a signed side offset with y flipped to point up. The result is 0 for a fit and
    // 1 for a rejection; the limits scale with distance.
    float min = 99999.0f;
    float max = -999999.0f;
    float sum = 0.0f;
    float high;
    float co1, co0;
    if (logFits)
      Logger.log(decode("") + s.toString() + decode("") + b.toString() + decode("")
          + distance);
    co1 = FloatMath.cos(b.getX4());
    co0 = FloatMath.sin(b.getX4());
    DList corners;
    if (s.getOuterPolygon() != null) {
      corners = s.getOuterPolygon().copyPoints();
    } else {
      corners = s.getPose().getCorners();
    }
    float count = corners.size();
    for (Enumeration e = corners.elements(); e.hasMoreElements();) {
      Point p = (Point) e.nextElement();
      /* sweep into local coordinates */
      /* join vector to origin */
      float ddx = p.getX3() - b.getX();
      float ddy = b.getY() - p.getY3(); // y coordinate flipped
      // take difference of join vector and facing of
      // bitmap object
      float offf = ddx * co0 - ddy * co1;
      // keep running min and max
      min = FloatMath.min(offf, min);
      max = FloatMath.max(offf, max);
      sum += offf;
    }
    // test running min and max against the distance
    high = FloatMath.max(FloatMath.abs(min), FloatMath.abs(max));
    // Example with distance 10: a largest offset of 4 is below 4.5 and fits at once, while 16
    // exceeds 15 and fails. Between those two limits the mean offset decides: 5 exceeds 4 and
    // fails, while 3 fits.
    if (high < lowFactor * distance) {
      if (logFits)
        Logger.log(decode("") + min + decode("") + max + decode(""));
      return 0;
    }
    if (high > maxRatio * distance) {
      if (logFits)
        Logger.log(decode("") + min + decode("") + max + decode(""));
      return 1;
    }
    /* compute mean Y */
    float mean = sum / count;
    if (FloatMath.abs(mean) > sideTolerance * distance) {
      if (logFits)
        Logger.log(decode("") + mean + decode("")
            + distance + decode("") + sideTolerance + decode("") + distance * sideTolerance + decode(""));
      return 1;
    }
    if (logFits)
      Logger.log(decode(""));
    return 0;
  }

  /**
   * Links every current member to this river with a new BORiverSupportRole; the role objects are
   * not kept here.
   */
  public void attachSupports()
  {
    for (Enumeration s = members.elements(); s.hasMoreElements();) {
      BitmapObject bo = (BitmapObject) s.nextElement();
      new BORiverSupportRole(bo, this);
    }
  }

  /**
   * Pools the outline points of all members (each member's outer polygon, else its bounding box
   * corners) and fits one pose to the whole path.
   */
  public Pose computePose()
  {
    float length = 0.0f;
    float count = 0.0f;
    DList os = new DList();
    for (Enumeration e = members.elements(); e.hasMoreElements();) {
      BitmapObject bo = (BitmapObject) e.nextElement();
      if (bo.getOuterPolygon() != null) {
        DList corners = bo.getOuterPolygon().copyPoints();
        os = PdaUtils.appendList(os, (DList) corners.clone());
      } else {
        os = PdaUtils.appendList(os, bo.getBoundingBox().getCorners());
      }
    }
    pose = Pose.fromPath(os);
    // An existing end token's angle re-orients the fitted pose, so a rebuilt river keeps the
    // direction its old tokens defined; without an end token the fitted orientation stands.
    if (endToken != null)
      pose.turnTo(((SimpleEndToken) endToken).getAngle());
    if (getPath() != null) {
      for (Enumeration e = getPath().iterator(); e.hasMoreElements();) {
        RiverPoint p = (RiverPoint) e.nextElement();
        length += p.getLength();
        count += 1;
      }
      // Scaled length becomes the mean RiverPoint length along the path, so lengths 4, 6 and 8
      // give 6. riverDistance, collectPairsIndexed and rebuild use it as the river's local scale.
      pose.setScaledLength(length / count);
    }
    return pose;
  }

  public static float riverDistance(BORiver a, BORiver b)
  {
    return riverDistance(a, b, false);
  }

  /**
   * Join score for two rivers, the product of an alignment term fit3 and a gap term fit4, where
   * higher is better and mergeStep compares it to minSupport.
   */
  public static float riverDistance(BORiver a, BORiver b, boolean logIt)
  {
    float res = 1.0f;
    float[] dist = new float[1];
    float fit1, fit2;
    /* stop trouble with containment */
    if (GeometryUtils.poseContainsPoints(a.getPose(), b.getPose(), 0.2f)
        || GeometryUtils.poseContainsPoints(b.getPose(), a.getPose(), 0.2f)) {
      if (logIt)
        Logger.log(decode(""));
      return 1.0f;
    }
    fit1 = pathDistance(a, b, dist, logIt);
    fit2 = dist[0];
    // Path ratio fit1 is scaled by 10: a ratio of 0.02 gives 0.8, and any ratio of 0.1 or more
    // gives 0.
    float fit3 = FloatMath.max(0.0f, 1.0f - 10.0f * (fit1));
    float extra = FloatMath.max(0.0f, fit2 - a.pose.getLength() - b.pose.getLength());
    float localfit = (a.pose.getScaledLength() + b.pose.getScaledLength()) / 2.0f;
    float gap = FloatMath.max(0.0f, extra - localfit);
    // Gap beyond the combined lengths, less one local scale, is penalised. Example: lengths 20 and
    // 30 with path distance 60 give extra 10; scaled lengths 4 and 6 give localfit 5 and gap 5, so
    // fit4 is 0.5. With fit3 0.8 the result is 0.4.
    float fit4 = FloatMath.max(0.0f, 1.0f - (gap / localfit) / 2.0f);
    res = fit3 * fit4 * 1.0f;
    if (logIt)
      Logger.log(decode("") + fit1 + decode("")
          + fit3 + decode("") + extra + decode("") + localfit + decode("")
          + fit4);
    return res;
  }

  public static float pathDistance(BORiver a, BORiver b, float[] dist,
      boolean log)
  {
    Pose pa = a.pose;
    Pose pb = b.pose;
    float fit1;
    float fit2;
    // Returns the lower of the path ratios for the poses as given and with one of them reversed,
    // leaving in dist[0] the distance belonging to the returned ratio.
    float wait1 = Pose.pathRatio(pa, pb, dist, log);
    float fit = dist[0];
    // Only one reversal is tried: pb is reversed when a's scaled length times 1.5 exceeds b's
    // length (scaled length 10 against length 12 gives 15 > 12), otherwise pa is reversed under
    // the mirrored test.
    if (pa.getScaledLength() * 1.5f > pb.getLength()) {
      fit1 = Pose.pathRatio(pa, pb.inverted(), dist, log);
      fit2 = dist[0];
      if (fit1 < wait1)
        return fit1;
      else {
        // The trial call overwrote dist[0], so the distance of the unreversed comparison is
        // restored.
        dist[0] = fit;
        return wait1;
      }
    } else if (pb.getScaledLength() * 1.5f > pa.getLength()) {
      fit1 = Pose.pathRatio(pa.inverted(), pb, dist, log);
      fit2 = dist[0];
      if (fit1 < wait1)
        return fit1;
      else {
        dist[0] = fit;
        return wait1;
      }
    }
    return wait1;
  }

  /**
   * tests whether the shorter river lies within half the length of the
   * longer one along its axis
   */

  public static boolean isContained(BORiver a, BORiver b)
  {
    // Works on corners only, with no test across the axis.
    Pose ap, bp, temp;
    ap = a.getPose();
    bp = b.getPose();
    Point np = new Point();
    // Swaps so that ap is always the shorter pose.
    if (ap.getLength() > bp.getLength()) {
      temp = ap;
      ap = bp;
      bp = temp;
    }
    // For a longer pose of length 40 the limit is 20: any corner of the shorter pose more than 20
    // along the longer pose's local x axis means it is not contained.
    float blim = bp.getLength() / 2.0f;
    for (Enumeration e = ap.getCorners().elements(); e.hasMoreElements();) {
      Point p = (Point) e.nextElement();
      GeometryUtils.toLocalFrame(bp, p, np);
      float aa = FloatMath.abs(np.getX3());
      if (aa > blim)
        return false;
    }
    return true;
  }

  /**
   * Builds scored pairs of rivers that share a supporting object; rivs here holds bitmap objects,
   * and every role on them is cast to BORiverSupportRole.
   */
  public static DList collectPairs(DList rivs)
  {
    DList ps = new DList();
    for (Enumeration e = rivs.elements(); e.hasMoreElements();) {
      BitmapObject bo = (BitmapObject) e.nextElement();
      OrderedSet roles = bo.findRelationsOfType(decode(""));
      // An object needs at least two roles to support two different rivers.
      if (roles != null && roles.size() > 1) {
        for (OrderedSetIterator e1 = (OrderedSetIterator) roles.elements(); e1
            .hasMoreElements();) {
          BORiverSupportRole rs1 = (BORiverSupportRole) e1.nextElement();
          BORiver r1 = (BORiver) rs1.getTarget();
          // Cloning the iterator starts the inner scan just after the current role, so each
          // combination of two roles is visited once.
          OrderedSetIterator e2 = (OrderedSetIterator) e1.clone();
          for (; e2.hasMoreElements();) {
            BORiverSupportRole rs2 = (BORiverSupportRole) e2.nextElement();
            BORiver r2 = (BORiver) rs2.getTarget();
            if (r1 == r2)
              continue;
            // hasPair is order-sensitive, so the duplicate check uses the order chosen by
            // orderPredicate.
            if (Node2.orderPredicate.execute(r1, r2)) {
              if (hasPair(ps, r1, r2))
                continue;
              float fi = riverDistance(r1, r2);
              ps.add(new BORiverPair(r1, r2, fi));
            } else {

              if (hasPair(ps, r2, r1))
                continue;
              float fi = riverDistance(r1, r2);
              ps.add(new BORiverPair(r1, r2, fi));
            }
          }
        }
      }
    }
    return ps;
  }

  public static boolean hasPair(DList ps, BORiver r1, BORiver r2)
  {
    // Linear scan by identity: a stored (r2, r1) does not match (r1, r2).
    for (Enumeration e3 = ps.elements(); e3.hasMoreElements();) {
      BORiverPair bp = (BORiverPair) e3.nextElement();
      if (bp.first == r1 && bp.second == r2)
        return true;
    }
    return false;
  }

  public static DList mergeRivers(DList rivs, DList mergeList)
  {
    return mergeRivers(rivs, mergeList, false);
  }

  /**
   * Repeats mergeStep until it returns null, keeping mergeList, which is edited in place, in step
   * with each merge.
   */
  public static DList mergeRivers(DList rivs, DList mergeList, boolean logIt)
  {
    BORiver[] a = new BORiver[1];
    BORiver[] r = new BORiver[2];
    while (true) {
      if (rivs == null) {
        return mergeList;
      }
      // mergeStep fills a[0] with the merged river and r with the two rivers it replaced.
      rivs = mergeStep(rivs, a, r);
      if (rivs != null) {
        mergeList.remove(r[0]);
        mergeList.remove(r[1]);
        mergeList.add(a[0]);
        // Shows the two inputs in green and the result in blue, then restores default display.
        if (logIt) {
          r[0].evaluate(2L, TokenDisplay.colorGreen);
          r[1].evaluate(2L, TokenDisplay.colorGreen);
          a[0].evaluate(2L, TokenDisplay.colorBlue);
          Logger.log(decode("") + r[0].toString() + " "
              + r[1].toString() + decode("") + a[0].toString());
          TokenDisplay.clearCommands();
          r[0].evaluateDefault(2L);
          r[1].evaluateDefault(2L);
          a[0].evaluateDefault(2L);
        }
      } else {
        return mergeList;
      }
    }
  }

  public static DList mergeStep(DList rivs, BORiver[] a, BORiver[] r)
  {
    rivs.elements();
    // An empty candidate list ends merging; this check must come before bestPair, which returns
    // null for an empty list.
    if (rivs.size() == 0)
      return null;
    BORiverPair bp = bestPair(rivs);
    // Greedy: each step merges only the highest-scoring pair, and only if that score reaches
    // minSupport, 0.6 by default.
    if (bp.distance < minSupport)
      return null;
    BORiver ra = bp.first;
    BORiver rb = bp.second;
    r[0] = ra;
    r[1] = rb;
    DList ns = PdaUtils.mergeExcluding(ra.members, rb.members);
    a[0] = new BORiver(ns);
    // Roles must be moved before collectPairs runs, since it forms the new pairs from the roles
    // held by the merged members.
    reassignSupports(ns, ra, rb, a[0]);
    // Pairs touching either old river are discarded, and fresh pairs found through the merged
    // members are added in front of the survivors.
    DList cands = dropPairs(rivs, ra, rb);
    return PdaUtils.appendList(collectPairs(ns), cands);
  }

  public static DList dropPairs(DList rivs, BORiver ra, BORiver rb)
  {
    // Keeps only the pairs in which neither end is ra or rb.
    DList res = new DList();
    for (Enumeration e = rivs.elements(); e.hasMoreElements();) {
      BORiverPair bp = (BORiverPair) e.nextElement();
      if (bp.first == ra || bp.first == rb)
        continue;
      if (bp.second == ra || bp.second == rb)
        continue;
      res.add(bp);
    }
    return res;
  }

  public static BORiverPair bestPair(DList pairs)
  {
    BORiverPair best = null;
    // The very low start value lets any real score win. Ties keep the earliest pair, and an empty
    // list returns null.
    float bestVal = -21000000.0f;
    for (Enumeration e = pairs.elements(); e.hasMoreElements();) {
      BORiverPair pair = (BORiverPair) e.nextElement();
      if (pair.distance > bestVal) {
        best = pair;
        bestVal = pair.distance;
      }
    }
    return best;
  }

  public static void reassignSupports(DList ns, BORiver ra, BORiver rb,
      BORiver ar)
  {
    // Every object in ns loses its roles pointing at ra or rb and gains one role for the merged
    // river ar, whether or not it had a role before.
    for (Enumeration e = ns.elements(); e.hasMoreElements();) {
      BitmapObject bo = (BitmapObject) e.nextElement();
      OrderedSet roles = bo.findRelationsOfType(decode(""));
      if (roles != null) {
        for (Enumeration e1 = roles.elements(); e1.hasMoreElements();) {
          BORiverSupportRole role = (BORiverSupportRole) e1.nextElement();
          BORiver ser = (BORiver) role.getTarget();
          if (ser == ra || ser == rb) {
            bo.removeRelation(role);
          }
        }
      }
      new BORiverSupportRole(bo, ar);
    }
  }

  /**
	 * river building protocol - computes the initial pairs,
	 * then merges them incrementally
	 */

  public static DList refineRivers(DList rivs)
  {
    // rivs serves both as the source of the initial pairs and as the list that mergeLoop edits and
    // returns.
    DList init = initialRivers(rivs);
    // The cache receives a copy, so later additions by rewirePairs do not grow the candidate list.
    pairCache = (DList)init.clone();
    return mergeLoop(init, rivs);
  }

  public static DList initialRivers(DList rivs)
  {
    // The spatial index spans the display's width and height.
    return collectPairsIndexed(rivs,
        new SpatialIndex(TokenDisplay.getWidth(), TokenDisplay.getHeight()));
  }

  public static DList collectPairsIndexed(DList rivs, SpatialIndex in)
  {
    // Pairs rivers whose end anchors lie near each other. Each anchor is inserted into the index
    // and then queried against it.
    DList ss = CurvilinearObject.collectAnchors(rivs);
    DList ps = new DList();
    in.insertAll(ss);
    for (Enumeration e = ss.elements(); e.hasMoreElements();) {
      SimpleEndToken ta = (SimpleEndToken) e.nextElement();
      BORiver ra = (BORiver) ta.getOwner();
      // The search radius is four times the owning river's scaled length, so scaled length 5 gives
      // 20.
      DList ts = in.query(ta, ra.pose.getScaledLength() * 4.0f,
          SpatialIndex.allLevels);
      for (Enumeration e1 = ts.elements(); e1.hasMoreElements();) {
        SimpleEndToken tb = (SimpleEndToken) e1.nextElement();
        BORiver rb = (BORiver) tb.getOwner();
        if (ra == rb)
          continue;
        if (Node2.orderPredicate.execute(ra, rb)) {
          // Each river has two anchors, so the same pair can turn up more than once; the ordered
          // hasPair check drops repeats.
          if (hasPair(ps, ra, rb))
            continue;
          // Pairs in which the shorter river lies within the longer one's half-length span never
          // become candidates.
          if (isContained(ra, rb))
            continue;
          float fi = riverDistance(ra, rb);
          // Only scores of at least minMatch, 0.6 by default, are kept.
          if (fi >= minMatch)
            ps.add(new BORiverPair(ra, rb, fi));
        } else {
          if (hasPair(ps, rb, ra))
            continue;
          if (isContained(ra, rb))
            continue;
          float fi = riverDistance(ra, rb);
          if (fi >= minMatch)
            ps.add(new BORiverPair(rb, ra, fi));
        }
      }
    }
    return ps;
  }

  public static DList mergeLoop(DList rivs, DList mergeList)
  {
    BORiver[] a = new BORiver[1];
    BORiver[] r = new BORiver[2];
    while (true) {
      if (rivs == null) {
        return mergeList;
      }
      // Unlike mergeRivers, each step rewires the existing pairs to the merged river instead of
      // collecting new pairs from support roles, so only rivers already paired can be joined
      // later.
      rivs = mergeStepChecked(rivs, a, r);
      if (rivs != null) {
        mergeList.remove(r[0]);
        mergeList.remove(r[1]);
        mergeList.add(a[0]);
      } else {
        return mergeList;
      }
    }
  }

  /**
   * When set, each merge logs its pair and shows the merged river in orange.
   */
  public static boolean debugMerge = false;

  public static DList mergeStepChecked(DList rivs, BORiver[] a, BORiver[] r)
  {
    rivs.elements();
    if (rivs.size() == 0)
      return null;
    BORiverPair bp = bestPair(rivs);
    if (bp.distance < minSupport)
      return null;
    BORiver ra = bp.first;
    BORiver rb = bp.second;
    r[0] = ra;
    r[1] = rb;
    DList ns = PdaUtils.mergeExcluding(ra.members, rb.members);
    a[0] = new BORiver(ns);
    reassignSupports(ns, ra, rb, a[0]);
    // rewirePairs replaces the step that mergeStep performs with dropPairs and collectPairs.
    DList cands = rewirePairs(rivs, ra, rb, a[0]);
    if (debugMerge) {
      bp.logSelf();
      a[0].evaluate(2L, TokenDisplay.colorOrange);
      TokenDisplay.clearCommands();
      a[0].evaluateDefault(2L);
    }
    return cands;
  }

  public static float alignTolerance = 0.5f;

  public static DList rewirePairs(DList rivs, BORiver ra, BORiver rb, BORiver ar)
  {
    DList res = new DList();
    BORiverPair newPair = null;
    for (Enumeration e = rivs.elements(); e.hasMoreElements();) {
      BORiverPair bp = (BORiverPair) e.nextElement();
      // Pairs touching neither merged river are kept unchanged, and the pair that was just merged
      // is dropped.
      if (bp.first == ra || bp.first == rb || bp.second == ra || bp.second == rb) {
        if ((bp.first == ra && bp.second == rb)
            || (bp.first == rb && bp.second == ra)) {
          // merge pair
        } else {
          // The merged river takes the place of whichever end was ra or rb; the pair is rescored
          // against ar and stored in orderPredicate order.
          if (bp.first == ra || bp.first == rb) {
            // add 1
            if (Node2.orderPredicate.execute(ar, bp.second))
              newPair = new BORiverPair(ar, bp.second, riverDistance(ar,
                  bp.second));
            else
              newPair = new BORiverPair(bp.second, ar, riverDistance(ar,
                  bp.second));
            res.add(newPair);
          }
          if (bp.second == ra || bp.second == rb) {
            // add 2
            if (Node2.orderPredicate.execute(ar, bp.first))
              newPair = new BORiverPair(ar, bp.first, riverDistance(ar,
                  bp.first));
            else
              newPair = new BORiverPair(bp.first, ar, riverDistance(ar,
                  bp.first));
            res.add(newPair);
          }
        }
      } else {
        res.add(bp);
      }
      // Rewired pairs are also recorded in pairCache.
      if (newPair != null) {
        pairCache.add(newPair);
      }
    }
    return res;
  }

  public static void refreshAll(DList rivers)
  {
    // Rebuilds rivers in list order. A piece can be admitted by more than one river, since rebuild
    // checks only its own members.
    for (Enumeration e = rivers.elements(); e.hasMoreElements();) {
      BORiver r = (BORiver) e.nextElement();
      r.rebuild();
    }
  }

  public void rebuild()
  {
    // The acceptance distance and the fit axis come from the pose before any additions, because
    // the pose is only recomputed after the scan.
    float dist = getPose().getScaledLength();
    DList added = new DList();
    for (Enumeration e = members.elements(); e.hasMoreElements();) {
      BitmapObject start = (BitmapObject) e.nextElement();
      OrderedSet roles = start.findRelationsOfType(decode(""));
      if (roles != null) {
        for (Enumeration e1 = roles.elements(); e1.hasMoreElements();) {
          BitmapObjectVoronoiRidgeSegmentLink link = (BitmapObjectVoronoiRidgeSegmentLink) e1
              .nextElement();
          BitmapObject bo = (BitmapObject) link.getTarget();
          // Pieces already in this river, or admitted earlier in this same pass, are skipped.
          if (members.contains(bo) || added.contains(bo))
            continue;

          // A neighbour is admitted only if its ridge link is shorter than the scaled length and
          // fitScore reports a fit (0) against this river's axis.
          if (link.getDistance() < dist && fitScore(this, dist, bo) == 0) {
            added.add(bo);
            new BORiverSupportRole(bo, this);
          }
        }
      }
    }
    members = PdaUtils.appendList(members, added);
    // computePose runs while the old end token still exists, so the new pose is turned to the old
    // end angle before new tokens are made from it.
    computePose();
    SimpleEndToken[] ends = SimpleEndToken.makeEndTokens(pose);
    startToken = ends[0];
    startToken.setOwner(this);
    endToken = ends[1];
    endToken.setOwner(this);
    boundingBox = new BoundingBoxDelegate(pose);
    AngleComparator ax = new AngleComparator(pose);
    Sorting.sort(members, ax);
    firstPiece = (BitmapObject) members.at(0);
    lastPiece = (BitmapObject) members.at(members.size() - 1);
  }

  /**
   * for each river compute its sibling complete rivers and save
   */

  public static DList computeSavedStates(DList rivers)
  {
    // Returns all sibling rivers from every input river, and on each river sets savedLinks and
    // savedMembers.
    DList sibs = new DList();
    for (Enumeration e = rivers.elements(); e.hasMoreElements();) {
      BORiver r = (BORiver) e.nextElement();
      DList siblings = r.computeRidgeRivers(false);
      r.savedLinks = (DList) siblings.clone();
      r.savedMembers = (DList) r.members.clone();
      for (Enumeration e1 = siblings.elements(); e1.hasMoreElements();) {
        BORiver r2 = (BORiver) e1.nextElement();
        for (Enumeration e2 = r2.members.elements(); e2.hasMoreElements();) {
          BitmapObject b = (BitmapObject) e2.nextElement();
          // Removes each object claimed by a sibling, so savedMembers keeps only the pieces left
          // outside every split.
          r.savedMembers.remove(b);
        }
      }
      sibs = PdaUtils.appendList(siblings, sibs);
    }
    return sibs;
  }

  /**
   * Members must be nonempty and are walked in their angle-sorted order. Only links from each
   * member to the very next member are counted.
   */
  public DList computeRidgeRivers(boolean logIt)
  {
    Enumeration e = members.elements();
    float running = 0.0f;
    float[] series = new float[100];
    float length = getPose().getScaledLength();
    int size;
    DList rivers = new DList();
    DList current = new DList();
    BitmapObject before;
    BitmapObject sec = (BitmapObject) e.nextElement();
    // scan along object computing histogram of diameter between
    // neighbouring pieces; the slot is 10 x log2 of the link distance
    while (e.hasMoreElements()) {
      before = sec;
      sec = (BitmapObject) e.nextElement();
      OrderedSet roles = before.findRelationsOfType(decode(""));
      if (roles != null) {
        for (Enumeration e1 = roles.elements(); e1.hasMoreElements();) {
          BitmapObjectVoronoiRidgeSegmentLink link = (BitmapObjectVoronoiRidgeSegmentLink) e1
              .nextElement();
          BitmapObject bo = (BitmapObject) link.getTarget();
          if (bo != sec)
            continue;
          // Slot is 10 times log2 of the link distance, capped at 99: a distance of 8 gives slot
          // 30, and 1000 gives about 99.7, capped to 99.
          int index = FloatMath.min(99,
              (int) (10.0f * TokenCosts.log2(link.getDistance())));
          series[index] += 1;
        }
      }
    }
    // The histogram is smoothed in place before the split slot is chosen.
    SignalOps.smooth(series, series, 100, 1.25f, 4);
    float[] widths = new float[1];
    // findPeakIndex returns -1 when nothing qualifies, and it also normalizes series in place, so
    // the plotted series is the normalized one.
    size = findPeakIndex(series, widths);
    if (logIt) {
      Plotter.plotSeries(series);
      if (size > 0) {
        Logger.log(decode("")
            + size + decode("") + series[size] + decode("")
            + widths[0]);
        float[] mark = new float[100];
        mark[size] = 1.0f;
        Plotter.plotSeries(mark);
      } else {
        Logger.log(decode(""));
      }
    }
    // A slot of 0 or -1 means no split, and an empty list is returned.
    if (size > 0) {
      // recompute, splitting where neighbours are at least the peak distance apart
      Enumeration e2 = members.elements();
      sec = (BitmapObject) e2.nextElement();
      current.add(sec);
      while (e2.hasMoreElements()) {
        before = sec;
        sec = (BitmapObject) e2.nextElement();
        OrderedSet roles = before.findRelationsOfType(decode(""));
        if (roles != null) {
          for (Enumeration e1 = roles.elements(); e1.hasMoreElements();) {
            BitmapObjectVoronoiRidgeSegmentLink link = (BitmapObjectVoronoiRidgeSegmentLink) e1
                .nextElement();
            BitmapObject bo = (BitmapObject) link.getTarget();
            if (bo != sec)
              continue;
            int index = FloatMath.min(99,
                (int) (10.0f * TokenCosts.log2(link.getDistance())));
            // Links below the split slot keep sec in the current group; with split slot 30 that
            // means distances under 8.
            if (index < size) {
              current.add(sec);
              continue;
            }
            // A wider link closes the group as a level-0 river when it has at least two members,
            // and sec begins the next group.
            if (current.size() > 1) {
              BORiver temp = new BORiver(current);
              temp.level = 0;
              rivers.add(temp);
              current = new DList();
              current.add(sec);
            }
          }
        }
      }
      // The trailing group is kept even when it has a single member.
      if (current.size() >= 1) {
        BORiver temp = new BORiver(current);
        temp.level = 0;
        rivers.add(temp);
      }
    }
    return rivers;
  }

  /**
   * Smallest combined rise accepted by findPeakIndex.
   */
  public static float minPeak = 0.025f;

  // return -1 for none
  // return index of the best peak and its depth in sideValue
  public static int findPeakIndex(float[] dat, float[] sideValue)
  {
    // Normalizes the caller's array in place, then chooses the low point flanked by the highest
    // rises on either side.
    float last = 0.0f;
    int max = dat.length;// num slots across array
    int dir = -1;
    int[] peaks = new int[20];
    int[] valleys = new int[20];
    int npeaks = 0;
    int nvalleys = 0;
    SignalOps.normalize(dat);
    int index = 0;
    for (; index < max; index++) {
      float current = dat[index];
      // valleys records where the series stops rising (a local high) and peaks records where it
      // starts rising (a local low); both are filled in increasing slot order.
      if (dir > 0 && current < last) {
        valleys[nvalleys++] = index - 1;
        dir = -1;
      }
      if (dir < 0 && current > last) {
        peaks[npeaks++] = index - 1;
        dir = 1;
      }
      last = current;
    }
    /* now look for pairs of peak and valleys either side which maximise area */
    float maxval = 0.0f;
    int place = -1;
    for (int i = 0; i < npeaks; i++) {
      index = peaks[i];
      float myPeak = dat[index];
      for (int j = 0; j < nvalleys; j++) {
        float vs = dat[valleys[j]];
        // Any high before the low can pair with any high after it; the scan stops at the first
        // high not before the low.
        if (valleys[j] >= index)
          break;
        for (int k = j + 1; k < nvalleys; k++) {
          if (valleys[k] <= index)
            continue;
          // The score is how far the two flanking highs rise above the low: a low of 0.2 between
          // highs of 0.9 and 0.5 gives 0.7 + 0.3 = 1.0.
          float wait = (vs - myPeak) + (dat[valleys[k]] - myPeak);
          if (wait > maxval) {
            maxval = wait;
            place = index;
          }
        }
      }
    }
    // A best rise below minPeak yields -1, and sideValue is then left untouched.
    if (maxval < minPeak)
      return -1;
    sideValue[0] = maxval;
    return place;
  }

  public float measure(int x, int y)
  {
    // Distance from (x, y) to the nearer of the river's two end anchors.
    return FloatMath.min(
            GeometryUtils.distanceXY(x, y, getStartAnchor().getX(), getStartAnchor().getY()),
            GeometryUtils.distanceXY(x, y, getEndAnchor().getX(), getEndAnchor().getY()));
  }

  public static DList fromClusters(DList cs)
  {
    // Makes one river per cluster from its support list and links each support to it with a
    // support role.
    DList res = new DList();
    for (Enumeration e = cs.elements(); e.hasMoreElements();) {
      ClusterMerge mer = (ClusterMerge) e.nextElement();
      DList supports = mer.getSupportList();
      BORiver br = new BORiver(supports);
      br.attachSupports();
      res.add(br);
    }
    return res;
  }

  // xor decoding with a five-step cycling key; the first character is
  // decoded before the length is checked
  private static String decode(String s)
  {
    char[] cs = s.toCharArray();
    int length = cs.length;
    int i = 0;
    do {
      int key;
      switch (i % 5) {
      case 0:
        key = 89;
        break;
      case 1:
        key = 110;
        break;
      case 2:
        key = 34;
        break;
      case 3:
        key = 48;
        break;
      default:
        key = 6;
        break;
      }
      cs[i] = (char) (cs[i] ^ key);
      i++;
    } while (i < length);
    return new String(cs);
  }

}
