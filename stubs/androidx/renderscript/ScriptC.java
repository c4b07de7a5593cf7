package androidx.renderscript;

/**
 * Stand-in for androidx.renderscript (the RenderScript support library), which no registry
 * serves: the base of the project's own kernel classes, which are written in Java here.
 */
public class ScriptC extends Script {

    protected ScriptC(RenderScript rs) {
        super(rs);
    }
}
