/*
 * Sets up a constraint search that gives each context node a cell choosing one end point of the
 * model's segments, or an extra sink point. The constructor turns the segments and fixed pairs
 * into lookup tables indexed by point number, sized from the target graph, then builds the
 * starting Configuration from those tables and the rules. The extract methods and partitionFixed
 * read a search link whose payload is a Configuration, and turn its marked cells back into costs,
 * target vertices, edge sets or fixed-pair groups.
 */
package com.cymelia.parc.pda.constraints;

import com.cymelia.parc.pda.matching.DataGraph;
import com.cymelia.parc.pda.matching.EndPair;
import com.cymelia.parc.pda.matching.MatchWeights;
import com.cymelia.parc.pda.matching.Vertex;

import app.codec.ImageUtils;
import app.codec.IntVector;
import app.codec.Logger;

import routing.Cell;
import routing.Configuration;
import routing.Link2;
import routing.SearchOptions;
import routing.Strategies;

import java.util.Vector;

public class MatchSearch extends SearchOptions  {

    WordGraph context;
    DataGraph dataGraph;
    byte[][] adjacency;
    byte[][] edgeTypes;
    int[][] squaredDistances;
    int[][] neighbors;
    int[][] directedCosts;
    int[][] pathLists;
    int[] degrees;
    public Vector edges, sortedPairs, fixedPairs;
    /**
     * Parallel lists: position k of reached holds a distinct end point, and the same position in
     * partners and selected holds the count and pair that first reached it, so
     * reached.indexOf(point) indexes the other two.
     */
    IntVector reached = new IntVector(), partners = new IntVector();
    Vector selected = new Vector();
    int maxNodeId, nodeCount, maxDepth2;
    float[] squaredA, squaredB;
    int[] originIds, indexes;
    EndPair[] pairsByNode;
    int[] segmentCounts;
    /**
     * Stays at -1 when no segment passes DataGraph.isSupportedPair, since only supported pairs
     * raise it.
     */
    float maxSquared = -1;
    boolean [] visited;
    int count, nodeTotal;
    public int sinkNode;
    MatchWeights matcher;

    public static boolean debug = false;
  public static GraphPanel debugWindow;
  public final BoardAdapter listener = new BoardAdapter(this);

    public static boolean isDebug() {
        return debug;
    }

    /**
     * Turning debugging on only sets the flag, and the next constructor creates or reuses the
     * shared window; turning it off hides that window and drops it.
     */
    public static void setDebug(boolean v) {
        debug = v;
        if (v) return;
        if (debugWindow != null) {
            if (debugWindow.getDialog().isVisible())
                debugWindow.getDialog().setVisible(false);
            debugWindow = null;
        }
    }

    public MatchSearch(WordGraph context, DataGraph target, Vector model,
		Vector fixedPairs, MatchWeights scorer, FeatureScorer[] rules) {
	super();
    if (model.isEmpty()) Logger.logMessage(decodeText(""));
    this.context = context;
    dataGraph = target;
    nodeTotal = context.getNodeVector().size();
    adjacency = context.getAdjacencyMatrix();
    matcher = scorer;
    edges = model;
    this.fixedPairs = fixedPairs;
    sortedPairs = EndPair.collectSegments(model);
    reached = new IntVector();
    maxNodeId = target.getPointIndex();
    nodeCount = target.getLineIndex();

    // Each end point is registered once, together with the pair it came from.
    for (int i = 0; i < sortedPairs.size(); i++) {
        EndPair pair = (EndPair) sortedPairs.elementAt(i);

        // A point shared by several pairs keeps the first pair; for pairs (3,5) then (5,7),
        // reached becomes 3, 5, 7 and selected holds the first pair twice and the second once.
        if (reached.indexOf(pair.getStartIndex(), 0) < 0) {
            reached.addElement(pair.getStartIndex());
            partners.addElement(pair.getCount());
            selected.addElement(pair);
        }

        if (reached.indexOf(pair.getEndIndex(), 0) < 0) {
            reached.addElement(pair.getEndIndex());
            partners.addElement(pair.getCount());
            selected.addElement(pair);
        }
    }

     // Largest X or Y over the fixed pairs, the same values stored as directed costs; it sets the
     // second size of the CellState bound.
     maxDepth2 = 0;
    for (int i = 0; i < fixedPairs.size(); i++) {
        EndPair pair = (EndPair) fixedPairs.elementAt(i);

        maxDepth2 = Math.max(pair.getX(), maxDepth2);
        maxDepth2 = Math.max(pair.getY(), maxDepth2);
    }

 count = reached.size() + 1;
 // The sink is one past the largest point index, so it never equals a real point and lies outside
 // every per-point array, which is why the extract methods test for it before using a cell's
 // value.
 sinkNode = maxNodeId + 1;
 edgeTypes = buildEdgeTypes(maxNodeId + 1);
 squaredDistances = buildSquaredDistances(fixedPairs, maxNodeId + 1);
    squaredA = new float[maxNodeId + 1];
    squaredB = new float[maxNodeId + 1];
    originIds = new int[maxNodeId + 1];
    indexes = new int[maxNodeId + 1];
    pairsByNode = new EndPair[maxNodeId + 1];
    segmentCounts = new int[maxNodeId + 1];
    pathLists = new int[maxNodeId + 1][];

    // Per-node data is stored at the start index; the end index gets a marker.
    for (int i = 0; i < sortedPairs.size(); i++) {
        EndPair pair = (EndPair) sortedPairs.elementAt(i);

        if (!DataGraph.isSupportedPair(pair))
            continue;
                    // Pairs that fail isSupportedPair leave these slots untouched; for length 3
                    // and thickness 2 the start gets 9 and 4 while the end gets -1, and a point
                    // that is the start of one pair and the end of a later one keeps the later
                    // pair's values.
                    float length = pair.getLength();
                    squaredA[pair.getStartIndex()] = length * length;
                    squaredA[pair.getEndIndex()] = -1;
                    float thickness = pair.getThickness();
                    float squaredThickness = thickness * thickness;
                    squaredB[pair.getStartIndex()] = squaredThickness;
                    squaredB[pair.getEndIndex()] = -1;
                    if (maxSquared < squaredThickness) maxSquared = squaredThickness;
                    originIds[pair.getStartIndex()] = pair.getStartIndex();
                    originIds[pair.getEndIndex()] = -1;
                    // Index of the model edge this segment came from, or -1 when its parent is not
                    // in edges; both end points share it.
                    int edgeIndex = edges.indexOf(pair.parent);
                    indexes[pair.getStartIndex()] = edgeIndex;
                    indexes[pair.getEndIndex()] = edgeIndex;
                    pathLists[pair.getStartIndex()] = pair.getOrdinals();
                    pathLists[pair.getEndIndex()] = null;
                    pairsByNode[pair.getStartIndex()] = pair;
                    pairsByNode[pair.getEndIndex()] = pair;
                    segmentCounts[pair.getStartIndex()] = pair.getSegmentCount();
                    segmentCounts[pair.getEndIndex()] = pair.getSegmentCount();
    }

   int indexCount = context.indexList.size();
   visited = new boolean[indexCount];
   int previous = -1;

    // Marks each position where the index value changes.
    for (int i = 0; i < indexCount; i++) {
        int value = context.indexList.elementAt(i);

        if (value != previous) {
            visited[i] = true;
            previous = value;
        }
    }

    neighbors = buildNeighbors(fixedPairs, maxNodeId + 1);
    directedCosts = buildDirectedCosts(fixedPairs, maxNodeId + 1);
 int edgeCount = model.size();
	// Counts how often each line ordinal appears across all model pairs, so every ordinal must lie
	// between 0 and nodeCount.
	degrees = new int[nodeCount + 1];

    for (int i = 0; i < edgeCount; i++) {
        int[] ordinals = ((EndPair) model.elementAt(i)).getOrdinals();

        for (int j = 0; j < ordinals.length; j++)
            degrees[ordinals[j]]++;
    }

 // Built last because buildModel reads reached, sinkNode, maxDepth2 and edges, which the steps
 // above set.
 bestSolution = buildModel(rules);
 strategy = Strategies.firstStrategy;
    if (isDebug()) {
        if (debugWindow == null) debugWindow = new GraphPanel();
        debugWindow.showDialog();
        debugWindow.setDataGraph(target);
        debugWindow.setPainter(context);
    }

    }

    /**
     * Symmetric table of link kinds: segment pairs store their startKind both ways, then fixed
     * pairs overwrite with 2, so a fixed link wins over a segment on the same two points and
     * unlinked slots stay 0.
     */
    byte[][] buildEdgeTypes(int totalPoints) {
	byte[][] edgeTypes = new byte[totalPoints][totalPoints];
	for (int i = 0; i < sortedPairs.size(); i++) {
            EndPair pair = (EndPair) sortedPairs.elementAt(i);
	        edgeTypes[pair.getStartIndex()][pair.getEndIndex()] = pair.startKind;
	        edgeTypes[pair.getEndIndex()][pair.getStartIndex()] = pair.startKind;
        }

	for (int i = 0; i < fixedPairs.size(); i++) {
            EndPair pair = (EndPair) fixedPairs.elementAt(i);

            edgeTypes[pair.getStartIndex()][pair.getEndIndex()] = 2;
            edgeTypes[pair.getEndIndex()][pair.getStartIndex()] = 2;
	}

	return edgeTypes;
 }

    /**
     * For each point, lists every point joined to it by a pair in either direction, in pair order
     * and keeping repeats; points with no pair get an empty array instead of null.
     */
    int[][] buildNeighbors(Vector vector, int j) {
	IntVector[] array = new IntVector[j];
	for (int i = 0; i < vector.size(); i++) {
            EndPair pair = (EndPair) vector.elementAt(i);
            if (array[pair.getStartIndex()] == null)
                array[pair.getStartIndex()] = new IntVector();
            if (array[pair.getEndIndex()] == null)
                array[pair.getEndIndex()] = new IntVector();
            array[pair.getStartIndex()].addElement(pair
                    .getEndIndex());
            array[pair.getEndIndex()]
                    .addElement(pair.getStartIndex());
	}

		int[][] result = new int[j][];
		for (int i = 0; i < j; i++)
			if (array[i] != null) {
			    result[i] = ImageUtils.toIntArray(array[i]);
			} else {
			    result[i] = new int[0];
			}
		return result;
}

    /**
     * Unlike the other tables this one is directed: pair (2,9) with X 4 and Y 6 gives cost 4 from
     * 2 to 9 and 6 from 9 to 2, and a later pair on the same points overwrites both.
     */
    int[][] buildDirectedCosts(Vector vector, int j) {
	int[][] directedCosts = new int[j][j];
	for (int i = 0; i < vector.size(); i++) {
            EndPair pair = (EndPair) vector.elementAt(i);
            directedCosts[pair.getStartIndex()][pair
                    .getEndIndex()] = pair.getX();
            directedCosts[pair.getEndIndex()][pair
                    .getStartIndex()] = pair.getY();
	}

	return directedCosts;
 }

    /**
     * Symmetric table of squared distances truncated to int, so a distance of 2.5 stores 6; points
     * not joined by a pair stay 0.
     */
    int[][] buildSquaredDistances(Vector vector, int j) {
	int[][] squaredDistances = new int[j][j];
	for (int i = 0; i < vector.size(); i++) {
            EndPair pair = (EndPair) vector.elementAt(i);
            float distance = pair.getDistance();
            float squared = distance * distance;
	        squaredDistances[pair.getStartIndex()][pair.getEndIndex()] = (int) squared;
	        squaredDistances[pair.getEndIndex()][pair.getStartIndex()] = (int) squared;
        }

	return squaredDistances;
}

    /**
     * Gives every context node one cell with its own copy of all distinct end points as
     * candidates; only inactive nodes may also take the sink, so each active node must be matched
     * to a real point.
     */
    Configuration buildModel(FeatureScorer[] rules) {
	Configuration result = new Configuration(nodeTotal);
	for (int i = 0; i < nodeTotal; i++) {
            IntVector candidates = (IntVector) reached.clone();

            // Inactive entries may also be mapped to the sink node.
            if (!context.isActive(i))
                candidates.addElement(sinkNode);
            Cell cell = new Cell(i, candidates);
            result.cells[i] = cell;
        }

        result.conflictTest = new CellChecker(this, rules);

	    // Weights are 1 per point and nodeTotal for the sink; with 5 context nodes and sink 8 the
	    // array has 9 entries and its last is 5.
	    int[] iv = ImageUtils.filledArray(sinkNode + 1, 1);
	    iv[sinkNode] = nodeTotal;
	    result.bound = new CellState(this, sinkNode+1, maxDepth2 + 1,
			                 edges.size());
	    result.objective = new RuleIndex(this, iv, rules);
	    result.metrics = new RuleHolder( this, rules);
	    result.cost = 0;
	    return result;
    }

    public static String shortClassName(Class cls) {
        String name = cls.getName();
        // Names starting with the decoded prefix lose their first 36 characters; others are
        // returned whole.
        if (name.startsWith(decodeText(""))) return name.substring(36);
        else return name;
    }

    /**
     * Indexes the result by the partners count of the point each marked cell took, storing the
     * cell's index plus one when flag is set or 1 otherwise, so 0 means no cell; a cell at index 3
     * on a point whose count is 2 gives result[2] = 4.
     */
    public int[] extractCosts(Link2 arc, boolean flag) {
         int[] result = new int[nodeCount + 1];
         Configuration config = (Configuration) arc.payload;
         for (int i = 0; i < config.cells.length; i++) {
             if (config.marks[i] == 1) {
                 Cell cell = config.cells[i];
                 if (cell.value == sinkNode)
                     continue;
                 result[partners.elementAt(reached
                                 .indexOf(cell.value))] =(flag ? (cell.index + 1) : 1);
             }
         }

         return result;
     }

        /**
         * Entry k holds the target vertex of the point chosen for context position k; unmarked and
         * sink-mapped positions stay null.
         */
        public Vertex[] extractTargets(Link2 arc) {
            Vertex[] nodesByIndex = dataGraph.getNodesByIndex();
            int nameCount = context.getNodeVector().size();
            Configuration config = (Configuration) arc.payload;
            Vertex[] result = new Vertex[nameCount];
            for (int i = 0; i < config.cells.length; i++) {
                if (config.marks[i] == 1) {
                    Cell cell = config.cells[i];

                    if (cell.value != sinkNode)
                        result[cell.index] = nodesByIndex[cell.value];
                }
            }
            return result;
        }

        /**
         * The first vector gets each distinct parent edge of the pairs that first reached the
         * chosen points, in cell order; the second gets every model edge not in the first, in
         * model order.
         */
        public Vector[] extractEdgeSets(Link2 arc) {
            Vector[] best = {new Vector(), new Vector()};
            Configuration config = (Configuration) arc.payload;

            for (int i = 0; i < config.cells.length; i++) {
                if (config.marks[i] == 1) {
                    Cell cell = config.cells[i];

                    if (cell.value != sinkNode) {
                        EndPair current = (EndPair) selected.elementAt(reached
                                .indexOf(cell.value));

                        if (best[0].indexOf(current.parent) == -1) best[0]
                                .addElement(current.parent);
                    }
                }
            }

            int edgeCount = edges.size();

            for (int i = 0; i < edgeCount; i++) {
                EndPair current1 = (EndPair) edges.elementAt(i);

                if (best[0].indexOf(current1) == -1)
                    best[1].addElement(current1);
            }
            return best;
        }

        /**
         * A fixed pair goes in the first vector only when both its points are taken by marked
         * cells and the context adjacency between those positions is 2, the value buildEdgeTypes
         * gives fixed links; a pair with an unassigned end goes in the second.
         */
        public Vector[] partitionFixed(Link2 arc) {
            Vector[] result = new Vector[]{new Vector(), new Vector()};
            Configuration config = (Configuration) arc.payload;
            int cellCount = config.cells.length;
            int fixedCount = fixedPairs.size();

            for (int i = 0; i < fixedCount; i++) {
                EndPair pair = (EndPair) fixedPairs.elementAt(i);
                int beta1 = -1;
                int beta2 = -1;

                // Find the positions assigned to both end points of the pair.
                for (int j = 0; j < cellCount; j++) {
                    if (config.marks[j] != 1)
                        continue;
                    Cell cell = config.cells[j];

                    if (pair.getStartIndex() == cell.value)
                        beta1 = cell.index;
                    if (pair.getEndIndex() == cell.value)
                        beta2 = cell.index;
                    if (beta1 > -1 && beta2 > -1)
                        break;
                }

                if (beta1 > -1 && beta2 > -1 && adjacency[beta1][beta2] == 2) {
                    result[0].addElement(pair);
                } else result[1].addElement(pair);
            }

            return result;
        }

    // Removes the XOR mask of a string constant; the key repeats every five characters.
    private static String decodeText(String text) {
        char[] chars = text.toCharArray();
        int length = chars.length;
        int i = 0;
        do {
            int key;
            switch (i % 5) {
                case 0:
                    key = 102;
                    break;
                case 1:
                    key = 79;
                    break;
                case 2:
                    key = 2;
                    break;
                case 3:
                    key = 119;
                    break;
                default:
                    key = 68;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        } while (i < length);
        return new String(chars);
    }

}
