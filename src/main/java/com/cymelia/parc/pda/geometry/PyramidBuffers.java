/*
 * Holds preallocated float buffers and tuning values for a multi-level pyramid. There are two sets
 * of fourteen levels whose sizes roughly halve from 50000 down to 7, plus two scratch arrays.
 * primaryLevels and altLevels give indexed access to each set in level order. Field initializers
 * run in textual order, so each level array already exists when a grouping array refers to it;
 * moving a grouping array above its levels would fill it with nulls.
 */
package com.cymelia.parc.pda.geometry;

public class PyramidBuffers {

	float[] scratchA = new float[50000];
	float[] scratchB = new float[50000];

	float[] level0 = new float[50000];
	float[] level1 = new float[25000];
	float[] level2 = new float[12500];
	float[] level3 = new float[6250];
	float[] level4 = new float[3125];
	float[] level5 = new float[1600];
	float[] level6 = new float[800];
	float[] level7 = new float[400];
	float[] level8 = new float[200];
	float[] level9 = new float[100];
	float[] level10 = new float[50];
	float[] level11 = new float[25];
	float[] level12 = new float[12];
	float[] level13 = new float[7];

	public float[][] primaryLevels =
		{
			level0,
			level1,
			level2,
			level3,
			level4,
			level5,
			level6,
			level7,
			level8,
			level9,
			level10,
			level11,
			level12,
			level13 };

    float[] altLevel0 = new float[50000];
    float[] altLevel1 = new float[25000];
	float[] altLevel2 = new float[12500];
	float[] altLevel3 = new float[6250];
	float[] altLevel4 = new float[3125];
	float[] altLevel5 = new float[1600];
	float[] altLevel6 = new float[800];
	float[] altLevel7 = new float[400];
	float[] altLevel8 = new float[200];
	float[] altLevel9 = new float[100];
	float[] altLevel10 = new float[50];
	float[] altLevel11 = new float[25];
	float[] altLevel12 = new float[12];
	float[] altLevel13 = new float[7];

	public float[][] altLevels =
		{
			altLevel0,
			altLevel1,
			altLevel2,
			altLevel3,
			altLevel4,
			altLevel5,
			altLevel6,
			altLevel7,
			altLevel8,
			altLevel9,
			altLevel10,
			altLevel11,
			altLevel12,
			altLevel13 };

	public float sharpness = 0.7f;
	public int iterations = 4;

	/**
	 * Only the low and mid thresholds have setters; highThreshold can be changed only from this
	 * package or a subclass.
	 */
	protected float highThreshold = 0.4f;
	protected float midThreshold = 0.15f;
	protected float lowThreshold = 0.1f;
	protected int levelCount = 3;

	public final int kernelSize = 5;
	public float scale = 2.0f;

    public void setLowThreshold(float threshold) {
        lowThreshold = threshold;
    }

	public void setMidThreshold(float threshold) {
		midThreshold = threshold;
	}

}
