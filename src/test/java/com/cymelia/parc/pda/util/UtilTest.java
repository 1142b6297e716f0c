/*
 * Checks that a java.version with no dot, "17", gives major version 17 and minor version 0.
 */
package com.cymelia.parc.pda.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * The Java version that Util's static initializer reads.
 */
class UtilTest {

    @Test
    void aVersionWithoutADotIsItsOwnMajorVersion() {
        String version = System.getProperty("java.version");
        System.setProperty("java.version", "17");
        try {
            assertEquals(17, Util.getJavaMajorVersion());
            assertEquals(0, Util.getJavaMinorVersion());
        } finally {
            // Puts back the real version so later tests read the running JVM's value.
            System.setProperty("java.version", version);
        }
    }
}
