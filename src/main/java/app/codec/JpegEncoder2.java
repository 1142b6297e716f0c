package app.codec;

import javax.imageio.plugins.jpeg.JPEGQTable;

/**
 * The transform step of JpegEncoder: forward DCT of 8x8 blocks and their
 * quantization with the standard tables scaled to the quality (1..100).
 */
class JpegEncoder2 {

	/** int[64] tables in natural order: 0 luminance, 1 chrominance. */
	Object[] quantTables = new Object[2];

	static final double[][] cosines = new double[8][8];
	static {
		for (int k = 0; k < 8; k++)
			for (int n = 0; n < 8; n++)
				cosines[k][n] = Math.cos((2 * n + 1) * k * Math.PI / 16);
	}

	JpegEncoder2(int quality) {
		quality = Math.max(1, Math.min(100, quality));
		float scale = (quality < 50 ? 5000f / quality : 200f - 2 * quality) / 100f;
		quantTables[0] = JPEGQTable.K1Luminance.getScaledInstance(scale, true).getTable();
		quantTables[1] = JPEGQTable.K2Chrominance.getScaledInstance(scale, true).getTable();
	}

	/** The DCT coefficients of a block of samples (0..255, shifted by 128). */
	double[][] forwardDct(float[][] block) {
		double[][] out = new double[8][8];
		for (int v = 0; v < 8; v++) {
			for (int u = 0; u < 8; u++) {
				double sum = 0;
				for (int y = 0; y < 8; y++)
					for (int x = 0; x < 8; x++)
						sum += (block[y][x] - 128) * cosines[u][x] * cosines[v][y];
				double cu = u == 0 ? Math.sqrt(0.5) : 1;
				double cv = v == 0 ? Math.sqrt(0.5) : 1;
				out[v][u] = 0.25 * cu * cv * sum;
			}
		}
		return out;
	}

	/** The quantized coefficients in zigzag order. */
	int[] quantize(double[][] dct, int tableId) {
		int[] table = (int[]) quantTables[tableId];
		int[] out = new int[64];
		for (int j = 0; j < 64; j++) {
			int n = JpegEncoder.zigzag[j];
			out[j] = (int) Math.round(dct[n / 8][n % 8] / table[n]);
		}
		return out;
	}
}
