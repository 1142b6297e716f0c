package com.cymelia.parc.pda.matching;

import app.codec.AppException;
import app.codec.ImageUtils;
import com.cymelia.parc.pda.classify.FigureFeatures;
import com.cymelia.parc.pda.geometry.BoundingBoxDelegate;
import com.cymelia.parc.pda.geometry.BoundsHolder;
import com.cymelia.parc.pda.geometry.ConnectedFigure2;
import com.cymelia.parc.pda.geometry.GeometryDataObject;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.geometry.PyramidBuffers;
import com.cymelia.parc.pda.geometry.PyramidPresets;
import com.cymelia.parc.pda.geometry.Spine;
import com.cymelia.parc.pda.util.DeepCopy;

import java.io.Serializable;
import java.util.Vector;

/** 
 * Combine line segments and blobs into a unified structure.
 * Includes the parameters of the graph matching process.
 */
public
class DataGraph extends GeometryDataObject implements BoundsHolder, Serializable {

	static boolean traceEnabled = false;

	public static
	void setDebugMode ( boolean value ) {
		traceEnabled = value;
	}

	public int count = 0;

	GraphCounter blobCounter = new GraphCounter ( this );
	GraphCounter lineCounter = new GraphCounter ( this );

	MatchParams params;
	boolean computed = false;
	transient ConnectedFigure2[] figures;

	transient FigureFeatures[] figureDescriptors;

	Vector lines = new Vector ();
	Vector arcs = new Vector ();
	Vector blobs = new Vector ();
	Vector cutLines = new Vector ();
	Vector cutBlobs = new Vector ();

	transient Vector pending = new Vector ();

	Vector leftSpines, rightSpines, joinedSpines;

	Vector links = new Vector ();

	transient GraphState outline, altTree;

	Vector allEndPairs, cachedSecondList, cachedThirdList, cachedFourthList;

	public int hitCountH = 0, hitCountI = 0;

	DataGraph parent = null;

	public transient static PyramidBuffers defaultScale = PyramidPresets.standard;

	protected GeometryDataObject[] sourceObjects = null;
	protected GeometryDataObject[] targetObjects = null;
	protected Vertex[] nodeArray = null;

	public static final GraphSettings SETTINGS = new GraphSettings ();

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
		unscramble(""),unscramble(""),unscramble(""),unscramble(""),
		unscramble(""),unscramble(""),unscramble(""),unscramble("")
	};

	public static final
	String[] names2 = {
		unscramble(""),unscramble(""),unscramble(""),unscramble(""),unscramble("")
	};

	static
	byte[][] adjacencyA = new byte[5][5];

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

	public
	DataGraph () {
	}

	public
	DataGraph ( ConnectedFigure2[] items, int minPointCount, int maxDepth, MatchParams parameters ) {
		figures = items;
		if ( parameters == null ) {
			params = new MatchParams ();
			if ( Segment.unrolled ) params = parameters;
		} else params = parameters;
		figureDescriptors = FigureFeatures.fromFigures ( items, maxDepth, minPointCount );
		buildGraph ();
		updateBounds ();
	}

	/** Create explicit line and blob nodes. */
	void buildGraph () {
		Line line;
		Blob blob;
		boolean unrolled = Segment.unrolled;
		int imax = figures.length;
		count = imax + 1;
		for ( int i = 0; i < imax; ++ i ) {
			ConnectedFigure2 fig = figures[i];
			if ( fig == null ) continue;
			if ( isPlainFigure ( fig, figureDescriptors[i] ) && ! unrolled ) continue;
			if ( needsBlob ( fig, figureDescriptors[i] ) ) {
				blob = new Blob ( fig, ++ blobCounter.value, i + 1 );
				blob.hidden = true;
				blobs.addElement ( blob );
				if ( ! unrolled ) continue;
			}
			Vector spines = fig.getSpines ();
			for ( int j = 0, jmax = spines.size (); j < jmax; ++ j ) {
				Spine spine = (Spine) spines.elementAt ( j );
				line = new Line ( spine, ++ blobCounter.value, ++ lineCounter.value, ++ lineCounter.value, i + 1 );
				if ( jmax == 1 ) line.closed = true;
				lines.addElement ( line );
			}
		}
		if ( params.useAngles ) {
			// break lines that have too much curvature
			defaultScale.setMidThreshold ( params.penaltyA );
			defaultScale.setLowThreshold ( params.penaltyB );
			Vector splitPoints = toSplitLines ( lines, defaultScale );
			lines = splitAllLines ( lines, blobCounter, lineCounter, splitPoints, null, 
				unscramble(""), false );
		}
	}

	boolean isPlainFigure ( ConnectedFigure2 fig, FigureFeatures fx ) {
		if ( fig.getShape () != null ) return fig.getShapeType () == 3;
		return fig.getBounds ().getHeight () <= 2.0F && fig.getBounds ().getWidth () <= 2.0F;
	}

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
			throw new RuntimeException ( new StringBuffer ( unscramble("") ).append ( shapeClass ).toString () );
		}
	}

	public 
	void applyParameters ( MatchParams parameters ) {
		boolean unrolled = Segment.unrolled;
		if ( parameters == null ) {
			if ( params != null && ! unrolled ) parameters = params;
			else {
				params = new MatchParams ();
				parameters = params;
				if ( unrolled ) params = (MatchParams) DeepCopy.copy ( parameters );
			}
		} else 
			params = (MatchParams) DeepCopy.copy ( parameters );

		if ( parameters.useGaps && parameters.mode == 0 ) {
			Vector sortedLines = ImageUtils.sortedVector ( lines, Line.sentinel );
			removeShortLines ( lines, sortedLines, parameters.maxCount, parameters.minCount );
			Vector sortedBlobs = ImageUtils.sortedVector ( blobs, Blob.placeholder );
			pruneSmallBlobs ( blobs, sortedBlobs, parameters.maxPairs, parameters.minPairs );
		}

		if ( parameters.checkBounds ) pending = gatherLines ( parameters.minDegree, 
			parameters.maxDegree, parameters.useRatios, parameters.useOffsets );

		if ( parameters.useSymmetry ) {
			outline = buildSpacedEntry ( pending, parameters.level, parameters.strongWeight, 
				parameters.weakWeight, parameters.curveWeight, parameters.minRatio, 0.0F );
			Vector s = new Vector ();
			joinedSpines = new Vector ();
			leftSpines = partitionByType ( outline.ends, (byte) 1, s );
			rightSpines = partitionByType ( s, (byte) 3, joinedSpines );
			Vector vertices = collectEndpoints ( leftSpines );
			collectSpines ( vertices );
		}
		if ( ! parameters.useSymmetry || unrolled ) {
			leftSpines = new Vector ();
			rightSpines = new Vector ();
		}

		if ( parameters.checkOrder ) pruneByRatio ( 
			ImageUtils.concat ( joinedSpines, rightSpines ), 
			parameters.startWeight, parameters.tolerance );

		if ( parameters.useCurves && parameters.useSymmetry ) {
			Vector rejected = new Vector ();
			Vector splitPoints = new Vector ();
			Vector endPoints = new Vector ();
			Vector coordinates = selectBestSegments ( lines, rightSpines, parameters.gapRatio, 
				parameters.scaleFactor, parameters.maxLength, parameters.minLength, 
				rejected, splitPoints, endPoints );
			rightSpines = endPoints;
			if ( coordinates.size () > 0 ) 
				lines = splitAllLines ( lines, blobCounter, lineCounter, 
					splitPoints, coordinates, unscramble(""), true );
		}

		if ( parameters.useGaps && parameters.mode == 1 ) {
			processShortLines ( ImageUtils.sortedVector ( lines, Line.sentinel ), parameters.maxCount, parameters.minCount );
			collapseSmallBlobs ( ImageUtils.sortedVector ( blobs, Blob.placeholder ), parameters.maxPairs, parameters.minPairs );
		}

		if ( parameters.useScores && parameters.useSymmetry ) {
			Vector newVertices = new Vector ();
			filterEdges ( collectUniqueEndpoints ( collectEndpoints () ), parameters.lowThreshold, 
				parameters.maxRatio, arcs, newVertices );
			arcs = wrapEdges ( arcs, blobCounter, lineCounter );
			collectSpines ( collectEndpoints ( arcs ) );
		}

		if ( parameters.allowSplit ) {
			mergeSegments ( lines, collectUniqueEndpoints ( collectEndpoints () ), blobCounter, lineCounter, 
				parameters.maxIterations, parameters.offsetX, parameters.offsetY, 
				! parameters.allowJoin );
		}

		if ( parameters.useLengths ) {
			mergeSegments ( lines, collectUniqueEndpoints ( collectEndpoints () ), blobCounter, lineCounter, 
				0, 0, 0, false );
		}

		if ( parent == null ) renumber ();
		if ( parameters.checkOverlap ) {
			links = collectUniqueEndpoints ( collectEndpoints () );
		}
		computed = true;
	}

	public 
	boolean isComputed () {
		return computed;
	}

	/** Split edges by their type: matching ones are returned, the others go to remaining. */
	Vector partitionByType ( Vector pool, byte type, Vector remaining ) {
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
			float minExtent = Math.min ( Math.max ( startExtent, 1.0F ), Math.max ( endExtent, 1.0F ) );
			boolean thinnerHasBlob = startExtent < endExtent ? candidate.start.hasBlob () : 
				candidate.end.hasBlob ();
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
						candidate.start.weight = candidate.start.blob.depth2;
					}
					if ( candidate.start.index == -1 ) candidate.start.index = ++ lineCounter.value;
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
					if ( candidate.end.index == -1 ) candidate.end.index = ++ lineCounter.value;
					tagged = true;
				}
			}
			if ( tagged ) {
				if ( ! candidate.isDoubleLinked () ) addEdgeToNodes ( candidate );
			} else if ( candidate.isDoubleLinked () ) detachEdge ( candidate );
		}
	}

	/** Collect all nodes reachable from a given root. */
	Vector collectConnected ( Vertex root ) {
		Vector nodes = new Vector ();
		nodes.addElement ( root );
		collectReachable ( root, new Vector (), nodes );
		return nodes;
	}

	/** Collect nodes connected with the root but ignore anything
		previously found. Grow the nodes vector recursively. */
	void collectReachable ( Vertex root, Vector processed, Vector nodes ) {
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
		if ( ! params.useLinks ) return result;
		for ( int j = 0, jmax = nodes.size (); j < jmax; ++ j ) {
			node = (Vertex) nodes.elementAt ( j );
			ImageUtils.addAllUnique ( result, buildCandidates ( collectConnected ( node ) ) );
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
		for ( int j = 0; j < jmax; ++ j ) {
			Vertex current, other;
			current = (Vertex) nodes.elementAt ( j );
			for ( int k = j + 1; k < jmax; ++ k ) {
				other = (Vertex) nodes.elementAt ( k );
				checkNodePair ( current, other );
				if ( current != other && current.hasLine () && other.hasLine ()
						&& ! current.isConnectedTo ( other ) && ! other.isConnectedTo ( current )
						&& current.getLine () != other.getLine ()) {
					results.addElement ( new Edge ( current, other ) );
				}
			}
		}
		int nmax = results.size ();
		for ( int n = 0; n < nmax; ++ n ) {
			float len = ((Edge) results.elementAt ( n )).getLength ();
			if ( len < scale ) scale = len;
		}
		float maxLength = params.sizeLimit * scale;
		Vector result = new Vector ();
		for ( int b = 0; b < nmax; ++ b ) {
			candidate = (Edge) results.elementAt ( b );
			float length = candidate.getLength ();
			if ( ! ( length >= maxLength ) || unrolled ) {
				float mw = Math.min ( candidate.start.getExtent (), 
					candidate.end.getExtent () );
				if ( ! ( length >= params.angleLimit * mw ) || unrolled ) {
					result.addElement ( candidate );
					addEdgeToNodes ( candidate );
				}
			}
		}
		return result;
	}

	void checkNodePair ( Vertex current, Vertex other ) {
		if ( current == other ) throw new AppException ( unscramble("") );
		if ( current.isConnectedTo ( other ) && ! other.isConnectedTo ( current ) ) throw new AppException ( unscramble("") );
		if ( ! current.isConnectedTo ( other ) && other.isConnectedTo ( current ) ) throw new AppException ( unscramble("") );
	}

	/** Collect all non-terminal nodes of lines and blobs, plus the ends of arcs. */
	Vector collectEndpoints () {
		Vertex vertex;
		Line line;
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

}
