/*
 * Runs one merge of the agglomerative clusterer by hand on three points along the x axis. It
 * builds the first edges, picks the closest pair, drops the edges and nodes that pair used, and
 * makes a merged point from the rest; detach then sets the parent links. A second test checks
 * selection by rank threshold. Each test sets the static merge mode to 0, and the mode read when
 * the test object was built is restored after it.
 */
package com.cymelia.parc.pda.clustering;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.objectspace.jgl.DList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The merge steps of the agglomerative clusterer, on points (merge mode 0). */
class AgglomerativeClustererTest {

    /**
     * Read when the test instance is created, before the test body changes the shared mode.
     */
    private final int savedMode = AgglomerativeClusterer.mergeMode;

    @AfterEach
    void restoreMode() {
        AgglomerativeClusterer.setMergeMode(savedMode);
    }

    private static ClusterablePoint point(float x, float y) {
        ClusterablePoint p = new ClusterablePoint();
        p.setX(x);
        p.setY(y);
        return p;
    }

    @Test
    void closestPairMergesFirstAndTheMergeLinksToTheRest() {
        AgglomerativeClusterer.setMergeMode(0);
        ClusterablePoint a = point(0, 0), b = point(1, 0), c = point(10, 0);
        DList nodes = new DList();
        nodes.add(a);
        nodes.add(b);
        nodes.add(c);

        // Three points give one edge per pair: 3 · 2 / 2 = 3.
        DList edges = AgglomerativeClusterer.initialEdges(nodes);
        assertEquals(3, edges.size());
        // a–b at distance 1 is the shortest edge, against 9 for b–c and 10 for a–c. The first
        // point of the pair becomes the parent, and the rank is that distance.
        ClusterNode merged = AgglomerativeClusterer.pickClosestPair(edges);
        assertSame(a, merged.getParent());
        assertSame(b, merged.getChild());
        assertEquals(1f, merged.getRank());

        // every edge touching a or b goes; c is what is left to merge with
        assertEquals(0, AgglomerativeClusterer.removeLinked(merged, edges).size());
        // A clone is passed, so whatever removePair does to its list leaves nodes whole.
        DList pending = AgglomerativeClusterer.removePair(merged, (DList) nodes.clone());
        assertEquals(1, pending.size());
        DList next = AgglomerativeClusterer.newMergedPoints(merged, pending);
        assertEquals(1, next.size());
        MergedPoint root = (MergedPoint) next.at(0);
        // 9 is c's distance to b at x = 1; a at x = 0 would give 10.
        assertEquals(9f, root.getRank(), 1e-6);    // distance from c to the nearer of a, b
        // The three original points all lie under the root.
        assertEquals(3, root.getSupportCount());

        // detach sets the parent links down the tree: the root over the merged pair, the pair over
        // a, and the root over c.
        AgglomerativeClusterer.detach(root);
        assertSame(root, ((MergedPoint) merged).parent);
        assertSame(merged, a.parent);
        assertSame(root, c.parent);
        assertEquals(9f, ((MergedPoint) merged).getCost(), 1e-6);   // parent rank over own cost
    }

    @Test
    void thresholdsSelectByRankAndByCost() {
        AgglomerativeClusterer.setMergeMode(0);
        MergedPoint near = new MergedPoint(point(0, 0), point(0.5f, 0));
        MergedPoint far = new MergedPoint(point(0, 5), point(3, 5));
        DList clusters = new DList();
        clusters.add(near);
        clusters.add(far);
        // near's points are 0.5 apart and far's 3 apart, so only near falls under 0.8.
        DList below = AgglomerativeClusterer.belowThreshold(clusters, 0.8f);
        assertEquals(1, below.size());
        assertSame(near, below.at(0));
        // only bitmap and flow field clusters carry a cost for the upper cut
        assertTrue(AgglomerativeClusterer.aboveThreshold(clusters, 0f).isEmpty());
    }
}
