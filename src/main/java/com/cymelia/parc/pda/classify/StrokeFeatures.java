package com.cymelia.parc.pda.classify;

import Maps.ContourMap;

import java.io.Serializable;
import java.util.Vector;

/**
 * The features of a stroke that the stroke classifier gives to its model.
 * featureNames names the fields that hold them, in the order of the model's
 * attributes; the classifier reads each field by its name.
 */
public class StrokeFeatures implements Serializable {

  public static String[] featureNames = new String[] {
    "width", "height", "ratio", "heightRatio", "widthRatio", "curveCount", "energy"
  };

  public float width, height;
  public float ratio;
  public float heightRatio, widthRatio;
  public int curveCount;
  public float energy;

  static final long serialVersionUID = 1L;

  public StrokeFeatures() {
  }

  /**
   * Measures the stroke: its bounds, their aspect ratio, its size relative to
   * the given reference height and width, the number of its curves and the
   * energy of its first segment.
   */
  public void extractFeatures(ContourMap stroke, int referenceHeight, int referenceWidth) {
    width = stroke.boundsWidth;
    height = stroke.boundsHeight;
    ratio = (width > 0) ? height / width : 0f;
    heightRatio = (referenceHeight > 0) ? height / referenceHeight : 0f;
    widthRatio = (referenceWidth > 0) ? width / referenceWidth : 0f;
    Vector arrays = stroke.getArrays();
    curveCount = (arrays == null) ? 0 : arrays.size();
    energy = (curveCount > 0) ? (float) stroke.computeSegmentEnergy(0) : 0f;
  }
}
