package com.cymelia.parc.pda.render;

import com.cymelia.parc.pda.clustering.ClusterablePoint;
import com.cymelia.parc.pda.math.FloatMath;
import com.cymelia.parc.pda.geometry.LSegment;
import com.cymelia.parc.pda.geometry.Path;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.geometry.Polygon;
import com.cymelia.parc.pda.geometry.Pose;
import com.cymelia.parc.pda.graphics.RufBlob;
import com.cymelia.parc.pda.graphics.RufStroke;
import com.cymelia.parc.pda.render.errors.TaskException;
import com.cymelia.parc.pda.tokens.BasicToken;
import com.cymelia.parc.pda.tokens.CurvilinearObject;
import com.cymelia.parc.pda.tokens.ExtendedEdge;
import com.cymelia.parc.pda.tokens.ExtendedHalfEdge;
import com.cymelia.parc.pda.tokens.FlowFieldObject;
import com.cymelia.parc.pda.tokens.Bounded;
import com.cymelia.parc.pda.tokens.graphicObjects.PolygonGraphicObject;
import com.cymelia.parc.pda.tokens.Positioned;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.util.Enumeration;

public class FigureRenderer extends ObjectVisitor
{
    public float scale = 1f;

    /**
     * markerRadius must stay half of markerSize, so that ovals drawn at (x - markerRadius) are
     * centered on the point.
     */
    protected static int markerSize = 4;

    protected static int markerRadius = 2;

    public synchronized Object visit(Path path, long style, long color) throws TaskException
    {
        try 
        {
            // Released in the finally block, so the graphics are freed even if drawing throws a
            // TaskException.
            Graphics g = acquireGraphics();

            int nseg = path.size();

            // An empty path returns without drawing or changing colors.
            if (nseg > 0) 
            {
                int[] x = new int[nseg];
                int[] y = new int[nseg];

                Enumeration en = path.elements();

                // style 0x200000 draws every point by itself instead of the polyline
                for (int i = 0; i < nseg; i++) 
                {
                    Point p = (Point) en.nextElement();

                    // In per-point mode the coordinate arrays are never filled or used.
                    if (style == 0x200000L) 
                    {
                        p.draw(0L, color);
                    }
                    else
                    {
                        x[i] = (int) FloatMath.round(p.getX3() * scale);
                        y[i] = (int) FloatMath.round(p.getY3() * scale);
                    }
                }

                if (style != 0x200000L) 
                {
                    // Every visit brackets its drawing the same way: drawWithColor before drawing,
                    // useColor after it. Keep this order when adding new drawing calls.
                    drawWithColor(path, color);
                    g.drawPolyline(x, y, nseg);
                    useColor(color);
                }
                return path;
            }
            return path;
        } 
        finally 
        {
            releaseGraphics();
        }

    }

    public synchronized Object visit(ClusterablePoint point, long style,
            long color) throws TaskException
    {
        try 
        {

            Graphics g = acquireGraphics();
            int xx = scaleFloat(point.getX3());
            int yy = scaleFloat(point.getY3());
            drawWithColor(point, color);

            int r = 2;
            g.drawOval(xx - r, yy - r, r * 2, r * 2);
            useColor(color);

            return point;

        } 
        finally 
        {
            releaseGraphics();
        }
    }

    public synchronized Object visit(Point point, long style, long color)
            throws TaskException
    {

        try 
        {

            Graphics g = acquireGraphics();
            int xx = scaleFloat(point.getX3());
            int yy = scaleFloat(point.getY3());
            drawWithColor(point, color);

            if ((style & 0x200L) != 0) 
            {
                // Below scale 4 the filled dot would be no larger than the circle, so the small
                // circle is kept.
                if (scale < 4) 
                {
                    g.drawOval(xx - markerRadius, yy - markerRadius,
                            markerSize, markerSize);
                }
                else
                {
                    // Draw a big colored dot instead of a small circle
                    int wpt = Math.max(markerSize, scaleFloat(1f));
                    g.fillOval(xx - wpt / 2, yy - wpt / 2, wpt, wpt);
                }

            } 
            else 
            {
                // Draw a small circle
                g.drawOval(xx - markerRadius, yy - markerRadius,
                        markerSize, markerSize);
            }

            useColor(color);

            return point;

        } 
        finally 
        {
            releaseGraphics();
        }
    }

    public synchronized Object visit(Polygon polygon, long style, long color)
            throws TaskException
    {
        try 
        {

            Graphics g = acquireGraphics();
            int nseg = polygon.size();
            int[] x = new int[nseg];
            int[] y = new int[nseg];

            Enumeration en = polygon.elements();

            // style 0x200000 draws every point by itself instead of the outline
            for (int i = 0; i < nseg; i++) 
            {

                Point p = (Point) en.nextElement();

                if (style == 0x200000L) 
                {
                    p.draw(0L, color);
                }
                else
                {
                    x[i] = (int) FloatMath.round(p.getX3() * scale);
                    y[i] = (int) FloatMath.round(p.getY3() * scale);
                }

            }

            // drawPolygon closes the outline back to the first point, unlike the polyline drawn
            // for a Path.
            if (style != 0x200000L) 
            {
                drawWithColor(polygon, color);
                g.drawPolygon(x, y, nseg);
                useColor(color);
            }
            return polygon;
        } 
        finally 
        {
            releaseGraphics();
        }

    }

    public synchronized Object visit(PolygonGraphicObject chain, long style,
            long color) throws TaskException
    {
        // Drawn exactly as its polygon, with the same style and color.
        return visit(chain.getPolygon(), style, color);
    }

    /**
     * lets you visit a Pose. Draws the Pose as a rectangle; with style 16
     * only its origin is marked.
     */
    public synchronized Object visit(Pose pose, long style, long color)
            throws TaskException
    {
        try 
        {
            Graphics g = acquireGraphics();
            int[] x = new int[4];
            int[] y = new int[4];

            if (style == 16L)   
            {
                g.drawOval(scaleFloat(pose.getX3()), scaleFloat(pose.getY3()), 1, 2);   
            }
            else
            {
                // normal rectangle
                float length = pose.getLength();
                float hl = length / 2.0f;
                float hw = length * pose.getWidthRatio() / 2.0f;

                float ca2 = FloatMath.cos(pose.getAngle());
                float sa2 = FloatMath.sin(pose.getAngle());

                // Front-edge midpoint: half the length ahead of the pose position along its angle.
                // Y is subtracted because screen y grows downward. For pose (0,0), angle 0, length
                // 10, width ratio 0.5: hl=5, hw=2.5, giving (5,0).
                float x0 = pose.getX3() + hl * ca2;
                float y0 = pose.getY3() - hl * sa2;

                // The two front corners lie half the width to either side of the front midpoint.
                // In the example they are (5,-2.5) and (5,2.5).
                float x1 = x0 - hw * sa2;
                float y1 = y0 - hw * ca2;

                float x2 = x0 + hw * sa2;
                float y2 = y0 + hw * ca2;

                // The back corners are one full length behind the front ones, so in the example
                // (-5,-2.5) and (-5,2.5).
                float x3 = x1 - length * ca2;
                float y3 = y1 + length * sa2;

                float x4 = x2 - length * ca2;
                float y4 = y2 + length * sa2;

                // Corners are stored in the order 1, 2, 4, 3 so the outline goes around the
                // rectangle instead of crossing it diagonally.
                x[0] = (int) FloatMath.round(x1 * scale);
                y[0] = (int) FloatMath.round(y1 * scale);
                x[1] = (int) FloatMath.round(x2 * scale);
                y[1] = (int) FloatMath.round(y2 * scale);
                x[2] = (int) FloatMath.round(x4 * scale);
                y[2] = (int) FloatMath.round(y4 * scale);
                x[3] = (int) FloatMath.round(x3 * scale);
                y[3] = (int) FloatMath.round(y3 * scale);
            }
            drawWithColor(pose, color);
            g.drawPolygon(x, y, 4);
            useColor(color);
            return pose;
        } 
        finally 
        {
            releaseGraphics();
        }
    }

    public synchronized Object visit(RufBlob blob, long style, long color)
            throws TaskException
    {
        try 
        {
            Graphics g = acquireGraphics();
            Toolkit toolkit = Toolkit.getDefaultToolkit();
            Image image = toolkit.createImage(blob.getImageData());

            // Top-left corner is the center minus half the size, truncated to int before scaling.
            // Width and height are scaled separately below.
            int x = scaleInt((int) (blob.getCenterX() - blob.getWidth() / 2.));
            int y = scaleInt((int) (blob.getCenterY() - blob.getHeight() / 2.));
            drawWithColor(blob, color);
            g.drawImage(image, x, y, scaleFloat(blob.getWidth()), scaleFloat(blob.getHeight()),
                    null);
            useColor(color);
            return blob;
        } 
        finally 
        {
            releaseGraphics();
        }

    }

    public synchronized Object visit(RufStroke stroke, long style, long color)
            throws TaskException
    {
        try 
        {
            Graphics g = acquireGraphics();

            int[] x = scaleInts(stroke.getXPoints());
            int[] y = scaleInts(stroke.getYPoints());
            drawWithColor(stroke, color);

            // The count comes from the y array, so the x array must be at least as long.
            g.drawPolyline(x, y, y.length);
            useColor(color);
            return stroke;
        } 
        finally 
        {
            releaseGraphics();
        }

    }

    // /////////////////////////////////////////////////////////////

    /**
     * draws the underlying pose, ignoring any extra geometrical information
     * this object may ``contain''.
     */
    public synchronized Object visit(BasicToken token, long style, long color)
            throws TaskException
    {
        try 
        {
            // The graphics stay acquired across the nested visit. The nested visit acquires and
            // releases again, so every acquire must be paired with a release in a finally block.
            acquireGraphics();
            return visit(token.getPose(), style, color);
        } 
        finally 
        {
            releaseGraphics();
        }

    }

    /**
     * draws the object according to the bits of "style". Without any style the
     * outline is drawn, in the color of the object's class if no color is
     * given.
     */
    public synchronized Object visit(CurvilinearObject token, long style,
            long color) throws TaskException
    {
        try 
        {
            acquireGraphics();

            // Style 0 draws only the outline and returns before the bit tests below.
            if (style == 0) 
            {
                // A color of 0 means none was given, so plain black cannot be requested here with
                // style 0. The class color is used instead, with its alpha byte masked off: opaque
                // red 0xFFFF0000 becomes 0xFF0000.
                if (color == 0) 
                {
                    Color c = colorOf(token.getClass());
                    if (c != null) 
                    {
                        color = c.getRGB() & 0x0FFFFFF;
                    }
                }
                visit(token.getOutline(), style, color);
                return token;
            }
            if ((style & 0x2L) != 0) 
            {
                visit(token.getPose(), style, color);
            }
            if ((style & 0x1L) != 0) 
            {
                // Bit 0x1 requires the pose to be an LSegment; any other pose makes this cast
                // throw ClassCastException.
                visit((LSegment) token.getPose(), style, color);
            }
            if ((style & 0x8L) != 0) 
            {
                visit(token.getOutline(), style, color);
            }
            // Bit 0x8 draws the same outline, so setting both bits draws it twice.
            if ((style & 0x1000000L) != 0) 
            {
                visit(token.getOutline(), style, color);
            }
            if ((style & 0x40L) != 0) 
            {
                // Start and end are always drawn with style 1, whatever the caller's style.
                visit(token.getStart(), 1L, color);
                visit(token.getEnd(), 1L, color);
            }

            return token;
        } 
        finally 
        {
            releaseGraphics();
        }

    }

    public synchronized Object visit(FlowFieldObject point, long style,
            long color)
    {
        if (point.getType() == 0) 
        {
            try 
            {
                Graphics g = acquireGraphics();
                int xx = scaleFloat(point.getX());
                int yy = scaleFloat(point.getY());
                drawWithColor(point, color);
                g.drawOval(xx - markerRadius, yy - markerRadius,
                        markerSize, markerSize);
                useColor(color);
                return point;
            } 
            finally 
            {
                releaseGraphics();
            }
        } 
        else if (point.getType() == 1) 
        {
            try 
            {
                Graphics g = acquireGraphics();

                int xx = scaleFloat(point.getX());
                int yy = scaleFloat(point.getY());

                float c = FloatMath.cos(point.getAngle());
                float s = FloatMath.sin(point.getAngle());

                drawWithColor(point, color);

                // small circle with a line along the direction
                g.drawOval(xx - 2, yy - 2, 4, 4);
                // Line of total length 8 through the center along the angle, with y negated for
                // screen coordinates. At angle 0 it runs from xx-4 to xx+4 at height yy.
                g.drawLine(xx - (int) FloatMath.rint((4 * c)),
                        yy + (int) FloatMath.rint((4 * s)), xx
                                + (int) FloatMath.rint((4 * c)), yy
                                - (int) FloatMath.rint((4 * s)));
                useColor(color);

                return point;
            } 
            finally 
            {
                releaseGraphics();
            }
        } 
        else
            return point.getPose().draw(style, color);

    }

    public synchronized Object visit(ExtendedEdge edge, long style, long color)
    {
        if (style == 4194304L)
            try
            {
                Graphics g = acquireGraphics();
                drawWithColor(edge, color);
                for (Enumeration en = edge.getPoints().elements(); en
                        .hasMoreElements();)
                {
                    // Every element must be Bounded, or the cast throws ClassCastException.
                    Positioned b = (Bounded) en.nextElement();
                    int x = scaleFloat(b.getX());
                    int y = scaleFloat(b.getY());

                    // One pixel larger than the usual marker, so these points stand apart from
                    // ordinary point markers.
                    g.drawOval(x - markerRadius, y - markerRadius,
                            markerSize + 1, markerSize + 1);
                }
                useColor(color);

            }
            finally
            {
                releaseGraphics();
            }
        else
            return edge.getEdge().draw(style, color);

        return edge;
    }

    public synchronized Object visit(ExtendedHalfEdge edge, long style,
            long color)
    {
        if (style == 4194304L)
        {
            try
            {
                Graphics g = acquireGraphics();
                drawWithColor(edge, color);
                for (Enumeration en = edge.getPoints().elements(); en
                        .hasMoreElements();)
                {
                    Positioned b = (Bounded) en.nextElement();
                    int x = scaleFloat(b.getX());
                    int y = scaleFloat(b.getY());
                    g.drawOval(x - markerRadius, y - markerRadius,
                            markerSize + 1, markerSize + 1);
                }
                useColor(color);

            }
            finally
            {
                releaseGraphics();
            }
        }
        else if(style==2048L)
        {
            try
            {   
                // Refreshes xPoints, yPoints and pointCount before they are read. Without it the
                // polyline could show stale points.
                edge.updatePolyline();
                Graphics g=acquireGraphics();
                drawWithColor(edge,color);
                g.drawPolyline(edge.xPoints,edge.yPoints,edge.pointCount);
                useColor(color);
            }
            finally
            {
                releaseGraphics();
            }
            return edge;
        }
        else 
            return edge.getHalfEdge().draw(style, color);
        return edge;
    }
    
}
