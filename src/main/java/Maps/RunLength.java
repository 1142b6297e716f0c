package Maps;

class RunLength implements PointMeasure {
    // distance from pos to the nearest xScan entry equal to yScan[pos], searching forward first

    public final int measure( int[] xScan, int[] yScan, int lo, int pos, int hi, float[] kernel ) {
 	int target = yScan[pos];
 	// Zero and "not found" both return xScan.length as the no-match value.
 	if ( target == 0 ) { return xScan.length; }
 	int i = pos + 1;
 	int len = 1;

 	// go forward until hit hi or the wanted value
 	while ( i <= hi ) {
 	    // Forward matches win even when a backward match is nearer.
 	    if ( xScan[i] == target ) { return len; }
 	    i++; len++;
 	}

 	// go backward until hit lo or the wanted value
 	i = pos - 1;
 	// Backward distance counts from one again.
 	len = 1;
 	while ( i >= lo ) {
 	    if ( xScan[i] == target ) { return len; }
 	    i--; len++;
 	}

	return xScan.length;
    }
}
