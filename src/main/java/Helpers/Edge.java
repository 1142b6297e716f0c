package Helpers;

/**
 * A directed pair of region labels, with the label of the edge between them;
 * pairs are equal when both ends are.
 */
public class Edge {

	public int from;
	public int to;
	public int label;

	public Edge(int from, int to) {
		this.from = from;
		this.to = to;
	}

	public boolean equals(Object object) {
		if (!(object instanceof Edge)) return false;
		Edge other = (Edge) object;
		return from == other.from && to == other.to;
	}

	public int hashCode() {
		return from * 31 + to;
	}
}
