package com.cymelia.parc.pda.tokens;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.geometry.CurveArray;
import com.cymelia.parc.pda.geometry.PixelBitmap;
import com.objectspace.jgl.DList;

import org.junit.jupiter.api.Test;

/**
 * The ink of a chain of curves, as ScanScribeController gathers it for the group of a closed
 * path or an open curve: the bitmaps of the curves, in the order of the chain.
 */
class CurvilinearObjectTest {

    private static BitmapObject ink(float x) {
        return new BitmapObject(new Bitmap(new PixelBitmap(4, 4, 0xff000000), x, 0));
    }

    private static CurvilinearObject curve(float x, BitmapObject ink) {
        return new CurvilinearObject(new CurveArray(new float[] {x, x + 10, x + 20}, new float[] {0, 0, 0}, 1), ink);
    }

    @Test
    void theBitmapsOfAChainAreCollectedInChainOrder() {
        BitmapObject first = ink(0), second = ink(30), third = ink(60);
        DList chain = new DList();
        chain.add(curve(0, first));
        chain.add(curve(30, second));
        chain.add(curve(60, third));

        DList inks = CurvilinearObject.collectBitmapObjects(chain);
        assertEquals(3, inks.size());
        assertSame(first, inks.at(0));
        assertSame(second, inks.at(1));
        assertSame(third, inks.at(2));
    }
}
