package codec;

/**
 * A link between two pixels of a map, given as pixel indices (y * width + x);
 * the node lists of a map hold them.
 */
public class Link {
	public int start;
	public int end;

	public Link(int start, int end) {
		this.start = start;
		this.end = end;
	}
}
