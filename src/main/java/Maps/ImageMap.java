/*
 * Wraps an AWT image as a Map that is its own grid, with rows[0] holding the pixels. Pixels come
 * from an int array, from an image at construction, or lazily through load. load fetches the image
 * from its ResourceFile, fits it through scale and grabs the pixels of the result. scale also
 * records display sizes in scaledSide, scaledWidth and scaledHeight, asking an optional
 * SizeProvider. isLoaded, getWidth and getHeight all depend on whether rows[0] is set.
 */
package Maps;

import java.awt.Image;
import java.io.Serializable;
import java.util.Hashtable;
import app.codec.ImageUtils;
import app.codec.ResourceFile;

public class ImageMap extends Map implements Serializable {
    ResourceFile source;
    /**
     * Transient, so it is not serialized; load fetches it again from source when it is null.
     */
    transient Image image2;
    int pixelCount;
    /**
     * Longest side allowed after scaling; the value 1 tells scale to adopt the larger side of the
     * image it receives.
     */
    int maxSide;
    int baseWidth;
    int baseHeight;
    int scaledSide;
    int scaledWidth;
    int scaledHeight;
    transient SizeProvider sizeSource = null;
    transient Hashtable properties = null;
    boolean pixelsFlat = false;
    /**
     * Shared by all instances; numbers the names getUniqueName builds for maps without a source.
     */
    static int idCounter2 = 0;
    static int spareCounter = 0;
    static final long serialVersionUID = -421825441328505333L;

    public ImageMap(int w, int h) {
        this(new int[w*h], w, h);
    }

    public ImageMap(int[] pixels, int w, int h) {
        width = w;
        height = h;
        baseWidth = w;
        baseHeight = h;
        scaledWidth = baseWidth;
        scaledHeight = baseHeight;
        maxSide = Math.max(w, h);
        scaledSide = maxSide;
        grid = this;
        label = xorDecode("");
        complete = true;
        colored = true;
        rows[0] = new DataGrid(pixels, width, 0);
    }

    public ImageMap(Image img) {
        source = null;
        image2 = img;
        maxSide = 1;
        grid = this;
        label = xorDecode("");
        complete = true;
        colored = true;
        ImageUtils.waitForImage(img);
        baseWidth = img.getWidth(null);
        baseHeight = img.getHeight(null);
        rows[0] = toPixelData(img);
        scaledWidth = baseWidth;
        scaledHeight = baseHeight;
        scaledSide = Math.max(scaledWidth, scaledHeight);
    }

    /**
     * Fills rows[0] on first use and returns this, so calls can chain; once the row exists, later
     * calls do nothing. The scaled image stays in image, so a later pass reuses it without scaling
     * again.
     */
    public Map load() {
        if (rows[0] == null) {
            if (image == null) {
                // the original image is fetched from the source only when it is not held
                if (image2 == null) {
                    if (source != null) {
                        image2 = ImageUtils.loadImage(source);
                    }
                    if (source == null || Ops.controlFlag != 0) {
                        throw new RuntimeException(xorDecode(""));
                    }
                }
                image = scale(image2);
                // Base sizes come from the unscaled image2, not from the scaled image whose size
                // toPixelData stores in width and height.
                baseWidth = image2.getWidth(null);
                baseHeight = image2.getHeight(null);
            }
            rows[0] = toPixelData(image);
        }
        return this;
    }

    // fits the image within maxSide and records the display size for scaledSide
    Image scale(Image src) {
        boolean flag = Ops.controlFlag != 0;
        int w = src.getWidth(null);
        int h = src.getHeight(null);
        if (w <= 0 || h <= 0) {
            throw new RuntimeException(xorDecode(""));
        }
        if (maxSide == 1) {
            maxSide = Math.max(w, h);
        }
        // Shrinks the wider side to maxSide, keeping the ratio with integer division: 800x600 with
        // maxSide 400 becomes 400x300.
        if (w > maxSide) {
            h = h * maxSide / w;
            w = maxSide;
        }
        // A second pass handles a side that is still too tall: 300x900 with maxSide 400 gives
        // w=300*400/900=133 and h=400.
        if (h > maxSide && h > 0) {
            w = w * maxSide / h;
            h = maxSide;
        }
        // Without a SizeProvider the hint is -1, so scaledSide falls back to the larger fitted
        // side.
        scaledSide = getSizeHint();
        if (scaledSide < 0) {
            scaledSide = Math.max(w, h);
        }
        // Unless both sides already equal scaledSide, the longer side becomes scaledSide and the
        // other keeps the ratio: 400x300 with scaledSide 200 yields 200x150.
        if (w != scaledSide || h != scaledSide) {
            if (w > h) {
                scaledWidth = scaledSide;
                scaledHeight = h * scaledSide / w;
            } else {
                scaledHeight = scaledSide;
                scaledWidth = w * scaledSide / h;
            }
            if (flag) {
                scaledWidth = w;
                scaledHeight = h;
            }
        } else {
            scaledWidth = w;
            scaledHeight = h;
        }
        if (maxSide == 1) {
            return src;
        }
        return ImageUtils.scaleImage(src, w, h, 0);
    }

    public int getSizeHint() {
        return sizeSource != null ? sizeSource.getSize() : -1;
    }

    /**
     * Stores the image's size in width and height and copies its pixels into a new DataGrid. AWT
     * reports -1 for a size it does not yet know, and non-positive sizes throw.
     */
    DataGrid toPixelData(Image img) {
        width = img.getWidth(null);
        height = img.getHeight(null);
        if (width <= 0 || height <= 0) {
            throw new RuntimeException(xorDecode(""));
        }
        pixelCount = width * height;
        int[] pixels = new int[pixelCount];
        ImageUtils.grabPixels(img, pixels);
        return new DataGrid(pixels, pixelsFlat ? pixelCount : width, 0);
    }

    Image getImage2() {
        return image2;
    }

    public String getName() {
        return source != null ? source.getName() : xorDecode("");
    }

    /**
     * Without a source, each call takes a new counter value, so two calls on the same map give
     * different names.
     */
    public String getUniqueName() {
        if (source != null) {
            return source.getName();
        } else {
            return xorDecode("") + (idCounter2++);
        }
    }

    public int getHeight() {
        // scale updates maxSide and the scaled fields from image2; width and height change only in
        // the constructors and toPixelData.
        if (rows[0] == null)
            scale(image2);
        return height;
    }

    public int getWidth() {
        if (rows[0] == null)
            scale(image2);
        return width;
    }

    public boolean isLoaded() {
        return rows[0] != null;
    }

    public String toString() {
        // Loading first makes width and height describe the grabbed pixels before they are
        // printed.
        load();
        Image m1 = image;
        Image m2 = image2;
        Object src = source != null && Ops.controlFlag == 0 ? source : "";
        Object w1 = m1 == null ? xorDecode("") : "" + m1.getWidth(null) + " " + m1.getHeight(null);
        Object w2 = m2 == null ? xorDecode("") : "" + m2.getWidth(null) + " " + m2.getHeight(null);
        Object level = load() == null ?xorDecode(""):xorDecode("");
        return xorDecode("") + src + xorDecode("") + this.width + " " + this.height + "" + xorDecode("") + w1 + xorDecode("") + w2 + xorDecode("") + level + xorDecode("");
    }

    // position-dependent XOR; the first character is read even for an empty string
    private static String xorDecode(String encoded) {
        char[] chars = encoded.toCharArray();
        int length = chars.length;
        int index = 0;
        do {
            int key;
            // The key cycles through five values by position, and because XOR undoes itself, the
            // same routine both encodes and decodes.
            switch (index % 5) {
                case 0:
                    key = 26;
                    break;
                case 1:
                    key = 93;
                    break;
                case 2:
                    key = 11;
                    break;
                case 3:
                    key = 112;
                    break;
                default:
                    key = 7;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        } while (index < length);
        return new String(chars);
    }
}
