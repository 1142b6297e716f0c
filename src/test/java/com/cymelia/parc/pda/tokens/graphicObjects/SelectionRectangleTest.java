package com.cymelia.parc.pda.tokens.graphicObjects;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.cymelia.parc.pda.geometry.BoundingBoxDelegate;

import org.junit.jupiter.api.Test;

/**
 * The handles that SelectionHandleTool grabs and ResizeTool.startResize turns into a drag
 * direction: 0 top, then clockwise to 7 top left.
 */
class SelectionRectangleTest {

    @Test
    void measureFindsTheNearestHandle() {
        SelectionRectangle r = new SelectionRectangle(new BoundingBoxDelegate(10f, 20f, 110f, 70f));
        int[][] probes = {
            {60, 18, 0, 2}, {110, 20, 1, 0}, {113, 45, 2, 3}, {110, 70, 3, 0},
            {60, 74, 4, 4}, {10, 70, 5, 0}, {9, 45, 6, 1}, {10, 20, 7, 0}};
        for (int[] p : probes) {
            assertEquals(p[3], r.measure(p[0], p[1]), 0.001f);
            assertEquals(p[2], r.getHandle());
        }
    }
}
