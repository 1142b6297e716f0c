/*
 * Fills a 4 by 2 bitmap with eight colors made of near-duplicate pairs and checks that getRow
 * reduces them in place to a palette of the requested size.
 */
package com.cymelia.parc.pda.geometry;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashSet;

import org.junit.jupiter.api.Test;

/**
 * The colors of a bitmap that the page export saves as a GIF: PdaUtils reduces them with
 * getRow(256) first.
 */
class PixelBitmapTest {

    @Test
    void exportReducesTheColorsToThePaletteSizeAndKeepsTheAlpha() {
        PixelBitmap bitmap = new PixelBitmap(4, 2, 0);
        int[] pixels = bitmap.getPixels();
        int[] colors = { 0xFF000000, 0xFF010101, 0x80FFFFFF, 0xFFFEFEFE, 0xFFFF0000, 0xFFFE0000, 0xFF0000FF, 0xFF0000FE };
        System.arraycopy(colors, 0, pixels, 0, colors.length);

        // getRow returns the palette and also rewrites the pixel array itself, which the loop
        // below reads.
        int[] palette = bitmap.getRow(4);

        assertEquals(4, palette.length);
        HashSet<Integer> left = new HashSet<Integer>();
        for (int i = 0; i < pixels.length; i++) {
            left.add(Integer.valueOf(pixels[i] & 0xFFFFFF));
            // Only the RGB part is reduced; each alpha, such as 0x80 on the third pixel, is kept.
            assertEquals(colors[i] >>> 24, pixels[i] >>> 24);
        }
        assertEquals(4, left.size());
        assertEquals(pixels[0], pixels[1]);
        assertEquals(pixels[4], pixels[5]);
        // Pixels 0 and 1 differ by 1 per channel and merge into one color, as do pixels 4 and 5,
        // and the merged black stays dark in its high bits.
        assertEquals(0xFF000000, pixels[0] & 0xFFF0F0F0);
    }
}
