/*
 * Adjusts the contrast, saturation, brightness and tone of the image being edited, using one
 * shared seekbar. Tapping an adjustment tab marks it selected and loads its stored position onto
 * the seekbar. Each user drag turns the seekbar position into that adjustment's value.
 * updateColorMatrix then rebuilds only the selected adjustment's matrix, chains all four into
 * resultMatrix and shows the result as a live filter on the activity's preview view.
 * ColorMatrixTask later draws the source bitmap through that combined matrix and hands the output
 * to the activity, after which reset returns every adjustment to neutral. onActivityCreated must
 * have run, with activity set, before the other methods are used.
 */
package com.brinelin.imageeditlibrary.editimage.fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.AsyncTask;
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
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.base.common.toast.ToastUtils;
import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.editimage.EditImageActivity;
import com.brinelin.imageeditlibrary.editimage.view.ColorMatrixImageView;

public class ColorMatrixFragment extends BaseEditFragment implements View.OnClickListener,SeekBar.OnSeekBarChangeListener{

    public static final String TAG = ColorMatrixFragment.class.getName();
    /**
     * Host activity. It supplies the preview panel, the seekbar and its labels, and it receives
     * the finished bitmap.
     */
    public EditImageActivity activity;
    private View rootView; //主View
    ColorMatrixImageView imageView;
    TextView valueText;
    /**
     * Product of the four adjustment matrices, rebuilt on every updateColorMatrix and read by
     * ColorMatrixTask. All five matrices stay null until the first update creates them together.
     */
    private ColorMatrix resultMatrix;//最终矩阵
    private ColorMatrix toneMatrix;
    private ColorMatrix brightnessMatrix;
    private ColorMatrix saturationMatrix;
    private ColorMatrix contrastMatrix;
    private LinearLayout contrastLayout;//对比度
    private LinearLayout saturationLayout;//饱和度
    private LinearLayout brightnessLayout;//亮度

    private LinearLayout toneLayout;//色调
    private ImageView contrastImage;
    private TextView contrastText;
    private ImageView saturationImage;
    private TextView saturationText;
    private ImageView brightnessImage;
    private TextView brightnessText;
    private ImageView toneImage;
    private TextView toneText;

    /**
     * At most one of these four flags is true at a time. It decides which adjustment the seekbar
     * edits and which matrix updateColorMatrix rebuilds.
     */
    private boolean contrastSelected;
    private boolean saturationSelected;
    private boolean brightnessSelected;
    private boolean toneSelected;
    private LinearLayout seekBarLayout;
    private FrameLayout touchLayout;//seeKBar事件响应View
    private View closeView;
    private SeekBar seekBar;

    /**
     * Values fed into the matrices: tone and brightness are channel offsets, and saturation and
     * contrast are scale factors where 1 means unchanged.
     */
    private float toneValue = 0;//色调矩阵值
    private float brightnessValue = 0;//亮度矩阵值
    private float saturationValue = 0;//饱和度矩阵值
    private float contrastValue = 0;//对比度矩阵值
    /**
     * Stored slider positions, each in its adjustment's own range. The defaults are the neutral
     * settings and all map to seekbar position 50. With a seekbar of 0..100 the ranges are
     * contrast and saturation 0..200, brightness -50..50 and tone -20..20.
     */
    private float contrastProgress = 100;//对比度数值
    private float saturationProgress = 100;//饱和度数值
    private float brightnessProgress = 0;//亮度数值
    private float toneProgress = 0;//色调数值
    /**
     * Paint used by ColorMatrixTask to draw the bitmap. Anti-aliasing, dithering and bitmap
     * filtering are switched on in onActivityCreated.
     */
    private Paint paint;

    public static ColorMatrixFragment newInstance() {
        ColorMatrixFragment fragment = new ColorMatrixFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and kept, so a later onCreateView returns the same views and
        // listeners instead of inflating again.
        if(rootView==null ){
            rootView = inflater.inflate(R.layout.fragment_edit_image_colormatrix, null);
        }
        return rootView;
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // activity is a public field assigned from outside. If it is still null, nothing below is
        // wired.
        if( activity!=null){
            // The preview image, the value label and the seekbar controls belong to the activity's
            // layout; only the four adjustment tabs come from this fragment's own view.
            imageView = activity.colorMatrixPanel;
            valueText = activity.adjustProgressText;
            contrastLayout = rootView.findViewById(R.id.adjust_contrast);
            saturationLayout = rootView.findViewById(R.id.adjust_saturation);
            brightnessLayout = rootView.findViewById(R.id.adjust_brightness);
            toneLayout = rootView.findViewById(R.id.adjust_tone);
            contrastImage = rootView.findViewById(R.id.contrast_image);
            saturationImage = rootView.findViewById(R.id.saturation_image);
            brightnessImage = rootView.findViewById(R.id.brightness_image);
            toneImage = rootView.findViewById(R.id.tone_image);
            contrastText = rootView.findViewById(R.id.contrast_text);
            saturationText = rootView.findViewById(R.id.saturation_text);
            brightnessText = rootView.findViewById(R.id.brightness_text);
            toneText = rootView.findViewById(R.id.tone_text);

            contrastLayout.setOnClickListener(this);
            saturationLayout.setOnClickListener(this);
            brightnessLayout.setOnClickListener(this);
            toneLayout.setOnClickListener(this);

            seekBarLayout = activity.adjustSeekbarLayout;
            touchLayout = activity.adjustSeekbarTouchLayout;
            closeView = activity.adjustBackToType;
            seekBar = activity.adjustSeekbar;
            // The back control only hides the seekbar panel; the adjustment values and the preview
            // filter stay as they are.
            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    seekBarLayout.setVisibility(View.GONE);
                }
            });
            // Touches anywhere in the wider touch area are forwarded to the seekbar. x is shifted
            // by the seekbar's left edge and clamped to its width, and y is pinned to the vertical
            // centre of the seekbar's hit rect. For a hit rect with left 40 and width 600, a touch
            // at x 20 becomes 0 and one at x 700 becomes 600.
            touchLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    Rect seekbarRect = new Rect();
                    seekBar.getHitRect(seekbarRect);
                    float top = seekbarRect.top;
                    float y = (top + (seekbarRect.height() / 2));
                    float left = seekbarRect.left;
                    float x = event.getX() - left;
                    if (x < 0) {
                        x = 0;
                    } else if (x > seekbarRect.width()) {
                        x = seekbarRect.width();
                    }
                    // A new event is obtained rather than editing the incoming one, and that copy
                    // is recycled once the seekbar has handled it.
                    event = MotionEvent.obtain(event.getDownTime(), event.getEventTime(), event.getAction(), x, y, event.getMetaState());
                    boolean handled = seekBar.onTouchEvent(event);
                    event.recycle();
                    return handled;
                }
            });
            seekBar.setOnSeekBarChangeListener(this);
            paint = new Paint();
            paint.setAntiAlias(true);//抗锯齿
            paint.setDither(true);//防抖动
            paint.setFilterBitmap(true);//双线性
        }
    }

    /**
     * Each branch selects one adjustment, clears the other flags, shows the seekbar at the stored
     * position, highlights its icon and label, and refreshes the preview. The value is derived
     * again here because setProgress called from code reports fromUser false, and
     * onProgressChanged ignores such calls.
     */
    @Override
    public void onClick(View v) {
        if (v == contrastLayout) {
            contrastSelected = true;
            saturationSelected = false;
            brightnessSelected =false;
            toneSelected = false;
            seekBarLayout.setVisibility(View.VISIBLE);
            // Contrast 0..200 is halved for the seekbar, so the default 100 shows as position 50.
            seekBar.setProgress(Math.round(contrastProgress * 1.0f / 200 * 100));
            contrastImage.setImageResource(R.drawable.adjust_contrast_select_icon);
            contrastText.setTextColor(0xFFF7B935);
            saturationImage.setImageResource(R.drawable.adjust_saturation_icon);
            saturationText.setTextColor(0xffffffff);
            brightnessImage.setImageResource(R.drawable.adjust_brightness_icon);
            brightnessText.setTextColor(0xFFffffff);
            toneImage.setImageResource(R.drawable.adjust_tone_icon);
            toneText.setTextColor(0xFFffffff);
            activity.secondaryIcon.setVisibility(View.VISIBLE);
            activity.stickerContainer.setVisibility(View.VISIBLE);
            applyContrast(contrastProgress);
            updateColorMatrix();
        } else if (v == saturationLayout) {
            contrastSelected = false;
            saturationSelected = true;
            brightnessSelected =false;
            toneSelected = false;
            seekBarLayout.setVisibility(View.VISIBLE);
            // Saturation uses the same halving as contrast: 100 shows as 50.
            seekBar.setProgress(Math.round(saturationProgress * 1.0f / 200 * 100));
            contrastImage.setImageResource(R.drawable.adjust_contrast_icon);
            contrastText.setTextColor(0xffffffff);
            saturationImage.setImageResource(R.drawable.adjust_saturation_select_icon);
            saturationText.setTextColor(0xFFF7B935);
            brightnessImage.setImageResource(R.drawable.adjust_brightness_icon);
            brightnessText.setTextColor(0xFFffffff);
            toneImage.setImageResource(R.drawable.adjust_tone_icon);
            toneText.setTextColor(0xFFffffff);
            activity.secondaryIcon.setVisibility(View.VISIBLE);
            activity.stickerContainer.setVisibility(View.VISIBLE);
            applySaturation(saturationProgress);
            updateColorMatrix();
        } else if (v == brightnessLayout) {
            contrastSelected = false;
            saturationSelected = false;
            brightnessSelected =true;
            toneSelected = false;
            seekBarLayout.setVisibility(View.VISIBLE);
            // Brightness is shifted by 50, so -50..50 becomes 0..100 and the default 0 shows as
            // 50.
            seekBar.setProgress(Math.round((brightnessProgress + 50) * 1.0f / 100 * 100));
            contrastImage.setImageResource(R.drawable.adjust_contrast_icon);
            contrastText.setTextColor(0xFFffffff);
            saturationImage.setImageResource(R.drawable.adjust_saturation_icon);
            saturationText.setTextColor(0xffffffff);
            brightnessImage.setImageResource(R.drawable.adjust_brightness_select_icon);
            brightnessText.setTextColor(0xFFF7B935);
            toneImage.setImageResource(R.drawable.adjust_tone_icon);
            toneText.setTextColor(0xFFffffff);
            activity.secondaryIcon.setVisibility(View.VISIBLE);
            activity.stickerContainer.setVisibility(View.VISIBLE);
            brightnessValue = brightnessProgress * 1.0f;
            updateColorMatrix();
        } else if (v == toneLayout) {
            contrastSelected = false;
            saturationSelected = false;
            brightnessSelected =false;
            toneSelected = true;
            seekBarLayout.setVisibility(View.VISIBLE);
            // Tone -20..20 is shifted by 20 and scaled by 100/40. Tone 0 gives 50, and tone 10
            // gives round(30 / 40 * 100) = 75.
            seekBar.setProgress(Math.round((toneProgress + 20) * 1.0f / 40 * 100));
            contrastImage.setImageResource(R.drawable.adjust_contrast_icon);
            contrastText.setTextColor(0xFFffffff);
            saturationImage.setImageResource(R.drawable.adjust_saturation_icon);
            saturationText.setTextColor(0xffffffff);
            brightnessImage.setImageResource(R.drawable.adjust_brightness_icon);
            brightnessText.setTextColor(0xFFffffff);
            toneImage.setImageResource(R.drawable.adjust_tone_select_icon);
            toneText.setTextColor(0xFFF7B935);
            activity.secondaryIcon.setVisibility(View.VISIBLE);
            activity.stickerContainer.setVisibility(View.VISIBLE);
            toneValue = toneProgress;
            updateColorMatrix();
        }
    }

    @Override
    public void onShow() {
        // Mode 9 marks this adjustment as the activity's current tool. The unfiltered original
        // bitmap is shown in the color-matrix panel, which replaces the main touch view while
        // adjusting.
        activity.currentMode = 9;
        imageView.setImageBitmap(activity.originalBitmap);
        imageView.setVisibility(View.VISIBLE);
        activity.mainImageTouchView.setVisibility(View.GONE);
    }

    /**
     * Leaves the adjustment tool. It restores mode 0 and the first pager page, brings the main
     * view back, hides the seekbar and value label, and gives every tab its unselected look. It
     * also puts all stored positions and matrices back to neutral. Exceptions are caught and
     * ignored, so a failing step ends the reset without an error reaching the caller.
     */
    public final void reset() {
        try {
            if (activity != null) {
                activity.currentMode = 0;
                activity.viewPager.setCurrentItem(0);
                activity.mainImageTouchView.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.GONE);
                imageView.setColorMatrixColorFilter(null);
                activity.actionBarLayout.setVisibility(View.GONE);
                activity.primaryLabel.setText("");
                seekBarLayout.setVisibility(View.GONE);
                contrastImage.setImageResource(R.drawable.adjust_contrast_icon);
                contrastText.setTextColor(0xFFffffff);
                saturationImage.setImageResource(R.drawable.adjust_saturation_icon);
                saturationText.setTextColor(0xFFffffff);
                brightnessImage.setImageResource(R.drawable.adjust_brightness_icon);
                brightnessText.setTextColor(0xFFffffff);
                toneImage.setImageResource(R.drawable.adjust_tone_icon);
                toneText.setTextColor(0xFFffffff);
                activity.secondaryIcon.setVisibility(View.GONE);
                if (valueText!= null) {
                    valueText.setVisibility(View.GONE);
                    // Drops any fade still queued from the last drag.
                    valueText.removeCallbacks(hideValueRunnable);
                }
                // Only the slider positions are reset here. The matrix values are derived from
                // them again when a tab is tapped.
                contrastProgress = 100;
                saturationProgress = 100;
                brightnessProgress = 0;
                toneProgress = 0;
                // The matrices exist only after the first update. When they do, all are set back
                // to identity and an identity filter is applied to the preview.
                if (resultMatrix != null) {
                    toneMatrix.reset();
                    saturationMatrix.reset();
                    brightnessMatrix.reset();
                    contrastMatrix.reset();
                    resultMatrix.reset();
                    imageView.setColorMatrixColorFilter(new ColorMatrixColorFilter(resultMatrix));
                }
                activity.contentView.setVisibility(View.GONE);
                activity.stickerContainer.setVisibility(View.GONE);
            }
        } catch ( Exception e) {

        }
    }
    /**
     * Renders the final image off the main thread. It draws the input bitmap through the current
     * combined matrix onto a new bitmap and passes the result to the activity. As an inner class
     * it reads resultMatrix, paint and activity from the fragment.
     */
    @SuppressLint("StaticFieldLeak")
    public final class ColorMatrixTask extends AsyncTask<Bitmap, Integer, Bitmap> {

        @Override
        protected final Bitmap doInBackground(Bitmap... params) {
            // Stays null when the input is missing or recycled, or when creating or drawing
            // throws; onPostExecute treats null as failure.
            Bitmap b = null;
            try {
                Bitmap oldBitmap = params[0];
                if (oldBitmap != null && !oldBitmap.isRecycled()) {
                    // The output has the input's width and height but uses ARGB_4444, four bits
                    // per channel.
                    b = Bitmap.createBitmap(oldBitmap.getWidth(), oldBitmap.getHeight(), Bitmap.Config.ARGB_4444);
                    Canvas canvas = new Canvas(b);
                    Rect src = new Rect(0, 0, oldBitmap.getWidth(), oldBitmap.getHeight());
                    Rect dst = new Rect(0, 0, oldBitmap.getWidth(), oldBitmap.getHeight());
                    // Without a matrix, no filter is set here and the paint draws with whatever
                    // filter it already holds.
                    if (resultMatrix != null) {
                        paint.setColorFilter(new ColorMatrixColorFilter(resultMatrix));//色彩过滤器 根据颜色矩阵绘制色彩
                    }
                    canvas.drawBitmap(oldBitmap, src, dst, paint);
                }
            } catch (Exception e) {
                b = null;
            }
            return b;
        }
        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected final void onCancelled() {
            super.onCancelled();
        }
        @Override
        protected final void onCancelled(Bitmap bitmap) {
            super.onCancelled(bitmap);
        }
        @Override
        protected final void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            // On failure the original bitmap is handed back to the activity and the tool is reset.
            // An error toast is shown only if the fragment is still attached, and an exception
            // from the toast is ignored.
            if (result == null) {
                activity.onBitmapLoaded( activity.originalBitmap);
                reset();
                if (getActivity() != null) {
                    try {
                        ToastUtils.makeText(getActivity(),R.string.error, Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        return;
                    }
                }
            } else {
                // The result is delivered before reset clears the preview filter and switches back
                // to the main view.
                activity.onBitmapLoaded(result);
                reset();
            }
        }
    }

    /**
     * Fades the value label out over 500 ms and then hides it. It is posted when a drag ends and
     * removed when a new drag begins or the tool is reset.
     */
    private Runnable hideValueRunnable = new Runnable() {
        @Override
        public final void run() {
            AlphaAnimation mHideAnimation = new AlphaAnimation(1.0f, 0.0f);//渐变动画
            mHideAnimation.setDuration(500);
            valueText.startAnimation(mHideAnimation);
            valueText.setVisibility(View.GONE);
        }
    };

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The label stays visible for half a second after the finger lifts before the fade starts.
        if( valueText!=null) {
            valueText.postDelayed(hideValueRunnable, 500);
        }
    }

    /**
     * Handles only user drags. It shows the raw seekbar position in the value label, converts the
     * position into the selected adjustment's range, stores it, and rebuilds the preview matrix.
     * For position 75: contrast or saturation becomes 150 (factor 1.5), brightness becomes an
     * offset of 25, and tone becomes 75 * 0.4 - 20 = 10.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if(fromUser) {
            // Any pending hide is cancelled and the label is shown.
            if (valueText != null) {
                valueText.removeCallbacks( hideValueRunnable);
                valueText.setVisibility(View.VISIBLE);
            }
            valueText.setText(String.valueOf(progress));
            if (contrastSelected) {
                float p = progress * 2;
                this.contrastProgress = p;
                applyContrast(contrastProgress);
            } else if (saturationSelected) {
                float p = progress * 2;
                this.saturationProgress = p;
                applySaturation(saturationProgress);
            } else if (brightnessSelected) {
                progress = progress - 50;
                this.brightnessProgress = progress;
                brightnessValue = brightnessProgress * 1.0f;
            } else if (toneSelected) {
                float p = (progress * 1.0f) * 0.4f  ;
                p = p -  20f;
                this.toneProgress = p;
                toneValue = toneProgress;
            }
            updateColorMatrix();
        }
    }

    /**
     * Turns a 0..200 saturation position into the factor for ColorMatrix.setSaturation: 100 gives
     * 1 (unchanged) and 0 gives 0 (greyscale).
     */
    private void applySaturation(float progress) {
        saturationValue = 1.0f *progress / 100;
    }

    /**
     * Turns a 0..200 contrast position into a scale factor: 100 gives 1 and 150 gives 1.5.
     */
    private void applyContrast(float progress) {
        contrastValue = (float) (1.0f *progress / 100.0);
    }

    /**
     * Creates the matrices on first use and rebuilds only the one for the selected adjustment. The
     * other three keep their contents, so earlier adjustments are preserved. It then chains all
     * four into resultMatrix and applies the result to the preview.
     */
    private void updateColorMatrix() {
        if (resultMatrix == null) {
            resultMatrix = new ColorMatrix();
        }
        if (toneMatrix == null) {
            toneMatrix = new ColorMatrix();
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
        if (contrastSelected) {
            float scale = contrastValue;
            // Scaling about the level 128 keeps 128 fixed. With scale 1.5 the offset is -64, so
            // 128 stays 128 and 200 becomes 236.
            float translate = (1.0f - scale) * 128.0f;
            contrastMatrix.set(new float[] { scale, 0, 0, 0, translate, 0, scale, 0, 0 ,translate, 0, 0, scale,0, translate, 0, 0, 0, 1, 0 });
        } else if (saturationSelected) {
            saturationMatrix.reset();
            saturationMatrix.setSaturation(saturationValue);
        } else if (brightnessSelected) {
            brightnessMatrix.reset();
            float brightness = brightnessValue;
            // The same offset is added to red, green and blue, so brightness 25 raises each
            // channel by 25.
            float[] matrix = {1f, 0, 0, 0, brightness, 0, 1f, 0, 0, brightness, 0, 0, 1f, 0, brightness, 0, 0, 0, 1, 0};
            brightnessMatrix.set(matrix);
        } else if (toneSelected) {
            toneMatrix.reset();
            // A positive tone adds its value to the red channel. A negative one is made positive
            // and added to green instead, so tone -10 adds 10 to green. toneValue is changed in
            // place here, but it is reloaded from toneProgress before each tone update.
            if (toneValue > 0) {
                toneMatrix.set(new float[]{1, 0, 0, 0, toneValue, 0, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0});
            } else {
                toneValue = -toneValue;
                toneMatrix.set(new float[]{1, 0, 0, 0, 0, 0, 1, 0, 0, toneValue, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0});
            }
        }
        //将矩阵集合为1
        resultMatrix.reset();
        // postConcat places each matrix after the ones already chained, so colors pass through
        // tone, then saturation, then brightness, and finally contrast.
        resultMatrix.postConcat(toneMatrix);
        resultMatrix.postConcat(saturationMatrix);
        resultMatrix.postConcat(brightnessMatrix);
        resultMatrix.postConcat(contrastMatrix);
        imageView.setColorMatrixColorFilter(new ColorMatrixColorFilter(resultMatrix));
    }
}
