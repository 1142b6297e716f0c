/*
 * Checks that HopRouter links every pair of neighbouring cells in its matrix, using three cells
 * that are each neighbours of the other two.
 */
package routing;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.util.Vector;

import org.junit.jupiter.api.Test;

import Maps.GridCell;

/** The region graph that the labelling search of Segmenter runs on. */
class HopRouterTest {

    @Test
    void everyNeighbourOfATriangleIsLinked() {
        GridCell a = new GridCell(0, 1, 3, 1), b = new GridCell(1, 2, 3, 1), c = new GridCell(2, 3, 3, 1);
        a.neighbors = new Vector(java.util.List.of(b, c));
        b.neighbors = new Vector(java.util.List.of(c, a));
        c.neighbors = new Vector(java.util.List.of(a, b));
        HopRouter router = new HopRouter(new Vector(java.util.List.of(a, b, c)), 3);
        // Row and column 0 stay zero, the three cells sit at 1..3, and each is linked to the other
        // two but not to itself.
        int[][] expected = {{0, 0, 0, 0}, {0, 0, 1, 1}, {0, 1, 0, 1}, {0, 1, 1, 0}};
        for (int i = 0; i < 4; i++)
            assertArrayEquals(expected[i], router.matrix[i], "row " + i);
    }
}
