/*
 * Stores symmetric values between pairs of named nodes, builds them into an N×N table once the
 * node set is known, and lists each pair as a formatted string. addDistance and addDistanceValue
 * queue pairs into parallel lists. terminalCount runs lazily from addToGraph or appendPairs, fills
 * the table and drops those lists, so all values must be added before either is first called.
 * While attached to a DataGraph the instance also holds the array the graph returns from
 * getAngles(2).
 */
package com.cymelia.parc.pda.constraints;

import com.cymelia.parc.pda.matching.DataGraph;

import java.util.Vector;

// Constraint containing static symmetric values between pairs of nodes.
public class DistanceConstraint extends FeatureScorer {
	/**
	 * Indexed by node index on both sides; the same value sits at [a][b] and [b][a], and -1 marks
	 * pairs with no value.
	 */
	protected float[][] angles;
	/**
	 * Set from the graph in addToGraph and cleared in removeFromGraph.
	 */
	protected int[] degrees;

	/**
	 * indexA, indexB and values are parallel: entry k of each forms the k-th added pair.
	 */
	protected NameUtil.IndexMap indexA=new NameUtil.IndexMap(), 
			     indexB=new NameUtil.IndexMap();
	protected Vector values=new Vector();

	/**
	 * Delegates with a binning of 1.
	 */
	public DistanceConstraint(WordGraph syntactic, NamePrefixer nodeNames,  double weight) { this(syntactic, nodeNames, 1, weight); }
	public DistanceConstraint(WordGraph syntactic, NamePrefixer nodeNames, int binning, double weight) {
		super(syntactic, nodeNames);
		this.accumulator=new ScaleSettings(binning); setLearningRate(90.0f);
		this.weight=weight;
	}
	// override to get the angles of the graph
	public void addToGraph(DataGraph g) {
		super.addToGraph(g);
		degrees=g.getAngles(2);
		if (angles==null) terminalCount();

	}
	public void removeFromGraph(DataGraph g) {
		degrees=null;
	}
	public boolean accepts(int startPort, int endPort, int startRole, int endRole) {
		return true;
	}
	
	
	public void addDistance(String s1, String s2, int degrees) { addDistanceValue(s1,s2, (float)degrees); }
	public void addDistanceValue(String s1, String s2, float degrees) {
		s1=NameUtil.normalizeName(s1);
		s2=NameUtil.normalizeName(s2);
		// check these names
		if (vocabulary.getWordNameVector().indexOf(s1)<0) throw new RuntimeException(renamed("")+s1);
		if (vocabulary.getWordNameVector().indexOf(s2)<0) throw new RuntimeException(renamed("")+s2);
		// add to appropriate vectors.
		String id1=s1+renamed(""), id2=s2+renamed("");
		int ind1=vocabulary.getNodeIndex(id1), 
		ind2=vocabulary.getNodeIndex(id2);
		indexA.add(ind1);
		indexB.add(ind2);
		// The value is stored as given, with no range adjustment.
		values.addElement( new Float(degrees) );
		count++;
	}
    
	protected void terminalCount() {
		// Returns at once once built, so the queued lists are read only once.
		if (angles!=null) return;
		int N=vocabulary.getNodeVector().size();		
		angles=new float[N][N];
		for (int i=0; i<N; ++i) {
			for (int j=0; j<N; ++j) angles[i][j]=-1;
		}

		int size=indexA.size();
		for (int i=0; i<size; ++i) {
		    int ind1=indexA.indexAt(i), ind2=indexB.indexAt(i);
		    float d=((Float)values.elementAt(i)).floatValue();
		    angles[ind1][ind2]=d; 
		    // A later pair on the same nodes overwrites an earlier one in both directions.
		    angles[ind2][ind1]=d; 

		}
		// clear data no longer needed in the static case
		indexA=null; indexB=null;
		values=null;
	}
	public void appendPairs(String prefix, Vector v, int stripChars) {
		if (angles==null) terminalCount();
		String l=prefix+renamed("");	
		String r=renamed("");
		int size=this.angles.length;
		for (int i=0; i<size; ++i) { // for all points
		String s1=((String)vocabulary.labelList.elementAt(i)).substring(stripChars); // strip leading characters from label
			for (int j=i+1; j<size; ++j) {
			float d=angles[i][j];
			// Every negative entry is skipped along with the -1 marker, and i<j lists each
			// remaining pair once.
			if (d<0) continue;
			String s2=((String)vocabulary.labelList.elementAt(j)).substring(stripChars); // strip leading characters from label
			v.addElement(l+s1+renamed("")+s2+renamed("")+d+r);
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
		case 0: w[i]=(char)(w[i]^2); break;
		case 1: w[i]=(char)(w[i]^78); break;
		case 2: w[i]=(char)(w[i]^65); break;
		case 3: w[i]=(char)(w[i]^76); break;
		case 4: w[i]=(char)(w[i]^49); break;
		}
		} while (++i<len);
		return new String(w);
	}

}
