/*
 * Checks how BinaryImage reads flat byte data, with an optional inverting constructor, and writes
 * it back as 0/1 bytes or as ARGB black and white. It also pads an image, finds the box around its
 * zero pixels, copies a region and tests whether a value occurs.
 */
package app.image;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import jigl.image.ROI;

import org.junit.jupiter.api.Test;

/** The binary pixel image under bitmaps. */
class BinaryImageTest {

    @Test
    void flatDataIsReadAsInkAndWrittenBackInvertedOnRequest() {
        // The 5 reads as 1 just as the 1 does, and the flat copy writes it back as 1.
        BinaryImage image = new BinaryImage(3, 2, new byte[] {0, 5, 0, 0, 0, 1});
        assertEquals(1, image.getPixel(1, 0));
        assertEquals(1, image.getPixel(2, 1));
        assertArrayEquals(new byte[] {0, 1, 0, 0, 0, 1}, image.toFlatArray(false));
        assertArrayEquals(new byte[] {1, 0, 1, 1, 1, 0}, image.toFlatArray(true));
        // With the extra true flag the bytes are inverted on reading: the 5 becomes 0 and the
        // zeros become 1.
        BinaryImage inverted = new BinaryImage(3, 2, new byte[] {0, 5, 0, 0, 0, 1}, true);
        assertEquals(0, inverted.getPixel(1, 0));
        assertEquals(1, inverted.getPixel(0, 0));
    }

    @Test
    void paperAndInkShowAsBlackAndWhiteOrTheReverse() {
        BinaryImage image = new BinaryImage(2, 1, new byte[] {0, 1});
        // Without inversion 0 becomes opaque black and 1 opaque white; with it the two swap.
        assertArrayEquals(new int[] {0xff000000, 0xffffffff}, image.toArgb(false));
        assertArrayEquals(new int[] {0xffffffff, 0xff000000}, image.toArgb(true));
    }

    @Test
    void padCopyAndBoundingBox() {
        BinaryImage image = new BinaryImage(2, 2, (byte) 1);
        image.pixelRows()[1][0] = 0;
        // Padding one pixel on each side with 1 turns the 2 × 2 image into 4 × 4 and moves the
        // zero from column 0, row 1 to column 1, row 2.
        BinaryImage padded = image.padWith(1, (byte) 1);
        assertEquals(4, padded.X());
        assertEquals(4, padded.Y());
        assertEquals(0, padded.getPixel(1, 2));
        // the box holds the pixels of value 0
        ROI box = padded.boundingBox();
        // The zero pixel at (1, 2) is the only one, so ux and uy are its column and row, and lx
        // and ly come out one past them.
        assertEquals(1, box.ux());
        assertEquals(2, box.uy());
        assertEquals(2, box.lx());
        assertEquals(3, box.ly());
        // The region from (1, 2) to (3, 3) yields two pixels: the zero and the 1 to its right.
        BinaryImage part = (BinaryImage) padded.copy(new ROI(1, 2, 3, 3));
        assertArrayEquals(new byte[] {0, 1}, part.toFlatArray(false));
        assertTrue(padded.contains((byte) 0));
        assertFalse(new BinaryImage(2, 2, (byte) 1).contains((byte) 0));
    }
}
