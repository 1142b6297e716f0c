package Maps;

import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.geometry.ConnectedFigure2;
import com.cymelia.parc.pda.geometry.CurveArray;
import com.cymelia.parc.pda.geometry.FlagSet;
import com.cymelia.parc.pda.geometry.MCCCCurveArray;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.geometry.Region;
import com.cymelia.parc.pda.tokens.TokenDisplay;

import java.io.Serializable;
import java.util.Vector;

/**
 * A set of contours together with a label index, its bounds and its shape statistics.
 */
public class ContourMap implements Serializable {
    Vector curveArrays;
    /**
     * The list of CurveArrays.
     */
    Vector curveArrayList;
    /**
     * The list whose size is cached as the width.
     */
    transient app.codec.IntVector widthSource;
    /**
     * The list whose size is cached as the height.
     */
    transient app.codec.IntVector heightSource;
    transient Map palette;
    ContourMap parent;
    int level;
    /**
     * The figure drawn by the map, made when first asked for.
     */
    transient ConnectedFigure2 figure;
    public MapParameters settings;
    /**
     * Index into strings, shown by toString.
     */
    protected int nameIndex;
    /**
     * The enclosed area of the contour.
     */
    public float area;
    /**
     * The computed length of the contour.
     */
    public float length;
    /**
     * The reported curvature of the contour.
     */
    public float curvature;
    /**
     * The total curvature energy of the contour.  Reset to zero at the start of computeShape.
     */
    public float energy;
    /**
     * A measure of how compact the contour is.
     */
    public float compactness;
    /**
     * The width of the bounding box.
     */
    public int boundsWidth;
    /**
     * The height of the bounding box.
     */
    public int boundsHeight;
    /**
     * The minimum x coordinate of the bitmap used to draw the contour.
     */
    public int minX;
    /**
     * The minimum y coordinate of the bitmap used to draw the contour.
     */
    public int minY;
    /**
     * The maximum x coordinate of the bitmap used to draw the contour.
     */
    public int maxX;
    /**
     * The maximum y coordinate of the bitmap used to draw the contour.
     */
    public int maxY;
    /**
     * The largest per-point value over all curve arrays.
     */
    public int maxValue;
    /**
     * The number of points over all curve arrays.
     */
    public int pointCount;
    /**
     * A cache for the width of the underlying bitmap of the contour.
     */
    public int cachedWidth;
    /**
     * A cache for the height of the underlying bitmap of the contour.
     */
    public int cachedHeight;
    /**
     * Samples set by loadSamples, starting at index three.
     */
    protected float[] samples;
    public static final String[] strings = { decodeString(""), decodeString(""), decodeString(""),
            decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString(""),
            decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString(""),
            decodeString(""), decodeString("") };
    /**
     * A zero-length array of integers.
     */
    public static int[] EMPTY_INTS = new int[0];
    /**
     * A hard-coded weights table.
     */
    public static int[] weights;
    /**
     * The weights table read by getWeight.
     */
    public static int[] weightTable;
    static final long serialVersionUID = 4148232618878486999L;

    static {
        int[] localInts = new int[15];
        localInts[4] = 4;
        localInts[5] = 5;
        localInts[6] = 6;
        localInts[7] = 4;
        localInts[8] = 4;
        localInts[9] = 6;
        localInts[10] = 4;
        localInts[11] = 4;
        localInts[12] = 6;
        localInts[14] = 5;
        weights = localInts;
        weightTable = weights;
    }

    public void loadSamples(double[] values) {
        this.samples = new float[values.length + 3];
        for (int i = 0; i < values.length; i++) {
            this.samples[(i + 3)] = (float) values[i];
        }
    }

    /**
     * Creates a map whose first curve array is the given one, put in front of the given list.
     */
    public ContourMap(MCCCCurveArray curveArray, Vector curveArrays,
            Vector curveArrayList, app.codec.IntVector widthSource,
            app.codec.IntVector heightSource, Map palette, int level,
            MapParameters settings) {
        this.curveArrays = null;
        this.curveArrayList = null;
        this.parent = null;
        this.nameIndex = 1;
        if (curveArrays != null)
            this.curveArrays = curveArrays;
        else
            this.curveArrays = new Vector();
        this.curveArrays.insertElementAt(curveArray, 0);
        this.curveArrayList = curveArrayList;
        this.widthSource = widthSource;
        this.heightSource = heightSource;
        this.palette = palette;
        this.level = level;
        this.settings = settings;
        if (widthSource != null) {
            this.cachedWidth = widthSource.size();
        } else {
            this.cachedWidth = 0;
        }
        if (heightSource != null) {
            this.cachedHeight = heightSource.size();
        } else {
            this.cachedHeight = 0;
        }
        refresh();
    }

    /**
     * Creates a map over the given curve arrays, clipped to the bounds of the parent.
     */
    public ContourMap(Vector curveArrayList, ContourMap parent,
            Map palette, int level, MapParameters settings) {
        this.curveArrays = null;
        this.curveArrayList = null;
        this.parent = null;
        this.nameIndex = 1;
        this.curveArrayList = curveArrayList;
        this.palette = palette;
        this.level = level;
        this.parent = parent;
        this.settings = settings;
        computeBounds();
        computeStats();
    }

    /**
     * Recomputes the shape and the stats.
     */
    public void refresh() {
        recomputeShape();
        computeStats();
    }

    /**
     * Converts the first curve array to an IntList.
     */
    public app.codec.IntVector getOrigin() {
        return CurveConverter.toIntList((MCCCCurveArray) this.curveArrays.firstElement());
    }

    /**
     * Computes maxValue and pointCount.
     */
    public void computeStats() {
        this.pointCount = 0;
        this.maxValue = -1;
        if (this.curveArrayList == null) {
            this.maxValue = ((int) Math.floor((this.boundsWidth + this.boundsHeight) / 4.0F));
            return;
        }
        int size = this.curveArrayList.size();
        for (int index = 0; index < size; index++) {
            CurveArray curveArray = (CurveArray) this.curveArrayList
                    .elementAt(index);
            int[] widths = curveArray.getWidths();
            int count = curveArray.getPointCount();
            for (int point = 0; point < count; point++) {
                if (widths != null)
                    this.maxValue = Math.max(widths[point], this.maxValue);
                this.pointCount += 1;
            }
        }
        if (this.maxValue == -1) {
            // no per-point values: fall back to a quarter of the bounds' half perimeter
            this.maxValue = ((int) Math.floor((this.boundsWidth + this.boundsHeight) / 4.0F));
        }
    }

    /**
     * Recomputes bounds, area, length, curvature, compactness, and energy.
     */
    public void recomputeShape() {
        computeShape(false);
    }

    /**
     * Return the width of the ContourMap's underlying bitmap.
     */
    public int getWidth() {
        if (this.cachedHeight != 0)
            return this.cachedWidth;
        if (this.widthSource != null) {
            this.cachedWidth = this.widthSource.size();
            return this.cachedWidth;
        }
        return this.cachedWidth;
    }

    /**
     * Return the height of the ContourMap's underlying bitmap.
     */
    public int getHeight() {
        if (this.cachedHeight != 0)
            return this.cachedHeight;
        if (this.heightSource != null) {
            this.cachedHeight = this.heightSource.size();
            return this.cachedHeight;
        }
        return this.cachedHeight;
    }

    /**
     * Recompute the following from the first curve array: bounds, area, length, curvature, compactness, and energy.
     * Returns the turn at each step if asked for, else null.
     */
    public float[] computeShape(boolean keepTurns) {
        MCCCCurveArray chain = (MCCCCurveArray) this.curveArrays
                .elementAt(0);
        int codeCount = chain.pointCount;
        float twiceArea = 0.0F;
        int[] codes = chain.directions;
        float heading = 2.36F;
        this.minY = 2147483647;
        this.minX = 2147483647;
        this.maxY = -2147483648;
        this.maxX = -2147483648;
        int x = chain.offsetX;
        int y = chain.offsetY;
        float prevX = x / 2.0F;
        float prevY = y / 2.0F;
        float[] turns = (float[]) null;
        if (keepTurns)
            turns = new float[codeCount];
        this.length = 0.0F;
        this.energy = 0.0F;
        for (int i = 1; i <= codeCount; i++) {
            if (i < codeCount) {
                int code = codes[i];
                x += MCCCCurveArray.dxTable[code];
                y += MCCCCurveArray.dyTable[code];
            } else {
                // the last step closes the contour at its start
                x = chain.offsetX;
                y = chain.offsetY;
            }
            float pointX = x / 2.0F;
            float pointY = y / 2.0F;
            this.minX = Math.min(this.minX, x);
            this.minY = Math.min(this.minY, y);
            this.maxX = Math.max(this.maxX, x);
            this.maxY = Math.max(this.maxY, y);
            float stepX = pointX - prevX;
            float stepY = pointY - prevY;
            twiceArea += pointX * stepY - pointY * stepX;
            float step = (float) Math.sqrt(stepX * stepX + stepY * stepY);
            this.length += step;
            if ((stepX == 0.0F) && (stepY == 0.0F))
                DebugLog.log(decodeString(""));
            float angle = wrapAngle((float) Math.atan2(stepY, stepX), heading, false);
            float smoothed = this.settings.previousWeight * heading
                    + this.settings.currentWeight * angle;
            float turn = smoothed - heading;
            if (keepTurns)
                turns[i % codeCount] = turn;
            this.energy += turn * turn;
            prevX = pointX;
            prevY = pointY;
            heading = smoothed;
        }
        this.area = Math.abs(twiceArea / 2.0F);
        this.curvature = (100.0F * ((this.energy - 0.5F) / codeCount));
        this.compactness = (this.length * this.length / (12.566371F * this.area));
        // the chain coordinates are on a half-pixel grid
        this.minX = ((this.minX + 1) / 2);
        this.minY = ((this.minY + 1) / 2);
        this.maxX = ((this.maxX - 1) / 2);
        this.maxY = ((this.maxY - 1) / 2);
        this.boundsWidth = (this.maxX - this.minX + 1);
        this.boundsHeight = (this.maxY - this.minY + 1);
        validateSize();
        return (keepTurns ? turns : null);
    }

    /**
     * The curvature score of the widths along one curve array.
     */
    public float computeSegmentEnergy(int index) {
        CurveArray curveArray = (CurveArray) this.curveArrayList
                .elementAt(index);
        int[] widths = curveArray.getWidths();
        float sum = 0.0F;
        float heading = 0.0F;
        float previous = widths[0];
        for (int i = 1; i < widths.length; i++) {
            float current = widths[i];
            float angle = wrapAngle(
                    (float) Math.atan2(current - previous, 1.0D), heading, false);
            float smoothed = this.settings.previousWeight * heading
                    + this.settings.currentWeight * angle;
            float turn = smoothed - heading;
            sum += turn * turn;
            previous = current;
            heading = smoothed;
        }
        return 100.0F * ((sum - 0.5F) / widths.length);
    }

    /**
     * Compute the bounds for the pixel image (into boundsWidth, boundsHeight, minX, minY, maxX, and maxY).
     */
    public void computeBounds() {
        this.minY = 2147483647;
        this.minX = 2147483647;
        this.maxY = -2147483648;
        this.maxX = -2147483648;
        int size = this.curveArrayList != null ? this.curveArrayList.size() : 0;
        if (size > 0) {
            for (int index = 0; index < size; index++) {
                CurveArray curveArray = (CurveArray) this.curveArrayList.elementAt(index);
                int[] widths = curveArray.getWidths();
                Point[] points = curveArray.getPoints();
                int count = curveArray.getPointCount();
                for (int i = 0; i < count; i++) {
                    Point point = points[i];
                    int radius = Math.max(1, widths[i]);
                    int x = (int) point.getX3();
                    int y = (int) point.getY3();
                    this.minX = Math.min(this.minX, x - radius);
                    this.minY = Math.min(this.minY, y - radius);
                    this.maxX = Math.max(this.maxX, x + radius);
                    this.maxY = Math.max(this.maxY, y + radius);
                }
            }
            this.minX = Math.max(
                    this.parent == null ? 0 : this.parent.minX, this.minX);
            this.minY = Math.max(
                    this.parent == null ? 0 : this.parent.minY, this.minY);
            if (this.parent != null) {
                this.maxX = Math.min(this.parent.maxX, this.maxX);
                this.maxY = Math.min(this.parent.maxY, this.maxY);
            }
            this.boundsWidth = (this.maxX - this.minX + 1);
            this.boundsHeight = (this.maxY - this.minY + 1);
        } else {
            this.boundsHeight = 0;
            this.boundsWidth = 0;
        }
    }

    void validateSize() {
        if ((this.boundsWidth <= 0) || (this.boundsHeight <= 0)) {
            DebugLog.log(new StringBuffer()
                    .append(decodeString("")).append(this.boundsWidth).append(" ")
                    .append(this.boundsHeight).toString());
            TokenDisplay.tokenMap = this;
            throw new RuntimeException(new StringBuffer().append(
                    decodeString(""))
                    .append(this.boundsWidth).append(" ")
                    .append(this.boundsHeight).toString());
        }
        if ((this.boundsWidth > 10000) || (this.boundsHeight > 10000))
            throw new RuntimeException(
                    new StringBuffer()
                            .append(decodeString(""))
                            .append(this.boundsWidth).append(" ")
                            .append(this.boundsHeight).toString());
    }

    /**
     * Shifts an angle by whole turns until it lies within about pi of the reference angle.
     */
    float wrapAngle(float angle, float reference,
            boolean keepReferenceAtPi) {
        float difference = Math.abs(angle - reference);
        if ((difference == 3.141592653589793D) && (keepReferenceAtPi))
            return reference;
        if (difference <= 3.1416F)
            return angle;
        if (angle > reference)
            return wrapAngle(angle - 6.2831855F,
                    reference, false);
        return wrapAngle(angle + 6.2831855F, reference,
                false);
    }

    /**
     * Renders the map as a bitmap.
     */
    public Bitmap toBitmap() {
        return render(false);
    }

    /**
     * Renders the map; the resulting bitmap is inverted if requested.
     */
    public Bitmap render(boolean inverted) {
        validateSize();
        PixelImage image = new PixelImage(
                this.palette, this.minX, this.minY, this.boundsWidth,
                this.boundsHeight);
        if (this.curveArrays != null) {
            MCCCCurveArray.fillMask(
                    this.curveArrays, image.pixels, this.boundsWidth,
                    0, 0, this.boundsWidth - 1, this.boundsHeight - 1, -this.minX,
                    -this.minY);
        } else {
            // without own curves, rasterize the parent and copy this map's area out of it
            PixelImage parentImage = new PixelImage(
                    this.palette, this.parent.minX, this.parent.minY,
                    this.parent.boundsWidth, this.parent.boundsHeight);
            MCCCCurveArray.fillMask(
                    this.parent.curveArrays, parentImage.pixels,
                    this.parent.boundsWidth, 0, 0, this.parent.boundsWidth - 1,
                    this.parent.boundsHeight - 1, -this.parent.minX,
                    -this.parent.minY);
            int offsetX = this.minX - this.parent.minX;
            int offsetY = this.minY - this.parent.minY;
            for (int row = 0; row < this.boundsHeight; row++) {
                for (int column = 0; column < this.boundsWidth; column++) {
                    image.pixels[(row * this.boundsWidth + column)] = parentImage.pixels[((offsetY + row)
                            * this.parent.boundsWidth + (offsetX + column))];
                }
            }
        }
        return inverted != true ? image
                .toBitmap() : image.invertedBitmap();
    }

    public String toString() {
        String str1 = new StringBuffer(decodeString("")).append(this.level).toString();
        str1 = new StringBuffer()
                .append(str1)
                .append(decodeString(""))
                .toString();
        str1 = new StringBuffer()
                .append(str1).append(strings[this.nameIndex])
                .toString();
        str1 = new StringBuffer()
                .append(str1).append(decodeString(""))
                .append(this.boundsWidth).toString();
        str1 = new StringBuffer()
                .append(str1).append(decodeString(""))
                .append(this.boundsHeight).toString();
        str1 = new StringBuffer().append(str1)
                .append(decodeString("")).append(this.area)
                .toString();
        str1 = new StringBuffer().append(str1)
                .append(decodeString("")).append(this.length)
                .toString();
        str1 = new StringBuffer()
                .append(str1).append(decodeString(""))
                .append(this.curvature).toString();
        str1 = new StringBuffer().append(str1)
                .append(decodeString("")).append(this.energy)
                .toString();
        str1 = new StringBuffer().append(str1)
                .append(decodeString("")).append(this.compactness)
                .toString();
        str1 = new StringBuffer().append(str1)
                .append(decodeString("")).append(this.maxValue)
                .toString();
        str1 = new StringBuffer().append(str1)
                .append(decodeString("")).append(this.pointCount)
                .toString();
        str1 = new StringBuffer().append(str1)
                .append(decodeString("")).append(this.minX)
                .toString();
        str1 = new StringBuffer().append(str1)
                .append(decodeString("")).append(this.minY)
                .toString();
        str1 = new StringBuffer().append(str1)
                .append(decodeString("")).append(this.maxX)
                .toString();
        str1 = new StringBuffer().append(str1)
                .append(decodeString("")).append(this.maxY)
                .toString();
        str1 = new StringBuffer()
                .append(str1).append("").toString();
        return str1;
    }

    public static int indexOfString(String name) {
        for (int i = 0; i < strings.length; i++) {
            if (name.equals(strings[i]))
                return i;
        }
        return -1;
    }

    public void setNameIndex(int nameIndex) {
        this.nameIndex = nameIndex;
    }

    public Vector getCurveArrays() {
        return this.curveArrays;
    }

    /**
     * The figure that the map draws, made once from its bitmap: its pixels and skeleton.
     */
    ConnectedFigure2 getFigure() {
        if (this.figure == null)
            this.figure = new ConnectedFigure2(toBitmap(), ConnectedFigure2.COMPONENT);
        return this.figure;
    }

    public Region getRegion() {
        return getFigure().getRegion();
    }

    /**
     * The curves of the skeleton of the drawn figure.
     */
    public Vector getSpines() {
        return getFigure().getSpines();
    }

    /**
     * The number of points where the skeleton branches.
     */
    public int getBranchCount() {
        return getFigure().getStartCount();
    }

    /**
     * The number of points where the skeleton ends.
     */
    public int getEndCount() {
        return getFigure().getEndCount();
    }

    public float getSkeletonLength() {
        return getFigure().getSkeletonLength();
    }

    public FlagSet getFlagSet() {
        return getFigure().getFlagSet();
    }

    public Vector getArrays() {
        return this.curveArrayList;
    }

    public Map getPalette() {
        return this.palette;
    }

    public int getLevel() {
        return this.level;
    }

    public static int getWeight(int index) {
        return weightTable[index];
    }

    /**
     * XORs each character with a repeating five-value key.  The first character is handled before any length check.
     */
    private static String decodeString(String encoded) {
        char[] chars = encoded.toCharArray();
        int length = chars.length;
        int i = 0;
        do {
            int key;
            switch (i % 5) {
            case 0:
                key = 75;
                break;
            case 1:
                key = 25;
                break;
            case 2:
                key = 126;
                break;
            case 3:
                key = 15;
                break;
            default:
                key = 87;
                break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        } while (i < length);
        return new String(chars);
    }
}
