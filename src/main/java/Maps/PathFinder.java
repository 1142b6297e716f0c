/*
 * Traces connected runs of nonzero pixels in a grid and labels every traced pixel with the id of
 * the run that reached it. searchPaths first sorts the nonzero pixels by how many nonzero
 * neighbours each has: pixels with one become start points, pixels with more than two are marked,
 * and their neighbours that have exactly two become start points. It then calls growRegion from
 * every start point and afterwards from each remaining pixel. growRegion walks from neighbour to
 * neighbour, writing the path id into a shared array, and uses bestDirection to choose where its
 * scan begins. toPathMap runs this on the values from firstRow() and wraps the id array in a new
 * Map.
 */
package Maps;

import java.util.Vector;

public class PathFinder extends Ops
{
    public static Map toPathMap(Map map) {
        // Both work arrays are width*height ints that start at zero; zero means unvisited in
        // rankValues and unclassified in skeletonMask.
        int cellCount = map.width * map.height;
        int[] rankValues = new int[cellCount];
        int[] skeletonMask = new int[cellCount];
        int[] branchPoints = map.firstRow().toIntArray();
        
        // rankValues fills the resultStructure role and receives path ids, and skeletonMask fills
        // the pathIndices role and receives classifications. 10000 is the capacity of each seed
        // queue, and 8 is the number of neighbour offsets examined.
        Vector pathSegments = searchPaths(
            branchPoints,
            rankValues,
            skeletonMask,
            map.width,
            map.height,
            10000,
            8,
            MapSkeletonizer.bitCountTable
        );
        
        DebugLog.log(decodeString3("") + pathSegments.size());
        DebugLog.log(decodeString3("") + app.codec.ImageUtils.formatIntArray(rankValues));
        
        // The returned map holds the path id of each pixel, with 0 for pixels no walk reached.
        return new Map(
            map.grid,
            decodeString3(""),
            new DataGrid(rankValues, map.width, 0x01)
        );
    }

    /**
     * Returns one CurveFactory per traced path, in id order. intensities must have width*height
     * entries, because both other arrays are indexed by the same positions.
     */
    static Vector searchPaths(
        int[] intensities,
        int[] resultStructure,
        int[] pathIndices, 
        int width,
        int height,
        int maxPathLength,
        int neighborhoodSize,
        int[] bitCountTable
    ) {
        // Initialize arrays
        int[] neighborOffsets = MapSkeletonizer.ringOffsets(width);
        int totalPixels = intensities.length;
        
        // Each queue holds at most maxPathLength entries; one more seed would throw
        // ArrayIndexOutOfBoundsException.
        int[] startPoints = new int[maxPathLength];
        int startCount = 0;
        int startReadIndex = 0;
        
        int[] junctionPoints = new int[maxPathLength];
        int junctionCount = 0;
        int junctionReadIndex = 0;

        for (int pixelPos = 0; pixelPos < totalPixels; pixelPos++) {
            if (intensities[pixelPos] == 0) continue;

            // Bit i of neighborPattern is set when neighbour i is inside the grid and nonzero, so
            // bitCountTable[neighborPattern] gives the number of nonzero neighbours.
            int neighborPattern = 0;
            int patternBit = 0x01;
            
            // Pattern creation
            for (int i = 0; i < neighborhoodSize; i++) {
                int neighborIndex = pixelPos + neighborOffsets[i];
                int nx = neighborIndex % width;
                int ny = neighborIndex / width;
                
                // The x-distance test rejects offsets that wrap across a row edge. With width 10,
                // pixel 19 (x=9) plus offset +1 gives index 20, where nx=0 and |0-9| = 9 > 1, so
                // it is rejected. Negative indices give a negative nx and fail the first test.
                boolean isValid = (nx >= 0) && (ny >= 0) && (nx < width) && (ny < height) && Math.abs(nx - pixelPos % width) <= 1;
                if (isValid && intensities[neighborIndex] != 0) {
                    neighborPattern += patternBit;
                }
                // patternBit doubles each step, taking the values 1, 2, 4 and so on up to 128 for
                // eight neighbours.
                patternBit += patternBit;
            }

            // Categorize pixel
            int neighborCount = MapSkeletonizer.bitCountTable[neighborPattern];
            // One neighbour marks an end of a run, so the pixel is queued as a start point and
            // marked 1.
            if (neighborCount == 1) {
                startPoints[startCount++] = pixelPos;
                pathIndices[pixelPos] = 0x01;
            } else if (neighborCount > 2) {
                // Set neighbours that have exactly two set neighbours themselves become start points
                for (int i = 0; i < neighborhoodSize; i++) {
                    int neighborIndex2 = pixelPos + neighborOffsets[i];
                    int nx2 = neighborIndex2 % width;
                    int ny2 = neighborIndex2 / width;
                    
                    boolean isValid2 = (nx2 >= 0) && (ny2 >= 0) && (nx2 < width) && (ny2 < height) && Math.abs(nx2 - pixelPos % width) <= 1;
                    if (!isValid2 || intensities[neighborIndex2] == 0) continue;
                    
                    // The neighbour's own pattern is rebuilt with the same bit and validity rules,
                    // measured from the neighbour's x coordinate nx2.
                    int neighborPattern2 = 0;
                    int patternBit2 = 0x01;
                    
                    for (int k = 0; k < neighborhoodSize; k++) {
                        int outerIndex = neighborIndex2 + neighborOffsets[k];
                        int ox = outerIndex % width;
                        int oy = outerIndex / width;
                        
                        if (ox >= 0 && oy >= 0 && ox < width && oy < height && Math.abs(ox - nx2) <= 1 && intensities[outerIndex] != 0) {
                            neighborPattern2 += patternBit2;
                        }
                        patternBit2 += patternBit2;
                    }
                    
                    int neighborCount2 = MapSkeletonizer.bitCountTable[neighborPattern2];
                    if (neighborCount2 == 2) {
                        // A neighbour shared by two branch pixels is queued twice; the
                        // resultStructure check in the tracing loop skips the second entry.
                        startPoints[startCount++] = neighborIndex2;
                        pathIndices[neighborIndex2] = 0x02;
                    }
                }
                
                // The cast does not change counts 3 to 8. Values above 2 let bestDirection tell
                // these pixels apart from those marked 1 or 2.
                pathIndices[pixelPos] = (byte) neighborCount;
            } else {
                // Pixels with zero or exactly two neighbours are queued here. A pixel already
                // marked 2 by a neighbouring branch pixel keeps that mark.
                junctionPoints[junctionCount++] = pixelPos;
            }
        }

        int pathId = 0;
        Vector paths = new Vector();
        
        // Process start points
        for (; startReadIndex < startCount; startReadIndex++) {
            // All start points are traced before any remaining pixel, so runs are grown from ends
            // and branch sides first.
            int startPoint = startPoints[startReadIndex];
            if (resultStructure[startPoint] == 0) {
                // Ids start at 1, so 0 in resultStructure still means unvisited.
                pathId++;
                CurveFactory newPath = growRegion(
                    startPoint, pathId, intensities, resultStructure, 
                    pathIndices, width, height
                );
                paths.addElement(newPath);
            }
        }
        
        // Process the remaining points
        for (; junctionReadIndex < junctionCount; junctionReadIndex++) {
            // Pixels no earlier walk reached, such as isolated pixels or closed loops with no end,
            // each seed their own path here.
            int junctionPoint = junctionPoints[junctionReadIndex];
            if (resultStructure[junctionPoint] == 0) {
                pathId++;
                CurveFactory newPath = growRegion(
                    junctionPoint, pathId, intensities, resultStructure, 
                    pathIndices, width, height
                );
                paths.addElement(newPath);
            }
        }
        
        return paths;
    }

    /**
     * Marks every pixel it takes with pathId in pathStructure. Returns null only for a zero or
     * already visited seed, which the searchPaths callers rule out before calling.
     */
    static CurveFactory growRegion(
        int startCoord,
        int pathId,
        int[] intensities,
        int[] pathStructure,
        int[] pathIndices,
        int width,
        int height
    ) {
        // A fresh NeighborTable is built for every walk; it supplies the dx, dy and offset of each
        // of the eight directions.
        NeighborTable neighborTable = new NeighborTable(width);
        
        // Not a valid seed or already processed?
        if (intensities[startCoord] == 0 || pathStructure[startCoord] != 0) {
            return null;
        }
        
        // Initialize path store
        CurveFactory path = new CurveFactory(startCoord, pathId, width, height);
        
        // Mark the seed in the path structure and store its intensity
        pathStructure[startCoord] = pathId;
        // The seed adds only an intensity here, so this method puts one more entry into pathY than
        // into pointList or pathX.
        path.pathY.addElement(intensities[startCoord]);
        
        // The chosen direction only sets where the first scan begins; any unvisited neighbour can
        // still be taken.
        int accessDirection = bestDirection(
            intensities, pathIndices, startCoord, width, height, neighborTable
        );
        
        int currentX = startCoord % width;
        int currentY = startCoord / width;
        int currentPos = startCoord;
        
        while (true) {
            int scanStart = currentPos;
            // The scan starts four steps past the previous direction and wraps modulo 8. With
            // accessDirection 6 it tries 2, 3, 4, 5, 6, 7, 0 and then 1.
            for (int d = 0; d < 8; d++) {
                int nextDir = (accessDirection + d + 4) % 8;
                int nextDx = neighborTable.dx[nextDir];
                int nextDy = neighborTable.dy[nextDir];
                int nextOffset = neighborTable.offsets[nextDir];
                
                int nextX = currentX + nextDx;
                int nextY = currentY + nextDy;
                int nextPos = currentPos + nextOffset;
                
                // Boundary check
                if (nextX < 0 || nextX >= width || nextY < 0 || nextY >= height) {
                    // The bounds are checked on x and y rather than on nextPos, so a step off one
                    // side of a row cannot land on the next row.
                    continue;
                }
                
                // Is the pixel part of the map and unvisited?
                if (intensities[nextPos] != 0 && pathStructure[nextPos] == 0) {
                    // Accept next position
                    pathStructure[nextPos] = pathId;
                    // pathX records the position the walk came from, and pointList records the
                    // position it moved to.
                    path.pointList.addElement(nextPos);
                    path.pathX.addElement(currentPos);
                    path.pathY.addElement(intensities[nextPos]);
                    
                    // If it's a classified pixel we are done
                    if (pathIndices[nextPos] != 0) {
                        // The classified pixel is marked before the walk stops, so it belongs to
                        // this path and is skipped later as a seed.
                        return path;
                    }
                    
                    // Move to next node
                    currentX = nextX;
                    currentY = nextY;
                    currentPos = nextPos;
                    accessDirection = nextDir;
                    // Leaving the scan here makes currentPos differ from scanStart, so the outer
                    // loop scans again from the new pixel.
                    break; // Continue outer loop
                }
            }
            
            // Stop when no neighbour could be taken
            if (currentPos == scanStart) {
                // If no neighbour was taken, the position did not change and the walk has reached
                // a dead end.
                return path;
            }
        }
    }

    /**
     * Returns the index of the first in-bounds direction whose pixel has pathIndices 0 or above 2.
     * Background pixels also have 0, so any in-bounds background neighbour qualifies.
     */
    static int bestDirection(
        int[] intensities,
        int[] pathIndices,
        int currentPos,
        int width,
        int height,
        NeighborTable neighborTable
    ) {
        int x = currentPos % width;
        int y = currentPos / width;
        int currentVal = intensities[currentPos];
        
        // Return the first in-bounds neighbour that is unclassified or a junction
        for (int i = 0; i < 8; i++) {
            int ndx = neighborTable.dx[i];
            int ndy = neighborTable.dy[i];
            int nOffset = neighborTable.offsets[i];
            
            int nx = x + ndx;
            int ny = y + ndy;
            int newPos = currentPos + nOffset;
            
            // Boundary check
            if (nx < 0 || ny < 0 || nx >= width || ny >= height) {
                continue;
            }
            
            // Is this a valid move?
            boolean isFree = (pathIndices[newPos] == 0);
            boolean isHigherGradient = pathIndices[newPos] > 2;
            
            if (isFree || isHigherGradient) {
                return i;
            }
        }
        
        // This is reached only when every in-bounds neighbour is marked 1 or 2, or when none is in
        // bounds, as on a 1x1 grid.
        throw new RuntimeException(decodeString3(""));
    }

    /**
     * Uses the same XOR-by-index-mod-5 scheme as decodeString2 but with its own five key values.
     */
    private static String decodeString3(String encoded) {
        char[] arr = encoded.toCharArray();
        int len = arr.length;
    
        for (int i = 0; i < len; i++) {
            arr[i] ^= switch(i % 5) {
                case 0 -> 0x14;
                case 1 -> 0x09;
                case 2 -> 0x16;
                case 3 -> 0x65;
                default -> 0x56;
            };
        }
    
        return new String(arr);
    }
}
