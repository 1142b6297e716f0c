/*
 * Turns text rows into small ink bitmaps, with '#' as opaque ink and any other character as
 * transparent paper, and checks three operations on them: cutting a bitmap token with a lasso
 * mask, splitting a merged bitmap into regions after its holes are filled, and picking a binary
 * bitmap at a page point.
 */
package com.cymelia.parc.pda.geometry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import app.image.BinaryImage;
import com.cymelia.parc.pda.tokens.BitmapObject;
import com.objectspace.jgl.DList;

import org.junit.jupiter.api.Test;

/**
 * The bitmap operations of the scanned-page mode: the lasso split, the segmentation into regions,
 * and picking a bitmap token at a point.
 */
class BitmapTest {

    /** Black ink on white paper made transparent, as ScanScribeController.processInk decodes it. */
    private static PixelBitmap ink(String... rows) {
        // The width comes from the first row, so every row must be as long as it; pixels are
        // stored row-major, so (x, y) sits at index y * width + x.
        PixelBitmap pixels = new PixelBitmap(rows[0].length(), rows.length, 0x00FFFFFF);
        for (int y = 0; y < rows.length; y++) {
            for (int x = 0; x < rows[y].length(); x++) {
                if (rows[y].charAt(x) == '#') {
                    pixels.getPixels()[y * rows[0].length() + x] = 0xFF102030;
                }
            }
        }
        return pixels;
    }

    private static boolean[] inkOf(Object bitmap) {
        return ((Bitmap) bitmap).inkMask();
    }

    @Test
    void lassoSplitsABitmapTokenIntoTheInkInsideAndOutsideThePolygon() {
        // splitTokensInPolygon: Bitmap.fromPolygon(polygon), then the token's scanForward(b)
        Path lasso = new Path(12.0F, 10.0F);
        lasso.addPoint2(15.0F, 10.0F);
        lasso.addPoint2(15.0F, 12.0F);
        lasso.addPoint2(12.0F, 12.0F);
        // The lasso spans x 12..15 and y 10..12; the mask's red is 12, while blue and alpha sit
        // one past the far corner, at 16 and 13.
        Bitmap mask = Bitmap.fromPolygon(new Polygon(lasso));
        assertEquals(12.0F, mask.red());
        assertEquals(16.0F, mask.blue());
        assertEquals(13.0F, mask.alpha());

        // An 8 by 3 block of ink placed at (10, 10), so the mask's columns 12..15 fall on the
        // token's local columns 2..5.
        BitmapObject token = new BitmapObject(new Bitmap(ink(
                "########",
                "########",
                "########"), 10.0F, 10.0F));
        DList pieces = token.scanForward(mask);

        assertEquals(2, pieces.size());
        Bitmap inside = ((BitmapObject) pieces.at(0)).getBitmap();
        Bitmap outside = ((BitmapObject) pieces.at(1)).getBitmap();
        assertEquals(12.0F, inside.red());
        assertEquals(16.0F, inside.blue());
        assertEquals(13.0F, inside.alpha());
        assertEquals(0xFF102030, ((PixelBitmap) inside.getImage()).getPixel(0, 0));
        assertEquals(10.0F, outside.red());
        assertEquals(18.0F, outside.blue());
        // The outside piece keeps the token's full span, 10 to 18, but local columns 2 and 5 of
        // row 0 have lost their ink while columns 1 and 6 still hold it.
        assertFalse(inkOf(outside)[2] || inkOf(outside)[5]);
        assertTrue(inkOf(outside)[1] && inkOf(outside)[6]);

        Path away = new Path(40.0F, 40.0F);
        away.addPoint2(45.0F, 40.0F);
        away.addPoint2(45.0F, 45.0F);
        // A lasso that covers no ink gives null, not an empty list.
        assertNull(token.scanForward(Bitmap.fromPolygon(new Polygon(away))));
        Path around = new Path(0.0F, 0.0F);
        around.addPoint2(30.0F, 0.0F);
        around.addPoint2(30.0F, 30.0F);
        around.addPoint2(0.0F, 30.0F);
        // A lasso around all the ink returns the token itself, not a copy, as the first piece.
        DList whole = token.scanForward(Bitmap.fromPolygon(new Polygon(around)));
        assertSame(token, whole.at(0));
    }

    @Test
    void regionsOfTheFilledBitmapKeepTheInkInAHoleWithTheInkAroundIt() {
        // SelectionTool.segmentBitmaps: oldstuff.findRegions(oldstuff.fillHoles())
        Bitmap merged = new Bitmap(ink(
                "#####..#",
                "#...#..#",
                "#.#.#...",
                "#...#...",
                "#####..."), 0.0F, 0.0F);
        // fillHoles closes the ring's hole, so findRegions takes the ring and its dot as one
        // region; the bar in column 7 is the second region.
        DList regions = merged.findRegions(merged.fillHoles());

        assertEquals(2, regions.size());
        Bitmap ring = (Bitmap) regions.at(0);
        assertEquals(5, ring.getWidth());
        assertEquals(5, ring.getHeight());
        // Index 2 * 5 + 2 is the dot at (2, 2), kept from the original ink; index 6, at (1, 1),
        // was filled only for the segmentation and holds no ink.
        assertTrue(inkOf(ring)[2 * 5 + 2]);
        assertFalse(inkOf(ring)[1 * 5 + 1]);
        assertEquals(0xFF102030, ((PixelBitmap) ring.getImage()).getPixel(2, 2));
        assertEquals(7.0F, ((Bitmap) regions.at(1)).red());
        assertEquals(2, ((Bitmap) regions.at(1)).getHeight());
    }

    @Test
    void aBinaryBitmapTokenIsPickedOnlyOnItsInk() {
        BinaryImage pixels = new BinaryImage(2, 1, (byte) 0);
        pixels.pixelRows()[0][1] = 1;
        Bitmap binary = new Bitmap(pixels, 10.0F, 20.0F);

        // the pickers of ScanScribeController and of the two selection tools
        assertEquals(0, ((AlphaMask) binary.getMask()).getAlpha(0, 0));
        assertTrue(((AlphaMask) binary.getMask()).getAlpha(1, 0) != 0);
        // Page point (11, 20) minus the origin (10, 20) is local pixel (1, 0), the only set pixel,
        // so both pickers report a hit.
        assertTrue(com.cymelia.parc.pda.gui.customizer.edit.SelectionTool.isPointInBitmap(binary, new Point(11, 20)));
        assertTrue(com.cymelia.parc.pda.gui.customizer.tools.SelectionTool.hitBitmap(binary, new Point(11, 20)));
    }
}
