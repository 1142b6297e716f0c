package com.cymelia.parc.pda.geometry;

/**
   An extension of CurveArray class. It is meant to maintain a correspondence between two curve approximations, in the 'this' and 'target' member. The indexing is from the current curve to the target curve.
*/

public class MatchedCurveArray extends CurveArray {
  public CurveArray target;
  public int[] targetIndices;

  public MatchedCurveArray(float[] xv,float[] yv, int numPoints,CurveArray target,int[] targetIndices){
    super(xv,yv,numPoints);
    this.target = target;
    this.targetIndices = targetIndices;
  }

  public int[] getTargetIndices(){
    return targetIndices;
  }

  public float maxMatchDistance(){
    float maxDistance = Float.MIN_VALUE;
    for (int i = 0; i < points.length; i++){
      float d = GeometryUtils.distance(points[i],target.points[targetIndices[i]]);
      if (d > maxDistance)
        maxDistance = d;
    }
    return maxDistance;
  }



}
