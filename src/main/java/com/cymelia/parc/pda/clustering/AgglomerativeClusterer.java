package com.cymelia.parc.pda.clustering;

import com.objectspace.jgl.DList;
import com.objectspace.jgl.DListIterator;
import com.cymelia.parc.pda.model.Node2;
import com.cymelia.parc.pda.tokens.BitmapObject;
import com.cymelia.parc.pda.tokens.FlowFieldObject;
import com.cymelia.parc.pda.tokens.TokenDisplay;
import com.cymelia.parc.pda.util.Logger;
import com.cymelia.parc.pda.util.PdaUtils;

import java.util.Enumeration;

/**
* Builds cluster trees by agglomerative clustering: the pair of nodes
* with the lowest rank is merged repeatedly until one node is left.
*/

public class AgglomerativeClusterer {

    /** Default constructor does nothing. */
    public AgglomerativeClusterer() {
    }

    /** When true, the closest links found while computing distances
	are drawn. Only used for debugging purposes. */
    public static boolean autoMerge = false;

    /** Kind of nodes being merged: 0 for points, 2 for bitmaps,
     * 3 for flow fields. */
    public static int mergeMode = 3;

    public static void setMergeMode(int value) {
	mergeMode = value;
    }

    /** This holds every point need to produce the cluster tree. As
	elements are merged, they get pushed off and merged nodes are
	added. */
    public static DList pendingPairs;

    /** Every edge between potentially mergeable nodes. Everything in
	this list is looked at in every pass through the data. */
    public static DList currentEdges;

    /** Used for debugging purposes. */
    public static DList lastFailed = null;

    /** Used for code verification and assertion checking. */
    public static int noValue = -1;

    /** The master computation algorithm

	Repeatedly merges the closest pair; each merged node is added
	back to the pending list. Returns the root of the cluster tree.
	*/
    public static ClusterNode cluster(DList nodes) {
	ClusterNode newMergedPoint = null;
	DList newPoints = new DList();
	DList tmpUpdating = new DList();
	DList newEdges = new DList();
	DList pending;
	DList edges;
	
	Logger.write(decodeText(""));

	if ((mergeMode == 0) ||
	    (mergeMode == 2) ||
	    (mergeMode == 3)) {
	    Logger.log( decodeText(""));
	}

	pending = (DList)nodes.clone();
	edges = AgglomerativeClusterer.initialEdges(nodes);
	currentEdges = edges;
	pendingPairs = pending;
	while (true) {
	    if (pending.size() <= 1)
		break;
	    newMergedPoint = AgglomerativeClusterer.pickClosestPair(edges);
	    if (newMergedPoint == null)
		break;
	    newEdges = AgglomerativeClusterer.removeLinked(newMergedPoint, edges); 
	    pending = AgglomerativeClusterer.removePair(newMergedPoint, pending);

	    newPoints = AgglomerativeClusterer.newMergedPoints(newMergedPoint, pending);
	    edges = newEdges;
	    edges = PdaUtils.appendList(newPoints, edges);

	    pending.add(newMergedPoint);
	    currentEdges = edges;
	    pendingPairs = pending;

	    if ((edges.size() == 0) && (pending.size() > 1)) {
		Logger.log(decodeText("") + pending.size() + decodeText("") + newMergedPoint.toString() + decodeText(""));
		PdaUtils.printList(pending);
		break;
	    }

	    Logger.write("" + pending.size() + " " + edges.size() + " ");
	}

	if (newMergedPoint != null) {
	    AgglomerativeClusterer.detach(newMergedPoint);
	}
	
	return newMergedPoint;
    }
    
    /** Returns the mergeable pair that has least cost. */
    public static ClusterNode pickClosestPair(DList candidatePairs) {
	ClusterNode currentWinner;
	DListIterator candidateIterator = closestPairIterator(candidatePairs);

	if (candidateIterator == null) { // oops, couldn't find one.
	    Logger.log( decodeText(""));
	    lastFailed = candidatePairs;
	    TokenDisplay.clearCommands();
	    return null;
	}
	
	currentWinner = (ClusterNode)candidateIterator.get();

	// debugging check: a half carrying noValue as serial number is reported
	if ((((Node2)currentWinner.getParent()).getSerialNumber() == AgglomerativeClusterer.noValue) ||
	    (((Node2)currentWinner.getChild()).getSerialNumber() == AgglomerativeClusterer.noValue)) {
	    Logger.log( decodeText("")
 +  currentWinner.toString());
	    ((Cluster)currentWinner).logSelf();
	    lastFailed = candidatePairs;
	    TokenDisplay.clearCommands();
	}
	return currentWinner;
    }

    /** Returns an iterator pointing at the element with lowest rank. */
    public static DListIterator closestPairIterator(DList candidatePairs) {
	float currentCost = 10000000.0f;
	ClusterNode candidate;
	DListIterator currentWinner = null;
	DListIterator bestOneYet = null;
	
	bestOneYet = (DListIterator)candidatePairs.elements();
	while (bestOneYet.hasMoreElements()) {
	    candidate = (ClusterNode)bestOneYet.nextElement();
	    float rank = candidate.getRank();
	    if (rank < currentCost) {
		currentWinner = (DListIterator)bestOneYet.clone();
		currentWinner.retreat();
		currentCost = rank;
	    }
	}
	return currentWinner;
    }

    /** Removes both halves of the merged node from the list and returns the list. */
    public static DList removePair(ClusterNode mergedNode, DList pairs) {
	pairs.remove(mergedNode.getParent());
	pairs.remove(mergedNode.getChild());
	return pairs;
    }

    /** Creates the new edges between the node just merged and the
     remaining candidates. */
    public static DList newMergedPoints(ClusterNode mergedNode, DList pairs) {
	DList result = new DList();
	DList resultRef = result;
	Node2 newEdge = null;
	ClusterNode linkedNode;
	Enumeration possiblePairs = null;

	// here we optimize for algorithm efficiency
	if (mergeMode == 2) {
	     possiblePairs = ((ClusterMerge)mergedNode).getNeighbors().elements();
	} else if (mergeMode == 3) {
	    possiblePairs = ((Cluster)mergedNode).getNeighbors().elements();
	} else {
	    possiblePairs = pairs.elements();
	}

	
	while (possiblePairs.hasMoreElements()) {
	    linkedNode = ((ClusterNode)possiblePairs.nextElement());
	    if (mergeMode == 0) {
		newEdge = MergedPoint.create((MergedPoint)mergedNode, linkedNode);
	    } else if (mergeMode == 2) { 
		newEdge = ClusterMerge.create((ClusterMerge)mergedNode, linkedNode);
	    } else if (mergeMode == 3) { 
		newEdge = Cluster.create((Cluster)mergedNode, linkedNode);
	    } else {
		Logger.log(decodeText("") + mergeMode);
	    }

	    resultRef.add(newEdge);
	}
	return result;
    }

    /** Initial edges are meant to merge two contiguous neighbors */
    public static DList initialEdges(DList nodes) {
	if (mergeMode == 2) {
	    return ClusterMerge.createPairs(nodes);
	}
	if (mergeMode == 3) { 
	    return Cluster.buildPairs(nodes);
	}
	return allPairEdges(nodes);
    }

    /** Meant for subsequent iterations, where everything merges with
	everything */
    public static DList allPairEdges(DList nodes) {
	DList result = new DList();
	DList resultRef = result;
	ClusterNode node1 = null;
	ClusterNode node2 = null;
	Node2 newEdge = null;
	DListIterator nodeIterator;
	DListIterator nodeIterator2;

	nodeIterator = (DListIterator)nodes.elements();
	while (nodeIterator.hasMoreElements()) {
	    node1 = (ClusterNode)nodeIterator.nextElement();
	    nodeIterator2 = (DListIterator)nodeIterator.clone();
	    while (nodeIterator2.hasMoreElements()) {
		node2 = (ClusterNode)nodeIterator2.nextElement();
		if (mergeMode == 0) {
		    newEdge = new MergedPoint((ClusterablePoint)node1, (ClusterablePoint)node2);
		} else if (mergeMode == 2) {
		    newEdge = new ClusterMerge((BitmapObject)node1, (BitmapObject)node2);
		} else if (mergeMode == 3) {
		    newEdge = new Cluster((FlowFieldObject)node1, (FlowFieldObject)node2);
		} else {
		    Logger.log(decodeText("") + mergeMode);
		}

		resultRef.add(newEdge);
	    }
	}
	return result;
    }

    /** Removes from the list every edge connected to the node that just got merged, and returns the list. */
    public static DList removeLinked(ClusterNode mergeNode, DList edges) {
	DListIterator resultRef;
	DListIterator currentIterator = (DListIterator)edges.elements();
	Object nextObject = null;	

	while (currentIterator.hasMoreElements()) {
	    nextObject = currentIterator.nextElement(); // may not always be an edge
	    
	    if (nextObject instanceof MergedPoint) {
		if ((nextObject == mergeNode.getParent()) || (nextObject == mergeNode.getChild()) ||
		    (((MergedPoint)nextObject).getParent() == mergeNode.getParent()) ||
		    (((MergedPoint)nextObject).getParent() == mergeNode.getChild()) ||	     
		    (((MergedPoint)nextObject).getChild() == mergeNode.getParent()) || 
		    (((MergedPoint)nextObject).getChild() == mergeNode.getChild())) {

		    resultRef = (DListIterator)currentIterator.clone();
		    resultRef.retreat();
		    edges.remove(resultRef);
		}
	    } else if (nextObject instanceof ClusterMerge) {
		if ((nextObject == mergeNode.getParent()) || (nextObject == mergeNode.getChild()) ||
		    (((ClusterMerge)nextObject).getParent() == mergeNode.getParent()) ||
		    (((ClusterMerge)nextObject).getParent() == mergeNode.getChild()) ||	     
		    (((ClusterMerge)nextObject).getChild() == mergeNode.getParent()) || 
		    (((ClusterMerge)nextObject).getChild() == mergeNode.getChild())) {

		    resultRef = (DListIterator)currentIterator.clone();
		    resultRef.retreat();
		    edges.remove(resultRef);
		}
	    } else if (nextObject instanceof Cluster) {
		if ((nextObject == mergeNode.getParent()) || (nextObject == mergeNode.getChild()) ||
		    (((Cluster)nextObject).getParent() == mergeNode.getParent()) ||
		    (((Cluster)nextObject).getParent() == mergeNode.getChild()) ||	     
		    (((Cluster)nextObject).getChild() == mergeNode.getParent()) || 
		    (((Cluster)nextObject).getChild() == mergeNode.getChild())) {

		    resultRef = (DListIterator)currentIterator.clone();
		    resultRef.retreat();
		    edges.remove(resultRef);
		}
	    } else if (nextObject instanceof ClusterNode) { // a plain node, not an edge
		if ((nextObject == mergeNode.getParent()) || (nextObject == mergeNode.getChild())) {
		    resultRef = (DListIterator)currentIterator.clone();
		    resultRef.retreat();
		    edges.remove(resultRef);
		}
	    } else {
		Logger.log(decodeText("") + nextObject.toString());
	    }
	}
	return edges;
    }

    /** Walks down the cluster tree and sets each node's parent link
	to the cluster that merged it. */
    public static void detach(ClusterNode cluster) {
	if ((cluster.getParent() instanceof MergedPoint) ||
	    (cluster.getParent() instanceof ClusterMerge) ||
	    (cluster.getParent() instanceof Cluster)) {
	    ClusterNode child = cluster.getParent();
	    child.setParent(cluster);
	    detach(child);
	} else {
	    cluster.getParent().setParent(cluster);
	}
	if ((cluster.getChild() instanceof MergedPoint) ||
	    (cluster.getChild() instanceof ClusterMerge) ||
	    (cluster.getChild() instanceof Cluster)) {
	    ClusterNode child = cluster.getChild();
	    child.setParent(cluster);
	    detach(child);
	} else {
	    cluster.getChild().setParent(cluster);
	}
    }

    /** Returns a list of all the clusters whose rank is at or below the passed threshold. */
    public static DList belowThreshold(DList clusters, float thresholdRank) {
	DList selectedClusters = new DList();
	Enumeration clusterEnum = clusters.elements();
	ClusterNode currentCluster;
	while (clusterEnum.hasMoreElements()) {
	    currentCluster = (ClusterNode) clusterEnum.nextElement();
	    if (currentCluster.getRank() <= thresholdRank) {
		selectedClusters.add(currentCluster);
	    }
	}
	return selectedClusters;
    }

    /** Returns a list of the ClusterMerge and Cluster nodes whose cost is at
	or above the passed threshold. Does not go down the cluster tree. */
    public static DList aboveThreshold(DList clusters, float thresholdRank) {
	DList selectedClusters = new DList();
	Enumeration clusterEnum = clusters.elements();
	ClusterNode currentCluster;
	while (clusterEnum.hasMoreElements()) {
	    currentCluster = (ClusterNode) clusterEnum.nextElement();
	    // we must discriminate between the different kinds of clusters
	    if (currentCluster instanceof ClusterMerge) {
		if (((ClusterMerge)currentCluster).getCost() >= thresholdRank) {
		    selectedClusters.add(currentCluster);
		}
	    } else if (currentCluster instanceof Cluster) {
		if (((Cluster)currentCluster).getCost() >= thresholdRank) {
		    selectedClusters.add(currentCluster);
		}
	    }
	}
	return selectedClusters;
    }


    /** Decodes the strings used in this class. */
    private static String decodeText(String inputText) {
	char[] result = inputText.toCharArray();
	int length = result.length;
	int encMask = 0;
	int i = 0;

	do {
	    switch (i % 5) {
	    case 0: encMask = 24; break;
	    case 1: encMask = 114; break;
	    case 2: encMask = 127; break;
	    case 3: encMask = 86; break;
	    default: encMask = 109; break;
	    }
	    
	    result[i] = (char)(result[i] ^ encMask);
	    i++;
	} while (i < length);
	return new String(result);
    }
}
