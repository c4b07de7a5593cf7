package androidx.renderscript;

import android.content.Context;

/**
 * Stand-in for androidx.renderscript (the RenderScript support library), which no registry
 * serves: only the members this project calls. Kernels run on the CPU in plain Java, on the
 * calling thread, when they are launched.
 */
public class RenderScript {

    private boolean destroyed;

    public static RenderScript create(Context context) {
        return new RenderScript();
    }

    /** Launched kernels have already run; as on a device, a destroyed context can't be used. */
    public void finish() {
        validate();
    }

    public void destroy() {
        destroyed = true;
    }

    void validate() {
        if (destroyed) {
            throw new IllegalStateException("Calling RS with no Context active.");
        }
    }
}
