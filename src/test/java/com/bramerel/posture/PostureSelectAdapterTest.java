/*
 * Builds a bare Robolectric activity holding a fixed-size preview, a horizontal list and four
 * plain buttons, and hands them to the pose adapter for category 4. It then checks the list
 * children, taps the third pose, and checks the preview, mirror button, selection marks and drawn
 * pixels.
 */
package com.bramerel.posture;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PostureSelectAdapterTest {

    /** The boys category (4) lists its six poses; tapping one shows it over the preview. */
    @Test
    public void listsACategorysPosesAndShowsTheChosenOne() {
        // setup() takes the activity to resumed, so the views added to it below can be measured
        // and laid out.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new CenterLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        PostureChangeImg preview = new PostureChangeImg(activity);
        // Hidden at the start, so the VISIBLE check after the tap shows that the tap revealed the
        // preview.
        preview.setVisibility(View.GONE);
        ImageButton posture = new ImageButton(activity), mirror = new ImageButton(activity),
                hide = new ImageButton(activity), cancel = new ImageButton(activity);
        // 300x300 matches the bitmap the preview is drawn into later, so (150, 150) is its centre.
        root.addView(preview, 300, 300);
        root.addView(list, FrameLayout.LayoutParams.MATCH_PARENT, 200);
        activity.setContentView(root);
        list.setAdapter(new PostureSelectAdapter(activity, posture, preview, mirror, hide, cancel, 4));
        // Idling runs the pending layout pass; without it the RecyclerView has no children yet and
        // the count would be 0.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(6, list.getChildCount());
        // Child index 2 is the third pose, which the pixel check below pairs with the boys_3
        // drawable.
        list.getChildAt(2).findViewById(R.id.posture_select).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, preview.getVisibility());
        assertEquals(View.VISIBLE, mirror.getVisibility());
        assertEquals(1f, list.getChildAt(2).findViewById(R.id.selected_tim).getAlpha(), 0f);
        // A neighbour's mark at alpha 0 shows that only the tapped pose is marked.
        assertEquals(0f, list.getChildAt(1).findViewById(R.id.selected_tim).getAlpha(), 0f);
        Bitmap shown = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        preview.draw(new Canvas(shown));
        Bitmap pose = BitmapFactory.decodeResource(activity.getResources(), R.drawable.boys_3);
        // The preview's centre pixel must equal the decoded pose's corner pixel.
        assertEquals(pose.getPixel(0, 0), shown.getPixel(150, 150));
    }
}
