package com.cymelia.parc.pda.math;

import com.cymelia.parc.pda.core.Flags;
import com.cymelia.parc.pda.util.Logger;

public class SignalOps {
  // Used by smooth -------------------------------
  private static int bufferSize = 1000;
  private static float[] buffer = new float[bufferSize];
  // Convolution kernels and temporary space
  private static int workSize = 1000;
  private static float[] workBuffer = new float[workSize];
  static int cacheCount = 0;
  static float[] cacheKeys = new float[100];
  static float[][] cacheValues = new float[100][];

  public static void printFloats(float[] sample) {
    printFloatRange(sample, 0, sample.length - 1);
  }
  
  public static void printFloatRange(float[] sample, int start, int end) {
    for (int i = start; i <= end; i++) 
      Logger.write(" " + sample[i]);
    Logger.write("\n");
    System.out.flush();
  }

  public static void printInts(int[] sample) {
    printIntRange(sample, 0, sample.length - 1);
  }
  
  public static void printIntRange(int[] sample, int start, int end) {
    for (int i = start; i <= end; i++) 
      Logger.write(" " + sample[i]);
    Logger.write("\n");
    System.out.flush();
  }

  public static float findMaxIndex(float[] sample, int end, int[] a) {
    float max = -90000000;
    int maxIndex = 0;
    for (int i = 0; i < end; i++)
      if (sample[i] > max) {
        max = sample[i];
        maxIndex = i;
      }
    a[0] = maxIndex;
    return max;
  }

  public static float[] findMinMax(float[] sample, int end) {
    int[] a = new int[2];
    return findMinMaxRange(sample, end, a);
  }

  public static float[] findMinMaxAll(float[] sample) {
    int[] a = new int[2];
    return findMinMaxRange(sample, sample.length, a);
  }

  public static float[] findMinMaxRange(float[] sample, int end, int[] minMaxIndices) {
    float max = -90000000;
    float min = 90000000;
    int maxIndex = 0;
    int minIndex = 0;
    for (int i = 0; i < end; i++) {
      if (sample[i] > max) {
        max = sample[i];
        maxIndex = i;
      }
      if (sample[i] < min) {
        min = sample[i];
        minIndex = i;
      }
    }
    minMaxIndices[0] = minIndex;
    minMaxIndices[1] = maxIndex;
    float[] minmax = new float[2];
    minmax[0] = min;
    minmax[1] = max;
    return minmax;
  }

  /**
   * Find indices and values of the min and max elements
   */
  public static int[] findMinMaxIndices(int[] sample, int end, int[] minMaxIndices) {
    return findMinMaxIndicesRange(sample, 0, sample.length - 1, minMaxIndices);
  }

  /**
   * Find indices and values of the min and max elements
   */
  public static int[] findMinMaxIndicesRange(int[] sample, int start, int end, int[] minMaxIndices) {
    int max = -90000000;
    int min = 90000000;
    int maxIndex = 0;
    int minIndex = 0;
    for (int i = start; i <= end; i++) {
      if (sample[i] > max) {
        max = sample[i];
        maxIndex = i;
      }
      if (sample[i] < min) {
        min = sample[i];
        minIndex = i;
      }
    }
    minMaxIndices[0] = minIndex;
    minMaxIndices[1] = maxIndex;
    int[] minmax = new int[2];
    minmax[0] = min;
    minmax[1] = max;
    return minmax;
  }

  public static int[] reverse(int[] source) {
    int length = source.length;
    int[] a = new int[length];
    for (int i = 0, j = length - 1; i < length; i++, j--) {
      a[j] = source[i];
    }
    return a;
  }

  /**
   * Sum of the elements from firstIndex to lastIndex, inclusive.
   */
  public static int sumInts(int[] sample, int firstIndex, int lastIndex) {
    int sum = 0;
    for (int i = firstIndex; i <= lastIndex; i++) {
      sum += sample[i];
    }
    return sum;
  }

  public static float sumFloats(float[] sample, int firstIndex, int lastIndex) {
    float sum = 0;
    for (int i = firstIndex; i <= lastIndex; i++) {
      sum += sample[i];
    }
    return sum;
  }

  public static boolean normalize(float[] sample) {
    return normalizeSum(sample, 1.0f);
  }

  public static boolean normalizeInto(float[] sample, float[] a) {
    return normalizeSumInto(sample, a, 1.0f);
  }

  public static boolean normalizeSum(float[] sample, float desiredSum) {
    return normalizeSumRange(sample, desiredSum, 0, sample.length - 1);
  }

  public static boolean normalizeSumInto(float[] sample, float[] a, float desiredSum) {
    return normalizeSumRangeInto(sample, a, desiredSum, 0, sample.length - 1);
  }

  public static boolean normalizeSumRange(float[] sample, float desiredSum, int start, int end) {
    float sum = sumFloats(sample, start, end);
    if (sum == 0) return false;
    float scale = desiredSum / sum;
    for (int i = start; i <= end; i++) {
      sample[i] *= scale;
    }
    return true;
  }

  public static boolean normalizeSumRangeInto(float[] sample, float[] a, float desiredSum, int start, int end) {
    float sum = sumFloats(sample, start, end);
    if (sum == 0) return false;
    float scale = desiredSum / sum;
    for (int i = start; i <= end; i++) {
      a[i] = sample[i] * scale;
    }
    return true;
  }

  public static void accumulate(float[] signal, float[] result) {
    int length = FloatMath.min(signal.length, result.length);
    for (int i = 0; i < length; i++) result[i] += signal[i];
  }

  public static void scale(float[] sample, float scale) {
    for (int i = 0, len = sample.length; i < len; i++) sample[i] = scale * sample[i];
  }

  public static void clear(float[] sample) {
    fill(sample, 0.0f);
  }

  public static void fill(float[] sample, float value) {
    fillRange(sample, value, 0, sample.length - 1);
  }

  public static void fillRange(float[] sample, float value, int start, int end) {
    for (int i = start; i <= end; i++) sample[i] = value;
  }

  public static void averageAdjacent(int[] ints) {
    for (int i = 0, len = ints.length; i < len - 1; i++) ints[i] = (ints[i] + ints[i + 1]) / 2;
  }

  /**
   * From the largest element onwards, returns the index j that minimizes
   * data[j] * (first nonzero index from the end / largest value) + j.
   */
  public static int findBestIndex(int[] data) {
    int length = data.length;
    int maxValue = 0;
    int bestIndex = 0;
    int minIndex = 0;
    int first = -1;
    for (int j = length - 1; j >= 0; j--) {
      if (data[j] != 0 && first == (-1)) first = j;
      if (data[j] > maxValue) {
        maxValue = data[j];
        minIndex = j;
      }
    }
    float bestScore = maxValue;
    float maxWeight = (first / (float) maxValue);
    for (int j = minIndex; j < length; j++) {
      float score = data[j] * maxWeight + j;
      if (score < bestScore) {
        bestScore = score;
        bestIndex = j;
      }
    }
    return bestIndex;
  }

  public static int findWeightedPeak(int[] data, int start, int end, float weight) {
    int length = data.length;
    int maxValue = 0;
    int bestIndex = 0;
    int minIndex = 0;
    int first = -1;
    // first positive element in [start, end), or start if there is none
    int firstPositive = start;
    for (int j = start; j < end; j++) {
      if (data[j] > 0) {
        firstPositive = j;
        break;
      }
    }
    for (int j = end - 1; j >= firstPositive; j--) {
      if (data[j] != 0 && first == (-1)) first = j;
      if (data[j] > maxValue) {
        maxValue = data[j];
        minIndex = j;
      }
    }
    float bestScore = maxValue;
    for (int j = firstPositive; j < end; j++) {
      float score = data[j] * weight + j;
      if (score < bestScore) {
        bestScore = score;
        bestIndex = j;
      }
    }
    return bestIndex;
  }

  /** 
   *  Sub-sample position of the peak at ribIndex, from a parabola through it
   *  and its two neighbours; the array wraps around at both ends.
   */
  public static float interpolatePeak(float[] ribRates, int ribLength, int ribIndex) {
    float midX = ribIndex;
    float rateMid = ribRates[ribIndex];
    float leftX;
    float leftY;
    float rightX;
    float rightY;
    
    if (ribIndex == 0) {
      leftX = (-1);
      leftY = ribRates[ribLength - 1];
      if (FloatMath.enabled) {
        Flags.toggled = !Flags.toggled;
        leftX = (ribIndex - 1);
        leftY = ribRates[(ribIndex - 1)];
      }
    } else {
      leftX = (ribIndex - 1);
      leftY = ribRates[(ribIndex - 1)];
    }
  
    if (ribIndex == ribLength - 1) {
      rightX = ribLength;
      rightY = ribRates[0];
      if (FloatMath.enabled) {
        rightX = (ribIndex + 1);
        rightY = ribRates[(ribIndex + 1)];
      }  
    } else {
      rightX = (ribIndex + 1);
      rightY = ribRates[(ribIndex + 1)];
    }
  
    // Fit a parabola to the three points, and find the peak  
    float q = (rateMid - rightY) / (midX - rightX) - (rateMid - leftY) / (midX - leftX);
    q /= ((midX * midX - rightX * rightX) / (midX - rightX) 
        - (midX * midX - leftX * leftX) / (midX - leftX));
    float p = ((rateMid - leftY) / (midX - leftX) - q * (midX * midX - leftX * leftX) / (midX - leftX)) / (-2 * q);
  
    // Wrap the peak back into the range of the array
    if (p < 0) p += ribLength;
    if (p > ribLength) p -= ribLength;
    return p;
  }

  // *********************************************************************************
  // Smoothing ===========================================================================

  static synchronized void ensureCapacity(int n) {
    if (bufferSize >= n) return;
    if (n > 1000000) Logger.log(decode("") + n);
    buffer = new float[n];
    bufferSize = n;
  }

  /**
   * Smoothing of arrays of numbers, 
   * @param float[] signal The original signal, unchanged on output
   * @param float[] result Receives the smoothed signal
   * @param int size The number of elements in the original signal
   * @param float sigma The standard deviation for a Gaussian (specifies scale)
   * @param int method How the edges are handled: 0 symmetric (wrap-around),
   *        2 simple (truncated kernel) or 4 normalized (truncated, renormalized kernel)
   */
  public static synchronized void smooth(float[] signal, float[] result, int size, float sigma, int method) {
    int[] scratch1 = new int[1];
    float[] kernel = getKernel(sigma);
    int kernelSize = kernel.length;
    int halfSize = (kernelSize - 1) / 2;
    int endIndex = kernelSize - 1;
    ensureCapacity(size);

    if ((size / 2) > halfSize) {
      for (int i = halfSize, j = 0, k, m, maxIndex1 = size - halfSize; i < maxIndex1; i++, j++) {
        float sum = 0;
        for (k = j, m = 0; m < endIndex; k++, m++) sum += signal[k] * kernel[m];
        buffer[i] = sum;
      }
      if (method == 0) {
        convolveSymmetric(signal, buffer, size, kernel, halfSize);
      } else if (method == 2) {
        convolveSimple(signal, buffer, size, kernel, halfSize);
      } else if (method == 4) {
        convolveNormalized(signal, buffer, size, kernel, halfSize);
      } else Logger.log(decode("") + method + decode(""));
    }

    for (int i = 0; i < size; i++) result[i] = buffer[i];
  }

  /**
   * Smooth the edges of the source signal with kernel, wrapping around the ends
   * @param float[] source The original signal, unchanged on output
   * @param float[] dest The smoothed signal
   * @param int size The number of elements in the original signal
   * @param float[] kernel The kernel by convolution (normalized)
   */
  static synchronized void convolveSymmetric(float[] source, float[] dest, int size, float[] kernel, int radius) {
    int kernelSize = 2 * radius + 1;
    int size1 = kernelSize + radius - 1;
    if (workSize < size1) workBuffer = new float[workSize = size1];
    // end of the signal in front of its start
    for (int i = 0, j = size - radius; i < radius; i++, j++) {
      workBuffer[i] = source[j];
    }
    for (int i = radius, j = 0; i < size1; i++, j++) {
      workBuffer[i] = source[j];
    }
    // left edge
    for (int i = 0; i < radius; i++) {
      float sum = 0;
      for (int k = i, m = 0; m < kernelSize; k++, m++) sum += workBuffer[k] * kernel[m];
      dest[i] = sum;
    }
    // start of the signal after its end
    for (int i = 0, j = size - kernelSize + 1; j < size; i++, j++) {
      workBuffer[i] = source[j];
    }
    for (int i = size1 - radius, j = 0; i < size1; i++, j++) {
      workBuffer[i] = source[j];
    }
    // right edge
    for (int i = size - radius, j = 0; i < size; i++, j++) {
      float sum = 0;
      for (int k = j, m = 0; m < kernelSize; k++, m++) sum += workBuffer[k] * kernel[m];
      dest[i] = sum;
    }
    if (Flags.toggled) FloatMath.enabled = !FloatMath.enabled;
  }

  /**
   * Smooth the edges of the source signal with the truncated kernel,
   * rescaled by the part of the kernel that was used
   * @param float[] source The original signal, unchanged on output
   * @param float[] dest The smoothed signal
   * @param int size The number of elements in the original signal
   * @param float[] kernel The kernel by convolution (normalized)
   */
  static synchronized void convolveNormalized(float[] source, float[] dest, int size, float[] kernel, int radius) {
    float kernelSum = 0;
    int kernelSize = 2 * radius + 1;
    for (int i = 0; i < kernelSize; i++) kernelSum += kernel[i];
    for (int i = 0; i < radius; i++) {
      float weightedTotal = 0;
      float kernelTotal = 0;
      for (int j = 0, k = radius - i; k < kernelSize; j++, k++) {
        weightedTotal += source[j] * kernel[k];
        kernelTotal += kernel[k];
      }
      dest[i] = weightedTotal / (kernelTotal / kernelSum);
    }
    for (int i = size - radius; i < size; i++) {
      float weightedTotal = 0;
      float kernelTotal = 0;
      for (int j = i - radius, k = 0; j < size; j++, k++) {
        weightedTotal += source[j] * kernel[k];
        kernelTotal += kernel[k];
      }
      dest[i] = weightedTotal / (kernelTotal / kernelSum);
    }
  }

  /**
   * Smooth the edges of the source signal with the truncated kernel
   * @param float[] source The original signal, unchanged on output
   * @param float[] dest The smoothed signal
   * @param int size The number of elements in the original signal
   * @param float[] kernel The kernel by convolution (normalized)
   * Does not preserve total signal.
   */
  static synchronized void convolveSimple(float[] source, float[] dest, int size, float[] kernel, int radius) {
    int kernelSize = 2 * radius + 1;
    for (int i = 0; i < radius; i++) {
      float weightedTotal = 0;
      for (int j = 0, k = radius - i; k < kernelSize; j++, k++) {
        weightedTotal += source[j] * kernel[k];
      }
      dest[i] = weightedTotal;
    }
    for (int i = size - radius; i < size; i++) {
      float weightedTotal = 0;
      for (int j = i - radius, k = 0; j < size; j++, k++) {
        weightedTotal += source[j] * kernel[k];
      }
      dest[i] = weightedTotal;
    }
  }

  /**
   * Get a kernel for smoothing
   * Will return equivalent kernel for equivalent sigma
   */
  public static synchronized float[] getKernel(float sigma) {
    int halfSize;
    int size = FloatMath.min(1000, 1 + (int) (2.0f * FloatMath.floor(3.0f * sigma)));
    if(size==1000)Logger.log(decode("")+size+decode("")+sigma);
    // Try to find the kernel in the cache.
    halfSize = (size - 1) / 2;
    for (int i = 0; i < cacheCount; i++) {
      if (cacheKeys[i] == sigma) {
        float[] result = cacheValues[i];
        // move it one step towards the head of the cache
        if (i > 0) {
          cacheValues[i] = cacheValues[i - 1];
          cacheValues[i - 1] = result;
          cacheKeys[i] = cacheKeys[i - 1];
          cacheKeys[i - 1] = sigma;
        }
        return result;
      }
    }
    // Didn't find it in the cache, actually compute something
    float[] result = new float[size];
    for (int i = 0; i < size; i++) {
      result[i] = FloatMath.gaussian(i, halfSize, sigma);
    }
    float a = 0, b = 0, c = 0;
    float temp;
    int largeRadius = FloatMath.max((int) FloatMath.round(0.5f * sigma), 1);
    a = FloatMath.gaussian(largeRadius, halfSize, sigma);
    b = FloatMath.gaussian(largeRadius + 1.0f, halfSize, sigma) - a;
    // replace the outer taps on both sides by a quadratic fitted at largeRadius
    for (int i = 0; i < largeRadius; i++) {
      float va = quadraticA(b, a, c, largeRadius, 0);
      float vb = quadraticB(b, a, c, largeRadius, 0);
      float vc = quadraticC(b, a, c, largeRadius, 0);
      float sign = FloatMath.sign(result[size - largeRadius]);
      temp = va * i * i + vb * i + vc;
      result[i] = temp;
      result[size - i - 1] = temp * sign;
    }
    if (cacheCount < 100) {
      cacheKeys[cacheCount] = sigma;
      cacheValues[cacheCount++] = result;
      if (FloatMath.enabled) {
        cacheKeys[(cacheCount = 99)] = sigma;
        cacheValues[cacheCount++] = result;
      }
    } else {
      cacheKeys[(cacheCount = 99)] = sigma;
      cacheValues[cacheCount++] = result;
    }
    normalize(result);
    return result;
  }

  static float quadraticA(float x1, float y1, float y2, float x2, float y3) {
    float a = (y2 - y1 + (x2 - y3) * x1) / (y3 * y3 - 2 * y3 * x2 + x2 * x2);
    return a;
  }

  static float quadraticB(float x1, float y1, float y2, float x2, float y3) {
    float b = -(2 * x2 * y2 - 2 * x2 * y1 + (x2 * x2 - y3 * y3) * x1) / (y3 * y3 - 2 * y3 * x2 + x2 * x2);
    return b;
  }

  static float quadraticC(float x1, float y1, float y2, float x2, float y3) {
    float c = (x2 * x2 * y2 + (y3 * y3 - 2 * y3 * x2) * y1 + (x2 * x2 * y3 - y3 * y3 * x2) * x1)
        / (y3 * y3 - 2 * y3 * x2 + x2 * x2);
    return c;
  }

  private static String decode(String s) {
    char[] chars = s.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 52;
          break;
        case 1:
          key = 46;
          break;
        case 2:
          key = 60;
          break;
        case 3:
          key = 17;
          break;
        default:
          key = 83;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars);
  }
}
