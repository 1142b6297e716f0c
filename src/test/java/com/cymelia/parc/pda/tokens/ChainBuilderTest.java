package com.cymelia.parc.pda.tokens;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.objectspace.jgl.DList;

import org.junit.jupiter.api.Test;

/** Grouping the parts of a scanned page into chains, as CurvilinearObject does. */
class ChainBuilderTest {

    @Test
    void chainsAreBuiltWithTheDebugFlagOn() {
        RelatedToken.debugEnabled = true;
        try {
            assertTrue(ChainBuilder.buildChains(new DList(), null).isEmpty());
        } finally {
            RelatedToken.debugEnabled = false;
        }
    }
}
