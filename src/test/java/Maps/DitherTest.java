/*
 * Fills a 9 × 9 image with one grey level and checks that averaging and mixing it down into 3 × 3
 * tiles, and spreading the tiles back out, keep that level in every cell, including those at the
 * edges.
 */
package Maps;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

/** The 3 × 3 tiles that halftoning and PixelBitmap.denoise average, spread and mix. */
class DitherTest {

    @Test
    void everyTileOfAnImageThreeTilesWideIsFilled() {
        byte[] image = new byte[81];
        Arrays.fill(image, (byte) 90);
        byte[] tiles = new byte[9];
        byte[] expected = new byte[9];
        Arrays.fill(expected, (byte) 90);

        // The ranges 0 to 8 and 0 to 2 span the whole image and the whole tile grid.
        Dither.blockAverage(image, 9, tiles, 3, 0, 0, 8, 8, 0, 0, 2, 2, 0, 1, 3);
        assertArrayEquals(expected, tiles);

        // The tiles are cleared first, so blockMix has to write every one of them itself.
        Arrays.fill(tiles, (byte) 0);
        Dither.blockMix(image, 9, tiles, 3, 0, 0, 8, 8, 0, 0, 2, 2, 0, 1, 3);
        assertArrayEquals(expected, tiles);

        byte[] spread = new byte[81];
        byte[] spreadExpected = new byte[81];
        Arrays.fill(spreadExpected, (byte) 90);
        Dither.blockSpread(tiles, 3, spread, 9, 0, 0, 2, 2, 0, 0, 8, 8, 0, 1, 3);
        assertArrayEquals(spreadExpected, spread);
    }
}
