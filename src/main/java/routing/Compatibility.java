package routing;

/**
 * Decides whether two assignments, each given as an index and a value,
 * are compatible.
 */
public interface Compatibility {
	public boolean isCompatible(int parentType,int parentValue,int childType,int childValue);
}
