/*
 * Groups figures and their curves into one matching unit, starting from a single figure whose
 * curves are copied, each paired with its owning figure, and flattened into one point list. The
 * pose is computed lazily from that list and cached. Child vertices and the edges that introduced
 * them are kept in parallel vectors, which splitCurves, collectNeighbors and the tagging methods
 * walk. Bounds queries and edits are forwarded to a BoundingBoxDelegate.
 */
package com.cymelia.parc.pda.matching;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.BoundingBoxDelegate;
import com.cymelia.parc.pda.geometry.BoundsHolder;
import com.cymelia.parc.pda.geometry.ConnectedFigure2;
import com.cymelia.parc.pda.geometry.CurveArray;
import com.cymelia.parc.pda.geometry.GeometryDataObject;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.geometry.Pose;

import app.codec.IntVector;

import java.io.Serializable;
import java.util.Vector;

// a blob is a set of figures (with vertex info)

public class Blob 
    extends GeometryDataObject
    implements 
	BoundsHolder,
	Serializable {

    Vector figures;
    Vector curves;
    /**
     * curveOwners.elementAt(i) is the figure that contributed curves.elementAt(i); both grow
     * together.
     */
    Vector curveOwners;

    public int index;
    int level;

    public Vector sources;
    /**
     * children and sources stay index-aligned: addChild appends a vertex and its edge as a pair.
     */
    public Vector children;
    public IntVector indexBits;
    
    /**
     * Filled once in the constructor from curves; getPose reads it only on its first call.
     */
    DList points;
    Pose pose;
    public String label; // visual label
    public boolean hidden;

    public boolean locked;

    public static final BlobComparator placeholder;

    static {
	placeholder =  new BlobComparator();
    }

    /**
     * Starts with one 0; setIndex appends each new tag rather than replacing.
     */
    IntVector flags;

    int depth2;

    public Blob(ConnectedFigure2 figure, int index_, int depth_) { 
	super();

	// set up vectors
	figures = new Vector();
	curves = new Vector();
	curveOwners = new Vector();

	figures.addElement(figure);
	Vector temp = figure.getCurves();
	int i = 0, p = temp.size();
	while (i < p) {
	    curves.addElement(temp.elementAt(i));
	    curveOwners.addElement(figure);
	    i++;
	}

	level = 1;

	// copy the saved index
	index = index_;

	// set depth
	depth2 = depth_;

	sources = new Vector();
	children = new Vector();
	indexBits = null;

	// Must run after curves is filled, since the point list is read from it.
	points = toPointList(curves);

	label = null;
	hidden = false;
	locked = false;

	bounds = new BoundingBoxDelegate(figure);

	// flags start with a single 0 entry
	flags = new IntVector(1);
	flags.addElement(0);
    }

    // our points as a dlist
    DList toPointList(Vector curves) {
	DList list = new DList();
	Vector curves_ = curves;
	int j = 0, q = curves_.size();
	while (j < q) {
	    Point[] points_ = ((CurveArray)curves_.elementAt(j)).getPoints();
	    int k = 0, h = points_.length;
	    while (k < h) {
		list.add(points_[k++]);
	    }
	    j++;
	}
	return list;
    }

    public Point getOrigin() {
	return getPose();
    }

    public Pose getPose() {
	if (pose == null) {
	    pose = Pose.fromPath(points);
	}
	return pose;
    }

    public float getRotation() {
	// The rotation is the cached pose's getLength value, which also drives compareByRank.
	return getPose().getLength();
    }

    public float getTotalLength() {
	int i = 0, p = curves.size();
	if (p == 1) {
	    return ((CurveArray)curves.elementAt(0)).getLength();
	}
	else {
	    float len = 0;
	    while (i < p) {
		len += ((CurveArray)curves.elementAt(i)).getLength();
		i++;
	    }
	    return len;
	}
    }

    public IntVector getIndexBits() {
	if (indexBits == null) {
	    indexBits = new IntVector(1);
	    indexBits.addElement(index);
	}
	return indexBits;
    }

    // true when none of a's indexes appears among b's indexes
    static boolean sameIndexes(Blob a, Blob b) {
	IntVector abits = a.getIndexBits();
	IntVector bbits = b.getIndexBits();
	int i = 0,  p = abits.size();
	while (i < p) {
	    int index = abits.elementAt(i);
	    // Any shared index ends the check: a with {3} and b with {5, 3} gives false.
	    if (bbits.indexOf(index, 0) >= 0) {
		return false;
	    }
	    i++;
	}
	return true;
    }

    // tag them all
    public void setIndex(int index_) {
	// The index field is left unchanged; the tag goes to flags and to every child's initFlags.
	flags.addElement(index_);
	int i = 0, p = children.size();
	while (i < p) {
	    Vertex child = ((Vertex)children.elementAt(i));
	    child.initFlags(index_);
	    i++;
	}
    }

    public void addChild(Vertex child, Edge edge) {
	// A child already present is ignored and keeps its first edge.
	int where = children.indexOf(child);
	if (where < 0) {
	    children.addElement(child);
	    sources.addElement(edge);
	    child.frozen = true;
	}
    }

    public int childCount () {
	return children.size();
    }

    public Vector getFigures() {
	return figures;
    }

    public Vector getCurves() {
	return curves;
    }

    public Vector getChildren() {
	return children;
    }

    public Vertex getChild(int i) {
	return (Vertex)children.elementAt(i);
    }
    
    public IntVector collectIndices () {
	IntVector indices = new IntVector();
	int i = 0, p = children.size();
	while (i < p) {
	    indices.addElement(((Vertex)children.elementAt(i)).index);
	    i++;
	}
	return indices;
    }
    
    public int compareByRank (Blob other) {
	float me = getRotation();
	float him = other.getRotation();
	// Equal values, and NaN on either side, fall through to 0.
	if (me > him) {
	    return 1;
	} else {
	    if (me < him) {
		return -1;
	    } else {
		return 0;
	    }
	}
    }
    

    // place a vertex every rank points along each curve; a curve shorter
    // than twice the rank gets a single vertex at its middle
    public Vector splitCurves (int rank) {
	Vector vertices = new Vector();
	int i = 0, p = curves.size();
	while (i < p) {
	    Point[] points = ((CurveArray)curves.elementAt(i)).getPoints();
	    int q = points.length;
	    // With rank 10, a 15-point curve gets one vertex at point 7 with step 0; a 35-point curve
	    // gets vertices at points 10 and 20 with steps 1 and 2, since 30 is not below 35 minus 10.
	    if (q < rank *2) {
		Vertex vertex = 
		  new Vertex(points[q /2], -1, this, (q /2),0, depth2, (byte) 4, i);
		vertex.rank = rank;
		vertex.flagged = true;
		vertices.addElement(vertex);
		i++;
		continue;
	    }
	    int j = rank, k = 1;

	    while (j < q-rank) {
		Vertex vertex = 
		  new Vertex(points[j], -1, this, j, k, depth2, (byte) 4, i);
		vertex.rank = rank;
		vertex.flagged = true;
		vertices.addElement(vertex);
		j += rank;
		k++;
	    }
	    i++;
	}
	// stuff vertices in a vector
	return vertices;
    }

    // collect neighbors up to the given depth
    public void collectNeighbors(int depth, Vector neighbors) {
	// The blob is added before the depth test, so depth 0 yields only itself; depth 2 passes 1 to
	// each child's propagate.
	neighbors.addElement(this);
	if (depth <= 0) return;
	int i = 0, p = children.size();
	depth--;
	while (i < p) {
	    Vertex child = (Vertex) children.elementAt(i++);
	    child.propagate(depth, neighbors);
	}
    }
    
    // forward the bounds holder interface
    protected BoundingBoxDelegate bounds;
    
    public float red() {return bounds.red();}
    public void setLeft(float value) {bounds.setLeft(value);}
    public float green() {return bounds.green();}
    public void setTop(float value) {bounds.setTop(value);}
    public float blue() {return bounds.blue();}
    public void setRight(float value) {bounds.setRight(value);}
    public float alpha() {return bounds.alpha();}
    public void setBottom(float value) {bounds.setBottom(value);}
    
    public BoundingBoxDelegate getBoundingBox() {
	return bounds;
    }

    public float measure(int A, int B) {return bounds.measure(A,B);}
    public float getWidth() {return bounds.getWidth();}
    public float getHeight() {return bounds.getHeight();}

    public void addPoint(float x, float y) {
	// Coordinates are rounded before use, so 10.6 becomes 11 for the figures, children and bounds
	// alike.
	x = Math.round(x);
	y = Math.round(y);
	translateAll(figures, x, y);
	translateAll(children, x, y);
	shiftBounds(x, y);
    }

    private void shiftBounds(float x, float y) {
	// reset the bbox
	float w = getWidth();
	float h = getHeight();
	setLeft(x);  setTop(y);
	setRight(x+w);  setBottom(y+h);
    }

    // pose of the first curve
    public Pose getCurvePose() {
	// Uses the first curve only; elementAt throws when the blob has no curves.
	return (((CurveArray)curves.elementAt(0))).getPose();
    }
    
    // force to terminal everybody
    public void flagAllChildren() {
	int i = 0, p = children.size();
	while (i < p) {
	    Vertex child = (Vertex) children.elementAt(i++);
	    child.terminal = true;
	}
    }
}
