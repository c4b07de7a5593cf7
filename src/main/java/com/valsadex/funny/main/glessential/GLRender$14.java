package com.valsadex.funny.main.glessential;

/** Run on the renderer's queue after a capture: the exposure is free again. */
public final class GLRender$14 implements Runnable {
    final GLRender render;

    public GLRender$14(GLRender render) {
        this.render = render;
    }

    @Override
    public void run() {
        render.isFixedExposure = false;
    }
}
