package routing;

public class Solver extends SearchOptions {

	/**
	 * Assigns a random value from its domain to every unassigned cell, then
	 * records for each assigned cell the number of cells it conflicts with.
	 */
	public Configuration propagate(Configuration config) {
		final Cell[] cells = config.cells;
		final int length = cells.length;
		final byte[] mark = config.marks;
		for (int i = length; i-- > 0;)
			if (mark[i] == 0) {
				final Cell cell = cells[i];
				cell.value = BitUtil.randomIndex(cell.bits);
				// assign random value from cell 'domain'
				mark[i] = 1;
				config.assigned++;
				config.unassigned--;
			}
		for (int i = length; i-- > 0;){
			if (mark[i] == 1) {
				final Cell cell = cells[i];
				cell.degree = countConflicts(cell, cells, mark, config.conflictTest);
			}
		}
		return config;
	};

    /**
     * Returns the number of assigned cells, other than the specified one, that are incompatible with it
     */
	int countConflicts(final Cell cell, final Cell[] cells, final byte[] mark, final Compatibility ctest) {
        int index = cell.index;
        int value = cell.value;
        int count = 0;
        for (int i = cells.length; i-- > 0;)
            if (mark[i] == 1) {
                Cell other = cells[i];
                if ((cell!=other)&&(!ctest.isCompatible(index, value, other.index, other.value)))
                    count++;
            }
        return count;
	}
}
