package routing;

class WTableCompatibility implements Compatibility {
	final AltHopRouter table;
	WTableCompatibility(AltHopRouter table){
		this.table=table;
	}
	/**
	 * Two assignments conflict only when the matrix links their indices
	 * and their values are equal.
	 */
	public final boolean isCompatible(int parentType, int parentValue, int childType, int childValue) {
		if (this.table.adjacencyMatrix[parentType][childType]!=0) {
			return childValue!=parentValue;
		} else {
			return true;
		}
	}
}
