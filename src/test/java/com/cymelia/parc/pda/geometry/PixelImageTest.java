/*
 * Checks two PixelImage operations: copying a rectangular region together with its mask, and
 * thresholding the mask into a binary image.
 */
package com.cymelia.parc.pda.geometry;

import static org.junit.jupiter.api.Assertions.assertEquals;

import app.image.BinaryImage;
import jigl.image.ROI;

import org.junit.jupiter.api.Test;

/** A grey image with a transparency mask. */
class PixelImageTest {

    @Test
    void copyOfARegionStartsAtTheRegionsCorner() {
        PixelImage image = new PixelImage(4, 3);
        for (int y = 0; y < 3; y++)
            for (int x = 0; x < 4; x++) {
                // The pixel and the mask at (x, y) both hold y * 4 + x, so each copied value shows
                // where it came from.
                image.getPixels()[y][x] = (short) (y * 4 + x);
                image.getMask()[y][x] = (byte) (y * 4 + x);
            }
        PixelImage region = (PixelImage) image.copy(new ROI(1, 1, 3, 3));
        // Region (0, 0) holds 5, the source's (1, 1), and region (1, 1) holds 10, the source's (2,
        // 2).
        assertEquals(5, region.getPixel(0, 0));
        assertEquals(10, region.getPixel(1, 1));
        assertEquals(10, region.maskAt(1, 1));
    }

    @Test
    void thresholdKeepsTheOpaquePixels() {
        PixelImage image = new PixelImage(2, 1);
        image.getMask()[0][0] = (byte) 0xFF;
        image.getMask()[0][1] = (byte) 100;
        // As a signed byte the mask value 0xFF is -1, yet the test expects it to pass 200 while
        // 100 does not, so the mask is read as unsigned.
        BinaryImage kept = image.threshold(200);
        assertEquals(1, kept.getPixel(0, 0));
        assertEquals(0, kept.getPixel(1, 0));
    }
}
