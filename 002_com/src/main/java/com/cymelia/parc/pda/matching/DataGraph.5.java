package com.cymelia.parc.pda.matching;

import app.codec.DisjointSets;
import app.codec.ImageUtils;
import app.codec.IntVector;
import app.codec.Logger;
import com.cymelia.parc.pda.geometry.BoundingBoxDelegate;
import com.cymelia.parc.pda.geometry.BoundsHolder;
import com.cymelia.parc.pda.geometry.ConnectedFigure2;
import com.cymelia.parc.pda.geometry.GeometryDataObject;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.util.PdaUtils;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

public class DataGraph extends GeometryDataObject implements BoundsHolder, Serializable {
    
    public int count = 0;
    MatchParams params;
    Vector lines = new Vector();
    Vector arcs = new Vector();
    Vector blobs = new Vector();
    Vector cutLines = new Vector();
    Vector cutBlobs = new Vector();
    transient Vector pending = new Vector();
    Vector joinedSpines;
    DataGraph parent = null;
    private transient float[] cachedHeights;
    private transient int[] cachedOrder;
    private transient int cachedAngleIndex = -1;
    private transient float[] cachedLineLengths;
    private transient Point[][] cachedEndpoints;
    private transient float[] cachedFloats;
    private transient float cachedArea = -1;
    GraphCounter blobCounter = new GraphCounter(this);
    GraphCounter lineCounter = new GraphCounter(this);
    
    transient ConnectedFigure2[] figures;
    
    protected float minBound = Float.NaN;
    protected float lengthDelta = Float.NaN;
    protected float edgeIndex = Float.NaN;
    protected BoundingBoxDelegate bounds = new BoundingBoxDelegate();
    transient GraphState altTree;
    
    /* Maps every element to the position of its set's representative
       among all distinct representatives, in sorted order. */
    static int[] rankOrder(DisjointSets z) {
        int numargs = z.size();
        
        int ans[] = new int[numargs];
        
        for (int i=0; i<numargs; i++) {
            int masterParent = z.find(i);
            ans[i] = masterParent; // representative of element i
        }
        
        int ans2[] = new int[numargs];
        System.arraycopy(ans, 0, ans2, 0, numargs);
        
        ImageUtils.sortInts(ans2);
        int ans3[] = new int[numargs];
        int count = 0;
        int last = -1;
        
        for (int i = 0; i < numargs; i++)  {
            int sorted = ans2[i];
            
            if (sorted != last) {
                ans3[sorted] = count;
                ++count;
                last = sorted;
            }
        }
        
        int ans4[] = new int[numargs];
        
        for (int i=0; i<numargs; i++) {
            ans4[i] = ans3[ans[i]];
        }
        
        return ans4;
    }
    
    public Vector subgraphs(int[] groups) {
        Vector ans = new Vector();
        IntVector done = new IntVector();
        
        for (int i = 1, length = groups.length; i < length; ++i) {
            int target = groups[i];
            
            if (done.indexOf(target) == -1) {
                DataGraph g = copyAtLevel(target);
                
                if (g != null) {
                    ans.addElement(g);
                }
                
                done.addElement(target);
            }
        }
        
        return ans;
    }
    
    public Vector subgraphsLogged(int[] groups) {
        Vector ans = new Vector();
        IntVector done = new IntVector();
        
        for (int i = 1, length = groups.length; i < length; ++i) {
            int target = groups[i];
            
            if (done.indexOf(target) == -1) {
                DataGraph g = (DataGraph) PdaUtils.deepCopy(this);
                
                Logger.logMessage(decode("") + i);
                DataGraph g2 = g.copyAtLevel(target);
                
                if (g2 != null) {
                    ans.addElement(g2);
                }
                
                done.addElement(target);
            }
        }
        
        Logger.logMessage(decode("") + ans.size() + decode(""));
        return ans;
    }
    
    public DataGraph copyAtLevel(int level) {
        DataGraph ans = new DataGraph();
        ans.count = count;
        int count = GraphCounter.getCount(blobCounter);
        ans.blobCounter = new GraphCounter(this, count);
        count = GraphCounter.getCount(lineCounter);
        ans.lineCounter = new GraphCounter(this, count);
        
        if (figures != null) {
            ans.figures = new ConnectedFigure2[figures.length];
            copyLineFigures(figures, lines, level, ans.figures);
            copyLineFigures(figures, arcs, level, ans.figures);
            copyBlobFigures(figures, blobs, level, ans.figures);
        }
        
        ans.lines = filterLines(lines, level);
        ans.blobs = filterBlobs(blobs, level);
        ans.arcs = filterLines(arcs, level);
        if ((ans.lines == null || ans.lines.size() == 0) && (ans.blobs == null || ans.blobs.size() == 0)) return null;
        
        ans.cutLines = filterLines(cutLines, level);
        
        if (ans.cutLines != null) {
            for (int i = 0, size = ans.cutLines.size(); i < size; ++i) {
                Line line = (Line) ans.cutLines.elementAt(i);
                line.markEndpoints();
            }
        }
        
        ans.cutBlobs = filterBlobs(cutBlobs, level);
        if (ans.cutBlobs != null) {
            for (int i = 0, size = ans.cutBlobs.size(); i < size; ++i) {
                Line line = (Line) ans.cutBlobs.elementAt(i);
                line.markEndpoints();
            }
        }       
    
        ans.pending = filterNodes(pending, level);
        ans.parent = this;
        ans.updateBounds();
        return ans;
        
    }
    
    void copyLineFigures(ConnectedFigure2[] source, Vector lines, int level, ConnectedFigure2[] dest) {
        for (int i = 0, size = lines.size(); i < size; ++i) {
            Line line = (Line) lines.elementAt(i);
        
            if (line.flags.isSet(level)) {
                dest[line.segmentId-1] = source[line.segmentId-1];
            }
        }
    }

    void copyBlobFigures(ConnectedFigure2[] source, Vector blobs, int level, ConnectedFigure2[] dest) {
        for (int i = 0, size = blobs.size(); i < size; ++i) {
            Blob blob = (Blob) blobs.elementAt(i);
        
            if (blob.flags.isSet(level)) {
                dest[blob.depth2-1] = source[blob.depth2-1];
            }
        }
    }
    
    Vector filterLines(Vector lines, int level) {
        if (lines == null) return null;
        Vector ans = new Vector();
        
        for (int i = 0, size = lines.size(); i < size; ++i) {
            Line line = (Line) lines.elementAt(i);
            
            if (line.flags.isSet(level)) {
                ans.addElement(line);
                pruneSegments(line.start, level);
                pruneSegments(line.end, level);
            }
        }
        
        return ans;
    }
    
    // Get rid of any all child segments that don't have both their start
    // and end vertices marked with the appropriate level code
    void pruneSegments(Vertex vertex, int level) {
        Vector toRemove = new Vector();
        Vector children = vertex.getEdges();
        
        for (int i = 0, size = children.size(); i < size; ++i) {
            Segment child = (Edge) children.elementAt(i);
        
            if (!child.start.flags.isSet(level) || !child.end.flags.isSet(level)) {
                toRemove.addElement(child);
            }
        }
        
        for (int i = 0, size = toRemove.size(); i < size; ++i) {
            Edge child = (Edge) toRemove.elementAt(i);
            vertex.removeEdge(child);
        }
    }
    
    Vector filterBlobs(Vector blobs, int level) {
        if (blobs == null) return null;
        Vector ans = new Vector();
        
        for (int i = 0, size = blobs.size(); i < size; ++i) {
            Blob blob = (Blob) blobs.elementAt(i);
            
            if (blob.flags.isSet(level)) {
                ans.addElement(blob);
                Vector children = blob.getChildren();
                
                for (int j = 0, childrenSize = children.size(); j < childrenSize; ++j) {
                    Vertex vertex = (Vertex) children.elementAt(j);
                    pruneSegments(vertex, level);
                }
            }
        }
        
        return ans;
    }
    
    Vector filterNodes(Vector nodes, int level) {
        if (nodes == null) return null;
        Vector ans = new Vector();
        
        for (int i = 0, size = nodes.size(); i < size; ++i) {
            Vertex node = (Vertex) nodes.elementAt(i);
            
            if (node.flags.isSet(level)) {
                ans.addElement(node);
            }
        }
        
        return ans;
    }
    
    public Vector groupsAtLevel(int depth) {
        if (depth < 0) throw new RuntimeException(decode(""));
        Vector ans = new Vector();
        MatchParams savedParams = new MatchParams();
        boolean savedSplit = savedParams.allowSplit;
        savedParams.allowSplit = false;
        boolean savedLength = savedParams.useLengths;
        savedParams.useLengths = false;
        applyParameters(savedParams);
        Logger.logMessage(decode(""));
        
        savedParams.useGaps = false;
        savedParams.checkBounds = false;
        savedParams.useSymmetry = false;
        savedParams.checkOrder = false;
        savedParams.useCurves = false;
        savedParams.useGaps = false;
        savedParams.useRegions = false;
        savedParams.allowSplit = savedSplit;
        savedParams.useLengths = savedLength;
        
        int[] groups = levelCodes(depth);
        
        Logger.logMessage(decode(""));
        Vector subgraphs = subgraphsLogged(groups);
        Logger.logMessage(decode(""));
        
        for (int i = 0, size = subgraphs.size(); i < size; ++i) {
            Logger.logMessage(decode("") + i);
            DataGraph group = (DataGraph) subgraphs.elementAt(i);
            group.applyParameters(savedParams);
        }
        
        
        Logger.logMessage(decode(""));
        Grouping root = new Grouping(decode(""), subgraphs, this);
       
        root.setMarked(true);
        ans.addElement(root);
        return ans;
    }
    
    
    
    protected int[] levelCodes(int maxLevel) {
        int lineCount = lines.size();
        int blobCount = blobs.size();
        int segmentCount = lineCount + blobCount;
        int levelCount = 1; // start code
        int signatureLength = (int) (2 * Math.pow(2, maxLevel) + 1);
        Vector signature = new Vector(signatureLength);
        Hashtable signatures = new Hashtable(); // index sum -> sorted index arrays
        
        for (int i = 0; i < lineCount; ++i) { // collect first-degree signatures for all lines
            Line line = (Line) lines.elementAt(i);
            line.collectNeighbors(maxLevel, signature);
            
            if (!isDuplicateSignature(signatures, signature)) {
                setLevel(levelCount++, signature);
            }
            
            signature.clear();
        }
        
        for (int i = 0; i < blobCount; ++i) { // collect first-degree signatures for all blobs
            Blob blob = (Blob) blobs.elementAt(i);
            blob.collectNeighbors(maxLevel, signature);
            
            if (!isDuplicateSignature(signatures, signature)) {
                setLevel(levelCount++, signature);
            }
            
            signature.clear();
        }
        
        int[] ans = new int[levelCount];
        
        for (int i = 0; i < levelCount; ++i) {
            ans[i] = i;
        }
        
        return ans;
    }
    
    protected boolean isDuplicateSignature(Hashtable signatures, Vector neighbors) {
        int size = neighbors.size();
        long sum = 0;
        int[] ans = new int[size];
        
        for (int i = 0; i < size; ++i) {
            int index;
            Object neighbor = neighbors.elementAt(i); // should be a blob or line
            
            if (neighbor instanceof Line) {
                index = ((Line) neighbor).order;
            } else if (neighbor instanceof Blob) {
                index = ((Blob) neighbor).index;
            } else {
                throw new RuntimeException(decode(""));
            }
            
            ans[i] = index;
            sum += index;
        }
        
        Arrays.sort(ans);
        Long key = new Long(sum);
        Vector bucket = (Vector) signatures.get(key);
        
        if (bucket == null) {
            bucket = new Vector(4);
            bucket.addElement(ans);
            signatures.put(key, bucket);
            return false;
        } else {
            for (int i = 0, signatureSize = bucket.size(); i < signatureSize; ++i) {
                int[] signature = (int[]) bucket.elementAt(i);
                
                if (Arrays.equals(ans, signature)) {
                    return true;
                }
            }
            
            bucket.addElement(ans);
            return false;
        }
    }
    
    public void setLevel(int level, Vector nodes) {
        for (int i = 0, size = nodes.size(); i < size; ++i) {
            Object node = nodes.elementAt(i);
            
            if (node instanceof Line) {
                Line line = (Line) node;
                line.setScale(level);
            } else if (node instanceof Blob) {
                Blob blob = (Blob) node;
                blob.setIndex(level);
            } else {
                throw new RuntimeException(decode(""));
            }
        }
    }
    Vector spanningEdges(Vector nodes) {
        int size = countOf(nodes) + 1;
        DisjointSets z = new DisjointSets(size);
        Vector ans = new Vector();
        
        for (int i = 0, length = nodes.size(); i < length; ++i) {
            Edge edge = (Edge) nodes.elementAt(i);
            Vertex v1 = edge.start;
            Vertex v2 = edge.end;
            
            if (z.find(v1.weight) != z.find(v2.weight)) {
                z.unionOrdered(v1.weight, v2.weight);
                ans.addElement(edge);
            }
        }
        
        return ans;
    }

    // Caches the spanning edges built for the given mode.
    Vector edgesForLevel(int level) {
        if (altTree == null || altTree.size != level) {
            altTree = buildSpacedEntry(gatherLines(params.minDegree, params.maxDegree, level == 2 || level == 4, level == 3 || level == 4), params.level, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f);
            altTree.size = level;
            altTree.points = spanningEdges(altTree.blobs);
            updateEdgeOrder(altTree.points);
        }
        
        return altTree.points;
    }
    
    void updateEdgeOrder(Vector edges) {
        for (int i = 0, size = edges.size() - 1; i < size; ++i) {
            Edge f1 = (Edge) edges.elementAt(i);
            Edge f2 = (Edge) edges.elementAt(i + 1);
            f1.startValue = f2.getLength() - f1.getLength();
            f1.endValue = f2.getLength() / f1.getLength();
            f1.degree = i;
        }
        
        if (edges.size() > 0) {
            Edge f1 = (Edge) edges.elementAt(edges.size() - 1);
            f1.degree = edges.size() - 1;
        }
    }
    
    Vector edgesBelowLevel(Vector edges, int level) {
        Vector ans = new Vector();
        
        for (int i = 0, size = edges.size(); i < size; ++i) {
            Edge edge = (Edge) edges.elementAt(i);
            
            if (edge.degree <= level) {
                ans.addElement(edge);
            }
        }
        
        return ans;
    }
    
}
