/*
 * Runs after the stamp-mode click has been handled. It hands the current bitmap to the stamp view,
 * then writes fixed values into the Settings object reached through the stamp layout's controller.
 */
package com.bramerel.seniorEditor.lightandshadow;

import com.jalrevik.gesture.Settings;

final class ColorCorrectionActivity$29$1 implements Runnable {
    final ColorCorrectionActivity$29 outer;

    ColorCorrectionActivity$29$1(ColorCorrectionActivity$29 listener) {
        this.outer = listener;
    }

    @Override
    public final void run() {
        this.outer.owner.stampView.setBitmap(this.outer.owner.currentBitmap);
        Settings settings = this.outer.owner.stampViewLayout.getController().m.a();
        settings.g = -1.0F;
        settings.o = true;
        settings.q = true;
        settings.s = false;
        settings.b().h = 2.0F;
    }
}
