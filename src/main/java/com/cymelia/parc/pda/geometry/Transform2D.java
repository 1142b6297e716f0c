/*
 * Stores a 3x3 matrix that maps points through homogeneous coordinates. transformPoint multiplies
 * a point by the matrix and divides by the third row, which allows projective mappings as well as
 * affine ones. invert passes the matrix to LuSolver. fromCorners finds the projective map that
 * takes four given points to four target points.
 */
package com.cymelia.parc.pda.geometry;

import com.cymelia.parc.pda.math.LuSolver;

/**
 * A simple floating point 2D transformation.
 * It supports affine transforms, and general 2D `stretches'.
 */

public class Transform2D {
	public float m00, m01, m02;
	public float m10, m11, m12;
	public float m20, m21, m22;

	public Transform2D() {
	}
	public Transform2D(
		float m00, float m01, float m02,
		float m10, float m11, float m12,
		float m20, float m21, float m22) {
		this.m00 = m00;
		this.m01 = m01;
		this.m02 = m02;
		this.m10 = m10;
		this.m11 = m11;
		this.m12 = m12;
		this.m20 = m20;
		this.m21 = m21;
		this.m22 = m22;
	}

	public Transform2D invert() {
		// The arrays are 4x4 and only indices 1 to 3 are filled, matching the 1-based layout
		// passed to LuSolver with size 3.
		double[][] matrix = new double[4][4];
		double[][] iMatrix = new double[4][4];

		matrix[1][1] = (double) this.m00;
		matrix[1][2] = (double) this.m01;
		matrix[1][3] = (double) this.m02;
		matrix[2][1] = (double) this.m10;
		matrix[2][2] = (double) this.m11;
		matrix[2][3] = (double) this.m12;
		matrix[3][1] = (double) this.m20;
		matrix[3][2] = (double) this.m21;
		matrix[3][3] = (double) this.m22;

		LuSolver.invert(matrix, iMatrix, 3);

		return new Transform2D(
			(float) iMatrix[1][1],
			(float) iMatrix[1][2],
			(float) iMatrix[1][3],
			(float) iMatrix[2][1],
			(float) iMatrix[2][2],
			(float) iMatrix[2][3],
			(float) iMatrix[3][1],
			(float) iMatrix[3][2],
			(float) iMatrix[3][3]);
	}

	public void transformPoint(float[] from, float[] to) {
		float denom, numX, numY;

		// First multiply with the extended matrix.

		numX = this.m00 * from[0] + this.m01 * from[1] + this.m02;
		numY = this.m10 * from[0] + this.m11 * from[1] + this.m12;
		denom = this.m20 * from[0] + this.m21 * from[1] + this.m22;

		// Project back on the x,y plane.
		to[0] = numX / denom;
		to[1] = numY / denom;
	}


	public static Transform2D fromCorners(
		float x0, float y0,
		float x1, float y1,
		float x2, float y2,
		float x3, float y3,

		float u0, float v0,
		float u1, float v1,
		float u2, float v2,
		float u3, float v3) {

		// Each corner pair gives two linear equations from u = (m00 x + m01 y + m02) / (m20 x +
		// m21 y + 1) and the matching expression for v. Multiplying out gives m00 x + m01 y + m02
		// - m20 x u - m21 y u = u. Even rows hold the u equation and odd rows the v equation, for
		// eight unknowns.
		float[][] aMatrix = new float[8][8];
		float[] bMatrix = new float[8];

		aMatrix[0][0] = x0;
		aMatrix[0][1] = y0;
		aMatrix[0][2] = 1.0f;
		aMatrix[0][6] = -1.0f * x0 * u0;
		aMatrix[0][7] = -1.0f * y0 * u0;
		bMatrix[0] = u0;

		aMatrix[1][3] = x0;
		aMatrix[1][4] = y0;
		aMatrix[1][5] = 1.0f;
		aMatrix[1][6] = -1.0f * x0 * v0;
		aMatrix[1][7] = -1.0f * y0 * v0;
		bMatrix[1] = v0;

		aMatrix[2][0] = x1;
		aMatrix[2][1] = y1;
		aMatrix[2][2] = 1.0f;
		aMatrix[2][6] = -1.0f * x1 * u1;
		aMatrix[2][7] = -1.0f * y1 * u1;
		bMatrix[2] = u1;

		aMatrix[3][3] = x1;
		aMatrix[3][4] = y1;
		aMatrix[3][5] = 1.0f;
		aMatrix[3][6] = -1.0f * x1 * v1;
		aMatrix[3][7] = -1.0f * y1 * v1;
		bMatrix[3] = v1;

		aMatrix[4][0] = x2;
		aMatrix[4][1] = y2;
		aMatrix[4][2] = 1.0f;
		aMatrix[4][6] = -1.0f * x2 * u2;
		aMatrix[4][7] = -1.0f * y2 * u2;
		bMatrix[4] = u2;

		aMatrix[5][3] = x2;
		aMatrix[5][4] = y2;
		aMatrix[5][5] = 1.0f;
		aMatrix[5][6] = -1.0f * x2 * v2;
		aMatrix[5][7] = -1.0f * y2 * v2;
		bMatrix[5] = v2;

		aMatrix[6][0] = x3;
		aMatrix[6][1] = y3;
		aMatrix[6][2] = 1.0f;
		aMatrix[6][6] = -1.0f * x3 * u3;
		aMatrix[6][7] = -1.0f * y3 * u3;
		bMatrix[6] = u3;

		aMatrix[7][3] = x3;
		aMatrix[7][4] = y3;
		aMatrix[7][5] = 1.0f;
		aMatrix[7][6] = -1.0f * x3 * v3;
		aMatrix[7][7] = -1.0f * y3 * v3;
		bMatrix[7] = v3;

		float[] parms = LuSolver.solve(aMatrix, bMatrix);

		// The solution fills the first eight entries in row order, and m22 is fixed at 1 to remove
		// the free scale.
		return new Transform2D(
			parms[0],
			parms[1],
			parms[2],
			parms[3],
			parms[4],
			parms[5],
			parms[6],
			parms[7],
			1.0f);
	}

}
