package app.codec;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import org.junit.jupiter.api.Test;

/** The median cut that MorphOpFactory.scaledQuantize* reduce a map's colours with. */
class QuantizerTest {

    @Test
    void boxesSplitAtTheWeightedMedianOfTheWidestChannelAndTakeTheirMeanColour() {
        int[] pixels = {0xFFFF0000, 0xFFFF0000, 0x80FF0000, 0xFFF00000,
                        0xFF0000FF, 0xFF0000FF, 0xFF0000F0, 0xFF0000F0};
        int[] quantized = new Quantizer(pixels, 4, 2).quantize(2);
        int red = 0xFF000000 | ((3 * 255 + 240) / 4) << 16;
        int blue = 0xFF000000 | (2 * 255 + 2 * 240) / 4;
        assertArrayEquals(new int[] {red, red, red, red, blue, blue, blue, blue}, quantized);
    }

    @Test
    void aColourMayCoverMoreThan2To24Pixels() {
        // a white page of a 600 dpi scan; the count once lost its 25th bit
        int[] pixels = new int[(1 << 24) + 2];
        java.util.Arrays.fill(pixels, 0xFFFFFFFF);
        pixels[0] = pixels[1] = 0xFF000000;
        int[] quantized = new Quantizer(pixels, pixels.length, 1).quantize(2);
        assertArrayEquals(new int[] {0xFF000000, 0xFFFFFFFF},
                new int[] {quantized[0], quantized[pixels.length - 1]});
    }

    @Test
    void noMoreBoxesThanColours() {
        int[] pixels = {0xFF102030, 0xFF102030, 0xFF405060};
        assertArrayEquals(pixels, new Quantizer(pixels, 3, 1).quantize(16));
    }
}
