package Maps;

import java.awt.image.ColorModel;

/**
 * Derives one value from each ARGB pixel of a parent grid; a DataGrid with an
 * attached op computes its values from the parent's on reading.
 */
abstract class ColorChannelOp {

	static final ColorModel colorModel = ColorModel.getRGBdefault();

	/** The value derived from one ARGB pixel. */
	public abstract int apply(int channel);

	/** Fills data from base on with the values derived from the pixels of source. */
	final void apply(int[] data, int[] source, int base) {
		for (int i = source.length - 1; i >= 0; i--)
			data[base + i] = apply(source[i]);
	}

	/** Same as apply(int[], int[], int), stored as bytes. */
	final void apply(byte[] data, int[] source, int base) {
		for (int i = source.length - 1; i >= 0; i--)
			data[base + i] = (byte) apply(source[i]);
	}
}
