/*
 * Builds a nominal class attribute from label names and checks that StrokeClassifier.selectLabel
 * returns the index of the largest probability. With two labels, an exact tie goes to the second
 * one.
 */
package com.cymelia.parc.pda.classify;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import weka.core.Attribute;
import weka.core.FastVector;

/** The choice of a stroke's label from the class distribution of the classifier. */
class StrokeClassifierTest {

    /**
     * The Attribute constructor that takes a FastVector makes a nominal attribute whose values are
     * the names in the order given.
     */
    private static Attribute classes(String... names) {
        FastVector values = new FastVector(names.length);
        for (String n : names) {
            values.addElement(n);
        }
        return new Attribute("class", values);
    }

    @Test
    void theMostProbableLabelIsChosen() {
        Attribute labels = classes("line", "arc", "loop", "dot");
        // 0.6 at index 1 and 0.4 at index 3 are the largest entries of their arrays.
        assertEquals(1, StrokeClassifier.selectLabel(new double[] {0.1, 0.6, 0.2, 0.1}, labels));
        assertEquals(3, StrokeClassifier.selectLabel(new double[] {0.1, 0.2, 0.3, 0.4}, labels));
    }

    @Test
    void withTwoLabelsTheLargerWinsAndTiesGoToTheSecond() {
        Attribute labels = classes("line", "arc");
        assertEquals(0, StrokeClassifier.selectLabel(new double[] {0.7, 0.3}, labels));
        // An exact tie, 0.5 against 0.5, picks index 1, the second label.
        assertEquals(1, StrokeClassifier.selectLabel(new double[] {0.5, 0.5}, labels));
    }
}
