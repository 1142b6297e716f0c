package com.cymelia.parc.pda.geometry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * Segment crossings, as rectifySelection reads them from the crop box's diagonals; projections,
 * circle crossings, path simplification and the point near a path on the y-down page.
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

    @Test
    void aPointBeyondASegmentsEndProjectsOntoThatEnd() {
        Point target = new Point();
        GeometryUtils.projectOntoSegment(new LSegment(new Point(0, 0), new Point(10, 0)),
                new Point(30, 0), target);
        assertEquals(10, target.getX3(), 1e-3f);
        assertEquals(0, target.getY3(), 1e-3f);
    }

    @Test
    void aLineThatMissesTheCircleMeetsOnlyItsNearestPoint() {
        Point pt1 = new Point();
        Point pt2 = new Point();
        // the circle lies above the line y = 0, at the negative offset across it
        assertEquals(1, GeometryUtils.circleLineIntersections(new OrientedPoint(0, 0, 0),
                new Circle(0, -10, 2), pt1, pt2));
        assertEquals(0, pt1.getX3(), 1e-3f);
        assertEquals(-8, pt1.getY3(), 1e-3f);
    }

    @Test
    void simplifyingABendKeepsTheVertexThatTheToleranceNeeds() {
        // y = x * x / 100: each vertex lies 1 from its neighbours' chord, but the whole run bends
        // far from the chord of its ends
        Path path = new Path();
        for (int i = 0; i <= 10; i++) {
            path.add(new IndexedPoint(new Point(10 * i, i * i), i));
        }
        CurveFitter.pathError(path, 2);
        assertTrue(path.size() > 2, "left " + path.size() + " vertices");
    }

    @Test
    void thePointNearAPathIsTheClosestOneAtAQuarterOfTheFarthestDistance() {
        Path path = new Path();
        for (int i = 0; i < 20; i++) {
            path.addPoint2(i, 0);
        }
        // the squared distances from the start are i * i; the farthest is 361, a quarter of it
        // is first reached at point 10
        Point near = path.findPointNear(new Point(0, 0), 0);
        assertEquals(10, near.getX3(), 1e-3f);
    }
}
