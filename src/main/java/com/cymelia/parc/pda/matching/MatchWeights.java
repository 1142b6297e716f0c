/*
 * Holds scoring weights in two layers: public static defaults that resetDefaults restores, and
 * per-instance scale fields filled once in the constructor. Because the values are copied as
 * doubles, later changes to the statics, including resetDefaults, do not reach instances already
 * built. toString lists most instance scales after decoded labels.
 */
package com.cymelia.parc.pda.matching;

/**
 * Weighting factors used when scoring matches. Each instance copies the
 * current static defaults.
 */

public class MatchWeights {

	public static double maxArea = 10000;
	public static double minArea = 1000;
	public static double maxWidth = 200;
	public static double minWidth = 50;
	public static double angleWeight = 1;
	public static double lengthWeight = 1;
	public static double gapWeight = 1;
	public static double overlapWeight = 1;
	public static double curveWeight = 1;
	public static double symmetryWeight = 1;
	public static double scoreWeight = 1;
	public static double ratioWeight = 1;
	public static double offsetWeight = 1;
	public static double sizeWeight = 1;
	public static double orderWeight = 1;
	public static double distanceWeight = 1;
	public static double singleValueWeight = 1;
	public static double countWeight = 1;
	public static double pairedWeight = 1;
	public static double halfTurnWeight = 1;
	public static double inverseWeight = 1;
	public static double booleanWeight = 1;

	public double areaScale;
	public double widthScale;
	public double heightScale;
	public double minScale;
	public double finalScale;
	public double angleScale;
	public double lengthScale;
	public double gapScale;
	public double overlapScale;
	public double curveScale;
	public double symmetryScale;
	public double scoreScale;
	public double ratioScale;
	public double offsetScale;
	public double sizeScale;
	public double orderScale;

	/**
	 * Fields are filled from the statics in declaration order, not by name: widthScale takes
	 * minArea, heightScale takes maxWidth, finalScale takes angleWeight, and so on. Only the first
	 * sixteen statics, up to distanceWeight, are read.
	 */
	public MatchWeights() {
		areaScale = maxArea;
		widthScale = minArea;
		heightScale = maxWidth;
		minScale = minWidth;
		finalScale = angleWeight;
		angleScale = lengthWeight;
		lengthScale = gapWeight;
		gapScale = overlapWeight;
		overlapScale = curveWeight;
		curveScale = symmetryWeight;
		symmetryScale = scoreWeight;
		scoreScale = ratioWeight;
		ratioScale = offsetWeight;
		offsetScale = sizeWeight;
		sizeScale = orderWeight;
		orderScale = distanceWeight;
	}

	/**
	 * angleScale, overlapScale and sizeScale do not appear in the text; each listed value follows
	 * its decoded label, after a decoded heading.
	 */
	public String toString() {
		String s = unscramble("");
		s += unscramble("") + areaScale;
		s += unscramble("") + widthScale;
		s += unscramble("") + heightScale;
		s += unscramble("") + minScale;
		s += unscramble("") + lengthScale;
		s += unscramble("") + ratioScale;
		s += unscramble("") + orderScale;
		s += unscramble("") + gapScale;
		s += unscramble("") + curveScale;
		s += unscramble("") + symmetryScale;
		s += unscramble("") + scoreScale;
		s += unscramble("") + offsetScale;
		s += unscramble("") + finalScale;

		return s;
	}

	/**
	 * Restores the values the static initialisers set, including the six weights after
	 * distanceWeight that the constructor does not read.
	 */
	public static void resetDefaults() {

		maxArea = 10000;
		minArea = 1000;
		maxWidth = 200;
		minWidth = 50;
		angleWeight = 1;
		lengthWeight = 1;
		gapWeight = 1;
		overlapWeight = 1;
		curveWeight = 1;
		symmetryWeight = 1;
		scoreWeight = 1;
		ratioWeight = 1;
		offsetWeight = 1;
		sizeWeight = 1;
		orderWeight = 1;
		distanceWeight = 1;
		singleValueWeight = 1;
		countWeight = 1;
		pairedWeight = 1;
		halfTurnWeight = 1;
		inverseWeight = 1;
		booleanWeight = 1;
	}

	// XOR-decodes an embedded string with a five-value repeating key;
	// the first character is decoded before the length is checked
	private static String unscramble(String string) {
		char[] cs = string.toCharArray();
		int length = cs.length;
		int index = 0;
		// The key cycles with period 5, so index 5 reuses the key of index 0.
		do {
			int key = (index % 5 == 0 ? 99
					: index % 5 == 1 ? 54
					: index % 5 == 2 ? 106
					: index % 5 == 3 ? 7
					: 5);
			cs[index] = (char) (key ^ cs[index]);
			index++;
		} while (index < length);
		return new String(cs);
	}
}
