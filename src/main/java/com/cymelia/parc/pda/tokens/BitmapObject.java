package com.cymelia.parc.pda.tokens;

import com.objectspace.jgl.DList;
import com.objectspace.jgl.DListIterator;
import com.cymelia.parc.pda.clustering.ClusterNode;
import com.cymelia.parc.pda.clustering.Clusterable;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.geometry.BoundingBoxDelegate;
import com.cymelia.parc.pda.geometry.BoundsHolder;
import com.cymelia.parc.pda.geometry.CurveArray;
import com.cymelia.parc.pda.geometry.CurveSink;
import com.cymelia.parc.pda.geometry.GeometryUtils;
import com.cymelia.parc.pda.geometry.Locatable;
import com.cymelia.parc.pda.geometry.PixelBitmap;
import com.cymelia.parc.pda.geometry.PixelImage;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.geometry.Polygon;
import com.cymelia.parc.pda.geometry.Pose;
import com.cymelia.parc.pda.geometry.SmoothCurveSink;
import com.cymelia.parc.pda.math.FloatMath;
import com.cymelia.parc.pda.math.SignalOps;
import com.cymelia.parc.pda.relations.BitmapObjectVoronoiRidgeSegmentLink;
import com.cymelia.parc.pda.relations.MetadataLink;
import com.cymelia.parc.pda.util.Logger;
import com.cymelia.parc.pda.util.PdaUtils;

import app.image.BinaryImage;
import app.image.ShortImage;

import java.util.Enumeration;

import jigl.image.Image;

/**
 * A bitmap that can be located and bounded
 *
 */
public class BitmapObject extends SceneNode implements Bounded,
                                                         BoundsHolder, 
                                                         Locatable,
                                                         Clusterable,
                                                         BitmapScanner,
                                                         CurveSink,
                                                         ClusterNode,
                                                         SmoothCurveSink {

  Bitmap bitmap;
  transient CurveArray curves = null;
  Polygon outerPolygon = null;
  Polygon innerPolygon = null;
  public transient DList pendingSegments;
  public transient DList links;
  public transient DList neighbors; // neighboring objects
  public transient float weight;
  
  public transient DList leftSegments;
  public transient DList segments; // voronoi ridges
  public ClusterNode voronoiSite;
  
  public float[] ridgeX;
  public float[] ridgeY;
  
  public CurvilinearObject curvilinear = null;
  
  ClusterNode clusterParent = null;

  /** True for a bitmap that only marks a region on the page. */
  public boolean indicator = false;
  
 
  static public boolean verbose = false;
  static public float maxDistance = 500f;
  
 
  public int sampleCount = 30;
  float [] sampleX = new float[sampleCount];
  float [] sampleY = new float[sampleCount];
  BitmapObjectVoronoiRidgeSegmentLink [] ridgeLinks = new BitmapObjectVoronoiRidgeSegmentLink[sampleCount];
  static final long serialVersionUID = -5615125040363195465L;
  
  
  
  public BitmapObject(Bitmap b) {
    bitmap=b;
    updatePose();
  }
  

  /**
   * Rebuilds the bounding box and the pose from the bitmap
   */
  public  void updatePose() {
    boundingBox = new BoundingBoxDelegate(bitmap.getLeft(), bitmap.getTop(), bitmap.getRight(), bitmap.getBottom());

    float poseX = (red()+blue())/2;
    float poseY = (green()+alpha())/2;
    float poseZ = 0;
    float poseLength = 5;
    float poseAspect = 0;
    // orient the pose along the longer side
    if ((blue()-red())>(alpha()-green())) {
      poseZ=0;
      poseLength = blue()-red();
      poseAspect = (alpha()-green())/poseLength;
    } else {
      poseZ = 1.5707964F;
      poseLength =  alpha()-green();
      poseAspect = (blue()-red())/poseLength;
    }
    if (poseLength == 0){
        Logger.log (xorDecode2(""));
    }

    pose = new Pose(poseX,poseY,poseZ,poseLength,poseAspect);
  }

  
  /**
   * Clones this bitmap object and copies its text metadata if it exists
   */
  public Object clone() {
    Object returnObj=null;
    Bitmap newBitmap = bitmap.copy();
    RelatedToken token = new BitmapObject(newBitmap);
    String secondary = TextToken.findSecondaryText(this);
    if (secondary!=null) {
      TextToken meta = new TextToken(0, secondary);
      token.addRelation(new MetadataLink(token, meta));
    }
    String primary = TextToken.findPrimaryText((RelatedToken) this);
    if (primary!=null) {
      TextToken meta = new TextToken(1, primary);
      token.addRelation(new MetadataLink(token, meta));
    }

    
    
    return (Object) token;
  }


 
  public BoundingBoxDelegate getBoundingBox() {
    return boundingBox;
  }
  public Bitmap getBitmap() {
    return bitmap;
  }
  public void setBitmap(Bitmap b) {
    bitmap=b;
    syncPose();
  }
  
  public void logSelf () {
    Logger.log(toString()+""+pose.getX3()+xorDecode2("")+pose.getY3()+xorDecode2("")
          +pose.getLength()+xorDecode2("")+pose.getScaledLength());
  }
  
  public CurveArray getCurves() {
    return curves;
  }

  public Polygon getOuterPolygon() {
    return outerPolygon;
  }

  public void setCurvilinear(CurvilinearObject co) {
    curvilinear = co;
  }
  
  public float measure (int x, int y) {
    return boundingBox.measure (x,y);
  }
  public float getRank() {
    return 1.0E7F;
  }
  public void setParent(ClusterNode mi) {
    clusterParent = mi;
  }
  public ClusterNode getParent() {
    return null;
  }
  public ClusterNode getChild() {
    return null;
  }

  // Beginning voronoi ridge stuff.  
  /**
   * Link this site to the voronoi ridge segment
   */
  public void link (ClusterNode n) {
    voronoiSite = n;
  }
  public ClusterNode getVoronoiSite() {
    return voronoiSite;
  }
  
  public float getCost() {
    return 1000000;
  }
  
  public float[] getRidgeX() {
    return ridgeX;
  }
  public float[] getRidgeY() {
    return ridgeY;
  }
  /**
   * Builds the ridge histogram from all segments and its normalized copy
   */
  public void computeRidges() {
    float maxRidgeLen = 10000000f;
    DList allRidges = PdaUtils.unionCopies(leftSegments, segments);
    if (leftSegments==null || segments==null) {
      Logger.log (xorDecode2("")+toString()+xorDecode2(""));
      return;
    }
    if (leftSegments.size()==0 && segments.size()==0) {
      Logger.log (xorDecode2("")+toString()+xorDecode2(""));
      return;
    }
    ridgeX = VoronoiRidgeSegment.buildHistogram(allRidges);

    ridgeY = new float[50];
    SignalOps.normalizeInto(ridgeX, ridgeY);
  }

  
  /**
   * Scans forward with the given bitmap and
   *   returns the resulting pieces as bitmap objects
   */
  public DList scanForward(Bitmap scanner) {
    DList postimages = bitmap.scanForward(scanner);
    syncPose();
    if (postimages == null) {
      return null;
    }
    //  make a list
    DList post = new DList();
    // a single piece that is our own bitmap stays this object
    if (postimages.size()==1 && ((Bitmap)postimages.at(0)==bitmap)) {
      post.add(this);
      return post;
    }
    // change image bitmaps to bitmap objects
    Enumeration post_e = postimages.elements();
    while (post_e.hasMoreElements()) {
      post.add(new BitmapObject ((Bitmap) post_e.nextElement()));
    }
    return post;
  }

  
  /**
   * Scans backward with the given bitmap and
   *   returns the resulting pieces as bitmap objects
   */
  public DList scanBackward(Bitmap scanner) {
	    DList postimages = bitmap.scanBackward(scanner);
	    if (postimages == null) {
	      return null;
	    }
	    //  make a list
	    DList post = new DList();
	    // change image bitmaps to bitmap objects
	    Enumeration post_e = postimages.elements();
	    while (post_e.hasMoreElements()) {
	      post.add(new BitmapObject ((Bitmap) post_e.nextElement()));
	    }
	    return post;

  }
  
  
  public void mergeAll(DList each) {
    DList allImages = new DList();
    Enumeration e = each.elements();
    while (e.hasMoreElements()) {
      BitmapObject pedal = (BitmapObject)e.nextElement();
      allImages.add(pedal.getBitmap());
    }
    // the merge
    allImages.add(bitmap);
    bitmap=Bitmap.merge(allImages);
    
    Logger.log(xorDecode2("")+toString()+xorDecode2("")+bitmap.toString()+xorDecode2("")+bitmap.getSummary());
    syncPose();
  }

  /**
   * merges the bitmaps of a list of bitmap objects into a new bitmap.
   */
  public static Bitmap mergeToBitmap(DList each) {
    DList allImages = new DList ();
    Enumeration e = each.elements();
    while (e.hasMoreElements()) {
      BitmapObject pedal = (BitmapObject)e.nextElement();
      allImages.add(pedal.getBitmap());
    }
    return Bitmap.merge(allImages);
  }

  /**
   * Finds the first bitmap object in the list whose box contains the point
   * and whose image is not background at that point
   */
  public static BitmapObject findAt (float x, float y, DList list) {
	    float l = 0;
	    float t = 0;
	    float r = 0;
	    float b = 0;
	    BitmapObject shape = null;
	    if (list==null) {
	    	return null;
	    }
	    Enumeration list_e = list.elements();
	    while (list_e.hasMoreElements()) {
	      BoundsHolder candidate = (BoundsHolder)list_e.nextElement();
	      if (candidate instanceof BitmapObject) {
	        shape = (BitmapObject)candidate;
	        Bitmap pic = shape.getBitmap();
	        l = pic.getLeft();
	        t = pic.getTop();
	        // the box check uses the last pixel column and row
	        boolean isInBox = GeometryUtils.isPointInBox(l, t, 
	                                                     pic.getRight()-1, pic.getBottom()-1,
	                                                     x, y);
	        if (!isInBox) {
	          continue;
	        }
	        Image m = pic.getImage();
	        if (m instanceof PixelBitmap) {
	          if ((((PixelBitmap)m).getAlpha((int)(x-l), (int)(y-t)))!=0) {
	            return shape;
	          }
	        } else if (m instanceof BinaryImage) {
	          if (((BinaryImage)m).getPixel((int)(x-l), (int)(y-t))!=1) {
	            return shape;
	          }
	        } else if (m instanceof ShortImage) {
	          if (((PixelImage)m).maskAt((int)(x-l), (int)(y-t))!=1) {
	            return shape;
	          }
	        }
	      }
	    }
	    return null;
	  }
	  
  
  
  // Beginning voronoi ridge stuff.  
  // Also neighbors become graph nodes and segments become graph links.
  
  /**
   * Zero out segment lists
   */
  public void reset() {
    leftSegments = new DList();
    segments = new DList();
    neighbors = new DList();
    voronoiSite = this;
    weight = 0;
  }
  public void addLeftSegment(VoronoiRidgeSegment segment) {
    leftSegments.add(segment);
  }
  public void addSegment(VoronoiRidgeSegment segment) {
    segments.add(segment);
    // the face on the other side becomes a neighbor
    if (segment.startBitmap==this) {
      addNeighbor(segment.endBitmap);
      return;
    } //end if
    if (segment.endBitmap==this) {
      addNeighbor(segment.startBitmap);
      return;
    } //end if
    //  ERROR: neither face is this object
    Logger.log(xorDecode2("")+segment.toString()+xorDecode2("")+toString()+xorDecode2("")+toString());
  }
  public DList getSegments() {
    return segments;
  }
  public void addNeighbor(SceneNode neighbor) {
    if (!neighbors.contains(neighbor)) {
      neighbors.add(neighbor);
    }
  }
  public DList getNeighbors() {
    return neighbors;
  }

  /**
   * Returns the links made by computeLinks as one token set, or null before it ran
   */
  public TokenSet getLinks() {
    if (links == null) {
      return null;
    }
    TokenSet linkSet = new TokenSet();
    linkSet.getSupport().mergeFrom(links);
    return linkSet;
  }

  /**
   * Logs the message followed by this object
   */
  public void trace(String message) {
    Logger.log(message + toString());
  }

  /**
   * Computes the graph links of every bitmap object in the list
   */
  public static void updateAll(DList all1) {
    Enumeration e = all1.elements();
    while (e.hasMoreElements()) {
      ((BitmapObject)e.nextElement()).computeLinks();
    } //end while
  }

  /**
   * Computes graph links from Voronoi ridge segments, one per neighbor.
   *  A link gets the mean length and mean angle of the segments shared with that neighbor
   */
  public void computeLinks() {
    DList done = new DList();
    float sx = 0;
    float sy = 0;
    float st = 0;
    DList particularSegments = new DList();
    links = new DList();
    
    if (verbose) {
      trace(xorDecode2(""));
    }
    Enumeration e = segments.elements();
    while (e.hasMoreElements()) {
      VoronoiRidgeSegment segment = (VoronoiRidgeSegment)e.nextElement();
      BitmapObject t;
      if (segment.startBitmap==this) {
        t = segment.endBitmap;
      } else {
        t = segment.startBitmap;
      }
      if (done.contains(t)) {
        continue;
      }
      done.add(t);
      particularSegments = new DList();
      particularSegments.add(segment);
      float size = 1;
      float distance = segment.distance;
      float angle = FloatMath.atan2(getY()-t.getY(), t.getX()-getX());
      float jiggled = segment.angle;
      float flash = GeometryUtils.halfTurnAngle(jiggled, angle);
      if (verbose) {
        Logger.log(xorDecode2("")+t.toString()+xorDecode2("")+segment.toString()+xorDecode2("")+angle+xorDecode2("")+distance);
      }
      // the remaining segments shared with the same neighbor join this link
      Enumeration neighbors = (Enumeration) ((DListIterator) e).clone();
      while (neighbors.hasMoreElements()) {
        VoronoiRidgeSegment neighborSeg = (VoronoiRidgeSegment)neighbors.nextElement();
        BitmapObject shared = null;
        if (neighborSeg.startBitmap==t) {
          shared = neighborSeg.startBitmap;
        }
        if (neighborSeg.endBitmap==t) {
          shared = neighborSeg.endBitmap;
        }
        if (shared==null) {
          continue;
        }
        distance+=neighborSeg.distance;
        float way = neighborSeg.angle;
        jiggled = way;
        jiggled = GeometryUtils.halfTurnAngle(jiggled, angle);
        if (verbose) {
          Logger.log(xorDecode2("")+neighborSeg.toString()+xorDecode2("")+jiggled+xorDecode2("")+neighborSeg.distance);
        }
        flash+=jiggled;
        size++;
        particularSegments.add(neighborSeg);
      }
      float w = flash;
      w=w/size;
      w=FloatMath.wrapToPi (w);
      float length = distance/size;
      if (verbose) {
        Logger.log(xorDecode2("") + flash + xorDecode2("") + w +
        		xorDecode2("")+distance+
        		xorDecode2("")+length);
      }
      BitmapObjectVoronoiRidgeSegmentLink link = new BitmapObjectVoronoiRidgeSegmentLink (this, t, length, w, particularSegments);
      addRelation(link);
      links.add(link);
    } //end while
  }
  
  /**
   * Drops the objects whose width or height is not below
   * the mean plus three standard deviations.
   */
  public static DList filterCluster (DList list) {
    float avgl = 0;
    float avgt = 0;
    float w2 = 0;
    float h2 = 0; 
    DList pruned = new DList();
    Enumeration e = list.elements();
    while (e.hasMoreElements()) {
      BitmapObject item = (BitmapObject)e.nextElement();
      avgl+=item.getBoundingBox().getWidth();
      avgt+=item.getBoundingBox().getHeight();
      w2+=item.getBoundingBox().getWidth()*item.getBoundingBox().getWidth();
      h2+=item.getBoundingBox().getHeight()*item.getBoundingBox().getHeight();
    }
    float w1 = list.size ();
    float avgw = avgl/w1;
    float stddevw = FloatMath.sqrt ((w1*w2-avgl*avgl)/(w1*w1));
    float avgh = avgt/w1;
    float stddevh = FloatMath.sqrt ((w1*h2-avgt*avgt)/(w1*w1));
    float ll = avgw+3*stddevw;
    float tr = avgh+3*stddevh;
    Logger.log (xorDecode2("")+avgl+xorDecode2("")+ll);
    Logger.log (xorDecode2("")+avgt+xorDecode2("")+tr);
    e = list.elements();
    while (e.hasMoreElements()) {
      BitmapObject item = (BitmapObject)e.nextElement();
      if (item.getBoundingBox().getWidth()<ll && item.getBoundingBox().getHeight()<tr) {
        pruned.add(item);
      }
    } //end while
    Logger.log (xorDecode2("")+(list.size ()-pruned.size ())+xorDecode2(""));
    return pruned;
  }

  public float getX3() {
    return getX();
  }
  public float getY3() {
    return getY();
  }
  /**
   * Moves the bitmap so that it is centered on the given point
   */
  public void setCenter(float x, float y) {
    bitmap.setLeft(x-bitmap.getWidth()/2);
    bitmap.setTop(y-bitmap.getHeight()/2);
    syncPose();//updates pose
  }
  
  // curve methods: each one is applied to the bitmap, then the pose is synced
 
  /**
   * Add a point to the bitmap
   */
   public void addPoint(float x, float y) {
     bitmap.addPoint(x,y);
     syncPose();
   }
  
  /**
   * Add the point at the 'relative' location to the bitmap
   */
  public void addPointAt(float relative, Point x) {
     bitmap.addPointAt(relative, x);
     syncPose();
  }

  /**
   * Move the bitmap to the point at the 'relative' location
   */  
  public void moveToPoint(float relative, Point x) {
     bitmap.moveToPoint(relative, x);
     syncPose();
  }

  public void curveToPoint(float relative, Point x) {
    cubicToPoint(relative, 1, x);
  }

  public void quadToPoint(float relative, Point x) {
    cubicToPoint(1, relative, x);
  }
  
  public void cubicToPoint(float relative, float reflective, Point x) {
    bitmap.cubicToPoint(relative, reflective, x);
    syncPose();
 }

  
  public Point getCurrentPoint() {
    return boundingBox.getCurrentPoint();
  }
  
  /**
   * Copies the bitmap's bounds into this object and recenters the pose
   */
  public void syncPose() {
    setLeft(bitmap.getLeft());
    setTop(bitmap.getTop());
    setRight(bitmap.getRight());
    setBottom(bitmap.getBottom());
    pose.setX((red()+blue())/2);
    pose.setY((green()+alpha())/2);
  }

  private static String xorDecode2(String s) {
    char[] c = s.toCharArray();
    for (int i = 0; i < c.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 115;
          break;
        case 1:
          key = 56;
          break;
        case 2:
          key = 49;
          break;
        case 3:
          key = 121;
          break;
        default:
          key = 53;
          break;
      }
      c[i] = (char) (c[i] ^ key);
    }
    return new String(c);
  }

  
}
