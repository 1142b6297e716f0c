/*
 * Wraps a GridCell so it can serve as a hash key. Equality is left wholly to GridCell.equals,
 * while the hash is the cell's index field. Hash tables compare hash values before calling equals,
 * so two wrappers whose cells have different index values are never treated as the same key.
 */
package routing;

import Maps.GridCell;

class KeyWrapper extends Log
{
    public GridCell key;

    public KeyWrapper(final GridCell key)
    {
        this.key = key;
    }

    public boolean equals(final Object object)
    {
        final KeyWrapper other = (KeyWrapper) object;
        // The wrapper adds no identity of its own; two wrappers of equal cells are equal.
        return this.key.equals(other.key);
    }

    public int hashCode()
    {
        // The index is used as the hash directly; e.g. a cell with index 42 hashes to 42.
        return this.key.index;
    }

    public String toString()
    {
        return decode("") + this.key.toString() + "";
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
                    key = 64;
                    break;
                case 1:
                    key = 87;
                    break;
                case 2:
                    key = 96;
                    break;
                case 3:
                    key = 41;
                    break;
                default:
                    key = 3;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        while (i < chars.length);
        return new String(chars);
    }
}
