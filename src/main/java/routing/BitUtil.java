/*
 * Converts between byte arrays that mark members with a 1 and index sets held in an IntVector, and
 * picks the largest or a random member. The helpers share no state, and each reads or builds
 * arrays indexed by member number.
 */
package routing;

import app.codec.IntVector;

class BitUtil
{
    public static final byte[] onesArray(final int length)
    {
        final byte[] rc = new byte[length];
        // Counting down fills every slot with 1; a length of zero gives an empty array.
        for (int i = length; i-- > 0;)
            rc[i] = 1;
        return rc;
    }

    public static final IntVector toIndexSet(final byte[] bits)
    {
        final int length = bits.length;
        final IntVector rc = new IntVector();
        for (int i = 0; i < length; i++)
            if (bits[i] == 1) rc.addElement(i);
        return rc;
    }

    /**
     * Provide linear search for maximum value
     */
    public static final int maxIndex(final IntVector set)
    {
        // An empty set skips the loop and returns Integer.MIN_VALUE + 1.
        int max = Integer.MIN_VALUE + 1;
        for (int i = set.size(); i-- > 0;)
        {
            final int value = set.elementAt(i);
            if (value > max) max = value;
        }
        return max;
    }

    public static int randomIndex(final byte[] bits)
    {
        final int[] mark = new int[bits.length];
        int hits = 0;
        for (int i = bits.length; i-- > 0;)
            if (bits[i] == 1) mark[hits++] = i;
        if (hits > 0)
        {
            // Math.random() is below 1, so the index lies in 0..hits-1; e.g. hits 3 and random 0.7
            // give floor(2.1) = 2.
            final int index = (int) Math.floor(hits * Math.random());
            return mark[index];
        }
        else
            return 0;
    }

}
