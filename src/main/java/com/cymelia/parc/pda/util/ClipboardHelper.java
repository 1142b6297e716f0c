/*
 * Reads and writes images and strings on the system clipboard through one of two back ends. When
 * `loadFlavors` finds the image and string `DataFlavor`s by reflection, every public method uses
 * the AWT clipboard; otherwise each one falls back to `PPDNative` calls, or to an empty result if
 * the native library failed to load. The static initializer loads the flavors, caches the system
 * clipboard, and creates one shared owner instance. `ownsClipboard` records whether the last
 * Java-path write is still in place: writes set it and `lostOwnership` clears it. All public
 * methods are static and synchronized on the class.
 */
package com.cymelia.parc.pda.util;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.util.Vector;

public class ClipboardHelper implements ClipboardOwner {

    protected static Clipboard systemClipboard;
    protected static ClipboardHelper owner;
    /**
     * True after a successful Java-path write; cleared when a write fails or AWT reports lost
     * ownership; only `getClipboardKind` reads it.
     */
    protected static boolean ownsClipboard;
    /**
     * A non-null value selects the AWT path in every public method; `stringFlavor` is read only
     * when this is non-null.
     */
    protected static DataFlavor imageFlavor;
    protected static DataFlavor stringFlavor;

    static {
        loadFlavors();
        systemClipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        // The single owner is passed to every `setContents` call, so lost-ownership callbacks
        // reach this instance.
        owner = new ClipboardHelper();
        ownsClipboard = false;
    }

    /**
     * Result codes: -1 when the clipboard throws, 0 when there are no contents or no native
     * library, 1 for an image we own, 3 for owned non-image contents or unowned contents with
     * neither flavor, 2 for an unowned image only, 4 for an unowned image plus string, and 5 for
     * an unowned string only; the native path returns its own value.
     */
    public synchronized static int getClipboardKind () {

        // The Java API is used when the flavors could be loaded, native code otherwise.

        if (imageFlavor != null) {
            try {
                Transferable contents = systemClipboard.getContents(null);
                if (contents == null) {
                    // None
                    return 0;
                } else {
                    boolean image = contents.isDataFlavorSupported(imageFlavor);
                    // This empty branch falls through to the final return of 1; every other case
                    // returns inside the else.
                    if (ownsClipboard && image) {
                    } else {
                        boolean string = contents.isDataFlavorSupported(stringFlavor);
                        if (ownsClipboard) {
                            return 3;
                        } else {
                            // Example: unowned contents offering both flavors give 4, and contents
                            // offering only a string give 5.
                            return image ? (string ? 4 : 2) : (string ? 5 : 3);
                        }
                    }
                    // Image (that we own)
                    return 1;
                }
            } catch (Exception e) {
                return -1;
            }
        } else {
            if (PPDNative.nativeLoadFailed) {
                // None
                return 0;
            } else {
                return PPDNative.examineSystemClipboard();
            }
        }
    }

    /**
     * Returns null when nothing is on the clipboard, the contents lack the image flavor, or any
     * exception occurs.
     */
    public synchronized static Image getClipboardImage () {

        if (imageFlavor != null) {
            try {
                Transferable contents = systemClipboard.getContents(null);
                if (contents == null) {
                    return null;
                }
                if (! contents.isDataFlavorSupported(imageFlavor)) {
                    return null;
                } else {
                    return (Image) contents.getTransferData(imageFlavor);
                } 
            } catch (Exception e) {
                return null;
            }
        } else  {
            if (PPDNative.nativeLoadFailed) {
                return null;
            } else {
                return PPDNative.getImageFromClipboard();
            }
        }
    }

    /**
     * Place the given image onto the system clipboard.
     * @return true on success, false on failure
     */
    public synchronized static boolean setClipboardImage (Image clipboard) {

        if (imageFlavor != null) {
	    // The single-argument constructor builds a transferable that offers only the image flavor.
	    ClipboardTransferable contents = new ClipboardTransferable(clipboard);
            try {
		systemClipboard.setContents(contents, owner);
	        ownsClipboard = true;
                return true;
            } catch (IllegalStateException e) {
                ownsClipboard = false;
                return false;
            }
        } else {
            if (PPDNative.nativeLoadFailed) {
                return false;
            } else {
                // On the native path the native result is returned directly and `ownsClipboard` is
                // left unchanged.
                return PPDNative.putImageOnClipboard(clipboard);
            }
        }
    }

    /**
     * Place the given images and strings onto the system clipboard.
     * @return true on success, false on failure
     */
    public synchronized static boolean setClipboardContents (Object[] contents) {

        boolean debug = Logger.debugMode;

        if (imageFlavor != null) {
	    ClipboardTransferable clipboard = new ClipboardTransferable();

            int i = 0;
            // Builds one transferable with an entry per `Image` or `String` in array order; any
            // other element is logged with its class name and gets no entry.
            while (debug || (i < contents.length)) {

                boolean forImage = contents[i] instanceof Image;
                do {
                    if (forImage) {

                        clipboard.addEntry(imageFlavor, contents[i]);

                        if (! debug) {
                            break;
                        }
                    }

                    // `forImage` is reused here to hold the `String` test.
                    forImage = contents[i] instanceof String;
                    if (forImage) {
                        clipboard.addEntry(stringFlavor, contents[i]);

                        if (! debug) {
                            break;
                        }
                    }

                    // Neither an image nor a string
                    Logger.log(decryptString("")
                               + contents[i].getClass().getName());
                } while (false);

                // Next
                i++;
            }

            try {
                systemClipboard.setContents(clipboard, owner);
                ownsClipboard = true;
                return true;
            } catch (IllegalStateException e) {
                Logger.log(decryptString("") + e);
                ownsClipboard = false;
                return false;
            }
        } else {
            if (PPDNative.nativeLoadFailed) {
                return false;
            } else {
                // Without the Java flavors only the first item is looked at
                int i = 0;
                // Only the first element is considered: true is returned for any non-empty array
                // without checking what `setClipboardImage` returns, and false for an empty one.
                if (debug || (i < contents.length)) {
                    if (contents[i] instanceof Image) {
                        setClipboardImage((Image) contents[i]);
                    }
                    return true;
                }
                return false;
            }
        }
    }

    /**
     * Returns null when the clipboard has no contents, otherwise a vector of the image and string
     * data offered.
     */
    public synchronized static Vector getClipboardContents () {

        boolean debug = Logger.debugMode;

        if (imageFlavor != null) {
            Transferable contents = systemClipboard.getContents(null);
            if (contents == null) {
                return null;
            }

            Vector answer = new Vector();

            DataFlavor[] flavors = contents.getTransferDataFlavors();
	    int i = 0;
	    while (debug || (i < flavors.length)) {
                try {
                    // Only the two known flavors are collected, in the order the transferable
                    // lists them; a failure on one flavor is logged and the loop continues.
                    if (flavors[i].equals(imageFlavor)
                        || flavors[i].equals(stringFlavor)) {

                        answer.addElement(contents.getTransferData(flavors[i]));
                    }
                } catch (Exception e) {
                    Logger.log(decryptString("")
                               + flavors[i].getMimeType() + " " + e);
                }

                // Next
                i++;
	    }

            // The vector is empty, not null, when the contents offer neither flavor.
            return answer;
        } else {
            if (PPDNative.nativeLoadFailed) {
                return null;
            } else {
                // Only a single image is available without the Java flavors
                Image image = getClipboardImage();
                if (image != null) {
                    Vector answer = new Vector();
                    answer.addElement(image);
                    return answer;
                } else {
                    return null;
                }
            }
        }
    }

    // ClipboardOwner interface
    public void lostOwnership (Clipboard clipboard, Transferable contents) {
        // AWT calls this when another owner replaces the contents; the flag is cleared so
        // `getClipboardKind` stops reporting ownership.
        if (clipboard == systemClipboard) {
            ownsClipboard = false;
        }
    }

    protected static void loadFlavors () {

	// Runs from the static initializer, before any other use. The lookup happens only when
	// `PdaUtils.isJava14OrLater()` is true: it loads a class by name and reads two static
	// `DataFlavor` fields from it.
	if (PdaUtils.isJava14OrLater()) {
            try {
                Class clipboard = Class.forName(decryptString(""));
                imageFlavor  = (DataFlavor) clipboard.getField(decryptString("")).get(clipboard);
                stringFlavor = (DataFlavor) clipboard.getField(decryptString("")).get(clipboard);
            } catch (ClassNotFoundException e) {
                // Nulling `imageFlavor` on any lookup failure sends every public method down the
                // native path.
                imageFlavor = null;
                Logger.log(decryptString("") + e);
            } catch (NoSuchFieldException e) {
                imageFlavor = null;
                Logger.log(decryptString("") + e);
            } catch (IllegalAccessException e) {
                imageFlavor = null;
                Logger.log(decryptString("") + e);
            }
        } else {
            imageFlavor = null;
        }
    }

    /**
     * XORs each character with one of five keys chosen by its index mod 5 and returns a new
     * string; since XOR is its own inverse, applying it twice restores the input.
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
            // Example: the character at index 7 uses 7 % 5 = 2, so it is XORed with 25.
            switch (i % 5) {
                case 0: {
                    ch ^= 57;
                    break;
                }
                case 1: {
                    ch ^= 98;
                    break;
                }
                case 2: {
                    ch ^= 25;
                    break;
                }
                case 3: {
                    ch ^= 31;
                    break;
                }
                default: {
                    ch ^= 11;
                    break;
                }
            }
            array[i] = (char) ch;
            i++;
            check = true;
        }
    }
}
