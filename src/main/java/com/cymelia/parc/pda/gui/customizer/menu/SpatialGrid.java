/*
 * Lays out geometry objects on a grid of equal cells. Each cell is a Vector of elements, where red
 * and green give an element's minimum corner and blue and alpha give its maximum corner. Every
 * cell is as large as the biggest element it holds. Whenever an element is placed or the cell size
 * or grid shape changes, addPoint is called with the move needed to keep each element in its cell.
 * The selection Vector is kept separately from the cells.
 */
package com.cymelia.parc.pda.gui.customizer.menu;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.BoundsHolder;
import com.cymelia.parc.pda.geometry.GeometryDataObject;

import java.util.Enumeration;
import java.util.Vector;

public class SpatialGrid {
    String name;
    String[] files = null;
    String path = null;
    int start;
    int stop;
    float scale = 1.0f;
    int level = 0;
    float[] compaction;
    int columns, rows;

    int cellWidth, cellHeight;
    /**
     * Indexed as cells[column][row]; every entry is a non-null Vector created in the constructor
     * or in resize.
     */
    Vector[][] cells;

    Vector selection = new Vector();

    public SpatialGrid(String name, int columns, int rows) {
        this.name = name;
        this.columns = columns;
        this.rows = rows;
        cells = new Vector[columns][rows];
        for (int y = 0; y < rows; y++) {
            for (int x = 0; x < columns; x++) { cells[x][y] = new Vector(); }
        }
    }

    public void setLabels(Vector selection) {
        this.selection = selection;
    }

    public Vector getContents() {
        return this.selection;
    }

    public int getWidth() { return columns * cellWidth; }
    public int getHeight() { return rows * cellHeight; }

    public String getName() { return name; }
    public String toString() {
        // Reports the name, the column and row counts and the cell width and height, in that
        // order, with decoded separators between them.
        return new StringBuffer(decodeString("")).append(name).append(decodeString("")).append(columns)
                .append(decodeString("")).append(rows).append(decodeString("")).append(cellWidth)
                .append(decodeString("")).append(cellHeight).toString();
    }

    public int getColumnCount() { return columns; }
    public int getRowCount() { return rows; }

    /**
     * Puts the element in the first empty cell found in row-major order. If every cell is full,
     * one row is added and the call repeats; that new row is empty, so the second call always
     * finds a place.
     */
    public Vector addBitmap(Object element) {
        for (int y = 0; y < rows; y++) {
            for (int x = 0; x < columns; x++) {
                if (cells[x][y].size() == 0) {
                    growToFit(element);
                    cells[x][y].addElement(element);
                    snapToCell(element, x, y);
                    return cells[x][y];
                }
            }
        }
        resize(columns, rows + 1);
        return addBitmap(element);
    }

    public Vector add(Object element) {
        // A zero cell size would make the divisions below fail, so the cell size is first grown to
        // at least this element's extents.
        if (cellWidth == 0 || cellHeight == 0) { growToFit(element); }
        // The cell comes from the rounded-up minimum corner; for example, red 250.3 with cellWidth
        // 100 gives ceil 251 and column 2.
        int x = ceilToInt(((BoundsHolder)(element)).red()) / cellWidth;
        int y = ceilToInt(((BoundsHolder)(element)).green()) / cellHeight;
        // Returns null, and changes nothing, when the corner falls outside the grid or the element
        // is already in that cell.
        if (isValidCell(x, y) && cells[x][y].indexOf(element) == -1) {
            growToFit(element);
            cells[x][y].addElement(element);
            snapToCell(element, x, y);
            return cells[x][y];
        }
        return null;
    }

    /**
     * The bucket must be one of this grid's own cell Vectors, matched by identity; returns null if
     * it is not, or if it already holds the element.
     */
    public Vector addTo(Object element, Vector bucket) {
        if (bucket.indexOf(element) != -1) { return null; }
        for (int y = 0; y < rows; y++) {
            for (int x = 0; x < columns; x++) {
                if (cells[x][y] == bucket) {
                    growToFit(element);
                    bucket.addElement(element);
                    snapToCell(element, x, y);
                    return bucket;
                }
            }
        }
        return null;
    }

    /**
     * Only the first cell holding the element, in row-major order, is changed; afterwards the cell
     * size shrinks to fit what is left. Returns null when the element is absent.
     */
    public Vector remove(Object element) {
        for (int y = 0; y < rows; y++) {
            for (int x = 0; x < columns; x++) {
                if (cells[x][y].indexOf(element) != -1) {
                    cells[x][y].removeElement(element);
                    recomputeCellSize();
                    return cells[x][y];
                }
            }
        }
        return null;
    }

    public Enumeration cells() { return new GridEnumerator(this); }

    boolean isValidCell(int x, int y) {
        if (x >= 0 && x < columns && y >= 0 && y < rows) {
            return true;
        }
        return false;
    }

    /**
     * Gives the row-major position of the first cell holding the element, counting every cell on
     * the way; with 3 columns, cell (1,2) is 7.
     */
    private int indexOfCell(Object element) {
        int index = 0;
        for (int y = 0; y < rows; y++) {
            for (int x = 0; x < columns; x++) {
                if (cells[x][y].indexOf(element) != -1) {
                    return index;
                }
                index += 1;
            }
        }
        return -1;
    }

    /**
     * True only when every element of the list sits in the grid and all of them share one cell; an
     * empty list gives true.
     */
    public boolean containsAll(DList list) {
        int sourceCell = -1;
        for (int x = 0, s = list.size(); x < s; x++) {
            int thisCell = indexOfCell(list.at(x));
            if (thisCell == -1) { return false; }
            if (sourceCell == -1) { sourceCell = thisCell; }
            if (thisCell != sourceCell) { return false; }
        }
        return true;
    }

    /**
     * Moves the element from the cell its minimum corner lies in now to cell (x, y); with
     * cellWidth 100, red 30 is in column 0, and a target of column 2 gives deltax 200.
     */
    void snapToCell(Object element, int x, int y) {
        float sourcex = ((BoundsHolder)(element)).red();
        float sourcey = ((BoundsHolder)(element)).green();
        int curx = ceilToInt(sourcex) / cellWidth;
        int cury = ceilToInt(sourcey) / cellHeight;
        float deltax = (x - curx) * cellWidth;
        float deltay = (y - cury) * cellHeight;
        ((GeometryDataObject)(element)).addPoint(deltax, deltay);
    }

    /**
     * Carries old cells over in row-major order, so the i-th old cell becomes the i-th new cell.
     * When the column count changes, contents flow onto new rows, and each element is moved by the
     * change in its cell position times the cell size.
     */
    public void resize(int newColumns, int newRows) {
        Vector[][] newcells = new Vector[newColumns][newRows];
        for (int y = 0; y < newRows; y++) {
            for (int x = 0; x < newColumns; x++) {
                newcells[x][y] = new Vector();
            }
        }
        int i = 0;
        for (int y = 0; y < newRows; y++) {
            for (int x = 0; x < newColumns; x++) {
                // Once every old cell has been copied, the remaining new cells stay empty.
                if (i >= columns * rows) { continue; }
                int sourcex = i % columns;
                int sourcey = i / columns;
                Vector oldcell = cells[sourcex][sourcey];
                for (int j = 0, s = oldcell.size(); j < s; j++) {
                    GeometryDataObject obj = (GeometryDataObject)(oldcell.elementAt(j));
                    newcells[x][y].addElement(obj);
                    float deltax = (x - sourcex) * cellWidth;
                    float deltay = (y - sourcey) * cellHeight;
                    obj.addPoint(deltax, deltay);
                }
                i++;
            }
        }
        cells = newcells;
        columns = newColumns;
        rows = newRows;
        return;
    }

    /**
     * The old cellWidth and cellHeight are still needed below, so the fields change only after all
     * elements are moved. Each element moves by the shift of its cell's origin; for example,
     * column 2 going from width 100 to 150 moves by 100.
     */
    public void setCellSize(int newCellWidth, int newCellHeight) {
        for (int y = 0; y < rows; y++) {
            for (int x = 0; x < columns; x++) {
                int oldStartX = x * cellWidth;
                int oldStartY = y * cellHeight;
                int newStartX = x * newCellWidth;
                int newStartY = y * newCellHeight;

                Vector cell = cells[x][y];
                int s = cell.size();
                for (int i = 0; i < s; i++) {
                    GeometryDataObject obj = (GeometryDataObject)(cell.elementAt(i));
                    float destX = newStartX - oldStartX;
                    float destY = newStartY - oldStartY;
                    obj.addPoint(destX, destY);
                }
            }
        }
        cellWidth = newCellWidth;
        cellHeight = newCellHeight;
    }

    /**
     * Widens each dimension on its own to the larger of the element and the current cell; a 120 by
     * 40 element in 100 by 50 cells gives 120 by 50. Returns whether the size changed.
     */
    boolean growToFit(Object obj) {
        BoundsHolder box = (BoundsHolder)(obj);
        int objwidth = ceilToInt(box.blue() - box.red());
        int objheight = ceilToInt(box.alpha() - box.green());

        if (objwidth > cellWidth || objheight > cellHeight) {
            setCellSize(Math.max(objwidth, cellWidth), Math.max(objheight, cellHeight));
            return true;
        }
        return false;
    }

    /**
     * Finds the largest element extents in the whole grid and applies both when either is below
     * the current size. An empty grid therefore drops to 0 by 0, which add later grows back.
     */
    boolean recomputeCellSize() {
        int maxwidth = 0;
        int maxheight = 0;
        for (int y = 0; y < rows; y++) {
            for (int x = 0; x < columns; x++) {
                Vector cell = cells[x][y];
                for (int i = 0, s = cell.size(); i < s; i++) {
                    BoundsHolder box = (BoundsHolder)(cell.elementAt(i));
                    int w = ceilToInt(box.blue() - box.red());
                    int h = ceilToInt(box.alpha() - box.green());
                    maxwidth = Math.max(w, maxwidth);
                    maxheight = Math.max(h, maxheight);
                }
            }
        }

        if (maxwidth < cellWidth || maxheight < cellHeight) {
            setCellSize(maxwidth, maxheight);
            return true;
        }
        return false;
    }

    /**
     * Rounds toward positive infinity before truncating, so 2.1 gives 3 and -2.5 gives -2.
     */
    int ceilToInt(float val) { return (int) Math.ceil(val); }
    /**
     * Uses its own five-value key, so its strings can only be recovered with this class's copy of
     * the method.
     */
    private static String decodeString(String s) {
        char[] chars = s.toCharArray();
        String retVal;
        char x;

        int length = chars.length;
        int limiter;
        int index = 0;
        int i = index;
        // XOR each character with a key that cycles every five characters
        do {
            switch(i%5) {
                case 0: limiter = 14;
                    break;
                case 1: limiter = 78;
                    break;
                case 2: limiter = 35;
                    break;
                case 3: limiter = 97;
                    break;
                default: limiter = 56;
                    break;
            }
            x =(char)(chars[i] ^ limiter);
            chars[i] = x;
            i = ++index;
        } while (index < length);
        retVal = new String(chars);
        return retVal;
    }
}
