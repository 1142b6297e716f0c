package app.codec;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.junit.jupiter.api.Test;

/**
 * The steps of JpegEncoder.encodeBlocks: ImageData's samples, JpegEncoder2's
 * DCT and quantization, HuffmanEncoder's codes. (JpegEncoder itself is a
 * Frame and its markers are blank, so it can't run here.)
 */
class JpegEncoderTest {

    @Test
    void samplesArePaddedToWholeBlocksAndLaidOutAsTheFrameHeaderTakesThem() {
        BufferedImage image = new BufferedImage(10, 3, BufferedImage.TYPE_INT_RGB);
        image.setRGB(9, 2, 0xFFFFFF);
        ImageData data = new ImageData(image);
        assertEquals(3, data.width);     // lines
        assertEquals(10, data.height);   // samples per line
        assertEquals(2, data.scaleX[0]);
        assertEquals(1, data.scaleY[0]);
        float[][] y = (float[][]) data.samples[0];
        assertEquals(255, y[7][15], 0.01);   // the last row and column repeat
        assertEquals(0, y[1][15], 0.01);
    }

    @Test
    void aFlatBlockIsCodedAsItsDcDifferenceAndAnEndOfBlock() throws IOException {
        float[][] block = new float[8][8];
        for (float[] row : block) java.util.Arrays.fill(row, 200);
        int[] quantized = new JpegEncoder2(50).quantize(new JpegEncoder2(50).forwardDct(block), 0);
        assertEquals(36, quantized[0]);   // 72 * 8 over the table's 16
        assertEquals(0, quantized[1]);

        // DC category 6 (1110), 36 (100100), EOB (1010), padded with ones
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        BufferedOutputStream out = new BufferedOutputStream(bytes);
        HuffmanEncoder encoder = new HuffmanEncoder(8, 8);
        encoder.encodeBlock(out, quantized, 0, 0, 0);
        encoder.finish(out);
        out.flush();
        assertArrayEquals(new byte[] {(byte) 0xE9, 0x2B}, bytes.toByteArray());
    }
}
