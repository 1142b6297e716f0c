/*
 * Scores how well two curve end tokens would join, turns that into a link weight, and finds the
 * main orientation and box of a polygon. The link costs combine the gap between the two end
 * points, divided by the caller's scale, with a side cost. The side cost maps the midpoint of the
 * two ends into each end's local frame and adds angle offsets that computeAngleBounds writes into
 * an Offset out-parameter. overlapCost fits arcs to joined runs of samples taken from both owners'
 * curve arrays, and linkWeight inverts that score. bestOrientation builds a direction histogram of
 * polygon edges and returns a Pose from its peak.
 */
package com.cymelia.parc.pda.tokens;

import com.cymelia.parc.pda.geometry.Arc;
import com.cymelia.parc.pda.geometry.CurveArray;
import com.cymelia.parc.pda.geometry.GeometryUtils;
import com.cymelia.parc.pda.geometry.Locatable;
import com.cymelia.parc.pda.geometry.OrientedPoint;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.geometry.Polygon;
import com.cymelia.parc.pda.geometry.Pose;
import com.cymelia.parc.pda.math.FloatMath;
import com.cymelia.parc.pda.math.Plotter;
import com.cymelia.parc.pda.math.SignalOps;
import com.cymelia.parc.pda.util.Logger;
import com.cymelia.parc.pda.util.PdaUtils;

import java.util.Enumeration;

public final class TokenCosts {

    /**
     * Public and mutable, but it is read only when maxSamples is initialised, so later changes do
     * not alter the overlap window.
     */
    public static float baseScale = 4.0f;
    /**
     * Fixed when the class loads: 50 × 4 = 200 samples with the default baseScale.
     */
    private static final float maxSamples = (float) (50.0f * baseScale);
    /**
     * Gates the drawing and logging in bestOrientation only; the cost methods use their debugShow
     * argument or RelatedToken.debugEnabled instead.
     */
    public static boolean debug = false;

    /**
     * 0.6931472 is ln 2, so exp(ln2·x) gives 2^x; for example pow2(3) ≈ 8.
     */
    public static float pow2(float x) {
        return FloatMath.exp(0.6931472f * x);
    }

    /**
     * Dividing the natural log by ln 2 gives the base-2 log; log2(8) ≈ 3.
     */
    public static float log2(float x) {
        return FloatMath.log(x) / 0.6931472f;
    }

    public static float pow2Plain(float x) {
        return FloatMath.exp(0.6931472f * x);
    }

    /**
     * Divides x by the mean of 2^scale1 and 2^scale2; for x = 8, scales 1 and 3 this is 16 / (2 +
     * 8) = 1.6.
     */
    public static float harmonicScale(float x, float scale1, float scale2) {
        if (scale1 == scale2) {
            // Equal scales give the same value as the general formula, since 2x / (2·2^s) = x /
            // 2^s, but this path needs only one exp call.
            return x / pow2Plain(scale2);
        }
        return (2.0f * x) / (pow2Plain(scale1) + pow2Plain(scale2));
    }

    /**
     * The counterpart of harmonicScale: it multiplies x by the mean of the two powers, so x = 8
     * with scales 1 and 3 gives 8 · 10 / 2 = 40.
     */
    public static float meanScale(float x, float scale1, float scale2) {
        if (scale1 == scale2) {
            return x * pow2Plain(scale2);
        }
        return (x * (pow2Plain(scale1) + pow2Plain(scale2))) / 2.0f;
    }

    public static float distanceToPoint(Positioned obj, Point point) {
        return FloatMath.sqrt(FloatMath.square(obj.getX() - point.getX3()) + FloatMath.square(obj.getY() - point.getY3()));
    }

    public static float distance(Positioned obj1, Positioned obj2) {
        return FloatMath.sqrt(FloatMath.square(obj1.getX() - obj2.getX()) + FloatMath.square(obj1.getY() - obj2.getY()));
    }

    /**
     * The getY4 values are used as base-2 exponents, so the raw distance is divided by the mean of
     * 2^getY4 for the two objects.
     */
    public static float scaledDistance(Bounded from, Bounded to) {
        return harmonicScale(GeometryUtils.distanceXY(from.getX(), from.getY(), to.getX(), to.getY()), from.getY4(), to.getY4());
    }

    /**
     * With normalize false, offsetX is the turn from the left end's angle to the direction
     * left→right, and offsetY is the turn from the right end's angle to the reverse direction
     * right→left. Left at (0,0) with angle 0 and right at (10,0) with angle π give orient 0,
     * offsetX 0 and offsetY π − π = 0, so two ends that face each other score zero.
     */
    public static void computeAngleBounds(OrientedPoint left, OrientedPoint right, boolean normalize, Offset offset) {
        float dx = right.getX3() - left.getX3();
        // dy is left minus right, the reverse of dx, so the y axis is flipped before atan2.
        float dy = left.getY3() - right.getY3();
        if (normalize) {
            // Coincident points would make atan2(0, 0) meaningless, so the direction falls back to
            // 0.
            float orient = (dx == 0.0f && dy == 0.0f) ? 0.0f : FloatMath.wrapToHalfPi(FloatMath.atan2(dy, dx));
            offset.offsetX = FloatMath.wrapToHalfPi(left.getAngle() - orient);
            offset.offsetY = FloatMath.wrapToHalfPi(right.getAngle() - orient);
            if (!RelatedToken.debugEnabled) {
                return;
            }
        }
        float orient2 = (dx == 0.0f && dy == 0.0f) ? 0.0f : FloatMath.wrapToPi(FloatMath.atan2(dy, dx));
        offset.offsetX = FloatMath.wrapToPi(orient2 - left.getAngle());
        // Adding π turns the connecting direction round so the right end is measured against the
        // line pointing back toward the left end.
        offset.offsetY = FloatMath.wrapToPi((orient2 + 3.1415927f) - right.getAngle());
    }

    /**
     * Same computation as computeAngleBounds, but for Bounded objects, with getX/getY as the
     * position and getX4 as the angle.
     */
    public static void computeAngleBoundsPose(Bounded left, Bounded right, boolean normalize, Offset offset) {
        float dx = right.getX() - left.getX();
        float dy = left.getY() - right.getY();
        if (normalize) {
            float orient = (dx == 0.0f && dy == 0.0f) ? 0.0f : FloatMath.wrapToHalfPi(FloatMath.atan2(dy, dx));
            offset.offsetX = FloatMath.wrapToHalfPi(left.getX4() - orient);
            offset.offsetY = FloatMath.wrapToHalfPi(right.getX4() - orient);
            if (!RelatedToken.debugEnabled) {
                return;
            }
        }
        float orient2 = (dx == 0.0f && dy == 0.0f) ? 0.0f : FloatMath.wrapToPi(FloatMath.atan2(dy, dx));
        offset.offsetX = FloatMath.wrapToPi(orient2 - left.getX4());
        offset.offsetY = FloatMath.wrapToPi((orient2 + 3.1415927f) - right.getX4());
    }

    public static float linkCost(SimpleEndToken left, SimpleEndToken right, float scale, int debugShow) {
        if (debugShow > 0) {
            Logger.log(new StringBuffer(decodeString("")).append(left.toString()).append(decodeString("")).append(left.getOwner().toString()).append(decodeString("")).append(right.toString()).append(decodeString("")).append(right.getOwner().toString()).append(decodeString("")).append(scale).toString());
        }
        float cdist = GeometryUtils.distance(left.getPoint(), right.getPoint());
        // The gap is divided by scale, so the same pixel distance costs less at a larger scale.
        float dcost = 0.5f * PdaUtils.wrapValue(cdist / scale, 1.0f);
        float side = sideCost(left.getOrientedPoint(), right.getOrientedPoint(), scale, debugShow);
        float wac = side * 1.0f;
        float cost = dcost + wac;
        if (debugShow > 0) {
            Logger.log(new StringBuffer(decodeString("")).append(cdist).append(decodeString("")).append(dcost).append(decodeString("")).append(side).append(decodeString("")).append(wac).append(decodeString("")).append(cost).toString());
        }
        return cost;
    }

    /**
     * Each end sees the midpoint in its own frame. A local x on the positive side costs 2/scale
     * per unit, but on the negative side only 0.4/scale. The two local y values are summed before
     * abs, so equal and opposite sideways offsets cancel. The angle terms are multiplied by an
     * attenuation that depends on the gap relative to scale.
     */
    private static float sideCost(OrientedPoint left, OrientedPoint right, float scale, int debugShow) {
        Point pleft = new Point();
        Point pright = new Point();
        Point mid = new Point((left.getX3() + right.getX3()) / 2.0f, (left.getY3() + right.getY3()) / 2.0f);
        GeometryUtils.toLocalFrame(left, (Locatable) mid, pleft);
        GeometryUtils.toLocalFrame(right, (Locatable) mid, pright);
        if (debugShow > 0) {
            Logger.log(new StringBuffer(decodeString("")).append(PdaUtils.pointToString(pleft)).append(PdaUtils.pointToString(pright)).toString());
        }
        float cdist = GeometryUtils.distance(left, right);
        float lambda = cdist / scale;
        float attenuation = FloatMath.min(1.0f, PdaUtils.wrapValue(lambda * 1.0f, 0.5f));
        // The same half-scale value is passed to every wrapValue call on the local coordinates
        // below.
        float rcost = 0.5f * scale;
        if (debugShow > 0) {
            Logger.log(new StringBuffer(decodeString("")).append(cdist).append(decodeString("")).append(lambda).toString());
        }
        float markVC_left = PdaUtils.wrapValue(pleft.getX3(), rcost);
        float markVC_right = PdaUtils.wrapValue(pright.getX3(), rcost);
        float markPC_Y = PdaUtils.wrapValue(FloatMath.abs(pleft.getY3() + pright.getY3()), rcost);
        float mvc_lpenalty = markVC_left < 0.0f ? -markVC_left * (0.4f / scale) : (2.0f / scale) * markVC_left;
        float mvc_rpenalty = markVC_right < 0.0f ? -markVC_right * (0.4f / scale) : (2.0f / scale) * markVC_right;
        float mpc_ypenalty = (1.0f / scale) * markPC_Y;
        Offset offset = new Offset();
        // The false flag selects the unnormalised offsets: turns toward the line joining the ends,
        // wrapped by wrapToPi.
        computeAngleBounds(left, right, false, offset);
        float cost1 = (1.0f * PdaUtils.wrapValue(FloatMath.abs(offset.offsetX + offset.offsetY), 0.8f) * attenuation * 1.0f);
        // The sign of the wrapped π + left − right angle gives the relative turning sense of the
        // two ends. cost2 then counts only the parts of offsetX and −offsetY that share this sign.
        float vlambda1 = FloatMath.sign(FloatMath.wrapToPi((3.1415927f + left.getAngle()) - right.getAngle()));
        float cost2 = PdaUtils.wrapValue(FloatMath.max(0.0f, vlambda1 * (-offset.offsetY)) + FloatMath.max(0.0f, vlambda1 * offset.offsetX), 0.5f) * attenuation * 1.0f;
        float lcost = cost1 + cost2 + mvc_lpenalty + mvc_rpenalty + mpc_ypenalty;
        if (debugShow > 0) {
            Logger.log(new StringBuffer(decodeString("")).append(markVC_left).append(decodeString("")).append(markPC_Y).append(decodeString("")).append(markVC_right).toString());
            Logger.log(new StringBuffer(decodeString("")).append(mvc_lpenalty).append(decodeString("")).append(mvc_rpenalty).append(decodeString("")).append(mpc_ypenalty).toString());
            Logger.log(new StringBuffer(decodeString("")).append(offset.offsetX).append(decodeString("")).append(offset.offsetY).append(decodeString("")).append(attenuation).append(decodeString("")).append(cost1).append(decodeString("")).append(cost2).append(decodeString("")).append(lcost).toString());
        }
        return lcost;
    }

    /**
     * Unlike linkCost, the gap length is not charged here. The side cost is weighted 3 and a
     * heading term is added; linkCostWithLength adds the length term back.
     */
    public static float simpleLinkCost(SimpleEndToken left, SimpleEndToken right, float scale, int debugShow) {
        if (debugShow > 0) {
            Logger.log(new StringBuffer(decodeString("")).append(left.toString()).append(decodeString("")).append(left.getOwner().toString()).append(decodeString("")).append(right.toString()).append(decodeString("")).append(right.getOwner().toString()).append(decodeString("")).append(scale).toString());
        }
        float side = simpleSideCost(left.getOrientedPoint(), right.getOrientedPoint(), scale, debugShow);
        float wac = side * 3.0f;
        // Zero when the ends point in opposite directions: left angle 0 and right angle π give π +
        // 0 − π = 0.
        float dtheta = FloatMath.wrapToPi((3.1415927f + left.getAngle()) - right.getAngle());
        float thetaCost = PdaUtils.wrapValue(FloatMath.abs(dtheta), 0.2f) * 2.0f;
        float cost = wac + thetaCost;
        if (debugShow > 0) {
            Logger.log(new StringBuffer(decodeString("")).append(dtheta).append(decodeString("")).append(thetaCost).append(decodeString("")).append(side).append(decodeString("")).append(wac).append(decodeString("")).append(cost).toString());
        }
        return cost;
    }

    /**
     * Adds 1.2 times the wrapped gap/scale ratio to simpleLinkCost, where linkCost uses 0.5 times
     * the same kind of term.
     */
    public static float linkCostWithLength(SimpleEndToken left, SimpleEndToken right, float scale, int debugShow) {
        return simpleLinkCost(left, right, scale, debugShow) + (PdaUtils.wrapValue(GeometryUtils.distance(left.getPoint(), right.getPoint()) / scale, 1.0f) * 1.2f);
    }

    /**
     * A variant of sideCost. Each end's local y is taken in absolute value on its own, so opposite
     * offsets do not cancel. There is no cost2 term.
     */
    private static float simpleSideCost(OrientedPoint left, OrientedPoint right, float scale, int debugShow) {
        Point pleft = new Point();
        Point pright = new Point();
        Point mid = new Point((left.getX3() + right.getX3()) / 2.0f, (left.getY3() + right.getY3()) / 2.0f);
        GeometryUtils.toLocalFrame(left, (Locatable) mid, pleft);
        GeometryUtils.toLocalFrame(right, (Locatable) mid, pright);
        if (debugShow > 0) {
            Logger.log(new StringBuffer(decodeString("")).append(PdaUtils.pointToString(pleft)).append(PdaUtils.pointToString(pright)).toString());
        }
        float cdist = GeometryUtils.distance(left, right);
        float lambda = cdist / scale;
        float attenuation = FloatMath.min(1.0f, PdaUtils.wrapValue(lambda * 1.0f, 0.5f));
        float rcost = 0.5f * scale;
        if (debugShow > 0) {
            Logger.log(new StringBuffer(decodeString("")).append(cdist).append(decodeString("")).append(lambda).toString());
        }
        float markVC_left = PdaUtils.wrapValue(pleft.getX3(), rcost);
        float markPC_left = PdaUtils.wrapValue(FloatMath.abs(pleft.getY3()), rcost);
        float markVC_right = PdaUtils.wrapValue(pright.getX3(), rcost);
        float markPC_right = PdaUtils.wrapValue(FloatMath.abs(pright.getY3()), rcost);
        // The 0/scale factor makes the negative-side penalty zero for any nonzero scale, so only a
        // local x on the positive side is charged.
        float mvc_lpenalty = markVC_left < 0.0f ? -markVC_left * (0.0f / scale) : (2.0f / scale) * markVC_left;
        float mpc_lpenalty = (1.0f / scale) * markPC_left;
        float mvc_rpenalty = markVC_right < 0.0f ? -markVC_right * (0.0f / scale) : (2.0f / scale) * markVC_right;
        float mpc_rpenalty = (1.0f / scale) * markPC_right;
        Offset offset = new Offset();
        computeAngleBounds(left, right, false, offset);
        float cost1 = (1.0f * PdaUtils.wrapValue(FloatMath.abs(offset.offsetX + offset.offsetY), 0.8f) * attenuation);
        float lcost = cost1 + mvc_lpenalty + mpc_lpenalty + mvc_rpenalty + mpc_rpenalty;
        if (debugShow > 0) {
            Logger.log(new StringBuffer(decodeString("")).append(markVC_left).append(decodeString("")).append(markPC_left).append(decodeString("")).append(markVC_right).append(decodeString("")).append(markPC_right).toString());
            Logger.log(new StringBuffer(decodeString("")).append(mvc_lpenalty).append(decodeString("")).append(mpc_lpenalty).append(decodeString("")).append(mvc_rpenalty).append(decodeString("")).append(mpc_rpenalty).toString());
            Logger.log(new StringBuffer(decodeString("")).append(offset.offsetX).append(decodeString("")).append(offset.offsetY).append(decodeString("")).append(attenuation).append(decodeString("")).append(cost1).append(decodeString("")).append(lcost).toString());
        }
        return lcost;
    }

    public static float linkWeight(SimpleEndToken left, SimpleEndToken right, float scale, int debugShow) {
        float oc = overlapCost(left, right, scale, debugShow);
        // The overlap score is divided by 8 and inverted, so oc = 4 gives a weight of 2. Any oc of
        // 0.08 or less, zero included, is capped at 100.
        float logw = 1.0f / FloatMath.max(0.01f, oc / 8.0f);
        if (debugShow > 0) {
            Logger.log(new StringBuffer(decodeString("")).append(oc).append(decodeString("")).append(logw).toString());
        }
        return logw;
    }

    /**
     * Both owners are cast to CurvilinearObject, so each token's owner must be one. The returned
     * score is the largest lambda seen across the windows tried.
     */
    public static float overlapCost(SimpleEndToken left, SimpleEndToken right, float scale, int debugShow) {
        boolean debugEnabled = RelatedToken.debugEnabled;
        float overlap = 0.0f;
        CurvilinearObject ocurve1 = (CurvilinearObject) left.getOwner();
        CurveArray curve1 = ocurve1.getCurveArray();
        int npixels1 = curve1.size();
        CurvilinearObject ocurve2 = (CurvilinearObject) right.getOwner();
        CurveArray curve2 = ocurve2.getCurveArray();
        int npixels2 = curve2.size();
        // The window is twice the shorter curve, capped at maxSamples; curves of 30 and 500
        // samples give 60.
        int delta = FloatMath.min((int) maxSamples, 2 * FloatMath.min(npixels1, npixels2));
        // Joins the two curve ends and fits an arc, halving the window until a score is found
        // and the window has shrunk to at most 20 samples.
        boolean checkDone = !debugEnabled;
        // With debugEnabled false, checkDone starts true and the first pass only clears it, so
        // every fit uses divisor 2. Divisor 20 serves only as the stop threshold. Starting from
        // delta 200, arcs are fitted over windows of 200, 100, 50 and 25 samples, and the method
        // returns once delta is 12. If every fit scores zero, the threshold check is skipped and
        // halving continues.
        while (true) {
            int divisor;
            if (checkDone) {
                if (overlap == 0.0f) {
                    checkDone = false;
                    continue;
                }
                divisor = 20;
                if (!debugEnabled) {
                    if (delta <= divisor) {
                        return overlap;
                    }
                    checkDone = false;
                    continue;
                }
            } else {
                divisor = 2;
            }
            // Each curve gives half the window: the first msamples slots come from curve1 and the
            // next msamples from curve2.
            int msamples = delta / divisor;
            CurveArray clipped = new CurveArray(delta);
            // getDepth2() == 2 selects the first msamples samples of curve1 in reverse order; any
            // other value takes its last msamples in forward order.
            if (left.getDepth2() == 2) {
                CurveArray.copyReversed(curve1, clipped, 0, 0, msamples);
                if (debugEnabled) {
                    CurveArray.copy(curve1, clipped, curve1.size() - msamples, 0, msamples);
                }
            } else {
                CurveArray.copy(curve1, clipped, curve1.size() - msamples, 0, msamples);
            }
            // For the right curve the choice is mirrored: its first samples go in forward order,
            // or its last samples in reverse order.
            if (right.getDepth2() == 2) {
                CurveArray.copy(curve2, clipped, 0, msamples, msamples);
                if (debugEnabled) {
                    CurveArray.copyReversed(curve2, clipped, curve2.size() - msamples, msamples, msamples);
                }
            } else {
                CurveArray.copyReversed(curve2, clipped, curve2.size() - msamples, msamples, msamples);
            }
            Arc arc = clipped.fitArc();
            if (debugShow > 0) {
                Logger.log(new StringBuffer(decodeString("")).append(delta).append(decodeString("")).toString());
                clipped.draw();
                TokenDisplay.clearCommands();
                Logger.log(new StringBuffer(decodeString("")).append(arc.getCenterX()).append(decodeString("")).append(arc.getCenterY()).append(decodeString("")).append(arc.getAngle()).append(decodeString("")).append(arc.getSweep()).append(decodeString("")).append(arc.getLength()).toString());
                arc.draw();
                TokenDisplay.clearCommands();
            }
            float cflat = clipped.fitError(arc);
            // Samples per unit of fit error: 40 samples with error 4 give 10.
            float ass = delta / cflat;
            float curvature = arc.getLength() * arc.getCurvature() / 8.0f;
            // The curvature term falls linearly to zero as the arc's normalised curvature reaches
            // 0.333. A value of 0.133 gives 3 × 0.2 = 0.6.
            float vcurvature = 3.0f * FloatMath.max(0.0f, 0.333f - FloatMath.abs(curvature));
            // Clamped to [0.25, 1], so a window much shorter than the arc still keeps a quarter of
            // the score.
            float lsamples = FloatMath.min(1.0f, FloatMath.max(0.25f, delta / arc.getLength()));
            // Continuing the example, 0.6 × 10 × 1 gives lambda 6.
            float lambda = vcurvature * ass * lsamples;
            if (debugShow > 0) {
                Logger.log(new StringBuffer(decodeString("")).append(ass).append(decodeString("")).append(cflat).append(decodeString("")).append(curvature).append(decodeString("")).append(lsamples).append(decodeString("")).append(lambda).toString());
            }
            // Only the best window counts, so a poor fit on a smaller window never lowers the
            // result.
            overlap = FloatMath.max(lambda, overlap);
            delta /= 2;
            checkDone = true;
        }
    }

    /**
     * The polygon's edges vote for a direction. The winning direction becomes the pose angle, and
     * the pose is centred on the polygon's box in that frame. The length is the longer box side,
     * at least 1. The scale is the ratio of the shorter side to the longer, at least 0.02.
     */
    public static Pose bestOrientation(Polygon cpoly) {
        boolean debugEnabled = RelatedToken.debugEnabled;
        float x1 = 100000.0f;
        float y1 = 100000.0f;
        float x2 = -100000.0f;
        float y2 = -1.0E6f;
        OrientedPoint origin = new OrientedPoint();
        Pose result = new Pose();
        cpoly.setStart(origin);
        if (debug) {
            TokenDisplay.drawCircle(origin.getX3(), origin.getY3(), 2.0f, TokenDisplay.colorBlue);
            origin.logPoint();
        }
        // The first edge runs from front() to the first element the iterator returns.
        Point oldPoint = cpoly.front();
        Enumeration pointsIter = cpoly.iterator();
        // Forty bins cover a quarter turn, so each bin spans about 2.25 degrees.
        float[] hthetas = new float[40];
        int i = 0;
        boolean checkDone = !debugEnabled;
        // With debugEnabled false, this loop zeroes hthetas[0] through hthetas[39] once and leaves
        // when i reaches 40.
        while (true) {
            if (checkDone) {
                if (i < 40) {
                    checkDone = false;
                    continue;
                }
                if (!debugEnabled) {
                    break;
                }
            } else {
                hthetas[i] = 0.0f;
            }
            i++;
            checkDone = true;
        }
        // Histogram of edge lengths by edge direction, folded into a quarter turn
        while (pointsIter.hasMoreElements()) {
            Point newPoint = (Point) pointsIter.nextElement();
            float plen = GeometryUtils.distance(oldPoint, newPoint);
            if (debug) {
                newPoint.draw();
                Logger.write(new StringBuffer(decodeString("")).append(plen).toString());
            }
            // Zero-length edges have no direction and add nothing to the histogram.
            if (plen > 0.0f) {
                // The x difference is old minus new, mirroring the flipped-axis atan2 used in
                // computeAngleBounds.
                float theta = FloatMath.wrapToHalfPi(FloatMath.atan2(newPoint.getY3() - oldPoint.getY3(), oldPoint.getX3() - newPoint.getX3()));
                if (theta < 0.0f) {
                    theta += 1.5707964f;
                }
                // θ = π/4 maps to floor(40 · 0.785 / 1.571) = 20. The clamp keeps rounding at the
                // upper edge inside bin 39.
                int ti = FloatMath.max(0, FloatMath.min(40 - 1, (int) FloatMath.floor((40 * theta) / 1.5707964f)));
                if (debug) {
                    Logger.write(new StringBuffer(decodeString("")).append(ti).toString());
                }
                // Each bin sums edge lengths, so long edges outweigh many short ones.
                hthetas[ti] = hthetas[ti] + plen;
            }
            oldPoint = newPoint;
        }
        if (debug) {
            Logger.log(decodeString(""));
            SignalOps.printFloats(hthetas);
            Plotter.plotSeries(hthetas);
        }
        // Smooths the histogram in place, using hthetas as both source and target.
        SignalOps.smooth(hthetas, hthetas, 40, 5.714286f, 0);
        if (debug) {
            Logger.log(decodeString(""));
            SignalOps.printFloats(hthetas);
            Plotter.plotSeries(hthetas);
        }
        int[] maxi = new int[1];
        SignalOps.findMaxIndex(hthetas, 40, maxi);
        // interpolatePeak gives a fractional bin index around the integer maximum.
        float maxii = SignalOps.interpolatePeak(hthetas, 40, maxi[0]);
        // Adding 0.5 places the angle at the bin centre; a peak at 20.0 gives π/2 · 20.5 / 40 ≈
        // 0.805 rad.
        float bestAngle = 1.5707964f * (0.5f + maxii) / 40.0f;
        origin.setAngle(bestAngle);
        Point result2 = new Point();
        if (debug) {
            Logger.log(new StringBuffer(decodeString("")).append(maxii).append(decodeString("")).append(bestAngle).toString());
        }
        // Bounding box of the polygon in the frame of the best orientation
        Enumeration localIter = cpoly.iterator();
        while (localIter.hasMoreElements()) {
            // Points are mapped into the frame of origin, which now carries bestAngle, so the
            // min/max values form a box aligned with that direction.
            GeometryUtils.toLocalFrameInverse(origin, (Point) localIter.nextElement(), result2);
            x1 = FloatMath.min(x1, result2.getX3());
            y1 = FloatMath.min(y1, result2.getY3());
            x2 = FloatMath.max(x2, result2.getX3());
            y2 = FloatMath.max(y2, result2.getY3());
        }
        // The box centre is found in the local frame and then mapped back to world coordinates as
        // the pose position.
        result2.setX((x1 + x2) / 2.0f);
        result2.setY((y1 + y2) / 2.0f);
        GeometryUtils.toWorldFrame(origin, result2, result);
        float maxw = x2 - x1;
        float maxh = y2 - y1;
        // If the box is taller than wide, the angle gains a quarter turn and the axes are swapped,
        // so the length always runs along the longer side. A 10 × 50 box becomes 50 × 10.
        if (maxw < maxh) {
            bestAngle += 1.5707964f;
            float t = x1;
            x1 = y1;
            y1 = t;
            t = x2;
            x2 = y2;
            y2 = t;
        }
        result.setAngle(bestAngle);
        float w = FloatMath.max(x2 - x1, 1.0f);
        float height = y2 - y1;
        // The scale is height over width, with a 0.02 floor; a 50 × 10 box gives 0.2.
        float h = FloatMath.max(height / w, 0.02f);
        if (debug) {
            Logger.log(new StringBuffer(decodeString("")).append(w).append(decodeString("")).append(height).toString());
        }
        result.setLength(w);
        result.setScale(h);
        return result;
    }

    // XOR with a repeating five-character key
    private static String decodeString(String input) {
        char[] buf = input.toCharArray();
        int len = buf.length;
        int i2 = 0;
        do {
            char mask;
            switch (i2 % 5) {
                case 0:
                    mask = 'E';
                    break;
                case 1:
                    mask = 'L';
                    break;
                case 2:
                    mask = 'e';
                    break;
                case 3:
                    mask = 'e';
                    break;
                default:
                    mask = 'U';
                    break;
            }
            buf[i2] = (char) (buf[i2] ^ mask);
            i2++;
        } while (i2 < len);
        return new String(buf);
    }
}
