/*
 * Models one variable of a configuration, whose domain is a byte array, weight is its member
 * count, and degree is a conflict count written by Solver.propagate. One constructor takes a ready
 * array and sums it; the other builds the array from an index set. Two cells match when index and
 * value agree, whatever their domains.
 */
package routing;

import app.codec.IntVector;
import app.codec.ImageUtils;

/**
 * A variable of a configuration: an index, an assigned value and a domain
 * of candidate values held as a bit array.
 */
public class Cell
{
    public int    index  = 0;
    public int    value  = -1;
    /**
     * Number of other assigned cells this one is incompatible with, as counted by
     * Solver.countConflicts.
     */
    int           degree = 0;
    public byte[] bits;
    /**
     * Domain size: the set size when built from a set, or the byte sum when built from an array.
     */
    public int    weight = 0;

    public Cell()
    {
    }

    public Cell(final int index, final byte[] bits)
    {
        this.index = index;
        this.bits = bits;
        // The sum equals the member count only while every byte is 0 or 1.
        for (int i = bits.length; i-- > 0;)
            this.weight += bits[i];
    }

    public Cell(final int index, final IntVector set)
    {
        this.index = index;
        this.weight = set.size();
        // The array is sized to the largest member plus one; e.g. set {2,5} gives length 6 with
        // bytes 2 and 5 set. The set must be non-empty, since maxIndex of an empty set gives a
        // negative size and the allocation throws.
        this.bits = new byte[BitUtil.maxIndex(set) + 1];
        for (int i = this.weight; i-- > 0;)
            bits[set.elementAt(i)] = 1;
    }

    public final boolean matches(final Cell cell)
    {
        // Domain, weight and degree are not compared; Configuration.equals applies this to each
        // assigned slot.
        return this.index == cell.index && this.value == cell.value;
    }

    public String toString()
    {
        return decode("") + this.index + decode("") + this.value + decode("")
                + ImageUtils.formatList(BitUtil.toIndexSet(this.bits)) + decode("") + this.degree + "";
    }

    // Decodes an XOR-masked string literal
    private static String decode(String text)
    {
        char[] chars = text.toCharArray();
        int i = 0;
        do
        {
            int key;
            // Keys repeat every five characters: position i uses the key for i % 5.
            switch (i % 5)
            {
                case 0:
                    key = 54;
                    break;
                case 1:
                    key = 81;
                    break;
                case 2:
                    key = 57;
                    break;
                case 3:
                    key = 126;
                    break;
                default:
                    key = 110;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        while (i < chars.length);
        return new String(chars);
    }
}
