/*
 * Holds a partial assignment over a fixed number of cell slots, where marks[i] is 1 once cells[i]
 * has a value. Solver.propagate changes assigned and unassigned together, so their sum stays at
 * size. Equality and hashing read only the marked slots, comparing each cell's index and value, so
 * two configurations match whatever their other fields hold. Each instance takes its serial from a
 * shared static counter.
 */
package routing;

public class Configuration extends Log
{
    /**
     * Incremented on each construction to hand out serial numbers.
     */
    public static int instanceCount = 0;
    public int        serial        = instanceCount++;
    public Cell[]     cells         = null;
    public byte[]     marks         = null;
    public int        unassigned;
    public int        assigned;
    public int        size;
    public Cell       pivot             = null;
    public Compatibility conflictTest   = null;
    public Labeled    tag               = null;
    public SceneObject objective        = null;
    public Bound    bound             = null;
    public CurveBase          metrics           = null;
    public double             cost              = 0;
    public double[]           weights;
    boolean           flagged = false;

    public Configuration(int size)
    {
        // Cells start null; a slot must hold a cell before it is marked, because equals, hashCode
        // and toString read marked cells.
        this.cells = new Cell[size];
        this.marks = new byte[size];
        this.unassigned = size;
        this.assigned = 0;
        this.size = size;
    }

    public final boolean equals(Object object)
    {
        final Configuration other = (Configuration) object;
        // Equal assigned counts are checked first; then each slot marked in this configuration
        // must match the other's cell at that slot. Only this configuration's marks are read.
        if (other.assigned == this.assigned)
        {
            for (int i = this.size; i-- > 0;)
                if (this.marks[i] == 1) if (!this.cells[i].matches(other.cells[i])) return false;
            return true;
        }
        return false;
    }

    public final int hashCode()
    {
        int index = 0;
        int rc = 0;
        for (int i = this.size; i-- > 0;)
        {
            if (this.marks[i] == 1)
            {
                // Values are weighted 1, 101, 201 and so on from the highest marked slot down;
                // e.g. value 3 at slot 2 and value 4 at slot 0 give 3*1 + 4*101 = 407.
                rc += this.cells[i].value * (1 + index);
                index += 100;
            }
        }
        return rc;
    }

    public String toString()
    {
        String rc = decode("") + serial;
        for (int i = 0; i < this.size; i++)
            if (this.marks[i] == 1) rc += decode("") + this.cells[i].toString();
        // When flagged, the unassigned cells are appended after the assigned ones.
        if (this.flagged)
        {
            for (int i = 0; i < this.size; i++)
                if (this.marks[i] == 0) rc += decode("") + this.cells[i].toString();
        }
        return rc + "";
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
                    key = 101;
                    break;
                case 1:
                    key = 23;
                    break;
                case 2:
                    key = 107;
                    break;
                case 3:
                    key = 20;
                    break;
                default:
                    key = 9;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        while (i < chars.length);
        return new String(chars);
    }
}
