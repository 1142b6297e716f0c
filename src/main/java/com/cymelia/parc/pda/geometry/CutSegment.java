/*
 * Scores a cut candidate that joins two CutPoints and draws it into a binary bitmap. Callers
 * record where the cut crosses spines through addOrMovePoint. computeCost then adds up a length
 * term, a same-curve bonus, a corner penalty, a junction term, a spine-crossing penalty and an
 * arm-angle term, and caches the total. isValid checks what computeCost relies on: both endpoints
 * set and at least one pair. collectEndpoints gathers the distinct endpoints of many segments, and
 * markCurveOnBitmap draws the straight line between the endpoints into the image and returns the
 * pixels it turned from white to black.
 */
package com.cymelia.parc.pda.geometry;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.math.FloatMath;
import com.cymelia.parc.pda.model.Node2;
import com.cymelia.parc.pda.util.Logger;
import com.cymelia.parc.pda.util.PointedValue;
import app.codec.IntVector;
import app.image.BinaryImage;

import java.util.Vector;

/**
 * A CutSegment is a pair of <code>CutPoint</code> appropriately encoded to represent a cut candidate.
 */
public class CutSegment extends Node2
{

  protected final byte modeFlag = 2;

  CutPoint start;
  Vector pairs;	//vector of (Spine,Point)
  CutPoint end;
  /**
   * Used twice: as the index radius of the neighbourhoods sampled on spines and curves, and in the
   * length term 1/max(1,scale).
   */
  float scale;

  //cached cost, NaN until computed
  float cost = Float.NaN;

  /**
   * Constructor for a dynamically set cutsegment 
   */
  public CutSegment(){
    // Null endpoints make isValid false until init supplies real ones.
    init(null,null,-1.0f);
  }

  /**
   * Constructor for a cutSegment
   *
   */
  public CutSegment(CutPoint start, CutPoint end, float scale)
  {
    init(start, end, scale);
  }

  public void init(CutPoint start, CutPoint end, float scale){
    // Replaces pairs with a fresh vector, so earlier pairs are dropped. cost is left alone, so a
    // cost already computed stays cached.
    this.start = start; this.pairs = new Vector(1); this.end = end; this.scale = scale;
  }

  public boolean isValid(){
    if ((pairs.isEmpty()) || (start == null) || (end == null)){
      return false;
    }
    else{
      return true;
    }
  }

  /**
   @return the cost of this CutSegment for its scale; it is computed once and then cached.
   */
  public float computeCost(){
    // The cached value is returned as is, so pairs added or moved after the first call do not
    // change the result.
    if (!Float.isNaN(cost)) return cost;

    //----------------------------bonus for a sequence in same curve
    float bonusSameCurve = 0;
    // Both ends must lie on the same curve, and that curve must be open, for the bonus of 1.
    if ( start.curve == end.curve &&
         (!start.curve.isClosed()) )
    {
      bonusSameCurve = 1;
    }

    //----------------------------minimum cut length
    float valCutLength = 1.0f/FloatMath.max(1.0f,scale);

    //----------------------------penalise for ----X and X----
    float orCornerp=0;
    // The length term above gives 0.25 for scale 4 and 1 for any scale up to 1. Here 1 is added
    // when neither endpoint has an offset.
    if (!start.hasOffset() && !end.hasOffset()) orCornerp = 1;

    //----------------------------bonus for junctions (mixed)
    float bonusJunctions = 0;
    int z = pairs.size();
    //----------------------------penalty for cutting a spine
    float spineCutPenalty = 0;
    for (int i=0;i<z;i++){
      PointedValue pv = (PointedValue)pairs.elementAt(i);
      Spine tempSpine = (Spine)pv.value;
      Point tempPoint = pv.point;
      Junction jj = tempSpine.getStartJunction();
      Junction jj2 = tempSpine.getEndJunction();
      // Each non-null junction adds or subtracts 1/max(distance,1) from the pair's point:
      // subtracted when simple, added otherwise. A non-simple junction 4 units away adds 0.25, and
      // any distance under 1 counts as 1.
      if (jj != null){
        if (jj.isSimple()){
          //penalize for simple junctions
          bonusJunctions -= 1.0f/FloatMath.max(GeometryUtils.distance(tempPoint,jj.getPoint()),1.0f);
        }
        else{
          //plain bonus
          bonusJunctions += 1.0f/FloatMath.max(GeometryUtils.distance(tempPoint,jj.getPoint()),1.0f);
        }
      }
      if (jj2 != null){
        if (jj2.isSimple()){
          //same as above
          bonusJunctions -= 1.0f/FloatMath.max(GeometryUtils.distance(tempPoint,jj2.getPoint()),1.0f);
        }
        else{
          //plain bonus
          bonusJunctions += 1.0f/FloatMath.max(GeometryUtils.distance(tempPoint,jj2.getPoint()),1.0f);
        }
      }
      // A linear search locates the pair's point in the spine. If it is not found, the junction
      // positions are tried, mapping to the first or last index.
      Point[] spinePoints = tempSpine.getPoints();
      //find where the pair's point lies on the spine
      int g = 0;
      while (g<spinePoints.length && !tempPoint.equalsPoint(spinePoints[g])) g++;
      boolean onSpine = true;
      if (g>=spinePoints.length){
        if (jj != null && 
            tempPoint.equalsPoint(jj.getPoint())) {
          //starting point
          g = 0;
        }
        else if (jj2 != null &&
            tempPoint.equalsPoint(jj2.getPoint())) {
          // at end Point
          g = spinePoints.length-1;
        }
        else {
          // A pair found nowhere on the spine adds no angle penalty but still counts in the
          // average below.
          Logger.log(decode(""));
          onSpine = false;
        }
      }
      if (onSpine){
        // The window radius is min(scale, numPoints/2), clipped to the array. With g=5, scale 3
        // and 20 points, a=2 and b=8.
        float gg = FloatMath.min(scale, tempSpine.numPoints()/2.0f);
        int a,b;
        if (g-gg>0) a = (int)(g-gg);
        else a = 0;
        if (g+gg<spinePoints.length) b = (int)(g+gg);
        else b = spinePoints.length-1;

        // When both window ends coincide there is no direction to measure, so a fixed 0.5 is used.
        if (spinePoints[b].equalsPoint(spinePoints[a])){
          //a=b: assuming 90 deg average
          spineCutPenalty += 0.5;
        }
        else{
          // The angle between the cut and the local spine direction is divided by π/2.
          spineCutPenalty += GeometryUtils.angleBetweenLines(start,end,spinePoints[a],spinePoints[b])/1.5707964f;
        }
      }
    }
    // Both sums are divided by the full pair count z.
    spineCutPenalty = spineCutPenalty / z;
    bonusJunctions = bonusJunctions / z;

    //----------------------------- Angle formed between arms and optimized link
    float bonusAnglesCurveJunct=0;
    Point[] gcc = start.curve.getPoints();
    // The points g1_max indices either side of start.index are taken, wrapping past either end of
    // the point array. For 10 points, index 1 and scale 3, g1_max is 3, so g1a=8 and g1b=4. The
    // outer max keeps the spread at 1 or more.
    int g1 = start.index;
    //spread around the index, at least 1
    float g1_max = FloatMath.max(FloatMath.min(scale,gcc.length/2.0f-1),1.0f);

    int g1a;
    if ((g1-g1_max)>=0) g1a = (int)(g1-g1_max);
    else g1a = (int)(g1-g1_max+gcc.length);
    int g1b;
    if ((g1+g1_max)<gcc.length) g1b = (int)(g1+g1_max);
    else g1b = (int)(g1+g1_max-gcc.length);
    Point gcc1a = gcc[g1a];
    Point gcc1b = gcc[g1b];

    Point[] gpp = end.curve.getPoints();
    // The same wrapped neighbourhood is taken around end.index on the end curve.
    int g2 = end.index;
    //spread around the index, at least 1
    float g2_max = FloatMath.max(FloatMath.min(scale,gpp.length/2.0f-1),1.0f);
    int g2a;
    if ((g2-g2_max)>=0) g2a = (int)(g2-g2_max);
    else g2a = (int)(g2-g2_max+gpp.length);
    int g2b;
    if ((g2+g2_max)<gpp.length) g2b = (int)(g2+g2_max);
    else g2b = (int)(g2+g2_max-gpp.length);
    Point gpp2a = gpp[g2a];
    Point gpp2b = gpp[g2b];

    // Two pairings of the end's arms with the start's arm are compared. The one with the smaller
    // angle is kept, and the cosines of the two matched arm angles are averaged.
    float TVa = GeometryUtils.angleBetweenLines(gcc1a,start,gpp2a,end);
    float TVb = GeometryUtils.angleBetweenLines(gcc1a,start,end,gpp2b);

    if (TVa<TVb){
      bonusAnglesCurveJunct = (FloatMath.cos(TVa)+FloatMath.cos(GeometryUtils.angleBetweenLines(start,gcc1b,end,gpp2b)))/2.0f;
    }
    else{
      bonusAnglesCurveJunct = (FloatMath.cos(TVb)+FloatMath.cos(GeometryUtils.angleBetweenLines(start,gcc1b,end,gpp2a)))/2.0f;
    }
    // A NaN angle term is logged and replaced by 0 so it cannot spoil the total.
    if (Float.isNaN(bonusAnglesCurveJunct)){
      Logger.log(decode(""));
      bonusAnglesCurveJunct=0;
    }

    // The total is stored in cost, so later calls return it without recomputing.
    cost = valCutLength+bonusSameCurve+bonusJunctions+spineCutPenalty+orCornerp+bonusAnglesCurveJunct;
    return cost;
  }

  public void addOrMovePoint(Spine sp,float bx,float by){
    for (int j=0;j<pairs.size();j++){
      PointedValue pv = (PointedValue)pairs.elementAt(j);
      // A pair for the same spine whose point lies within 2 units on both axes is moved in place,
      // and only the first such pair is changed. With an existing point (10,10), the input
      // (11.5,9) moves it, while (13,10) appends a new pair.
      if (pv.value == sp){
        Point originalPoint = pv.point;
        float x = originalPoint.getX3();
        float y = originalPoint.getY3();
        if (bx >= x-2 && bx <= x+2 &&
            by >= y-2 && by <= y+2){
          //nearby, use this original point
          originalPoint.setX(bx);
          originalPoint.setY(by);
          return;
        }
      }
    }
    // No nearby pair was found for this spine, so a new pair is appended.
    pairs.addElement(new PointedValue(sp,new Point(bx,by)));
  }

  public void logSelf(){
    Logger.log(new StringBuffer(decode("")).append(this).append(decode("")).toString());
    Logger.write("\t");start.logSelf();Logger.log(decode(""));
    Logger.write("\t");end.logSelf();
    Logger.log(new StringBuffer(decode("")).append(scale).append(decode("")).append(pairs.size()).append(decode("")).toString());
    for (int i=0;i<pairs.size();i++){
      PointedValue pv = (PointedValue)pairs.elementAt(i);
      Logger.log(new StringBuffer("\t").append(pv.value).append(" ").append(pv.point.getX3()).append(decode("")).append(pv.point.getY3()).toString());
    }
  }

  /**
   * Returns each start and end point once, in order of first appearance across the list.
   */
  public static DList collectEndpoints(Vector vr){
    DList cutPoints = new DList();
    int l=vr.size();
    for (int k=0;k<l;k++){
      CutSegment css = (CutSegment)vr.elementAt(k);
      if (!cutPoints.contains(css.start)){
        //add the starting Point only when not already there...
        cutPoints.add(css.start);
      }
      if (!cutPoints.contains(css.end)){
        //add the end Point only when not already there, for every Cut Segment in the list.
        cutPoints.add(css.end);
      }
    }
    return cutPoints;
  }

  public CurveArray markCurveOnBitmap(Bitmap bmp){
    // Requires getType()==3 and getLoadState()==0, and throws otherwise.
    if (bmp.getType()!=3 || bmp.getLoadState()!=0) throw new RuntimeException(decode(""));
    //find virtual point
    if (start == null || end == null){
      Logger.log(decode(""));
      return null;
    }
    CurveArray fromCurve = start.curve;
    CurveArray toCurve = end.curve;
    if (fromCurve == null ||
        toCurve == null){
      Logger.log(decode(""));
      return null;
    }
    Point vp1 = fromCurve.pointAt(start.index);
    Point vp2 = toCurve.pointAt(end.index);
    // Ends on two different curves are accepted only if at least one curve is closed.
    if (fromCurve != toCurve &&
        !fromCurve.isClosed() &&
        !toCurve.isClosed()){
      //different curves, both open
      Logger.log(decode(""));
      return null;
    }
    BinaryImage image = (BinaryImage)(bmp.getImage());
    // Pixels are indexed [row y][column x], and the writes below change the bitmap's own image.
    byte[][] pixels = image.pixelRows();
    new IntVector();
    CurveArray whatToColor = CurveArray.lineBetween(vp1,vp2);
    Vector virtualPoints = new Vector(whatToColor.numPoints());
    int z = image.Y();
    int w = image.X();
    // Adding 0.5 to the offset before truncating maps a coordinate to its pixel. With offsetX 10,
    // x=15.7 gives 15.7-10.5=5.2, which becomes column 5.
    final float bd1 = bmp.getOffsetX()+0.5f;
    final float bd2 = bmp.getOffsetY()+0.5f;
    Point[] swt = whatToColor.getPoints();
    for (int j=0,c=whatToColor.numPoints();j<c;j++){
      Point vuki = swt[j];
      final int xi = (int)(vuki.getX3()-bd1);
      final int yi = (int)(vuki.getY3()-bd2);
      // Line points outside the image are skipped without being recorded.
      if (xi < 0 || xi >= w ||
          yi < 0 || 
          yi >= z)
        //outside the image
        continue;
      // Only pixels that were white are collected, but every in-bounds pixel on the line is set to
      // black.
      if (pixels[yi][xi] == 0){
        //point is white
        virtualPoints.add(new Point(vuki.getX3(),vuki.getY3()));
      }
      pixels[yi][xi] = 1;	//black
    }
    Point[] res = new Point[virtualPoints.size()];
    for (int i=0,v=res.length;i<v;i++){
      Point p = (Point)(virtualPoints.elementAt(i));
      res[i] = p;
    }
    return new CurveArray(res,2);
  }

  public int size(){
    // Returns 0 when pairs is null.
    if (pairs == null) return 0;
    return pairs.size();
  }

  /** Decodes an encoded string literal. */
  private static String decode(String s) {
    char[] cs = s.toCharArray();
    int length = cs.length;
    int i = 0;
    do {
      int key;
      switch (i % 5) {
        case 0:
          key = 30;
          break;
        case 1:
          key = 126;
          break;
        case 2:
          key = 88;
          break;
        case 3:
          key = 7;
          break;
        default:
          key = 29;
          break;
      }
      cs[i] = (char)(cs[i] ^ key);
      i++;
    } while (i < length);
    return new String(cs);
  }
}//end class CutSegment
