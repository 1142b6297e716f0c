package com.cymelia.parc.pda.tokens;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.cymelia.parc.pda.geometry.BoundingBoxDelegate;
import com.cymelia.parc.pda.geometry.Locatable;
import com.cymelia.parc.pda.geometry.PenPath;
import com.cymelia.parc.pda.geometry.PenPoint;
import com.cymelia.parc.pda.geometry.Point;

import org.junit.jupiter.api.Test;

/**
 * Resizing a selected stroke about the anchor, as ResizeTool and SelectionTool.finishRectDrag
 * do: a corner handle scales both axes, a side handle one.
 */
class PenStrokeTest {

    private static void assertBox(float l, float t, float r, float b, BoundingBoxDelegate box) {
        assertEquals(l, box.red());
        assertEquals(t, box.green());
        assertEquals(r, box.blue());
        assertEquals(b, box.alpha());
    }

    @Test
    void resizeKeepsTheAnchorAndTheBoundsFollow() {
        PenPath path = new PenPath();
        float[][] points = {{10, 10}, {20, 10}, {30, 10}, {30, 20}, {30, 30}};
        for (float[] p : points) {
            path.add((Object) new PenPoint(p[0], p[1], path));
        }
        PenStroke stroke = new PenStroke(path);
        Point anchor = new Point(10f, 10f);

        stroke.cubicToPoint(2f, 3f, anchor);
        assertBox(10f, 10f, 50f, 70f, stroke.getBoundingBox());
        Locatable end = (Locatable) stroke.getPath().back();
        assertEquals(50f, end.getX3());
        assertEquals(70f, end.getY3());

        stroke.curveToPoint(0.5f, anchor);
        assertBox(10f, 10f, 30f, 70f, stroke.getBoundingBox());
        stroke.quadToPoint(0.5f, anchor);
        assertBox(10f, 10f, 30f, 40f, stroke.getBoundingBox());
    }
}
