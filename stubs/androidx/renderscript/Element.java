package androidx.renderscript;

/**
 * Stand-in for androidx.renderscript (the RenderScript support library), which no registry
 * serves: the element types this project uses, as a count of float or integer components.
 */
public class Element {

    final int size;
    final boolean floats;

    Element(int size, boolean floats) {
        this.size = size;
        this.floats = floats;
    }

    public static Element F32(RenderScript rs) {
        return new Element(1, true);
    }

    public static Element F32_2(RenderScript rs) {
        return new Element(2, true);
    }

    /** Three floats a cell (a device pads these to four; nothing here depends on that). */
    public static Element F32_3(RenderScript rs) {
        return new Element(3, true);
    }

    public static Element U32_2(RenderScript rs) {
        return new Element(2, false);
    }

    public static Element I32_2(RenderScript rs) {
        return new Element(2, false);
    }
}
