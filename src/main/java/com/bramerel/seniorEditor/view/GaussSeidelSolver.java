/*
 * Solves the linear system M·x = b iteratively into x, and also defines two small mutable point
 * types that the solver does not use. Every sweep computes each new x[i] only from the previous
 * sweep's values held in old, which start at zero, so the incoming contents of x are ignored.
 * Iteration ends after 50 sweeps or once the summed squared change falls below 0.01. Point2 is a
 * float pair with in-place arithmetic, and PointPair holds independent copies of two Point2
 * values.
 */
package com.bramerel.seniorEditor.view;

public final class GaussSeidelSolver {
    public static void solveGaussSeidel(final float[][] M, float[] x, final float[] b) {
        // The length of x sets the system size; M must be at least n by n and b at least n long.
        final int n = x.length;
        final float d1 = 0.01f;
        int k;
        final float[] old = new float[n];
        boolean continue_iter = true;

        for (k = 0; k < 50 && continue_iter == true; k++) {
            float dif = 0;

            for (int i = 0; i < n; i++) {
                float sum = 0;

                // Both partial sums read old rather than x, so values updated earlier in this
                // sweep are not used until the next sweep.
                for (int j = 0; j < i; j++) {
                    sum += M[i][j] * old[j];
                }

                for (int j = i + 1; j < n; j++) {
                    sum += M[i][j] * old[j];
                }

                // A zero diagonal entry makes this float division give infinity or NaN instead of
                // throwing.
                x[i] = (b[i] - sum) / M[i][i];
            }

            // stop once the squared change between iterations is small enough
            for (int i = 0; i < n; i++) {
                dif += ((x[i] - old[i]) * (x[i] - old[i]));
            }
            if (dif < d1) {
                continue_iter = false;
            }

            // After convergence old is left unchanged, but x already holds the final sweep.
            if (continue_iter == true) {
                System.arraycopy(x, 0, old, 0, n);
            }
        }
    }

    public static final class Point2 {
        public float x = 0, y = 0;

        public Point2() {

        }

        public Point2(float x, float y) {
            this.x = x;
            this.y = y;
        }

        public Point2(final Point2 that) {
            this.x = that.x;
            this.y = that.y;
        }


        public final void translate(float dx, float dy) {
            x += dx;
            y += dy;
        }

        public final void subtract(final Point2 that) {
            this.x -= that.x;
            this.y -= that.y;
        }

        public final void scale() {
            x *= 6.0f;
            y *= 6.0f;
        }
    }

    public static final class PointPair {
        public Point2[] points;

        public PointPair() {
            this.points = new Point2[2];

            this.points[0] = new Point2();
            this.points[1] = new Point2();
        }

        public PointPair(final Point2 start, final Point2 end) {
            this.points = new Point2[2];

            // Copies the coordinates, so later changes to start or end do not affect the pair.
            this.points[0] = new Point2(start);
            this.points[1] = new Point2(end);
        }

    }
}
