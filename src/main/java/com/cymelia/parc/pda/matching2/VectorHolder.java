/*
 * Serializable wrapper around one Vector, items, which the empty constructor leaves null.
 */
package com.cymelia.parc.pda.matching2;

import java.io.Serializable;
import java.util.Vector;

class VectorHolder implements Serializable {
    Vector items;

    VectorHolder() {
    }
}
