/*
 * Holds a label string, starting from a decoded default, together with the MatchCustomizer it
 * belongs to; withText swaps in new text.
 */
package com.cymelia.parc.pda.gui.customizer.menu;

public class LabelBuilder {
    final MatchCustomizer owner;

    public String text = decodeString("");

    public LabelBuilder(MatchCustomizer owner) {
        this.owner = owner;
    }

    /**
     * Replaces the text and returns this builder, so calls can be chained after construction.
     */
    public LabelBuilder withText(String text) {
        this.text = text;
        return this;
    }
    private static String decodeString(String s) {
        char[] chars = s.toCharArray();
        String retVal;
        char x;

        int length = chars.length;
        int limiter;
        int index = 0;
        int i = index;
        // XOR each character with a key that cycles every five characters
        do {
            switch(i%5) {
                case 0: limiter = 103;
                    break;
                case 1: limiter = 51;
                    break;
                case 2: limiter = 54;
                    break;
                case 3: limiter = 65;
                    break;
                default: limiter = 20;
                    break;
            }
            x =(char)(chars[i] ^ limiter);
            chars[i] = x;
            i = ++index;
        } while (index < length);
        retVal = new String(chars);
        return retVal;
    }
}
