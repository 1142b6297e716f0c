/*
 * Defines a fixed palette of java.awt.Color constants and an index table over them, so that a
 * color can be stored as a small integer and turned back into a Color. Each constant is built once
 * when the class loads, colorTable holds references to those same objects, and toColors maps a
 * vector of indices through that table into a new Color array. The position of each table entry is
 * what an index means, so reordering, inserting or removing an entry changes the color that every
 * stored index resolves to.
 */
package app.codec;

import java.awt.Color;

/**
 * All members are static final references, so one palette is shared by every caller and is ready
 * as soon as the class is initialized; no instance is ever needed.
 */
public class ColorPalette {

    // Named colors with their RGB values
    public final static Color black = new Color(0x000000);
    /**
     * Each literal is a packed 0xRRGGBB value given to Color(int rgb), which reads bits 16-23 as
     * red, 8-15 as green and 0-7 as blue and makes the color fully opaque; 0x000080 here gives red
     * 0, green 0, blue 128.
     */
    public final static Color navy = new Color(0x000080);
    /**
     * Declarations run in ascending order of their hexadecimal value, from 0x000000 up to
     * 0xFFFFFF, and colorTable lists its entries in that same ascending order.
     */
    public final static Color darkBlue = new Color(0x00008B);
    public final static Color mediumBlue = new Color(0x0000CD);
    public final static Color blue = new Color(0x0000FF);
    public final static Color darkGreen = new Color(0x006400);
    public final static Color green = new Color(0x008000);
    public final static Color teal = new Color(0x008080);
    public final static Color darkCyan = new Color(0x008B8B);
    public final static Color deepSkyBlue = new Color(0x00BFFF);
    public final static Color darkTurquoise = new Color(0x00CED1);
    public final static Color mediumSpringGreen = new Color(0x00FA9A);
    public final static Color lime = new Color(0x00FF00);
    public final static Color springGreen = new Color(0x00FF7F);
    public final static Color aqua = new Color(0x00FFFF);
    /**
     * cyan has the same RGB value as aqua, and both appear in colorTable, at indices 14 and 15, so
     * two indices resolve to equal colors; Color.equals compares RGB values, so these distinct
     * objects compare equal.
     */
    public final static Color cyan = new Color(0x00FFFF);
    public final static Color deepTeal = new Color(0x041690);
    public final static Color midnightBlue = new Color(0x191970);
    public final static Color dodgerBlue = new Color(0x1E90FF);
    public final static Color lightSeaGreen = new Color(0x20B2AA);
    public final static Color forestGreen = new Color(0x228B22);
    public final static Color seaGreen = new Color(0x2E8B57);
    public final static Color darkSlateGray = new Color(0x2F4F4F);
    public final static Color limeGreen = new Color(0x32CD32);
    public final static Color mediumSeaGreen = new Color(0x3CB371);
    public final static Color turquoise = new Color(0x40E0D0);
    public final static Color royalBlue = new Color(0x4169E1);
    public final static Color steelBlue = new Color(0x4682B4);
    public final static Color darkSlateBlue = new Color(0x483D8B);
    public final static Color mediumTurquoise = new Color(0x48D1CC);
    public final static Color indigo = new Color(0x4B0082);
    public final static Color darkOliveGreen = new Color(0x556B2F);
    public final static Color cadetBlue = new Color(0x5F9EA0);
    public final static Color cornflowerBlue = new Color(0x6495ED);
    public final static Color mediumAquamarine = new Color(0x66CDAA);
    public final static Color dimGray = new Color(0x696969);
    public final static Color slateBlue = new Color(0x6A5ACD);
    public final static Color oliveDrab = new Color(0x6B8E23);
    public final static Color slateGray = new Color(0x708090);
    public final static Color lightSlateGray = new Color(0x778899);
    public final static Color mediumSlateBlue = new Color(0x7B68EE);
    public final static Color lawnGreen = new Color(0x7CFC00);
    public final static Color chartreuse = new Color(0x7FFF00);
    public final static Color aquamarine = new Color(0x7FFFD4);
    public final static Color maroon = new Color(0x800000);
    public final static Color purple = new Color(0x800080);
    public final static Color olive = new Color(0x808000);
    /**
     * gray is 0x808080, which puts each channel at 128 out of 255, and it sits at index 46 of
     * colorTable, after maroon 43, purple 44 and olive 45.
     */
    public final static Color gray = new Color(0x808080);
    public final static Color skyBlue = new Color(0x87CEEB);
    public final static Color lightSkyBlue = new Color(0x87CEFA);
    public final static Color blueViolet = new Color(0x8A2BE2);
    public final static Color darkRed = new Color(0x8B0000);
    public final static Color darkMagenta = new Color(0x8B008B);
    public final static Color saddleBrown = new Color(0x8B4513);
    public final static Color darkSeaGreen = new Color(0x8FBC8F);
    public final static Color lightGreen = new Color(0x90EE90);
    public final static Color mediumPurple = new Color(0x9370DB);
    public final static Color darkViolet = new Color(0x9400D3);
    public final static Color paleGreen = new Color(0x98FB98);
    public final static Color darkOrchid = new Color(0x9932CC);
    public final static Color yellowGreen = new Color(0x9ACD32);
    public final static Color sienna = new Color(0xA0522D);
    public final static Color brown = new Color(0xA52A2A);
    public final static Color darkGray = new Color(0xA9A9A9);
    public final static Color lightBlue = new Color(0xADD8E6);
    public final static Color greenYellow = new Color(0xADFF2F);
    public final static Color paleTurquoise = new Color(0xAFEEEE);
    public final static Color lightSteelBlue = new Color(0xB0C4DE);
    public final static Color powderBlue = new Color(0xB0E0E6);
    public final static Color firebrick = new Color(0xB22222);
    public final static Color darkGoldenrod = new Color(0xB8860B);
    public final static Color mediumOrchid = new Color(0xBA55D3);
    public final static Color rosyBrown = new Color(0xBC8F8F);
    public final static Color darkKhaki = new Color(0xBDB76B);
    public final static Color silver = new Color(0xC0C0C0);
    public final static Color mediumVioletRed = new Color(0xC71585);
    public final static Color indianRed = new Color(0xCD5C5C);
    public final static Color peru = new Color(0xCD853F);
    public final static Color chocolate = new Color(0xD2691E);
    public final static Color tan = new Color(0xD2B48C);
    public final static Color lightGray = new Color(0xD3D3D3);
    public final static Color thistle = new Color(0xD8BFD8);
    public final static Color orchid = new Color(0xDA70D6);
    public final static Color goldenrod = new Color(0xDAA520);
    public final static Color paleVioletRed = new Color(0xDB7093);
    public final static Color crimson = new Color(0xDC143C);
    public final static Color gainsboro = new Color(0xDCDCDC);
    public final static Color plum = new Color(0xDDA0DD);
    public final static Color burlyWood = new Color(0xDEB887);
    public final static Color lightCyan = new Color(0xE0FFFF);
    public final static Color lavender = new Color(0xE6E6FA);
    public final static Color darkSalmon = new Color(0xE9967A);
    public final static Color violet = new Color(0xEE82EE);
    public final static Color paleGoldenrod = new Color(0xEEE8AA);
    public final static Color lightCoral = new Color(0xF08080);
    public final static Color khaki = new Color(0xF0E68C);
    public final static Color aliceBlue = new Color(0xF0F8FF);
    public final static Color honeydew = new Color(0xF0FFF0);
    public final static Color azure = new Color(0xF0FFFF);
    public final static Color sandyBrown = new Color(0xF4A460);
    public final static Color wheat = new Color(0xF5DEB3);
    public final static Color beige = new Color(0xF5F5DC);
    public final static Color whiteSmoke = new Color(0xF5F5F5);
    public final static Color mintCream = new Color(0xF5FFFA);
    public final static Color ghostWhite = new Color(0xF8F8FF);
    public final static Color salmon = new Color(0xFA8072);
    public final static Color antiqueWhite = new Color(0xFAEBD7);
    public final static Color linen = new Color(0xFAF0E6);
    public final static Color lightGoldenrodYellow = new Color(0xFAFAD2);
    public final static Color oldLace = new Color(0xFDF5E6);
    /**
     * red unpacks to red 255, green 0, blue 0 and is index 109 in colorTable, just ahead of
     * magenta because of the ascending order.
     */
    public final static Color red = new Color(0xFF0000);
    public final static Color magenta = new Color(0xFF00FF);
    /**
     * fuchsia repeats magenta's 0xFF00FF; in colorTable they sit at indices 110 and 111, a second
     * pair of indices that give equal colors.
     */
    public final static Color fuchsia = new Color(0xFF00FF);
    public final static Color deepPink = new Color(0xFF1493);
    public final static Color orangeRed = new Color(0xFF4500);
    public final static Color tomato = new Color(0xFF6347);
    public final static Color hotPink = new Color(0xFF69B4);
    public final static Color coral = new Color(0xFF7F50);
    public final static Color darkOrange = new Color(0xFF8C00);
    public final static Color lightSalmon = new Color(0xFFA07A);
    public final static Color orange = new Color(0xFFA500);
    public final static Color lightPink = new Color(0xFFB6C1);
    public final static Color pink = new Color(0xFFC0CB);
    public final static Color gold = new Color(0xFFD700);
    public final static Color peachPuff = new Color(0xFFDAB9);
    public final static Color navajoWhite = new Color(0xFFDEAD);
    public final static Color moccasin = new Color(0xFFE4B5);
    public final static Color bisque = new Color(0xFFE4C4);
    public final static Color mistyRose = new Color(0xFFE4E1);
    public final static Color blanchedAlmond = new Color(0xFFEBCD);
    public final static Color papayaWhip = new Color(0xFFEFD5);
    public final static Color lavenderBlush = new Color(0xFFF0F5);
    public final static Color seashell = new Color(0xFFF5EE);
    public final static Color cornsilk = new Color(0xFFF8DC);
    public final static Color lemonChiffon = new Color(0xFFFACD);
    public final static Color floralWhite = new Color(0xFFFAF0);
    public final static Color snow = new Color(0xFFFAFA);
    public final static Color yellow = new Color(0xFFFF00);
    public final static Color lightYellow = new Color(0xFFFFE0);
    public final static Color ivory = new Color(0xFFFFF0);
    /**
     * white closes both the declarations and colorTable, so it is the color returned for the
     * highest index that toColors accepts.
     */
    public final static Color white = new Color(0xFFFFFF);

    // Complete color table - 140 colors (indices 0-139)
    public final static Color[] colorTable = {
        black, navy, darkBlue, mediumBlue, blue,
        darkGreen, green, teal, darkCyan, deepSkyBlue,
        darkTurquoise, mediumSpringGreen, lime, springGreen,
        aqua, cyan, deepTeal, midnightBlue, dodgerBlue,
        lightSeaGreen, forestGreen, seaGreen, darkSlateGray,
        limeGreen, mediumSeaGreen, turquoise, steelBlue,
        darkSlateBlue, mediumTurquoise, indigo, darkOliveGreen,
        cadetBlue, cornflowerBlue, mediumAquamarine, dimGray,
        slateBlue, oliveDrab, slateGray, lightSlateGray,
        mediumSlateBlue, lawnGreen, chartreuse, aquamarine,
        maroon, purple, olive, gray, skyBlue,
        lightSkyBlue, blueViolet, darkRed, darkMagenta,
        saddleBrown, darkSeaGreen, lightGreen, mediumPurple,
        darkViolet, paleGreen, darkOrchid, yellowGreen,
        sienna, brown, darkGray, lightBlue, greenYellow,
        paleTurquoise, lightSteelBlue, powderBlue, firebrick,
        darkGoldenrod, mediumOrchid, rosyBrown, darkKhaki,
        silver, mediumVioletRed, indianRed, peru, chocolate,
        tan, lightGray, thistle, orchid, goldenrod,
        paleVioletRed, crimson, gainsboro, plum, burlyWood,
        lightCyan, lavender, darkSalmon, violet, paleGoldenrod,
        lightCoral, khaki, aliceBlue, honeydew, azure,
        sandyBrown, wheat, beige, whiteSmoke, mintCream,
        ghostWhite, salmon, antiqueWhite, linen, lightGoldenrodYellow,
        oldLace, red, magenta, fuchsia, deepPink,
        orangeRed, tomato, hotPink, coral, darkOrange,
        lightSalmon, orange, lightPink, pink, gold,
        peachPuff, navajoWhite, moccasin, bisque, mistyRose,
        blanchedAlmond, papayaWhip, lavenderBlush, seashell,
        cornsilk, lemonChiffon, floralWhite, snow, yellow,
        lightYellow, ivory, white
    };

    // Converts a list of color indices into a Color array
    public final static Color[] toColors(IntVector colorIndices) {
        // The output length comes from the vector's size, so an empty vector yields an empty array
        // and the loop below never runs; a null argument fails here with a NullPointerException
        // before anything is allocated.
        Color[] result = new Color[colorIndices.size()];
        
        // The loop is bounded by result.length rather than by calling size() again, so the bound
        // stays fixed at the size read when the array was created.
        for (int i = 0; i < result.length; i++) {
            // Each element is used as given as an index into colorTable: a vector holding 0, 43
            // and 139 gives black, maroon and white, while a negative value or one of 140 or more
            // throws ArrayIndexOutOfBoundsException and nothing is returned. The stored objects
            // are the shared palette instances, not new Colors.
            result[i] = colorTable[colorIndices.elementAt(i)];
        }
        
        // A new array is allocated on every call, so callers may write into it without touching
        // colorTable, and its elements are Color objects, which java.awt.Color does not allow to
        // be changed.
        return result;
    }
}
