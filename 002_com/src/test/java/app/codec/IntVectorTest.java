package app.codec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Enumeration;

import org.junit.jupiter.api.Test;

/** The int list of the maps (sparse rows, region edges and nodes) and of the matching graphs. */
class IntVectorTest {

    @Test
    void listOperationsKeepTheOrderOfTheRest() {
        IntVector list = new IntVector(new int[] {5, 7, 5, 9});
        assertEquals(2, list.indexOf(5, 1));
        assertEquals(-1, list.indexOf(5, 3));
        list.removeElementAt(1);
        assertEquals(3, list.size());
        assertEquals(9, list.elementAt(2));
        assertEquals(5, list.replaceElement(0, 4));
        assertFalse(list.isSet(7));
        Enumeration e = list.elements();
        assertEquals(4, e.nextElement());
        assertEquals(5, e.nextElement());
        assertEquals(9, e.nextElement());
        assertFalse(e.hasMoreElements());
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> list.removeElementAt(3));
    }
}
