/*
 * One level of a grid-based spatial index: a fixed array of DList buckets covering width by height
 * in square cells. Elements are placed in a bucket by their X and Y position, clamped into the
 * grid. Add, remove and contains find the same bucket only while the element's position is
 * unchanged. Range queries scan the square block of cells around a centre and keep the candidates
 * that pass an exact distance test from TokenCosts. The static wrappers at the end give
 * SpatialIndex access to the private members.
 */
package com.cymelia.parc.pda.tokens;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.math.FloatMath;

import java.util.Enumeration;

class SpatialCell {
    DList[][] cells;
    int columns;
    int rows;
    int level;
    float cellSize;


    final SpatialIndex owner;

    SpatialCell(SpatialIndex owner, int width, int height, int level, int cellSize) {
        this.owner = owner;
        // Stored as a float so the divisions below are floating-point; integer division would drop
        // the partial last column or row.
        this.cellSize = cellSize;
        // The ceiling keeps partial edge cells: width 1000 with cellSize 16 gives 62.5, rounded up
        // to 63 columns.
        columns = (int) FloatMath.ceil(width / this.cellSize);
        rows = (int) FloatMath.ceil(height / this.cellSize);
        cells = new DList[columns][rows];

        // Every bucket is created up front, so lookups never meet a null cell.
        for (int i = 0, n = columns; i < n; ++i) {
            for (int j = 0, m = rows; j < m; ++j) {
                cells[i][j] = new DList();
            }
        }
        this.level = level;
    }

    private Object addEntry(Bounded element) {
        // Floor, then clamp: x = -5 maps to column 0 and any x past the right edge maps to columns
        // - 1, so out-of-range elements gather in the border cells instead of throwing.
        int i = FloatMath.max(0, FloatMath.min(columns - 1, (int) FloatMath.floor(element.getX() / cellSize)));
        int j = FloatMath.max(0, FloatMath.min(rows - 1, (int) FloatMath.floor(element.getY() / cellSize)));
        return cells[i][j].add(element);
    }

    private void removeEntry(Bounded element) {
        // This must compute the same cell as addEntry, which holds only while the element's X and
        // Y are unchanged since insertion.
        int i = FloatMath.max(0, FloatMath.min(columns - 1, (int) FloatMath.floor(element.getX() / cellSize)));
        int j = FloatMath.max(0, FloatMath.min(rows - 1, (int) FloatMath.floor(element.getY() / cellSize)));
        cells[i][j].remove(element);
    }

    private boolean containsEntry(Bounded element) {
        int i = FloatMath.max(0, FloatMath.min(columns - 1, (int) FloatMath.floor(element.getX() / cellSize)));
        int j = FloatMath.max(0, FloatMath.min(rows - 1, (int) FloatMath.floor(element.getY() / cellSize)));
        return cells[i][j].contains(element);
    }

    private void collectNear(Point ofPoint, float reachSize, DList toList) {
        // The reach rounds up to whole cells: reach 20 with cellSize 16 gives 2 cells each way, a
        // 5 by 5 block before clamping.
        int reachX = (int) FloatMath.ceil(reachSize / cellSize);
        int reachY = reachX;

        // The centre is not clamped; the bounds below are, so a block lying wholly outside the
        // grid simply runs no iterations.
        int centerX = (int) FloatMath.floor(ofPoint.getX3() / cellSize);
        int centerY = (int) FloatMath.floor(ofPoint.getY3() / cellSize);

        int minX = FloatMath.max(0, centerX - reachX);
        int minY = FloatMath.max(0, centerY - reachY);
        int maxX = FloatMath.min(columns - 1, centerX + reachX);
        int maxY = FloatMath.min(rows - 1, centerY + reachY);


        // Cells only narrow the candidates; the distance test decides membership, and matches are
        // appended to toList with no duplicate check.
        for (int j = minY, m = maxY; j <= m; ++j) {
            for (int i = minX, n = maxX; i <= n; ++i) {
                if (!cells[i][j].isEmpty()) {
                    for (Enumeration elements = cells[i][j].elements(); elements.hasMoreElements();) {
                        Positioned element = (Positioned) elements.nextElement();

                        if (TokenCosts.distanceToPoint(element, ofPoint) <= reachSize) {
                            toList.add(element);
                        }
                    }
                }
            }
        }

    }

    private void collectNear(Bounded ofElement, float reachSize, DList toList) {
        // The search block is sized from reachSize widened by meanScale using the query element's
        // Y4 and this level + 1, but the final test still compares scaledDistance against the
        // unwidened reachSize.
        float reach = TokenCosts.meanScale(reachSize, ofElement.getY4(), level + 1);

        int reachX = (int) FloatMath.ceil(reach / cellSize);
        int reachY = reachX;


        int centerX = (int) FloatMath.floor(ofElement.getX() / cellSize);
        int centerY = (int) FloatMath.floor(ofElement.getY() / cellSize);

        int minX = FloatMath.max(0, centerX - reachX);
        int minY = FloatMath.max(0, centerY - reachY);
        int maxX = FloatMath.min(columns - 1, centerX + reachX);
        int maxY = FloatMath.min(rows - 1, centerY + reachY);


        for (int j = minY, m = maxY; j <= m; ++j) {
            for (int i = minX, n = maxX; i <= n; ++i) {
                if (!cells[i][j].isEmpty()) {
                    for (Enumeration elements = cells[i][j].elements(); elements.hasMoreElements();) {
                        Bounded element = (Bounded) elements.nextElement();

                        if (TokenCosts.scaledDistance(element, ofElement) <= reachSize) {
                            toList.add(element);
                        }
                    }
                }
            }
        }
    }

    /**
     * Package-level entry points for SpatialIndex; each one forwards to the private member of the
     * given cell.
     */
    static Object addTo(SpatialCell cell, Bounded element) {
        return cell.addEntry(element);
    }

    static void removeFrom(SpatialCell cell, Bounded element) {
        cell.removeEntry(element);
    }

    static boolean containsIn(SpatialCell cell, Bounded element) {
        return cell.containsEntry(element);
    }

    static void collectPoint(SpatialCell cell, Point ofPoint, float reachSize, DList toList) {
        cell.collectNear(ofPoint, reachSize, toList);
    }

    static void collectBounded(SpatialCell cell, Bounded ofElement, float reachSize, DList toList) {
        cell.collectNear(ofElement, reachSize, toList);
    }
}
