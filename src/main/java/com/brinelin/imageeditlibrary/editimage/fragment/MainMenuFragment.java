/*
 * Builds the image editor's main tool menu: it inflates a bar of tool buttons, and each click
 * switches the host activity's view pager to that tool's page and tells the matching fragment to
 * show itself. It also announces the action by local broadcast. All state lives in the host
 * EditImageActivity held in the activity field, whose pager, panels and tool fragments are read
 * and changed directly. onActivityCreated binds the buttons, picks the tilt-shift icon, may play a
 * short slide-in animation and decides whether the pro entry shows. onResume, after a delay, may
 * open the sticker or filter tool on its own, steered by flags in the default shared preferences.
 */
package com.brinelin.imageeditlibrary.editimage.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.base.common.check.ExifHelper;
import com.base.common.check.TextChecks;
import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.editimage.EditImageActivity;
import com.bramerel.seniorEditor.lightandshadow.ColorCorrectionActivity;

public class MainMenuFragment extends BaseEditFragment implements View.OnClickListener {
    public static final String TAG = MainMenuFragment.class.getName();
    /**
     * Host editor whose pager, panels and tool fragments every menu action drives; it is assigned
     * from outside this class, and every action checks it for null before use.
     */
    public EditImageActivity activity;
    private View rootView;// 顶级View
    private LinearLayout itemLayout;
    private LinearLayout stickersButton;
    private LinearLayout filterButton;
    private LinearLayout tagButton;
    private LinearLayout cropButton;
    private LinearLayout rotateButton;
    private LinearLayout textButton;
    private LinearLayout shapeButton;
    private LinearLayout paintButton;
    private LinearLayout colorMatrixButton;
    private LinearLayout tiltShiftButton;
    private LinearLayout vignetteButton;
    private LinearLayout backgroundButton;
    private LinearLayout borderButton;
    private LinearLayout proButton;
    private View dividerView;
    /**
     * The two object animators are reused: first for the instant hide of itemLayout, then replaced
     * in the end listener by the slide-in pair.
     */
    private ObjectAnimator objectAnimator;
    private ObjectAnimator objectAnimator2;
    private AnimatorSet animatorSet;
    private AnimatorSet animatorSet2;
    private ImageView tiltShiftIcon;
    /**
     * Wait before onResume's auto-open runnable fires, set on each resume to 1500 or 200
     * milliseconds.
     */
    private long delayMillis;


    /**
     * Takes no arguments; the caller still has to set activity so the buttons can do anything.
     */
    public static MainMenuFragment newInstance() {
        MainMenuFragment fragment = new MainMenuFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is kept across calls, so a second onCreateView returns the same tree
        // instead of inflating again; it is inflated with no parent, so no container layout params
        // are applied.
        if (rootView == null) {
            // 避免重复创建该View
            rootView = inflater.inflate(R.layout.fragment_edit_image_main_menu_s9, null);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are looked up again on every onActivityCreated, so the fields always point into
        // the single cached rootView.
        itemLayout = rootView.findViewById(R.id.item_layout);
        stickersButton = rootView.findViewById(R.id.btn_stickers);
        filterButton = rootView.findViewById(R.id.btn_fliter);
        tagButton = rootView.findViewById(R.id.btn_tag);
        cropButton = rootView.findViewById(R.id.btn_crop);
        rotateButton = rootView.findViewById(R.id.btn_rotate);
        textButton = rootView.findViewById(R.id.btn_text);
        shapeButton = rootView.findViewById(R.id.btn_shape);
        paintButton = rootView.findViewById(R.id.btn_paint);
        colorMatrixButton = rootView.findViewById(R.id.btn_colormatrix);
        tiltShiftButton = rootView.findViewById(R.id.btn_tiltshift);
        vignetteButton = rootView.findViewById(R.id.btn_vignette);
        backgroundButton = rootView.findViewById(R.id.btn_background);
        borderButton = rootView.findViewById(R.id.btn_border);
        proButton = rootView.findViewById(R.id.goto_edit_pro);
        dividerView = rootView.findViewById(R.id.divider_view);
        tiltShiftIcon = rootView.findViewById(R.id.tiltshift_icon);

        // Chooses the tilt-shift icon: the plain selector when either is_remove_ad or
        // is_prime_month is true, when activity is null, or when TextChecks.isBlank on the package
        // name is false; only the remaining case gets the prime selector, and it is the same case
        // in which onClick blocks tilt-shift.
        if (activity != null) {
            if (PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("is_remove_ad", false) || PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("is_prime_month", false)) {
                tiltShiftIcon.setImageResource(R.drawable.selector_tab_tilt_shift);
            } else {
                if (TextChecks.isBlank(activity.getPackageName())) {
                    tiltShiftIcon.setImageResource(R.drawable.selector_tab_tilt_shift_prime);
                } else {
                    tiltShiftIcon.setImageResource(R.drawable.selector_tab_tilt_shift);
                }
            }
        } else {
            tiltShiftIcon.setImageResource(R.drawable.selector_tab_tilt_shift);
        }

        // One listener serves all fourteen buttons; onClick tells them apart by comparing the
        // clicked view with each field.
        stickersButton.setOnClickListener(this);
        filterButton.setOnClickListener(this);
        cropButton.setOnClickListener(this);
        rotateButton.setOnClickListener(this);
        textButton.setOnClickListener(this);
        tagButton.setOnClickListener(this);
        shapeButton.setOnClickListener(this);
        paintButton.setOnClickListener(this);
        colorMatrixButton.setOnClickListener(this);
        tiltShiftButton.setOnClickListener(this);
        vignetteButton.setOnClickListener(this);
        backgroundButton.setOnClickListener(this);
        borderButton.setOnClickListener(this);
        proButton.setOnClickListener(this);

        // The intro animation runs at most once per raising of the static ExifHelper.playEditAnim
        // flag, which is cleared at the end of this block whether or not anything played.
        if (ExifHelper.playEditAnim && getContext() != null) {
            // Plays only while the static count is below 3 and the persisted
            // is_edit_anim_three_times flag is still false.
            if (ExifHelper.editAnimCount < 3 && !PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("is_edit_anim_three_times", false)) {
                animatorSet = new AnimatorSet();
                animatorSet2 = new AnimatorSet();
                // Zero-duration first step: snaps itemLayout 1000 pixels to the left and sets its
                // alpha to 0, so it starts off-screen and hidden.
                objectAnimator = ObjectAnimator.ofFloat(itemLayout, "translationX", 0, -1000);
                objectAnimator2 = ObjectAnimator.ofFloat(itemLayout, "alpha", 0, 0);
                animatorSet.setDuration(0);
                animatorSet.play(objectAnimator).with(objectAnimator2);
                animatorSet.start();
                // When the snap ends, the second set waits 300 ms and then slides the layout from
                // -1000 back to 0 over 1200 ms with alpha held at 1, about 1500 ms in all.
                animatorSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        objectAnimator = ObjectAnimator.ofFloat(itemLayout, "translationX", -1000, 0);
                        objectAnimator2 = ObjectAnimator.ofFloat(itemLayout, "alpha", 1, 1);
                        animatorSet2.setStartDelay(300);
                        animatorSet2.setDuration(1200);
                        animatorSet2.play(objectAnimator).with(objectAnimator2);
                        animatorSet2.start();
                    }
                });
                // The count is static, so it only lives while the process does; e.g. plays at
                // counts 0, 1 and 2 raise it to 3.
                ExifHelper.editAnimCount += 1;
            }
            // Once the count reaches 3 the flag is saved, so later launches skip the animation
            // even after the static count resets to 0.
            if (ExifHelper.editAnimCount == 3) {
                PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("is_edit_anim_three_times", true).apply();
            }
            ExifHelper.playEditAnim = false;
        }

        try {
            //是否显示该 edit_pro 高级修图入口
            if (activity != null) {
                // The pro entry and its divider are shown together when TextChecks.isPending or
                // isLocked holds for the package name and hidden together otherwise; the context's
                // package name is used when activity is null.
                if (TextChecks.isPending(activity.getPackageName()) || TextChecks.isLocked(activity.getPackageName())) {
                    proButton.setVisibility(View.VISIBLE);
                    dividerView.setVisibility(View.VISIBLE);
                } else {
                    proButton.setVisibility(View.GONE);
                    dividerView.setVisibility(View.GONE);
                }
            } else {
                if (getContext() != null) {
                    if (TextChecks.isPending(getContext().getPackageName()) || TextChecks.isLocked(getContext().getPackageName())) {
                        proButton.setVisibility(View.VISIBLE);
                        dividerView.setVisibility(View.VISIBLE);
                    } else {
                        proButton.setVisibility(View.GONE);
                        dividerView.setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure in the checks leaves the pro entry and divider hidden.
            proButton.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);
        }

        // If activity is null the first call throws and the empty catch absorbs it, so the
        // automatic sticker open is just skipped.
        try {
            // 需要时自动打开贴纸菜单
            if (TextChecks.isLocked(activity.getPackageName())) {
                long time = 0;
                // Waits 300 ms when the intro animation has already been retired, and 0 ms
                // otherwise.
                if (PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("is_edit_anim_three_times", false)) {
                    time = 300;
                }
                // Posting to the activity's decor view defers the click until after the current
                // layout pass.
                activity.getWindow().getDecorView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // edit_open_sticker is read when the runnable runs, not when it is posted,
                        // and it is never cleared here, so it applies again on each
                        // onActivityCreated.
                        if (PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("edit_open_sticker", false)) {
                            // The runnable may run after the views are gone or the fragment is
                            // detached, so a missing sticker button or context ends it quietly.
                            if (stickersButton == null || getContext() == null) {
                                return;
                            }
                            stickersButton.performClick();
                        }
                    }
                }, time);
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // 1500 ms matches the intro animation (300 ms delay plus 1200 ms slide), so an auto-opened
        // tool comes after the slide-in; once is_edit_anim_three_times is set no animation plays
        // and 200 ms is enough.
        if (!PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("is_edit_anim_three_times", false)) {
            delayMillis = 1500;
        } else {
            delayMillis = 200;
        }
        // 根据偏好设置自动打开贴纸或滤镜菜单
        new android.os.Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The fragment may be detached when the delayed runnable fires; with no context
                // nothing is opened.
                if (getContext() == null) {
                    return;
                }
                // The flags are checked in a fixed order and the first one that is true wins, so
                // sticker flags take priority over every filter flag.
                if (PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("edit_emoji", false)) {
                    // The six sticker flags are only read, never reset, so a true one reopens the
                    // sticker tool on every resume.
                    try {
                        hideAds();
                        openStickers();
                    } catch (Exception ignored) {
                    }
                    return;
                }

                if (PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("edit_face", false)) {
                    try {
                        hideAds();
                        openStickers();
                    } catch (Exception ignored) {
                    }
                    return;
                }

                if (PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("edit_glass", false)) {
                    try {
                        hideAds();
                        openStickers();
                    } catch (Exception ignored) {
                    }
                    return;
                }

                if (PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("edit_love", false)) {
                    try {
                        hideAds();
                        openStickers();
                    } catch (Exception ignored) {
                    }
                    return;
                }

                if (PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("edit_flicker", false)) {
                    try {
                        hideAds();
                        openStickers();
                    } catch (Exception ignored) {
                    }
                    return;
                }

                if (PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("edit_star", false)) {
                    try {
                        hideAds();
                        openStickers();
                    } catch (Exception ignored) {
                    }
                    return;
                }

                // Each filter flag is one-shot: it is reset before the filter tool opens, so the
                // next resume does not open it again even if opening throws.
                if (PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("edit_filter_retro", false)) {
                    PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("edit_filter_retro", false).apply();
                    try {
                        // The pending name is stored on FilterListFragment before openFilter()
                        // runs, so it is already set when filterListFragment.onShow() is called.
                        FilterListFragment.pendingFilterName = "outside_r";
                        hideAds();
                        openFilter();
                    } catch (Exception ignored) {
                    }
                    return;
                }

                if (PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("edit_filter_classic", false)) {
                    PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("edit_filter_classic", false).apply();
                    try {
                        FilterListFragment.pendingFilterName = "blackwhite";
                        hideAds();
                        openFilter();
                    } catch (Exception ignored) {
                    }
                    return;
                }

                if (PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("edit_filter_festive", false)) {
                    PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("edit_filter_festive", false).apply();
                    try {
                        FilterListFragment.pendingFilterName = "life";
                        hideAds();
                        openFilter();
                    } catch (Exception ignored) {
                    }
                    return;
                }

                if (PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("edit_filter_mellow", false)) {
                    PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("edit_filter_mellow", false).apply();
                    try {
                        FilterListFragment.pendingFilterName = "portrait_m";
                        hideAds();
                        openFilter();
                    } catch (Exception ignored) {
                    }
                    return;
                }

                if (PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("edit_filter_blonde", false)) {
                    PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("edit_filter_blonde", false).apply();
                    try {
                        FilterListFragment.pendingFilterName = "portrait_b";
                        hideAds();
                        openFilter();
                    } catch (Exception ignored) {
                    }
                    return;
                }

                if (PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("edit_filter_vibrant", false)) {
                    PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("edit_filter_vibrant", false).apply();
                    try {
                        FilterListFragment.pendingFilterName = "outside_v";
                        hideAds();
                        openFilter();
                    } catch (Exception ignored) {
                    }
                    return;
                }

                if (PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("edit_filter_seaside", false)) {
                    PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("edit_filter_seaside", false).apply();
                    try {
                        FilterListFragment.pendingFilterName = "seaside_a";
                        hideAds();
                        openFilter();
                    } catch (Exception ignored) {
                    }
                    return;
                }

                if (PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("edit_filter_foodie", false)) {
                    PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("edit_filter_foodie", false).apply();
                    try {
                        FilterListFragment.pendingFilterName = "foodie_a";
                        hideAds();
                        openFilter();
                    } catch (Exception ignored) {
                    }
                    return;
                }

                if (PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("edit_filter_chromatic", false)) {
                    PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("edit_filter_chromatic", false).apply();
                    try {
                        FilterListFragment.pendingFilterName = "stilllife_c";
                        hideAds();
                        openFilter();
                    } catch (Exception ignored) {
                    }
                    return;
                }

                if (PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("edit_filter_minimumism", false)) {
                    PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("edit_filter_minimumism", false).apply();
                    try {
                        FilterListFragment.pendingFilterName = "architecture_m";
                        hideAds();
                        openFilter();
                    } catch (Exception ignored) {
                    }
                    return;
                }

                if (PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("edit_filter_season", false)) {
                    PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("edit_filter_season", false).apply();
                    try {
                        FilterListFragment.pendingFilterName = "season";
                        hideAds();
                        openFilter();
                    } catch (Exception ignored) {
                    }
                    return;
                }
            }
        }, delayMillis);
    }

    /**
     * Hides overlay views on the host before a tool opens: secondaryLabel always, primaryPanel
     * only when neither is_remove_ad nor is_prime_month is true, and secondaryPanel only when
     * TextChecks.isAlwaysValid holds for the package name.
     */
    public final void hideAds() {
        if (activity != null) {
            if (activity.secondaryLabel != null) {
                activity.secondaryLabel.setVisibility(View.GONE);
            }

            if (!PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("is_remove_ad", false) && !PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("is_prime_month", false)) {
                if (activity.primaryPanel != null) {
                    activity.primaryPanel.setVisibility(View.GONE);
                }
            }

            if (TextChecks.isAlwaysValid(getContext().getPackageName())) {
                if (activity.secondaryPanel != null) {
                    activity.secondaryPanel.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // hideAds runs for every button, the pro entry included, which then shows secondaryLabel
        // again in its own branch.
        hideAds();
        // Page indices by tool: stickers 1, filter 2, crop 3, rotate 4, text 5, paint 6, tag 7,
        // shape 8, adjust 9, tilt-shift 10, vignette 11, background 12, border 13; changing the
        // pager's page order needs these numbers changed too.
        if (v == stickersButton) {
            openStickers();
        } else if (v == filterButton) {
            openFilter();
        } else if (v == cropButton) {
            if (activity != null) {
                // Unlike the other tools, crop makes cropPanel visible and broadcasts before it
                // switches pages, and those first steps sit outside the try.
                activity.cropPanel.setVisibility(View.VISIBLE);
                // Each tool announces itself with a receiver_btn_click broadcast whose btn_name
                // extra is the tool's localized title.
                Intent intent = new Intent("receiver_btn_click");
                intent.putExtra("btn_name", this.getResources().getString(R.string.crop));
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                getContext();
                try {
                    if (activity != null) {
                        if (activity.viewPager != null) {
                            activity.viewPager.setCurrentItem(3);
                        }
                        if (activity.cropFragment != null) {
                            activity.cropFragment.onShow();
                        }
                    } else {
                        if (getContext() != null) {
                            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("receiver_btn_click_fail"));
                        }
                    }
                } catch (Exception ignored) {
                } catch (OutOfMemoryError ignored) {
                }
            }
        } else if (v == rotateButton) {
            try {
                // With no host the tool cannot open, so receiver_btn_click_fail is broadcast
                // instead, if a context is still available.
                if (activity == null) {
                    if (getContext() != null) {
                        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("receiver_btn_click_fail"));
                    }
                    return;
                }
                // Page switch and onShow are each skipped on their own when the pager or the
                // fragment is missing, while the broadcast below still goes out.
                if (activity.viewPager != null) {
                    activity.viewPager.setCurrentItem(4);
                }
                if (activity.rotateFragment != null) {
                    activity.rotateFragment.onShow();
                }
                Intent intent = new Intent("receiver_btn_click");
                intent.putExtra("btn_name", this.getResources().getString(R.string.rotate));
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                getContext();
            } catch (Exception ignored) {
            } catch (OutOfMemoryError ignored) {
            }
        } else if (v == textButton) {
            try {
                if (activity == null) {
                    if (getContext() != null) {
                        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("receiver_btn_click_fail"));
                    }
                    return;
                }
                if (activity.viewPager != null) {
                    activity.viewPager.setCurrentItem(5);
                }
                if (activity.addTextFragment != null) {
                    activity.addTextFragment.onShow();
                }
                Intent intent = new Intent("receiver_btn_click");
                intent.putExtra("btn_name", this.getResources().getString(R.string.text));
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                getContext();
            } catch (Exception ignored) {
            } catch (OutOfMemoryError ignored) {
            }
        } else if (v == tagButton) {
            openTag();
        } else if (v == shapeButton) {
            try {
                if (activity == null) {
                    if (getContext() != null) {
                        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("receiver_btn_click_fail"));
                    }
                    return;
                }
                if (activity.viewPager != null) {
                    activity.viewPager.setCurrentItem(8);
                }
                if (activity.frameFragment != null) {
                    activity.frameFragment.onShow();
                }
                Intent intent = new Intent("receiver_btn_click");
                intent.putExtra("btn_name", this.getResources().getString(R.string.shape));
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                getContext();
            } catch (Exception ignored) {
            } catch (OutOfMemoryError ignored) {
            }
        } else if (v == paintButton) {
            try {
                if (activity == null) {
                    if (getContext() != null) {
                        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("receiver_btn_click_fail"));
                    }
                    return;
                }
                if (activity.viewPager != null) {
                    activity.viewPager.setCurrentItem(6);
                }
                if (activity.doodleFragment != null) {
                    activity.doodleFragment.onShow();
                }
                Intent intent = new Intent("receiver_btn_click");
                intent.putExtra("btn_name", this.getResources().getString(R.string.doodle));
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                getContext();
            } catch (Exception ignored) {
            } catch (OutOfMemoryError ignored) {
            }
        } else if (v == colorMatrixButton) {
            try {
                if (activity == null) {
                    if (getContext() != null) {
                        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("receiver_btn_click_fail"));
                    }
                    return;
                }
                if (activity.viewPager != null) {
                    activity.viewPager.setCurrentItem(9);
                }
                if (activity.colorMatrixFragment != null) {
                    activity.colorMatrixFragment.onShow();
                }
                Intent intent = new Intent("receiver_btn_click");
                intent.putExtra("btn_name", this.getResources().getString(R.string.adjust));
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                getContext();
            } catch (Exception ignored) {
            } catch (OutOfMemoryError ignored) {
            }
        } else if (v == tiltShiftButton) {
            try {
                if (activity == null) {
                    if (getContext() != null) {
                        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("receiver_btn_click_fail"));
                    }
                    return;
                }
                // Same test that gives the tilt-shift icon its prime look: when it holds,
                // show_prime_view is broadcast and the tool does not open, so no page switch and
                // no receiver_btn_click.
                if (!PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("is_remove_ad", false) && !PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("is_prime_month", false) && TextChecks.isBlank(activity.getPackageName())) {
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("show_prime_view"));
                    return;
                }
                if (activity.viewPager != null) {
                    activity.viewPager.setCurrentItem(10);
                }
                if (activity.tiltShiftFragment != null) {
                    activity.tiltShiftFragment.onShow();
                }
                Intent intent = new Intent("receiver_btn_click");
                intent.putExtra("btn_name", this.getResources().getString(R.string.tilt_shift));
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                getContext();
            } catch (Exception ignored) {
            } catch (OutOfMemoryError ignored) {
            }
        } else if (v == vignetteButton) {
            try {
                if (activity == null) {
                    if (getContext() != null) {
                        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("receiver_btn_click_fail"));
                    }
                    return;
                }
                if (activity.viewPager != null) {
                    activity.viewPager.setCurrentItem(11);
                }
                if (activity.vignetteFragment != null) {
                    activity.vignetteFragment.onShow();
                }
                Intent intent = new Intent("receiver_btn_click");
                intent.putExtra("btn_name", this.getResources().getString(R.string.vignette));
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                getContext();
            } catch (Exception ignored) {
            } catch (OutOfMemoryError ignored) {
            }
        } else if (v == backgroundButton) {
            try {
                if (activity == null) {
                    if (getContext() != null) {
                        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("receiver_btn_click_fail"));
                    }
                    return;
                }
                if (activity.viewPager != null) {
                    activity.viewPager.setCurrentItem(12);
                }
                if (activity.backgroundFragment != null) {
                    activity.backgroundFragment.onShow();
                }
                Intent intent = new Intent("receiver_btn_click");
                intent.putExtra("btn_name", this.getResources().getString(R.string.edit_background));
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                getContext();
            } catch (Exception ignored) {
            } catch (OutOfMemoryError ignored) {
            }
        } else if (v == borderButton) {
            try {
                if (activity == null) {
                    if (getContext() != null) {
                        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("receiver_btn_click_fail"));
                    }
                    return;
                }
                if (activity.viewPager != null) {
                    activity.viewPager.setCurrentItem(13);
                }
                if (activity.borderFragment != null) {
                    activity.borderFragment.onShow();
                }
                Intent intent = new Intent("receiver_btn_click");
                intent.putExtra("btn_name", this.getResources().getString(R.string.border));
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                getContext();
            } catch (Exception ignored) {
            } catch (OutOfMemoryError ignored) {
            }
        } else if (v == proButton) {
            // Opens the separate color-correction screen on the last saved edit result from
            // edit_result_file_path; with no stored path only the label becomes visible and
            // nothing opens.
            if (activity != null) {
                if (activity.secondaryLabel != null) {
                    activity.secondaryLabel.setVisibility(View.VISIBLE);
                }
                String imgPath = PreferenceManager.getDefaultSharedPreferences(activity).getString("edit_result_file_path", null);
                if (imgPath != null) {
                    ColorCorrectionActivity.start(activity, imgPath, "");
                }
            }
        }

    }

    /**
     * 打开添加表情
     */
    private void openStickers() {
        // Shared by the sticker button, the delayed onResume auto-open and, through performClick,
        // the sticker auto-open in onActivityCreated; all exceptions and OutOfMemoryError are
        // swallowed, so a failure leaves the menu as it was.
        try {
            if (activity == null) {
                if (getContext() != null) {
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("receiver_btn_click_fail"));
                }
                return;
            }

            // Page 1 holds the sticker tool; the fragment's onShow runs after the switch so it can
            // prepare itself.
            if (activity.viewPager != null) {
                activity.viewPager.setCurrentItem(1);
            }

            if (activity.stickerFragment != null) {
                activity.stickerFragment.onShow();
            }
            // The title is read from resources, which needs the fragment to still be attached.
            Intent intent = new Intent("receiver_btn_click");
            intent.putExtra("btn_name", this.getResources().getString(R.string.stickers));
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
            getContext();
        } catch (Exception ignored) {
        } catch (OutOfMemoryError ignored) {
        }
    }

    /**
     * 打开滤镜
     */
    private void openFilter() {
        // Opens page 2 and calls filterListFragment.onShow(); used by the filter button and the
        // filter flags in onResume, which set pendingFilterName first.
        try {
            if (activity == null) {
                if (getContext() != null) {
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("receiver_btn_click_fail"));
                }
                return;
            }
            if (activity.viewPager != null) {
                activity.viewPager.setCurrentItem(2);
            }
            if (activity.filterListFragment != null) {
                activity.filterListFragment.onShow();
            }
            Intent intent = new Intent("receiver_btn_click");
            intent.putExtra("btn_name", this.getResources().getString(R.string.fliter));
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
            getContext();
        } catch (Exception ignored) {
        } catch (OutOfMemoryError ignored) {
        }
    }

    /**
     * 打开添加标签
     */
    public void openTag() {
        // Public so the host can open the tag tool, page 7, directly; it works the same way as the
        // tag button, except that the button calls hideAds first.
        try {
            if (activity == null) {
                if (getContext() != null) {
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("receiver_btn_click_fail"));
                }
                return;
            }
            if (activity.viewPager != null) {
                activity.viewPager.setCurrentItem(7);
            }
            if (activity.addTagFragment != null) {
                activity.addTagFragment.onShow();
            }
            Intent intent = new Intent("receiver_btn_click");
            intent.putExtra("btn_name", this.getResources().getString(R.string.tag));
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
            getContext();
        } catch (Exception ignored) {
        } catch (OutOfMemoryError ignored) {
        }
    }
}
