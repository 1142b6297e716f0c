/*
 * Turns connected figures into a graph of lines, arcs and blobs whose end vertices are joined by
 * edges, and then splits that graph into groups. The constructor derives figure features, makes a
 * hidden blob or one line per spine in buildGraph, and computes bounds; applyParameters then runs
 * a fixed order of passes, each switched by a MatchParams flag: pruning short lines and small
 * blobs, triangulating gathered vertices into candidate edges, choosing a spanning forest of them,
 * splitting and merging lines, and renumbering. blobCounter numbers lines, arcs and blobs and
 * lineCounter numbers vertices, and the per-index arrays returned by the getters are sized from
 * lineCounter and cached in transient fields. The grouping methods build length-ordered spanning
 * edges, label connected components and copy out one subgraph per label with copyAtLevel.
 */
package com.cymelia.parc.pda.matching;

import Maps.GeoMath;
import app.codec.AppException;
import app.codec.DisjointSets;
import app.codec.ImageUtils;
import app.codec.IntVector;
import app.codec.ItemOrder;
import app.codec.Logger;
import com.cymelia.parc.pda.classify.FigureFeatures;
import com.cymelia.parc.pda.geometry.BoundingBoxDelegate;
import com.cymelia.parc.pda.geometry.BoundsHolder;
import com.cymelia.parc.pda.geometry.ConnectedFigure2;
import com.cymelia.parc.pda.geometry.CurveArray;
import com.cymelia.parc.pda.geometry.CurveOps;
import com.cymelia.parc.pda.geometry.DelaunayTriangulation;
import com.cymelia.parc.pda.geometry.GeometryDataObject;
import com.cymelia.parc.pda.geometry.GeometryUtils;
import com.cymelia.parc.pda.geometry.Path;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.geometry.Pose;
import com.cymelia.parc.pda.geometry.PyramidBuffers;
import com.cymelia.parc.pda.geometry.PyramidPresets;
import com.cymelia.parc.pda.geometry.QuadEdge;
import com.cymelia.parc.pda.geometry.Spine;
import com.cymelia.parc.pda.math.FloatMath;
import com.cymelia.parc.pda.util.PdaUtils;
import com.objectspace.jgl.DList;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

/** 
 * Combine line segments and blobs into a unified structure.
 * Includes the parameters of the graph matching process.
 */
public
class DataGraph extends GeometryDataObject implements BoundsHolder, Serializable {

	/**
	 * Shared by every graph: when set, mergeSegments and the cached getters log trace messages.
	 */
	static boolean traceEnabled = false;

	/**
	 * Static, so switching tracing on or off affects every DataGraph at once.
	 */
	public static
	void setDebugMode ( boolean value ) {
		traceEnabled = value;
	}

	/**
	 * Set by buildGraph to the figure count plus one, so figure numbers 1 to n fit; countOf
	 * returns it to size the disjoint sets in labelComponents and spanningEdges, which index those
	 * sets by vertex weight.
	 */
	public int count = 0;

	/** Name of the graph in trace messages: its serial number. */
	String name = serialString ();

	/**
	 * Numbers lines, arcs and blobs: buildGraph takes one number from it per line and per blob,
	 * renumber resets it to the last label handed out, and getLineIndex reads it.
	 */
	GraphCounter blobCounter = new GraphCounter ( this );
	/**
	 * Numbers vertices: buildGraph takes two numbers from it per line, addEdgeToNodes and
	 * pruneByRatio draw from it for unnumbered ends, and getPointIndex reads it, so every
	 * per-index array has getPointIndex() + 1 slots.
	 */
	GraphCounter lineCounter = new GraphCounter ( this );

	MatchParams params;
	/**
	 * Set at the end of applyParameters and read by isComputed.
	 */
	boolean computed = false;
	/**
	 * Transient, so a deserialized graph has null figures, which isStale reports.
	 */
	transient ConnectedFigure2[] figures;

	transient FigureFeatures[] figureDescriptors;

	/**
	 * lines and blobs hold the live items; arcs gains two-point lines from wrapEdges; cutLines and
	 * cutBlobs receive removed items, which addPoint still translates and copyAtLevel still
	 * filters.
	 */
	Vector lines = new Vector ();
	Vector arcs = new Vector ();
	Vector blobs = new Vector ();
	Vector cutLines = new Vector ();
	Vector cutBlobs = new Vector ();

	/**
	 * Vertices from gatherLines when checkBounds is on; the symmetry pass triangulates them, and
	 * addPoint moves those that are flagged and not frozen.
	 */
	transient Vector pending = new Vector ();

	/**
	 * Filled by the symmetry pass of applyParameters from the selected edges: leftSpines holds
	 * type 1 edges, rightSpines type 3 edges, and joinedSpines the rest.
	 */
	Vector leftSpines, rightSpines, joinedSpines;

	/**
	 * Edges between non-terminal vertices, taken after renumbering when checkOverlap is on;
	 * buildCurveEndPairs makes one end pair per entry.
	 */
	Vector links = new Vector ();

	/**
	 * outline is the selection state from the symmetry pass; altTree is the state cached by
	 * edgesForLevel and rebuilt when its size field differs from the requested level.
	 */
	transient GraphState outline, altTree;

	/**
	 * Lazily built end pair lists; clearCachedLists resets them when the graph is moved.
	 */
	Vector allEndPairs, cachedSecondList, cachedThirdList, cachedFourthList;

	public int hitCountH = 0, hitCountI = 0;

	/**
	 * Set on graphs made by copyAtLevel and groupByRange; applyParameters renumbers a graph only
	 * while this is null, so subgraphs keep the vertex numbers they were copied with.
	 */
	DataGraph parent = null;

	/**
	 * One instance shared by all graphs: when useAngles is on, buildGraph writes its thresholds
	 * from the graph's own parameters before using it.
	 */
	public transient static PyramidBuffers defaultScale = PyramidPresets.standard;

	protected GeometryDataObject[] sourceObjects = null;
	protected GeometryDataObject[] targetObjects = null;
	protected Vertex[] nodeArray = null;

	public static final MatchParams SETTINGS = new MatchParams ();

	private transient float[] weightCache;
	private transient float[] scoreCache;
	private transient int[] indexCache;
	private transient int cachedIndex = -1;
	private transient float[] lengthCache;
	private transient Point[][] pointCache;
	private transient float[] profileCache;
	private transient float[] offsetCache;
	private transient float cachedValue = -1.0F;
	private transient float[] ratioCache;

	protected float minX = Float.NaN;
	protected float minY = Float.NaN;
	protected float maxX = Float.NaN;
	protected float maxY = Float.NaN;
	protected BoundingBoxDelegate boundsDelegate = new BoundingBoxDelegate ();

	public float referenceWidth = -1.0F;
	public float referenceHeight = -1.0F;

	public static final
	String[] names1 = {
		decode(""),decode(""),decode(""),decode(""),
		decode(""),decode(""),decode(""),decode("")
	};

	public static final
	String[] names2 = {
		decode(""),decode(""),decode(""),decode(""),decode("")
	};

	/**
	 * The type codes of an edge's two end vertices index this 5 by 5 table to give the edge's
	 * type; row and column 0 stay 0 and the filled part is symmetric, so swapping start and end
	 * gives the same value.
	 */
	static
	byte[][] adjacencyA = new byte[5][5];

	/**
	 * Built from the same code pairs as adjacencyA, but for every off-diagonal pair of codes 1 to
	 * 4 one entry matches adjacencyA and its mirror gets a different value, so lookupWeight tells
	 * the two directions of an edge apart.
	 */
	static
	byte[][] adjacencyB;

	static {
		adjacencyA[1][1] = 1;
		adjacencyA[1][3] = 2;
		adjacencyA[3][1] = 2;
		adjacencyA[1][2] = 3;
		adjacencyA[2][1] = 3;
		adjacencyA[3][3] = 4;
		adjacencyA[3][2] = 5;
		adjacencyA[2][3] = 5;
		adjacencyA[2][2] = 6;
		adjacencyA[1][4] = 7;
		adjacencyA[4][1] = 7;
		adjacencyA[3][4] = 8;
		adjacencyA[4][3] = 8;
		adjacencyA[2][4] = 9;
		adjacencyA[4][2] = 9;
		adjacencyA[4][4] = 10;
		adjacencyB = new byte[5][5];
		adjacencyB[1][1] = 1;
		adjacencyB[1][3] = 2;
		adjacencyB[3][1] = 11;
		adjacencyB[1][2] = 3;
		adjacencyB[2][1] = 12;
		adjacencyB[3][3] = 4;
		adjacencyB[3][2] = 5;
		adjacencyB[2][3] = 13;
		adjacencyB[2][2] = 6;
		adjacencyB[1][4] = 7;
		adjacencyB[4][1] = 14;
		adjacencyB[3][4] = 8;
		adjacencyB[4][3] = 15;
		adjacencyB[2][4] = 9;
		adjacencyB[4][2] = 16;
		adjacencyB[4][4] = 10;
	}

	/**
	 * Leaves every field at its default; copyAtLevel uses it and then sets count, the counters,
	 * the item lists and parent itself.
	 */
	public
	DataGraph () {
	}

	public
	DataGraph ( ConnectedFigure2[] items, int minPointCount, int maxDepth, MatchParams parameters ) {
		figures = items;
		// A null argument gets a fresh MatchParams; a non-null one is stored as given.
		if ( parameters == null ) {
			params = new MatchParams ();
			if ( Segment.unrolled ) params = parameters;
		} else params = parameters;
		// One descriptor per figure, indexed in step with items, which buildGraph relies on when
		// it reads figureDescriptors[i].
		figureDescriptors = FigureFeatures.fromFigures ( items, maxDepth, minPointCount );
		// Bounds are computed after the graph is built, because updateBounds reads the lines and
		// blobs just created.
		buildGraph ();
		updateBounds ();
	}

	/** Create explicit line and blob nodes. */
	void buildGraph () {
		Line line;
		Blob blob;
		boolean unrolled = Segment.unrolled;
		int imax = figures.length;
		// Figure numbers run from 1, hence the plus one; figure i is passed to its blob or line as
		// i + 1.
		count = imax + 1;
		for ( int i = 0; i < imax; ++ i ) {
			ConnectedFigure2 fig = figures[i];
			if ( fig == null ) continue;
			// Tiny or plain figures produce no node at all, so no later pass sees them.
			if ( isPlainFigure ( fig, figureDescriptors[i] ) && ! unrolled ) continue;
			// A figure that needs a blob gets one, and unless Segment.unrolled is set the loop
			// moves on without turning its spines into lines.
			if ( needsBlob ( fig, figureDescriptors[i] ) ) {
				blob = new Blob ( fig, blobCounter.nextCount (), i + 1 );
				// Blobs made here start hidden, so pruneSmallBlobs later makes their extra
				// children terminal instead of cutting the blob.
				blob.hidden = true;
				blobs.addElement ( blob );
				if ( ! unrolled ) continue;
			}
			Vector spines = fig.getSpines ();
			for ( int j = 0, jmax = spines.size (); j < jmax; ++ j ) {
				Spine spine = (Spine) spines.elementAt ( j );
				// Each spine becomes a line that takes one number from blobCounter and two from
				// lineCounter, in that order.
				line = new Line ( spine, blobCounter.nextCount (), lineCounter.nextCount (), lineCounter.nextCount (), i + 1 );
				// A figure with a single spine yields a closed line, which removeShortLines keeps
				// and only marks terminal at its end.
				if ( jmax == 1 ) line.closed = true;
				lines.addElement ( line );
			}
		}
		// With useAngles on, every line is cut where toSplitLines finds split points, and the
		// pieces replace the lines vector.
		if ( params.useAngles ) {
			// break lines that have too much curvature
			defaultScale.setMidThreshold ( params.penaltyA );
			defaultScale.setLowThreshold ( params.penaltyB );
			Vector splitPoints = toSplitLines ( lines, defaultScale );
			lines = splitAllLines ( lines, blobCounter, lineCounter, splitPoints, null, 
				decode(""), false );
		}
	}

	/**
	 * With a shape, only shape type 3 counts as plain; without one, a bounding box at most 2 by 2
	 * does.
	 */
	boolean isPlainFigure ( ConnectedFigure2 fig, FigureFeatures fx ) {
		if ( fig.getShape () != null ) return fig.getShapeType () == 3;
		return fig.getBoundingBox ().getHeight () <= 2.0F && fig.getBoundingBox ().getWidth () <= 2.0F;
	}

	/**
	 * Shape types 14 and 12 get no blob; otherwise the shape class decides, with class 4 needing
	 * unequal start and end counts, and a class not listed throws.
	 */
	boolean needsBlob ( ConnectedFigure2 fig, FigureFeatures fx ) {
		if ( fig.getShape () == null ) return false;
		if ( fig.getShapeType () == 14 ) return false;
		if ( fig.getShapeType () == 12 ) return false;
		int shapeClass = fig.getShapeClass ();
		switch ( shapeClass ) {
		case 3 : return true;
		case 4 : return fig.getStartCount () != fig.getEndCount ();
		case 5 : return false;
		case 6 : return true;
		case 7 : return true;
		case 13 : return false;
		default :
			throw new RuntimeException ( new StringBuffer ( decode("") ).append ( shapeClass ).toString () );
		}
	}

	/**
	 * The passes run in a fixed order because each reads what the earlier ones left in lines,
	 * blobs and the edge lists; the argument's flags choose which passes run.
	 */
	public 
	void applyParameters ( MatchParams parameters ) {
		boolean unrolled = Segment.unrolled;
		// A null argument reuses the stored params or makes a new default set; a non-null one is
		// stored through PdaUtils.deepCopy, while the passes below read the argument itself.
		if ( parameters == null ) {
			if ( params != null && ! unrolled ) parameters = params;
			else {
				params = new MatchParams ();
				parameters = params;
				if ( unrolled ) params = (MatchParams) PdaUtils.deepCopy ( parameters );
			}
		} else 
			params = (MatchParams) PdaUtils.deepCopy ( parameters );

		// Mode 0 removes short lines and small blobs here, before any edges exist; mode 1, further
		// down, keeps them and reconnects around them instead.
		if ( parameters.useGaps && parameters.mode == 0 ) {
			Vector sortedLines = ImageUtils.sortedVector ( lines, Line.sentinel );
			removeShortLines ( lines, sortedLines, parameters.maxCount, parameters.minCount );
			Vector sortedBlobs = ImageUtils.sortedVector ( blobs, Blob.placeholder );
			pruneSmallBlobs ( blobs, sortedBlobs, parameters.maxPairs, parameters.minPairs );
		}

		// pending must be filled here before the symmetry pass, which triangulates it.
		if ( parameters.checkBounds ) pending = gatherLines ( parameters.minDegree, 
			parameters.maxDegree, parameters.useRatios, parameters.useOffsets );

		if ( parameters.useSymmetry ) {
			// The final 0 turns off occlusion filtering in buildEntry.
			outline = buildSpacedEntry ( pending, parameters.level, parameters.strongWeight, 
				parameters.weakWeight, parameters.curveWeight, parameters.minRatio, 0.0F );
			Vector s = new Vector ();
			joinedSpines = new Vector ();
			// outline.ends holds the edges selectEdges kept; they are split by type code into type
			// 1, type 3 and the rest, which land in joinedSpines.
			leftSpines = partitionByType ( outline.ends, (byte) 1, s );
			rightSpines = partitionByType ( s, (byte) 3, joinedSpines );
			// Candidate links are then added inside the component of each non-terminal end of the
			// type 1 edges.
			Vector vertices = collectEndpoints ( leftSpines );
			collectSpines ( vertices );
		}
		if ( ! parameters.useSymmetry || unrolled ) {
			leftSpines = new Vector ();
			rightSpines = new Vector ();
		}

		// With symmetry on, this covers every selected edge that is not of type 1.
		if ( parameters.checkOrder ) pruneByRatio ( 
			ImageUtils.concat ( joinedSpines, rightSpines ), 
			parameters.startWeight, parameters.tolerance );

		if ( parameters.useCurves && parameters.useSymmetry ) {
			Vector rejected = new Vector ();
			Vector splitPoints = new Vector ();
			Vector endPoints = new Vector ();
			// rejected receives the chosen end vertices, splitPoints one sorted position list per
			// line, endPoints the segments not chosen, and the result one list of partner vertices
			// per line.
			Vector coordinates = selectBestSegments ( lines, rightSpines, parameters.gapRatio, 
				parameters.scaleFactor, parameters.maxLength, parameters.minLength, 
				rejected, splitPoints, endPoints );
			rightSpines = endPoints;
			// coordinates holds one entry per line, so the split runs whenever there is at least
			// one line.
			if ( coordinates.size () > 0 ) 
				lines = splitAllLines ( lines, blobCounter, lineCounter, 
					splitPoints, coordinates, decode(""), true );
		}

		// Mode 1 keeps short lines and small blobs but merges or bridges them through addLine and
		// classifyBlob.
		if ( parameters.useGaps && parameters.mode == 1 ) {
			processShortLines ( ImageUtils.sortedVector ( lines, Line.sentinel ), parameters.maxCount, parameters.minCount );
			collapseSmallBlobs ( ImageUtils.sortedVector ( blobs, Blob.placeholder ), parameters.maxPairs, parameters.minPairs );
		}

		if ( parameters.useScores && parameters.useSymmetry ) {
			Vector newVertices = new Vector ();
			// Edges that filterEdges puts on its rejected list are appended to arcs, and wrapEdges
			// then replaces each of them with a two-point line linked to the old ends.
			filterEdges ( collectUniqueEndpoints ( collectEndpoints () ), parameters.lowThreshold, 
				parameters.maxRatio, arcs, newVertices );
			arcs = wrapEdges ( arcs, blobCounter, lineCounter );
			collectSpines ( collectEndpoints ( arcs ) );
		}

		if ( parameters.allowSplit ) {
			// Merging runs on the unique edges between non-terminal vertices; allowJoin off makes
			// mergeSegments require equal segment ids.
			mergeSegments ( lines, collectUniqueEndpoints ( collectEndpoints () ), blobCounter, lineCounter, 
				parameters.maxIterations, parameters.offsetX, parameters.offsetY, 
				! parameters.allowJoin );
		}

		if ( parameters.useLengths ) {
			// This second merge uses zero cutoffs, so any nonzero angle difference and any segment
			// ids pass, subject to the other tests.
			mergeSegments ( lines, collectUniqueEndpoints ( collectEndpoints () ), blobCounter, lineCounter, 
				0, 0, 0, false );
		}

		// Only a graph without a parent is renumbered, so subgraphs keep the vertex numbers they
		// were copied with.
		if ( parent == null ) renumber ();
		if ( parameters.checkOverlap ) {
			// links is taken after renumbering, so its edges join vertices that already have their
			// final numbers.
			links = collectUniqueEndpoints ( collectEndpoints () );
		}
		computed = true;
	}

	public 
	boolean isComputed () {
		return computed;
	}

	/** A graph read back from a saved session has lost its figures and is built again. */
	public
	boolean isStale () {
		return figures == null;
	}

	/** Split edges by their type: matching ones are returned, the others go to remaining. */
	Vector partitionByType ( Vector pool, byte type, Vector remaining ) {
		// candidate.index holds the type code stored by setEdgeWeight; the order of pool is kept
		// in both outputs.
		Vector result = new Vector ();
		Edge candidate;
		boolean unrolled = Segment.unrolled;
		for ( int i = 0, imax = pool.size (); i < imax; ++ i ) {
			candidate = (Edge) pool.elementAt ( i );
			if ( candidate.index == type ) {
				result.addElement ( candidate );
				if ( unrolled ) remaining.addElement ( candidate );
			} else remaining.addElement ( candidate );
		}
		return result;
	}

	/** Release edges whose length is out of proportion to the width at their ends. */
	void pruneByRatio ( Vector edges, float upperFactor, float lowerFactor ) {
		boolean unrolled = Segment.unrolled;
		for ( int k = 0, limit = edges.size (); k < limit; ++ k ) {
			Edge candidate = (Edge) edges.elementAt ( k );
			float gap = candidate.getLength ();
			boolean tagged = false;
			float startExtent = candidate.start.getExtent ();
			float endExtent = candidate.end.getExtent ();
			// Extents are raised to at least 1 before the smaller is taken: extents 0.5 and 4 give
			// 1, and with upperFactor 10 an edge longer than 10 fails the test.
			float minExtent = Math.min ( Math.max ( startExtent, 1.0F ), Math.max ( endExtent, 1.0F ) );
			// The blob check looks at the thinner end; with equal extents the end vertex is the
			// one checked.
			boolean thinnerHasBlob = startExtent < endExtent ? candidate.start.hasBlob () : 
				candidate.end.hasBlob ();
			// An edge that fails the test (too long, too short, or a blob at the thinner end) is
			// tagged when either end is flagged, and each flagged end is registered as a child of
			// its line or, lacking one, of its blob.
			if ( thinnerHasBlob || gap > minExtent * upperFactor || gap < minExtent * lowerFactor ) {
				if ( candidate.start.flagged ) {
					if ( candidate.start.line != null ) {
						candidate.start.line.addChild ( candidate.start );
						if ( unrolled ) {
							candidate.start.blob.addChild ( candidate.start, candidate );
							candidate.start.weight = candidate.start.blob.depth2;
						}
					} else {
						candidate.start.blob.addChild ( candidate.start, candidate );
						// A vertex placed on a blob takes the blob's depth2 as its weight, which
						// labelComponents and spanningEdges use as its set index.
						candidate.start.weight = candidate.start.blob.depth2;
					}
					// A vertex still without a number takes the next one from lineCounter.
					if ( candidate.start.index == -1 ) candidate.start.index = lineCounter.nextCount ();
					tagged = true;
				}
				if ( candidate.end.flagged ) {
					if ( candidate.end.line != null ) {
						candidate.end.line.addChild ( candidate.end );
						if ( unrolled ) {
							candidate.end.blob.addChild ( candidate.end, candidate );
							candidate.end.weight = candidate.end.blob.depth2;
						}
					} else {
						candidate.end.blob.addChild ( candidate.end, candidate );
						candidate.end.weight = candidate.end.blob.depth2;
					}
					if ( candidate.end.index == -1 ) candidate.end.index = lineCounter.nextCount ();
					tagged = true;
				}
			}
			// Tagged edges are linked at both ends if they are not yet; every other edge that is
			// linked at both ends is detached, so an edge that passes the test leaves the graph
			// here.
			if ( tagged ) {
				if ( ! candidate.isDoubleLinked () ) addEdgeToNodes ( candidate );
			} else if ( candidate.isDoubleLinked () ) detachEdge ( candidate );
		}
	}

	/** Collect all nodes reachable from a given root. */
	Vector collectConnected ( Vertex root ) {
		// The root comes first, then the other nodes in depth-first order.
		Vector nodes = new Vector ();
		nodes.addElement ( root );
		collectReachable ( root, new Vector (), nodes );
		return nodes;
	}

	/** Collect nodes connected with the root but ignore anything
		previously found. Grow the nodes vector recursively. */
	void collectReachable ( Vertex root, Vector processed, Vector nodes ) {
		// processed records edges so each is walked once, and a node already in nodes is not
		// entered again; recursion depth grows with the size of the component.
		Segment candidate;
		Vector edges = root.getEdges ();
		for ( int j = 0, jmax = edges.size (); j < jmax; ++ j ) {
			candidate = (Edge) edges.elementAt ( j );
			if ( processed.indexOf ( candidate ) != -1 ) continue;
			processed.addElement ( candidate );
			Vertex next = candidate.getOpposite ( root );
			if ( nodes.indexOf ( next ) != -1 ) continue;
			nodes.addElement ( next );
			collectReachable ( next, processed, nodes );
		}
	}

	/** Build candidate edges within the component of each given node. */
	Vector collectSpines ( Vector nodes ) {
		Vertex node;
		Vector result = new Vector ();
		// Returns an empty list at once when useLinks is off.
		if ( ! params.useLinks ) return result;
		for ( int j = 0, jmax = nodes.size (); j < jmax; ++ j ) {
			node = (Vertex) nodes.elementAt ( j );
			ImageUtils.appendMissing( result, buildCandidates ( collectConnected ( node ) ) );
		}
		return result;
	}

	/** Add links between unconnected nodes of different lines, keeping only the short ones. */
	Vector buildCandidates ( Vector nodes ) {
		Edge candidate;
		Vector results = new Vector ();
		float scale = Float.MAX_VALUE;
		boolean unrolled = Segment.unrolled;
		int jmax = nodes.size ();
		// Every unordered pair is visited once; it becomes a candidate when both nodes have lines,
		// the lines differ and neither node is connected to the other.
		for ( int j = 0; j < jmax; ++ j ) {
			Vertex current, other;
			current = (Vertex) nodes.elementAt ( j );
			for ( int k = j + 1; k < jmax; ++ k ) {
				other = (Vertex) nodes.elementAt ( k );
				// checkNodePair throws if a node is paired with itself or if the two nodes report
				// their connection differently.
				checkNodePair ( current, other );
				if ( current != other && current.hasLine () && other.hasLine ()
						&& ! current.isConnectedTo ( other ) && ! other.isConnectedTo ( current )
						&& current.getLine () != other.getLine ()) {
					results.addElement ( new Edge ( current, other ) );
				}
			}
		}
		int nmax = results.size ();
		// scale becomes the shortest candidate length; with no candidates it stays Float.MAX_VALUE
		// and nothing is kept.
		for ( int n = 0; n < nmax; ++ n ) {
			float len = ((Edge) results.elementAt ( n )).getLength ();
			if ( len < scale ) scale = len;
		}
		// Candidates must be shorter than sizeLimit times the shortest one: shortest 4 and
		// sizeLimit 3 keep lengths under 12.
		float maxLength = params.sizeLimit * scale;
		Vector result = new Vector ();
		for ( int b = 0; b < nmax; ++ b ) {
			candidate = (Edge) results.elementAt ( b );
			float length = candidate.getLength ();
			if ( ! ( length >= maxLength ) || unrolled ) {
				float mw = Math.min ( candidate.start.getExtent (), 
					candidate.end.getExtent () );
				// They must also be shorter than angleLimit times the smaller end extent; the
				// negated comparisons let a NaN length through both tests.
				if ( ! ( length >= params.angleLimit * mw ) || unrolled ) {
					result.addElement ( candidate );
					// Each kept edge is linked into both end vertices at once.
					addEdgeToNodes ( candidate );
				}
			}
		}
		return result;
	}

	void checkNodePair ( Vertex current, Vertex other ) {
		// Checks that connection is reported the same way from both ends and that the two nodes
		// differ; any mismatch throws AppException.
		if ( current == other ) throw new AppException ( decode("") );
		if ( current.isConnectedTo ( other ) && ! other.isConnectedTo ( current ) ) throw new AppException ( decode("") );
		if ( ! current.isConnectedTo ( other ) && other.isConnectedTo ( current ) ) throw new AppException ( decode("") );
	}

	/** Collect all non-terminal nodes of lines and blobs, plus the ends of arcs. */
	Vector collectEndpoints () {
		Vertex vertex;
		Line line;
		// Order: each line's start, its children and its end; then both ends of every arc,
		// terminal or not; then the blob children. Terminal vertices of lines and blobs are left
		// out.
		Vector endpoints = new Vector ();
		Vector vertices;
		for ( int j = 0, jmax = lines.size (); j < jmax; ++ j ) {
			line = (Line)lines.elementAt ( j );
			if ( ! line.start.terminal )
				endpoints.addElement ( line.start );
			vertices = line.children;
			for ( int k = 0, kmax = vertices.size (); k < kmax; ++ k ) {
				vertex = (Vertex) vertices.elementAt ( k );
				if ( vertex.terminal ) continue;
				endpoints.addElement ( vertex );
			}
			if ( ! line.end.terminal )
				endpoints.addElement ( line.end );
		}
		for ( int i = 0, imax = arcs.size (); i < imax; ++ i ) {
			Segment r = (Line) arcs.elementAt ( i );
			endpoints.addElement ( r.start );
			endpoints.addElement ( r.end );
		}
		for ( int i = 0, imax = blobs.size (); i < imax; ++ i ) {
			Blob blob = (Blob) blobs.elementAt ( i );
			vertices = blob.children;
			for ( int j = 0, jmax = vertices.size (); j < jmax; ++ j ) {
				vertex = (Vertex) vertices.elementAt ( j );
				if ( vertex.terminal ) continue;
				endpoints.addElement ( vertex );
			}
		}
		return endpoints;
	}

  /**
   * Holds green() of the bounds after updateBounds, moves by y in addPoint, and gives the top and
   * bottom of the box when the graph is empty.
   */
  public float tolerance = -1;

  /**
   * Returns the end pairs, last first, whose ordinals all map to
   * chain indices below the given limit.
   */
  Vector filterEndPairs(int limit, int[] chainIndices) {
    boolean unrolled = Segment.unrolled;
    Vector
      endPairs = getAllEndPairs(),
      validEndPairs = new Vector(endPairs.size());
    EndPair ep;
    int[] cv;
    // Walks from the last pair down, so the result comes out in reverse order. Each pair's
    // ordinals must be valid indices into chainIndices.
    for(int m=endPairs.size()-1; true;) {
      if(unrolled) break;
      if(m >= 0) ep = (EndPair)endPairs.elementAt(m); else break;
      boolean interior = false;
      for(int n=(cv = ep.getOrdinals()).length-1; true;) {
        if(unrolled) {interior = true; break;}
        if(n >= 0) {
          // One ordinal at or above the limit is enough to reject the pair.
          if(chainIndices[cv[n]] >= limit) {interior = true; break;}
          n--;
        } else break;
      }
      if(unrolled) validEndPairs.add(ep);
      // A pair whose ordinal list is empty passes.
      if(!interior) validEndPairs.add(ep);
      m--;
    }
    return validEndPairs;
  }

  Vector collectEndpoints(Vector edges) {
    boolean unrolled = Segment.unrolled;
    // Terminal ends are skipped; each edge adds its start before its end.
    Vector rv = new Vector();
    Segment e;
    for(int j=0, m=edges.size(); true;) {
      if(unrolled) break;
      if(j < m) e = (Segment)edges.elementAt(j); else break;
      // A vertex shared by two edges is added once for each edge.
      if(!e.start.terminal) rv.addElement(e.start);
      if(!e.end.terminal) rv.addElement(e.end);
      j++;
    }
    return rv;
  }

  public Vector collectUniqueEndpoints(Vector vertices) {
    boolean unrolled = Segment.unrolled;
    // Returns edges, not vertices: for each non-terminal vertex, the edges whose two ends are both
    // non-terminal.
    Vector rv = new Vector();
    // Keyed by edge, so an edge found from both of its ends is added once; the stored value is not
    // read.
    Hashtable eset = new Hashtable();
    Vertex v;
    for(int j=0, m=vertices.size(); true;) {
      if(unrolled) break;
      if(j < m) v = (Vertex)vertices.elementAt(j); else break;
      if(!v.terminal) {
        Vector vedges = v.getEdges();
        for(int n=0, q=vedges.size(); true;) {
          if(unrolled) break;
          if(n < q) {
            Segment edge = (Edge)vedges.elementAt(n);
            // Only edges whose ends are both non-terminal are taken. The table makes an edge
            // reached from both of its vertices appear once.
            if(!edge.start.terminal && !edge.end.terminal && eset.get(edge) == null) {
              rv.addElement(edge);
              eset.put(edge, v);
            }
            n++;
          } else break;
        }
      }
      j++;
    }
    return rv;
  }

  /**
   * Old labels are used as indices into labels, so every labelSlot, blob index and pixel entry
   * must lie between 0 and the blob counter's count. Any old label that no segment takes keeps the
   * default 0.
   */
  void renumber() {
    boolean unrolled = Segment.unrolled;
    int uid1 = 0, uid2 = 0;
    // Sized from blobCounter, because old line, arc and blob labels were drawn from it.
    int[] labels = new int[GraphCounter.getCount(blobCounter)+1];

    // renumber lines
    Line line;
    for(int j=0, m=lines.size(); true;) {
      if(unrolled) break;
      if(j < m) line = (Line)lines.elementAt(j); else break;
      // The index uses the old labelSlot, read before the new number replaces it; labels then maps
      // that old label to the new one.
      line.level = labels[line.level] = ++uid2;
      Vertex s = line.start, t = line.end;
      // Vertex numbers run in the order lines (start, end, children), arcs, blobs; terminal
      // vertices keep their old index.
      if(!s.terminal) s.index = ++uid1;
      if(!t.terminal) t.index = ++uid1;
      Vertex v;
      for(int n=0, q=(line.children).size(); true;) {
        if(unrolled) break;
        if(n < q) v = (Vertex)(line.children).elementAt(n); else break;
        if(!v.terminal) v.index = ++uid1;
        n++;
      }
      j++;
    }

    // renumber arcs
    Line arc;
    for(int j=0, m=arcs.size(); true;) {
      if(unrolled) break;
      if(j < m) arc = (Line)arcs.elementAt(j); else break;
      // uid2 runs on across lines, arcs and blobs. For example, with two lines, one arc and one
      // blob the labels become 1, 2, 3 and 4.
      arc.level = labels[arc.level] = ++uid2;
      Vertex s = arc.start, t = arc.end;
      if(!s.terminal) s.index = ++uid1;
      if(!t.terminal) t.index = ++uid1;
      Vertex v;
      for(int n=0, q=(arc.children).size(); true;) {
        if(unrolled) break;
        if(n < q) v = (Vertex)(arc.children).elementAt(n); else break;
        if(!v.terminal) v.index = ++uid1;
        n++;
      }
      j++;
    }

    // renumber blobs
    Blob b;
    for(int j=0, m=blobs.size(); true;) {
      if(unrolled) break;
      if(j < m) b = (Blob)blobs.elementAt(j); else break;
      // Blobs continue the same uid2 sequence after lines and arcs.
      b.index = labels[b.index] = ++uid2;
      for(int n=0, q=(b.children).size(); true;) {
        if(unrolled) break;
        if(n < q) {
          Vertex v = (Vertex)(b.children).elementAt(n);
          if(!v.terminal) v.index = ++uid1;
          n++;
        } else break;
      }
      j++;
    }

    // update pixel subsets
    for(int j=0, m=lines.size(); true;) {
      if(unrolled) break;
      if(j < m) line = (Line)lines.elementAt(j); else break;
      if(line.pixelSet != null || unrolled) {
        IntVector iv = line.getPixelSet();
        for(int k=0, km=iv.size(); true;) {
          if(unrolled) break;
          if(k < km) iv.setElementAt(labels[iv.elementAt(k)], k); else break;
          k++;
        }
      }
      j++;
    }

    for(int j=0, m=arcs.size(); true;) {
      if(unrolled) break;
      if(j < m) arc = (Line)arcs.elementAt(j); else break;
      if(arc.pixelSet != null || unrolled) {
        IntVector iv = arc.getPixelSet();
        for(int k=0, km=iv.size(); true;) {
          if(unrolled) break;
          if(k < km) iv.setElementAt(labels[iv.elementAt(k)], k); else break;
          k++;
        }
      }
      j++;
    }

    for(int j=0, m=blobs.size(); true;) {
      if(unrolled) break;
      if(j < m) b = (Blob)blobs.elementAt(j); else break;
      if(b.indexBits != null || unrolled) {
        IntVector iv = b.getIndexBits();
        for(int k=0, km=iv.size(); true;) {
          if(unrolled) break;
          if(k < km) iv.setElementAt(labels[iv.elementAt(k)], k); else break;
          k++;
        }
      }
      j++;
    }
    // store the new counts
    GraphCounter.setCount(lineCounter, uid1);
    GraphCounter.setCount(blobCounter, uid2);
  }

  public Vector gatherLines(int maxChainIndex, int max, boolean S, boolean B) {
    boolean unrolled = Segment.unrolled;
    Vector rv = new Vector();
    Vector v;
    Line arc;
    // S adds line vertices and B adds what Blob.splitCurves returns; both limits go to
    // sampleEndpoints, and maxChainIndex also to splitCurves.
    if(S) {
      for(int j=0, m=lines.size(); true;) {
        if(unrolled) break;
        if(j < m) arc = (Line)lines.elementAt(j); else break;
        // A line whose T end is terminal contributes only its S vertex; any other line contributes
        // its sampled endpoints.
        if(arc.end.terminal) rv.addElement(arc.start);
        else {
          v = arc.sampleEndpoints(maxChainIndex, max);
          for(int k=0, q=v.size(); true;) {
            if(unrolled) break;
            if(k < q) rv.addElement(v.elementAt(k)); else break;
            k++;
          }
        }
        j++;
      }
    }
    Blob b;
    if(B) {
      for(int j=0, m=blobs.size(); true;) {
        if(unrolled) break;
        if(j < m) b = (Blob)blobs.elementAt(j); else break;
        v = b.splitCurves(maxChainIndex);
        for(int k=0, q=v.size(); true;) {
          if(unrolled) break;
          if(k < q) rv.addElement(v.elementAt(k)); else break;
          k++;
        }
        j++;
      }
    }
    return rv;
  }

  void removeShortLines(Vector lines, Vector candidate, int pixelLimit, int lowerLengthLimit) {
    boolean unrolled = Segment.unrolled;
    int lineCount = lines.size();
    // cutLines may be null, so it is created here before lines are moved into it.
    if(cutLines == null) cutLines = new Vector();
    // Among the first pixelLimit candidates only short lines are cut; every candidate after them
    // is cut whatever its length. candidate needs at least lines.size() entries.
    for(int j=0, m=Math.min(pixelLimit, lineCount); true;) {
      if(unrolled) break;
      if(j < m) {
        // candidate is a separate sorted vector, so removing lines from lines does not shift the
        // entries walked here.
        Line line = (Line)candidate.elementAt(j);
        // Among the first pixelLimit entries a line is cut only if shorter than lowerLengthLimit:
        // a limit of 5 keeps a line of length 5.
        if(line.getLength() < lowerLengthLimit) {
          // A closed line is not removed; its T vertex is only marked terminal.
          if(line.closed) {
            line.end.terminal = true;
            if(unrolled) {
              lines.removeElement(line);
              cutLines.addElement(line);
              line.markEndpoints();
            }
          } else {
            lines.removeElement(line);
            cutLines.addElement(line);
            // markEndpoints runs after the line has moved to cutLines.
            line.markEndpoints();
          }
        }
        j++;
      } else break;
    }
    for(int j=pixelLimit, m=lineCount; true;) {
      if(unrolled) break;
      if(j < m) {
        Line line = (Line)candidate.elementAt(j);
        if(line.closed) {
          line.end.terminal = true;
          if(unrolled) {
            lines.removeElement(line);
            cutLines.addElement(line);
            line.markEndpoints();
          }
        } else {
          lines.removeElement(line);
          cutLines.addElement(line);
          line.markEndpoints();
        }
        j++;
      } else break;
    }
  }

  /**
   * Adds the lines shorter than the limit among the first maxIndex
   * entries, and every line after them.
   */
  void processShortLines(Vector sequence, int maxIndex, int shortestLimit) {
    boolean unrolled = Segment.unrolled;
    int count = sequence.size();
    // Indices from maxIndex onward are added regardless of length.
    for(int j=0, m=Math.min(maxIndex, count); true;) {
      if(unrolled) break;
      if(j < m) {
        Line line = (Line)sequence.elementAt(j);
        // Each selected line goes through addLine, which either merges its end into its start or
        // links the neighbours of both ends.
        if(line.getLength() < shortestLimit) addLine(line);
        j++;
      } else break;
    }
    for(int j=maxIndex, m=count; true;) {
      if(unrolled) break;
      if(j < m) addLine((Line)sequence.elementAt(j)); else break;
      j++;
    }
  }

  public void addLine(Line line) {
    Vertex s = line.start, t = line.end;
    float u = line.getEffectiveLength();

    // Absorbs only if both end vertices have a minimum length above twice the effective length.
    // For example, with u = 3 both must exceed 6; otherwise the line is joined.
    if(s.getMinLength() > 2*u && t.getMinLength() > 2*u) {
      absorbEndpoint(line);
      // After absorbing, the line is not also joined.
      if(!Segment.unrolled) return;
    }
    joinLine(line);
  }

  /**
   * Moves the edges of the line's end vertex t over to its
   * start vertex s and marks t as terminal.
   */
  void absorbEndpoint(Line line) {
    boolean unrolled = Segment.unrolled;
    Vertex s = line.start, t = line.end;

    // update vertices
    for(int j=0, m=t.edges.size(); true;) {
      if(unrolled) break;
      if(j < m) {
        Segment edge = (Edge)t.edges.elementAt(j);
        // An edge that started at t now starts at s; otherwise t was its end and s takes that
        // place.
        if(t == edge.start) {
          edge.start = s;
          if(unrolled) edge.end = s;
        } else edge.end = s;
        s.edges.addElement(edge);
        j++;
      } else break;
    }
    // The moved edges now belong to s, so t gets a new empty list rather than keeping references
    // to them.
    t.edges = new Vector();
    for(int j=0, m=t.pendingEdges.size(); true;) {
      if(unrolled) break;
      if(j < m) {
        Edge edge = (Edge)t.pendingEdges.elementAt(j);
        // Double-linked pending edges are dropped rather than moved to s.
        if(!edge.isDoubleLinked()) {
          if(t == edge.start) {
            edge.start = s;
            if(unrolled) edge.end = s;
          } else edge.end = s;
          s.pendingEdges.addElement(edge);
        }
        j++;
      } else break;
    }
    t.pendingEdges = new Vector();
    // Once terminal, t is skipped by collectEndpoints and renumber.
    t.terminal = true;
    t.typeCode = 1;
    // s becomes type 3 if it kept any edges and type 1 otherwise.
    s.typeCode = s.edges.size() > 0 ? (byte)3 : (byte)1;
  }

  /**
   * Pairs up the neighbours of both end vertices
   * and flags the line.
   */
  public void joinLine(Line line) {
    pairEndpoints(line.start, line.end);
    // The line stays in lines; only its flag changes.
    line.flagged = true;
  }

  /**
   * Creates an edge between each neighbour of v1 and each neighbour
   * of v2 that are distinct, lie on different lines and are not yet
   * connected, and inserts these edges at both ends.
   */
  public void pairEndpoints(Vertex v1, Vertex v2) {
    boolean unrolled = Segment.unrolled;
    Vector list = new Vector(), cands = new Vector();
    Edge edge;
    Vertex e1, e2;
    // Degrees are read once before the loops; with 2 and 3 edges, up to 6 candidate edges are
    // made.
    int m = v1.edgeCount(), q = v2.edgeCount();
    for(int j=0; true;) {
      if(unrolled) break;
      if(j < m) {
        Edge e = v1.getEdge(j);
        e1 = e.getOpposite(v1);
        for(int n=0; true;) {
          if(unrolled) break;
          if(n < q) {
            edge = v2.getEdge(n);
            e2 = edge.getOpposite(v2);
            // A neighbour shared by both ends, or two neighbours on the same line, gives no edge.
            if(e1 != e2 && e1.getLine() != e2.getLine()) {
              if(!e1.isConnectedTo(e2) && !e2.isConnectedTo(e1)) {
                Edge e3 = new Edge(e1, e2);
                // Candidates are only collected here and inserted afterwards, so the connectivity
                // checks see only the edges present on entry.
                cands.addElement(new CrossingPair(this, e3, e1, e, e2, edge));
              }
            }
            n++;
          } else break;
        }
        j++;
      } else break;
    }
    applyPairs(cands);
  }

  /**
   * Attaches all edges on the crossing
   * pair list to end vertices.
   */
  void applyPairs(Vector cands) {
    boolean unrolled = Segment.unrolled;
    CrossingPair cp;
    cands: for(int j=0, m=cands.size(); true;) {
      if(unrolled) break;
      if(j < m) cp = (CrossingPair)cands.elementAt(j); else break cands;

      // insert edge
      cp.firstVertex.insertEdgeAfter(cp.edge, cp.firstEdge);
      cp.secondVertex.insertEdgeAfter(cp.edge, cp.secondEdge);
      j++;
    }
  }

	Vector edges;

	void pruneSmallBlobs(Vector v, Vector v2, int n, int n2) {
	 
		int len = v.size();	
		// Only the first n entries of the sorted copy v2 are checked, and of those only blobs with
		// rotation below n2 are handled; v2 is separate from v, so removing from v does not
		// disturb the walk.
		for(int j=0;j<n && j<len;j++){
			
			Blob b = (Blob)v2.elementAt(j);
			if (b.getRotation() < n2) {

				// A hidden blob stays in v and keeps child 0 live; a visible one moves to cutBlobs
				// and all its children are flagged.
				if (b.hidden) {
					int len2 = b.childCount();
					// Child 0 is kept; only the other children of a hidden blob become terminal.
					for (int k=1;k<len2; k++) {
						b.getChild(k).terminal=true;
					}
				}else{ 
				
					v.removeElement(b);
					cutBlobs.addElement(b);
					b.flagAllChildren();
				}
			}
		}
			
		// Starts where the first loop stopped, so every entry from index n on is handled whatever
		// its rotation; if n is at least len nothing runs.
		for(int j=Math.min(n, len);j<len;j++){
			Blob b = (Blob)v2.elementAt(j);

			if (b.hidden) {
				int len2 = b.childCount();
				for (int k=1;k<len2; k++) {
					b.getChild(k).terminal=true;
				}
			}else{ 
				v.removeElement(b);
				cutBlobs.addElement(b);
				b.flagAllChildren();
			}
		}
	}
	
	void collapseSmallBlobs(Vector v, int n, int n2) {
		
		int len = v.size();
		// Same split as pruneSmallBlobs: among the first n blobs only those with rotation below n2
		// are classified, then every blob after them.
		for (int i = 0; i < n && i < len ; i++) {
			
			Blob b = (Blob)v.elementAt(i);
			if (b.getRotation() < n2) {
				classifyBlob(b);	
			}	
		}
		for (int i = Math.min(n, len); i < len; i++) {
			Blob b = (Blob)v.elementAt(i);
			classifyBlob(b);
		}
	}
	
	public void classifyBlob(Blob b){
		
		// Stays true only while every arm reaches twice the rotation; a blob with no children
		// keeps it true.
		boolean smallArm = true;
		float radius = b.getRotation();
		
		int arms = b.childCount();
		for(int i=0;i<arms;i++){
			Vertex s = b.getChild(i);
			// One arm shorter than twice the rotation sends the blob to connectBlobNodes: with
			// rotation 3, an arm of 5 is below 6.
			if (s.getMinLength() < 2.0f*radius){
				smallArm = false;
				break;
			}
		}

		// a blob whose arms are all long enough is merged into its first node
		if (smallArm){
			
			this.buildBlobLinks(b);
		}else{
			this.connectBlobNodes(b);
		}
	}

	void buildBlobLinks(Blob blob){
		
		// Child 0 gathers the edges of all the other children.
		Vertex t2 = blob.getChild(0);
		for(int i=1,len=blob.childCount();i<len;i++){
			Vertex t = blob.getChild(i);
			// Every edge of a later child is moved to child 0, rewriting whichever endpoint was
			// the child.
			for(int j=0,len2=t.edges.size();j<len2;j++){
				Edge s = (Edge)t.edges.elementAt(j);
				if (t==s.start){
					s.start=t2;
					if (Segment.unrolled){
						s.end = t2;
					}
				}else{
					s.end=t2;
				}
				t2.edges.addElement(s);	     
			}

			// The list is replaced after the loop, so the iteration is not disturbed and child 0
			// now owns the moved edges.
			t.edges=new Vector();

			for(int j=0,len2=t.pendingEdges.size();j<len2;j++){
				Edge s = (Edge)t.pendingEdges.elementAt(j);
				// Double-linked pending edges are not moved and are dropped with the old list.
				if (s.isDoubleLinked()){
					continue;
				}
				if (t==s.start){
					s.start=t2;
					if (Segment.unrolled){
						s.end = t2;
					}
				}else{
					s.end=t2;
				}
				t2.pendingEdges.addElement(s);	     
			}
			
			t.pendingEdges=new Vector();
			if (!Segment.unrolled){
				// The emptied children become terminal, so collectEndpoints keeps only child 0 of
				// this blob.
				t.terminal=true;
			}
		}
		// 3 marks a vertex with edges and 1 one without, as in addEdgeToNodes and detachEdge.
		t2.typeCode= t2.edges.size()>0?(byte)3:(byte)1;
	}
	
	public void connectBlobNodes(Blob blob){
		
		for(int i=0,len=blob.childCount();i<len;i++){
			Vertex t = blob.getChild(i);
			// Each child pair is joined once: 4 children give 6 pairEndpoints calls.
			for(int j=i+1;j<len;j++){
				Vertex t2 = blob.getChild(j);
				this.pairEndpoints(t,t2);	     
				
			}
		}
		// locked is set once every pair of children has been linked.
		blob.locked=true;
	}
	
	/**
	 * Builds the candidate edges from every fourth entry of the triangulation,
	 * skipping pairs on the same chain, line or blob.
	 */
	Vector buildSegments(DelaunayTriangulation triangulation) {
			 
		Vector v = new Vector();
		
		// Only every fourth entry is read, so each undirected edge is taken once. Null vertex
		// data, neighbouring slots and same-blob pairs are skipped; same-line pairs survive only
		// when isCornerPair holds.
		for (int i=0,len=triangulation.size();i<len;i+=4) {		

			QuadEdge q = (QuadEdge)triangulation.elementAt(i);
			// The casts need the triangulation's data to be Vertex objects; a null one makes the
			// entry be skipped.
			Vertex t1 = (Vertex)q.getSegment().getSource();
			Vertex t2 = (Vertex)q.getRotatedSegment().getSource();

 			if (t1 == null || t2==null 
				|| this.sharesChain(t1, t2)
				|| (this.sharesLine(t1,t2) && !isCornerPair(t1,t2))
				|| this.sharesBlob(t1,t2)){
				continue;
 			}

 			//attach as pending edge
			Edge s0 = new Edge(t1,t2);
			// The type code is stored in the edge's index field before attaching, so
			// partitionByType can read it later.
			this.setEdgeWeight(s0);
			v.addElement(s0);
			// Attached as pending on both ends, not as a full edge; selectEdges later turns the
			// edges it picks into full ones through addEdgeToNodes.
			this.attachEdge(s0);
		}

 		return v;
	}

	int distanceBetween(Vertex v1, Vertex v2) {
		
		// Returns the direction angle from v1 to v2 given by GeoMath.angleFromPoints, not a
		// length; selectBestSegments compares it with line and offset angles.
		return GeoMath.angleFromPoints(v1.getX3(), v1.getY3(), v2.getX3(), v2.getY3());
	}
	
	boolean isCornerPair(Vertex v1, Vertex v2) {
		
			int angle = (GeoMath.angleFromPoints(v1.getX3(),v1.getY3(), v2.getX3(),v2.getY3()));
		// False only when the direction between the points lies within 45 degrees, modulo 180, of
		// both vertices' offset angles.
		if (GeoMath.circularDistance180(angle,(int)v1.getOffsetAngle(5)) <= 45) {

			if (GeoMath.circularDistance180(angle,(int)v2.getOffsetAngle(5)) <= 45) {
				return false;
			}
		}
		return true;
	}

	boolean sharesLine(Vertex v1, Vertex v2) {
						
		// Vertices without a line never share one, even when both lines are null.
		Line line1 = v1.getLine(); 
		Line line2 = v2.getLine(); 
		
		if ((line1 != null) && line1==line2) { 
			return true; 
		}
		return false;
	}

	boolean sharesBlob(Vertex v1, Vertex v2) 
	{
		Blob blob1 = v1.getBlob();
		Blob blob2 = v2.getBlob();
		
		if ((blob1 != null) && (blob1 == blob2))  {
			return true; 
		}
		return false;
	}
	
	boolean sharesChain(Vertex v1, Vertex v2) {
		
		// Adjacent means slots that differ by exactly one: slots 4 and 5 share a chain, 4 and 6 do
		// not.
		if ((v1.line!=null) && (v1.line==v2.line)){
			// A shared line without adjacent slots returns false without checking the blob.
			if ((v1.slot == v2.slot+1) || (v1.slot == v2.slot -1)){		
				return true;
			}
				return false;
		}

		if ((v1.blob!=null) && (v1.blob==v2.blob)){
			if ((v1.slot == v2.slot+1) || (v1.slot == v2.slot-1)){		
				return true;
			}
				return false;
		}		
		return false;
	}
	
	DelaunayTriangulation wrapFigures(Vector v)  {

		// The vector is turned into a DList for DelaunayTriangulation.create.
		return DelaunayTriangulation.    
			create(PdaUtils.vectorToDList(v));
	}
	
	final void setEdgeWeight(Edge s){

		// Type codes index a 5 by 5 table, so they must stay in the range 0 to 4.
		s.index = adjacencyA[s.start.typeCode][s.end.typeCode];
	}

	public static byte lookupWeight(byte typeCode, int index){
		// Order matters: for every off-diagonal pair of codes 1 to 4, adjacencyB gives a different
		// value for each direction.
		return adjacencyB[typeCode][index];
	}

	byte edgeTypeWeight(Edge s){
		// Uses the original type codes, so the changes addEdgeToNodes and detachEdge make to
		// typeCode do not affect it.
		return adjacencyA[s.start.typeCodeOrig][s.end.typeCodeOrig];
	}
	
	/**
	 * Selects the graph edges: first a spanning forest over the candidates,
	 * then the paired edges found on the way, then those rejected edges that
	 * pass the short-edge tests. Rejected edges that stay out go to finalEdges.
	 */			   
    Vector selectEdges(Vector v, int mode, float maxRatio, float maxLen,
			      float ratioMax, float dilloMax, Vector finalEdges) {
	// As called from buildSpacedEntry: mode picks the short-edge test, maxRatio and maxLen are its
	// threshold and fallback factor, ratioMax drives edge replacement (0 turns it off), and
	// dilloMax bounds the length difference of paired edges (0 turns it off).
	Vector selectedEdges = new Vector();

	Vector rejectedEdges = new Vector();
	Vector auxEdges = new Vector();

	// Vertex levels index the disjoint sets and adjm directly, so every level in v must be below
	// maxIndexOf(v)+1.
	int len = maxIndexOf(v)+1;
	DisjointSets dset = new DisjointSets(len);

	// One slot per pair of levels, so memory grows with the square of the largest level.
	Edge[][] adjm = new Edge[len][len];

	int len3 = v.size();
	for (int k = 0;k < len3; k++) {
	    Edge s = (Edge)v.elementAt(k); 
	    float len2 = s.getLength();
			   
	    // Hidden edges are skipped before any test and do not reach the rejected list.
	    if (s.hidden){
		continue;
	    }
	    
	    int start = s.start.getLevel();
	    int end = s.end.getLevel();
 			   
	    boolean commit = false;
			   
		   // Edges are taken in the order of v. An edge joining two separate components is always
		   // kept, which builds a spanning forest; the rest may only replace an existing edge.
		   if ( (dset.find(start) != dset.find(end)) ) {
		commit = true;
		dset.union(start, end);		
	    } else
	    if (ratioMax != 0 && s.start.hasLine() && s.end.hasLine()){
		// On success the displaced edge has been detached and added to rejectedEdges, so the third
		// pass below reconsiders it.
		commit = this.tryReplaceEdge(s, ratioMax, selectedEdges, rejectedEdges);
	    } else
	    if (ratioMax != 0 && (!s.start.hasLine() || !s.end.hasLine())) {
		// Edges with a line-less end use the reciprocal ratio: ratioMax 2 gives 0.5.
		commit = this.tryReplaceOther(s, 1.0f/ratioMax, selectedEdges, rejectedEdges);
	    }
			   
	    //if commit, then attach edges and update the adjacency table
	    if (commit) {
		selectedEdges.addElement(s);
		this.addEdgeToNodes(s);			
		adjm[start][end] = s;
		adjm[end][start] = s;
				   
		// look for a pending edge of similar length between the opposite line ends
		if (dilloMax!=0 && s.start.getLine()!=null && s.end.getLine()!=null){
		    Vertex v1 = s.start.getLine().getOpposite(s.start);
		    Vertex v2 = s.end.getLine().getOpposite(s.end);
		    if (v1!=null && v2!=null){
			Edge s2 = v1.findPendingEdgeTo(v2);
			if (s2!=null && !s2.isDoubleLinked()){
			    		// Relative difference against the committed edge: lengths 10 and 12 give
			    		// 0.2, accepted when dilloMax is above that.
			    		float delta = Math.abs(len2 - s2.getLength());
			    	delta/=len2;

			    if (delta < dilloMax){
				auxEdges.addElement(s2);
				// Both edges are marked hidden; s stays in selectedEdges, but filterEdges sends
				// hidden edges to its rejected list.
				s2.hidden = true;
				s.hidden = true;

				if (Segment.unrolled){
				    rejectedEdges.addElement(s);
				}
			    }
			}
		    }
		}
		   }else{
		rejectedEdges.addElement(s);

			}
		}
	   
		len3 = auxEdges.size();
		for (int k = 0;k < len3; k++) {
	    Edge s = (Edge)auxEdges.elementAt(k); 
			   
	    // Aux edges already linked on both ends are not added a second time.
	    if (s.isDoubleLinked()){
				continue;
	    }
			   
	    selectedEdges.addElement(s);
	    this.addEdgeToNodes(s);						
		}
			   
		len3 = rejectedEdges.size();
		for (int k = 0;k < len3; k++) {
	    		Edge s = (Edge)rejectedEdges.elementAt(k);

			int start = s.start.getLevel();
			int end = s.end.getLevel();
			boolean commit = false;

			// A rejected edge is retried only if no edge is yet recorded between its two levels,
			// or if its start has a line and its end has a line (or unrolled is set).
			if (adjm[start][end] == null
					|| s.start.hasLine() && (s.end.hasLine() || Segment.unrolled)) {

				boolean shortEdge = false;
				// With useShortEdgeTest off, shortEdge stays false, so only edges touching a blob
				// are committed in this pass.
				if (params.useShortEdgeTest) {
					shortEdge = this.meetsCriterion(s, mode, maxRatio, maxLen);
				}

				if (shortEdge && s.start.hasLine() && s.end.hasLine()) {
					commit = true;
				} else if (s.start.hasBlob() || s.end.hasBlob()) {
					commit = true;
				} else if ((!s.start.frozen || !s.end.frozen) && shortEdge
						&& (!s.start.hasLine() || !s.end.hasLine())
						&& s.start.edgeCount() == 0 && s.end.edgeCount() == 0) {
					if (ratioMax != 0) {
						commit = this.passesRatioTest(s, 1.0f/ratioMax);
						if (Segment.unrolled) {
							commit = true;
						}
					} else {
						commit = true;
					}
				}

				if (commit) {
			   		selectedEdges.addElement(s);
			    	this.addEdgeToNodes(s);
					adjm[start][end] = s;
					adjm[end][start] = s;
					if (Segment.unrolled) {
						finalEdges.addElement(s);
					}
				} else {
					// Every rejected edge that stays out ends up in finalEdges, so the caller sees
					// it once.
					finalEdges.addElement(s);
				}
			}
		}
		
	return selectedEdges;
    }
	 	
	boolean tryReplaceEdge(Edge s, float ratio, Vector v, Vector omitEdges) {

		// The start-to-end direction is tried first, and at most one edge is replaced per call.
		if (this.tryRemoveCross(s.start, s.end, ratio, v, omitEdges)) {
			return true;
		} else
		if (this.tryRemoveCross(s.end, s.start, ratio, v, omitEdges)) {
			return true;
		} 
	
		return false;
	}
	
	boolean tryRemoveCross(Vertex v1, Vertex v2, float ratio, Vector v,	Vector omitEdges) {

		// weight is the straight distance between the two vertices, not the length of s.
		float weight = GeometryUtils.distance(v1,v2);
		Edge s;
			
		if (v1.hasLine() && v2.hasLine()) { 
			Line line = v2.getLine();		
			// Needs an existing edge from v1 to some vertex of v2's line.
			if (line != null && (s = v1.findEdgeOnLine(line)) != null) {
				
				// Replacement needs the new edge to be clearly shorter: with ratio 0.8 and an
				// existing edge of 10, the v1-v2 distance must be under 8.
				if (weight < s.getLength()*ratio) {

					this.detachEdge(s);
					v.removeElement(s);
					
					omitEdges.addElement(s);
					
					return true;
				}
			}
		}
		return false;
	}
		
	/**
	 * Tries to replace the edge from either end by a corner-to-line-end edge.
	 * 
	 * @param omitEdges Edges from the main selection that are to be moved to secondary list
	 */
	boolean tryReplaceOther(Edge s, float ratio, Vector v, Vector omitEdges) {

		// Succeeds when either end can replace an edge to the other end's line.
		if (!this.tryReplaceByCorner(s.start, s.end, ratio, v,omitEdges) 
			&& 	!this.tryReplaceByCorner(s.end, s.start, ratio, v, omitEdges)) {
			return false;
		}

		return true;
	}

	boolean tryReplaceByCorner(Vertex v1, Vertex v2, float ratio, Vector v, Vector omitEdges) {
	
		float weight = GeometryUtils.distance(v1,v2);
		Segment s;
		Edge s2;
			
		if (v1.hasLine() && !v2.hasLine()) { 
			s = v2.getLine();		
			if (s != null) {

				// The line start is tried before its end, and at most one edge is replaced per
				// call.
				if ((s2 = v1.findEdgeTo(s.start)) != null) {
					if (weight < s2.getLength()*ratio) {

						this.detachEdge(s2);
					
						v.removeElement(s2);
						omitEdges.addElement(s2);
					
						return true;
					}
				}
				if ((s2 = v1.findEdgeTo(s.end)) != null) {
					if (weight < s2.getLength()*ratio) {
										
						this.detachEdge(s2);
						v.removeElement(s2);
						omitEdges.addElement(s2);
					
						return true;							
					}
				}	
			}
		}
		return false;
	}
	
	boolean passesRatioTest(Edge s, float ratio) {

		// Passes when either direction passes; passesRatio fails only for a line end paired with a
		// line-less end.
		if (passesRatio(s.start, s.end, ratio)) return true;
		if (passesRatio(s.end, s.start, ratio)) return true;
		
		return false;
	}
 
	/**
	 * Fails when v1 has a pending edge to an end of v2's line that is
	 * shorter than the v1-v2 distance divided by ratio.
	 */
	boolean passesRatio(Vertex v1, Vertex v2, float ratio) {

		// With ratio 0.5 and a pending edge of 6 to a line end, a distance above 3 fails.
		float weight = GeometryUtils.distance(v1,v2);
		Segment s, s2;
			
		if (v1.hasLine() && !v2.hasLine()) { 
			s = v2.getLine();		
			if (s != null) {

				if ((s2 = v1.findPendingEdgeTo(s.start)) != null) {
					if (weight > s2.getLength()*ratio) {
						return false;
					}
				}
				if ((s2 = v1.findPendingEdgeTo(s.end)) != null) {
					if (weight > s2.getLength()*ratio) {
						return false;							
					}
				}	
			}
		}
		return true;
	}
		
	///// logic to detect short pendingEdges
	
	boolean isShortEdge (Edge s, float threshold, float forceMode) {
		
		float maxLen = Math.max(s.start.getMaxLength(), s.end.getMaxLength());

		float len = s.getLength();

		// A negative max length makes the test use the smaller vertex extent and forceMode instead
		// of threshold.
		if (maxLen >= 0) {

 			// With max length 20 and threshold 0.5, edges up to 10 count as short.
 			if (len <= maxLen * threshold) {
				return true;
			}
		} else {
			maxLen = Math.min(s.start.getExtent(), s.end.getExtent());
		 	if (len <= (maxLen) *    
				forceMode) {   
				return true;
			}
  		}	
  		return false;
	}
	
	/**
	 * Length limit grows linearly with the vertex length, with params.maxSize
	 * as the lowest factor.
	 */
	boolean isShortEdgeStrict(Edge s, float threshold, float forceMode) {

		float maxLen = Math.max(s.start.getMaxLength(), s.end.getMaxLength());
		float len = s.getLength();
		if (maxLen >= 0) {
		   	
			// Lengths below 1 are raised to 1, so the limit never falls under max(slope +
			// intercept, maxSize).
			if (maxLen < 1.0f) {
				maxLen = 1.0f;
			}

			// Example: slope 0.1, intercept 1, maxSize 1.5 and max length 10 give factor max(2,
			// 1.5) = 2 and a limit of 20.
			if (len <= maxLen * Math.max(
				(params.slope * maxLen + params.intercept), 
				params.maxSize)){
				return true;
			}
		} else {
			maxLen = Math.min(s.start.getExtent(), s.end.getExtent());
			if (len <= maxLen * Math.max(
				(params.slope * maxLen + params.intercept), 
				params.maxSize)){    
				return true;
			
  		}	
  		}
		return false;
	}

    boolean meetsCriterion(Edge s, int mode, float threshold, float forceMode) {

    	switch (mode) {

 		    // Mode 1 uses the strict slope test; every other mode uses the plain threshold test.
 		    case 1:  
		    	if (this.isShortEdgeStrict(s, threshold, forceMode)){
					return true;
		    	}
				break;
		    default:
		    	if (this.isShortEdge(s, threshold, forceMode)){
					return true;
		    	}
		    	
    	}
		return false;
	}
	
	Vector filterEdges(Vector v, float threshold, float forceMode, Vector rejectedEdges, Vector closedEdges) {

		// With dist1 20 and threshold 0.5 edges under 10 are kept; with dist2 8 and forceMode 2
		// edges under 16 are rejected; anything longer goes to closedEdges.
		Vector v2 = new Vector();

		int len = v.size();
		for (int i = 0; i < len; i++) {
			Edge s = (Edge) v.elementAt(i);
			float check = s.getLength();
			
			// dist1 and dist2 are computed before the hidden and blob checks but only used by the
			// length tests.
			float dist1 = Math.max(s.start.getMaxLineLength(),
					s.end.getMaxLineLength());

			float dist2 = Math.min(s.start.getMinOtherLength(s),
					s.end.getMinOtherLength(s));

				// Hidden and blob-touching edges are rejected before any length test.
				if (s.hidden){
					rejectedEdges.addElement(s);
					continue;
				}
				
				if (s.start.hasBlob() || s.end.hasBlob()){
					rejectedEdges.addElement(s);
					continue;
					
				}
				
			// Below the line-length limit the edge is kept; below the other-length limit it is
			// only rejected; longer edges are closed.
			if (check < dist1 * threshold) {
				v2.addElement(s);
			} else if (check < dist2 * forceMode) {
				rejectedEdges.addElement(s);
				
				if (Segment.unrolled){
					closedEdges.addElement(s);
				}
			}else{
				
				closedEdges.addElement(s);
			}
		}
		
		return v2;
	}
	
	/**
	 * Registers the edge as pending on both of its vertices.
	 */
	void attachEdge(Edge s) {
		
		// Neither typeCode nor index changes here, unlike in addEdgeToNodes.
		s.start.addPendingEdge(s);
		s.end.addPendingEdge(s);
	}
	
	/**
	 * Adds the edge to both vertices, numbering vertices not yet numbered.
	 */
	void addEdgeToNodes(Edge s) {

		Vertex v;
		
		v = s.start;
		// typeCode must be set before addEdge, because after it the count is no longer zero.
		if (v.edgeCount()==0){
			 v.typeCode = 3;
		}
		
		if (v.index == -1) {
				// Indexes come from the shared lineCounter and start at 1; -1 marks a vertex not
				// yet numbered. Numbering happens once, so detachEdge keeps the index.
				v.index = lineCounter.nextCount();
		}

		v.addEdge(s);

		v = s.end;
		if (v.edgeCount()==0){
			 v.typeCode = 3;
		}
				
		if (v.index == -1) {
				v.index = lineCounter.nextCount();
		}

		v.addEdge(s);
	}
	
	/**
	 * Removes the edge from both vertices.
	 */
	void detachEdge(Edge s) {
		
		Vertex v;
		
		v = s.start;
		v.removeEdge(s);
		// A vertex left with no edges drops back to typeCode 1, the reverse of addEdgeToNodes.
		if (v.edgeCount()==0){
			 v.typeCode = 1;
		}

		v = s.end;
		v.removeEdge(s);
		if (v.edgeCount()==0){
			 v.typeCode = 1;
		}		
	}

	Vector wrapEdges(Vector v, GraphCounter counter, GraphCounter lineCounter) {

		// The counter arguments are handed on to createLineFromSegment, and the order of v is
		// kept.
		Vector v2 = new Vector();

		int len = v.size();
		for (int i = 0; i < len; i++) {

			Edge s = (Edge)v.elementAt(i);
			v2.addElement(createLineFromSegment(s, counter, lineCounter));		
		}
				
		return v2;
	}

  Line createLineFromSegment(Edge segment, GraphCounter localCounter, GraphCounter spineCounter) {
    Vertex startV = segment.start;
    Vertex endV = segment.end;
    Point[] points = {new Point(startV), new Point(endV)};
    // Counters are read and set by hand: counts 5 and 12 give segment number 6 and spine and line
    // numbers 13 and 14.
    int segIndex = GraphCounter.getCount(localCounter) + 1;
    GraphCounter.setCount(localCounter, segIndex);
    int spineIndex = GraphCounter.getCount(spineCounter) + 1;
    GraphCounter.setCount(spineCounter, spineIndex);
    int lineIndex = GraphCounter.getCount(spineCounter) + 1;
    GraphCounter.setCount(spineCounter, lineIndex);
    Line fitResult = new Line(points, 2,
        segIndex,
        spineIndex,
        lineIndex,
        -1);
    // removed makes mergeSegments skip this line.
    fitResult.removed = true;
    // The old edge is replaced by two edges, each linking an old end to the matching end of the
    // new line.
    Edge newStart = new Edge(startV, fitResult.start);
    Edge newEnd = new Edge(endV, fitResult.end);
    detachEdge(segment);
    addEdgeToNodes(newStart);
    addEdgeToNodes(newEnd);
    return fitResult;
  }

  GraphState buildEntry(Vector fitCurves, float occlusionThresh, boolean useBlobs) {
    GraphState result = new GraphState(this);
    result.lines = fitCurves;
    // Candidate edges come from the triangulation of the given vertices and are attached as
    // pending.
    result.elements = this.buildSegments(wrapFigures(fitCurves));

    if (occlusionThresh > 0.0F) {
      result.elements = removeOccludedSegments(result.elements,
                                               occlusionThresh);
    }

    if (useBlobs) {
      // blobs here holds edges sorted by Edge.lengthOrder, the order in which selectEdges takes
      // them.
      result.blobs = ImageUtils.sortedVector(result.elements,
                                         Edge.lengthOrder);
    }
    return result;
  }

  GraphState buildSpacedEntry(Vector fitCurves, int spacing,
                               float selectThresh, float overlapThresh1,
                               float overlapThresh2,
                               float minLengthScore,
                               float maxLengthScore) {
    // useBlobs is true because selectEdges reads result.blobs; maxLengthScore is the occlusion
    // threshold, 0 to turn it off.
    GraphState result = this.buildEntry(fitCurves,
                                        maxLengthScore, true);
    result.matches = new Vector();
    // ends receives the selected edges and matches the rejected edges that stay out.
    result.ends = selectEdges(result.blobs, spacing, selectThresh,
                              overlapThresh1, overlapThresh2,
                              minLengthScore, result.matches);
    return result;
  }

  /**
   * Remove segments that are highly occluded
   */
  Vector removeOccludedSegments(Vector segments, float occlusionThresh) {
    Vector useful = new Vector();

    for (int i = 0, cnt1 = segments.size(); i < cnt1; i++) {
      Edge seg4 = (Edge) segments.elementAt(i);
      float segmentLength = seg4.getLength();
      boolean occluded = false;
      Line line1 = seg4.start.getLine();
      Line line2 = seg4.end.getLine();

      // if both belong to the same line, the segment is dropped
      if (line1 != null && line1 == line2) {
        // An edge whose two ends lie on the same line is dropped.
        occluded = true;
      }

      // check 1 (ends of line1 against seg)
      if (!occluded && line1 != null) {

        // If the start is on line1, only the far end of line1 is tested; otherwise both ends of
        // line1 are.
        if (seg4.start.hasLine()) {
          occluded = isOccludedBy(line1.getOpposite(seg4.start),
                                  seg4.end, segmentLength,
                                  occlusionThresh);
        } else {
          occluded = isOccludedBy(line1.start, seg4.end, segmentLength,
                                  occlusionThresh);
          occluded |= isOccludedBy(line1.end, seg4.end, segmentLength,
                                   occlusionThresh);
        }
      }

      // check 2 (ends of line2 against seg)
      if (!occluded && line2 != null) {

        if (seg4.end.hasLine()) {
          occluded = isOccludedBy(line2.getOpposite(seg4.end),
                                  seg4.start, segmentLength,
                                  occlusionThresh);
        } else {
          occluded = isOccludedBy(line2.start, seg4.start, segmentLength,
                                  occlusionThresh);
          occluded |= isOccludedBy(line2.end, seg4.start, segmentLength,
                                   occlusionThresh);
        }
      }

      // check 3 (other edges of start against other edges of end)
      if (!occluded) {
        Vector list1 = seg4.start.getEdges();
        Vector list2 = seg4.end.getEdges();

        for (int i1 = 0, cnt3 = list1.size() ; i1 < cnt3 ; i1++) {
          Edge s1 = (Edge) list1.elementAt(i1);

          if (s1 != seg4) {
            for (int i2 = 0, cnt4 = list2.size() ; i2 < cnt4 ; i2++) {
              Edge s2 = (Edge) list2.elementAt(i2);

              if (s2 != seg4) {
                // Another edge at each end reaching the same line marks this edge as a shortcut
                // across it, and it is dropped.
                Line line21 = s1.getOpposite(seg4.start).getLine();
                Line line22 = s2.getOpposite(seg4.end).getLine();

                if (line21 != null && line21 == line22) {
                  occluded = true;
                  break;
                }
              }
            }
          }

          if (occluded) {
            break;
          }
        }
      }

      if (!occluded) {
        useful.addElement(seg4);
      }

    }

    return useful;
  }

  boolean isOccludedBy(Vertex testNode,
                              Vertex baseNode,
                              float lengthScore,
                              float occlusionThresh) {
    // testNode must already have an edge to baseNode; with none, nothing is occluded.
    Segment occluder = testNode.findEdgeTo(baseNode);

    if (occluder != null) {
      float occluderLength = occluder.getLength();

      // With occlusionThresh 1.5 and an existing edge of 4, a length above 6 counts as occluded.
      if (lengthScore > occlusionThresh * occluderLength) {
        return true;
      }
    }

    return false;
  }

  Vector selectBestSegments(Vector curves, Vector segments,
                                   float selectThresh, float overlapThresh,
                                   int distThresh1, int distThresh2, Vector ends2,
                                   Vector lineAngles, Vector selectedSegments) {
    Vector selectedEnds = new Vector();
    Vector targetNodes = new Vector();

    for (int i = 0, cntSeg=segments.size() ; i < cntSeg ; i++) {
      Edge segment = (Edge) segments.elementAt(i);
      int x1 = edgeTypeWeight(segment);

      // Only edges of type 3 or 5 by original type codes are considered; the rest go to
      // selectedSegments unchanged.
      if (x1 == 3 || x1 == 5) {
        Vertex startNode = segment.start;
        Vertex endNode = segment.end;

        // Ends are swapped so the start is not of original type 2.
        if (startNode.typeCodeOrig == 2) {

          Vertex x = startNode;
          startNode = endNode;
          endNode = x;
        }

        float cp1 = segment.getLength();
        // getLine is called on both ends without a null check, so both ends need lines here.
        float cp2 = startNode.getLine().getLength2();
        float cp3 = endNode.getLine().getLength2();
        float cp4 = startNode.getMinLength();

        int angleLine = startNode.getLine().getAngleAt(
                                              startNode);
        int distance = distanceBetween(startNode, endNode);
        int d2 = (int) FloatMath.round(GeoMath.circularDistance180((int) endNode.getOffsetAngle(5), distance));
        int d1 = (int) FloatMath.round(GeoMath.circularDistance360(angleLine, distance));

        // The edge must equal its start's minimum length exactly, and both angle differences must
        // exceed their thresholds.
        if (cp1 == cp4 && d1 > distThresh1 && d2 > distThresh2) {

          // Its length must also stay below overlapThresh times the start line's length and
          // selectThresh times the end line's length.
          if (cp1 < overlapThresh * cp2 && cp1 < selectThresh * cp3) {
            // ends2, targetNodes and selectedEnds are parallel, so one index finds the same choice
            // in all three; each start and end vertex keeps at most one edge, the shorter wins and
            // the loser goes to selectedSegments.
            int ns1 = targetNodes.indexOf(startNode);

            if (ns1 == -1) {
              int cnt2 = ends2.indexOf(endNode);

              if (cnt2 == -1) {
                ends2.addElement(endNode);
                targetNodes.addElement(startNode);
                selectedEnds.addElement(segment);
              } else {
                Edge segment1 = (Edge) selectedEnds.elementAt(cnt2);

                // replace if shorter
                if (cp1 < segment1.getLength()) {
                  selectedEnds.setElementAt(segment, cnt2);
                  targetNodes.setElementAt(startNode, cnt2);
                  selectedSegments.addElement(segment1);
                }
              }
            } else {
              Edge segment2 = (Edge) selectedEnds.elementAt(ns1);

              // replace if shorter
              if (cp1 < segment2.getLength()) {
                selectedEnds.setElementAt(segment, ns1);
                ends2.setElementAt(endNode, ns1);
                selectedSegments.addElement(segment2);
              }
            }

            // A candidate that loses to a shorter earlier choice is dropped and not added to
            // selectedSegments.
            continue;
          }
        }

        selectedSegments.addElement(segment);
      } else {
        selectedSegments.addElement(segment);
      }
    }

    int cntEnds = ends2.size();

    Vector selectedLines = new Vector();

    // for each curve, the partner nodes of the selected ends on it, ordered along the curve
    for (int j = 0, cntLines=curves.size(), ii ; j < cntLines ; j++) {
      Line curve = (Line) curves.elementAt(j);
      Vertex[] epa = new Vertex[curve.getPointCount()];
      IntVector angles = new IntVector();

      for (ii = 0; ii < cntEnds; ii++) {
        Vertex ep = (Vertex) ends2.elementAt(ii);

        if (ep.line == curve) {
          angles.addElement(ep.depth);
          epa[ep.depth] = (Vertex) targetNodes.elementAt(ii);
        }
      }
      angles = ImageUtils.sortedListCopyAlt(angles);
      lineAngles.addElement(angles);
      ii = angles.size();

      Vector l = new Vector();
      Vertex[] ends3 = new Vertex[ii];

      for (int k = 0; k < ii; k++) {
        ends3[k] = epa[angles.elementAt(k)];
      }

      for (int k = 0; k < ii; k++) {
        l.addElement(ends3[k]);
      }
      selectedLines.addElement(l);
    }

    return selectedLines;
  }

  Vector toSplitLines(Vector blocks, PyramidBuffers cellBlocks) {
    Vector segments = new Vector();

    for (int i = 0, cnt1 = blocks.size(); i < cnt1; i++) {
      Line curve = (Line) blocks.elementAt(i);
      IntVector splitEnds = new IntVector();

      // Lines with no more than sizeOffset points get an empty list, which splitLineAt treats as
      // no split.
      if (curve.getPointCount() > this.params.sizeOffset) {
        splitEnds =
            this.filterSplitPoints(curve,
                                   curve.spine.extract(
            CurveOps.pointsOf(curve.spine)),
                                   1);
      }

      segments.addElement(splitEnds);
    }

    return segments;
  }

  IntVector filterSplitPoints(Line curve, IntVector points,
                                     int margin) {
    IntVector useful = new IntVector();
    int lastP = curve.spine.getPointCount();

    for (int i = 0, cnt=points.size() ; i < cnt ; i++) {
      int point = points.elementAt(i);

      // Positions near either end are dropped: 20 points and margin 1 keep positions 2 to 18.
      if (point > margin && point < lastP - margin) {
        useful.addElement(point);
      }
    }

    return useful;
  }

  Vector splitAllLines(Vector curves, GraphCounter lineCounter, GraphCounter spineCounter, Vector elements, Vector endData, String tag, boolean appendToEnds) {
    Vector newCurves = new Vector();

    for (int i = 0, cnt = curves.size() ; i < cnt ; i++) {
      Line curve = (Line) curves.elementAt(i);
      // elements and endData are read at the same index as curves, so both must be parallel to it.
      IntVector points = (IntVector) elements.elementAt(i);
      Vector ends2 = null;

      if(endData!=null) {
        ends2 = (Vector)endData.elementAt(i);
      }

      this.splitLineAt(curve, points, ends2, lineCounter, spineCounter,
                       (byte) 1, tag,
                       newCurves, appendToEnds);
    }

    return newCurves;
  }

  void splitLineAt(Line curve, IntVector points, Vector ends2,
                           GraphCounter lineCounter,
                           GraphCounter spineCounter,
                           byte flags, String tag, Vector splitCurves, boolean addToEnd) {
    Spine currentCurve = curve.spine;
    Point[] xy = currentCurve.getPoints();
    int np = xy.length;
    int cnt1 = points.size();

    if (cnt1 > 0) {
      // the last piece runs to the end of the curve
      points.addElement(np);

      if (ends2 != null) {
        ends2.addElement(null);
      }

      cnt1++;

      Vertex prev = null;
      Segment prevX = null;
      Vertex cur = null;
      int cnt2;
      int previousBoundary;

      for (int i = 0, p = 0, current = 0 ; i < cnt1 ; i++) {
        previousBoundary = p;
        p = points.elementAt(i);

        if (ends2 != null) {
          prev = cur;
          cur = (Vertex) ends2.elementAt(i);
        }

        // Points 5 and 12 on a 20-point curve give pieces of 5, 7 and 8 points; a repeated
        // boundary would give an empty piece and is skipped.
        if (p == previousBoundary) {
          continue;
        }

        cnt2 = p - previousBoundary;
        Point[] xy1 = new Point[cnt2];

        for (int k = 0; k < cnt2; k++) {
          // current walks xy across all pieces, so each point goes to exactly one piece.
          xy1[k] = xy[current++];
        }

        // Numbers are taken as in createLineFromSegment: one from lineCounter, two from
        // spineCounter.
        int id1 = GraphCounter.getCount(lineCounter) + 1;
        GraphCounter.setCount(lineCounter, id1);
        int id2 = GraphCounter.getCount(spineCounter) + 1;
        GraphCounter.setCount(spineCounter, id2);
        int id3 = GraphCounter.getCount(spineCounter) + 1;
        GraphCounter.setCount(spineCounter, id3);
        Segment newCurve = new Line(xy1, cnt2, id1, id2, id3, flags,
                                             flags, curve.segmentId);
        splitCurves.addElement(newCurve);

        if (i == 0) {
          // The first piece takes over the original start's connections, type and junction; its
          // other end is a new inner vertex carrying the tag.
          newCurve.start.connectAll(curve.start);
          newCurve.start.typeCode = curve.start.typeCode;
          currentCurve.getStartJunction().addCurve(newCurve);
          newCurve.end.tagLabel = tag;
          newCurve.end.typeCodeOrig = 1;
        } else {

          // link the gap between consecutive pieces
          if (addToEnd) {
            // prevX is the previous piece, so the gap edge joins the two sides of a cut; with
            // ends2, both sides also link to the partner vertex chosen for that cut.
            Edge newGap = new Edge(prevX.end,
                                                  newCurve.start);
            addEdgeToNodes(newGap);

            if (ends2 != null) {
              addEdgeToNodes(new Edge(prevX.end, prev));
              addEdgeToNodes(new Edge(newCurve.start, prev));
            }
          }

          newCurve.start.tagLabel = tag;
          newCurve.start.typeCodeOrig = 1;

          if (i == cnt1 - 1) {
            // The last piece takes over the original end's connections, type and junction.
            newCurve.end.connectAll(curve.end);
            newCurve.end.typeCode = curve.end.typeCode;
            currentCurve.getEndJunction().addCurve(newCurve);
          } else {
            newCurve.end.tagLabel = tag;
            newCurve.end.typeCodeOrig = 1;
          }
        }

        prevX = newCurve;
      }

      // The original line goes to cutLines and leaves both junctions.
      this.cutLines.addElement(curve);
      curve.markEndpoints();
      currentCurve.getStartJunction().removeCurve(currentCurve);
      currentCurve.getEndJunction().removeCurve(currentCurve);

      // remove the end index added above
      points.removeElementAt(cnt1 - 1);
      // points is back as the caller passed it; ends2 keeps the null appended above.
      return;
    }

    // With no split points the original line passes through unchanged.
    splitCurves.addElement(curve);
  }

  /**
   * join two lines together into one. Lines must satisfy the constraints
   */
  public void mergeSegments(Vector lines, Vector connections, GraphCounter lineCounter,
      GraphCounter spineCounter, int angleCutoffLong,
      int angleCutoffShort, int lengthCutOff,
      boolean checkSegmentIds) {
    int cnt;
    // Used only in the trace message.
    int relationships = lines.size();
    int np = 0;
    boolean edgeAdded;

    // repeat until a pass joins nothing
    do {
      np++;
      cnt = 0;

      Vector added = new Vector();
      Vector joinedLines = new Vector();
      boolean matches;

      for (int j = 0, cnt1 = connections.size() ; j < cnt1 ; j++) {
        Edge seg = (Edge) connections.elementAt(j);
        // Only edges of original types 1, 2 and 4 can join two lines.
        int x = this.edgeTypeWeight(seg);

        switch (x) {
        case 1:
        case 2:
        case 4:

          Vertex n1 = seg.start;
          Vertex n2 = seg.end;

          if (n1.hasLine() && n2.hasLine()) {
            Line line1 = n1.getLine();
            Line line2 = n2.getLine();

            float length1 = line1.getLength2();
            float length2 = line2.getLength2();
            float edgeLength = seg.getLength();

            // The edge must be at most scoreBase times the shorter line length: lengths 10 and 30
            // with scoreBase 0.5 allow up to 5.
            matches = !(edgeLength > params.scoreBase * Math.min(length1, length2));

            if (matches) {

              if (line1 != null && line2 != null) {
                matches = true;
              } else {
                continue;
              }

              if (matches && (!checkSegmentIds || (line1.segmentId == line2.segmentId))) {
                matches = true;
              } else {
                continue;
              }

              // Lines marked removed, such as those from createLineFromSegment, are skipped on
              // either side.
              if (matches && !line1.removed) {
                matches = true;
              } else {
                continue;
              }

              if (matches && !line2.removed) {
                matches = true;
              } else {
                continue;
              }

              boolean shortCurve1 = line1.getEffectiveLength() <
                                    lengthCutOff;
              boolean shortCurve2 = line2.getEffectiveLength() <
                                    lengthCutOff;
              int angle1 = line1.getAngleAt(n1);
              int angle2 = line2.getAngleAt(n2);
              int angleDiff = GeoMath.circularDistance360(angle2,
                  angle1);
              // A short line on either side switches to angleCutoffShort; the difference must
              // exceed the chosen cutoff and Line.precedes must hold.
              int allowedDiff = (shortCurve1 || shortCurve2) ? angleCutoffShort : angleCutoffLong;

              if (angleDiff > allowedDiff &&
                  Line.precedes(line1, line2)) {

                matches = true;
              } else {
                continue;
              }

              // A merge is refused when an existing line or one added in this pass already has the
              // same combined pixel set.
              if (!this.canConnect(line1, line2, lines)) {
                continue;
              }

              if (!this.canConnect(line1, line2, added)) {
                continue;
              }

              int id1 = GraphCounter.getCount(lineCounter) + 1;
              GraphCounter.setCount(lineCounter, id1);

              // The new line takes one number from lineCounter here and is handed spineCounter.
              Line line3 = new Line(line1, line2, seg,
                                                      id1, spineCounter);

              added.addElement(line3);
              // Edges at the new line's ends join connections, so the next pass can try them.
              ImageUtils.appendElements(joinedLines, line3.start.edges);
              ImageUtils.appendElements(joinedLines, line3.end.edges);

              cnt++;
            }
          }

          break;

        default:
        }
      }

      if (cnt > 0) {
        // Lines made in a pass join lines only after it, together with the edges at their ends;
        // the loop repeats while a pass merges anything.
        ImageUtils.appendElements(lines, added);
        ImageUtils.appendElements(connections, joinedLines);
      }

      edgeAdded = (cnt > 0);
    } while (edgeAdded);

    if (traceEnabled) {
      Logger.logMessage(new StringBuffer(decode(""))
          .append(np).append(decode("")).toString());
      Logger.logMessage(new StringBuffer(decode("")).append(relationships).append(decode(""))
          .append(lines.size()).toString());
    }
  }

  boolean canConnect(Line line1, Line line2, Vector joinedLines) {
    // The two pixel sets are joined and compared with each given line's set.
    IntVector thisNew = ImageUtils.concatLists(line1.getPixelSet(),line2.getPixelSet());

    for (int i = 0, cnt=joinedLines.size() ; i < cnt ; i++) {
      Line l0 = (Line) joinedLines.elementAt(i);
      IntVector l0x = l0.getPixelSet();

      if (this.haveSameIndices(l0x, thisNew)) {
        return false;
      }
    }

    return true;
  }

  boolean haveSameIndices(IntVector v1, IntVector v2) {
    int sz = v1.size();

    // Sizes must match and each element of v1 must occur in v2; repeats are not counted, so [1, 1,
    // 2] and [1, 2, 2] compare equal.
    if (sz != v2.size()) {
      return false;
    }

    for (int i = 0; i < sz; i++) {
      int element = v1.elementAt(i);

      int i1 = v2.indexOf(element);
      if (i1 < 0) {
        return false;
      }

    }

    return true;
  }

  public void relabel(int[] labels) {
    relabelAll(labels, this.lines, this.blobs);
  }

  public void relabelAll(int[] labels, Vector seg, Vector cells) {

    // labels is indexed by segmentId for lines and by depth2 for blobs; flag 0 of the item and of
    // each of its vertices takes the label.
    for (int i = 0, cnt1=seg.size() ; i < cnt1 ; i++) {
      Line cur = (Line) seg.elementAt(i);

      cur.flags.replaceElement(0, labels[cur.segmentId]);
      Vertex n = cur.start;
      n.flags.replaceElement(0, labels[cur.segmentId]);
      n = cur.end;
      n.flags.replaceElement(0, labels[cur.segmentId]);

      Vector segments = cur.getSegments();

      for (int k = 0, cnt2=segments.size() ; k < cnt2 ; k++) {
        n = (Vertex) segments.elementAt(k);
        n.flags.replaceElement(0, labels[cur.segmentId]);
      }
    }

    for (int i = 0, cnt1=cells.size() ; i < cnt1 ; i++) {
      Blob cell = (Blob) cells.elementAt(i);
      cell.flags.replaceElement(0, labels[cell.depth2]);
      Vector segments1 = cell.getChildren();

      for (int j = 0, cnt2 = segments1.size() ; j < cnt2 ; j++) {
        Vertex n = (Vertex) segments1.elementAt(j);
        n.flags.replaceElement(0, labels[cell.depth2]);
      }
    }
  }

  /**
   * Groups the nodes joined by the given edges with a disjoint-set structure
   */
    public int[] labelComponents(Vector segments) {
		// Sized count + 1 and indexed by vertex weight, so every weight must stay below that size.
		DisjointSets u =
            new DisjointSets(countOf(segments) +
                             1);

		for (int k = 0, cnt = segments.size() ; k < cnt ; k++) {
			Edge seg = (Edge) segments.elementAt(k);
			int x1 = seg.start.weight;
			int x2 = seg.end.weight;

			int t1 = u.find(x1);
			int t2 = u.find(x2);

			if (t1 != t2) {
				u.unionOrdered(x1, x2);
			}
		}

		// rankOrder turns set representatives into dense labels starting at 0.
		int[] v = this.rankOrder(u);

		return v;
	}

    private transient float[] cachedHeights;
    private transient int[] cachedOrder;
    private transient int cachedAngleIndex = -1;
    private transient float[] cachedLineLengths;
    private transient Point[][] cachedEndpoints;
    private transient float[] cachedFloats;
    private transient float cachedArea = -1;
    
    protected float minBound = Float.NaN;
    protected float lengthDelta = Float.NaN;
    protected float edgeIndex = Float.NaN;
    protected BoundingBoxDelegate bounds = new BoundingBoxDelegate();
    
    /* Maps every element to the position of its set's representative
       among all distinct representatives, in sorted order. */
    static int[] rankOrder(DisjointSets z) {
        int numargs = z.size();
        
        int ans[] = new int[numargs];
        
        // Representatives [0, 0, 2, 2, 4] give sorted distinct values 0, 2 and 4, numbered 0, 1
        // and 2, so the result is [0, 0, 1, 1, 2].
        for (int i=0; i<numargs; i++) {
            int masterParent = z.find(i);
            ans[i] = masterParent; // representative of element i
        }
        
        int ans2[] = new int[numargs];
        System.arraycopy(ans, 0, ans2, 0, numargs);
        
        ImageUtils.sortInts(ans2);
        int ans3[] = new int[numargs];
        int count = 0;
        int last = -1;
        
        for (int i = 0; i < numargs; i++)  {
            int sorted = ans2[i];
            
            if (sorted != last) {
                // ans3 is indexed by representative value, which is itself an element index below
                // numargs.
                ans3[sorted] = count;
                ++count;
                last = sorted;
            }
        }
        
        int ans4[] = new int[numargs];
        
        for (int i=0; i<numargs; i++) {
            ans4[i] = ans3[ans[i]];
        }
        
        return ans4;
    }
    
    public Vector subgraphs(int[] groups) {
        Vector ans = new Vector();
        IntVector done = new IntVector();
        
        // Starts at 1, so entry 0 seeds no group; each distinct value gives one copyAtLevel call,
        // and null results are left out.
        for (int i = 1, length = groups.length; i < length; ++i) {
            int target = groups[i];
            
            if (done.indexOf(target) == -1) {
                // copyAtLevel removes edges from vertices it shares with this graph; groupByRange
                // therefore calls this on the result of PdaUtils.deepCopy.
                DataGraph g = copyAtLevel(target);
                
                if (g != null) {
                    ans.addElement(g);
                }
                
                done.addElement(target);
            }
        }
        
        return ans;
    }
    
    public Vector subgraphsLogged(int[] groups) {
        Vector ans = new Vector();
        IntVector done = new IntVector();
        
        for (int i = 1, length = groups.length; i < length; ++i) {
            int target = groups[i];
            
            if (done.indexOf(target) == -1) {
                // Each group is cut from the result of PdaUtils.deepCopy rather than from this
                // graph.
                DataGraph g = (DataGraph) PdaUtils.deepCopy(this);
                
                Logger.logMessage(decode("") + i);
                DataGraph g2 = g.copyAtLevel(target);
                
                if (g2 != null) {
                    ans.addElement(g2);
                }
                
                done.addElement(target);
            }
        }
        
        Logger.logMessage(decode("") + ans.size() + decode(""));
        return ans;
    }
    
    public DataGraph copyAtLevel(int level) {
        DataGraph ans = new DataGraph();
        // The counters continue from this graph's counts, so new numbers start above those already
        // used here.
        ans.count = count;
        int count = GraphCounter.getCount(blobCounter);
        ans.blobCounter = new GraphCounter(this, count);
        count = GraphCounter.getCount(lineCounter);
        ans.lineCounter = new GraphCounter(this, count);
        
        if (figures != null) {
            ans.figures = new ConnectedFigure2[figures.length];
            // Figures are copied only for items flagged at level, at index figure number minus 1.
            copyLineFigures(figures, lines, level, ans.figures);
            copyLineFigures(figures, arcs, level, ans.figures);
            copyBlobFigures(figures, blobs, level, ans.figures);
        }
        
        ans.lines = filterLines(lines, level);
        ans.blobs = filterBlobs(blobs, level);
        ans.arcs = filterLines(arcs, level);
        // Arcs alone do not make a subgraph: with no lines and no blobs the result is null.
        if ((ans.lines == null || ans.lines.size() == 0) && (ans.blobs == null || ans.blobs.size() == 0)) return null;
        
        ans.cutLines = filterLines(cutLines, level);
        
        if (ans.cutLines != null) {
            for (int i = 0, size = ans.cutLines.size(); i < size; ++i) {
                Line line = (Line) ans.cutLines.elementAt(i);
                // Cut lines kept in the copy have their ends marked again, and cut blobs their
                // children flagged, as when they were first cut.
                line.markEndpoints();
            }
        }
        
        ans.cutBlobs = filterBlobs(cutBlobs, level);
        if (ans.cutBlobs != null) {
            for (int i = 0, size = ans.cutBlobs.size(); i < size; ++i) {
                Blob blob = (Blob) ans.cutBlobs.elementAt(i);
                blob.flagAllChildren();
            }
        }       
    
        ans.pending = filterNodes(pending, level);
        // parent makes applyParameters skip renumbering on this copy.
        ans.parent = this;
        ans.updateBounds();
        return ans;
        
    }
    
    void copyLineFigures(ConnectedFigure2[] source, Vector lines, int level, ConnectedFigure2[] dest) {
        for (int i = 0, size = lines.size(); i < size; ++i) {
            Line line = (Line) lines.elementAt(i);
        
            if (line.flags.isSet(level)) {
                dest[line.segmentId-1] = source[line.segmentId-1];
            }
        }
    }

    void copyBlobFigures(ConnectedFigure2[] source, Vector blobs, int level, ConnectedFigure2[] dest) {
        for (int i = 0, size = blobs.size(); i < size; ++i) {
            Blob blob = (Blob) blobs.elementAt(i);
        
            if (blob.flags.isSet(level)) {
                dest[blob.depth2-1] = source[blob.depth2-1];
            }
        }
    }
    
    Vector filterLines(Vector lines, int level) {
        if (lines == null) return null;
        Vector ans = new Vector();
        
        for (int i = 0, size = lines.size(); i < size; ++i) {
            Line line = (Line) lines.elementAt(i);
            
            if (line.flags.isSet(level)) {
                ans.addElement(line);
                // pruneSegments drops edges at the line's ends whose other end is not flagged at
                // level; the lines and their vertices are the same objects as in the source graph,
                // so the source changes too.
                pruneSegments(line.start, level);
                pruneSegments(line.end, level);
            }
        }
        
        return ans;
    }
    
    // Get rid of any all child segments that don't have both their start
    // and end vertices marked with the appropriate level code
    void pruneSegments(Vertex vertex, int level) {
        // Edges are gathered first and removed afterwards, so the list being walked does not
        // change during the walk.
        Vector toRemove = new Vector();
        Vector children = vertex.getEdges();
        
        for (int i = 0, size = children.size(); i < size; ++i) {
            Segment child = (Edge) children.elementAt(i);
        
            if (!child.start.flags.isSet(level) || !child.end.flags.isSet(level)) {
                toRemove.addElement(child);
            }
        }
        
        for (int i = 0, size = toRemove.size(); i < size; ++i) {
            Edge child = (Edge) toRemove.elementAt(i);
            vertex.removeEdge(child);
        }
    }
    
    Vector filterBlobs(Vector blobs, int level) {
        if (blobs == null) return null;
        Vector ans = new Vector();
        
        for (int i = 0, size = blobs.size(); i < size; ++i) {
            Blob blob = (Blob) blobs.elementAt(i);
            
            if (blob.flags.isSet(level)) {
                ans.addElement(blob);
                Vector children = blob.getChildren();
                
                for (int j = 0, childrenSize = children.size(); j < childrenSize; ++j) {
                    Vertex vertex = (Vertex) children.elementAt(j);
                    pruneSegments(vertex, level);
                }
            }
        }
        
        return ans;
    }
    
    Vector filterNodes(Vector nodes, int level) {
        if (nodes == null) return null;
        Vector ans = new Vector();
        
        for (int i = 0, size = nodes.size(); i < size; ++i) {
            Vertex node = (Vertex) nodes.elementAt(i);
            
            if (node.flags.isSet(level)) {
                ans.addElement(node);
            }
        }
        
        return ans;
    }
    
    public Vector groupsAtLevel(int depth) {
        if (depth < 0) throw new RuntimeException(decode(""));
        Vector ans = new Vector();
        // A fresh default MatchParams with splitting and length merging off is applied to this
        // graph first, so it is built and numbered before levels are assigned.
        MatchParams savedParams = new MatchParams();
        boolean savedSplit = savedParams.allowSplit;
        savedParams.allowSplit = false;
        boolean savedLength = savedParams.useLengths;
        savedParams.useLengths = false;
        applyParameters(savedParams);
        Logger.logMessage(decode(""));
        
        // The same object then has most passes turned off and the two merge flags put back, and is
        // applied to each subgraph.
        savedParams.useGaps = false;
        savedParams.checkBounds = false;
        savedParams.useSymmetry = false;
        savedParams.checkOrder = false;
        savedParams.useCurves = false;
        savedParams.useGaps = false;
        savedParams.useScores = false;
        savedParams.allowSplit = savedSplit;
        savedParams.useLengths = savedLength;
        
        // levelCodes assigns a level to lines and blobs and returns 0 to levelCount - 1.
        int[] groups = levelCodes(depth);
        
        Logger.logMessage(decode(""));
        Vector subgraphs = subgraphsLogged(groups);
        Logger.logMessage(decode(""));
        
        for (int i = 0, size = subgraphs.size(); i < size; ++i) {
            Logger.logMessage(decode("") + i);
            DataGraph group = (DataGraph) subgraphs.elementAt(i);
            group.applyParameters(savedParams);
        }
        
        Logger.logMessage(decode(""));
        Grouping root = new Grouping(decode(""), subgraphs, this);
       
        root.setMarked(true);
        ans.addElement(root);
        return ans;
    }
    
    protected int[] levelCodes(int maxLevel) {
        int lineCount = lines.size();
        int blobCount = blobs.size();
        int segmentCount = lineCount + blobCount;
        int levelCount = 1; // start code
        // Capacity only: maxLevel 3 gives 17.
        int signatureLength = (int) (2 * Math.pow(2, maxLevel) + 1);
        Vector signature = new Vector(signatureLength);
        Hashtable signatures = new Hashtable(); // index sum -> sorted index arrays
        
        for (int i = 0; i < lineCount; ++i) { // collect first-degree signatures for all lines
            Line line = (Line) lines.elementAt(i);
            line.collectNeighbors(maxLevel, signature);
            
            // A line whose neighbour set was already seen gets no new level; a new set gets the
            // next one, starting at 1.
            if (!isDuplicateSignature(signatures, signature)) {
                setLevel(levelCount++, signature);
            }
            
            signature.clear();
        }
        
        for (int i = 0; i < blobCount; ++i) { // collect first-degree signatures for all blobs
            Blob blob = (Blob) blobs.elementAt(i);
            blob.collectNeighbors(maxLevel, signature);
            
            if (!isDuplicateSignature(signatures, signature)) {
                setLevel(levelCount++, signature);
            }
            
            signature.clear();
        }
        
        int[] ans = new int[levelCount];
        
        // The result is the identity list, so subgraphsLogged visits levels 1 to levelCount - 1.
        for (int i = 0; i < levelCount; ++i) {
            ans[i] = i;
        }
        
        return ans;
    }
    
    protected boolean isDuplicateSignature(Hashtable signatures, Vector neighbors) {
        int size = neighbors.size();
        long sum = 0;
        int[] ans = new int[size];
        
        for (int i = 0; i < size; ++i) {
            int index;
            Object neighbor = neighbors.elementAt(i); // should be a blob or line
            
            if (neighbor instanceof Line) {
                index = ((Line) neighbor).level;
            } else if (neighbor instanceof Blob) {
                index = ((Blob) neighbor).index;
            } else {
                throw new RuntimeException(decode(""));
            }
            
            ans[i] = index;
            // Signatures are bucketed by label sum and compared after sorting: {3, 1} and {2, 2}
            // share sum 4 but differ, so both count as new.
            sum += index;
        }
        
        Arrays.sort(ans);
        Long key = new Long(sum);
        Vector bucket = (Vector) signatures.get(key);
        
        if (bucket == null) {
            bucket = new Vector(4);
            bucket.addElement(ans);
            signatures.put(key, bucket);
            // A new signature is stored as it is checked, so the next equal one is reported as a
            // duplicate.
            return false;
        } else {
            for (int i = 0, signatureSize = bucket.size(); i < signatureSize; ++i) {
                int[] signature = (int[]) bucket.elementAt(i);
                
                if (Arrays.equals(ans, signature)) {
                    return true;
                }
            }
            
            bucket.addElement(ans);
            return false;
        }
    }
    
    public void setLevel(int level, Vector nodes) {
        for (int i = 0, size = nodes.size(); i < size; ++i) {
            Object node = nodes.elementAt(i);
            
            // Lines get the level through setScale and blobs through setIndex; anything else
            // throws.
            if (node instanceof Line) {
                Line line = (Line) node;
                line.setScale(level);
            } else if (node instanceof Blob) {
                Blob blob = (Blob) node;
                blob.setIndex(level);
            } else {
                throw new RuntimeException(decode(""));
            }
        }
    }
    Vector spanningEdges(Vector nodes) {
        int size = countOf(nodes) + 1;
        // Edges are taken in input order and one is kept when it joins two separate sets of vertex
        // weights, giving a spanning forest without sorting; the size comes from countOf.
        DisjointSets z = new DisjointSets(size);
        Vector ans = new Vector();
        
        for (int i = 0, length = nodes.size(); i < length; ++i) {
            Edge edge = (Edge) nodes.elementAt(i);
            Vertex v1 = edge.start;
            Vertex v2 = edge.end;
            
            if (z.find(v1.weight) != z.find(v2.weight)) {
                z.unionOrdered(v1.weight, v2.weight);
                ans.addElement(edge);
            }
        }
        
        return ans;
    }

    // Caches the spanning edges built for the given mode.
    Vector edgesForLevel(int level) {
        // Modes 2 and 4 gather line vertices and 3 and 4 blob pieces; the cache holds one mode at
        // a time.
        if (altTree == null || altTree.size != level) {
            // Fixed arguments: zero short-edge thresholds, ratioMax 1, no paired-edge search and
            // no occlusion filter.
            altTree = buildSpacedEntry(gatherLines(params.minDegree, params.maxDegree, level == 2 || level == 4, level == 3 || level == 4), params.level, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f);
            altTree.size = level;
            // altTree.blobs are the length-ordered candidates, so the forest keeps their order.
            altTree.points = spanningEdges(altTree.blobs);
            updateEdgeOrder(altTree.points);
        }
        
        return altTree.points;
    }
    
    void updateEdgeOrder(Vector edges) {
        for (int i = 0, size = edges.size() - 1; i < size; ++i) {
            Edge f1 = (Edge) edges.elementAt(i);
            Edge f2 = (Edge) edges.elementAt(i + 1);
            // Each edge records its difference and ratio to the next one: lengths 3 then 5 give 2
            // and about 1.67; degree is its position.
            f1.startValue = f2.getLength() - f1.getLength();
            f1.endValue = f2.getLength() / f1.getLength();
            f1.degree = i;
        }
        
        // The last edge has no successor and gets only its degree.
        if (edges.size() > 0) {
            Edge f1 = (Edge) edges.elementAt(edges.size() - 1);
            f1.degree = edges.size() - 1;
        }
    }
    
    Vector edgesBelowLevel(Vector edges, int level) {
        Vector ans = new Vector();
        
        for (int i = 0, size = edges.size(); i < size; ++i) {
            Edge edge = (Edge) edges.elementAt(i);
            
            // degree is compared inclusively: level 2 keeps positions 0, 1 and 2.
            if (edge.degree <= level) {
                ans.addElement(edge);
            }
        }
        
        return ans;
    }

  protected GeometryDataObject[] items = null;
  protected Vertex[] blobArray = null;

  private transient float[] cachedWidths;
  private transient int[] cachedIntArray;
  private transient float[] cachedFloatArray;

  // scans downward from the given position for the first edge whose value
  // reaches the cutoff
  int findIndexAtOrAbove(Vector edges, int res, float cutoff, boolean detect) {
    int numEdges = edges.size();
    // Starts at res or at the last entry, whichever is lower; the vector must not be empty, which
    // groupByRange checks first.
    int index = Math.min(res, numEdges - 1);
    Edge e = (Edge) edges.elementAt(index);
    if (e.getValue(detect) >= cutoff)
      return e.degree;
    boolean b0 = Segment.unrolled;

    // Scans toward index 0 and returns the degree of the first edge whose value reaches the
    // cutoff, or numEdges - 1 if none does.
    for (boolean b1 = (b0 ? false : true); true;) {
      if (b1)
        if (index < 0)
          return numEdges - 1;
        else
          b1 = false;
      else {
        e = (Edge) edges.elementAt(index);
        if (e.getValue(detect) >= cutoff) {
          return e.degree;
        }
        index--;
        b1 = true;
      }
    }

  }

  public Vector groupByRange(Vector indexedEdges, int current, float cutoff,
    boolean detect, ItemOrder order) {

    Vector result = new Vector();
    // With no edges, the whole graph, taken through PdaUtils.deepCopy with parent set, becomes a
    // single group.
    if (indexedEdges.size() == 0) {
      DataGraph dg = (DataGraph) PdaUtils.deepCopy(this);
      dg.parent = this;
      Vector gv = new Vector();
      gv.addElement(dg);
      String tag = new StringBuffer(decode("")).append(
        detect ? decode("") : "").toString();
      result.addElement(new Grouping(tag, gv, this, 0, 0, 0.0f));
      return result;
    }
    Vector ordered = ImageUtils.sortedVectorDescending(indexedEdges, order);
    // currentIdx runs from 0 to ceiling inclusive, so current 3 with 10 edges gives 4 groupings.
    int ceiling = Math.min(current, indexedEdges.size());
    int currentIdx = 0;
    boolean b0 = Segment.unrolled;
    boolean b1 = b0 ? false : true;
    int index = 0;
    while (true) {
      if (b1)
        if (currentIdx > ceiling)
          break;
        else
          b1 = false;
      else {
        index = findIndexAtOrAbove(ordered, currentIdx, cutoff, detect);
        // Edges up to the found degree are united into components, the labels are written onto
        // this graph's items, and the graph is then copied and split by those labels.
        Vector vm = edgesBelowLevel(indexedEdges, index);
        int[] lm = labelComponents(vm);
        relabelAll(lm, lines, blobs);
        DataGraph dg = (DataGraph) PdaUtils.deepCopy(this);
        Vector gv = dg.subgraphs(lm);
        // degree equals position in indexedEdges as set by updateEdgeOrder, so index reads back
        // the edge that met the cutoff.
        float cutoff0 = ((Edge) indexedEdges.elementAt(index)).getValue(detect);
        String tag = new StringBuffer(decode("")).append(
          detect ? decode("") : "").toString();
        result.addElement(new Grouping(tag, gv, this, currentIdx, index,
          cutoff0));
        currentIdx++;
        b1 = true;
      }
    }
    return result;
  }

  public Vector groupRegions(int current, int res, float threshold) {
    // current selects the gathering mode for edgesForLevel; res caps the number of steps in
    // groupByRange.
    return groupByRange(edgesForLevel(current), res, threshold, false,
      Edge.endOrder);
  }

  public Vector groupRegionsWithLabels(int current, int res, float threshold) {
    // Same as groupRegions but with detect set and edges sorted by Edge.angleOrder.
    return groupByRange(edgesForLevel(current), res, threshold, true,
      Edge.angleOrder);
  }

  public int getLineIndex() {
    return GraphCounter.getCount(this.blobCounter);
  }

  public int getPointIndex() {
    return GraphCounter.getCount(this.lineCounter);
  }

  public Vector getLines() {
    return this.lines;
  }

  public Vector getBlobs() {
    return this.blobs;
  }

  public Vector getCurves() {
    return this.arcs;
  }

  public int getCount() {
    return this.count;
  }

  int countOf(Vector indexedEdges) {
    // Ignores its argument and returns count.
    return count;
  }

  int maxIndexOf(Vector indexedEdges) {
    // Largest level at either end of any edge, 0 for an empty vector; selectEdges sizes its tables
    // from it.
    int result = 0;
    int size = indexedEdges.size();
    int index = 0;
    for (boolean b0 = Segment.unrolled ? false : true; true;) {
      if (b0)
        if (index >= size)
          return result;
        else
          b0 = false;
      else {
        Segment e = (Edge) indexedEdges.elementAt(index);
        int max = Math.max(e.start.getLevel(), result);
        result = Math.max(e.end.getLevel(), max);
        index++;
        b0 = true;
      }
    }
  }

  public java.util.Vector getLinks() {
    return this.links;
  }

  public GeometryDataObject[] getObjectsByIndex() {
    // Built on first call; clearCaches does not reset items.
    if (items == null)
      buildObjectIndex();
    return items;
  }

  protected void buildObjectIndex() {
    boolean b0 = Segment.unrolled;

    // Maps each vertex number to its owning line, arc or blob; arc children are not entered, and
    // unnumbered slots stay null.
    items = new GeometryDataObject[getPointIndex() + 1];
    if (lines != null) {
      int count = lines.size();
      int index = 0;
      for (boolean b1 = b0 ? false : true; true;) {
        if (b1)
          if (index >= count)
            break;
          else
            b1 = false;
        else {
          Line l = (Line) lines.elementAt(index);
          items[l.getStartIndex()] = l;
          items[l.getEndIndex()] = l;
          Vector v = l.children;
          if (v != null || b0) {
            int numChildren = v.size();
            int index1 = 0;
            for (boolean b2 = b0 ? false : true; true;) {
              if (b2)
                if (index1 >= numChildren)
                  break;
                else
                  b2 = false;
              else {
                Vertex v1 = (Vertex) v.elementAt(index1);
                items[v1.index] = l;
                index1++;
                b2 = true;
              }
            }
          }
          index++;
          b1 = true;
        }
      }
    }
    if (arcs != null) {
      int count = arcs.size();
      int index = 0;
      for (boolean b1 = b0 ? false : true; true;) {
        if (b1)
          if (index >= count)
            break;
          else
            b1 = false;
        else {
          Line l = (Line) arcs.elementAt(index);
          items[l.getStartIndex()] = l;
          items[l.getEndIndex()] = l;
          index++;
          b1 = true;
        }
      }
    }
    if (blobs != null) {
      int count = blobs.size();
      int index = 0;
      for (boolean b1 = b0 ? false : true; true;) {
        if (b1)
          if (index >= count)
            break;
          else
            b1 = false;
        else {
          Blob b = (Blob) blobs.elementAt(index);
          Vector v = b.children;
          if (v != null || b0) {
            int numChildren = v.size();
            int index1 = 0;
            for (boolean b2 = b0 ? false : true; true;) {
              if (b2)
                if (index1 >= numChildren)
                  break;
                else
                  b2 = false;
              else {
                Vertex v1 = (Vertex) v.elementAt(index1);
                items[v1.index] = b;
                index1++;
                b2 = true;
              }
            }
          }
          index++;
          b1 = true;
        }
      }
    }

  }

  public Vertex[] getNodesByIndex() {
    if (blobArray == null)
      buildNodeIndex();
    return blobArray;
  }

  protected void buildNodeIndex() {
    boolean b0 = Segment.unrolled;

    // Same walk as buildObjectIndex, but each slot holds the vertex itself.
    blobArray = new Vertex[getPointIndex() + 1];
    if (lines != null) {
      int count = lines.size();
      int index = 0;
      for (boolean b1 = b0 ? false : true; true;) {
        if (b1)
          if (index >= count)
            break;
          else
            b1 = false;
        else {
          Line l = (Line) lines.elementAt(index);
          blobArray[l.getStartIndex()] = l.start;
          blobArray[l.getEndIndex()] = l.end;
          Vector v = l.children;

          if (v != null || b0) {
            int numChildren = v.size();
            int index1 = 0;
            for (boolean b2 = b0 ? false : true; true;) {
              if (b2)
                if (index1 >= numChildren)
                  break;
                else
                  b2 = false;
              else {
                Vertex v1 = (Vertex) v.elementAt(index1);
                blobArray[v1.index] = v1;
                index1++;
                b2 = true;
              }
            }
          }
          index++;
          b1 = true;
        }
      }
    }
    if (arcs != null) {
      int count = arcs.size();
      int index = 0;
      for (boolean b1 = b0 ? false : true; true;) {
        if (b1)
          if (index >= count)
            break;
          else
            b1 = false;
        else {
          Line l = (Line) arcs.elementAt(index);
          blobArray[l.getStartIndex()] = l.start;
          blobArray[l.getEndIndex()] = l.end;
          index++;
          b1 = true;
        }
      }
    }
    if (blobs != null) {
      int count = blobs.size();
      int index = 0;
      for (boolean b1 = b0 ? false : true; true;) {
        if (b1)
          if (index >= count)
            break;
          else
            b1 = false;
        else {
          Blob b = (Blob) blobs.elementAt(index);
          Vector v = b.children;
          if (v != null || b0) {
            int numChildren = v.size();
            int index1 = 0;
            for (boolean b2 = b0 ? false : true; true;) {
              if (b2)
                if (index1 >= numChildren)
                  break;
                else
                  b2 = false;
              else {
                Vertex v1 = (Vertex) v.elementAt(index1);
                blobArray[v1.index] = v1;
                index1++;
                b2 = true;
              }
            }
          }
          index++;
          b1 = true;
        }
      }
    }

  }

  public boolean containsAll(DataGraph dg2) {
    boolean b0 = Segment.unrolled;

    int count = dg2.lines.size();
    int index = 0;
    for (boolean b1 = b0 ? false : true; true;) {
      if (b1)
        if (index >= count)
          break;
        else
          b1 = false;
      else {
        Line l = (Line) dg2.lines.elementAt(index);
        // Membership uses Vector.indexOf, which compares with equals; the blob loop returns true
        // once every blob is found.
        if (lines.indexOf(l) == -1)
          return false;
        index++;
        b1 = true;
      }
    }
    count = dg2.arcs.size();
    index = 0;
    for (boolean b1 = b0 ? false : true; true;) {
      if (b1)
        if (index >= count)
          break;
        else
          b1 = false;
      else {
        Line l = (Line) dg2.arcs.elementAt(index);
        if (this.arcs.indexOf(l) == -1)
          return false;
        index++;
        b1 = true;
      }
    }
    count = dg2.blobs.size();
    index = 0;
    for (boolean b1 = b0 ? false : true; true;) {
      if (b1)
        if (index >= count)
          return true;
        else
          b1 = false;
      else {
        Blob b = (Blob) dg2.blobs.elementAt(index);
        if (blobs.indexOf(b) == -1)
          return false;
        index++;
        b1 = true;
      }
    }
  }

  public int compareSize(DataGraph dg) {
    // Counts lines, arcs and blobs together on each side.
    int i = lines.size() + arcs.size() + blobs.size();
    int j = dg.lines.size() + dg.arcs.size() + dg.blobs.size();
    if (i > j)
      return 1; // this is bigger
    if (i < j)
      return -1; // this is smaller
    else
      return 0; // this is the same size
  }

  public Vector buildEndPairs(String[] filter) {
    boolean b1 = Segment.unrolled;

    Vector vm = new Vector();
    // A null filter accepts all three groups; otherwise a group runs only if its tag is in the
    // filter.
    if (matchesFilter(filter, decode(""))) {
      int count = lines.size();
      int index = 0;
      for (boolean b0 = b1 ? false : true; true;) {
        if (b0)
          if (index >= count)
            break;
          else
            b0 = false;
        else {
          Line l = (Line) lines.elementAt(index);
          EndPair ep = new EndPair(l);
          // Lines that are not self loops get hasSplits.
          if (!isSelfLoop(l))
            ep.hasSplits = true;
          classifyEndPair(ep, l);
          vm.addElement(ep);
          index++;
          b0 = true;
        }
      }
    }
    if (matchesFilter(filter, decode(""))) {
      // fill in ends of all the arc-lines
      int count = arcs.size();
      int i = 0;
      for (boolean b0 = b1 ? false : true; true;) {
        if (b0)
          if (i >= count)
            break;
          else
            b0 = false;
        else {
          Line l = (Line) arcs.elementAt(i);
          EndPair ep = new EndPair(l);
          ep.startKind = 6;
          ep.endKind = 6;
          vm.addElement(ep);
          i++;
          b0 = true;
        }
      }
    }
    if (matchesFilter(filter, decode(""))) {
      // fill in ends to all the isolated blobs
      int size = blobs.size();
      int index = 0;
      for (boolean b0 = b1 ? false : true; true;) {
        if (b0)
          if (index >= size)
            break;
          else
            b0 = false;
        else {
          Blob b = (Blob) blobs.elementAt(index);
          EndPair ep = new EndPair(b);
          ep.startKind = 8;
          ep.endKind = 8;
          vm.addElement(ep);
          index++;
          b0 = true;
        }
      }
    }
    return vm;
  }

  boolean matchesFilter(String[] filter, String tag) {
    if (filter == null || ImageUtils.indexOfString(filter, tag) != -1)
      return true;
    else
      return false;
  }

  void classifyEndPair(EndPair ep, Line line) {
    boolean b0 = Segment.unrolled;

    // With Segment.unrolled off the first matching case returns, so the order of the tests
    // matters; a line with count 1 that is a self loop, or with count below 1, keeps its default
    // endKind.
    ep.startKind = 4;
    if ((line.count == 1) && !isSelfLoop(line) && !isFiltered(line)) {
      // one line segment end, not self loop
      ep.endKind = 4;
      if (!b0)
        return;
    }
    if ((line.count > 1) && !isSelfLoop(line)) { // loop anyway if not a
                                                  // self loop
      ep.endKind = 9;
      if (!b0)
        return;
    }
    if ((line.count > 1) && isSelfLoop(line)) { // self loop
      ep.endKind = 5;
      if (!b0)
        return;
    }
    // isFiltered returns false in this class, so this case is reached only through an override.
    if (isFiltered(line)) {
      ep.endKind = 7;
    }

  }

  boolean isSelfLoop(Line line) {
    if (line.spine == null)
      return false;
    // A self loop shows as a start junction with exactly two entries that are the same curve,
    // holding more than one element.
    DList junctionList = line.spine.getStartJunction().getCurves();
    // if its self loop then first and last are same...
    if (junctionList.size() != 2)
      return false;
    boolean condition0 = junctionList.at(0) == junctionList.at(1);
    boolean condition1 = condition0
      && ((CurveArray) junctionList.at(0)).getSize() > 1;
    return condition0 && condition1;
  }

  public boolean isFiltered(Line line) {
    return false;
  }

  public java.util.Vector getAllEndPairs() {
    // Built once and kept until clearCachedLists.
    if (allEndPairs != null)
      return allEndPairs;
    allEndPairs = buildEndPairs((String[]) null);
    return allEndPairs;
  }

  public java.util.Vector getFilteredEndPairs() {
    if (cachedFourthList != null)
      return cachedFourthList;
    String[] filter = {
      decode("")
    };
    cachedFourthList = buildEndPairs(filter);
    return cachedFourthList;
  }

  public java.util.Vector buildCurveEndPairs() {
    boolean b1 = Segment.unrolled;

    Vector curveEnds = new Vector();
    int size = links.size();
    int index = 0;
    for (boolean b0 = (b1 ? false : true); true;) {
      if (b0)
        if (index >= size)
          break;
        else
          b0 = false;
      else {
        Segment edge = (Edge) links.elementAt(index);
        // startKind 2, and an endKind from adjacencyB by the current type codes in start-then-end
        // order.
        EndPair end = new EndPair(edge);
        end.startKind = 2;
        end.endKind = lookupWeight(edge.start.typeCode, edge.end.typeCode);
        end.label = edge.label;
        curveEnds.addElement(end);
        index++;
        b0 = true;
      }
    }
    return curveEnds;
  }

  public synchronized float[] getLineValues(int ind) {
    boolean b0 = Segment.unrolled;
    
    // Case 0 fills cost and case 1 length at both end indices of lines and arcs; other values
    // throw, and each result is cached until clearCaches.
    switch (ind) {
    case 0:
      if (cachedHeights != null)
        return cachedHeights;
      if (traceEnabled)
        Logger.logMessage(new StringBuffer(decode("")).append(name)
                .append(decode("")).toString());
      cachedHeights = new float[getPointIndex() + 1];
      int count0 = lines.size();
      int index = 0;
      for (boolean b1 = b0 ? false : true; true;) {
        if (b1)
          if (index >= count0)
            break;
          else
            b1 = false;
        else {
          Line l = (Line) lines.elementAt(index);
          float height = l.cost;
          cachedHeights[l.getStartIndex()] = height;
          cachedHeights[l.getEndIndex()] = height;
          index++;
          b1 = true;
        }
      }
      // fill in ends of all arcs
      count0 = arcs.size();
      index = 0;
      for (boolean b1 = b0 ? false : true; true;) {
        if (b1)
          if (index >= count0)
            break;
          else
            b1 = false;
        else {
          Line l = (Line) arcs.elementAt(index);
          float height = l.cost;
          cachedHeights[l.getStartIndex()] = height;
          cachedHeights[l.getEndIndex()] = height;
          index++;
          b1 = true;
        }
      }
      return cachedHeights;
    case 1:
      if (cachedWidths != null)
        return cachedWidths;
      if (traceEnabled)
        Logger.logMessage(new StringBuffer(decode("")).append(name)
                .append(decode("")).toString());
      cachedWidths = new float[getPointIndex() + 1];
      count0 = lines.size();
      index = 0;
      // fill in ends of all the line-segments
      for (boolean b1 = b0 ? false : true; true;) {
        if (b1)
          if (index >= count0)
            break;
          else
            b1 = false;
        else {
          Line l = (Line) lines.elementAt(index);
          // Lines use getLength2 and arcs getLength.
          float width = l.getLength2();
          cachedWidths[l.getStartIndex()] = width;
          cachedWidths[l.getEndIndex()] = width;
          index++;
          b1 = true;
        }
      }
      // fill in ends of all the arcs
      count0 = arcs.size();
      index = 0;
      for (boolean b1 = b0 ? false : true; true;) {
        if (b1)
          if (index >= count0)
            break;
          else
            b1 = false;
        else {
          Line l = (Line) arcs.elementAt(index);
          float width = l.getLength();
          cachedWidths[l.getStartIndex()] = width;
          cachedWidths[l.getEndIndex()] = width;
          index++;
          b1 = true;
        }
      }
      return cachedWidths;
    default:
      throw new RuntimeException(decode(""));
    }
  }

  public synchronized int[] getAngles(int ind) {
    boolean b0 = Segment.unrolled;

    // Only the last ind is cached; a different ind rebuilds the array.
    if ((cachedIntArray != null) && (cachedAngleIndex == ind))
      return cachedIntArray;
    if (traceEnabled)
      Logger.logMessage(new StringBuffer(decode("")).append(name)
                    .append(decode("")).append(ind).append("").toString());
    cachedAngleIndex = ind;
    cachedIntArray = new int[getPointIndex() + 1];
    float key = getAngleOf(ind);
    int count0 = lines.size();
    int index = 0;
    for (boolean b1 = b0 ? false : true; true;) {
      if (b1)
        if (index >= count0)
          break;
        else
          b1 = false;
      else {
        Line l = (Line) lines.elementAt(index);
        // Angles are taken relative to getAngleOf(ind) and wrapped once into 0 to 359: lengthKey
        // 30 with key 90 gives -60 and then 300.
        int a0 = (int) (l.getLengthKey() - key);
        if (a0 < 0)
          a0 += 360;
        if (a0 >= 360)
          a0 -= 360;
        cachedIntArray[l.getStartIndex()] = a0;
        cachedIntArray[l.getEndIndex()] = a0;
        index++;
        b1 = true;
      }
    }
    // fill in ends of all the arcs
    count0 = arcs.size();
    index = 0;
    for (boolean b1 = b0 ? false : true; true;) {
      if (b1)
        if (index >= count0)
          break;
        else
          b1 = false;
      else {
        Line l = (Line) arcs.elementAt(index);
        int a0 = (int) (l.getLengthKey() - key);
        if (a0 < 0)
          a0 += 360;
        if (a0 >= 360)
          a0 -= 360;
        cachedIntArray[l.getStartIndex()] = a0;
        cachedIntArray[l.getEndIndex()] = a0;
        index++;
        b1 = true;
      }
    }
    return cachedIntArray;
  }

    protected GeometryDataObject[] backupItems = null;
	public static final DataGraphComparator EMPTY = new DataGraphComparator();

	private transient int cachedIndexArray[] = null;

	private transient float cachedAngles[] = null;

	protected float maxLength = Float.NaN;

	public float offsetX = -1.0f;

	private transient float angles[] = null;
	public synchronized float[] getLineLengths()
	{
		// Same values as getLineValues(1), held in a separate cache.
		if (cachedLineLengths != null)
			return cachedLineLengths;

		if (traceEnabled) Logger.logMessage(decode("")+name+decode(""));

		cachedLineLengths = new float[getPointIndex() + 1];

		for (int i = 0, size = lines.size(); i < size; i ++)
		{
			Line line = (Line) lines.elementAt(i);
			float len = line.getLength2();
			cachedLineLengths[line.getStartIndex()] = len;
			cachedLineLengths[line.getEndIndex()] = len;
		}

		for (int i = 0, size = arcs.size(); i < size; i ++)
		{
			Line line = (Line) arcs.elementAt(i);
			float len = line.getLength();
			cachedLineLengths[line.getStartIndex()] = len;
			cachedLineLengths[line.getEndIndex()] = len;
		}

		return cachedLineLengths;
	}

	public synchronized Point[][] getEndpoints()
	{
		if (cachedEndpoints != null)
			return cachedEndpoints;

		if (traceEnabled) Logger.logMessage(decode("")+name+decode(""));

		// Both end indices of a line get the same pair, start then end.
		cachedEndpoints = new Point[getPointIndex() + 1][2];

		for (int i = 0, size = lines.size(); i < size; i ++)
		{
			Line line = (Line) lines.elementAt(i);
			cachedEndpoints[line.getStartIndex()][0] = line.start;
			cachedEndpoints[line.getStartIndex()][1] = line.end;
			cachedEndpoints[line.getEndIndex()][0] = line.start;
			cachedEndpoints[line.getEndIndex()][1] = line.end;
		}

		for (int i = 0, size = arcs.size(); i < size; i ++)
		{
			Line line = (Line) arcs.elementAt(i);
			cachedEndpoints[line.getStartIndex()][0] = line.start;
			cachedEndpoints[line.getStartIndex()][1] = line.end;
			cachedEndpoints[line.getEndIndex()][0] = line.start;
			cachedEndpoints[line.getEndIndex()][1] = line.end;
		}

		return cachedEndpoints;
	}

	public synchronized float[] getAngles()
	{
		if (cachedAngles != null)
			return cachedAngles;

		if (traceEnabled) Logger.logMessage(decode("")+name+decode(""));

		cachedAngles = new float[getPointIndex() + 1];

		for (int i = 0, size = lines.size(); i < size; i ++)
		{
			Line line = (Line) lines.elementAt(i);
			// 6.2831855 is 2π, so the absolute heading in radians becomes degrees: -π/2 gives 90.
			float angle = FloatMath.abs(line.getPose().getHeading()) / 6.2831855f * 360.0f;
			cachedAngles[line.getStartIndex()] = angle;
			cachedAngles[line.getEndIndex()] = angle;
		}

		for (int i = 0, size = arcs.size(); i < size; i ++)
		{
			Line line = (Line) arcs.elementAt(i);
			float angle = FloatMath.abs(line.getPose().getHeading()) / 6.2831855f * 360.0f;
			cachedAngles[line.getStartIndex()] = angle;
			cachedAngles[line.getEndIndex()] = angle;
		}

		return cachedAngles;
	}

	/**
	 * Get the offsets of the line ends, scaled with the given area;
	 * the area is clamped to (0, 1] and unset indices hold -1.
	 */
	public synchronized float[] getScaledOffsets(float area)
	{
		// cachedArea is stored before clamping, so a repeated out-of-range area hits the cache.
		if (cachedFloats != null && cachedArea == area)
			return cachedFloats;

		if (traceEnabled) Logger.logMessage(decode("")+name+decode("")+area+"");
		cachedArea = area;

		// Areas above 1 become 1, and zero or negative areas become 0.25.
		if (area > 1f)
		{
			Logger.logMessage(decode(""));
			area = 1f;
		}

		if (area <= 0f)
		{
			Logger.logMessage(decode(""));
			area = 0.25f;
		}

		final int last = getPointIndex();
		cachedFloats = new float[last+1];

		// Every slot starts at -1, so indices with no line or arc end read -1.
		for (int i = 0; i <= last; i ++)
			cachedFloats[i] = -1;

		for (int i = 0, size = lines.size(); i < size; i ++)
		{
			Line line = (Line) lines.elementAt(i);
			cachedFloats[line.getStartIndex()] = line.measureAngle(true, area, false);
			cachedFloats[line.getEndIndex()] = line.measureAngle(false, area, false);
		}

		for (int i = 0, size = arcs.size(); i < size; i ++)
		{
			Line line = (Line) arcs.elementAt(i);
			cachedFloats[line.getStartIndex()] = line.measureAngle(true, area, false);
			cachedFloats[line.getEndIndex()] = line.measureAngle(false, area, false);
		}

		return cachedFloats;
	}

	public synchronized float[] getCurvatures()
	{
		if (angles != null)
			return angles;

		if (traceEnabled) Logger.logMessage(decode("")+name+decode(""));

		final int size = lines.size();
		angles = new float[getPointIndex() + 1];

		for (int i = 0; i < size; i++)
		{
			Line line = (Line) lines.elementAt(i);
			// Lines and arcs store pixelCount; a blob stores its rotation at its first child's
			// index only.
			float angle = line.pixelCount;

			angles[line.getStartIndex()] = angle;
			angles[line.getEndIndex()] = angle;
		}

		for (int i = 0, size2 = arcs.size(); i < size2; i++)
		{
			Line line = (Line) arcs.elementAt(i);
			float angle = line.pixelCount;

			angles[line.getStartIndex()] = angle;
			angles[line.getEndIndex()] = angle;
		}

		for (int i = 0, size2 = blobs.size(); i < size2; i++)
		{
			Blob blob = (Blob) blobs.elementAt(i);
			float angle = blob.getRotation();

			angles[blob.getChild(0).index] = angle;
		}

		return angles;
	}

	////// Nuke all caches

	public synchronized void clearCaches()
	{
		// Resets the per-index arrays; the getAngles(int) cache, the end pair lists and the object
		// and node indexes are not reset here.
		if (traceEnabled) Logger.logMessage(decode("")+name+decode(""));

		cachedFloats = null;
		angles = null;
		cachedWidths = null;
		cachedHeights = null;
		cachedIndexArray = null;
		cachedAngles = null;
		cachedLineLengths = null;
		cachedEndpoints = null;
	}

	public float getDefaultLength()
	{
		return getMeasure(1);
	}

	public float getMeasure(int precise)
	{
		// -1 gives a unit measure, 0 the primary angle and 1 the longest line length; other values
		// throw.
		switch (precise)
		{
			case -1:
				return 1.0f;
			case 0:
				return getPrimaryAngle();
			case 1:
				return getMaxLength();
			default:
				throw new RuntimeException(decode(""));
		}
	}

	public float getBaseAngle()
	{
		return getAngleOf(2);
	}

	public float getAngleOf(int precise)
	{
		// 0 and 1 come from the geometry, 2 to 5 are fixed angles, and other values throw.
		switch (precise)
		{
			case 0:
				return getSecondaryAngle();
			case 1:
				return getOutline();
			case 2:
				return 0.0f;
			case 3:
				return 180.0f;
			case 4:
				return 90.0f;
			case 5:
				return 270.0f;
			default:
				throw new RuntimeException(decode(""));
		}
	}

	public float getPrimaryAngle()
	{
		// NaN marks a value not yet computed.
		if (Float.isNaN(minBound)) updateAngles();
		return minBound;
	}

	public float getSecondaryAngle()
	{
		if (Float.isNaN(lengthDelta)) updateAngles();
		return lengthDelta;
	}

	public float getMaxLength()
	{
		// With no lines, updateMaxima leaves maxLength NaN, so it runs again on every call.
		if (Float.isNaN(maxLength)) updateMaxima();
		return maxLength;
	}

	/**
	 * Returns the angle in degrees of the longest line, reduced below 180.
	 */
	public float getOutline()
	{
		if (Float.isNaN(edgeIndex)) updateMaxima();
		return edgeIndex;
	}

	public void updateMaxima()
	{
		Line max = null;
		float delta = -1.0f;

		for (int i = 0, size = lines.size(); i < size; i ++)
		{
			final Line line = (Line) lines.elementAt(i);
			final float l = line.getLength2();

			// The comparison is strict, so the first of equally long lines wins.
			if (l > delta)
			{
				max = line;
				delta = l;
			}
		}

		if (max != null)
		{
			maxLength = delta;
			edgeIndex = max.getLengthKey();

			// One subtraction folds the angle below 180: 250 becomes 70.
			if (edgeIndex >= 180f)
				edgeIndex -= 180f;
		}
		else
			edgeIndex = 0f;
	}

	public void updateAngles()
	{
		// Points of all lines and all blob curves go into one path, whose start pose gives both
		// values.
		DList border = new DList();

		for (int i = 0, size = lines.size(); i < size; i ++)
		{
			final Line line = (Line) lines.elementAt(i);
			final Point pts[] = line.getPoints();

			for (int j = 0, length = pts.length; j < length; j ++)
				border.add(pts[j]);
		}

		for (int i = 0, size = blobs.size(); i < size; i ++)
		{
			final Blob blob = (Blob) blobs.elementAt(i);
			final Vector curves = blob.getCurves();

			for (int j = 0, size2 = curves.size(); j < size2; j ++)
			{
				final CurveArray array = (CurveArray) curves.elementAt(j);
				final Point pts[] = array.getPoints();

				for (int k = 0, length = pts.length; k < length; k ++)
					border.add(pts[k]);
			}
		}

		final Path strokePath = new Path(border);
		final Pose pose = strokePath.startPose();

		minBound = pose.getLength();
		double delta = PdaUtils.normalizeDegrees(pose.getAngle());
		// Folded below 180 as in updateMaxima: 200 becomes 20.
		lengthDelta = (float)((delta >= 180f) ? (delta - 180f) : delta);
	}

	private void updateBounds()
	{
		DList list = new DList();

		if (lines != null)
			for (int i = 0, size = lines.size(); i < size; i ++)
				list.add(((Line) lines.elementAt(i)).getBoundingBox());

		if (arcs != null)
			for (int i = 0, size = arcs.size(); i < size; i ++)
				list.add(((Line) arcs.elementAt(i)).getBoundingBox());

		if (blobs != null)
			for (int i = 0, size = blobs.size(); i < size; i ++)
				list.add(((Blob) blobs.elementAt(i)).getBoundingBox());

		// With no items the box collapses to the point (offsetX, tolerance); otherwise those two
		// take the union's first two values.
		if (list.isEmpty())
		{
			// collapse the box onto the last known corner
			setLeft(offsetX);
			setTop(tolerance);
			setRight(offsetX);
			setBottom(tolerance);
		}
		else
		{
			bounds = BoundingBoxDelegate.union(list);
			offsetX = red();
			tolerance = green();
		}
	}

	public float red()
	{
		// red and green are the delegate's first two values, which updateBounds copies into
		// offsetX and tolerance.
		return bounds.red();
	}

	public void setLeft(float left)
	{
		bounds.setLeft(left);
	}

	public float green()
	{
		return bounds.green();
	}

	public void setTop(float top)
	{
		bounds.setTop(top);
	}

	public float blue()
	{
		return bounds.blue();
	}

	public void setRight(float right)
	{
		bounds.setRight(right);
	}

	public float alpha()
	{
		return bounds.alpha();
	}

	public void setBottom(float bottom)
	{
		bounds.setBottom(bottom);
	}

	public BoundingBoxDelegate getBoundingBox()
	{
		return bounds;
	}

	public float measure(int value, int angle)
	{
		return bounds.measure(value, angle);
	}

	public float getCenterX()
	{
		return bounds.getCurrentPoint().getX3();
	}

	public float getCenterY()
	{
		return bounds.getCurrentPoint().getY3();
	}

	/**
	 * Change the origin of the data graph.
	 */
	public void addPoint(float x, float y)
	{
		// update offset
		offsetX += x;
		// offsetX and tolerance move with the graph, so the box of an empty graph moves too.
		tolerance += y;

		// translate primes
		translateAll(lines, x, y);
		translateAll(arcs, x, y);
		translateAll(blobs, x, y);

		if (cutLines != null)
			translateAll(cutLines, x, y);
		if (cutBlobs != null)
			translateAll(cutBlobs, x, y);

		// translate pending vertices that are flagged and not frozen
		if (pending != null)
		{
			for (int i = 0, size = pending.size(); i < size; i ++)
			{
				final Vertex vertex = (Vertex) pending.elementAt(i);

				if (vertex.flagged && ! vertex.frozen)
					vertex.addPoint(x, y);
			}
		}

		// Invalidate the caches
		clearCachedLists();

		// The end pair lists are cleared and the bounds recomputed; the per-index arrays from the
		// getters are not reset here.
		updateBounds();
	}

	void clearCachedLists()
	{
		allEndPairs = null;
		cachedSecondList = null;
		cachedThirdList = null;
		cachedFourthList = null;
	}

	public static boolean isSupportedPair(EndPair pair)
	{
		// Line pairs (start kind 4) and arc pairs (6) from buildEndPairs pass; blob pairs (8) and
		// pairs from buildCurveEndPairs (2) do not.
		switch (pair.startKind)
		{
			case 4:
			case 9:
			case 6:
				return true;
			default:
				return false;
		}
	}

	// XOR with a repeating five-char key; the first char is always decoded
	private static String decode(String s)
	{
		char[] chars = s.toCharArray();
		int length = chars.length;
		int i = 0;

		do
		{
			int key;
			switch (i % 5)
			{
				case 0:
					key = 18;
					break;
				case 1:
					key = 48;
					break;
				case 2:
					key = 53;
					break;
				case 3:
					key = 18;
					break;
				default:
					key = 47;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
			i ++;
		}
		while (i < length);

		return new String(chars);
	}
}
