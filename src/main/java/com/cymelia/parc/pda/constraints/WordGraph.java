package com.cymelia.parc.pda.constraints;

import app.codec.AppException;
import app.codec.ImageUtils;
import app.codec.IntVector;
import app.codec.Logger;
import com.cymelia.parc.pda.matching.DataGraph;
import com.cymelia.parc.pda.matching.MatchWeights;
import com.cymelia.parc.pda.util.DefaultIntArray;
import com.cymelia.parc.pda.util.DefaultVector;
import com.cymelia.parc.pda.util.PdaUtils;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Vector;

/**
 * An instance of the class <code>WordGraph</code> describes a graph as a set
 * of "words". Each word is a predicate with numbered argument nodes, and
 * nodes of different words can be linked together.
 */
public class WordGraph implements Serializable {

    static public int zeroIndexValue = 1;

    static public int unmarkedValue = 0;

    public static final byte[] EMPTY_BYTES = {};

    /**
     * Name of this graph.
     */
    public String name = null;

    /**
     * Cached string representation of the graph.
     */
    public String cachedString = null;

    /**
     * Argument position of each node.
     */
    DefaultIntArray positions = new DefaultIntArray();

    /**
     * Node ids, one per word argument.
     */
    DefaultVector wordList = new DefaultVector();

    /**
     * Word name of each node.
     */
    DefaultVector labelList = new DefaultVector();

    /**
     * Kind of the word each node belongs to.
     */
    DefaultVector valueList = new DefaultVector();

    /**
     * Index of the word each node belongs to.
     */
    DefaultIntArray indexList = new DefaultIntArray();

    /**
     * Node ids linked to each node.
     */
    DefaultVector forwardLinks = new DefaultVector();

    /**
     * Indexes of the nodes linked to each node.
     */
    DefaultVector backwardLinks = new DefaultVector();

    /**
     * Kind code of each node, as computed by
     * {@link #getNodeKind(String, int, int)}.
     */
    DefaultIntArray visitedFlags = new DefaultIntArray();

    /**
     * List of ({@link String } node Ids) neighbor nodes for each node.
     */
    DefaultVector neighbors = new DefaultVector();

    /**
     * List of ({@link DefaultIntArray }) neighbor node indexes. This is an
     * alternate representation for the neighbor links.
     */
    DefaultVector neighborIndexes = new DefaultVector();

    /**
     * List of arrays of node ids for each word.
     */
    DefaultVector argumentLists = new DefaultVector();

    /**
     * List of names of each word.
     */
    DefaultVector wordNames = new DefaultVector();

    /**
     * Kind of each word.
     */
    DefaultVector kinds = new DefaultVector();

    /**
     * Mark value of each node.
     */
    DefaultIntArray activeMask = null;

    /**
     * Mark value of each word.
     */
    DefaultIntArray optionalMask = null;

    /**
     * Cached array of the node labels.
     */
    String[] nameArray = null;

    /**
     * Feature scorers associated with the word graph.
     */
    DefaultVector children = null;

    /**
     * Number of words in the graph.
     */
    int entryCount = 0;

    int terminalCount = 0;

    int ruleCount = 0;

    int deletedCount = 0;

    /**
     * Number of links or edges.
     */
    int linkCount = 0;

    /**
     * Cached adjacency matrix for the graph.
     */
    protected byte[][] adjacencyMatrix = null;

    /**
     * Name decorator of the graph.
     */
    protected NamePrefixer decorator;

    DefaultIntArray pendingMask = null;

    /**
     * Create an empty graph.
     *
     * @param name
     *            The name of the graph.
     */

    public WordGraph(String name) {
        this.name = name;
    }

    /**
     * Make a copy with a new name.
     *
     * @param newName
     *            The new name for the graph.
     *
     * @return New graph.
     *
     */

    public WordGraph withName(String newName) {

        // Clone the graph.

        WordGraph newGraph = (WordGraph) PdaUtils.deepCopy(this);
        newGraph.cachedString = null;

        // Rename the graph.

        newGraph.setName(newName);

        // And return it.

        return newGraph;

    } // end method withName().

    /**
     * Add a word with two arguments.
     *
     * @param pred1
     *            The predicate name of the word.
     *
     */

    public void addBinaryWord(String pred1) {

        addWord(pred1, 2, decode(""));

    } // end method addBinaryWord().

    /**
     * Add a word with two arguments.
     *
     * @param pred1
     *            The predicate name of the word.
     *
     */

    public void addBinaryEdge(String pred1) {

        addWord(pred1, 2, decode(""));

    } // end method addBinaryEdge().

    public void addChainWord(String pred1, int arity) {

        // How many ajacencies ?

        int nbrAdjacencies = 2 + arity;

        addWord(pred1, nbrAdjacencies, decode(""));

    } // end method addChainWord().

    /**
     * Add a word with the specified arity.
     *
     * @param pred1
     *            The predicate name of the word.
     * @param arity
     *            The number of arguments of the word.
     *
     */

    public void addNaryWord(String pred1, int arity) {

        addWord(pred1, arity, decode(""));

    } // end method addNaryWord().

    /**
     * Add a word with the specified arity.
     *
     * @param pred1
     *            The predicate name of the word.
     * @param arity
     *            The number of arguments of the word.
     *
     */

    public void addNaryEdge(String pred1, int arity) {

        addWord(pred1, arity, decode(""));

    } // end method addNaryEdge().

    /**
     * Add a word with two arguments.
     *
     * @param pred1
     *            The name of the predicate.
     */

    public void addBinaryRelation(String pred1) {

        addWord(pred1, 2, decode(""));

    } // end method addBinaryRelation().

    /**
     * Add a word and one node for each of its arguments.
     *
     * @param pred1
     *            The name of the word.
     * @param arity
     *            The number of argument nodes to add.
     * @param link
     *            The kind of the word.
     */

    public void addWord(String pred1, int arity, String link) {

        // Loop over all entries.

        int argumentCount = arity;
        String[] dummys = new String[argumentCount];
        for (int nodeIndex = 1; nodeIndex <= argumentCount; nodeIndex++) {

            // Append the index.

            String entry = pred1 + "" + nodeIndex;

            // Add to lists..

            wordList.addElement(entry);
            positions.addElement(nodeIndex);
            visitedFlags.addElement(getNodeKind(link, nodeIndex,
                    arity));
            labelList.addElement(pred1);
            valueList.addElement(link);
            indexList.addElement(entryCount);

            dummys[nodeIndex - 1] = entry;

        } // end loop over all entries.

        // Add liasons.

        connectSequence(dummys);

        // Increment the number of entries.

        entryCount = entryCount + 1;

        argumentLists.addElement(dummys);
        wordNames.addElement(pred1);

        kinds.addElement(link);

        byte linkType = getKindCode(link);

        if (linkType == 4 || linkType == 6) {
            terminalCount = terminalCount + 1;
            return;
        }

        if (linkType == 8) {
            ruleCount = ruleCount + 1;
            return;
        }

        return;

    } // end method addWord().

    /**
     * Connect the the various nodes in this rule.
     */

    void connectSequence(String[] nodes) {

        // Loop over dummy nodes.

        int dummyCount = nodes.length - 1;
        for (int dummyIndex = 0; dummyIndex < dummyCount; dummyIndex++) {

            // Connect this node with the next one ...

            connectNodes(nodes[dummyIndex],
                    nodes[dummyIndex + 1]);

        }

    }

    /**
     * Add a neighbor link between two nodes of the word graph.
     * 
     * @param node1
     *            The id of the first node to connect.
     * @param node2
     *            The id of the second node to connect.
     */
    public void connectNodes(String node1, String node2) {

        // Find indices for this node and the neighbor.

        int nodeIndex1 = getNodeIndex(node1);
        int nodeIndex2 = getNodeIndex(node2);

        // Initialize list if necessary.

        if (neighbors.elementAt(nodeIndex1) == null) {
            neighbors.setElementAt(new DefaultVector(), nodeIndex1);
            neighborIndexes.setElementAt(new DefaultIntArray(),
                    nodeIndex1);
        }

        // Also for nodeIndex2 ...

        if (neighbors.elementAt(nodeIndex2) == null) {
            neighbors.setElementAt(new DefaultVector(), nodeIndex2);
            neighborIndexes.setElementAt(new DefaultIntArray(),
                    nodeIndex2);
        }

        // Add node to end of list if it is not already there.

        if (((DefaultVector) neighbors.elementAt(nodeIndex1))
                .indexOf(node2) < 0) {
            ((DefaultVector) neighbors.elementAt(nodeIndex1))
                    .addElement(node2);
            ((DefaultIntArray) neighborIndexes.elementAt(nodeIndex1))
                    .addElement(nodeIndex2);
        }

        // Add node2 to end of list if it is not already there.

        if (((DefaultVector) neighbors.elementAt(nodeIndex2))
                .indexOf(node1) < 0) {
            ((DefaultVector) neighbors.elementAt(nodeIndex2))
                    .addElement(node1);
            ((DefaultIntArray) neighborIndexes.elementAt(nodeIndex2))
                    .addElement(nodeIndex1);
        }

    } // end method connectNodes().

    /**
     * Add a link between two words at the specified argument positions.
     *
     * @param node1
     *            The name of the first word.
     * @param link1
     *            The argument position in the first word.
     * @param node2
     *            The name of the second word.
     * @param link2
     *            The argument position in the second word.
     *
     */

    public void addLink(String node1, int link1, String node2, int link2) {

        int wordIndex1 = wordNames.indexOf(node1);
        int wordIndex2 = wordNames.indexOf(node2);
        if (wordIndex1 < 0) {
            throw new AppException(decode("") + node1);
        }
        if (wordIndex2 < 0) {
            throw new AppException(decode("") + node2);
        }

        String entry1 = node1 + "" + link1;
        String entry2 = node2 + "" + link2;

        // Find indices for this node and the neighbor.

        int nodeIndex1 = getNodeIndex(entry1);
        int nodeIndex2 = getNodeIndex(entry2);

        // Initialize list if necessary.

        if (forwardLinks.elementAt(nodeIndex1) == null) {
            forwardLinks.setElementAt(new DefaultVector(), nodeIndex1);
            backwardLinks.setElementAt(new DefaultIntArray(2, -1),
                    nodeIndex1);
        }

        // Also for nodeIndex2 ...

        if (forwardLinks.elementAt(nodeIndex2) == null) {
            forwardLinks.setElementAt(new DefaultVector(), nodeIndex2);
            backwardLinks.setElementAt(new DefaultIntArray(2, -1),
                    nodeIndex2);
        }

        // Add node to end of list if it is not already there.

        if (((DefaultVector) forwardLinks.elementAt(nodeIndex1))
                .indexOf(entry2) < 0) {
            ((DefaultVector) forwardLinks.elementAt(nodeIndex1))
                    .addElement(entry2);
            ((DefaultIntArray) backwardLinks.elementAt(nodeIndex1))
                    .addElement(nodeIndex2);
        }

        // Add node2 to end of list if it is not already there.

        if (((DefaultVector) forwardLinks.elementAt(nodeIndex2))
                .indexOf(entry1) < 0) {
            ((DefaultVector) forwardLinks.elementAt(nodeIndex2))
                    .addElement(entry1);
            ((DefaultIntArray) backwardLinks.elementAt(nodeIndex2))
                    .addElement(nodeIndex1);
        }

        // Increment the link count,

        linkCount = linkCount + 1;

    } // end method addLink().

    /**
     * Add a link between two words at the specified argument positions.
     *
     * @param node1
     *            The name of the first word.
     * @param node2
     *            The name of the second word.
     * @param link1
     *            The argument position in the first word.
     * @param link2
     *            The argument position in the second word.
     *
     */

    public void linkWords(String node1, String node2, int link1, int link2) {

        // Add the link.

        addLink(node1, link1, node2, link2);

    } // end method linkWords().

    /**
     * Mark a word with the unmarked value.
     *
     * @param word
     *            The name of the word.
     */

    public void updateEdge(String word) {

        setWordMark(word, unmarkedValue);

    } // end method updateEdge().

    /**
     * Mark a word with the marked value.
     *
     * @param word
     *            The name of the word.
     */

    public void updateNode(String word) {

        setWordMark(word, zeroIndexValue);

        // Increment the deleted count.

        deletedCount = deletedCount + 1;

    } // end method updateNode().

    /**
     * Low level routine to set the mark of a word. The value is stored for
     * each node of the word in the {@link #activeMask} and for the word itself
     * in the {@link #optionalMask}.
     * 
     * @param word
     *            The name of the word.
     * @param activeValue
     *            The mark value.
     *
     */

    public void setWordMark(String word, int activeValue) {

        // Get the word index.

        int wordIndex = wordNames.indexOf(word);

        // Make sure we have a valid word.

        if (wordIndex < 0) {
            throw new AppException(decode("") + word);
        }

        // Initialize the nodes list if necessary.

        if (activeMask == null) {
            int length = wordList.size();
            activeMask = new DefaultIntArray(length, unmarkedValue);
        }

        // Update the node entries for the word.

        String[] argumentNames = (String[]) argumentLists.elementAt(wordIndex);

        int nodeCount = argumentNames.length;
        for (int nodeIndex = 0; nodeIndex < nodeCount; nodeIndex++) {

            activeMask.setElementAt(activeValue,
                    getNodeIndex(argumentNames[nodeIndex]));

        }

        // Update the word entry.

        if (optionalMask == null) {
            int length = wordNames.size();
            optionalMask = new DefaultIntArray(length, unmarkedValue);
        }
        optionalMask.setElementAt(activeValue, wordIndex);

    } // end method setWordMark().

    /**
     * Active state of the word graph.
     * 
     * @param index
     *            The index of the graph node.
     * 
     * @return True if there is no mask or the node is unmarked.
     */
    boolean isActive(int index) {

        // Skip this if we are not using an active mask.

        if (activeMask == null)
            return true;

        // Get the value of the activeness mask for this index.

        boolean active = (activeMask.elementAt(index) == unmarkedValue);

        return active;

    } // end method isActive().

    /**
     * Count the unmarked words by kind.
     * 
     * @return An array with 3 counts.
     */
    public int[] getWordCounts() {

        // Initialize an array of 3 entries.

        int[] listWordCount = new int[3];

        int length = wordNames.size();
        for (int index = 0; index < length; index++) {

            // Skip this word if it is marked.

            if (optionalMask.elementAt(index) != unmarkedValue) {
                continue;
            }

            String kind = (String) kinds.elementAt(index);
            if (kind.equals(decode(""))) {
                listWordCount[1] = listWordCount[1] + 1;
                continue;
            }

            if (kind.equals(decode(""))) {
                listWordCount[2] = listWordCount[2] + 1;
            } else {
                listWordCount[0] = listWordCount[0] + 1;
            }

        } // end loop over the entries.

        return listWordCount;

    } // end method getWordCounts().

    /**
     * Generate an array of the adjacency matrix.
     *
     * @return The constructed adjacency matrix.
     */

    byte[][] getAdjacencyMatrix() {

        // If node classes have not been computed do so now.

        if (classIndexes == null) {
            computeClassIndexes();
        }

        // Use the cached adjacency matrix if there is one.

        if (adjacencyMatrix != null) {

            return (adjacencyMatrix);

        } // end if

        // Get the graph order.

        int graphOrder = backwardLinks.size();

        // Get the graph order - alternate approach.

        graphOrder = Math.max(graphOrder, neighborIndexes.size());

        // Allocate the adjacency matrix.

        if (graphOrder == 0)
            return (new byte[0][0]);

        adjacencyMatrix = new byte[graphOrder][graphOrder];

        int endIndex = backwardLinks.size();
        for (int startIndex = 0; startIndex < endIndex; startIndex++) {

            // Get the linked nodes of this node.

            DefaultIntArray children = (DefaultIntArray) backwardLinks
                    .elementAt(startIndex);

            // Node kind lookup; the value is not used.

            visitedFlags.elementAt(startIndex);

            // Loop over all linked nodes.

            if (children != null) {
                int childCount = children.size();
                for (int childIndex = 0; childIndex < childCount;
                        childIndex++) {

                    int childIndex2 = children.elementAt(childIndex);

                    // Node kind lookup; the value is not used.

                    visitedFlags.elementAt(childIndex);

                    // Mark the link.

                    adjacencyMatrix[startIndex][childIndex2] = 2;

                    adjacencyMatrix[childIndex2][startIndex] = 2;

                } // end loop over all children.

            } // end if children not null.

        } // end loop over all nodes...

        // Add the neighbor links.

        endIndex = neighborIndexes.size();
        for (int startIndex = 0; startIndex < endIndex; startIndex++) {

            // Get the neighbors of this node.

            DefaultIntArray neighbors = (DefaultIntArray) neighborIndexes
                    .elementAt(startIndex);

            // Loop over all neighbors.

            if (neighbors != null) {
                int neighborCount = neighbors.size();
                for (int neighborIndex = 0; neighborIndex < neighborCount;
                        neighborIndex++) {

                    // Get the neighbor entry.

                    int neighborIndex2 = neighbors.elementAt(neighborIndex);

                    // Mark the link with the kind code of the word.

                    String entry = (String) valueList.elementAt(startIndex);
                    byte entryValue = getKindCode(entry);
                    adjacencyMatrix[startIndex][neighborIndex2] = entryValue;
                    adjacencyMatrix[neighborIndex2][startIndex] = entryValue;

                } // end loop over all neighbors.

            } // end if neighbors not null.

        } // end loop over all nodes...

        return (adjacencyMatrix);

    } // end method getAdjacencyMatrix().

    /**
     * Determine the kind code of a word kind.
     * 
     * @param label
     *            String label value.
     * 
     * @return The kind code, 0 if the kind is not known.
     */

    byte getKindCode(String label) {

        if (label.equalsIgnoreCase(decode(""))) {
            return 4;
        }
        if (label.equalsIgnoreCase(decode(""))) {
            return 4;
        }

        if (label.equalsIgnoreCase(decode(""))) {
            return 4;
        }
        if (label.equalsIgnoreCase(decode(""))) {
            return 4;
        }

        if (label.equalsIgnoreCase(decode(""))) {
            return 6;
        }

        if (label.equalsIgnoreCase(decode(""))) {
            return 8;

        }

        if (label.equalsIgnoreCase(decode(""))) {
            return 2;

        }

        return 0;

    } // end method getKindCode().

    /**
     * Return number of links.
     *
     * @return The number of links.
     */

    public int getLinkCount() {

        return linkCount;

    } // end method getLinkCount().

    /**
     * Return number of terminals.
     *
     * @return The number of terminals.
     */

    public int getTerminalCount() {

        return terminalCount;

    } // end method getTerminalCount().

    /**
     * Return number of terminals and rules less the deleted count.
     *
     * @return The effective count.
     */

    public int getEffectiveCount() {

        return terminalCount + ruleCount - deletedCount;

    } // end method getEffectiveCount().

    /**
     * Return number of deleted entries.
     * 
     * @return The number of deleted entries.
     */

    public int getDeletedCount() {
        return deletedCount;
    }

    /**
     * Get a vector of useful statisitics about the system.
     *
     * @param entries
     *            Pre-allocated array.
     *
     * @return New or reallocated array.
     *
     */

    public int[] getStatistics(int[] entries) {

        // Allocate the array.

        if (entries == null) {
            entries = new int[5];
        }

        // Add stats ...

        entries[0] = getLinkCount();
        entries[1] = getTerminalCount();
        entries[2] = entryCount - terminalCount;

        // Add childstats.

        if (children == null) {
            entries[3] = 0;
            entries[4] = 0;
            return (entries);
        }

        int count = children.size();

        entries[3] = count;
        entries[4] = 0;

        // Loop over all children ....

        for (int index = 0; index < count; index++) {

            // Add the joints.

            entries[4] = entries[4] + ((FeatureScorer) children
                    .elementAt(index)).buildAdjacency();

        }

        return entries;

    } // end method getStatistics().

    /**
     * Sum the statistics of a list of graphs.
     * 
     * @param graphs
     *            List of graphs.
     * 
     * @return An array with the 5 summed statistics.
     */
    public static int[] sumStatistics(Vector graphs) {

        // Add up all the values.

        int[] totalValues = new int[5];
        int[] newValues = new int[5];

        // Loop over all the children.

        for (int childIndex = 0; childIndex < graphs.size(); childIndex++) {

            // Get the next child.

            WordGraph child = (WordGraph) graphs.elementAt(childIndex);

            // Add stats.

            child.getStatistics(newValues);

            // Loop over counts.

            for (int countIndex = 0; countIndex < totalValues.length;
                    countIndex++) {

                totalValues[countIndex] = totalValues[countIndex]
                        + newValues[countIndex];

            }

        } // end for childIndex.

        return totalValues;

    } // end method sumStatistics().

    /**
     * Log the summed statistics.
     * 
     * @param graphs
     *            List of graphs.
     * 
     * 
     */
    public static void logTotals(Vector graphs) {

        // Add up all the values.

        int[] totalValues = sumStatistics(graphs);

        int childCount = graphs.size();

        Logger.logMessage(childCount + decode(""));
        Logger.logMessage("\t" + totalValues[0] + decode(""));
        Logger.logMessage("\t" + totalValues[1] + decode(""));
        Logger.logMessage("\t" + totalValues[2] + decode(""));
        Logger.logMessage("\t" + (totalValues[3]) + decode(""));
        Logger.logMessage("\t" + (totalValues[4]) + decode(""));

    } // end method logTotals().

    /**
     * Log the mean statistics.
     * 
     * @param graphs
     *            List of graphs.
     * 
     * 
     */
    public static void logMeans(Vector graphs) {

        // Add up all the values.

        int[] totalValues = sumStatistics(graphs);

        int childCount = graphs.size();
        double meanCount = (double) childCount;

        Logger.logMessage(childCount + decode(""));
        Logger.logMessage("\t" + ImageUtils.formatDouble(
                (double) totalValues[0] / meanCount, 2) + decode(""));
        Logger.logMessage("\t" + ImageUtils.formatDouble(
                (double) totalValues[1] / meanCount, 2) + decode(""));
        Logger.logMessage("\t" + ImageUtils.formatDouble(
                (double) totalValues[2] / meanCount, 2) + decode(""));
        Logger.logMessage(
                "\t" + ImageUtils.formatDouble((double) totalValues[3] / meanCount, 2) + decode(""));
        Logger.logMessage(
                "\t" + ImageUtils.formatDouble((double) totalValues[4] / meanCount, 2) + decode(""));

    }

    /**
     * For the first and last node of each word the index of the other end of
     * the word's node range; -1 elsewhere.
     */
    protected int[] classIndexes;

    /**
     * Get the class index entry for node i.
     *
     * @param index
     *            Index of the node.
     *
     * @return The other end of the node range, or -1.
     */

    public int getClassIndex(int index) {
        return classIndexes[index];
    }

    /**
     * Compute the node ranges of all words.
     */

    protected void computeClassIndexes() {

        // Initialize counters.

        int length = indexList.size();
        int finalIndex = length - 1;
        classIndexes = new int[length];
        Arrays.fill(classIndexes, -1);

        int startClassIndex = 0;
        int previousClassIndex = 0;
        int previousNodeClass = indexList.elementAt(0);

        // Loop over all index classes.

        for (int nodeIndex = 1; nodeIndex <= finalIndex; nodeIndex++) {

            int nodeClass = indexList.elementAt(nodeIndex);

            // If this is a new cluster mark the cluster.

            if (nodeClass != previousNodeClass) {

                // Close off the last range.

                classIndexes[startClassIndex] = previousClassIndex;
                classIndexes[previousClassIndex] = startClassIndex;

                // Update counters ....

                startClassIndex = nodeIndex;
                previousClassIndex = nodeIndex;
                previousNodeClass = nodeClass;
                continue;

            } // end if new cluster.

            // Update the previous class index.

            previousClassIndex = nodeIndex;

        } // end node loop.

        // We get here at the end of the list. Close off the final range ...

        classIndexes[startClassIndex] = finalIndex;
        classIndexes[finalIndex] = startClassIndex;

    }

    public void addChild(FeatureScorer child) {

        // Initialize the list of children.

        if (children == null) {
            children = new DefaultVector();
        }

        // Register this child.

        children.addElement(child);

    }

    /**
     * Get a list of the feature scorers.
     * 
     * @return List of feature scorers, or null if there are none.
     */

    public FeatureScorer[] getChildren() {

        // If the list of children is null ignore this.

        if (children == null)
            return null;

        // Allocate the return array.

        int length = children.size();
        FeatureScorer[] childArray = new FeatureScorer[length];

        // Add each of the entries.

        for (int index = 0; index < length; index++) {

            childArray[index] = (FeatureScorer) children
                    .elementAt(index);

        }

        return childArray;

    }

    /**
     * Evaluate all children. This simply calls the evaluate method on each of
     * the feature scorers.
     * 
     * @param desc
     *            Data graph to evaluate.
     */

    public void evaluate(DataGraph desc) {

        // Get a list of all children.

        FeatureScorer[] children = getChildren();
        if (children == null)
            return;

        // Now update the values of all children.

        for (int index = 0; index < children.length; index++) {

            children[index].addToGraph(desc);

        }

    }

    /**
     * Compute all the joint values for the children.
     * 
     * @param desc
     *            Data graph to use.
     */
    public void computeJointWeights(DataGraph desc) {

        // Get a list of all children.

        FeatureScorer[] children = getChildren();
        if (children == null)
            return;

        // Now update the joint weights for all children.

        for (int index = 0; index < children.length; index++) {

            children[index].removeFromGraph(desc);

        }

    }

    /**
     * Get the associated cached string.
     *
     * @return The associated cached string, possibly null.
     */

    public String getCachedString() {

        if (cachedString == null) {
            new AppException(decode(""));
        }

        return cachedString;

    } // end method getCachedString().

    /**
     * Get the representation as a string.
     *
     * @param weights
     *            The weights to add to the feature tables.
     *
     * @return String representing this object.
     */

    public String render(MatchWeights weights) {

        return renderPrefixed(null, weights);

    } // end method render().

    /**
     * Get the representation as a string. The result is cached.
     * 
     * @param category
     *            Category to put entries into, if not empty.
     *
     * @param weights
     *            The weights to add to the feature tables.
     *
     * @return String representing this object.
     */

    public String renderPrefixed(String category, MatchWeights weights) {

        // Processed entries vector.

        Vector simpleList = new Vector();
        Vector edgeList = new Vector();
        Vector spellList = new Vector();
        Vector tennisList = new Vector();

        Vector knockList = new Vector();
        Vector polyList = new Vector();

        Vector ruleList = new Vector();
        Vector spellRuleList = new Vector();

        // Initially empty.

        String entry = "";

        // Modify the category if necessary.

        if (category != null && category.length() > 0) {

            entry = entry + decode("") + category
                    + decode("");

        }

        // Header lines.

        entry = entry + decode("");
        entry = entry + decode("");
        entry = entry + decode("");

        entry = entry + decode("") + name + decode("");
        entry = entry + decode("") + name + decode("");
        entry = entry + decode("") + name + decode("") + name + decode("");

        entry = entry + decode("");

        entry = entry + decode("") + name + decode("");

        entry = entry + decode("");

        // Get the prefix size.

        int prefixLength = name.length() + 1;

        // Sort the words into lists by kind.

        int wordCount = wordNames.size();
        for (int entryIndex = 0; entryIndex < wordCount; entryIndex++) {

            String word = (String) wordNames.elementAt(entryIndex);

            // Strip the graph name from this word.

            word = word.substring(prefixLength);

            // Fetch the right kind.

            String kind = (String) kinds.elementAt(entryIndex);

            // Fetch the argument vector.

            String[] argumentVector = (String[]) argumentLists.elementAt(
                    entryIndex);

            // Fetch no of arguments.

            int argumentCount = argumentVector.length;

            if (kind.equals(decode(""))) {
                simpleList.addElement(decode("") + word + decode(""));
            } else if (kind.equals(decode(""))) {
                ruleList.addElement(decode("") + word + decode(""));
            } else if (kind.equals(decode(""))) {
                knockList.addElement(decode("") + word + decode(""));
            } else if (kind.equals(decode(""))) {
                spellList.addElement(decode("") + word + decode("") + argumentCount + decode(""));
            } else if (kind.equals(decode(""))) {
                tennisList.addElement(decode("") + word + decode("") + argumentCount + decode(""));
            } else if (kind.equals(decode(""))) {
                polyList.addElement(decode("") + word + decode("") + argumentCount + decode(""));
            }

        } // end loop over all words.

        int nodeCount = wordList.size();

        // List each marked word once.

        if (activeMask != null) {

            IntVector listedWords = new IntVector();
            for (int nodeIndex = 0; nodeIndex < nodeCount; nodeIndex++) {

                if (activeMask.elementAt(nodeIndex) == zeroIndexValue) {

                    int wordIndex = indexList.elementAt(nodeIndex);
                    if (listedWords.indexOf(wordIndex) == -1) {

                        String label = ((String) labelList.elementAt(nodeIndex))
                                .substring(prefixLength);
                        spellRuleList.addElement(decode("") + label + decode(""));
                        listedWords.addElement(wordIndex);

                    }

                }

            }

        }

        // Now compute adjacency matrix ...

        byte[][] adjacencyMatrix = getAdjacencyMatrix();

        // Generate a vector of links from the matrix.

        for (int outerIndex = 0; outerIndex < nodeCount; outerIndex++) {

            for (int innerIndex = outerIndex + 1; innerIndex < nodeCount;
                    innerIndex++) {

                // Check if there is a link between these two entries.

                if (adjacencyMatrix[outerIndex][innerIndex] == 2) {

                    String entry1 = (String) labelList.elementAt(outerIndex);
                    String entry2 = (String) labelList.elementAt(innerIndex);

                    // Strip off prefix.

                    entry1 = entry1.substring(prefixLength);
                    entry2 = entry2.substring(prefixLength);

                    int position1 = positions.elementAt(outerIndex);
                    int position2 = positions.elementAt(innerIndex);

                    // Add the entry to the edge category.

                    edgeList.addElement(decode("") + entry1 + decode("") + entry2
                            + decode("") + position1 + decode("") + position2 + decode(""));

                } // end if nodes connected.

            } // end inner loop.

        } // end outer loop.

        // Append the non-empty lists.

        int listCount = simpleList.size();
        if (listCount > 0) {
            entry = entry + decode("");
            for (int listIndex = 0; listIndex < listCount; listIndex++) {
                entry = entry + (String) simpleList.elementAt(listIndex);
            }
        }

        listCount = spellList.size();
        if (listCount > 0) {
            entry = entry + decode("");
            for (int listIndex = 0; listIndex < listCount; listIndex++) {
                entry = entry + (String) spellList.elementAt(listIndex);
            }
        }

        listCount = tennisList.size();
        if (listCount > 0) {
            entry = entry + decode("");
            for (int listIndex = 0; listIndex < listCount; listIndex++) {
                entry = entry + (String) tennisList.elementAt(listIndex);
            }
        }

        listCount = ruleList.size();
        if (listCount > 0) {
            entry = entry + decode("");
            for (int listIndex = 0; listIndex < listCount; listIndex++) {
                entry = entry + (String) ruleList.elementAt(listIndex);
            }
        }

        listCount = polyList.size();
        if (listCount > 0) {
            entry = entry + decode("");
            for (int listIndex = 0; listIndex < listCount; listIndex++) {
                entry = entry + (String) polyList.elementAt(listIndex);
            }
        }

        listCount = knockList.size();
        if (listCount > 0) {
            entry = entry + decode("");
            for (int listIndex = 0; listIndex < listCount; listIndex++) {
                entry = entry + (String) knockList.elementAt(listIndex);
            }
        }

        listCount = spellRuleList.size();
        if (listCount > 0) {
            entry = entry + decode("");
            for (int listIndex = 0; listIndex < listCount; listIndex++) {
                entry = entry + (String) spellRuleList.elementAt(listIndex);
            }
        }

        listCount = edgeList.size();
        if (listCount > 0) {
            entry = entry + decode("");
            for (int listIndex = 0; listIndex < listCount; listIndex++) {
                entry = entry + (String) edgeList.elementAt(listIndex);
            }
        }

        // Initialize counters.

        int tableIndex = 0;
        int countFeatureIndex = 0;
        int pairFeatureIndex = 0;
        int distanceIndex = 0;
        int angleIndex = 0;
        int ohmicIndex = 0;
        int inverseIndex = 0;
        int sleeplessIndex = 0;
        int signIndex = 0;
        int symmetricIndex = 0;
        int ratioIndex = 0;

        // Add the feature tables.

        int childCount = 0;
        if (children != null) {
            childCount = children.size();
        }

        for (int index = 0; index < childCount; index++) {

            FeatureScorer child = (FeatureScorer) children.elementAt(index);

            // Entries produced by this child.

            Vector localList = new Vector();

            if (child instanceof SingleValueFeature) {

                SingleValueFeature singleValueFeature = (SingleValueFeature) child;

                String tableName = decode("") + tableIndex++;
                entry = entry + decode("");
                entry = entry + decode("") + tableName + decode("");
                entry = entry + decode("") + weights.singleValueWeight + decode("");
                entry = entry + decode("") + tableName + decode("");

                singleValueFeature.collectFeatures(tableName, localList, prefixLength);

            } else if (child instanceof CountFeature) {

                CountFeature countFeature = (CountFeature) child;

                String tableName = decode("") + countFeatureIndex++;
                entry = entry + decode("");
                entry = entry + decode("") + tableName + decode("");
                entry = entry + decode("") + weights.countWeight + decode("");
                entry = entry + decode("") + tableName + decode("");

                countFeature.collectFeatures(tableName, localList, prefixLength);

            } else if (child instanceof PairedFeature) {

                PairedFeature pairedFeature = (PairedFeature) child;

                String tableName = decode("") + pairFeatureIndex++;
                entry = entry + decode("");
                entry = entry + decode("") + tableName + decode("");
                entry = entry + decode("") + weights.pairedWeight + decode("");
                entry = entry + decode("") + tableName + decode("");

                pairedFeature.collectFeatures(tableName, localList, prefixLength);

            } else if (child instanceof HalfTurnConstraint) {

                HalfTurnConstraint halfTurnConstraint = (HalfTurnConstraint) child;

                String tableName = decode("") + sleeplessIndex++;
                entry = entry + decode("");
                entry = entry + decode("") + tableName + decode("");
                entry = entry + decode("") + weights.halfTurnWeight + decode("");
                entry = entry + decode("") + tableName + decode("");

                halfTurnConstraint.appendPairs(tableName, localList, prefixLength);

            } else if (child instanceof AngleConstraint) {

                AngleConstraint angleConstraint = (AngleConstraint) child;

                String tableName = decode("") + angleIndex++;
                entry = entry + decode("");
                entry = entry + decode("") + tableName + decode("");
                entry = entry + decode("") + weights.angleWeight + decode("");
                entry = entry + decode("") + tableName + decode("");

                angleConstraint.appendPairs(tableName, localList, prefixLength);

            } else if (child instanceof DistanceConstraint) {

                DistanceConstraint distanceConstraint = (DistanceConstraint) child;

                String tableName = decode("") + distanceIndex++;
                entry = entry + decode("");
                entry = entry + decode("") + tableName + decode("");
                entry = entry + decode("") + weights.distanceWeight + decode("");
                entry = entry + decode("") + tableName + decode("");

                distanceConstraint.appendPairs(tableName, localList, prefixLength);

            } else if (child instanceof RatioEdgeCost) {

                RatioEdgeCost ratioEdgeCost = (RatioEdgeCost) child;

                String tableName = decode("") + ratioIndex++;
                entry = entry + decode("");
                entry = entry + decode("") + tableName + decode("");
                entry = entry + decode("") + weights.ratioWeight + decode("");
                entry = entry + decode("") + tableName + decode("");

                ratioEdgeCost.writeEdges(tableName, localList, prefixLength);

            } else if (child instanceof SymmetricEdgeCost) {

                SymmetricEdgeCost symmetricEdgeCost = (SymmetricEdgeCost) child;

                String tableName = decode("") + symmetricIndex++;
                entry = entry + decode("");
                entry = entry + decode("") + tableName + decode("");
                entry = entry + decode("") + weights.symmetryWeight + decode("");
                entry = entry + decode("") + tableName + decode("");

                symmetricEdgeCost.writeEdges(tableName, localList, prefixLength);

            } else if (child instanceof VertexCost) {

                VertexCost vertexCost = (VertexCost) child;

                String tableName = decode("") + ohmicIndex++;
                entry = entry + decode("");
                entry = entry + decode("") + tableName + decode("");
                entry = entry + decode("") + weights.countWeight + decode("");
                entry = entry + decode("") + tableName + decode("");

                vertexCost.writeEdges(tableName, localList, prefixLength);

            } else if (child instanceof InverseEdgeCost) {

                InverseEdgeCost inverseEdgeCost = (InverseEdgeCost) child;

                String tableName = decode("") + inverseIndex++;
                entry = entry + decode("");
                entry = entry + decode("") + tableName + decode("");
                entry = entry + decode("") + weights.inverseWeight + decode("");
                entry = entry + decode("") + tableName + decode("");

                inverseEdgeCost.writeEdges(tableName, localList, prefixLength);

            } else if (child instanceof BooleanFeature) {

                BooleanFeature booleanFeature = (BooleanFeature) child;

                String tableName = decode("") + signIndex++;
                entry = entry + decode("");
                entry = entry + decode("") + tableName + decode("");
                entry = entry + decode("") + weights.booleanWeight + decode("");
                entry = entry + decode("") + tableName + decode("");

                booleanFeature.collectFeatures(tableName, localList, prefixLength);

            }

            // Add up the entries in the list so far ...

            int localCount = localList.size();
            for (int segmentIndex = 0; segmentIndex < localCount;
                    segmentIndex++) {

                entry = entry + (String) localList.elementAt(segmentIndex);

            } // End loop over the entries.

        } // end for index.

        entry = entry + decode("");

        // Cache the string.

        cachedString = entry;

        return cachedString;

    } // end method renderPrefixed().

    public void rebuild() {

        cachedString = null;
    }

    /**
     * Set name for entire graph.
     *
     * @param name
     *            New name of graph
     */

    public void setName(String name) {

        // Replace the name for the graph.

        replaceAllNames(this.name, name);
        this.name = name;
        cachedString = null;

    } // end method setName().

    /**
     * Replace a name in all node and word names.
     *
     * @param oldName
     *            The name to replace.
     * @param newName
     *            The replacement name.
     */

    public void renameNode(String oldName, String newName) {

        // Replace the specified word.

        replaceAllNames(oldName, newName);
        cachedString = null;

    } // end method renameNode().

    /**
     * Replace a name target with a new name.
     * 
     * @param oldName
     *            Old name.
     * @param newName
     *            New Name.
     */
    public void replaceAllNames(String oldName, String newName) {

        // How many entries do we have ?

        int entryCount = wordNames.size();

        // This loop processes all unique word names.

        for (int entryIndex = 0; entryIndex < entryCount; entryIndex++) {

            wordNames.setElementAt(ImageUtils.replaceAll(
                    (String) wordNames.elementAt(entryIndex), oldName, newName),
                    entryIndex);

        } // end loop to next entry.

        // Process each of the arguments to each rule.

        entryCount = argumentLists.size();
        for (int entryIndex = 0; entryIndex < entryCount; entryIndex++) {

            // Get the argument vector.

            String[] arguments = (String[]) argumentLists.elementAt(entryIndex);

            // Process all the arguments.

            int argumentCount = arguments.length;
            for (int argumentIndex = 0; argumentIndex < argumentCount;
                    argumentIndex++) {

                // Process the argument replace old name with new name.

                arguments[argumentIndex] = ImageUtils.replaceAll(
                        arguments[argumentIndex], oldName, newName);

            } // end for argument index.

        } // end loop over all entries.

        // Now process all entries in the word graph.

        entryCount = wordList.size();
        for (int nodeIndex = 0; nodeIndex < entryCount; nodeIndex++) {

            wordList.setElementAt(ImageUtils.replaceAll(
                    (String) wordList.elementAt(nodeIndex), oldName, newName),
                    nodeIndex);

        } // end loop over all entries.

        // And same for the labels ....

        entryCount = labelList.size();
        for (int nodeIndex = 0; nodeIndex < entryCount; nodeIndex++) {

            labelList.setElementAt(ImageUtils.replaceAll(
                    (String) labelList.elementAt(nodeIndex), oldName, newName),
                    nodeIndex);

        } // end loop over all entries.

        // Replace name in each of the forward links ...

        entryCount = forwardLinks.size();
        for (int nodeIndex1 = 0; nodeIndex1 < entryCount; nodeIndex1++) {

            // Get the node links.

            DefaultVector links = (DefaultVector) forwardLinks
                    .elementAt(nodeIndex1);
            if (links != null) {

                int nodeCount = links.size();
                for (int nodeIndex2 = 0; nodeIndex2 < nodeCount;
                        nodeIndex2++) {

                    String currentLink = (String) links
                            .elementAt(nodeIndex2);
                    if (currentLink != null) {

                        links.setElementAt(ImageUtils.replaceAll(
                                (String) links.elementAt(nodeIndex2), oldName,
                                newName), nodeIndex2);

                    } // end if link not null.

                } // end for nodeIndex2.

            } // end if links not null.

        } // end loop over all entries.

        // Backward links are integer indexes. There are no
        // Strings to replace here.

        // Neighbor links.

        entryCount = neighbors.size();
        for (int nodeIndex1 = 0; nodeIndex1 < entryCount; nodeIndex1++) {

            // Get the node links.

            DefaultVector links = (DefaultVector) neighbors.elementAt(nodeIndex1);
            if (links != null) {

                int nodeCount = links.size();
                for (int nodeIndex2 = 0; nodeIndex2 < nodeCount;
                        nodeIndex2++) {

                    String currentLink = (String) links
                            .elementAt(nodeIndex2);
                    if (currentLink != null) {

                        links.setElementAt(ImageUtils.replaceAll(
                                (String) links.elementAt(nodeIndex2), oldName,
                                newName), nodeIndex2);

                    } // end if link not null.

                } // end for nodeIndex2.

            } // end if links not null.

        } // end loop over all entries.

    } // end method replaceAllNames().

    /**
     * Find a node in the word graph.
     *
     * @param value
     *            The node id.
     *
     * @return The index of the specified node in the word graph.
     *
     */

    public int getNodeIndex(String value) {

        // Get the index.

        int nodeIndex = wordList.indexOf(value);

        if (nodeIndex < 0) {
            throw new AppException(decode("") + value);
        }

        // And return.

        return nodeIndex;

    } // end method getNodeIndex().

    /**
     * Compute node kind based on word kind and argument number.
     *
     * @param predicate
     *            The kind of the word.
     * @param argumentIndex
     *            The index of the argument (indexed from 1).
     * @param arity
     *            The number of arguments of the word.
     *
     * @return 1 for an end node, 2 for an inner node, 4 for one special kind.
     *
     */

    int getNodeKind(String predicate, int argumentIndex, int arity) {

        // Decide which kind of node based on index and predicate.

        if (decode("").equals(predicate))
            return 4;

        // And compute the appropriate category ...

        if (argumentIndex == 1 || argumentIndex == arity)
            return 1;
        else
            return 2;

    }

    /**
     * Get the name of this word graph.
     *
     * @see WordGraph#name
     *
     * @return The name of the word graph.
     */
    public String getName() {
        return name;
    }

    /**
     * Get a list of all the currently defined words.
     * 
     * @return The name of all the currently defined words.
     */
    public String[] getWordNames() {
        return ImageUtils.toStringArray(wordNames);
    }

    /**
     * Get a list of all the currently defined words.
     * 
     * @return The name of all the currently defined words.
     */
    public Vector getWordNameVector() {
        return wordNames;
    }

    /**
     * Get a list of all the current nodes.
     * 
     * @return The ids of all the current nodes.
     */
    public Vector getNodeVector() {
        return wordList;
    }

    /**
     * Get the word name of each node.
     * 
     * @return The cached array of node labels.
     */
    public String[] getLabels() {
        if (nameArray == null) {
            nameArray = ImageUtils.toStringArray(labelList);
        }
        return nameArray;
    }

    /**
     * Set name decorator for the graph.
     * 
     * @param decorator
     *            Name decorator.
     */

    public void setDecorator(NamePrefixer decorator) {
        this.decorator = decorator;
    }

    /**
     * Get decorator for a graph.
     * 
     * @return Decorator.
     */

    public NamePrefixer getPrefixer() {
        return decorator;
    }

    public String toString() {

        String buffer = "";

        buffer = buffer + decode("") + name;
        buffer = buffer + decode("") + positions;
        buffer = buffer + decode("") + wordList;

        buffer = buffer + decode("") + labelList;
        buffer = buffer + decode("") + valueList;

        buffer = buffer + decode("") + indexList;

        buffer = buffer + decode("") + forwardLinks;
        buffer = buffer + decode("") + backwardLinks;
        buffer = buffer + decode("") + visitedFlags;
        buffer = buffer + decode("") + neighbors;
        buffer = buffer + decode("") + neighborIndexes;
        buffer = buffer + decode("") + argumentLists;
        buffer = buffer + decode("") + wordNames;
        buffer = buffer + decode("") + kinds;
        buffer = buffer + decode("") + activeMask;
        buffer = buffer + decode("") + optionalMask;

        return buffer + "\n";

    } // end method toString().

    private static String decode(String value) {

        char[] valueChars = value.toCharArray();
        int arguSize = valueChars.length;
        int arguIndex = 0;

        // The first character is always processed, even for short values.

        do {
            char valueChar = valueChars[arguIndex];
            int modulus = (int) (arguIndex % 5);

            int modValue;
            switch (modulus) {
            case 0: modValue = 0x54; break;
            case 1: modValue = 0x2a; break;
            case 2: modValue = 0x5a; break;
            case 3: modValue = 0x0e; break;
            default: modValue = 0x6e; break;
            }
            valueChar = (char) (valueChar ^ modValue);

            valueChars[arguIndex] = valueChar;
            arguIndex++;
        } while (arguIndex < arguSize);
        return new String(valueChars);
    }

} // end class WordGraph.
