/*
 * Filters that build a new Map from a Map or from the first two maps of a LabelledMapSet by
 * chaining Ops primitives: median smoothing, quantization, Sobel edges, thresholds and blob or
 * border extraction. The LabelledMapSet variants read index 0 and index 1, reading index 1 twice,
 * so each produced set holds exactly three maps. mergeTwo and mergeThree run a fixed pipeline
 * (valley256, mem, OR, mem, borderExtractor, largeBlobExtractor), so that order decides the
 * result. Every string argument passes through decryptString first.
 */
package Maps;

public class MapFilters2 extends Ops {

   /**
    * Upper cap that sendSumMin applies to each summed value.
    */
   static int limit = 250;

   /** median3x3 applied r times, at least once */
   public static Map medianRepeated(Map map,int r)    {
      // The first pass runs unconditionally, so r of 0 or 1 still gives one pass, and r = 3 gives
      // three passes in total.
      Map rv = Ops.median3x3(map);
      int c1 = r;
      for(int i = 1;i < c1;i++)
         rv = Ops.median3x3(rv);
      return rv;
      }

   public static Map identity(Map map)   {
      return map;
      }


   public static Map map_index_quantization(Map map)   {
      // Values and scale are both divided by 8, so a map with scale 256 comes back with scale 32
      // and keeps its values within range.
      return Ops.div(map,8).withScale(map.scale/8);
      }

   /** return map quantized by factor of 16 */
   public static Map map_index_quantization2(Map map)   {
      return Ops.div(map,16).withScale(map.scale/16);
      }


   public static Map _map3x3Median(Map map)   {
      // A single 3x3 median pass, while map3x3Median(Map) below runs two.
      return Ops.median3x3(map);
      }

   public static Map map3x3Median(Map map)   {
      Map rv = Ops.median3x3(map);
      rv = Ops.median3x3(rv);
      return rv;
      }

   public static Map _mapMedian5_(Map map)   {
      return medianRepeated(map,5);
      }


   public static Map mapMedian5(Map map)   {
      return Ops.median(map,5);
      }

   public static Map mapSobel(Map map)   {
      // The Sobel response is normalized against its own global maximum with 100 as the target
      // argument, so the result does not depend on the input's contrast.
      Map rv = Ops.sobel3x3(map);
      rv = Ops.normalize(rv,Ops.gmax(rv),100);
      return rv;
      }

   public static Map mapSobelMask(Map map)   {
      Map rv = Ops.map(map,decryptString(""));
      // Only values above 10 in the mapped result survive into the mask.
      return Ops.gt(rv,10);
      }

   public static Map _identity(Map map)   {
      return map;
      }

   /** quantize map 0 and map 1 (taken twice) by 8 into a new LabelledMapSet */
   public static Map mapQuantize1(LabelledMapSet set) {
      Map rv = set.get(0);
      Map rv2 = set.get(1);
      Map rv3 = set.get(1);
      Map b[] = new Map[] {
              Ops.div(rv,8).withScale(rv.scale/8),
              Ops.div(rv2,8).withScale(rv2.scale/8),
              Ops.div(rv3,8).withScale(rv3.scale/8)
              };
      return new LabelledMapSet(set,decryptString(""),b);
      }

   /** quantize map 0 and map 1 (taken twice) by 16 into a new LabelledMapSet */
   public static Map mapQuantize2(LabelledMapSet set) {
      Map rv = set.get(0);
      Map rv2 = set.get(1);
      Map rv3 = set.get(1);
      Map b[] = new Map[] {
              Ops.div(rv,16).withScale(rv.scale/16),
              Ops.div(rv2,16).withScale(rv2.scale/16),
              Ops.div(rv3,16).withScale(rv3.scale/16)
              };
      return new LabelledMapSet(set,decryptString(""),b);
      }

   /** 3x3 median of map 0 and map 1 (taken twice) into a new LabelledMapSet */
   public static Map map3x3Median(LabelledMapSet set) {
      Map rv = set.get(0);
      Map rv2 = set.get(1);
      Map rv3 = set.get(1);
      Map b[] = new Map[] {
              Ops.median3x3(rv),
              Ops.median3x3(rv2),
              Ops.median3x3(rv3)
              };
      return new LabelledMapSet(set,decryptString(""),b);
      }

   /** 5x5 median of map 0 and map 1 (taken twice) into a new LabelledMapSet */
   public static Map _mapMedian5(LabelledMapSet set) {
      Map rv = set.get(0);
      Map rv2 = set.get(1);
      Map rv3 = set.get(1);
      Map b[] = new Map[] {
              Ops.median(rv,5),
              Ops.median(rv2,5),
              Ops.median(rv3,5)
              };
      // The new set is built from the source set, a label string and the three filtered maps,
      // matching the other set filters.
      return new LabelledMapSet(set,decryptString(""),b);
      }

   /** sobel of map 0 and map 1 (taken twice) into a new LabelledMapSet */
   public static Map mapSobel(LabelledMapSet set) {
      Map rv = set.get(0);
      Map rv2 = set.get(1);
      Map rv3 = set.get(1);
      Map b[] = new Map[] {
              Ops.sobel3x3(rv),
              Ops.sobel3x3(rv2),
              Ops.sobel3x3(rv3)
              };
      return new LabelledMapSet(set,decryptString(""),b);
      }

   public static Map borderExtractor(Map map) {
      // Inverts the map, then compares it with a copy shifted vertically by one step, with the
      // constant-0 map as the second argument to translatev.
      Map rv = Ops.not(map);
      Map b = Ops.translatev(rv, Ops.C(map,0), 0,1);
      // Keeps inverted pixels whose shifted counterpart is clear, which are the pixels on a
      // vertical boundary of the inverted region.
      Map rv3 = Ops.and(rv,Ops.not(b));
      rv3 = Ops.projectv(rv3,0,0);
      // The projection is gated back onto the inverted map, so no value appears outside it.
      return Ops.gate(rv3,rv);
      }

   public static Map largeBlobExtractor(Map map) {
      // Labels the connected components, then sums a constant 1 over each label; the later
      // lt(lc2,20) check treats that per-label sum as a size.
      Map lc = Ops.labelcc(map);
      Map lc2 = Ops.accumSum(Ops.C(lc,1),lc);
      Map map2 = Ops.swap(map,lc);
      Map lc4 = Ops.swap(lc2,lc);
      // Marks pixels whose swapped label value equals the per-label accumMax and whose swapped
      // value differs from the original.
      Map rv = Ops.and(Ops.eq(lc4,Ops.accumMax(lc4,lc)),Ops.neq(map2,map));
      Map lc3 = Ops.lt(lc2,20);
      Map map3 = Ops.labelcc(lc3);
      // Pixels whose per-label sum is below 20 take the accumMax of the gated values over the
      // relabelled small areas, and all other pixels keep their original value.
      Map rv2 = Ops.ifelse(lc3,Ops.accumMax(Ops.gate(map2,rv),map3),map);
      return rv2;
      }

   /** merge maps 0 and 1 of the LabelledMapSet */
   public static Map combineTwo(LabelledMapSet set) {
      return mergeTwo(set.get(0),set.get(1));
      }

   /** merge map 0 with map 1 (taken twice) of the LabelledMapSet */
   public static Map combineThree(LabelledMapSet set) {
      // Map 1 is passed twice, so mergeThree ORs the map-1 contribution in twice.
      return mergeThree(set.get(0),set.get(1),set.get(1));
      }

   /** map twice, then keep large blobs */
   public static Map mapDoubleClean(Map map) {
      Map rv = Ops.map(map,decryptString(""));
      rv = Ops.map(rv,decryptString(""));
      // Two successive Ops.map passes run before the blob step, so the second mapping sees the
      // output of the first.
      return largeBlobExtractor(rv);
      }

   public static Map mergeTwo(Map map1,Map map2)  {
      // Each input goes through valley256 and mem separately before they are combined, so both
      // masks are built the same way before the OR.
      Map rv = Ops.valley256(map1);
      Map rv2 = Ops.valley256(map2);
      rv = Ops.mem(rv,decryptString(""));
      rv2 = Ops.mem(rv2,decryptString(""));
      rv = Ops.or(rv,rv2);
      rv = Ops.mem(rv,decryptString(""));
      // Border extraction comes after the combined mem step and before blob extraction; moving it
      // would change which pixels count as borders.
      rv = Ops.mem(borderExtractor(rv),decryptString(""));
      rv = largeBlobExtractor(rv);
      return rv;
      }

   public static Map mergeThree(Map map1,Map map2,Map map3)  {
      Map rv = Ops.valley256(map1);
      Map rv2 = Ops.valley256(map2);
      Map rv3 = Ops.valley256(map3);
      rv = Ops.mem(rv,decryptString(""));
      rv2 = Ops.mem(rv2,decryptString(""));
      rv3 = Ops.mem(rv3,decryptString(""));
      rv = Ops.mem(Ops.or(Ops.or(rv,rv2),rv3),decryptString(""));
      rv = Ops.mem(borderExtractor(rv),decryptString(""));
      rv = largeBlobExtractor(rv);
      return rv;
      }

   /** label the regions between tesselation lines and fetch values into them */
   public static Map tesselationFetch(Map map) {
      // Tessellates a mapped copy of the input, then inverts it so the regions between lines, not
      // the lines themselves, get connected-component labels.
      Map rv = Ops.tesselation(Ops.map(map,decryptString("")));
      rv = Ops.not(rv);
      rv = Ops.labelcc(rv);
      rv = Ops.mem(rv,decryptString(""));
      // Each labelled region fetches its values from a second mapped copy of the input.
      return Ops.fetch(rv,Ops.map(map,decryptString("")));
      }

   /** map the input, then threshold it with adaptiveThreshold */
   public static Map thresholdClean(Map map) {
      Map rv = Ops.map(map,decryptString(""));
      return adaptiveThreshold(rv);
      }

   /** threshold at half the max, then the remaining pixels at half of their own max */
   public static Map adaptiveThreshold(Map map) {
      double dt = .5;
      // The cast truncates, so a maximum of 201 gives a first cut of values above 100.
      Map threshold1 = Ops.gt(map,(int)(Ops.gmax(map)*dt));
      Map rest = Ops.not(threshold1);
      Map below = Ops.gate(map,rest);
      // The second cut uses the maximum over the remaining pixels only; if that maximum is 80, the
      // remaining pixels above 40 join the first cut.
      return Ops.or(threshold1, Ops.gt(below,(int)(Ops.gmax(below,rest)*dt)));
      }

   static Map addWeighted(Map map,Map map2)  {
      // Adds map2 scaled by the map's width, so with width 640 a pixel valued 5 in map and 2 in
      // map2 becomes 5 + 2*640 = 1285.
      return Ops.add(map,Ops.mul(map2,Ops.C(map,map.width)));
      }

   public static Map doubleMapAdd(Map map)  {
      return addWeighted(Ops.map(map,decryptString("")),Ops.map(map,decryptString("")));
      }

   public static Map sendSumMin(Map map)  {
      Map rv = Ops.C(map,1);
      rv = Ops.sendSum(rv,Ops.map(map,decryptString("")));
      // Sums a constant 1 into the mapped targets, then caps each value at limit, so any count
      // above 250 reads as 250.
      return Ops.min(rv,Ops.C(map,limit));
      }

   public static Map hueCombine(LabelledMapSet map)  {
      Map rv = map.get(0);
      Map cor = map.get(1);
      // Passes the scales of both maps so hsvX can interpret each input in its own range.
      return Ops.hsvX(rv,cor,rv.scale,cor.scale);
      }


   public static Map valueCombine(LabelledMapSet map)  {
      Map rv = map.get(0);
      Map cor = map.get(1);
      return Ops.hsvY(rv,cor,rv.scale,cor.scale);
      }

   public static Map midThreshold(Map m) {
      int gma = Ops.gmax(m);
      int gmi = Ops.gmin(m);
      // With minimum 10 and maximum 90, this keeps the pixels below 50.
      return Ops.lt(m,(gmi + gma) / 2);
      }

   public static Map threeQuarterThreshold(Map m) {
      int gma = Ops.gmax(m);
      int gmi = Ops.gmin(m);
      // With minimum 10 and maximum 90, the cut is 3*80/4 + 10 = 70; integer division truncates,
      // so a range of 5 gives 3*5/4 = 3.
      return Ops.lt(m,(3 * (gma - gmi) / 4) + gmi);
      }

   public static Map sevenEighthsThreshold(Map m) {
      int gma = Ops.gmax(m);
      int gmi = Ops.gmin(m);
      // With minimum 10 and maximum 90, the cut is 7*80/8 + 10 = 80.
      return Ops.lt(m,(7 * (gma - gmi) / 8) + gmi);
      }


   /**
    * XORs each character with one of five keys chosen by position modulo 5, so the sixth character
    * reuses the first key; XOR undoes itself, so applying it twice returns the input.
    */
   private static String decryptString(String s) {
        char[] chars = s.toCharArray();
        int key = 0;
        for (int i = 0; i < chars.length; i++) {
            switch(i % 5) {
                case 0:
                    key = 16;
                    break;
                case 1:
                    key = 79;
                    break;
                case 2:
                    key = 53;
                    break;
                case 3:
                    key = 26;
                    break;
                default:
                    key = 13;
                    break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }
        return new String(chars);
    }

}
