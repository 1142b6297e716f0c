package com.cymelia.parc.pda.geometry;

import com.cymelia.parc.pda.util.Logger;

import java.util.Enumeration;

/*
  A PenPath whose points are weighted by the local pen speed.
*/
public class SmoothedPenPath extends PenPath {
  	
  private static float tolerance = 0.4f;
  int pointCount   = 0;
  float maxSpacing = 0;
	
  //Path length divided by the time between the first and the last point.
  float timeScale;
  static final long serialVersionUID = -7492218872771237242L;
  
  public SmoothedPenPath(PenPath oldPath){
    super();
		
    long finishTime = ((PenPoint)oldPath.back()).getTimestamp();
    long startTime  = ((PenPoint)oldPath.front()).getTimestamp();
		
    timeScale   =  oldPath.length() / ((float)finishTime - startTime);
    pointCount  = oldPath.size();
		
    if (pointCount > 1){
      Enumeration i = oldPath.iterator();
			
      PenPoint a = (PenPoint)i.nextElement();

      add((Object) new WeightedPenPoint(a,0));          // the first point always has weight 0
      PenPoint b = (PenPoint) i.nextElement();

      float timeInterval = b.getTimestamp() - a.getTimestamp();
      if (timeInterval == 0){
        //just to avoid a possible divide-by-zero
        timeInterval = 1.0f;
        Logger.log(decode(""));
      }
      float slope1 = GeometryUtils.distance(a,b)/timeInterval;

      while (i.hasMoreElements()){
        PenPoint c = (PenPoint) i.nextElement();
        timeInterval   = c.getTimestamp() - b.getTimestamp();
        if (timeInterval != 0){
          //timeInterval varies, so take average.
          float slope2 = GeometryUtils.distance(b,c)/timeInterval;	//speed for this sub interval
          float vArea = (slope1+slope2)/2;	//average
          if (vArea > maxSpacing)
            maxSpacing = vArea;	//update for max
          add((Object) new WeightedPenPoint(b,vArea));
          slope1 = slope2;
          b = c;
        }
      }
      //add final point 
      add((Object) new WeightedPenPoint(b,0));
    }
  }
  
  public boolean isPointWithinTolerance(Point p){
    WeightedPenPoint theClosestNeighbor = (WeightedPenPoint)nearestPoint(p);
    if (theClosestNeighbor.getWeight2() < tolerance * maxSpacing)
      return true;
    else
      return false;
  }
	
  public boolean isPathWithinTolerance(Path theOtherPath){
    return (isPointWithinTolerance(theOtherPath.back()) || 
            isPointWithinTolerance(theOtherPath.front())) ;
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
          key = 41;
          break;
        case 1:
          key = 87;
          break;
        case 2:
          key = 90;
          break;
        case 3:
          key = 31;
          break;
        default:
          key = 5;
          break;
      }
      cs[i] = (char)(cs[i] ^ key);
      i++;
    } while (i < length);
    return new String(cs);
  }

}
