package androidx.renderscript;

/**
 * Stand-in for androidx.renderscript (the RenderScript support library), which no registry
 * serves: the base of the kernels. A launch runs the kernel's body for every cell in turn, on
 * the calling thread.
 */
public class Script {

    final RenderScript rs;

    Script(RenderScript rs) {
        this.rs = rs;
    }

    /** A kernel's body for the cell at x, y. */
    protected interface Kernel {
        void run(int x, int y);
    }

    /** Runs the kernel over every cell of the allocation, or over the range that options give. */
    protected void forEach(Allocation a, LaunchOptions options, Kernel kernel) {
        rs.validate();
        int x0 = 0, x1 = a.type.x, y0 = 0, y1 = a.type.y;
        if (options != null && options.xend > 0) {
            x0 = options.xstart;
            x1 = options.xend;
        }
        if (options != null && options.yend > 0) {
            y0 = options.ystart;
            y1 = options.yend;
        }
        for (int y = y0; y < y1; y++) {
            for (int x = x0; x < x1; x++) {
                kernel.run(x, y);
            }
        }
    }

    /** The cells of a float allocation (see Allocation), for a kernel's body. */
    protected static float[] floats(Allocation a) {
        return a.floats;
    }

    /** The cells of an integer or bitmap allocation (see Allocation), for a kernel's body. */
    protected static int[] ints(Allocation a) {
        return a.ints;
    }

    /** A launch's cell range; an end of 0 means the whole dimension. Ends are exclusive. */
    public static final class LaunchOptions {

        int xstart, xend, ystart, yend;

        public LaunchOptions setX(int start, int end) {
            xstart = start;
            xend = end;
            return this;
        }

        public LaunchOptions setY(int start, int end) {
            ystart = start;
            yend = end;
            return this;
        }
    }
}
