/*
 * Builds and edits a graph of Node2 regions joined by Edge objects, taking pixel values from the
 * nearest ancestor of the given Map. buildEdges needs refreshPixels to have filled each node's
 * capacity first, and it calls it itself. It then proposes an edge for every pair of nodes whose
 * values are listed as neighbours by buildBuckets, and accepts them in weightOrder through a
 * disjoint-set check or the isCheap rule. pruneEdges then drops redundant derived edges.
 * relinkEdge and unlinkEdge keep the nodes and leaves lists consistent with each node's edge
 * count. updateEdges separately replaces the edges with the output of CurveConverter.
 */
package Maps;

import app.codec.IntVector;
import app.codec.ImageUtils;
import app.codec.DisjointSets;
import codec.IdCounters;
import java.util.Vector;

public class RegionGraph extends Ops {

    /**
     * Source of pixel values; only its nearestAncestor is read when capacities and buckets are
     * computed.
     */
    Map map;

    /**
     * Nodes with more than one edge; relinkEdge moves nodes in from leaves, and unlinkEdge moves
     * them out when one edge remains.
     */
    Vector nodes = null;

    Vector leaves = null;

    /**
     * Holds only the nodes created by the last updateEdges call, while nodes holds the full
     * concatenation.
     */
    Vector added = null;

    Vector edges = null;

    Edge[] edgeArray = null;

    /**
     * Edges accepted by the last buildEdges call, minus any that pruneEdges removed.
     */
    Vector pairs = null;

    /**
     * Candidates rejected by buildEdges; when graphScaffold is nonzero it also holds the accepted
     * ones.
     */
    Vector pending = null;

    Vector spare = null;

    int nextId = 1;

    public static final EdgeComparator edgeOrder = new EdgeComparator();

    public static final WeightComparator weightOrder = new WeightComparator();

    static float highRatio = 1.7f;

    /**
     * Factor used by isCheap: with a maxWeight of 10, edges up to length 13 still count as cheap.
     */
    static float lowRatio = 1.3f;

    static Vector cacheA = null;

    static Vector cacheB = null;

    static int limit = 10;

    /** Set to keep the accepted edges among the small ones too. */
    static int graphScaffold = 0;

    static int maxSize = 30;

    boolean dirty = false;
    boolean ready = false;

    int[] labels = null;
    String[] names = null;

    /**
     * Nine (dx, dy) pairs covering a 3x3 neighbourhood in row-major order, including the centre
     * {0, 0}.
     */
    int[][] offsets = {{-1, -1}, {0, -1}, {1, -1}, {-1, 0}, {0, 0}, {1, 0},
        {-1, 1}, {0, 1}, {1, 1}};

    public RegionGraph(Map map, Vector nodes, Vector leaves, Vector edges) {
        this.map = map;
        this.nodes = nodes;
        this.leaves = leaves;
        this.edges = edges;
    }

    /**
     * Emits a header with the node and edge counts, then one line per node followed by one line
     * per edge.
     */
    public String toString() {
        String answer = new StringBuffer(xorDecode("")).append(nodes.size()).append(" ").
                append(edges.size()).append("").toString();

        for (int i = 0; i < nodes.size(); i++) {
            Node2 node = (Node2) nodes.elementAt(i);
            answer = (new StringBuffer(String.valueOf(answer))).append("\n").
                    append(node.toString()).toString();
        }

        for (int i = 0; i < edges.size(); i++) {
            Edge edge = (Edge) edges.elementAt(i);
            answer = new StringBuffer(String.valueOf(answer)).append("\n").
                    append(edge.toString()).toString();
        }

        return answer;
    }

    /**
     * Converts every edge to a curve array before the empty check, and returns with all state
     * unchanged when there are no edges. Otherwise CurveConverter runs while holding the lock on
     * its shared context. The new nodes are appended to the field, because the local nodes
     * variable shadows it. The passive output replaces edges completely.
     */
    public void updateEdges(int minSpan, int maxSpan) {
        Vector newEdges = new Vector();

        for (int i = 0; i < edges.size(); i++) {
            Edge edge = (Edge) edges.elementAt(i);
            newEdges.addElement(edge.toCurveArray());
        }

        if (edges.size() == 0) {
            return;
        }

        // Seeded with the largest existing label and edge index; buildEdges draws fresh ones by
        // pre-incrementing lastIndex and lastLabel.
        IdCounters cost = new IdCounters(maxSpan(edges), maxCost(edges));
        Vector passive = new Vector();
        Vector nodes = new Vector();
        synchronized (CurveConverter.sharedContext) {
            CurveConverter.convert(edges, newEdges, passive, nodes, minSpan, maxSpan,
                    cost, CurveConverter.sharedContext);
        }
        this.nodes = ImageUtils.concat(this.nodes, nodes);
        this.added = nodes;
        this.edges = passive;
    }

    /**
     * Returns the largest edge index, or -1 for an empty vector.
     */
    int maxCost(Vector items) {
        int max = -1;

        for (int i = 0; i < items.size(); i++) {
            Edge edge = (Edge) items.elementAt(i);
            max = Math.max(max, edge.index);
        }

        return max;
    }

    /**
     * Returns the largest left or right label over all edges, or -1 for an empty vector.
     */
    int maxSpan(Vector items) {
        int max = -1;

        for (int i = 0; i < items.size(); i++) {
            Edge edge = (Edge) items.elementAt(i);
            max = Math.max(max, Math.max(edge.leftLabel, edge.rightLabel));
        }

        return max;
    }

    /**
     * Sets each node's and each leaf's capacity to the pixel at its label in the selected ancestor
     * layer; buildEdges reads these values afterwards.
     */
    void refreshPixels() {
        Map org_map = map.nearestAncestor();
        org_map = map(org_map, xorDecode(""));

        for (int i = 0; i < nodes.size(); i++) {
            Node2 node = (Node2) nodes.elementAt(i);
            node.capacity = getPixel(org_map, node.label);
        }

        for (int i = 0; i < leaves.size(); i++) {
            Node2 node = (Node2) leaves.elementAt(i);
            node.capacity = getPixel(org_map, node.label);
        }

    }

    /**
     * For each pixel value, lists the distinct positive values found at the same index in the
     * swapped map. For example, pixels [3, 3, 5] with neighbours [5, 0, 5] give bucket 3 = {5} and
     * bucket 5 = {5}. Pixel values must lie between 0 and gmax, or indexing fails.
     */
    static IntVector[] buildBuckets(Map map) {
        IntVector[] buckets = new IntVector[1 + gmax(map)];
        Map neighbor = swap(map);
        int[] pixels = map.firstRow().toIntArray();
        int[] neighbors = neighbor.firstRow().toIntArray();

        for (int i = 0; i < pixels.length; i++) {
            int neighbor_val = neighbors[i];
            if (neighbor_val > 0) {
                IntVector bucket = buckets[pixels[i]];
                if (bucket == null) {
                    bucket = new IntVector();
                    buckets[pixels[i]] = bucket;
                    bucket.addElement(neighbor_val);
                    continue;
                }
                if (bucket.indexOf(neighbor_val) < 0) {
                    bucket.addElement(neighbor_val);
                }
            }
        }

        return buckets;
    }

    /**
     * Attaches the edge to both endpoints at its offsets and labels, and promotes any endpoint
     * that was a leaf into nodes.
     */
    void relinkEdge(Edge edge) {
        Node2 left = edge.leftNode;
        Node2 right = edge.rightNode;
        left.connect(edge, edge.startOffset, edge.leftLabel);
        if (leaves.indexOf(left) >= 0) {
            leaves.removeElement(left);
            nodes.addElement(left);
        }
        right.connect(edge, edge.endOffset, edge.rightLabel);
        if (leaves.indexOf(right) >= 0) {
            leaves.removeElement(right);
            nodes.addElement(right);
        }
    }

    /**
     * Detaches the edge from both ends; an endpoint left with exactly one edge is moved from nodes
     * to leaves.
     */
    void unlinkEdge(Edge edge) {
        Node2 left = edge.leftNode;
        Node2 right = edge.rightNode;
        left.removeEdge(edge);
        if (left.edgeCount() == 1) {
            nodes.removeElement(left);
            leaves.addElement(left);
        }
        right.removeEdge(edge);
        if (right.edgeCount() == 1) {
            nodes.removeElement(right);
            leaves.addElement(right);
        }
    }

    public void buildEdges(int width, int height) {
        // Iterates over this snapshot, so relinkEdge moving nodes between the lists does not
        // disturb the loops.
        Vector all = ImageUtils.concat(leaves, nodes);

        refreshPixels();

        int max_index = 1 + gmax(map(map.nearestAncestor(), xorDecode("")));

        DisjointSets pszs = new DisjointSets(max_index);

        IdCounters cost = new IdCounters(maxSpan(edges), maxCost(edges));
        IntVector[] buckets =
                buildBuckets(map(map.nearestAncestor(), xorDecode("")));
        Vector chooser = new Vector();

        for (int i = 0; i < all.size(); i++) {
            Node2 n1 = (Node2) all.elementAt(i);

            // Starting j at i + 1 visits each unordered pair once. A pair qualifies only if the
            // two capacities differ and n1's bucket lists n2's capacity. Each candidate consumes
            // one new index and two new labels.
            for (int j = i + 1; j < all.size(); j++) {
                Node2 n2 = (Node2) all.elementAt(j);
                int cap1 = n1.capacity;
                if (cap1 != n2.capacity && buckets[cap1] != null &&
                        buckets[cap1].indexOf(n2.capacity) > -1) {
                    chooser.addElement(new Edge(n1, n2, ++cost.lastIndex, ++cost.lastLabel, ++
                            cost.lastLabel, width,
                            height));
                }
            }

        }

        Edge[] work = new Edge[chooser.size()];
        chooser.copyInto(work);
        ImageUtils.sortObjects(work, weightOrder);
        Vector small = new Vector();
        Vector good = new Vector();

        // Works like Kruskal: an edge joining two different sets is always kept, and an edge
        // inside one set survives only if isCheap holds in either direction. Edge counts seen by
        // isCheap already include the edges accepted earlier in this loop.
        for (int i = 0; i < work.length; i++) {
            Edge edge = work[i];
            int len = edge.length();
            Node2 left = edge.leftNode;
            Node2 right = edge.rightNode;
            boolean addFlag = pszs.find(left.capacity) !=
                    pszs.find(right.capacity);
            if (addFlag || isCheap(edge, left, right) ||
                    isCheap(edge, right, left)) {
                pszs.unionOrdered(left.capacity, right.capacity);
                good.addElement(edge);
                relinkEdge(edge);
                if (graphScaffold != 0) {
                    small.addElement(edge);
                }
            } else {
                small.addElement(edge);
            }
        }

        // Tallies set sizes over labels 1 to max_index - 1, finds the largest, and counts the
        // other non-empty representatives from 2 upward.
        union(pszs, max_index);

        pairs = good;
        // pairs must be assigned before pruneEdges runs, because pruneEdges removes the pruned
        // edges from it as well.
        edges = ImageUtils.concat(edges, good);
        pruneEdges();
        pending = small;
    }

    void union(DisjointSets pszs, int max_index) {
        int[] track_rep = new int[max_index];

        for (int i = 1; i < max_index; i++) {
            ++track_rep[pszs.find(i)];
        }

        int printed = ImageUtils.maxOf(track_rep);
        int printed_so_far = 0;

        for (int i = 2; i < max_index; i++) {
            if (track_rep[i] != 0 && track_rep[i] != printed) {
                ++printed_so_far;
            }
        }

    }

    boolean isCheap(Edge edge, Node2 l1, Node2 l2) {
        int len = edge.length();
        // The node must have exactly one edge, and the edge must be no longer than lowRatio times
        // that node's maxWeight.
        if (l1.edgeCount() != 1 || len > lowRatio * l1.maxWeight()) {
            return false;
        }

        return true;
    }

    // Where two derived edges of a node lead to nodes sharing the same primary edge, drops the longer one.
    public void pruneEdges() {
        Vector small = new Vector();

        for (int i = 0; i < nodes.size(); i++) {
            Node2 node = (Node2) nodes.elementAt(i);
            int cnt = node.edgeCount();
            // Only the first two derived edges of a node are compared. On equal lengths a1 is the
            // one queued for removal.
            if (cnt < 2) {
                continue;
            }

            Edge a1 = null;
            Edge a2 = null;

            for (int j = 0; j < cnt; j++) {
                Edge e = node.getEdge(j);
                if (!e.derived) {
                    continue;
                }
                if (a1 == null) {
                    a1 = e;
                    continue;
                }
                a2 = e;
                break;
            }

            if (a2 == null) {
                continue;
            }

            Node2 a1p = a1.otherNode(node);
            Node2 a2p = a2.otherNode(node);
            if (a1p == null || a2p == null) {
                continue;
            }

            Edge e1p = a1p.firstPrimaryEdge();
            Edge e2p = a2p.firstPrimaryEdge();
            if (e1p != null && e1p.equals(e2p)) {
                if (a1.length() < a2.length()) {
                    small.addElement(a2);
                } else {
                    small.addElement(a1);
                }
            }

        }

        // Removal waits until the scan ends, so the node lists are not changed while they are
        // being iterated.
        for (int i = 0; i < small.size(); i++) {
            Edge edge = (Edge) small.elementAt(i);
            unlinkEdge(edge);
            edges.removeElement(edge);
            pairs.removeElement(edge);
        }

    }

    // XOR-decodes a string constant with a five-value repeating key.
    private static String xorDecode(String input) {
        char[] data = input.toCharArray();
        int length = data.length;
        boolean firstPass = length <= 1;
        for (int index = 0; firstPass || index < length; index++) {
            firstPass = false;
            char key;
            // The key cycles with the position modulo 5, so positions 1, 6 and 11 are all XORed
            // with the same key.
            switch (index % 5) {
                case 0:
                    key = 78;
                    break;
                case 1:
                    key = 107;
                    break;
                case 2:
                    key = 22;
                    break;
                case 3:
                    key = 127;
                    break;
                default:
                    key = 89;
                    break;
            }
            data[index] ^= key;
        }
        return new String(data);
    }
}
