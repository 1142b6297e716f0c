package com.cymelia.parc.pda.render;

import com.cymelia.parc.pda.geometry.ConnectedFigure2;
import com.cymelia.parc.pda.geometry.CurveArray;
import com.cymelia.parc.pda.geometry.LSegment;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.geometry.RiverPoint;
import com.cymelia.parc.pda.geometry.Spine;
import com.cymelia.parc.pda.matching.Blob;
import com.cymelia.parc.pda.matching.DataGraph;
import com.cymelia.parc.pda.matching.EndPair;
import com.cymelia.parc.pda.matching.Grouping;
import com.cymelia.parc.pda.matching.Line;
import com.cymelia.parc.pda.matching.Vertex;
import com.cymelia.parc.pda.relations.Link;
import com.cymelia.parc.pda.render.errors.TaskException;
import com.cymelia.parc.pda.tokens.BORiver;
import com.cymelia.parc.pda.tokens.ClosedPathObject;
import com.cymelia.parc.pda.tokens.ContactToken;
import com.cymelia.parc.pda.tokens.Positioned;
import com.cymelia.parc.pda.tokens.River;
import com.cymelia.parc.pda.tokens.RelatedToken;
import com.cymelia.parc.pda.tokens.SimpleEndToken;
import com.cymelia.parc.pda.tokens.TokenColors;
import com.cymelia.parc.pda.tokens.TokenSet;
import com.cymelia.parc.pda.tokens.VoronoiRidgeSegment;
import com.cymelia.parc.pda.util.Logger;
import app.codec.ColorPalette;

import java.awt.Color;
import java.awt.Graphics;
import java.util.Enumeration;
import java.util.Vector;

/**
 * A renderer that draws figure graph objects onto a graphics context. It walks each
 * object's parts and paints them, tracking the current colour and releasing the
 * graphics resource when it is done.
 */
public class FigureRenderer extends ObjectVisitor
{
  public static long blueRgb = Color.blue.getRGB() & 0xffffffL ;
  public static long yellowRgb = Color.yellow.getRGB() & 0xffffffL ;
  protected static int markerSize = 4;
  protected static int markerRadius = markerSize/2;

  public synchronized Object visit(River obj, long mask, long rgb) throws TaskException
  {
    try
    {
      acquireGraphics();
      
      // a zero mask draws the default view; otherwise each set bit selects a part to draw
      if (mask == 0)
      {
        if (rgb == 0)
        {
          Color c = colorOf( obj.getClass() );
          if (c != null)
            rgb = c.getRGB() & 0xffffffL ;
        }
        for (Enumeration en = obj.getPoints().elements(); en.hasMoreElements();)
        {
          Object x = en.nextElement();
          visit((RiverPoint)x, mask, rgb);
        }
        return obj;
      }
      
      if ((mask & 2L) != 0)
        visit(obj.getCurve(), mask, rgb);
      if ((mask & 1L) != 0)
        visit((LSegment)obj.getCurve(), mask, rgb);
      if ((mask & 0x40000L) != 0)
        visit(obj.getBoundary(), mask, rgb);
      if ((mask & 0x40L) != 0)
      {
        visit(obj.getHead(), 1L, rgb);
        visit(obj.getTail(), 1L, rgb);
      }
      return obj;
    }
    finally
    {
      releaseGraphics();
    }
  }

  public synchronized Object visit(BORiver obj, long mask, long rgb) throws TaskException
  {
    try
    {
      acquireGraphics();
      
      if (mask == 0)
      {
        if (rgb == 0)
        {
          Color c = colorOf( obj.getClass() );
          if (c != null)
            rgb = c.getRGB() & 0xffffffL ;
        }
        if (obj.getPoints() != null)
        {
          for (Enumeration en = obj.getPoints().elements(); en.hasMoreElements();)
          {
            Object x = en.nextElement();
            visit((RiverPoint)x, mask, rgb);
          }
        }
        return obj;
      }
      
      if ((mask & 2L) != 0)
        visit(obj.getCurve(), mask, rgb);
      if ((mask & 1L) != 0)
        visit((LSegment)obj.getCurve(), mask, rgb);
      if ((mask & 0x40000L) != 0)
        visit(obj.getBoundary(), mask, rgb);
      if ((mask & 0x40L) != 0)
      {
        visit(obj.getHead(), 1L, rgb);
        visit(obj.getTail(), 1L, rgb);
      }
      return obj;
    }
    finally
    {
      releaseGraphics();
    }
  }

  public synchronized Object visit(VoronoiRidgeSegment obj, long mask, long rgb) throws TaskException
  {
    try
    {
      Graphics g = acquireGraphics();
      
      // draw both the axis and the radius segments
      if (mask == 0)
      {
        drawWithColor( obj, TokenColors.LCOLOR );
        g.drawLine( scaleFloat(obj.getStart().getX3()), scaleFloat(obj.getStart().getY3()), scaleFloat(obj.getEnd().getX3()), scaleFloat(obj.getEnd().getY3()) );
        useColor( rgb );
        drawWithColor( obj, TokenColors.RCOLOR );
        g.drawLine(scaleFloat(obj.getLeftFace().getX3()), scaleFloat(obj.getLeftFace().getY3()),
          scaleFloat(obj.getRightFace().getX3()), scaleFloat(obj.getRightFace().getY3()) );
        useColor(rgb);
      }
      
      // draw skeletal segments
      if ((mask & 0x2000000L) != 0)
      {
        drawWithColor( obj, TokenColors.LCOLOR );
        g.drawLine( scaleFloat(obj.getStart().getX3()), scaleFloat(obj.getStart().getY3()), scaleFloat(obj.getEnd().getX3()), scaleFloat(obj.getEnd().getY3()) );
        useColor( rgb );
      }
      // draw radius segments
      if ((mask & 0x4000000L) != 0)
      {
        drawWithColor( obj, TokenColors.RCOLOR );
        g.drawLine(scaleFloat(obj.getLeftFace().getX3()), scaleFloat(obj.getLeftFace().getY3()),
          scaleFloat(obj.getRightFace().getX3()), scaleFloat(obj.getRightFace().getY3()) );
        useColor( rgb );
      }
    } 
    finally
    {
      releaseGraphics();
    }
    return obj;
  }
    
  public synchronized Object visit(ClosedPathObject obj, long mask, long rgb) throws TaskException
  {
    try
    {
      acquireGraphics();
      
      if (mask == 0)
      {
        if (rgb == 0)
        {
          Color c = colorOf( obj.getClass() );
          if (c != null)
            rgb = c.getRGB() & 0xffffffL ;
        }
        visit(obj.getBoundary(), mask, rgb);
        return obj;
      }
      
      if ((mask & 1L) != 0)
        visit(obj.getBoundary(), mask, rgb);
      if ((mask & 2L) != 0)
        visit(obj.getCurve(), mask, rgb);
      if ((mask & 0x40000L) != 0)
        visit(obj.getBoundary(), mask, rgb);
      if ((mask & 8L) != 0)
        visit(obj.getRegion(), mask, rgb);
      return obj;
    }
    finally
    {
      releaseGraphics();
    }
  }

  public synchronized Object visit(SimpleEndToken obj, long mask, long rgb) throws TaskException
  {
    try
    {
      acquireGraphics();
      
      if ((mask == 0) || ((mask & 1L) != 0))
      {
        visit((Point)obj.getEndPoint(), 1L, rgb);
        visit(obj.getAttachment(), 1L, rgb);
      }
      return obj;
    }
    finally
    {
      releaseGraphics();
    }
  }

  public synchronized Object visit(TokenSet obj, long mask, long rgb) throws TaskException
  {
    try
    {
      acquireGraphics();
      
      if ((mask == 2L) && (obj instanceof ContactToken))
      {
        ((ContactToken)obj).pose.draw(2L, rgb);
        return obj;
      }
      
      for (Enumeration en = obj.getTokens().elements(); en.hasMoreElements();)
      {
        Object x = en.nextElement();
        ((RelatedToken)x).draw(mask, rgb);
      }
      return obj;
    }
    finally
    {
      releaseGraphics();
    }
  }

  public synchronized Object visit(Link obj, long mask, long rgb) throws TaskException
  {
    try
    {
      acquireGraphics();
      
      if ((mask == 0) || ((mask & 1L) != 0))
      {
        Positioned a = (Positioned) obj.getSource();
        Positioned b = (Positioned) obj.getTarget();
        if (b != null)
        {
          visit(a, b, mask, rgb);
          // only one link
          return obj;
        }
        Enumeration en = obj.getTargets().elements();
        if (en != null)  // many other links -- star!
        {
          for (; en.hasMoreElements();)
          {
            Object x = en.nextElement();
            visit(a, (Positioned)x, mask, rgb);
          }
        }
        else
        {
          Logger.log(decodeString("") + obj.toString() + decodeString(""));
        }
      }
      return obj;
    }
    finally
    {
      releaseGraphics();
    }
  }

  public synchronized Object visit(EndPair obj, long mask, long rgb) throws TaskException
  {
    try
    {
      Graphics g = acquireGraphics();
      Color oc = g.getColor();
      
      drawWithColor( obj, rgb );
      int x1 = scaleFloat(obj.getX1());
      int y1 = scaleFloat(obj.getY1());
      int x2 = scaleFloat(obj.getX2());
      int y2 = scaleFloat(obj.getY2());
      // if the two points coincide, draw an arc from the point.
      if ((x1 != x2) || (y1 != y2))
      {
        g.drawLine(x1, y1, x2, y2);
      }
      else
      {
        int ph = scaleFloat(3);
        double a = Math.PI/4;
        int hs = (int)(ph - ph*Math.cos(a));
        g.drawArc(x1-hs,y1-hs,2*ph,2*ph,150,330);
      }
      useColor(rgb);
      g.setColor(oc);
      
      // print the label.
      String label = obj.label;
      if (label != null)
      {
        Point p = new Point((obj.getX1()+obj.getX2())/2, (obj.getY1()+obj.getY2())/2);
        g.drawString(label, scaleFloat(p.getX3()), scaleFloat(p.getY3()));
      }
      return obj;
    }
    finally
    {
      releaseGraphics();
    }
  }

  public synchronized Object visit(Blob obj, long mask, long rgb) throws TaskException
  {
    try
    {
      Graphics g = acquireGraphics();
      Color oc = g.getColor();
      
      // draw the "blob" itself
      drawWithColor(obj, rgb);
      // draw the blob items
      Vector v = obj.getFigures();
      if (v != null)
      {
        for (Enumeration en = v.elements(); en.hasMoreElements();)
        {
          Object x = en.nextElement();
          visit(((ConnectedFigure2)x).getCurve(), 0L, 0);
        }
      }
      
      // draw the fitted curves
      v = obj.getCurves();
      if (v != null)
      {
        for (Enumeration en = v.elements(); en.hasMoreElements();)
        {
          Object x = en.nextElement();
          visit((CurveArray)x, 0L, blueRgb);
        }
      }
      
      // print the label.
      String label = obj.label;
      if (label != null)
      {
        int i = label.indexOf('.');
        if ((i > 0) && (i < label.length()-1))
          label = label.substring(i+1);
        Point p = obj.getOrigin();
        g.setColor(Color.red);
        g.drawString(label, scaleFloat(p.getX3()), scaleFloat(p.getY3()));
        g.setColor(oc);
      }
      useColor(rgb);
      return obj;
    }
    finally
    {
      releaseGraphics();
    }
  }

  public synchronized Object visit(Line obj, long mask, long rgb) throws TaskException
  {
    try
    {
      Graphics g = acquireGraphics();
      Color oc = g.getColor();

      drawWithColor(obj, rgb);

      // print the label.
      String label = obj.label;
      if (label != null)
      {
        int i = label.indexOf('.');
        if ((i > 0) && (i < label.length()-1))
          label = label.substring(i+1);
        Point p = obj.pointAt(obj.length()/2);
        g.setColor(Color.red);
        g.drawString(label, scaleFloat(p.getX3()), scaleFloat(p.getY3()));
        g.setColor(oc);
      }

      visit((Spine)obj, mask, rgb);
      visit(obj.start, mask, yellowRgb);
      visit(obj.end, mask, yellowRgb);

      useColor(rgb);
      return obj;
    }
    finally
    {
      releaseGraphics();
    }
  }

  public synchronized Object visit(Vertex obj, long mask, long rgb) throws TaskException
  {
    try
    {
      Graphics g = acquireGraphics();
      
      int x = scaleFloat(obj.getX3());
      int y = scaleFloat(obj.getY3());
      drawWithColor(obj, rgb);
      g.drawOval(x - markerRadius, y - markerRadius, markerSize, markerSize);
      useColor(rgb);
      
      return obj;
    }
    finally
    {
      releaseGraphics();
    }
  }

  public synchronized Object visit(Grouping obj, long mask, long rgb) throws TaskException
  {
    try
    {
      Graphics g = acquireGraphics();
      Color oc = g.getColor();
      
      final Color c[] = { ColorPalette.black, ColorPalette.teal, ColorPalette.olive, ColorPalette.sienna, ColorPalette.salmon };
      
      // draw a red box around each sub-match in the group
      Vector v = obj.getGraphs();
      for (int i=v.size()-1; i >= 0; i--)
      {
        DataGraph m = (DataGraph)v.elementAt(i);
        if (obj.active)
          visit(m, mask, rgb);
        int x = scaleFloat(m.red());
        int y = scaleFloat(m.green());
        int w = scaleFloat(m.blue() - m.red() + 1);
        int h = scaleFloat(m.alpha() - m.green() + 1);
        int pag = scaleFloat(10);
        g.setColor(Color.red);
        g.drawRect(x-pag, y-pag, w+pag+pag, h+pag+pag);
        g.setColor(oc);
        String s = obj.getLabel();
        if (s != null)
          g.drawString(s, x-pag, y-pag);
      }
      g.setColor(oc);
      
      return obj;
    }
    finally
    {
      releaseGraphics();
    }
  }

}
