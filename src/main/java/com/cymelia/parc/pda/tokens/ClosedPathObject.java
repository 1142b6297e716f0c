/*
 * Builds closed-path candidates from a list of contact tokens and wraps each result with its pose,
 * region path, support sequence and a combined weight. computeClosedPaths splits the input into
 * corner-bounded curves and collinear chains, runs ContactToken.search over them with the
 * threshold fields, and records covered segments in four boolean maps, so a segment already marked
 * for a search mode is not searched again in that mode. Tokens that are found are wrapped by
 * wrapPathObjects and clustered by groupPaths through a SpatialIndex, and findBestPath reduces
 * each cluster to its heaviest member. Several loops read RelatedToken.debugEnabled once at entry
 * to choose how they iterate; the comments below describe the path taken when it is false.
 */
package com.cymelia.parc.pda.tokens;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.BoundingBoxDelegate;
import com.cymelia.parc.pda.geometry.BoundsHolder;
import com.cymelia.parc.pda.geometry.GeometryUtils;
import com.cymelia.parc.pda.geometry.Path;
import com.cymelia.parc.pda.geometry.Pose;
import com.cymelia.parc.pda.math.FloatMath;
import com.cymelia.parc.pda.model.Node2;
import com.cymelia.parc.pda.relations.SupportL;
import com.cymelia.parc.pda.util.Logger;
import com.cymelia.parc.pda.util.PdaUtils;

import java.util.Enumeration;

/**
 * Scene node for one closed path found by the search, exposing its bounding box through the
 * Bounded and BoundsHolder accessors and ranking against rivals by weight.
 */
public class ClosedPathObject extends SceneNode implements Bounded, BoundsHolder, TokenMarker, TokenTag { 

  
  /**
   * When non-null, its four visit-map flags are logged after every search in computeClosedPaths,
   * so its progress through the marking can be followed.
   */
  public static CurvilinearObject debugObject = null;
  
  /**
   * T1, T2 and T3 are passed to the ORIGIN_X and CORNER searches, while R1, R2 and R3 go to the
   * ORIGIN and ORIGIN_Y searches.
   */
  public static float thresholdT1 = 0.6f;
  public static float thresholdR1 = 0.9f;
  public static float thresholdT2 = 0.8f;
  public static float thresholdT3 = 0.98f;
  public static float thresholdR2 = 0.8f;
  public static float thresholdR3 = 0.98f;
  public static float thresholdT4 = 0.6f;
  public static float thresholdR4 = 0.8f;
  public static float thresholdR5 = 0.98f;
  
  /**
   * Read by groupPaths for each seed object to log neighbour counts and alignment scores and to
   * repaint the candidates; the grouping result does not depend on it.
   */
  public static boolean debugEnabled = false;
  
  /**
   * Token this object was built from; groupPaths compares two objects through their sources with
   * ContactToken.overlapRatio.
   */
  ContactToken source;
  /**
   * Region of the source token, used to derive the bounding box.
   */
  Path path;
  /**
   * Ranking value used by findBestPath, fixed at construction.
   */
  float weight;
  SupportL support;
  /**
   * Box returned by path.boundingBox(); every colour getter and edge setter below goes through it.
   */
  BoundingBoxDelegate boundingBox2;

  static final long serialVersionUID = 207777777912788355L;
 
  public ClosedPathObject (ContactToken source) {
    this.source = source;
    this.path = source.region;
    this.pose = source.pose;    
    boundingBox2 = path.boundingBox();
    // The square roots soften the end costs against the main cost, e.g. cost 0.9, startCost 0.81
    // and endCost 0.64 give 0.9 * 0.9 * 0.8 = 0.648.
    this.weight = source.cost * FloatMath.sqrt(source.startCost) * FloatMath.sqrt(source.endCost);
    this.support = source.supportSeq;
  }
  
  public ContactToken getSource () {
    return source;
  }
  
  public Pose getPose () {
    return pose;
  }
  
  public Path getPath () {
    return path;
  }
  
  public float getWeight () {
    return weight;
  }
  
  public SupportL getSupport () {
    return support;
  }
  
  /**
   * Items of the support sequence taken from the source token.
   */
  public DList getSupportList () {
    return support.getItems();
  }
  
  public void logSelf () {
    Logger.log(decryptString("") + toString() + decryptString("") + source.toString() + decryptString("") + source.cost
        + decryptString("") + weight);
  }
  
  /**
   * Distance from the point (x, y) to the pose's X3/Y3 coordinates.
   */
  public float measure (int x, int y) {
    return GeometryUtils.distanceXY(x, y, pose.getX3(), pose.getY3());
  }

  /**
   * The four colour getters and four edge setters pass straight through to boundingBox2.
   */
  public float red () {
    return boundingBox2.red();
  }
  
  public void setLeft (float left) {
    boundingBox2.setLeft(left);
  }

  public float green () {
    return boundingBox2.green();
  }
  
  public void setTop (float top) {
    boundingBox2.setTop(top);
  }

  public float blue () {
    return boundingBox2.blue();
  }

  public void setRight (float right) {
    boundingBox2.setRight(right);
  }

  public float alpha () {
    return boundingBox2.alpha();
  }
  
  public void setBottom (float bottom) {
    boundingBox2.setBottom(bottom);
  }

  /**
   * Runs two phases: first over corner-bounded curves, searching only the R-side modes, then over
   * collinear chains with all four modes, and finally wraps, groups and thins the collected tokens
   * into the returned list. A positive debugCost repaints intermediate results.
   */
  public static DList computeClosedPaths (DList source, int debugCost) {
                                                
    boolean debug = RelatedToken.debugEnabled;
    
    // Each visit map is indexed by a token's segment count, so every segment count met below must
    // be smaller than this length.
    int limit = RelatedToken.indexAll(source).length;

    // One map per search mode: visT for ORIGIN, visT1 for ORIGIN_Y, visR for ORIGIN_X and visR1
    // for CORNER.
    boolean[] visT = new boolean[limit];
    boolean[] visT1 = new boolean[limit];
    boolean[] visR = new boolean[limit];
    boolean[] visR1 = new boolean[limit];

    DList tokens1 = new DList();
    DList tokens2 = new DList();

    // The ContactToken statistics are static and accumulate across searches, so they are zeroed
    // here to report only this call.
    ContactToken.countI = 0;
    ContactToken.connectCount = 0;
    ContactToken.builtCount = 0;
    ContactToken.searchCount = 0;
    ContactToken.totalTimeMillis = 0;    
    long startTime = System.currentTimeMillis();
    
    DList collinearChains = new DList();

    // Fills collinearChains as a side effect and returns the remaining curves; both lists drive
    // the two phases.
    DList curves = CurvilinearObject.partitionByCorners(source, collinearChains);
    
    Logger.log("\n" + curves.size() + decryptString("") + collinearChains.size() + decryptString(""));
    
    if (debugCost > 0) TokenDisplay.repaintTokens(curves, 1L, TokenDisplay.colorBlue);
    
    Enumeration it = curves.elements();    
    // with the flag set, an element is taken without checking for more first
    boolean checkNext = !debug;

    while (true) {
      // Reaching the end of the curves ends phase one; the block below runs phase two and returns,
      // so the loop never comes back to the curve iterator.
      if (checkNext && !it.hasMoreElements()) {

        Logger.log(decryptString("") + ContactToken.searchCount + decryptString(""));
        // Kept so that the searches run in phase two can be reported separately from those of
        // phase one.
        int searchCount = ContactToken.searchCount;
        
        Logger.log(decryptString("") + tokens1.size() + decryptString("") + tokens2.size() + decryptString(""));
        Logger.log(decryptString(""));

        it = collinearChains.elements();

        if (!debug) {
          while (it.hasMoreElements()) {
            CurvilinearObject curve = (CurvilinearObject) it.nextElement();

            // Chains smaller than 3 are skipped entirely.
            if (curve.getSize() >= 3.0F) {
              Logger.write("");

              DList outT = null;
              DList outT1 = null;
              DList outR = null;
              DList outR1 = null;

              // The order T, R, T1, R1 matters, because each markAll also sets flags in a partner
              // map (visT with visT1, visR with visR1), which can suppress a later search on this
              // or a following chain.
              if (!visT[curve.getSegmentCount()]) {
                
                outT = ContactToken.search(curve, ContactToken.ORIGIN, thresholdR1, thresholdR2, thresholdR3);
                markVisited(curve, visT);
                markAll(outT, visT, visT1);
              }
                
              if (debugObject != null) Logger.log(decryptString("")
                  + curve.toString() + decryptString("") +
                  debugObject.toString() + " "+
                  visT[debugObject.getSegmentCount()]+" " +
                  visT1[debugObject.getSegmentCount()]+" " +              
                  visR[debugObject.getSegmentCount()]+" " +
                  visR1[debugObject.getSegmentCount()]);

              if (!visR[curve.getSegmentCount()]) {
                
                outR = ContactToken.search(curve, ContactToken.ORIGIN_X, thresholdT1, thresholdT2, thresholdT3);
                markVisited(curve, visR);
                markAll(outR, visR, visR1);
              }
              
              if (debugObject != null) Logger.log(decryptString("")
                  + curve.toString() + decryptString("") +
                  debugObject.toString() + " "+
                  visT[debugObject.getSegmentCount()]+" " +
                  visT1[debugObject.getSegmentCount()]+" " +              
                  visR[debugObject.getSegmentCount()]+" " +
                  visR1[debugObject.getSegmentCount()]);

              if (!visT1[curve.getSegmentCount()]) {
                
                outT1 = ContactToken.search(curve, ContactToken.ORIGIN_Y, thresholdR1, thresholdR2, thresholdR3);
                markVisited(curve, visT1);
                markAll(outT1, visT1, visT);
              }
              
              if (debugObject != null) Logger.log(decryptString("")
                  + curve.toString() + decryptString("") +
                  debugObject.toString() + " "+
                  visT[debugObject.getSegmentCount()]+" " +
                  visT1[debugObject.getSegmentCount()]+" " +              
                  visR[debugObject.getSegmentCount()]+" " +
                  visR1[debugObject.getSegmentCount()]);

              if (!visR1[curve.getSegmentCount()]) {
                
                outR1 = ContactToken.search(curve, ContactToken.CORNER, thresholdT1, thresholdT2, thresholdT3);
                markVisited(curve, visR1);
                markAll(outR1, visR1, visR);
              }
                         
              if (debugObject != null) Logger.log(decryptString("")
                  + curve.toString() + decryptString("") +
                  debugObject.toString() + " "+
                  visT[debugObject.getSegmentCount()]+" " +
                  visT1[debugObject.getSegmentCount()]+" " +              
                  visR[debugObject.getSegmentCount()]+" " +
                  visR1[debugObject.getSegmentCount()]);

              // T-side results (ORIGIN, ORIGIN_Y) collect in tokens1 and R-side results (ORIGIN_X,
              // CORNER) in tokens2, each pair pruned together before being appended.
              tokens1 = PdaUtils.appendList(tokens1, TokenSet.pruneList(PdaUtils.appendList(outT, outT1)));
              tokens2 = PdaUtils.appendList(tokens2, TokenSet.pruneList(PdaUtils.appendList(outR, outR1)));
            }
          }

          if (debugCost > 0) {
            TokenDisplay.repaintTokens(tokens1, 2L, TokenDisplay.colorGreen);
            TokenDisplay.repaintTokens(tokens2, 2L, TokenDisplay.colorBlue);
            
            Logger.log(tokens1.size() + decryptString("") + tokens2.size() + decryptString(""));

            long endTime = System.currentTimeMillis();

            Logger.log(decryptString("") + (endTime - startTime) + decryptString("") + ContactToken.totalTimeMillis);        
            Logger.log(decryptString("") + ContactToken.countI + decryptString("") + ContactToken.connectCount + 
                decryptString("") + ContactToken.builtCount + decryptString("") + ContactToken.searchCount + decryptString(""));
            Logger.log(decryptString("") + (ContactToken.searchCount - searchCount) + decryptString(""));

            TokenDisplay.clearCommands();
            TokenDisplay.repaintTokensMode(tokens1, 2L);
            TokenDisplay.repaintTokensMode(tokens2, 2L);
            TokenDisplay.repaintTokensMode(curves, 1L);
          }

          // Clones are handed to TokenDisplay so that its lists are not the ones passed on to
          // wrapping and grouping.
          TokenDisplay.sortedTokens = (DList) tokens1.clone();
          TokenDisplay.linkedTokens = (DList) tokens2.clone();

          Logger.log(decryptString("") + tokens1.size() + decryptString("") + tokens2.size() + decryptString(""));

          // Both token lists are wrapped into ClosedPathObjects, clustered, and reduced to one
          // object per cluster.
          DList closedPaths = groupPaths(wrapPathObjects(PdaUtils.appendList(tokens1, tokens2)));
              
          Logger.log(decryptString("") + closedPaths.size() + decryptString(""));

          if (debugCost > 0) {
            TokenDisplay.repaintTokens(closedPaths, 2L, TokenDisplay.colorBlue);
       
            TokenDisplay.clearCommands();
            TokenDisplay.repaintTokensMode(closedPaths, 2L);
          }
          
          // When Node2.toggled is set, the debug flag is inverted for the next call.
          if (Node2.toggled)
            RelatedToken.debugEnabled = !debug;
            
          return closedPaths;
        }
      } else {
        Logger.write("");
      }

      // Phase one: a curve is searched only for the corner kinds it has, and only in modes where
      // its segment count is not yet marked.
      CurvilinearObject curve = (CurvilinearObject) it.nextElement();

      DList outT = null;
      DList outT1 = null;
      DList outR = null;
      DList outR1 = null;

      // Inward corners use the ORIGIN_X search, whose supports mark visR and, for unflagged
      // supports, visR1.
      if (curve.hasInwardCorner()) {
        
        if (!visR[curve.getSegmentCount()]) {
          
          outR = ContactToken.search(curve, ContactToken.ORIGIN_X, thresholdT1, thresholdT2, thresholdT3);
          markVisited(curve, visR);
          markAll(outR, visR, visR1);
        }
      
        if (debugObject != null) Logger.log(decryptString("")
            + curve.toString() + decryptString("") +
            debugObject.toString() + " "+
            visT[debugObject.getSegmentCount()]+" " +
            visT1[debugObject.getSegmentCount()]+" " +              
            visR[debugObject.getSegmentCount()]+" " +
            visR1[debugObject.getSegmentCount()]);

      }

      // Outward corners use the CORNER search with the maps swapped: flagged supports go to visR1
      // and unflagged ones to visR.
      if (curve.hasOutwardCorner()) {

        if (!visR1[curve.getSegmentCount()]) {
          
          outR1 = ContactToken.search(curve, ContactToken.CORNER, thresholdT1, thresholdT2, thresholdT3);
          markVisited(curve, visR1);
          markAll(outR1, visR1, visR);
        }
        
        if (debugObject != null) Logger.log(decryptString("")
            + curve.toString() + decryptString("") +
            debugObject.toString() + " "+
            visT[debugObject.getSegmentCount()]+" " +
            visT1[debugObject.getSegmentCount()]+" " +              
            visR[debugObject.getSegmentCount()]+" " +
            visR1[debugObject.getSegmentCount()]);
      }

      // outT and outT1 are never assigned in this phase, so no search made here feeds tokens1.
      tokens1 = PdaUtils.appendList(tokens1, TokenSet.pruneList(PdaUtils.appendList(outT, outT1)));
      tokens2 = PdaUtils.appendList(tokens2, TokenSet.pruneList(PdaUtils.appendList(outR, outR1)));

      checkNext = true;
    }
  }

  /**
   * Wraps every ContactToken in the list in a new ClosedPathObject, keeping input order.
   */
  public static DList wrapPathObjects (DList source) {
    boolean debug = RelatedToken.debugEnabled;

    Enumeration it = source.elements();

    DList result = new DList();
    
    boolean checkNext = !debug;

    while (true) {
      Object next;
      if (checkNext && !it.hasMoreElements()) {
        next = result;
        if (!debug) return result;
      } else {
        next = it.nextElement();
      }

      ContactToken cv = (ContactToken) next;
      
      result.add(new ClosedPathObject(cv));
      
      checkNext = true;
    }
  }

  /**
   * Clusters path objects that are nearly the same path, then returns one best object per cluster.
   * Each object not yet absorbed seeds a cluster of its spatial neighbours that pass the alignment
   * and overlap test.
   */
  public static DList groupPaths (DList source) {
    boolean debug = RelatedToken.debugEnabled;

    SpatialIndex index = new SpatialIndex();
    
    DList result = new DList();
    
    // Query radius for neighbours in the spatial index.
    float eps = 1.0f;

    // Everything is indexed up front so that each seed can find neighbours that appear later in
    // the list.
    index.insertAll(source);
        
    Enumeration cit = source.elements();

    boolean checkNext = !debug;

    while (true) {
      if (checkNext && !cit.hasMoreElements()) {

        // second pass: keep just the best path object of each cluster
        DList result2 = new DList();
        
        Enumeration it = result.elements();

        boolean checkGroup = !debug;

        while (true) {
          DList ringT;
          if (checkGroup && !it.hasMoreElements()) {
            ringT = result2;
            if (!debug) return ringT;
          } else {
            ringT = (DList) it.nextElement();
          }

          result2.add(findBestPath(ringT));

          checkGroup = true;
        }
      }
        
      ClosedPathObject po = (ClosedPathObject) cit.nextElement();		

      // Objects already pulled into an earlier cluster have been removed from the index and are
      // skipped here.
      boolean populated = index.contains(po);

      while (populated) {

        // Removing the seed before the query keeps it out of its own neighbour list.
        index.remove(po);

        DList nearTokens = index.query(po, eps, SpatialIndex.allLevels);

        populated = debugEnabled;

        if (!debug) {
          if (populated) {
            Logger.log(decryptString("") + po.toString() + decryptString("") + 
              nearTokens.size());                      
             
            po.evaluate(2L, TokenDisplay.colorBlue); 
            po.evaluate(1L, TokenDisplay.colorBlue); 
          }
          
          DList ringT = new DList();
          
          ringT.insert(0, po);
          
          Enumeration it2 = nearTokens.elements();

          while (it2.hasMoreElements()) {
            ClosedPathObject po2 = (ClosedPathObject) it2.nextElement();
            
            if (debugEnabled) {
              po2.evaluate(2L, TokenDisplay.colorGreen);
              po2.evaluate(1L, TokenDisplay.colorGreen);
           
              Logger.log(decryptString("") + po.toString() + decryptString("") + po2.toString() + decryptString("") + 
                Pose.alignmentScore(po.pose, po2.pose, true) + decryptString("") +
                ContactToken.overlapRatio(po.getSource(), po2.getSource(), false));
            }

            // Two objects join the same cluster only when their poses score below 0.23 and their
            // sources overlap by more than half.
            if (Pose.alignmentScore(po.pose, po2.pose, false) < 0.23F && 
                ContactToken.overlapRatio(po.getSource(), po2.getSource(), false) > 0.5F) {
              if (debugEnabled) Logger.log(decryptString(""));

              // Taking the member out of the index stops it from seeding or joining another
              // cluster, so each object ends up in at most one group.
              index.remove(po2);

              ringT.insert(0, po2);
            }
            else {
              if (debugEnabled) Logger.log(decryptString(""));
            }

            if (debugEnabled) {
              TokenDisplay.displayList(po.getSupport().items);
              TokenDisplay.displayList(po2.getSupport().items);
              
              TokenDisplay.clearCommands();
              po2.evaluateDefault(2L);
              po2.evaluateDefault(1L);
              po.evaluateDefault(2L);
              po.evaluateDefault(1L);
            }
          }
          
          result.add(ringT);
          
          // Leaves after one pass, so each seed is processed once.
          break;
        }
      }

      checkNext = true;
    }
  }
  
  /**
   * Returns the member with the highest weight, adding 0.01 when the source cell starts at index
   * 1; ties keep the earlier member. Because maxWeight starts at 0, a group whose adjusted weights
   * are all 0 or below yields null.
   */
  public static ClosedPathObject findBestPath (DList groupedPath) {
    float maxWeight = 0;
    ClosedPathObject candidate = null;
       
    Enumeration it = groupedPath.elements();
    
    while (it.hasMoreElements()) {
      ClosedPathObject po = (ClosedPathObject) it.nextElement();

      ContactToken tok = po.source;

      ClosedPathObject tryCandidate = po;
      
      while (true) {
        float weight = tryCandidate.getWeight();
        
        // Small bonus that breaks near ties, e.g. weights 0.50 and 0.50 become 0.50 and 0.51 when
        // only the second starts at index 1.
        if (tok.cell.getStartIndex() == 1) weight += 0.01f;

        if (!(weight > maxWeight)) break;

        maxWeight = weight;
        tryCandidate = po;

        if (!RelatedToken.debugEnabled) {
          candidate = tryCandidate;
          break;
        }
      }      
    }
    return candidate;
  }
  
  /**
   * Records the token's segment count in the given map, so that mode skips this segment later.
   */
  public static void markVisited (RelatedToken s, boolean[] visMap)  {

    int segCount = s.getSegmentCount();

    visMap[segCount] = true;
    
  }

  /**
   * Walks the support tokens alongside the visited flags by position: a flagged support marks
   * visMap, an unflagged one marks the partner map aur. The flag array must be at least as long as
   * the support list.
   */
  public static void markSupports (SupportedToken s, boolean[] visMap, boolean[] aur)  {

    boolean debug = RelatedToken.debugEnabled;
    
    Enumeration sit = s.getSupport().elements();
    
    int index = 0;
    
    boolean[] visitFlags = s.getVisitedFlags();
    
    boolean checkNext = !debug;
    
    while (true) {
      if (checkNext && !sit.hasMoreElements()) return;

      int segCount = ((RelatedToken) sit.nextElement()).getSegmentCount();

      if (visitFlags[index]) {
        visMap[segCount] = true;
        if (debug) aur[segCount] = true;
      }
      else 
        aur[segCount] = true;

      index++;
      
      checkNext = true;
    }
    
  } 
      
  /**
   * Marks the supports of each sufficiently strong token found by a search.
   */
  public static void markAll (DList source, boolean[] visMap, boolean[] aur)  {

    boolean debug = RelatedToken.debugEnabled;
    
    Enumeration it = source.elements();
    
    boolean checkNext = !debug;

    while (true) {
      if (checkNext && !it.hasMoreElements()) return;

      ContactToken cv = (ContactToken) it.nextElement();

      ContactToken tok = cv;
          
      // Only tokens whose cost, startCost and endCost multiply to more than 0.8 mark anything,
      // e.g. 0.95 each gives about 0.857 and marks, while 0.9 each gives 0.729 and does not.
      while (tok.cost * cv.startCost * cv.endCost > 0.8f) {
        tok = cv;

        if (!debug) {
          markSupports(tok, visMap, aur);
          break;
        }
      }

      checkNext = true;
    }
    
  }
  
  // decodes an obfuscated string literal
  private static String decryptString(String msg) {
    // XORs each character with a key that cycles through five values by position (i % 5) and
    // builds a new String from the result.
    char[] c = msg.toCharArray();
    int len = c.length;
    int i = 0;
    do {
      int key;
      switch (i % 5) {
        case 0:    key = 10;    break;
        case 1:    key = 93;    break;
        case 2:    key = 1;    break;
        case 3:    key = 49;    break;
        default:    key = 14;
      }
      c[i] = (char) (c[i] ^ key);
      i++;
    } while (i < len);
    return new String(c);
  }
}
