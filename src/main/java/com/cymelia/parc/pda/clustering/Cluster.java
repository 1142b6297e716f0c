/*
 * Builds one node of a binary merge tree over flow objects. Each Cluster joins two children (two
 * flows, a cluster and a flow, or two clusters) and stores a center weighted by support size, the
 * merged support set, the ridge segments still on its boundary, and a merge cost. A constructor
 * first splits both children's segments with partitionSegments into the ones shared between them
 * and the outer ones. The shared segments feed a ridge-cost method that scores the merge and fills
 * dirA and dirB, which later merges read back from cluster children. buildPairs seeds the tree
 * with flow-pair clusters, and getCost compares this cluster's cost with the rank of the node
 * given to setParent.
 */
package com.cymelia.parc.pda.clustering;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.Locatable;
import com.cymelia.parc.pda.math.FloatMath;
import com.cymelia.parc.pda.math.SignalOps;
import com.cymelia.parc.pda.model.Node2;
import com.cymelia.parc.pda.relations.SupportL;
import com.cymelia.parc.pda.tokens.FlowFieldObject;
import com.cymelia.parc.pda.tokens.RelatedToken;
import com.cymelia.parc.pda.tokens.TokenDisplay;
import com.cymelia.parc.pda.tokens.VoronoiRidgeSegment;
import com.cymelia.parc.pda.util.Logger;

import java.util.Enumeration;

/**
 * Cluster formed by merging two cluster nodes.
 * Keeps the binary merge tree, the support set and the ridge segments
 * bounding the cluster.
 */

public class Cluster extends RelatedToken implements ClusterNode,Locatable {
	
	/**
	 * Merge score from the ridge-cost method; getRank returns it, and getCost weighs it against
	 * the parent's rank.
	 */
	float cost;
	
	boolean dirty = false;
	
	/**
	 * Members merged into this cluster; its size weights the center when this cluster is merged
	 * again.
	 */
	SupportL support;
	/**
	 * Outer segments of the two children, those not lying between them; transient, so Java
	 * serialization skips this field.
	 */
	public transient DList segments;
	/**
	 * Raw direction from the cost method: both children's direction arrays summed, minus the
	 * shared-segment histogram; dirB holds its normalized form, which later merges use as this
	 * cluster's distribution.
	 */
	public float[] dirA;
	public float[] dirB;
	float centerX;
	float centerY;
	
	/**
	 * Set only when a cluster-and-flow merge finds no shared segments.
	 */
	public static Cluster debugCluster;
	
	// tree structure
	ClusterNode first = null;
	/**
	 * first and second are the merged children, returned by getParent and getChild; parent is the
	 * node given to setParent and is read only by getCost.
	 */
	ClusterNode second = null;
	ClusterNode parent = null;
	
	public Cluster() {
	}
	
	/*
	 * Tree Reduce expansions for specialized nodes.
	 */
	public static Cluster create(Cluster before, ClusterNode node) {
		if (node instanceof Cluster) return new Cluster(before, (Cluster) node);
		else
		if (node instanceof FlowFieldObject) return new Cluster(before, (FlowFieldObject) node);
		else {
			Logger.log(decode("") + node.toString());
			return null;
		}
	}
	
	/**
	 * Cluster from two clusters
	 */
	public Cluster(Cluster beforeCluster, Cluster afterCluster) {
		super();
		
		// Counts are floats so the weighted mean divides in float. Example: a center x of 2 with
		// support 3 and x of 6 with support 1 gives (6 + 6) / 4 = 3.
		float beforeSupportCount = beforeCluster.getSupportCount();
		float afterSupportCount = afterCluster.getSupportCount();
		
		this.centerX = 
			(	(beforeCluster.getX3() * beforeSupportCount) +
				(afterCluster.getX3() * afterSupportCount)
			) / 
			(beforeSupportCount + afterSupportCount);
		
		this.centerY = 
			(	(beforeCluster.getY3() * beforeSupportCount) +
				(afterCluster.getY3() * afterSupportCount)
			) / 
			(beforeSupportCount +	afterSupportCount);
		
		// lists[0] holds segments whose two sides belong to these two children; lists[1] holds the
		// rest, which become this cluster's boundary.
		DList [] lists = 
			Cluster.partitionSegments(
				beforeCluster, beforeCluster.getSegments(), 
				afterCluster, afterCluster.getSegments());
				
		this.segments = lists[1];
		
		// The cost method fills this: slot 0 with the raw direction, slot 1 with its normalized
		// form.
		float[][] dirs = new float[2][];
		
		this.cost = Cluster.computeRidgeCostClusters(beforeCluster, afterCluster, dirs, lists[0]);
		
		this.dirA = dirs[0];
		this.dirB = dirs[1];
		
		// set up the binary tree.
		this.first = beforeCluster;
		this.second = afterCluster;
		
		// add both the'after' flow and 'before' flow.
		this.support = new SupportL(beforeCluster.getSupportList(), true);
		this.support.mergeFrom(afterCluster.getSupportList());
	};
	
	
	public Cluster(Cluster beforeCluster, FlowFieldObject afterFlow) {
		super();
		
		float beforeSupportCount = beforeCluster.getSupportCount();
		// A single flow counts as one supporting element.
		float afterSupportCount = 1.0f;
		
		this.centerX = 
			(	(beforeCluster.getX3() * beforeSupportCount) +
				(afterFlow.getX() * afterSupportCount)
			) / 
			(beforeSupportCount +	afterSupportCount);
		
		this.centerY = 
			(	(beforeCluster.getY3() * beforeSupportCount) +
				(afterFlow.getY() * afterSupportCount)
			) / 
			(beforeSupportCount +	afterSupportCount);
		
		DList [] lists = 
			Cluster.partitionSegments(beforeCluster, beforeCluster.getSegments(), afterFlow, afterFlow.getLeftList());
	
		segments = lists[1];
			
		float[][] dirs = new float[2][];
		// No shared segment lies between the cluster and the flow: the cluster is kept in
		// debugCluster, both of its children and the flow are logged, display commands are
		// cleared, and the cost is still computed from the empty list.
		if (lists[0].size() == 0) {
			debugCluster = beforeCluster;
			
			Logger.log(decode("") + beforeCluster.toString() + decode("") 
				+ beforeCluster.getParent().toString() + " " + beforeCluster.getChild().toString()
				+ decode("") + afterFlow.toString());
				
			TokenDisplay.clearCommands();
		}
		this.cost = Cluster.computeRidgeCostMixed(beforeCluster, afterFlow, dirs, lists[0]);
		
		dirA = dirs[0];
		dirB = dirs[1];
		
		// set up the binary tree.
		first = beforeCluster;
		second = afterFlow;
		
		// add both the'after' flow and 'before' flow.
		support = new SupportL(beforeCluster.getSupportList(), true);
		support.add((Object) afterFlow);
		
		// In strict mode each cluster-and-flow merge flips the shared Node2.toggled flag.
		if (ClusterMerge.strictMode) {
			Node2.toggled = !Node2.toggled;
		}
		
	};
	
	/**
	 * Cluster from two flow objects.
	 */
	public Cluster(FlowFieldObject beforeFlow, FlowFieldObject afterFlow) {
		super();
		
		float beforeSupportCount = 1.0f;
		float afterSupportCount = 1.0f;
		
		this.centerX = 
			(	(beforeFlow.getX() * beforeSupportCount) +
				(afterFlow.getX() * afterSupportCount)
			) / 
			(beforeSupportCount +	afterSupportCount);
		
		this.centerY = 
			(	(beforeFlow.getY() * beforeSupportCount) +
				(afterFlow.getY() * afterSupportCount)
			) / 
			(beforeSupportCount +	afterSupportCount);

			
		DList [] lists = 
			Cluster.partitionSegments(beforeFlow, beforeFlow.getLeftList(), afterFlow, afterFlow.getLeftList());
	
		segments = lists[1];
			
		float[][] dirs = new float[2][];
		
		this.cost = Cluster.computeRidgeCost(beforeFlow, afterFlow, dirs, lists[0]);
		
		dirA = dirs[0];
		dirB = dirs[1];
		
		// set up the binary tree.
		first = beforeFlow;
		second = afterFlow;
		
		// The support set starts from beforeFlow and then gains afterFlow, so a pair cluster has
		// size 2.
		support = new SupportL(beforeFlow, true);
		support.add((Object) afterFlow);
	};
	
	public float getRank() {
		return cost;
	}
	
	public int getSupportCount() {
		return support.size();
	}
	
	public DList getSupportList() {
		return support.getItems();
	}
	
	public Enumeration supportElements() {
		return support.elements();
	}
	
	/**
	 * Returns the first merged child, not the node given to setParent.
	 */
	public ClusterNode getParent() {
		return first;
	}
	
	public ClusterNode getChild() {
		return second;
	}
	
	public void setParent(ClusterNode parent) {
		this.parent = parent;
	}
	
	/**
	 * Takes no action here; notifyNeighbors calls it on each support element.
	 */
	public void link(ClusterNode node) {
		;
	}
	
	/**
	 * The shared segments' histogram is normalized into a fresh buffer, and the cost is the larger
	 * sumNegativeDeficit of each flow's Y floats against it. If normalizeInto returns false, the
	 * cost is 1.0E6f unless strict mode is on; in strict mode the deficits are computed anyway
	 * against the buffer as that call left it. The histogram is then changed in place to form the
	 * direction.
	 */
	public static float computeRidgeCost(
		FlowFieldObject flow1, 
		FlowFieldObject flow2,
		float[][] dirBuffer, 
		DList segments
	) {
		float [] histogram = VoronoiRidgeSegment.buildHistogram(segments);
		float[] distA = flow1.getFloatsY();
		float[] distB = flow2.getFloatsY();
		float cost;
		
		// A fixed 50-element buffer; once the cost is taken, it is reused for the normalized
		// direction in dirBuffer[1].
		float [] normA = new float[50];
		if (!SignalOps.normalizeInto(histogram, normA)) {
			cost = 1.0E6f;
			if (ClusterMerge.strictMode) {
				cost = 
					FloatMath.max(
						VoronoiRidgeSegment.sumNegativeDeficit(distA, normA), 
						VoronoiRidgeSegment.sumNegativeDeficit(distB, normA)); 
			}
		} else {
			cost = 
				FloatMath.max(
					VoronoiRidgeSegment.sumNegativeDeficit(distA, normA), 
					VoronoiRidgeSegment.sumNegativeDeficit(distB, normA)); 
		}
		
		// After negation and the two additions, each bin is the sum of the flows' X values minus
		// the shared histogram. Example: a bin of 0.4 with X values 0.5 and 0.3 gives 0.4.
		SignalOps.scale(histogram, -1.0f);
		SignalOps.accumulate(flow1.getFloatsX(), histogram);
		SignalOps.accumulate(flow2.getFloatsX(), histogram);
		
		dirBuffer[0] = histogram;
		// The boolean result is ignored here; dirBuffer[1] holds whatever the call wrote.
		SignalOps.normalizeInto(histogram, normA);
		dirBuffer[1] = normA;
		
		return cost;
	};

	/**
	 * Same steps as computeRidgeCost, but the cluster side gives dirB for the deficit and dirA for
	 * the direction sum. Both must already be set, which the cluster's own constructor does.
	 */
	public static float computeRidgeCostMixed(Cluster beforeCluster, 
		FlowFieldObject afterFlow,
		float[][] dirBuffer, 
		DList segments
	) {
		float [] histogram = VoronoiRidgeSegment.buildHistogram(segments);
		float[] distA = beforeCluster.getDirB();
		float[] distB = afterFlow.getFloatsY();
		float cost;
		
		float [] normA = new float[50];
		if (!SignalOps.normalizeInto(histogram, normA)) {
			cost = 1.0E6f;
			if (ClusterMerge.strictMode) {
				cost = 
					FloatMath.max(
						VoronoiRidgeSegment.sumNegativeDeficit(distA, normA), 
						VoronoiRidgeSegment.sumNegativeDeficit(distB, normA)); 
			}
		} else {
			cost = 
				FloatMath.max(
					VoronoiRidgeSegment.sumNegativeDeficit(distA, normA), 
					VoronoiRidgeSegment.sumNegativeDeficit(distB, normA)); 
		}
		
		// new direction vector.
		
		SignalOps.scale(histogram, -1.0f);
		SignalOps.accumulate(beforeCluster.getDirA(), histogram);
		SignalOps.accumulate(afterFlow.getFloatsX(), histogram);
		
		dirBuffer[0] = histogram;
		SignalOps.normalizeInto(histogram, normA);
		dirBuffer[1] = normA;
		
		return cost;
	};
	
	/**
	 * Same steps with both sides as clusters, each giving its dirB for the deficit and its dirA
	 * for the direction.
	 */
	public static float computeRidgeCostClusters(Cluster beforeCluster, 
		Cluster afterCluster,
		float[][] dirBuffer, 
		DList segments
	) {
		float [] histogram = VoronoiRidgeSegment.buildHistogram(segments);
		float[] distA = beforeCluster.getDirB();
		float[] distB = afterCluster.getDirB();
		float cost;
		
		float [] normA = new float[50];
		if (!SignalOps.normalizeInto(histogram, normA)) {
			cost = 1.0E6f;
			if (ClusterMerge.strictMode) {
				cost = 
					FloatMath.max(
						VoronoiRidgeSegment.sumNegativeDeficit(distA, normA), 
						VoronoiRidgeSegment.sumNegativeDeficit(distB, normA)); 
			}
		} else {
			cost = 
				FloatMath.max(
					VoronoiRidgeSegment.sumNegativeDeficit(distA, normA), 
					VoronoiRidgeSegment.sumNegativeDeficit(distB, normA)); 
		}
		
		// new direction vector.
		
		SignalOps.scale(histogram, -1.0f);
		SignalOps.accumulate(beforeCluster.getDirA(), histogram);
		SignalOps.accumulate(afterCluster.getDirA(), histogram);
		
		dirBuffer[0] = histogram;
		SignalOps.normalizeInto(histogram, normA);
		dirBuffer[1] = normA;
		
		return cost;
	};
	
	/**
	 * A cluster with no parent set returns 0. A zero cost returns -100001 if the parent's rank is
	 * also zero and -1000 otherwise. Any other case returns the parent's rank minus the cost.
	 * Example: a parent rank of 5 and a cost of 2 give 3.
	 */
	public float getCost() {
		if (parent == null) return 0.0f;
		
		if (cost == 0.0f && parent.getRank() == 0.0f)
			return -100001.0f;
			
		
		else
		if (cost == 0.0f) {
			return -1000.0f;
		}
		
		return (parent.getRank() - cost);
	}
	
	// interface:Locatable.
	public float getX3() {
		return centerX;
	}
	
	public float getY3() {
		return centerY;
	}
	
	/*
	 * Statics for computing clusters sets.
	 */
	public static CappedCostOrder filter = new CappedCostOrder();
	public static RankOrderComparator visitor = new RankOrderComparator();
	
	/**
	 * N^2 for S elements.
	 */
	public static DList buildPairs(DList nodes) {
		DList list = new DList();
		for (Enumeration n = nodes.elements(); n.hasMoreElements();) {
			FlowFieldObject beforeFlow = (FlowFieldObject) n.nextElement();
			for (Enumeration m = beforeFlow.getRightList().elements(); m.hasMoreElements();) {
				FlowFieldObject afterFlow = (FlowFieldObject) m.nextElement();
				if (!Node2.orderPredicate.execute(beforeFlow, afterFlow)) continue;
				list.add(new Cluster(beforeFlow, afterFlow));
			}
		}
		return list;
	}
	
	public static int TYPE_EMPTY = 0;
	public static int TYPE_SINGLE = 1;
	public static int TYPE_PAIR = 2;
	public static int TYPE_TRIPLE = 3;
	
	/**
	 * Send notification to support set about this cluster being formed.
	 */
	public void notifyNeighbors() {
		for (Enumeration e = supportElements(); e.hasMoreElements();) {
			((ClusterNode) e.nextElement()).link(this);
		}
	}
	
	/**
	 * Neighbors include symmetric join voronoi edges.
	 */
	public DList getNeighbors() {
		DList neighbors = new DList();
		
		notifyNeighbors();
		
		for (
			Enumeration s = this.segments.elements(); s.hasMoreElements();) {
			VoronoiRidgeSegment segment = (VoronoiRidgeSegment) s.nextElement();
			// find cluster on either side.
			if (segment.leftFlow.getClusterParent() == this) {
				ClusterNode neighbor = segment.rightFlow.getClusterParent();
				if (neighbors.contains(neighbor)) continue;
				else neighbors.add(neighbor);
				continue;
			};	
			if (segment.rightFlow.getClusterParent() == this) {
				ClusterNode neighbor = segment.leftFlow.getClusterParent();
				if (neighbors.contains(neighbor)) continue;
				else neighbors.add(neighbor);
				continue;
			};
			
		
			Logger.log(decode("") +
				segment.toString() + decode("") + this.toString() + decode("") +
				segment.leftFlow.toString() + " " + segment.leftFlow.getClusterParent().toString() + decode("") +
				segment.rightFlow.toString() + " " + segment.rightFlow.getClusterParent().toString());
		}
		
		return neighbors;
	}
	
	public DList getSegments() {
		return segments;
	}
	
	/**
	 * Out segments are not directed.
	 * Same reducer works fine for isolated clusterNodes of FlowFieldObjects.
	 */
	public static DList [] partitionSegments (
		ClusterNode node1, DList seg1, ClusterNode node2, DList seg2
	) {
		DList in = new DList();
		DList out = new DList();
		
		// Slot 0 holds the in list and slot 1 the out list, which the constructors rely on.
		DList[] anarray = new DList[2];
		for (Enumeration s = seg1.elements(); s.hasMoreElements();) {
			VoronoiRidgeSegment segment = (VoronoiRidgeSegment) s.nextElement();
			ClusterNode left = segment.leftFlow.getClusterParent();
			ClusterNode right = segment.rightFlow.getClusterParent();
			if (	(left == node1 && right == node2) || 
					(left == node2 && right == node1)
			) {
				in.add(segment);
			}
			else {
				out.add(segment);
			}
		}

		for (Enumeration s = seg2.elements(); s.hasMoreElements();) {
			VoronoiRidgeSegment segment = (VoronoiRidgeSegment) s.nextElement();
			ClusterNode left = segment.leftFlow.getClusterParent();
			ClusterNode right = segment.rightFlow.getClusterParent();
			if (	(left == node1 && right == node2) || 
					(left == node2 && right == node1)
			) {
				if (in.contains(segment)) continue;
				else
				in.add(segment);
			}
			else {
				if (out.contains(segment)) continue;
				else
				out.add(segment);
			}
		}
		
		
		anarray[0] = in;
		anarray[1] = out;
		return anarray;
	}
	
	public float[] getDirA() {
		return dirA;
	}
	
	public float[] getDirB() {
		return dirB;
	}
	
	/**
	 * Includes getCost, so the value logged depends on whether setParent has been called.
	 */
	public void logSelf() {
		Logger.log(this.toString() + decode("") + getSupportCount()
			+ decode("") + cost + decode("") + getCost() + 
			decode("") + first.toString() + decode("") + second.toString());
	}
	
	// Strings are stored XOR-masked with a repeating five-value key.
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0: key = 118; break;
				case 1: key = 33; break;
				case 2: key = 16; break;
				case 3: key = 13; break;
				default: key = 85; break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars);
	}
}
