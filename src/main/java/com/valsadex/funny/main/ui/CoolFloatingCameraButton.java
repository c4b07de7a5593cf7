package com.valsadex.funny.main.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/** The floating shutter shown over the preview when the setting is on; a tap reports to its listener. */
public class CoolFloatingCameraButton extends AppCompatImageView {

    public interface FloatingButtonListener {
        void onFloatingButtonClick();
    }

    private FloatingButtonListener listener;

    public CoolFloatingCameraButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public void setFloatingButtonListener(FloatingButtonListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        if (listener != null) listener.onFloatingButtonClick();
        return true;
    }
}
