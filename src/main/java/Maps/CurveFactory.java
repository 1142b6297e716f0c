package Maps;

import com.cymelia.parc.pda.geometry.CurveArray;

/**
 * A factory class for constructing curve arrays.
 */
public class CurveFactory {
    /**
     * The linear index of the first point.
     */
    int startValue;
    int index;
    /**
     * The row width used to split linear indices into x and y.
     */
    int cellSize;
    int depth;
    /**
     * The linear indices of the points after the first one.
     */
    app.codec.IntVector pointList;
    app.codec.IntVector pathX;
    /**
     * The per-point values copied by getIndices.
     */
    app.codec.IntVector pathY;

    /**
     * Create a curve factory.
     */
    CurveFactory(int startValue, int index, int cellSize, int depth) {
        this.pointList = new app.codec.IntVector();
        this.pathX = new app.codec.IntVector();
        this.pathY = new app.codec.IntVector();
        this.index = index;
        this.startValue = startValue;
        this.cellSize = cellSize;
        this.depth = depth;
    }

    /**
     * Create a curve factory with an index of -1.
     */
    CurveFactory(int startValue, int cellSize, int depth) {
        this(startValue, -1, cellSize, depth);
    }

    /**
     * The number of points currently in the list.
     */
    public final int getPointCount() {
        return this.pointList.size();
    }

    /**
     * The x coordinates of the points in the paths stored using this factory.
     */
    public float[] getXCoords() {
        int count = this.pointList.size() + 1;
        float[] coords = new float[count];
        coords[0] = (this.startValue % this.cellSize);
        for (int i = 1; i < count; i++) {
            coords[i] = (this.pointList.elementAt(i - 1) % this.cellSize);
        }
        return coords;
    }

    /**
     * The y coordinates of the points in the paths stored using this factory.
     */
    public float[] getYCoords() {
        int count = this.pointList.size() + 1;
        float[] coords = new float[count];
        coords[0] = (this.startValue / this.cellSize);
        for (int i = 1; i < count; i++) {
            coords[i] = (this.pointList.elementAt(i - 1) / this.cellSize);
        }
        return coords;
    }

    /**
     * The per-point values, one for each point including the first.
     */
    public int[] getIndices() {
        int[] values = new int[this.pointList.size() + 1];
        this.pathY.copyInto(values);
        return values;
    }

    public CurveArray toCurveArray(int count) {
        return new CurveArray(getXCoords(),
                getYCoords(), count, getIndices());
    }
}
