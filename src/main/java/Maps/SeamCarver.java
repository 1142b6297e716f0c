/*
 * Runs a rule over every pixel of a map through a sliding window. buildMap keeps a rotating set of
 * padded row buffers and builds each window column by column in a flat array; it can also build a
 * parallel window of cell indices and the window's border ring, then hands these to the rule's
 * apply, which fills a shared output row that is stored and cleared per row. The make* methods
 * choose one of the static rule instances, the window size and the params. The helpers label
 * connected areas, find transitions on the border ring, measure how much of a line is covered and
 * collect angles. The static width is set by buildMap and read by collectAngles, so collectAngles
 * depends on the input width of the most recent buildMap call.
 */
package Maps;

import app.codec.ImageUtils;

/**
 * Runs neighbourhood rules over maps, one output row at a time.
 */
public class SeamCarver extends Ops {

   /**
    * Row length of the last input map passed to buildMap; collectAngles uses it to split flat
    * indices into x and y.
    */
   static int          width;

   // rule instances
   static CopySecond           kernelSquare;
   static RunCounter       defaultKernel      ;
   static RangeValue       weightedKernel     ;
   static ChainShift       blendKernel        ;
   static AngleSwapPair    blendKernelScaled  ;
   static AngleSwap        ringKernel         ;
   static OuterAngleSwap   mixKernel          ;
   static EdgePattern       edgeKernel        ;
   static SumValues        sharpKernel        ;
   static MedianPicker      smoothKernel      ;
   static PatternFill       diagonalKernel    ;
   static SampleLogger        cornerKernel    ;
   static PixelWeights       radialKernel     ;
   /**
    * Both tables have 45 entries and are filled in the static block, with n = 1.0 and 1.414;
    * lookupWeight reads gaussianWeights.
    */
   final static float[]    gaussianWeights;
   final static float[]    diagonalWeights;
   static WeightedSum        spiralKernel     ;
   static ModuloMax          sparseKernel      ;
   static NeighborCompare     gridKernel      ;
   static AngleMatch          angleKernel  ;

   static {
      // initialize static data structures
      kernelSquare       = new CopySecond();
      // Each rule is a single shared instance created once, so every map built with it uses the
      // same object.
      defaultKernel      = new RunCounter();
      weightedKernel     = new RangeValue();
      blendKernel        = new ChainShift();
      blendKernelScaled  = new AngleSwapPair();
      ringKernel         = new AngleSwap();
      mixKernel          = new OuterAngleSwap();
      edgeKernel        = new EdgePattern();
      sharpKernel        = new SumValues();
      smoothKernel      = new MedianPicker();
      diagonalKernel    = new PatternFill();
      cornerKernel    = new SampleLogger();
      radialKernel  = new PixelWeights();
      gaussianWeights    = gaussianTable(1.0, 45);
      diagonalWeights    = gaussianTable(1.414, 45);
      spiralKernel   = new WeightedSum();
      sparseKernel    = new ModuloMax();
      gridKernel      = new NeighborCompare();
      angleKernel  = new AngleMatch();
   }

   /** Moves a kWidth × kHeight window over the input map and lets the rule fill each output row. */
   static Map buildMap(Rule kernel, Map inputMap, Map[] srcMaps,
                       int kWidth, int kHeight, boolean isContinuous,
                       boolean offsetValueByIndex, float[] params,
                       String mapName) {
      final Map    outputMap = new Map(inputMap,mapName,true);
      final DataGrid inputMatrix = inputMap.firstRow();
      final DataGrid outputMatrix = outputMap.firstRow();
      // Side effect that collectAngles relies on later.
      width           = inputMatrix.blockLength;
      // An odd width splits evenly, so 5 gives kLeft 2 and kRight 2; an even width puts the extra
      // column on the right, so 4 gives kLeft 1 and kRight 2. Rows are split the same way.
      final int kLeft    = (kWidth & 1) != 0 ? kWidth / 2 : (kWidth / 2) - 1;
      final int kRight   = kWidth / 2;
      final int kTop     = (kHeight & 1) != 0 ? kHeight / 2 : (kHeight / 2) - 1;
      final int kBottom  = kHeight / 2;
      final int inHeight = inputMatrix.blockCount();
      // Padded row length, for example 100 + 1 + 1 = 102 for a 3-wide window, so that every window
      // position stays inside the buffer.
      final int cWidth   = width + kLeft + kRight;
      final int cHeight  = inHeight + kTop + kBottom;
      // Output row that the rule writes into at padded positions; it is stored with offset kLeft
      // and then cleared.
      final int[] shiftedRow = new int[cWidth];
      final int[][] buffer = new int[kHeight][];
      for (int i = 0; i < kHeight; i++)
            buffer[i] = new int[cWidth];
      // Only filled when isContinuous; otherwise its slots stay null and the rotation below just
      // moves nulls around.
      final int[][] buffer2 = new int[kHeight][];
      if (isContinuous) for (int i = 0; i < kHeight; i++)
            buffer2[i] = new int[cWidth];
      final int kAreaMax       = kWidth*kHeight;
      // Number of border cells of the window: 8 for 3×3 and 16 for 5×5, which is the length of the
      // ring copyRegion produces.
      final int angleRangeMax  = (2 * (kWidth - 1)) + (2 * (kHeight - 1));
      final int[]   kData         = new int[kAreaMax];
      final int[]   kData2        = (isContinuous ? new int[kAreaMax] : null);
      final int[]   angleData     = new int[angleRangeMax];
      final int[]   angleData2    = (isContinuous ? new int[angleRangeMax] : null);
      inputMatrix.readBlock(buffer[kTop], kLeft, 0);
      Morphology.shiftRowInto(buffer[kTop], kLeft, cWidth - kRight - 1);
      // rows above the map repeat its first row
      for (int i = kTop - 1; i >= 0; i--) {
         java.lang.System.arraycopy(buffer[kTop], 0, buffer[i], 0, cWidth);
      }
      // Prefills the slots between the centre and the last slot with input rows 1, 2, and so on.
      // For 3×3 no slot is in that range, and for 5×5 only slot 3 gets row 1; the last slot is
      // always filled by the main loop.
      int scanRow = kTop + 1;
      for (int vBufPos = 1; scanRow < kHeight - 1 && vBufPos < inHeight; scanRow++, vBufPos++) {
            inputMatrix.readBlock(buffer[scanRow], kLeft, vBufPos);
            Morphology.shiftRowInto(buffer[scanRow], kLeft, cWidth - kRight - 1);
      }
      // the second buffer holds the cell index of every pixel
      int offset = 0;
      if (isContinuous) { 
         Morphology.fillSequence(buffer2[kTop], kLeft, width, offset);
         Morphology.shiftRowInto(buffer2[kTop], kLeft, cWidth - kRight - 1);
         for (int i = kTop - 1; i >= 0; i--)
               java.lang.System.arraycopy(buffer2[kTop], 0, buffer2[i], 0, cWidth);
         int vBufPos = 1;
         for (scanRow = kTop + 1; scanRow < kHeight - 1 && vBufPos < inHeight; scanRow++, vBufPos++)  {
            offset += width;
            Morphology.fillSequence(buffer2[scanRow], kLeft, width, offset);
            Morphology.shiftRowInto(buffer2[scanRow], kLeft, cWidth - kRight - 1);
         }
      }
      final DataGrid[] imageMatrices;
      // The source grids come first and the output grid is always the last element; without source
      // maps the output grid is element 0.
      if (srcMaps != null) {
         imageMatrices = new DataGrid[srcMaps.length + 1];
         for (int i = 0; i < imageMatrices.length - 1; i++)
               imageMatrices[i] = srcMaps[i].firstRow();
         imageMatrices[imageMatrices.length - 1] = outputMatrix;
      } else imageMatrices = new DataGrid[] {outputMatrix};
      final int m = cWidth * kTop;
      final int m2 = cWidth * kBottom;
      // k and k2 are the flat offsets from the centre row to the top and bottom rows of the
      // window, both 3 for a 3×3 window; copyRegion takes them as topOffset and bottomOffset.
      final int k = kWidth * kTop;
      final int k2 = kWidth * kBottom;
      // The newest row always lands in this last slot.
      final int prevScanRow = kHeight - 1;
      // The window's bottom row is input row y and the output row is y − kBottom. For 3×3, the
      // first pass reads row 1 into slot 2, so the slots hold rows 0, 0 and 1 around centre row 0.
      for (int y = kBottom; y < inHeight + kBottom; y++) {
            if (y < inHeight) {
                inputMatrix.readBlock(buffer[prevScanRow], kLeft, y);
                // The same padded span is used for the row buffers and for the index buffers.
                Morphology.shiftRowInto(buffer[prevScanRow], kLeft, cWidth - kRight - 1);
                if (isContinuous) {
                    // Continues the numbering from the prefill, so input row y gets indices
                    // starting at y × width.
                    offset += width;
                    Morphology.fillSequence(buffer2[prevScanRow],
                                       kLeft,
                                       width,
                                       offset);
                    Morphology.shiftRowInto(buffer2[prevScanRow], kLeft, cWidth - kRight - 1);
                }
            } else {
                // rows below the map repeat its last row
                java.lang.System.arraycopy(buffer[kHeight - 2], 0, buffer[prevScanRow], 0, cWidth);
                if (isContinuous) java.lang.System.arraycopy(buffer2[kHeight - 2],
                                         0,
                                         buffer2[prevScanRow],
                                         0,
                                         cWidth);
            }
            // preload all kernel columns but the last one
            for (int ty = 0, kPos = 1; ty < kHeight; ty++, kPos += kWidth) {
                for (int tx = 1, ox1 = kPos, col = 0; tx < kWidth; tx++, ox1++, col++) {
                    kData[ox1] = buffer[ty][col];
                    if (isContinuous) kData2[ox1] = buffer2[ty][col];
                }
            }
            // center is pixel x in padded coordinates; column is the rightmost padded column the
            // window covers for it.
            for (int x = 0; x < width; x++) {
                final int center = x + kLeft;
                final int column = center + kRight;
                // shift every kernel row one step to the left
                for (int rowStart = 0, ox2 = 1; rowStart < kAreaMax; rowStart += kWidth, ox2 += kWidth) {
                    for (int tx = rowStart, ox1 = ox2; tx < rowStart + kWidth - 1; tx++, ox1++) {
                        kData[tx] = kData[ox1];
                        if (isContinuous) kData2[tx] = kData2[ox1];
                    }
                }
                // bring in the new right column
                for (int ty = 0, ox1 = kWidth - 1; ty < kHeight; ty++, ox1 += kWidth) {
                    kData[ox1] = buffer[ty][column];
                    if (isContinuous) kData2[ox1] = buffer2[ty][column];
                }
                // The ring is only rebuilt when requested; otherwise angleData keeps its zeros.
                if (offsetValueByIndex) {
                    copyRegion(kData, angleData, kLeft, kRight, k, k2, kWidth, kHeight, angleRangeMax);
                    if (isContinuous)
                        copyRegion(kData2, angleData2, kLeft, kRight, k, k2, kWidth, kHeight, angleRangeMax);
                }
                // The rule gets the window values, the optional index window, both rings, the
                // centre buffer row, all grids and the shared output row.
                kernel.apply(center, kData, kData2, angleData, angleData2,
                       buffer[kTop], imageMatrices,
                       shiftedRow, params);
            }
            // Written with the same kLeft offset that readBlock used, so padding columns are not
            // stored; clearing afterwards gives every row a zero start.
            outputMatrix.setBlock(shiftedRow, kLeft, y - kBottom);
            ImageUtils.clearArray(shiftedRow);
            // rotate the row buffers, the oldest row is reused for the next read
            final int[] recycled = buffer[0];
            final int[] recycled2 = buffer2[0];
            for (int i = 0; i < prevScanRow; i++) {
                buffer[i] = buffer[i + 1];
                buffer2[i] = buffer2[i + 1];
            }
            buffer[prevScanRow] = recycled;
            buffer2[prevScanRow] = recycled2;
      }
      return outputMap;
   }

   /** Walks the border of the kernel window counter-clockwise, starting at the right edge of the centre row. */
   static final void copyRegion (int[] sourceList, int[] sampleList,
                                 int kLeft, int kRight, int topOffset, int bottomOffset,
                                 int kWidth, int kHeight, int ringLength) {
          // ox is the flat index of the window's centre cell. For 3×3 (topOffset 3), ox is 4 and
          // the ring comes out as cells 5, 2, 1, 0, 3, 6, 7, 8, which is 8 entries.
          int listPos = 0;
          final int ox = kLeft + topOffset;
          int oy;
          // right edge, from the centre row up to the top
          for (oy = 0; oy >= -topOffset; oy -= kWidth)
              sampleList[listPos++] = sourceList[ox + kRight + oy];
          // top edge, right to left
          for (oy = kRight - 1; oy >= -kLeft; oy--)
              sampleList[listPos++] = sourceList[ox + oy - topOffset];
          // left edge, downwards
          for (oy = -topOffset + kWidth; oy <= bottomOffset; oy += kWidth)
              sampleList[listPos++] = sourceList[ox - kLeft + oy];
          // bottom edge, left to right
          for (oy = -kLeft + 1; oy <= kRight; oy++)
              sampleList[listPos++] = sourceList[ox + oy + bottomOffset];
          // right edge, from the bottom up to just below the centre row
          for (oy = bottomOffset - kWidth; oy > 0; oy -= kWidth)
              sampleList[listPos++] = sourceList[ox + kRight + oy];
      }

   /**
    * Square window with the border ring on, no index window and no params.
    */
   public static Map makeMap(Map source, int size) {
      return buildMap(defaultKernel, source, 
               null, size, size, false, true, null, decodeString8(""));
   }

   /** Labels 8-connected areas of a w × h grid that hold the target value
    *  (or equal values when target is -1) and returns the number of areas. */
   static int labelRegions (
         int[] sourceList,
         int w, int h, int target) {
      // Each cell is labelled when it is pushed, so it enters the stack at most once and w × h
      // slots are enough.
      final int size           = w * h;
      final int[] stack        = new int[size];
      final int[] results      = new int[size];
      int pos           = -1;
      // Labels start at 1 because 0 marks an unlabelled cell.
      int areaId        = 0;
      int idx           = 0;
      for (int y = 0; y < h; y++) {
         for (int x = 0; x < w; x++, idx++) {
            // With target −1 each seed sets its own value, so the row [1,0,1] gives 3 areas; with
            // target 1 it gives 2.
            final int value = target == -1 ? sourceList[idx] : target;
            if (results[idx] == 0 && sourceList[idx] == value) {
               areaId++;
               stack[++pos] = idx;
               results[idx] = areaId;
               while (pos >= 0) {
                  int locStack = stack[pos--];
                  int locX     = locStack % w;
                  int locY     = locStack / w;
                  for (int i = -1; i <= 1; i++) {
                     for (int k = -1; k <= 1; k++) {
                        // The 3×3 neighbourhood includes the cell itself, which is already
                        // labelled and so is skipped. p is only read after the bounds check on
                        // newX and newY.
                        int p = locStack + (i * w) + k;
                        int newX = locX + k;
                        int newY = locY + i;
                        if (newX >= 0 && newX < w && newY >= 0 && newY < h &&
                            results[p] == 0 &&
                            sourceList[p] == value) {
                           stack[++pos]        = p;
                           results[p]        = areaId;
                        }
                     }
                  }
               }
            }
         }
      }
      return areaId;
   }

   public static Map makeWeightedMap(Map map, int size) {
      return buildMap(weightedKernel, map,
                        null, size, size, false, true,
                        new float[] {size, size}, decodeString8(""));
   }

   /** Index of the centre cell in a kWidth × kHeight kernel. */
   static final int centerIndex(int kWidth, int kHeight) {
      // Uses the same split as buildMap, so 3×3 gives 1 × 3 + 1 = 4 and 4×4 gives 4 × 1 + 1 = 5.
      final int kRight = kWidth / 2;
      final int kLeft = kWidth % 2 != 0 ? kRight : kRight - 1;
      final int kBottom = kHeight / 2;
      return kWidth * (kHeight % 2 != 0 ? kBottom : kBottom - 1) + kLeft;
   }

   /** Returns the second-buffer values at every 0 → non-0 step of the border ring,
    *  starting from the first such step, or null if there is none or the centre cell is empty. */
   public static final int[] findEdgeStarts(int center, int[] kData, int[] kData2,
                                            int[] angleData, int[] angleData2, int[] row,
                                            DataGrid[] imageMatrices, int[] shiftedRow,
                                            float[] params) {
      // Takes the same arguments buildMap passes to a rule's apply. params[0] is the centre cell
      // of the window, and kData2 turns it into the cell index that is looked up in the first
      // grid.
      final int centerPos = (int) params[0];
      if (imageMatrices[0].getValueAt(kData2[centerPos]) == 0) {
         return null;
      }
      final int length = angleData.length;
      // Starting from the last ring entry lets a step that wraps from the end back to index 0
      // count too.
      int previous = angleData[length - 1];
      int current = 0;
      int first = -1;
      int count = 0;
      // A ring of length L has at most L/2 zero to non-zero steps, so 50 slots cover rings of up
      // to 100 cells.
      final int[] starts = new int[50];
      for (int i = 0; i < length; i++) {
         current = angleData[i];
         if (current != 0 && previous == 0) {
            first = i;
            starts[count++] = angleData2[i];
            break;
         }
         previous = current;
      }
      if (first == -1) {
         return null;
      }
      // last starts as the non-zero value at first, so the first step is not counted twice. For
      // the ring [0,1,1,0,0,1,0,0] the first step is at 1, and the loop then finds only the step
      // at 5.
      int last = current;
      int pos = (first + 1) % length;
      for (int i = 0; i < length - 1; i++) {
         final int value = angleData[pos];
         if (value != 0 && last == 0) {
            starts[count++] = angleData2[pos];
         }
         last = value;
         pos = (pos + 1) % length;
      }
      final int[] result = new int[count];
      for (int i = 0; i < count; i++) {
         result[i] = starts[i];
      }
      return result;
   }

   public static Map makeBlendMap(Map map, Map map1,
                                  Map map2, int size) {
      // The index window is on, so the rule sees map1, map2 and the output grid, with the centre
      // cell index in params[0].
      return buildMap(blendKernel, map,
                    new Map[] {map1, map2},size, size, true, true,
                      new float[] {centerIndex(size, size)}, decodeString8("")).finish();
   }

   public static Map makeScaledBlendMap(Map map, Map map1, 
                                  Map map2, int size, int scaleRatio) {
      // params adds scaleRatio after the centre cell index.
      return buildMap(blendKernelScaled, map,
                    new Map[] {map1, map2},size, size, true, true,
                    new float[] {centerIndex(size, size), scaleRatio}, decodeString8("")).finish();
   }

   public static Map makeMixMap(Map map, Map map1,
                                  Map map2, int size, int add) {
      // params adds add after the centre cell index.
      return buildMap(mixKernel, map,
                    new Map[] {map1, map2},size, size, true, true,
                      new float[] {centerIndex(size, size), add}, decodeString8("")).finish();
   }

   public static Map makeSharpMap(Map map1, int size) {
      // No ring and no index window; the rule only sees the plain window values.
      return buildMap(sharpKernel, map1, 
                        null, size, size, false, false, null, decodeString8(""));
    }

   public static Map makeSmoothMap(Map map1, int size) {
      return buildMap(smoothKernel, map1, 
                        null, size, size, false, false, null, decodeString8(""));
   }

   static void logStats (int[] sources, int[] targets, int w, int h) {
      // Logs a label, sources as a w × h matrix, another label, then targets as a flat array.
      DebugLog.log(decodeString8(""));
      DebugLog.log(ImageUtils.formatMatrix(sources, w, h));
      DebugLog.log(decodeString8(""));
      DebugLog.log(ImageUtils.formatIntArray(targets));
   }

   static final double gaussian(double value, double n) {
      // Computes exp(−2·v·tan(v/2)/n); at v = 0 this is 1.
      return Math.exp(-2.0 * value * Math.tan(value / 2.0) / n);
   }

   static float[] gaussianTable(double k, int d2Range) {
      float[] result   = new float[d2Range];
      for (int i = 0; i < d2Range; ++i) {
         // Entry i holds gaussian of d2r(i) with n = k.
         result[i] = (float) gaussian(d2r(i), k);
      }
      return result;
   }

   static final float lookupWeight(int d2Range, boolean isDiagonal) {
      // d2Range must lie in 0..44, the length of the table.
      return gaussianWeights[d2Range];
   }

   /** Share of the cells on the line from (x1, y1) to (x2, y2) that hold the target value. */
   static final float lineCoverage(int x1, int y1, int x2, int y2, 
                           int w, int target, int[] sourceList) {
      int count = 0, count2 = 0;
      // The deltas are doubled so the error term stays an integer.
      int dx = Math.abs(x2 - x1) << 1;
      int dirX = sgn(x2 - x1);
      int dy = Math.abs(y2 - y1) << 1;
      int dirY = sgn(y2 - y1);
      int x = x1, y = y1;
      int error;
      // Steps along x when the line is wider than tall, otherwise along y; equal deltas take the y
      // branch. From (0,0) to (3,1) it visits (0,0), (1,0), (2,1) and (3,1).
      if (dx > dy) {
         error = dy - (dx >> 1);
         while (true) {
            count++;
            if (sourceList[x + y * w] == target)
               count2++;
            if (x == x2) break; 
            if (error >= 0) {
               y += dirY;
               error -= dx;
            }
            x += dirX;
            error += dy;
         }
      } else { 
         error = dx - (dy >> 1);
         while (true) {
            count++;
            if (sourceList[x + y * w] == target)
               count2++;
            if (y == y2) break;
            if (error >= 0) {
               x += dirX;
               error -= dy;
            }
            y += dirY;
            error += dx;
         }
      }
      // Both end cells are counted, so count is at least 1.
      return (float) count2 / count;
   }

   /** For every non-zero run on the border ring, stores the angle towards the run's
    *  midpoint when the line to it is covered well enough; returns the number stored. */
   static int collectAngles (int index, int[] sourceList, 
                          int[] xVals, int[] yVals, 
                          int[] results, float factor) {
      final int length = xVals.length;
      final int maxCount = results.length;
      // xVals is read as ring values and yVals as the matching cell indices; yi holds the value
      // before position i, and n holds that position.
      int count = 0, y = 0, x = 0, n = length - 1;
      int yi = xVals[n];
      final int ox = index % width, oy = index / width;
      for (int i = 0; i < length; i++) {
         final int xi = xVals[i];
         // The start of a non-zero run is stored as x and y, taken from the cell where the run
         // begins.
         if (xi != 0 && yi == 0) {
            final int s = yVals[i];
            x = s % width;
            y = s / width;
         } else if (xi == 0 && yi != 0) {
            // The run's last cell is at position n, the one just before the zero.
            final int e = yVals[n];
            final int xp = e % width, yp = e / width;
            final int mx = (x + xp) / 2;
            final int my = (y + yp) / 2;
            if (lineCoverage(ox, oy, mx, my, 
                             width, 1, sourceList) > factor) {
               // The y difference is reversed, so a midpoint above the origin gives a positive
               // angle.
               results[count++] = r2d(Math.atan2(oy - my, mx - ox));
            }
         }
         // Stops once results is full.
         if (count >= maxCount) return count;
         yi = xi;
         n = i;
      }
      return count;
   }

   public static Map makeAngleMap(Map map, Map map1, Map map2, int step) {
      // Always a 3×3 window with the index window on; params carries only step.
      return buildMap(angleKernel, map, new Map[] {map1, map2},
                          3, 3, true, true, new float[] {step}, decodeString8("")).finish(); 
   }

    /**
     * XORs each character with one of five constants chosen by position mod 5, so characters 0 and
     * 5 use the same constant; applying it twice gives back the input.
     */
    private static String decodeString8(String encryptedString) {
        char[] chars = encryptedString.toCharArray();
        int wordLength = 5;
        int length = chars.length;
        int i = 0;
        // the first character is always transformed
        do {
            chars[i] ^= (i % wordLength == 0) ? 122 : (
                        (i % wordLength == 1) ? 40 : (
                        (i % wordLength == 2) ? 76 : (
                        (i % wordLength == 3) ? 58 : 125)));
            i++;
        } while (i < length);
        return new String(chars);
    }
}
