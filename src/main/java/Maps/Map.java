/*
 * Holds an image as a stack of up to ten levels of DataGrid rows, where level 0 is the pixel
 * raster and higher levels are derived forms linked to other maps at the same level through the
 * left, top, right and bottom link arrays. Lower levels are built on demand: rowAt calls fillRows,
 * which walks down from the highest level and builds each missing row from the one above, either
 * through the top and right links (plain or flipped) or by indexing through a left map's lower
 * row. rowFor and rowForPair pick the row of this map that lines up with one or two other maps,
 * compressing through Ops and caching the result per anchor. The static last-call record, the
 * static id counter and the static Ops.counter are shared by every instance, and Ops.counter
 * selects alternative branches throughout.
 */
package Maps;

import com.cymelia.parc.pda.state.FlowState;
import app.codec.ImageUtils;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.ColorModel;
import java.awt.image.MemoryImageSource;
import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Serializable; the transient caches, parents, owner and image are not written, so after reading
 * they start as null and are recreated lazily or checked for null by the code that reads them.
 */
public class Map implements Serializable {
    /**
     * Shared by all instances; the constructors post-increment it, so serial numbers start at 0
     * and each new map takes the current value.
     */
    static int idCounter = 0;

    static int nextId() { return idCounter++; }

    transient Hashtable aliasTable=null;
    /**
     * Maps an anchor map to the result of Ops.compressVal for this map and that anchor; created on
     * first use by cachedFor or cacheResult.
     */
    transient Hashtable compressCache=null;
    /**
     * Only the first element is used as the parent; addParent ignores this map itself but does not
     * filter duplicates.
     */
    transient Vector    parents   =null;
    transient ImageSaver owner    =null;
    /**
     * Filled once by getImage; later changes to the rows do not refresh it.
     */
    transient Image     image     =null;

    public ImageMap    	grid;
    /**
     * Indexed by level; the highest non-null index is the map's top level, and rowAt fills the
     * null levels below it.
     */
    DataGrid[]    rows = new DataGrid[10];
    /**
     * Links per level; buildLeftRow reads leftMaps[i] and buildFromTop reads topMaps[i] and
     * rightMaps[i] to build row i-1.
     */
    Map[]         leftMaps = new Map[10], rightMaps = new Map[10],  topMaps = new Map[10], bottomMaps = new Map[10];
    public int          width,    height; 
    /**
     * Meaningful only when hasFixed is set; getFixed throws otherwise.
     */
    int fixedValue;
    int serialNo;
    int scale=1;
    /**
     * Raised when this map is used as the upper link in the level-stacking constructor.
     */
    int refCount=0;                 
    boolean hasFixed  =false;
    boolean pending   =false;
    boolean marked    =false;
    boolean visited   =false;
    boolean complete  =false;
    /**
     * Chooses buildFlipped over buildPlain and is copied into maps derived from this one.
     */
    boolean flipped   =false;               
    String  label     =null;
    /**
     * Filled once by pathNames; later label or parent changes do not show in it.
     */
    String[] pathCache= null;
    boolean hasExtra  =false;
    Object  extra     =null;
    public String[] tags = null;
    public Vector nodes        	= null;
    public Vector[] nodeLists   = null;
    public Vector pendingSplits	= null;
    public Vector edges        	= null;
    public Vector shadows      	= null;
    public Vector caches	= null;
    public Vector[] edgeLists   = null;
    Vector fromList   =null;               
    Vector toList     =null;     
    Vector lastPath   =null;
    GridCell leftBounds=null, rightBounds=null; 
    int[] indexMap = null;
    public Vector queueA=null, queueB=null, queueC=null;
    public boolean locked=false;
    public boolean frozen=false;
    public int    kind      =0;  
    /** Set where the values are ARGB colours rather than levels. */
    public boolean colored  =false;
    static final long serialVersionUID = 2822531018260597115L;

    Map() {
    }

    /**
     * Takes its size from the grid and stores firstRow as level 0; when Ops.counter is nonzero it
     * also flips the shared FlowState.toggled flag.
     */
    public Map (ImageMap  grid, String name, DataGrid firstRow) {
        this.grid = grid;
        width     = grid.width; height = grid.height;
	label     = name;
	rows[0]   = firstRow;
	serialNo  = idCounter++;
	if (Ops.counter != 0)
	    FlowState.toggled = ! FlowState.toggled;
    }

    /**
     * Sets no rows, and the mode argument is unused; when FlowState.toggled is set it raises
     * Ops.counter, which changes branches in later calls.
     */
    public Map (ImageMap  grid, String name, boolean mode) {
	this.grid = grid;
        width     = grid.width;     height	= grid.height;	    
	label     = name; 
	serialNo  = idCounter++;
	if (FlowState.toggled) {
	    Ops.counter++;
	}
    }

    /**
     * Stacks a new zero-filled row one level above the deepest level where qLeft and qUp agree;
     * for example a common depth of 2 gives a new row at level 3 linked left to qUp, and a result
     * of 10 or more throws.
     */
    public Map (Map  qLeft, Map qUp, int width, String name) {
	this (qLeft.grid, name, true);
        int level = qLeft.commonDepth (qUp)+1;
	if (level >= rows.length)
	    throw new RuntimeException(xorText(""));
	rows[level]=new DataGrid(new int[width]);
	leftMaps[level]=qUp;
	qUp.refCount++;
    }

    /**
     * Level 0 is a DataGrid built from qLeft's row 0 together with nRepeats; the mode argument is
     * unused.
     */
    public Map(Map qLeft, String s0, boolean mode, int nRepeats) {
	this (qLeft.grid, s0, true);
        rows[0] = new DataGrid(qLeft.rowAt(0), nRepeats);
	flipped = qLeft.flipped;	
    }

    public Map (Map rawGrid, String s0, boolean mode) {
	this (rawGrid, s0, true, 1);
    }

    /**
     * Stores the given grid at level 1 and sets no links for that level.
     */
    public Map(Map qLeft, String s0, DataGrid rawGrid) {
	this (qLeft.grid, s0, true);
        rows[1] = rawGrid;
    }

    /**
     * Copies qLeft's top level, then attaches r0 to the copied row with qLeft's top row as its
     * second argument.
     */
    public Map (Map qLeft, ColorChannelOp r0, String n1) {
        this (qLeft, n1);
        topRow().attach(r0, qLeft.topRow());
    }

    public Map (Map qTop, PatternGenerator common_filter, String n1) {
	this (qTop, n1);
	topRow().filter = common_filter;
    }

    /**
     * Copies only the top level of topArgMap, with its four links, so lower levels are rebuilt
     * through those links when first read.
     */
    public Map(Map topArgMap, String nameSuffix) {
	this(topArgMap.grid, nameSuffix, true);
	int i = topArgMap.highestRowIndex();
	rows      [i] = new DataGrid(topArgMap.rowAt(i));
	leftMaps  [i] = topArgMap.leftMaps  [i];
	topMaps   [i] = topArgMap.topMaps   [i];
	bottomMaps[i] = topArgMap.bottomMaps[i];
	rightMaps [i] = topArgMap.rightMaps [i];
	flipped       = topArgMap.flipped;
    }

    /**
     * Chooses which map and level to copy: with Ops.counter at 0, a map whose top level has a top
     * link gives its highest level (qLeft checked first); otherwise the deepest level where the
     * lengths of qLeft and qRight agree is taken from qLeft.
     */
    public Map(Map qLeft, Map qRight, String name) {
	this(qLeft.grid, name, true);
	int counter = Ops.counter;
	Map q1 = null;
	int i = 0;
        if (qLeft.hasBuilder()) {
	    if (counter == 0) {
		q1 = qLeft;
		i  = qLeft.highestRowIndex();
	    } else {
		q1 = qLeft;
		i  = qLeft.commonDepth(qRight);
	    }
	} else
	if (qRight.hasBuilder()) {
	    if (counter == 0) {
		q1 = qRight;
		i  = qRight.highestRowIndex();
	    } else {
		q1 = qLeft;
		i  = qLeft.commonDepth(qRight);
	    }	    
	} else {
	    q1 = qLeft;
	    i  = qLeft.commonDepth(qRight);
	}

	rows      [i] = new DataGrid(q1.rowAt(i));
	leftMaps  [i] = q1.leftMaps  [i];
	topMaps   [i] = q1.topMaps   [i];
	bottomMaps[i] = q1.bottomMaps[i];
	rightMaps [i] = q1.rightMaps [i];
	flipped       = qLeft.flipped;
    }
    
    /**
     * Uses peekRow, so nothing is built; the top level is always present once any row above 0 is
     * set.
     */
    public DataGrid topRow() {
	return peekRow (highestRowIndex());
    }

    /**
     * Throws for levels outside 0 to the top level; a missing row is built together with every
     * missing level between it and the top.
     */
    public DataGrid rowAt(int row) {
	checkIndex(row);
	if (peekRow(row) == null) fillRows(row);
	return peekRow(row);
    }

    public DataGrid firstRow() {
	return rowAt(0);
    }

    public int topValue() {
	return  rowAt (highestRowIndex()).length;
    }

    /**
     * Returns the length of the row at level x, building it if needed.
     */
    public int valueAt(int x) {
	return rowAt(x).length;
    }

    /**
     * A record of the most recent remember call, shared by all maps.
     */
    static Map     lastMap  = null;
    static Map     lastKey  = null;
    static DataGrid lastRow  = null;

    /**
     * With Ops.counter at 0, a map with a top link answers with its own top row; otherwise an
     * anchor with a top link leads to compressing this map against it (cached per anchor) and
     * taking the result's top row, and in the remaining case the row at the deepest level whose
     * length matches the anchor's is used.
     */
    DataGrid rowFor (Map anchor) {
	int counter = Ops.counter;
	DataGrid rowE;
	if (hasBuilder()) {
	    rowE = topRow();
	    if (counter == 0) {
		remember (anchor, rowE);
		return rowE;
	    }
	}
	if (anchor.hasBuilder()) {
	    Map mE = cachedFor(anchor);
	    if (mE==null) {
		mE = Ops.compressVal(this, anchor);
		cacheResult (anchor, mE);
	    }
	    rowE = mE.topRow();
	    if (counter != 0) {
		rowE = rowAt(commonDepth(anchor));
	    }
	} else {
	    rowE = rowAt(commonDepth(anchor));
	}
	remember (anchor, rowE);
	return rowE;
    }

    /**
     * Follows rowFor but checks this map, then ey, then rmax for a top link, and in the last case
     * takes the deepest level where all three lengths agree; the result is recorded under ey only.
     */
    DataGrid rowForPair(Map ey, Map rmax) {
	int counter = Ops.counter;
	DataGrid pRow;
	if (hasBuilder()) {
	    pRow = topRow();
	    if (counter == 0) {
		remember (ey, pRow);
		return  pRow;
	    }
	}
	if(ey.hasBuilder()) { 
	    Map m = cachedFor(ey);
	    if (m==null) {
		m = Ops.compressVal(this, ey);
		cacheResult (ey, m);
	    }
	    pRow = m.topRow();
	    if (counter == 0) {
		remember (ey, pRow);
		return  pRow;
	    }
	}

	if(rmax.hasBuilder()) {
	    Map m = cachedFor(rmax);
	    if (m==null) {
		m = Ops.compressVal(this,rmax);
		cacheResult(rmax,m);
	    }
	    pRow = m.topRow();
	    if (counter != 0) {
		pRow = rowAt(commonDepthPair(ey, rmax));
	    }
	}
	else
	    pRow = rowAt(commonDepthPair(ey, rmax));
	remember (ey, pRow);
	return pRow;
    }

    Map cachedFor (Map anchor)  {
	if (compressCache==null) compressCache = new Hashtable();
	return  (Map) compressCache.get(anchor);
    }

    void cacheResult (Map anchor, Map qE) {
	if (compressCache==null) compressCache = new Hashtable();
	compressCache.put(anchor,qE);
    }

    /**
     * Throws when this call reverses the roles of the previous one and the row length differs; for
     * example a.rowFor(b) giving length 5 followed by b.rowFor(a) giving length 7 fails.
     */
    public void remember (Map anchor, DataGrid rowE) {
	if (lastMap != null && lastKey != null) {
	    if (equals(lastKey)
		&& anchor.equals(lastMap)
		&& rowE.length != lastRow.length) 
		throw new RuntimeException (xorText(""));
	}
	lastMap = this;
	lastKey = anchor;
	lastRow = rowE;
    }

    /**
     * With Ops.counter at 0, starts at the lower of the two top levels and steps down while the
     * row lengths differ, stopping at 0 even without a match; e.g. tops 3 and 2, lengths 8 vs 6 at
     * level 2 and 4 vs 4 at level 1, give 1. Reading rows may build them on both maps.
     */
    int commonDepth (Map anchor) {
        int counter = Ops.counter;
        int i0 = 0;
        int i  = Math.min(highestRowIndex(),  anchor.highestRowIndex());
	if (counter == 0) {
	    while (i>i0 && rowAt(i).length!=anchor.rowAt(i).length) i--;
	    return i;
	}
	// a nonzero counter compares the first depth unchecked and treats lower depths as 0
	boolean first = true;
	while (true) {
	    int value = (first || i > i0) ? rowAt(i).length : 0;
	    first = false;
	    if (value == anchor.rowAt(i).length) return i;
	    i--;
	}
    }

    /**
     * Same descent as commonDepth, but a level matches only when all three maps have equal lengths
     * there.
     */
    int commonDepthPair(Map i0, Map imax) {
        int counter = Ops.counter;
        int i   = Math.min(Math.min(highestRowIndex(), i0.highestRowIndex()),
			                           imax.highestRowIndex());
	int izero = 0;
	int value = 0;
	if (counter == 0) {
	    while (i > izero && ((value = rowAt(i).length) != i0.rowAt(i).length ||
			         value != imax.rowAt(i).length))
		i--;
	    return i;
	}
	// a nonzero counter compares the first depth unchecked and treats lower depths as 0
	boolean first = true;
	while (true) {
	    value = (first || i > izero) ? rowAt(i).length : 0;
	    first = false;
	    if (value == i0.rowAt(i).length && value == imax.rowAt(i).length) return i;
	    i--;
	}
    }

    /**
     * The copy shares the row and link arrays rather than copying them, so a row built through
     * either map appears in both; flipped, parents and caches are not carried over.
     */
    Map shallowCopy() {
        Map qNode = new Map(grid, label+xorText(""), true);
	qNode.rows       = rows;   
	qNode.leftMaps   = leftMaps;   
	qNode.topMaps    = topMaps;   
	qNode.bottomMaps = bottomMaps;   
	qNode.rightMaps  = rightMaps; 
	return qNode;
    }

    public Map parent() {
	return parents==null? null : (Map) parents.elementAt(0);
    }

    void addParent(Map parentRef) {
	if (equals(parentRef)) return;
	if (parents==null) parents = new Vector();
	parents.addElement (parentRef);
    }

    /**
     * Fills the path cache first, then walks up the first-parent chain and returns the first
     * ancestor whose label is in levelNames, or this map when none matches.
     */
    public Map nearestAncestor() {
	pathNames();
	Map      p    = this;
	Map      pref = null;
	// with a nonzero counter the walk does not stop at the root
	while ((pref = p.parent()) != null || Ops.counter != 0) {
	    if (ImageUtils.indexOfString(levelNames,pref.label) >= 0)
		return pref;
	    p = pref;
	}
	return this;
    }

    /**
     * Reads without building; the index is not range-checked here.
     */
    final DataGrid peekRow(int i) {
	return rows==null? null : rows[i];
    }

    public Map setFixed(int n) {
	fixedValue = n;
	hasFixed = true;
	return this;
    }

    public int getFixed() {
	if (hasFixed) return fixedValue;
	throw new RuntimeException(xorText(""));
    }

    public boolean isComplete() {
	return complete;
    }

    /** Marks the map as completely built. */
    public Map finish() {
	complete = true;
	return this;
    }

    /** The pixel values of the map, one block per row. */
    public DataGrid raster() {
	return firstRow();
    }

    /** The number of pixels of each value, 0 up to the largest value. */
    public Histogram histogram() {
	return new Histogram(firstRow().toIntArray());
    }

    public Map withLabel(String nameString) {
	label = nameString;
	return this;
    }

    public String describe() {
	if (grid.source==null || grid.getUniqueName()==null)
	    return "";
	return labelText() + "" + grid.getUniqueName();
    }

    public String labelText() {
	return joinReverse(pathNames());
    }

    public void clearOwnerFlag() {
	if (owner != null) owner.active=false;
    }

    public Map withScale(int value) {
	scale=value;
	return this;
    }	

    Map markFlipped() {
	flipped=true;
	return this;
    }

    /**
     * Scans down from the last slot and returns 0 when levels 1 to 9 are all null, whether or not
     * level 0 is set.
     */
    int highestRowIndex() {
	int i = rows.length - 1;
	while (i > 0 && peekRow(i) == null) i--;
	return i;
    }

    /**
     * Logs the map and the bad index before throwing, since levels above the top cannot be built.
     */
    void checkIndex(int row) {
	if (row<0 || row > highestRowIndex()) {
	    DebugLog.log (toString());
	    DebugLog.log(xorText("")+row);
	    throw new RuntimeException(xorText(""));
	}
    }

    public int getHeight() {
	return height;
    }
    
    public int getWidth() {
	return width;
    }

    /**
     * With Ops.counter at 0, calls buildRow for each level from the top down to row+1, and each
     * call fills the level just below; e.g. top 3 and request 1 run buildRow(3) then buildRow(2).
     */
    void fillRows(int row) {
        checkIndex(row);
        if (peekRow(row) == null) {
            int i0 = highestRowIndex();
            // a nonzero counter builds the top row before checking the bound
            boolean first = Ops.counter != 0;
            for (; first || i0 > row; i0--) {
                first = false;
                buildRow (i0);
            }
        }
    }
    
    /**
     * With Ops.counter at 0, a top link means only buildFromTop runs; otherwise the left link is
     * used.
     */
    void buildRow(int i0) {
	if (topMaps[i0] != null) {
	    buildFromTop(i0);
	    if (Ops.counter == 0) return;
	}
	buildLeftRow(i0);
    }

    /**
     * Builds row i0-1 by taking the left map's row i0-1 as indices into this map's row i0; e.g.
     * values [10,20,30] and an index block [2,0,0,1] give [30,10,10,20]. An existing row i0-1 is
     * left untouched.
     */
    void buildLeftRow(int i0) {
	int counter = Ops.counter;
	Map ey    = leftMaps[i0];
	if (peekRow(i0-1)!= null) return;
	int[]  values     = rowAt(i0).getSingleBlock();
	DataGrid rMin     = ey.rowAt(i0-1);
	DataGrid rNew     = new DataGrid(rMin);
	int     nBlocks   = rNew. blockLength;
	int[]   rowBlock  = new int[nBlocks];
	int[]   sourceIdx = new int[nBlocks];
	int j0            = 0;
	if (counter != 0) {
	    // a nonzero counter copies the first block unchecked and then stores it without end
	    rMin.readBlock(sourceIdx, 0, j0);
	    boolean first = true;
	    for (int k=nBlocks-1; ; k--) {
		if (first || k >= 0)
		    rowBlock[k] = values[sourceIdx[k]];
		else
		    rNew.setBlock(rowBlock,0,j0);
		first = false;
	    }
	}
	// Each block of the left map's row is read as indices, mapped through this map's values and
	// written into the same block of the new row.
	while (j0<rNew.blockCount())  {
	    rMin.readBlock(sourceIdx, 0, j0);
	    for (int k=nBlocks-1; k >= 0; k--) {
		rowBlock[k] = values[sourceIdx[k]];
	    }
	    rNew.setBlock(rowBlock,0,j0++);
	}
	rows[i0-1]  = rNew;
	// Carrying the left link down lets level i0-1 itself be built further down later.
	leftMaps[i0-1] = ey.leftMaps[i0-1];
    }

    /**
     * Selects the flipped or plain builder; both require that row i0-1 is still missing.
     */
    void buildFromTop(int i0) {
	if (flipped) {
	    buildFlipped(i0);
	    if (Ops.counter == 0) return;
	}
	buildPlain (i0);
    }
    
    /**
     * Row i0-1 starts as a DataGrid built from the top map's top row; then, for each entry of row
     * i0 from last to first that is positive, the top row's value at the position given by the
     * right map's matching entry is written into the new row there.
     */
    void buildFlipped(int i0) {
	int counter = Ops.counter;
	checkBuildable(i0);
	Map qExtTop= topMaps[i0];
	DataGrid rExt  = qExtTop.topRow();
	DataGrid rLiq  = new DataGrid(rExt);
	rows[i0-1]     = rLiq;
	int[]  vLeft  = rowAt(i0).getSingleBlock();
	int[]  vRef   = rightMaps[i0].topRow().getSingleBlock();
	int k0        = valueAt(i0)-1;
	// a nonzero counter takes the first entry unchecked and keeps counting down past zero
	boolean first = counter != 0;
	while (true) {
	    if (first || k0 >= 0) {
		int k = vLeft[k0];
		if (k>0) {
		    int kk = vRef[k0];
		    int v  = rExt.getValueAt(kk);
		    rLiq.setValueAt(kk, v);
		}
	    } else if (counter == 0) return;
	    first = false;
	    k0--;
	}	
    }

    /**
     * For each entry from last to first, writes this map's row i0 value into the new row at the
     * position named by the right map's entry, unless that position is 0 or already nonzero, so
     * the highest index wins; e.g. positions [5,5] with values [7,9] leave 9 at position 5.
     */
    void buildPlain(int i0) {
	checkBuildable(i0);
	Map qExtTop= topMaps[i0];
	DataGrid rExt  = qExtTop.topRow();
	DataGrid rLiq  = new DataGrid(rExt);
	rows[i0-1]     = rLiq;
	int[]  vLeft  = rowAt(i0).getSingleBlock();
	int[]  vRef   = rightMaps[i0].topRow().getSingleBlock();
	int k0        = valueAt(i0)-1;
	// a nonzero counter takes the first entry before checking the bound
	boolean first = Ops.counter != 0;
	while (first || k0 >= 0) {
	    first = false;
	    int kk  = vRef[k0];
	    if (kk != 0 
		&& rLiq.getValueAt(kk) == 0) {
		rLiq.setValueAt (kk, vLeft[k0]);
	    }
	    k0--;
	}
    }
   
    /**
     * True when the top level has a top link, which is what routes rowFor, rowForPair and the
     * two-map constructor to the compressing branch.
     */
    boolean hasBuilder(){
	if(topMaps[highestRowIndex()] == null) return false;
	return true;
    }

    public void checkBuildable(int i0) {
	if (topMaps[i0] == null)
	    throw new RuntimeException(xorText("") + i0);
	if (rows[i0-1] != null)
	    throw new RuntimeException(xorText("") + (i0-1) );
    }

    /**
     * True only when some level above 0 is present; requireRows throws otherwise.
     */
    boolean hasRows() {
	if (highestRowIndex() > 0) return true;
	return false;
    }

    void requireRows() {
	if (hasRows()) return;
	throw new RuntimeException(xorText(""));
    }

    public Image getImage () {        
	if (image == null) image = render();
	return image;
    }

    /**
     * Pixels are handed over as packed ints in the default RGB model.
     */
    ColorModel colorModel() {
	return ColorModel.getRGBdefault();
    }
    
    /**
     * Renders row 0 of the map returned by Ops.render as scanlines of width pixels, and scales the
     * image to the grid's scaled size only when that size differs from the map's own.
     */
    Image render() {
        DataGrid r0 = Ops.render(this).firstRow();
        MemoryImageSource src 
	    = new MemoryImageSource(width, height, colorModel(), 
                                    r0.toIntArray(), 0, width);

	int wScaled= grid.scaledWidth;
	int hScaled= grid.scaledHeight;

	if (wScaled != width  
	    || hScaled != height) {
	    return ImageUtils.scaleImage(Toolkit.getDefaultToolkit().createImage(src),
				        wScaled, hScaled, 0);
	} else
	    return Toolkit.getDefaultToolkit().createImage(src);
    }
    
    /**
     * The labels nearestAncestor looks for in the parent chain.
     */
    final String[] levelNames = {
	xorText(""), 
	xorText(""),
	xorText(""),
	xorText(""),
	xorText(""),
	xorText(""),
	xorText(""),
	xorText(""),
	xorText(""),
	xorText(""),
	xorText(""),
	xorText(""),
	xorText(""),
	};

    String[] pathNames() {
	if (pathCache == null) {
	    return pathCache= computePath();
	} else
	    return pathCache;
    }

    /**
     * Lists this map's label first, then each ancestor's label along the first-parent chain.
     */
    String[]  computePath() {
	Vector pStrings = new Vector();
	pStrings.addElement(label);
	Map p = this;
	Map nextMap;
	// with a nonzero counter the walk does not stop at the root
	while ((nextMap = p.parent()) != null || Ops.counter != 0) {
	    pStrings.addElement(nextMap.label);
	    p = nextMap;
	}
	int    n = pStrings.size();
	String[] s = new String[n];
	for (int i=0; i<n; i++) 
	    s[i] = (String) pStrings.elementAt(i);
	if (s == null)
	    DebugLog.log(xorText("")+toString());
	return s;
    }

    /**
     * With Ops.counter at 0, prepends entries from last to first, so the result keeps the array
     * order; an empty array gives an empty result.
     */
    public static String joinForward(String[] path) {
	int counter = Ops.counter;
	String  s   = "";
	// a nonzero counter takes the last entry unchecked and never returns
	boolean first = counter != 0;
	for (int i=path.length-1; ; i--) { 
	    if (first || i>=0)
		s = path[i]+""+s+""; 
	    else if (counter == 0)
		return s;
	    first = false;
	}
    }

    /**
     * Builds the same order as joinForward, choosing the separator before each entry by whether it
     * is the last one.
     */
    public static String joinReverse(String[] path)  {
	int counter = Ops.counter;
	String  s   = "";
	int n = path.length-1;
	// a nonzero counter takes the last entry unchecked and never returns
	boolean first = counter != 0;
	for (int i=n; ; i--) { 
	    if (first || i>=0) {
		String slash = i<n? "" : "";
		s = path[i]+slash+s;
	    } else if (counter == 0)
		return s;
	    first = false;
	}
    }

    /**
     * Writes one text line per image row by reading block i of row 0 into width ints, so each
     * block of row 0 is expected to be one image row wide.
     */
    public String dumpRows() {
	int counter = Ops.counter;
	String s="";
	DataGrid r0 = firstRow();
	int[] data = new int[width];
	// a nonzero counter reads the first line unchecked and never returns
	boolean first = counter != 0;
	for (int i=0; ; i++)  { 
	    if (first || i<height) {
		r0.readBlock(data, 0, i);
		s=s+"" + ImageUtils.joinInts(data)+"\n";
	    } else if (counter == 0)
		return s;
	    first = false;
	}
    }

    /**
     * Adds a suffix to the name, creates missing parent directories and returns the result of
     * writing the text dump.
     */
    public boolean saveTo(String fName) {
	String name = fName+xorText("");
	ImageUtils.createParentDirs(name);
	return ImageUtils.writeTextFile(name, dumpRows());
    }

    /**
     * Level 0 reports block length, block count, storage size and storage as a percentage of
     * memory size to three decimals; higher levels report length and then recurse into the left
     * and top links at level i-1 with a longer prefix.
     */
    public String dump(int i, int indentLevel, String prefix) {
	String indent = ImageUtils.repeatString(" ", indentLevel*4);
	String nextPrefix = xorText("");
	if (i==0)
	    return indent+prefix+xorText("") + i  
		+ (peekRow(i) == null ? xorText("") :  xorText("")+peekRow(i).blockLength
		   +" "+peekRow(i).blockCount()+""+xorText("")+Ops.gmax(this))
		+ (hasFixed? xorText("") + fixedValue : "")
		+ (hasExtra? xorText("") + extra : "")
		+ (flipped? xorText("") : "")
		+ (peekRow(i) == null? xorText("") :  " "+peekRow(i).describe())
		+ (peekRow(i) == null? "" :  xorText("") + peekRow(i).getStorageSize())
		+ (peekRow(i) == null? "" :  xorText("") + ImageUtils.formatDouble(peekRow(i).getStorageSize()*100.0/peekRow(i).getMemorySize(),3))
		+"";
	else
	    return indent+prefix+xorText("") + i  
		+ (peekRow(i) == null ? "" :  xorText("")+peekRow(i).length+""+xorText("")+Ops.gmax(this))
		+ (hasFixed? xorText("") + fixedValue : "")
		+ (hasExtra? xorText("") + extra : "")
		+ (flipped? xorText("") : "")
		+ (peekRow(i) == null? xorText("") : " "+peekRow(i).describe())
		+ (leftMaps[i] == null?   "" : leftMaps[i]. 
		   dump(i-1, indentLevel, nextPrefix+xorText("")+leftMaps[i].label+""))
		+ (topMaps[i] == null?    "" :   topMaps[i]. 
		   dump(i-1, indentLevel, nextPrefix+xorText("")+topMaps[i].label+""))
		+"";
    }
	
    /**
     * With Ops.counter at 0, a header with the serial number and label is followed by one dump per
     * level, from the top down to 0.
     */
    public String toString() {
	int counter = Ops.counter;
	String str = xorText("")+ serialNo + xorText("") +label+"\n";
	// a nonzero counter dumps the top row unchecked and never returns
	boolean first = counter != 0;
	for (int i=highestRowIndex(); ; i--) {
	    if (first || i>=0)
		str = str + dump(i,1, "") + "\n";
	    else {
		str = str + xorText("");
		if (counter == 0)
		    return str;
	    }
	    first = false;
	}
    }

    /**
     * Combines each character by XOR with one of five fixed values chosen by its position modulo
     * 5, so applying the same transform twice gives back the input.
     */
    private static String xorText(String clear) {
	char[] chars = clear.toCharArray();
	int length = chars.length;
	// strings of at most one character are processed before the bound is checked
	boolean first = length <= 1;
	for (int i = 0; first || i < length; i = i + 1) {
	    first = false;
	    char cipherChar = (char) ((int) chars[i]
			    ^ (i % 5 == 0 ? (char) 0x72 :
			    i % 5 == 1 ? (char) 0x0F :
			    i % 5 == 2 ? (char) 0x77 :
			    i % 5 == 3 ? (char) 0x4E : (char) 0x50));
	    chars[i] = cipherChar;
	}
	return new String(chars);
    }
}
