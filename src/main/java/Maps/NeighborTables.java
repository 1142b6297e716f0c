package Maps;

class NeighborTables {
    int offsets[]; // offsets for neighbors
    int dx[]; // +/- unit displacements in X
    int dy[]; // +/- unit displacements in Y

    public NeighborTables( int rowAdvance ) {
	// Entry k of dx, dy and offsets is the same neighbor, starting east, counterclockwise.
	dx = new int[]{  1,  1,  0, -1, -1, -1,  0,  1 };
	dy = new int[]{  0, -1, -1, -1,  0,  1,  1,  1 };
	offsets = new int[]{  1, -rowAdvance+1, -rowAdvance, -rowAdvance-1,
			-1, rowAdvance-1, rowAdvance, rowAdvance + 1 };
    }
}
