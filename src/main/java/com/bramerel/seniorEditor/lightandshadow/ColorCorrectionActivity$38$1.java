/*
 * The float callback writes each reported value into both the current edit's amount and the active
 * filter, then calls the GPU image view; the no-argument callback is empty.
 */
package com.bramerel.seniorEditor.lightandshadow;

final class ColorCorrectionActivity$38$1 implements com.jaygoo.widget.a {
    final ColorCorrectionActivity$38 outer;

    ColorCorrectionActivity$38$1(ColorCorrectionActivity$38 listener) {
        this.outer = listener;
    }

    @Override
    public final void a(float value, boolean fromUser) {
        outer.owner.currentEdit.amount = value;
        outer.owner.activeFilter.setAmount(value);
        outer.owner.gpuImageView.a();
    }

    @Override
    public final void a() {
    }
}
