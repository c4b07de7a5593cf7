/*
 * Builds a warning-styled Toast with a custom layout. It inflates toast_layout, tints the
 * nine-patch frame with the warning colour, tints the icon and sets the text in the default text
 * colour, and applies the static typeface and size. The static settings and lastToast are shared
 * by every call. When allowMultiple is false, each new toast cancels the previous one. The toast
 * is returned unshown, so the caller must call show(), which @CheckResult flags.
 */
package com.custom.toast.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;

import com.bramerel.seniorEditor.R;

@SuppressLint({"InflateParams"})
public final class CustomToast
{
    private static final Typeface condensedTypeface = Typeface.create("sans-serif-condensed", Typeface.NORMAL);

    // These static settings are only read inside makeToast; each call uses their current values.
    private static Typeface typeface = CustomToast.condensedTypeface;
    private static int textSize  = 16;

    private static boolean useIconTint    = true;

    private static boolean allowMultiple = true;

    // Read and updated only when allowMultiple is false.
    private static Toast lastToast = null;

    @CheckResult
    public static Toast makeToast(@NonNull Context context, @NonNull CharSequence text) {

        final Drawable icon = AppCompatResources.getDrawable(context, R.drawable.ic_error_outline_white_24dp);
        final int tintColor = ContextCompat.getColor(context, R.color.warningColor);
        final int textColor = ContextCompat.getColor(context, R.color.defaultTextColor);

        // Created with empty text because setView later replaces its content with the inflated
        // layout. It is shown for LENGTH_LONG.
        @SuppressLint("ShowToast") final Toast toast = Toast.makeText(context, "", Toast.LENGTH_LONG);

        View layout = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.toast_layout, null);
        ImageView toastIcon = layout.findViewById(R.id.toast_icon);
        TextView toastTextView = layout.findViewById(R.id.toast_text);

        // toast_frame must resolve to a NinePatchDrawable, or this cast throws ClassCastException.
        Drawable drawableFrame = TintUtils.tint((NinePatchDrawable) AppCompatResources.getDrawable(context, R.drawable.toast_frame), tintColor);
        layout.setBackground(drawableFrame);

        // set Icon
        if (icon == null) {
            // Thrown when the icon drawable cannot be resolved, before any text is set.
            throw new IllegalArgumentException("Avoid passing 'icon' as null if 'withIcon' is set to true");
        }
        // When useIconTint is false, the icon keeps its own colours.
        Drawable tintedIcon = useIconTint ? TintUtils.tint(icon, textColor) : icon;
        toastIcon.setBackground(tintedIcon);

        toastTextView.setText(text);
        toastTextView.setTextColor(textColor);
        toastTextView.setTypeface(typeface);
        // Size is in scaled pixels, so the default of 16 follows the user's font-size setting.
        toastTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

        toast.setView(layout);

        // Cancelling the previous toast and storing the new one keeps at most one of these toasts
        // active when multiple toasts are disallowed.
        if(!allowMultiple){
            if(lastToast != null){
                lastToast.cancel();
            }
            lastToast = toast;
        }
        return toast;
    }
}
