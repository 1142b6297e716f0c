/*
 * Tests one Solver.propagate pass on small chains that chain builds, where linked cells may not
 * hold equal values. The tests check the counts of assigned and unassigned cells, the value each
 * cell gets, its mark and its degree. The last test checks that configurations with the same
 * values are equal and hash alike.
 */
package routing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** One propagation step of the routing solver over cells with domains. */
class SolverTest {

    /** Three cells whose indices 0-1 and 1-2 are linked: linked cells conflict on equal values. */
    private static Configuration chain(byte[][] domains) {
        // The matrix is symmetric: 0-1 and 1-2 are linked, while 0-2 is not.
        final int[][] links = {{0, 1, 0}, {1, 0, 1}, {0, 1, 0}};
        Configuration config = new Configuration(domains.length);
        for (int i = 0; i < domains.length; i++) {
            config.cells[i] = new Cell(i, domains[i]);
        }
        // Answers true when the pair can coexist, that is, the two cells are unlinked or their
        // values differ.
        config.conflictTest = (a, va, b, vb) -> links[a][b] == 0 || va != vb;
        return config;
    }

    @Test
    void propagateAssignsEveryCellAValueOfItsDomain() {
        // Each domain has one nonzero entry, at index 1, 2 and 0 in turn, and those indices are
        // the values asserted below.
        Configuration config = chain(new byte[][] {{0, 1, 0}, {0, 0, 1}, {1, 0, 0}});
        assertSame(config, new Solver().propagate(config));
        assertEquals(3, config.assigned);
        assertEquals(0, config.unassigned);
        assertEquals(1, config.cells[0].value);
        assertEquals(2, config.cells[1].value);
        assertEquals(0, config.cells[2].value);
        for (int i = 0; i < 3; i++) {
            // Each propagated cell gets mark 1, and its degree is 0 because the values 1, 2 and 0
            // all differ.
            assertEquals(1, config.marks[i]);
            assertEquals(0, config.cells[i].degree);
        }
    }

    @Test
    void degreeCountsTheLinkedCellsHoldingTheSameValue() {
        // Every domain allows only value 0, while cell 2 is preset to 1 with its mark set, so only
        // cells 0 and 1 are assigned.
        Configuration config = chain(new byte[][] {{1, 0}, {1, 0}, {1, 0}});
        config.marks[2] = 1;          // already assigned, keeps its value
        config.cells[2].value = 1;
        new Solver().propagate(config);
        assertEquals(2, config.assigned);
        // Cells 0 and 1 both take 0 and are linked, so each counts one conflict; cell 2's value 1
        // differs from cell 1's 0.
        assertEquals(1, config.cells[0].degree);   // conflicts with cell 1
        assertEquals(1, config.cells[1].degree);   // conflicts with cell 0, not with cell 2
        assertEquals(0, config.cells[2].degree);
    }

    @Test
    void configurationsWithTheSameAssignmentsAreEqual() {
        // Two cells linked 0-1 with single-value domains get the values 1 and 0.
        Configuration a = chain(new byte[][] {{0, 1}, {1, 0}});
        Configuration b = chain(new byte[][] {{0, 1}, {1, 0}});
        new Solver().propagate(a);
        new Solver().propagate(b);
        assertEquals(a, b);
        assertEquals(a.hashCode(), b.hashCode());
        // Changing one value in b makes the configurations differ, so equality depends on the
        // assigned values.
        b.cells[1].value = 1;
        assertTrue(!a.equals(b));
    }
}
