package com.cymelia.parc.pda.tokens;

import com.cymelia.parc.pda.geometry.CurveSink;
import com.cymelia.parc.pda.geometry.GeometryUtils;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.geometry.Pose;

/**
 * The most basic token: a pose with a default position and size.
 */
public class BasicToken extends SceneNode implements Bounded, CurveSink {
  
  float originX = 100;
  float originY = 100;
  float originZ = 0;
  float length = 3;
  float aspect = 0;
  static final long serialVersionUID = -2624165137930692761L;
  
  public BasicToken () {
    pose = new Pose (originX, originY, originZ, TokenCosts.pow2(length), aspect);
  }
  
  public Pose getPose() {
      return pose;
  }
  public void setX (float newX) {
    pose.setX(newX);
  }
  public void setY (float newY) {
    pose.setY(newY);
  }
  
  // curve methods: each one is forwarded to the pose and the bounding box
  
  /**
   * Add a point to the pose and the bounding box
   */
   public void addPoint(float x, float y) {
     // xxx what to do with this in layout?
     pose.addPoint(x, y);
     boundingBox.addPoint(x, y);
   }
  
  /**
   * Add the point at the 'relative' location to the pose and the bounding box
   */
  public void addPointAt(float relative, Point x) {
     // xxx what to do with this in layout?
     pose.addPointAt(relative, x);
     boundingBox.addPointAt(relative, x);
  }

  /**
   * Move the pose and the bounding box to the point at the 'relative' location
   */  
  public void moveToPoint(float relative, Point x) {
     // xxx what to do with this in layout?
     pose.moveToPoint(relative, x);
     boundingBox.moveToPoint(relative, x);
  }

  public Point getCurrentPoint() {
    return new Point(getX(), getY());
   }
 
   public float measure(int x, int y) {
     return GeometryUtils.distanceXY( (int)x,(int) y,pose.getX3(),pose.getY3());
   }
  
  
}
