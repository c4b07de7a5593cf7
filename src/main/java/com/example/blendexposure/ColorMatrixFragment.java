/*
 * Lets the user adjust contrast, saturation, brightness and a red/green tint on the image shown by
 * the activity's exposure view, by picking one of four buttons and dragging a shared seek bar. In
 * onActivityCreated the fragment borrows the seek bar, its panel, a touch overlay and a progress
 * label from the host activity, so the activity field must be set before then. A button click
 * selects a mode and moves the bar to that mode's stored progress. Each user drag turns progress
 * into the mode's value, and applyColorMatrix rebuilds only that mode's matrix, then chains all
 * four into one filter on the exposure view.
 */
package com.example.blendexposure;

import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * Click listener for the four mode buttons and change listener for the borrowed seek bar.
 */
public class ColorMatrixFragment extends Fragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener{

    ExposureView exposureView;
    ExposureChangeActivity activity;
    private Paint paint;
    
    /**
     * Immutable ARGB_8888 copy of the activity's static original bitmap, taken in
     * onActivityCreated; it stays null if that bitmap is null.
     */
    Bitmap sourceBitmap;
    
    LinearLayout controlPanel;  View closeButton;
    TextView progressText;
    FrameLayout touchOverlay;  SeekBar seekBar;
    private LinearLayout contrastButton, saturationButton, brightnessButton, toneButton;
    private ImageView contrastIcon, saturationIcon, brightnessIcon, toneIcon;
    private TextView contrastText, saturationText, brightnessText, toneText;
    /**
     * At most one of these is true at a time; onClick sets all four together. They decide which
     * value onProgressChanged updates and which matrix applyColorMatrix rebuilds. While all are
     * false, a drag changes no value but still reapplies the unchanged matrices.
     */
    private boolean contrastMode, saturationMode, brightnessMode, toneMode;
    /**
     * Each component matrix is created lazily as identity in applyColorMatrix and keeps its last
     * setting while other modes are active; combinedMatrix is rebuilt from them on every apply.
     */
    ColorMatrix contrastMatrix, saturationMatrix, brightnessMatrix, hueMatrix, combinedMatrix;
    /**
     * Values fed to the matrices: contrastValue and saturationValue are scale factors (stored
     * progress / 100), while brightnessValue and hueValue are color offsets.
     */
    float hueValue = 0.0f;
    float brightnessValue = 0.0f;
    float saturationValue = 0.0f;
    float contrastValue = 0f;
    
    /**
     * Per-mode progress kept across mode switches. Contrast and saturation hold twice the bar
     * progress, so 100 is neutral and maps to bar 50. Brightness holds progress minus 50, and hue
     * holds progress * 0.4 - 20; both are neutral at 0, which also maps to bar 50.
     */
    float contrastProgress = 100f;
    float saturationProgress = 100f;
    float brightnessProgress = 0.0f;
    float hueProgress = 0.0f;
    
    
    /**
     * 0 to 3 for contrast, saturation, brightness and tone, set in onClick; -1 until a button is
     * chosen.
     */
    int selectedMode = -1;
    
    private View rootView;
    
    public static ColorMatrixFragment newInstance() {
        ColorMatrixFragment fragment = new ColorMatrixFragment();
        return fragment;
    }
    
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
    }
    
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable   Bundle savedInstanceState) {
        // Inflated once and cached, so a recreated view hierarchy reuses the same root and the
        // views later found in it.
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.fragment_edit_image_colormatrix, null);
        }	
        return rootView;
    }
    
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (null != ExposureChangeActivity.originalBitmap) {
            
            sourceBitmap = ExposureChangeActivity.originalBitmap.copy(Bitmap.Config.ARGB_8888, false);
        }
        // All wiring below uses the host activity's views; if activity is null, no listeners, bar
        // or paint are set up.
        if (null != activity) {
            
            exposureView = activity.exposureView;
            progressText = activity.adjustProgressText;
            contrastButton = rootView.findViewById(R.id.adjust_contrast);
            saturationButton = rootView.findViewById(R.id.adjust_saturation);
            brightnessButton = rootView.findViewById(R.id.adjust_brightness);
            toneButton = rootView.findViewById(R.id.adjust_tone);
            contrastIcon = rootView.findViewById(R.id.contrast_image);
            saturationIcon = rootView.findViewById(R.id.saturation_image);
            brightnessIcon = rootView.findViewById(R.id.brightness_image);
            toneIcon = rootView.findViewById(R.id.tone_image);
            contrastText = rootView.findViewById(R.id.contrast_text);
            saturationText = rootView.findViewById(R.id.saturation_text);
            brightnessText = rootView.findViewById(R.id.brightness_text);
            toneText = rootView.findViewById(R.id.tone_text);
            
            contrastButton.setOnClickListener(this);
            saturationButton.setOnClickListener(this);
            brightnessButton.setOnClickListener(this);
            toneButton.setOnClickListener(this);
            
            // The panel, overlay, close button and bar belong to the activity, so the listeners
            // set here replace any listeners already on them.
            controlPanel = activity.adjustSeekbarLayout;
            touchOverlay = activity.adjustSeekbarTouchLayout;
            closeButton = activity.adjustBackToType;
            seekBar = activity.adjustSeekBar;
            closeButton.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    // Closing only hides the panel; stored progress and the applied filter stay as
                    // they are.
                    controlPanel.setVisibility(View.GONE);
                }});
            
            touchOverlay.setOnTouchListener(new View.OnTouchListener() {

                    public boolean onTouch(View v, MotionEvent event) {
                    
                        // Forwards any touch on the overlay to the seek bar as though it landed on
                        // the bar's vertical middle, with x taken relative to the bar's hit
                        // rectangle and clamped to its width. With the rectangle at left 40 and
                        // 600 wide, a touch at x 20 becomes 0 and one at x 700 becomes 600.
                        Rect seekBounds = new Rect();
                        seekBar.getHitRect(seekBounds);
                        float y = seekBounds.top + seekBounds.height() / 2;
                        float x = event.getX() - seekBounds.left;
                        if (x < 0)
                        {
                            x = 0;
                        }
                        else if (x > seekBounds.width())
                        {
                            x = seekBounds.width();
                        }
                        MotionEvent newEvent = MotionEvent.obtain(event.getDownTime(), event.getEventTime(), event.getAction(), x, y, event.getMetaState());
                        boolean handled = seekBar.onTouchEvent(newEvent);
                        // The synthetic event is recycled once the bar has handled it; the
                        // original event stays with the caller.
                        newEvent.recycle();
                        return handled;
                    }
                }
            );
            seekBar.setOnSeekBarChangeListener(this);
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setDither(true);
            paint.setFilterBitmap(true);
        }
    }

    /**
     * Each branch makes its mode the only active one, shows the panel and moves the bar to the
     * stored progress. It highlights that button's icon and text and resets the other three to
     * white, then recomputes the value and reapplies the filter.
     */
    public void onClick(View v) {
        if (v == contrastButton) {
            // 对比度
            contrastMode = true; saturationMode = false; brightnessMode = false; toneMode = false;
            selectedMode = 0;
            controlPanel.setVisibility(View.VISIBLE);
            // setProgress here reports fromUser false, so onProgressChanged ignores it and the
            // value is recomputed explicitly below. Contrast 100 gives bar 100 / 200 * 100 = 50.
            seekBar.setProgress(Math.round(contrastProgress * 1.0f / (200.0f)  * 100.0f));
            contrastIcon.setImageResource(R.drawable.adjust_contrast_select_icon);
            contrastText.setTextColor(0xfff7b935);
            saturationIcon.setImageResource(R.drawable.adjust_saturation_icon);
            saturationText.setTextColor(0xffffffff);
            brightnessIcon.setImageResource(R.drawable.adjust_brightness_icon);
            brightnessText.setTextColor(0xffffffff);
            toneIcon.setImageResource(R.drawable.adjust_tone_icon);
            toneText.setTextColor(0xffffffff);       
            applyContrast(contrastProgress);
            applyColorMatrix();
        } else if (v == saturationButton) {
            // 饱和度
            selectedMode = 1;
            contrastMode = false;  saturationMode = true;  brightnessMode = false;  toneMode = false;
            controlPanel.setVisibility(View.VISIBLE);
            seekBar.setProgress(Math.round(saturationProgress * 1.0f / (200.0f)  * 100.0f));
            contrastIcon.setImageResource(R.drawable.adjust_contrast_icon);
            contrastText.setTextColor(0xffffffff);
            saturationIcon.setImageResource(R.drawable.adjust_saturation_select_icon);
            saturationText.setTextColor(0xfff7b935);
            brightnessIcon.setImageResource(R.drawable.adjust_brightness_icon);
            brightnessText.setTextColor(0xffffffff);
            toneIcon.setImageResource(R.drawable.adjust_tone_icon);
            toneText.setTextColor(0xffffffff);
            applySaturation(saturationProgress);
            applyColorMatrix();
        } else if (v == brightnessButton) {
            // 亮度
            selectedMode = 2;
            contrastMode = false;  saturationMode = false;  brightnessMode = true;  toneMode = false;
            controlPanel.setVisibility(View.VISIBLE);
            // Stored brightness 0 gives bar (0 + 50) / 100 * 100 = 50; stored 30 gives 80.
            seekBar.setProgress(Math.round((brightnessProgress + 50.0f) * 1.0f / 100.0f * 100.0f));
            contrastIcon.setImageResource(R.drawable.adjust_contrast_icon);
            contrastText.setTextColor(0xffffffff);
            saturationIcon.setImageResource(R.drawable.adjust_saturation_icon);
            saturationText.setTextColor(0xffffffff);
            brightnessIcon.setImageResource(R.drawable.adjust_brightness_select_icon);
            brightnessText.setTextColor(0xfff7b935);
            toneIcon.setImageResource(R.drawable.adjust_tone_icon);
            toneText.setTextColor(0xffffffff);
            brightnessValue = brightnessProgress * 1.0f;
            applyColorMatrix();
        } else if (v == toneButton) {
            // 色相
            selectedMode = 3;
            contrastMode = false;  saturationMode = false;  brightnessMode = false;  toneMode = true;
            controlPanel.setVisibility(View.VISIBLE);
            // Stored hue 10 gives bar (10 + 20) / 40 * 100 = 75.
            seekBar.setProgress(Math.round((hueProgress + 20.0f) * 1.0f / 40.0f * 100.0f));
            contrastIcon.setImageResource(R.drawable.adjust_contrast_icon);
            contrastText.setTextColor(0xffffffff);
            saturationIcon.setImageResource(R.drawable.adjust_saturation_icon);
            saturationText.setTextColor(0xffffffff);
            brightnessIcon.setImageResource(R.drawable.adjust_brightness_icon);
            brightnessText.setTextColor(0xffffffff);
            toneIcon.setImageResource(R.drawable.adjust_tone_select_icon);
            toneText.setTextColor(0xfff7b935);
            // applyColorMatrix can flip hueValue to positive in place, so it is reloaded from
            // hueProgress to get back the signed value.
            hueValue = hueProgress;
            applyColorMatrix();
        }
    }

    public void onStartTrackingTouch(SeekBar seekBar){
        
    }

    /**
     * The label fades half a second after the finger lifts, unless a new drag cancels the pending
     * task first.
     */
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (progressText != null)
        {
            progressText.postDelayed(hideLabelTask, 500);
        }
    }

    /**
     * Fades the progress label from opaque to transparent over 500 ms and marks it GONE.
     */
    Runnable hideLabelTask = new Runnable() {
        public void run() {

            AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
            anim.setDuration(500);
            progressText.startAnimation(anim);
            progressText.setVisibility(View.GONE);

        }
    };

    /**
     * Only user drags change values. The label shows the raw bar progress, and any pending hide is
     * cancelled so the label stays visible while dragging.
     */
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            if (progressText != null) {
                progressText.removeCallbacks(hideLabelTask);
                if (progressText.getVisibility() == View.GONE) {
                    progressText.setVisibility(View.VISIBLE);
                }
            }
            progressText.setText(String.valueOf(progress)); 
            // Contrast bar 75 stores 150, which is a scale of 1.5. Brightness bar 80 stores offset
            // 30. Tone bar 75 gives 75 * 0.4 - 20 = 10, and bar 0 gives -20.
            if (contrastMode) { contrastProgress = (float)progress * 2; applyContrast(contrastProgress); }
            else if (saturationMode) { saturationProgress = (float)progress * 2; applySaturation(saturationProgress); }
            else if (brightnessMode) { brightnessProgress = progress - 50; brightnessValue = brightnessProgress * 1.0f; }
            else if (toneMode) { hueProgress = progress * 0.4f - 20.0f; hueValue = hueProgress; }
            applyColorMatrix();
        }
    }
    
    
    /**
     * Factor passed to setSaturation: stored 100 becomes 1.0 (colors unchanged), 0 becomes 0.0
     * (grayscale), and 200 becomes 2.0.
     */
    private void applySaturation(float value) {
        saturationValue = value * 1.0f / 100.0f;
    }
    
    /**
     * Scale for the contrast matrix: stored 100 gives 1.0 (no change), 150 gives 1.5.
     */
    private void applyContrast(float value) {
        contrastValue = (float) (value * 1.0f / 100d);
    }

    /**
     * Builds any missing matrix as identity, rewrites only the active mode's matrix from its
     * current value, then chains all four and sets the result on the exposure view. Matrices not
     * touched keep their earlier settings, so adjustments made in modes visited before stay
     * applied.
     */
    public final void applyColorMatrix() {
        if (combinedMatrix == null) {
            combinedMatrix = new ColorMatrix();
        }
        if (hueMatrix == null) {
            hueMatrix = new ColorMatrix();
        }
        if (brightnessMatrix == null) {
            brightnessMatrix = new ColorMatrix();
        }
        if (saturationMatrix == null) {
            saturationMatrix = new ColorMatrix();
        }
        if (contrastMatrix == null) {
            contrastMatrix = new ColorMatrix();
        }

        // 仅修改当前激活通道的矩阵
        if (contrastMode) { // 对比度
            new StringBuilder("对比度: ").append(contrastValue);
            final float contrastScale = contrastValue;
            // Scaling around mid-gray 128 keeps that level fixed. With scale 1.5 the offset is 128
            // * (1 - 1.5) = -64, so 128 maps to 192 - 64 = 128, while 200 maps to 300 - 64 = 236.
            final float offset = 128 * (1 - contrastScale);
            
            float[] contrastArray = new float[] {
                contrastScale, 0, 0, 0, offset,
                0, contrastScale, 0, 0, offset,
                0, 0, contrastScale, 0, offset,
                0, 0, 0, 1, 0
            };
            contrastMatrix.set(contrastArray);
        }
        else if (saturationMode) { // 饱和度
            new StringBuilder("饱和度: ").append(saturationValue);
            saturationMatrix.reset();
            saturationMatrix.setSaturation(saturationValue);
        }
        else if (brightnessMode) { // 亮度
            new StringBuilder("亮度: ").append(brightnessValue);
            brightnessMatrix.reset();
            // Adds the same offset to red, green and blue and leaves alpha alone; an offset of 30
            // raises a channel value of 100 to 130.
            brightnessMatrix.set(new float[]{
                    1, 0, 0, 0, brightnessValue,
                    0, 1, 0, 0, brightnessValue,
                    0, 0, 1, 0, brightnessValue,
                    0, 0, 0, 1, 0
            });
        }
        else if (toneMode) { // 色相
            new StringBuilder("色相: ").append(hueValue);
            hueMatrix.reset();
            // A positive value is added to red. Zero or a negative value is made positive in the
            // field itself and added to green, so -20 tints green by 20 and 0 gives identity.
            if (hueValue > 0) {
                hueMatrix.set(new float[]{
                        1, 0, 0, 0, hueValue,
                        0, 1, 0, 0, 0,
                        0, 0, 1, 0, 0,
                        0, 0, 0, 1, 0
                });
            } else {
                hueValue = -hueValue;
                hueMatrix.set(new float[]{
                        1, 0, 0, 0, 0,
                        0, 1, 0, 0, hueValue,
                        0, 0, 1, 0, 0,
                        0, 0, 0, 1, 0
                });
            }
        }

        // 重置合并矩阵并依次合并各分量矩阵
        combinedMatrix.reset();
        // postConcat places each later matrix on the output side, so a color passes through hue
        // first, then saturation, brightness and contrast.
        combinedMatrix.postConcat(hueMatrix);
        combinedMatrix.postConcat(saturationMatrix);
        combinedMatrix.postConcat(brightnessMatrix);
        combinedMatrix.postConcat(contrastMatrix);

        // Falls back to the activity's view when none was stored in onActivityCreated; this needs
        // activity to be set.
        if (null == exposureView)
        {
            exposureView = activity.exposureView;
        }
        new StringBuilder("handleColorMatrix: ").append(combinedMatrix.getArray());
        // A new filter object is built from the current combined matrix on every call.
        exposureView.setColorMatrixColorFilter(new ColorMatrixColorFilter(combinedMatrix));
    }
    
    /**
     * Returns all four buttons to the unselected icon and white text, skipping any view not yet
     * looked up; mode flags and stored values are left unchanged.
     */
    public final void resetIcons() {
        if (contrastIcon != null) {
            contrastIcon.setImageResource(R.drawable.adjust_contrast_icon);
        }
        if (contrastText != null) {
            contrastText.setTextColor(0xffffffff);
        }
        if (saturationIcon != null) {
            saturationIcon.setImageResource(R.drawable.adjust_saturation_icon);
        }
        if (saturationText != null) {
            saturationText.setTextColor(0xffffffff);
        }
        if (brightnessIcon != null) {
            brightnessIcon.setImageResource(R.drawable.adjust_brightness_icon);
        }
        if (brightnessText != null) {
            brightnessText.setTextColor(0xffffffff);
        }
        if (toneIcon != null) {
            toneIcon.setImageResource(R.drawable.adjust_tone_icon);
        }
        if (toneText != null) {
            toneText.setTextColor(0xffffffff);
        }
    }
}
