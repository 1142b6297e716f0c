/*
 * Classifies contour strokes with a serialized Weka classifier and sorts the results into three
 * vectors supplied by the caller. classifyStrokes first extracts a StrokeFeatures for each
 * non-null input while ImageUtils silence is forced on, then builds one Instances header and asks
 * classifyStroke for a label index per stroke. classifyStroke reads each named feature field with
 * FieldReader into a shared array and queries the classifier, with selectLabel able to pass over
 * the top label of a distribution. Depending on the label, a stroke is split into sub-strokes,
 * broken into converted curves, or routed by its ContourMap weight.
 */
package com.cymelia.parc.pda.classify;

import Maps.CurveConverter;
import Maps.ContourMap;

import app.codec.ImageUtils;

import com.cymelia.parc.pda.geometry.CurveArray;
import com.cymelia.parc.pda.inspect.FieldReader;
import com.cymelia.parc.pda.util.Logger;
import com.cymelia.parc.pda.util.PdaUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.Vector;

import weka.classifiers.Classifier;
import weka.classifiers.DistributionClassifier;
import weka.classifiers.MetaCost;
import weka.core.Attribute;
import weka.core.Instance;
import weka.core.Instances;

/**
 *
 * This class manages the process of classifying strokes.
 *
 */
public class StrokeClassifier {
  
  static {
    // Runs once at class load with a null path, so only the bundled resource is tried; if that
    // fails the classifier field stays null.
    loadClassifier(null);
  }
  
  // minimum probability a runner-up label needs to be chosen in selectLabel
  public static double threshold = 0.02;
  /**
   * The order of these names fixes the slot order of the values array that classifyStroke fills.
   */
  public static String[] featureNames = StrokeFeatures.featureNames;
  
  /**
   * Shared by every caller; set only by loadClassifier and read by classifyStroke and
   * getClassifier.
   */
  protected static Classifier classifier;
  
  public StrokeClassifier() {
  }
  
  /**
   * Null entries in inputs are skipped. threshold2 and threshold1 reach extractFeatures in that
   * order. vec1, vec2 and vec3 receive strokes or sub-strokes by label, and a stroke that is split
   * is not itself added.
   */
  public static void classifyStrokes(ContourMap[] inputs, int threshold1, int threshold2, Vector vec1, Vector vec2, Vector vec3)
  throws RuntimeException {
    // The previous silent flag is saved so it can be restored once feature extraction is done.
    final boolean back = ImageUtils.getSilent();
    ImageUtils.setSilent(true);
    int i;
    // Kept parallel to inputs, so a null slot marks an input that the second loop skips.
    StrokeFeatures[] featureVectors = new StrokeFeatures[inputs.length];
    
    // extract features
    for (i = 0; i < inputs.length; ++i) {
      if (inputs[i] != null) {
        featureVectors[i] = new StrokeFeatures();
        featureVectors[i].extractFeatures(inputs[i], threshold2, threshold1);
      }
    }
    
    ImageUtils.setSilent(back);
    
    // run classification
    Instances instances;
    Attribute classIndex;
    try {
      // A single header is shared by every instance built in the loop below, with class values
      // taken from ContourMap.strings.
      instances = InstancesBuilder.buildInstances("", featureNames, ContourMap.strings, 1);
      
      classIndex = instances.classAttribute();
    } catch (Exception e) {
      e.printStackTrace();
      throw new RuntimeException(e.getMessage());
    }
    // Sized one past the feature count; classifyStroke writes only the feature slots, and the
    // array is reused for every stroke.
    double[] values = new double[featureNames.length + 1];
    
    for (i = 0; i < featureVectors.length; ++i) {
      if (featureVectors[i] != null) {
        
        ContourMap input = inputs[i];
        
        int strokeClass = classifyStroke(input, featureVectors[i], instances, classIndex, values, null, 0);

        // The label is stored before the switch, and the branches below may overwrite it on the
        // input or give sub-strokes their own.
        input.setNameIndex(strokeClass);
        
        switch (strokeClass) {
            case 12:
                // split up things that are taller than a few rows!
                if (input.maxValue > input.settings.baseHeight) {
                    Vector superstrokes = CurveConverter.splitIntoStrokes(input, input.settings.baseHeight, input.settings.tolerance);
                    for (int k=0, n=superstrokes.size(); k<n; ++k) {
                        ContourMap sstroke = (ContourMap)superstrokes.elementAt(k);
                        // Each sub-stroke smaller than the base box that has several arrays or
                        // enough energy goes to vec2 as 4. Otherwise it goes to vec1 as 5 if it
                        // fits the base height, else to vec3 as 6.
                        if ((sstroke.boundsWidth < input.settings.baseWidth && sstroke.boundsHeight < input.settings.baseHeight)
                        && (sstroke.getArrays().size() > 1 || sstroke.computeSegmentEnergy(0) > input.settings.energyWeight)) {
                            // just do a check on dropping those smaller strokes with a higher chance
                            vec2.addElement(sstroke);
                            sstroke.setNameIndex(4);
                        } else if (sstroke.maxValue <= input.settings.baseHeight) {
                            vec1.addElement(sstroke);
                            sstroke.setNameIndex(5);
                        } else {
                            vec3.addElement(sstroke);
                            sstroke.setNameIndex(6);
                        }
                    }
                    // This break sits inside the if, so a label-12 stroke no taller than
                    // baseHeight falls through into the 5/14 block.
                    break;
                }
                // not tall enough: split into primitives like the cases below
            case 5:
            case 14:
                {
                    Vector vp = new Vector();
                    Vector v = input.getArrays();
                    // A stroke with no curve arrays is relabelled 4 and sent whole to vec2; the
                    // break leaves the whole switch.
                    if (v == null) {
                        input.setNameIndex(4);
                        vec2.addElement(input);
                        break;
                    }
                    // Only arrays with more than samplesPerCurve samples are kept, and the
                    // backward scan reverses their order. For example, sizes [3, 10, 8] with
                    // samplesPerCurve 5 give vp [8-array, 10-array].
                    for (int l=v.size()-1; l>=0; --l) {
                        CurveArray ca = (CurveArray)v.elementAt(l);
                        if (ca.getSize()>input.settings.samplesPerCurve) {
                            vp.addElement(ca);
                        }
                    }
                    Vector results;
                    // sharedContext is static, so conversions are serialized among all callers
                    // that lock it.
                    synchronized (CurveConverter.sharedContext) {
                        results = (Vector) CurveConverter.convertCurves(vp, CurveConverter.sharedContext);
                    }
                    for (int j=0, m = results.size(); j<m; ++j) {
                        // make this into sub-stroke
                        Vector holder = new Vector();
                        holder.addElement(results.elementAt(j));
                        // Each converted result becomes a one-curve ContourMap that takes its
                        // palette, level and settings from the parent stroke.
                        ContourMap subinput = new ContourMap(holder, input, input.getPalette(), input.getLevel(), input.settings);
                        subinput.setNameIndex(5);
                        vec1.addElement(subinput);
                    }
                    break;
                }
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 13:
                // route the stroke by the category of its label
                switch (ContourMap.getWeight(strokeClass)) {
                    case 4:
                        vec2.addElement(input);
                        break;
                    case 6:
                        vec3.addElement(input);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        
      }
    }
  }
  
  /**
   * Classifies a single stroke from its features and returns the label index.
   */
  protected static int classifyStroke(ContourMap input, StrokeFeatures featuredBits, Instances instances, Attribute classIndex, double[] values, double[][] results, int index)
  {
    // Each named field must hold a Number, or the cast throws.
    for (int j=0, n=values.length-1; j<n; ++j) {
      values[j] = ((Number)FieldReader.readField(featuredBits, featureNames[j])).doubleValue();
    }
    final int result;
    DistributionClassifier distClassifier = null;
    // With MetaCost, the distribution comes from its inner classifier; a classifier of neither
    // kind falls back to classifyInstance.
    if (classifier instanceof MetaCost) {
      distClassifier = (DistributionClassifier)((MetaCost)classifier).getClassifier();
    } else if (classifier instanceof DistributionClassifier) {
      distClassifier = (DistributionClassifier)classifier;
    }
    try {
      Instance newInstance = new Instance(1, values);
      newInstance.setDataset(instances);
      
      if (distClassifier != null) {
        double[] sample = distClassifier.distributionForInstance(newInstance);
        
        // The full distribution is stored on the stroke, and also in results[index] when an array
        // is given; classifyStrokes passes null.
        input.loadSamples(sample);
        if (results != null) {
          results[index] = sample;
        }
        
        result = selectLabel(sample, classIndex);
      } else {
        result = (int)classifier.classifyInstance(newInstance);
      }
      
      String label = classIndex.value(result);
      // Converts the attribute's label into ContourMap's own index, so returned values follow
      // ContourMap's list, not the attribute order.
      final int uniqueIndex = ContourMap.indexOfString(label);

      // Strokes at most 2 by 2 return 3 whatever was predicted, though the distribution is already
      // loaded.
      if (input.boundsHeight <= 2 && input.boundsWidth <= 2) {
        return 3;
      }
      
      return uniqueIndex;
    } catch (Exception e) {
      e.printStackTrace();
      throw new RuntimeException(e.getMessage());
    }
    
  }
  
  /**
   * Selects a label from the class distribution, passing over the best label
   * when it is one of two special labels.
   */
  protected static int selectLabel(double[] sample, Attribute classIndex)
  {

    // For a two-class distribution the larger value wins, ties go to index 1, and no label is
    // passed over.
    if (sample.length < 3) {
      if (sample[0] > sample[1]) {
        return 0;
      } else {
        return 1;
      }
    }
    
    
    double max    = Double.NEGATIVE_INFINITY;
    double middle = Double.NEGATIVE_INFINITY;
    double lower  = Double.NEGATIVE_INFINITY;
    
    int maxID    = -1;
    int middleID = -1;
    int lowerID  = -1;
    
    // A single pass keeps the top three values. The scan runs downward with strict comparisons, so
    // ties favour the higher index. For [0.5, 0.3, 0.5], max is index 2, middle is index 0 and
    // lower is index 1.
    for (int i=sample.length-1; i >= 0; --i) {
      
      double value = sample[i];
      
      if (value > max) {
        lowerID  = middleID;
        lower    = middle;
        middleID = maxID;
        middle   = max;
        maxID    = i;
        max      = value;
      } else if (value > middle) {
        lowerID  = middleID;
        lower    = middle;
        middleID = i;
        middle   = value;
      } else if (value > lower) {
        lowerID  = i;
        lower    = value;
      }
    }
    
    String maxString = classIndex.value(maxID);
    // A top label that matches neither special string is returned at once.
    boolean maxMatches = maxString.equals(decodeString("")) || maxString.equals(decodeString(""));

    if (!maxMatches) {
      return maxID;
    }
    
    String middleString = classIndex.value(middleID);
    boolean middleMatches = middleString.equals(decodeString("")) || middleString.equals(decodeString(""));
    // The runner-up needs at least threshold probability. With a special top label and a middle of
    // 0.05, middle wins at 0.02; at 0.01 the lower label is tried next.
    if (!middleMatches && middle >= threshold) {
      return middleID;
    }
    
    String lowerString = classIndex.value(lowerID);
    boolean lowerMatches = lowerString.equals(decodeString("")) || lowerString.equals(decodeString(""));
    if (!lowerMatches && lower >= threshold) {
      return lowerID;
    }
    
    // When no runner-up qualifies, the special top label is returned after all.
    return maxID;
    
  }

  /**
   * @see #loadClassifier(String)
   */
  public static Classifier getClassifier() {
    return classifier;
  }

  /**
   * Load the actual classifier.<br>
   * If {@code resourcePath} is {@code null}, the classifier will be searched and
   * loaded as a resource, else as a file.<br>
   * The loaded classifier will be stored in {@link #classifier} and also returned.
   *
   * @param resourcePath if not {@code null} this must be a (file) path
   * @return the loaded classifier.
   */
  public static Classifier loadClassifier(final String resourcePath)
  {
    if (resourcePath != null) {
      classifier = (Classifier) PdaUtils.readObjectFile(resourcePath);
      return classifier;
    } else {
      // The resource is looked up through the system class loader; if it is missing, null is
      // returned and the field is left unchanged.
      final InputStream inputStream = ClassLoader.getSystemResourceAsStream(decodeString(""));
      ObjectInputStream ins = null;
      if(inputStream != null) {
        try {
          ins = new ObjectInputStream(inputStream);
          classifier = (Classifier) ins.readObject();
          return classifier;
        } catch(final IOException e) {
          // Read failures are logged and return null without assigning the field.
          Logger.log(new StringBuffer(decodeString("")).append(e).toString());
          return null;
        } catch(final ClassNotFoundException e) {
          Logger.log(new StringBuffer(decodeString("")).append(e).toString());
          return null;
        } finally {
          // Closing ins also closes the stream it wraps; if its constructor failed, the raw stream
          // is closed directly.
          try {
            if(ins != null) {
              ins.close();
            } else {
              inputStream.close();
            }
          } catch(final IOException e) {
            Logger.log(new StringBuffer(decodeString("")).append(e).toString());
          }
        }
      }
      return null;
    }
  }

  /**
   * XORs each character with one of five keys chosen by position modulo 5, so applying it twice
   * gives back the input.
   */
  private static String decodeString(String encoded) {
    final char[] chars = encoded.toCharArray();
    for(int i=0, length = chars.length; i<length; ++i) {
      final int key;
      switch(i % 5) {
        case 0: key = 0x4; break;
        case 1: key = 0xB; break;
        case 2: key = 0x5; break;
        case 3: key = 0x49; break;
        default: key = 0x48;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars);
  }

}
