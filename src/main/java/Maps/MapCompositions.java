/*
 * Runs a source Map through the inherited map operation, with an argument produced by decode, and
 * hands the result to one of the inherited reducers group, histog or histog8s. Each public method
 * is one static expression. The methods share no state and never call one another, so decode runs
 * again on every call. Pair variants build two mapped Maps from the same source and pass both to a
 * two-argument reducer. Nested variants feed one map result into a second map before reducing.
 */
package Maps;

public class MapCompositions extends Ops{
	
	/**
	 * The group family differs only in the string handed to decode; the call shape is always
	 * decode, then map on sourceMap, then group on that single result.
	 */
	public static Map groupMapStep1(Map sourceMap) {
		return group(map(sourceMap, decode("")));
	}
	
	public static Map groupMapStep2(Map sourceMap) {
		return group(map(sourceMap, decode("")));
	}
	
	public static Map groupMapStep3(Map sourceMap) {
		return group(map(sourceMap, decode("")));
	}
	
	public static Map groupMapStep4(Map sourceMap) {
		return group(map(sourceMap, decode("")));
	}
	
	public static Map groupMapStep5(Map sourceMap) {
		return group(map(sourceMap, decode("")));
	}
	
	public static Map groupMapStep6(Map sourceMap) {
		return group(map(sourceMap, decode("")));
	}
	
	public static Map groupMapStep7(Map sourceMap) {
		return group(map(sourceMap, decode("")));
	}	

	public static Map groupMapStep8(Map sourceMap) {
		return group(map(sourceMap, decode("")));
	}	
	
	public static Map groupMapStep9(Map sourceMap) {
		return group(map(sourceMap, decode("")));
	}	

	public static Map groupMapStep10(Map sourceMap) {
		return group(map(sourceMap, decode("")));
	}	
	
	public static Map groupMapStep11(Map sourceMap) {
		return group(map(sourceMap, decode("")));
	}	

	public static Map groupMapStep12(Map sourceMap) {
		return group(map(sourceMap, decode("")));
	}	
	
	public static Map groupMapStep13(Map sourceMap) {
		return group(map(sourceMap, decode("")));
	}	

	public static Map groupMapStep14(Map sourceMap) {
		return group(map(sourceMap, decode("")));
	}	
	
	public static Map groupMapStep15(Map sourceMap) {
		return group(map(sourceMap, decode("")));
	}	

	public static Map groupMapStep16(Map sourceMap) {
		return group(map(sourceMap, decode("")));
	}	
	
	public static Map groupMapStep17(Map sourceMap) {
		return group(map(sourceMap, decode("")));
	}	

	public static Map groupMapStep18(Map sourceMap) {
		return group(map(sourceMap, decode("")));
	}	

	/**
	 * The histog family has the same shape as the group family: one map of sourceMap is passed to
	 * the one-argument histog.
	 */
	public static Map histogramStep1(Map sourceMap) {
		return histog(map(sourceMap, decode("")));
	}
	
	public static Map histogramStep2(Map sourceMap) {
		return histog(map(sourceMap, decode("")));
	}	
	
	public static Map histogramStep3(Map sourceMap) {
		return histog(map(sourceMap, decode("")));
	}

	public static Map histogramStep4(Map sourceMap) {
		return histog(map(sourceMap, decode("")));
	}

	public static Map histogram8sStep1(Map sourceMap) {
		return histog(map(sourceMap, decode("")));
	}

	public static Map histogramStep5(Map sourceMap) {
		return histog(map(sourceMap, decode("")));
	}

	public static Map histogramStep6(Map sourceMap) {
		return histog(map(sourceMap, decode("")));
	}

	public static Map histogramStep7(Map sourceMap) {
		return histog(map(sourceMap, decode("")));
	}

	public static Map histogramStep8(Map sourceMap) {
		return histog(map(sourceMap, decode("")));
	}

	public static Map histogramStep9(Map sourceMap) {
		return histog(map(sourceMap, decode("")));
	}

	/**
	 * The histog8s entries take one mapped Map, like the histog ones, but reduce it with histog8s
	 * instead.
	 */
	public static Map histogram8sStep2(Map sourceMap) {
		return histog8s(map(sourceMap, decode("")));
	}

	public static Map histogram8sStep3(Map sourceMap) {
		return histog8s(map(sourceMap, decode("")));
	}

	public static Map histogramStep10(Map sourceMap) {
		return histog(map(sourceMap, decode("")));
	}

	public static Map histogramStep11(Map sourceMap) {
		return histog(map(sourceMap, decode("")));
	}

	public static Map histogramStep12(Map sourceMap) {
		return histog(map(sourceMap, decode("")));
	}

	public static Map histogramStep13(Map sourceMap) {
		return histog(map(sourceMap, decode("")));
	}

	public static Map histogramStep14(Map sourceMap) {
		return histog(map(sourceMap, decode("")));
	}

	public static Map histogramStep15(Map sourceMap) {
		return histog(map(sourceMap, decode("")));
	}

	public static Map histogramStep16(Map sourceMap) {
		return histog(map(sourceMap, decode("")));
	}

	public static Map histogramStep17(Map sourceMap) {
		return histog(map(sourceMap, decode("")));
	}
	
	/**
	 * Java evaluates arguments left to right, so the first map call and its decode finish before
	 * the second pair begins. Both pairs read the same sourceMap, and the two results go to the
	 * two-argument histog.
	 */
	public static Map histogramPairStep1(Map sourceMap) {
		return histog(map(sourceMap, decode("")), map(sourceMap, decode("")));
	}
	
	public static Map histogramPairStep2(Map sourceMap) {
		return histog(map(sourceMap, decode("")), map(sourceMap, decode("")));
	}

	public static Map histogramPairStep3(Map sourceMap) {
		return histog(map(sourceMap, decode("")), map(sourceMap, decode("")));
	}

	public static Map histogramPairStep4(Map sourceMap) {
		return histog(map(sourceMap, decode("")), map(sourceMap, decode("")));
	}

	public static Map histogramPairStep5(Map sourceMap) {
		return histog(map(sourceMap, decode("")), map(sourceMap, decode("")));
	}

	public static Map histogramPairStep6(Map sourceMap) {
		return histog(map(sourceMap, decode("")), map(sourceMap, decode("")));
	}

	public static Map histogramPairStep7(Map sourceMap) {
		return histog(map(sourceMap, decode("")), map(sourceMap, decode("")));
	}

	public static Map histogramPairStep8(Map sourceMap) {
		return histog(map(sourceMap, decode("")), map(sourceMap, decode("")));
	}

	public static Map histogramPairStep9(Map sourceMap) {
		return histog(map(sourceMap, decode("")), map(sourceMap, decode("")));
	}

	public static Map histogramPairStep10(Map sourceMap) {
		return histog(map(sourceMap, decode("")), map(sourceMap, decode("")));
	}

	public static Map histogram8sStep4(Map sourceMap) {
		return histog8s(map(sourceMap, decode("")));
	}

	public static Map histogram8sStep5(Map sourceMap) {
		return histog8s(map(sourceMap, decode("")));
	}

	public static Map histogramPairStep11(Map sourceMap) {
		return histog(map(sourceMap, decode("")), map(sourceMap, decode("")));
	}

	public static Map histogramPairStep12(Map sourceMap) {
		return histog(map(sourceMap, decode("")), map(sourceMap, decode("")));
	}

	public static Map histogramPairStep13(Map sourceMap) {
		return histog(map(sourceMap, decode("")), map(sourceMap, decode("")));
	}

	public static Map histogramPairStep14(Map sourceMap) {
		return histog(map(sourceMap, decode("")), map(sourceMap, decode("")));
	}

	public static Map histogramPairStep15(Map sourceMap) {
		return histog(map(sourceMap, decode("")), map(sourceMap, decode("")));
	}

	public static Map histogramPairStep16(Map sourceMap) {
		return histog(map(sourceMap, decode("")), map(sourceMap, decode("")));
	}

	public static Map histogramPairStep17(Map sourceMap) {
		return histog(map(sourceMap, decode("")), map(sourceMap, decode("")));
	}

	public static Map histogramPairStep18(Map sourceMap) {
		return histog(map(sourceMap, decode("")), map(sourceMap, decode("")));
	}
	
	public static Map histogram8sStep6(Map sourceMap) {
		return histog8s(map(sourceMap, decode("")));
	}

	public static Map histogram8sStep7(Map sourceMap) {
		return histog8s(map(sourceMap, decode("")));
	}

	public static Map histogram8sStep8(Map sourceMap) {
		return histog8s(map(sourceMap, decode("")));
	}

	public static Map histogram8sStep9(Map sourceMap) {
		return histog8s(map(sourceMap, decode("")));
	}

	public static Map histogram8sStep10(Map sourceMap) {
		return histog8s(map(sourceMap, decode("")));
	}

	public static Map histogram8sStep11(Map sourceMap) {
		return histog8s(map(sourceMap, decode("")));
	}

	/**
	 * The inner map with its decode is evaluated first, then the outer decode, then the outer map
	 * on the inner result, so the second transform sees the output of the first rather than
	 * sourceMap.
	 */
	public static Map histogram8sNested1(Map sourceMap) {
		return histog8s(map(map(sourceMap, decode("")), decode("")));
	}

	public static Map histogram8sNested2(Map sourceMap) {
		return histog8s(map(map(sourceMap, decode("")), decode("")));
	}

	public static Map histogram8sNested3(Map sourceMap) {
		return histog8s(map(map(sourceMap, decode("")), decode("")));
	}

	public static Map histogram8sNested4(Map sourceMap) {
		return histog8s(map(map(sourceMap, decode("")), decode("")));
	}

	public static Map histogramStep18(Map sourceMap) {
		return histog(map(sourceMap, decode("")));
	}
	
	public static Map histogramStep19(Map sourceMap) {
		return histog(map(sourceMap, decode("")));
	}
	
	public static Map histogramStep20(Map sourceMap) {
		return histog(map(sourceMap, decode("")));
	}
	
	public static Map histogramStep21(Map sourceMap) {
		return histog(map(sourceMap, decode("")));
	}

	/**
	 * These pair entries use the two-argument histog8s, built from two independent maps of
	 * sourceMap like the histog pair entries.
	 */
	public static Map histogram8sPair1(Map sourceMap) {
		return histog8s(map(sourceMap, decode("")), map(sourceMap, decode("")));
	}
	
	public static Map histogram8sPair2(Map sourceMap) {
		return histog8s(map(sourceMap, decode("")), map(sourceMap, decode("")));
	}

	// XORs each character with a repeating five-value key
	private static String decode(String s) {
		// toCharArray gives a working array of the same length as s, and the return builds a new
		// String from it.
		char[] chars = s.toCharArray();
		int length = chars.length;
		int index = 0;
		do {
			int key;
			// The key repeats with period five by position. For example, index 7 gives 7 % 5 = 2,
			// which picks the third case, and index 10 wraps back to the first case.
			switch (index % 5) {
				case 0:
					key = 60;
					break;
				case 1:
					key = 87;
					break;
				case 2:
					key = 102;
					break;
				case 3:
					key = 124;
					break;
				default:
					key = 86;
					break;
			}
			// XOR with the same key is its own inverse, so applying this routine twice to a string
			// returns the original. The cast back to char keeps the result within 16 bits.
			chars[index] = (char) (chars[index] ^ key);
			index++;
		} while (index < length);
		return new String(chars);
	}
	
}
