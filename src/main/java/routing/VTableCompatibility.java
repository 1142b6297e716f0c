package routing;

class VTableCompatibility implements Compatibility {
	final HopRouter table;
	VTableCompatibility(HopRouter table){
		this.table=table;
	}
	/**
	 * Two assignments conflict only when the matrix links their indices
	 * and their values are equal.
	 */
	public final boolean isCompatible(int parentType, int parentValue, int childType, int childValue) {
		if (this.table.matrix[parentType][childType]!=0) {
			return childValue!=parentValue;
		} else {
			return true;
		}
	}
}
