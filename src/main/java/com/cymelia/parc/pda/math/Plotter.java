/*
 * Draws a float series as a line plot through TokenDisplay, stacking successive plots down the
 * screen. Layout and scale live in static fields. computeScale fixes the value range, moves topY
 * to the next band and sets scaleX, scaleY, minX and minY, which toScreen and drawAxes then read,
 * so computeScale must run before either of them. plotSegments runs these steps in that order and
 * then joins each sample to the previous one.
 */
package com.cymelia.parc.pda.math;

import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.tokens.TokenDisplay;
import com.cymelia.parc.pda.util.Logger;

public class Plotter
{
    public static int plotWidth = 600, plotHeight = 80;
    public static int originX = 0, originY = 0;
    public static int marginX = 10, marginY = 10;
    /**
     * Baseline of the current band, not its top: toScreen subtracts from it, so larger values sit
     * higher, and computeScale moves it for each new plot.
     */
    public static int topY = originY + marginY;
    public static int leftX = originX + marginX;
    /**
     * Sentinel for minY: passing it makes computeScale take the range from the data and ignore the
     * passed maxY.
     */
    public static float UNSET = -1.010101f;
    public static int maxPlotY = 600;
    static float scaleX, minX, scaleY, minY;


    /**
     * Uses element 1 of SignalOps.findMinMax's result as maxY with minY fixed at 0, draws in
     * black, and starts a new band.
     */
    public static void plotSeries(float[] x)
    {
        float[] mm = SignalOps.findMinMax(x, x.length - 1);

        plotSegments(x, 0, x.length - 1, 0, mm[1], false, TokenDisplay.colorBlack);
    }

    public static void plotSegments(float[] x, int start, int end, float minY,
                                    float maxY, boolean overlay, long linecolor)
    {
        boolean running = FloatMath.enabled;

        computeScale(x, start, end, minY, maxY, overlay);

        drawAxes();

        Point p = new Point();

        // The first sample only seeds the previous point; the loop then draws end - start
        // segments, each from sample i - 1 to sample i.
        toScreen(start, x[start], p);

        float lastX = p.getX3();
        float lastY = p.getY3();

        int i = start + 1;
        boolean cont = running ? false : true;

        // connect each following sample to the previous one
        while (true)
        {
            if (cont)
            {
                if (i <= end)
                {
                    cont = false;
                    continue;
                }

                return;
            }
            else
            {
                toScreen(i, x[i], p);
            }

            float curX = p.getX3();
            float curY = p.getY3();

            TokenDisplay.paintLineSegment(lastX, lastY, curX, curY, linecolor);

            lastX = curX;
            lastY = curY;

            i++;

            cont = true;
        }

    }


    public static void computeScale(float[] x, int start, int end,
                                    float minY, float maxY, boolean overlay)
    {
        // Scans samples start through end inclusive; the opposite large seeds are replaced by the
        // first sample read.
        if (minY == UNSET)
        {
            minY = 100000f;
            maxY = -100000f;

            int i = start;

            boolean cont = FloatMath.enabled ? false : true;
            while (true)
            {
                if (cont)
                {
                    if (i > end)
                    {
                        break;
                    }

                    cont = false;
                }
                else
                {
                    minY = FloatMath.min(minY, x[i]);
                    maxY = FloatMath.max(maxY, x[i]);

                    i++;
                    cont = true;
                }
            }
        }

        Logger.log(decodeText("") + minY + decodeText("") + maxY);

        // Each non-overlay plot moves the baseline down by plotHeight + marginY, from 10 to 100
        // and then 190 with the defaults, and returns to originY + marginY once it passes
        // maxPlotY.
        if (!overlay)
        {
            topY += plotHeight + marginY;
        }

        if (topY > maxPlotY)
        {
            topY = originY + marginY;
        }

        // For samples 0 to 600 with the default plotWidth, scaleX is 600 / 600 = 1; a value range
        // of 0 to 40 gives scaleY = 80 / 40 = 2.
        scaleX = plotWidth / (float) ((end - start));
        scaleY = plotHeight / (maxY - minY);

        minX = start;
        Plotter.minY = minY;
    }

    /**
     * Maps a sample index and value to pixels with y flipped: with leftX 10, minX 0, scaleX 1,
     * minY 0, scaleY 2 and topY 100, the point (5, 10) lands at (15, 80).
     */
    static void toScreen(float x, float y, Point p)
    {
        p.setX(leftX + (x - minX) * scaleX);
        p.setY(topY - (y - minY) * scaleY);
    }

    /**
     * Draws the vertical axis over the full height of the band, and a horizontal zero line only
     * when the value 0 falls inside the band.
     */
    public static void drawAxes()
    {
        TokenDisplay.drawLineSegment(leftX, topY, leftX,
                (float) topY - plotHeight, TokenDisplay.colorGreen);
        Point p = new Point();

        toScreen(0, 0, p);

        float zeroX = p.getX3();
        float zeroY = p.getY3();

        if (zeroY <= topY &&
                zeroY >= topY - plotHeight)
            TokenDisplay.drawLineSegment(leftX, zeroY, leftX + plotWidth,
                    zeroY, TokenDisplay.colorGreen);
    }

    /**
     * Same scheme as FloatMath.decodeText, with its own five-value key cycle.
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
            bb ^= c % 5 == 0 ? 74 : c % 5 == 1 ? 61 : c % 5 == 2 ? 30 : c % 5 == 3 ? 83 : 84;
            data[c] = bb;

            c++;
        }
        while (c < len);

        return new String(data);
    }
}
