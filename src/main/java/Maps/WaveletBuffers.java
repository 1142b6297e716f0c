/*
 * Preallocates two matching sets of fourteen float arrays, fine and coarse, whose lengths shrink
 * roughly by half per level from 50000 down to 7, and sets default tuning values. Each set can be
 * reached by its named fields or through an array of arrays, where index k gives level k. Both
 * routes point at the same arrays. All of the memory is reserved in the constructor.
 */
package Maps;

public class WaveletBuffers
{
    float[] fineBuffer0;
    float[] fineBuffer1;
    float[] fineBuffer2;
    float[] fineBuffer3;
    float[] fineBuffer4;
    float[] fineBuffer5;
    float[] fineBuffer6;
    float[] fineBuffer7;
    float[] fineBuffer8;
    float[] fineBuffer9;
    float[] fineBuffer10;
    float[] fineBuffer11;
    float[] fineBuffer12;
    float[] fineBuffer13;
    float[][] fineBuffers;
    float[] coarseBuffer0;
    float[] coarseBuffer1;
    float[] coarseBuffer2;
    float[] coarseBuffer3;
    float[] coarseBuffer4;
    float[] coarseBuffer5;
    float[] coarseBuffer6;
    float[] coarseBuffer7;
    float[] coarseBuffer8;
    float[] coarseBuffer9;
    float[] coarseBuffer10;
    float[] coarseBuffer11;
    float[] coarseBuffer12;
    float[] coarseBuffer13;
    float[][] coarseBuffers;
    /**
     * FIRST_WEIGHT and PASS_COUNT are fixed per instance, while the protected values below are
     * defaults that subclasses or same-package code can change.
     */
    final float FIRST_WEIGHT = 0.6F;
    final int PASS_COUNT = 4;
    protected float decayRate = 0.4F;
    protected float threshold = 0.15F;
    protected float smoothing = 0.1F;
    protected int depth = 3;
    
    /**
     * Reserves 100069 floats per set, 200138 in all, or about 800 KB on every construction, so
     * each new instance is costly to create.
     */
    public WaveletBuffers() {
        this.fineBuffer0 = new float[50000];
        this.fineBuffer1 = new float[25000];
        this.fineBuffer2 = new float[12500];
        this.fineBuffer3 = new float[6250];
        this.fineBuffer4 = new float[3125];
        this.fineBuffer5 = new float[1600];
        this.fineBuffer6 = new float[800];
        this.fineBuffer7 = new float[400];
        this.fineBuffer8 = new float[200];
        this.fineBuffer9 = new float[100];
        this.fineBuffer10 = new float[50];
        this.fineBuffer11 = new float[25];
        this.fineBuffer12 = new float[12];
        this.fineBuffer13 = new float[7];
        // This order fixes the level numbering: fineBuffers[0] is the 50000-element array and
        // fineBuffers[13] the 7-element one. Writes through either the field or the table are seen
        // by the other.
        this.fineBuffers = new float[][] { this.fineBuffer0, this.fineBuffer1, this.fineBuffer2, this.fineBuffer3, this.fineBuffer4, this.fineBuffer5, this.fineBuffer6, this.fineBuffer7, this.fineBuffer8, this.fineBuffer9, this.fineBuffer10, this.fineBuffer11, this.fineBuffer12, this.fineBuffer13 };
        this.coarseBuffer0 = new float[50000];
        this.coarseBuffer1 = new float[25000];
        this.coarseBuffer2 = new float[12500];
        this.coarseBuffer3 = new float[6250];
        this.coarseBuffer4 = new float[3125];
        this.coarseBuffer5 = new float[1600];
        this.coarseBuffer6 = new float[800];
        this.coarseBuffer7 = new float[400];
        this.coarseBuffer8 = new float[200];
        this.coarseBuffer9 = new float[100];
        this.coarseBuffer10 = new float[50];
        this.coarseBuffer11 = new float[25];
        this.coarseBuffer12 = new float[12];
        this.coarseBuffer13 = new float[7];
        // Built in the same order as fineBuffers, so fine and coarse arrays at the same index
        // always have equal lengths.
        this.coarseBuffers = new float[][] { this.coarseBuffer0, this.coarseBuffer1, this.coarseBuffer2, this.coarseBuffer3, this.coarseBuffer4, this.coarseBuffer5, this.coarseBuffer6, this.coarseBuffer7, this.coarseBuffer8, this.coarseBuffer9, this.coarseBuffer10, this.coarseBuffer11, this.coarseBuffer12, this.coarseBuffer13 };
    }
}
