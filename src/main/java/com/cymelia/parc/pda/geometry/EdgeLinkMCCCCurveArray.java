package com.cymelia.parc.pda.geometry;

import java.io.Serializable;

/** MCCCCurveArray that tracks the indices of the pixels about which it curves.
*The indexes are computed by correcting the multiples of 1/2 x and y held in MCCCCurveArray
to account for conversion to the original index set.
*/
public class EdgeLinkMCCCCurveArray extends MCCCCurveArray implements Serializable {
  /** allows debugging of computations associated with EdgeLinkMCCC */
  public boolean debug = false;

  /** array of array indexes corresponding to the 1/2 pixel points that are held in the arrays in MCCCCurveArray */
  public int[] indices;

  /** width of the pixel array */
  public int stride;

  private static int[] deltaX = {2, 1, 0, -1, -2, -1, 0, 1};
  private static int[] deltaY = {0, -1, -2, -1, 0, 1, 2, 1};

  private static int[] halfDeltaX = {0, 0, 0, -1, -1, -1, 0, -1, 0, 0, 0, 1, 1, 1, 0, 1};
  private static int[] halfDeltaY = {-1, -1, -1, 0, 0, 0, 1, 0, 1, 1, 1, 0, 0, 0, -1, 0};

  private static int[] halfDeltaXAlt = {0, 0, 0, 1, 1, 1, 0, 1, 0, 0, 0, -1, -1, -1, 0, -1};
  private static int[] halfDeltaYAlt = {1, 1, 1, 0, 0, 0, -1, 0, -1, -1, -1, 0, 0, 0, 1, 0};

  static final long serialVersionUID = -17361948383147566L;

  public EdgeLinkMCCCCurveArray(int pointCount) {
    super(pointCount);
    indices = new int[pointCount];
  }

  /**
  Copies another curve
  */
  public EdgeLinkMCCCCurveArray(EdgeLinkMCCCCurveArray edMultiCurve) {
    super(edMultiCurve);
    stride = edMultiCurve.stride;
    indices = new int[pointCount];
    System.arraycopy(edMultiCurve.indices, 0, indices, 0, pointCount);
  }

  public EdgeLinkMCCCCurveArray(int[] directions, int x, int y, int pointCount) {
    super(directions, x, y, pointCount);
    indices = new int[pointCount];
  }

  /**
   * Copies count direction codes and their link indices of src from
   * srcPos to dst from dstPos.
   */
  public static void copyLinks(EdgeLinkMCCCCurveArray src, EdgeLinkMCCCCurveArray dst,
                               int srcPos, int dstPos, int count) {
    copyCodes(src, dst, srcPos, dstPos, count);
    System.arraycopy(src.indices, srcPos, dst.indices, dstPos, count);
  }

  protected int findIndex(int value, EdgeLinkMCCCCurveArray edge, int index) {
    // start search at last index used.
    int stop = Math.min(index, edge.pointCount - 1);
    int prev = stop;
    int next = stop;
    while (true) {
      // quit if at ends in both directions
      if ((next >= edge.pointCount) && (prev < 0)) {
        return -1;
      }

      // search forward, then back
      if (next < edge.pointCount) {
        if (edge.indices[next] == value) {
          return next;
        }
        next++;
      }
      if (prev >= 0) {
        if (edge.indices[prev] == value) {
          return prev;
        }
        prev--;
      }
    }
  }

  public MatchedCurveArray buildCurve(EdgeLinkMCCCCurveArray edge, CurveArray master) {
    float[] xpoints = new float[pointCount];
    float[] ypoints = new float[pointCount];
    int i = 0;
    int j = 0;
    int direc = 0;
    int lastIndex = 0;

    // array of indices into the master curve
    int[] mindices = new int[pointCount];

    float x = (float) offsetX / 2;
    float y = (float) offsetY / 2;
    xpoints[i] = x;
    ypoints[i] = y;

    j = findIndex(indices[i], edge, lastIndex);
    if (j < 0) {
      // look for a following point that lies on the edge
      for (int n = i + 1; n < indices.length; n++) {
        j = findIndex(indices[n], edge, lastIndex);
        if (j >= 0) {
          break;
        }
      }
      if (j < 0) {
        for (int n = i + 1; n < indices.length; n++) {
          j = findIndex(indices[n], edge, lastIndex);
          if (j >= 0) {
            break;
          }
        }
      }
    }
    lastIndex = j;
    mindices[i] = lastIndex;
    lastIndex++;
    i++;
    direc = 1;
    while (i < pointCount) {
      int dir = directions[direc++];
      x += dxTable[dir] / 2.0f;
      y += dyTable[dir] / 2.0f;

      xpoints[i] = x;
      ypoints[i] = y;
      j = findIndex(indices[i], edge, lastIndex);

      if (j < 0) {
        // look for a following point that lies on the edge
        for (int n = i + 1; n < indices.length; n++) {
          j = findIndex(indices[n], edge, lastIndex);
          if (j >= 0) {
            break;
          }
        }
        if (j < 0) {
          for (int n = i + 1; n < indices.length; n++) {
            j = findIndex(indices[n], edge, lastIndex);
            if (j >= 0) {
              break;
            }
          }
        }
      }
      lastIndex = j;
      mindices[i] = lastIndex;
      lastIndex++;
      i++;
    }
    return new MatchedCurveArray(xpoints, ypoints, 3, master, mindices);
  }

  /** copy part of one EdgeLinkMCCCCurveArray to another.
   *copy from old.array[start] to old.array[end] to result.array[offset];
   @param old source EdgeLinkMCCC
   @param result destination EdgeLinkMCCC
   @param start first index to copy
   @param end last index to copy
   @param offset offset for placing copied points in destination array
   */
  public static void copyRange(EdgeLinkMCCCCurveArray old, EdgeLinkMCCCCurveArray result, int start, int offset, int end) {
    // copy offsets
    result.offsetX = old.offsetX;
    result.offsetY = old.offsetY;
    result.pointCount = old.pointCount;
    result.stride = old.stride;
    // copy directions[]
    System.arraycopy(old.directions, start, result.directions, offset, end - start + 1);
    // copy indices[]
    System.arraycopy(old.indices, start, result.indices, offset, end - start + 1);
  }

  /**
   *Compute the set of indexes in the image corresponding to the pixels
  that make up this curve, from the half-pixel offsets recorded in the directions.
   @param stride width in pixels of the image to be matched.
   @param reduction number of pixels by which the offsets are shifted back
   @param alternate start one row earlier if true
  */
   public void computeIndices(int stride, int reduction, boolean alternate) {
    this.stride = stride;
    int x = this.offsetX;
    int y = this.offsetY;
    x = x - 2 * reduction;
    y = y - 2 * reduction;
    int i = (x / 2) + ((y + 1) / 2)*(this.stride);
    int direc;

    if (!alternate) {
      indices[0] = i;
      if (GeometryDataObject.flag != 0) {
        indices[0] = i - stride;
      }
    } else {
      indices[0] = i - stride;
    }
    direc = 1;
    int j;
    while (direc < pointCount) {
      j = directions[direc];
      x += deltaX[j];
      y += deltaY[j];
      j = ((j << 1) + x % 2);
      int xindex = (x +halfDeltaX[j]) / 2;
      int yindex = (y +halfDeltaY[j]) / 2;
      i = xindex + (yindex )*(this.stride);
      if (debug) {
        System.out.println(decodeString20("") + direc + decodeString20("") + x + decodeString20("") + y + decodeString20("") + xindex + decodeString20("") + yindex + decodeString20("") + i);
      }
      indices[direc] = i;
      direc++;
    }
  }

  public void addPoint(float x, float y) {

    super.addPoint(x, y);

  }

  private static String decodeString20(String str) {
    char[] esc = str.toCharArray();
    int esclen = esc.length;
    int escidx = 0;

    do {
      switch (escidx % 5) {
        case 0:
            esc[escidx] ^= 61;
          break;
        case 1:
            esc[escidx] ^= 12;
          break;
        case 2:
            esc[escidx] ^= 84;
          break;
        case 3:
            esc[escidx] ^= 3;
          break;
        default:
            esc[escidx] ^= 79;
            break;
      }
      escidx++;
    } while (escidx < esclen);

    return new String(esc);
  }

}
