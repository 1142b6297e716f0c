/*
 * Builds named map rules by chaining the inherited Ops primitives. Most rules derive one or more
 * layers from their input with map and a string argument, then pass those layers through
 * comparison, arithmetic, accumulation or arc operations. The class has no fields, so each rule is
 * a static function of its arguments alone. A few rules call each other, as spanOfMaps does
 * through rangeSpan. The private decode helper produces the string most map calls receive, while
 * the arc and plain accumulation rules pass their literal to map directly.
 */
package Maps;

public class MapRules extends Ops {

	public static Map invertMatch(Map x) {
		// not is applied to the derived layer, not to the map the caller passed in.
		x = map(x, decode(""));
		return not(x);
	}

	/** Create a mask of the ridgelines. */
	public static Map ridgeMask(Map in) {
		return ridge(in);
	}

	/** Thresholds the direction difference of y, with the points of in set to 361. */
	public static Map dirDiffGreater(Map in, Map y, int degrees) {
		// y is set to 361 at the points of in before dirDiff reads it, so those points enter
		// dirDiff as 361. Reassigning the parameters leaves the caller's maps referenced as
		// before.
		y = ifelse(pointwise(in), 361, y);
		in = dirDiff(y);
		return gt(in, degrees);
	}

	/** Thresholds the thin direction difference of y, with the points of in set to 361. */
	public static Map dirDiffThinGreater(Map in, Map y, int degrees) {
		// Uses the same 361 substitution as dirDiffGreater, but thresholds dirDiffThin instead of
		// dirDiff.
		y = ifelse(pointwise(in), 361, y);
		in = dirDiffThin(y);
		return gt(in, degrees);
	}

	public static Map exits5(Map in) {
		// exits9 differs only in passing 9 instead of 5.
		return exits(in, 5);
	}

	public static Map exits9(Map in) {
		return exits(in, 9);
	}

	public static Map eqGate(Map in) {
		Map filled = map(in, decode(""));
		Map y = map(in, decode(""));
		// Keeps the points of in where the two derived layers are equal, and gate then combines
		// the second layer with that result.
		Map x = and(eq(filled, y), in);
		return gate(y, x);
	}

	public static Map arcThetaMask(Map in) {
		// Both layers are derived with the raw literal rather than through decode. arcTheta
		// receives in, both layers and 10, and its result replaces y. The arcKappa, arcFdir,
		// arcBdir and arcDir masks below follow the same shape with 10.
		Map a = map(in, "");
		Map y = map(in, "");
		y = arcTheta(in, a, y, 10);
		return y;
	}

	/** Wraps the mapped value modulo 180. */
	public static Map hueWrap(Map in) {
		in = map(in, decode(""));
		return mod(in, 180);
	}
	
	public static Map arcKappaMask(Map in) {
		Map a = map(in, "");
		Map y = map(in, "");
		y = arcKappa(in, a, y, 10);
		return y;
	}

	public static Map arcFdirMask(Map in) {
		Map a = map(in, "");
		Map y = map(in, "");
		y = arcFdir(in, a, y, 10);
		return y;
	}

	public static Map arcBdirMask(Map in) {
		Map a = map(in, "");
		Map y = map(in, "");
		y = arcBdir(in, a, y, 10);
		return y;
	}
	
	public static Map arcDirMask(Map in) {
		Map a = map(in, "");
		Map y = map(in, "");
		y = arcDir(in, a, y, 10);
		return y;
	}

	/** Wraps the mapped value modulo 180. */
	public static Map hueWrapCopy(Map in) {
		in = map(in, decode(""));
		// Same steps as hueWrap.
		return mod(in, 180);
	}

	public static Map arcRotationRange(Map in) {
		Map a = map(in, "");
		Map y = map(in, "");
		Map rotation = arcRotation(in, a, y, 20);
		// Splits the rotation into three bands. At 190 or above the result is 2, at 170 or below
		// it is a decoded layer of in, and in between it is 0. For example, 200 gives 2, 180 gives
		// 0 and 150 gives the layer's value.
		return ifelse(geq(rotation, 190), 2, ifelse(leq(rotation, 170), map(in, decode("")), 0)); //range
	}

	public static Map arcRotationMask(Map in) {
		Map a = map(in, "");
		Map y = map(in, "");
		// Passes 20 where arcRotationWide passes 10.
		y = arcRotation(in, a, y, 20);
		return y;
	}

	public static Map arcRotationWide(Map in) {
		Map a = map(in, "");
		Map y = map(in, "");
		in = arcRotation(in, a, y, 10);
		return in;
	}
	
	
	/** Smooth 8 times. */
	public static Map arcSmoothIter(Map in) {
		Map y = map(in, decode(""));
		// Each pass feeds the previous y back in together with the unchanged in, so the eighth
		// result builds on all seven earlier passes.
		for (int i=0; i<8; i++) {
			y = arcSmooth(in, y);
		}
		return y;
	}

	public static Map arcSubmitMax(Map in) {
		// The same width 2 goes to both arcIsMax and arcSubmit, and mem stores the intermediate
		// score under a decoded name.
		Map score = mem(arcIsMax(in, map(in, decode("")), 2), decode(""));
		return arcSubmit(in, score, 2);
	}

	public static Map arcMinMask(Map in) {
		Map mask = map(in, decode(""));
		mask = arcMin(in, mask, 10);
		return mask;
	}

	/** Positive part of the difference between two mapped layers. */
	public static Map maxDiff(Map in) {
		Map depthX = map(in, decode(""));
		Map depthY = map(in, decode(""));
		Map diff = sub(depthX, depthY);
		// Negative differences are clipped to 0. For example, 30 minus 45 gives 0, while 45 minus
		// 30 gives 15.
		return max(diff, 0);
	}


	public static Map bothGeq(Map in) {
		Map depthA = map(in, decode(""));
		Map depthB = map(in, decode(""));
		// The two layers use different thresholds. Values 25 and 19 give false because the second
		// layer needs at least 20.
		return and(geq(depthA, 25), geq(depthB, 20));
	}
	
	public static Map gtHue330(Map in) {
		Map hue = map(in, decode(""));
		// The comparison is strict, so a hue of exactly 330 is excluded.
		return gt(hue, 330);
	}




	public static Map accumMaxEq(Map in) {
		// swap(in) is accumulated over in both by minimum and by maximum. eq marks where the two
		// agree, and that mark is accumulated again with accumMax over in.
		Map inverted = swap(in);
		Map min = accumMin(inverted, in);
		Map max = accumMax(inverted, in);
		return accumMax(eq(min, max), in);
	}
	
	public static Map invertMask(Map x) {
		x = map(x, decode(""));
		return not(x);
	}

	public static Map maxSwapMin(Map x) {
		Map x1 = map(x, decode(""));
		Map swapped = swap(x1);
		Map min = accumMin(swapped, x);
		Map filter = map(x, decode(""));
		// Where the filter layer is set, the result is 1. Elsewhere it is the larger of the
		// accumulated minimum and a third derived layer.
		return ifelse(filter, 1, max(min, map(x, decode(""))));
	}
		
	/** Adds two mapped layers. */
	public static Map addDouble(Map x) {
		Map x1 = map(x, decode(""));
		Map y = map(x, decode(""));
		return add(x1, y);
	}
	
	public static Map accumSumPlus(Map x) {
		// The positive part of x is summed over x itself. Compare accumSumPlusGrad, which takes it
		// from the nearest ancestor.
		Map mask = plusp(x);
		return accumSum(mask, x);
	}

	public static Map accumSumMap(Map x) {
		Map mask = map(x, decode(""));
		return accumSum(mask, x);
	}

	public static Map normalize100(Map x) {
		Map min = map(x, decode(""));
		Map max = map(x, decode(""));
		return normalize(min, max, 100);
	}
	
	public static Map accumSumGrad(Map x) {
		// The first layer comes from x's nearest ancestor rather than from x, while the sum is
		// still accumulated over x.
		Map alias = map(x.nearestAncestor(), decode(""));
		Map gradBubble = map(alias, decode(""));
		return accumSum(gradBubble, x);
	}
	

	public static Map ratioSum(Map x) {
		// The summed layer uses the raw literal, and the divisor uses a decoded one. ratioSumAlt
		// has the same body.
		Map accum = accumSum(map(x, ""), x);
		Map dab = map(x, decode(""));
		return div(accum, dab);
	}
	
	public static Map ratioSumAlt(Map x) {
		Map accum = accumSum(map(x, ""), x);
		Map dab = map(x, decode(""));
		return div(accum, dab);
	}
	

	public static Map accumMinMask(Map x) {
		// The raw literal selects the layer. The accumMax and Alt variants below share this shape.
		Map mask = map(x, "");
		return accumMin(mask, x);
	}


	public static Map accumMaxMask(Map x) {
		Map mask = map(x, "");
		return accumMax(mask, x);
	}
	
	public static Map accumMinAlt(Map x) {
		Map mask = map(x, "");
		return accumMin(mask, x);
	}


	public static Map accumMaxAlt(Map x) {
		Map mask = map(x, "");
		return accumMax(mask, x);
	}
	
	public static Map rangeSpan(Map x, Map y) {
		Map z = sub(x, y);
		// Counts both ends: x of 7 and y of 3 give 5.
		return add(z, 1);
	}

	/** Gets the range of pixels between two maps. */
	public static Map spanOfMaps(Map x) {
		Map alias1 = map(x, decode(""));
		Map alias2 = map(x, decode(""));
		return rangeSpan(alias1, alias2);
	}
	
	/** Gets the range of pixels between two maps. */
	public static Map spanOfMapsAlt(Map x) {
		Map alias1 = map(x, decode(""));
		Map alias2 = map(x, decode(""));
		return rangeSpan(alias1, alias2);
	}
	
	public static Map mulMaps(Map x) {
		Map a = map(x, decode(""));
		Map b = map(x, decode(""));
		return mul(a, b);
	}
	
	public static Map gateMapsA(Map x) {
		Map a = map(x, decode(""));
		Map b = map(x, decode(""));
		return gate(a, b);
	}
	
	public static Map gateMapsB(Map x) {
		Map a = map(x, decode(""));
		Map b = map(x, decode(""));
		return gate(a, b);
	}

	public static Map accumSumTrue(Map x) {
		// The trailing true is the only difference from the two-argument accumSum used elsewhere.
		// accumSumTrueAlt repeats this body.
		return accumSum(map(x, decode("")), x, true);
	}
	
	public static Map accumSumTrueAlt(Map x) {
		return accumSum(map(x, decode("")), x, true);
	}
		
	public static Map accumMinNz(Map x) {
		Map y = map(x, decode(""));
		// Uses accumMinNZ rather than accumMin on the derived layer.
		return accumMinNZ(y, x);
	}
	
	public static Map accumMaxPlain(Map x) {
		return accumMax(map(x, decode("")), x);
	}
	
	public static Map mapPair(Map x) {
		// Passes two decoded strings to a single map call, unlike the chained doubleMap rules.
		return map(x, decode(""), decode(""));
	}
	
	/** Alignment of each group's point spread, kept where its anisotropy exceeds 10. */
	public static Map correlationRidge(Map x) {
		Map points = pointwise(x);
		// offset feeds only the C call below, where it gives 1+offset, that is 2.
		int offset = 1;
		
		Map widthInitial = map(points, "");
		Map heightInitial = map(points, "");
		// The count of positive points per group, used below as the divisor for the mean width and
		// height.
		Map density = accumSum(plusp(points), points);
		Map width = div(accumSum(widthInitial, points), density);
		Map height = div(accumSum(heightInitial, points), density);
		Map dX = sub(widthInitial, width);
		Map dY = sub(heightInitial, height);
		
		Map sX2 = accumSum(mul(dX, dX), points);
		Map sY2 = accumSum(mul(dY, dY), points);
		// Only the cross term is weighted by C(density, 2). The squared terms are summed
		// unweighted.
		Map sXY = accumSum(mul(mul(dX, dY), C(density, 1+offset)), points);
		Map maxXY = emax(sX2, sY2, sXY);
		Map minXY = emin(sX2, sY2, sXY);
		Map signXY = ali(sX2, sY2, sXY);
		// The spread between the largest and smallest of the three sums, normalized against the
		// largest on a 0 to 100 scale.
		Map corrXY = normalize(sub(maxXY, minXY), maxXY, 100);
		// enmap's return value is discarded, so this call matters only for what it does with x.
		enmap(x, corrXY, decode(""));
		// signXY is kept only where corrXY is strictly above 10. A value of exactly 10 gives 0.
		return ifelse(gt(corrXY, 10), signXY, 0);
	}
	
	public static Map normalize100Alt(Map x) {
		Map alias1 = map(x, decode(""));
		Map alias2 = map(x, decode(""));
		return normalize(alias1, alias2, 100);
	}
	
	public static Map accumModeGate(Map x) {
		Map a = map(x, decode(""));
		Map b = map(x, decode(""));
		// b is gated by a before accumMode, which receives the gated b, the ungated a and x.
		b = gate(b, a);
		return accumMode(b, a, x);
	}
	
	public static Map doubleMapW(Map x) {
		// The inner map's output is the input of the outer map, and each call has its own decoded
		// string. The doubleMap rules through doubleMapBy all repeat this form.
		return map(map(x, decode("")), decode(""));
	}
	
	public static Map doubleMapZ(Map x) {
		return map(map(x, decode("")), decode(""));
	}
	
	public static Map doubleMapBa(Map x) {
		return map(map(x, decode("")), decode(""));
	}

	public static Map doubleMapBb(Map x) {
		return map(map(x, decode("")), decode(""));
	}

	public static Map doubleMapBc(Map x) {
		return map(map(x, decode("")), decode(""));
	}

	public static Map doubleMapBd(Map x) {
		return map(map(x, decode("")), decode(""));
	}

	public static Map doubleMapBe(Map x) {
		return map(map(x, decode("")), decode(""));
	}

	public static Map doubleMapBf(Map x) {
		return map(map(x, decode("")), decode(""));
	}

	public static Map doubleMapBg(Map x) {
		return map(map(x, decode("")), decode(""));
	}

	public static Map doubleMapBh(Map x) {
		return map(map(x, decode("")), decode(""));
	}

	public static Map doubleMapBi(Map x) {
		return map(map(x, decode("")), decode(""));
	}

	public static Map doubleMapBj(Map x) {
		return map(map(x, decode("")), decode(""));
	}

	public static Map doubleMapBk(Map x) {
		return map(map(x, decode("")), decode(""));
	}
	
	public static Map doubleMapBl(Map x) {
		return map(map(x, decode("")), decode(""));
	}
	
		public static Map doubleMapBm(Map x) {
		return map(map(x, decode("")), decode(""));
	}

	public static Map doubleMapBn(Map x) {
		return map(map(x, decode("")), decode(""));
	}
	
	public static Map doubleMapBo(Map x) {
		return map(map(x, decode("")), decode(""));
	}
	
	public static Map doubleMapBp(Map x) {
		return map(map(x, decode("")), decode(""));
	}
	
	public static Map doubleMapBq(Map x) {
		return map(map(x, decode("")), decode(""));
	}
	
	public static Map doubleMapBr(Map x) {
		return map(map(x, decode("")), decode(""));
	}
	
	public static Map doubleMapBs(Map x) {
		return map(map(x, decode("")), decode(""));
	}

	public static Map doubleMapBt(Map x) {
		return map(map(x, decode("")), decode(""));
	}
	
	public static Map doubleMapBu(Map x) {
		return map(map(x, decode("")), decode(""));
	}
	
	public static Map doubleMapBv(Map x) {
		return map(map(x, decode("")), decode(""));
	}

	public static Map doubleMapBw(Map x) {
		return map(map(x, decode("")), decode(""));
	}

	public static Map doubleMapBx(Map x) {
		return map(map(x, decode("")), decode(""));
	}
	
	public static Map doubleMapBy(Map x) {
		return map(map(x, decode("")), decode(""));
	}
	
	
	public static Map accumSumPlusGrad(Map x) {
		// Takes the positive part of the nearest ancestor but accumulates it over x.
		Map mask = plusp(x.nearestAncestor());
		return accumSum(mask, x);
	}

	/** XOR-decodes an embedded string. */
	private static String decode(String s) {
		// XORs each character with one of five keys chosen by its index modulo 5, so the keys
		// repeat every five characters. Because XOR undoes itself, decoding the output again
		// returns the input, and the length never changes.
		char[] chars = s.toCharArray();
		int length = chars.length;
		int i = 0;
		do {
			int key;
			switch (i % 5) {
				case 0:
					key = 94;
					break;
				case 1:
					key = 32;
					break;
				case 2:
					key = 79;
					break;
				case 3:
					key = 115;
					break;
				default:
					key = 92;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
			i++;
		} while (i < length);
		return new String(chars);
	}

}
