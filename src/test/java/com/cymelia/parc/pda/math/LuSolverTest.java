/*
 * Tests the 1-based LU routines in two ways. The first test checks the product of a matrix and its
 * inverse against the identity. The second decomposes a 2x2 system whose first pivot is zero, then
 * back-substitutes it and checks the row-exchange parity and the solution.
 */
package com.cymelia.parc.pda.math;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** LU decomposition and inversion, as Transform2D inverts its 3x3 matrices (1-based arrays). */
class LuSolverTest {

    /**
     * Row 0 and column 0 are padding; the 3x3 matrix occupies indices 1 to 3.
     */
    private static double[][] matrix() {
        return new double[][] {
            {0, 0, 0, 0},
            {0, 1, 2, 3},
            {0, 0.4, -2, 6},
            {0, 3, 0.5, 9}};
    }

    @Test
    void invertGivesTheInverseMatrix() {
        double[][] a = matrix();
        double[][] inv = new double[4][4];
        // invert gets its own copy of the matrix, so the product check uses "a" whatever invert
        // does to its input.
        LuSolver.invert(matrix(), inv, 3);
        for (int i = 1; i <= 3; i++) {
            for (int j = 1; j <= 3; j++) {
                double sum = 0;
                for (int k = 1; k <= 3; k++) {
                    sum += a[i][k] * inv[k][j];
                }
                // The product A·inv must equal the identity at every entry, within 1e-9.
                assertEquals(i == j ? 1.0 : 0.0, sum, 1e-9);
            }
        }
    }

    @Test
    void decomposeThenSubstituteSolvesWithRowExchanges() {
        // the first pivot is zero, so rows must be exchanged
        double[][] a = {{0, 0, 0}, {0, 0, 1}, {0, 2, 3}};
        int[] indx = new int[3];
        double[] parity = new double[1];
        // A single row exchange sets the parity to -1. indx has 3 slots so that indices 1 and 2
        // can be used.
        LuSolver.luDecompose(a, 2, indx, parity);
        assertEquals(-1.0, parity[0]);
        double[] b = {0, 4, 13};   // y = 4, 2x + 3y = 13
        // The solution overwrites b: y = 4, and then x = (13 - 3·4) / 2 = 0.5.
        LuSolver.luSubstitute(a, 2, indx, b);
        assertEquals(0.5, b[1], 1e-12);
        assertEquals(4.0, b[2], 1e-12);
    }
}
