/*
 * Fills a polygon into a binary bitmap with a scanline algorithm. rasterize flattens a Path into x
 * and y arrays and, when no bitmap is given, sizes one from the path's bounding box.
 * rasterizeScanlines buckets each non-horizontal edge by its starting row. It then sweeps the
 * rows, merging new edges into a sorted active list and writing maskByte between successive pairs
 * of edges.
 */
package com.cymelia.parc.pda.geometry;

import app.image.BinaryImage;
import com.cymelia.parc.pda.math.FloatMath;
import com.cymelia.parc.pda.util.Logger;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

public class PathRasterizer {
	public static CurveArray curveArray = null;
	/**
	 * Set only while rasterize runs and reset to null before it returns.
	 */
	public static Path currentPath = null;
	public static Bitmap targetBitmap = null;

	public static Bitmap rasterize(
		Path path,
		byte maskByte,
		Bitmap bitmap) {

		float[][] points = new float[2][];

		path.toArrays(points);

		currentPath = path;
		targetBitmap = bitmap;

		// Left and top are truncated and right and bottom rounded up, so the box is covered. For
		// example, red 2.3 and blue 5.1 give left 2, right 6 and width 5.
		if (bitmap == null) {
			BoundingBoxDelegate bb = path.boundingBox();
			int left = (int) bb.red();
			int top = (int) bb.green();
			int right = (int) FloatMath.ceil(bb.blue());
			int bottom = (int) FloatMath.ceil(bb.alpha());

			BinaryImage image =
				new BinaryImage(right - left + 1, bottom - top + 1, (byte) 1);

			bitmap =
				new Bitmap(
					image,
					bb.red() + 0.5F,
					bb.green() + 0.5F);

		}

		bitmap =
			PathRasterizer.rasterizeScanlines(
				points[0],
				points[1],
				maskByte,
				bitmap);

		currentPath = null;
		targetBitmap = null;

		return bitmap;
	}

	public static Bitmap rasterizeScanlines(
		float[] xPoints,
		float[] yPoints,
		byte maskByte,
		Bitmap bitmap) {

		// The bitmap origin is subtracted, and the extra 0.5 makes floor round each coordinate to
		// the nearest pixel row or column.
		float xOffs = -bitmap.red();
		float yOffs = -bitmap.green();
		int count = xPoints.length;
		int rowCount = bitmap.getHeight();
		byte[][] imageRows = ((BinaryImage) bitmap.getImage()).pixelRows();
		HeapVector[] setupList = new HeapVector[rowCount];
		HeapVector activeList = new HeapVector(rowCount);
		float feedY = yPoints[0];
		double xAdj = xOffs + 0.5;
		double yAdj = yOffs + 0.5;

		float feedX;
		int topy, boty;
		int dotY;
		ScanEdge eidx;

		// Bucket every edge that crosses a scan line by its upper row.
		for (int i = 1; i < count; i++) {
			feedX = feedY;
			feedY = yPoints[i];
			topy = (int) Math.floor(feedX + yAdj);
			boty = (int) Math.floor(feedY + yAdj);

			// Edges that start and end in the same row add no crossings and are skipped.
			if (topy != boty) {
				eidx =
					new ScanEdge(
						(int) Math.floor(xPoints[i - 1] + xAdj),
						topy,
						(int) Math.floor(xPoints[i] + xAdj),
						boty);

				// The edge is filed under its smaller row, which must lie in 0 to rowCount - 1 or
				// the array access fails.
				dotY = (feedX < feedY) ? topy : boty;
				if (setupList[dotY] == null) {
					setupList[dotY] = new HeapVector(2);
				}
				setupList[dotY].insertSorted(eidx);
			}
		}

		// The closing edge from the last point back to the first one.
		feedX = feedY;
		feedY = yPoints[0];
		topy = (int) Math.floor(feedX + yAdj);
		boty = (int) Math.floor(feedY + yAdj);

		if (topy != boty) {
			eidx =
				new ScanEdge(
					(int) Math.floor(xPoints[count - 1] + xAdj),
					topy,
					(int) Math.floor(xPoints[0] + xAdj),
					boty);

			dotY = (feedX < feedY) ? topy : boty;
			if (setupList[dotY] == null) {
				setupList[dotY] = new HeapVector(2);
			}
			setupList[dotY].insertSorted(eidx);
		}

		for (int rowindex = 0; rowindex < rowCount; rowindex++) {

			Vector vector = setupList[rowindex];
			if (vector != null) {
				Enumeration newEdges = vector.elements();
				while (newEdges.hasMoreElements()) {
					activeList.insertSorted((ScanEdge) newEdges.nextElement());
				}
			}

			if (activeList != null) {
				Enumeration activeEdges = activeList.elements();
				boolean direct = true;

				// Fill between pairs of active edges.
				while (activeEdges.hasMoreElements()) {
					ScanEdge workEdge = (ScanEdge) activeEdges.nextElement();

					// Directions alternate per pair, starting at -1; only the first edge of each
					// pair gets one.
					direct = !direct;
					workEdge.setDirection(direct ? 1 : -1);

					try {
						ScanEdge endEdge =
							(ScanEdge) activeEdges.nextElement();

						// The fill includes both end columns of the span.
						for (int x = workEdge.x; x <= endEdge.x; x++) {
							imageRows[rowindex][x] = maskByte;
						}

					} catch (NoSuchElementException nse) {
						Logger.log(decodeLiteral(""));
						Logger.log(decodeLiteral(""));
						workEdge.reset();
					}
				}

				activeEdges = activeList.elements();
				// The active list is rebuilt for the next row and keeps only the edges whose
				// isDegenerate() returns true.
				activeList = new HeapVector(activeList.size());

				while (activeEdges.hasMoreElements()) {
					ScanEdge workEdge = (ScanEdge) activeEdges.nextElement();
					if (workEdge.isDegenerate())
						activeList.insertSorted(workEdge);
				}
			}
		}

		return bitmap;
	}

	/**
	 * XORs each character with a key that cycles through five values.
	 */
	private static String decodeLiteral(String encoded) {
		char[] tg = encoded.toCharArray();
		int j = tg.length;
		int i = 0;
		// the first character is decoded before the length is checked
		do {
			int key;
			switch (i % 5) {
				case 0:
					key = 123;
					break;
				case 1:
					key = 67;
					break;
				case 2:
					key = 112;
					break;
				case 3:
					key = 46;
					break;
				default:
					key = 46;
					break;
			}
			tg[i] = (char) (tg[i] ^ key);
			i++;
		} while (i < j);
		return new String(tg);
	}


}
