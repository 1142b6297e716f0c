package com.cymelia.parc.pda.tokens;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.geometry.PixelBitmap;
import com.objectspace.jgl.DList;

import org.junit.jupiter.api.Test;

/**
 * Bitmap tokens as the transcription of the scanned-page mode (ScanScribeController.processInk,
 * clusterStrokes) takes them: the selected ink is merged into one bitmap first.
 */
class BitmapObjectTest {

    private static BitmapObject ink(int w, int h, float x, float y) {
        return new BitmapObject(new Bitmap(new PixelBitmap(w, h, 0xff000000), x, y));
    }

    @Test
    void selectedInkMergesIntoOneBitmapCoveringIt() {
        DList selection = new DList();
        selection.add(ink(10, 8, 5, 5));
        selection.add(ink(6, 6, 30, 12));

        Bitmap merged = BitmapObject.mergeToBitmap(selection);
        assertEquals(5, merged.getLeft());
        assertEquals(5, merged.getTop());
        assertEquals(31, merged.getWidth());
        assertEquals(13, merged.getHeight());
    }
}
