package androidx.renderscript;

import android.graphics.Bitmap;

/**
 * Stand-in for androidx.renderscript (the RenderScript support library), which no registry
 * serves: an allocation holds its cells in a Java array, row after row, each cell the
 * element's components in turn; float elements in a float array, integer ones in an int array.
 * A bitmap's cells are U8_4 (r, g, b, a, unpremultiplied), or A_8 (the alpha) for ALPHA_8.
 */
public class Allocation {

    final Type type;
    final float[] floats;
    final int[] ints;

    private Allocation(Type type) {
        this.type = type;
        int n = type.x * type.y * type.element.size;
        floats = type.element.floats ? new float[n] : null;
        ints = type.element.floats ? null : new int[n];
    }

    public static Allocation createTyped(RenderScript rs, Type type) {
        return new Allocation(type);
    }

    public static Allocation createSized(RenderScript rs, Element element, int count) {
        return new Allocation(new Type(element, count, 1));
    }

    public static Allocation createFromBitmap(RenderScript rs, Bitmap bitmap) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        boolean alphaOnly = bitmap.getConfig() == Bitmap.Config.ALPHA_8;
        Allocation a = new Allocation(new Type(new Element(alphaOnly ? 1 : 4, false), w, h));
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int k = 0; k < pixels.length; k++) {
            int c = pixels[k];
            if (alphaOnly) {
                a.ints[k] = c >>> 24;
            } else {
                a.ints[4 * k] = (c >> 16) & 0xff;
                a.ints[4 * k + 1] = (c >> 8) & 0xff;
                a.ints[4 * k + 2] = c & 0xff;
                a.ints[4 * k + 3] = c >>> 24;
            }
        }
        return a;
    }

    public Type getType() {
        return type;
    }

    public void copyFrom(float[] data) {
        System.arraycopy(data, 0, floats, 0, floats.length);
    }

    public void copyTo(int[] data) {
        System.arraycopy(ints, 0, data, 0, ints.length);
    }

    /** Writes U8_4 cells into a mutable bitmap of the same size. */
    public void copyTo(Bitmap bitmap) {
        int[] pixels = new int[type.x * type.y];
        for (int k = 0; k < pixels.length; k++) {
            pixels[k] = ints[4 * k + 3] << 24 | ints[4 * k] << 16 | ints[4 * k + 1] << 8 | ints[4 * k + 2];
        }
        bitmap.setPixels(pixels, 0, type.x, 0, 0, type.x, type.y);
    }
}
