package com.cymelia.parc.pda.matching;

import Maps.GeoMath;
import app.codec.DisjointSets;
import com.cymelia.parc.pda.geometry.BoundsHolder;
import com.cymelia.parc.pda.geometry.ConnectedFigure2;
import com.cymelia.parc.pda.geometry.DelaunayTriangulation;
import com.cymelia.parc.pda.geometry.GeometryDataObject;
import com.cymelia.parc.pda.geometry.GeometryUtils;
import com.cymelia.parc.pda.geometry.QuadEdge;
import com.cymelia.parc.pda.util.PdaUtils;

import java.io.Serializable;
import java.util.Vector;

public class DataGraph extends GeometryDataObject implements BoundsHolder, Serializable{

	public int count = 0;
	GraphCounter lineCounter = new GraphCounter(this);
	MatchParams params;
	transient ConnectedFigure2[] figures;
	Vector blobs = new Vector();
	Vector cutBlobs = new Vector();
	transient Vector pending = new Vector();
	Vector edges;

	static byte[][] adjacencyA = new byte[5][5];
	static byte[][] adjacencyB;

	void pruneSmallBlobs(Vector v, Vector v2, int n, int n2) {
	 
		int len = v.size();	
		for(int j=0;j<n && j<len;j++){
			
			Blob b = (Blob)v2.elementAt(j);
			if (b.getRotation() < n2) {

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
			Vertex t1 = (Vertex)q.getStart().getData();
			Vertex t2 = (Vertex)q.getEnd().getData();

 			if (t1 == null || t2==null 
				|| this.sharesChain(t1, t2)
				|| (this.sharesLine(t1,t2) && !isCornerPair(t1,t2))
				|| this.sharesBlob(t1,t2)){
				continue;
 			}

 			//attach as pending edge
			Edge s0 = new Edge(t1,t2);
			this.setEdgeWeight(s0);
			v.addElement(s0);
			this.attachEdge(s0);
		}

 		return v;
	}

	int distanceBetween(Vertex v1, Vertex v2) {
		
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

		return DelaunayTriangulation.    
			create(PdaUtils.vectorToDList(v));
	}
	
	final void setEdgeWeight(Edge s){

		// Type codes index a 5 by 5 table, so they must stay in the range 0 to 4.
		s.index = adjacencyA[s.start.typeCode][s.end.typeCode];
	}

	public static byte lookupWeight(byte typeCode, int index){
		return adjacencyB[typeCode][index];
	}

	byte edgeTypeWeight(Edge s){
		return adjacencyA[s.start.typeCodeOrig][s.end.typeCodeOrig];
	}
	
	
	/**
	 * Selects the graph edges: first a spanning forest over the candidates,
	 * then the paired edges found on the way, then those rejected edges that
	 * pass the short-edge tests. Rejected edges that stay out go to finalEdges.
	 */			   
    Vector selectBestSegments(Vector v, int mode, float maxRatio, float maxLen,
			      float ratioMax, float dilloMax, Vector finalEdges) {
	Vector selectedEdges = new Vector();

	Vector rejectedEdges = new Vector();
	Vector auxEdges = new Vector();

	// Vertex levels index the disjoint sets and adjm directly, so every level in v must be below
	// maxIndexOf(v)+1.
	int len = maxIndexOf(v)+1;
	DisjointSets dset = new DisjointSets(len);

	Edge[][] adjm = new Edge[len][len];

	int len3 = v.size();
	for (int k = 0;k < len3; k++) {
	    Edge s = (Edge)v.elementAt(k); 
	    float len2 = s.getLength();
			   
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
				if (params.useShortEdgeTest) {
					shortEdge = this.meetsCriterion(s, mode, maxRatio, maxLen);
				}

				if (shortEdge && s.start.hasLine() && s.end.hasLine()) {
					commit = true;
				} else if (s.start.hasBlob() || s.end.hasBlob()) {
					commit = true;
				} else if ((!s.start.anchored || !s.end.anchored) && shortEdge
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

		if (this.tryRemoveCross(s.start, s.end, ratio, v, omitEdges)) {
			return true;
		} else
		if (this.tryRemoveCross(s.end, s.start, ratio, v, omitEdges)) {
			return true;
		} 
	
		return false;
	}
	
	boolean tryRemoveCross(Vertex v1, Vertex v2, float ratio, Vector v,	Vector omitEdges) {

		float weight = GeometryUtils.distance(v1,v2);
		Edge s;
			
		if (v1.hasLine() && v2.hasLine()) { 
			Line line = v2.getLine();		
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

		if (passesRatio(s.start, s.end, ratio)) return true;
		if (passesRatio(s.end, s.start, ratio)) return true;
		
		return false;
	}
 
	/**
	 * Fails when v1 has a pending edge to an end of v2's line that is
	 * shorter than the v1-v2 distance divided by ratio.
	 */
	boolean passesRatio(Vertex v1, Vertex v2, float ratio) {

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

		Vector v2 = new Vector();

		int len = v.size();
		for (int i = 0; i < len; i++) {
			Edge s = (Edge) v.elementAt(i);
			float check = s.getLength();
			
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
				v.index = ++lineCounter.count;
		}

		v.addEdge(s);

		v = s.end;
		if (v.edgeCount()==0){
			 v.typeCode = 3;
		}
				
		if (v.index == -1) {
				v.index = ++lineCounter.count;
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

		Vector v2 = new Vector();

		int len = v.size();
		for (int i = 0; i < len; i++) {

			Edge s = (Edge)v.elementAt(i);
			v2.addElement(createLineFromSegment(s, counter, lineCounter));		
		}
				
		return v2;
	}
}
