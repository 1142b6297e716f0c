/*
 * Turns a map into curve regions and reports on them. buildCurves labels the input, sizes
 * per-label arrays by the largest label plus one, and wraps each curve from CurveConverter in a
 * Region. curvesToString joins those regions' text with a RegionGraph built from a doubly mapped
 * copy. thinAndTrace logs that text, saves two maps and returns plusp of the input.
 */
package Maps;

import com.cymelia.parc.pda.geometry.MCCCCurveArray;

import java.util.Vector;

public class CurveExtractor extends Ops
{

    public static Map thinAndTrace(Map map)
    {
        String s = curvesToString(map);
        DebugLog.log(s);
        map(map(map(map, decodeString("")), decodeString("")), decodeString(""))
        .saveTo(decodeString(""));
        // The input is saved after the derived chain, and the same input is what plusp receives.
        map.saveTo(decodeString(""));
        return plusp(map);
    }

    public static String curvesToString(Map map)
    {
        Region aregion[] = buildCurves(map);
        String s = "";
        int i = aregion.length;
        // Starts at 1 because buildCurves never fills slot 0, and skips labels that got no curve.
        for (int j = 1; j < i; j++)
        {
            if (aregion[j] == null)
            {
                continue;
            }
            s += aregion[j].toString();
        }

        RegionGraph regiongraph = RegionFilter.buildFilter(map(map(map, decodeString("")), decodeString("")));
        return s + regiongraph.toString();
    }

    public static Region[] buildCurves(Map image)
    {
        int labelMat[] = fig4cc2d(image).firstRow().toIntArray();
        int width = image.width;
        int height = image.height;
        // Adding one lets the largest label index the arrays directly, e.g. labels 0..7 give
        // maxLabel 8.
        int maxLabel = app.codec.ImageUtils.maxOf(labelMat) + 1;
        MCCCCurveArray mcccc[] = new MCCCCurveArray[maxLabel];
        Vector points_to[] = new Vector[maxLabel];
        // Both scratch arrays hold one entry per pixel, so width * height must fit in an int.
        byte prevdir[] = new byte[width * height];
        int chain_tab[] = new int[width * height];
        CurveConverter.convert(
            image.firstRow().getStorageSize(), labelMat, width, height, mcccc, points_to, chain_tab, prevdir);
        Region aregion[] = new Region[maxLabel];
        // Label 0 is the background and gets no region.
        for (int j = 1; j < maxLabel; j++)
        {
            if (mcccc[j] != null)
            {
                aregion[j] = new Region(mcccc[j], points_to[j], j, width, height);
            }
        }

        return aregion;
    }

    public static Map addDoubledDrawn(Map map)
    {
        Map map1 = RandomPointPlacer.fillRandom(map, 20);
        Map map2 = map(map(map, decodeString("")), decodeString(""));
        // The map from fillRandom(map, 20) gates a further mapping of map2 before drawline, and
        // the drawn result is doubled and added onto map2.
        return add(map2, mul(drawline(gate(map(map2, decodeString("")), map1)), 2));
    }

    // Decodes an obfuscated string literal with a rotating five-character XOR key.
    private static String decodeString(String s)
    {
        // Each character is XORed in place with one of five key characters picked by its index
        // modulo 5, e.g. index 7 uses the case-2 key. The inner do-while body runs once per index.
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
                    c1 = 'c';
                    break;

                case 1: // '\001'
                    c1 = '6';
                    break;

                case 2: // '\002'
                    c1 = 'd';
                    break;

                case 3: // '\003'
                    c1 = '\017';
                    break;

                default:
                    c1 = '^';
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

}
