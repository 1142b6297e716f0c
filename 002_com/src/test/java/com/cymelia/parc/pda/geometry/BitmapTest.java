package com.cymelia.parc.pda.geometry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

/**
 * The bitmaps the document operations of PageEditorPanel make: an opened image (job 4), a pasted
 * clipboard image (job 10) and the blank page that closing a document leaves (job 5).
 */
class BitmapTest {

    private static BufferedImage image(int w, int h, int argb) {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                image.setRGB(x, y, argb);
            }
        }
        return image;
    }

    @Test
    void openedImageBecomesAColorBitmapAtTheOriginAsOpenFileBuildsIt() {
        BufferedImage file = image(4, 3, 0xFF112233);
        file.setRGB(1, 1, 0);
        PixelBitmap shape = new PixelBitmap(file);
        Bitmap img = new Bitmap(shape, 0.0F, 0.0F);

        assertTrue(shape.hasFullyTransparentPixel());
        assertFalse(new PixelBitmap(image(4, 3, 0xFF112233)).hasFullyTransparentPixel());
        assertEquals(0xFF112233, shape.getPixel(3, 2));
        assertEquals(4, img.getWidth());
        assertEquals(3, img.getHeight());
        assertEquals(2, img.getMode());
        assertEquals(4.0F, img.blue());
        assertEquals(3.0F, img.alpha());
    }

    @Test
    void pastedClipboardImageIsPlacedAtItsOffsetAndKeepsItsKind() {
        Bitmap color = new Bitmap(image(5, 2, 0xFFFFFFFF), Bitmap.COLOR, 10.0F, 10.0F);
        Bitmap binary = new Bitmap(image(5, 2, 0xFFFFFFFF), Bitmap.BINARY, 3.0F, 4.0F);

        assertEquals(10.0F, color.red());
        assertEquals(15.0F, color.blue());
        assertEquals(12.0F, color.alpha());
        assertTrue(color.getImage() instanceof PixelBitmap);
        assertEquals(2, color.getMode());
        assertEquals(1, binary.getMode());
        assertEquals(8.0F, binary.blue());
    }

    @Test
    void closingLeavesAWhiteLetterPage() {
        Bitmap page = Bitmap.createPage();

        assertEquals(850, page.getWidth());
        assertEquals(1100, page.getHeight());
        assertEquals(0xFFFFFFFF, ((PixelBitmap) page.getImage()).getPixel(849, 1099));
    }
}
