/*
 * Builds derived maps from an input Map by composing static Ops primitives, each public method
 * being one fixed recipe of such calls. Most recipes first derive one or more selections of the
 * input through Ops.map with a string run through xorDecode. They then combine those selections
 * with accumulation, gating, comparison, boolean or arithmetic steps. The methods share no state
 * except five public static scale factors, which start at 0.5 and are read by nifelse5, nifelse6,
 * inv9 and closure2. crossingTest is the one method that calls another method of this class,
 * closure2.
 */
package Maps;

/**
 * Inherits from Ops but still names Ops explicitly on every call, so each call resolves to the Ops
 * static method and not to a same-named method declared here, such as and.
 */
public class MapTransforms extends Ops {
	
    /**
     * The five scales are public, static and mutable: assigning one from anywhere changes the
     * result of every later call that reads it, for all callers at once.
     */
    public static float subScale;
    public static float addScale;
    public static float thresholdScale;
	public static float mulScale;
	public static float blendScale;
	 static {	    	
		// The static block runs once when the class is initialised, so every scale is 0.5 before
		// any transform can run.
		subScale = 0.5f;
		addScale = 0.5f;
		thresholdScale = 0.5f;
		mulScale = 0.5f;
		blendScale = 0.5f;
	 }
		
	public static Map accumSum(Map m) {
		// Uses the two-argument accumSum; sumAccumIp and inv5 pass an extra true flag to a
		// three-argument overload.
		return Ops.accumSum(Ops.map(m,xorDecode("")),Ops.map(m,xorDecode("")));
	}
	
	public static Map norm100(Map m) {
		return Ops.normalize(Ops.map(m,xorDecode("")),Ops.map(m,xorDecode("")), 100);
	}
	
	public static Map mask(Map m) {
		// The input map itself is the second argument to gate, so the derived selection is gated
		// against the original; cond has the same body.
		return Ops.gate(Ops.map(m,xorDecode("")),m);
	}
	
	public static Map cond(Map m) {
		return Ops.gate(Ops.map(m,xorDecode("")),m);
	}
	
	public static Map condint(Map m) {
		// The comparison is strict, so a value of exactly 1000 fails it and is cleared by the and
		// with m.
		return Ops.and(Ops.lt(Ops.map(m,xorDecode("")),1000),m);
	}
	
	public static Map nif(Map m) {
		// The argument order is the reverse of a gate: m comes first and the derived selection
		// second.
		return Ops.andNot(m,Ops.map(m,xorDecode("")));
	}
	
	public static Map cond2(Map m) {
		return Ops.map(
							Ops.map(Ops.map(Ops.map(m,xorDecode("")),xorDecode("")),
										xorDecode("")),
							 	xorDecode(""));
	}
	
	public static Map nifelse2(Map m) {
		// temp and temp2 are both kept because the return picks one of them by comparing their
		// gcount results.
		Map temp = Ops.map(m,xorDecode(""));
		Map temp2 = Ops.map(
							Ops.map(Ops.map(temp,xorDecode("")),xorDecode("")),
							 	xorDecode(""));
		// temp2 wins only when its count is strictly below half of temp's count; for counts 10 and
		// 4, 4 is less than 5, so temp2 is returned.
		return Ops.gcount(temp2)< Ops.gcount(temp)/2?temp:temp2;
	}
	
	public static Map nif2(Map m) {
		return Ops.andNot(m,Ops.map(m,xorDecode("")));		
	}
	
	public static Map fMax(Map m) {
		return Ops.accumMax(Ops.map(m,xorDecode("")),Ops.map(m,xorDecode("")));
	}
	
	public static Map nifmax(Map m) {
		return Ops.gate(Ops.map(m,xorDecode("")),Ops.map(m,xorDecode("")));
	}
	
	public static Map maxmax(Map m) {
		return Ops.accumMax(Ops.map(m,xorDecode("")),Ops.map(m,xorDecode("")));
	}
	
	public static Map nifelse3(Map m) {
		Map temp = Ops.map(m,xorDecode(""));
		Map temp2 = Ops.map(
							Ops.map(Ops.map(temp,xorDecode("")),xorDecode("")),
							 	xorDecode(""));
		Map first = Ops.map(
						Ops.map(Ops.map(m,xorDecode("")),xorDecode("")),
						 	xorDecode(""));
		Map second = Ops.map(
						Ops.map(Ops.map(m,xorDecode("")),xorDecode("")),
						 	xorDecode(""));
		// The test is reversed from nifelse2, with temp's count against half of temp2's count.
		// Neither tested map is returned: the result is first when the test holds and second
		// otherwise.
		return Ops.gcount(temp)< Ops.gcount(temp2)/2?
				first:second;
	}
	
	public static Map nif3(Map m) {
		// The selection comes from m's nearest ancestor, not from m, but the fetch reads m and the
		// result compares m with itself at the fetched positions.
		Map temp = Ops.eq(m, Ops.fetch(m, Ops.map(m.nearestAncestor(),xorDecode(""))));	
		return temp;
	}
	
	public static Map twoMaps(Map m) {		
		return Ops.map(Ops.map(m,xorDecode("")),xorDecode(""));
	}
	
	public static Map cond3(Map m) {		
		Map temp = Ops.map(m,xorDecode(""))	;
		return Ops.gate(temp,Ops.map(m,xorDecode("")));
	}
	
	public static Map cond4(Map m) {
		// The steps run in order jointDistLocal, then pointwise, then group; nif12 uses the same
		// chain.
		return Ops.group(Ops.pointwise(Ops.jointDistLocal(Ops.map(m,xorDecode("")))));
	}
	
	public static Map nif5(Map m) {
		Map temp = Ops.selectMin(Ops.map(m,xorDecode("")));
		return temp;
	}
	
	public static Map nifelse5(Map m) {
		Map temp = Ops.map(m,xorDecode(""));
		// The result is the first selection minus subScale times the second; at the default 0.5,
		// values 10 and 4 give 10 − 2 = 8.
		temp = Ops.sub(temp,Ops.mul(Ops.map(m,xorDecode("")),subScale));
		return temp;
	}
	
	public static Map nifelse6(Map m) {
		Map temp = Ops.map(m,xorDecode(""));
		// The same shape as nifelse5, but it adds and uses addScale, so the two react to separate
		// scale settings.
		temp = Ops.add(temp,Ops.mul(Ops.map(m,xorDecode("")),addScale));
		return temp;
	}
		
	public static Map nifelse7(Map m) {
		Map temp2 = Ops.map(m,xorDecode(""));
		Map temp3 = Ops.map(m,xorDecode(""));
		Map temp4 = Ops.map(m,xorDecode(""));
		// Both fetches use temp2 as positions, so offs and right are read at the same points from
		// temp3 and temp4.
		Map offs = Ops.fetch(temp3,temp2);
		Map right = Ops.fetch(temp4,temp2);
		// The result is true where any of three cases holds: right above one selection while offs
		// is below another; right at most temp4 while offs is at least temp3; or right at least
		// temp4 while offs is at most temp3.
		return Ops.or(Ops.and(Ops.gt(right,Ops.map(m,xorDecode(""))),Ops.lt(offs,Ops.map(m,xorDecode("")))),
							Ops.or(Ops.and(Ops.leq(right,temp4),Ops.geq(offs,temp3)),
									Ops.and(Ops.geq(right,temp4),Ops.leq(offs,temp3))));
	}
	
	public static Map and(Map m) {
		Map m2 = Ops.map(m,xorDecode(""));
		m2 = Ops.and(m2,Ops.map(m,xorDecode("")));
		return m2;
	}
	
	public static Map ifmul(Map m) {
		return Ops.gate(Ops.map(m,xorDecode("")),Ops.map(m,xorDecode("")));
	}
	
	public static Map ifmul2(Map m) {
		return Ops.gate(Ops.map(m,xorDecode("")),Ops.map(m,xorDecode("")));
	}

	public static Map gateBoth(Map m) {
		return Ops.gate(Ops.map(m,xorDecode("")),
				Ops.and(Ops.map(m,xorDecode("")),Ops.map(m,xorDecode(""))));
	}

	public static Map inv(Map m) {
		return Ops.reciprocate(Ops.map(m,xorDecode("")));
	}

	public static Map closure(Map m) {
		return Ops.closure2d(Ops.map(m,xorDecode("")),Ops.map(m,xorDecode("")));
	}

	public static Map maxAccum(Map m) {
		return Ops.accumMax(Ops.map(m,xorDecode("")),Ops.map(m,xorDecode("")));
	}

	// max minus min per key, plus the positive part of the keys
	public static Map spread(Map m) {
		Map keys = Ops.map(m,xorDecode(""));
		// The same keys map is passed to both accumulations and to plusp, and both accumulations
		// use the true-flag overload.
		return Ops.add(Ops.sub(Ops.accumMax(Ops.map(m,xorDecode("")),keys, true),
				Ops.accumMin(Ops.map(m,xorDecode("")),keys, true)), Ops.plusp(keys));
	}

	public static Map minAccumIp(Map m) {
		return Ops.accumMin(Ops.map(m,xorDecode("")),Ops.map(m,xorDecode(""))
				, true);
	}

	public static Map maxAccumIp(Map m) {
		return Ops.accumMax(Ops.map(m,xorDecode("")),Ops.map(m,xorDecode(""))
				, true);
	}

	public static Map minAccumIp2(Map m) {
		return Ops.accumMin(Ops.map(m,xorDecode("")),Ops.map(m,xorDecode(""))
				, true);
	}

	public static Map maxAccumIp2(Map m) {
		return Ops.accumMax(Ops.map(m,xorDecode("")),Ops.map(m,xorDecode(""))
				, true);
	}

	public static Map avgSum(Map m) {
		Map sum = Ops.add(Ops.map(m,xorDecode("")),Ops.map(m,xorDecode("")));
		// The divisor is built by Ops.C from sum itself and the constant 2; avg has the same body.
		return Ops.div(sum, Ops.C(sum,2));
	}

	public static Map gatedSpan(Map m) {
		return Ops.gate(
				Ops.add(
					Ops.sub(Ops.map(m,xorDecode("")), Ops.map(m,xorDecode(""))),
						 Ops.plusp(Ops.map(m,xorDecode("")))),
				Ops.map(m,xorDecode("")));
	}

	public static Map span(Map m) {
		return Ops.add(
				Ops.sub(Ops.map(m,xorDecode("")), Ops.map(m,xorDecode(""))),
					 Ops.plusp(Ops.map(m,xorDecode("")))
				);
	}

	public static Map span2(Map m) {
		return Ops.add(
				Ops.sub(Ops.map(m,xorDecode("")), Ops.map(m,xorDecode(""))),
					 Ops.plusp(Ops.map(m,xorDecode("")))
				);
	}

	// keys at their smallest non-zero value whose value is below the key's second entry
	public static Map uniqueMin(Map m) {
		Map keys = Ops.map(m,xorDecode(""));
		Map values = Ops.map(m,xorDecode(""));
		Map minNonZero = Ops.accumMinNZ(keys,Ops.map(m,xorDecode("")), true);
		// accumNth is asked for index 1 of each key's entries. That is the second value if
		// indexing starts at zero, as the comment above the method implies.
		Map second = Ops.accumNth(keys,Ops.map(m,xorDecode("")), 1);
		// A third selection is and-ed on last, so a point must also pass it besides the two
		// comparisons.
		return Ops.and(Ops.and(Ops.eq(keys,minNonZero),Ops.lt(values,second)),Ops.map(m,xorDecode("")));
	}

	public static Map isMin(Map m) {
		Map keys = Ops.map(m,xorDecode(""));
		return Ops.and(Ops.eq(keys,Ops.accumMin(keys,Ops.map(m,xorDecode("")), true)),
				Ops.map(m,xorDecode("")));
	}

	public static Map choose(Map m) {
		return Ops.choose1d(Ops.map(m,xorDecode("")));
	}

	public static Map sumAccumIp(Map m) {
		return Ops.accumSum(Ops.map(m,xorDecode("")),Ops.map(m,xorDecode(""))
				, true);
	}

	public static Map andAboveOne(Map m) {
		// The comparison with 1 is strict, so a value of exactly 1 is dropped.
		return Ops.and(Ops.and(Ops.map(m,xorDecode("")),Ops.map(m,xorDecode(""))),
				Ops.gt(Ops.map(m,xorDecode("")),1));
	}

	public static Map maxAccum2(Map m) {
		return Ops.accumMax(Ops.map(m,xorDecode("")),Ops.map(m,xorDecode("")));
	}

	// keeps the gated points whose fetched value differs from their own
	public static Map gateChanged(Map m) {
		Map mask = Ops.map(m,xorDecode(""));
		Map values = Ops.map(m,xorDecode(""));
		Map gated = Ops.gate(Ops.map(m,xorDecode("")),mask);
		// gated serves as the positions for the fetch, and mask is applied a second time in the
		// final gate, so only points inside mask whose fetched value differs survive.
		return Ops.gate(gated,Ops.and(Ops.neq(Ops.fetch(values,gated),values),mask));
	}
	
	public static Map nif12(Map m) {
		return Ops.group(Ops.pointwise(Ops.jointDistLocal(Ops.map(m,xorDecode("")))));
	}
	
	public static Map nif6(Map m) {
		Map temp = Ops.selectMin(Ops.map(m,xorDecode("")));
		return temp;
	}
	
	public static Map nif7(Map m) {
		return Ops.gate(Ops.map(m,xorDecode("")),Ops.and(Ops.map(m,xorDecode("")),Ops.map(m,xorDecode("")))); 
	}

	public static Map reciprocal(Map m) {
		return Ops.reciprocate(Ops.map(m,xorDecode("")));
	}

	public static Map maxOf(Map m) {
		return Ops.max(Ops.map(m,xorDecode("")),Ops.map(m,xorDecode("")));
	}
	
	public static Map nif9(Map m) {
		return Ops.closure2d(Ops.map(m,xorDecode("")),Ops.map(m,xorDecode("")));
	}

	public static Map inv1(Map m) {
		return Ops.accumMax(Ops.map(m,xorDecode("")),Ops.map(m,xorDecode("")));
	}

	public static Map maxip(Map m) {
		return Ops.accumMax(Ops.map(m,xorDecode("")),Ops.map(m,xorDecode(""))
				, true);
	}
	
	public static Map nifelse8(Map m) {
		Map temp1 = Ops.map(m,xorDecode(""));
		return Ops.choose1d(temp1);
	}

	
	public static Map maxip2(Map m) {
		// The gate runs before the summing, so only the gated values feed the sum.
		return Ops.accumSum(Ops.gate(Ops.map(m,xorDecode("")),Ops.map(m,xorDecode(""))),
				Ops.map(m,xorDecode("")), true);
	}
	
	public static Map inv5(Map m) {
		return Ops.accumSum(Ops.map(m,xorDecode("")),Ops.map(m,xorDecode(""))
				, true);
	}
	
	public static Map inv6(Map m) {
		return Ops.accumMin(Ops.map(m,xorDecode("")),Ops.map(m,xorDecode(""))
				, true);
	}
	
	public static Map minip(Map m) {
		return Ops.accumMax(Ops.map(m,xorDecode("")),Ops.map(m,xorDecode(""))
				, true);
	}
	
	public static Map avg(Map m) {
		Map sum = Ops.add(Ops.map(m,xorDecode("")),Ops.map(m,xorDecode("")));
		return Ops.div(
				sum,
				Ops.C(
						sum
				,2));
	}
	
	public static Map minip2(Map m) {
		return Ops.accumMin(Ops.map(m,xorDecode("")), Ops.map(m,xorDecode(""))
				, true);
	}
	
	public static Map mx(Map m) {
		return Ops.accumMax(Ops.map(m,xorDecode("")),Ops.map(m,xorDecode(""))
				, true);
	}
	
	public static Map inv7(Map m) {
		return Ops.add(
				Ops.sub(Ops.map(m,xorDecode("")), Ops.map(m,xorDecode(""))),
					 Ops.plusp(Ops.map(m,xorDecode("")))
				);
	}
	
	public static Map inv7b(Map m) {
		return Ops.add(
				Ops.sub(Ops.map(m,xorDecode(""))
					,Ops.map(m,xorDecode(""))
					),
					 Ops.plusp(Ops.map(m,xorDecode("")))
				);
	}
	
	public static Map inv8(Map m) {
		return Ops.sub(Ops.map(m,xorDecode("")), Ops.map(m,xorDecode(""))
				);
	}
	
	public static Map nifelse11(Map m) {
		return Ops.sub(Ops.map(m,xorDecode("")), Ops.map(m,xorDecode(""))
				);
	}

	public static Map nifelse12(Map m) {
		// Wrapping the difference in abs makes the result independent of operand order, unlike
		// nifelse11 and inv8.
		return Ops.abs(Ops.sub(Ops.map(m,xorDecode("")), Ops.map(m,xorDecode(""))
				));
	}
	
	public static Map inv13(Map m) {
		return Ops.accumMax(Ops.map(m,xorDecode("")),Ops.map(m,xorDecode(""))
				, true);
	}
	
	public static Map inv14(Map m) {
		return Ops.accumMax(Ops.map(m,xorDecode("")),Ops.map(m,xorDecode(""))
				, true);
	}
	
	public static Map inv15(Map m) {
		return Ops.accumMax(Ops.map(m,xorDecode("")),Ops.map(m,xorDecode(""))
				, true);
	}
	
	public static Map inv9(Map m) {
		// The only use of mulScale; at the default 0.5 a value of 8 becomes 4.
		return Ops.mul(Ops.map(m,xorDecode("")),mulScale);
	}

	public static Map nifelse13(Map m) {
		return Ops.lt(Ops.map(m,xorDecode("")),Ops.map(m,xorDecode(""))
				);
	}
	
	public static Map ltxx(Map m) {
		return Ops.lt(Ops.map(m,xorDecode("")),Ops.map(m,xorDecode(""))
				);
	}
	
	public static Map mrg(Map m) {
		return Ops.lt(Ops.map(m,xorDecode("")),Ops.map(m,xorDecode(""))
				);
	}
	
	public static Map mrg2(Map m) {
		return Ops.and(Ops.map(m,xorDecode("")),Ops.map(m,xorDecode(""))
				);
	}
	
	public static Map inv16b(Map m) {
		return Ops.lt(Ops.map(m,xorDecode("")),Ops.map(m,xorDecode("")));
	}

	public static Map ifcond2(Map m) {
		return Ops.lt(Ops.map(m,xorDecode("")),Ops.map(m,xorDecode("")));
	}

	public static Map nif26(Map m) {
		return Ops.lt(Ops.map(m,xorDecode("")),Ops.map(m,xorDecode("")));
	}
	
	public static Map inv17(Map m) {
		return Ops.and(Ops.map(m,xorDecode("")),Ops.map(m,xorDecode(""))
				);
	}
	
	public static Map inv18(Map m) {
		return Ops.accumMax(Ops.map(m,xorDecode("")),Ops.map(m,xorDecode(""))
				, true);
	}
	
	public static Map inv19(Map m) {
		return Ops.sub(Ops.map(m,xorDecode("")),Ops.map(m,xorDecode(""))
				);
	}
	
	public static Map inv20(Map m) {
		return Ops.abs(Ops.sub(Ops.map(m,xorDecode("")), Ops.map(m,xorDecode(""))
				));
	}
	
	public static Map inv21(Map m) {
		return Ops.gt(Ops.map(m,xorDecode("")),Ops.map(m,xorDecode(""))
				);
	}

	public static Map nife(Map m) {
		return Ops.and(Ops.lt(Ops.map(m,xorDecode("")),Ops.map(m,xorDecode("")))
				, Ops.map(m,xorDecode(""))
				);
	}
	
	public static Map closure2(Map m1, Map m2, Map fixedX, Map fixedY, Map deltaX) {
		// cond1 covers fixedX ≥ m1 with fixedY ≤ m2, and cond2 covers fixedX < m1 with fixedY >
		// m2. Both are accepted with no distance limit.
		Map cond1 = Ops.and(Ops.geq(fixedX,m1), 
							Ops.leq(fixedY,m2));
		Map cond2 = Ops.and(Ops.lt(fixedX,m1), 
							Ops.gt(fixedY,m2));
		
		Map cond3 = Ops.and(Ops.geq(fixedX,m1), 
				Ops.gt(fixedY,m2));

		// cond4 uses ≥ on the y side. A point with fixedX < m1 and fixedY exactly m2 therefore
		// fails cond2 and falls here, where it is subject to the distance limit.
		Map cond4 = Ops.and(Ops.lt(fixedX,m1), 
				    		Ops.geq(fixedY,m2));

		// The limit is a fraction of deltaX; with deltaX 10 and the default 0.5 it is 5.
		Map distRight = Ops.mul(deltaX,thresholdScale);
		
		// inD1 is paired with cond3 and inD2 with cond4. With a limit of 5, a cond3 point where
		// fixedY − m2 is 3 is kept, and one where it is 6 is not.
		Map inD1 = Ops.lt(Ops.sub(fixedY,m2),distRight);
   	    Map inD2 = Ops.lt(Ops.sub(fixedX,m1),distRight);
		
   	    
   	    return Ops.or(Ops.or(cond1,cond2), Ops.or(Ops.and(cond3,inD1), Ops.and(cond4,inD2)));
   	    
	}
	
	
	
	public static Map crossingTest(Map m) {
		Map index = Ops.map(m,xorDecode(""));
		Map left = Ops.map(m,xorDecode(""));
		Map right = Ops.map(m,xorDecode(""));
		// Both sides are fetched at the same index positions, giving the fixed coordinates that
		// closure2 compares against the full left and right maps.
		Map leftAt = Ops.fetch(left,index);
		Map rightAt = Ops.fetch(right,index);
		// deltaX is the fetched span rightAt − leftAt, so the distance limit in closure2 scales
		// with thresholdScale times that span.
		return closure2(left,right,leftAt,rightAt,Ops.sub(rightAt,leftAt));
	}
	
	// XORs every character with a five-step key; the first character is always
	// touched, so an empty input fails with an index error
	private static String xorDecode(String var) {
		char[] chars = var.toCharArray();
		int l = chars.length;
		int i = 0;
		do {
			int key;
			// The key depends only on the position modulo five, so it repeats every five
			// characters.
			switch (i % 5) {
				case 0:
					key = 43;
					break;
				case 1:
					key = 66;
					break;
				case 2:
					key = 37;
					break;
				case 3:
					key = 9;
					break;
				default:
					key = 77;
					break;
			}
			// XOR is its own inverse, so running the result through again with the same key cycle
			// restores the input.
			chars[i] ^= (char) key;
			++i;
		} while (i < l);

		// The chars come from toCharArray, so the edits go into that array and the caller's string
		// is left as it was.
		return new String(chars);
	}

}
