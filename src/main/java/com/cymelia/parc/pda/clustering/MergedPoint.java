package com.cymelia.parc.pda.clustering;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.GeometryUtils;
import com.cymelia.parc.pda.math.FloatMath;
import com.cymelia.parc.pda.relations.SupportL;
import com.cymelia.parc.pda.tokens.TokenDisplay;
import com.cymelia.parc.pda.util.Logger;

import java.util.Enumeration;

/** A merge of two points, or of a merged point with another node, used
    when clustering points. Holds the union of the supports of both
    merged nodes.
*/
public class MergedPoint extends ClusterablePoint {

    // the two nodes merged by this node
    ClusterablePoint first = null;
    ClusterablePoint second = null;

    float cost;
    
    SupportL support;				// union of the supports of the merged nodes

    boolean flagged = false; // may not be used...
 
    public static CostComparator registry = new CostComparator();

    public static int TYPE_POINT = 0;
    public static int TYPE_SEGMENT = 1;
    public static int TYPE_BITMAP = 2;

    /** Empty constructor. */
    public MergedPoint() {
    }

    public static MergedPoint create(MergedPoint mergeNode, ClusterNode targetNode) {
	if (targetNode instanceof MergedPoint) {
	    return new MergedPoint(mergeNode, (MergedPoint)targetNode);
	} else if (targetNode instanceof ClusterablePoint) {
	    return new MergedPoint(mergeNode, (ClusterablePoint)targetNode);
	} else {
	    Logger.log( decodeText("")
 +  targetNode.toString());
	    return null;
	}
    }

    public MergedPoint(MergedPoint mergeNode, MergedPoint targetNode) {
	float mergeNodeSymCount = mergeNode.getSupportCount();
	float targetNodeSymCount = targetNode.getSupportCount();

	posX = ((mergeNode.getX3() * mergeNodeSymCount) + (targetNode.getX3() * targetNodeSymCount)) / (mergeNodeSymCount + targetNodeSymCount);
	posY = ((mergeNode.getY3() * mergeNodeSymCount) + (targetNode.getY3() * targetNodeSymCount)) / (mergeNodeSymCount + targetNodeSymCount);
	
	cost = minDistanceBetween(mergeNode, targetNode);
	first = mergeNode;
	second = targetNode;

	// construct union of supports
	support = new SupportL(mergeNode.getSupport(), false);
	support.mergeFrom(targetNode.getSupport());

	members = new DList();
	candidates = new DList();
	
	mergeNode.addMember((ClusterNode)this);
	targetNode.addMember((ClusterNode)this);
    }

    public MergedPoint(MergedPoint mergeNode, ClusterablePoint targetNode) {
	float mergeNodeSymCount = mergeNode.getSupportCount();
	float targetNodeSymCount = 1;

	// average of both elements, weighted by size, just for position
	posX = ((mergeNode.getX3() * mergeNodeSymCount) + (targetNode.getX3() * targetNodeSymCount)) / (mergeNodeSymCount + targetNodeSymCount);
	posY = ((mergeNode.getY3() * mergeNodeSymCount) + (targetNode.getY3() * targetNodeSymCount)) / (mergeNodeSymCount + targetNodeSymCount);
	
	cost = distanceToPoint(mergeNode, targetNode);
	first = mergeNode;
	second = targetNode;

	// construct union of supports
	support = new SupportL(mergeNode.getSupport(), false);
	support.add((Object)targetNode);

	members = new DList();
	candidates = new DList();
	
	mergeNode.addMember((ClusterNode)this);
	targetNode.addMember((ClusterNode)this);
    }

    public MergedPoint(ClusterablePoint mergeNode, ClusterablePoint targetNode) {
	float mergeNodeSymCount = 1;
	float targetNodeSymCount = 1;

	posX = ((mergeNode.getX3() * mergeNodeSymCount) + (targetNode.getX3() * targetNodeSymCount)) / (mergeNodeSymCount + targetNodeSymCount);
	posY = ((mergeNode.getY3() * mergeNodeSymCount) + (targetNode.getY3() * targetNodeSymCount)) / (mergeNodeSymCount + targetNodeSymCount);
	
	cost = linkDistance(mergeNode, targetNode);
	first = mergeNode;
	second = targetNode;

	// construct union of supports
	support = new SupportL(mergeNode, false);
	support.add((Object)targetNode);
	
	members = new DList();
	candidates = new DList();

	mergeNode.addMember((ClusterNode)this);
	targetNode.addMember((ClusterNode)this);
    }

    /** Returns the cost of this merge. */
    public float getRank() {
	return cost;
    }

    /** Returns the number of elements in the support. */
    public int getSupportCount() {
	return support.size();
    }

    /** Returns the support as a list. */
    public DList getSupport() {
	return support.getItems();
    }

    /** Enumerate support of this node properly. */
    public Enumeration supportElements() {
	return support.elements();
    }

    public ClusterNode getParent() {
	return first;
    }

    public ClusterNode getChild() {
	return second;
    }

    /** Does nothing for merged points. */
    public void attach(ClusterNode node) {
    }

    /** Distance between two points. */
    public static float linkDistance(ClusterablePoint point1, ClusterablePoint point2) {
 	return GeometryUtils.distance(point1, point2);
    }
    
    /** Returns the smallest distance between the point and the support of the edge. */
    public static float distanceToPoint(MergedPoint edge, ClusterablePoint point) {

	return pointToDistance(point, edge);
    }
    
    /** Returns the smallest distance between the point and the support of the edge. */
    public static float pointToDistance(ClusterablePoint point, MergedPoint edge) {
	float shortestDistance = 100000000.0f;
	ClusterablePoint shortestP = null;
	float currentDistance = 0.0f;
	ClusterablePoint p;
	Enumeration supportElements = edge.supportElements();

	while (supportElements.hasMoreElements()) {
	    p = (ClusterablePoint)supportElements.nextElement();
	    currentDistance = GeometryUtils.squaredDistance(point, p);
	    if (currentDistance < shortestDistance) {
		shortestDistance = currentDistance;
		shortestP = p;
	    }
	}
	if (AgglomerativeClusterer.autoMerge) {
	    TokenDisplay.drawSegment(point, shortestP, TokenDisplay.colorPink);
	}
	return FloatMath.sqrt(shortestDistance);
    }

    /** Returns the smallest distance between the supports of both edges. */
    public static float minDistanceBetween(MergedPoint edge1, MergedPoint edge2) {
	float shortestDistance = 100000000.0f;
	float currentDistance;
	ClusterablePoint p1, p2;
	ClusterablePoint largestP1 = null;
	ClusterablePoint largestP2 = null;
	Enumeration supportElements1 = edge1.supportElements();
	Enumeration supportElements2;

	while (supportElements1.hasMoreElements()) {
	    p1 = (ClusterablePoint)supportElements1.nextElement();
	    supportElements2 = edge2.supportElements();
	    while (supportElements2.hasMoreElements()) {
		p2 = (ClusterablePoint)supportElements2.nextElement();
		currentDistance = GeometryUtils.squaredDistance(p1, p2);
		if (currentDistance < shortestDistance) {
		    shortestDistance = currentDistance;
		    largestP1 = p1;
		    largestP2 = p2;
		}
	    }
	}
	if (AgglomerativeClusterer.autoMerge) {
	    Logger.log( decodeText("")
 + largestP1.toString() + decodeText("")
 +  largestP2.toString());
	    TokenDisplay.drawSegment(largestP1, largestP2, TokenDisplay.colorMagenta);
	}
	return FloatMath.sqrt(shortestDistance);
    }

    /** Returns the parent's rank divided by this node's cost, or 0 when
     there is no parent. */
    public float getCost() {
	if (parent == null) {
	    return 0.0f;
	} else {
	    return (parent.getRank() / cost);
	}
    }

    public void logSelf() {
	Logger.log(toString() + decodeText("")
		   + getSupportCount() + decodeText("") + cost
		   + decodeText("") + first.toString() + decodeText("") + second.toString());
    }

    public String toText() {
	return new String(" " + toString() + decodeText("") + getSupportCount() + decodeText("") +  cost + " ");
    }

    /** Decodes the strings used in this class. */
    private static String decodeText(String inputText) {
	char[] result = inputText.toCharArray();
	int length = result.length;
	int encMask = 0;
	int i = 0;

	do {
	    switch (i % 5) {
	    case 0: encMask = 13; break;
	    case 1: encMask = 24; break;
	    case 2: encMask = 98; break;
	    case 3: encMask = 13; break;
	    default: encMask = 121; break;
	    }
	    
	    result[i] = (char)(result[i] ^ encMask);
	    i++;
	} while (i < length);
	return new String(result);
    }
}
