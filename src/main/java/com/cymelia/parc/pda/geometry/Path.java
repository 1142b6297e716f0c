package com.cymelia.parc.pda.geometry;

import com.objectspace.jgl.DList;
import com.objectspace.jgl.DListIterator;
import com.objectspace.jgl.DListIterator_pda;
import com.cymelia.parc.pda.math.FloatMath;
import com.cymelia.parc.pda.util.Logger;

import java.awt.geom.AffineTransform;
import java.util.Enumeration;

public class Path extends GeometryDataObject implements Marker, CurveSink {
    protected DList points;
    static final long serialVersionUID = -3374169068184258182L;
    
    public Path(Path p) {
	points = new DList();
	for (Enumeration e = p.iterator(); e.hasMoreElements(); ) 
	    add(new Point((Point) e.nextElement()));
    }
    public Path() {
	points = new DList();
    }
    public Path(DList pL) {
	points = pL;
    }
    
    public Path(Point[] ps) {
	super();
	points = new DList();
	for (int i = 0; i<ps.length; i++)
	  points.add(ps[i]);
    }
    public Path (float x, float y) {
	Point start = new Point(x,y);
	points = new DList();
	points.add(start);
    }
    
    public void logSelf() {
	print();
    }
    
    public void print() {
	printRange(0,size());
    }
    
    public DList copyPoints() {
	return (DList) points.clone();
    }
    
    public void printRange (int start, int end) {
	int i=0;
	for (Enumeration e = iterator();
	     e.hasMoreElements();) {
	    Point p = (Point) e.nextElement();
	    if (i>= start) {
		Logger.write(" ");
		p.logPoint();
	    }
	    i++;
	    if (i>end) return;
	}
	Logger.write("\n");
	System.out.flush();
    }
    
    public PathIterator iterator() {
	return new PathIterator(this);
    }
    
    public Point front() {
	return (Point) points.front();
    }
    
    public Point back() {
	return (Point) points.back();
    }
    
    public void removeLast() {
	points.remove(points.size()-1);
    }
    
    public void removeFirst() {
	points.remove(0);
    }
    
    public void addPoint2(float x, float y) {
	points.add(new Point(x,y));
    }
    
    public Point pointAt(int index) {
	return (Point) elementAt(index);
    }
    
    public void insertPath(Path biggerPath) {
	PathIterator iter = iterator();
	iter.moveToEnd();
	splice(((DListIterator_pda) iter).n(), biggerPath.points);
    }
    
    /** Adds biggerPath at beginning of this path
     * 
     */
    public void appendPath(Path biggerPath) {
	spliceAt(0,biggerPath.points);
    }
    
    
    public Point nearestPoint(Point p) {
	Point best;
	float bestDist;
	
	bestDist = 999999.0f;	//HUGE_VAL
	best = null;
	
	
	for (DListIterator_pda iter=this.iterator();
	     iter.hasMoreElements(); ) {
	    Point n = (Point) iter.nextElement();
	    Point thisp = n;
	    float d = GeometryUtils.squaredDistance(thisp,p);
	    if (d<bestDist) {
		bestDist = d;
		best = thisp;
		
	    }
	}
	
	return best;
    }
    
    
    public float measure(int x, int y) {
	Point p1 = new Point(x,y);

	Point p2 = nearestPoint(p1);
	if (p2==null) return Float.NaN;
	return GeometryUtils.distance(p2, p1);
	
    }
    
    public Point startPoint() {
	return CurveFitter.centroid(iterator());
    }
    
    public void setStart(Point p) {
	CurveFitter.centroidInto(iterator(),p);
    }
    
    public OrientedPoint startOrientation() {
	return CurveFitter.rejectPoint(iterator());
	
    }
    
    public Pose startPose() {
	return CurveFitter.fitPose(iterator());
	
    }
    
    public Arc toArc() {
	if (points.size()==1) return null;
	if (points.size()==2) {
	    Point startP = (Point) points.at(0);
	    return new Arc(startP, (Point)points.at(1));
	}
	return CurveFitter.fitArc(iterator());
    }
     
    public void addPoint(float x, float y) {
	DListIterator_pda iter1 = this.iterator();
	while (iter1.hasMoreElements()) {
	    Point p2 = (Point) (iter1.nextElement());
	    p2.addPoint(x,y);
	}
    }
    
    public void addPointAt(float amount, Point ray_p) {
	DListIterator_pda iter1 = this.iterator();
	while (iter1.hasMoreElements()) {
	    Point p2 = (Point) (iter1.nextElement());
	    p2.addPointAt( amount,ray_p);
	}
    }
    
    public void moveToPoint(float amount, Point ray_p) {
	DListIterator_pda iter1 = this.iterator();
	while (iter1.hasMoreElements()) {
	    Point p2 = (Point) (iter1.nextElement());
	    p2.moveToPoint(amount,ray_p);
	}
    }
    
    public Point getCurrentPoint() { 
	return startPoint();
    }
    
    /**
     * Translates to the origin, transforms, and translates back;
     * the points are changed in place
     */
    public void transform(AffineTransform a) {
	// keep only the linear part of the given transform
	a = new AffineTransform(a.getScaleX(),
				a.getShearY(),
				a.getShearX(),
				a.getScaleY(),
				0.0, 
				0.0);
	Point center = getCurrentPoint();
	AffineTransform translateToOrigin = new AffineTransform(1,0,
								0,1,
								center.getX3(),center.getY3());
	a.concatenate( new AffineTransform(1,0,0,1,-center.getX3(),-center.getY3()));
	a.preConcatenate( translateToOrigin);
	
	float m00 = (float)a.getScaleX(),     m01 = (float)a.getShearX();
	float m10 = (float)a.getShearY(),     m11 = (float)a.getScaleY();
	float m02 = (float)a.getTranslateX(), m12 = (float)a.getTranslateY();
	
	// apply the matrix to every point
	for (Enumeration e = points.elements(); e.hasMoreElements(); ) {
	    Point cp = (Point)
		e.nextElement();
	    
	    float cpx = cp.getX3();
	    float cpy = cp.getY3();
	    
	    float ncpx = m00 * cpx + m01 * cpy + m02;
	    float ncpy = m10 * cpx + m11 * cpy + m12;
	    
	    cp.setX(ncpx);
	    cp.setY(ncpy);
	}
    }
    
  
    public float distanceAlong(Arc curveToRemove) {
	return distanceAlongIterator(iterator(), curveToRemove);
	
    }
    
    public float distanceAlongIterator(PathIterator iter, Arc curveToRemove) {
	return CurveFitter.arcFitError(iter, curveToRemove);
	
    }

    public Point findPointNear(Point _p, int direction) {
	float closest = 10000000.0f,// HUGE_VAL,
	    farthestDist = 0.0f;
	Point bestPoint = null;
	
	
	PathIterator iter = iterator();
	
	int pointCount = 0;
	int indexOfClosest = 0;
	// start with a hundred point array, or 1.5 times the size if that is bigger
	
	int arraySize = 100;
	int size = points.size();
	if (size>arraySize) arraySize = (int)(((float)size)*1.5f);
	float [] distanceArray = new float[arraySize];
	// first, the squared distances
	if (direction == 0) {
	    for (iter = iterator(); iter.hasMoreElements();) {
		final float x = _p.getX3();
		final float y = _p.getY3();
		
		Point p1 = (Point)iter.nextElement();
			
	float	dx = x - p1.getX3();
	float dy = y - p1.getY3();
	float dSquared = dx*dx + dy*dy;
	
	// give an array of distances
	distanceArray[pointCount] = dSquared;
	farthestDist = FloatMath.max(dSquared, farthestDist);
	pointCount++;
	}
	}
	else if (direction == 1) {
	    	    for (iter.moveToLast(); iter.isPastEnd();
	    ) {
		final float x = _p.getX3();
		final float y = _p.getY3();
		
		Point p1 = (Point)iter.takePreviousPoint();
			
	float	dx = x - p1.getX3();
	float dy = y - p1.getY3();
	float dSquared = dx*dx + dy*dy;
	
	// give an array of distances
	distanceArray[pointCount] = dSquared;
	farthestDist = FloatMath.max(dSquared, farthestDist);
	pointCount++;
	    }
    } else {
	Logger.log(decode("") + direction);
    }	
	    
	    // skip the first ten percent of the points
	    
	    farthestDist = farthestDist * 0.25f;
	    int testIndex = (int) (((float) size)*0.10f);
	    
	    int s2;
	    for (s2=testIndex; s2<size; s2++) {
		if (distanceArray[s2] >= farthestDist) break;
	    }
		  if (s2>=size) {
		      Logger.log(decode("") + toString() + decode(""));
		      return null;
		  }
		  closest = distanceArray[s2];
		  indexOfClosest = s2;
		  for (int i=s2; i< size; i++) {
		      if (distanceArray[i] < closest) {
			  closest = distanceArray[i];
				      indexOfClosest = i;
		      }
		  }	
		  if (direction==0) return (Point)
points.at(indexOfClosest);
		  else return (Point) points.at(
				 ( size-indexOfClosest-1));
		  
	    }
    


    /**
     * Gift wrapping algorithm
     * If used for a convexity test, just check number of points on the hull
     */
    
    public Polygon leftHull() {
	// find starting point -
	// get topmost point
	Point startingP = null;
	
	Point wrapper = null;
	Point nextP = null;
	
	float maxY = -1000000f;//HUGE_VAL;
	float angleToNext, bestAngle;
	int i, n, iterStep, minStep;

	PathIterator iter = iterator(),
	    draggerIter = iterator(),
	    cmpIter = iterator();
	
	
	for (; iter.hasMoreElements(); ){
	    Point p = (Point) iter.nextElement();
	    
	    if (p.getY3() >maxY) {
		maxY = p.getY3();
		startingP = p;
		draggerIter.copyFrom(iter);
		draggerIter.retreat();
		}
	}
	
	
	// compare against dragger distance
	// move forward, nextpoint = least dragger, dragger = pos(nextpoint)

	Polygon hull = new Polygon(-1), poly=hull;
	poly.add(startingP);
	
	n = size();
	wrapper = startingP;
	float lastAngle = -100000.0f;
	while (n>0) {
	        // every compare will have to be cleared
	      bestAngle = 360f;//HUGE_VAL;
	      
	      // set compare and moving dragger to the same place,
	      // but one step cmp ahead
	      minStep = 1;
	      cmpIter.copyFrom(draggerIter);
	      cmpIter.advance();
	      i = n;
	      // the first pass checks two points fewer
	      if (n == size() && i > 2) i -= 2;
	      for (iterStep=1;
		 i>0;
		 i--, iterStep++) {
		  // go through whole points
		  // always check that the compare is not at end
		  if (cmpIter.atEnd()) {
		      // need to wrap around to the beginning
		      cmpIter.moveToBegin();
		  }
		  
		  Point p = (Point) cmpIter.get();
		  
		  angleToNext = GeometryUtils.headingDegrees
		      ((Locatable)wrapper, (Locatable)p);


		  // in the case of colinear points, take the
		  // minimum angle not less than the last one;
		  // keep the one that's the least angular offset
		  // never select yourself as the next point
		  if (angleToNext >= lastAngle &&
		      angleToNext<bestAngle &&
		      p != wrapper) {
		      bestAngle = angleToNext;
		          // keep the dragger in the same place as the
			  // compare
			  draggerIter.copyFrom(cmpIter);
			  
			  nextP = p;
			  minStep = iterStep;
		      }
		  // move on to next dragger...
		  
		cmpIter.advance();
	      }// for

		lastAngle = bestAngle;
		wrapper = nextP;
		poly.add(new Point(wrapper));
	      n -=minStep;
	}
	// now get rid of the startingP
	poly.removeFirst();
	return poly;
    }

    /**
     * Gift wrapping algorithm
     * If used for a convexity test, just check number of points on the hull
     */
    
    public Polygon rightHull() {
	// find starting point -
	// get topmost point
	Point startingP = null;
	
	Point wrapper = null;
	Point nextP = null;
	
	float maxY = -1000000f;//HUGE_VAL
	int i, n, iterStep, minStep;

	PathIterator iter = iterator(),
	    draggerIter = iterator(),
	    cmpIter = iterator();
	
	
	for (; iter.hasMoreElements(); ){
	    Point p = (Point) iter.nextElement();
	    
	    if (p.getY3() >maxY) {
		maxY = p.getY3();
		startingP = p;
		draggerIter.copyFrom(iter);
		draggerIter.retreat();
	    }
	}
	
	
	// compare against dragger distance
	// move forward, nextpoint = least dragger, dragger = pos(nextpoint)

	Polygon hull = new Polygon(1), poly=hull;
	poly.add(startingP);
	
	n = size();
	wrapper = startingP;
	float lastAngle = -100000.0f;
	float angleToNext;
	float bestAngle;
	while (n>0) {
	        // every compare will have to be cleared
	      bestAngle = 360f;//HUGE_VAL;
	      
	      // set compare and moving dragger to the same place,
	      // but one step cmp ahead
	      minStep = 1;
	      cmpIter.copyFrom(draggerIter);
	      cmpIter.advance();
	      i = n;
	      // the first pass checks two points fewer
	      if (n == size() && i > 2) i -= 2;
	      for (iterStep=1;
		 i>0;
		 i--, iterStep++) {
		  // go through whole points
		  // always check that the compare is not at end
		  if (cmpIter.atEnd()) {
		      // need to wrap around to the beginning
		      cmpIter.moveToBegin();
		  }
		  
		  Point p = (Point) cmpIter.get();
		  angleToNext = GeometryUtils.reverseHeadingDegrees
		      ((Locatable)wrapper, (Locatable)p);

		  // in the case of colinear points, take the
		  // minimum angle not less than the last one;
		  // keep the one that's the least angular offset
		  // never select yourself as the next point
		  if (angleToNext >= lastAngle &&
		      angleToNext<bestAngle &&
		      p != wrapper) {
		      bestAngle = angleToNext;
		          // keep the dragger in the same place as the
			  // compare
			  draggerIter.copyFrom(cmpIter);
			  
			  nextP = p;
			  minStep = iterStep;
		      }
		  // move on to next dragger...
		  
		cmpIter.advance();
	      }// for

		lastAngle = bestAngle;
		wrapper = nextP;
		poly.add(new Point(wrapper));
	      n -=minStep;
	}
	
	// now get rid of the startingP
	poly.removeFirst();

	
	return poly;
    }

    public float length() {
	float total = 0.0f;
	Enumeration e = iterator();
	if (!e.hasMoreElements()) return 0.0f;
	Point previous = (Point) e.nextElement();
	Point next;

	for (; e.hasMoreElements(); ) {
	    next  = (Point) e.nextElement();
	    total += GeometryUtils.distance(previous, next);
	    previous = next;
	}
	return total;
    }
    
    public CurveArray toCurveArray() {
	float len = length();
	int points = (int) (len * 1.1f);
	CurveArray a = new CurveArray(points);
	Enumeration e = iterator();
	if (!e.hasMoreElements()) return a;
	Point previous = (Point) e.nextElement();
	Point next;
	a.moveTo(previous);
	for (; e.hasMoreElements(); ) {
	    next  = (Point) e.nextElement();
	    a.lineTo(next);
	}
	return a;
		   
    }


        public BoundingBoxDelegate boundingBox() {
	float xmin = 0.0f, ymax = 0f, xmax = 0f, ymin = 0f;
	if (this.isEmpty()) return null;
	Enumeration e = iterator();
	Point p = (Point) e.nextElement();
	xmin = xmax = p.getX3();
	ymin = ymax = p.getY3();
	
	for (; e.hasMoreElements(); ) {
	  p = (Point) e.nextElement();
	  float x = p.getX3();
	  float y = p.getY3();
	  if (x<xmin) xmin = x;
	  else if (x>xmax) xmax = x;
	  if (y<ymin) ymin = y;
	  else if (y> ymax) ymax = y;
	}
	return new BoundingBoxDelegate(xmin, ymin, xmax, ymax);
    } 
     
    public int[] xCoords() {
	int [] xs = new int[size()]; 
	int i=0;
	for (Enumeration e = iterator(); e.hasMoreElements();) {
	    xs[i] = (int) ((Point) e.nextElement()).getX3();
	    i++;
	}
	return xs;
    }

    public int[] yCoords() {
	int [] xs = new int[size()]; 
	int i=0;
	for (Enumeration e = iterator(); e.hasMoreElements();) {
	    xs[i] = (int) ((Point) e.nextElement()).getY3();
	    i++;
	}
     	return xs;
    }

    public void toArrays(float[][] xys) {
	int size = size();
	float[] xs = new float[size];
	float[] ys = new float[size];
	xys[0] = xs;
	xys[1]= ys;
		
	int i=0;
	for (Enumeration e = iterator(); e.hasMoreElements();) {
	    Point p = (Point) e.nextElement();
	    xs[i] = p.getX3();
	    ys[i++] = p.getY3();
	    
	}
    }
    
    public float fractionInside(Polygon p) {
	Enumeration e = iterator();
	int count = size();
	int inside = 0;
	for (; e.hasMoreElements(); ){
	    Locatable cp = (Locatable) e.nextElement();
	    if (p.containsPoint(cp)) inside++;
	}
	return (float) inside/ (float) count;
    }
    
    public int size() {
	return points.size();
    }
    public boolean isEmpty() {
	return points.isEmpty();
    }
    public Object add(Object elem) {
	return points.add(elem);
    }
    public Object remove(Enumeration i) {
	return points.remove(i);
    }
    public Object elementAt(int i) {
	return points.at(i);
    }
    public Object backObject() {
	return points.back();
    }
    public Object frontObject() {
	return points.front();
    }
    public void pushBack(Object elem) {
	points.pushBack(elem);
    }
    public Object popBack() {
	return points.popBack();
    }
    public DListIterator insertBefore(PathIterator iter, Object elem) {
	return points.insert(((DListIterator_pda)iter).n(), elem);
    }
    public void insertAt(int i, Object elem) {
	points.insert(i, elem);
    }
    public void spliceAt(int pos, DList pointL) {
	points.splice(pos, pointL);
    }
    public void splice(DListIterator i, DList pointL) {
	points.splice(i, pointL);
    }
    public void reverse() {
	points.reverse();
    }

    // xor each character with a repeating five-value key
    private static String decode(String s) {
	char[] cs = s.toCharArray();
	int length = cs.length;
	int i = 0;
	do {
	    int key;
	    switch (i % 5) {
	    case 0:
		key = 79;
		break;
	    case 1:
		key = 118;
		break;
	    case 2:
		key = 97;
		break;
	    case 3:
		key = 51;
		break;
	    default:
		key = 73;
		break;
	    }
	    cs[i] = (char) (cs[i] ^ key);
	    i++;
	} while (i < length);
	return new String(cs);
    }
}
