package app.codec;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.util.Vector;
import javax.imageio.plugins.jpeg.JPEGHuffmanTable;

/**
 * The entropy coding step of JpegEncoder with the standard Huffman tables:
 * writes the quantized blocks as Huffman codes and keeps the tables that the
 * DHT segment lists (DC 0, AC 0, DC 1, AC 1).
 */
class HuffmanEncoder {

	/** int[17] per table: the class and id byte, then the number of codes of each length. */
	Vector tableCounts = new Vector();
	/** int[] per table: the symbols in code order. */
	Vector tableValues = new Vector();

	/** Code and length of each symbol: [0] DC luminance, [1] AC luminance, [2] DC chrominance, [3] AC chrominance. */
	int[][] codes = new int[4][256];
	int[][] sizes = new int[4][256];

	int bitBuffer;
	int bitCount;

	HuffmanEncoder(int height, int width) {
		addTable(0x00, JPEGHuffmanTable.StdDCLuminance, 0);
		addTable(0x10, JPEGHuffmanTable.StdACLuminance, 1);
		addTable(0x01, JPEGHuffmanTable.StdDCChrominance, 2);
		addTable(0x11, JPEGHuffmanTable.StdACChrominance, 3);
	}

	void addTable(int classAndId, JPEGHuffmanTable table, int slot) {
		short[] lengths = table.getLengths();
		short[] values = table.getValues();
		int[] counts = new int[17];
		counts[0] = classAndId;
		for (int i = 0; i < 16; i++)
			counts[i + 1] = lengths[i];
		int[] symbols = new int[values.length];
		for (int i = 0; i < values.length; i++)
			symbols[i] = values[i];
		tableCounts.addElement(counts);
		tableValues.addElement(symbols);
		// canonical codes: consecutive within a length, doubled at each new length
		int code = 0, k = 0;
		for (int length = 1; length <= 16; length++) {
			for (int i = 0; i < lengths[length - 1]; i++, k++) {
				codes[slot][symbols[k]] = code++;
				sizes[slot][symbols[k]] = length;
			}
			code <<= 1;
		}
	}

	/**
	 * Writes one block: the DC difference to the previous block, then the AC
	 * coefficients as runs of zeros and values.
	 */
	void encodeBlock(BufferedOutputStream out, int[] zigzag, int prevDC, int dcTable, int acTable) {
		int dc = dcTable * 2;
		int ac = acTable * 2 + 1;
		int diff = zigzag[0] - prevDC;
		int category = category(diff);
		writeBits(out, codes[dc][category], sizes[dc][category]);
		writeValue(out, diff, category);
		int run = 0;
		for (int k = 1; k < 64; k++) {
			int value = zigzag[k];
			if (value == 0) {
				run++;
				continue;
			}
			while (run > 15) {
				writeBits(out, codes[ac][0xF0], sizes[ac][0xF0]);
				run -= 16;
			}
			int size = category(value);
			int symbol = (run << 4) | size;
			writeBits(out, codes[ac][symbol], sizes[ac][symbol]);
			writeValue(out, value, size);
			run = 0;
		}
		if (run > 0)
			writeBits(out, codes[ac][0x00], sizes[ac][0x00]);
	}

	static int category(int value) {
		int v = Math.abs(value);
		int n = 0;
		while (v != 0) {
			n++;
			v >>= 1;
		}
		return n;
	}

	/** The low bits of a value; a negative one as value - 1, as the standard has it. */
	void writeValue(BufferedOutputStream out, int value, int size) {
		if (size == 0) return;
		if (value < 0) value--;
		writeBits(out, value & ((1 << size) - 1), size);
	}

	void writeBits(BufferedOutputStream out, int bits, int count) {
		for (int i = count - 1; i >= 0; i--) {
			bitBuffer = (bitBuffer << 1) | ((bits >> i) & 1);
			bitCount++;
			if (bitCount == 8) {
				writeByte(out, bitBuffer);
				bitBuffer = 0;
				bitCount = 0;
			}
		}
	}

	void writeByte(BufferedOutputStream out, int b) {
		try {
			out.write(b);
			// a 0xFF in the coded data is followed by a stuffed 0
			if (b == 0xFF) out.write(0);
		} catch (IOException e) {
			Logger.logMessage(e.toString());
			throw new RuntimeException(e);
		}
	}

	/** Pads the last byte with one bits and writes it. */
	void finish(BufferedOutputStream out) {
		if (bitCount > 0)
			writeBits(out, (1 << (8 - bitCount)) - 1, 8 - bitCount);
	}
}
