package codec;

/**
 * The last label and the last index handed out; new edges of a region graph
 * take the next ones.
 */
public class IdCounters {
	public int lastLabel;
	public int lastIndex;

	public IdCounters(int lastLabel, int lastIndex) {
		this.lastLabel = lastLabel;
		this.lastIndex = lastIndex;
	}
}
