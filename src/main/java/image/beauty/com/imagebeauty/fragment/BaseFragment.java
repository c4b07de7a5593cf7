package image.beauty.com.imagebeauty.fragment;

import android.view.View;

import androidx.fragment.app.Fragment;

import image.beauty.com.imagebeauty.BeautyActivity;
import image.beauty.com.imagebeauty.R;
import image.beauty.com.imagebeauty.ResultCallback;

/** The base of the beauty editor's bottom pages. */
public class BaseFragment extends Fragment {

    /** Enters a tool: the tool bar (cancel, undo, redo, commit) in place of the top bar. */
    static void openTool(BeautyActivity activity, int mode) {
        activity.currentMode = mode;
        activity.effectContainer.setVisibility(View.GONE);
        activity.bottomContainer.setVisibility(View.VISIBLE);
        activity.leftIcon.setImageResource(R.drawable.ic_undo_select_beauty);
        activity.leftIcon.setEnabled(false);
        activity.leftIcon.setVisibility(View.VISIBLE);
        activity.rightIcon.setImageResource(R.drawable.ic_redo_select_beauty);
        activity.rightIcon.setEnabled(false);
        activity.rightIcon.setVisibility(View.VISIBLE);
        activity.secondaryIcon.setVisibility(View.GONE);
    }

    /**
     * Hands the photo's face points to the callback: those found already, or, the first time,
     * those that the face detection asked for with FaceDetectTask brings. Either way they come
     * after layout, when the tool's view, just shown, has its size to map them onto the picture.
     */
    static void withFaces(BeautyActivity activity, ResultCallback callback) {
        if (activity.detectedFaces == null && activity.detecting) {
            if (activity.faceTask != null) {
                activity.faceTask.cancel(true);
                activity.faceTask.clear();
            }
            activity.faceTask = activity.new FaceDetectTask(activity.originalBitmap, callback);
            activity.faceTask.execute(new String[]{activity.photoPath});
            activity.detecting = false;
        } else if (activity.faceFound && activity.detectedFaces != null) {
            activity.topContainer.post(() -> callback.onSuccess(activity.detectedFaces));
        } else {
            callback.onFailure();
        }
    }
}
