package com.cymelia.parc.pda.geometry;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * Segment crossings, as rectifySelection reads them from the crop box's diagonals.
 */
class GeometryUtilsTest {

    @Test
    void diagonalsOfABoxCrossNearItsCentre() {
        Point crossing = new Point();
        assertEquals(1, GeometryUtils.intersectSegments(new Point(10, 20), new Point(110, 70),
                new Point(10, 70), new Point(110, 20), crossing));
        assertEquals(60, crossing.getX3(), 1f);
        assertEquals(45, crossing.getY3(), 1f);
    }

    @Test
    void segmentsThatMissEachOtherDoNotCross() {
        assertEquals(0, GeometryUtils.intersectSegments(new Point(0, 0), new Point(10, 10),
                new Point(0, 10), new Point(4, 6), new Point()));
    }
}
