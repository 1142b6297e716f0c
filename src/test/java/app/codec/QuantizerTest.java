package app.codec;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** The median cut that MorphOpFactory.scaledQuantize* reduce a map's colours with. */
class QuantizerTest {

    @Test
    void aColourMayCoverMoreThan2To24Pixels() {
        // a white page of a 600 dpi scan; the count once lost its 25th bit
        Quantizer.Box box = new Quantizer.Box(new int[] {0xFFFFFF, 0}, new int[] {1 << 24, 2}, 0, 2);
        Quantizer.Box white = box.split();
        assertEquals(0xFFFFFFFF, white.mean());
        assertEquals(0xFF000000, box.mean());
    }

    @Test
    void noMoreBoxesThanColours() {
        int[] pixels = {0xFF102030, 0xFF102030, 0xFF405060};
        assertArrayEquals(pixels, new Quantizer(pixels, 3, 1).quantize(16));
    }
}
