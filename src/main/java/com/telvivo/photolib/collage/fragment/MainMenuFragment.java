/*
 * Top-level collage menu. Each tool button sends a local broadcast with action
 * "receiver_btn_click_collage" and the button's label under "btn_name". It then moves the
 * activity's view pager to that tool's page and asks the tool's fragment to prepare itself. Page
 * indices are 1 text, 2 stickers, 3 doodle, 4 background, 5 border, 6 ratio, 7 tag and 8 filter.
 * Every branch is wrapped in a try that swallows any exception, so a failure stops that branch at
 * whichever step threw, and earlier steps stay done.
 */
package com.telvivo.photolib.collage.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.base.common.check.LogUtil;
import com.telvivo.photolib.R;

/**
 * @desc collage 第一级菜单的fragment
 */
public class MainMenuFragment extends BaseEditFragment implements View.OnClickListener {
    /**
     * Uses the fully qualified class name as the tag.
     */
    public final static String TAG = "com.telvivo.photolib.collage.fragment.MainMenuFragment";

    private View rootView;

    /**
     * The activity's secondary icon, which the doodle and ratio fragments also show, hide or hand
     * on.
     */
    public ImageView commitButton;

    //菜单按钮，贴纸、文字、涂鸦、背景、边框、比例、滤镜、标签、
    private LinearLayout filterButton;
    private LinearLayout backgroundButton;
    private LinearLayout ratioButton;
    private LinearLayout borderButton;
    private LinearLayout stickersButton;
    private LinearLayout tagButton;
    private LinearLayout textButton;
    private LinearLayout paintButton;
    private LinearLayout itemLayout;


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
        if (rootView == null) {
            // Inflated once and reused until onDestroy clears it.
            rootView = inflater.inflate(R.layout.fragment_edit_collage_main_menu, null);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onActivityCreated does not cache its views like onCreateView does, so every run looks
        // them up again and re-registers this fragment as click listener.
        commitButton = activity.secondaryIcon;
        //菜单按钮，贴纸、文字、涂鸦、背景、边框、比例、滤镜、标签、
        itemLayout = (LinearLayout) rootView.findViewById(R.id.item_layout);
        filterButton = (LinearLayout) rootView.findViewById(R.id.btn_fliter);
        backgroundButton = (LinearLayout) rootView.findViewById(R.id.btn_background);
        borderButton = (LinearLayout) rootView.findViewById(R.id.btn_border);
        ratioButton = (LinearLayout) rootView.findViewById(R.id.btn_ratio);
        stickersButton = (LinearLayout) rootView.findViewById(R.id.btn_stickers);
        tagButton = (LinearLayout) rootView.findViewById(R.id.btn_tag);
        textButton = (LinearLayout) rootView.findViewById(R.id.btn_text);
        paintButton = (LinearLayout) rootView.findViewById(R.id.btn_paint);

        //菜单按钮，贴纸、文字、涂鸦、背景、边框、比例、滤镜、标签、
        filterButton.setOnClickListener(this);
        backgroundButton.setOnClickListener(this);
        borderButton.setOnClickListener(this);
        ratioButton.setOnClickListener(this);
        stickersButton.setOnClickListener(this);
        tagButton.setOnClickListener(this);
        textButton.setOnClickListener(this);
        paintButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        //贴纸
        if (view == stickersButton) {
            try {
                intent = new Intent("receiver_btn_click_collage");
                intent.putExtra("btn_name", getResources().getString(R.string.stickers));
                // The broadcast is local to the app process, so only receivers registered with
                // LocalBroadcastManager for this action see it.
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                if (activity.viewPager != null) {
                    // The pager switch and the fragment call are each skipped when their target is
                    // null, instead of throwing.
                    activity.viewPager.setCurrentItem(2);
                }
                if (activity.stickerFragment != null) {
                    activity.stickerFragment.setupViews();
                }
            } catch (Exception e) {
            }
            //文字
        } else if (view == textButton) {
            try {

                intent = new Intent("receiver_btn_click_collage");
                intent.putExtra("btn_name", getResources().getString(R.string.text));
                // The commit icon is hidden before the broadcast and before the text page opens.
                commitButton.setVisibility(View.GONE);
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                openTextMenu();
            } catch (Exception e) {
            }

            //涂鸦
        } else if (view == paintButton) {
            try {
                // The doodle view is switched into doodle state before the broadcast and page
                // change. showDoodleView then hides this same icon and gives it to the doodle view
                // after its delay.
                activity.doodleView.setIsDoodle(true);
                intent = new Intent("receiver_btn_click_collage");
                intent.putExtra("btn_name", getResources().getString(R.string.doodle));
                commitButton.setVisibility(View.VISIBLE);
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                if (activity.viewPager != null) {
                    activity.viewPager.setCurrentItem(3);
                }
                if (activity.doodleFragment != null) {
                    activity.doodleFragment.showDoodleView();
                }
            } catch (Exception e) {
            }

            //背景
        } else if (view == backgroundButton) {
            try {
                intent = new Intent("receiver_btn_click_collage");
                intent.putExtra("btn_name", getResources().getString(R.string.background));
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                LogUtil.log();
                if (activity.viewPager != null) {
                    activity.viewPager.setCurrentItem(4);
                }
                if (activity.backgroundFragment != null) {
                    activity.backgroundFragment.showBackgroundPanel();
                }
            } catch (Exception e) {
            }

            //边框
        } else if (view == borderButton) {
            try {
                intent = new Intent("receiver_btn_click_collage");
                intent.putExtra("btn_name", getResources().getString(R.string.border));
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                LogUtil.log();
                if (activity.viewPager != null) {
                    activity.viewPager.setCurrentItem(5);
                }
                if (activity.borderFragment != null) {
                    // Entering the border page first calls saveTempValue2 on the border fragment.
                    activity.borderFragment.saveTempValue2();
                }
            } catch (Exception e) {
            }

            //比例
        } else if (view == ratioButton) {
            try {
                intent = new Intent("receiver_btn_click_collage");
                intent.putExtra("btn_name", getResources().getString(R.string.ratio));
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                LogUtil.log();
                if (activity.viewPager != null) {
                    activity.viewPager.setCurrentItem(6);
                }
                if (activity.ratioFragment != null) {
                    // showRatioPanel also sets the activity mode to 6, the same number as this
                    // page.
                    activity.ratioFragment.showRatioPanel();
                }
            } catch (Exception e) {
            }

            //标签
        } else if (view == tagButton) {
            try {
                intent = new Intent("receiver_btn_click_collage");
                intent.putExtra("btn_name", getResources().getString(R.string.tag));
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                openTagMenu();
            } catch (Exception e) {
            }

            //滤镜
        } else if (view == filterButton) {
            try {
                // The filter fragment gets the activity's selected paths as its page names before
                // it prepares its panel.
                activity.filterListFragment.pageNames = activity.selectedPaths;
                intent = new Intent("receiver_btn_click_collage");
                intent.putExtra("btn_name", getResources().getString(R.string.fliter));
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                if (activity.viewPager != null) {
                    activity.viewPager.setCurrentItem(8);
                }
                if (activity.filterListFragment != null) {
                    activity.filterListFragment.prepareFilterPanel();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Also called directly by the text branch after its broadcast. It opens page 1 and adds a new
     * text piece when the text fragment exists.
     */
    public void openTextMenu() {
        if (activity.viewPager != null) {
            activity.viewPager.setCurrentItem(1);
        }
        if (activity.addTextFragment != null) {
            activity.addTextFragment.addTextPiece();
        }
    }

    /**
     * Opens page 7 and calls onShow on the tag fragment when it exists.
     */
    public void openTagMenu() {
        LogUtil.log();
        if (activity.viewPager != null) {
            activity.viewPager.setCurrentItem(7);
        }
        if (activity.addTagFragment != null) {
            activity.addTagFragment.onShow();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping the cached root makes the next onCreateView on this instance inflate a fresh
        // layout.
        rootView = null;
    }


}
