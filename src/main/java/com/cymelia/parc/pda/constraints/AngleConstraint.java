/*
 * Records directed angles between named node ports, builds them into an N×N table once the node
 * set is known, and lists the stored pairs as formatted strings. addAngle and addAngleValue queue
 * each pair into three parallel lists. terminalCount runs lazily from addToGraph or appendPairs,
 * fills the table and drops those lists, so every angle must be added before either of those is
 * first called. While attached to a DataGraph the constraint also holds per-node weights taken
 * from the graph with its tolerance.
 */
package com.cymelia.parc.pda.constraints;

import com.cymelia.parc.pda.math.FloatMath;
import com.cymelia.parc.pda.matching.DataGraph;
import com.cymelia.parc.pda.util.Logger;

import java.util.Vector;

// Constraint containing all static angular relationships between points.
public class AngleConstraint extends FeatureScorer {
	/**
	 * Indexed [from][to] by node index; -1 marks a pair with no angle.
	 */
	protected float[][] angles;
	/**
	 * True for the direction as entered, false for the mirrored entry derived from it.
	 */
	protected boolean[][] visited;
	protected float[] weights;
	protected float tolerance=0.4f;

	/**
	 * indexA, indexB and values are parallel: entry k of each forms the k-th added pair.
	 */
	protected NameUtil.IndexMap indexA=new NameUtil.IndexMap(), 
			     indexB=new NameUtil.IndexMap();
	protected Vector values=new Vector();

	public AngleConstraint(WordGraph syntactic, NamePrefixer nodeNames, float detent, int binning, double weight) {
		super(syntactic, nodeNames);
		this.accumulator=new ScaleSettings(binning); setLearningRate(90.0f);
		// The detent argument replaces the 0.4 default tolerance passed to the graph for weights.
		tolerance=detent;
		this.weight=(float)weight;
	}
	// override to get the weights of the graph
	public void addToGraph(DataGraph g) {
		super.addToGraph(g);
		// Weights are held only while attached and are nulled again by removeFromGraph.
		weights=g.getScaledOffsets(tolerance);
		if (angles==null) terminalCount();

	}
	public void removeFromGraph(DataGraph g) {
		this.weights=null;
	}
	public boolean accepts(int startPort, int endPort, int startRole, int endRole) {
		return true;
	}
	
	
	public void addAngle(String s1, String s2, int p1, int p2, int degrees) { addAngleValue(s1,s2,p1,p2, (float)degrees); }
	public void addAngleValue(String s1, String s2, int p1, int p2, float degrees) {
		s1=NameUtil.normalizeName(s1);
		s2=NameUtil.normalizeName(s2);
		// check these names
		if (vocabulary.getWordNameVector().indexOf(s1)<0) throw new RuntimeException(renamed("")+s1);
		if (vocabulary.getWordNameVector().indexOf(s2)<0) throw new RuntimeException(renamed("")+s2);
		// fix the angle
		if (degrees>360) { Logger.log(renamed("")+ degrees +renamed("")+ FloatMath.remainder(degrees,360.0f)); degrees=FloatMath.remainder(degrees,360.0f); }
		// Negative angles are shifted by one turn, e.g. -30 becomes 330.
		if (degrees<0) degrees+=360;
		// add to appropriate vectors.
		String id1=s1+""+p1, id2=s2+""+p2;
		int ind1=vocabulary.getNodeIndex(id1), 
		ind2=vocabulary.getNodeIndex(id2);
		indexA.add(ind1);
		indexB.add(ind2);
		values.addElement( new Float(degrees) );
		count++;
	}
    
	protected void terminalCount() {
		// Repeat calls return at once, so the table is built only once per instance.
		if (angles!=null) return;
		int N=vocabulary.getNodeVector().size();		
		angles=new float[N][N];
		for (int i=0; i<N; ++i) {
			for (int j=0; j<N; ++j) angles[i][j]=-1;
		}
		visited=new boolean[N][N];

		int size=indexA.size();
		for (int i=0; i<size; ++i) {
		    int ind1=indexA.indexAt(i), ind2=indexB.indexAt(i);
		    float d=((Float)values.elementAt(i)).floatValue();
		    angles[ind1][ind2]=d; visited[ind1][ind2]=true;
		    // The mirrored direction holds the complement, e.g. 90 from a to b stores 270 from b
		    // to a; a later pair on the same nodes overwrites an earlier one.
		    angles[ind2][ind1]=(360-d); visited[ind2][ind1]=false;

		}
		// clear data no longer needed in the static case
		indexA=null; indexB=null;
		values=null;
	}
	public void appendPairs(String prefix, Vector v, int stripChars) {
		if (angles==null) terminalCount();
		String l=prefix+renamed("");	
		String r=renamed("");
		// Only the upper triangle i<j is read, so each stored pair is listed once, seen from the
		// lower index; a pair entered from index 5 to 2 as 90 is listed at (2,5) as 270.
		int size=this.angles.length;
		for (int i=0; i<size; ++i) { // for all points
		// Label and node name for a point are looked up at the same index i.
		String s1=((String)vocabulary.labelList.elementAt(i)).substring(stripChars); // strip leading characters from label
			for (int j=i+1; j<size; ++j) {
			float d=angles[i][j];
			if (d<0) continue;
			String s2=((String)vocabulary.labelList.elementAt(j)).substring(stripChars); // strip leading characters from label
			v.addElement(l+s1+renamed("")+s2+renamed("")+vocabulary.getNodeVector().elementAt(i)+renamed("")+vocabulary.getNodeVector().elementAt(j)+renamed("")+d+r);
			}
		}

	}	
	
	
	public String countCategories() { return renamed(""); }
	// decodes an embedded string constant
	private static String renamed(String s) {
		char[] w=s.toCharArray(); int len=w.length;
		int i=0;
		do {
		// The character at position i is XORed with one of five fixed keys picked by i mod 5, so
		// positions 0 and 5 share a key.
		switch(i%5) {
		case 0: w[i]=(char)(w[i]^38); break;
		case 1: w[i]=(char)(w[i]^14); break;
		case 2: w[i]=(char)(w[i]^25); break;
		case 3: w[i]=(char)(w[i]^51); break;
		case 4: w[i]=(char)(w[i]^60); break;
		}
		} while (++i<len);
		return new String(w);
	}
    
}
