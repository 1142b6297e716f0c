package app.codec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The union-find that DataGraph and the matching workbench group connected parts with. */
class DisjointSetsTest {

    @Test
    void unionJoinsSetsUnderTheRootOfTheLargerOne() {
        DisjointSets sets = new DisjointSets(6);
        sets.union(0, 1);
        sets.union(1, 2);
        int root = sets.union(4, 2);    // the single 4 goes under the set of three
        assertEquals(sets.find(0), root);
        assertEquals(root, sets.find(4));
        assertEquals(sets.find(0), sets.find(2));
        assertNotEquals(sets.find(0), sets.find(3));
        assertEquals(5, sets.find(5));
        assertEquals(root, sets.union(2, 0));   // already joined
    }

    @Test
    void unionOrderedTakesTheLowerIndexFirst() {
        DisjointSets sets = new DisjointSets(3);
        assertEquals(1, sets.unionOrdered(2, 1));
        assertEquals(1, sets.find(2));
    }

    @Test
    void printedPartitionListsMembersWhoseParentIsNotTheRoot() {
        DisjointSets sets = new DisjointSets(4);
        sets.union(0, 1);
        sets.union(2, 3);
        sets.union(0, 2);   // 3 still points at 2, which now points at the root 0
        assertTrue(sets.toString().contains("0 1 2 3"), sets.toString());
    }
}
