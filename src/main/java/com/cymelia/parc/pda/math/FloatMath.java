/*
 * Provides float-typed wrappers over java.lang.Math, angle helpers for wrapping, differencing and
 * distance in radians or degrees, a Gaussian density, and a logger for an AffineTransform's
 * matrix. Most methods call the double version and narrow the result back to float. The public
 * static enabled flag is shared state: wrapToHalfPi and wrapToPi read it to pick their starting
 * branch, and Plotter reads it in its loops. decodeText is called only by dumpTransform to build
 * the logged separators.
 */
package com.cymelia.parc.pda.math;

import com.cymelia.parc.pda.util.Logger;

import java.awt.geom.AffineTransform;

public final class FloatMath
{
    /**
     * Square root of 2 computed in double and narrowed to float once, at class load.
     */
    public static final float SQRT_2 = (float) Math.sqrt(2.0);

    private static float offset = 0;

    /**
     * Mutable global flag that wrapToHalfPi, wrapToPi and Plotter's loops read to choose which
     * branch each loop starts in; the results described below are traced with it false.
     */
    public static boolean enabled = false;

    public static float sin(float theta)
    {
        return (float) Math.sin(theta);
    }

    public static float cos(float theta)
    {
        return (float) Math.cos(theta);
    }

    public static float tan(float theta)
    {
        return (float) Math.tan(theta);
    }

    public static float atan(float x)
    {
        return (float) Math.atan(x);
    }

    public static float atan2(float y, float x)
    {
        return (float) Math.atan2(y, x);
    }

    public static float exp(float x)
    {
        return (float) Math.exp(x);
    }

    public static float log(float x)
    {
        return (float) Math.log(x);
    }

    public static float sqrt(float x)
    {
        return (float) Math.sqrt(x);
    }

    public static float pow(float x, float y)
    {
        return (float) Math.pow(x, y);
    }

    /**
     * IEEE remainder rounds the quotient to the nearest integer, so results can be negative:
     * remainder(5, 3) is 5 - 2*3 = -1, and remainder(170, 180) is -10.
     */
    public static float remainder(float x, float y)
    {
        return (float) Math.IEEEremainder(x, y);
    }

    public static float ceil(float x)
    {
        return (float) Math.ceil(x);
    }

    public static float floor(float x)
    {
        return (float) Math.floor(x);
    }

    /**
     * Math.round on a float rounds half up to an int before widening back to float, so round(2.5f)
     * is 3 and round(-2.5f) is -2.
     */
    public static float round(float x)
    {
        return (float) Math.round(x);
    }

    public static long roundToLong(double x)
    {
        return Math.round(x);
    }

    public static int abs(int x)
    {
        return Math.abs(x);
    }

    public static float abs(float x)
    {
        return Math.abs(x);
    }

    public static double abs(double x)
    {
        return Math.abs(x);
    }

    public static int min(int x, int y)
    {
        return Math.min(x, y);
    }

    public static float min(float x, float y)
    {
        return Math.min(x, y);
    }

    public static double min(double x, double y)
    {
        return Math.min(x, y);
    }

    public static int max(int x, int y)
    {
        return Math.max(x, y);
    }

    public static float max(float x, float y)
    {
        return Math.max(x, y);
    }

    /**
     * Zero is not treated separately: sign(0) returns -1, as does every non-positive input.
     */
    public static int sign(int x)
    {
        return x > 0 ? 1 : -1;
    }

    public static float sign(float x)
    {
        return x > 0 ? 1 : -1;
    }

    public static float square(float x)
    {
        return x * x;
    }

    /**
     * The tolerance is inclusive: values exactly epsilon apart count as equal.
     */
    public static boolean nearlyEqual(float f, float g, float epsilon)
    {
        return abs(f - g) <= epsilon;
    }

    /**
     * With enabled false, this moves the angle into the range from -pi/2 to pi/2 in steps of pi.
     * For example, 2.0 exceeds pi/2 and becomes 2.0 - 3.1415927 = -1.1415927, which passes the
     * lower check and is returned. Each step is one loop pass, so large inputs loop many times.
     */
    public static float wrapToHalfPi(float angle)
    {
        boolean running0 = enabled;

        // subtract pi while above pi/2, then add pi while below -pi/2
        boolean cont = running0 ? false : true;
        while (true)
        {
            if (cont)
            {
                if (angle > 1.5707964f)
                {
                    cont = false;
                    continue;
                }

                boolean running2 = running0 ? false : true;
                while (true)
                {
                    float t;
                    if (running2)
                    {
                        if (angle < -1.5707964f)
                        {
                            running2 = false;
                            continue;
                        }

                        t = angle;

                        if (!running0)
                        {
                            return t;
                        }
                    }
                    else
                    {
                        t = angle + 3.1415927f;
                    }

                    angle = t;
                    running2 = true;
                }
            }

            angle -= 3.1415927f;

            cont = true;
        }
    }

    /**
     * Same scheme as wrapToHalfPi with steps of 2*pi, giving a result between -pi and pi when
     * enabled is false: 4.0 becomes 4.0 - 6.2831855 = -2.2831855.
     */
    public static float wrapToPi(float angle)
    {
        boolean running2 = enabled;

        // subtract 2*pi while above pi, then add 2*pi while below -pi
        boolean cont = running2 ? false : true;
        while (true)
        {
            if (cont)
            {
                if (angle > 3.1415927f)
                {
                    cont = false;
                    continue;
                }

                boolean running0 = running2 ? false : true;
                while (true)
                {
                    float t;
                    if (running0)
                    {
                        if (angle < -3.1415927f)
                        {
                            running0 = false;
                            continue;
                        }

                        t = angle;

                        if (!running2)
                        {
                            return t;
                        }
                    }
                    else
                    {
                        t = angle + 6.2831855f;
                    }

                    angle = t;
                    running0 = true;
                }
            }

            angle -= 6.2831855f;

            cont = true;
        }
    }

    /**
     * Multiplies by an approximation of 180/pi, so pi maps to about 179.9998; radiansToDegrees
     * uses the same factor.
     */
    public static float toDegrees(float radians)
    {
        return radians * 57.2957f;
    }

    public static float radiansToDegrees(float radians)
    {
        return radians * 57.2957f;
    }

    /**
     * Normal density with mean x0 and standard deviation sigma; at x equal to x0 with sigma 1 it
     * returns 1/sqrt(2*pi), about 0.399.
     */
    public static float gaussian(float x, float x0, float sigma)
    {
        float t = (x - x0);
        float g = -(t * t) / (2 * sigma * sigma);
        // Exponents at or below -20, meaning |x - x0| of at least sqrt(40)*sigma (about 6.3
        // sigma), return exactly 0 without calling exp.
        if (g <= -20)
            return 0;
        else
            return exp(g) / (sigma * sqrt(6.2831855f));
    }

    // compute the shortest fractional difference between two values
    public static float fractionalDifference(float x, float y)
    {
        // compute the fractional parts
        float fracX = x - floor(x);
        float fracY = y - floor(y);
        float result = fracX - fracY;

        // The result lies in [-0.5, 0.5]. For x 0.9 and y 0.1 the raw 0.8 is not below 0.5 and
        // becomes 0.8 - 1 = -0.2, and a raw difference of exactly 0.5 becomes -0.5.
        if (abs(result) < 0.5f) return result;

        if (result > 0)
            return result - 1;
        else
            return result + 1;
    }

    /**
     * Works in degrees and adds 360 only once, so end - start values in [-360, 0) land in [0,
     * 360): start 350 and end 10 give -340 + 360 = 20.
     */
    public static float angleDifference(float start, float end)
    {
        float difference = end - start;

        // If the difference is negative, adjust for wrap-around case
        if (difference < 0)
        {
            difference += 360;
        }

        return difference;
    }

    /**
     * Shortest separation in degrees for inputs within one turn, taking the smaller of the direct
     * gap and the gap across 360: for 10 and 350 that is min(340, 20) = 20. An exact separation of
     * 180 returns 0.
     */
    public static float angularDistance(float x, float y)
    {
        float a = Math.min(x, y);
        float b = Math.max(x, y);

        float center_dist = b - a;
        float wrap_dist = a + 360f - b;

        float small_dist = min(center_dist, wrap_dist);

        if (small_dist == 180)
            return 0;
        else
            return small_dist;
    }

    /**
     * Distance between undirected orientations in degrees. Each angle is first reduced into [-90,
     * 90] by IEEE remainder with 180, then the smaller of the direct and wrapped gaps is taken:
     * 170 and 10 become -10 and 10, giving min(20, 160) = 20.
     */
    public static float axialAngleDistance(float x, float y)
    {
        float fx = remainder(x, 180);
        float fy = remainder(y, 180);

        float a = Math.min(fx, fy);
        float b = Math.max(fx, fy);

        float center_dist = b - a;
        float wrap_dist = a + 180f - b;

        float small_dist = min(center_dist, wrap_dist);

        return small_dist;
    }

    /**
     * Logs the 2x3 affine matrix as two rows of scale, shear and translation, the X terms on the
     * first row and the Y terms on the second, with decodeText strings between values.
     */
    public static void dumpTransform(AffineTransform af)
    {
        float m00 = (float) af.getScaleX();
        float m01 = (float) af.getShearX();
        float m02 = (float) af.getTranslateX();

        float m10 = (float) af.getShearY();
        float m11 = (float) af.getScaleY();
        float m12 = (float) af.getTranslateY();

        Logger.log(m00 + decodeText("") + m01 + decodeText("") + m02);
        Logger.log(m10 + decodeText("") + m11 + decodeText("") + m12);
    }

    /**
     * XORs each character with a key chosen by its index from a repeating five-value cycle and
     * returns the result as a new string.
     */
    private static String decodeText(String input)
    {
        char[] data = input.toCharArray();
        int len = data.length;

        // the first character is decoded before the length is checked
        int c = 0;
        do
        {
            char bb = data[c];
            bb ^= c % 5 == 0 ? 108 : c % 5 == 1 ? 32 : c % 5 == 2 ? 33 : c % 5 == 3 ? 55 : 90;
            data[c] = bb;

            c++;
        }
        while (c < len);

        return new String(data);
    }
}
