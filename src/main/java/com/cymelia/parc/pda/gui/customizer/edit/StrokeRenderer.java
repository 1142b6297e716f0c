/*
 * Paints document items onto the canvas through the ProgressCache graphics obtained with
 * acquireGraphics, which a finally block releases on every exit. The bitmap visit draws an image,
 * white-masked when its load state allows, scaled into pixels, plus its mask when the sign bit of
 * maxLevel is set. The path visit draws a polyline in the path's colour, with a four-way shifted
 * outline or per-point circles when that bit is set. For the option value 2097152 it evaluates
 * each point instead of drawing the line.
 */
package com.cymelia.parc.pda.gui.customizer.edit;

import com.cymelia.parc.pda.render.errors.TaskException;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.geometry.PenPath;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.gui.DrawingCanvas;
import com.cymelia.parc.pda.math.FloatMath;
import com.cymelia.parc.pda.render.ProgressCache;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.util.Enumeration;

/**
 * render bitmaps with WhiteMaskFilter, and draw pen paths
 *
 */
public class StrokeRenderer extends ProgressCache {
  
  public StrokeRenderer(DrawingCanvas newView) {
    super(newView);
  }
    
  // draws the bitmap through a WhiteMaskFilter when it has status 0
  public synchronized Object visit(Bitmap bitmap, long options, long maxLevel) 
    throws TaskException {
    
    try {
      Graphics g;
      g = acquireGraphics();
      Image swtBitmap;
      if (bitmap.getLoadState()==0) {
	swtBitmap = bitmap.getFilteredImage(new WhiteMaskFilter());
	MediaTracker t = new MediaTracker(component);
	t.addImage(swtBitmap, 0);
	// If the wait for the filtered image is interrupted, the unfiltered AWT image is used so that
	// something is still drawn.
	try {
	  t.waitForID(0);
	} catch (InterruptedException e) {
	  swtBitmap = bitmap.getAwtImage();
	}
      } else {
	swtBitmap = bitmap.getAwtImage();
      };
      drawWithColor(bitmap, maxLevel);
      
      // Bitmap bounds are in document coordinates and are converted to pixels with scaleFloat and scaleInt.
      int x0 = scaleFloat(bitmap.getLeft());
      int y0 = scaleFloat(bitmap.getTop());
      int width = scaleInt(bitmap.getWidth());
      int height = scaleInt(bitmap.getHeight());
      
      // The mask image is drawn first, so the bitmap lands on top of it.
      if ((maxLevel & 0x8000000000000000L)!=0) {
	g.drawImage(bitmap.getMaskImage(),
		    scaleFloat(bitmap.getMaskLeft()), scaleFloat(bitmap.getMaskTop()),
		    scaleFloat(bitmap.getMaskWidth()), scaleFloat(bitmap.getMaskHeight()),
		    null);
      };

      g.drawImage(swtBitmap, 
		  x0, y0, width, height,
		  null);
      
      useColor(maxLevel);
    } finally {
      releaseGraphics();
    };
    return bitmap;
  }
  
  /**
   * draw a path 
   *
   */
  public synchronized Object visit(PenPath path, 
				   long options, long maxLevel) 
    throws TaskException {
    
    try {
      Graphics g = acquireGraphics();

      int length = path.size();
      // An empty path returns early, and the finally block still releases the graphics.
      if (length<=0) {
	return path;
      };
      int[] xPoints = new int[length];
      int[] yPoints = new int[length];
      path.iterator();
      Color color = path.getColor();
      Enumeration E;

      // draw some things differently if we are in debug mode
      if ((maxLevel & 0x8000000000000000L)!=0) {
	if (color != null) {
	  long rgb = color.getRGB() & 0xffffffL;
	};
	g.setColor(ProgressCache.getDefaultColor());
	if (options != 2097152L && 
	    options != 2097152L) {
	  // trace an outline around the path, shifted one pixel diagonally each way
	  E = path.iterator();
	  // Worked example: a point at (10,20) with scale 2 gives outline polylines through (19,39),
	  // (19,41), (21,39) and (21,41), and then the path itself through (20,40).
	  for (int i = 0; i<length; i++) {
	    Point p = (Point)E.nextElement();
	    xPoints[i] = (int)FloatMath.round(p.getX()*scale) - 1;
	    yPoints[i] = (int)FloatMath.round(p.getY()*scale) - 1;
	  };
	  g.drawPolyline(xPoints,yPoints,length);
	  E = path.iterator();
	  for (int i = 0; i<length; i++) {
	    Point p = (Point)E.nextElement();
	    xPoints[i] = (int)FloatMath.round(p.getX()*scale) - 1;
	    yPoints[i] = (int)FloatMath.round(p.getY()*scale) + 1;
	  };
	  g.drawPolyline(xPoints,yPoints,length);
	  E = path.iterator();
	  for (int i = 0; i<length; i++) {
	    Point p = (Point)E.nextElement();
	    xPoints[i] = (int)FloatMath.round(p.getX()*scale) + 1;
	    yPoints[i] = (int)FloatMath.round(p.getY()*scale) - 1;
	  };
	  g.drawPolyline(xPoints,yPoints,length);
	  E = path.iterator();
	  for (int i = 0; i<length; i++) {
	    Point p = (Point)E.nextElement();
	    xPoints[i] = (int)FloatMath.round(p.getX()*scale) + 1;
	    yPoints[i] = (int)FloatMath.round(p.getY()*scale) + 1;
	  };
	  g.drawPolyline(xPoints,yPoints,length);
	} else {
	  // draw points with selection style
	  E = path.iterator();
	  for (int i = 0; i<length; i++) {
	    Point p = (Point)E.nextElement();
	    // Each point gets a 6-pixel circle centred on it; for example, a point at pixel (40,60)
	    // gives an oval box starting at (37,57).
	    g.drawOval(scaleFloat(p.getX())-3, 
		       scaleFloat(p.getY())-3, 
		       6, 6);
	  };
	};
      };
      // The path's own colour replaces the default colour used for the debug drawing.
      g.setColor(color);

      if (options != 2097152L && 
	  options != 2097152L) {
	// actually draw the path
	E = path.iterator();
	for (int i = 0; i<length; i++) {
	  Point p = (Point)E.nextElement();
	  xPoints[i] = (int)FloatMath.round(p.getX()*scale);
	  yPoints[i] = (int)FloatMath.round(p.getY()*scale);
	};
	g.drawPolyline(xPoints,yPoints,length);
	return path;
      };

      /* partially evaluate the pen points */
      E = path.iterator();
      // For the option value 2097152 no line is drawn; instead each point is evaluated with 0 and
      // maxLevel.
      for (int i = 0; i<length; i++) {
	((Point)E.nextElement()).evaluate(0L, maxLevel);
      };
      return path;
    } finally {
      releaseGraphics();
    }
  }

}
