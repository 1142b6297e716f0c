/*
 * Builds a RotateScaleDragRectangle around two pen strokes and checks its handle positions at rest
 * and after a quarter turn. It also checks which handle a point picks and the bounds after
 * doubling about a fixed corner.
 */
package com.cymelia.parc.pda.gui.customizer.scanscribe_02;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.cymelia.parc.pda.geometry.Path;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.tokens.PenStroke;
import com.objectspace.jgl.DList;

import org.junit.jupiter.api.Test;

/**
 * The rotate/scale rectangle that the controller builds around the selection (buildRectangles)
 * and drags by its handles (resizeSelection, commitTransform).
 */
class RotateScaleDragRectangleTest {

    /**
     * Tolerance for float positions after trigonometry and scaling.
     */
    private static final float EPS = 1e-4f;

    private static PenStroke stroke(float x0, float y0, float x1, float y1) {
        Path path = new Path();
        path.addPoint2(x0, y0);
        path.addPoint2(x1, y1);
        return new PenStroke(path);
    }

    /** A selection whose bounds are (0, 0) to (30, 20). */
    private static RotateScaleDragRectangle aroundSelection() {
        DList selection = new DList();
        selection.add(stroke(0, 0, 10, 0));
        selection.add(stroke(20, 10, 30, 20));
        // The strokes (0, 0) to (10, 0) and (20, 10) to (30, 20) together span (0, 0) to (30, 20),
        // with centre (15, 10).
        return new RotateScaleDragRectangle(selection);
    }

    private static void assertAt(float x, float y, Point p) {
        assertEquals(x, p.getX3(), EPS);
        assertEquals(y, p.getY3(), EPS);
    }

    @Test
    void handlesSitOnTheSelectionBoundsAndTurnWithTheAngle() {
        RotateScaleDragRectangle r = aroundSelection();
        assertAt(15, 10, new Point(r.getCenterX(), r.getCenterY()));
        assertEquals(15, r.getHalfWidth(), EPS);
        assertEquals(10, r.getHalfHeight(), EPS);
        assertAt(0, 0, r.handleTopLeft);
        assertAt(30, 20, r.handleBottomRight);
        assertAt(0, 10, r.handleTop);
        // The rotate handle sits 3 further out than handleTop, on the same side.
        assertAt(-3, 10, r.handleRotateTop);

        r.setAngle((float) (Math.PI / 2));
        r.updateHandles();
        // The expected points turn each offset from the centre (15, 10) by x' = x cos a + y sin a
        // and y' = -x sin a + y cos a. handleTop's (-15, 0) becomes (0, 15), at (15, 25), and
        // handleTopLeft's (-15, -10) becomes (-10, 15), at (5, 25).
        assertAt(15, 25, r.handleTop);
        assertAt(5, 25, r.handleTopLeft);
    }

    @Test
    void findHandleAtPicksTheHandleWithinItsSlop() {
        RotateScaleDragRectangle r = aroundSelection();
        assertSame(r.handleBottomRight, r.findHandleAt(34, 20));
        // handleBottomRight is at (30, 20); a point 4 away picks it and a point 5 away does not.
        assertNull(r.findHandleAt(35, 20));
    }

    @Test
    void resizingAboutTheOppositeCornerKeepsThatCornerInPlace() {
        RotateScaleDragRectangle r = aroundSelection();
        Point anchor = new Point(r.handleBottomRight.getX3(), r.handleBottomRight.getY3());
        // Doubling about the anchor (30, 20) moves the centre to 30 + 2 * (15 - 30) = 0 and 20 + 2
        // * (10 - 20) = 0, and doubles the half sizes to 30 and 20.
        r.resizeAboutPoint(2, 2, 2, 2, anchor);
        r.updateHandlesExcept(7);
        assertEquals(30, r.getHalfWidth(), EPS);
        assertEquals(20, r.getHalfHeight(), EPS);
        assertAt(0, 0, new Point(r.getCenterX(), r.getCenterY()));
        assertAt(30, 20, r.handleBottomRight);
        // The top-left corner lands at the centre minus the new half sizes.
        assertAt(-30, -20, r.handleTopLeft);
    }
}
