/*
 * Deferred setup for the repair view: it loads the activity's currentBitmap into repairView and
 * writes fixed values into the gesture Settings from repairViewLayout's controller. These match
 * the HSL setup except that s is false.
 */
package com.bramerel.seniorEditor.lightandshadow;

import com.jalrevik.gesture.Settings;

final class ColorCorrectionActivity$25$1 implements Runnable {
    
    final ColorCorrectionActivity$25 this$1;

    ColorCorrectionActivity$25$1(ColorCorrectionActivity$25 listener) {
        this$1 = listener;
    }

    @Override
    public final void run() {
        this$1.activity.repairView.setBitmap(this$1.activity.currentBitmap);
        Settings settings = this$1.activity.repairViewLayout.getController().m.a();
        settings.g = -1F;
        settings.o = true;
        settings.q = true;
        settings.s = false;
        settings.b().h = 2.0F;
    }
}
