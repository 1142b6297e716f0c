/*
 * Renders maps as RGB images, shows them in AWT frames, and builds outline, depth and colour
 * layers from Ops primitives. toRgbBinary checks four special cases in order before scaling values
 * into 0 to 255. The depth and outline rules draw with the levels 0, 127 and 255, keyed on a map's
 * nearest ancestor. mapColors gives each positive label a colour from the shuffled palette that
 * buildPalette returns. showDialog reuses one lazily created Frame across all calls.
 */
package Maps;

import java.awt.Color;
import java.awt.Frame;

/** Utility methods combining several map primitives. */
public class MapTools extends Ops {
	
	/**
	 * Created on the first showDialog call and reused by every later one.
	 */
	static Frame dialogFrame = null;
	static Color backgroundColor = Color.white;
	
	/**
	 * Creates and shows a MainFrame as a dialog for the given Map, offset from the given position.
	 * @return The MainFrame showing the dialog.
	 **/
	public static MainFrame showDialog(Map map, boolean isModal, int x, int y) {
		if (dialogFrame == null) {
			dialogFrame = new Frame();
			// addNotify creates the native peer, making the frame displayable without showing it.
			dialogFrame.addNotify();
		}
		MainFrame dialog = new MainFrame(new ImageSaver(map, dialogFrame, isModal), true);
		dialog.setLocation(x + 50, y + 50);
		dialog.show();
		return dialog;
	}
	
	/**
	 * Shows the given map in a new MainFrame.
	 * @return The map that was passed in.
	 **/
	public static Map fromDialog(Map map) {
		MainFrame cf1 = new MainFrame();
		cf1.showBoard(new ImageSaver(map, (FrameView) cf1));
		return map;
	}
	
	public static Map toRgbBinary(Map x) {
		if (x.isComplete()) return x;
		Map parent = x.nearestAncestor();
		// Requires visited to be false, so maps marked by markDerived skip this three-level
		// branch.
		if (binary(x) && parent != null && !x.visited && binary(parent)) {
			return rgb(ifelse(pointwise(x), 0, ifelse(parent, 127, 255))); //value based on parent
		}
		if (binary(x)) {
			return rgb(gate(255, not(pointwise(x))));
		}
		if (x.flipped && (x.hasRows() || isSparse(x))) {
			return rgb(ifelse(drawline(x), 255, ifelse(parent, 127, 0))); //value based on parent
		}
		int min = gmin(x);
		// Shifts negative data up before normalizing: a minimum of -20 means 20 is subtracted, so
		// values start at 0, and gmax is then read from the shifted map.
		if (min < 0) {
			x = sub(x, min);
		}
		return rgb(normalize(x, gmax(x), 255));
	}
	
	static boolean isSparse(Map x) {
		// The count must be strictly under 100, so 99 is sparse and 100 is not.
		if (gsum(plusp(x)) < 100) {
			return true;
		}
		return false;
	}
	
	/** Returns a copy of the map marked as visited. */
	public static Map markDerived(Map x) {
		Map alias = x.shallowCopy();
		// Marking visited makes toRgbBinary skip its parent-based branch for the returned map.
		alias.visited = true;
		return alias;
	}

	public static Map outlineThin(Map x) {
		Map readMap = read(x);
		Map parent = x.nearestAncestor();
		Map alias = map(parent, decode(""));
		Map innerMask = and(parent, alias);
		Map outlineMask = edgeThin(readMap);
		// The thin variant returns the combined mask itself. outlineThick instead uses that mask
		// to zero the read map.
		return or(innerMask, outlineMask);
	}
	
	public static Map outlineThick(Map x) {
		Map readMap = read(x);
		Map parent = x.nearestAncestor();
		Map alias = map(parent, decode(""));
		Map innerMask = and(parent, alias);
		Map outlineMask = edge(readMap);
		return ifelse(or(innerMask, outlineMask), 0, readMap);
	}

	public static Map combineMasks(Map x, Map parent) {
		x = read(x);
		Map outlineMask, innerMask;
		// Same steps as outlineThick, except the parent is supplied by the caller instead of taken
		// from x.
		innerMask = and(parent, map(parent, decode("")));
		outlineMask = edge(x);
		return ifelse(or(innerMask, outlineMask), 0, x);
	}

	public static Map quantizeDepth(Map layer) {
		// Drawn lines map to 0, points set in the nearest ancestor to 127, and everything else to
		// 255.
		return ifelse(drawline(layer), 0, ifelse(layer.nearestAncestor(), 127, 255));
	}
	
	public static Map minOverLayers(Map x) {
		// x must be a LabelledMapSet, or the cast throws ClassCastException.
		LabelledMapSet layers = (LabelledMapSet)x;
		Map result = quantizeDepth(layers.get(0));
		for (int i = 1; i < layers.size(); i++) {
			Map inverted = quantizeDepth(layers.get(i));
			// A pointwise minimum, so a 0 from any layer wins over 127, and 127 wins over 255.
			result = min(inverted, result);
		}
		return result;
	}

	public static Map growMask(Map x) {
		Map parent = x.nearestAncestor();
		return ifelse(or(drawline(x), grow(plusp(x))), 0, ifelse(parent, 127, 255));
	}
	
	/** Where threshold is set, x becomes 255 below 128 and 0 otherwise; elsewhere x is kept. */
	public static Map thresholdBy(Map threshold, Map x) {
		// With threshold set, an x of 100 becomes 255 and an x of 128 becomes 0.
		return ifelse(threshold, ifelse(lt(x, 128), 255, 0), x);
	}

	/** Zeroes the map where its nearest ancestor is set. */
	public static Map invertGate(Map x) {
		return ifelse(x.nearestAncestor(), 0, x);
	}
	
	public static Map growTwice(Map x) {
		Map grown = grow(grow(x));
		return ifelse(grown, 0, ifelse(x.nearestAncestor(), 127, 255));
	}
	
	/** Takes masked read instead of just read. */
	public static Map gateRead(Map x) {
		return gate(read(x), x.nearestAncestor());
	}

	static int[] buildPalette(int colorCount) {
		int[] palette;
		int[] palInt;
		int colors, shades, oneShade, palPos, index;
		// An exponent just below a third: 8 gives about 1.99996, which rounds up to 2 and yields 8
		// shades, and 27 gives 3.
		colors = (int) Math.ceil(Math.pow(colorCount, 0.3333));
		shades = (colors * colors * colors);
		palette = new int[shades];
		palInt = new int[shades]; // marks palette slots already taken
		oneShade = Ops.ceil(256, colors);
		palPos = 0;
		for (int i = 0; i < 256; i += oneShade) {
			for (int j = 0; j < 256; j += oneShade) {
				for (int k = 0; k < 256; k += oneShade) {
					// The loop ends only when it finds an unmarked slot, so the nested loops must
					// place no more than shades entries.
					do {
						index = (int) Math.floor(Math.random() * shades);
					} while (palInt[index] != 0);
					palInt[index] = 1;
					// Packs the colour as opaque ARGB with i as red, j as green and k as blue.
					// Slots that are never reached stay 0.
					palette[index] = (255 << 24) | (i << 16) | (j << 8) | k;
				}
			}
		}
		return palette;
	}

	public static Map mapColors(Map map) {
		Map newMap = new Map(map, decode(""));
		// Labels serve directly as palette indices, so the palette is sized from the largest label
		// plus one.
		int[] palette = buildPalette(gmax(map) + 1);
		DataGrid DGS = map.topRow(), DGD = newMap.topRow();
		int[] datasetS = new int[DGS.blockLength];
		int[] datasetD = new int[DGS.blockLength];
		for (int block = 0; block < DGS.blockCount(); block++) {
			DGS.readBlock(datasetS, 0, block);
			for (int i = datasetS.length - 1; i >= 0; i--) {
				// Zero and negative values get the background colour. Every index is written on
				// each block, so reusing datasetD needs no clearing.
				if (datasetS[i] > 0) {
					datasetD[i] = palette[datasetS[i]];
				} else {
					datasetD[i] = backgroundColor.getRGB();
				}
			}
			DGD.setBlock(datasetD, 0, block);
		}
		newMap.complete = true;
		return newMap;
	}
	
	public static Map enumerateColors(Map x) {
		x = enumerate(x);
		return mapColors(x);
	}

	/** XOR-decodes an embedded string. */
	private static String decode(String s) {
		// Uses the same five-key rotating XOR as the rule class, but with different keys, so
		// strings from one helper cannot be read with the other.
		char[] chars = s.toCharArray();
		int length = chars.length;
		int i = 0;
		do {
			int key;
			switch (i % 5) {
				case 0:
					key = 101;
					break;
				case 1:
					key = 18;
					break;
				case 2:
					key = 12;
					break;
				case 3:
					key = 99;
					break;
				default:
					key = 39;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
			i++;
		} while (i < length);
		return new String(chars);
	}

}
