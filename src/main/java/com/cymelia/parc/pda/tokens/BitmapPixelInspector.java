/*
 * JGL binary function, called with a node list and a MouseEvent, that logs the colour channels of
 * the bitmap pixel under the pointer. It repaints the canvas and turns the event position from
 * zoomed screen units into unscaled scene units. It then subtracts the bitmap's left and top edges
 * to get a pixel column and row. That pixel is read from the packed int array only when the focus
 * node is a Bitmap whose image is a PixelBitmap; otherwise nothing is logged.
 */
package com.cymelia.parc.pda.tokens;

import com.objectspace.jgl.BinaryFunction;
import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.geometry.PixelBitmap;
import com.cymelia.parc.pda.model.Node2;
import com.cymelia.parc.pda.util.Logger;

import java.awt.event.MouseEvent;

final class BitmapPixelInspector implements BinaryFunction {
    @Override
    public Object execute(Object param1, Object param2) {

        // This reads the canvas stored by an earlier call, before the reassignment below, so
        // TokenDisplay.canvas must already be non-null here.
        TokenDisplay.canvas.getCanvas().repaint();

        DList args = (DList) param1;
        MouseEvent ev = (MouseEvent) param2;

        TokenDisplay.canvas = TokenDisplay.getCanvas();
        Node2 focusNode = (Node2) args.at(0);

        if (focusNode instanceof Bitmap) {
            Bitmap bitmap = (Bitmap) focusNode;

            // mouse position in unscaled coordinates, relative to the bitmap
            float ss = TokenDisplay.canvas.getCanvas().getZoom();
            float mx = ev.getX() / ss;
            float my = ev.getY() / ss;

            // The cast truncates toward zero: at zoom 2, event x 41 gives mx 20.5, and with left
            // 10 the column is 10.
            int ox = (int) (mx - bitmap.getLeft());
            int oy = (int) (my - bitmap.getTop());

            if (bitmap.getImage() instanceof PixelBitmap) {
                PixelBitmap pb = (PixelBitmap) bitmap.getImage();
                int[] pixels = pb.getPixels();
                int sc = pb.getWidth();

                // Row-major index with the image width as stride: width 100, column 3 and row 2
                // read pixels[203].
                int pix = pixels[sc * oy + ox];

                // Alpha uses an unsigned shift so it stays in 0–255; the other channels are masked
                // before shifting, so no sign bits reach them.
                Logger.log(bitmap.toString() + decodeString("") + ox + decodeString("") + oy + decodeString("") + ((pix & 0xff000000) >>> 24) + decodeString("") + ((pix & 0x00ff0000) >> 16)
                    + decodeString("") + ((pix & 0x0000ff00) >> 8) + decodeString("") + (pix & 0x000000ff));
            }
        }


        return args;
    }

    private static String decodeString(String enc) {
        char[] dec = enc.toCharArray();
        for (int i = 0, n = dec.length; i < n; ++i) {
            dec[i] ^= secret[i % secret.length];
        }
        return new String(dec);
    }

    private static final int[] secret = { 45, 105, 49, 82, 21 };

}
