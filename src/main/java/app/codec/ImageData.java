package app.codec;

import java.awt.Image;
import java.awt.image.PixelGrabber;

/**
 * The picture as JpegEncoder writes it: three components (Y, Cb, Cr) at
 * full resolution, each as rows of samples padded to whole 8x8 blocks, with
 * the table choices and scan parameters of a baseline JPEG.
 */
class ImageData {
	/** As the frame header takes them: width is the number of lines, height the samples per line. */
	int width;
	int height;
	int precision = 8;
	int componentCount = 3;
	int[] componentIds = {1, 2, 3};
	int[] hFactor = {1, 1, 1};
	int[] vFactor = {1, 1, 1};
	int[] quantTableId = {0, 1, 1};
	int[] dcTableId = {0, 1, 1};
	int[] acTableId = {0, 1, 1};
	/** Number of 8x8 blocks across and down each component. */
	int[] scaleX = new int[3];
	int[] scaleY = new int[3];
	/** One float[row][column] array of samples per component. */
	Object[] samples = new Object[3];
	int spectralStart = 0;
	int spectralEnd = 63;
	int approxHigh = 0;
	int approxLow = 0;
	String comment = "JPEG Encoder";

	ImageData(Image image) {
		int w = image.getWidth(null);
		int h = image.getHeight(null);
		width = h;
		height = w;
		int[] argb = new int[w * h];
		PixelGrabber grabber = new PixelGrabber(image, 0, 0, w, h, argb, 0, w);
		try {
			grabber.grabPixels();
		} catch (InterruptedException e) {
			Logger.logMessage(e.toString());
			Thread.currentThread().interrupt();
			throw new IllegalStateException("Pixel grabbing was interrupted", e);
		}
		int blocksX = (w + 7) / 8;
		int blocksY = (h + 7) / 8;
		float[][] y = new float[blocksY * 8][blocksX * 8];
		float[][] cb = new float[blocksY * 8][blocksX * 8];
		float[][] cr = new float[blocksY * 8][blocksX * 8];
		for (int row = 0; row < blocksY * 8; row++) {
			for (int col = 0; col < blocksX * 8; col++) {
				// the padding repeats the last row and column
				int p = argb[Math.min(row, h - 1) * w + Math.min(col, w - 1)];
				float r = (p >> 16) & 0xFF, g = (p >> 8) & 0xFF, b = p & 0xFF;
				y[row][col] = 0.299f * r + 0.587f * g + 0.114f * b;
				cb[row][col] = -0.16874f * r - 0.33126f * g + 0.5f * b + 128;
				cr[row][col] = 0.5f * r - 0.41869f * g - 0.08131f * b + 128;
			}
		}
		samples[0] = y;
		samples[1] = cb;
		samples[2] = cr;
		for (int i = 0; i < 3; i++) {
			scaleX[i] = blocksX;
			scaleY[i] = blocksY;
		}
	}

	String getComment() {
		return comment;
	}
}
