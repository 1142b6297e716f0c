/*
 * Groups several DataGraph members around one representative graph, whose bounds are copied into
 * the grouping's own bounding box. merge pools the members of many groupings and drops graphs that
 * contain each other both ways. It then sorts the rest and numbers them in hitCountH, and builds a
 * strict-containment matrix indexed by those numbers. Finally it stores in hitCountI how many
 * members strictly contain each graph, keeping the largest in maxLevel. Bounds are only copied at
 * construction and after addPoint, not recomputed on reads.
 */
package com.cymelia.parc.pda.matching;

import app.codec.ImageUtils;

import com.cymelia.parc.pda.geometry.BoundingBoxDelegate;
import com.cymelia.parc.pda.geometry.BoundsHolder;
import com.cymelia.parc.pda.geometry.GeometryDataObject;

import java.util.Vector;

public class Grouping extends GeometryDataObject implements BoundsHolder {
    /**
     * Every element is cast to DataGraph when read.
     */
    public Vector members; // Vector<DataGraph>
    DataGraph graph;
    String name;

    public int maxLevel = 0;   // largest incoming count among members
    public int depth3;
    public int minIndex;

    public float weight;

    /**
     * Set only by merge. hasEdge and countIncoming index it by each graph's hitCountH, so those
     * numbers must match this grouping's member order.
     */
    public boolean[][] adjacency = null; // adjacency[a][b]: graph a contains graph b but not the reverse
    protected boolean marked;
    public int serial = 0;
    public boolean active = true;
    public boolean visited = false;

    protected BoundingBoxDelegate boundsDelegate = new BoundingBoxDelegate();

    public Grouping(DataGraph dataGraph)
    {
        this.name = unscramble("");
        members = new Vector();
        members.addElement(dataGraph);
        this.graph = dataGraph;
        updateBounds();
    }

    public Grouping(String name, Vector members, DataGraph dataGraph) {
        this.name = name;
        this.members = members;
        this.graph = dataGraph;
        updateBounds();
    }

    public Grouping(String nameString, Vector members, DataGraph dataGraph, int n) {
        this(nameString, members, dataGraph);
        this.depth3 = n;
        updateBounds();
    }

    /**
     * minCost is stored in minIndex and costCoef in weight.
     */
    public Grouping(String nameString, Vector members, DataGraph dataGraph, int depth, int minCost, float costCoef) {
        this(nameString, members, dataGraph);
        this.depth3 = depth;
        this.weight = costCoef;
        this.minIndex = minCost;
    }

    public boolean isMarked() {
        return marked;
    }

    public void setMarked(boolean b) {
        this.marked = b;
    }

    public Vector getMembers() {
        return members;
    }

    public String getName2() {
        return name;
    }

    public boolean hasAdjacency() {
        return adjacency != null;
    }

    public DataGraph getMember(int i) {
        return (DataGraph) members.elementAt(i);
    }

    public DataGraph getGraph() {
        return graph;
    }

    /**
     * The name, graph and depth3 come from the first grouping, and weight and minIndex reset to
     * zero. An empty vector throws at elementAt(0). Indices must be assigned before the matrix and
     * levels are built, because both index by hitCountH. The member graphs are shared objects, and
     * their counters are overwritten in place.
     */
    public static Grouping merge(Vector groupings) {
        Vector graphs = uniqueGraphs(collectMembers(groupings));
        graphs = ImageUtils.sortedVector(graphs, DataGraph.EMPTY);
        assignIndices(graphs);
        Grouping merged = (Grouping) groupings.elementAt(0);
        merged = new Grouping(merged.name, graphs, merged.graph, merged.depth3);
        merged.adjacency = buildAdjacency(graphs);
        merged.setMarked(true);
        merged.updateLevels(graphs);
        return merged;
    }
    /**
     * Concatenates every grouping's members in order, keeping duplicates for uniqueGraphs to
     * remove.
     */
    static Vector collectMembers(Vector v)
    {
        boolean listLoop = Segment.unrolled;
        Vector result = new Vector();
        int limit = v.size();
        int index = 0;
        boolean more = !listLoop;
        for (; ;)
        {
            Object object;
            if (more)
            {
                if (index < limit) {
                    more = false;
                    continue;
                }
                object = result;
                if (!listLoop)
                    return (Vector) object;
            } else
                object = v.elementAt(index);
            ImageUtils.appendElements(result, ((Grouping) object).members);
            ++index;
            more = true;
        }
    }
    /**
     * Keeps the first graph from each set of graphs that mutually contain one another. Each
     * candidate is checked against every graph kept so far.
     */
    static Vector uniqueGraphs(Vector v) {
        boolean listLoop = Segment.unrolled;
        Vector result = new Vector();
        int limit = v.size();
        int jj = 0;
        boolean more = !listLoop;
        for (; ;) {
            Object object;
            if (more) {
                if (jj < limit) {
                    more = false;
                    continue;
                }
                object = result;
                if (!listLoop)
                    return (Vector) object;
            } else
                object = v.elementAt(jj);
            DataGraph dataGraph = (DataGraph) object;
            int dblimit = result.size();
            int dbpos = 0;
            boolean dbmore = !listLoop;
            // add the graph unless an equivalent one is already present
            for (; ;) {
                Object dbobject;
                if (dbmore) {
                    if (dbpos < dblimit) {
                        dbmore = false;
                        continue;
                    }
                    dbobject = result;
                    // No kept graph was equivalent, so the candidate is added.
                    if (!listLoop) {
                        ((Vector) dbobject).addElement(dataGraph);
                        break;
                    }
                } else
                    dbobject = result.elementAt(dbpos);
                // An equivalent graph is already kept, so this candidate is skipped.
                if (mutuallyReachable(dataGraph, (DataGraph) dbobject) && !listLoop)
                    break;
                ++dbpos;
                dbmore = true;
            }
            ++jj;
            more = true;
        }
    }
    static boolean mutuallyReachable(DataGraph one, DataGraph two) {
        return one.containsAll(two) && two.containsAll(one);
    }
    /**
     * Numbers each graph by its position; for example, the third graph gets hitCountH 2.
     */
    static void assignIndices(Vector v) {
        int limit = v.size();
        int count = 0;
        boolean more = !Segment.unrolled;
        for (; ;) {
            if (more) {
                if (count >= limit) return;
                more = false;
                continue;
            }
            DataGraph fileRecord = (DataGraph) v.elementAt(count);
            fileRecord.hitCountH = count;
            ++count;
            more = true;
        }
    }

    /**
     * Visits each unordered pair once, with the inner index starting after the outer one. A cell
     * is set only for one-way containment. Graphs that contain each other, and the diagonal, stay
     * false.
     */
    static boolean[][] buildAdjacency(Vector vd) {
        boolean listLoop = Segment.unrolled;
        int limit = vd.size();
        boolean[][] adjacency = new boolean[limit][limit];
        int nx = 0;
        boolean more = !listLoop;
        for (; ;)
        {
            Object object;
            if (more) {
                if (nx < limit) {
                    more = false;
                    continue;
                }
                object = adjacency;
                if (!listLoop)
                    return (boolean[][]) object;
            } else
                object = vd.elementAt(nx);
            DataGraph dataGraph1 = (DataGraph) object;
            int n2 = nx + 1;
            boolean n2more = !listLoop;
            for (; ;) {
                if (n2more) {
                    if (n2 >= limit) {
                        ++nx;
                        more = true;
                        break;
                    }
                    n2more = false;
                    continue;
                }
                DataGraph dataGraph2 = (DataGraph) vd.elementAt(n2);
                boolean contains12 = dataGraph1.containsAll(dataGraph2);
                boolean contains21 = dataGraph2.containsAll(dataGraph1);
                if (contains12 && !contains21)
                    adjacency[dataGraph1.hitCountH][dataGraph2.hitCountH] = true;
                if (contains21 && !contains12)
                    adjacency[dataGraph2.hitCountH][dataGraph1.hitCountH] = true;
                ++n2;
                n2more = true;
            }
        }
    }

    boolean hasEdge(DataGraph g1, DataGraph g2) {
        return adjacency[g1.hitCountH][g2.hitCountH];
    }

    /**
     * Counts the matrix rows j whose cell at column k is set, meaning members that strictly
     * contain this graph. The loop bound is members.size(), so the member list must match the
     * matrix size, as it does after merge. Without a matrix the count is 0.
     */
    public int countIncoming(DataGraph dataGraph) {
        boolean listLoop = Segment.unrolled;
        if (adjacency == null) return 0;
        int k = dataGraph.hitCountH;
        int count = 0;
        int limit = members.size();
        int j = 0;
        boolean more = !listLoop;
        for (; ;) {
            int hit;
            if (more) {
                if (j < limit) {
                    more = false;
                    continue;
                }
                hit = count;
                if (!listLoop)
                    return hit;
            } else
                hit = adjacency[j][k] ? 1 : 0;
            if (hit != 0) {
                count++;
            }
            ++j;
            more = true;
        }
    }

    /**
     * For example, if cells [0][2] and [1][2] are set, graph 2 gets hitCountI 2. maxLevel only
     * grows from its current value.
     */
    void updateLevels(Vector v) {
        int limit = v.size();
        int ml = 0;
        boolean more = !Segment.unrolled;
        for (; ;) {
            if (more) {
                if (ml >= limit) return;
                more = false;
                continue;
            }
            DataGraph dataGraph = (DataGraph) v.elementAt(ml);
            dataGraph.hitCountI = countIncoming(dataGraph);
            maxLevel = Math.max(dataGraph.hitCountI, maxLevel);
            ++ml;
            more = true;
        }
    }

    /**
     * Calls applyParameters on each member in list order.
     */
    public void applyTo(MatchParams params) {
        int limit = members.size();
        int jj = 0;
        boolean more = !Segment.unrolled;
        for (; ;) {
            if (more) {
                if (jj >= limit) return;
                more = false;
                continue;
            }
            ((DataGraph) members.elementAt(jj)).applyParameters(params);
            ++jj;
            more = true;
        }

    }

    /**
     * Copies the representative graph's bounds; the member list plays no part.
     */
    private void updateBounds() {
        setLeft(graph.red());
        setTop(graph.green());
        setRight(graph.blue());
        setBottom(graph.alpha());
    }

    public float red() {
        return boundsDelegate.red();
    }

    public void setLeft(float left) {
        boundsDelegate.setLeft(left);
    }

    public float green() {
        return boundsDelegate.green();
    }

    public void setTop(float top) {
        boundsDelegate.setTop(top);
    }

    public float blue() {
        return boundsDelegate.blue();
    }

    public void setRight(float right) {
        boundsDelegate.setRight(right);
    }

    public float alpha() {
        return boundsDelegate.alpha();
    }

    public void setBottom(float bottom) {
        boundsDelegate.setBottom(bottom);
    }

    public BoundingBoxDelegate getBoundingBox() {
        return boundsDelegate;
    }

    public float measure(int search, int closeness) {
        return boundsDelegate.measure(search, closeness);
    }

    /**
     * Translates every member, then re-reads the bounds from graph, so they move only as far as
     * graph itself has moved.
     */
    public void addPoint(float dx, float dy) {
        GeometryDataObject.translateAll(members, dx, dy);
        updateBounds();
    }

    /**
     * Decodes a string that was XOR-ed with a repeating five-character key.
     */
    private static String unscramble(String arg0) {

        char[] array = arg0.toCharArray();
        int length = array.length;
        int pc = 0;
        boolean more = length > 1;
        for (; ;) {
            if (more) {
                if (pc >= length)
                    return new String(array);
                more = false;
                continue;
            }
            // Each character is XORed with the key character at pc % 5, so position 6 uses key
            // position 1; running it twice gives back the input.
            array[pc] =
                    (char) (array[pc] ^ ("" +
                            (char) 84 +
                            (char) 84 +
                            (char) 97 +
                            (char) 60 +
                            (char) 108).charAt(pc % 5));
            ++pc;
            more = true;
        }

    }

}
