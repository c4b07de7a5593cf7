/*
 * Enters the big-eyes tool on the shared activity: it opens the tool bar, starts the slider at 50,
 * loads the photo into bigEyesView and swaps the plain image view for the big-eyes gesture view.
 * Face points are then requested through withFaces, and when they arrive each eye's centre is
 * enlarged once. The slider only changes the radius field of bigEyesView. exitEdit releases that
 * view and resets its gesture state.
 */
package image.beauty.com.imagebeauty.fragment;

import android.view.View;
import android.widget.SeekBar;

import image.beauty.com.imagebeauty.ResultCallback;
import image.beauty.com.imagebeauty.region.FaceData;

import java.util.ArrayList;

/**
 * Big eyes (mode 6): both eyes found on the face are enlarged at once, and each tap enlarges
 * round the tapped point; the slider sets the enlarged circle's size.
 */
public class BigEyesFragment extends SeekBarFragment {

    public static BigEyesFragment newInstance() {
        return new BigEyesFragment();
    }

    public void initData() {
        openTool(activity, 6);
        startSeekBar(50);
        activity.bigEyesView.setBitmap(activity.originalBitmap);
        activity.bigEyesView.radius = radius(50);
        activity.mainImageTouchView.setVisibility(View.GONE);
        activity.bigEyesGestureView.setVisibility(View.VISIBLE);
        activity.bigEyesView.setVisibility(View.VISIBLE);
        withFaces(activity, new ResultCallback() {
            @Override
            public void onSuccess(ArrayList<FaceData> faces) {
                // Results are dropped if the user has left this tool (mode no longer 6). There
                // must be at least 88 points, so that both eye groups, 56-71 and 72-87, exist.
                if (activity != null && activity.currentMode == 6 && faces.size() > 87) {
                    // Runs twice, for eye = 56 and eye = 72. The x centre is the mean of the eye's
                    // points eye and eye+8, and the y centre is the mean of points eye+4 and
                    // eye+12.
                    for (int eye = 56; eye <= 72; eye += 16) {
                        activity.bigEyesView.enlargeAt((faces.get(eye).a + faces.get(eye + 8).a) / 2, (faces.get(eye + 4).b + faces.get(eye + 12).b) / 2);
                    }
                }
            }

            @Override
            public void onFailure() {
            }
        });
    }

    /** 20 to 70 view pixels, in dp. */
    private int radius(int progress) {
        // progress / 2 is integer division: 0 gives 20 dp, 50 gives 45 dp, 51 still gives 45 dp,
        // and 100 gives 70 dp, each then scaled by density.
        return (int) ((20 + progress / 2) * getResources().getDisplayMetrics().density);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only the field is set; nothing is redrawn here.
        activity.bigEyesView.radius = radius(progress);
    }

    public void exitEdit() {
        activity.bigEyesView.release();
        activity.bigEyesView.setVisibility(View.GONE);
        activity.bigEyesGestureView.getController().resetState();
        activity.bigEyesGestureView.setVisibility(View.GONE);
    }
}
