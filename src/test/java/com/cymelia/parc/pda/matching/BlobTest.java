/*
 * Draws a 7x7 binary image, takes the first figure that contour finding returns, and wraps it in a
 * Blob at offset (0, 0). The test then checks that the blob's total length equals the sum of the
 * lengths of its curves.
 */
package com.cymelia.parc.pda.matching;

import static org.junit.jupiter.api.Assertions.assertEquals;

import app.image.BinaryImage;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.geometry.ConnectedFigure2;
import com.cymelia.parc.pda.geometry.CurveArray;

import java.util.Vector;

import org.junit.jupiter.api.Test;

/** The blob that a data graph makes of a figure that has no skeleton lines. */
class BlobTest {

    @Test
    void totalLengthAddsTheFullLengthOfEveryCurve() {
        // The '#' pixels become 1 and the rest become 0. The image is a ring with a single pixel
        // at its centre (3, 3).
        String[] rows = {"..###..", ".#...#.", "#.....#", "#..#..#", "#.....#", ".#...#.", "..###.."};
        BinaryImage image = new BinaryImage(7, 7, (byte) 0);
        for (int y = 0; y < 7; y++) {
            for (int x = 0; x < 7; x++) {
                image.pixelRows()[y][x] = (byte) (rows[y].charAt(x) == '#' ? 1 : 0);
            }
        }
        // Only the first figure that findContours returns is used.
        ConnectedFigure2 ring = ConnectedFigure2.findContours(new Bitmap(image, 0, 0))[0];
        Blob blob = new Blob(ring, 0, 0);

        Vector curves = blob.getCurves();
        float sum = 0;
        for (int i = 0; i < curves.size(); i++) {
            sum += ((CurveArray) curves.elementAt(i)).getLength();
        }
        // The tolerance of 1e-4 absorbs float rounding between the two sums.
        assertEquals(sum, blob.getTotalLength(), 1e-4f);
    }
}
