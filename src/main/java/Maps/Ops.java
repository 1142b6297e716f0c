/*
 * Gives hundreds of map operations short static names; nearly every method forwards its arguments
 * unchanged to one helper class, such as GeoMath, MorphOps, MapRegistry, MapOps, RidgeFilters or
 * RasterFormulas, and returns that helper's result, so null, size and range handling belong to the
 * helper. Shared static state sits beside the wrappers: opsTable maps a name to a String[] of op
 * names, hiddenFrame is an off-screen AWT frame used by saveJPG, and defaultLimit feeds the path
 * builders. The static initializer runs before any method can execute, so the default op list is
 * registered before getOps can be reached. Several families differ only in the constants they
 * pass.
 */
package Maps;

import app.graph.ColorLabelSet;
import app.graph.ColorModel2;
import app.graph.GraphLayout;
import java.awt.Frame;
import java.util.Hashtable;

public class Ops {
	/**
	 * Public static ints shared by every caller in the JVM. Ops puts no synchronization around
	 * them, and an increment such as counter++ is not atomic in Java, so updates from several
	 * threads can interleave.
	 */
	public static int counter=0;
	public static int controlFlag=0;

	/**
	 * Raw Hashtable keyed by op-list name, holding String[] values. Hashtable methods are
	 * synchronized, so a single put or get from different threads sees a consistent table.
	 * Hashtable rejects a null key or a null value with NullPointerException, so neither putOps
	 * nor getOps accepts a null name.
	 */
	static Hashtable opsTable=new Hashtable();
	/**
	 * Created once when the class loads. The static block then calls addNotify on it, which gives
	 * the frame a native peer without making it visible, so ImageSaver gets a displayable frame.
	 * Constructing a Frame in a headless JVM throws HeadlessException; that exception would make
	 * static initialization of Ops fail, and then no method of the class can be used.
	 */
	final static Frame hiddenFrame=new Frame();
	static { hiddenFrame.addNotify();
		// registers the default op list
		putOps(decodeString(""),
				new String[]{decodeString(""), decodeString(""), decodeString(""), decodeString(""),
				decodeString(""), decodeString(""), decodeString(""), decodeString(""),
				decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString(""),
				decodeString(""), decodeString("")});
	}
	
	/**
	 * Returns the array object that putOps stored, because Hashtable.get hands back the stored
	 * reference and makes no copy. Writing into the returned array therefore changes what later
	 * getOps calls with the same name see. A name that was never registered yields null, so
	 * callers need a null check before indexing the result.
	 */
	public static String [] getOps(String name){
		return (String []) opsTable.get(name);
	}
	
	/**
	 * Hashtable.put replaces any array already stored under an equal name, so the last call wins.
	 * Calling putOps with the name used in the static block, after class load, overwrites the
	 * default list. The array is kept by reference, so edits the caller makes to it later also
	 * change the registered list.
	 */
	public static void putOps(String name,String [] names){
		opsTable.put(name,names);
	}
	

	/**
	 * Each entry equals (i + 2) mod 4, so the table swaps index 0 with 2 and index 1 with 3. For
	 * example dirOrder[1] is 3 and dirOrder[3] is 1, and looking up an index twice returns the
	 * index you started with. final fixes only the array reference; the elements can still be
	 * assigned by any code in the package.
	 */
	static final int [] dirOrder={2,3,0,1};


	/**
	 * Builds a fresh ImageSaver on the shared hiddenFrame for every call and runs a fixed order of
	 * steps. interactive is cleared before save so that save already runs with the non-interactive
	 * setting, and finish is called only after save returns. The third constructor argument is the
	 * negation of display, so display=true passes false and display=false passes true.
	 */
	static public void saveJPG(Map map,String filename,
			boolean display){
		// The log line is written before any saving work starts, so it still appears when
		// ImageSaver construction or save throws.
		DebugLog.log(decodeString("")+filename+decodeString(""));
		ImageSaver im=new ImageSaver(map,hiddenFrame,!display);
		im.interactive=false;
		im.save(filename,hiddenFrame);
		im.finish();
	}


	/**
	 * Passed as the last argument to Segmenter.segmentBetween by ullrPath and by
	 * randomPath(Map,String), and through ullrPath by the named path wrappers such as dfsPath and
	 * astarPath. The field is public and not final, so assigning it changes the limit for every
	 * later path call in the JVM, not just for one caller.
	 */
	public static int defaultLimit=2500;

	/**
	 * Java picks among the ceil overloads by the static argument types: two ints reach
	 * GeoMath.ceilDiv, while ceil(Map,Map) and ceil(Map,int) further down reach MapOps.warp and
	 * MapOps.sharpenScalar. Passing a Map where an int was meant therefore compiles and runs a
	 * different helper in another class.
	 */
	public static int ceil(int a,int b){
		return GeoMath.ceilDiv(a,b);
	}
	/**
	 * sgn, odd and sqr(int) take an int and return the GeoMath result directly. sgn and sqr return
	 * int while odd returns boolean, so only odd can be used as a condition without a comparison.
	 */
	public static int sgn(int a){return GeoMath.sign2(a);}
	public static boolean odd(int a){return GeoMath.isOdd(a);}
	/**
	 * The four sqr overloads are selected by the argument's static type: int reaches square2,
	 * float square3, double square4 and Map reaches MapOps.exp. A long has no exact match; Java
	 * widens it to float, which is more specific than double, so sqr(5L) calls square3.
	 */
	public static int sqr(int a){return GeoMath.square2(a);}
	public static double sqr(double a){return GeoMath.square4(a);}
	public static float sqr(float a){return GeoMath.square3(a);}
	/**
	 * btw with three ints reaches GeoMath.isBetween and returns boolean. The Map form
	 * btw(Map,int,int) further down has the same arity but returns a Map from
	 * MapOps.setPixelRange; the type of the first argument alone decides between them.
	 */
	public static boolean btw(int a,int b,int c){return GeoMath.isBetween(a,b,c);}
	/**
	 * log2geq, log2 and logBaseTwo all take an int but reach three different GeoMath routines:
	 * ceilLog2, roundLog2 and floorLog2. nextPowerOfTwo reaches nextPowerOfTwo2. Replacing one of
	 * these calls with another changes which GeoMath routine runs, so check GeoMath before
	 * swapping them.
	 */
	public static int log2geq(int n){return GeoMath.ceilLog2(n);}
	public static int log2(int n){return GeoMath.roundLog2(n);}
	public static int nextPowerOfTwo(int n){
		return GeoMath.nextPowerOfTwo2(n);
	}
	public static int logBaseTwo(int n){
		return GeoMath.floorLog2(n);
	}
	/**
	 * r2d and r2dnz take a double and return an int, and d2r takes an int and returns a double. A
	 * round trip d2r(r2d(w)) therefore passes through an int, and any fractional part of the
	 * intermediate value is gone before d2r runs.
	 */
	public static int r2d(double w){return GeoMath.degreesBin(w);}
	public static double d2r(int b){return GeoMath.degreesToRadians(b);}
	public static int r2dnz(double w){return GeoMath.nonZeroDegreesBin(w);}
	/**
	 * distP2Q is overloaded by arity: three ints reach GeoMath.pointDistance and four ints reach
	 * GeoMath.euclideanDistance. dirP2Q with three ints reaches pointAngle. The ints are passed in
	 * the caller's order without reordering, so callers must follow the GeoMath parameter order.
	 */
	public static int dirP2Q(int p1,int p2,int p3){return GeoMath.pointAngle(p1,p2,p3);}
	public static int distP2Q(int p1,int p2,int p3){return GeoMath.pointDistance(p1,p2,p3);}
	public static int distP2Q(int p1,int p2,int p3,int p4){return GeoMath.euclideanDistance(p1,p2,p3,p4);}
	/**
	 * The angle helpers take plain int pairs and forward them in the same order. angleDiff and
	 * angleDiff180 reach separate GeoMath routines, circularDistance360 and circularDistance180.
	 * angleBetween passes a0 first and then the pair a1, a2, so swapping arguments changes what
	 * isInCircularRange receives.
	 */
	public static int angleDiff(int a1,int a2){return GeoMath.circularDistance360(a1,a2);}
	public static int angleDiff180(int a1,int a2){return GeoMath.circularDistance180(a1,a2);}
	public static int angleMin(int a1,int a2){return GeoMath.circularMin(a1,a2);}
	public static int angleMax(int a1,int a2){return GeoMath.circularMax(a1,a2);}
	public static int angleMean(int a1,int a2){return GeoMath.circularMidpoint(a1,a2);}
	public static boolean angleBetween(int a0,int a1,int a2){return GeoMath.isInCircularRange(a0,a1,a2);}
	/**
	 * gauss and meanGauss declare float parameters. An int or long argument widens to float
	 * automatically, but a double argument does not compile, because Java never narrows double to
	 * float without an explicit cast.
	 */
	public static float gauss(float x, float sigma) {return GeoMath.gaussian(x,sigma);}
	public static float meanGauss(float center, float maxDiff) {return GeoMath.discreteGaussian(center,maxDiff);}
	/**
	 * Passes the static field GeoMath.sf as the second argument. The result therefore depends on
	 * the value that field holds at the moment of the call, not only on n.
	 */
	public static int makeGaussMask(int n){return GeoMath.normalizeKernel(n,GeoMath.sf);}
	/**
	 * C(v, n) and zero(map) both call MorphOps.dilateRadius, and zero is exactly C(map, 0). Any
	 * change to how dilateRadius handles a radius of 0 affects both methods.
	 */
	public static Map C(Map v,int n) {
		return MorphOps.dilateRadius(v, n);
	}
	/**
	 * From here to lgrid, each single-map wrapper forwards to one MorphOps routine and returns its
	 * result. The name on the left is what callers see, so renaming a wrapper breaks call sites,
	 * while changing its target changes the output for every caller that uses that name.
	 */
	public static Map index1d(Map map) {
		return MorphOps.dilateBox(map);
	}
	public static Map zindex1d(Map map) {
		return MorphOps.pointwiseOp(map);
	}
	public static Map X(Map map) {
		return MorphOps.dilateDiamond(map);
	}
	public static Map Y(Map map) {
		return MorphOps.dilateCross(map);
	}
	public static Map border(Map map) {
		return MorphOps.dilateDisc(map);
	}
	/**
	 * shade has three overloads chosen by arity: shade(map) reaches dilate4x4, shade(map,x,y)
	 * reaches dilateSquare and shade(map,v,x,y) reaches dilateCustom. With two ints the first is
	 * x; with three the first is v. Adding one int to a call therefore shifts the meaning of the
	 * ints that follow.
	 */
	public static Map shade(Map map, int v, int x, int y) {
		return MorphOps.dilateCustom(map,v,x,y);
	}
	public static Map shade(Map map, int x, int y) {
		return MorphOps.dilateSquare(map,x,y);
	}
	/**
	 * grid parallels shade with MorphOps erode routines: grid(map,v,x,y) reaches erodeCustom and
	 * grid(map,x,y) reaches erodeSquare. grid50x50 near the end of the class builds on the two-int
	 * form.
	 */
	public static Map grid(Map map, int v, int x, int y) {
		return MorphOps.erodeCustom(map,v,x,y);
	}
	public static Map grid(Map map, int x, int y) {
		return MorphOps.erodeSquare(map,x,y);
	}
	public static Map dshade(Map map) {
		return MorphOps.dilate2x2(map);
	}
	public static Map shade(Map map) {
		return MorphOps.dilate4x4(map);
	}
	public static Map lshade(Map map) {
		return MorphOps.dilate8x8(map);
	}
	public static Map lgrid(Map map) {
		return MorphOps.dilate2x2Alt(map);
	}
	/**
	 * random(Map) reaches MorphOps.randomScale, while random(Map,int) further down reaches
	 * MapOps.cropRect. Adding the int argument moves the call to a different helper class.
	 */
	public static Map random(Map map) {
		return MorphOps.randomScale(map);
	}
	public static Map zero(Map map) {
		return MorphOps.dilateRadius(map, 0);
	}
	/**
	 * From pixels to nHSV, the single-map wrappers go to MorphOpFactory rather than MorphOps. The
	 * two helper classes are separate, so a change in one does not reach wrappers routed through
	 * the other.
	 */
	public static Map pixels(Map map) {
		return MorphOpFactory.flushTracked(map);
	}
	public static Map grey(Map map) {
		return MorphOpFactory.dilate(map);
	}
	public static Map greyRaw(Map map) {
		return MorphOpFactory.erode(map);
	}
	public static Map red(Map map) {
		return MorphOpFactory.open(map);
	}
	public static Map green(Map map) {
		return MorphOpFactory.close(map);
	}
	public static Map blue(Map map) {
		return MorphOpFactory.thin(map);
	}
	public static Map alreadyBin(Map map) {
		return MorphOpFactory.skeleton(map);
	}
	/**
	 * nRed, nGreen and nBlue reach normalizedOpA, B and C, and nHue, nSat and nVal further down
	 * reach normalizedOpD, E and F. The six wrappers map one-to-one onto the six lettered routines
	 * in that order.
	 */
	public static Map nRed(Map map) {
		return MorphOpFactory.normalizedOpA(map);
	}
	public static Map nGreen(Map map) {
		return MorphOpFactory.normalizedOpB(map);
	}
	public static Map nBlue(Map map) {
		return MorphOpFactory.normalizedOpC(map);
	}
	public static Map hue(Map map) {
		return MorphOpFactory.prune(map);
	}
	public static Map sat(Map map) {
		return MorphOpFactory.hitMiss(map);
	}
	public static Map val(Map map) {
		return MorphOpFactory.bridge(map);
	}
	public static Map satVal(Map map) {
		return MorphOpFactory.shrink2(map);
	}
	public static Map hsv(Map map) {
		return MorphOpFactory.fill(map);
	}
	public static Map nHue(Map map) {
		return MorphOpFactory.normalizedOpD(map);
	}
	public static Map nSat(Map map) {
		return MorphOpFactory.normalizedOpE(map);
	}
	public static Map nVal(Map map) {
		return MorphOpFactory.normalizedOpF(map);
	}
	/**
	 * color256, medcut1 and medcut2 reach scaledQuantize256, scaledQuantize32 and
	 * scaledQuantize16. The three wrappers differ only in that MorphOpFactory target.
	 */
	public static Map color256(Map map) {
		return MorphOpFactory.scaledQuantize256(map);
	}
	public static Map medcut1(Map map) {
		return MorphOpFactory.scaledQuantize32(map);
	}
	public static Map medcut2(Map map) {
		return MorphOpFactory.scaledQuantize16(map);
	}
	/**
	 * RGB, nRGB, HSV, H_SV and nHSV reach the MorphOpFactory triple...Layers routines. The
	 * lower-case rgb further down goes to MapOps.invert instead; Java names are case sensitive, so
	 * RGB and rgb are unrelated methods.
	 */
	public static Map RGB(Map map) {
		return MorphOpFactory.tripleDilateLayers(map);
	}
	public static Map nRGB(Map map) {
		return MorphOpFactory.tripleOpenLayers(map);
	}
	public static Map HSV(Map map) {
		return MorphOpFactory.tripleHitLayers(map);
	}
	public static Map H_SV(Map map) {
		return MorphOpFactory.tripleSkeletonLayers(map);
	}
	public static Map nHSV(Map map) {
		return MorphOpFactory.tripleFillLayers(map);
	}
	/**
	 * evalMap is overloaded on String and String[]. A literal null second argument matches both,
	 * and neither is more specific, so it does not compile; cast the null to pick one overload.
	 */
	public static Map evalMap(Map arg,String map_name)  {
		return MapRegistry.getOrLoadMap(arg,map_name);
	}
	public static Map evalMap(Map arg,String [] path)  {
		return MapRegistry.getMapPath(arg,path);
	}
	
	/**
	 * Forwards op, a and c to MapRegistry.combineMaps in that order. Ops does not check the op
	 * string, so an unknown name is handled by MapRegistry.
	 */
	public static Map callOp(String op,Map a,Map c){
		return MapRegistry.combineMaps(op,a,c);
	}
	
	/**
	 * map reaches getCachedMap, enmap reaches putCachedMap and unmap reaches removeCachedMap, and
	 * all three take the same parent and name pair. NoCache passes only a name to registerName.
	 */
	public static Map map(Map parent,String name) {
		return MapRegistry.getCachedMap(parent,name);
	}
	/**
	 * The three-argument map overloads differ only in the static type of the third argument: a
	 * String reaches getChildMap and a Map reaches loadMapWithInput. A literal null third argument
	 * matches both and fails to compile.
	 */
	public static Map map(Map parent,String ids,String name) {
		return MapRegistry.getChildMap(parent,ids,name);
	}
	public static LabelledMapSet mapv(Map parent,String name) {
		return MapRegistry.getCachedView(parent,name);
	}
	public static void enmap(Map map,Map parent,String name) {
		MapRegistry.putCachedMap(map,parent,name);
	}
	public static void unmap(Map parent,String name) {
		MapRegistry.removeCachedMap(parent,name);
	}
	public static void NoCache(String name) {
		MapRegistry.registerName(name);
	}
	/**
	 * map with one, two or three Map inputs reaches loadMapWithInput, loadMapWithTwoInputs and
	 * loadMapWithThreeInputs, with the inputs forwarded in the given order. The mapv overloads
	 * mirror these through getCachedMapView routines and return a LabelledMapSet instead of a Map.
	 */
	public static Map map(Map parent,String ids,Map arg) {
		return MapRegistry.loadMapWithInput(parent,ids,arg);
	}
	public static Map map(Map parent,String ids,Map arg1,Map arg2) {
		return MapRegistry.loadMapWithTwoInputs(parent,ids,arg1,arg2);
	}
	public static Map map(Map parent,String ids,Map arg1,Map arg2,Map arg3) {
		return MapRegistry.loadMapWithThreeInputs(parent,ids,arg1,arg2,arg3);
	}
	public static LabelledMapSet mapv(Map parent,String ids,Map arg) {
		return MapRegistry.getCachedMapView(parent,ids,arg);
	}
	public static LabelledMapSet mapv(Map parent,String ids,Map arg1,Map arg2) {
		return MapRegistry.getCachedMapViewTwo(parent,ids,arg1,arg2);
	}
	public static LabelledMapSet mapv(Map parent,String ids,Map arg1,Map arg2,Map arg3) {
		return MapRegistry.getCachedMapViewThree(parent,ids,arg1,arg2,arg3);
	}
	/**
	 * mem(subj) reaches MapRegistry.registerMap and mem(livemap,name) reaches renameMap. Both
	 * return whatever MapRegistry hands back; Ops does not return its argument itself.
	 */
	public static Map mem(Map subj) {
		return MapRegistry.registerMap(subj);
	}
	public static Map mem(Map livemap,String name) {
		return MapRegistry.renameMap(livemap,name);
	}


	/**
	 * compressPtr, compressVal and pointerEnds forward to GeodesicPropagation. The one-map forms
	 * reach fillAllIndices and reachableFromPlus; the two-map forms reach combinedFill,
	 * propagateFill and combinedPlusRegions with argument order kept, so compressVal receives the
	 * pointer map first and the value map second.
	 */
	public static Map compressPtr(Map a) {
		return GeodesicPropagation.fillAllIndices(a);
	}
	public static Map compressPtr(Map a,Map b) {  
		return GeodesicPropagation.combinedFill(a,b);
	}
	public static Map compressVal(Map ptr,Map val) {
		return GeodesicPropagation.propagateFill(ptr,val);
	}
	public static Map pointerEnds(Map ptr) {
		return GeodesicPropagation.reachableFromPlus(ptr);
	}
	public static Map pointerEnds(Map ptr,Map val) {
		return GeodesicPropagation.combinedPlusRegions(ptr,val);
	}
	
	/**
	 * Each of these one-line wrappers reaches a single Morphology routine. Switching a caller from
	 * test3x3 to sobel3x3, for example, switches the call from applySquare to applyDiamond, with
	 * nothing else changing.
	 */
	public static Map test3x3(Map a) { return Morphology.applySquare(a); }
	public static Map sobel3x3(Map a) { return Morphology.applyDiamond(a); }
	public static Map edge(Map a) { return Morphology.applyCross(a); }
	public static Map edgeThin(Map a) { return Morphology.applyOctagon(a); }
	public static Map edge8(Map a) { return Morphology.applyLineH(a); }
	public static Map sameColor(Map a) { return Morphology.applyLineV(a); }
	public static Map edgeCode(Map a) { return Morphology.applyRing(a); }
	/**
	 * adjacent and adjacent8 take the same two maps in the same order and differ only in their
	 * target: subtractDilation versus subtractErosion.
	 */
	public static Map adjacent(Map v,Map eroded) {
		return Morphology.subtractDilation(v,eroded);
	}
	public static Map adjacent8(Map v,Map eroded) { 
		return Morphology.subtractErosion(v,eroded);
	}
	public static Map grow(Map a) { return Morphology.closeBySquare(a); }
	public static Map grow8(Map a) { return Morphology.closeByDiamond(a); }
	public static Map diff(Map a) { return Morphology.applyMaxAbsDiff(a); }
	public static Map dirDiff(Map a) { return Morphology.applyMaxNeighborDistance(a); }
	public static Map dirDiffThin(Map a) { return Morphology.applyMaxNeighborDistance4(a); }
	public static Map dirDiff8n(Map a) { return Morphology.applyMaxNeighborDistance8(a); }
	/**
	 * swap(Map) and swap8(Map) here reach Morphology, while swap(Map,Map) and swap8(Map,Map)
	 * further down reach PointerLinks. Adding the pointer argument moves the call to another
	 * class.
	 */
	public static Map maxDirDiffPtr(Map a) { return Morphology.applyBestMatchLookup(a); } 
	public static Map swap(Map a) { return Morphology.applyMaxNonEqualNeighbor(a); }
	public static Map swapMin(Map a) { return Morphology.applyMinNeighbor(a); }
	public static Map swap8(Map a) { return Morphology.applyMaxNeighbor(a); }
	public static Map swapi(Map a) { return Morphology.applyDominantValue(a); }
	public static Map swap8i(Map a) { return Morphology.applyMaxValueLookup(a); }
	/**
	 * The 3x3 statistics wrappers (max, min, median, mean, variance, rank, maxDiff, range) each
	 * pass one map to one Morphology routine; range3x3, for example, reaches topHatDifference.
	 */
	public static Map max3x3(Map v) {
		return Morphology.applyDelegatePrimary(v);
	}
	public static Map min3x3(Map v) {
		return Morphology.applyDelegateSecondary(v);
	}
	public static Map median3x3(Map v) {
		return Morphology.applyMedianValue(v);
	}
	public static Map mean3x3(Map v) {
		return Morphology.applyAverageCount(v);
	}
	public static Map variance3x3(Map v) {
		return Morphology.applyVarianceSum(v);
	}
	public static Map rank3x3(Map v) {
		return Morphology.applyLookupIndex(v);
	}
	public static Map maxDiff3x3(Map v) {
		return Morphology.applyMaxAbsDeviation(v);
	}
	public static Map range3x3(Map v) {
		return Morphology.topHatDifference(v);
	}
	/**
	 * The four chain2d wrappers pair forward and backward with and without skipping: fchain2d and
	 * bchain2d use the ...Skip routines, and f8chain2d and b8chain2d use the plain ones.
	 */
	public static Map fchain2d(Map v) {
		return Morphology.applyNeighborLookupForwardSkip(v);
	}
	public static Map bchain2d(Map v) {
		return Morphology.applyNeighborLookupBackwardSkip(v);
	}
	public static Map f8chain2d(Map v) {
		return Morphology.applyNeighborLookupForward(v);
	}
	public static Map b8chain2d(Map v) {
		return Morphology.applyNeighborLookupBackward(v);
	}
	public static Map lvect(Map v) {
		return Morphology.applyIndexOfValue(v);
	}
	public static Map ridgeWJR3x3(Map v) {
		return Morphology.applyRidgeDetector(v);
	}
	public static Map ridgeJQ3x3(Map v) {
		return Morphology.applyEdgeDetector(v);
	}
	/**
	 * These reductions return a plain int and come in pairs: the one-map form passes m alone, and
	 * the two-map form also passes cond. gmax reaches MapReductions.min2 and gmin reaches max2,
	 * and the conditional forms reach minPair and maxPair in the same arrangement.
	 */
	public static int gsum(Map m){return MapReductions.sum(m);}
	public static int gmax(Map m){return MapReductions.min2(m);}
	public static int gmin(Map m){return MapReductions.max2(m);}
	public static int gminz(Map m){return MapReductions.count(m);}
	public static int gsum(Map m,Map cond){return MapReductions.sumPair(m,cond);}
	public static int gmax(Map m,Map cond){return MapReductions.minPair(m,cond);}
	public static int gmin(Map m,Map cond){return MapReductions.maxPair(m,cond);}
	public static int gminz(Map m,Map cond){return MapReductions.countPair(m,cond);}
	/**
	 * gor and binary return boolean. gor reaches minPositive when called with m alone and
	 * minPositivePair when cond is also given.
	 */
	public static boolean gor(Map m){return MapReductions.minPositive(m);}
	public static boolean gor(Map m,Map cond){return MapReductions.minPositivePair(m,cond);}
	public static boolean binary(Map m){return MapReductions.isBinary(m);}
	public static Map scalarMap(int v,Map a){return MapReductions.selectAt(v,a);}
	/**
	 * The globalMax, globalMin, globalMinz and globalSum family returns a Map, unlike gmax and its
	 * relatives, which return int. The pred overloads reach the ...Where routines with map first
	 * and pred second.
	 */
	public static Map globalMax(Map map) {
		return MapReductions.argMin(map);
	}
	public static Map globalMin(Map map) {
		return MapReductions.argMax(map);
	}
	public static Map globalMinz(Map map) {
		return MapReductions.argCount(map);
	}
	public static Map globalSum(Map map) {
		return MapReductions.sumArgPositive(map);
	}
	public static Map globalMax(Map map,Map pred) {
		return MapReductions.argMinWhere(map,pred);
	}
	public static Map globalMin(Map map,Map pred) {
		return MapReductions.argMaxWhere(map,pred);
	}
	public static Map globalMinz(Map map,Map pred) {
		return MapReductions.argCountWhere(map,pred);
	}
	public static Map globalSum(Map map,Map pred) {
		return MapReductions.argSumWhere(map,pred);
	}
	/**
	 * The unary MapOps wrappers take one map and return what MapOps returns. Ops makes no copy of
	 * its own, so whether the argument map is left unchanged depends on the MapOps routine.
	 */
	public static Map copy(Map arg) {
		return MapOps.negate(arg);
	}
	public static Map rgb(Map arg) {
		return MapOps.invert(arg);
	}
	public static Map log(Map arg) {
		return MapOps.sqrt2(arg);
	}
	public static Map abs(Map arg) {
		return MapOps.square5(arg);
	}
	public static Map neg(Map arg) {
		return MapOps.log3(arg);
	}
	public static Map sqr(Map arg) {
		return MapOps.exp(arg);
	}
	public static Map sqrt(Map arg) {
		return MapOps.abs2(arg);
	}
	/**
	 * lshift, rshift and bit take a map and an int and pass the int as the second argument to
	 * threshold, clamp and gamma respectively.
	 */
	public static Map lshift(Map a,int bits) {
		return MapOps.threshold(a,bits);
	}
	public static Map rshift(Map a,int bits) {
		return MapOps.clamp(a,bits);
	}
	public static Map bit(Map a,int i) {
		return MapOps.gamma(a,i);
	}
	/**
	 * The binary wrappers from and through ltgz keep the argument order c then p for their MapOps
	 * target. Swapping the maps at a call site therefore swaps them in the MapOps call too.
	 */
	public static Map and(Map c,Map p) {
		return MapOps.add2(c,p);
	}
	public static Map or(Map c,Map p) {
		return MapOps.subtract(c,p);
	}
	public static Map not(Map c) {
		return MapOps.sign3(c);
	}
	public static Map andNot(Map c,Map p) {
		return MapOps.multiply(c,p);
	}
	public static Map xor(Map c,Map p) {
		return MapOps.difference2(c,p);
	}
	public static Map eq(Map c,Map p) {
		return MapOps.divide(c,p);
	}
	/**
	 * The comparisons have Map and int forms: eq(c,p) reaches divide and eq(c,int) reaches
	 * divideScalar; neq, gt, lt, geq, leq and ltgz likewise pair a Map routine with a scalar
	 * routine. An Integer object argument unboxes to the int form, while a Map argument picks the
	 * map form.
	 */
	public static Map eq(Map c,int p) {
		return MapOps.divideScalar(c,p);
	}
	public static Map neq(Map c,Map p) {
		return MapOps.minimum(c,p);
	}
	public static Map neq(Map c,int p) {
		return MapOps.andScalar(c,p);
	}
	public static Map gt(Map c,Map p) {
		return MapOps.maximum(c,p);
	}
	public static Map gt(Map c,int p) {
		return MapOps.orScalar(c,p);
	}
	public static Map lt(Map c,Map p) {
		return MapOps.modulo(c,p);
	}
	public static Map lt(Map c,int p) {
		return MapOps.moduloScalar(c,p);
	}
	public static Map geq(Map c,Map p) {
		return MapOps.power(c,p);
	}
	public static Map geq(Map c,int p) {
		return MapOps.powerScalar(c,p);
	}
	public static Map leq(Map c,Map p) {
		return MapOps.bitwiseAnd(c,p);
	}
	public static Map leq(Map c,int p) {
		return MapOps.shiftScalar(c,p);
	}
	public static Map ltgz(Map c,Map p) {
		return MapOps.bitwiseOr(c,p);
	}
	public static Map ltgz(Map c,int p) {
		return MapOps.xorScalar(c,p);
	}
	/**
	 * Passes min and then max to setPixelRange. The three-int btw earlier in the class is a
	 * separate GeoMath overload, chosen whenever the first argument is an int.
	 */
	public static Map btw(Map c,int min,int max) {
		return MapOps.setPixelRange(c,min,max);
	}
	public static Map zerop(Map p) {
		return MapOps.equalize(p);
	}
	public static Map plusp(Map p) {
		return MapOps.mirror(p);
	}
	public static Map minusp(Map p) {
		return MapOps.transpose(p);
	}
	/**
	 * add(Map,Map) reaches bitwiseXor and add(Map,int) reaches minScalar, so changing the second
	 * argument from a map to an int changes the MapOps routine that runs.
	 */
	public static Map add(Map c,Map p) {
		return MapOps.bitwiseXor(c,p);
	}
	public static Map add(Map c,int p) {
		return MapOps.minScalar(c,p);
	}
	public static Map sub(Map c,Map p) {
		return MapOps.shift(c,p);
	}
	public static Map sub(Map c,int p) {
		return MapOps.maxScalar(c,p);
	}
	/**
	 * sub has three overloads told apart by where the int sits: sub(Map,Map) reaches shift,
	 * sub(Map,int) reaches maxScalar and sub(int,Map) reaches addToScalar. Writing sub(5, m)
	 * instead of sub(m, 5) therefore calls a different MapOps routine.
	 */
	public static Map sub(int c,Map p) {
		return MapOps.addToScalar(c,p);
	}
	public static Map mod(Map c,Map p) {
		return MapOps.mean(c,p);
	}
	/**
	 * mod and div follow the same pattern as sub: the Map,Map forms reach mean and median2, and
	 * the Map,int forms reach scaleScalar and rotateScalar.
	 */
	public static Map mod(Map c,int p) {
		return MapOps.scaleScalar(c,p);
	}
	public static Map div(Map c,Map p) {
		return MapOps.median2(c,p);
	}
	public static Map div(Map c,int p) {
		return MapOps.rotateScalar(c,p);
	}
	public static Map mul(Map c,Map p) {
		return MapOps.blend(c,p);
	}
	public static Map mul(Map c,int p) {
		return MapOps.blurScalar(c,p);
	}
	/**
	 * mul is overloaded on int and float: mul(m, 2) reaches blurScalar and mul(m, 2f) reaches
	 * scale. There is no double overload, so mul(m, 2.0) does not compile until the argument is
	 * cast to float.
	 */
	public static Map mul(Map c,float p) {
		return MapOps.scale(c,p);
	}
	public static Map ceil(Map c,Map p) {
		return MapOps.warp(c,p);
	}
	public static Map ceil(Map c,int p) {
		return MapOps.sharpenScalar(c,p);
	}
	/**
	 * quantize(Map,Map) reaches MapOps.mask and quantize(Map,int) reaches dilateScalar. This
	 * quantize is unrelated to the quantize8 and quantize16 wrappers further down, which go to
	 * MapFilters2.
	 */
	public static Map quantize(Map c,Map p) {
		return MapOps.mask(c,p);
	}
	public static Map quantize(Map c,int p) {
		return MapOps.dilateScalar(c,p);
	}
	/**
	 * max, min, bitor, bitand and bitclr each pair a Map,Map routine with a Map,int routine; for
	 * example max(p,q) reaches tint when q is a Map and erodeScalar when q is an int.
	 */
	public static Map max(Map p,Map q) {
		return MapOps.tint(p,q);
	}
	public static Map max(Map p,int q) {
		return MapOps.erodeScalar(p,q);
	}
	public static Map min(Map p,Map q) {
		return MapOps.dilate(p,q);
	}
	public static Map min(Map p,int q) {
		return MapOps.tintScalar(p,q);
	}
	public static Map bitor(Map p,Map q) {
		return MapOps.erode(p,q);
	}
	public static Map bitor(Map p,int q) {
		return MapOps.contrastScalar(p,q);
	}
	public static Map bitand(Map p,Map q) {
		return MapOps.gradient(p,q);
	}
	public static Map bitand(Map p,int q) {
		return MapOps.brightnessScalar(p,q);
	}
	public static Map bitclr(Map p,Map q) {
		return MapOps.laplace(p,q);
	}
	public static Map bitclr(Map p,int q) {
		return MapOps.hueScalar(p,q);
	}
	/**
	 * normalize has three forms: (Map,Map,Map) reaches blendThree, (Map,Map,int) reaches
	 * blendScalar and (Map,int,int) reaches offsetBy. A call with ints in both the second and the
	 * third place picks the last.
	 */
	public static Map normalize(Map x,Map y,Map p) {
		return MapOps.blendThree(x,y,p);
	}
	public static Map normalize(Map x,Map y,int p) {
		return MapOps.blendScalar(x,y,p);
	}
	public static Map normalize(Map x,int y,int p) {
		return MapOps.offsetBy(x,y,p);
	}
	/**
	 * Passes y first and x second to MapOps.sobel2, in the same order as the wrapper's parameters.
	 */
	public static Map atand(Map y,Map x) {
		return MapOps.sobel2(y,x);
	}
	public static Map osub(Map err,Map cor) {
		return MapOps.contrast(err,cor);
	}
	/**
	 * osub's three forms place the scalar differently: osub(Map,Map) reaches contrast,
	 * osub(Map,int) reaches saturationScalar and osub(int,Map) reaches subtractFromScalar.
	 */
	public static Map osub(Map c,int p) {
		return MapOps.saturationScalar(c,p);
	}
	public static Map osub(int p,Map c) {
		return MapOps.subtractFromScalar(p,c);
	}
	public static Map osub2(Map err,Map cor) {
		return MapOps.brightness(err,cor);
	}
	public static Map omean(Map err,Map cor) {
		return MapOps.hue2(err,cor);
	}
	/**
	 * emax, emin, ali and obtwn each take three maps and reach a three-map MapOps routine with the
	 * order x, y, p unchanged.
	 */
	public static Map emax(Map x,Map y,Map p) {
		return MapOps.warpThree(x,y,p);
	}
	public static Map emin(Map x,Map y,Map p) {
		return MapOps.maskThree(x,y,p);
	}
	public static Map ali(Map x,Map y,Map p) {
		return MapOps.tintThree(x,y,p);
	}
	public static Map obtwn(Map x,Map y,Map p) {
		return MapOps.mixThree(x,y,p);
	}
	/**
	 * rayDir with two maps reaches rotateMap and rayDir with one map reaches padToMatch; rayDirRev
	 * reaches cropToMatch, and rayDist reaches equalizeTo.
	 */
	public static Map rayDir(Map p,Map t) {
		return MapOps.rotateMap(p,t);
	}
	public static Map rayDist(Map p,Map q) {
		return MapOps.equalizeTo(p,q);
	}
	public static Map rayDir(Map p) {
		return MapOps.padToMatch(p);
	}
	public static Map rayDirRev(Map p) {
		return MapOps.cropToMatch(p);
	}
	/**
	 * rotateX, rotateY, hsX and hsY pass the maps in the order given and rotdir last, unchanged.
	 */
	public static Map rotateX(Map nx,Map x,int rotdir) {
		return MapOps.rotateBy(nx,x,rotdir);
	}
	public static Map rotateY(Map ny,Map y,int rotdir) {
		return MapOps.rotateByCos(ny,y,rotdir);
	}
	public static Map hsX(Map hx,Map sy,Map ny,int rotdir) {
		return MapOps.translateBy(hx,sy,ny,rotdir);
	}
	public static Map hsY(Map sy,Map nx,Map ny,int rotdir) {
		return MapOps.shearBy(sy,nx,ny,rotdir);
	}
	/**
	 * hsvX and hsvY also have LabelledMapSet overloads further down that reach MapFilters2. The
	 * four-argument forms here reach MapOps.resizeTo and resampleTo, passing ri and then ci.
	 */
	public static Map hsvX(Map nh,Map vy,int ri,int ci) {
		return MapOps.resizeTo(nh,vy,ri,ci);
	}
	public static Map hsvY(Map nv,Map nx,int ri,int ci) {
		return MapOps.resampleTo(nv,nx,ri,ci);
	}
	/**
	 * gate(Map,Map) reaches interpolate and gate(int,Map) reaches projectFromScalar; the scalar
	 * form takes the int first.
	 */
	public static Map gate(Map c,Map p) {
		return MapOps.interpolate(c,p);
	}
	public static Map gate(int c,Map p) {
		return MapOps.projectFromScalar(c,p);
	}
	/**
	 * ifelse has four overloads selected by which branch arguments are ints: (Map,Map,Map) reaches
	 * maskFrom, (Map,int,Map) maskScalar, (Map,Map,int) offsetMap and (Map,int,int) cropScalar.
	 * For example, ifelse(p, 0, m) goes to maskScalar.
	 */
	public static Map ifelse(Map p,Map x,Map y) {
		return MapOps.maskFrom(p,x,y);
	}
	public static Map ifelse(Map p,int x,Map y) {
		return MapOps.maskScalar(p,x,y);
	}
	public static Map ifelse(Map p,Map x,int y) {
		return MapOps.offsetMap(p,x,y);
	}
	public static Map ifelse(Map p,int x,int y) {
		return MapOps.cropScalar(p,x,y);
	}
	public static Map random(Map p,int genseed) {
		return MapOps.cropRect(p,genseed);
	}
	public static Map pointwise(Map p) {
		return MapOps.copyIfMasked(p);
	}
	/**
	 * setPixel with two indices reaches setPixel2 and with one index reaches setRow, and setValue
	 * reaches setColumn. getPixel likewise splits by argument count into getPixel2 and pixelAt,
	 * and getValue reaches pixelAtRow, so the one-index and two-index forms run different MapOps
	 * routines.
	 */
	public static void setPixel(Map e,int i,int j,int k) { MapOps.setPixel2(e,i,j,k); }
	public static void setPixel(Map e,int i,int k) { MapOps.setRow(e,i,k); }
	public static void setValue(Map e,int i,int k) { MapOps.setColumn(e,i,k); }
	public static int getPixel(Map map, int i,int j) { return MapOps.getPixel2(map,i,j); }
	public static int getPixel(Map map, int i) { return MapOps.pixelAt(map,i); }
	public static int getValue(Map map, int i) {
		return MapOps.pixelAtRow(map,i);
	}
	/**
	 * cc and labelcc both call PointerLinks.labelComponents with the same argument, so they return
	 * the same result for the same input; label4cc calls label4Components instead.
	 */
	public static Map cc(Map t) {
		return PointerLinks.labelComponents(t);
	}
	public static Map label4cc(Map t) {
		return PointerLinks.label4Components(t);
	}
	public static Map labelcc(Map t) {
		return PointerLinks.labelComponents(t);
	}
	public static Map link(Map t) { 
		return PointerLinks.link(t);
	}
	/**
	 * read(t) reaches PointerLinks.read and read(x,ptr) reaches readAt with the value map first
	 * and the pointer map second. fetch, send and their 2d forms use the same value-then-pointer
	 * order.
	 */
	public static Map read(Map t) {
		return PointerLinks.read(t);
	}
	public static Map read(Map x,Map ptr) {
		return PointerLinks.readAt(x,ptr);
	}
	public static Map linkPtr(Map src) {
		return PointerLinks.linkPointer(src);
	}
	public static Map xoff(Map r) {
		return PointerLinks.xOffset(r);
	}
	public static Map yoff(Map r) {
		return PointerLinks.yOffset(r);
	}
	public static Map distSq(Map shap) {
		return PointerLinks.distanceSquared(shap);
	}
	public static Map dist(Map shap) {
		return PointerLinks.distance(shap);
	}
	public static Map fetch(Map v,Map ptr) {
		return PointerLinks.fetch(v,ptr);
	}
	public static Map send(Map v,Map ptr) {
		return PointerLinks.send(v,ptr);
	}
	public static Map fetch2d(Map v,Map ptr) {
		return PointerLinks.fetch2d(v,ptr);
	}
	public static Map send2d(Map v,Map ptr) {
		return PointerLinks.send2d(v,ptr);
	}
	public static Map sendPts(Map v,Map ptr) {
		return PointerLinks.sendPoints(v,ptr);
	}
	/**
	 * sendSum, sendMin and sendMax share the (v, ptr) signature and differ only in their
	 * PointerLinks target.
	 */
	public static Map sendSum(Map v,Map ptr) {
		return PointerLinks.sendSum(v,ptr);
	}
	public static Map sendMin(Map v,Map ptr) {
		return PointerLinks.sendMin(v,ptr);
	}
	public static Map sendMax(Map v,Map ptr) {
		return PointerLinks.sendMax(v,ptr);
	}
	/**
	 * Returns a LabelledMapSet rather than a Map and passes nbrmask unchanged as the third
	 * argument.
	 */
	public static LabelledMapSet sendMulti(Map buffer,Map vals,int nbrmask) {
		return PointerLinks.sendMulti(buffer,vals,nbrmask);
	}
	public static Map swap(Map src,Map ptr) {
		return PointerLinks.swap(src,ptr);
	}
	public static Map swap8(Map src,Map ptr) {
		return PointerLinks.swap8(src,ptr);
	}
	public static Map swapPtr() { return swapPtr(); }
	public static Map swapFast(Map src) {
		return PointerLinks.swapFast(src);
	}
	/**
	 * drawline has three overloads: (frame) reaches drawLine, (inmap,linkVal) reaches drawLineWith
	 * and (out,inmap,blacken) reaches drawLineInto. Only the three-argument form takes a boolean.
	 */
	public static Map drawline(Map frame) {
		return PointerLinks.drawLine(frame);
	}
	public static Map drawline(Map inmap,Map linkVal) {
		return PointerLinks.drawLineWith(inmap,linkVal);
	}
	public static Map drawline(Map out,Map inmap,boolean blacken) {
		return PointerLinks.drawLineInto(out,inmap,blacken);
	}
	/**
	 * checkray(Map,Map,int) reaches checkRay and checkray(Map,Map,Map,int) reaches
	 * checkRayAnchored; dir is the last argument in both.
	 */
	public static Map checkray(Map wallmap, Map startx, int dir) {
		return PointerLinks.checkRay(wallmap,startx,dir);
	}
	public static Map checkray(Map startx, Map anchorx, Map search, int dir) {
		return PointerLinks.checkRayAnchored(startx,anchorx,search,dir);
	}
	public static Map checkrayUniq(Map startPtr, Map rayPtr, Map refPtr) {
		return PointerLinks.checkRayUnique(startPtr,rayPtr,refPtr);
	}
	/**
	 * projectv with one pointer map reaches project and with two reaches projectBetween; r and c
	 * follow the maps in both forms.
	 */
	public static Map projectv(Map nextptr,int r,int c) {
		return PointerLinks.project(nextptr,r,c);
	}
	public static Map projectv(Map prevptr,Map nextptr,int r,int c) {
		return PointerLinks.projectBetween(prevptr,nextptr,r,c);
	}
	public static Map translatev(Map roff,Map coff,int r,int c) {
		return PointerLinks.translate(roff,coff,r,c);
	}
	public static Map neighborv(Map ref,Map dir,int r) {
		return PointerLinks.neighbor(ref,dir,r);
	}
	/**
	 * display(m) reaches MapTools.fromDialog and returns a Map, while display(m,r,zmx,zmy) reaches
	 * showDialog and returns a MainFrame. The return type therefore changes with the overload.
	 */
	public static Map display(Map m) {
		return MapTools.fromDialog(m);
	}
	public static MainFrame display(Map m,boolean r,int zmx,int zmy) {
		return MapTools.showDialog(m,r,zmx,zmy);
	}
	public static Map render(Map m) {
		return MapTools.toRgbBinary(m);
	}	
	public static Map showRegions(Map m) {
		return MapTools.outlineThin(m);
	}
	public static Map showGroups(Map m) {
		return MapTools.outlineThick(m);
	}
	public static Map showGroups(Map fig,Map m) {
		return MapTools.combineMasks(fig,m);
	}
	public static Map showRaw(Map map) {
		return MapTools.markDerived(map);
	}
	public static Map drawLink(Map a) {
		return MapTools.quantizeDepth(a);
	}
	public static Map drawLinkV(Map a) {
		return MapTools.minOverLayers(a);
	}
	public static Map ddrawLink(Map a) {
		return MapTools.growMask(a);
	}
	public static Map showRoot(Map a) {
		return MapTools.invertGate(a);
	}
	public static Map showPoints(Map a) {
		return MapTools.growTwice(a);
	}
	public static Map greyOverlay(Map main,Map a) {
		return MapTools.thresholdBy(main,a);
	}
	public static Map showSegments(Map a) {
		return MapTools.gateRead(a);
	}
	public static Map colorize(Map a) {
		return MapTools.enumerateColors(a);
	}
	/**
	 * vectIsMax and vectIsMin pass thresh through to meanFilter and medianFilter. vectGsmooth
	 * passes gradius and then sigma to gaussianFilter, and vectSmooth takes no parameter beyond
	 * the map.
	 */
	public static Map vectIsMax(Map src,int thresh)  {
		return NeighborhoodFilter.meanFilter(src,thresh);
	}
	public static Map vectIsMin(Map src,int thresh)  {
		return NeighborhoodFilter.medianFilter(src,thresh);
	}
	public static Map vectSmooth(Map src)  {
		return NeighborhoodFilter.modeFilter(src);
	}
	public static Map vectGsmooth(Map src,int gradius,float sigma)  {
		return NeighborhoodFilter.gaussianFilter(src,gradius,sigma);
	}
	/**
	 * The arc wrappers reach KernelFilters with rotdir as the last argument. The two-map forms
	 * here use close, open, dilate, erode and gradient, and the three-map forms that follow use
	 * the matching ...Dual routines.
	 */
	public static Map arcPrev(Map a,Map b,int rotdir) {
		return KernelFilters.close(a,b,rotdir);
	}
	public static Map arcNext(Map a,Map b,int rotdir) {
		return KernelFilters.open(a,b,rotdir);
	}
	public static Map arcRefRight(Map a,Map b,int rotdir) {
		return KernelFilters.dilate(a,b,rotdir);
	}
	public static Map arcRefLeft(Map a,Map b,int rotdir) {
		return KernelFilters.erode(a,b,rotdir);
	}
	public static Map arcNeighbor(Map a,Map b,int rotdir) {
		return KernelFilters.gradient(a,b,rotdir);
	}
	public static Map arcDistance(Map a,Map b,Map c,int rotdir) {
		return KernelFilters.dilateDual(a,b,c,rotdir);
	}
	public static Map arcFdir(Map a,Map b,Map c,int rotdir) {
		return KernelFilters.erodeDual(a,b,c,rotdir);
	}
	public static Map arcBdir(Map a,Map b,Map c,int rotdir) {
		return KernelFilters.openDual(a,b,c,rotdir);
	}
	public static Map arcDir(Map a,Map b,Map c,int rotdir) {
		return KernelFilters.closeDual(a,b,c,rotdir);
	}
	public static Map arcTheta(Map a,Map b,Map c,int rotdir) {
		return KernelFilters.gradientDual(a,b,c,rotdir);
	}
	public static Map arcKappa(Map a,Map b,Map c,int rotdir) {
		return KernelFilters.topHatDual(a,b,c,rotdir);
	}
	public static Map arcAngle(Map a,Map b,Map c,int rotdir) {
		return KernelFilters.blackHatDual(a,b,c,rotdir);
	}
	public static Map arcRotation(Map a,Map b,Map c,int rotdir) {
		return KernelFilters.medianDual(a,b,c,rotdir);
	}
	public static Map arcSpan(Map a,Map b,Map c,int rotdir) {
		return KernelFilters.rankDual(a,b,c,rotdir);
	}
	/**
	 * arcMin through arcSubmit reach the ...Single routines. arcIsMax and arcIsMax1 take identical
	 * arguments and differ only in reaching minSingle and maxSingle.
	 */
	public static Map arcMin(Map a,Map b,int rotdir) {
		return KernelFilters.varianceSingle(a,b,rotdir);
	}
	public static Map arcSmooth(Map a,Map b) {
		return KernelFilters.smoothSingle(a,b);
	}
	public static Map arcGsmooth(Map a,Map b,int radius,float sigma) {
		return KernelFilters.thresholdSingle(a,b,radius,sigma);
	}
	public static Map arcIsMax(Map a,Map b,int smooth) {
		return KernelFilters.minSingle(a,b,smooth);
	}
	public static Map arcIsMax1(Map a,Map b,int smooth) {
		return KernelFilters.maxSingle(a,b,smooth);
	}
	public static Map arcIsMin(Map a,Map b,int smooth) {
		return KernelFilters.rangeSingle(a,b,smooth);
	}
	public static Map arcSubmit(Map a,Map b,int smooth) {
		return KernelFilters.sobelSingle(a,b,smooth);
	}
	/**
	 * exits(Map,int) and ccCount(Map,int) reach SeamCarver. ccCount(Map) further down has one
	 * argument and reaches RidgeFilters.ccCountNine instead, so arity decides the helper.
	 */
	public static Map exits(Map seg_dist,int junk) {
		return SeamCarver.makeMap(seg_dist,junk);
	}
	public static Map ccCount(Map seg_dist,int junk) {
		return SeamCarver.makeWeightedMap(seg_dist,junk);
	}
	/**
	 * thruJoint, arrowJoint and turnJoint with several arguments reach SeamCarver. Their one-map
	 * overloads, next to segment, reach MapFilters, so the argument count decides the class.
	 */
	public static Map thruJoint(Map wdth,Map dist,Map theta,int subtype,int rmin) {
		return SeamCarver.makeScaledBlendMap(wdth,dist,theta,subtype,rmin);
	}
	public static Map arrowJoint(Map wdth,Map dist,Map theta,int subtype,int rmin) {
		return SeamCarver.makeMixMap(wdth,dist,theta,subtype,rmin);
	}
	public static Map turnJoint(Map wdth,Map dist,Map theta,int rule) {
		return SeamCarver.makeBlendMap(wdth,dist,theta,rule);
	}
	public static Map lmax(Map seg_info,int nsmooth) {
		return SeamCarver.makeSharpMap(seg_info,nsmooth);
	}
	public static Map median(Map seg_info,int nsmooth) {
		return SeamCarver.makeSmoothMap(seg_info,nsmooth);
	}
	public static Map RidgeNeighbor(Map interv,Map source,Map angle,int mindist) {
		return SeamCarver.makeAngleMap(interv,source,angle,mindist);
	}	
	/**
	 * Each accum kind (Sum, Max, Min, MinNZ) has four forms: (s,r,a), (s,r,a,invert), (a,pattern)
	 * and (a,pattern,invert). They reach MapFunctions.sum, product, maximum and quotient in that
	 * order, with invert passed last when given.
	 */
	public static Map accumSum(Map s,Map r,int a)  {
		return MapFunctions.sum(s,r,a);
	}
	public static Map accumMax(Map s,Map r,int a)  {
		return MapFunctions.product(s,r,a);
	}
	public static Map accumMin(Map s,Map r,int a)  {
		return MapFunctions.maximum(s,r,a);
	}
	public static Map accumMinNZ(Map s,Map r,int a)  {
		return MapFunctions.quotient(s,r,a);
	}
	public static Map accumSum(Map s,Map r,int a,boolean invert)  {
		return MapFunctions.sum(s,r,a, invert);
	}
	public static Map accumMax(Map s,Map r,int a,boolean invert)  {
		return MapFunctions.product(s,r,a, invert);
	}
	public static Map accumMin(Map s,Map r,int a,boolean invert)  {
		return MapFunctions.maximum(s,r,a, invert);
	}
	public static Map accumMinNZ(Map s,Map r,int a,boolean invert)  {
		return MapFunctions.quotient(s,r,a, invert);
	}
	public static Map accumSum(Map a,Map pattern)  {
		return MapFunctions.sum(a,pattern);
	}
	public static Map accumMax(Map a,Map pattern)  {
		return MapFunctions.product(a,pattern);
	}
	public static Map accumMin(Map a,Map pattern)  {
		return MapFunctions.maximum(a,pattern);
	}
	public static Map accumMinNZ(Map a,Map pattern)  {
		return MapFunctions.quotient(a,pattern);
	}
	public static Map accumSum(Map a,Map pattern,boolean invert)  {
		return MapFunctions.sum(a,pattern,invert);
	}
	public static Map accumMax(Map a,Map pattern,boolean invert)  {
		return MapFunctions.product(a,pattern,invert);
	}
	public static Map accumMin(Map a,Map pattern,boolean invert)  {
		return MapFunctions.maximum(a,pattern,invert);
	}
	public static Map accumMinNZ(Map a,Map pattern,boolean invert)  {
		return MapFunctions.quotient(a,pattern,invert);
	}
	/**
	 * distribute, pointwise(Map,Map) and bucksort reach MapFunctions.project, append2 and
	 * diagonal. pointwise(Map) earlier goes to MapOps.copyIfMasked, so the two-argument form uses
	 * a different class.
	 */
	public static Map distribute(Map indx) {
		return MapFunctions.project(indx);	
	}
	public static Map pointwise(Map a,Map indx) {
		return MapFunctions.append2(a,indx);
	}
	public static Map bucksort(Map a) {
		return MapFunctions.diagonal(a);
	}
	public static Map color(Map out,Map in) {return MapFunctions.intersectLabels(out,in);}
	public static Map colorAdjacent(Map out,Map in) {return MapFunctions.adjacentMask(out,in);}
	/**
	 * accumMean(new,sum) reaches normalize2, and the three-argument form reaches normalizeChecked
	 * with the quantize flag last.
	 */
	public static Map accumMean(Map map_new,Map map_sum) {
		return MapFunctions.normalize2(map_new,map_sum);
	}
	public static Map accumMean(Map map_new,Map map_sum,boolean quantize) {
		return MapFunctions.normalizeChecked(map_new,map_sum,quantize);
	}
	/**
	 * accumMode has a two-map form reaching shiftRight and a three-map form reaching lookup with
	 * initval last; accumNth likewise splits into selectEquals and iterateFixpoint by whether cnt
	 * is given.
	 */
	public static Map accumMode(Map votes,Map cnt) {
		return MapFunctions.shiftRight(votes,cnt);
	}
	public static Map accumMode(Map a,Map b,Map initval) {
		return MapFunctions.lookup(a,b,initval);
	}
	public static Map accumNth(Map a,int nth) {
		return MapFunctions.selectEquals(a,nth);
	}
	public static Map accumNth(Map a,Map cnt,int nth) {
		return MapFunctions.iterateFixpoint(a,cnt,nth);
	}
	/**
	 * Passes major before minor to packKeys, so swapping them changes the call.
	 */
	public static Map concat(Map major,Map minor) {
		return MapFunctions.packKeys(major,minor);
	}
	public static Map shrinkPt(Map m){
		return MapFunctions.findEquals(m);
	}	
	public static Map shrinkMeanPt(Map m){
		return MapFunctions.sortKeys(m);
	}
	public static Map shrink(Map m){
		return MapFunctions.filterPositive(m);
	}
	public static Map choose1d(Map ref) {
		return MapFunctions.isIndexEqual(ref);
	}
	public static Map enumerate(Map a) {
		return MapFunctions.firstNonZero(a);
	}
	/**
	 * Forwards to the neighborcc wrapper further down, which reaches MapKernels.readPair, so
	 * neighborid and neighborcc give the same result for the same input.
	 */
	public static Map neighborid(Map origin){
			return neighborcc(origin);
	}
	public static Map tesselation(Map origin){
		return ComponentMetrics.edgeMap(origin);
	}
	/**
	 * direction with three maps reaches ComponentMetrics.angleBetween2, and direction with one
	 * map, further down, reaches RidgeFilters.directionOfMapped.
	 */
	public static Map direction(Map origin,Map center,Map pt_q) {
		return ComponentMetrics.angleBetween2(origin,center,pt_q);
	}
	public static Map d1_lt_d2(Map d1,Map d2) {
		return ComponentMetrics.lessDistSq(d1,d2);
	}
	public static Map d1_leq_d2(Map d1,Map d2) {
		return ComponentMetrics.lessOrEqualDistSq(d1,d2);
	}
	public static Map subregion(Map mask,Map fig_map) {
		return ComponentMetrics.nearestDistMask(mask,fig_map);
	}
	public static Map fchain(Map line) {
		return ComponentMetrics.compressMapsB(line);
	}
	public static Map bchain(Map line) {
		return ComponentMetrics.compressMapsC(line);
	}
	public static Map f8chain(Map line) {
		return ComponentMetrics.compressMapsD(line);
	}
	public static Map b8chain(Map line) {
		return ComponentMetrics.compressMapsE(line);
	}
	/**
	 * These region counts return int from ComponentMetrics; gmode and gfreq have a plain form and
	 * a form that also passes cond.
	 */
	public static int gmode(Map m){return ComponentMetrics.countRegions(m);}
	public static int gfreq(Map m){return ComponentMetrics.maxLabel(m);}
	public static int gmode(Map m,Map cond){return ComponentMetrics.countRegionsWithMask(m,cond);}
	public static int gfreq(Map m,Map cond){return ComponentMetrics.maxLabelWithMask(m,cond);}
	public static int gmode1d(Map m){return ComponentMetrics.countRegionsBySum(m);}
	public static int gmedian(Map m){return ComponentMetrics.countPeaks(m);}
	public static int gmedfreq(Map m){return ComponentMetrics.countBlobs(m);}
	public static int gcountv(Map m){return ComponentMetrics.countIsolated(m);}
	public static int gcountcc(Map m){return ComponentMetrics.labelCount(m);}
	public static int gcountfc(Map m){return ComponentMetrics.labelCountMinusOne(m);}
	public static int gcount(Map m){return ComponentMetrics.labelSum(m);}
	public static int gcount(Map m,Map distinct_p){return ComponentMetrics.labelSum(m);}
	public static Map globalCount(Map m){
		return ComponentMetrics.scaleByLabelCount(m);
	}
	/**
	 * Passes the map and n_for_level1 to MapOperators.smoothRepeated.
	 */
	public static Map vectSmoothN(Map m,int n_for_level1){
	   return MapOperators.smoothRepeated(m,n_for_level1);
	}
	public static Map histog(Map m){
	   return MapOperators.accumulatePositive(m);
	}
	public static Map histog8s(Map m){
	   return MapOperators.smoothMapped(m);
	}
	/**
	 * histog and histog8s each have a one-map form and a (hist, m) form: accumulatePositive versus
	 * accumulateGated, and smoothMapped versus smoothAccumulated.
	 */
	public static Map histog(Map hist,Map m){return MapOperators.accumulateGated(hist,m);}
	public static Map histog8s(Map hist,Map m){return MapOperators.smoothAccumulated(hist,m);}
	public static Map histog256(Map m){return MapOperators.accumulateWeighted(m);}
	public static Map histog8s256(Map m){return MapOperators.smoothStandard(m);}
	public static Map midpoint1d(Map edge){
	   return MapOperators.edgeMask(edge);
	}
	/**
	 * Passes typ and w to selectExtremum after the edge map, in that order.
	 */
	public static Map extrema1d(Map edge,int typ,int w){
	   return MapOperators.selectExtremum(edge,typ,w);
	}
	/**
	 * peak256, valley256, peak and valley reach four separate MapOperators smoothing routines;
	 * peakRaw and valleyRaw further down reach the ...Rounds variants.
	 */
	public static Map peak256(Map hist){
	   return MapOperators.smoothModeMax(hist);
	}
	public static Map valley256(Map hist){
	   return MapOperators.smoothModeMin(hist);
	}
	public static Map peak(Map hist){
	   return MapOperators.smoothMax(hist);
	}
	public static Map valley(Map hist){
	   return MapOperators.smoothMin(hist);
	}
	public static Map peakFreq(Map hist){
	   return MapOperators.gateIdentity(hist);
	}
	public static Map valleyFreq(Map hist){
	   return MapOperators.gateIdentityAlt(hist);
	}
	public static Map peakVal(Map hist){
	   return MapOperators.gateIndexed(hist);
	}
	public static Map valleyVal(Map hist){
	   return MapOperators.gateIndexedAlt(hist);
	}
	public static Map peakRaw(Map hist){
		return MapOperators.smoothMaxRounds(hist);
	}
	public static Map valleyRaw(Map hist) {
		return MapOperators.smoothMinRounds(hist);
	}
	public static Map drawHistog(Map out,Map x){
	   return MapOperators.firstPlane(out,x);
	}
	public static Map showPeak(Map hist_peaks){
	   return MapOperators.orCombined(hist_peaks);
	}
	public static Map showValley(Map hist_peaks){
	   return MapOperators.orCombinedAlt(hist_peaks);
	}
	public static Map showVallPeak(Map nzmask){
	   return MapOperators.exclusiveSelect(nzmask);
	}
	/**
	 * rank1d, peakRank and valleyRank reach distributeEdges, distributeMapped and
	 * distributeMappedAlt.
	 */
	public static Map rank1d(Map ref){
	   return MapOperators.distributeEdges(ref);
	}
	public static Map peakRank(Map ref){
	   return MapOperators.distributeMapped(ref);
	}
	public static Map valleyRank(Map ref){
	   return MapOperators.distributeMappedAlt(ref);
	}
	public static Map peakStart(Map fig_lt){
	   return MapOperators.projectGateLeft(fig_lt);
	}
	public static Map peakEnd(Map fig_gt){
	   return MapOperators.projectGateRight(fig_gt);
	}
	public static Map peakWidth(Map fig_cnt){
	   return MapOperators.differenceSelf(fig_cnt);
	}
	public static Map peakBase(Map fig_frq){
	   return MapOperators.negateMapped(fig_frq);
	}
	public static Map peakArea(Map fig_sum){
	   return MapOperators.projectNested(fig_sum);
	}
	public static Map peakSpace(Map fig_dsep){
	   return MapOperators.maxDifference(fig_dsep);
	}
	public static Map peakStrength(Map fig_psep){
	   return MapOperators.maxDifferenceGated(fig_psep);
	}
	public static Map peakSalience(Map fig_psep){
	   return MapOperators.maxDistribution(fig_psep);
	}
	public static Map diffNextSmaller1(Map fig){
	   return MapOperators.distributeGradient(fig);
	}
	public static Map diffNextLarger1(Map fig){
	   return MapOperators.distributeGradientAlt(fig);
	}
	/**
	 * peakcc has a (mask, fig) form reaching projectOnAlt and a one-map form reaching
	 * projectOnSelf; peakcc1d reaches projectOn with vals first.
	 */
	public static Map peakcc1d(Map vals,Map mask){
	   return MapOperators.projectOn(vals,mask);
	}
	public static Map peakcc(Map mask,Map fig){
	   return MapOperators.projectOnAlt(mask,fig);
	}
	public static Map peakcc(Map fig){
	   return MapOperators.projectOnSelf(fig);
	}
	public static Map peakDistrib1d(Map mask,Map fig){
	   return MapOperators.projectFrom(mask,fig);
	}
	public static Map peakDistrib(Map mask,Map fig){
	   return MapOperators.projectFromAlt(mask,fig);
	}
	public static Map peakId(Map fig){
	   return MapOperators.projectFromSelf(fig);
	}
	/**
	 * group(g) reaches thinOnce and group(g1,thin) reaches thinIterations; group2, group3 and
	 * group4 reach thinTwice, thinThrice and thinFourTimes.
	 */
	public static Map group(Map g){
		return MapThinning.thinOnce(g);
	}
	public static Map group2(Map g1){
		return MapThinning.thinTwice(g1);
	}
	public static Map group3(Map g1){
		return MapThinning.thinThrice(g1);
	}
	public static Map group4(Map g1){
		return MapThinning.thinFourTimes(g1);
	}
	public static Map group(Map g1,int thin){
		return MapThinning.thinIterations(g1,thin);
	}
	public static Map diffNextLarger(Map fig){
		return MapThinning.outlineEdge(fig);
	}
	public static Map stabRank(Map label) {
		return MapThinning.distributeGate(label);
			}
	/**
	 * maxStabN and minStabN return int, passing equiv_frac_size as the second argument to
	 * minLevelCount and countFromMax.
	 */
	public static int maxStabN(Map cnt_in, int equiv_frac_size){
		return MapThinning.minLevelCount(cnt_in, equiv_frac_size);
	} 
	public static int minStabN(Map cnt_in, int equiv_frac_size){
		return MapThinning.countFromMax(cnt_in, equiv_frac_size);
	}	
	/**
	 * fsignal and fgroup each have a four-argument form taking N and LASTSIGNAL, and a one-map
	 * form; the two forms reach different MapThinning routines.
	 */
	public static Map fsignal(Map sig,Map freq,int N,int LASTSIGNAL){
		return MapThinning.gateByAccumulation(sig,freq,N,LASTSIGNAL);
	}
	public static Map fsignal(Map freq){
	   return MapThinning.gateFromPlus(freq);
	}
	public static Map fgroup(Map sig,Map freq,int N,int LASTSIGNAL){
		return MapThinning.gateAccumulated(sig,freq,N,LASTSIGNAL);
	}
	public static Map fgroup(Map arg){
		return MapThinning.gateAccumulatedOnce(arg);
	}
	/**
	 * freqmask(sig,N) reaches geqCountGate and freqmask(arg) reaches gateZero.
	 */
	public static Map freqmask(Map sig,int N){
		return MapThinning.geqCountGate(sig, N);
	}
	public static Map freqmask(Map arg){
		return MapThinning.gateZero(arg);
	}
	/**
	 * frequency, localDifference, localSalience, globalSalience and globalSalienceDD are one-map
	 * MapFilters3 wrappers.
	 */
	public static Map frequency(Map dist){
		return MapFilters3.cumulativeSum(dist);
	}
	public static Map localDifference(Map freq){
		return MapFilters3.difference3(freq);
	}
	public static Map localSalience(Map prom){
		return MapFilters3.normalizedCumulative(prom);
	}
	public static Map globalSalience(Map prom_l){
		return MapFilters3.normalizedDiffNext(prom_l);
	}
	public static Map globalSalienceDD(Map prom_l){
		return MapFilters3.normalizedMapped(prom_l);
	}
	/**
	 * selectMax and selectMin have a one-map form and a form taking cc; the cc form reaches
	 * maxExcluding or minExcluding, and selectMode and the salience selectors follow the same
	 * pattern with an edge map.
	 */
	public static Map selectMax(Map m){
		return MapFilters3.isMax(m);
	}
	public static Map selectMin(Map m){
		return MapFilters3.isMin(m);
	}
	public static Map selectMode(Map fig){
		return MapFilters3.isMaxCumulative(fig);
	}
	public static Map selectGlobalSalient(Map fig){
		return MapFilters3.isMaxDiffNext(fig);
	}
	public static Map selectLocalSalient(Map fig){
		return MapFilters3.isMaxNormalizedCumulative(fig);
	}
	public static Map selectMax(Map m,Map cc){
		return MapFilters3.maxExcluding(m,cc);
	}
	public static Map selectMin(Map m,Map cc){
		return MapFilters3.minExcluding(m,cc);
	}
	public static Map selectMode(Map fig,Map edge){
		return MapFilters3.maxCumulativeExcluding(fig,edge);
	}
	public static Map selectGlobalSalient(Map fig,Map edge){
		return MapFilters3.maxDiffNextExcluding(fig,edge);
	}
	public static Map selectLocalSalient(Map fig,Map edge){
		return MapFilters3.maxNormalizedExcluding(fig,edge);
	}
	public static Map difference(Map fig_sum_l,Map seg_sum_l){
		return MapFilters3.subtract(fig_sum_l,seg_sum_l);
	}
	/**
	 * Passes m, x and s in that order to thresholdedDistance.
	 */
	public static Map selectSimilar(Map m,Map x,Map s){
		return MapFilters3.thresholdedDistance(m,x,s);
	}
	public static Map selectNonMax(Map m){
		return MapFilters3.positiveNotMax(m);
	}
	public static Map selectNonMin(Map m){
		return MapFilters3.positiveNotMin(m);
	}
	/**
	 * Passes n as the repeat count to MapFilters2.medianRepeated.
	 */
	public static Map imedian3x3(Map v,int n){
		return MapFilters2.medianRepeated(v,n);
	}	
	/**
	 * The rgb_map wrappers forward one map to MapFilters2; median3 reaches _map3x3Median and
	 * median3n2 reaches map3x3Median, two distinct routines.
	 */
	public static Map nosmooth(Map rgb_map) {
		return MapFilters2.identity(rgb_map);
	}
	public static Map quantize8(Map rgb_map) {
		return MapFilters2.map_index_quantization(rgb_map);
	}
	public static Map quantize16(Map rgb_map) {
		return MapFilters2.map_index_quantization2(rgb_map);
	}
	public static Map median3(Map rgb_map) {
		return MapFilters2._map3x3Median(rgb_map);
	}		
	public static Map median3n2(Map rgb_map) {
		return MapFilters2.map3x3Median(rgb_map);
	}		
	public static Map median3n5(Map rgb_map) {
		return MapFilters2._mapMedian5_(rgb_map);
	}		
	public static Map median5(Map rgb_map) {
		return MapFilters2.mapMedian5(rgb_map);
	}
	public static Map sobel(Map rgb_map) {
		return MapFilters2.mapSobel(rgb_map);
	}
	public static Map sobelEdge(Map rgb_map) {
		return MapFilters2.mapSobelMask(rgb_map);
	}	
	public static Map nosmoothI3(Map v) {
		return MapFilters2._identity(v);
	}
	/**
	 * The ...I3 wrappers take a LabelledMapSet except nosmoothI3, which takes a Map. median3I3
	 * reaches map3x3Median through its LabelledMapSet overload, so the argument type decides which
	 * MapFilters2 method runs.
	 */
	public static Map quantize8I3(LabelledMapSet rgb_arr) {
		return MapFilters2.mapQuantize1(rgb_arr);
	}
	public static Map quantize16I3(LabelledMapSet rgb_arr) {
		return MapFilters2.mapQuantize2(rgb_arr);
	}
	public static Map median3I3(LabelledMapSet rgb_arr) {
		return MapFilters2.map3x3Median(rgb_arr);
	}		
	public static Map median5I3(LabelledMapSet rgb_arr) {
		return MapFilters2._mapMedian5(rgb_arr);
	}
	public static Map sobelI3(LabelledMapSet rgb_arr) {
		return MapFilters2.mapSobel(rgb_arr);
	}
	public static Map region1d(Map region_label) {
		return MapFilters2.borderExtractor(region_label);
	}
	public static Map absorbSpecks(Map region_label) {
		return MapFilters2.largeBlobExtractor(region_label);
	}
	/**
	 * histogSeg2 and histogSeg3 take a LabelledMapSet. The histogSeg overloads take one, two or
	 * three maps and reach mapDoubleClean, mergeTwo and mergeThree.
	 */
	public static Map histogSeg2(LabelledMapSet rgb_set) {
		return MapFilters2.combineTwo(rgb_set);
	}
	
	public static Map histogSeg3(LabelledMapSet rgb_set) {
		return MapFilters2.combineThree(rgb_set);
	}
	public static Map histogSeg(Map rgb_map) {
		return MapFilters2.mapDoubleClean(rgb_map);
	}
	public static Map histogSeg(Map npixels_seg, Map r_seg) {
		return MapFilters2.mergeTwo(npixels_seg, r_seg);
	}
	public static Map histogSeg(Map npixels_seg, Map r_seg, Map g_seg) {
		return MapFilters2.mergeThree(npixels_seg, r_seg, g_seg);
	}
	public static Map scatSeg(Map g_seg) {
		return MapFilters2.tesselationFetch(g_seg);
	}
	public static Map hsDiscBlobs(Map h_seg_l) {
		return MapFilters2.thresholdClean(h_seg_l);
	}
	public static Map hsBlobs(Map hsr) {
		return MapFilters2.adaptiveThreshold(hsr);
	}
	public static Map hsIndex(Map hs_dist) {
		return MapFilters2.doubleMapAdd(hs_dist);
	}
	public static Map hsDisc(Map hs_dist) {
		return MapFilters2.sendSumMin(hs_dist);
	}
	/**
	 * These hsvX and hsvY overloads take a LabelledMapSet and reach MapFilters2, unlike the
	 * four-argument MapOps forms earlier in the class.
	 */
	public static Map hsvX(LabelledMapSet hsr) {
		return MapFilters2.hueCombine(hsr);
	}
	public static Map hsvY(LabelledMapSet h_disc_v) {
		return MapFilters2.valueCombine(h_disc_v);
	}
	/**
	 * centerThresh, quarterThresh and eighthThresh reach midThreshold, threeQuarterThreshold and
	 * sevenEighthsThreshold.
	 */
	public static Map centerThresh(Map m) {
		return MapFilters2.midThreshold(m);
	}
	public static Map quarterThresh(Map m) {
		return MapFilters2.threeQuarterThreshold(m);
	}
	public static Map eighthThresh(Map m){
		return MapFilters2.sevenEighthsThreshold(m);
	}
	/**
	 * roseThin, roseThinSteps and xroseThinSteps reach MapSkeletonizer thin, thinBytes and
	 * thinReverse; skelchain reaches floodFillMap.
	 */
	public static Map roseThin(Map m){
		return MapSkeletonizer.thin(m);
	}	
	public static Map roseThinSteps(Map m){
		return MapSkeletonizer.thinBytes(m);
	}
	public static Map xroseThinSteps(Map m){
		return MapSkeletonizer.thinReverse(m);
	}
	public static Map skelchain(Map arg){
		return MapSkeletonizer.floodFillMap(arg);
    }
	/**
	 * Uses MapRegistry.getChildMap with skel as the parent and two fixed strings from
	 * decodeString, the same route as map(parent,ids,name) called with those constants.
	 */
	public static Map skJunc(Map skel){
		return MapRegistry.getChildMap(skel,decodeString(""),decodeString(""));
	}
	public static Map vskelchain(Map arg){ return PathFinder.toPathMap(arg); }	
	public static Map getContours(Map m){return getContours(m);}
	public static Map getContoursMC(Map m){return getContoursMC(m);}
	/**
	 * Passes the map straight to Dither.ditherDefault.
	 */
	public static Map saundThresh(Map m) {
	return Dither.ditherDefault(m);
	}
	public static Map region(Map region_bin) {
		return MapRules.invertMatch(region_bin);
	}
	/**
	 * ridgeRaw and ridgeRawThin pass wdth, dist and wdth_min in that order to dirDiffGreater and
	 * dirDiffThinGreater.
	 */
	public static Map ridgeRaw(Map wdth,Map dist,int wdth_min) {
		return MapRules.dirDiffGreater(wdth,dist,wdth_min);
	}
	public static Map ridgeRawThin(Map wdth,Map dist,int wdth_min) {
		return MapRules.dirDiffThinGreater(wdth,dist,wdth_min);
	}
	public static Map exitsLow(Map relax) {
		return MapRules.exits5(relax);
	}
	public static Map exitsHigh(Map strict) {
		return MapRules.exits9(strict);
	}
	public static Map exitCount(Map exits) {
		return MapRules.eqGate(exits);
	}
	/**
	 * The e-prefixed edge wrappers each pass one map to a MapRules routine; etheta and edir reach
	 * hueWrap and hueWrapCopy.
	 */
	public static Map etheta360(Map dir) {
		return MapRules.arcThetaMask(dir);
	}
	public static Map etheta(Map edge_dir) {
		return MapRules.hueWrap(edge_dir);
	}	
	public static Map ekappa(Map max) {
		return MapRules.arcKappaMask(max);
	}
	public static Map eFdir(Map Fdir) {
		return MapRules.arcFdirMask(Fdir);
	}
	public static Map eBdir(Map Fdir){
		return MapRules.arcBdirMask(Fdir);
	}
	public static Map edir360(Map Fdir){
		return MapRules.arcDirMask(Fdir);
	}
	public static Map edir(Map edir) {
		return MapRules.hueWrapCopy(edir);
	}
	public static Map esign(Map xedge) {
		return MapRules.arcRotationRange(xedge);
	}
	public static Map erotat(Map skew_dir) {
		return MapRules.arcRotationMask(skew_dir);
	}
	public static Map erotat10(Map skew_dir) {
		return MapRules.arcRotationWide(skew_dir);
	}
	public static Map ekappaSmooth(Map r1x1x2) {
		return MapRules.arcSmoothIter(r1x1x2);
	}
	public static Map ekappaLmax(Map kappa_arr) {
		return MapRules.arcSubmitMax(kappa_arr);
	}
	public static Map ekappaLmin(Map kappa_arr) {
		return MapRules.arcMinMask(kappa_arr);
	}
	public static Map ekappaStrength(Map kappa_arr) {
		return MapRules.maxDiff(kappa_arr);
	}
	public static Map ecorner(Map ppt_dist) {
		return MapRules.bothGeq(ppt_dist);
	}
	public static Map eEndpoint(Map endpt_dir) {
		return MapRules.gtHue330(endpt_dir);
	}
	/**
	 * The ec_ wrappers pass their array argument unchanged to one MapRules routine each; subAdd1
	 * is the only one taking two maps, passing fig_max before fig_min.
	 */
	public static Map ec_solid(Map nnodes) {
		return MapRules.accumMaxEq(nnodes);
	}
	public static Map ec_hollow(Map nhole) {
		return MapRules.invertMask(nhole);
	}
	public static Map ec_holeArea(Map nhole_arr) {
		return MapRules.maxSwapMin(nhole_arr);
	}
	public static Map ec_filledArea(Map figarea_arr) {
		return MapRules.addDouble(figarea_arr);
	}
	public static Map ec_area(Map nnodes) {
		return MapRules.accumSumPlus(nnodes);
	}
	public static Map ec_perimeter(Map fig_perim) {
		return MapRules.accumSumMap(fig_perim);
	}
	public static Map ec_extent(Map ped2) {
		return MapRules.normalize100(ped2);
	}
	public static Map ec_population(Map nnodes) {
		return MapRules.accumSumGrad(nnodes);
	}
	public static Map ec_xCenter(Map xsum_arr) {
		return MapRules.ratioSum(xsum_arr);
	}
	public static Map ec_yCenter(Map ysum_arr) {
		return MapRules.ratioSumAlt(ysum_arr);
	}
	public static Map ec_xLeft(Map xmin_arr) {
		return MapRules.accumMinMask(xmin_arr);
	}
	public static Map ec_xRight(Map xmax_arr) {
		return MapRules.accumMaxMask(xmax_arr);
	}
	public static Map ec_yTop(Map ymin_arr) {
		return MapRules.accumMinAlt(ymin_arr);
	}
	public static Map ec_yBottom(Map ymax_arr) {
		return MapRules.accumMaxAlt(ymax_arr);
	}
	public static Map subAdd1(Map fig_max,Map fig_min) {
		return MapRules.rangeSpan(fig_max,fig_min);
	}		
	public static Map ec_xSpan(Map figxr) {
		return MapRules.spanOfMaps(figxr);
	}
	public static Map ec_ySpan(Map figyb) {
		return MapRules.spanOfMapsAlt(figyb);
	}
	public static Map ec_boxArea(Map figxr) {
		return MapRules.mulMaps(figxr);
	}
	public static Map ec_spine(Map ec_longaxis) {
		return MapRules.gateMapsA(ec_longaxis);
	}
	public static Map ec_arch(Map ec_longaxis) {
		return MapRules.gateMapsB(ec_longaxis);
	}
	public static Map ec_diameter(Map ec_longaxis) {
		return MapRules.accumSumTrue(ec_longaxis);
	}
	public static Map ec_radius(Map ec_longaxis) {
		return MapRules.accumSumTrueAlt(ec_longaxis);
	}
	public static Map ec_waist(Map ec_shortaxis) {
		return MapRules.accumMinNz(ec_shortaxis);
	}
	public static Map ec_girth(Map ec_shortaxis) {
		return MapRules.accumMaxPlain(ec_shortaxis);
	}
	public static Map ec_elongation(Map ec_longaxis) {
		return MapRules.mapPair(ec_longaxis);
	}
	public static Map ec_attitude(Map ec_longaxis) {
		return MapRules.correlationRidge(ec_longaxis);
	}
	public static Map ec_relongation(Map ec_longaxis) {
		return MapRules.normalize100Alt(ec_longaxis);
	}
	public static Map ec_rattitude(Map ec_longaxis) {
		return MapRules.accumModeGate(ec_longaxis);
	}
	/**
	 * The s_ family sends one feature name to one MapRules doubleMap routine: s_solid reaches
	 * doubleMapW, s_hollow doubleMapZ, and s_holeArea through s_rattitude reach doubleMapBa
	 * through doubleMapBy in order.
	 */
	public static Map s_solid(Map r1x1) {
		return MapRules.doubleMapW(r1x1);
	}
	public static Map s_hollow(Map r1x1) {
		return MapRules.doubleMapZ(r1x1);
	}
	public static Map s_holeArea(Map r1x1) {
		return MapRules.doubleMapBa(r1x1);
	}
	public static Map s_filledArea(Map r1x1) {
		return MapRules.doubleMapBb(r1x1);
	}
	public static Map s_area(Map r1x1) {
		return MapRules.doubleMapBc(r1x1);
	}
	public static Map s_perimeter(Map r1x1r2) {
		return MapRules.doubleMapBd(r1x1r2);
	}
	public static Map s_extent(Map r1x1r2) {
		return MapRules.doubleMapBe(r1x1r2);
	}
	public static Map s_population(Map r1x1r2) {
		return MapRules.doubleMapBf(r1x1r2);
	}
	public static Map s_xCenter(Map r1x1r2) {
		return MapRules.doubleMapBg(r1x1r2);
	}
	public static Map s_yCenter(Map r1x1r2) {
		return MapRules.doubleMapBh(r1x1r2);
	}
	public static Map s_xLeft(Map r1x1r2) {
		return MapRules.doubleMapBi(r1x1r2);
	}
	public static Map s_xRight(Map r1x1r2) {
		return MapRules.doubleMapBj(r1x1r2);
	}
	public static Map s_yTop(Map r1x1r2) {
		return MapRules.doubleMapBk(r1x1r2);
	}
	public static Map s_yBottom(Map r1x1r2) {
		return MapRules.doubleMapBl(r1x1r2);
	}
	public static Map s_xSpan(Map r1x1r2) {
		return MapRules.doubleMapBm(r1x1r2);
	}	
	public static Map s_ySpan(Map r1x1r2) {
		return MapRules.doubleMapBn(r1x1r2);
	}	
	public static Map s_boxArea(Map r1x1r2) {
		return MapRules.doubleMapBo(r1x1r2);
	}
	public static Map s_spine(Map r1x1r2) {
		return MapRules.doubleMapBp(r1x1r2);
	}
	public static Map s_arch(Map r1x1r2) {
		return MapRules.doubleMapBq(r1x1r2);
	}
	public static Map s_diameter(Map r1x1r2) {
		return MapRules.doubleMapBr(r1x1r2);
	}
	public static Map s_radius(Map r1x1r2) {
		return MapRules.doubleMapBs(r1x1r2);
	}
	public static Map s_waist(Map r1x1r2) {
		return MapRules.doubleMapBt(r1x1r2);
	}
	public static Map s_girth(Map r1x1r2) {
		return MapRules.doubleMapBu(r1x1r2);
	}
	public static Map s_elongation(Map r1x1r2) {
		return MapRules.doubleMapBv(r1x1r2);
	}
	public static Map s_attitude(Map r1x1r2) {
		return MapRules.doubleMapBw(r1x1r2);
	}
	public static Map s_relongation(Map r1x1r2) {
		return MapRules.doubleMapBx(r1x1r2);
	}
	public static Map s_rattitude(Map r1x1r2) {
		return MapRules.doubleMapBy(r1x1r2);
	}
	public static Map ec_figArea(Map ec_arr) {
		return MapRules.accumSumPlusGrad(ec_arr);
	}
	public static Map eridge(Map ridgewidth_arr) {
		return MapRules.ridgeMask(ridgewidth_arr);
	}
	/**
	 * ground and the 1d and cc wrappers pass one map to RidgeFilters; f1d and f1d4 reach
	 * maxWithInput and maxWithMapped.
	 */
	public static Map ground(Map body_ridge) {
		return RidgeFilters.invert(body_ridge);
	}
	public static Map f1d(Map freq_min_l) {
		return RidgeFilters.maxWithInput(freq_min_l);
	}
	public static Map g1d(Map ground) {
		return RidgeFilters.maxOfTwoMapped(ground);
	}
	public static Map cc1d(Map labels) {
		return RidgeFilters.maxSingleMapped(labels);
	}
	public static Map figcc(Map labels) {
		return RidgeFilters.gateOfTwoMapped(labels);
	}
	public static Map groundcc(Map ground) {
		return RidgeFilters.gateOfTwoMapped2(ground);
	}
	public static Map f1d4(Map freq_min_l) {
		return RidgeFilters.maxWithMapped(freq_min_l);
	}
	public static Map g1d4(Map ground) {
		return RidgeFilters.maxOfMapped(ground);
	}
	public static Map cc1d4(Map labels) {
		return RidgeFilters.maxSelfMapped(labels);
	}
	public static Map fig4cc(Map labels) {
		return RidgeFilters.gateOfMapped(labels);
	}
	public static Map fig4cc2d(Map labels) {
		return RidgeFilters.gateWithInput(labels);
	}
	public static Map fedge(Map labels) {
		return RidgeFilters.andWithMapped(labels);
	}
	public static Map fedgeCode(Map labels) {
		return RidgeFilters.gateWithInput2(labels);
	}
	/**
	 * distance and fdistance reach sqrtOfDistSq and sqrtDistSqMapped; direction(Map) reaches
	 * directionOfMapped, separate from the three-map direction earlier.
	 */
	public static Map distance(Map dsq) {
		return RidgeFilters.sqrtOfDistSq(dsq);
	}
	public static Map direction(Map midpt) {
		return RidgeFilters.directionOfMapped(midpt);
	}
	public static Map flink(Map midpt) {
		return RidgeFilters.linkMapped(midpt);
	}
	public static Map flinkPtr(Map midpt) {
		return RidgeFilters.readOfMapped(midpt);
	}
	public static Map fdistance(Map m_dsq) {
		return RidgeFilters.sqrtDistSqMapped(m_dsq);
	}
	public static Map fdirection(Map labels) {
		return RidgeFilters.directionOfMapped2(labels);
	}
	public static Map gridge(Map body_region) {
		return RidgeFilters.roseThinRidgeInput(body_region);
	}
	public static Map ridge(Map body_region) {
		return RidgeFilters.roseThinRidgeMapped(body_region);
	}
	public static Map gridge2(Map ridgewidth_max) {
		return RidgeFilters.ridgeRawInput(ridgewidth_max);
	}
	public static Map ridge2(Map body_region) {
		return RidgeFilters.ridgeRawMapped(body_region);
	}
	public static Map ccCount(Map ridge1x1) {
		return RidgeFilters.ccCountNine(ridge1x1);
	}	
	public static Map fexits(Map gridge) {
		return RidgeFilters.gateEqOneMapped(gridge);
	}
	public static Map junction(Map ridge) {
		return RidgeFilters.gtTwoMapped3(ridge);
	}
	public static Map endpointRaw(Map ridge) {
		return RidgeFilters.eqOneMapped3(ridge);
	}
	public static Map endpoint(Map ridge1) {
		return RidgeFilters.andGtDistSq(ridge1);
	}
	public static Map gexits(Map fig) {
		return RidgeFilters.doubleMapped(fig);
	}
	public static Map gjunction(Map fig) {
		return RidgeFilters.gtTwoMapped4(fig);
	}
	public static Map gendpoint(Map fig) {
		return RidgeFilters.eqOneMapped4(fig);
	}
	public static Map gsegment(Map fig) {
		return RidgeFilters.andNotGrow(fig);
	}
	/**
	 * freeEnd, joinEnd, junctionPt and skelSegment reach eqOneMapped, eqTwoMapped, gtTwoMapped and
	 * plusMapped; the ...1 forms reach the ...2 variants.
	 */
	public static Map freeEnd(Map skelcc) {
		return RidgeFilters.eqOneMapped(skelcc);
	}
	public static Map joinEnd(Map skelcc) {
		return RidgeFilters.eqTwoMapped(skelcc);
	}
	public static Map junctionPt(Map skelcc) {
		return RidgeFilters.gtTwoMapped(skelcc);
	}
	public static Map skelSegment(Map skelcc) {
		return RidgeFilters.plusMapped(skelcc);
	}
	public static Map freeEnd1(Map nconc) {
		return RidgeFilters.eqOneMapped2(nconc);
	}
	public static Map joinEnd1(Map nconc) {
		return RidgeFilters.eqTwoMapped2(nconc);
	}
	public static Map junctionPt1(Map nconc) {
		return RidgeFilters.gtTwoMapped2(nconc);
	}
	public static Map skelSegment1(Map nconc) {
		return RidgeFilters.plusMapped2(nconc);
	}
	public static Map theta(Map ridge_data) {
		return RidgeFilters.gateWithInput3(ridge_data);
	}
	public static Map gtheta(Map ridge_data) {
		return RidgeFilters.gateOfMapped2(ridge_data);
	}
	public static Map kappa(Map ridge_data) {
		return RidgeFilters.gateWithInput4(ridge_data);
	}	
	public static Map gkappa(Map ridge_data) {
		return RidgeFilters.gateOfMapped3(ridge_data);
	}	
	public static Map theta360(Map ridge_data) {
		return RidgeFilters.gateWithInput5(ridge_data);
	}	
	public static Map fedir(Map ridge_data) {
		return RidgeFilters.gateWithInput6(ridge_data);
	}	
	public static Map fsign(Map ridge_data) {
		return RidgeFilters.gateWithInput7(ridge_data);
	}	
	public static Map frotat(Map ridge_data) {
		return RidgeFilters.gateWithInput8(ridge_data);
	}	
	public static Map sign(Map ridge_data) {
		return RidgeFilters.gateReadWithInput(ridge_data);
	}	
	public static Map gsign(Map ridge_data) {
		return RidgeFilters.readOfMapped2(ridge_data);
	}	
	public static Map fecornerAll(Map fig) {
		return RidgeFilters.andWithInput(fig);
	}
	public static Map feEndpoint(Map fig) {
		return RidgeFilters.andWithInput2(fig);
	}
	public static Map fecorner(Map ridge_arr) {
		return RidgeFilters.andNotAndGrow(ridge_arr);
	}
	public static Map fesegment(Map da_arr) {
		return RidgeFilters.andNotGrow8(da_arr);
	}
	public static Map fesegmentKappa(Map da_arr) {
		return RidgeFilters.accumMinMapped(da_arr);
	}
	public static Map ecornerCount(Map ec) {
		return RidgeFilters.accumSumGate(ec);
	}
	public static Map fcornerCount(Map ec) {
		return RidgeFilters.accumSumGateIfZero(ec);
	}
	public static Map outerEdge(Map ec) {
		return RidgeFilters.andWithMapped2(ec);
	}
	public static Map outerCorner(Map ec) {
		return RidgeFilters.gateOfMapped4(ec);
	}
	public static Map outerCornerCount(Map ec) {
		return RidgeFilters.accumSumIfZero(ec);
	}
	/**
	 * The shape wrappers reach RidgeFilters equality tests: circle eqOneMapped5, triangle
	 * eqThreeMapped, square eqFourMapped, rectangle eqFourMapped2 and cross geqTenMapped.
	 */
	public static Map circle(Map ec) {
		return RidgeFilters.eqOneMapped5(ec);
	}
	public static Map triangle(Map ec) {
		return RidgeFilters.eqThreeMapped(ec);
	}
	public static Map square(Map ec) {
		return RidgeFilters.eqFourMapped(ec);
	}
	public static Map rectangle(Map ide) {
		return RidgeFilters.eqFourMapped2(ide);
	}
	public static Map cross(Map ec) {
		return RidgeFilters.geqTenMapped(ec);
	}
	public static Map smallBlob(Map gminz_arr) {
		return RidgeFilters.andLeqGminz(gminz_arr);
	}
	public static Map smallBlob1(Map ec) {
		return RidgeFilters.eqGminz(ec);
	}
	public static Map solid(Map s_boxArea) {
		return RidgeFilters.andMapped(s_boxArea);
	}
	public static Map solidHole(Map s_boxArea) {
		return RidgeFilters.andMapped2(s_boxArea);
	}
	public static Map hollow(Map s_boxArea) {
		return RidgeFilters.andNotMapped(s_boxArea);
	}
	public static Map solidOrHollow(Map s_boxArea) {
		return RidgeFilters.ifelseGate(s_boxArea);
	}
	/**
	 * The figure statistics wrappers reach RidgeFilters.gateOfMapped5 through gateOfMapped26 in
	 * declaration order. spine and arch break the run by using gateWithInput9 and gateWithInput10.
	 */
	public static Map xCenter(Map fig_stats_vec) {
		return RidgeFilters.gateOfMapped5(fig_stats_vec);
	}
	public static Map yCenter(Map fig_stats_vec) {
		return RidgeFilters.gateOfMapped6(fig_stats_vec);
	}
	public static Map xLeft(Map fig_stats_vec) {
		return RidgeFilters.gateOfMapped7(fig_stats_vec);
	}
	public static Map xRight(Map fig_stats_vec) {
		return RidgeFilters.gateOfMapped8(fig_stats_vec);
	}
	public static Map yTop(Map fig_stats_vec) {
		return RidgeFilters.gateOfMapped9(fig_stats_vec);
	}
	public static Map yBottom(Map fig_stats_vec) {
		return RidgeFilters.gateOfMapped10(fig_stats_vec);
	}
	public static Map xSpan(Map fig_stats_vec) {
		return RidgeFilters.gateOfMapped11(fig_stats_vec);
	}
	public static Map ySpan(Map fig_stats_vec) {
		return RidgeFilters.gateOfMapped12(fig_stats_vec);
	}
	public static Map boxArea(Map fig_stats_vec) {
		return RidgeFilters.gateOfMapped13(fig_stats_vec);
	}
	public static Map area(Map fig_stats_vec) {
		return RidgeFilters.gateOfMapped14(fig_stats_vec);
	}
	public static Map perimeter(Map fig_stats_vec) {
		return RidgeFilters.gateOfMapped15(fig_stats_vec);
	}
	public static Map extent(Map fig_stats_vec) {
		return RidgeFilters.gateOfMapped16(fig_stats_vec);
	}
	public static Map spine(Map fig_stats_vec) {
		return RidgeFilters.gateWithInput9(fig_stats_vec);
	}
	public static Map arch(Map fig_stats_vec) {
		return RidgeFilters.gateWithInput10(fig_stats_vec);
	}
	public static Map gspine(Map fig_stats_vec) {
		return RidgeFilters.gateOfMapped17(fig_stats_vec);
	}
	public static Map garch(Map fig_stats_vec) {
		return RidgeFilters.gateOfMapped18(fig_stats_vec);
	}
	public static Map diameter(Map fig_stats_vec) {
		return RidgeFilters.gateOfMapped19(fig_stats_vec);
	}
	public static Map radius(Map fig_stats_vec) {
		return RidgeFilters.gateOfMapped20(fig_stats_vec);
	}
	public static Map waist(Map fig_stats_vec) {
		return RidgeFilters.gateOfMapped21(fig_stats_vec);
	}
	public static Map girth(Map fig_stats_vec) {
		return RidgeFilters.gateOfMapped22(fig_stats_vec);
	}
	public static Map felongation(Map fig_stats_vec) {
		return RidgeFilters.gateOfMapped23(fig_stats_vec);
	}
	public static Map fattitude(Map fig_stats_vec) {
		return RidgeFilters.gateOfMapped24(fig_stats_vec);
	}
	public static Map relongation(Map fig_stats_vec) {
		return RidgeFilters.gateOfMapped25(fig_stats_vec);
	}
	public static Map rattitude(Map fig_stats_vec) {
		return RidgeFilters.gateOfMapped26(fig_stats_vec);
	}	
	/**
	 * concaveCorner, convexCorner and concaveFedge pass nedges to andEqOneMapped, andEqTwoMapped
	 * and andEqOneMapped2.
	 */
	public static Map concaveCorner(Map nedges) {
		return RidgeFilters.andEqOneMapped(nedges);
	}
	public static Map convexCorner(Map nedges) {
		return RidgeFilters.andEqTwoMapped(nedges);
	}
	public static Map concaveFedge(Map nedges) {
		return RidgeFilters.andEqOneMapped2(nedges);
	}
	public static Map convexSharpCorner(Map feedge) {
		return RidgeFilters.orAndGt75(feedge);
	}
	public static Map sharpCorner(Map arg) {
		return RidgeFilters.andOrGt75(arg);
	}
	public static Map spineMin(Map ao_label) {
		return RidgeFilters.plusArcIsMin(ao_label);
	}
		
	public static Map spineTail(Map ao_label) {
		return RidgeFilters.andAccumMaxLabel(ao_label);
	}
	public static Map neckRidge(Map rt_ridge) {
		return RidgeFilters.andGrowAndNot(rt_ridge);
	}
	/**
	 * GxCenter through Grattitude reach MapCompositions.groupMapStep1 through groupMapStep18 in
	 * declaration order.
	 */
	public static Map GxCenter(Map m){
		return MapCompositions.groupMapStep1(m);
	}
	public static Map GyCenter(Map m){
		return MapCompositions.groupMapStep2(m);
	}
	public static Map GxLeft(Map m){
		return MapCompositions.groupMapStep3(m);
	}
	public static Map GxRight(Map m){
		return MapCompositions.groupMapStep4(m);
	}
	public static Map GyTop(Map m){
		return MapCompositions.groupMapStep5(m);
	}
	public static Map GyBottom(Map m){
		return MapCompositions.groupMapStep6(m);
	}
	public static Map GxSpan(Map m){
		return MapCompositions.groupMapStep7(m);
	}
	public static Map GySpan(Map m){
		return MapCompositions.groupMapStep8(m);
	}
	public static Map Garea(Map m){
		return MapCompositions.groupMapStep9(m);
	}
	public static Map Gperimeter(Map m){
		return MapCompositions.groupMapStep10(m);
	}
	public static Map Gdiameter(Map m){
		return MapCompositions.groupMapStep11(m);
	}
	public static Map Gradius(Map m){
		return MapCompositions.groupMapStep12(m);
	}
	public static Map Gwaist(Map m){
		return MapCompositions.groupMapStep13(m);
	}
	public static Map Ggirth(Map m){
		return MapCompositions.groupMapStep14(m);
	}
	public static Map Gelongation(Map m){
		return MapCompositions.groupMapStep15(m);
	}
	public static Map Gattitude(Map m){
		return MapCompositions.groupMapStep16(m);
	}
	public static Map Grelongation(Map m){
		return MapCompositions.groupMapStep17(m);
	}
	public static Map Grattitude(Map m){
		return MapCompositions.groupMapStep18(m);
	}
	/**
	 * The Hs_ family reaches histogramStep1 through histogramStep17, except that Hs_yTop, Hs_spine
	 * and Hs_arch reach histogram8sStep1, 2 and 3.
	 */
	public static Map Hs_xCenter(Map m){
		return MapCompositions.histogramStep1(m);
	}
	public static Map Hs_yCenter(Map m){
		return MapCompositions.histogramStep2(m);
	}
	public static Map Hs_xLeft(Map m){
		return MapCompositions.histogramStep3(m);
	}
	public static Map Hs_xRight(Map m){
		return MapCompositions.histogramStep4(m);
	}
	public static Map Hs_yTop(Map m){
		return MapCompositions.histogram8sStep1(m);
	}
	public static Map Hs_yBottom(Map m){
		return MapCompositions.histogramStep5(m);
	}
	public static Map Hs_xSpan(Map m){
		return MapCompositions.histogramStep6(m);
	}
	public static Map Hs_ySpan(Map m){
		return MapCompositions.histogramStep7(m);
	}
	public static Map Hs_area(Map m){
		return MapCompositions.histogramStep8(m);
	}
	public static Map Hs_perimeter(Map m){
		return MapCompositions.histogramStep9(m);
	}
	public static Map Hs_spine(Map m){
		return MapCompositions.histogram8sStep2(m);
	}
	public static Map Hs_arch(Map m){
		return MapCompositions.histogram8sStep3(m);
	}
	public static Map Hs_diameter(Map m){
		return MapCompositions.histogramStep10(m);
	}
	public static Map Hs_radius(Map m){
		return MapCompositions.histogramStep11(m);
	}
	public static Map Hs_waist(Map m){
		return MapCompositions.histogramStep12(m);
	}
	public static Map Hs_girth(Map m){
		return MapCompositions.histogramStep13(m);
	}
	public static Map Hs_elongation(Map m){
		return MapCompositions.histogramStep14(m);
	}
	public static Map Hs_attitude(Map m){
		return MapCompositions.histogramStep15(m);
	}
	public static Map Hs_relongation(Map m){
		return MapCompositions.histogramStep16(m);
	}
	public static Map Hs_rattitude(Map m){
		return MapCompositions.histogramStep17(m);
	}
	/**
	 * The H family reaches histogramPairStep1 through histogramPairStep18, except that Hspine and
	 * Harch reach histogram8sStep4 and 5.
	 */
	public static Map HxCenter(Map m){
		return MapCompositions.histogramPairStep1(m);
	}
	public static Map HyCenter(Map m){
		return MapCompositions.histogramPairStep2(m);
	}
	public static Map HxLeft(Map m){
		return MapCompositions.histogramPairStep3(m);
	}
	public static Map HxRight(Map m){
		return MapCompositions.histogramPairStep4(m);
	}
	public static Map HyTop(Map m){
		return MapCompositions.histogramPairStep5(m);
	}
	public static Map HyBottom(Map m){
		return MapCompositions.histogramPairStep6(m);
	}
	public static Map HxSpan(Map m){
		return MapCompositions.histogramPairStep7(m);
	}
	public static Map HySpan(Map m){
		return MapCompositions.histogramPairStep8(m);
	}
	public static Map Harea(Map m){
		return MapCompositions.histogramPairStep9(m);
	}
	public static Map Hperimeter(Map m){
		return MapCompositions.histogramPairStep10(m);
	}
	public static Map Hspine(Map m){
		return MapCompositions.histogram8sStep4(m);
	}
	public static Map Harch(Map m){
		return MapCompositions.histogram8sStep5(m);
	}
	public static Map Hdiameter(Map m){
		return MapCompositions.histogramPairStep11(m);
	}
	public static Map Hradius(Map m){
		return MapCompositions.histogramPairStep12(m);
	}
	public static Map Hwaist(Map m){
		return MapCompositions.histogramPairStep13(m);
	}
	public static Map Hgirth(Map m){
		return MapCompositions.histogramPairStep14(m);
	}
	public static Map Helongation(Map m){
		return MapCompositions.histogramPairStep15(m);
	}
	public static Map Hattitude(Map m){
		return MapCompositions.histogramPairStep16(m);
	}
	public static Map Hrelongation(Map m){
		return MapCompositions.histogramPairStep17(m);
	}
	public static Map Hrattitude(Map m){
		return MapCompositions.histogramPairStep18(m);
	}
	/**
	 * HGrey through HSat reach histogram8sStep6 through 11; the gradient wrappers reach
	 * histogram8sNested1 through 4.
	 */
	public static Map HGrey(Map g){
		return MapCompositions.histogram8sStep6(g);
	}
	public static Map HRed(Map r){
		return MapCompositions.histogram8sStep7(r);
	}
	public static Map HGreen(Map g){
		return MapCompositions.histogram8sStep8(g);
	}
	public static Map HBlue(Map b){
		return MapCompositions.histogram8sStep9(b);
	}
	public static Map HHue(Map hsg){
		return MapCompositions.histogram8sStep10(hsg);
	}
	public static Map HSat(Map hsg){
		return MapCompositions.histogram8sStep11(hsg);
	}
	public static Map HgradMag(Map ghsv_grad){
		return MapCompositions.histogram8sNested1(ghsv_grad);
	}
	public static Map HgradDir(Map cghsv_grad){
		return MapCompositions.histogram8sNested2(cghsv_grad);
	}
	public static Map HgradNMS(Map ghsv_grad){
		return MapCompositions.histogram8sNested3(ghsv_grad);
	}
	public static Map HgradEDir(Map ecghsv_grad){
		return MapCompositions.histogram8sNested4(ecghsv_grad);
	}
	public static Map Hetheta(Map m){
		return MapCompositions.histogramStep18(m);
	}
	public static Map Hekappa(Map m){
		return MapCompositions.histogramStep19(m);
	}
	public static Map Htheta(Map m){
		return MapCompositions.histogramStep20(m);
	}
	public static Map Hkappa(Map m){
		return MapCompositions.histogramStep21(m);
	}
	/**
	 * Hedistance and Hedirection reach histogram8sPair1 and histogram8sPair2.
	 */
	public static Map Hedistance(Map shifted_dsq){
		return MapCompositions.histogram8sPair1(shifted_dsq);
	}
	public static Map Hedirection(Map hue){
		return MapCompositions.histogram8sPair2(hue);
	}

	/**
	 * From rlinkPoint onward, the wrappers pass one map to a RasterFormulas routine and return its
	 * result.
	 */
	public static Map rlinkPoint(Map m){
		return RasterFormulas.ridgeFilter(m);
	}
	
	public static Map linkPoint(Map m){
		return RasterFormulas.intersectMaps(m);
	}
	
	public static Map cornerId(Map buff){
		return RasterFormulas.gateMaps(buff);
	}
	
	public static Map readCornerId(Map buff){
		return RasterFormulas.readMasked(buff);
	}
	
	public static Map neighborCornerId(Map buff){
		return RasterFormulas.gateReadMasked(buff);
	}
	
	public static Map neighborCornerNeighborId(Map buff){
		return RasterFormulas.swapFlags(buff);
	}
	
	public static Map neighborCornerNeighborDist(Map m){
		return RasterFormulas.rayDistance(m);
	}
	
	public static Map neighborCornerMinDist(Map buff){
		return RasterFormulas.fetchMinSend(buff);
	}
	
	public static Map neighborCornerDistThresh(Map m){
		return RasterFormulas.rangeTest(m);
	}
	
	public static Map fcornerSafeRays(Map buff){
		return RasterFormulas.dualRayCheck(buff);
	}
	
	public static Map fcornerSplitRaw(Map buff){
		return RasterFormulas.gateAndMaps(buff);
	}
	
	public static Map pCorner1(Map buff){
		return RasterFormulas.swapPlane(buff);
	}
	
	public static Map qCorner1(Map buff){
		return RasterFormulas.gatePositive(buff);
	}
	
	public static Map splitLocs1(Map qCorner){
		return RasterFormulas.positiveMask(qCorner);
	}
	
	public static Map pCorner2d(Map buff){
		return RasterFormulas.ridgeSkeleton(buff);
	}
	
	public static Map qCorner2d(Map buff){
		return RasterFormulas.mapTriple(buff);
	}
	
	public static Map splitLocs2d(Map qCorner){
		return RasterFormulas.mapTripleAlt(qCorner);
	}
	
	/**
	 * pCorner, qCorner and splitLocs reach compressPointers, compressPointersAlt and
	 * compressValues.
	 */
	public static Map pCorner(Map m){
		return RasterFormulas.compressPointers(m);
	}
	
	public static Map qCorner(Map m){
		return RasterFormulas.compressPointersAlt(m);
	}
	
	public static Map splitLocs(Map m){
		return RasterFormulas.compressValues(m);
	}
	
	public static Map preSplit(Map pCorner){
		return RasterFormulas.drawLines(pCorner);
	}
	
	public static Map pFdir(Map arg){
		return RasterFormulas.fetchNeighborsA(arg);
	}
	
	public static Map pBdir(Map arg){
		return RasterFormulas.fetchNeighborsB(arg);
	}
	
	public static Map qFdir(Map arg){
		return RasterFormulas.fetchNeighborsC(arg);
	}
	
	public static Map qBdir(Map arg){
		return RasterFormulas.fetchNeighborsD(arg);
	}
	
	public static Map wedgePair(Map m){
		return RasterFormulas.angleFilter(m);
	}
	
	public static Map splitPwedge(Map buff){
		return RasterFormulas.gateMatched(buff);
	}
	
	public static Map splitQwedge(Map buff){
		return RasterFormulas.gateComplement(buff);
	}
	
	public static Map wedgeLink(Map m){
		return RasterFormulas.bidirectionalPoints(m);
	}
	
	public static Map waistPair(Map m){
		return RasterFormulas.angleRayCheck(m);
	}
	
	public static Map splitPwaist(Map buff){
		return RasterFormulas.gateDirect(buff);
	}
	
	public static Map splitQwaist(Map buff){
		return RasterFormulas.gateInverse(buff);
	}
	
	public static Map waistLink(Map m){
		return RasterFormulas.bidirectionalPointsAlt(m);
	}
	
	public static Map alignedPair(Map m){
		return RasterFormulas.arcSegmentFilter(m);
	}
	
	public static Map splitPaligned(Map buff){
		return RasterFormulas.gateRegionA(buff);
	}
	
	public static Map splitQaligned(Map buff){
		return RasterFormulas.gateRegionB(buff);
	}
	
	public static Map crossingLink(Map m){
		return RasterFormulas.quadrantPoints(m);
	}
	
	public static Map TjuncLink(Map m){
		return RasterFormulas.diagonalPoints(m);
	}
	
	/**
	 * The fsplit wrappers reach drawLinesA, drawLinesB and drawLinesC, and unionFour, unionPair
	 * and unionPairAlt.
	 */
	public static Map fsplitWaist(Map m){
		return RasterFormulas.drawLinesA(m);
	}
	
	public static Map fsplitWedge(Map m){
		return RasterFormulas.drawLinesB(m);
	}
	
	public static Map fsplitAligned(Map buff){
		return RasterFormulas.drawLinesC(buff);
	}
	
	public static Map fsplitMain(Map m){
		return RasterFormulas.unionFour(m);
	}
	
	public static Map fsplitAlignedAll(Map m){
		return RasterFormulas.unionPair(m);
	}
	
	public static Map fsplitAll(Map m){
		return RasterFormulas.unionPairAlt(m);
	}
	
	public static Map unpairedCorner(Map buff){
		return RasterFormulas.subtractMaps(buff);
	}
	
	public static Map arcNearbyCorner(Map arg){
		return RasterFormulas.arcNeighborhood(arg);
	}
	
	public static Map neighborCornerId0(Map buff){
		return RasterFormulas.readMaskedAlt(buff);
	}
	
	public static Map unpairedCornerNeighborRaw(Map buff){
		return RasterFormulas.readGateCheck(buff);
	}
	
	public static Map unpairedCornerNeighbor(Map buff){
		return RasterFormulas.gateNegated(buff);
	}
	
	public static Map virtualCorner(Map m){
		return RasterFormulas.ridgeRayCheck(m);
	}
	
	public static Map fsplitVirtual(Map buff){
		return RasterFormulas.drawGated(buff);
	}
	
	public static Map UPCN(Map m){
		return RasterFormulas.positiveFlag(m);
	}
	
	public static Map stillUnpaired(Map m){
		return RasterFormulas.andNotOr(m);
	}
	
	public static Map stillUnpairedNeighborRaw(Map buff){
		return RasterFormulas.ridgeCheckEdge(buff);
	}
	
	public static Map stillUnpairedNeighbor(Map buff){
		return RasterFormulas.gateNegatedAlt(buff);
	}
	
	public static Map perpCorner(Map m){
		return RasterFormulas.checkRangeGate(m);
	}
	
	public static Map splitPperp(Map m){
		return RasterFormulas.gateSimple(m);
	}
	
	public static Map fsplitPerp(Map m){
		return RasterFormulas.drawSingle(m);
	}
	
	public static Map fperpCorner(Map buff){
		return RasterFormulas.sendMaps(buff);
	}
	
	public static Map perpFwd(Map m){
		return RasterFormulas.offsetCompare(m);
	}
	
	public static Map perpLink(Map m){
		return RasterFormulas.pointCombine(m);
	}
	
	public static Map freeCorner(Map buff){
		return RasterFormulas.subtractPair(buff);
	}
	
	/**
	 * Passes m and then arg2 to labelGate, the only two-argument wrapper in this run.
	 */
	public static Map splitAndLabel(Map m,Map arg2){
		return RasterFormulas.labelGate(m,arg2);
	}
	
	public static Map faceId(Map m){
		return RasterFormulas.labelGateMapped(m);
	}
	
	/**
	 * Passes m, arg2 and arg3 in that order to accumShrink.
	 */
	public static Map adjacentRegionCount(Map m,Map arg2,Map arg3){
		return RasterFormulas.accumShrink(m,arg2,arg3);
	}
	
	public static Map fregionId(Map m){
		return RasterFormulas.labelGateAlt(m);
	}
	
	public static Map rfaceId(Map m){
		return RasterFormulas.enumerateAlt(m);
	}
	
	public static Map fregionAdjacentN(Map m){
		return RasterFormulas.accumShrinkAlt(m);
	}
	
	public static Map fregionIdWaist(Map m){
		return RasterFormulas.labelGateB(m);
	}
	
	public static Map rfaceIdWaist(Map m){
		return RasterFormulas.enumerateB(m);
	}
	
	public static Map fregionAdjacentNwaist(Map m){
		return RasterFormulas.accumShrinkB(m);
	}
	
	public static Map fregionIdAligned(Map m){
		return RasterFormulas.labelOrGate(m);
	}
	
	public static Map rfaceIdAligned(Map m){
		return RasterFormulas.enumerateC(m);
	}
	
	public static Map fregionAdjacentNaligned(Map m){
		return RasterFormulas.accumShrinkC(m);
	}
	
	public static Map fregionIdPerp(Map m){
		return RasterFormulas.labelGateC(m);
	}
	
	public static Map rfaceIdPerp(Map m){
		return RasterFormulas.enumerateD(m);
	}
	
	public static Map fregionAdjacentNperp(Map m){
		return RasterFormulas.accumShrinkD(m);
	}
	
	/**
	 * closure2d and closure2d2d pass m and arg2 to iterateMaxFetch and iterateMaxFetch2d; depth2d
	 * passes its three maps to iterateAddFetch.
	 */
	public static Map closure2d(Map m,Map arg2){
		return RasterFormulas.iterateMaxFetch(m,arg2);
	}
	
	public static Map closure2d2d(Map m,Map arg2){
		return RasterFormulas.iterateMaxFetch2d(m,arg2);
	}
	
	public static Map depth2d(Map xdep_sky_ptr,Map startpoint,Map sword){
		return RasterFormulas.iterateAddFetch(xdep_sky_ptr,startpoint,sword);
	}
	
	public static Map continLink(Map m){
		return RasterFormulas.maxOfMaps(m);
	}
	
	public static Map continFig(Map m){
		return RasterFormulas.iterateMaxPair(m);
	}
	
	public static Map continFigAligned(Map m){
		return RasterFormulas.iterateMaxPairB(m);
	}
	
	public static Map continFigBend(Map m){
		return RasterFormulas.iterateMaxPairC(m);
	}
	
	public static Map juncLink(Map m){
		return RasterFormulas.maxPair(m);
	}
	
	public static Map juncFig(Map m){
		return RasterFormulas.accumPositive(m);
	}
	
	public static Map nojuncFig(Map m){
		return RasterFormulas.andNotFirst(m);
	}
	
	public static Map frontmostFig(Map buff){
		return RasterFormulas.andNotAccum(buff);
	}
	
	public static Map nonFrontmostFig(Map m){
		return RasterFormulas.andNotFirstAlt(m);
	}
	
	public static Map figDepth(Map m){
		return RasterFormulas.iterateAddFetchAlt(m);
	}
	
	public static Map perpFig(Map m){
		return RasterFormulas.colorAdjacency(m);
	}
	
	public static Map figRayDirRaw(Map m){
		return figRayDirRaw(m);
	}
	
	public static Map figRayDir(Map ray){
		return figRayDir(ray);
	}
	
	public static Map spineSeg(Map m){
		return RasterFormulas.gateRead(m);
	}
	
	public static Map branch(Map m){
		return RasterFormulas.equalsOne(m);
	}
	
	public static Map branchEnd(Map m){
		return RasterFormulas.andPair(m);
	}
	/**
	 * From neighborcc onward, the wrappers reach MapKernels; neighborcc is also the target of
	 * neighborid.
	 */
	public static Map neighborcc(Map input) {
		return MapKernels.readPair(input);
	}
	
	public static Map vtesselation(Map seed_recon) {
		return MapKernels.edgeOf(seed_recon);
	}
	
	public static Map vfaceId(Map rfaceId_seed) {
		return MapKernels.faceIdOf(rfaceId_seed);
	}
	
	public static Map edgeID(Map nonzero_faceid) {
		return MapKernels.minPositiveSum(nonzero_faceid);
				}
	
	public static Map vedgeID(Map faceid) {
		return MapKernels.minPositiveSumMapped(faceid);
				}
	
	public static Map vmindist(Map faceid) {
		return MapKernels.accumMinPair(faceid);
	}

	public static Map minDistPtRaw(Map max_len) {
		return MapKernels.equalityGate(max_len);
	}

	public static Map minDistPt(Map buff) {
		return MapKernels.maxAccumGate(buff);
	}

	public static Map Qdirection(Map minfig_ray) {
		return MapKernels.quantizeBucket(minfig_ray);
	}

	public static Map rlinkPtOwner(Map seed_recon) {
		return MapKernels.gatedRead(seed_recon);
	}

	public static Map rlinkPtNeighbor(Map seed_recon){
		return MapKernels.gatedSwap(seed_recon);
	}

	public static Map rlinkJoint2d(Map input) {
		return MapKernels.sendPair(input);
	}

	public static Map rlinkJoint(Map rlinkJoint_seed_recon){
		return MapKernels.compressPointer(rlinkJoint_seed_recon);
	}
	
	public static Map neighborIndex(Map arg1){
		return MapKernels.readPairCopy(arg1);
	}

	public static Map neighborIndexSwap(Map arg1){
		return MapKernels.swapPair(arg1);
	}

	public static Map linkPtOwner(Map buff) {
		return MapKernels.gatePair(buff);
	}

	public static Map linkPtNeighbor(Map buff){
     	return MapKernels.gatePairAlt(buff);
	}

	public static Map linkJoint2d(Map input){
		return MapKernels.sendPairAlt(input);
	}

	public static Map linkJoint(Map arg1){
		return MapKernels.compressPointerAlt(arg1);
	}

	public static Map selectLinkJoint(Map buff,Map joint_pt){
		return MapKernels.gateSend(buff,joint_pt);
	}
	
	public static Map jointDirLocal(Map origin){
		return MapKernels.bearingAngleOfMap(origin);
	}	
	
	public static Map jointDistLocal(Map origin){
		return MapKernels.distanceOfMap(origin);
	}	
	
	
	public static Map jointDirRemote(Map q_dist,Map origin){
		return MapKernels.bearingAngleFrom(q_dist,origin);
	}

	public static Map jointDistRemote(Map q_dist,Map origin){
		return MapKernels.distanceFrom(q_dist,origin);
	}

	/**
	 * rightJointp, leftJointp, upJointp and downJointp reach isNearNorth, isNearSouth, isNearEast
	 * and isNearWest in that order.
	 */
	public static Map rightJointp(Map incident_end_seg){
		return MapKernels.isNearNorth(incident_end_seg);
	}

	public static Map leftJointp(Map incident_end_seg){
		return MapKernels.isNearSouth(incident_end_seg);
	}
	
	public static Map upJointp(Map incident_end_seg){
		return MapKernels.isNearEast(incident_end_seg);
	}

	public static Map downJointp(Map incident_end_seg){
		return MapKernels.isNearWest(incident_end_seg);
	}
	
	/**
	 * rightJoint, leftJoint, upJoint and downJoint reach gateAlt1 through gateAlt4.
	 */
	public static Map rightJoint(Map seg_dir){
		return MapKernels.gateAlt1(seg_dir);
	}

	public static Map leftJoint(Map seg_dir){
		return MapKernels.gateAlt2(seg_dir);
	}

	public static Map upJoint(Map seg_dir){
		return MapKernels.gateAlt3(seg_dir);
	}

	public static Map downJoint(Map seg_dir){
		return MapKernels.gateAlt4(seg_dir);
	}

	public static Map horiJoint(Map jcount){
		return MapKernels.maxPair(jcount);
	}

	public static Map vertJoint(Map jcount){
		return MapKernels.maxPairAlt(jcount);
	}

	public static Map reciprocate(Map continjoint_sj){
		return MapKernels.selectIfZero(continjoint_sj);
	}
	
	public static Map mutualJointp(Map seg_dir){
		return MapKernels.equalsFetch(seg_dir);
	}

	public static Map mutualJoint(Map seg_dir){
		return MapKernels.gatePairWith(seg_dir);
	}

	/**
	 * singleJointPt with (buff, figline) reaches stableMatch and with buff alone reaches
	 * stableMatchSelf; singleJoint and singleJointAll split the same way by arity.
	 */
	public static Map singleJointPt(Map buff,Map figline){
		return MapKernels.stableMatch(buff,figline);
	}

	public static Map singleJointPt(Map buff){
		return MapKernels.stableMatchSelf(buff);
	}

	public static Map singleJoint(Map buff,Map figline){
		return MapKernels.maxCrossAnd(buff,figline);
	}

	public static Map singleJoint2d(Map figline){
		return MapKernels.maxCrossSelf(figline);
	}

	public static Map singleJoint(Map fig_line){
		return MapKernels.compressPointerThird(fig_line);
	}

	public static Map singleJointPtAll(Map buff){
		return MapKernels.stableMatchAlt(buff);
	}

	public static Map singleJointAll(Map figline){
		return MapKernels.maxCrossAlt(figline);
	}

	public static Map singleJointAll(Map fig_line,Map buff){
		return MapKernels.maxCrossAndAlt(fig_line,buff);
	}
	
	public static Map colinLinkPt(Map figline){
		return MapKernels.iterativeBlend(figline);
	}

	public static Map colinJoint(Map buff){
		return MapKernels.maxSendPair(buff);
	}

	public static Map colinFigs(Map buff){
		return MapKernels.closure2dPair(buff);
	}

	public static Map jointDistRatio1(Map dist_ratio1){
		return MapKernels.normalizeMin(dist_ratio1);
	}
	public static Map aclustJoint(Map buff){
		return MapKernels.gatePairBoth(buff);
	}

	public static Map aclustJointNon(Map buff){
		return MapKernels.gateNotPlusp(buff);
	}

	public static Map aclustFigs(Map buff){
		return MapKernels.closure2dAlt(buff);
	}

	public static Map aclustJoint1(Map buff){
		return MapKernels.gatePairD(buff);
	}

	public static Map aclustFigs1(Map buff){
		return MapKernels.closure2dAltTwo(buff);
	}

	public static Map jointDistDiff(Map dist_diff){
		return MapKernels.iterativeMinNonZero(dist_diff);
	}
	
	public static Map jointDistThresh(Map buff){
		return MapKernels.accumMaxGate(buff);
	}
	
	public static Map aclustLinkPt2(Map buff){
		return MapKernels.ltFetchGate(buff);
	}
	
	public static Map aclustJoint2(Map buff){
		return MapKernels.gatePairE(buff);
	}
	
	public static Map downlinks(Map buff){
		return MapKernels.gateGreater(buff);
	}
	
	public static Map jointDistRatio2(Map dist_ratio2){
		return MapKernels.normalizeSquared(dist_ratio2);
	}
	
	public static Map aclustLinkPt(Map joint_dist_ratio){
		return MapKernels.propagateLabels(joint_dist_ratio);
	}

	public static Map clusterDist(Map buff){
		return MapKernels.gateAccumMin(buff);
	}

	public static Map clusterLinkPt(Map buff){
		return MapKernels.leqStab(buff);
	}
	
	public static Map clusterJoint(Map buff){
		return MapKernels.readPairWith(buff);
	}
	
	public static Map clusterFigs(Map buff){
		return MapKernels.closure2dThird(buff);
	}

	public static Map clusterJointSingle(Map buff){
		return MapKernels.maxCrossOfStable(buff);
	}

	public static Map cluster(Map buff){
		return MapKernels.leqStabSimple(buff);
	}
	
	public static Map closure(Map buff){
		return MapKernels.labelLeq(buff);
	}
	public static Map bulge(Map arg){
		return MapKernels.distanceRead(arg);
	}
	/**
	 * From exterior to vregionPop, the wrappers reach MorphCompositions; ptrDistSq is the only
	 * two-map entry.
	 */
	public static Map exterior(Map arg){
		return MorphCompositions.thickenEdges(arg);
	}
	public static Map hole(Map arg){
		return MorphCompositions.innerBoundary(arg);
	}
	public static Map filled(Map input){
		return MorphCompositions.complement(input);
	}
	public static Map external(Map input){
		return MorphCompositions.adjacentToColor(input);
	}
	public static Map internal(Map input){
		return MorphCompositions.subtractDilated(input);
	}
	public static Map interior(Map input){
		return MorphCompositions.notEitherDilated(input);
	}
	public static Map filledEnclosure(Map buff){
		return MorphCompositions.doubleDilate(buff);
	}
	public static Map enclosure(Map input){
		return MorphCompositions.intersectWithSource(input);
	}
	public static Map bounding(Map input){
		return MorphCompositions.intersectDilations(input);
	}
	public static Map inout(Map input){
		return MorphCompositions.selectByCount(input);
	}
	public static Map inoutCount(Map input){
		return MorphCompositions.gatedShrinkSum(input);
	}
	public static Map vexteriorSimple(Map vfaces_borderPtr){
		return MorphCompositions.unionOfMaxes(vfaces_borderPtr);
	}
	public static Map vfaces(Map arg){
		return MorphCompositions.positiveRegion(arg);
	}
	public static Map vfaceEndPtr1(Map arg){
		return MorphCompositions.gatedMinUnion(arg);
	}
	public static Map vfaceEndPtr2(Map arg){
		return MorphCompositions.gatedMaxUnion(arg);
	}
	public static Map vfaceBorderPtr(Map arg){
		return MorphCompositions.nestedGatedMax(arg);
	}
	public static Map vfaceInnerPtr(Map arg){
		return MorphCompositions.ternaryVote(arg);
	}
	/**
	 * Passes a and b in order to squaredDistance.
	 */
	public static Map ptrDistSq(Map a,Map b){
		return MorphCompositions.squaredDistance(a,b);
	}
	public static Map vexterior(Map arg){
		return MorphCompositions.ridgeDetect(arg);
	}
	public static Map vinterior(Map buff){
		return MorphCompositions.complementDilation(buff);
	}
	public static Map exteriorFigs(Map faces_wall){
		return MorphCompositions.intersectMaskA(faces_wall);
	}
	public static Map interiorFigs(Map buff){
		return MorphCompositions.intersectMaskB(buff);
	}
	public static Map venclosure(Map faces_wall){
		return MorphCompositions.intersectAccum(faces_wall);
	}
	public static Map showExterior(Map fences_wall){
		return MorphCompositions.unionOfTwoPaths(fences_wall);
	}
	public static Map showExteriorSimple(Map fences_wall){
		return MorphCompositions.unionPathsAlt(fences_wall);
	}
	public static Map outerSubfig(Map vexterior_sj_ptr){
		return MorphCompositions.intersectReadAccum(vexterior_sj_ptr);
	}
	public static Map innerSubfig(Map buff){
		return MorphCompositions.subtractSelf(buff);
	}
	public static Map ablr(Map src){
		return MorphCompositions.quantizeBucket(src);
	}
	
	public static Map agsj(Map arg){
		return MorphCompositions.singleJointLabel(arg);
	}
	
	public static Map showLineside(Map input){
		return MorphCompositions.conditionalSum(input);
	}
	
	public static Map showCurveside(Map buff){
		return MorphCompositions.gatedChainDilate(buff);
	}
	
	public static Map vedgeAngle(Map directions){
		return MorphCompositions.gatedSwapDiff(directions);
	}
	
	public static Map linkPtAngle(Map buff){
		return MorphCompositions.gateBoth(buff);
	}
	
	public static Map holeArea(Map vexterior_areas){
		return MorphCompositions.gatedSumFallback(vexterior_areas);
	}
	
	public static Map vregionPop(Map faces_sj){
		return MorphCompositions.sumShrinkLabel(faces_sj);
	}
	
	/**
	 * segment and the joint and chain wrappers pass one map to MapFilters.
	 */
	public static Map segment(Map a){ 
		return MapFilters.mapOnce(a);
	}
	public static Map segmentId(Map input) {
		return MapFilters.mapTwice(input);
	}
	public static Map sjunction(Map input) {
		return MapFilters.liftSingle(input);
	}
	public static Map turnJoint(Map input) {
		return MapFilters.turnJointFilter(input);
	}
	public static Map thruJoint(Map input) {
		return MapFilters.thruJointFilter(input);
	}
	public static Map curveIdTX(Map input) {
		return MapFilters.closure2dFilter(input);
	}
	public static Map arrowJoint(Map input) {
		return MapFilters.arrowJointFilter(input);
	}
	public static Map curveIdA(Map input) {
        return MapFilters.closureEdges(input);
	}
	public static Map bendJoint(Map input) {
        return MapFilters.turnJointCore(input);
	}
	public static Map continJoint(Map input) {
        return MapFilters.maxFilter(input);
	}
	public static Map curveIdLTX(Map input) {
        return MapFilters.closureCore(input);
	}
	public static Map endJoint(Map input) {
        return MapFilters.turnJointAlt(input);
	}
	public static Map continJoint1(Map input) {
        return MapFilters.maxAlt(input);
	}
	public static Map curveIdILTX(Map input) {
        return MapFilters.closureAlt(input);
	}
	public static Map endSegment(Map input) {
        return MapFilters.fixedPointMask(input);
	}
	public static Map openSegChain(Map input) {
        return MapFilters.accumMaxFilter(input);
	}
	public static Map closedSegChain(Map input) {
        return MapFilters.andNotFilter(input);
	}
	public static Map openChainFirstSeg(Map input) {
        return MapFilters.gatedMinFilter(input);
	}
	public static Map closedChainFirstSeg(Map input) {
        return MapFilters.chainedMask(input);
	}
	public static Map chainFirstSeg(Map input) {
        return MapFilters.orFilter(input);
	}
	public static Map continJointForSegIndex(Map input) {
        return MapFilters.ifElseGate(input);
	}
	public static Map segmentIndex(Map input) {
        return MapFilters.iterativeFlood(input);
	}
	public static Map protoCurve(Map input) {
        return MapFilters.mapDeep(input);
	}
	public static Map protoBlob(Map input) {
        return MapFilters.mapNested(input);
	}
 	/**
 	 * The aggregate wrappers reach MapAggregates: lengths use sumOfLayer and sumOfLayerOverlap,
 	 * counts use countOfLayer1 through 6, and maxima use maxOfLayer1 through 24 in declaration
 	 * order.
 	 */
 	public static Map gridgeLength(Map set){
		return MapAggregates.sumOfLayer(set);
	}
	public static Map innerGridgeLength(Map set){
		return MapAggregates.sumOfLayerOverlap(set);
	}
	public static Map exitsMax(Map set){
		return MapAggregates.maxOfLayer1(set);
	}
	public static Map junctionCount(Map set){
		return MapAggregates.countOfLayer1(set);
	}
	public static Map endpointCount(Map set){
		return MapAggregates.countOfLayer2(set);
	}
	public static Map segmentCount(Map set){
		return MapAggregates.countOfLayer3(set);
	}
	public static Map gexitsMax(Map set){
		return MapAggregates.maxOfLayer2(set);
	}
	public static Map gjunctionCount(Map set){
		return MapAggregates.countOfLayer4(set);
	}
	public static Map gendpointCount(Map set){
		return MapAggregates.countOfLayer5(set);
	}
	public static Map gsegmentCount(Map set){
		return MapAggregates.countOfLayer6(set);
	}
	public static Map xCenterMax(Map set){
		return MapAggregates.maxOfLayer3(set);
	}
	public static Map yCenterMax(Map set){
		return MapAggregates.maxOfLayer4(set);
	}
	public static Map xLeftMax(Map set){
		return MapAggregates.maxOfLayer5(set);
	}
	public static Map xRightMax(Map set){
		return MapAggregates.maxOfLayer6(set);
	}
	public static Map yTopMax(Map set){
		return MapAggregates.maxOfLayer7(set);
	}
	public static Map yBottomMax(Map set){
		return MapAggregates.maxOfLayer8(set);
	}
	public static Map xSpanMax(Map set){
		return MapAggregates.maxOfLayer9(set);
	}
	public static Map ySpanMax(Map set){
		return MapAggregates.maxOfLayer10(set);
	}
	public static Map areaMax(Map set){
		return MapAggregates.maxOfLayer11(set);
	}
	public static Map perimeterMax(Map set){
		return MapAggregates.maxOfLayer12(set);
	}
	public static Map diameterMax(Map set){
		return MapAggregates.maxOfLayer13(set);
	}
	public static Map radiusMax(Map set){
		return MapAggregates.maxOfLayer14(set);
	}
	public static Map waistMax(Map set){
		return MapAggregates.maxOfLayer15(set);
	}
	public static Map girthMax(Map set){
		return MapAggregates.maxOfLayer16(set);
	}
	public static Map elongationMax(Map set){
		return MapAggregates.maxOfLayer17(set);
	}
	public static Map attitudeMax(Map set){
		return MapAggregates.maxOfLayer18(set);
	}
	public static Map relongationMax(Map set){
		return MapAggregates.maxOfLayer19(set);
	}
	public static Map rattitudeMax(Map set){
		return MapAggregates.maxOfLayer20(set);
	}
	public static Map numPeaks(Map set){
		return MapAggregates.maxOfLayer21(set);
	}
	public static Map globalSalienceMax(Map set){
		return MapAggregates.maxOfLayer22(set);
	}
	public static Map globalSalienceMaxDD(Map set){
		return MapAggregates.maxOfLayer23(set);
	}
	public static Map localSalienceMax(Map set){
		return MapAggregates.maxOfLayer24(set);
	}
	/**
	 * The frame and figure wrappers reach MapTransforms2; figCenterX and figCenterY reach meanMask
	 * and meanMaskAlt.
	 */
	public static Map figCenterX(Map input){
		return MapTransforms2.meanMask(input);
	}
	public static Map figCenterY(Map input){
		return MapTransforms2.meanMaskAlt(input);
	}
	public static Map frameXi(Map input){
		return MapTransforms2.residualFromMean(input);
	}
	public static Map frameYi(Map input){
		return MapTransforms2.residualFromMeanAlt(input);
	}
	public static Map frameX(Map buff){
		return MapTransforms2.rotatedX(buff);
	}
	public static Map frameY(Map buff){
		return MapTransforms2.rotatedY(buff);
	}
	public static Map figLeftX(Map input){
		return MapTransforms2.globalMinimum(input);
	}
	public static Map figRightX(Map input){
		return MapTransforms2.globalMaximum(input);
	}
	public static Map figTopY(Map input){
		return MapTransforms2.globalMinimumAlt(input);
	}
	public static Map figBottomY(Map input){
		return MapTransforms2.globalMaximumAlt(input);
	}
	public static Map framePoints(Map input){
		return MapTransforms2.nineNeighbourPattern(input);
	}
	public static Map fQdir(Map buff){
		return MapTransforms2.scaledDown(buff);
	}
	public static Map gQdir(Map buff){
		return MapTransforms2.scaledDownAlt(buff);
	}
	public static Map rQdir(Map buff){
		return MapTransforms2.scaledDownAlt2(buff);
	}
	public static Map ridgeId(Map arg){
		return MapTransforms2.figureContour(arg);
	}
	public static Map gridgeId(Map arg){
		return MapTransforms2.figureContourAlt(arg);
	}
	public static Map rridgeId(Map arg){
		return MapTransforms2.figureContourAlt2(arg);
	}
	public static Map ridgeIndex(Map input){
		return MapTransforms2.linkedReadPrimary(input);
	}
	public static Map gridgeIndex(Map input){
		return MapTransforms2.linkedReadAlt(input);
	}
	public static Map rridgeIndex(Map input){
		return MapTransforms2.linkedReadAlt2(input);
	}
	/**
	 * distSumVGs, fdistSumVGs and rdistSumVGs return LabelledMapSet; distSumVG_TL returns a single
	 * Map from firstLabelledMap.
	 */
	public static LabelledMapSet distSumVGs(Map input){
		return MapTransforms2.labelledMaps(input);
	}
	public static LabelledMapSet fdistSumVGs(Map input){
		return MapTransforms2.labelledMapsAlt(input);
	}
	public static LabelledMapSet rdistSumVGs(Map input){
		return MapTransforms2.labelledMapsAlt2(input);
	}
	public static Map distSumVG_TL(Map input){
		return MapTransforms2.firstLabelledMap(input);
	}
	/**
	 * Passes outside_msk, origin and virtuals_for_outside_msk in order to accumulateEdges.
	 */
	public static Map pointMinDistPts(Map outside_msk,Map origin,Map virtuals_for_outside_msk) {
		return WatershedOps.accumulateEdges(outside_msk,origin,virtuals_for_outside_msk);
	}
	public static Map swappedNeighborPtr(Map cpt_ptr, Map path_ptr,Map cpt_index) {
		return WatershedOps.gateSwappedMap(cpt_ptr, path_ptr,cpt_index);
	}
	/**
	 * The link and zlink three-map forms pass (mask, a, input) to WatershedOps. linkN and zlinkN
	 * return LabelledMapSet, and the numbered forms return a single Map.
	 */
	public static LabelledMapSet linkN(Map mask,Map a,Map input) {
		return WatershedOps.buildPartition(mask,a,input);
	}
	public static Map link1(Map mask,Map a,Map input) {
		return WatershedOps.mapvAltFirst(mask,a,input);
	}
	public static Map link2(Map mask,Map a,Map input) {
		return WatershedOps.mapvAltSecond(mask,a,input);
	}
	public static Map link3(Map mask,Map a,Map input) {
		return WatershedOps.mapvAltThird(mask,a,input);
	}
	public static Map link4(Map mask,Map a,Map input) {
		return WatershedOps.mapvAltFourth(mask,a,input);
	}
	public static LabelledMapSet zlinkN(Map mask,Map a,Map input) {
		return WatershedOps.groupByLabel(mask,a,input);
	}
	public static Map zlink1(Map mask,Map a,Map input) {
		return WatershedOps.mapvFirst(mask,a,input);
	}
	public static Map zlink2(Map mask,Map a,Map input) {
		return WatershedOps.mapvSecond(mask,a,input);
	}
	public static Map zlink3(Map mask,Map a,Map input) {
		return WatershedOps.mapvThird(mask,a,input);
	}
	public static Map zlink4(Map mask,Map a,Map input) {
		return WatershedOps.mapvFourth(mask,a,input);
	}
	/**
	 * drawLink1to4 and drawzLink1to4 with three maps reach minOverWindowAlt and minOverWindow;
	 * their one-map overloads further down reach erodeNeighbors and dilateNeighbors.
	 */
	public static Map drawLink1to4(Map input ,Map a,Map buff) {
		return WatershedOps.minOverWindowAlt(input,a,buff);
	}
	public static Map drawzLink1to4(Map input ,Map a,Map buff) {
		return WatershedOps.minOverWindow(input,a,buff);
	}
	public static Map link0(Map input ,Map a,Map buff) {
		return link0(input,a,buff);
	}
	public static Map xlink0(Map input ,Map a,Map buff) {
		return xlink0(input,a,buff);
	}
	/**
	 * linkCount and zlinkCount with three maps reach sumQuadrants and addPlus; their one-map
	 * overloads reach paddedMap and expandNeighbors.
	 */
	public static Map linkCount(Map input ,Map buff,Map mask) {
		return WatershedOps.sumQuadrants(input,buff,mask);
	}
	public static Map zlinkCount(Map input ,Map buff,Map mask) {
		return WatershedOps.addPlus(input,buff,mask);
	}
	/**
	 * skPtFigIds and skPtRefLen reach gradientY and halfGradientY; dfltPtFigIds and dfltPtRefLen
	 * further down reach gradientX and halfGradientX.
	 */
	public static Map skPtFigIds(Map input) {
		return WatershedOps.gradientY(input);
	}
	public static Map skPtRefLen(Map input) {
		return WatershedOps.halfGradientY(input);
	}
	public static Map drawLink1to4sk(Map input) {
		return WatershedOps.sumNeighborsAlt(input);
	}
	public static Map drawzLink1to4sk(Map input) {
		return WatershedOps.sumNeighbors(input);
	}
	public static Map pointMinDistPtsRaw(Map input ) {
		return WatershedOps.selectRidges(input);
	}
	public static Map pointMinDistPts(Map origin) {
		return pointMinDistPts(origin);
	}
	public static Map localNeighborPtr(Map linkIndex) {
		return WatershedOps.gateMap(linkIndex);
	}
	public static Map swappedNeighborPtr(Map arg) {
		return swappedNeighborPtr(arg);
	}
	public static LabelledMapSet linkN(Map ptr) {
		return linkN(ptr);
	}
	public static Map link1(Map ptr) {
		return link1(ptr);
	}
	public static Map link2(Map ptr) {
		return link2(ptr);
	}
	public static Map link3(Map ptr) {
		return link3(ptr);
	}
	public static Map link4(Map ptr) {
		return link4(ptr);
	}
	public static LabelledMapSet zlinkN(Map ptr) {
		return zlinkN(ptr);
	}
	public static Map zlink1(Map ptr) {
		return zlink1(ptr);
	}
	public static Map zlink2(Map ptr) {
		return zlink2(ptr);
	}
	public static Map zlink3(Map ptr) {
		return zlink3(ptr);
	}
	public static Map zlink4(Map ptr) {
		return zlink4(ptr);
	}
	public static Map dfltPtFigIds(Map input) {
		return WatershedOps.gradientX(input);
	}
	public static Map dfltPtRefLen(Map input) {
		return WatershedOps.halfGradientX(input);
	}
	public static Map drawLink1to4(Map input) {
		return WatershedOps.erodeNeighbors(input);
	}
	public static Map drawzLink1to4(Map input) {
		return WatershedOps.dilateNeighbors(input);
	}
	public static Map link0(Map input) {
		return WatershedOps.gateNeighborLabels(input);
	}
	public static Map xlink0(Map input) {
		return WatershedOps.sendMinPair(input);
	}
	public static Map linkCount(Map input) {
		return WatershedOps.paddedMap(input);
	}
	public static Map zlinkCount(Map input) {
		return WatershedOps.expandNeighbors(input);
	}
	/**
	 * virtuals with two maps reaches computeWatershedMask.
	 */
	public static Map virtuals(Map outside_msk,Map origin) {
		return WatershedOps.computeWatershedMask(outside_msk,origin);
	}
	/**
	 * Passes linkCount to WatershedOps.isBelowTen.
	 */
	public static Map dilateN(Map linkCount) {
		return WatershedOps.isBelowTen(linkCount);
	}
	public static Map skeletonRawContin(Map skeltons) {
		return skeletonRawContin(skeltons);
	}
	public static Map skeletonRawContinXL(Map skeltons) {
		return skeletonRawContinXL(skeltons);
	}
	public static Map tendonsRawContin(Map virtuals) {
		return tendonsRawContin(virtuals);
	}
	public static Map tendonsRawContinXL(Map virtuals) {
		return tendonsRawContinXL(virtuals);
	}
	public static Map tendonsAllXL(Map all_ids) {
		return tendonsAllXL(all_ids);
	}
	public static Map junctions(Map arg1) {
		return junctions(arg1);
	}
	public static Map virtuals(Map arg1) {
		return virtuals(arg1);
	}
	public static Map corners(Map arg1) {
		return corners(arg1);
	}
	public static Map freeEnds(Map arg1) {
		return freeEnds(arg1);
	}
	public static Map spinesRawContin(Map arg) {
		return spinesRawContin(arg);
	}
	/**
	 * dbg and out reach RegionBuilder.prepareMap and prepareMapCopy.
	 */
	public static Map dbg(Map mask){
		return RegionBuilder.prepareMap(mask);
	}
	public static Map out(Map fields){
		return RegionBuilder.prepareMapCopy(fields);
	}
	/**
	 * forbusString and forbusTest reach CurveExtractor thinAndTrace and addDoubledDrawn.
	 */
	public static Map forbusString(Map input){
		return CurveExtractor.thinAndTrace(input);
	}
	public static Map forbusTest(Map input){
		return CurveExtractor.addDoubledDrawn(input);
	}
	/**
	 * From ekappaTotal to textLineIndented, the wrappers pass one map to a MapTransforms routine;
	 * textLineJoint and textRegionVertJoint both reach MapTransforms.reciprocal.
	 */
	public static Map ekappaTotal(Map kappa_arr) {
		return MapTransforms.accumSum(kappa_arr);
	}
	public static Map ekappaMean(Map figarea_arr) {
		return MapTransforms.norm100(figarea_arr);
	}
	public static Map kappaTotal(Map fig) {
		return MapTransforms.mask(fig);
	}
	public static Map kappaMean(Map fig) {
		return MapTransforms.cond(fig);
	}
	public static Map straightLine(Map fig) {
		return MapTransforms.condint(fig);
	}
	public static Map textRaw(Map input) {
		return MapTransforms.nif(input);
	}
	public static Map text0(Map input) {
		return MapTransforms.cond2(input);
	}
	public static Map text(Map input) {
		return MapTransforms.nifelse2(input);
	}
	public static Map nonText(Map input) {
		return MapTransforms.nif2(input);
	}
	public static Map text1d(Map input) {
		return MapTransforms.fMax(input);
	}
	
	public static Map textcc(Map input) {
		return MapTransforms.nifmax(input);
	}
	public static Map textcc1d(Map input) {
		return MapTransforms.maxmax(input);
	}
	public static Map groups(Map input) {
		return MapTransforms.nifelse3(input);
	}
	public static Map groupJointPt(Map input) {
		return MapTransforms.nif3(input);
	}
	public static Map ySpanGroupJointPt(Map input) {
		return MapTransforms.twoMaps(input);
	}
	public static Map textJointPt(Map input) {
		return MapTransforms.cond3(input);
	}
	public static Map horiProxGroup(Map input) {
		return MapTransforms.cond4(input);
	}
	public static Map horiProx(Map input) {
		return MapTransforms.nif5(input);
	}
	public static Map yMidForBot(Map input) {
		return MapTransforms.nifelse5(input);
	}
	public static Map yMidForTop(Map input) {
		return MapTransforms.nifelse6(input);
	}
	public static Map horiAligned(Map input) {
		return MapTransforms.nifelse7(input);
	}
	public static Map horiProxAligned(Map input) {
		return MapTransforms.and(input);
	}
	public static Map textJoint(Map input) {
		return MapTransforms.ifmul(input);
	}
	public static Map horiProxJoint(Map input) {
		return MapTransforms.ifmul2(input);
	}
	public static Map textLineJointRaw(Map input) {
		return MapTransforms.gateBoth(input);
	}
	public static Map textLineJoint(Map input) {
		return MapTransforms.reciprocal(input);
	}
	public static Map textLineId2d(Map input) {
		return MapTransforms.closure(input);
	}
	public static Map textLineId(Map input) {
		return MapTransforms.maxAccum(input);
	}
	public static Map lineHeight(Map input) {
		return MapTransforms.spread(input);
	}
	public static Map textLineLeftX(Map input) {
		return MapTransforms.minAccumIp(input);
	}
	public static Map textLineRightX(Map input) {
		return MapTransforms.maxAccumIp(input);
	}
	public static Map textLineTopY(Map input) {
		return MapTransforms.minAccumIp2(input);
	}
	public static Map textLineBottomY(Map input) {
		return MapTransforms.maxAccumIp2(input);
	}
	public static Map textLineCenterX(Map input) {
		return MapTransforms.avgSum(input);
	}
	public static Map lineWidth(Map input) {
		return MapTransforms.gatedSpan(input);
	}
	public static Map textLineXSpan(Map input) {
		return MapTransforms.span(input);
	}
	public static Map textLineYSpan(Map input) {
		return MapTransforms.span2(input);
	}
	public static Map textLineFirstElem(Map input) {
		return MapTransforms.uniqueMin(input);
	}
	public static Map textLineShorties(Map input) {
		return MapTransforms.isMin(input);
	}
	public static Map textElemMarker(Map input) {
		return MapTransforms.choose(input);
	}
	public static Map textLineElemCount(Map input) {
		return MapTransforms.sumAccumIp(input);
	}
	public static Map textLineBullet(Map input) {
		return MapTransforms.andAboveOne(input);
	}
	public static Map textLineBulleted(Map input) {
		return MapTransforms.maxAccum2(input);
	}
	public static Map lineVertJoint(Map input) {
		return MapTransforms.gateChanged(input);
	}
	public static Map textRegionVertAlign(Map input) {
		return MapTransforms.crossingTest(input);
	}
	public static Map vertProxGroup(Map input) {
		return MapTransforms.nif12(input);
	}
	public static Map textRegionVertProx(Map input) {
		return MapTransforms.nif6(input);
	}
	public static Map textRegionVertJointRaw(Map input) {
		return MapTransforms.nif7(input);
	}
	public static Map textRegionVertJoint(Map input) {
		return MapTransforms.reciprocal(input);
	}
	public static Map textRegionJoint(Map input) {
		return MapTransforms.maxOf(input);
	}
	public static Map textRegionId2d(Map input) {
		return MapTransforms.nif9(input);
	}
	public static Map textRegionId(Map input) {
		return MapTransforms.inv1(input);
	}
	public static Map textRegionLineHeight(Map input) {
		return MapTransforms.maxip(input);
	}
	public static Map textLineMarker(Map input) {
		return MapTransforms.nifelse8(input);
	}
	public static Map textRegionLineHeightSum(Map input) {
		return MapTransforms.maxip2(input);
	}
	public static Map textRegionLineCount(Map input) {
		return MapTransforms.inv5(input);
	}
	public static Map textRegionLeftX(Map input) {
		return MapTransforms.inv6(input);
	}
	public static Map textRegionRightX(Map input) {
		return MapTransforms.minip(input);
	}
	public static Map textRegionCenterX(Map input) {
		return MapTransforms.avg(input);
	}
	public static Map textRegionTopY(Map input) {
		return MapTransforms.minip2(input);
	}
	public static Map textRegionBottomY(Map input) {
		return MapTransforms.mx(input);
	}
	public static Map textRegionXSpan(Map input) {
		return MapTransforms.inv7(input);
	}
	public static Map textRegionYSpan(Map input) {
		return MapTransforms.inv7b(input);
	}
	public static Map textLineLeftOffset(Map input) {
		return MapTransforms.inv8(input);
	}
	public static Map textLineRightOffset(Map input) {
		return MapTransforms.nifelse11(input);
	}
	public static Map textLineCenterOffset(Map input) {
		return MapTransforms.nifelse12(input);
	}
	public static Map textRegionLeftOffset(Map input) {
		return MapTransforms.inv13(input);
	}
	public static Map textRegionRightOffset(Map input) {
		return MapTransforms.inv14(input);
	}
	public static Map textRegionCenterOffset(Map input) {
		return MapTransforms.inv15(input);
	}
	public static Map textRegionJustSlop(Map input) {
		return MapTransforms.inv9(input);
	}
	public static Map textLineLeftJust(Map input) {
		return MapTransforms.nifelse13(input);
	}
	public static Map textLineRightJust(Map input) {
		return MapTransforms.ltxx(input);
	}
	public static Map textLineCenterJust(Map input) {
		return MapTransforms.mrg(input);
	}
	public static Map textLineLRJust(Map input) {
		return MapTransforms.mrg2(input);
	}
	public static Map textRegionLeftJust(Map input) {
		return MapTransforms.inv16b(input);
	}
	public static Map textRegionRightJust(Map input) {
		return MapTransforms.ifcond2(input);
	}
	public static Map textRegionCenterJust(Map input) {
		return MapTransforms.nif26(input);
	}
	public static Map textRegionLRJust(Map input) {
		return MapTransforms.inv17(input);
	}
	public static Map textRegionIndentX(Map input) {
		return MapTransforms.inv18(input);
	}
	public static Map textRegionIndentation(Map input) {
		return MapTransforms.inv19(input);
	}
	public static Map textLineIndentOffset(Map input) {
		return MapTransforms.inv20(input);
	}
	public static Map textRegionIndented(Map input) {
		return MapTransforms.inv21(input);
	}
	public static Map textLineIndented(Map input) {
		return MapTransforms.nife(input);
	}
	/**
	 * The rp wrappers call RandomPointPlacer.fillRandom with a count fixed by the name: 3, 10, 25,
	 * 50, 100, 200 or 500.
	 */
	public static Map rp3(Map a) {return RandomPointPlacer.fillRandom(a,3);}
	public static Map rp10(Map a) {return RandomPointPlacer.fillRandom(a,10);}
	public static Map rp25(Map a) {return RandomPointPlacer.fillRandom(a,25);}
	public static Map rp50(Map a) {return RandomPointPlacer.fillRandom(a,50);}
	public static Map rp100(Map a) {return RandomPointPlacer.fillRandom(a,100);}
	public static Map rp200(Map a) {return RandomPointPlacer.fillRandom(a,200);}
	public static Map rp500(Map a) {return RandomPointPlacer.fillRandom(a,500);}

	/**
	 * Half of the larger map side, in integer division: a 640x480 map gives 640/2 = 320, and a
	 * 101x50 map gives 50 because the remainder is dropped. rll4 divides by 4 instead, so 640x480
	 * gives 160.
	 */
	public static int rll2(Map a) {return Math.max(a.width,a.height)/2;}
	public static int rll4(Map a) {return Math.max(a.width,a.height)/4;}
	/**
	 * The rl wrappers call scatterPoints with the count from the name and rll2(a) as the third
	 * argument. For example, rl20 on a 256x256 map passes (a, 20, 128).
	 */
	public static Map rl5(Map a) {return RandomPointPlacer.scatterPoints(a,5,rll2(a));}
	public static Map rl10(Map a){return RandomPointPlacer.scatterPoints(a,10,rll2(a));}
	public static Map rl15(Map a){return RandomPointPlacer.scatterPoints(a,15,rll2(a));}
	public static Map rl20(Map a){return RandomPointPlacer.scatterPoints(a,20,rll2(a));}
	public static Map rl25(Map a){return RandomPointPlacer.scatterPoints(a,25,rll2(a));}
	public static Map rl50(Map a){return RandomPointPlacer.scatterPoints(a,50,rll2(a));}
	public static Map rl100(Map a){return RandomPointPlacer.scatterPoints(a,100,rll2(a));}
	/**
	 * The rl1x wrappers call scatterPointsWithin with 1 as the third argument, and the rl0x
	 * wrappers below pass 0; count and rll2(a) are placed as in the rl form.
	 */
	public static Map rl1x5(Map a) {return RandomPointPlacer.scatterPointsWithin(a,5,1,rll2(a));}
	public static Map rl1x10(Map a){return RandomPointPlacer.scatterPointsWithin(a,10,1,rll2(a));}
	public static Map rl1x15(Map a){return RandomPointPlacer.scatterPointsWithin(a,15,1,rll2(a));}
	public static Map rl1x20(Map a){return RandomPointPlacer.scatterPointsWithin(a,20,1,rll2(a));}
	public static Map rl1x25(Map a){return RandomPointPlacer.scatterPointsWithin(a,25,1,rll2(a));}
	public static Map rl1x50(Map a){return RandomPointPlacer.scatterPointsWithin(a,50,1,rll2(a));}
	public static Map rl1x100(Map a){return RandomPointPlacer.scatterPointsWithin(a,100,1,rll2(a));}
	public static Map rl0x5(Map a) {return RandomPointPlacer.scatterPointsWithin(a,5,0,rll2(a));}
	public static Map rl0x10(Map a){return RandomPointPlacer.scatterPointsWithin(a,10,0,rll2(a));}
	public static Map rl0x15(Map a){return RandomPointPlacer.scatterPointsWithin(a,15,0,rll2(a));}
	public static Map rl0x20(Map a){return RandomPointPlacer.scatterPointsWithin(a,20,0,rll2(a));}
	public static Map rl0x25(Map a){return RandomPointPlacer.scatterPointsWithin(a,25,0,rll2(a));}
	public static Map rl0x50(Map a){return RandomPointPlacer.scatterPointsWithin(a,50,0,rll2(a));}
	public static Map rl0x100(Map a){return RandomPointPlacer.scatterPointsWithin(a,100,0,rll2(a));}
	/**
	 * Runs grid(a,50,50), which reaches MorphOps.erodeSquare, and then grow, which reaches
	 * Morphology.closeBySquare, on that result. The order matters, because grow sees the output of
	 * grid rather than a.
	 */
	public static Map grid50x50(Map a) {return grow(grid(a,50,50));}
	/**
	 * The rlg wrappers look up a map through map(a, name) on each call and pass it as the second
	 * argument to scatterPointsPair, followed by count, a flag of 0 for rlg0x or 1 for rlg1x, and
	 * rll2(a).
	 */
	public static Map rlg0x5(Map a) {return RandomPointPlacer.scatterPointsPair(a,map(a,decodeString("")),5,0,rll2(a));}
	public static Map rlg0x10(Map a){return RandomPointPlacer.scatterPointsPair(a,map(a,decodeString("")),10,0,rll2(a));}
	public static Map rlg0x15(Map a){return RandomPointPlacer.scatterPointsPair(a,map(a,decodeString("")),15,0,rll2(a));}
	public static Map rlg0x20(Map a){return RandomPointPlacer.scatterPointsPair(a,map(a,decodeString("")),20,0,rll2(a));}
	public static Map rlg0x25(Map a){return RandomPointPlacer.scatterPointsPair(a,map(a,decodeString("")),25,0,rll2(a));}
	public static Map rlg0x50(Map a){return RandomPointPlacer.scatterPointsPair(a,map(a,decodeString("")),50,0,rll2(a));}
	public static Map rlg0x100(Map a){return RandomPointPlacer.scatterPointsPair(a,map(a,decodeString("")),100,0,rll2(a));}
	public static Map rlg1x5(Map a) {return RandomPointPlacer.scatterPointsPair(a,map(a,decodeString("")),5,1,rll2(a));}
	public static Map rlg1x10(Map a){return RandomPointPlacer.scatterPointsPair(a,map(a,decodeString("")),10,1,rll2(a));}
	public static Map rlg1x15(Map a){return RandomPointPlacer.scatterPointsPair(a,map(a,decodeString("")),15,1,rll2(a));}
	public static Map rlg1x20(Map a){return RandomPointPlacer.scatterPointsPair(a,map(a,decodeString("")),20,1,rll2(a));}
	public static Map rlg1x25(Map a){return RandomPointPlacer.scatterPointsPair(a,map(a,decodeString("")),25,1,rll2(a));}
	public static Map rlg1x50(Map a){return RandomPointPlacer.scatterPointsPair(a,map(a,decodeString("")),50,1,rll2(a));}
	public static Map rlg1x100(Map a){return RandomPointPlacer.scatterPointsPair(a,map(a,decodeString("")),100,1,rll2(a));}
	/**
	 * The rla wrappers call scatterOr with the count, a second number and 0, and use rll4(a)
	 * rather than rll2(a). For example, rla20r15 on a 400x300 map passes (a, 20, 15, 0, 100).
	 */
	public static Map rla5r15(Map a) {return RandomPointPlacer.scatterOr(a,5,15,0,rll4(a));}
	public static Map rla10r15(Map a){return RandomPointPlacer.scatterOr(a,10,15,0,rll4(a));}
	public static Map rla15r15(Map a){return RandomPointPlacer.scatterOr(a,15,15,0,rll4(a));}
	public static Map rla20r15(Map a){return RandomPointPlacer.scatterOr(a,20,15,0,rll4(a));}
	public static Map rla25r15(Map a){return RandomPointPlacer.scatterOr(a,25,15,0,rll4(a));}
	public static Map rla50r15(Map a){return RandomPointPlacer.scatterOr(a,50,15,0,rll4(a));}
	public static Map rla100r15(Map a){return RandomPointPlacer.scatterOr(a,100,15,0,rll4(a));}
	/**
	 * This block repeats the rla pattern with 10 as the second number, and rla50r5 and rla100r5
	 * with 5.
	 */
	public static Map rla5r10(Map a) {return RandomPointPlacer.scatterOr(a,5,10,0,rll4(a));}
		public static Map rla10r10(Map a){return RandomPointPlacer.scatterOr(a,10,10,0,rll4(a));}
		public static Map rla15r10(Map a){return RandomPointPlacer.scatterOr(a,15,10,0,rll4(a));}
		public static Map rla20r10(Map a){return RandomPointPlacer.scatterOr(a,20,10,0,rll4(a));}
		public static Map rla25r10(Map a){return RandomPointPlacer.scatterOr(a,25,10,0,rll4(a));}
		public static Map rla30r10(Map a){return RandomPointPlacer.scatterOr(a,30,10,0,rll4(a));}
		public static Map rla50r10(Map a){return RandomPointPlacer.scatterOr(a,50,10,0,rll4(a));}
		public static Map rla50r5(Map a) {return RandomPointPlacer.scatterOr(a,50,5,0,rll4(a));}
		public static Map rla100r5(Map a){return RandomPointPlacer.scatterOr(a,100,5,0,rll4(a));}

		/**
		 * Passes Segmenter.origin and Segmenter.unit as the two fixed arguments and defaultLimit
		 * last; modes is forwarded unchanged.
		 */
		public static Map ullrPath(Map arg, String modes) { return Segmenter.segmentBetween(arg, modes, Segmenter.origin, Segmenter.unit ,defaultLimit); }
		/**
		 * Uses Segmenter.palette for both fixed arguments instead of origin and unit; otherwise
		 * the call matches ullrPath.
		 */
		public static Map randomPath(Map arg, String modes) { return Segmenter.segmentBetween(arg, modes, Segmenter.palette,Segmenter.palette,defaultLimit); }
		/**
		 * The named path wrappers pass a mode string from decodeString to ullrPath, so they share
		 * ullrPath's origin, unit and defaultLimit. randomPath(Map) also goes through ullrPath,
		 * not randomPath(Map,String).
		 */
		public static Map dfsPath(Map arg)  { return ullrPath(arg, decodeString("")); }
		public static Map bfsPath(Map arg)  { return ullrPath(arg, decodeString("")); }
		public static Map dfsnrPath(Map arg)  { return ullrPath(arg, decodeString("")); }
		public static Map bfsnrPath(Map arg)  { return ullrPath(arg, decodeString("")); }
		public static Map dfsncPath(Map arg)  { return ullrPath(arg, decodeString("")); }
		public static Map bfsncPath(Map arg)  { return ullrPath(arg, decodeString("")); }
		public static Map dfsndPath(Map arg)  { return ullrPath(arg, decodeString("")); }
		public static Map bfsndPath(Map arg)  { return ullrPath(arg, decodeString("")); }
		public static Map deepeningPath(Map arg)  { return ullrPath(arg, decodeString("")); }
		public static Map greedyPath(Map arg)  { return ullrPath(arg, decodeString("")); }
		public static Map uniformPath(Map arg)  { return ullrPath(arg, decodeString("")); }
		public static Map bandbPath(Map arg)  { return ullrPath(arg, decodeString("")); }
		public static Map treestarPath(Map arg)  { return ullrPath(arg, decodeString("")); }
		public static Map astarPath(Map arg)  { return ullrPath(arg, decodeString("")); }
		public static Map randomPath(Map arg)  { return ullrPath(arg, decodeString("")); }
		public static Map fimprovPath(Map arg)  { return ullrPath(arg, decodeString("")); }
		public static Map steepestPath(Map arg)  { return ullrPath(arg, decodeString("")); }
		public static Map annealPath(Map arg)  { return ullrPath(arg, decodeString("")); }
		public static Map restart1Path(Map arg)  { return ullrPath(arg, decodeString("")); }
		public static Map restart2Path(Map arg)  { return ullrPath(arg, decodeString("")); }
		/**
		 * The sd wrappers call mergeLabels(a, k, rll2(a), n, 5, 0). For example, sd3lns200pts on a
		 * 256x256 map passes (a, 3, 128, 200, 5, 0); the sd0 forms use k = 0 with n from 4 to 100.
		 */
		public static Map sd0lns4pts(Map a) {return Segmenter.mergeLabels(a,0,rll2(a),4,5,0);}
		public static Map sd0lns10pts(Map a) {return Segmenter.mergeLabels(a,0,rll2(a),10,5,0);}
			/**
			 * Builds its result with Segmenter.blankCanvas(10, 256, 256); the size passed is fixed
			 * at 256 by 256.
			 */
			public static Map sd0lns10pts1(Map a) {return Segmenter.blankCanvas(10, 256, 256);}
		public static Map sd0lns15pts(Map a) {return Segmenter.mergeLabels(a,0,rll2(a),15,5,0);}
		public static Map sd0lns20pts(Map a) {return Segmenter.mergeLabels(a,0,rll2(a),20,5,0);}
		public static Map sd0lns25pts(Map a) {return Segmenter.mergeLabels(a,0,rll2(a),25,5,0);}
		public static Map sd0lns50pts(Map a) {return Segmenter.mergeLabels(a,0,rll2(a),50,5,0);}
		public static Map sd0lns100pts(Map a) {return Segmenter.mergeLabels(a,0,rll2(a),100,5,0);}
		public static Map sd3lns200pts(Map a) {return Segmenter.mergeLabels(a,3,rll2(a),200,5,0);}
		public static Map sd5lns400pts(Map a) {return Segmenter.mergeLabels(a,5,rll2(a),400,5,0);}
		/**
		 * The colorGraph wrappers pass a mode string and two ints: segmentPaths receives (4,1),
		 * (5,1) or (4,4), and the LS forms call segmentFirst with (4,1) or (4,4).
		 */
		public static Map colorGraph4(Map arg)  { return Segmenter.segmentPaths(arg,decodeString(""), 4 ,1);}
		public static Map colorGraph4bt(Map arg)  { return Segmenter.segmentPaths(arg,decodeString(""), 4 ,1);}
		public static Map colorGraph5(Map arg)  { return Segmenter.segmentPaths(arg,decodeString(""), 5 ,1);}
		public static Map colorGraph4x4(Map arg)  { return Segmenter.segmentPaths(arg,decodeString(""), 4 ,4);}
		public static Map colorGraph4LS(Map arg)  { return Segmenter.segmentFirst(arg,decodeString(""), 4 ,1);}
		public static Map colorGraph4x4LS(Map arg)  { return Segmenter.segmentFirst(arg,decodeString(""), 4 ,4);}
			/**
			 * The fuzzy family calls segment2 with ColorModel2.FUZZY and differs only in the count
			 * (3 or 4) and the two GraphLayout constants; for example, fuzzyColorPref0 swaps
			 * UNIFORM_WEIGHTS for LIGHT_WEIGHTS.
			 */
			public static Map fuzzyColor(Map arg)  { return Segmenter.segment2(arg,decodeString(""), 4 ,ColorLabelSet.DEFAULT, ColorModel2.FUZZY,GraphLayout.UNIFORM_WEIGHTS,GraphLayout.TENTH_DIAGONAL_WEIGHTS);}
			public static Map fuzzy3Color(Map arg)  { return Segmenter.segment2(arg,decodeString(""), 3 ,ColorLabelSet.DEFAULT, ColorModel2.FUZZY,GraphLayout.UNIFORM_WEIGHTS,GraphLayout.TENTH_DIAGONAL_WEIGHTS);}
			public static Map fuzzy3ColorMixed(Map arg)  { return Segmenter.segment2(arg,decodeString(""), 3 ,ColorLabelSet.DEFAULT, ColorModel2.FUZZY,GraphLayout.UNIFORM_WEIGHTS,GraphLayout.LINEAR_TENTH_DISTANCES);}
			public static Map fuzzyColorPref0(Map arg)  { return Segmenter.segment2(arg,decodeString(""), 4 ,ColorLabelSet.DEFAULT, ColorModel2.FUZZY,GraphLayout.LIGHT_WEIGHTS,GraphLayout.TENTH_DIAGONAL_WEIGHTS);}
			public static Map fuzzyColorPrefN(Map arg)  { return Segmenter.segment2(arg,decodeString(""), 4 ,ColorLabelSet.DEFAULT, ColorModel2.FUZZY,GraphLayout.DARK_WEIGHTS,GraphLayout.TENTH_DIAGONAL_WEIGHTS);}
			public static Map fuzzyColorPref01(Map arg)  { return Segmenter.segment2(arg,decodeString(""), 4 ,ColorLabelSet.DEFAULT, ColorModel2.FUZZY,GraphLayout.UNIFORM_WEIGHTS,GraphLayout.HALF_WEIGHTS);}
			public static Map fuzzyColorPref0N(Map arg)  { return Segmenter.segment2(arg,decodeString(""), 4 ,ColorLabelSet.DEFAULT, ColorModel2.FUZZY,GraphLayout.UNIFORM_WEIGHTS,GraphLayout.MIXED_HALF_WEIGHTS);}
			public static Map fuzzyColorMixed(Map arg)  { return Segmenter.segment2(arg,decodeString(""), 4 ,ColorLabelSet.DEFAULT, ColorModel2.FUZZY,GraphLayout.UNIFORM_WEIGHTS,GraphLayout.LINEAR_TENTH_DISTANCES);}
		/**
		 * The prob family mirrors the fuzzy one with ColorModel2.PROBABILISTIC; probColorHard uses
		 * ZERO_DIAGONAL_WEIGHTS as the last argument, where probColorSoft uses
		 * TENTH_DIAGONAL_WEIGHTS.
		 */
		public static Map probColor(Map arg)  { return Segmenter.segment2(arg,decodeString(""), 4 ,ColorLabelSet.DEFAULT, ColorModel2.PROBABILISTIC, GraphLayout.UNIFORM_WEIGHTS,GraphLayout.TENTH_DIAGONAL_WEIGHTS);}
			public static Map prob3Color(Map arg)  { return Segmenter.segment2(arg,decodeString(""), 3 ,ColorLabelSet.DEFAULT, ColorModel2.PROBABILISTIC, GraphLayout.UNIFORM_WEIGHTS,GraphLayout.TENTH_DIAGONAL_WEIGHTS);}
			public static Map probColorPref0(Map arg)  { return Segmenter.segment2(arg,decodeString(""), 4 ,ColorLabelSet.DEFAULT, ColorModel2.PROBABILISTIC, GraphLayout.LIGHT_WEIGHTS,GraphLayout.TENTH_DIAGONAL_WEIGHTS);}
			public static Map probColorPrefN(Map arg)  { return Segmenter.segment2(arg,decodeString(""), 4 ,ColorLabelSet.DEFAULT, ColorModel2.PROBABILISTIC, GraphLayout.DARK_WEIGHTS,GraphLayout.TENTH_DIAGONAL_WEIGHTS);}
			public static Map probColorPref01(Map arg)  { return Segmenter.segment2(arg,decodeString(""), 4 ,ColorLabelSet.DEFAULT, ColorModel2.PROBABILISTIC, GraphLayout.UNIFORM_WEIGHTS,GraphLayout.HALF_WEIGHTS);}
			public static Map probColorPref0N(Map arg)  { return Segmenter.segment2(arg,decodeString(""), 4 ,ColorLabelSet.DEFAULT, ColorModel2.PROBABILISTIC, GraphLayout.UNIFORM_WEIGHTS, GraphLayout.MIXED_HALF_WEIGHTS);}
			public static Map probColorHard(Map arg)  { return Segmenter.segment2(arg,decodeString(""), 4 ,ColorLabelSet.DEFAULT, ColorModel2.PROBABILISTIC, GraphLayout.UNIFORM_WEIGHTS, GraphLayout.ZERO_DIAGONAL_WEIGHTS);}
			public static Map probColorSoft(Map arg)  { return Segmenter.segment2(arg,decodeString(""), 4 ,ColorLabelSet.DEFAULT, ColorModel2.PROBABILISTIC, GraphLayout.UNIFORM_WEIGHTS,GraphLayout.TENTH_DIAGONAL_WEIGHTS);}
			public static Map probColorMixed(Map arg) {  return Segmenter.segment2(arg,decodeString(""), 4, ColorLabelSet.DEFAULT, ColorModel2.PROBABILISTIC, GraphLayout.UNIFORM_WEIGHTS, GraphLayout.LINEAR_TENTH_DISTANCES); }
				// XOR-decodes an obfuscated string constant with a 5-byte repeating key
				private static String decodeString(String s) {
				    // toCharArray returns a new array, so s itself is never changed. Each char is
				    // XORed with decodeKey(i) and cast back to char, so the output has the same
				    // length as the input. XOR is its own inverse, so running decodeString on its
				    // own output gives back the original text.
				    char[] c = s.toCharArray();
				    // The key depends only on the position i and not on neighbouring characters,
				    // so editing one character of the input changes only that character of the
				    // output.
				    for (int i = 0, n = c.length; i < n; i++) {
				        c[i] = (char) (c[i] ^ decodeKey(i));
				    }
				    return new String(c);
				}
				/**
				 * The key cycles with period five: position i uses case i % 5, so positions 0, 5
				 * and 10 share the first constant and position 7 falls in case 2. Java's % keeps
				 * the sign of the dividend, so -1 would give -1 and land in default; decodeString
				 * only passes indices from 0 upward.
				 */
				private static int decodeKey(int index) {
				    switch (index % 5) {
				        case 0: return 0x06;
				        case 1: return 0x12;
				        case 2: return 0x26;
				        case 3: return 0x17;
				        default: return 0x4E;
				    }
				}
}
