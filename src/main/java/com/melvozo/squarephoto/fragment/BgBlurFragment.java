/*
 * Controls the blurred-background tab: an image-select button, a preview image and a blur seek
 * bar. The view is inflated once and reused, and the listeners are set up only on the first
 * activity-created callback. The select button sends a local "select_image" broadcast. The blur
 * radius reaches the square layout view only when the user releases the seek bar.
 */
package com.melvozo.squarephoto.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brinelin.imageeditlibrary.editimage.fragment.BaseEditFragment;
import com.base.common.check.ExifHelper;
import com.melvozo.squarephoto.R;
import com.melvozo.squarephoto.view.SquareLayoutView;

public class BgBlurFragment extends BaseEditFragment implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener {

    private View rootView;

    /**
     * Cleared after the first setup so recreating the activity does not rebind views or listeners
     * on the reused rootView.
     */
    private boolean needInit = true;

    private ImageView selectImageButton;
    private ImageView previewImage;
    public SeekBar blurSeekBar;
    public int blurRadius = 20;

    /**
     * Null until assigned; the seek bar handler skips the radius update while it is null.
     */
    public SquareLayoutView squareLayout;

    private FrameLayout seekBarTouchLayout;

    private Intent selectIntent;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_square_bg_blur, container, false);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (needInit) {
            selectImageButton = rootView.findViewById(R.id.iv_select);
            previewImage = rootView.findViewById(R.id.iv_preview);
            blurSeekBar = rootView.findViewById(R.id.seekbar_blur);
            seekBarTouchLayout = rootView.findViewById(R.id.seekbar_blur_touch_layout);
            selectImageButton.setOnClickListener(this);
            // Progress 0..100 is scaled by 0.24 on release, giving a blur radius of 0..24.
            blurSeekBar.setMax(100);
            // forwards touches on the surrounding layout to the seek bar
            seekBarTouchLayout.setOnTouchListener(new View.OnTouchListener(){
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    Rect rect = new Rect();
                    blurSeekBar.getHitRect(rect);
                    // On ACTION_DOWN the event is passed to the seek bar once as it arrives. If
                    // its y lies within the bar's hit rect, a copy with y moved to the bar's
                    // vertical centre is sent as well; otherwise the original is sent again.
                    if (event.getAction() == MotionEvent.ACTION_DOWN){
                        float y = event.getY();
                        int top = rect.top;
                        int bottom = rect.bottom;
                        int centerY = (top + bottom) / 2;
                        blurSeekBar.onTouchEvent(event);
                        if (event.getY() <= bottom && y >= top) {
                            MotionEvent event2 = MotionEvent.obtain(event.getDownTime(), event.getEventTime(), event.getAction(), event.getX(), centerY, event.getMetaState());
                            blurSeekBar.onTouchEvent(event2);
                            // Events from MotionEvent.obtain are pooled and must be recycled once
                            // delivered.
                            event2.recycle();
                        } else {
                            blurSeekBar.onTouchEvent(event);
                        }
                    } else {
                        blurSeekBar.onTouchEvent(event);
                    }
                    // Consumes every touch so the whole move and up sequence keeps reaching the
                    // seek bar.
                    return true;
                }

            });
            blurSeekBar.setOnSeekBarChangeListener(this);
            needInit = false;
        }
    }

    public final void setPreviewBitmap(Bitmap bitmap) {
        if (previewImage != null) {
            previewImage.setImageBitmap(bitmap);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_select) {
            if (selectIntent == null) {
                // Created lazily and reused for later clicks.
                selectIntent = new Intent("select_image");
            }
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(selectIntent);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (seekBar.getId() == R.id.seekbar_blur) {
            if (squareLayout != null) {
                // Applied only when tracking stops, not while dragging; progress 50 gives (int)(50
                // × 0.24) = 12.
                squareLayout.setBlurRadius((int) (seekBar.getProgress() * 0.24f));
            }
            ExifHelper.imageShared = false;
        }
    }
}
