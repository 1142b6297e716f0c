/*
 * Builds a region graph from a labelled Map and runs named segmentation or routing algorithms over
 * it, attaching the outcome to a copy of the map. regionsOf turns the map into GridCell regions
 * with neighbour links through buildRegions and caches them in map.lastPath, so later calls reuse
 * that graph. segmentRepeated times a graph algorithm and keeps the fastest run, while
 * segmentPaths and segmentFirst collect routes until the factory returns null or maxResults is
 * reached, registering later routes under numbered names. segmentBetween routes between two chosen
 * cells and stores the chain as paired from/to lists.
 */
package Maps;

import java.util.Vector;
import app.codec.ImageUtils;
import app.codec.IntVector;
import app.graph.DistanceMetric;
import app.graph.GraphLayout;
import app.graph.Registry;
import app.graph.RegionCallback;
import app.graph.SegmentResult;
import routing.AltHopRouter;
import routing.HopRouter;
import routing.Link2;
import routing.NodeSource;
import routing.RouteRegistry;

public class Segmenter extends Ops {

   static String label = decryptString("");
   static int maxIter = 10;
   static int neighbourCount = 4;
   static int threshold = 50;
   static int depth = 4;

   /**
    * Six symmetric 4x4 tables with 0.1 on the diagonal; each table lowers one more off-diagonal
    * pair below 1.
    */
   public static final double similarity[][][] = {
      new double[][] { {.1,1,1,1},{1,.1,1,1},{1,1,.1,1},{1,1,1,.1} },
      new double[][] { {.1,.4,1,1},{.4,.1,1,1},{1,1,.1,1},{1,1,1,.1} },
      new double[][] { {.1,.4,.6,1},{.4,.1,1,1},{.6,1,.1,1},{1,1,1,.1} },
      new double[][] { {.1,.4,.6,.8},{.4,.1,1,1},{.6,1,.1,1},{.8,1,1,.1} },
      new double[][] { {.1,.4,.6,.8},{.4,.1,.5,1},{.6,.5,.1,1},{.8,1,1,.1} },
      new double[][] { {.1,.4,.6,.8},{.4,.1,.5,.7},{.6,.5,.1,1},{.8,.7,1,.1} }
      };

   /**
    * Uses the same off-diagonal values as similarity, but with a zero diagonal.
    */
   public static final double dissimilarity[][][] = {
      new double[][] { {0,1,1,1},{1,0,1,1},{1,1,0,1},{1,1,1,0} },
      new double[][] { {0,.4,1,1},{.4,0,1,1},{1,1,0,1},{1,1,1,0} },
      new double[][] { {0,.4,.6,1},{.4,0,1,1},{.6,1,0,1},{1,1,1,0} },
      new double[][] { {0,.4,.6,.8},{.4,0,1,1},{.6,1,0,1},{.8,1,1,0} },
      new double[][] { {0,.4,.6,.8},{.4,0,.5,1},{.6,.5,0,1},{.8,1,1,0} },
      new double[][] { {0,.4,.6,.8},{.4,0,.5,.7},{.6,.5,0,1},{.8,.7,1,0} }
      };

   /**
    * Four tables, each lowering one more diagonal entry, to 0.09, 0.08 and then 0.07.
    */
   public static final double perLabelWeights[][][] = {
      { {.1,1,1,1},{1,.1,1,1},{1,1,.1,1},{1,1,1,.1} },
      { {.1,1,1,1},{1,.09,1,1},{1,1,.1,1},{1,1,1,.1} },
      { {.1,1,1,1},{1,.09,1,1},{1,1,.08,1},{1,1,1,.1} },
      { {.1,1,1,1},{1,.09,1,1},{1,1,.08,1},{1,1,1,.07} }
      };

   /**
    * Five tables, each turning one more diagonal entry from 0 to 0.1, until the last has 0.1 on
    * all four.
    */
   public static final double mixedWeights[][][] = {
      { {0,1,1,1},{1,0,1,1},{1,1,0,1},{1,1,1,0} },
      { {.1,1,1,1},{1,0,1,1},{1,1,0,1},{1,1,1,0} },
      { {.1,1,1,1},{1,.1,1,1},{1,1,0,1},{1,1,1,0} },
      { {.1,1,1,1},{1,.1,1,1},{1,1,.1,1},{1,1,1,0} },
      { {.1,1,1,1},{1,.1,1,1},{1,1,.1,1},{1,1,1,.1} }
      };

   public static FirstChooser palette = new FirstChooser();
   public static NearestChooser origin = new NearestChooser(0,0);
   public static NearestChooser unit = new NearestChooser(1,1);


   /** shorthand for segmentRepeated with a single placement */
   public static Map segment2(Map map,String algo,int cRate,DistanceMetric dm,RegionCallback ec,double cor[],double dis[][])   {
      return segmentRepeated(map,algo,cRate,1,dm,ec,1,cor,dis,true,false);
      }


   public static Map segmentRepeated(Map map,String algo,int cRate,int repeatFactor,DistanceMetric dm,RegionCallback ec,int placements,double cor[],double dis[][],boolean useCorners,boolean cornersShouldBeDistant)  {
      Vector<GridCell> regions = regionsOf(map);
      // bestCost starts at MAX_VALUE, so the first non-null run with a smaller cost always becomes
      // best.
      int bestCost = Integer.MAX_VALUE;
      Map best = null;
      // Runs twice, each time with a fresh GraphLayout; repeatFactor plays no part in this loop.
      for(int i1 = 0; i1 < 2; i1++)   {
         GraphLayout g = new GraphLayout(regions,cRate,dm,ec,placements,cor,dis, useCorners,cornersShouldBeDistant);
         ImageUtils.pushLapTime();
         SegmentResult rslt2 = Registry.invokeFactory(algo,g);
         // The cost of a run is the elapsed time measured around the factory call.
         int aCost = ImageUtils.popElapsed(1);
         if(rslt2 == null)  {
            // Setting bestCost to the cost of a null run makes the following aCost < bestCost test
            // fail, so a null result is never kept as best.
            bestCost = aCost;
            if(Ops.counter == 0)
               break;   
         }
         if(aCost < bestCost)   {
            best = Ops.plusp(map);
            best.lastPath = map.lastPath;
            // kind records the winning cost alongside the distances computed from that result.
            best.indexMap = g.computeDistances(rslt2);
            best.kind = aCost;
            }
         }
      if(best == null)  {
         DebugLog.log(new StringBuffer(decryptString("")).append(algo).toString());
         best = Ops.plusp(map);
         best.lastPath = map.lastPath;
         // If no run was kept, a frozen copy is returned with kind set to the last recorded cost.
         best.frozen = true;
         best.kind = bestCost;
         }
      return best;
      }

   public static Map segmentPaths(Map map,String algo,int cRate,int maxResults)  {
      Map rv = null;
      Vector<GridCell> regions = regionsOf(map);
      AltHopRouter w1 = new AltHopRouter(regions,cRate);
      Link2 p1 = null;
      Map best = null;
      // Calls the factory until it returns null; each call produces a new route from the same
      // router.
      for(int i1 = 0; (p1 = RouteRegistry.invokeFactory(algo,w1)) != null;)  {
         rv = Ops.plusp(map);
         rv.lastPath = map.lastPath;
         rv.indexMap = w1.extractWeights(p1);
         if(i1 == 0) best = rv;
         // later results are registered under a numbered name
         if(i1 != 0 || Ops.counter != 0)
            Ops.enmap(map,rv,new StringBuffer(decryptString("")).append(i1).toString());
         // With maxResults of 0 or 1 the loop stops after the first result, so only that result is
         // built.
         if(++i1 >= maxResults) break;
         }
      if(best == null)  {
         DebugLog.log(new StringBuffer(decryptString("")).append(algo).toString());
         best = Ops.plusp(map);
         best.lastPath = map.lastPath;
         best.frozen = true;
         }
      return best;
      }

   public static Map segmentFirst(Map map,String algo,int cRate,int maxResults)  {
      Map rv = null;
      Vector<GridCell> regions = regionsOf(map);
      HopRouter w1 = new HopRouter(regions,cRate);
      Link2 p1 = null;
      Map best = null;
      for(int i1 = 0; (p1 = RouteRegistry.invokeFactory(algo,w1)) != null;)  {
         rv = Ops.plusp(map);
         rv.lastPath = map.lastPath;
         rv.indexMap = w1.extractWeights(p1);
         if(i1 == 0) best = rv;
         // later results are registered under a numbered name
         if(i1 != 0 || Ops.counter != 0)
            Ops.enmap(map,rv,new StringBuffer(decryptString("")).append(i1).toString());
         if(++i1 >= maxResults) break;
         }
      // Unlike segmentPaths, the fallback here neither logs nor freezes the copy nor copies
      // lastPath.
      if(best == null)
         best = Ops.plusp(map);
      return best;
      }

   public static Map segmentBetween(Map map,String algo,Chooser from,Chooser to,int cRate)   {
      Vector<GridCell> regions = regionsOf(map);
      GridCell f = from.pick(map,regions);
      GridCell t = to.pick(map,regions);
      NodeSource w1 = new NodeSource(f,t,cRate);
      Link2 p1 = null;
      Link2 p2 = null;
      p1 = RouteRegistry.invokeFactory(algo,w1);
      Vector<Link2> ll = RouteRegistry.chainOf(p1);
      Vector<GridCell> v1 = new Vector<>();
      Vector<GridCell> v2 = new Vector<>();
      GridCell node;
      Map best = null;
      // Walks the chain from its last link to its first, so both lists come out in reverse chain
      // order.
      for(int i1 = ll.size() - 1; i1 >= 0;)  {
         p2 = ll.elementAt(i1);
         v1.addElement(node = w1.getNode(p2));
         // A link without a parent pairs its node with itself, so fromList and toList always keep
         // equal length and index i pairs the two ends of a link.
         v2.addElement(p2.parent != null ? w1.getNode(p2.parent) : node);
         i1--;
         }
      best = Ops.plusp(map);
      best.fromList = v2;
      best.toList = v1;
      best.lastPath = map.lastPath;
      best.leftBounds = f;
      best.rightBounds = t;
      return best;
      }

   /** label cells of the grown second fill 1, cells of the grown scatter 2, the rest 0 */
   public static Map mergeLabels(Map map,int rand,int dist,int min,int imax, int lpass) {
      Map rv = Ops.grow(RandomPointPlacer.scatterPointsWithin(map,rand,lpass,dist));
      // The outer test runs first, so a pixel in both grown masks is labelled 1, not 2.
      return Ops.ifelse(Ops.grow(RandomPointPlacer.fillRandomLessThan(rv,imax,min)),1,Ops.ifelse(rv,2,0));
      }

   /** fresh w x h map passed through fillRandom and grown */
   public static Map blankCanvas(int max,int w,int h)   {
      ImageMap im = new ImageMap(w,h);
      return Ops.grow(RandomPointPlacer.fillRandom(new Map(im,decryptString("")),max));
      }
   
   public static Vector<GridCell> regionsOf(Map map)  {
      // Returns the cached regions when present, so the graph is built only once per map and later
      // changes to the map do not rebuild it.
      if(map.lastPath != null) return map.lastPath;
      Map mask = Ops.plusp(map);
      Map m0 = Ops.eq(map,1);
      Map m1 = Ops.eq(map,2);
      Map m2_1 = Ops.figcc(mask); 
      Map m3_1 = Ops.read(m2_1);
      Map m3_3 = Ops.swap(m3_1);
      Map m3_2 = Ops.edge(Ops.read(m1,Ops.link(mask)));
      Map m1_1 = Ops.zindex1d(mask);
      Map m3_4 = Ops.accumMax(m1_1,m2_1);
      // Keeps the pixels whose zindex1d value equals the accumMax over their figcc label, then
      // gate restricts them to pixels equal to 1 in the input.
      m3_4 = Ops.eq(m3_4,m1_1);
      m3_4 = Ops.gate(m3_4,m0);
      Vector<GridCell> rv = buildRegions(m3_4,m2_1,m3_1,m3_3,m3_2,m1_1);
      // Stores the result on the map so later segment calls reuse it.
      map.lastPath = rv;
      return rv;
      }

   // one cell per region, each linked to the regions it borders
   public static Vector<GridCell> buildRegions(Map normal,Map regions,Map rows,Map cols,Map edge,Map points)  {
      int i1;
      int c;
      int lim;
      GridCell rs2 = null;
      int c1, c2;
      IntVector v1;
      // The array is sized by the largest label + 1, so labels serve directly as indices.
      int nc = Ops.gmax(regions) + 1;
      GridCell[] cells = new GridCell[nc];
      int ac1[] = normal.firstRow().toIntArray();
      int ac2[] = regions.firstRow().toIntArray();
      int r1[] = rows.firstRow().toIntArray();
      int r2[] = cols.firstRow().toIntArray();
      int r3[] = edge.firstRow().toIntArray();
      points.firstRow().toIntArray();
      IntVector[] iv = null;
      lim = ac1.length;
      // Each nonzero pixel of normal creates the cell for its region label, recording its position
      // and the map size.
      for(i1 = 0;i1 < lim;i1++)   {
         c = ac1[i1];
         c1 = ac2[i1];
         if(c != 0)
            cells[c1] = new GridCell(i1,c1,normal.width,normal.height);
         }
      lim = ac1.length;
      iv = new IntVector[nc];
      for(i1 = 0;i1 < lim;i1++)   {
         c1 = r1[i1];
         c2 = r2[i1];
         c = r3[i1];
         // A pair is recorded only where the edge value is 0 and the column value is nonzero, and
         // IntVector.indexOf skips duplicates.
         if(c == 0 && c2 != 0)   {
            v1 = iv[c1];
            if(v1 == null)    {
               v1 = new IntVector();
               iv[c1] = v1;
               }
            if(v1.indexOf(c2) < 0) v1.addElement(c2);
            }
         }
      Vector<GridCell> rv = new Vector<>();
      lim = cells.length;
      // Scans labels in ascending order, so the returned vector is ordered by label and contains
      // only labels that got a cell.
      for(i1 = 0;i1 < lim;i1++)   {
         rs2 = cells[i1];
         if(rs2 != null)   {
            rs2.neighbors = new Vector<>();
            IntVector v2 = iv[i1];
            if(v2 != null)    {
               // The label field holds the neighbour label list itself, and neighbors holds the
               // matching cells in the same order.
               rs2.label = v2;
               int i2 = v2.size();
               for(int i3 = 0;i3 < i2;i3++)    {
                  rs2.neighbors.addElement(cells[v2.elementAt(i3)]);
                  }
               }
            rv.addElement(rs2);
            }
         }
      return rv;
      }

   private static String decryptString(String s) {
          char[] chars = s.toCharArray();
          int key = 0;
          for (int i = 0; i < chars.length; i++) {
              switch(i % 5) {
                  case 0:
                      key = 118;
                      break;
                  case 1:
                      key = 43;
                      break;
                  case 2:
                      key = 114;
                      break;
                  case 3:
                      key = 123;
                      break;
                  default:
                      key = 98;
                      break;
              }
              chars[i] = (char)(chars[i] ^ key);
          }
          return new String(chars);
      }

}
