/*
 * Builds thinning and gating operations on Maps from inherited Ops primitives. thinOnce through
 * thinFourTimes all go through thinIterations, which derives a threshold with minLevelCount and
 * then runs thinStep once with it. The gate methods derive a cutoff from accumulated sums with
 * countFromMax and keep cells at or above it. gateAccumulated and gateAccumulatedOnce follow that
 * with one thinning pass.
 */
package Maps;

/*
 * A group of composite compositions on the Map
 */
public class MapThinning extends Ops{
	
	public static Map thinOnce(Map sM){
		return thinIterations(sM, 1);
	}
	
	public static Map thinTwice(Map sM){
		return thinIterations(sM, 2);
	}	
	
	public static Map thinThrice(Map sM){
		return  thinIterations(sM, 3);
	}

	public static Map thinFourTimes(Map sM){
		return  thinIterations(sM, 4);
	}	
	
	/**
	 * iter is not a repeat count. It is the base handed to minLevelCount, whose result becomes the
	 * single threshold given to thinStep.
	 */
	public static Map thinIterations(Map sM, int iter){
		return thinStep(sM, minLevelCount(map(sM, decode("")), iter));
	}
	
	static Map thinStep(Map sM, int iteration){		
		Map iterationOne = map(sM, decode(""));
		
		Map myOnes = plusp (iterationOne);			// create map with 1's
		
		Map myZeros = zerop(iterationOne);

		// The comparison against iteration is anded with the zero mask and then or-ed with myOnes.
		// As a result, thinEdge and the later isolation and gating steps all build on the same
		// mask.
		Map thinEdge = or(											// combine to final Map
							and(
								leq(		
									projectv(
										myZeros,
										projectv(myZeros, myZeros, 0, 0),
										1, 2
									) , iteration),
								myZeros
							),
							myOnes												// combining with all 1's
		);
		
		Map isolatedPicks = and(
								thinEdge,												// pick out from the thinning
								not(neighborv(
										thinEdge,
										C(thinEdge, 0),
										2
									)
								)
							);
							
		Map pickedOut = gate(
								projectv(
										isolatedPicks,
										0, 0
								), 
								myOnes
						);		
		
		return pickedOut;
	}

	public static Map outlineEdge(Map sM){
		Map internal = projectv(map( sM, decode("")), 3, 2);
		return sub(neighborv(internal, internal, 0), internal);		
	}
	
	public static Map distributeGate(Map sM){
		Map target = map( sM, decode(""));
		Map targetWorkspace = plusp (accumMax(target,target));
	return distribute(
			gate(
					projectv(
							targetWorkspace,
							0, 2
						), targetWorkspace));
	}
	
	
	/**
	 * The result is gminz of the gated map plus one, so it is always one above what gminz reports.
	 */
	public static int minLevelCount(Map sM, int base){
		Map ext = map(sM, decode(""));
		Map reduced = gate(map(ext, decode("")), eq(ext, base));
		return gminz(reduced)+1;
	}
	
	public static int countFromMax(Map sM, int base){
		Map ext = map(sM, decode(""));
		// The target level is gmax minus base, clamped to at least 1. For example, gmax 5 with
		// base 2 targets 3, while gmax 2 with base 2 gives 0 and is raised to 1.
		Map reduced = gate(map(ext, decode("")), eq(ext, Math.max(gmax(ext)-base, 1)));
		return gminz(reduced)+1;
	}
	
	public static Map gateByAccumulation(Map base, Map ref, int iterations, int cLimit){
		Map accumulated = accumSum(ref, base, iterations); 
		return gate(base, 
					geq(accumulated,
						C(accumulated,	countFromMax(accumulated, cLimit))
					)
				);
	}
	
	public static Map gateFromPlus(Map base){
		// Accumulation runs gmax(base)+1 iterations against the plusp of base, with a fixed cLimit
		// of 2.
		return gateByAccumulation(base, plusp(base), (gmax(base)+1), 2);
	}
	
	public static Map gateAccumulated(Map base, Map ref, int iterations, int cLimit){
		return thinOnce(gateByAccumulation(base, ref, iterations, cLimit)); 
	}
	
	public static Map gateAccumulatedOnce(Map base){
		return thinOnce(gateFromPlus(base));
	}

	public static Map geqCountGate(Map sM, int least){
		return gate(sM, geq(sM, C(sM, minLevelCount(sM, least))));
	}
	
	/**
	 * A least value of 0 is handed straight to minLevelCount as its base.
	 */
	public static Map gateZero(Map sM){
		return geqCountGate(sM, 0);
	}

	// XORs each character with a repeating five-value key
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		int length = chars.length;
		int index = 0;
		do {
			int key;
			switch (index % 5) {
				case 0:
					key = 38;
					break;
				case 1:
					key = 98;
					break;
				case 2:
					key = 101;
					break;
				case 3:
					key = 125;
					break;
				default:
					key = 86;
					break;
			}
			chars[index] = (char) (chars[index] ^ key);
			index++;
		} while (index < length);
		return new String(chars);
	}
}
