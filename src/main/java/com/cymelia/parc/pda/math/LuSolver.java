package com.cymelia.parc.pda.math;

import com.cymelia.parc.pda.util.Logger;
import org.netlib.lapack.Dgetrf;
import org.netlib.lapack.Dgetrs;
import org.netlib.util.intW;

public class LuSolver {

    public static float testMatrix[][] = {{1, 2, 3}, {0.4f, -2, 6}, {3, 0.5f, 9}};

    public static float testVector[] = {0.4f, 0.5f,  0.6f};

    /**
     * Solves A x = b with the LAPACK LU factorisation.
     * @param A bare float[][] matrix
     * @param b bare float[] vector
     * @return bare float[] vector which is the result of A^-1b
     */

    
    public static float[] solve(float[][] A, float[] b) {

        int N = A.length;
    // Clone matrix and vector for use in Dgetrf and Dgetrs.
    // We must clone, since replacement will occur (and we don't
    // want to see our changes!)
        float[] _b = new float[N];
        double Ac[] = new double[N*N];
        double bc[] = new double[N];
  // dgetrf is going to mutate ipiv
        int ipiv[] = new int[N];
  // dgetrf is going to use info to return status
        intW info = new intW(0);

    // Copy A (column-major) and b
        for (int j = 0; j < N; ++j) {
            bc[j] = b[j];
            for (int i = 0; i < N; ++i) {
                Ac[j + i * N] =  A[j][i];
            }
        }




        // Get the LU from the A matrix
        // Blas calling routine, generates LU factors of A
        // A is definite on entry, L and U on exit
        Dgetrf.dgetrf(N, N, Ac, 0, N, ipiv, 0, info);
        if (info.val < 0) {
            Logger.log(xorString("") + (-info.val) + xorString(""));
            return null;
        } else if (info.val > 0) {
            Logger.log(xorString(""));
            return null;
        }
        
        // Solution is stored in bc at the end 
        Dgetrs.dgetrs("", N, 1, Ac, 0, N, ipiv, 0, bc, 0, N, info);
        if (info.val != 0) {
            Logger.log(xorString("") + (-info.val));
            return null;
        }

        
        
        for (int j=0; j < N; ++j) {
            _b[j] =(float) bc[j];
        }
        
        return _b;
    }

    
    public static void luSubstitute(double a[][], int n,int indx[], double b[] ) {
        int nonZeroPos=0;
        for( int i=1; i<=n; ++i ) {
            int ii = indx[i];
            double sum = b[ii];
            b[ii] = b[i];
            if (nonZeroPos != 0) {
                for( int j=nonZeroPos; j<=i-1; ++j ) sum -= a[i][j]*b[j];
            } else if (sum != 0.0) nonZeroPos=i;
            b[i]=sum;
        }
        for (int i = n; i >= 1; --i) {
            double sum = b[i];
            for( int j=i+1; j<=n; ++j ) sum -= a[i][j]*b[j];
            b[i]=sum/a[i][i];
        }
    }



    /**
     * compute A^-1 in inv is A in LU decomposed form
     * destroys the orig A, we get answer in inv:
     *   inv = A^(-1)
     */
    public static void invert(double[][] a, double[][] inv, int n) {
        double d[] = new double[1];
        double col[]=new double[n+1];
        int indx[]=new int[n+1];
        luDecompose(a, n, indx, d);
        for(int j=1; j<=n; ++j) {                   // each column in inv
            for(int i=1; i<=n; ++i) col[i] = 0.0;
            col[j] = 1.0;
            luSubstitute(a, n, indx,col);
            for(int i=1; i<=n; ++i) inv[i][j] = col[i];
        }
    }


    /*
     *   LU Decomposition with scaled partial pivoting
     */
    public static void luDecompose(double aInOut[][],
                                   int n,
                                   int indx[],
                                   double vv[]) {
        int imax = 0;
        int k;
        double big, sum, temp;
        double scale[] = new double[n + 1];
        vv[0] = 1;   // parity of the row interchanges
        for (int i = 1; i <= n; i++) {
            big = 0.0;
            for (int j = 1; j <= n; j++) {
                if ((temp = FloatMath.abs(aInOut[i][j])) > big) big = temp;
            }
            if (big == 0.0) {
                Logger.log(xorString(""));
            }
            scale[i] = 1.0/big; // Save the scaling.
        }
        for (int j = 1; j <=n; j++) {
            for (int i = 1; i < j; i++) {
                sum = aInOut[i][j];
                for (k = 1; k < i; k++)
                    sum -= aInOut[i][k]*aInOut[k][j];
                aInOut[i][j] = sum;
            }
            big = 0.0;          // Search for the largest pivot element.
            for (int i = j; i<= n; i++) {
                sum = aInOut[i][j];
                for (k = 1; k < j; k++)
                    sum -= aInOut[i][k]*aInOut[k][j];
                aInOut[i][j] = sum;
                if ((temp = scale[i]*FloatMath.abs(sum)) >= big) {
                    big = temp;
                    imax = i;
                }
            }

            if (j != imax) {
                for (k = 1; k <= n; k++) {
                    temp = aInOut[imax][k];
                    aInOut[imax][k] = aInOut[j][k];
                    aInOut[j][k] = temp;
                }
                vv[0] = -vv[0];
                scale[imax] = scale[j]; // Also interchange the scale factor.
            }
            indx[j] = imax;
            if (aInOut[j][j] == 0.0) aInOut[j][j] = 9.999999682655225e-21;

            if (j != n) {
                temp = 1.0/aInOut[j][j];       // Divide by the pivot element.
                for (int i = j+1; i <= n; i++) {
                    aInOut[i][j] *= temp;
                }
            }
        }

    }



    private static String xorString(String s) {

        char c[] = s.toCharArray();
        int N = c.length;

        char p1[] = c;
        for (int i = 0; i < N; i++) {
            p1[i] = (char) (p1[i]  ^ (char)
                            ((i%5 == 0) ? 0x18 : ((i%5 == 1) ? 'O' : (
                                    (i%5 == 2) ? '2' : ((i%5 == 3) ? 'X' : 'e')))));
        }
        return new String(c);
    }
}
