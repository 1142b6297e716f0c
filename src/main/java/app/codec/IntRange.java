package app.codec;

/**
 * A node of DisjointSets: high is the parent index (the node itself for a
 * root), step the number of members of the set it roots.
 */
class IntRange {
	int high;
	int step;

	IntRange(int index) {
		this.high = index;
		this.step = 1;
	}
}
