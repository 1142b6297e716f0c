/*
 * Derives maps from a layered Map by composing the inherited Ops primitives: cumulative sums,
 * differences, and results rescaled with the input's global maximum and 100. It also builds masks
 * of the cells equal to a map's maximum or minimum, in some cases with the extremum taken only
 * outside a second mask. The higher-level filters nest the simpler ones, so isMaxCumulative is
 * isMax applied to cumulativeSum. difference3 and subtract both choose their primitive from the
 * input map's label.
 */
package Maps;

public class MapFilters3
extends Ops
{
    public static Map cumulativeSum(Map map)
    {
        // The map built by C from the input and the value 1 is passed as accumSum's first
        // argument, and the input itself as its second.
        return (accumSum(C(map, 1), map));
    }

    public static Map difference3(Map map)
    {
        // The label is compared against two decoded constants: a label matching neither goes to
        // diff, and a label matching either goes to dirDiff.
        return ((!map.label.equals(decode("")) && !map.label.equals(decode(""))) ? diff(map) : dirDiff(map));
    }

    public static Map normalizedCumulative(Map map)
    {
        // The scale comes from gmax of the original map, not of the accumulated result, so the
        // rescaling follows the input's range.
        return (normalize(accumSum(difference3(map), map), gmax(map), 100));
    }

    public static Map normalizedDiffNext(Map map)
    {
        return (normalize(diffNextSmaller1(map), gmax(map), 100));
    }

    public static Map normalizedMapped(Map map)
    {
        return (normalize(map(map(map, decode("")), decode("")), gmax(map), 100));
    }

    public static Map isMax(Map map)
    {
        // Every cell whose value equals the global maximum is marked, so ties all appear in the
        // mask.
        return (eq(map, C(map, gmax(map))));
    }

    public static Map isMin(Map map)
    {
        // Uses gminz rather than a plain minimum, so the minimum comes from a different rule than
        // the maximum in isMax.
        return (eq(map, C(map, gminz(map))));
    }

    public static Map isMaxCumulative(Map map)
    {
        return (isMax(cumulativeSum(map)));
    }

    public static Map isMaxDiffNext(Map map)
    {
        return (isMax(normalizedDiffNext(map)));
    }

    public static Map isMaxNormalizedCumulative(Map map)
    {
        return (isMax(normalizedCumulative(map)));
    }

    public static Map maxExcluding(Map map, Map map1)
    {
        // The maximum is searched only where map1 is not set, but the comparison runs over every
        // cell, so an excluded cell holding that same value is still marked.
        return (eq(map, C(map, gmax(map, not(map1)))));
    }

    public static Map minExcluding(Map map, Map map1)
    {
        return (eq(map, C(map, gminz(map, not(map1)))));
    }

    public static Map maxCumulativeExcluding(Map map, Map map1)
    {
        return (maxExcluding(cumulativeSum(map), map1));
    }

    public static Map maxDiffNextExcluding(Map map, Map map1)
    {
        return (maxExcluding(normalizedDiffNext(map), map1));
    }

    public static Map maxNormalizedExcluding(Map map, Map map1)
    {
        return (maxExcluding(normalizedCumulative(map), map1));
    }

    public static Map subtract(Map obj, Map map1)
    {
        // Applies the same two-label rule as difference3, choosing sub for other labels and osub
        // for either matching label.
        return (!obj.label.equals(decode("")) && !obj.label.equals(decode("")) ? sub(obj, map1) : osub(obj, map1));
    }

    public static Map thresholdedDistance(Map map, Map map1, Map map2)
    {
        // Takes map1's maximum within map, subtracts it from map1 and takes absolute values, then
        // marks the minimum found outside map2.
        return (minExcluding(abs(subtract(map1, C(map1, gmax(map1, map)))), map2));
    }

    public static Map positiveNotMax(Map map)
    {
        // Keeps the positive cells that are not at the global maximum.
        return (andNot(plusp(map), isMax(map)));
    }

    public static Map positiveNotMin(Map map)
    {
        return (andNot(plusp(map), isMin(map)));
    }

    // Reverses the XOR obfuscation applied to string literals
    private static String decode(String s)
    {
        // Each character is XORed with a key that repeats every five positions, and the same key
        // undoes itself.
        char ac[] = s.toCharArray();
        int k = ac.length;
        int i = 0;
        do
        {
            byte byte0;
            switch(i % 5)
            {
            case 0:
                byte0 = 35;
                break;

            case 1:
                byte0 = 67;
                break;

            case 2:
                byte0 = 111;
                break;

            case 3:
                byte0 = 32;
                break;

            default:
                byte0 = 98;
                break;
            }
            ac[i] = (char)(ac[i] ^ byte0);
            i++;
        } while(i < k);
        return new String(ac);
    }
}
