/*
 * JGL binary function that points TokenDisplay at the current canvas, makes the first element of
 * the argument DList the active node, writes console text, and returns the list it was given;
 * param2 is ignored.
 */
package com.cymelia.parc.pda.tokens;

import com.objectspace.jgl.BinaryFunction;
import com.objectspace.jgl.DList;

final class AltStartupFunction implements BinaryFunction {
    @Override
    public Object execute(Object param1, Object param2) {


        DList args = (DList) param1;

        TokenDisplay.canvas = TokenDisplay.getCanvas();
        // The first list element must be a RelatedToken, or the cast throws ClassCastException.
        TokenDisplay.activeNode = (RelatedToken) args.at(0);
        TokenDisplay.canvas.setConsoleText(decodeString(""));



        return args;
    }

    /**
     * Each character is XORed with the key entry at its index modulo the key length, so applying
     * the same key twice gives back the input.
     */
    private static String decodeString(String enc) {
        char[] dec = enc.toCharArray();
        for (int i = 0, n = dec.length; i < n; ++i) {
            dec[i] ^= secret[i % secret.length];
        }
        return new String(dec);
    }

    private static final int[] secret = { 30, 88, 60, 124, 60 };

}
