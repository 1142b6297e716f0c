package com.cymelia.parc.pda.geometry;

import static org.junit.jupiter.api.Assertions.assertEquals;

import app.image.BinaryImage;
import com.objectspace.jgl.DList;

import org.junit.jupiter.api.Test;

/**
 * The curves of the ink: VoronoiRidgeSegment.extractCurves traces the thinned ink into curves, and
 * TokenCosts.overlapCost joins the ends of two curves into one to fit an arc across the gap.
 */
class CurveArrayTest {

    private static BinaryImage thin(String... rows) {
        BinaryImage image = new BinaryImage(rows[0].length(), rows.length, (byte) 0);
        for (int y = 0; y < rows.length; y++) {
            for (int x = 0; x < rows[y].length(); x++) {
                if (rows[y].charAt(x) == '#') {
                    image.pixelRows()[y][x] = 1;
                }
            }
        }
        return image;
    }

    @Test
    void thinInkIsTracedFromItsEndsAndAroundTheLoopsLeft() {
        BinaryImage image = thin(
                ".####.....",
                "......###.",
                ".....#...#",
                "......###.");
        DList ends = CurveArray.findEndpoints(image);
        assertEquals(2, ends.size());

        DList curves = CurveArray.traceCurves(image, ends);

        assertEquals(2, curves.size());
        CurveArray line = (CurveArray) curves.at(0);
        assertEquals(4, line.getPointCount());
        assertEquals(1.0F, line.startPoint().getX3());
        assertEquals(4.0F, line.endPoint().getX3());
        assertEquals(8, ((CurveArray) curves.at(1)).getPointCount());
    }

    @Test
    void joinedCurveEndsHoldOnlyTheCopiedPoints() {
        CurveArray left = new CurveArray(new float[] { 13, 12, 11 }, new float[] { 10, 10, 10 }, 1);
        CurveArray right = new CurveArray(new float[] { 14, 15, 16 }, new float[] { 10, 10, 10 }, 1);
        // an odd window of 5 samples, as overlapCost makes once it has halved it
        CurveArray joined = new CurveArray(5);
        CurveArray.copyReversed(left, joined, 0, 0, 2);
        CurveArray.copy(right, joined, 0, 2, 2);

        assertEquals(4, joined.size());
        assertEquals(12.0F, joined.pointAt(0).getX3());
        assertEquals(15.0F, joined.pointAt(3).getX3());
        assertEquals(0.0F, joined.fitError(joined.fitArc()), 1e-4F);
    }
}
