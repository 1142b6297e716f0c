/*
 * Stores a chain-coded curve as a start position in half-pixel units plus one direction code per
 * point, and converts it to coordinate arrays, point lists, polygons or pixel masks. Code d moves
 * the position by dxTable[d] and dyTable[d] half-pixels. Index 0 of directions is never applied as
 * a step, so step i leads from point i-1 to point i. fillMask calls rasterize for each curve to
 * mark boundary pixels and then fills between them row by row.
 */
package com.cymelia.parc.pda.geometry;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.util.Logger;

import java.io.Serializable;
import java.util.Vector;

/**
 * The MCCCCurveArray class is a chain-coded curve: a start point in
 * half-pixel units and an int[]-array of eight directions (N,S,etc)
 * to get to the next point of the curve.
 */

public class MCCCCurveArray extends GeometryDataObject implements Serializable {

    //---------------------------------------------------------------
    // FIELDS
    //---------------------------------------------------------------
    public int offsetX;
    /**
     * offsetX and offsetY are the start point in half-pixel units; pointCount, not
     * directions.length, bounds every loop over the codes.
     */
    public int offsetY;
    public int pointCount;

    public int[] directions;

    // constants used for all MCCcodes
    static final int[] edgeFlags = {0, 0, 0, 1, 1, 1, 0, 1, 0, 0, 0, 0, 0, 0,
                                    0, 0};
    // Scratch tables filled by rasterize; shared, so not thread safe.
    static final int[] pixelOffsets = new int[16];
    static final int[] maskOffsets = new int[16];
    /**
     * Axis codes 0, 2, 4 and 6 move two half-units (one pixel) right, up, left and down, with y
     * growing downward; odd codes move one half-unit on each axis, for example code 1 is (+1, -1).
     */
    final public static int[] dxTable = { 2, 1, 0, -1, -2, -1, 0, 1 };
    final public static int[] dyTable = { 0, -1, -2, -1, 0, 1, 2, 1 };

    static final long serialVersionUID = -1707361948372147566L;

    //---------------------------------------------------------------
    // CONSTRUCTORS
    //---------------------------------------------------------------
    public MCCCCurveArray(MCCCCurveArray curve) {
        /**
         * Does duplicate the array holding the points.
         */
        this.pointCount = curve.pointCount;
        this.offsetX = curve.offsetX;
        this.offsetY = curve.offsetY;
        // Copies only the first pointCount codes, so the source array must hold at least that
        // many.
        this.directions = new int[this.pointCount];
        System.arraycopy(curve.directions,0,this.directions,0, this.pointCount);
    }
    
    public MCCCCurveArray(int[] steps, int x, int y, int length) {
        this.directions = new int[length];
        int i = 0;
        // Copies the first length codes of steps, so steps needs at least length entries; x and y
        // are taken as half-pixel offsets.
        while ( i < length ) {
            this.directions[i] = steps[i];
            ++i;
        }
        this.offsetX = x;
        this.offsetY = y;
        this.pointCount = length;
    }

    public MCCCCurveArray(int length) {
        this.directions = new int[length];
        this.pointCount = length;
    }

    // Decodes an obfuscated string literal with a rotating XOR key.
    private static String xorString(String in) {
        char[] s = in.toCharArray();
        int length = s.length;
        int i = 0;
        do {
            int key;
            switch (i % 5) {
                case 0:  key = 37;   break;
                case 1:  key = 28;   break;
                case 2:  key = 83;   break;
                case 3:  key = 88;   break;
                default: key = 107;  break;
            }
            s[i] = (char) (s[i] ^ key);
            i++;
        } while (i < length);
        return new String(s);
    }


    /**
     * Copies count direction codes of src from srcPos to dst from dstPos.
     */
    public static void copyCodes(MCCCCurveArray src, MCCCCurveArray dst,
                                 int srcPos, int dstPos, int count) {
        // Offsets and pointCount stay unchanged; System.arraycopy throws IndexOutOfBoundsException
        // if either range runs past its array.
        System.arraycopy(src.directions, srcPos, dst.directions, dstPos, count);
    }

    public void addPoint(float x, float y) {
    	/**
          * Does not duplicate the list when point is added
          */
        this.offsetX = (int) (this.offsetX + Math.round(x) * 2.0f);
        // Shifts the start point by whole pixels only: 1.4f rounds to 1 and adds 2 half-units,
        // while 1.6f rounds to 2 and adds 4. The codes are untouched, so every point moves by the
        // same amount.
        this.offsetY = (int) (this.offsetY + Math.round(y) * 2.0f);
    }

    public boolean isOpen() {
        // Reads the first step code, directions[1], so the array needs at least two entries; only
        // code 5 counts as closed.
        if (this.directions[1] != 5) { // Not SW, must be open
            return true;
        }
        else {
            return false;
        }
    }


    //---------------------------------------------------------------
    // CALCULATE: Data structures
    //---------------------------------------------------------------
    public CurveArray toCurveArray() {
        /**
         * Does duplicate the point list
         */
        float[] px = new float[this.pointCount];
        // Needs a pointCount of at least 1, because the start point is stored unconditionally.
        float[] py = new float[this.pointCount];
        int i;
        int pos = 1;
        int posX = 0;
        int posY = 0;
        // Halving converts half-pixel units to pixel coordinates: offset (3, 4) starts at (1.5,
        // 2.0), and code 1 then gives (2.0, 1.5).
        float xValue = ((float)this.offsetX) / 2.0f;
        float yValue = ((float)this.offsetY) / 2.0f;

        px[posX++] = xValue;
        py[posY++] = yValue;

        i = 1;
        while(i < this.pointCount) {
            // pos starts at 1, so codes 1 through pointCount-1 are read and code 0 is skipped.
            int c = this.directions[pos++];
            xValue += (dxTable[c] / 2.0f);
            yValue += (dyTable[c] / 2.0f);

            px[posX++] = xValue;
            py[posY++] = yValue;
            i++;
        }
        return new CurveArray(px,py,3);
    }

    //---------------------------------------------------------------
    public DList toPointList() {
        DList list = new DList();

        int pos = 1;
        int i;

        float xValue = ((float)this.offsetX) / 2;
        float yValue = ((float)this.offsetY) / 2;

        list.add(new Point(xValue, yValue));

        i = 1;
        while(i < this.pointCount) {
            int c = this.directions[pos];
            pos++;

            xValue += (dxTable[c] / 2.0f);
            yValue += (dyTable[c] / 2.0f);

            list.add( new Point(xValue, yValue) );
            i++;
        }

        return list;
    }

    public Polygon toPolygon() {
        // Builds a Path through every point and returns its leftHull, unlike getOutline, which
        // wraps the whole path.
        return ( new Path(toPointList()) ).leftHull();
    }

    /**
     * The outline of the curve: the polygon through all of its points.
     */
    public Polygon getOutline() {
        return new Polygon(new Path(toPointList()));
    }

    //---------------------------------------------------------------
    public void logSelf() {
        float x0 = ((float)this.offsetX) / 2;
        float y0 = ((float)this.offsetY) / 2;
        Logger.write( xorString("") + x0 + " " + y0 + " " +
                      this.pointCount + xorString("") );
        int i = 0;
        while ( i < this.pointCount ) {
            Logger.write( " " + this.directions[i] );
            i++;
        }
        Logger.log("");
    }

    //---------------------------------------------------------------
    // SUPPORT
    //---------------------------------------------------------------
    static public void copyRange( MCCCCurveArray src,
                                  MCCCCurveArray dst,
                                  int from,
                                  int to,
                                  int end ) {
        /**
         * Does not duplicate the arrays holding the points
         */
        dst.offsetX = src.offsetX;
        dst.offsetY = src.offsetY;
        // Copies codes from through end inclusive into dst starting at to, so from 2 and end 5
        // copy four codes; dst's start point and pointCount are overwritten with src's.
        dst.pointCount = src.pointCount;
        System.arraycopy( src.directions, from,
                          dst.directions, to, end-from+1);
    }

    static public void fillMask(Vector curves, byte[] mask, int rowWidth,
                               int xstart, int ystart, int xend, int yend,
                               int xOrigin, int yOrigin) {

        // impact covers only the region xstart..xend by ystart..yend, row-major, and gathers stop
        // marks from all curves before any filling.
        byte[] impact = new byte[(xend-xstart+1)*(yend-ystart+1)];
        for (int i=0, ie=curves.size(); i<ie; i++)
          rasterize((MCCCCurveArray)curves.elementAt(i),
                    mask,rowWidth,impact,xstart,ystart,xend,yend,xOrigin,yOrigin);
        // Starts one row above, so the increment at the top of each row lands on (xstart, ystart)
        // in the full-width mask; im walks impact in the same order.
        int yoff = (ystart-1)*rowWidth + xstart;
        // Scanline fill: a set mask pixel starts filling the row,
        // a pixel marked in impact stops it.
        for (int im=0, y = ystart; y <= yend; y++) {
          yoff += rowWidth;
          int fill = 0;
          for (int x = xstart, off = yoff; x <= xend; x++, off++, im++) {
            // A marked impact pixel is not filled itself, and fill resets at each row start, so
            // runs never carry across rows.
            if (impact[im] == 1)
              fill = 0;
            else if (fill == 1)
              mask[off] = 1;
            else if (mask[off] == 1)
              fill = 1;
          }
        }
    }

    //---------------------------------------------------------------
    static void fillOffsets(int[] offsets, int rowWidth) {
        // Two offsets per direction into a pixel array with the
        // given row width, leading to the neighbouring pixel.
        int offset = 0;
        offsets[offset++] =  1; // Right
        offsets[offset++] =  1; // Right
        // Entry 2d serves code d when pathX is even after the step, and entry 2d+1 when it is odd.
        // For diagonal codes one entry is 0, so a half-pixel diagonal step changes pixel on only
        // one parity; for code 1 that is when pathX ends even.
        offsets[offset++] =  -rowWidth + 1; // Above-Right
        offsets[offset++] =  0;
        offsets[offset++] =  -rowWidth; // Above
        offsets[offset++] =  -rowWidth; // Above
        offsets[offset++] =  0;
        offsets[offset++] =  -rowWidth - 1; // Above-Left
        offsets[offset++] =  -1; // Left
        offsets[offset++] =  -1; // Left
        offsets[offset++] =  rowWidth - 1; // Under-Left
        offsets[offset++] =  0;
        offsets[offset++] =  rowWidth; // Under
        offsets[offset++] =  rowWidth; // Under
        offsets[offset++] =  0;
        offsets[offset++] =  rowWidth + 1; // Under-Right
    }



    //---------------------------------------------------------------
    static public void rasterize(MCCCCurveArray curve, byte[] mask, int rowWidth,
                                 byte[] impact,
                                 int xstart, int ystart, int xend, int yend,
                                 int xOrigin, int yOrigin) {

        int[] extractLocation = curve.directions;
        int extractPos = 0;
        int extractCount = 0;
        int extractTotal = curve.pointCount;
        int pixels = xend - xstart + 1;

        // The origin is in pixels and is doubled to match the half-pixel offsets.
        int extractPathX = (curve.offsetX + xOrigin * 2);
        int extractPathy = (curve.offsetY + yOrigin * 2);

        int pathX = extractPathX;
        int pathY = extractPathy;

        // pixelOffsets steps through the full image of width rowWidth, and maskOffsets through the
        // region of width xend-xstart+1 used by impact.
        fillOffsets(pixelOffsets,rowWidth);
        fillOffsets(maskOffsets,pixels);

        int pathOffset;
        int maskPathOffset;

        if (!curve.isOpen()) {  // Closed Curve
            // Integer division turns half-pixel values into pixel indices; the start row comes
            // from pathY+1 for closed curves and from pathY-1 for open ones.
            pathOffset =
                ((pathY + 1) / 2) * rowWidth + (pathX / 2);
            maskPathOffset =
                ((pathY - ystart + 1) / 2) * pixels
                + ((pathX - xstart) / 2);
        } else { // Open Curve
            pathOffset =
                ((pathY-1) / 2) * rowWidth + (pathX / 2);
            maskPathOffset =
                ((pathY-ystart -1) / 2) * pixels
                + ((pathX-xstart) / 2);
        }

        int index = 1;
        // The start pixel is never written; only the pixel reached after each step from code 1
        // onward is marked.
        while (index < extractTotal) {
            int directionIdx = extractLocation[index];
            pathX += dxTable[directionIdx];
            pathY += dyTable[directionIdx];

            // Two table entries per direction; the parity of pathX picks one.
            int offset = directionIdx * 2 + (pathX + 1000000) % 2;
            // Adding 1000000 keeps the remainder non-negative for pathX down to -1000000, because
            // Java's % takes the sign of the dividend; for example, pathX -3 gives parity 1.
            pathOffset += pixelOffsets[offset];
            maskPathOffset += maskOffsets[offset];

            // Pixel coordinates are recovered from the running full-image offset, and only pixels
            // inside the region are written.
            int pixelX = pathOffset % rowWidth;
            int pixelY = pathOffset / rowWidth;
            if ( (pixelX >= xstart && pixelY >= ystart)
                 && (pixelX <= xend && pixelY <= yend) ) {
                mask[pathOffset] = 1;
                // edgeFlags is 1 only at entries 3, 4, 5 and 7, so impact marks come from code 2
                // steps and from odd-parity steps of codes 1 and 3.
                if (edgeFlags[offset] == 1) {
                    impact[maskPathOffset] = 1;
                }
            }
            ++index;
        }
    }

}
