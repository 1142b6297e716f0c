/*
 * Checks PenStroke's scaling calls and its polygon cut on strokes built from PenPoints. In the
 * first test, each scaling call keeps the anchor corner fixed and moves the far side, and the
 * bounding box follows. In the second test, a straight stroke is cut by a small square. That test
 * sets the static RelatedToken.debugEnabled flag and clears it in a finally block, so no other
 * test sees it switched on.
 */
package com.cymelia.parc.pda.tokens;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cymelia.parc.pda.geometry.BoundingBoxDelegate;
import com.cymelia.parc.pda.geometry.Locatable;
import com.cymelia.parc.pda.geometry.PenPath;
import com.cymelia.parc.pda.geometry.Path;
import com.cymelia.parc.pda.geometry.PenPoint;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.geometry.Polygon;
import com.objectspace.jgl.DList;

import org.junit.jupiter.api.Test;

/**
 * Resizing a selected stroke about the anchor, as ResizeTool and SelectionTool.finishRectDrag
 * do: a corner handle scales both axes, a side handle one. Cutting a stroke with a lasso, as
 * SelectionTool does, splits it into new strokes.
 */
class PenStrokeTest {

    /**
     * Compares the box's edges to left, top, right and bottom, read through red, green, blue and
     * alpha in that order.
     */
    private static void assertBox(float l, float t, float r, float b, BoundingBoxDelegate box) {
        assertEquals(l, box.red());
        assertEquals(t, box.green());
        assertEquals(r, box.blue());
        assertEquals(b, box.alpha());
    }

    @Test
    void resizeKeepsTheAnchorAndTheBoundsFollow() {
        PenPath path = new PenPath();
        // The five points span x 10..30 and y 10..30, so the stroke starts with the box
        // 10,10,30,30.
        float[][] points = {{10, 10}, {20, 10}, {30, 10}, {30, 20}, {30, 30}};
        for (float[] p : points) {
            path.add((Object) new PenPoint(p[0], p[1], path));
        }
        PenStroke stroke = new PenStroke(path);
        Point anchor = new Point(10f, 10f);

        // Both axes scale about the anchor (10,10): x gives 10+(30-10)*2=50 and y gives
        // 10+(30-10)*3=70, so the last point (30,30) lands on (50,70).
        stroke.cubicToPoint(2f, 3f, anchor);
        assertBox(10f, 10f, 50f, 70f, stroke.getBoundingBox());
        Locatable end = (Locatable) stroke.getPath().back();
        assertEquals(50f, end.getX3());
        assertEquals(70f, end.getY3());

        // Only x scales here: 10+(50-10)*0.5=30, while y keeps 70.
        stroke.curveToPoint(0.5f, anchor);
        assertBox(10f, 10f, 30f, 70f, stroke.getBoundingBox());
        // Only y scales here: 10+(70-10)*0.5=40, while x keeps 30.
        stroke.quadToPoint(0.5f, anchor);
        assertBox(10f, 10f, 30f, 40f, stroke.getBoundingBox());
    }

    @Test
    void aLongStrokeCutByThePolygonGivesStrokesWithTheDebugFlagOn() {
        PenPath path = new PenPath();
        // A 21-point stroke along y=0 from x 0 to 20; the square spans x 8..12 and y -2..2, so it
        // covers the middle of the stroke.
        for (int x = 0; x <= 20; x++) {
            path.add((Object) new PenPoint(x, 0, path));
        }
        Path square = new Path();
        square.addPoint2(8, -2);
        square.addPoint2(12, -2);
        square.addPoint2(12, 2);
        square.addPoint2(8, 2);
        RelatedToken.debugEnabled = true;
        try {
            DList pieces = new PenStroke(path).clipToPolygon(new Polygon(square));
            assertTrue(pieces.size() > 1);
            for (int i = 0; i < pieces.size(); i++) {
                assertTrue(pieces.at(i) instanceof PenStroke);
            }
        } finally {
            RelatedToken.debugEnabled = false;
        }
    }
}
