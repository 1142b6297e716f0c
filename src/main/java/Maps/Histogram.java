package Maps;

/**
 * The number of pixels of each value of a map, from 0 up to its largest
 * value; the viewer shows it as bars.
 */
class Histogram {
    int[] counts;
    int binCount;

    Histogram(int[] values) {
	int max = 0;
	for (int i = values.length - 1; i >= 0; i--)
	    if (values[i] > max) max = values[i];
	counts = new int[max + 1];
	for (int i = values.length - 1; i >= 0; i--)
	    if (values[i] >= 0) counts[values[i]]++;
	binCount = counts.length;
    }

    /** The number of pixels holding the value bin. */
    int binValue(int bin) {
	return bin >= 0 && bin < binCount ? counts[bin] : 0;
    }

    /** The counts from bin first on, separated by blanks. */
    String describe(int first) {
	StringBuffer text = new StringBuffer();
	for (int i = first; i < binCount; i++)
	    text.append(' ').append(counts[i]);
	return text.toString();
    }
}
