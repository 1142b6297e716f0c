/*
 * Multi-level spatial index made of eleven SpatialCell grids over the same width by height area,
 * with cell sizes growing by powers of two. Each element lives in one level, chosen from its Y4
 * value rounded to the nearest integer and clamped to 0–10. Insert, remove and contains recompute
 * that level, so Y4 must stay unchanged while the element is indexed. Queries walk the levels
 * chosen by a boolean mask and gather matches from each into one new DList.
 */
package com.cymelia.parc.pda.tokens;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.GeometryUtils;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.math.FloatMath;
import com.cymelia.parc.pda.util.Logger;

import java.util.Enumeration;

public class SpatialIndex {
    /**
     * Level masks for query(): all eleven levels, or level 0 alone. Any mask passed in needs at
     * least eleven entries, since queries read indices 0 to 10.
     */
    public static final boolean[] allLevels = { true, true, true, true, true, true, true, true, true, true, true };
    public static final boolean[] rootLevels = { true, false, false, false, false, false, false, false, false, false, false };

    /**
     * Used by the no-argument constructor; configure() replaces them and sets configured, which
     * stops that constructor from logging the defaults.
     */
    public static int defaultWidth = 1000;
    public static int defaultHeight = 500;
    public static boolean configured = false;

    public static void configure(int width, int height) {
        defaultWidth = width;
        defaultHeight = height;
        configured = true;
    }

    int width;
    int height;
    float diagonal;

    int levelCount;
    SpatialCell[] levels;

    public SpatialIndex() {
        if (!configured) {
            Logger.log(decodeString("") + defaultWidth + decodeString("") + defaultHeight + "");
        }
        initLevels(defaultWidth, defaultHeight);
    }

    public SpatialIndex(int width, int height) {
        initLevels(width, height);
    }

    private void initLevels(int width, int height) {
        this.width = width;
        this.height = height;
        diagonal = GeometryUtils.distanceXY(0, 0, width, height);

        levelCount = 11;

        levels = new SpatialCell[levelCount];

        // one grid per level, cell size doubling with each level (at least 8)
        for (int i = 0, n = levelCount; i < n; ++i) {
            // round(2^i) doubled, with a floor of 8: levels 0–2 get 8, level 3 gets 16, and level
            // 10 gets 2048.
            int cellSize = FloatMath.max(2 * (int) FloatMath.round(FloatMath.pow(2.0f, i)), 8);
            levels[i] = new SpatialCell(this, width, height, i, cellSize);
        }
    }

    public int levelIndex(float size) {
        // Rounds half up, then clamps: 2.4 goes to level 2, 2.5 to level 3, any negative size to
        // 0, and 14 to 10.
        return FloatMath.max(0, FloatMath.min(10, (int) FloatMath.floor(size + 0.5f)));
    }

    public Object insert(Bounded element) {
        int varLevelIndex = levelIndex(element.getY4());
        return SpatialCell.addTo(levels[varLevelIndex], element);
    }

    public void insertAll(Enumeration elements) {
        while (elements.hasMoreElements()) {
            Bounded element = (Bounded) elements.nextElement();
            insert(element);
        }
    }

    public void insertAll(DList elements) {
        insertAll(elements.elements());
    }

    public void remove(Bounded element) {
        int varLevelIndex = levelIndex(element.getY4());
        SpatialCell.removeFrom(levels[varLevelIndex], element);
    }

    public boolean contains(Bounded element) {
        int varLevelIndex = levelIndex(element.getY4());
        return SpatialCell.containsIn(levels[varLevelIndex], element);
    }


    public DList query(Positioned point, float nearness, boolean[] levelMask) {
        DList cimulate = new DList();
        // collectPoint takes a Point, so one is built from the query's X and Y.
        Point queryPoint = new Point(point.getX(), point.getY());
        int i = 0;
        for (;;) {
            // Levels 0 to 10 are fixed here, matching the eleven grids built in initLevels.
            boolean continueLoop = (i <= 10);
            if (!continueLoop)
                break;
            if (levelMask[i]) {
                SpatialCell.collectPoint(levels[i], queryPoint, nearness, cimulate);
            }
            ++i;

        }
        return cimulate;
    }

    /**
     * Unlike the point query, each level widens its search block from the element's Y4 and its own
     * level, then filters with scaledDistance.
     */
    public DList query(Bounded element, float nearness, boolean[] levelMask) {
        DList cimulate = new DList();
        element.getY4();
        int i = 0;
        for (;;) {
            boolean continueLoop = (i <= 10);
            if (!continueLoop)
                break;
            if (levelMask[i]) {
                SpatialCell.collectBounded(levels[i], element, nearness, cimulate);
            }
            ++i;

        }
        return cimulate;
    }

    /**
     * Each character is XORed with the key entry at its index modulo the key length, so applying
     * the same key twice gives back the input.
     */
    private static String decodeString(String enc) {
        char[] dec = enc.toCharArray();
        for (int i = 0, n = dec.length; i < n; ++i) {
            dec[i] ^= secret[i % secret.length];
        }
        return new String(dec);
    }

    private static final int[] secret = { 92, 67, 106, 89, 101 };

}
