package com.cymelia.parc.pda.geometry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cymelia.parc.pda.tokens.PenStroke;

import org.junit.jupiter.api.Test;

/**
 * The polygons of the scanned-page mode: the lasso that ScanScribeController.finishSelection
 * turns into a polygon keeps the strokes whose boxes it contains, and the crop box of
 * showCropBox, whose corners and area rectifySelection reads.
 */
class PolygonTest {

    private static BoundingBoxDelegate strokeBox(float x0, float y0, float x1, float y1) {
        Path path = new Path();
        path.addPoint2(x0, y0);
        path.addPoint2(x1, y1);
        return new PenStroke(path).getBoundingBox();
    }

    @Test
    void lassoPolygonHoldsOnlyTheStrokesInsideIt() {
        Path lasso = new Path(0, 0);
        lasso.addPoint2(100, 0);
        lasso.addPoint2(100, 100);
        lasso.addPoint2(0, 100);
        lasso.addPoint2(0, 1);
        Polygon polygon = new Polygon(lasso);

        assertTrue(polygon.containsBox(strokeBox(20, 20, 40, 30)));
        assertFalse(polygon.containsBox(strokeBox(90, 90, 120, 95)));
    }

    @Test
    void cropBoxCornersRunRoundTheBoxAndItsAreaIsTheBoxArea() {
        Path path = new Path(10, 20);
        path.addPoint2(10, 70);
        path.addPoint2(110, 70);
        path.addPoint2(110, 20);
        Polygon crop = new Polygon(path);

        assertEquals(4, crop.size());
        assertEquals(10, crop.pointAt(1).getX3());
        assertEquals(70, crop.pointAt(1).getY3());
        assertEquals(110, crop.pointAt(3).getX3());
        assertEquals(5000, Math.abs(crop.getAreaAndPerimeter()[0]));
        assertEquals(300, crop.getAreaAndPerimeter()[1]);
    }
}
