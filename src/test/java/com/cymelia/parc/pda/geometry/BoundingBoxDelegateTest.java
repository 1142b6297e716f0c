/*
 * Builds color bitmaps of a given size at given page positions and checks the box that
 * BoundingBoxDelegate.union and GeometryUtils.boundingBoxOf compute over lists of them, including
 * the inputs that give null.
 */
package com.cymelia.parc.pda.geometry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.objectspace.jgl.DList;

import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

/**
 * The union box that PageEditorPanel.sendToBack grows the canvas to after a paste and that
 * zoomToFit zooms to, and the box GeometryUtils.boundingBoxOf gives the printed and exported
 * page.
 */
class BoundingBoxDelegateTest {

    private static Bitmap bitmap(int w, int h, float x, float y) {
        return new Bitmap(new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB), Bitmap.COLOR, x, y);
    }

    @Test
    void unionCoversAllItemsWithoutMovingTheFirst() {
        DList items = new DList();
        Bitmap first = bitmap(4, 3, 10.0F, 10.0F);
        items.add(first);
        items.add(bitmap(4, 8, 20.0F, 5.0F));

        // The first bitmap is 4 by 3 at (10, 10) and the second 4 by 8 at (20, 5); blue is 20 + 4
        // = 24, and alpha is the larger of 10 + 3 and 5 + 8, both 13.
        BoundingBoxDelegate box = BoundingBoxDelegate.union(items);

        assertEquals(10.0F, box.red());
        assertEquals(5.0F, box.green());
        assertEquals(24.0F, box.blue());
        assertEquals(13.0F, box.alpha());
        // The first item's own values are unchanged, so union does not enlarge that item's bounds
        // in place.
        assertEquals(10.0F, first.green());
        assertEquals(13.0F, first.alpha());
    }

    @Test
    void emptyOrNullListOrAForeignItemWhenNotDeepGiveNoBox() {
        DList mixed = new DList();
        mixed.add(bitmap(2, 2, 0.0F, 0.0F));
        mixed.add("not a bounds holder");

        assertNull(BoundingBoxDelegate.union(new DList()));
        assertNull(BoundingBoxDelegate.union(null));
        // With the second argument false, a single item that is not a bitmap makes the whole union
        // null.
        assertNull(BoundingBoxDelegate.union(mixed, false));
    }

    @Test
    void boundingBoxOfSkipsForeignItems() {
        DList items = new DList();
        items.add("not a bounds holder");
        items.add(bitmap(4, 3, 1.0F, 2.0F));
        items.add(bitmap(4, 3, 6.0F, 0.0F));

        // The string is skipped; the two 4 by 3 bitmaps at (1, 2) and (6, 0) give red 1, green 0,
        // blue 6 + 4 = 10 and alpha 2 + 3 = 5.
        BoundingBoxDelegate box = GeometryUtils.boundingBoxOf(items);

        assertEquals(1.0F, box.red());
        assertEquals(0.0F, box.green());
        assertEquals(10.0F, box.blue());
        assertEquals(5.0F, box.alpha());
        assertNull(GeometryUtils.boundingBoxOf(new DList()));
    }
}
