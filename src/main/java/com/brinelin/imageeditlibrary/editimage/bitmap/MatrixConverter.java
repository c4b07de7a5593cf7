package com.brinelin.imageeditlibrary.editimage.bitmap;

import android.graphics.Matrix;

/**
 * A 3x3 matrix given by its nine values, whose inverse maps view coordinates back to the image.
 */
public final class MatrixConverter {
    private final float[] values;

    public MatrixConverter(float[] values) {
        this.values = values.clone();
    }

    public MatrixConverter inverse() {
        Matrix matrix = new Matrix();
        matrix.setValues(values);
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] result = new float[9];
        inverse.getValues(result);
        return new MatrixConverter(result);
    }

    public float[] getValues() {
        return values.clone();
    }
}
