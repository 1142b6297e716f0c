package com.cymelia.parc.pda.math;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

/** Smoothing of sampled signals, as TokenCosts.bestOrientation and BORiver smooth theirs. */
class SignalOpsTest {

    @Test
    void gaussianIsANormalDensity() {
        assertEquals(1 / (2 * Math.sqrt(2 * Math.PI)), FloatMath.gaussian(3, 3, 2), 1e-5);
    }

    @Test
    void aWideKernelWrappedAroundTheEndsKeepsAConstantSignal() {
        int size = 900;
        float[] signal = new float[size];
        Arrays.fill(signal, 1f);
        float[] result = new float[size];
        // a kernel of 801 taps: its edges need a work buffer of 1200
        SignalOps.smooth(signal, result, size, 133.4f, 0);
        for (int i = 0; i < size; i++) {
            assertEquals(1f, result[i], 1e-3f, "sample " + i);
        }
    }
}
