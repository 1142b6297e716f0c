/*
 * Routes model nodes to per-type visit overloads and keeps a registry of the active visitor for
 * each thread. accept and visit(Node2) compare a node's runtime class with Class objects that the
 * static initializer loads by name through decrypt. They then cast the node and call the matching
 * overload, passing the two long arguments through unchanged. Every overload here declines through
 * fail, so a subclass has to override the overloads for the nodes it handles, and it must
 * implement setEnabled and logMessage. The static enable, disable and log act on whatever visitor
 * current() finds for the calling thread, first by the thread and then by its thread group, so
 * setCurrent or setCurrentFor must run beforehand.
 */
package com.cymelia.parc.pda.render;

import com.cymelia.parc.pda.clustering.BitmapObjectWordCluster;
import com.cymelia.parc.pda.clustering.ClusterablePoint;
import com.cymelia.parc.pda.geometry.Arc;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.geometry.BoundingBoxDelegate;
import com.cymelia.parc.pda.geometry.Circle;
import com.cymelia.parc.pda.geometry.ConnectedFigure2;
import com.cymelia.parc.pda.geometry.CornerPoint;
import com.cymelia.parc.pda.geometry.CurveArray;
import com.cymelia.parc.pda.geometry.EdgeLinkMCCCCurveArray;
import com.cymelia.parc.pda.geometry.GeometryDataObject;
import com.cymelia.parc.pda.geometry.Junction;
import com.cymelia.parc.pda.geometry.LSegment;
import com.cymelia.parc.pda.geometry.LineSegment;
import com.cymelia.parc.pda.geometry.MCCCCurveArray;
import com.cymelia.parc.pda.geometry.OrientedPoint;
import com.cymelia.parc.pda.geometry.Path;
import com.cymelia.parc.pda.geometry.PenPath;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.geometry.Polygon;
import com.cymelia.parc.pda.geometry.Pose;
import com.cymelia.parc.pda.geometry.RiverPoint;
import com.cymelia.parc.pda.geometry.Spine;
import com.cymelia.parc.pda.gui.customizer.scanscribe_02.RotateScaleDragRectangle;
import com.cymelia.parc.pda.matching.Blob;
import com.cymelia.parc.pda.matching.DataGraph;
import com.cymelia.parc.pda.matching.EndPair;
import com.cymelia.parc.pda.matching.Grouping;
import com.cymelia.parc.pda.matching.Line;
import com.cymelia.parc.pda.matching.Match;
import com.cymelia.parc.pda.matching.MatchElement;
import com.cymelia.parc.pda.model.Node2;
import com.cymelia.parc.pda.graphics.RufBlob;
import com.cymelia.parc.pda.graphics.RufStroke;
import com.cymelia.parc.pda.relations.Link;
import com.cymelia.parc.pda.render.errors.TaskException;
import com.cymelia.parc.pda.tokens.BORiver;
import com.cymelia.parc.pda.tokens.BasicToken;
import com.cymelia.parc.pda.tokens.BitmapObject;
import com.cymelia.parc.pda.tokens.ClosedPathObject;
import com.cymelia.parc.pda.tokens.CurvilinearObject;
import com.cymelia.parc.pda.tokens.ExtendedEdge;
import com.cymelia.parc.pda.tokens.ExtendedHalfEdge;
import com.cymelia.parc.pda.tokens.FlowFieldObject;
import com.cymelia.parc.pda.tokens.PenDot;
import com.cymelia.parc.pda.tokens.PenStroke;
import com.cymelia.parc.pda.tokens.River;
import com.cymelia.parc.pda.tokens.SimpleEndToken;
import com.cymelia.parc.pda.tokens.TextStringBitmapObject;
import com.cymelia.parc.pda.tokens.TokenSet;
import com.cymelia.parc.pda.tokens.VoronoiRidgeSegment;
import com.cymelia.parc.pda.tokens.graphicObjects.PolygonGraphicObject;
import com.cymelia.parc.pda.tokens.graphicObjects.SelectionRectangle;
import com.cymelia.parc.pda.tokens.graphicObjects.SimpleRectangleGraphicObject;
import com.cymelia.parc.pda.util.Logger;

import java.util.Hashtable;

/**
 * Holds no instance state of its own; the dispatch Class fields and the thread registry are
 * static, so every subclass and every thread shares them.
 */
public abstract class ObjectVisitor {

	/**
	 * Maps Thread and ThreadGroup objects to the visitor registered for them; both kinds of key
	 * share this one table, and current() tries the thread key before the group key.
	 */
	private final static Hashtable threadVisitors = new Hashtable(8);

	/**
	 * Filled by initClasses and compared by identity against node.getClass() in visit(Node2); a
	 * field left null because loading stopped early can never equal a real class, so nodes of that
	 * class fall through to the final fail.
	 */
	static Class geometryDataObjectClass;
	static Class arcClass;
	static Class boundingBoxClass;
	static Class circleClass;
	static Class pathClass;
	static Class polygonClass;
	static Class pointClass;
	static Class pointAltClass;
	static Class pointAltClass2;
	static Class clusterablePointClass;
	static Class orientedPointClass;
	static Class riverPointClass;
	static Class curveArrayClass;
	static Class spineClass;
	static Class mcccCurveArrayClass;
	static Class edgeLinkMcccCurveArrayClass;
	static Class connectedFigureClass;
	static Class junctionClass;
	static Class cornerPointClass;
	static Class lSegmentClass;
	static Class lineSegmentClass;
	static Class bitmapClass;
	static Class bitmapObjectClass;
	static Class bitmapObjectAltClass;
	static Class textStringBitmapObjectClass;
	static Class flowFieldObjectClass;
	static Class extendedEdgeClass;
	static Class extendedHalfEdgeClass;
	static Class bitmapObjectWordClusterClass;
	static Class simpleRectangleGraphicObjectClass;
	static Class poseClass;
	static Class polygonGraphicObjectClass;
	static Class polygonGraphicObjectAltClass;
	static Class basicTokenClass;
	static Class curvilinearObjectClass;
	static Class riverClass;
	static Class boRiverClass;
	static Class curvilinearObjectAltClass;
	static Class voronoiRidgeSegmentClass;
	static Class closedPathObjectClass;
	static Class simpleEndTokenClass;
	static Class penPathClass;
	static Class penPointClass;
	static Class penStrokeClass;
	static Class penDotClass;
	static Class selectionRectangleClass;
	static Class rotateScaleDragRectangleClass;
	static Class rsDragRectangleElementClass;

	/**
	 * Classes tested after the token and pen classes in visit(Node2); nodes matching them are cast
	 * to the imported matching types.
	 */
	static Class matchClass;
	static Class matchElementClass;
	static Class dataGraphClass;
	static Class groupingClass;
	static Class lineClass;
	static Class blobClass;
	static Class endPairClass;

	/**
	 * Compared in visit(Node2) against nodes that are then cast to the matching2 types, which are
	 * separate classes from the imported matching types of the same simple names; the casts keep
	 * overload selection for the two families apart.
	 */
	static Class match2Class;
	static Class matchElement2Class;
	static Class dataGraph2Class;
	static Class grouping2Class;
	static Class line2Class;
	static Class blob2Class;
	
	/**
	 * Tested last in visit(Node2), just before the unknown-class failure.
	 */
	static Class rufBlobClass;
	static Class rufStrokeClass;

	static {
		// Runs once when the class is initialised, so every Class field is set, or left null,
		// before the first dispatch can read it.
		initClasses();
	}

	/**
	 * Default for each typed overload: it builds a text with decrypt and hands it to fail, which
	 * never returns normally, so this return never yields a value. An override handles the node
	 * and returns whatever result it chooses.
	 */
	public Object visit(RufBlob rufBlob, long allTextLine, long dimStart) throws TaskException {
		String s=decrypt("");

		return fail(s);
	}
	
	/**
	 * visit(Node2) reaches this overload only when the node's class equals rufStrokeClass exactly.
	 */
	public Object visit(RufStroke rufStroke, long allTextLine, long dimStart) throws TaskException {
		String s=decrypt("");

		return fail(s);
	}
	
	/**
	 * From visit(Node2) this runs only on an exact match with geometryDataObjectClass, not for
	 * subclasses of GeometryDataObject; each of those needs its own field and test.
	 */
	public Object visit(GeometryDataObject geometryDataObject, long allTextLine, long dimStart) throws TaskException {
		String s=decrypt("");

		return fail(s);
	}
	
    public Object visit( Arc arc, long allTextLine, long dimStart ) throws TaskException
    {
        String s=decrypt("");
 
        return fail(s);

    }

    /**
     * Selected when the node's class equals boundingBoxClass; the cast to BoundingBoxDelegate only
     * chooses this overload and does not change the node.
     */
    public Object visit( BoundingBoxDelegate boundingBoxDelegate, long allTextLine, long dimStart ) throws TaskException
    {
        String s=decrypt("");
 
        return fail(s);

    }

    public Object visit( Circle circle, long allTextLine, long dimStart ) throws TaskException
    {
        String s=decrypt("");
 
        return fail(s);

    }

    public Object visit( Path path, long allTextLine, long dimStart ) throws TaskException
    {
        String s=decrypt("");
 
        return fail(s);

    }

    public Object visit( Polygon polygon, long allTextLine, long dimStart ) throws TaskException
    {

        String s=decrypt("");
 
        return fail(s);
    }

    /**
     * pointClass, pointAltClass, pointAltClass2 and penPointClass all cast to Point and land here,
     * so an override must cope with every runtime class those four fields can hold.
     */
    public Object visit( Point point, long allTextLine, long dimStart ) throws TaskException
    {
        String s=decrypt("");
 
        return fail(s);

    }

    /**
     * Java fixes the overload at compile time from the cast in visit(Node2), so this one runs for
     * nodes whose class equals clusterablePointClass, whatever supertypes they may share with
     * visit(Point).
     */
    public Object visit( ClusterablePoint point, long allTextLine, long dimStart ) throws TaskException
    {
        String s=decrypt("");
 
        return fail(s);

    }

    public Object visit( OrientedPoint point, long allTextLine, long dimStart ) throws TaskException
    {
        String s=decrypt("");
 
        return fail(s);

    }

    /**
     * Reached only for nodes whose class equals riverPointClass.
     */
    public Object visit( RiverPoint point, long allTextLine, long dimStart ) throws TaskException
    {
        String s=decrypt("");
 
        return fail(s);

    }

    public Object visit( CurveArray curveArray, long allTextLine, long dimStart ) throws TaskException
    {
        String s=decrypt("");
 
        return fail(s);

    }

    public Object visit( Spine spine, long allTextLine, long dimStart ) throws TaskException
    {
        String s=decrypt("");
 
        return fail(s);

    }

    public Object visit( MCCCCurveArray mcccCurveArray, long allTextLine, long dimStart ) throws TaskException
    {
        String s=decrypt("");
 
        return fail(s);

    }

    public Object visit( EdgeLinkMCCCCurveArray edgeLinkMcccCurveArray, long allTextLine, long dimStart ) throws TaskException
    {
        String s=decrypt("");
 
        return fail(s);

    }

    public Object visit( ConnectedFigure2 connectedFigure2, long allTextLine, long dimStart ) throws TaskException
    {
        String s=decrypt("");
 
        return fail(s);

    }

    public Object visit( Junction junction, long allTextLine, long dimStart ) throws TaskException
    {
        String s=decrypt("");
 
        return fail(s);

    }

    public Object visit( CornerPoint cornerPoint, long allTextLine, long dimStart ) throws TaskException
    {
        String s=decrypt("");
 
        return fail(s);

    }

    public Object visit( LSegment lSegment, long allTextLine, long dimStart ) throws TaskException
    {
        String s=decrypt("");
 
        return fail(s);

    }

    public Object visit( LineSegment lineSegment, long allTextLine, long dimStart ) throws TaskException
    {
        String s=decrypt("");
 
        return fail(s);

    }

    /**
     * Bitmap is the first exact-class test in visit(Node2), so a Bitmap node is routed after a
     * single comparison.
     */
    public Object visit( Bitmap bitmap, long allTextLine, long dimStart ) throws TaskException
    {
        String s=decrypt("");
 
        return fail(s);

    }

    /**
     * Both bitmapObjectClass and bitmapObjectAltClass cast to BitmapObject and arrive here.
     */
    public Object visit( BitmapObject bitmapObject, long allTextLine, long dimStart ) throws TaskException
    {
        String s=decrypt("");
 
        return fail(s);

    }

    /**
     * Because dispatch compares classes by identity, the position of this test relative to the
     * BitmapObject tests does not affect which overload a node reaches.
     */
    public Object visit( TextStringBitmapObject textStringBitmapObject, long allTextLine, long dimStart ) throws TaskException
    {
        String s=decrypt("");
 
        return fail(s);

    }

    public Object visit( FlowFieldObject flowFieldObject, long allTextLine, long dimStart ) throws TaskException
    {
        String s=decrypt("");
 
        return fail(s);

    }

    public Object visit( ExtendedEdge extendedEdge, long allTextLine, long dimStart ) throws TaskException
    {
        String s=decrypt("");
 
        return fail(s);

    }

    public Object visit( ExtendedHalfEdge extendedHalfEdge, long allTextLine, long dimStart ) throws TaskException
    {
        String s=decrypt("");
 
        return fail(s);

    }

    public Object visit( BitmapObjectWordCluster bitmapObjectWordCluster, long allTextLine, long dimStart ) throws TaskException
    {
        String s=decrypt("");
 
        return fail(s);

    }

    public Object visit( SimpleRectangleGraphicObject simpleRectangleGraphicObject, long allTextLine, long dimStart ) throws TaskException
    {
        String s=decrypt("");
 
        return fail(s);

    }

    /**
     * PenPath is the first of the pen tests in visit(Node2), and those run only after the Link
     * instanceof test has failed.
     */
    public Object visit( PenPath penPath, long allTextLine, long dimStart ) throws TaskException
    {
        String s=decrypt("");
 
        return fail(s);

    }

    /**
     * Tested after the TokenSet instanceof check, so visit(Node2) reaches this overload only for a
     * node that is not a TokenSet.
     */
    public Object visit( SelectionRectangle selectionRectangle, long allTextLine, long dimStart ) throws TaskException
    {
        String s=decrypt("");
 
        return fail(s);

    }

    public Object visit( RotateScaleDragRectangle RotateScaleDragRectangle, long allTextLine, long dimStart ) throws TaskException
    {
        String s=decrypt("");
 
        return fail(s);

    }

    /**
     * Takes the nested element type; its test sits directly after the one for the enclosing
     * rectangle type.
     */
    public Object visit( RotateScaleDragRectangle.RSDragRectangleElement rSDragRectangleElement, long allTextLine, long dimStart ) throws TaskException
    {
        String s=decrypt("");
 
        return fail(s);

    }

    /**
     * Overloads for the imported matching types; the matching2 overloads below are written with
     * fully qualified names because their simple names are the same.
     */
    public Object visit( Match match, long allTextLine, long dimStart ) throws TaskException
    {
        String s=decrypt("");
 
        return fail(s);

    }

    public Object visit( MatchElement matchElement, long allTextLine, long dimStart ) throws TaskException
    {
        String s=decrypt("");
 
        return fail(s);

    }

    public Object visit( DataGraph dataGraph, long allTextLine, long dimStart ) throws TaskException
    {
        String s=decrypt("");
 
        return fail(s);

    }

    public Object visit( Grouping grouping, long allTextLine, long dimStart ) throws TaskException
    {
        String s=decrypt("");
 
        return fail(s);

    }

    public Object visit( Line line, long allTextLine, long dimStart ) throws TaskException
    {
        String s=decrypt("");
 
        return fail(s);

    }
    public Object visit( Blob blob, long allTextLine, long dimStart ) throws TaskException
    {
        String s=decrypt("");
 
        return fail(s);

    }
    public Object visit( EndPair endPair, long allTextLine, long dimStart ) throws TaskException
    {
        String s=decrypt("");
 
        return fail(s);

    }

    /**
     * First matching2 overload; visit(Node2) reaches it through match2Class.
     */
    public Object visit( com.cymelia.parc.pda.matching2.Match match2, long allTextLine, long dimStart ) throws TaskException
    {
        String s=decrypt("");
 
        return fail(s);

    }

    public Object visit( com.cymelia.parc.pda.matching2.MatchElement match2Element, long allTextLine, long dimStart ) throws TaskException
    {
        String s=decrypt("");
 
        return fail(s);

    }

    public Object visit( com.cymelia.parc.pda.matching2.DataGraph dataGraph2, long allTextLine, long dimStart ) throws TaskException
    {
        String s=decrypt("");
 
        return fail(s);

    }

    public Object visit( com.cymelia.parc.pda.matching2.Grouping grouping2, long allTextLine, long dimStart ) throws TaskException
    {
        String s=decrypt("");
 
        return fail(s);

    }

    public Object visit( com.cymelia.parc.pda.matching2.Line line2, long allTextLine, long dimStart ) throws TaskException
    {
        String s=decrypt("");
 
        return fail(s);

    }

    public Object visit( com.cymelia.parc.pda.matching2.Blob blob2, long allTextLine, long dimStart ) throws TaskException
    {
        String s=decrypt("");
 
        return fail(s);

    }

    public Object visit( Pose pose, long allTextLine, long dimStart ) throws TaskException
    {
        String s=decrypt("");
 
        return fail(s);

    }

    /**
     * Both polygonGraphicObjectClass and polygonGraphicObjectAltClass cast to PolygonGraphicObject
     * and land here.
     */
    public Object visit( PolygonGraphicObject polygonGraphicObject, long allTextLine, long dimStart ) throws TaskException
    {
        String s=decrypt("");
 
        return fail(s);

    }

    public Object visit( BasicToken basicToken, long allTextLine, long dimStart ) throws TaskException
    {
        String s=decrypt("");
 
        return fail(s);

    }
    /**
     * Both curvilinearObjectClass and curvilinearObjectAltClass cast to CurvilinearObject and land
     * here.
     */
    public Object visit( CurvilinearObject curvilinearObject, long allTextLine, long dimStart ) throws TaskException
    {
        String s=decrypt("");
 
        return fail(s);

    }
    public Object visit( River river, long allTextLine, long dimStart ) throws TaskException
    {
        String s=decrypt("");
 
        return fail(s);

    }
    /**
     * Since visit(Node2) matches classes exactly, a node whose class equals boRiverClass comes
     * here and never to visit(River), and a node matching riverClass never comes here.
     */
    public Object visit( BORiver boRiver, long allTextLine, long dimStart ) throws TaskException
    {
        String s=decrypt("");
 
        return fail(s);

    }
    public Object visit( VoronoiRidgeSegment voronoiRidgeSegment, long allTextLine, long dimStart ) throws TaskException
    {
        String s=decrypt("");
 
        return fail(s);

    }
    public Object visit( ClosedPathObject closedPathObject, long allTextLine, long dimStart ) throws TaskException
    {
        String s=decrypt("");
 
        return fail(s);

    }
    public Object visit( SimpleEndToken simpleEndToken, long allTextLine, long dimStart ) throws TaskException
    {
        String s=decrypt("");
 
        return fail(s);

    }
    /**
     * Reached for TokenSet and all its subclasses, because visit(Node2) tests it with instanceof
     * ahead of the selection-rectangle, geometry, token, pen and matching tests.
     */
    public Object visit( TokenSet tokenSet, long allTextLine, long dimStart ) throws TaskException
    {
        String s=decrypt("");
 
        return fail(s);

    }
    /**
     * Reached for Link and its subclasses by instanceof, but only when no earlier test in
     * visit(Node2), including the TokenSet test, has matched.
     */
    public Object visit( Link link, long allTextLine, long dimStart ) throws TaskException
    {
        String s=decrypt("");
 
        return fail(s);

    }
    /**
     * Reached only for nodes whose class equals penStrokeClass.
     */
    public Object visit( PenStroke penStroke, long allTextLine, long dimStart ) throws TaskException
    {
        String s=decrypt("");
 
        return fail(s);

    }

	
    /**
     * Dispatches the node to the visit method that matches its exact runtime
     * class; token sets and links are also matched by subclass.
     * 
     * @param node
     *                the node to dispatch; an unknown class makes the visit fail.
     */
    public Object visit(com.cymelia.parc.pda.model.Node2 node,
                        long allTextLine,
                        long dimStart)
            throws TaskException {
        // The class is read once here; a null node throws NullPointerException at this call,
        // before any test. Every == test below matches only the exact runtime class.
        Class nodeClass = node.getClass();
        if (nodeClass == bitmapClass)
            return visit(((Bitmap) node),
                    allTextLine,
                    dimStart);
        if (nodeClass == bitmapObjectClass)
            return visit(((BitmapObject) node),
                    allTextLine,
                    dimStart);
        if (nodeClass == bitmapObjectAltClass)
            return visit(((BitmapObject) node),
                    allTextLine,
                    dimStart);
        if (nodeClass == textStringBitmapObjectClass)
            return visit(((TextStringBitmapObject) node),
                    allTextLine,
                    dimStart);
        if (nodeClass == flowFieldObjectClass)
            return visit(((FlowFieldObject) node),
                    allTextLine,
                    dimStart);
        if (nodeClass == extendedEdgeClass)
            return visit(((ExtendedEdge) node),
                    allTextLine,
                    dimStart);
        if (nodeClass == extendedHalfEdgeClass)
            return visit(((ExtendedHalfEdge) node),
                    allTextLine,
                    dimStart);
        if (nodeClass == bitmapObjectWordClusterClass)
            return visit(((BitmapObjectWordCluster) node),
                    allTextLine,
                    dimStart);
        if (nodeClass == simpleRectangleGraphicObjectClass)
            return visit(((SimpleRectangleGraphicObject) node),
                    allTextLine,
                    dimStart);
        // Unlike its neighbours this is an instanceof test, so any TokenSet subclass is caught
        // here. A TokenSet whose class also equals one of the later fields, such as
        // selectionRectangleClass, still goes to visit(TokenSet).
        if (node instanceof com.cymelia.parc.pda.tokens.TokenSet)
            return visit(((com.cymelia.parc.pda.tokens.TokenSet) node),
                    allTextLine,
                    dimStart);
        if (nodeClass == selectionRectangleClass)
            return visit(((SelectionRectangle) node),
                    allTextLine,
                    dimStart);
        if (nodeClass == rotateScaleDragRectangleClass)
            return visit(((RotateScaleDragRectangle) node),
                    allTextLine,
                    dimStart);
        if (nodeClass == rsDragRectangleElementClass)
            return visit(((RotateScaleDragRectangle.RSDragRectangleElement) node),
                    allTextLine,
                    dimStart);
        // From here on come the geometry classes; all are exact-class tests, so their order among
        // themselves does not change the outcome.
        if (nodeClass == geometryDataObjectClass)
            return visit(((GeometryDataObject) node),
                    allTextLine,
                    dimStart);
        if (nodeClass == arcClass)
            return visit(((Arc) node),
                    allTextLine,
                    dimStart);
        if (nodeClass == boundingBoxClass)
            return visit(((BoundingBoxDelegate) node),
                    allTextLine,
                    dimStart);
        if (nodeClass == circleClass)
            return visit(((Circle) node),
                    allTextLine,
                    dimStart);
        if (nodeClass == pathClass)
            return visit(((Path) node),
                    allTextLine,
                    dimStart);
        if (nodeClass == polygonClass)
            return visit(((Polygon) node),
                    allTextLine,
                    dimStart);
        // Each of the three point fields casts to Point; the cast only picks the overload at
        // compile time.
        if (nodeClass == pointClass)
            return visit(((Point) node),
                    allTextLine,
                    dimStart);
        if (nodeClass == pointAltClass)
            return visit(((Point) node),
                    allTextLine,
                    dimStart);
        if (nodeClass == pointAltClass2)
            return visit(((Point) node),
                    allTextLine,
                    dimStart);
        if (nodeClass == clusterablePointClass)
            return visit(((ClusterablePoint) node),
                    allTextLine,
                    dimStart);
        if (nodeClass == orientedPointClass)
            return visit(((OrientedPoint) node),
                    allTextLine,
                    dimStart);
        if (nodeClass == riverPointClass)
            return visit(((RiverPoint) node),
                    allTextLine,
                    dimStart);
        if (nodeClass == curveArrayClass)
            return visit(((CurveArray) node),
                    allTextLine,
                    dimStart);
        if (nodeClass == spineClass)
            return visit(((Spine) node),
                    allTextLine,
                    dimStart);
        if (nodeClass == mcccCurveArrayClass)
            return visit(((MCCCCurveArray) node),
                    allTextLine,
                    dimStart);
        if (nodeClass == edgeLinkMcccCurveArrayClass)
            return visit(((EdgeLinkMCCCCurveArray) node),
                    allTextLine,
                    dimStart);
        if (nodeClass == connectedFigureClass)
            return visit(((ConnectedFigure2) node),
                    allTextLine,
                    dimStart);
        if (nodeClass == junctionClass)
            return visit(((Junction) node),
                    allTextLine,
                    dimStart);
        if (nodeClass == cornerPointClass)
            return visit(((CornerPoint) node),
                    allTextLine,
                    dimStart);
        if (nodeClass == lSegmentClass)
            return visit(((LSegment) node),
                    allTextLine,
                    dimStart);
        if (nodeClass == lineSegmentClass)
            return visit(((LineSegment) node),
                    allTextLine,
                    dimStart);
        if (nodeClass == poseClass)
            return visit(((Pose) node),
                    allTextLine,
                    dimStart);
        if (nodeClass == polygonGraphicObjectClass)
            return visit(((PolygonGraphicObject) node),
                    allTextLine,
                    dimStart);
        if (nodeClass == polygonGraphicObjectAltClass)
            return visit(((PolygonGraphicObject) node),
                    allTextLine,
                    dimStart);
        if (nodeClass == basicTokenClass)
            return visit(((BasicToken) node),
                    allTextLine,
                    dimStart);
        if (nodeClass == curvilinearObjectClass)
            return visit(((CurvilinearObject) node),
                    allTextLine,
                    dimStart);
        if (nodeClass == riverClass)
            return visit(((River) node),
                    allTextLine,
                    dimStart);
        if (nodeClass == boRiverClass)
            return visit((BORiver) node,
                    allTextLine,
                    dimStart);
        if (nodeClass == curvilinearObjectAltClass)
            return visit(((CurvilinearObject) node),
                    allTextLine,
                    dimStart);
        if (nodeClass == voronoiRidgeSegmentClass)
            return visit(((VoronoiRidgeSegment) node),
                    allTextLine,
                    dimStart);
        if (nodeClass == closedPathObjectClass)
            return visit(((ClosedPathObject) node),
                    allTextLine,
                    dimStart);
        if (nodeClass == simpleEndTokenClass)
            return visit(((SimpleEndToken) node),
                    allTextLine,
                    dimStart);
        // The second instanceof test: Link and every subclass match, after all exact-class tests
        // above have failed.
        if (node instanceof com.cymelia.parc.pda.relations.Link)
            return visit((Link) node,
                    allTextLine,
                    dimStart);

        // PenStroke stuff
        if (nodeClass == penPathClass)
            return visit(((PenPath) node),
                    allTextLine,
                    dimStart);
        // Pen points reuse the general Point overload rather than having one of their own.
        if (nodeClass == penPointClass) {
            return visit(((Point) node),
                    allTextLine,
                    dimStart);
        }
        if (nodeClass == penStrokeClass)
            return visit(((PenStroke) node),
                    allTextLine,
                    dimStart);
        // A PenDot itself is never passed on; the result of its getPenPoint() is visited instead.
        // The overload is chosen from that method's declared return type, not from the class the
        // point has at run time.
        if (nodeClass == penDotClass)
            return visit(((PenDot) node).getPenPoint(),
                    allTextLine,
                    dimStart);

        // Now some matching objects need to be handled
        if (nodeClass == matchClass)
            return visit(((Match) node),
                    allTextLine,
                    dimStart);
        if (nodeClass == matchElementClass)
            return visit(((MatchElement) node),
                    allTextLine,
                    dimStart);
        if (nodeClass == dataGraphClass)
            return visit(((DataGraph) node),
                    allTextLine,
                    dimStart);
        if (nodeClass == groupingClass)
            return visit(((Grouping) node),
                    allTextLine,
                    dimStart);
        if (nodeClass == lineClass)
            return visit(((Line) node),
                    allTextLine,
                    dimStart);
        if (nodeClass == blobClass)
            return visit(((Blob) node),
                    allTextLine,
                    dimStart);
        if (nodeClass == endPairClass)
            return visit(((EndPair) node),
                    allTextLine,
                    dimStart);

        // Now some matching2 objects need to be handled
        if (nodeClass == match2Class)
            return visit(((com.cymelia.parc.pda.matching2.Match) node),
                    allTextLine,
                    dimStart);
        if (nodeClass == matchElement2Class)
            return visit(((com.cymelia.parc.pda.matching2.MatchElement) node),
                    allTextLine,
                    dimStart);
        if (nodeClass == dataGraph2Class)
            return visit(((com.cymelia.parc.pda.matching2.DataGraph) node),
                    allTextLine,
                    dimStart);
        if (nodeClass == grouping2Class)
            return visit(((com.cymelia.parc.pda.matching2.Grouping) node),
                    allTextLine,
                    dimStart);
        if (nodeClass == line2Class)
            return visit(((com.cymelia.parc.pda.matching2.Line) node),
                    allTextLine,
                    dimStart);
        if (nodeClass == blob2Class)
            return visit(((com.cymelia.parc.pda.matching2.Blob) node),
                    allTextLine,
                    dimStart);
        
        //Handle RUF specific stuff
        if (nodeClass == rufBlobClass)
            return visit(((RufBlob) node),
                    allTextLine,
                    dimStart);
        if (nodeClass == rufStrokeClass)
            return visit(((RufStroke) node),
                    allTextLine,
                    dimStart);


        // Reached when no test matched, which includes classes whose field stayed null after a
        // failed load; the message joins a decoded prefix with the node's fully qualified class
        // name.
        String prefix = decrypt("");
        return fail(prefix + node.getClass().getName() + "");
    }

	/**
	 * Starts dispatch with 0 for both long arguments; visit(Node2) passes those two values
	 * unchanged to the overload it picks.
	 */
	public Object accept( Node2 target ) throws TaskException
    {
        return visit( target, 0L, 0L );
    }

	/**
	 * Throws a TaskException whose message is a decoded prefix followed by s, so it never returns
	 * normally; the Object return type lets callers write return fail(...).
	 */
	protected Object fail(String s) throws TaskException {
		String msg = decrypt("");
		throw new TaskException(msg + s);
	}
	
    /**
     * The default implementation throws an exception.
     */
    public Object rejectObject( Node2 o, long dataToken ) throws TaskException
    {
    	// String concatenation renders o through its toString(), or as null when o is null.
    	String s=decrypt("");
        throw new TaskException( s+o);
    }

	/**
	 * Call this method to enable the visitor.
	 */
    public static void enable() {
        // Needs a visitor registered for the calling thread or its group; with none, current()
        // returns null and this line throws NullPointerException.
        current().setEnabled(true);
    }

    /**
     * Call this method to disable the visitor.
	 */
    public static void disable() {
        // Has the same precondition as enable, because it also calls a method on the result of
        // current().
        current().setEnabled(false);
    }

	/**
	 * Implemented by subclasses; the static enable and disable reach it only on the visitor that
	 * current() returns for the calling thread.
	 */
	public abstract void setEnabled(boolean enable);

    /**
     * Records the given message at level 1 through the current visitor.
     * @param message
     */
    public static void log(String message)
    {
        // Level 1 is fixed here, and to use another level a caller invokes logMessage on a visitor
        // directly. Like enable, this needs current() to find a visitor.
        current().logMessage(message, 1);
    }

    /**
     * Records a message at the given level.
     * @param message
     * @param level
     */
	public abstract void logMessage(String message, int level);

    /**
     * Example: thread A in group G, with entries A→v1 and G→v2, gets v1; thread B in G with no
     * entry of its own gets v2; a thread in another group with neither key registered gets null.
     */
    public static ObjectVisitor current()
    {
    	Thread thread = Thread.currentThread();
		ObjectVisitor o = (ObjectVisitor) threadVisitors.get(thread);
		// The group lookup runs only when the thread has no entry, so a thread's own entry always
		// wins over its group's.
		if (o == null) {
			// try the thread's group
			o = (ObjectVisitor)threadVisitors.get(thread.getThreadGroup());
		}
    	// May be null, and callers such as enable, disable and log do not check for it.
    	return o;
    }
    
    public static void setCurrent(ObjectVisitor v)
    {
    	// Registers v for the calling thread; passing null clears that thread's entry.
    	setCurrentFor(v, Thread.currentThread());
    }
 
    /**
     * Trace: setCurrentFor(v1, A) with A in G stores A→v1 and G→v1; setCurrentFor(v2, B) with B
     * also in G stores B→v2 but leaves G→v1. A third thread C in G then gets v1 from current(),
     * and setCurrentFor(null, A) leaves A to fall back to v1 through G.
     */
    public static void setCurrentFor(ObjectVisitor v, Thread target)
    {
    	// Read before any change; the group entry is the fallback that current() uses for every
    	// thread in the group that has no entry of its own.
    	ThreadGroup targetGroup = target.getThreadGroup();
    	// Hashtable rejects null values, which is why a null visitor removes the thread entry
    	// instead of being stored.
    	if (v != null) {
    		threadVisitors.put(target, v);
    		// when detachOnSet is set, the thread entry is removed again
    		if (detachOnSet != 0) {
    			// The put above has already run, so with detachOnSet nonzero the net effect on the
    			// thread key is removal, even of an entry an earlier call left there. The visitor
    			// then reaches the thread only through the group.
    			threadVisitors.remove(target);
    		}    		
    	} else {
    		// Removes only the thread key; the group entry stays, so current() on this thread
    		// afterwards returns the group's visitor, if there is one.
    		threadVisitors.remove(target);
    	}
    	// set visitor for the target thread's group if no other visitor has been set
    	if (v != null && threadVisitors.get(targetGroup) == null) {
    		// Only the first visitor stored for a group sticks: later calls for other threads in
    		// the group leave it unchanged, and no method in this class removes a group entry.
    		threadVisitors.put(targetGroup, v);
    	}
    }
    
	/**
	 * Starts at 0; any nonzero value makes setCurrentFor drop the thread entry right after storing
	 * it, leaving only the group entry set.
	 */
	public static int detachOnSet;
    
    
    /**
     * Resolves each Class field from a decoded name, in this order. The first
     * ClassNotFoundException ends the try block, so that field and every field after it stay null.
     * The error is logged and the method returns normally.
     */
    protected static void initClasses() {
        try {
            geometryDataObjectClass = Class.forName( decrypt( "" ));
            arcClass = Class.forName( decrypt( "" ));
            boundingBoxClass = Class.forName( decrypt( "" ));
            circleClass = Class.forName(decrypt("")); 
            pathClass = Class.forName( decrypt( "" ));
            polygonClass = Class.forName( decrypt( "" ));
            pointClass = Class.forName( decrypt( "" ));
            pointAltClass = Class.forName( decrypt( "" ));
            pointAltClass2 = Class.forName( decrypt( "" ));
            clusterablePointClass = Class.forName( decrypt( "" ));
            orientedPointClass = Class.forName(decrypt(""));
            riverPointClass = Class.forName( decrypt( "" ));
            curveArrayClass = Class.forName( decrypt( "" ));
            spineClass = Class.forName( decrypt( "" ));
            mcccCurveArrayClass = Class.forName( decrypt( "" ));
            edgeLinkMcccCurveArrayClass = Class.forName( decrypt( "" ));
            connectedFigureClass = Class.forName( decrypt( "" ));
            junctionClass = Class.forName( decrypt( "" ));
            cornerPointClass = Class.forName( decrypt( "" ));
            lSegmentClass = Class.forName( decrypt( "" ));
            lineSegmentClass = Class.forName( decrypt( "" ));
            bitmapClass = Class.forName( decrypt( "" ));
            bitmapObjectClass = Class.forName( decrypt( "" ));
            bitmapObjectAltClass = Class.forName( decrypt( "" ));
            textStringBitmapObjectClass = Class.forName( decrypt( "" ));
            flowFieldObjectClass = Class.forName( decrypt( "" ));
            extendedEdgeClass = Class.forName( decrypt( "" ));
            extendedHalfEdgeClass = Class.forName( decrypt( "" ));
            bitmapObjectWordClusterClass = Class.forName( decrypt( "" ));
            simpleRectangleGraphicObjectClass = Class.forName( decrypt( "" ));
            poseClass = Class.forName( decrypt( "" ));
            polygonGraphicObjectClass = Class.forName( decrypt( "" ));
            polygonGraphicObjectAltClass = Class.forName( decrypt( "" ));
            basicTokenClass = Class.forName( decrypt( "" ));
            curvilinearObjectClass = Class.forName( decrypt( "" ));
            riverClass = Class.forName( decrypt( "" ));
            boRiverClass = Class.forName( decrypt( "" ));
            curvilinearObjectAltClass = Class.forName( decrypt( "" ));
            voronoiRidgeSegmentClass = Class.forName( decrypt( "" ));
            closedPathObjectClass = Class.forName( decrypt( "" ));
            simpleEndTokenClass = Class.forName( decrypt( "" ));
            penPathClass = Class.forName( decrypt( "" ));
            penPointClass = Class.forName( decrypt( "" ));
            penStrokeClass = Class.forName( decrypt( "" ));
            penDotClass = Class.forName( decrypt( "" ));
            selectionRectangleClass = Class.forName( decrypt( "" ));
            rotateScaleDragRectangleClass = Class.forName( decrypt( "" ));
            rsDragRectangleElementClass = Class.forName( decrypt( "" ));

           matchClass = Class.forName( decrypt( "" ));
            matchElementClass = Class.forName( decrypt( "" ));
            dataGraphClass = Class.forName( decrypt( "" ));
            groupingClass = Class.forName( decrypt( "" ));
            lineClass = Class.forName( decrypt( "" ));
            blobClass = Class.forName( decrypt( "" ));
            endPairClass = Class.forName( decrypt( "" ));

            match2Class = Class.forName( decrypt( "" ));
            matchElement2Class = Class.forName( decrypt( "" ));
            dataGraph2Class = Class.forName( decrypt( "" ));
            grouping2Class = Class.forName( decrypt( "" ));
            line2Class = Class.forName( decrypt( "" ));
            blob2Class = Class.forName( decrypt( "" ));
            
            rufBlobClass = Class.forName( decrypt( "" ));
            rufStrokeClass = Class.forName( decrypt( "" ));
        } catch (ClassNotFoundException e) {
            // The log line joins a decoded prefix with the exception's message.
            Logger.log(decrypt("") + e.getMessage());
        }
	}

	/**
	 * Each character is XORed with one of five fixed key values, picked by its index modulo 5:
	 * indices 0 and 5 use the case 0 key, indices 1 and 6 the case 1 key, and so on. XOR is its
	 * own inverse, so applying decrypt to its own output restores the input.
	 */
	private static String decrypt(String aArg) {
		// toCharArray returns a fresh array, so the XOR works on that copy and the argument String
		// is never touched.
		char[] buf = aArg.toCharArray();
		int i = 0;
		// XOR with a five-step repeating key; the first character is always processed
		do {
			int key;
			// Example: for i = 7, 7 % 5 = 2 selects case 2, and for i = 10 the cycle is back at
			// case 0.
			switch (i % 5) {
			case 0:
				key = 113;
				break;
			case 1:
				key = 111;
				break;
			case 2:
				key = 34;
				break;
			case 3:
				key = 15;
				break;
			default:
				key = 86;
				break;
			}
			// Compound ^= on a char casts the int result back to char, so no explicit narrowing is
			// needed. Every key is below 128, so only the low seven bits of a character can
			// change.
			buf[i] ^= key;
			i++;
		} while (i < buf.length);
		// The new String has the same length as the input, one transformed character per original.
		return new String(buf);
	}
}
