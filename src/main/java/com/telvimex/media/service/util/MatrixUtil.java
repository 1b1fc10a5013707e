/*
 * Composes 2D affine transforms held as [a, b, c, d, e, f], which map (x, y) to (a·x + c·y + e,
 * b·x + d·y + f).
 */
package com.telvimex.media.service.util;

public class MatrixUtil 
{
	public static float[] matrixMultiply(float[] m1, float[] m2) 
	{
		float a = m1[0] * m2[0] + m1[2] * m2[1];
		float c = m1[0] * m2[2] + m1[2] * m2[3];
		float e = m1[0] * m2[4] + m1[2] * m2[5] + m1[4];
		float b = m1[1] * m2[0] + m1[3] * m2[1];
		float d = m1[1] * m2[2] + m1[3] * m2[3];
		float f = m1[1] * m2[4] + m1[3] * m2[5] + m1[5];
		return new float[] {a, b, c, d, e, f};
	}
	
	
	public static float[] matrixMultiply(float[]... matrices)
	{
		// Starting from identity means that no arguments return identity; the product folds left,
		// so the last matrix applies to points first.
		float[] m = {1f, 0f,0f,1f,0f,0f};
		for (int i = 0; i < matrices.length; i++) 
		{
			m = matrixMultiply(m, matrices[i]);
		}
		
		return m;
	}
}
