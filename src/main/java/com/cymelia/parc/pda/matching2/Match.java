/*
 * Holds one match of words and word ids against a lexicon graph, with its scores, weight, validity
 * flag and four element lists (inputs, outputs, refs, extras). lookupCode searches wordIds for a
 * source's width and asks the lexicon for the edge weight between two slots that hold it. getWord
 * and isUnknown index words by an element's shape index and test it against the lexicon's marks.
 * Bounds are held in a BoundingBoxDelegate: the red, green, blue and alpha getters pair with the
 * left, top, right and bottom setters, and translate shifts all four edges through moveBy.
 */
package com.cymelia.parc.pda.matching2;

import com.cymelia.parc.pda.geometry.BoundingBoxDelegate;
import com.cymelia.parc.pda.geometry.BoundsHolder;
import com.cymelia.parc.pda.geometry.GeometryDataObject;
import com.cymelia.parc.pda.graph.Graph;
import com.cymelia.parc.pda.layout.Sized;
import com.cymelia.parc.pda.util.Logger;

import java.util.Vector;

public class Match extends GeometryDataObject implements BoundsHolder {
    public Graph lexicon;
    public String[] words;
    public int[] wordIds;

    public double score;

    public double[] scores;

    public double weight;
    public Vector inputs;
    public Vector outputs;
    public Vector refs;
    public Vector extras;
    public boolean valid;

    private static final MatchScoreComparator SCORE_ORDER = new MatchScoreComparator();

    public String toString() {
        return new StringBuffer(decodeString("")).append(lexicon.label).append(" ").append(words).toString();
    }

    /**
     * For an element without a shape, finds the first and a second slot whose word id equals the
     * source's width and returns the lexicon's weight for that pair, or 0.
     */
    public byte lookupCode(MatchElement element) {
        // Elements that are not unset always give 0. The first loop leaves firstIndex at the last
        // slot equal to id, and the second leaves secondIndex at the last other such slot: for
        // wordIds {7,3,7,7} and id 7, firstIndex is 3 and secondIndex 2. An id held in fewer than
        // two slots gives 0.
        if (element.isUnset()) {
            Sized source = element.getSource();
            int id = source.width();
            source.height();
            int[] classes = wordIds;
            int firstIndex = -1;
            int secondIndex = -1;
            for (int i = 0, li = classes.length; i < li; ++i) {
                if (classes[i] == id) {
                    firstIndex = i;
                }
            }
            for (int j = 0, lj = classes.length; j < lj; ++j) {
                if (((classes[j] == id) && (j != firstIndex))) {
                    secondIndex = j;
                }
            }
            if ((firstIndex > -1) && (secondIndex > -1)) {
                return lexicon.getEdgeWeight(firstIndex, secondIndex);
            }
            return 0;

        }
        return 0;
    }

    public Vector getInputs() {
        return inputs;
    }

    public Vector getOutputs() {
        return outputs;
    }

    public Vector getRefs() {
        return refs;
    }

    public Vector getExtras() {
        return extras;
    }

    /**
     * The shape index must lie inside words, or the array access throws.
     */
    public String getWord(MatchElement element) {
        return words[element.getShapeIndex()];
    }

    /**
     * A missing word counts as known; a present word is unknown when the lexicon does not mark it.
     */
    public boolean isUnknown(MatchElement element) {
        String word = getWord(element);
        if (word != null) {
            return !lexicon.isMarked(word);
        }
        return false;
    }


    /**
     * Each edge is read and then written back shifted, so with left 10, right 20 and dx 5 the box
     * ends at 15 and 25, keeping its width.
     */
    private void moveBy(float dx, float dy) {
        setLeft(red() + dx);
        setTop(green() + dy);
        setRight(blue() + dx);
        setBottom(alpha() + dy);
    }

    /**
     * Every box getter and setter goes through this delegate, so it must be set before any of them
     * is called.
     */
    protected BoundingBoxDelegate bounds;

    public float red() {
        return bounds.red();
    }

    public void setLeft(float newLeft) {
        bounds.setLeft(newLeft);
    }

    public float green() {
        return bounds.green();
    }

    public void setTop(float newTop) {
        bounds.setTop(newTop);
    }

    public float blue() {
        return bounds.blue();
    }

    public void setRight(float newRight) {
        bounds.setRight(newRight);
    }

    public float alpha() {
        return bounds.alpha();
    }

    public void setBottom(float newBottom) {
        bounds.setBottom(newBottom);
    }

    public BoundingBoxDelegate getBoundingBox() {
        return bounds;
    }

    public float measure(int attrName, int dimensions) {
        return bounds.measure(attrName, dimensions);
    }

    public void translate(float dX, float dY) {
        // An invalid match is only logged; the move below still happens.
        if (!(valid)) {
            Logger.log(decodeString(""));
        }
        moveBy(dX, dY);
    }

    private static String decodeString(String s) {
        char[] cs = s.toCharArray();
        int sl = cs.length;
        int i = 0;
        do {
            char c = cs[i];
            switch(i%5) {
              case 0  :
                c ^= 37; break;
              case 1  :
                c ^= 98; break;
              case 2  :
                c ^= 118; break;
              case 3  :
                c ^= 117; break;
              default :
                c ^= 55; break;
            }
            cs[i] = c;
            i++;
        } while (i < sl);
        return new String(cs);
    }
}
