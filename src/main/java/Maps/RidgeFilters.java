/*
 * Wraps short compositions of the inherited Ops primitives as one-argument Map transforms. Each
 * method derives one or more keyed copies of its input through map, with keys passed through
 * decodeString6. It then combines them with gate, accumMax, and, andNot, eq, gt, read, ridgeRaw,
 * accumSum and similar operations. Methods keep no state between calls. Many share an identical
 * body shape, and andWithMapped2 and andAccumMaxLabel build on other methods here.
 */
package Maps;

public class RidgeFilters extends Ops
{

    /**
     * A thin alias for not, with the same one-argument signature as the other steps.
     */
    public static Map invert(Map map)
    {
        return not(map);
    }

    public static Map maxWithMapped(Map map)
    {
        // The raw input is the first accumMax operand and a mapped copy the second; maxWithInput
        // has the same body.
        return accumMax(map, map(map, decodeString6("")));
    }

    public static Map maxOfMapped(Map map)
    {
        // Two separately mapped copies are combined, and the raw input is not itself an operand.
        return accumMax(map(map, decodeString6("")), map(map, decodeString6("")));
    }

    public static Map maxSelfMapped(Map map)
    {
        // The mapping is computed once and the same Map is passed as both operands, so map runs
        // once instead of twice.
        Map map1 = map(map, decodeString6(""));
        return accumMax(map1, map1);
    }

    public static Map gateOfMapped(Map map)
    {
        return gate(map(map, decodeString6("")), map(map, decodeString6("")));
    }

    public static Map gateWithInput(Map map)
    {
        // Unlike gateOfMapped, the untouched input is the second gate operand.
        return gate(map(map, decodeString6("")), map);
    }

    public static Map maxWithInput(Map map)
    {
        return accumMax(map, map(map, decodeString6("")));
    }

    public static Map maxOfTwoMapped(Map map)
    {
        // Same body shape as maxOfMapped.
        return accumMax(map(map, decodeString6("")), map(map, decodeString6("")));
    }

    public static Map maxSingleMapped(Map map)
    {
        // Same single-evaluation pattern as maxSelfMapped.
        Map map1 = map(map, decodeString6(""));
        return accumMax(map1, map1);
    }

    public static Map gateOfTwoMapped(Map map)
    {
        return gate(map(map, decodeString6("")), map(map, decodeString6("")));
    }

    public static Map gateOfTwoMapped2(Map map)
    {
        return gate(map(map, decodeString6("")), map(map, decodeString6("")));
    }

    public static Map andWithMapped(Map map)
    {
        // The mapped copy is the first operand and the raw input the second; andWithMapped2 reuses
        // this on an already mapped input.
        return and(map(map, decodeString6("")), map);
    }

    public static Map gateWithInput2(Map map)
    {
        return gate(map(map, decodeString6("")), map);
    }

    public static Map sqrtOfDistSq(Map map)
    {
        // distSq runs on the raw input, unlike sqrtDistSqMapped, which maps before distSq.
        return sqrt(distSq(map));
    }

    public static Map directionOfMapped(Map map)
    {
        // The first two keys reach map as written, and only the third passes through
        // decodeString6; direction gets the three copies in that order.
        return direction(map(map, ""), map(map, ""), map(map, decodeString6("")));
    }

    public static Map linkMapped(Map map)
    {
        return link(map(map, decodeString6("")));
    }

    public static Map readOfMapped(Map map)
    {
        // readOfMapped2 and the inner read of gateReadWithInput use this same two-copy shape.
        return read(map(map, decodeString6("")), map(map, decodeString6("")));
    }

    public static Map sqrtDistSqMapped(Map map)
    {
        return sqrt(distSq(map(map, decodeString6(""))));
    }

    public static Map directionOfMapped2(Map map)
    {
        // Same key handling as directionOfMapped: the first two keys skip decodeString6.
        return direction(map(map, ""), map(map, ""), map(map, decodeString6("")));
    }

    public static Map roseThinRidgeMapped(Map map)
    {
        // ridgeRawThin gets two mapped copies and the fixed argument 90, and roseThin is applied
        // to its result.
        return roseThin(ridgeRawThin(map(map, decodeString6("")), map(map, decodeString6("")), 90));
    }

    public static Map roseThinRidgeInput(Map map)
    {
        // As roseThinRidgeMapped, but the raw input replaces the first mapped copy.
        return roseThin(ridgeRawThin(map, map(map, decodeString6("")), 90));
    }

    public static Map ridgeRawMapped(Map map)
    {
        // Same operands as roseThinRidgeMapped, but through ridgeRaw and with no roseThin step.
        return ridgeRaw(map(map, decodeString6("")), map(map, decodeString6("")), 90);
    }

    public static Map ridgeRawInput(Map map)
    {
        return ridgeRaw(map, map(map, decodeString6("")), 90);
    }

    public static Map eqOneMapped(Map map)
    {
        // The second map call runs on the first's output. eqTwoMapped and gtTwoMapped apply the
        // same chain with 2 and a greater-than-2 test.
        return eq(map(map(map, decodeString6("")), decodeString6("")), 1);
    }

    public static Map eqTwoMapped(Map map)
    {
        return eq(map(map(map, decodeString6("")), decodeString6("")), 2);
    }

    public static Map gtTwoMapped(Map map)
    {
        return gt(map(map(map, decodeString6("")), decodeString6("")), 2);
    }

    public static Map plusMapped(Map map)
    {
        // plusp is applied to the same two-step chain instead of a comparison.
        return plusp(map(map(map, decodeString6("")), decodeString6("")));
    }

    /**
     * The four methods from here through plusMapped2 repeat the four above in the same order.
     */
    public static Map eqOneMapped2(Map map)
    {
        return eq(map(map(map, decodeString6("")), decodeString6("")), 1);
    }

    public static Map eqTwoMapped2(Map map)
    {
        return eq(map(map(map, decodeString6("")), decodeString6("")), 2);
    }

    public static Map gtTwoMapped2(Map map)
    {
        return gt(map(map(map, decodeString6("")), decodeString6("")), 2);
    }

    public static Map plusMapped2(Map map)
    {
        return plusp(map(map(map, decodeString6("")), decodeString6("")));
    }

    public static Map ccCountNine(Map map)
    {
        return ccCount(map, 9);
    }

    public static Map gateEqOneMapped(Map map)
    {
        // The gate's first operand is a two-step mapped chain, and its second is an
        // equality-with-1 test on a single mapped copy.
        return gate(map(map(map, decodeString6("")), decodeString6("")), eq(map(map, decodeString6("")), 1));
    }

    public static Map gtTwoMapped3(Map map)
    {
        // One mapping, then a comparison; gtTwoMapped4, eqOneMapped3 and eqOneMapped4 follow the
        // same pattern.
        return gt(map(map, decodeString6("")), 2);
    }

    public static Map eqOneMapped3(Map map)
    {
        return eq(map(map, decodeString6("")), 1);
    }

    public static Map andGtDistSq(Map map)
    {
        // Only the second and operand is thresholded: distSq of a mapped copy is compared against
        // 20.
        return and(map(map, decodeString6("")), gt(distSq(map(map, decodeString6(""))), 20));
    }

    public static Map doubleMapped(Map map)
    {
        // Returns the two-step chain alone, with no combining step.
        return map(map(map, decodeString6("")), decodeString6(""));
    }

    public static Map gtTwoMapped4(Map map)
    {
        return gt(map(map, decodeString6("")), 2);
    }

    public static Map eqOneMapped4(Map map)
    {
        return eq(map(map, decodeString6("")), 1);
    }

    public static Map andNotGrow(Map map)
    {
        // grow is applied twice to the second copy before andNot, whereas andNotGrow8 applies
        // grow8 once.
        return andNot(map(map, decodeString6("")), grow(grow(map(map, decodeString6("")))));
    }

    public static Map gateWithInput3(Map map)
    {
        return gate(map(map, decodeString6("")), map);
    }

    public static Map gateOfMapped2(Map map)
    {
        return gate(map(map, decodeString6("")), map(map, decodeString6("")));
    }

    public static Map gateWithInput4(Map map)
    {
        return gate(map(map, decodeString6("")), map);
    }

    public static Map gateOfMapped3(Map map)
    {
        return gate(map(map, decodeString6("")), map(map, decodeString6("")));
    }

    public static Map gateWithInput5(Map map)
    {
        return gate(map(map, decodeString6("")), map);
    }

    public static Map gateWithInput6(Map map)
    {
        return gate(map(map, decodeString6("")), map);
    }

    public static Map gateWithInput7(Map map)
    {
        return gate(map(map, decodeString6("")), map);
    }

    public static Map gateWithInput8(Map map)
    {
        return gate(map(map, decodeString6("")), map);
    }

    public static Map gateReadWithInput(Map map)
    {
        // read of two mapped copies is gated, with the raw input as the second operand.
        return gate(read(map(map, decodeString6("")), map(map, decodeString6(""))), map);
    }

    public static Map readOfMapped2(Map map)
    {
        return read(map(map, decodeString6("")), map(map, decodeString6("")));
    }

    public static Map andWithInput(Map map)
    {
        return and(map(map, decodeString6("")), map);
    }

    public static Map andWithInput2(Map map)
    {
        return and(map(map, decodeString6("")), map);
    }

    public static Map andNotAndGrow(Map map)
    {
        // The first andNot operand ands a mapped copy with the raw input, and the second is grow
        // of another copy.
        return andNot(and(map(map, decodeString6("")), map), grow(map(map, decodeString6(""))));
    }

    public static Map andNotGrow8(Map map)
    {
        return andNot(map(map, decodeString6("")), grow8(map(map, decodeString6(""))));
    }

    public static Map accumMinMapped(Map map)
    {
        // accumMin pairs a single mapped copy with a two-step chain.
        return accumMin(map(map, decodeString6("")), map(map(map, decodeString6("")), decodeString6("")));
    }

    public static Map accumSumGate(Map map)
    {
        return accumSum(gate(map(map, decodeString6("")), map), map(map, decodeString6("")));
    }

    public static Map accumSumGateIfZero(Map map)
    {
        Map map1 = accumSum(gate(map(map, decodeString6("")), map), map(map, decodeString6("")));
        // The zero test on the sum is the condition, a fresh mapped copy is the second argument
        // and the sum the third. Java evaluates all three eagerly, so map runs even where the sum
        // is never zero.
        return ifelse(eq(map1, 0), map(map, decodeString6("")), map1);
    }

    public static Map andWithMapped2(Map map)
    {
        // Mapping first means andWithMapped ands a twice-mapped copy with a once-mapped copy.
        return andWithMapped(map(map, decodeString6("")));
    }

    public static Map gateOfMapped4(Map map)
    {
        return gate(map(map, decodeString6("")), map(map, decodeString6("")));
    }

    public static Map accumSumIfZero(Map map)
    {
        // Same zero fallback as accumSumGateIfZero, but the first accumSum operand is a plain
        // mapped copy with no gate.
        Map map1 = accumSum(map(map, decodeString6("")), map(map, decodeString6("")));
        return ifelse(eq(map1, 0), map(map, decodeString6("")), map1);
    }

    public static Map eqOneMapped5(Map map)
    {
        return eq(map(map, decodeString6("")), 1);
    }

    public static Map eqThreeMapped(Map map)
    {
        return eq(map(map, decodeString6("")), 3);
    }

    public static Map eqFourMapped(Map map)
    {
        return eq(map(map, decodeString6("")), 4);
    }

    public static Map eqFourMapped2(Map map)
    {
        return eq(map(map, decodeString6("")), 4);
    }

    public static Map geqTenMapped(Map map)
    {
        return geq(map(map, decodeString6("")), 10);
    }

    public static Map andLeqGminz(Map map)
    {
        Map map1 = map(map(map, decodeString6("")), decodeString6(""));
        // gminz(map1) is doubled as a number before leq, so the bound follows map1's own value,
        // e.g. a gminz of 3 gives a bound of 6. The result is then anded with the raw input.
        return and(leq(map1, 2 * gminz(map1)), map);
    }

    public static Map eqGminz(Map map)
    {
        // map1 is a three-step chain built once, so eq compares that Map with gminz of itself.
        Map map1 = map(map(map(map, decodeString6("")), decodeString6("")), decodeString6(""));
        return eq(map1, gminz(map1));
    }

    public static Map andMapped(Map map)
    {
        return and(map(map, decodeString6("")), map(map, decodeString6("")));
    }

    public static Map andMapped2(Map map)
    {
        return and(map(map, decodeString6("")), map(map, decodeString6("")));
    }

    public static Map andNotMapped(Map map)
    {
        return andNot(map(map, decodeString6("")), map(map, decodeString6("")));
    }

    public static Map ifelseGate(Map map)
    {
        Map map1 = map(map, decodeString6(""));
        // map1 is computed once and used as the second ifelse argument and inside the third, where
        // it is gated by C(map1, 2). The condition is a separate mapped copy.
        return ifelse(map(map, decodeString6("")), map1, gate(C(map1, 2), map1));
    }

    public static Map gateOfMapped5(Map map)
    {
        // From here through gateOfMapped26, except gateWithInput9 and gateWithInput10, each body
        // gates one mapped copy by another.
        return gate(map(map, decodeString6("")), map(map, decodeString6("")));
    }

    public static Map gateOfMapped6(Map map)
    {
        return gate(map(map, decodeString6("")), map(map, decodeString6("")));
    }

    public static Map gateOfMapped7(Map map)
    {
        return gate(map(map, decodeString6("")), map(map, decodeString6("")));
    }

    public static Map gateOfMapped8(Map map)
    {
        return gate(map(map, decodeString6("")), map(map, decodeString6("")));
    }

    public static Map gateOfMapped9(Map map)
    {
        return gate(map(map, decodeString6("")), map(map, decodeString6("")));
    }

    public static Map gateOfMapped10(Map map)
    {
        return gate(map(map, decodeString6("")), map(map, decodeString6("")));
    }

    public static Map gateOfMapped11(Map map)
    {
        return gate(map(map, decodeString6("")), map(map, decodeString6("")));
    }

    public static Map gateOfMapped12(Map map)
    {
        return gate(map(map, decodeString6("")), map(map, decodeString6("")));
    }

    public static Map gateOfMapped13(Map map)
    {
        return gate(map(map, decodeString6("")), map(map, decodeString6("")));
    }

    public static Map gateOfMapped14(Map map)
    {
        return gate(map(map, decodeString6("")), map(map, decodeString6("")));
    }

    public static Map gateOfMapped15(Map map)
    {
        return gate(map(map, decodeString6("")), map(map, decodeString6("")));
    }

    public static Map gateOfMapped16(Map map)
    {
        return gate(map(map, decodeString6("")), map(map, decodeString6("")));
    }

    public static Map gateWithInput9(Map map)
    {
        // Same raw-input-as-second-operand shape as gateWithInput.
        return gate(map(map, decodeString6("")), map);
    }

    public static Map gateWithInput10(Map map)
    {
        return gate(map(map, decodeString6("")), map);
    }

    public static Map gateOfMapped17(Map map)
    {
        return gate(map(map, decodeString6("")), map(map, decodeString6("")));
    }

    public static Map gateOfMapped18(Map map)
    {
        return gate(map(map, decodeString6("")), map(map, decodeString6("")));
    }

    public static Map gateOfMapped19(Map map)
    {
        return gate(map(map, decodeString6("")), map(map, decodeString6("")));
    }

    public static Map gateOfMapped20(Map map)
    {
        return gate(map(map, decodeString6("")), map(map, decodeString6("")));
    }

    public static Map gateOfMapped21(Map map)
    {
        return gate(map(map, decodeString6("")), map(map, decodeString6("")));
    }

    public static Map gateOfMapped22(Map map)
    {
        return gate(map(map, decodeString6("")), map(map, decodeString6("")));
    }

    public static Map gateOfMapped23(Map map)
    {
        return gate(map(map, decodeString6("")), map(map, decodeString6("")));
    }

    public static Map gateOfMapped24(Map map)
    {
        return gate(map(map, decodeString6("")), map(map, decodeString6("")));
    }

    public static Map gateOfMapped25(Map map)
    {
        return gate(map(map, decodeString6("")), map(map, decodeString6("")));
    }

    public static Map gateOfMapped26(Map map)
    {
        return gate(map(map, decodeString6("")), map(map, decodeString6("")));
    }

    public static Map andEqOneMapped(Map map)
    {
        // The equality test is the first operand; andEqTwoMapped differs only in comparing with 2.
        return and(eq(map(map, decodeString6("")), 1), map(map, decodeString6("")));
    }

    public static Map andEqTwoMapped(Map map)
    {
        return and(eq(map(map, decodeString6("")), 2), map(map, decodeString6("")));
    }

    public static Map andEqOneMapped2(Map map)
    {
        return and(eq(map(map, decodeString6("")), 1), map(map, decodeString6("")));
    }

    public static Map orAndGt75(Map map)
    {
        // The 75 threshold sits inside the and, which is then ored with a third copy; andOrGt75
        // nests the same three pieces the other way round.
        return or(and(map(map, decodeString6("")), gt(map(map, decodeString6("")), 75)), map(map, decodeString6("")));
    }

    public static Map andOrGt75(Map map)
    {
        return and(or(gt(map(map, decodeString6("")), 75), map(map, decodeString6(""))), map(map, decodeString6("")));
    }

    public static Map plusArcIsMin(Map map)
    {
        // arcIsMin takes two mapped copies and the fixed argument 20, and plusp wraps its result.
        return plusp(arcIsMin(map(map, decodeString6("")), map(map, decodeString6("")), 20));
    }

    public static Map andAccumMaxLabel(Map map)
    {
        Map map1 = map(map, decodeString6(""));
        // map1 is reused: andWithInput2 maps it again and ands with it, and accumMax pairs that
        // result with labelcc of another copy. The final and is with map1 itself.
        return and(accumMax(andWithInput2(map1), labelcc(map(map, decodeString6("")))), map1);
    }

    public static Map andGrowAndNot(Map map)
    {
        Map map1 = andNot(map(map, decodeString6("")), map(map, decodeString6("")));
        // grow is applied to the andNot of two copies, and the result is anded with a third copy.
        return and(map(map, decodeString6("")), grow(map1));
    }

    // Decodes an obfuscated string literal with a rotating five-character XOR key.
    private static final String decodeString6(String s)
    {
        // Same positional XOR as decodeString in CurveExtractor, with its own five key characters.
        // Index j uses the key at j mod 5, e.g. index 6 uses the case-1 key.
        char ac[] = s.toCharArray();
        int i = ac.length;
        boolean initFlag = i > 1;
        for (int j = 0; initFlag ? j < i : true; j++)
        {
            char ac1[] = ac;
            int k = j;
            char ac2[];
            int l;
            do
            {
                ac2 = ac1;
                l = j % 5;
                char c = ac2[k];
                char c1;
                switch (l)
                {
                case 0: // '\0'
                    c1 = 'S';
                    break;

                case 1: // '\001'
                    c1 = 'R';
                    break;

                case 2: // '\002'
                    c1 = '3';
                    break;

                case 3: // '\003'
                    c1 = 'c';
                    break;

                default:
                    c1 = '\031';
                    break;
                }
                ac2[k] = (char)(c ^ c1);
                k = j;
                ac1 = ac;
            } while (i == 0);
            ac = ac2;
            initFlag = true;
        }

        return new String(ac);
    }

    /**
     * Static and not final, so one value is shared by the class and any code in the package can
     * reassign it.
     */
    static int defaultSize = 30;

}
