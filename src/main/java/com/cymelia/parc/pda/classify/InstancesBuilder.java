package com.cymelia.parc.pda.classify;

import weka.core.Attribute;
import weka.core.FastVector;
import weka.core.Instances;

public class InstancesBuilder {

  /**
   * Builds an empty set of Instances with a nominal class attribute.
   * 
   * @param name the relation name
   * @param atts the numeric attributes
   * @param tags the class names
   * @param capacity the initial capacity
   */
  protected static Instances buildInstances(String name, String[] atts, String[] tags, int capacity)
      throws Exception {

    int i;

    FastVector attList = new FastVector(atts.length + 1);
    for (i = 0; i < atts.length; i++) {
      attList.addElement(new Attribute(atts[i]));
    }

    FastVector classes = new FastVector(tags.length);
    for (i = 0; i < tags.length; i++) {
      if (!AttributeFlags.isValidTypeName(tags[i])) {
        classes.addElement(tags[i]);
      }
    }
    classes.trimToSize();
    attList.addElement(new Attribute(decode(""), classes));

    Instances ins = new Instances(name, attList, capacity);
    ins.setClassIndex(ins.numAttributes() - 1);

    return ins;
  }

  // XOR-decodes an obfuscated string constant
  private static String decode(String stringForDecoding) {
    char[] chars = stringForDecoding.toCharArray();
    int i = 0, len = chars.length;

    do {
      chars[i] ^= (((i % 5 == 0) ? 7 : (((i % 5 == 1) ? 5 : (((i % 5 == 2) ? 118 : (((i % 5 == 3) ?
          58 : 88))))))));
      i++;
    } while (i < len);

    return new String(chars);
  }
}
