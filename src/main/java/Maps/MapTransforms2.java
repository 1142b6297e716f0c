/*
 * Reads named layers from a composite Map and derives new maps from them: a mean-value mask and
 * the residual from it, rotated coordinate layers, global extrema, scaled layers, contours, linked
 * reads, a 3×3 pattern of codes, and a LabelledMapSet of per-link accumulations. The static angle
 * is shared state: at 90 no rotation is applied, and any other value rotates by angleDiff(angle,
 * 90). The labelledMaps variants all pass the shared builder accumulator into buildLabelledMaps.
 * Each Alt variant has the same body as its primary method.
 */
package Maps;

import java.util.Vector;

public class MapTransforms2
extends Ops
{
    /**
     * Public and mutable, so a change here affects rotatedX, rotatedY and nineNeighbourPattern on
     * every later call.
     */
    public static int angle = 90;
    static SumAccumulator builder = new SumAccumulator();
    static MaxAccumulator helper = new MaxAccumulator();
    static Vector entries = new Vector();

    public MapTransforms2()
    {
    }

    public static Map meanMask(Map map)
    {
        // The division is done in double and then truncated toward zero, so 7 / 2 gives 3. A zero
        // denominator gives NaN, which casts to 0.
        int mean = (int)((double)gsum(map(map, ""), map) / gsum(pointwise(map)));
        return (scalarMap(mean, eq(map(map, ""), mean)));
    }

    public static Map meanMaskAlt(Map map)
    {
        int mean = (int)((double)gsum(map(map, ""), map) / gsum(pointwise(map)));
        return (scalarMap(mean, eq(map(map, ""), mean)));
    }

    public static Map residualFromMean(Map map)
    {
        // The value subtracted is the fixed value of the mean mask, which is built from the same
        // layer.
        return (sub(map(map, ""), meanMask(map).getFixed()));
    }

    public static Map residualFromMeanAlt(Map map)
    {
        return (sub(map(map, ""), meanMaskAlt(map).getFixed()));
    }

    public static Map rotatedX(Map map)
    {
        // Rotation happens only when angle differs from 90. Otherwise the layer is returned
        // unchanged.
        return ((angle != 90) ? rotateX(map(map, decode("")), map(map, decode("")), angleDiff(angle, 90)) : map(map, decode("")));
    }

    public static Map rotatedY(Map map)
    {
        return ((angle != 90) ? rotateY(map(map, decode("")), map(map, decode("")), angleDiff(angle, 90)) : map(map, decode("")));
    }

    public static Map globalMinimum(Map map)
    {
        return (globalMin(map(map, decode("")), map));
    }

    public static Map globalMaximum(Map map)
    {
        return (globalMax(map(map, decode("")), map));
    }

    public static Map globalMinimumAlt(Map map)
    {
        return (globalMin(map(map, decode("")), map));
    }

    public static Map globalMaximumAlt(Map map)
    {
        return (globalMax(map(map, decode("")), map));
    }

    static int rotateXCoord(int i, int j, int k)
    {
        // Computes x·cos k − y·sin k with k in degrees, then truncates toward zero, so 2.9 becomes
        // 2 and −2.9 becomes −2.
        int l = (int)((double)i * Math.cos(Math.toRadians(k)) - (double)j * Math.sin(Math.toRadians(k)));
        return l;
    }

    static int rotateYCoord(int i, int j, int k)
    {
        // The y half of the same rotation: x·sin k + y·cos k, truncated the same way.
        int l = (int)((double)i * Math.sin(Math.toRadians(k)) + (double)j * Math.cos(Math.toRadians(k)));
        return l;
    }

    public static Map nineNeighbourPattern(Map map)
    {
        int k1;
        int l1;
        int i2;
        int j2;
        int k2;
        int l2;
        // Four layer values form two points, (l, j1) and (i1, k1). When angle is not 90, both
        // points are rotated by the negative of angleDiff. Every point is then shifted by the
        // offset (j2, k2). The middle column and row start at 0, so after shifting they sit on the
        // offset itself.
        Map map1 = new Map(map, decode(""));
        int j = 0;
        int k = 0;
        int l = map(map, decode("")).getFixed();
        int i1 = map(map, decode("")).getFixed();
        int j1 = map(map, decode("")).getFixed();
        k1 = map(map, decode("")).getFixed();
        if(angle != 90)
        {
            int l3 = -angleDiff(angle, 90);
            int i3 = rotateXCoord(l, j1, l3);
            int k3 = rotateYCoord(l, j1, l3);
            l1 = rotateXCoord(i1, k1, l3);
            i2 = rotateYCoord(i1, k1, l3);
            l = i3;
            l2 = k3;
        } else
        {
            int j3 = j1;
            int i4 = k1;
            l1 = i1;
            i2 = i4;
            l2 = j3;
        }
        j2 = map(map, decode("")).getFixed();
        k2 = map(map, decode("")).getFixed();
        l += j2;
        int k4 = j + j2;
        int j4 = l1 + j2;
        l2 += k2;
        k += k2;
        int l4 = i2 + k2;
        // Codes run row by row: 1–3 on the first point's row, 4–6 on the offset row and 7–9 on the
        // second point's row. For example, points (−1,−1) and (1,1) with offset (5,5) put code 5
        // at (5,5). If two positions coincide, the later write wins.
        setPixel(map1, l, l2, 1);
        setPixel(map1, k4, l2, 2);
        setPixel(map1, j4, l2, 3);
        setPixel(map1, l, k, 4);
        setPixel(map1, k4, k, 5);
        setPixel(map1, j4, k, 6);
        setPixel(map1, l, l4, 7);
        setPixel(map1, k4, l4, 8);
        setPixel(map1, j4, l4, 9);
        return (map1);
    }

    static Map linkedRead(Map map, Map map1)
    {
        Map map2 = plusp(map);
        Map map3 = plusp(map1);
        Map map4 = read(map, link(map2));
        Map map5 = mem(map4, decode(""));
        // Cells positive in both inputs keep map's own value. All other cells take the mem result
        // gated by map1's positive mask.
        return (ifelse(and(map3, map2), map, gate(map5, map3)));
    }

    static LabelledMapSet buildLabelledMaps(Accumulator accumulator, Map map, Map objectStructures, Map map2, Map map3, Map map4, int plans)
    {
        int maxLink = gmax(objectStructures);
        // slot 0 holds the accumulation over everything, slots 1..maxLink one map per link
        Map maps[] = new Map[maxLink + 1];
        // Slot 0 always holds the accumulation over all cells, whatever the levels and links.
        maps[0] = accumulator.accumulate(map3, map4, plans);
        int maxLevel = gmax(map);
        for(int level = 1; level <= maxLevel; level++)
        {
            Map levelMap = eq(map, level);
            if(gor(levelMap))
            {
                // Each level that occurs in map gets one accumulation gated to that level's cells.
                Map levelAccum = accumulator.accumulate(gate(map3, levelMap), gate(map4, levelMap), plans);
                for(int link = 1; link <= maxLink; link++)
                {
                    Map gmaxObj = eq(objectStructures, link);
                    // A link takes this level's result when the maximum of map2 over the link's
                    // cells equals the level. Several links can share one result object, and each
                    // link appends its number to the shared label, so links 2 and 5 add "2" and
                    // then "5".
                    if(gmax(map2, gmaxObj) == level)
                    {
                        levelAccum.label += link + "";
                        maps[link] = levelAccum;
                    }
                }

            }
        }

        for(int map5 = 1; map5 <= maxLink; map5++)
        {
            // A link that matched no level gets a new map backed by a zeroed grid of length plans,
            // so every slot from 0 to maxLink is filled.
            if(maps[map5] == null)
            {
                Map obj = new Map(map, decode("") + map5, new DataGrid(new int[plans]));
                obj.label = decode("") + map5;
                maps[map5] = obj;
            }
        }

        LabelledMapSet mapArray = new LabelledMapSet(map3, decode(""), maps);
        return (mapArray);
    }

    public static Map scaledDown(Map map)
    {
        // Divides the layer by 10.
        return (div(map(map, decode("")), 10));
    }

    public static Map scaledDownAlt(Map map)
    {
        return (div(map(map, decode("")), 10));
    }

    public static Map scaledDownAlt2(Map map)
    {
        return (div(map(map, decode("")), 10));
    }

    public static Map figureContour(Map map)
    {
        return (figcc(map(map, decode(""))));
    }

    public static Map figureContourAlt(Map map)
    {
        return (figcc(map(map, decode(""))));
    }

    public static Map figureContourAlt2(Map map)
    {
        return (figcc(map(map, decode(""))));
    }

    public static Map linkedReadPrimary(Map map)
    {
        return (linkedRead(map(map, decode("")), map(map, decode(""))));
    }

    public static Map linkedReadAlt(Map map)
    {
        return (linkedRead(map(map, decode("")), map(map, decode(""))));
    }

    public static Map linkedReadAlt2(Map map)
    {
        return (linkedRead(map(map, decode("")), map(map, decode(""))));
    }

    public static LabelledMapSet labelledMaps(Map map)
    {
        Map map1 = map(map, decode(""));
        Map map2 = map(map, decode(""));
        Map map3 = map(map, decode(""));
        Map map4 = map(map, decode(""));
        Map map5 = map(map, decode(""));
        int plans = 36;
        // Uses 36 plans and the shared builder accumulator.
        LabelledMapSet mapArray = buildLabelledMaps(builder, map1, map2, map3, map4, map5, plans);
        return (mapArray);
    }

    public static LabelledMapSet labelledMapsAlt(Map map)
    {
        Map map1 = map(map, decode(""));
        Map map2 = map(map, decode(""));
        Map map3 = map(map, decode(""));
        Map map4 = map(map, decode(""));
        Map map5 = map(map, decode(""));
        int plans = 36;
        LabelledMapSet mapArray = buildLabelledMaps(builder, map1, map2, map3, map4, map5, plans);
        return (mapArray);
    }

    public static LabelledMapSet labelledMapsAlt2(Map map)
    {
        Map map1 = map(map, decode(""));
        Map map2 = map(map, decode(""));
        Map map3 = map(map, decode(""));
        Map map4 = map(map, decode(""));
        Map map5 = map(map, decode(""));
        int plans = 36;
        LabelledMapSet mapArray = buildLabelledMaps(builder, map1, map2, map3, map4, map5, plans);
        return (mapArray);
    }

    public static Map firstLabelledMap(Map map)
    {
        // Builds the whole set and returns the entry at index 0.
        return (labelledMaps(map).get(0));
    }

    // Reverses the XOR obfuscation applied to string literals
    private static String decode(String s)
    {
        // Uses the same cycling five-position XOR as in MapFilters3, but with a different key.
        char ac[] = s.toCharArray();
        int k = ac.length;
        int i = 0;
        do
        {
            byte byte0;
            switch(i % 5)
            {
            case 0:
                byte0 = 70;
                break;

            case 1:
                byte0 = 44;
                break;

            case 2:
                byte0 = 7;
                break;

            case 3:
                byte0 = 77;
                break;

            default:
                byte0 = 83;
                break;
            }
            ac[i] = (char)(ac[i] ^ byte0);
            i++;
        } while(i < k);
        return new String(ac);
    }
}
