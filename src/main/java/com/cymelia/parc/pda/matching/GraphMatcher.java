/*
 * Matches template graphs (WordGraph) against data graphs (DataGraph). Each search object is built
 * over the target's pool of end pairs and curve end pairs, then run through
 * RouteRegistry.invokeFactory with a named factory, and the returned Link2 is turned into a Match
 * holding costs, target vertices, matched edge sets and a score. matchWithState and
 * matchWithThreshold can shrink the pool after each match so later searches see only what is left.
 * The grouping-level methods run these per member graph, sometimes sharing one counts array across
 * members, and concatenate the results. The static flags loggingEnabled, normalizeScores and depth
 * are read by the matching methods, and each template is evaluated against the target before
 * searching and finished with computeJointWeights afterwards.
 */
package com.cymelia.parc.pda.matching;

import app.codec.ImageUtils;
import app.codec.IntVector;
import app.codec.Logger;

import com.cymelia.parc.pda.constraints.ExactMatchSearch;
import com.cymelia.parc.pda.constraints.FeatureNode;
import com.cymelia.parc.pda.constraints.FeatureScorer;
import com.cymelia.parc.pda.constraints.MatchKey;
import com.cymelia.parc.pda.constraints.MatchNode;
import com.cymelia.parc.pda.constraints.MatchSearch;
import com.cymelia.parc.pda.constraints.ModelMatcher;
import com.cymelia.parc.pda.constraints.PatternMatcher;
import com.cymelia.parc.pda.constraints.WordGraph;
import com.cymelia.parc.pda.geometry.GeometryDataObject;

import routing.Configuration;
import routing.Link2;
import routing.RouteRegistry;

import java.util.Enumeration;
import java.util.Vector;

public class GraphMatcher {

    /**
     * Gates the Logger messages and the start-time bookkeeping; the lap timer around each factory
     * call is pushed and popped whether or not this is set.
     */
    public static boolean loggingEnabled = true;

    static boolean  verbose   = true;

    /**
     * When true, a match score is the search cost divided by computeScale, and pruneMatches uses
     * the lower threshold 3000 instead of 900000.
     */
    public static boolean   normalizeScores = true;

    /**
     * Default minimum overlap count: matchAll, pruneMatches, matchGroupingsThreshold and
     * matchGroupingElement pass it as the min or sz argument.
     */
    public static int depth = 1;

    public static final MatchParams settings = new MatchParams();

    public static final MatchComparator matchOrder = new MatchComparator();

    public static int getDepth() {
        return depth;
    }

    public static void setDepth(int d) {
        depth = d;
    }

    public static boolean isNormalized() {
        return normalizeScores;
    }

    public static MatchWeights newParams() {
        return new MatchWeights();
    }

    /**
     * Runs an empty input through decodeString; pruneMatches uses the result as the factory name
     * for its re-tests.
     */
    public static String emptyString() {
        return (decodeString(""));
    }

    /**
     * Fresh run with no saved state and no counts, so the pools come from the target itself and
     * depth sets the overlap minimum.
     */
    public static Vector matchAll(DataGraph target, Vector templates, String factory, MatchWeights weights) {
        return matchWithState(target, templates, factory, weights, null, getDepth(), null);
    }

    // -- Graph Matcher Main loop
    // When a state array is given, the remaining end pairs are written back to it.
    public static Vector matchWithState (
        DataGraph target, Vector templates, String factory,
        MatchWeights weights, Vector[] state, int min, int[] counts)
    {

        // Pool of end pairs the searches may use; it shrinks as matches are found when min is
        // above 0.
        Vector allEndPairs;
        Vector curveEndPairs;

        boolean g4;
        g4 = Segment.unrolled;

        // Without a state array the pools are built from the target; with one, the pools saved by
        // an earlier call (or supplied by pruneMatches) are reused as they are.
        if (state == null) {
            if (counts == null) {
                if (min > 1) {
                    // One slot for each index from 0 through getLineIndex(), so every index in a
                    // line's pixel set or a blob's index bits has a counter; with getLineIndex()
                    // of 41 the array has 42 slots.
                    counts = new int[target.getLineIndex() + 1];
                }
                allEndPairs = target.getAllEndPairs();
                if (g4) {
                    allEndPairs = target.filterEndPairs(min, counts);
                }
            }
            else {
                // Caller-supplied counts carry overlap tallies from earlier members or calls into
                // the filtering of this target's end pairs.
                allEndPairs = target.filterEndPairs(min, counts);
            }
            curveEndPairs = target.buildCurveEndPairs();
            if (g4) {
                allEndPairs = state[0];
                curveEndPairs = state[1];
            }
        }
        else {
            allEndPairs = state[0];
            curveEndPairs = state[1];
        }
        if (loggingEnabled) {
            WordGraph.logTotals(templates);
            WordGraph.logMeans(templates);
        }
        // Collects one Match per successful template search, in template order.
        Vector matches = new Vector();
        int           numTemplates  = templates.size();
        WordGraph     template      = null;

        // A template may appear more than once so it can match repeatedly; once it has failed,
        // later copies are skipped without searching.
        Vector failedTemplates = new Vector();

        // Template match loop.
        for (int i = 0; i < numTemplates && !allEndPairs.isEmpty(); i++) {
            // The previous template is finished with computeJointWeights before the next one is
            // taken; the last template is finished after the loop.
            if (template != null) {
                template.computeJointWeights(target);
            }
            template = (WordGraph) templates.elementAt(i);

            if (!failedTemplates.contains(template)) {
                // OPTIMIZATION: Do not try templates
                //  requiring more Nodes than supplied data.

                int sz = template.getEffectiveCount();
                // A template needing more nodes than there are end pairs cannot match; for example
                // an effective count of 5 against 3 end pairs skips the template and marks it
                // failed.
                if ((sz > allEndPairs.size())) {
                    if (loggingEnabled)
                        Logger.logMessage(new StringBuffer(decodeString("")).append(template.getName()).append(decodeString("")).toString());
                    failedTemplates.add(template);
                    continue;
                }
                if (loggingEnabled)
                    Logger.logMessage(new StringBuffer(decodeString("")).append(allEndPairs.size()).append(decodeString("")).toString());

                MatchSearch   scorer;
                Link2 p2;
                {
                    int               elapsedTime;

                    // The template must be evaluated against this target before the search is
                    // built from it.
                    template.evaluate(target);

                    // Create the scorer or matcher algorithm.
                    scorer  =
                        new MatchSearch(
                            template,
                            target,
                            allEndPairs,
                            curveEndPairs,
                            weights,
                            template.getChildren() );

                    ImageUtils.pushLapTime();
                    // The factory name selects the search routine; a non-null Link2 carries a
                    // Configuration payload with the cost and weights, and null means no match.
                    p2 = RouteRegistry.invokeFactory(factory, scorer);
                    elapsedTime = ImageUtils.popElapsed(1);


                    if (loggingEnabled){
                        Logger.logError(new StringBuffer(decodeString("")).append(template.getName()).append(decodeString("")).append(elapsedTime).append(decodeString("")).toString());
                    }

                }
                if (p2 == null) {
                    if (loggingEnabled) {
                        Logger.logMessage(decodeString(""));
                    }
                    failedTemplates.add(template);
                    continue;
                }
                // Costs, target vertices, edge sets and the fixed partition are all read from the
                // same Link2; index 1 of matches2 and results2 becomes the next pool.
                int[]  costs = scorer.extractCosts(p2, true);
                Vertex[] vec = scorer.extractTargets(p2);
                Match match = new Match(costs, vec, target, template);
                Vector[] matches2 = scorer.extractEdgeSets(p2);
                Vector[] results2 = scorer.partitionFixed(p2);
                {
                    // With counts the edge sets are filtered by overlap tallies; with min of 1 and
                    // no counts, removeOverlaps drops pool entries that clash with this match; for
                    // any other min the sets are left as returned.
                    if (counts != null) {
                        matches2 = filterByCount(min, counts, target, matches2);
                    }
                    else if (min == 1) {
                        matches2 = removeOverlaps(matches2);
                    }
                }
                double instance_distance      = 0.0;
                // A nonzero angleScale adds a size term: the lengths of the end pairs in
                // matches2[1] are summed (removed lines skipped), squared and scaled; lengths 3
                // and 4 with angleScale 0.5 give 0.5 × 49 = 24.5.
                if (weights.angleScale != 0.0)  {
                    int           sz2;
                    Vector        candidates;
                    candidates    = matches2[1];
                    sz2           = candidates.size();

                    for(int j = 0; j < sz2; j++) {
                        GeometryDataObject    elt;
                        elt = ((EndPair) candidates.elementAt(j)).geometry;
                        if (elt instanceof Line) {
                            if(((Line)elt).removed)
                                continue;
                            instance_distance += (double) ((Line) elt).getLength2();
                        }
                        else if (elt instanceof Blob) {
                            instance_distance += (double) ((Blob) elt).getTotalLength();
                        }
                        else {
                            // Only Line and Blob geometries can be measured; any other kind ends
                            // the whole run with an exception naming its class.
                            throw new
                                RuntimeException(new StringBuffer(String.valueOf(elt.getClass().getName())).append(decodeString("")).toString());
                        }
                    }
                    match.distance      = weights.angleScale * (instance_distance * instance_distance);
                }
                match.setMatched(matches2);
                match.setExtra(results2);
                match.setLabels(template.getWordNames());
                match.tally = weights;
                {
                    // Normalized scoring divides the cost by computeScale, so a cost of 120 with a
                    // scale of 8 gives 15; under Segment.unrolled the raw cost replaces it.
                    if (normalizeScores){
                        normalizeScore(template, weights, p2, match);
                        if (g4) {
                            match.score      = ((Configuration) p2.payload).cost;
                            match.weights = ((Configuration) p2.payload).weights;
                        }
                    }
                    else {
                        match.score      = ((Configuration) p2.payload).cost;
                        match.weights = ((Configuration) p2.payload).weights;
                    }
                }
                // The score is NOT normalized by "distance" (ie size).
                match.score      += match.distance;
                if (loggingEnabled) {
                    Logger.logMessage(new StringBuffer(decodeString("")).append(ImageUtils.formatDouble(match.score, 3)).append("").toString());
                }
                matches.addElement(match);
                // With min of 0 the pool is kept whole, so the next template searches the same end
                // pairs; the curve pool is always replaced.
                if (min > 0){
                    allEndPairs = matches2[1];
                }
                curveEndPairs = results2[1];
            }
        }

        // Writing the final pools back lets a caller continue from where this run stopped.
        if (state != null) {
            state[0] = allEndPairs;
            state[1] = curveEndPairs;
        }
        if (template != null) {
            template.computeJointWeights(target);
        }
        return matches;
    }


    /**
     * Tallies, in the shared counts array, how often each pixel or index has been claimed by the
     * match's end pairs in matches2[0], and filters the pool in matches2[1] by those tallies;
     * without counts it falls back to removeOverlaps. The array is changed in place, so tallies
     * persist across calls that share it.
     */
    protected static Vector[] filterByCount(int min,  int[] counts, DataGraph target, Vector[] matches2) {
        boolean  g4 = Segment.unrolled;

        if (counts == null) {
            return removeOverlaps(matches2);
        }

        Vector candidates = matches2[0];
        Vector matches = matches2[1];
        int           i_sz = candidates.size();
        Vector results = new Vector();
        for(int j = 0; j < i_sz; j++) {
            EndPair pair      = (EndPair) candidates.elementAt(j);
            GeometryDataObject gdo = pair.geometry;
            IntVector ivec;
            // Lines are counted by their pixel set and blobs by their index bits; any other
            // geometry is logged and left uncounted.
            if (gdo instanceof Line) {
                ivec = ((Line) gdo).getPixelSet();
            }
            else if (gdo instanceof Blob) {
                ivec = ((Blob) gdo).getIndexBits();
            }
            else {
                Logger.logMessage(new StringBuffer(decodeString("")).append(gdo.getClass().getName()).toString());
                continue;
            }
            int counter;
            int k_sz = ivec.size();

            for(int k = 0; k < k_sz; k++) {
                int l = ivec.elementAt(k);
                // Once an index reaches min (say min 2 and counts[7] going from 1 to 2), the pool
                // is cut down to entries overlapping this pair; below min, the pair is appended
                // once for that index.
                counter  = (counts[l] + 1);
                counts[l] = counter;
                if (counter >= min) {
                    matches = collectOverlaps(pair, matches, null);
                    if (g4) {
                        results.addElement(pair);
                    }
                }
                else {
                    results.addElement(pair);
                }
            }
        }
        // The collected pairs are appended to the filtered pool, which is stored back into the
        // same array that is returned.
        matches.addAll(results);
        matches2[1] = matches;
        return matches2;
    }


    // Keeps only the matched end pairs that agree with every candidate of the same kind.
    static Vector[] removeOverlaps(Vector[] segMatches2) {
        // Builds a new two-element array: the candidates stay at index 0 and the kept pool entries
        // go to index 1; with no candidates every pool entry is kept.
        Vector candidates = segMatches2[0];
        Vector matches = segMatches2[1];
        Vector results = new Vector();
        int j_sz    = matches.size();
        int k_sz    = candidates.size();
        boolean               filtered    = false;

        for(int j = 0; j < j_sz; j++) {
            EndPair pair = (EndPair) matches.elementAt(j);
            if (pair.isLine()) {
                Line line = pair.getLine();
                for(int k = 0; k < k_sz; k++) {
                    EndPair candidate = (EndPair) candidates.elementAt(k);
                    // A line is kept only if Line.precedes holds against every line candidate;
                    // blob candidates do not affect it.
                    if (candidate.isLine() && !Line.precedes(line, candidate.getLine())) {
                        filtered = true;
                        break;
                    }
                }
            }
            else {
                Blob blob = pair.getBlob();
                for(int l = 0; l < k_sz; l++) {
                    EndPair candidate = (EndPair) candidates.elementAt(l);
                    // A blob is kept only if Blob.sameIndexes holds against every blob candidate;
                    // line candidates do not affect it.
                    if (candidate.isBlob() && !Blob.sameIndexes(blob,  candidate.getBlob())) {
                        filtered = true;
                        break;
                    }
                }
            }
            if (!filtered) {
                results.addElement(pair);
            }
            // The flag is reset for each pool entry so one rejection does not carry over to the
            // next.
            filtered   = false;
        }
        segMatches2 = new Vector[2];
        segMatches2[0] = candidates;
        segMatches2[1] = results;
        return segMatches2;
    }


    /**
     * Dispatches on the pair's kind; anything that is not a line is treated as a blob.
     */
    static Vector collectOverlaps(EndPair pair, Vector matches, Vector otherMatches) {
        if (pair.isLine()) {
            return collectLineOverlaps(pair.getLine(), matches, otherMatches);
        }
        return collectBlobOverlaps(pair.getBlob(), matches, otherMatches);
    }

    // End pairs that do not overlap go to otherMatches when it is given.
    protected static Vector collectLineOverlaps(Line line, Vector matches, Vector otherMatches) {
        boolean        g4;

        g4    = Segment.unrolled;
        Vector result = new Vector();
        int           j_sz  = matches.size();

        if (otherMatches != null) {
            for (int j = 0; j < j_sz; j++) {
                EndPair elt = (EndPair) matches.elementAt(j);
                if (elt.isLine()) {
                    if (Line.precedes(line, elt.getLine())) {
                        result.addElement(elt);
                        if (g4) {
                            otherMatches.addElement(elt);
                        }
                    }
                    else {
                        otherMatches.addElement(elt);
                    }
                }
            }
            return result;
        }
        for (int j = 0; j < j_sz; j++) {
            EndPair elt = (EndPair) matches.elementAt(j);
            if (elt.isLine() && Line.precedes(line, elt.getLine())) {
                result.addElement(elt);
            }
        }
        return result;
    }

    /**
     * Blob counterpart of collectLineOverlaps, using Blob.sameIndexes as the test; non-blob
     * entries appear in neither result.
     */
    protected static Vector collectBlobOverlaps(Blob blob, Vector matches, Vector otherMatches) {
        boolean        g4;

        g4    = Segment.unrolled;
        Vector result = new Vector();
        int           j_sz  = matches.size();

        if (otherMatches != null) {
            for (int j = 0; j < j_sz; j++) {
                EndPair elt = (EndPair) matches.elementAt(j);
                if (elt.isBlob()) {
                    if (Blob.sameIndexes(blob, elt.getBlob())) {
                        result.addElement(elt);
                        if (g4) {
                            otherMatches.addElement(elt);
                        }
                    }
                    else {
                        otherMatches.addElement(elt);
                    }
                }
            }
            return result;
        }
        for (int j = 0; j < j_sz; j++) {
            EndPair elt = (EndPair) matches.elementAt(j);
            if (elt.isBlob() && Blob.sameIndexes(blob, elt.getBlob())) {
                result.addElement(elt);
            }
        }
        return result;
    }

    /**
     * Runs one ModelMatcher over the whole template list at once instead of one search per
     * template, seeded with counts[0] when a holder is given.
     */
    public static Vector matchSingle(String title, DataGraph target,
                                     Vector templates, String factory,
                                     MatchWeights weights, boolean tentative, int min, int[][] counts) {
        // The size term is not supported here, so angleScale is set to 0 on the caller's weights
        // object and stays 0 after the call.
        if (weights.angleScale != 0.0) {
            Logger.logMessage(decodeString(""));
            weights.angleScale = 0.0;
        }

        ModelMatcher scorer;
        scorer = new ModelMatcher(templates, target, weights, min, (counts != null && counts.length > 0) ? counts[0] : null);
        if (loggingEnabled) {
            ImageUtils.pushStartTime();
        }
        ImageUtils.pushLapTime();

        Link2 p2 = RouteRegistry.invokeFactory(factory, scorer);

        /* elapsed time */ ImageUtils.popElapsed(1);
        if (loggingEnabled) {
            ImageUtils.logElapsed(new StringBuffer(decodeString("")).append(title).append(decodeString("")).toString(), 1);
        }
        if (p2 != null) {
            MatchKey  b;
            b = (MatchKey) p2.payload;
            Vector matches = b.getMatches();
            if (matches != null && !matches.isEmpty()) {
                // The holder's slot is replaced with the indices from the MatchKey, so the next
                // member in matchGroups starts from the updated tallies.
                if (counts != null && counts.length > 0) {
                    counts[0] = b.getIndices();
                }

                // Tentative matches are checked against similar templates before being returned.
                if (tentative){
                    return pruneMatches(matches, templates, target, weights);
                }
                return matches;
            }
        }
        else if (loggingEnabled){
            Logger.logMessage(decodeString(""));
        }
        // No result, or an empty match list, gives an empty vector.
        return new Vector(1);
    }

    public static Vector matchGroups(String title, Grouping grouping, Vector templates, String factory,
                                     MatchWeights weights, int min, boolean tentative){
        // Members are matched in order and their result vectors concatenated; each member's caches
        // are cleared after its turn.
        Vector members = grouping.getMembers();
        Vector nodes = new Vector();
        int[][] counts = null;
        // Counts are shared only when min exceeds 1 and the grouping is marked; the one-slot
        // holder lets matchSingle swap in a new array.
        if (min > 1 && grouping.isMarked()) {
            counts = new int[1][];
            counts[0] = new int[grouping.getGraph().getLineIndex()+1];
        }
        for (int i = 0; i < members.size(); i++) {
            DataGraph g6 = (DataGraph) members.elementAt(i);
            Vector v = matchSingle(title, g6, templates, factory, weights, tentative, min, counts);
            g6.clearCaches();
            nodes = ImageUtils.concat(nodes, v);
        }
        return nodes;
    }


    // Each match is re-tested against the other templates of its group of
    // similar templates; if any of them fits below the threshold, the match
    // is replaced by the ranked set of competing matches.
    public static Vector pruneMatches(Vector matches, Vector allTemplates, DataGraph target,  MatchWeights weights) {
        Logger.logMessage(decodeString(""));

        Vector prunedMatches = new Vector(matches.size());

        int match_sz  = matches.size();

        Vector        similarTemplates = null;
        int template_sz = allTemplates.size();

        Vector[] testMatches = new Vector[2];

        double  threshold;
        // Normalized and raw scores differ by the scale divisor, so each has its own cut-off.
        threshold = isNormalized() ? 3000.0 : 900000.0;

        for (int i = 0; i < match_sz; i++) {
            Match match = (Match) matches.elementAt(i);
            WordGraph thisTemplate = match.getState();

            // The last group is used when no group holds the template.
            for (int j = 0; j < template_sz; j++) {
                similarTemplates = (Vector) allTemplates.elementAt(j);
                if (similarTemplates.contains(thisTemplate)) {
                    break;
                }
            }

            // A template alone in its group has nothing to compete with, so its match is kept as
            // is.
            int sz = similarTemplates.size();
            if (sz <= 1) {
                prunedMatches.addElement(match);
                continue;
            }

            Vector lst = new Vector(sz);
            for (int k = 0; k < sz; k++) {
                WordGraph dup = (WordGraph) similarTemplates.elementAt(k);
                if (dup != thisTemplate) {
                    Vector localTemplates = new Vector(1);
                    localTemplates.add(dup);

                    // The competing template is searched only over the end pairs this match used,
                    // rebuilt from its matched and extra elements.
                    Vector matched = match.getMatched();
                    int m_sz = matched.size();
                    Vector allEndPairs = new Vector(matched.size());
                    for (int m = 0; m < m_sz; m++) {
                        allEndPairs.addElement(((MatchElement) matched.elementAt(m)).endPair);
                    }

                    Vector extra = match.getExtraMatched();
                    int e_sz = extra.size();
                    Vector curveEndPairs = new Vector(extra.size());
                    for (int m = 0; m < e_sz; m++) {
                        curveEndPairs.addElement(((MatchElement) extra.elementAt(m)).endPair);
                    }

                    // The same two-slot array is reused for each competitor; matchWithState writes
                    // back into it, but both slots are set again before each call.
                    testMatches[0] = allEndPairs;
                    testMatches[1] = curveEndPairs;
                    Vector localMatches = matchWithState(target, localTemplates, emptyString(), weights, testMatches, getDepth(),
                            null);

                    // Only the first match from the re-test is considered.
                    if ((localMatches != null) && !localMatches.isEmpty()) {
                        Match test = (Match) localMatches.elementAt(0);
                        if (test.score < threshold) {
                            lst.addElement(test);
                        }
                        else if (loggingEnabled) {
                            Logger.logMessage(new StringBuffer(String.valueOf(test.getStateName())).append(decodeString("")).append(match.getStateName()).append(decodeString("")).append(ImageUtils.formatDouble(test.score, 3)).toString());
                        }
                    }
                }
            }

            if (lst.isEmpty()) {
                prunedMatches.addElement(match);
                continue;
            }
            // The original match joins its qualifying competitors, and the ranked list takes its
            // place in the result.
            lst.addElement(match);
            Vector ranked = Match.rankMatches(lst);
            if (loggingEnabled) {
                Logger.logError(new StringBuffer(decodeString("")).append(match.getStateName()).append("").toString());
                for (int k = 0; k < ranked.size(); k++) {
                    Match rankedMatch = (Match) ranked.elementAt(k);
                    String score = ImageUtils.formatDouble(rankedMatch.score, 3);
                    Logger.logError(new StringBuffer(String.valueOf(rankedMatch.getStateName())).append("").append(score).append(decodeString("")).toString());
                }
                Logger.logMessage("");
            }
            prunedMatches.addElement(ranked);
        }
        return prunedMatches;
    }

    // Each template is matched repeatedly until it no longer fits under the threshold.
    public static Vector matchWithThreshold (
        DataGraph       target,
        Vector templates,
        String           factory,
                                             MatchWeights weights,
        double             threshold,
                                             int             sz,
                                             int[]             ints) {
        boolean g4;
        g4    = Segment.unrolled;

        Vector    allEndPairs;
        Vector    curveEndPairs;
        // Counts are allocated only when sz exceeds 1 and none were passed in, sized as in
        // matchWithState.
        if (ints == null) {
            if (sz > 1) {
                ints = new int[target.getLineIndex() + 1];
            }
            allEndPairs = target.getAllEndPairs();

            if (g4) {
                allEndPairs    = target.filterEndPairs(sz, ints);
            }
        }
        else {
            allEndPairs = target.filterEndPairs(sz, ints);
        }
        curveEndPairs = target.buildCurveEndPairs();

        Vector                best_nodes = new Vector();
        WordGraph     template  = null;

        if (loggingEnabled) {
            WordGraph.logTotals(templates);
            WordGraph.logMeans(templates);
        }

        if (weights.angleScale != 0.0) {
            Logger.logMessage(decodeString(""));
        }

        Enumeration e  = templates.elements();
        while(e.hasMoreElements()) {
            if (template != null) {
                template.computeJointWeights(target);
            }
            template = (WordGraph) e.nextElement();
            template.evaluate(target);

            while (true) {
                if (allEndPairs.isEmpty()) {
                    // The current template is finished before the early return, since the final
                    // cleanup after the loop is skipped.
                    template.computeJointWeights(target);
                    return best_nodes;
                }

                // OPTIMIZATION: Do not try templates
                //  requiring more Nodes than supplied data.
                if((template.getEffectiveCount() > allEndPairs.size())) {
                    if (loggingEnabled) {
                        Logger.logMessage(new StringBuffer(decodeString("")).append(template.getName()).append(decodeString("")).toString());
                    }
                    break;
                }

                if (loggingEnabled) {
                    Logger.logMessage(new StringBuffer(decodeString("")).append(allEndPairs.size()).append(decodeString("")).append(curveEndPairs.size()).append(decodeString("")).toString());
                }

                MatchSearch              searcher;
                searcher =
                    new MatchSearch(
                        template,
                        target,
                        allEndPairs,
                        curveEndPairs,
                        weights,
                        template.getChildren());

                ImageUtils.pushLapTime();
                Link2 p = RouteRegistry.invokeFactory(factory, searcher);
                int elapsedTime = ImageUtils.popElapsed(1);

                if (loggingEnabled) {
                    Logger.logError(new StringBuffer(decodeString("")).append(template.getName()).append(decodeString("")).append(elapsedTime).append(decodeString("")).toString());
                }

                if (p == null) {
                    if (loggingEnabled) {
                        Logger.logMessage(decodeString(""));
                    }
                    break;
                }

                Match match;
                int[]             costs = searcher.extractCosts(p, true);
                Vertex[]         vec    = searcher.extractTargets(p);

                match = new Match(costs, vec, target, template);

                if (normalizeScores) {
                    normalizeScore(template, weights, p, match);

                    if (g4) {
                        match.score = ((Configuration) p.payload).cost;
                        match.weights = ((Configuration) p.payload).weights;
                    }
                }
                else {
                    match.score = ((Configuration) p.payload).cost;
                    match.weights = ((Configuration) p.payload).weights;
                }

                // With raw scores, the log shows the score divided by computeScale for comparison
                // with normalized runs.
                if (loggingEnabled && !normalizeScores) {
                    Logger.logMessage(new StringBuffer(decodeString("")).append((match.score/computeScale(template, weights))).toString());
                }

                // A score at or above the threshold ends repeats for this template; that match is
                // discarded.
                if (match.score >= threshold) {
                    //threshold exceeded
                    if (loggingEnabled) {
                        Logger.logMessage(new StringBuffer(decodeString("")).append(ImageUtils.formatDouble(match.score, 3)).append("").toString());
                    }
                    break;
                }

                if (loggingEnabled) {
                    Logger.logMessage(new StringBuffer(decodeString("")).append(ImageUtils.formatDouble(match.score, 3)).append("").toString());
                }
                // The match is stored before its edge sets are attached; it is the same object, so
                // the later setters still reach it.
                best_nodes.addElement(match);
                Vector   matches2[] = searcher.extractEdgeSets(p);
                Vector             results2[] = searcher.partitionFixed(p);

                {
                    if (ints != null) {
                        matches2 = filterByCount(sz, ints, target, matches2);
                    }
                    else if (sz == 1) {
                        matches2 = removeOverlaps(matches2);
                    }
                }


                match.setMatched(matches2);
                match.setExtra(results2);
                match.setLabels(template.getWordNames());
                match.tally = weights;

                // With sz of 0 the pool stays the same, so repeats end only when the search
                // returns null or the threshold is reached.
                if (sz > 0){
                    allEndPairs = matches2[1];
                }
                curveEndPairs = results2[1];
            }
        }

        if (template != null) {
            template.computeJointWeights(target);
        }
        return best_nodes;

    }


    public static Vector matchGroupingsThreshold(    Grouping     grouping, Vector         templates,
                                                     String       name, MatchWeights weights,
                                                     double       threshold, int            min) {
        Vector    members = grouping.getMembers();
        Vector best_nodes = new Vector();
        int[] ints = null;

        // Unlike matchGroups, counts are shared here whenever min is above 0 and the grouping is
        // marked; getDepth(), not min, is passed down as sz.
        if (min > 0 && grouping.isMarked()) {
            ints = new int[grouping.getGraph().getLineIndex() + 1];
        }

        int mem_sz = members.size();
        // With shared counts and several members, each template is run over every member before
        // the next template, so all members' tallies for it accumulate first.
        if (mem_sz > 1 && ints != null) {
            // Templates are tried one at a time over all members.
            Vector tem = new Vector(1);
            // A one-element list is reused, and its slot is overwritten with each template in
            // turn.
            tem.addElement(null);
            int j_sz    = templates.size();
            for (int j = 0; j < j_sz; j++) {
                tem.setElementAt(templates.elementAt(j), 0);
                for (int k = 0; k < mem_sz; k++) {
                    best_nodes = ImageUtils.concat(best_nodes, matchWithThreshold((DataGraph) members.elementAt(k), tem, name, weights, threshold, getDepth(), ints));
                }
            }
            return best_nodes;
        }

        // Otherwise each member gets the full template list, and its caches are cleared
        // afterwards.
        for (int k = 0; k < mem_sz; k++) {
            DataGraph         member = (DataGraph) members.elementAt(k);
            Vector             best;

            best = matchWithThreshold(member, templates, name, weights, threshold, getDepth(), ints);
            member.clearCaches();
            best_nodes = ImageUtils.concat(best_nodes, best);
        }
        return best_nodes;
    }


    /**
     * Runs one PatternMatcher for a single feature model and returns a vector holding the
     * MatchNode's match, or an empty vector when the search or its match is null.
     */
    public static Vector matchFeature (
        DataGraph target,
        FeatureNode model,
        String name, MatchWeights weights) {

        boolean g4 = Segment.unrolled;
        Vector    nodes = new Vector();

        PatternMatcher searcher;
        searcher = new PatternMatcher(model, target, weights);

        if (loggingEnabled) {
            /* start time */ ImageUtils.pushStartTime();
        }
        /* elapsed */  ImageUtils.pushLapTime();

        Link2 p;
        p = RouteRegistry.invokeFactory(name, searcher);
        /* elapsed */ ImageUtils.popElapsed(1);
        if (loggingEnabled) {
            ImageUtils.logElapsed(new StringBuffer(decodeString("")).append(model.getName()).append(decodeString("")).toString(), 1);
        }

        // A found match is returned straight away; under Segment.unrolled execution falls through
        // to the log line and the same vector is returned.
        if ( (p != null) && (((MatchNode)p.payload).match != null)) {
            nodes.addElement(((MatchNode) p.payload).match);
            if (!g4) {
                return nodes;
            }
        }
        if (loggingEnabled) {
            Logger.logMessage(decodeString(""));
        }
        return nodes;
    }

    /**
     * Uses the target's own pools.
     */
    public static Vector matchElement(DataGraph target, WordGraph template, String name, MatchWeights weights, int sz
        ) {
        return matchElementWithVectors(target, template, name, weights, sz, null);
    }


    /**
     * Hands one ExactMatchSearch to the factory for up to sz rounds and stops early on a null
     * result. The pools are not reduced between rounds, and the factory name comes from label, not
     * from the name parameter.
     */
    public static Vector matchElementWithVectors(DataGraph target,
                             WordGraph              template,
                             String                 name,
                             MatchWeights           weights,
                             int                    sz,
                             Vector[]               endpairs
        ) {

        boolean  g4 = Segment.unrolled;

        Vector     nodes       = new Vector();
        Vector     allEndPairs;
        Vector     curveEndPairs;

        if (endpairs == null) {
            allEndPairs = target.getAllEndPairs();
            curveEndPairs = target.buildCurveEndPairs();
            if (g4) {
                allEndPairs = endpairs[0];
                curveEndPairs = endpairs[1];
            }
        }
        else{
           allEndPairs = endpairs[0];
           curveEndPairs = endpairs[1];
        }
        template.evaluate(target);

        String label;
        label = decodeString("");
        MatchSearch   searcher;
        searcher =
            new ExactMatchSearch(
                                  template,
                                  target,
                                  allEndPairs,
                                  curveEndPairs,
                                  weights,
                                  template.getChildren() );

        for(int k = 0; k < sz; k++) {
            Link2 p;
            if (loggingEnabled) {
                /* start time */ ImageUtils.pushStartTime();
            }
            /* elapsed time */ ImageUtils.pushLapTime();

            p = RouteRegistry.invokeFactory(label, searcher);
            /* elapsed */ ImageUtils.popElapsed(1);

            if (loggingEnabled) {
                Logger.logMessage(new StringBuffer(decodeString("")).append(template.getName()).append(decodeString("")).append(1).append(decodeString("")).toString());
            }

            if ( (p == null) ) {
                if (loggingEnabled) {
                    Logger.logMessage(decodeString(""));
                }
                break;
            }

            Match match ;

            // Each round builds its Match from the Link2 of that round; the size term and scoring
            // follow the same rules as in matchWithState.
            match = new Match(searcher.extractCosts(p, true), searcher.extractTargets(p), target, template);

            Vector  matches2[] = searcher.extractEdgeSets(p);
            Vector            results2[] = searcher.partitionFixed(p);

            double instance_distance    = 0.0;
            if (weights.angleScale != 0.0) {
                Vector candidates = matches2[1];
                int l_sz    = candidates.size();

                for(int l = 0; l < l_sz; l++) {
                    GeometryDataObject elt;
                    elt = ((EndPair) candidates.elementAt(l)).geometry;

                    if (elt instanceof Line) {
                        if (((Line) elt).removed) {
                            continue;
                        }
                        instance_distance += (double)((Line)elt).getLength2();
                    }
                    else if (elt instanceof Blob) {
                        instance_distance += (double)((Blob)elt).getTotalLength();
                    }
                    else {
                        throw new RuntimeException(new StringBuffer(String.valueOf(elt.getClass().getName())).append(decodeString("")).toString());
                    }
                }
                match.distance = weights.angleScale * (instance_distance * instance_distance);
            }

            match.setExtra(results2);
            match.setMatched(matches2);
            match.setLabels(template.getWordNames());
            match.tally = weights;
            if (normalizeScores) {
                normalizeScore(template, weights, p, match);
                if (g4) {
                    match.score = ((Configuration) p.payload).cost;
                    match.weights = ((Configuration) p.payload).weights;
                }
            }
            else {
                match.score = ((Configuration) p.payload).cost;
                match.weights = ((Configuration) p.payload).weights;
            }


            match.score += match.distance;
            if (loggingEnabled) {
                Logger.logMessage(new StringBuffer(decodeString("")).append(ImageUtils.formatDouble(match.score, 3)).append("").toString());
            }
            nodes.addElement(match);
        }


        // The target's caches are cleared and the template is finished once all rounds are done.
        target.clearCaches();
        template.computeJointWeights(target);
        return nodes;

    }


    /**
     * Repeats the template sz times so that the members are searched for up to sz instances.
     * Groupings with adjacency go through findBestGroups, which skips members next to a successful
     * one; others go through matchGroupingMembers. Both pass repeat as false, so matchElement is
     * used.
     */
    public static Vector matchGroupingElement(Grouping grouping, WordGraph template,
                                              String name, MatchWeights weights, int sz
        ) {

        Vector    models = new Vector();
        ImageUtils.appendRepeated(models, template, sz);
        if (grouping.hasAdjacency()) {
            return findBestGroups(grouping, models, name, weights, true, true, false);
        }
        else {
            return matchGroupingMembers(grouping, models, name, weights, true, false, getDepth());
        }
    }

    /**
     * With append true the members' matches are flattened into one vector; otherwise the result
     * holds one sub-vector per member. With repeat true, members go through matchWithState and
     * share the counts array.
     */
    public static Vector matchGroupingMembers(Grouping grouping, Vector models, String name, MatchWeights weights,
                                              boolean append, boolean repeat, int min) {
        boolean    g4;
        g4    = Segment.unrolled;

        Vector result = new Vector();
        int sz      = grouping.members.size();
        int[] counts = null;
        if (min > 0 && grouping.isMarked()) {
            counts = new int[grouping.getGraph().getLineIndex() + 1];
        }

        for (int i = 0; i < sz; i++) {
            DataGraph             graph;
            Vector      iresult;
            graph = (DataGraph) grouping.members.elementAt(i);
            if (repeat) {
                iresult = matchWithState(graph, models, name, weights, null, min, counts);
                if (g4){
                    // Under Segment.unrolled the matchWithState result is replaced by a
                    // matchElement run using the first model and the model count.
                    iresult = matchElement(graph, (WordGraph) models.elementAt(0), name, weights, models.size());
                }
            }
            else {
                iresult = matchElement(graph, (WordGraph) models.elementAt(0), name, weights, models.size());
            }
            graph.clearCaches();

            if (append) {
                result = ImageUtils.concat(result, iresult);
                if (g4){
                    result.addElement(iresult);
                }
            }
            else {
                result.addElement(iresult);
            }
        }
        return result;
    }

    // Members lacking the minimum feature counts of the models are skipped;
    // with skipTested, members next to a successful match are skipped too.
    public static Vector findBestGroups(Grouping grouping, Vector models, String name, MatchWeights weights, boolean append, boolean skipTested, boolean repeat) {
        boolean    g4;
        g4    = Segment.unrolled;

        // The smallest line, blob and curve counts over all models decide which members can hold
        // any model; models with counts {3,1,0} and {2,2,1} give minimums 2, 1 and 0. With no
        // models the minimums stay at Integer.MAX_VALUE, so every member is skipped.
        int minFirst = Integer.MAX_VALUE;
        int minSecond = Integer.MAX_VALUE;
        int minThird = Integer.MAX_VALUE;
        for (int k = 0; k < models.size(); k++) {
            int[] featureCounts = ((WordGraph) models.elementAt(k)).getWordCounts();
            minFirst = Math.min(featureCounts[0], minFirst);
            minSecond = Math.min(featureCounts[1], minSecond);
            minThird = Math.min(featureCounts[2], minThird);
        }

        Vector result = new Vector();

        int sz      = grouping.members.size();
        // Indexed by each member's hitCountH, so that value must lie below the member count.
        boolean[] tested  = new boolean[sz];

        for (int i = 0; i < sz; i++) {
            DataGraph             graph;
            Vector      iresult;
            graph = (DataGraph) grouping.members.elementAt(i);
            if ((skipTested && tested[graph.hitCountH])
                    || graph.getLines().size() < minFirst
                    || graph.getBlobs().size() < minSecond
                    || graph.getCurves().size() < minThird) {
                continue;
            }
            if (repeat) {
                iresult = matchAll(graph, models, name, weights);
                if (g4){
                    iresult = matchElement(graph, (WordGraph) models.elementAt(0), name, weights, models.size());
                }
            }
            else {
                iresult = matchElement(graph, (WordGraph) models.elementAt(0), name, weights, models.size());
            }

            if (append) {
                result = ImageUtils.concat(result, iresult);
                if (g4){
                    result.addElement(iresult);
                }
            }
            else {
                result.addElement(iresult);
            }

            // Success means the first returned match is non-empty; its neighbours by grouping edge
            // are then marked, and only neighbours still ahead in the member order are affected.
            if (!iresult.isEmpty() && !((Match) iresult.elementAt(0)).isEmpty()) {
                for (int k = 0; k < sz; k++) {
                    if (k != i) {
                        DataGraph other = (DataGraph) grouping.members.elementAt(k);
                        if (grouping.hasEdge(other, graph)) {
                            tested[other.hitCountH] = true;
                        }
                    }
                }
            }
        }
        return result;
    }


    public static int computeScale(WordGraph template, MatchWeights
        weights) {
        // Sum of the counts of all weighted parts of the template.
        int         n = 0;
        FeatureScorer[] children = template.getChildren();

        if (children != null) {
            for(int j = 0; j < children.length; j++) {
                // Only children with a nonzero link count add their buildAdjacency count.
                if (children[j].linkCount() != 0.0) {
                    n += children[j].buildAdjacency();
                }
            }
        }
        if (weights.areaScale != 0.0) {
            n += template.getDeletedCount();
        }
        // The width and height weights both add the terminal count, so with both set a template
        // with 3 terminals adds 6; with child parts adding 4, the scale is 10.
        if (weights.widthScale != 0.0) {
            n += template.getTerminalCount();
        }
        if (weights.heightScale != 0.0) {
            n += template.getTerminalCount();
        }
        if (weights.minScale != 0.0) {
            n += template.getLinkCount();
        }
        return n;
    }


    /**
     * Divides the path's cost by computeScale and copies the path's weights onto the match,
     * overwriting any earlier score.
     */
    public static void normalizeScore(
        WordGraph           template,
        MatchWeights        weights,
        Link2 minPath,
        Match              match){

        int sz = computeScale(template, weights);

        match.score    = ((Configuration)minPath.payload).cost / sz;
        match.weights  = ((Configuration)minPath.payload).weights;
    }

    /**
     * XORs each character with one of five fixed key characters chosen by its index modulo 5
     * (index 7 uses the key for 7 % 5 = 2); applying it twice restores the input.
     */
    private static String decodeString(String s){
        char[] c = s.toCharArray();
        int n    = c.length;
        for(int i = 0; i < n; i++) {

            switch(i % 5){
            case 0:
                c[i] ^= 'P';
                break;
            case 1:
                c[i] ^= '&';
                break;
            case 2:
                c[i] ^= '<';
                break;
            case 3:
                c[i] ^= 'o';
                break;
            default:
                c[i] ^= '*';
                break;
            }
        }
        return new String(c);

    }


}
