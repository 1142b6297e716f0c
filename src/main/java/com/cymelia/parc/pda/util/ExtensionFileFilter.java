/*
 * Accepts directories and regular files whose names end with a fixed suffix, which is decoded at
 * each call by an XOR routine with its own five-key cycle. A path that is neither a directory nor
 * a regular file, such as one that does not exist, is rejected.
 */
package com.cymelia.parc.pda.util;

import java.io.File;
import java.io.FileFilter;

/**
 * Filter accepting directories and files whose names end with a fixed suffix.
 */
class ExtensionFileFilter implements FileFilter {
    public boolean accept(File file) {
      // A file is rejected unless it is a directory, or a regular file whose name ends with the
      // decoded suffix.
      if (!file.isDirectory() && !(file.isFile() && file.getName().endsWith(decryptString(""))))
        return false;
      return true;
    }

    /**
     * Each character is XORed with one of five keys picked by its index mod 5; applying this twice
     * returns the input.
     */
    private static String decryptString(String text) {
        char[] array = text.toCharArray();
        int len = array.length;
        int i = 0;
        // Strings of at most one character skip the first bounds check
        boolean check = len > 1;
        while (true) {
            if (check && i >= len) {
                return new String(array);
            }
            int ch = array[i];
            switch (i % 5) {
                case 0: {
                    ch ^= 106;
                    break;
                }
                case 1: {
                    ch ^= 45;
                    break;
                }
                case 2: {
                    ch ^= 91;
                    break;
                }
                case 3: {
                    ch ^= 122;
                    break;
                }
                default: {
                    ch ^= 123;
                    break;
                }
            }
            array[i] = (char) ch;
            i++;
            check = true;
        }
    }
}
