/*
 * Serves as the bottom tool menu of the beauty editor. onActivityCreated looks up the tool layouts
 * in the inflated view and registers this fragment as their click listener. onClick then turns the
 * clicked view into an action on the host BeautyActivity. Most branches broadcast a local
 * "fragment_name" intent carrying the tool's title, switch the activity's bottomPager to a fixed
 * page and call initData on the matching fragment; the decor tools go through openBodyTool, and
 * teeth whitening sets up the paint overlay directly. onResume can simulate one tap after a delay,
 * driven by one-shot preference flags. Shared state is the public activity field plus
 * backupBitmap, which onDestroy recycles.
 */
package image.beauty.com.imagebeauty.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.base.common.UI.CompareButton;
import com.base.common.toast.ToastUtils;
import com.base.common.check.CheckUtils;
import com.brinelin.imageeditlibrary.editimage.fliter.PhotoProcessing;
import com.bramerel.adjustbody.AdjustLegActivity;

import image.beauty.com.imagebeauty.BeautyActivity;
import image.beauty.com.imagebeauty.R;
import image.beauty.com.imagebeauty.utils.BitmapRecycler;

/**
 * 软件最底部的功能选择
 *
 */
public class MainFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Takes no arguments, so the fragment carries no Bundle; everything it acts on comes through
     * the activity field.
     */
    public static MainFragment newInstance() {
        return new MainFragment();
    }
    /**
     * Made visible together with bodyShapeLayout at the end of onActivityCreated.
     */
    private View dividerView;
    private LinearLayout bodyShapeLayout;
    private LinearLayout itemLayout; //item 布局
    private LinearLayout beautyFilterLayout;
    private LinearLayout retouchLayout;
    /**
     * Each layout is a tool button; onClick matches the clicked view against these references, so
     * a layout must be assigned in onActivityCreated before its taps can be routed.
     */
    private LinearLayout smootherLayout,brightSkinLayout,skinColorLayout,hairColorLayout
            ,lipColorLayout,teethWhiteLayout,bigEyesLayout,slimFaceLayout,brightEyesLayout
            ,absLayout,pecsLayout,armLayout;
    /**
     * These five, with abs, pecs and arm, share the openBodyTool path, which maps each to a decor
     * type number.
     */
    private LinearLayout eyeBrowLayout,eyeLashLayout,eyeShadowLayout,contactsLayout,blushLayout;
    /**
     * Cached inflated view, reused by onCreateView and cleared in onDestroy.
     */
    private View rootView;
    /**
     * Public so it can be set from outside; onClick and every helper dereference it without a
     * prior null check, and onDestroy clears it.
     */
    public BeautyActivity activity;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        //避免重复创建函数，onCreateView()函数中：
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.main_fragment, null);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so rootView is already set. Each lookup pairs a layout with
        // this fragment as its listener, and onClick later matches the tapped view by identity.
        itemLayout = rootView.findViewById(R.id.item_layout);

        retouchLayout = rootView.findViewById(R.id.ll_retouch);
        retouchLayout.setOnClickListener(this);
        beautyFilterLayout = rootView.findViewById(R.id.ll_beauty_filter);
        beautyFilterLayout.setOnClickListener(this);
        smootherLayout = rootView.findViewById(R.id.ll_smoother);
        smootherLayout.setOnClickListener(this);
        brightSkinLayout = rootView.findViewById(R.id.ll_bright_skin);
        brightSkinLayout.setOnClickListener(this);
        skinColorLayout = rootView.findViewById(R.id.ll_skin_color);
        skinColorLayout.setOnClickListener(this);
        hairColorLayout = rootView.findViewById(R.id.ll_hair_color);
        hairColorLayout.setOnClickListener(this);
        lipColorLayout = rootView.findViewById(R.id.ll_lip_color);
        lipColorLayout.setOnClickListener(this);
        teethWhiteLayout = rootView.findViewById(R.id.ll_teeth_white);
        teethWhiteLayout.setOnClickListener(this);
        bigEyesLayout = rootView.findViewById(R.id.ll_big_eyes);
        bigEyesLayout.setOnClickListener(this);
        slimFaceLayout = rootView.findViewById(R.id.ll_slim_face);
        slimFaceLayout.setOnClickListener(this);
        brightEyesLayout = rootView.findViewById(R.id.ll_bright_eyes);
        brightEyesLayout.setOnClickListener(this);
        absLayout = rootView.findViewById(R.id.ll_abs);
        absLayout.setOnClickListener(this);
        pecsLayout = rootView.findViewById(R.id.ll_pecs);
        pecsLayout.setOnClickListener(this);
        armLayout = rootView.findViewById(R.id.ll_arm);
        armLayout.setOnClickListener(this);
        eyeBrowLayout = rootView.findViewById(R.id.ll_eye_brow);
        eyeBrowLayout.setOnClickListener(this);
        eyeLashLayout = rootView.findViewById(R.id.ll_eye_lash);
        eyeLashLayout.setOnClickListener(this);
        eyeShadowLayout = rootView.findViewById(R.id.ll_eye_shadow);
        eyeShadowLayout.setOnClickListener(this);
        contactsLayout = rootView.findViewById(R.id.ll_contacts);
        contactsLayout.setOnClickListener(this);
        blushLayout = rootView.findViewById(R.id.ll_blush);
        blushLayout.setOnClickListener(this);
        bodyShapeLayout = rootView.findViewById(R.id.goto_bodyshape);
        bodyShapeLayout.setOnClickListener(this);
        dividerView = rootView.findViewById(R.id.divider_view);
        // The body-shape entry and its divider are forced visible whatever the XML declares.
        bodyShapeLayout.setVisibility(View.VISIBLE);
        dividerView.setVisibility(View.VISIBLE);
    }

    /**
     * 自动打开偏好设置中指定的功能前的延迟
     */
    private long animDelay;
    @Override
    public void onResume() {
        super.onResume();

        // The delay is 1000 ms while is_beauty_anim_three_times is false or absent, and 200 ms
        // once it is true; this fragment only reads that flag.
        if (!PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("is_beauty_anim_three_times", false)) {
            animDelay = 1000l;
        } else {
            animDelay = 200l;
        }
        // A Handler created without a looper binds to the calling thread, which is the main thread
        // in onResume. The runnable therefore runs on the UI thread and may call onClick directly.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getContext() == null) { //如果直接destroy，会报错误
                    return;
                }
                // Flags are tested in a fixed order: lipstick, hair colour, eye shadow, eyelash,
                // eyebrow, blush. Only the first true flag is handled, so at most one tool opens
                // per resume. Its flag is cleared before the click so it fires once, and other
                // true flags remain for later resumes. Example: with beauty_lipstick and
                // beauty_blush both true, this resume opens lipstick and the next resume opens
                // blush.
                if (PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("beauty_lipstick", false)) {
                    PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("beauty_lipstick", false).apply();
                    // Passing the layout reference sends the simulated tap down exactly the same
                    // branch as a real tap.
                    onClick(lipColorLayout);

                } else if (PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("beauty_haircolor", false)) {
                    PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("beauty_haircolor", false).apply();
                    onClick(hairColorLayout);

                } else if (PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("beauty_shadow", false)) {
                    PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("beauty_shadow", false).apply();
                    onClick(eyeShadowLayout);

                } else if (PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("beauty_eyelash", false)) {
                    PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("beauty_eyelash", false).apply();
                    onClick(eyeLashLayout);

                } else if (PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("beauty_eyebrow", false)) {
                    PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("beauty_eyebrow", false).apply();
                    onClick(eyeBrowLayout);

                } else if (PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("beauty_blush", false)) {
                    PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("beauty_blush", false).apply();
                    onClick(blushLayout);
                }
            }
        }, animDelay);

    }

    /**
     * Mutable copy of activity.originalBitmap made when teeth whitening starts and handed to
     * hairLipView.setupMode. It is recycled if setup fails and again in onDestroy.
     */
    private Bitmap backupBitmap;

    @Override
    public void onClick(View view) {
        //恢复缩小的主图
        try {
            // Every tap first resets the main image view's display. Any exception here is
            // swallowed so the tool switch still goes ahead.
            if (activity.mainImageTouchView != null) {
                activity.mainImageTouchView.resetDisplay();
            }
        } catch (Exception e) {
        }

        // The tapped view matches at most one branch. Each branch has its own try/catch, so a
        // failure such as getContext() returning null after detach ends that tap silently.
        if (view.equals(retouchLayout)) {
            try {
                // The action and the extra key are both "fragment_name", and the value is the
                // localized tool title, so a receiver gets display text rather than an identifier.
                Intent myIntent = new Intent("fragment_name");
                myIntent.putExtra("fragment_name", getContext().getResources().getString(R.string.retouch));
                LocalBroadcastManager.getInstance(activity).sendBroadcast(myIntent);
                if (activity.bottomPager != null) {
                    // Page indices are fixed per tool: 1 hair, 2 lipstick, 3 bright skin, 4 skin
                    // colour, 5 big eyes, 6 smoother, 7 retouch, 8 filter, 9 slim face, 11 decor
                    // tools. Reordering the pager's pages requires updating these numbers.
                    activity.bottomPager.setCurrentItem(7);
                }
                if (activity.retouchFragment != null) {
                    // initData runs after the page switch and only when the fragment reference
                    // exists; with a null fragment only the page changes.
                    activity.retouchFragment.initData();
                }
            } catch (Exception e) {
            }

        } else if (view.equals(beautyFilterLayout)) {
            try {
                Intent myIntent = new Intent("fragment_name");
                myIntent.putExtra("fragment_name", getContext().getResources().getString(R.string.beauty_filter));
                LocalBroadcastManager.getInstance(activity).sendBroadcast(myIntent);
                if (activity.bottomPager != null) {
                    activity.bottomPager.setCurrentItem(8);
                }
                if (activity.filterFragment != null) {
                    activity.filterFragment.initData();
                }
            } catch (Exception e) {
            }

        } else if (view.equals(smootherLayout)) {
            try {
                // Smoothing depends on the PhotoProcessing library. If it is not loaded, the user
                // gets an "unsupported" toast and nothing is broadcast or switched.
                if (!PhotoProcessing.isLibraryLoaded()) {
                    ToastUtils.makeText(getContext(), R.string.unsupport, Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent myIntent = new Intent("fragment_name");
                myIntent.putExtra("fragment_name", getContext().getResources().getString(R.string.smoother));
                LocalBroadcastManager.getInstance(activity).sendBroadcast(myIntent);
                if (activity.bottomPager != null) {
                    activity.bottomPager.setCurrentItem(6);
                }
                if (activity.smootherFragment != null) {
                    activity.smootherFragment.initData();
                }
            } catch (Exception e) {

            }

        } else if (view.equals(brightSkinLayout)) {
            try {
                // Same library guard as the smoother branch.
                if (!PhotoProcessing.isLibraryLoaded()) {
                    ToastUtils.makeText(getContext(), R.string.unsupport, Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent myIntent = new Intent("fragment_name");
                myIntent.putExtra("fragment_name", getContext().getResources().getString(R.string.bright_color));
                LocalBroadcastManager.getInstance(activity).sendBroadcast(myIntent);
                if (activity.bottomPager != null) {
                    activity.bottomPager.setCurrentItem(3);
                }
                if (activity.brightSkinFragment != null) {
                    activity.brightSkinFragment.initData();
                }

            } catch (Exception e) {

            }

        } else if (view.equals(skinColorLayout)) {
            try {
                Intent myIntent = new Intent("fragment_name");
                myIntent.putExtra("fragment_name", getContext().getResources().getString(R.string.skin_color));
                LocalBroadcastManager.getInstance(activity).sendBroadcast(myIntent);
                if (activity.bottomPager != null) {
                    activity.bottomPager.setCurrentItem(4);
                }
                if (activity.skinColorFragment != null) {
                    activity.skinColorFragment.initData();
                }

            } catch (Exception e) {

            }

        } else if (view.equals(hairColorLayout)) {
            try {
                Intent myIntent = new Intent("fragment_name");
                myIntent.putExtra("fragment_name", getContext().getResources().getString(R.string.hair_color));
                LocalBroadcastManager.getInstance(activity).sendBroadcast(myIntent);
                // Hair colour and lipstick switch pages through helper methods rather than inline.
                showHairColor();

            } catch (Exception e) {

            }

        } else if (view.equals(lipColorLayout)) {
            try {
                Intent myIntent = new Intent("fragment_name");
                myIntent.putExtra("fragment_name", getContext().getResources().getString(R.string.lipstick));
                LocalBroadcastManager.getInstance(activity).sendBroadcast(myIntent);
                showLipstick();

            } catch (Exception e) {

            }

        } else if (view.equals(teethWhiteLayout)) {
            try {
                Intent myIntent = new Intent("fragment_name");
                myIntent.putExtra("fragment_name", getContext().getResources().getString(R.string.teeth_white));
                LocalBroadcastManager.getInstance(activity).sendBroadcast(myIntent);

                // Teeth whitening uses no pager page. It sets currentMode to 3 and drives
                // hairLipView directly, later passing the same 3 to setupMode.
                activity.currentMode = 3;
                CheckUtils.check();
                // When the original is missing or recycled, no copy is made and backupBitmap keeps
                // whatever it held before, possibly null.
                if (activity.originalBitmap == null || activity.originalBitmap.isRecycled()) {
                    //已经销毁，则不处理
                } else {
                    try {
                        // copy with mutable true allocates a second bitmap of the same config and
                        // size. OutOfMemoryError is an Error, not an Exception, so the multi-catch
                        // is needed to catch it.
                        backupBitmap = activity.originalBitmap.copy(activity.originalBitmap.getConfig(), true);
                    } catch (Exception | OutOfMemoryError e) {
                        // Rollback: shows the pager again, hides the paint controls, gesture view
                        // and overlay, recycles the backup and resets edit state. It then returns
                        // so none of the setup below runs.
                        if (activity != null) {
                            activity.bottomPager.setVisibility(View.VISIBLE);
                            activity.paintAdjustLayout.setVisibility(View.GONE);
                            activity.hairLipGestureView.getController().resetState();
                            activity.hairLipGestureView.setVisibility(View.GONE);
                            activity.hairLipView.reset();
                            activity.hairLipView.setVisibility(View.GONE);
                            BitmapRecycler.recycle(backupBitmap);
                            activity.resetEditState();
                        }
                        return;
                    }
                }

                // Finger touches on hairLipView go to a TeethWhiteFingerTouchListener that holds
                // this fragment.
                activity.hairLipView.setOnFingerTouchListener(new TeethWhiteFingerTouchListener(this));
                // Holding the compare button makes hairLipView show the original and redraw;
                // releasing it switches back.
                activity.compareButton.setOnCompareTouchListener(new CompareButton.OnCompareTouchListener() {
                    @Override
                    public void onCompareDown() {
                        activity.hairLipView.setNeedShowOriginal(true);
                        activity.hairLipView.invalidate();
                    }
                    @Override
                    public void onCompareUp() {
                        activity.hairLipView.setNeedShowOriginal(false);
                        activity.hairLipView.invalidate();
                    }
                });
                // The brush starts at width 15 with radius 7, and the seek bar is set to 15 to
                // match.
                activity.paintSizeSeekBar.setProgress(15);
                activity.hairLipView.setPaintWidth(15);
                activity.hairLipView.setRadius(7);

                // Marks paint as the selected tool: its icon and label get the highlight colour
                // 0xfff7b935, while the eraser label is white.
                activity.paintButton.setImageResource(R.drawable.ic_edit_seclect);
                activity.eraserButton.setImageResource(R.drawable.ic_eraser_beauty);
                activity.paintText.setTextColor(0xfff7b935);
                activity.eraserText.setTextColor(0xffffffff);
                activity.seekBarText.setText(R.string.text_brush);

                activity.hairLipView.initPaint();
                activity.hairLipView.mode = 1;

                // Swaps the preview for the paint overlay by hiding the pager, main image and
                // effect container and showing the gesture view.
                activity.bottomPager.setVisibility(View.GONE);
                activity.mainImageTouchView.setVisibility(View.GONE);
                activity.effectContainer.setVisibility(View.GONE);
                activity.hairLipGestureView.setVisibility(View.VISIBLE);

                activity.hairLipView.setVisibility(View.VISIBLE);
                activity.hairLipView.setAlpha(127);
                try {
                    // If setupMode throws or runs out of memory, the same rollback undoes the view
                    // changes already made above.
                    activity.hairLipView.setupMode(3, backupBitmap, false);
                } catch (Exception | OutOfMemoryError e) {
                    if (activity != null) {
                        activity.bottomPager.setVisibility(View.VISIBLE);
                        activity.paintAdjustLayout.setVisibility(View.GONE);
                        activity.hairLipGestureView.getController().resetState();
                        activity.hairLipGestureView.setVisibility(View.GONE);
                        activity.hairLipView.reset();
                        activity.hairLipView.setVisibility(View.GONE);
                        BitmapRecycler.recycle(backupBitmap);
                        activity.resetEditState();
                    }
                    return;
                }
                // The same whitening colour goes to currentColor and to both paint setters, so
                // every paint path uses it.
                activity.hairLipView.currentColor = 0xf6f9fa;  //美白牙齿画笔颜色
                activity.hairLipView.setTempPaintColor(0xf6f9fa);
                activity.hairLipView.setColorPaintColor(0xf6f9fa);
                activity.hairLipView.setIsTeethWhite(true);
                // The brush controls and bottom container are shown only after setup has
                // succeeded.
                activity.paintAdjustLayout.setVisibility(View.VISIBLE);
                activity.bottomContainer.setVisibility(View.VISIBLE);


            } catch (Exception e) {

            }

        } else if (view.equals(bigEyesLayout)) {
            try {
                Intent myIntent = new Intent("fragment_name");
                myIntent.putExtra("fragment_name", getContext().getResources().getString(R.string.big_eyes));
                LocalBroadcastManager.getInstance(activity).sendBroadcast(myIntent);
                if (activity.bottomPager != null) {
                    activity.bottomPager.setCurrentItem(5);
                }
                if (activity.bigEyesFragment != null) {
                    activity.bigEyesFragment.initData();
                }

            } catch (Exception e) {

            }

        } else if (view.equals(slimFaceLayout)) {
            try {
                Intent myIntent = new Intent("fragment_name");
                myIntent.putExtra("fragment_name", getContext().getResources().getString(R.string.slim_face));
                LocalBroadcastManager.getInstance(activity).sendBroadcast(myIntent);
                if (activity.bottomPager != null) {
                    activity.bottomPager.setCurrentItem(9);
                }
                if (activity.slimFaceFragment != null) {
                    activity.slimFaceFragment.initData();
                }

            } catch (Exception e) {

            }

        } else if (view.equals(absLayout)) {
            try {
                Intent myIntent = new Intent("fragment_name");
                myIntent.putExtra("fragment_name", getContext().getResources().getString(R.string.beauty_abs));
                LocalBroadcastManager.getInstance(activity).sendBroadcast(myIntent);
                // These eight tools share openBodyTool after the broadcast; they differ only in
                // the type number it picks.
                openBodyTool(view);

            } catch (Exception e) {

            }

        } else if (view.equals(pecsLayout)) {
            try {
                Intent myIntent = new Intent("fragment_name");
                myIntent.putExtra("fragment_name", getContext().getResources().getString(R.string.beauty_pecs));
                LocalBroadcastManager.getInstance(activity).sendBroadcast(myIntent);
                openBodyTool(view);

            } catch (Exception e) {

            }

        } else if (view.equals(armLayout)) {
            try {
                Intent myIntent = new Intent("fragment_name");
                myIntent.putExtra("fragment_name", getContext().getResources().getString(R.string.beauty_arm));
                LocalBroadcastManager.getInstance(activity).sendBroadcast(myIntent);
                openBodyTool(view);

            } catch (Exception e) {

            }

        } else if (view.equals(eyeBrowLayout)) {
            try {
                Intent myIntent = new Intent("fragment_name");
                myIntent.putExtra("fragment_name", getContext().getResources().getString(R.string.beauty_eye_brow));
                LocalBroadcastManager.getInstance(activity).sendBroadcast(myIntent);
                openBodyTool(view);

            } catch (Exception e) {

            }

        } else if (view.equals(eyeLashLayout)) {
            try {
                Intent myIntent = new Intent("fragment_name");
                myIntent.putExtra("fragment_name", getContext().getResources().getString(R.string.beauty_eye_lash));
                LocalBroadcastManager.getInstance(activity).sendBroadcast(myIntent);
                openBodyTool(view);

            } catch (Exception e) {

            }

        } else if (view.equals(eyeShadowLayout)) {
            try {
                Intent myIntent = new Intent("fragment_name");
                myIntent.putExtra("fragment_name", getContext().getResources().getString(R.string.beauty_eye_shadow));
                LocalBroadcastManager.getInstance(activity).sendBroadcast(myIntent);
                openBodyTool(view);

            } catch (Exception e) {

            }

        } else if (view.equals(contactsLayout)) {
            try {
                Intent myIntent = new Intent("fragment_name");
                myIntent.putExtra("fragment_name", getContext().getResources().getString(R.string.beauty_contacts));
                LocalBroadcastManager.getInstance(activity).sendBroadcast(myIntent);
                openBodyTool(view);

            } catch (Exception e) {

            }

        } else if (view.equals(blushLayout)) {
            try {
                Intent myIntent = new Intent("fragment_name");
                myIntent.putExtra("fragment_name", getContext().getResources().getString(R.string.beauty_blush));
                LocalBroadcastManager.getInstance(activity).sendBroadcast(myIntent);
                openBodyTool(view);

            } catch (Exception e) {

            }

        } else if (view.equals(bodyShapeLayout)) {
            // Body shape has no broadcast, pager switch or try/catch. It shows
            // activity.secondaryLabel and launches AdjustLegActivity with the path saved under
            // beauty_result_file_path; when no path is stored, only the label appears.
            if (activity != null) {
                final View secondaryLabel = activity.secondaryLabel;
                if (secondaryLabel != null) {
                    secondaryLabel.setVisibility(View.VISIBLE);
                }
                String beautyResImagePath = PreferenceManager.getDefaultSharedPreferences(activity).getString("beauty_result_file_path", null);
                if (beautyResImagePath != null)
                    AdjustLegActivity.start(activity, beautyResImagePath,  "");
            }
        }

    }

    //点击底边的全身美化功能
    private void openBodyTool(View view) {
        // type stays 0 if the view matches none of the eight layouts. The numbers do not follow
        // layout order: abs 1, pecs 2, arm 3, eyelash 4, eye shadow 5, contacts 6, eyebrow 7,
        // blush 8. Example: tapping eyeLashLayout gives type 4, moves to page 11, sets decorType
        // to 4 and then calls showDecor.
        int type = 0;
        if (absLayout.equals(view)) {
            type = 1;

        } else if (pecsLayout.equals(view)) {
            type = 2;

        } else if (armLayout.equals(view)) {
            type = 3;

        } else if (eyeBrowLayout.equals(view)) {
            type = 7;

        } else if (eyeLashLayout.equals(view)) {
            type = 4;

        } else if (eyeShadowLayout.equals(view)) {
            type = 5;

        } else if (contactsLayout.equals(view)) {
            type = 6;

        } else if (blushLayout.equals(view)) {
            type = 8;
        }

        if (activity.bottomPager != null) {
            activity.bottomPager.setCurrentItem(11);
        }
        if (activity.decorFragment != null) {
            activity.decorFragment.decorType = type;
            activity.decorFragment.showDecor();
        }
    }

    private void showHairColor() {
        if (activity.bottomPager != null) {
            activity.bottomPager.setCurrentItem(1);
            // Here CheckUtils.check() runs only when the pager exists, whereas the teeth branch
            // calls it unconditionally.
            CheckUtils.check();
        }
        if (activity.hairFragment != null) {
            activity.hairFragment.initData();
        }
    }

    /**
     * Mirrors showHairColor with page 2 and lipFragment, without the check call.
     */
    private void showLipstick() {
        if (activity.bottomPager != null) {
            activity.bottomPager.setCurrentItem(2);
        }

        if (activity.lipFragment != null) {
            activity.lipFragment.initData();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Recycles the teeth-whitening copy and drops the activity and cached view references. A
        // later onCreateView on this instance would then inflate a fresh view.
        BitmapRecycler.recycle(backupBitmap);
        activity = null;
        rootView = null;
    }
}
