package image.beauty.com.imagebeauty.fragment;

import android.view.View;
import android.widget.SeekBar;

import com.base.common.UI.CompareButton;

import image.beauty.com.imagebeauty.ResultCallback;
import image.beauty.com.imagebeauty.region.FaceData;

import java.util.ArrayList;

/**
 * Slim face (mode 10): the face found is slimmed at once, and each drag pushes the face from where
 * it starts to where it ends; the slider sets the pushed circle's size. The compare button, held,
 * shows the picture as it was before the slim, and the slimmed one again on release.
 */
public class SlimFaceFragment extends SeekBarFragment implements CompareButton.OnCompareTouchListener {

    public static SlimFaceFragment newInstance() {
        return new SlimFaceFragment();
    }

    public void initData() {
        openTool(activity, 10);
        startSeekBar(50);
        activity.slimFaceView.setBitmap(activity.originalBitmap);
        activity.slimFaceView.radius = radius(50);
        activity.mainImageTouchView.setVisibility(View.GONE);
        activity.slimFaceGestureView.setVisibility(View.VISIBLE);
        activity.slimFaceView.setVisibility(View.VISIBLE);
        activity.slimFaceView.setIsAuto(true);
        activity.compareButton.setOnCompareTouchListener(this);
        withFaces(activity, new ResultCallback() {
            @Override
            public void onSuccess(ArrayList<FaceData> faces) {
                if (activity != null && activity.currentMode == 10) {
                    activity.slimFaceView.autoSlim(faces);
                    activity.secondaryIcon.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure() {
            }
        });
    }

    /** 30 to 130 view pixels, in dp. */
    private int radius(int progress) {
        return (int) ((30 + progress) * getResources().getDisplayMetrics().density);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        activity.slimFaceView.radius = radius(progress);
    }

    @Override
    public void onCompareDown() {
        activity.slimFaceView.showOriginal = true;
        activity.slimFaceView.invalidate();
    }

    @Override
    public void onCompareUp() {
        activity.slimFaceView.showOriginal = false;
        activity.slimFaceView.invalidate();
    }

    public void exitEdit() {
        activity.slimFaceView.release();
        activity.slimFaceView.setVisibility(View.GONE);
        activity.slimFaceGestureView.getController().resetState();
        activity.slimFaceGestureView.setVisibility(View.GONE);
    }
}
