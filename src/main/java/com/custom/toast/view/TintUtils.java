/*
 * Applies a colour to a drawable with an SRC_IN filter, changing the drawable passed in and
 * returning that same object.
 */
package com.custom.toast.view;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

final class TintUtils {

    static Drawable tint(@NonNull Drawable wrapped, @ColorInt int color) {
        final Drawable wrappedDrawable = wrapped;
        wrappedDrawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        return wrappedDrawable;

    }

}
