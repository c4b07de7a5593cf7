/*
 * Runs the sticker-decoration mode of the beauty editor. A horizontal list backed by
 * BeautyDecorAdapter feeds bitmaps into the activity's stickerView3 through addDecor or
 * insertDecor, and one alpha seek bar sets the opacity of every sticker at once. showDecor needs
 * activity to be set and onActivityCreated to have built the adapter. It configures the sticker
 * view, its icons and its listener, and it starts or reuses face detection so that regions for
 * decorType 4 to 8 reach the sticker view. Seek progress is mapped onto a 20..100 scale and then
 * onto 0..255 alpha, and syncProgress, the sticker tap handler and SeekListener all follow that
 * mapping.
 */
package image.beauty.com.imagebeauty.fragment;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.base.common.check.LogUtil;
import com.base.common.helper.PreferenceHelper;
import com.base.common.helper.SpeedLinearLayoutManager;

import image.beauty.com.imagebeauty.BeautyActivity;
import image.beauty.com.imagebeauty.R;
import image.beauty.com.imagebeauty.ResultCallback;
import image.beauty.com.imagebeauty.adapter.BeautyDecorAdapter;
import image.beauty.com.imagebeauty.region.BlushFactory;
import image.beauty.com.imagebeauty.region.BlushObject;
import image.beauty.com.imagebeauty.region.EyeObject;
import image.beauty.com.imagebeauty.region.FaceData;
import image.beauty.com.imagebeauty.region.FaceRegionCalculator;
import image.beauty.com.imagebeauty.region.JawRegionCalculator;
import image.beauty.com.imagebeauty.region.MouthRegionCalculator;
import image.beauty.com.imagebeauty.view.sticker.BitmapSticker;
import image.beauty.com.imagebeauty.view.sticker.DeleteIconAction;
import image.beauty.com.imagebeauty.view.sticker.EditIconAction;
import image.beauty.com.imagebeauty.view.sticker.FlipIconAction;
import image.beauty.com.imagebeauty.view.sticker.Sticker;
import image.beauty.com.imagebeauty.view.sticker.StickerIcon;
import image.beauty.com.imagebeauty.view.sticker.StickerView;
import image.beauty.com.imagebeauty.view.sticker.ZoomIconAction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BeautyDecorFragment extends BaseFragment {

    /**
     * Created only in onActivityCreated; the sticker listener updates its addCounts and
     * selectedPosition.
     */
    private BeautyDecorAdapter adapter;
    private View rootView;
    /**
     * Serves as both the seek bar's max and the full-opacity mark on the 20..100 scale; showDecor
     * applies it to the bar and to the hint text.
     */
    private int maxProgress = 100;

    /**
     * Values 4 to 8 pick a face-region mode in applyFaces, 6 turns off the flip check on a
     * repeated add, and 8 gets a default alpha in syncProgress. The value is also passed to
     * adapter.setType.
     */
    public int decorType = 0;
    /** True if face data is available for the current photo. */
    public boolean hasFaceData = false;

    public RecyclerView decorRecycler;
    /**
     * Must be assigned by the host before showDecor; onDestroy clears it.
     */
    public BeautyActivity activity;
    /**
     * These four are fetched from the activity in showDecor and nulled in hideDecor and onDestroy,
     * so every use checks them for null.
     */
    public LinearLayout decorContainer;
    public FrameLayout stickerContainer;
    public TextView hintView;
    public SeekBar alphaSeekBar;

    public static BeautyDecorFragment newInstance() {
        return new BeautyDecorFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout params do not come from container.
        rootView = inflater.inflate(R.layout.fragment_beauty_decor, null);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        decorRecycler = rootView.findViewById(R.id.rv_beauty_decor);
        LinearLayoutManager linearLayoutManager = new SpeedLinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        decorRecycler.setLayoutManager(linearLayoutManager);

        // This is the only place the adapter is created, so showDecor's adapter.setType needs this
        // callback to have run.
        adapter = new BeautyDecorAdapter(this);
        decorRecycler.setAdapter(adapter);
    }

    public final void showDecor() {
        activity.currentMode = 12;

        if (activity != null) {
            if (activity.stickerView3 != null) {
                if (activity.mainImageTouchView != null)
                    activity.mainImageTouchView.setVisibility(View.GONE);

                // Type 6 turns off the flip check for a second add of the same item; every other
                // type turns it on.
                if (6 == decorType)
                    activity.stickerView3.setNeedJudgeFlipWhenAddTwice(false);
                else
                    activity.stickerView3.setNeedJudgeFlipWhenAddTwice(true);

                Resources r = getContext().getResources();
                // This is 10 dp in pixels, used as each icon's radius; icons are scaled to twice
                // this, 20 dp. On a density of 3 that is 30 px and 60 px.
                int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, r.getDisplayMetrics());
                int borderWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, r.getDisplayMetrics());

                activity.stickerView3.touchEnabled = true;
                activity.stickerView3.postInvalidate();
                getContext();
                activity.stickerView3.setBorderColor(Color.WHITE);
                activity.stickerView3.setBorderWidth(borderWidth);
                // The sticker view gets a mutable ARGB_8888 copy, so originalBitmap itself is not
                // drawn on; this same copy is handed to face detection below.
                Bitmap currentOriginalBtm = activity.originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
                activity.stickerView3.setBitmap(currentOriginalBtm);

                int iconSize = padding * 2;

                // Delete action
                Bitmap deleteBitmap = BitmapFactory.decodeResource(r, com.brinelin.imageeditlibrary.R.drawable.sticker_delete_white);
                Bitmap scaledDeleteBitmap = Bitmap.createScaledBitmap(deleteBitmap, iconSize, iconSize, true);
                StickerIcon deleteIcon = new StickerIcon(new BitmapDrawable(r, scaledDeleteBitmap), 0);
                deleteIcon.iconEvent = new DeleteIconAction();
                deleteIcon.iconRadius = padding;

                // Zoom action
                Bitmap zoomBitmap = BitmapFactory.decodeResource(r, R.drawable.shape_sticker_circle);
                // The zoom icon is used at its decoded resource size, while the other three are
                // scaled to iconSize.
                StickerIcon zoomIcon = new StickerIcon(new BitmapDrawable(r, zoomBitmap), 2);
                zoomIcon.iconEvent = new ZoomIconAction();
                zoomIcon.iconRadius = padding;

                // Edit action
                Bitmap editBitmap = Bitmap.createScaledBitmap(
                        com.brinelin.imageeditlibrary.editimage.util.IconUtils.createEditIcon(activity),
                        iconSize,
                        iconSize,
                        true
                );
                StickerIcon editIcon = new StickerIcon(new BitmapDrawable(r, editBitmap), 3);
                editIcon.iconEvent = new EditIconAction();
                editIcon.iconRadius = padding;

                // Horizontal flip action
                Bitmap flipBitmap = Bitmap.createScaledBitmap(
                        BitmapFactory.decodeResource(r, R.drawable.flip_icon),
                        iconSize,
                        iconSize,
                        true
                );
                StickerIcon flipIcon = new StickerIcon(new BitmapDrawable(r, flipBitmap), 1);
                flipIcon.iconEvent = new FlipIconAction();
                flipIcon.iconRadius = padding;

                // Icons are installed in this order, each with its own action object and a 10 dp
                // radius.
                activity.stickerView3.setIcons(Arrays.asList(deleteIcon, zoomIcon, editIcon, flipIcon));
                activity.stickerGestureView.setVisibility(View.VISIBLE);
                activity.stickerView3.setVisibility(View.VISIBLE);
                activity.stickerView3.setStickerListener(new StickerView.StickerListener() {

                    // Moves the bar to match the tapped sticker's alpha by inverting the seek
                    // mapping. Alpha 255 with max 100 gives 100, then (100-20)*1.25 = 100; alpha
                    // 51 gives 20, then 0. A programmatic setProgress reaches SeekListener with
                    // fromUser false, so only the hint text changes, not the stickers.
                    @Override
                    public final void onStickerClicked(@NonNull Sticker sticker) {
                        if (sticker != null) {
                            int alpha = sticker.getAlpha();
                            "onClick() alpha: ".concat(String.valueOf(alpha));
                            LogUtil.log();

                            if (alphaSeekBar != null) {
                                int progress = (int) (((alpha / 255.0f) * alphaSeekBar.getMax()));
                                "onClick() 设置progress: ".concat(String.valueOf((int) (((progress)-20)*1.25f)));
                                LogUtil.log();
                                alphaSeekBar.setProgress((int) (((progress)-20)*1.25f));
                            }
                        }
                    }

                    // Keeps the per-item add counter at zero or above. Once the last sticker is
                    // gone, it hides the alpha controls and clears the list selection.
                    @Override
                    public final void onStickerDeleted(@NonNull Sticker sticker) {
                        if (adapter != null) {
                            adapter.addCounts[sticker.itemIndex]--;
                            if (adapter.addCounts[sticker.itemIndex] < 0)
                                adapter.addCounts[sticker.itemIndex] = 0;
                        }

                        if (activity.stickerView3.getStickerCount() == 0) {
                            hideContainer();
                            if (adapter != null) {
                                adapter.selectedPosition = -1;
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                });

                // If there are no faces yet and detection is still pending, one FaceDetectTask is
                // started on the sticker bitmap copy. Any earlier task is cancelled and cleared
                // first, and detecting is set false so a later showDecor does not start another.
                // Results arrive through the callback, which applies them and sets hasFaceData.
                if (activity.detectedFaces == null && activity.detecting) {
                    final BeautyActivity beauty = activity;
                    ResultCallback callback = new ResultCallback() {
                        @Override
                        public final void onSuccess(ArrayList<FaceData> mFaceDatas) {
                            applyFaces(mFaceDatas);
                            hasFaceData = true;
                        }

                        @Override
                        public final void onFailure() {
                            hasFaceData = false;
                        }
                    };
                    if (beauty.faceTask != null) {
                        beauty.faceTask.cancel(true);
                        beauty.faceTask.clear();
                        beauty.faceTask = null;
                    }
                    beauty.faceTask = beauty.new FaceDetectTask(currentOriginalBtm, callback);
                    beauty.faceTask.execute(new String[]{beauty.photoPath});
                    beauty.detecting = false;
                } else if (activity.faceFound && activity.detectedFaces != null) {
                    applyFaces(activity.detectedFaces);
                    hasFaceData = true;
                } else {
                    hasFaceData = false;
                }
            }

            if (activity.mainImageTouchView != null)
                activity.mainImageTouchView.setScaleEnabled(true);

            // Looked up again on every showDecor because hideDecor clears them.
            decorContainer = activity.decorSeekBarLayout;
            stickerContainer = activity.decorAlphaTouchLayout;
            hintView = activity.decorAlphaText;
            alphaSeekBar = activity.decorAlphaSeekBar;

            if (hintView != null) {
                hintView.setText(String.valueOf(maxProgress));
            }
            if (alphaSeekBar != null) {
                // A fresh SeekListener is attached each time, so its cached alpha step is
                // recomputed on the first drag.
                alphaSeekBar.setMax(maxProgress);
                alphaSeekBar.setOnSeekBarChangeListener(new SeekListener());
            }
        }

        adapter.setType(decorType);
        activity.effectContainer.setVisibility(View.GONE);
        activity.leftIcon.setVisibility(View.GONE);
        activity.rightIcon.setVisibility(View.GONE);
        activity.secondaryIcon.setVisibility(View.VISIBLE);
        activity.bottomContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Sets the sticker view to the mode numbered like decorType and hands it the regions for that
     * type. Types 4, 5, 6 and 7 get EyeObject arrays from computeJawRegions, computeCheekRegions,
     * computeMouthRegions and computeEyeRegions, and type 8 gets BlushObject values from
     * BlushFactory.create. Any other type only receives the raw faces through setPoints, which
     * every type gets last.
     */
    private void applyFaces(ArrayList<FaceData> faces) {
        switch (decorType) {
            case 4: {
                activity.stickerView3.setMode(4);
                BeautyActivity beauty = activity;
                getActivity().getPackageName();
                EyeObject[] fEyes = JawRegionCalculator.computeJawRegions(beauty, faces);
                activity.stickerView3.setEyeObjs(fEyes);
                break;
            }
            case 5: {
                activity.stickerView3.setMode(5);
                BeautyActivity beauty = activity;
                getActivity().getPackageName();
                EyeObject[] fcEyes = FaceRegionCalculator.computeCheekRegions(beauty, faces);
                activity.stickerView3.setEyeObjs(fcEyes);
                break;
            }
            case 6: {
                activity.stickerView3.setMode(6);
                BeautyActivity beauty = activity;
                getActivity().getPackageName();
                EyeObject[] mEyes = MouthRegionCalculator.computeMouthRegions(beauty, faces);
                activity.stickerView3.setEyeObjs(mEyes);
                break;
            }
            case 7: {
                activity.stickerView3.setMode(7);
                BeautyActivity beauty = activity;
                getActivity().getPackageName();
                EyeObject[] eEyes = FaceRegionCalculator.computeEyeRegions(beauty, faces);
                activity.stickerView3.setEyeObjs(eEyes);
                break;
            }
            case 8: {
                activity.stickerView3.setMode(8);
                getActivity().getPackageName();
                BlushObject[] blushes = BlushFactory.create(faces);
                activity.stickerView3.setBlushObjs(blushes);
                break;
            }
            default:
                break;
        }

        activity.stickerView3.setPoints(faces);
    }

    /**
     * Restores the main image view and resets the sticker view. It then drops the view references,
     * and the alpha controls are fetched again on the next showDecor.
     */
    public final void hideDecor() {
        if (activity != null) {
            if (activity.mainImageTouchView != null) {
                activity.mainImageTouchView.setScaleEnabled(true);
            }
            if (activity.stickerView3 != null) {
                if (activity.mainImageTouchView != null)
                    activity.mainImageTouchView.setVisibility(View.VISIBLE);
                // The gesture controller is reset before it is hidden, so the next showDecor
                // starts from its reset state.
                activity.stickerGestureView.getController().resetState();
                activity.stickerGestureView.setVisibility(View.GONE);
                activity.stickerView3.setVisibility(View.GONE);
                activity.stickerView3.reset();
            }
        }

        hideContainer();
        rootView = null;
        decorContainer = null;
        stickerContainer = null;
        hintView = null;
        alphaSeekBar = null;
        // Cleared so that the next showDecor decides again from the activity's detection state.
        hasFaceData = false;
    }

    public final void showContainer() {
        if (decorContainer != null)
            decorContainer.setVisibility(View.VISIBLE);
    }

    private void hideContainer() {
        if (decorContainer != null)
            decorContainer.setVisibility(View.GONE);
    }

    /**
     * Called after each add or insert. For decorType 8 it forces every sticker to defaultAlpha
     * (102 with max 100) and moves the bar to progressFromAlpha(40) = 25. Otherwise the bar goes
     * to progressFromAlpha(max), which is 100, and sticker alpha is left as it is. Either
     * setProgress reaches SeekListener with fromUser false, so it only refreshes the hint.
     */
    public final void syncProgress() {
        if (alphaSeekBar != null) {
            int currentProgress = maxProgress;
            if (decorType == 8) {
                currentProgress = 40; // default blush alpha
                setStickerAlpha(defaultAlpha());
            }
            int newProgress = progressFromAlpha(currentProgress);
            alphaSeekBar.setProgress(newProgress);
        }
    }

    /**
     * Applies one alpha (0..255) to every non-null sticker. An exception while walking the list is
     * caught, so the view is still invalidated.
     */
    private void setStickerAlpha(int alpha) {
        if (activity.stickerView3 != null) {
            try {
                List<Sticker> stickers = activity.stickerView3.getStickers();
                int count = stickers.size();
                for (int i = 0; i < count; i++) {
                    Sticker sticker = stickers.get(i);
                    if (sticker != null) {
                        sticker.setAlpha(alpha);
                    }
                }
            } catch (Exception ignored) {
            }
            activity.stickerView3.invalidate();
        }
    }

    /**
     * Takes a value on the 20..100 scale (syncProgress passes 40 or maxProgress) and returns seek
     * progress. The value is capped at max, raised to at least 20, then mapped as (v-20)*max/80.
     * With max 100, 40 gives 25, 100 gives 100, and anything at or below 20 gives 0.
     */
    private int progressFromAlpha(int alpha) {
        if (alphaSeekBar == null) {
            return 0;
        }
        int realMax = Math.min(alpha, alphaSeekBar.getMax());
        int realMin = Math.max(20, realMax);
        float onePixel = alphaSeekBar.getMax() / 80f;
        return (int) ((realMin - 20) * onePixel);
    }

    /**
     * Gives the alpha for the 40 mark: 40 is clamped to [20, max] and then multiplied by 255/max.
     * With max 100 this is 40*2.55 = 102.
     */
    private int defaultAlpha() {
        if (alphaSeekBar == null) {
            return 0;
        }
        int realMin = Math.max(20, Math.min(40, alphaSeekBar.getMax()));
        float onePixel = 255f / alphaSeekBar.getMax();
        return (int) (onePixel * realMin);
    }

    /**
     * Scrolls the list to position even when bitmap is null. It then wraps the bitmap as a
     * BitmapSticker, inserts it together with position, shows the alpha controls and resyncs them
     * through syncProgress.
     */
    public final void insertDecor(Bitmap bitmap, int position) {
        PreferenceHelper.scrollToPosition(decorRecycler, position);
        if (bitmap == null) {
            return;
        }
        if (activity.stickerView3 != null) {
            activity.stickerView3.insertSticker(new BitmapSticker(new BitmapDrawable(getResources(), bitmap)), position);
            showContainer();
            syncProgress();
        }
        if (activity.secondaryIcon != null) {
            activity.secondaryIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same flow as insertDecor, except that it goes through stickerView3.addSticker.
     */
    public final void addDecor(Bitmap bitmap, int position) {
        PreferenceHelper.scrollToPosition(decorRecycler, position);
        if (bitmap == null) {
            return;
        }
        if (activity.stickerView3 != null) {
            activity.stickerView3.addSticker(new BitmapSticker(new BitmapDrawable(getResources(), bitmap)), position);
            showContainer();
            syncProgress();
        }
        if (activity.secondaryIcon != null) {
            activity.secondaryIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fades the hint out over 500 ms and sets it GONE. It is posted 500 ms after a drag ends and
     * cancelled by the next user progress change.
     */
    private Runnable hideHintTask = new Runnable() {
        @Override
        public final void run() {
            AlphaAnimation animation = new AlphaAnimation(1, 0);
            animation.setDuration(500);
            if (hintView != null) {
                hintView.startAnimation(animation);
                hintView.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Maps progress onto the 20..100 scale as 20 + 0.8*progress, which covers that range exactly
     * when max is 100.
     */
    final class SeekListener implements SeekBar.OnSeekBarChangeListener {

        /**
         * Alpha per scale step, 255/max, computed on the first user change; with max 100 it is
         * 2.55.
         */
        private float lastAlpha = 0;

        @Override
        public final void onProgressChanged(SeekBar seekBar, int progress, boolean fs) {
            // Programmatic changes from syncProgress or a sticker tap only refresh the hint text,
            // so alpha set elsewhere is not overwritten.
            if (!fs) {
                if (hintView != null)
                    hintView.setText(String.valueOf(20 + (int) (0.8f * progress)));
                "onProgressChanged() 直接设置: ".concat(String.valueOf(progress));
                LogUtil.log();
                return;
            }

            int realMin = 20;
            int realSeek = realMin + (int) (0.8f * progress);
            if (lastAlpha == 0)
                lastAlpha = 255.0f / seekBar.getMax();

            // Progress 0 gives 20*2.55 = 51, progress 50 gives 60*2.55 = 153 and progress 100
            // gives 255, so stickers never become fully transparent through the bar.
            int alpha = (int) (lastAlpha * realSeek);
            "onProgressChanged() alpha: ".concat(String.valueOf(alpha));
            LogUtil.log();

            setStickerAlpha(alpha);

            // Cancels any pending fade and shows the hint again, so it stays visible while
            // dragging.
            if (hintView != null) {
                hintView.removeCallbacks(hideHintTask);
                hintView.clearAnimation();
                if (hintView.getVisibility() == View.GONE)
                    hintView.setVisibility(View.VISIBLE);
                hintView.setText(String.valueOf(realSeek));
            }
        }

        @Override
        public final void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public final void onStopTrackingTouch(SeekBar seekBar) {
            if (hintView != null)
                hintView.postDelayed(hideHintTask, 500);
        }
    }

    /**
     * Drops the references to the activity, adapter and views; a new activity must be assigned
     * before showDecor can run again.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        adapter = null;
        activity = null;
        rootView = null;
        decorContainer = null;
        stickerContainer = null;
        hintView = null;
        alphaSeekBar = null;
    }
}
