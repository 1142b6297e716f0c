/*
 * Serializable holder that pairs a fixed owning DataGraph with an int rank starting at zero.
 */
package com.cymelia.parc.pda.matching2;

import java.io.Serializable;

final class GraphLink implements Serializable {
    private int rank;
    final DataGraph owner;

    // -- constructor ----------------------------
    public GraphLink(DataGraph owner) {
        this.owner = owner;
        rank = 0;
    }


}
