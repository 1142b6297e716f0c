package com.cymelia.parc.pda.render;

import app.codec.ColorPalette;
import com.cymelia.parc.pda.render.errors.TaskException;
import com.cymelia.parc.pda.geometry.ConnectedFigure2;
import com.cymelia.parc.pda.geometry.CurveArray;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.geometry.Spine;
import com.cymelia.parc.pda.matching2.Blob;
import com.cymelia.parc.pda.matching2.DataGraph;
import com.cymelia.parc.pda.matching2.Line;
import com.cymelia.parc.pda.matching2.MatchSegment;
import com.cymelia.parc.pda.matching2.SortableSegment;
import com.cymelia.parc.pda.matching2.MatchPoint;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.geom.RectangularShape;
import java.util.Enumeration;
import java.util.Vector;

public class FigureRenderer extends ObjectVisitor {
   
   public static long redRgb = Color.red.getRGB() & 0xFFFFFF;
   
   public static long blueRgb = Color.blue.getRGB() & 0xFFFFFF;
   
   public static long cyanRgb = Color.cyan.getRGB() & 0xFFFFFF;
   
   public static long yellowRgb = Color.yellow.getRGB() & 0xFFFFFF;
   
   public static long pinkRgb = Color.pink.getRGB() & 0xFFFFFF;
   
   public static long orangeRgb = Color.orange.getRGB() & 0xFFFFFF;
   
   // The diameter of a point marker
   protected static int markerSize = 4;
   
   protected static int markerRadius = markerSize / 2;
   
   public synchronized Object visit(Blob b, long options, long rgb) throws TaskException {
      try {
         Graphics g = acquireGraphics();
         Color oldColor = g.getColor();
         drawWithColor(b, rgb);
         // Draw the outline
         Vector list = b.getOuter();
         if (list != null) {
            for (Enumeration e = list.elements(); e.hasMoreElements();) {
               visit(((ConnectedFigure2) e.nextElement()).getShape(), 0, 0L);
            }
         }
         list = b.getEdges();
         if (list != null) {
            // Draw the edges as well
            for (Enumeration e = list.elements(); e.hasMoreElements();) {
               visit((CurveArray) e.nextElement(), 0, blueRgb);
            }
         }
         String label = b.getLabel();
         if (label != null) {
            // Display just the part that comes after a dot
            int p = label.indexOf('.');
            if (p > 0 && p < (label.length() - 1)) {
               label = label.substring(p + 1);
            }
            Point c = b.getCenter();
            g.setColor(Color.red);
            g.drawString(label, scaleFloat(c.getX3()), scaleFloat(c.getY3()));
            g.setColor(oldColor);
         }
         useColor(rgb);
         return b;
      } finally {
         releaseGraphics();
      }
   }
   
   public synchronized Object visit(Line line, long options, long rgb) throws TaskException {
      try {
         Graphics g = acquireGraphics();
         Color oldColor = g.getColor();
         drawWithColor(line, rgb);
         String s = line.label;
         if (s != null) {
            // Display just the part that comes after a dot
            int p = s.indexOf('.');
            if (p > 0 && p < (s.length() - 1)) {
               s = s.substring(p + 1);
            }
            Point c = line.getPointAt(line.getLength() / 2);
            g.setColor(Color.red);
            g.drawString(s, scaleFloat(c.getX3()), scaleFloat(c.getY3()));
            g.setColor(oldColor);
         }
         visit((Spine) line, options, rgb);
         visit(line.start, options, yellowRgb);
         visit(line.end, options, yellowRgb);
         useColor(rgb);
         return line;
      } finally {
         releaseGraphics();
      }
   }
   
   public synchronized Object paintNode(MatchPoint n, long options, long rgb) throws TaskException {
      try {
         Graphics g = acquireGraphics();
         // The x and y coordinates scaled to the screen
         int screenX = scaleFloat(n.getX3());
         int screenY = scaleFloat(n.getY3());
         // Draw the point as a small circle
         drawWithColor(n, rgb);
         g.drawOval(screenX - markerRadius, screenY - markerRadius, markerSize,
               markerSize);
         useColor(rgb);
         return n;
      } finally {
         releaseGraphics();
      }
   }
   
   public synchronized Object visit(com.cymelia.parc.pda.matching2.Grouping grouping,
         long options, long rgb) throws TaskException {
      try {
         Graphics g = acquireGraphics();
         Color oldColor = g.getColor();
         Color[] colors = {ColorPalette.black, ColorPalette.teal, ColorPalette.olive,
               ColorPalette.sienna, ColorPalette.salmon};
         Vector members = grouping.getMembers();
         for (int i = members.size() - 1; i >= 0; i--) {
            DataGraph member = (DataGraph) members.elementAt(i);
            if (grouping.isSelected()) {
               visit(member, options, rgb);
            }
            int x = scaleFloat(member.red());
            int y = scaleFloat(member.green());
            int w = scaleFloat(member.blue() - member.red() + 1);
            int h = scaleFloat(member.alpha() - member.green() + 1);
            // There is a buffer around the rectangles
            int buff = scaleFloat(10);
            g.setColor(Color.red);
            g.drawRect(x - buff, y - buff, w + buff + buff, h + buff + buff);
            g.setColor(oldColor);
            String gLabel = grouping.getLabel();
            if (gLabel != null) {
               g.drawString(gLabel, x - buff, y - buff);
            }
         }
         // Restore to the default color
         g.setColor(oldColor);
         return grouping;
      } finally {
         releaseGraphics();
      }
   }
   
   public synchronized Object visit(DataGraph hatchmap, long options, long rgb) throws TaskException {
      try {
         Graphics g = acquireGraphics();
         Color oldColor = g.getColor();
         FontMetrics fm = g.getFontMetrics();
         if ((options & 0x20000L) != 0) {
            Vector sSegments = hatchmap.getCachedVector();
            if (sSegments != null) {
               g.setColor(ColorPalette.tan);
               for (int y = 0, count = sSegments.size(); y < count; y++) {
                  MatchSegment seg = (SortableSegment) sSegments.elementAt(y);
                  g.drawLine(scaleFloat(seg.getStartX()), scaleFloat(seg.getStartY()),
                        scaleFloat(seg.getEndX()), scaleFloat(seg.getEndY()));
               }
            }
            sSegments = hatchmap.getMarkers();
            if (sSegments != null) {
               for (int p = 0, count = sSegments.size(); p < count; p++) {
                  SortableSegment seg = (SortableSegment) sSegments.elementAt(p);
                  if (seg.isFlagged()) {
                     g.setColor(ColorPalette.olive);
                  } else {
                     g.setColor(ColorPalette.limeGreen);
                  }
                  g.drawLine(scaleFloat(seg.getStartX()), scaleFloat(seg.getStartY()),
                        scaleFloat(seg.getEndX()), scaleFloat(seg.getEndY()));
               }
            }
         }
         // Draw the lines first
         Vector lineList = hatchmap.getLines();
         for (int y = 0, count = lineList.size(); y < count; y++) {
            Line line = (Line) lineList.elementAt(y);
            switch (line.getIndex()) {
            case 1:
               if (line.isClosed()) {
                  visit(line, 0, redRgb);
               } else {
                  visit(line, 0, blueRgb);
               }
               break;
            case 2:
               visit(line, 0, pinkRgb);
               break;
            case 3:
               visit(line, 0, orangeRgb);
               break;
            case 4:
               visit(line, 0, yellowRgb);
               break;
            default:
               visit(line, 0, yellowRgb);
            }
            if ((options & 0x4000L) != 0) {
               Vector points = line.getPoints();
               for (int x = 0, width = points.size(); x < width; x++) {
                  MatchPoint point = (MatchPoint) points.elementAt(x);
                  int num = point.getSerialNumber();
                  String text = Integer.toString(num);
                  RectangularShape rect = fm.getStringBounds(text, g);
                  int textWidth = (int) rect.getWidth();
                  int textHeight = (int) rect.getHeight();
                  // Place the label two thirds of the way from the line's midpoint to the point
                  Point mid = line.getMidpoint();
                  int labelX = scaleFloat((mid.getX3() + (2F * point.getX3())) / 3F);
                  int labelY = scaleFloat((mid.getY3() + (2F * point.getY3())) / 3F);
                  labelX -= textWidth / 2;
                  // The line color determines the label color
                  switch (line.getIndex()) {
                  case 1:
                     if (line.isClosed()) {
                        g.setColor(ColorPalette.red);
                     } else {
                        g.setColor(ColorPalette.blue);
                     }
                     break;
                  case 2:
                     g.setColor(ColorPalette.pink);
                     break;
                  case 3:
                     g.setColor(ColorPalette.orange);
                     break;
                  case 4:
                     g.setColor(ColorPalette.yellow);
                     break;
                  default:
                     g.setColor(ColorPalette.yellow);
                  }
                  g.drawString(text, labelX, labelY);
                  g.setColor(oldColor);
               }
            }
            // Now draw the markers as small circles
            Vector points = line.getPoints();
            int pointRadius = 5;
            for (int x = 0, count2 = points.size(); x < count2; x++) {
               MatchPoint point = (MatchPoint) points.elementAt(x);
               // Color the markers by their kind
               Color markerColor = ColorPalette.black;
               byte kind = point.getKind();
               if (kind == 2) {
                  markerColor = ColorPalette.red;
               } else if (kind == 3) {
                  if (point.getName3().equals(unscramble(""))) {
                     markerColor = ColorPalette.salmon;
                  } else {
                     markerColor = ColorPalette.magenta;
                  }
               } else if (kind == 1) {
                  markerColor = ColorPalette.green;
               }
               g.setColor(markerColor);
               g.drawOval(scaleFloat(point.getX3() - pointRadius),
                     scaleFloat(point.getY3() - pointRadius), scaleFloat(2 * pointRadius),
                     scaleFloat(2 * pointRadius));
               if (point.getDescription() != null) {
                  // There is a description
                  g.drawString(point.getDescription(), scaleFloat(point.getX3()),
                        scaleFloat(point.getY3()));
               }
            }
            g.setColor(oldColor);
         }
         // Then paint the blobs
         Vector blobs = hatchmap.getBlobs();
         if (blobs != null) {
            for (int y = 0, count = blobs.size(); y < count; y++) {
               Blob blob = (Blob) blobs.elementAt(y);
               visit(blob, 0, rgb);
               // Impose the holes and resume the original color
               int laxelRadius = 5;
               Vector holes = blob.getHoles();
               for (int i = 0, count2 = holes.size(); i < count2; i++) {
                  MatchPoint point = (MatchPoint) holes.elementAt(i);
                  Color markerColor = ColorPalette.black;
                  byte kind = point.getKind();
                  if (kind == 2) {
                     markerColor = ColorPalette.red;
                  } else if (kind == 3) {
                     if (point.getName3().equals(unscramble(""))) {
                        markerColor = ColorPalette.salmon;
                     } else {
                        markerColor = ColorPalette.magenta;
                     }
                  } else if (kind == 1) {
                     markerColor = ColorPalette.green;
                  }
                  g.setColor(markerColor);
                  // Draw the marker as a small circle
                  g.drawOval(scaleFloat(point.getX3() - laxelRadius),
                        scaleFloat(point.getY3() - laxelRadius), scaleFloat(2 * laxelRadius),
                        scaleFloat(2 * laxelRadius));
                  if (point.getDescription() != null) {
                     // There is a description
                     g.drawString(point.getDescription(), scaleFloat(point.getX3()),
                           scaleFloat(point.getY3()));
                  }
               }
               g.setColor(oldColor);
            }
         }
         Vector elements = hatchmap.getElements();
         if (elements != null) {
            for (int y = 0, count = elements.size(); y < count; y++) {
               SortableSegment seg = (SortableSegment) elements.elementAt(y);
               visit(seg, 0, cyanRgb);
            }
         }
         drawWithColor(hatchmap, rgb);
         if ((rgb & 0x8000000000000000L) != 0) {
            // Outline the graph when the top bit of the color is set
            g.drawRect(scaleFloat(hatchmap.red()) - 1, scaleFloat(hatchmap.green()) - 1,
                  scaleFloat(hatchmap.getWidth()) + 1, scaleFloat(hatchmap.getHeight()) + 1);
         }
         useColor(rgb);
         // Restore to the default color
         g.setColor(oldColor);
         return hatchmap;
      } catch (Error e) {
         e.printStackTrace();
         return hatchmap;
      } finally {
         releaseGraphics();
      }
   }
}
