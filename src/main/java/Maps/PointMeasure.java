/*
 * Contract for a measure at pos from paired xScan/yScan coordinates within lo..hi.
 */
package Maps;

interface PointMeasure {
    int measure( int[] xScan, int[] yScan, int lo, int pos, int hi, float[] kernel );
}
