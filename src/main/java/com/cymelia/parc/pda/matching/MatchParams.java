/*
 * Collects the tuning values for matching as public mutable fields: thresholds, ratios, length
 * limits, degree and count bounds, penalty terms and feature switches, plus display settings. The
 * constructor sets every default and derives slope and intercept from baseSize, maxSize and
 * sizeSpan. toString joins a subset of the fields into one description and picks an entry of
 * labels by mode. The class is Serializable, so its field set forms part of any serialized form.
 */
package com.cymelia.parc.pda.matching;

import com.cymelia.parc.pda.model.Node2;

import java.io.Serializable;

public class MatchParams implements Serializable {
	public int offsetX;
	public int offsetY;
	public float lowThreshold;
	public float highThreshold;
	public float maxRatio;
	public float minRatio;
	public int maxLength;
	public int minLength;
	public float gapRatio;
	public float scaleFactor;
	public float startWeight;
	public float tolerance;
	public float angleLimit;
	public float strongWeight;
	public float weakWeight;
	public float baseSize;
	public float maxSize;
	public float sizeLimit;
	public float slope;
	public float intercept;
	public float curveWeight;
	public float curveLimit;
	public float sizeSpan;
	public float sizeOffset;
	public int minDegree;
	public int maxDegree;
	public int initialDegree;
	public int maxCount;
	public int minCount;
	public int maxPairs;
	public int minPairs;
	public int maxIterations;
	public float scoreBase;
	public float penaltyA;
	public float penaltyB;
	public float penaltyC;
	public float penaltyD;
	public float penaltyE;
	public float penaltyF;
	public int windowSize;
	public boolean useAngles;
	public boolean useLengths;
	public boolean useWeights;
	public boolean useScores;
	public boolean useRatios;
	public boolean useOffsets;
	public boolean useCorners;
	public boolean useCurves;
	public boolean useGaps;
	public boolean allowMerge;
	public boolean allowSplit;
	public boolean allowJoin;
	public boolean useSymmetry;
	public boolean checkOverlap;
	public boolean checkOrder;
	public boolean checkBounds;
	public boolean debugFlag;
	public boolean useLinks;
	public boolean useShortEdgeTest;
	public int mode;
	/**
	 * Has two entries, indexed by mode in toString, so mode must be 0 or 1 there; any other value
	 * throws ArrayIndexOutOfBoundsException.
	 */
	public static final String labels[] = {
			unscramble(""),
			unscramble("")};
	public int level;
	public float threshold;
	public int flags;
	public boolean finished;
	/** Display settings of the matching workbench. */
	public boolean color, inflate, noGrid, round, square, frame, fillColor;
	public boolean drawBoxes, highlightInteriors, lines, highlightDoors, vertices;
	public float scaleX, scaleY, normalScaleX, normalScaleY, inflatedScaleX, inflatedScaleY;
	public int outlineMode;
	public int bitmapMode;
	public int graphMode;

	/**
	 * Builds the text one step at a time, appending a decoded label and one field value per step;
	 * only part of the fields appear, and highThreshold and the display settings, among others,
	 * are left out.
	 */
	public String toString() {
		boolean unrolled = Segment.unrolled;
		String text = unscramble("");
		text = new StringBuffer(String.valueOf(text)).append(unscramble("")).append(minDegree).toString();
		text = new StringBuffer(String.valueOf(text)).append(unscramble("")).append(lowThreshold).toString();
		text = new StringBuffer(String.valueOf(text)).append(unscramble("")).append(gapRatio).toString();
		text = new StringBuffer(String.valueOf(text)).append(unscramble("")).append(scaleFactor).toString();
		text = new StringBuffer(String.valueOf(text)).append(unscramble("")).append(maxLength).toString();
		text = new StringBuffer(String.valueOf(text)).append(unscramble("")).append(minLength).toString();
		text = new StringBuffer(String.valueOf(text)).append(unscramble("")).append(strongWeight).toString();
		text = new StringBuffer(String.valueOf(text)).append(unscramble("")).append(weakWeight).toString();
		text = new StringBuffer(String.valueOf(text)).append(unscramble("")).append(maxCount).toString();
		text = new StringBuffer(String.valueOf(text)).append(unscramble("")).append(maxIterations).toString();
		text = new StringBuffer(String.valueOf(text)).append(unscramble("")).append(offsetX).toString();
		text = new StringBuffer(String.valueOf(text)).append(unscramble("")).append(offsetY).toString();
		text = new StringBuffer(String.valueOf(text)).append(unscramble("")).append(penaltyA).toString();
		text = new StringBuffer(String.valueOf(text)).append(unscramble("")).append(penaltyB).toString();
		text = new StringBuffer(String.valueOf(text)).append(unscramble("")).append(windowSize).toString();
		text = new StringBuffer(String.valueOf(text)).append(unscramble("")).append(useAngles).toString();
		text = new StringBuffer(String.valueOf(text)).append(unscramble("")).append(useLengths).toString();
		text = new StringBuffer(String.valueOf(text)).append(unscramble("")).append(useCurves).toString();
		text = new StringBuffer(String.valueOf(text)).append(unscramble("")).append(useGaps).toString();
		text = new StringBuffer(String.valueOf(text)).append(unscramble("")).append(labels[mode]).toString();
		text = new StringBuffer(String.valueOf(text)).append(unscramble("")).append(allowMerge).toString();
		text = new StringBuffer(String.valueOf(text)).append(unscramble("")).append(allowSplit).toString();
		text = new StringBuffer(String.valueOf(text)).append(unscramble("")).append(allowJoin).toString();
		text = new StringBuffer(String.valueOf(text)).append(unscramble("")).append(useSymmetry).toString();
		text = new StringBuffer(String.valueOf(text)).append(unscramble("")).append(useRatios).toString();
		text = new StringBuffer(String.valueOf(text)).append(unscramble("")).append(useOffsets).toString();
		if (unrolled)
			Node2.toggled = !Node2.toggled;
		return text;
	}

	public MatchParams() {
		boolean unrolled = Segment.unrolled;
		minDegree = 2;
		maxDegree = 5;
		initialDegree = 5;
		lowThreshold = 0.7F;
		highThreshold = 1.25F;
		maxRatio = 2.0F;
		minRatio = 0.25F;
		// Written as a fraction; equals 0.75.
		gapRatio = 3.0F / 4.0F;
		scaleFactor = 1.0F;
		maxLength = 110;
		minLength = 45;
		startWeight = 2.0F;
		tolerance = 0.3F;
		strongWeight = 1.5F;
		weakWeight = 1.5F;
		baseSize = 4.0F;
		maxSize = 1.5F;
		sizeSpan = 11F;
		sizeOffset = 10F;
		sizeLimit = 5F;
		angleLimit = 1.0F;
		curveWeight = 1.5F;
		curveLimit = 1.1F;
		// 0x7fffffff is Integer.MAX_VALUE, as is maxPairs below.
		maxCount = 0x7fffffff;
		minCount = 6;
		maxPairs = 0x7fffffff;
		minPairs = 2;
		maxIterations = 150;
		offsetX = 0;
		offsetY = 0;
		scoreBase = 1.0F;
		penaltyA = 0.15F;
		penaltyB = 0.1F;
		penaltyC = 0.15F;
		penaltyD = 0.1F;
		penaltyE = 0.15F;
		penaltyF = 0.1F;
		windowSize = 10;
		useAngles = true;
		useLengths = false;
		useCorners = false;
		useCurves = true;
		useGaps = true;
		mode = 0;
		allowMerge = true;
		debugFlag = false;
		allowSplit = true;
		allowJoin = true;
		checkBounds = true;
		checkOrder = true;
		checkOverlap = true;
		useSymmetry = true;
		useWeights = true;
		useScores = true;
		useRatios = true;
		useOffsets = true;
		useLinks = true;
		useShortEdgeTest = true;
		// All three scale pairs start at 1, so each begins as an identity scale.
		scaleX = scaleY = 1.0F;
		normalScaleX = normalScaleY = 1.0F;
		inflatedScaleX = inflatedScaleY = 1.0F;
		level = 1;
		threshold = 0.5F;
		flags = 0;
		finished = false;
		// slope and intercept define a line through (1, baseSize) and (sizeSpan, maxSize); with
		// the defaults slope = (1.5 - 4) / (11 - 1) = -0.25 and intercept = (4 * 11 - 1.5) / 10 =
		// 4.25, giving 4.0 at 1 and 1.5 at 11. They are computed only here, so later changes to
		// baseSize, maxSize or sizeSpan do not update them, and a sizeSpan of 1 would divide by
		// zero and give infinite or NaN values.
		slope = (maxSize - baseSize) / (sizeSpan - 1.0F);
		intercept = ((baseSize * sizeSpan) - maxSize) / (sizeSpan - 1.0F);
		if (Node2.toggled)
			Segment.unrolled = !unrolled;
	}

	// XOR-decodes an embedded string with a five-value repeating key
	private static String unscramble(String string) {
		// For a string of two or more characters, each character at index k is XORed once with the
		// key for k mod 5: index 0 in the first loop and the rest in the second, which stops when
		// mask reaches the length. A one-character string is decoded by the first loop alone.
		char[] cs = string.toCharArray();
		int mask = 0;
		int i = cs.length;
		int pending = i <= 1 ? 0 : 1;
		while (pending != 0) {
			if (mask >= i)
				return new String(cs);
			pending = 0;
		}
		int pos = mask;
		for (;;) {
			char ciphertext = cs[pos];
			// The key cycles with period 5 on the index, so index 7 uses the same key as index 2.
			int key = (mask % 5 == 0 ? 86
					: mask % 5 == 1 ? 15
					: mask % 5 == 2 ? 4
					: mask % 5 == 3 ? 49
					: 37);
			cs[pos] = (char) (key ^ ciphertext);
			mask++;
			if (i != 0)
				break;
			pos = i;
		}
		pending = 1;
		for (;;) {
			if (pending != 0) {
				if (mask >= i)
					break;
				pending = 0;
			}
			pos = mask;
			for (;;) {
				char ciphertext = cs[pos];
				int key = (mask % 5 == 0 ? 86
						: mask % 5 == 1 ? 15
						: mask % 5 == 2 ? 4
						: mask % 5 == 3 ? 49
						: 37);
				cs[pos] = (char) (key ^ ciphertext);
				mask++;
				if (i != 0)
					break;
				pos = i;
			}
			pending = 1;
		}
		return new String(cs);
	}
}
