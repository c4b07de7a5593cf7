/*
 * Positions the camera screen's views from the screen size, the chosen aspect ratio text and the
 * screen aspect ratio, and turns its controls to follow the device orientation. layoutUI first
 * runs updatePreviewLayout and then shows or hides the floating camera button from a preference.
 * updatePreviewLayout picks "4x3", "1x1" or "fs" from the video size preference or the indicator
 * index. It then sets the preview's top margin and height and derives the sticker, blur,
 * indicator, bar and button positions from them. updateUIRotation turns the display rotation plus
 * the orientation field into one angle, animates each listed control to it through rotateView, and
 * turns stickers by the change since lastRotation. The orientation field is read here but never
 * written, so callers must set it before asking for a rotation pass.
 */
package com.valsadex.funny.main.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.Surface;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valsadex.funny.editimagesingleselector.util.DensityUtils;
import com.valsadex.funny.R;
import com.valsadex.funny.main.indicator.IndicatorState;
import com.valsadex.funny.main.sticker.StickerItem;
import com.valsadex.funny.main.sticker.StickerView;
import com.valsadex.funny.main.util.ScreenUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * 摄像头布局帮助类
 */
public final class CameraLayoutHelper {

    // --------------------------------定义所有的全局变量-------------------------------
    /**
     * 最后的旋转角度参数
     */
    private int lastRotation = 0;
    /**
     * 布局的上下文对象
     */
    public final FunnyCameraActivity activity;
    /**
     * 保存配置信息
     */
    SharedPreferences prefs;
    /**
     * 手机旋转角度参数
     */
    public int orientation;

    // --------------------------------定义所有的构造函数------------------------------
    /**
     * 传递进上下文对象
     *
     * @param activity 上下文对象
     */
    CameraLayoutHelper(FunnyCameraActivity activity) {
        // Every view lookup, resource read and camera-session access in this class goes through
        // this activity.
        this.activity = activity;
        // Default shared preferences of the activity; read for the floating button flag and for
        // the front and rear video size keys.
        this.prefs = PreferenceManager.getDefaultSharedPreferences(activity);
    }

    // --------------------------------定义所有的自定义方法-----------------------------

    /**
     * 相机布局接口
     */
    public final void layoutUI() {
        // updatePreviewLayout catches its own failures, so the visibility step below still runs if
        // the layout pass stopped early.
        updatePreviewLayout();
        try {
            // A missing preference reads as false, so the floating button starts hidden when
            // nothing has been stored.
            boolean showGallery = prefs.getBoolean(
                    "preference_floating_camera_button",
                    false);
            // If this id is absent, findViewById gives null and setVisibility throws into the
            // empty catch, leaving the button's visibility unchanged.
            final View galleryButton = activity.findViewById(R.id.floating_camera_button);
            if (showGallery) {
                galleryButton.setVisibility(View.VISIBLE);
            } else {
                // GONE rather than INVISIBLE also drops the button from measuring, so it takes no
                // space in its parent.
                galleryButton.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
    }

    /**
     * 实现相机的界面布局
     */
    public final void updatePreviewLayout() {
        // ---------1:定义所有必需的数值变量---------------------------
        // 屏幕宽度
        int screenWidth;
        // 屏幕高度
        int screenHeight;
        // 4:3预览下方剩余的高度
        int maxBottomLayoutHeight;
        // 美颜按钮高度加上相册按钮高度的一半
        int bottomButtonsSpaceHeight;
        // 方形预览高度
        int previewMaxHeight;

        // -------------2:获取每个控件的处理对象-----------------
        View topBar;
        int topBarHeight = 0;
        View bottomBar;
        View zoomLens;
        View indicatorLayout;
        View ibBeauty;
        View stickerView;
        View galleryButton;
        View switchCamera;
        View cropMask1;
        View cropMask2;
        View autoCollageBlur;
        View autoCollageIndicatorLayout;
        View tpb;
        View videoProgress;
        View longPressTip;
        View takePhotoCount;
        View mLayoutVideoFixedRate;

        // -------------3:定义所有需要更改布局属性的对象------------------
        RelativeLayout.LayoutParams previewLayoutParams;
        // Each params object below is the view's own one from getLayoutParams; field edits only
        // reach the screen through the later setLayoutParams calls.
        RelativeLayout.LayoutParams indicatorLayoutParams;
        RelativeLayout.LayoutParams bottomLayoutParams;
        RelativeLayout.LayoutParams zoomLensLayoutParams;
        RelativeLayout.LayoutParams stickerLayoutParams;
        RelativeLayout.LayoutParams tpLayoutParams;
        RelativeLayout.LayoutParams videoProgressLayoutParams;
        RelativeLayout.LayoutParams galleryButtonParams;
        RelativeLayout.LayoutParams switchCameraParams;
        RelativeLayout.LayoutParams autoCollageBLurParams;
        RelativeLayout.LayoutParams cropMask1Params;
        RelativeLayout.LayoutParams cropMask2Params;
        RelativeLayout.LayoutParams autoCollageIndicatorLayoutParams;
        RelativeLayout.LayoutParams longPresslayoutParams;
        RelativeLayout.LayoutParams takePhotoLayoutParams;
        RelativeLayout.LayoutParams mLayoutVideoFixedRateParams;

        // 预览宽高比: "4x3"、"1x1" 或 "fs"
        String videoSpeedText = "4x3";

        // The whole pass sits in one try block; an exception or OutOfMemoryError ends it silently.
        // Edits already made to fetched params stay on those objects, but later setLayoutParams
        // calls and the preview-size callback do not run.
        try {
            // 第一步:判断当前运行的是否是视频
            if ((activity != null) && (activity.isVideoMode)) {
                // ---视频-----
                String videoSize;
                // A stored video size preference always wins; RAM size from
                // FunnyCameraApp.getTotalMemoryMb only picks the default. For example, the rear
                // camera on a 1536 MB device with nothing stored gets "video_size_hd".
                if (activity.cameraSession.isFrontCamera) {
                    // 前置摄像头
                    // 看看设备有多大的RAM, 如果不超过1GB,使用默认的VGA而不是HD
                    if (FunnyCameraApp.getTotalMemoryMb() <= 1024L) {
                        // The front camera has only two defaults: VGA at or below 1024 MB and HD
                        // above it. It never defaults to FHD.
                        videoSize = prefs.getString(
                                "front_camera_video_size",
                                "video_size_vga");
                    } else {
                        // 默认为HD
                        videoSize = prefs.getString(
                                "front_camera_video_size",
                                "video_size_hd");
                    }
                } else {
                    // 后置摄像头

                    // 看看设备有多大的RAM, 如果不超过1GB,使用默认的VGA而不是HD
                    if (FunnyCameraApp.getTotalMemoryMb() <= 1024L) {
                        // 如果内存不超过1024兆,使用VGA视频
                        videoSize = prefs.getString(
                                "rear_camera_video_size",
                                "video_size_vga");
                    } else if ((FunnyCameraApp.getTotalMemoryMb() > 1024L)
                            && FunnyCameraApp.getTotalMemoryMb() <= 2048L) {
                        // 如果内存在1024兆到2048兆之间,默认使用HD
                        videoSize = prefs.getString(
                                "rear_camera_video_size",
                                "video_size_hd");
                    } else {
                        // 内存更大时默认使用FHD
                        videoSize = prefs.getString(
                                "rear_camera_video_size",
                                "video_size_fhd");
                    }
                }
                // getVideoAspectRatio maps the size key to the ratio text used by the switches
                // below. A result other than "4x3", "1x1" or "fs" matches no case and leaves the
                // preview margin and height as they were.
                videoSpeedText = FunnyCameraActivity.getVideoAspectRatio(videoSize);
            } else {
                // ---照片----------
                // 根据当前模式决定宽高比
                if (IndicatorState.getSelectedIndex() == 2) {
                    // 默认的是4:3
                    if (FunnyCameraActivity.isFullScreenRatio) {
                        // 全屏
                        videoSpeedText = "fs";
                    } else {
                        videoSpeedText = "4x3";
                    }
                } else if (IndicatorState.getSelectedIndex() == 3) {
                    // 方形宽高比
                    videoSpeedText = "1x1";
                } else if (IndicatorState.getSelectedIndex() == 5) {
                    // Indexes 4 and 5 get the same 4:3 ratio as index 2 without full screen. Index
                    // 2 is the only photo mode that reads isFullScreenRatio. Any index not tested
                    // here keeps the initial "4x3".
                    videoSpeedText = "4x3";
                } else if (IndicatorState.getSelectedIndex() == 4) {
                    videoSpeedText = "4x3";
                }
            }

            // 第二步:开始进行布局
            // 获取预览帧布局、切换摄像头按钮、相册按钮、顶部布局对象
            final View previewContainer = activity.findViewById(R.id.preview);
            // These lookups assume the activity's layout holds every id. A null from any of them
            // throws NullPointerException at its first use and ends the pass through the catch
            // below.
            galleryButton = activity.findViewById(R.id.civ_gallery);
            switchCamera = activity.findViewById(R.id.switch_camera);
            topBar = activity.findViewById(R.id.top_bar);
            // getHeight is 0 until the top bar has been laid out. On a pass before that,
            // topBarHeight is 0 and the first branch places the indicator and preview as if there
            // were no top bar.
            topBarHeight = topBar.getHeight();

            // 获取底功能栏、变焦栏、指示器布局
            bottomBar = activity.findViewById(R.id.bottom_bar);
            zoomLens = activity.findViewById(R.id.zoom_lens_layout);
            indicatorLayout = activity.findViewById(R.id.indicator_layout);

            // 美颜按钮、贴纸、模糊层、方形遮罩
            ibBeauty = activity.findViewById(R.id.ib_beauty);
            stickerView = activity.findViewById(R.id.sticker_view);
            autoCollageBlur = activity.findViewById(R.id.blur_view);
            cropMask1 = activity.findViewById(R.id.mask_square1);
            cropMask2 = activity.findViewById(R.id.mask_square2);

            // 自动拼图指示布局、拍摄按钮、视频进度、长按连拍提示、连拍数量、视频速度
            autoCollageIndicatorLayout = activity.findViewById(R.id.rl_collage_indicator);
            tpb = activity.findViewById(R.id.tpb);
            videoProgress = activity.findViewById(R.id.video_progress);
            longPressTip = activity.findViewById(R.id.long_press_tip);
            takePhotoCount = activity.findViewById(R.id.take_photo_count);
            mLayoutVideoFixedRate = activity.findViewById(R.id.video_speed_layout);

            // Used for getColor. A missing color throws Resources.NotFoundException, which has its
            // own catch below and also ends the pass.
            final Resources resources = activity.getResources();

            // 获取布局参数对象
            previewLayoutParams = (RelativeLayout.LayoutParams) previewContainer.getLayoutParams();
            // Each cast assumes the view's parent is a RelativeLayout. Any other parent type
            // throws ClassCastException, which the generic catch takes.
            indicatorLayoutParams = (RelativeLayout.LayoutParams) indicatorLayout.getLayoutParams();
            bottomLayoutParams = (RelativeLayout.LayoutParams) bottomBar.getLayoutParams();
            zoomLensLayoutParams = (RelativeLayout.LayoutParams) zoomLens.getLayoutParams();
            stickerLayoutParams = (RelativeLayout.LayoutParams) stickerView.getLayoutParams();
            tpLayoutParams = (RelativeLayout.LayoutParams) tpb.getLayoutParams();
            videoProgressLayoutParams = (RelativeLayout.LayoutParams) videoProgress.getLayoutParams();
            galleryButtonParams = (RelativeLayout.LayoutParams) galleryButton.getLayoutParams();
            switchCameraParams = (RelativeLayout.LayoutParams) switchCamera.getLayoutParams();
            autoCollageBLurParams = (RelativeLayout.LayoutParams) autoCollageBlur.getLayoutParams();
            cropMask1Params = (RelativeLayout.LayoutParams) cropMask1.getLayoutParams();
            cropMask2Params = (RelativeLayout.LayoutParams) cropMask2.getLayoutParams();
            autoCollageIndicatorLayoutParams = (RelativeLayout.LayoutParams) autoCollageIndicatorLayout.getLayoutParams();
            longPresslayoutParams = (RelativeLayout.LayoutParams) longPressTip.getLayoutParams();
            takePhotoLayoutParams = (RelativeLayout.LayoutParams) takePhotoCount.getLayoutParams();
            mLayoutVideoFixedRateParams = (RelativeLayout.LayoutParams) mLayoutVideoFixedRate.getLayoutParams();

            // 第三步:开始计算布局宽高 -----------------------------

            // 1: 屏幕宽高
            screenWidth = ScreenUtil.getScreenWidth();
            // Worked example on 1080 x 2340: previewMaxHeight is 1080, the 4:3 height is 1080 * 4
            // / 3 = 1440 and maxBottomLayoutHeight is 900. With a 150 px beauty button and a 200
            // px gallery button, bottomButtonsSpaceHeight is 150 + 100 = 250. With a 150 px top
            // bar the test is 500 < 750, so the preview goes below the top bar. When twice the
            // button space does not fit, the else branch starts the preview at the top of the
            // screen.
            screenHeight = ScreenUtil.getScreenHeight();

            // 2: 美颜按钮高度加上相册按钮高度的一半
            bottomButtonsSpaceHeight = ibBeauty.getHeight() + galleryButton.getHeight() / 2;

            // 3: 计算正方形预览布局的高度值
            previewMaxHeight = screenWidth;

            // 4: 计算4：3尺寸布局的高度
            int previewForce4x3MaxHeight = screenWidth * 4 / 3;

            // 5: 4:3预览下方剩余的高度
            maxBottomLayoutHeight = screenHeight - previewForce4x3MaxHeight;

            // 第四步:开始实现布局显示和计算-------------------------------------
            if ((bottomButtonsSpaceHeight * 2) < (maxBottomLayoutHeight - topBarHeight)) {
                // 预览放在顶栏下方
                // 第一步:切换圆点布局显示
                indicatorLayoutParams.topMargin = topBarHeight + previewForce4x3MaxHeight;
                // 第二步:切换camera控制栏显示
                bottomLayoutParams.topMargin = previewForce4x3MaxHeight;
                // 第三步:切换zoom控制栏显示
                zoomLensLayoutParams.topMargin = previewForce4x3MaxHeight;

                // 屏幕宽高比小于1.52时,底栏上移
                if (FunnyCameraActivity.screenAspectRatio < 1.52) {
                    // On screens with an aspect ratio below 1.52 the bottom and zoom bars move up
                    // by SizeUtils.dp2px(30.0f) from the 4:3 edge.
                    bottomLayoutParams.topMargin = previewForce4x3MaxHeight - com.blankj.utilcode.util.SizeUtils.dp2px(30.0f);
                    // Both bars take the same raised value, so the zoom lens row keeps its place
                    // relative to the bottom bar.
                    zoomLensLayoutParams.topMargin = previewForce4x3MaxHeight - com.blankj.utilcode.util.SizeUtils.dp2px(30.0f);
                }

                // 第四步:开始计算拍摄区域大小
                switch (videoSpeedText) {
                    // The square preview is centred inside the 4:3 area below the top bar. In the
                    // example, topMargin = 150 + (1440 - 1080) / 2 = 330 and height 1080, leaving
                    // 180 px bands above and below within the 4:3 frame.
                    case "1x1":
                        // 选择方形预览
                        previewLayoutParams.topMargin = topBarHeight
                                + ((previewForce4x3MaxHeight - previewMaxHeight) / 2);
                        previewLayoutParams.height = previewMaxHeight;
                        // In this branch neither the top bar nor the indicator overlaps the
                        // preview, so both use the opaque primary background.
                        topBar.setBackgroundColor(resources.getColor(R.color.primary_background));
                        // 切换圆点位置的背景颜色
                        indicatorLayout.setBackgroundColor(resources.getColor(R.color.primary_background));
                        // The status bar is recoloured only when ScreenUtil reports a translucent
                        // status bar and the API level is at least 21.
                        if (ScreenUtil.isTranslucentStatusBar) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                com.blankj.utilcode.util.BarUtils.setStatusBarColor(activity,
                                        resources.getColor(R.color.primary_background));
                            }
                        }
                        break;
                    case "4x3":
                        // The 4:3 preview fills the band between the top bar and the indicator
                        // exactly. In the example it starts at 150, is 1440 high and ends at 1590,
                        // where the indicator starts.
                        previewLayoutParams.topMargin = topBarHeight;
                        previewLayoutParams.height = previewForce4x3MaxHeight;
                        topBar.setBackgroundColor(resources.getColor(R.color.primary_background));
                        indicatorLayout.setBackgroundColor(resources.getColor(R.color.primary_background));
                        if (ScreenUtil.isTranslucentStatusBar) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                com.blankj.utilcode.util.BarUtils.setStatusBarColor(activity, resources.getColor(R.color.primary_background));
                            }
                        }
                        break;
                    // Full screen always starts at the top. Height is screenHeight, plus
                    // BarUtils.getNavBarHeight() only when a navigation bar exists and the status
                    // bar is not translucent.
                    case "fs":
                        previewLayoutParams.topMargin = 0;
                        if (ScreenUtil.hasNavigationBar(FunnyCameraApp.getInstance())) {
                            if (ScreenUtil.isTranslucentStatusBar) {
                                previewLayoutParams.height = screenHeight;
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    com.blankj.utilcode.util.BarUtils.setStatusBarColor(activity, resources.getColor(R.color.primary_background));
                                }
                            } else {
                                // Without a translucent status bar the navigation bar height is
                                // added. For example, a 126 px navigation bar on a 2340 px screen
                                // gives a height of 2466.
                                previewLayoutParams.height = com.blankj.utilcode.util.BarUtils.getNavBarHeight() + screenHeight;
                            }
                        } else {
                            previewLayoutParams.height = screenHeight;
                        }
                        // The full screen preview runs under the top bar and the indicator, so
                        // both get translucent backgrounds. The indicator's colour is an inline
                        // int value rather than a resource.
                        topBar.setBackgroundColor(resources.getColor(R.color.translucent_bar_background));
                        indicatorLayout.setBackgroundColor(0x2059524D);
                        break;
                    default:
                        break;
                }
            } else {
                // 两种情况的处理相同
                if ((bottomButtonsSpaceHeight * 2) < (screenHeight - previewForce4x3MaxHeight)) {
                    // 是否切换圆点显示
                    indicatorLayoutParams.topMargin = ScreenUtil.getScreenWidth() * 4 / 3;
                    // 切换camera控制栏显示
                    bottomLayoutParams.topMargin = indicatorLayoutParams.topMargin
                            - com.blankj.utilcode.util.SizeUtils.dp2px(40.0f);
                    // 切换zoom控制栏显示
                    zoomLensLayoutParams.topMargin = indicatorLayoutParams.topMargin
                            - com.blankj.utilcode.util.SizeUtils.dp2px(40.0f);
                    // Below a 1.52 aspect ratio both bars sit SizeUtils.dp2px(70.0f) above the
                    // indicator instead of SizeUtils.dp2px(40.0f).
                    if (FunnyCameraActivity.screenAspectRatio < 1.52) {
                        bottomLayoutParams.topMargin = indicatorLayoutParams.topMargin
                                - com.blankj.utilcode.util.SizeUtils.dp2px(70.0f);
                        zoomLensLayoutParams.topMargin = indicatorLayoutParams.topMargin
                                - com.blankj.utilcode.util.SizeUtils.dp2px(70.0f);
                    }
                } else {
                    // The indicator sits at screenWidth * 4 / 3, which is 1440 in the example and
                    // is the bottom edge of a 4:3 preview that starts at the screen top. Both bars
                    // sit 40 dp above it, or 70 dp when screenAspectRatio is below 1.52.
                    indicatorLayoutParams.topMargin = ScreenUtil.getScreenWidth() * 4 / 3;
                    bottomLayoutParams.topMargin = indicatorLayoutParams.topMargin
                            - com.blankj.utilcode.util.SizeUtils.dp2px(40.0f);
                    zoomLensLayoutParams.topMargin = indicatorLayoutParams.topMargin
                            - com.blankj.utilcode.util.SizeUtils.dp2px(40.0f);
                    if (FunnyCameraActivity.screenAspectRatio < 1.52) {
                        bottomLayoutParams.topMargin = indicatorLayoutParams.topMargin
                                - com.blankj.utilcode.util.SizeUtils.dp2px(70.0f);
                        zoomLensLayoutParams.topMargin = indicatorLayoutParams.topMargin
                                - com.blankj.utilcode.util.SizeUtils.dp2px(70.0f);
                    }
                }

                // 预览从屏幕顶部开始
                switch (videoSpeedText) {
                    // The square is centred in the 4:3 area measured from the screen top. In the
                    // example, topMargin is (1440 - 1080) / 2 = 180 and height is 1080.
                    case "1x1":
                        // 选择方形预览
                        previewLayoutParams.topMargin = (previewForce4x3MaxHeight - previewMaxHeight) / 2;
                        previewLayoutParams.height = previewMaxHeight;
                        topBar.setBackgroundColor(resources.getColor(R.color.primary_background));
                        // 切换圆点位置的背景颜色
                        indicatorLayout.setBackgroundColor(resources.getColor(R.color.primary_background));
                        if (ScreenUtil.isTranslucentStatusBar) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                com.blankj.utilcode.util.BarUtils.setStatusBarColor(activity,
                                        resources.getColor(R.color.primary_background));
                            }
                        }
                        break;
                    case "4x3":
                        previewLayoutParams.topMargin = 0;
                        previewLayoutParams.height = previewForce4x3MaxHeight;
                        // Here the 4:3 preview starts at 0, so the top bar lies over it and gets
                        // the translucent background. The indicator sits below the preview and
                        // stays opaque.
                        topBar.setBackgroundColor(resources.getColor(R.color.translucent_bar_background));
                        indicatorLayout.setBackgroundColor(resources.getColor(R.color.primary_background));
                        if (ScreenUtil.isTranslucentStatusBar) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                com.blankj.utilcode.util.BarUtils.setStatusBarColor(activity, resources.getColor(R.color.primary_background));
                            }
                        }
                        break;
                    // Full screen is handled the same way as in the first branch, since it never
                    // depends on the top bar.
                    case "fs":
                        previewLayoutParams.topMargin = 0;
                        if (ScreenUtil.hasNavigationBar(FunnyCameraApp.getInstance())) {
                            if (ScreenUtil.isTranslucentStatusBar) {
                                previewLayoutParams.height = screenHeight;
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    com.blankj.utilcode.util.BarUtils.setStatusBarColor(activity,
                                            resources.getColor(R.color.primary_background));
                                }
                            } else {
                                previewLayoutParams.height = com.blankj.utilcode.util.BarUtils.getNavBarHeight() + screenHeight;
                            }
                        } else {
                            previewLayoutParams.height = screenHeight;
                        }
                        topBar.setBackgroundColor(resources.getColor(R.color.translucent_bar_background));
                        indicatorLayout.setBackgroundColor(0x2059524D);
                        break;
                    default:
                        break;
                }
            }


            // 第五步:计算完成后,同步更新贴纸、拼图指示和模糊层的位置-------------------------------
            stickerLayoutParams.topMargin = previewLayoutParams.topMargin;
            // The sticker, collage indicator and blur layers copy the preview's final margin and
            // height, so these lines must stay after both switches. With the square example, all
            // four views get top 330 and height 1080.
            stickerLayoutParams.height = previewLayoutParams.height;
            previewContainer.setLayoutParams(previewLayoutParams);
            stickerView.setLayoutParams(stickerLayoutParams);
            // 自动拼图布局
            autoCollageIndicatorLayoutParams.topMargin = previewLayoutParams.topMargin;
            autoCollageIndicatorLayoutParams.height = previewLayoutParams.height;
            autoCollageIndicatorLayout.setLayoutParams(autoCollageIndicatorLayoutParams);
            // 模糊预览
            autoCollageBLurParams.topMargin = stickerLayoutParams.topMargin;
            // The blur layer copies from the sticker params, which at this point already equal the
            // preview's values.
            autoCollageBLurParams.height = stickerLayoutParams.height;
            autoCollageBlur.setLayoutParams(autoCollageBLurParams);


            // 开始调整底部各个按钮的位置
            int mOffsetHei = (screenHeight - indicatorLayoutParams.topMargin - tpb.getHeight()) / 6;
            // 每个按钮在指示器下方的区域居中,再下移一点
            tpLayoutParams.topMargin = indicatorLayoutParams.topMargin
                    + ((screenHeight - indicatorLayoutParams.topMargin - tpb.getHeight()) / 2)
                    + mOffsetHei;
            videoProgressLayoutParams.topMargin = indicatorLayoutParams.topMargin
                    + ((screenHeight - indicatorLayoutParams.topMargin - videoProgress.getHeight()) / 2)
                    + mOffsetHei;
            galleryButtonParams.topMargin = indicatorLayoutParams.topMargin
                    + ((screenHeight - indicatorLayoutParams.topMargin - galleryButton.getHeight()) / 2)
                    + mOffsetHei;
            switchCameraParams.topMargin = indicatorLayoutParams.topMargin
                    + ((screenHeight - indicatorLayoutParams.topMargin - switchCamera.getHeight()) / 2)
                    + mOffsetHei;

            // 根据不同的屏幕宽高比调整指示器位置
            if (FunnyCameraActivity.screenAspectRatio > 2.05) {
                // Aspect ranges: above 2.05 adds 30 dp, (1.9, 2.05] adds 25 dp, (1.6, 1.9] keeps
                // the margin, (1.52, 1.6] subtracts 8 dp, and 1.52 or below subtracts 38 dp. The
                // indicator's params are applied only inside these branches. At 3 px per dp, 30 dp
                // moves 1590 to 1680.
                indicatorLayoutParams.topMargin += Math.round(DensityUtils.dpToPx(FunnyCameraApp.getInstance(), 30.0f));
                indicatorLayout.setLayoutParams(indicatorLayoutParams);
            } else if ((FunnyCameraActivity.screenAspectRatio > 1.9)
                    && (FunnyCameraActivity.screenAspectRatio <= 2.05)) {
                indicatorLayoutParams.topMargin += Math.round(DensityUtils.dpToPx(FunnyCameraApp.getInstance(), 25.0f));
                indicatorLayout.setLayoutParams(indicatorLayoutParams);
            } else if (FunnyCameraActivity.screenAspectRatio > 1.6) {
                indicatorLayout.setLayoutParams(indicatorLayoutParams);
            } else if (FunnyCameraActivity.screenAspectRatio > 1.52) {
                indicatorLayoutParams.topMargin -= Math.round(DensityUtils.dpToPx(
                        FunnyCameraApp.getInstance(), 8.0f));
                indicatorLayout.setLayoutParams(indicatorLayoutParams);
            } else {
                indicatorLayoutParams.topMargin -= Math.round(DensityUtils.dpToPx(
                        FunnyCameraApp.getInstance(), 38.0f));
                indicatorLayout.setLayoutParams(indicatorLayoutParams);
            }

            // 根据计算处理好的宽高进行操作
            bottomLayoutParams.topMargin = bottomLayoutParams.topMargin - com.blankj.utilcode.util.SizeUtils.dp2px(10.0f);
            // The extra SizeUtils.dp2px(10.0f) is taken off after every branch above. The
            // color-temperature bar and the video-speed layout read bottomLayoutParams.topMargin
            // later, so they must stay after this line to see the final value.
            bottomBar.setLayoutParams(bottomLayoutParams);
            // The zoom lens row gets the same final 10 dp lift as the bottom bar, so the two stay
            // level.
            zoomLensLayoutParams.topMargin = zoomLensLayoutParams.topMargin - com.blankj.utilcode.util.SizeUtils.dp2px(10.0f);
            zoomLens.setLayoutParams(zoomLensLayoutParams);
            // 根据屏幕宽高比调整长按连拍提示和连拍数量的位置
            longPresslayoutParams.topMargin = indicatorLayoutParams.topMargin - Math.round(DensityUtils.dpToPx(FunnyCameraApp.getInstance(), 60.0f));
            // The long-press tip above and the take-photo count both measure from the indicator
            // margin after its aspect shift. For the count, screens above 1.9 use 130 dp for index
            // 5 and 140 dp for other indexes; all other screens use 90 and 110 dp. At 3 px per dp
            // with index 2, 1680 - 420 gives 1260.
            if (FunnyCameraActivity.screenAspectRatio > 1.9) {
                if (IndicatorState.getSelectedIndex() == 5) {
                    takePhotoLayoutParams.topMargin = indicatorLayoutParams.topMargin
                            - Math.round(DensityUtils.dpToPx(FunnyCameraApp.getInstance(), 130.0f));
                } else {
                    takePhotoLayoutParams.topMargin = indicatorLayoutParams.topMargin
                            - Math.round(DensityUtils.dpToPx(FunnyCameraApp.getInstance(), 140.0f));
                }
            } else {
                if (IndicatorState.getSelectedIndex() == 5) {
                    takePhotoLayoutParams.topMargin = indicatorLayoutParams.topMargin
                            - Math.round(DensityUtils.dpToPx(FunnyCameraApp.getInstance(), 90.0f));
                } else {
                    takePhotoLayoutParams.topMargin = indicatorLayoutParams.topMargin
                            - Math.round(DensityUtils.dpToPx(FunnyCameraApp.getInstance(), 110.0f));
                }
            }

            // 应用各个控件的布局参数
            tpb.setLayoutParams(tpLayoutParams);
            // The button and tip params are applied together here, after every margin they depend
            // on is final.
            videoProgress.setLayoutParams(videoProgressLayoutParams);
            galleryButton.setLayoutParams(galleryButtonParams);
            switchCamera.setLayoutParams(switchCameraParams);
            longPressTip.setLayoutParams(longPresslayoutParams);
            takePhotoCount.setLayoutParams(takePhotoLayoutParams);

            // 初始化滤镜选项配置列表控件对象
            final RecyclerView effectList = activity.findViewById(R.id.effect_list);
            // These panels and dividers are only restyled below; their positions are not changed
            // by this pass.
            final RecyclerView effectFilterList = activity.findViewById(R.id.filter_list);
            final RecyclerView onlineEffectList = activity.findViewById(R.id.online_effect_list);
            final RecyclerView stickerList = activity.findViewById(R.id.sticker_list);
            final RecyclerView stickerTabList = activity.findViewById(R.id.sticker_tab_list);
            final FrameLayout beautyLayout = activity.findViewById(R.id.beauty_layout);
            final View stickerTabDivider = activity.findViewById(R.id.sticker_tab_divider);
            final View effectTopDivider = activity.findViewById(R.id.effect_top_divider);
            final View effectBottomDivider = activity.findViewById(R.id.effect_bottom_divider);
            final View mPostureListContainer = activity.findViewById(R.id.posture_list);
            final View mPostureListDetailContainer = activity.findViewById(R.id.posture_kind_list);
            final View mPostureTabDivider = activity.findViewById(R.id.posture_tab_divider);


            // "1x1" and "4x3" get identical panel styling: dividers hidden, opaque backgrounds
            // and, when FunnyCameraApp.isFrontCameraSupported is true, a LocalBroadcastManager
            // broadcast with action "remove_scenes_effect_when_not_full_mode". "fs" and any
            // unmatched ratio text fall to the translucent branch.
            if (videoSpeedText.equals("1x1")) {
                // 选择正方形模式--布局隐藏控件
                stickerTabDivider.setVisibility(View.GONE);
                mPostureTabDivider.setVisibility(View.GONE);

                // 背景用不透明的颜色以设置明显的对比度
                effectList.setBackgroundColor(resources.getColor(R.color.effect_background));
                onlineEffectList.setBackgroundColor(resources.getColor(R.color.effect_background));
                effectFilterList.setBackgroundColor(resources.getColor(R.color.effect_background));
                stickerList.setBackgroundColor(resources.getColor(R.color.effect_background));
                effectTopDivider.setBackgroundColor(resources.getColor(R.color.effect_background));
                effectBottomDivider.setBackgroundColor(resources.getColor(R.color.effect_background));
                mPostureListDetailContainer.setBackgroundColor(resources.getColor(R.color.effect_background));
                stickerTabList.setBackgroundColor(resources.getColor(R.color.effect_tab_background));
                mPostureListContainer.setBackgroundColor(resources.getColor(R.color.effect_tab_background));
                beautyLayout.setBackgroundColor(resources.getColor(R.color.primary_background));
                if (FunnyCameraApp.isFrontCameraSupported) {
                    // The broadcast goes out on every layout pass in these ratios, not only when
                    // the ratio changes. Receivers must therefore tolerate repeats.
                    LocalBroadcastManager.getInstance(FunnyCameraApp.getInstance()).sendBroadcast(new Intent("remove_scenes_effect_when_not_full_mode"));
                }
            } else if (videoSpeedText.equals("4x3")) {
                // 选择4：3的模式--布局隐藏控件
                stickerTabDivider.setVisibility(View.GONE);
                mPostureTabDivider.setVisibility(View.GONE);

                // 背景用不透明的颜色以设置明显的对比度
                effectList.setBackgroundColor(resources.getColor(R.color.effect_background));
                onlineEffectList.setBackgroundColor(resources.getColor(R.color.effect_background));
                effectFilterList.setBackgroundColor(resources.getColor(R.color.effect_background));
                stickerList.setBackgroundColor(resources.getColor(R.color.effect_background));
                effectTopDivider.setBackgroundColor(resources.getColor(R.color.effect_background));
                effectBottomDivider.setBackgroundColor(resources.getColor(R.color.effect_background));
                mPostureListDetailContainer.setBackgroundColor(resources.getColor(R.color.effect_background));
                stickerTabList.setBackgroundColor(resources.getColor(R.color.effect_tab_background));
                mPostureListContainer.setBackgroundColor(resources.getColor(R.color.effect_tab_background));
                beautyLayout.setBackgroundColor(resources.getColor(R.color.primary_background));
                if (FunnyCameraApp.isFrontCameraSupported) {
                    LocalBroadcastManager.getInstance(FunnyCameraApp.getInstance()).sendBroadcast(new Intent("remove_scenes_effect_when_not_full_mode"));
                }
            } else {
                // 全屏模式--布局显示
                if (activity != null) {
                    // In full screen with scene mode, the two tab dividers are hidden while the
                    // filter list or the beauty panel is visible, and shown otherwise. Outside
                    // scene mode they are shown. Visibility is read at the moment of this pass.
                    if (activity.isSceneMode) {
                        // 滤镜列表或美颜布局显示时,分割线隐藏
                        if (effectFilterList.getVisibility() == View.VISIBLE
                                || (beautyLayout.getVisibility() == View.VISIBLE)) {
                            stickerTabDivider.setVisibility(View.GONE);
                            mPostureTabDivider.setVisibility(View.GONE);
                        } else {
                            stickerTabDivider.setVisibility(View.VISIBLE);
                            mPostureTabDivider.setVisibility(View.VISIBLE);
                        }
                    } else {
                        stickerTabDivider.setVisibility(View.VISIBLE);
                        mPostureTabDivider.setVisibility(View.VISIBLE);
                    }
                }
                // The full screen preview spans the screen height, so every panel gets the
                // translucent effect background. This includes stickerTabList,
                // mPostureListContainer and beautyLayout, which use other colours in the other
                // ratios.
                effectList.setBackgroundColor(resources.getColor(R.color.translucent_effect_background));
                onlineEffectList.setBackgroundColor(resources.getColor(R.color.translucent_effect_background));
                effectFilterList.setBackgroundColor(resources.getColor(R.color.translucent_effect_background));
                stickerList.setBackgroundColor(resources.getColor(R.color.translucent_effect_background));
                stickerTabList.setBackgroundColor(resources.getColor(R.color.translucent_effect_background));
                effectTopDivider.setBackgroundColor(resources.getColor(R.color.translucent_effect_background));
                effectBottomDivider.setBackgroundColor(resources.getColor(R.color.translucent_effect_background));
                mPostureListContainer.setBackgroundColor(resources.getColor(R.color.translucent_effect_background));
                mPostureListDetailContainer.setBackgroundColor(resources.getColor(R.color.translucent_effect_background));
                beautyLayout.setBackgroundColor(resources.getColor(R.color.translucent_effect_background));
            }

            // 设置方形遮罩布局
            cropMask1.setLayoutParams(cropMask1Params);
            // The mask params are reapplied without changes to their margins. setLayoutParams
            // still requests a new layout for both masks.
            cropMask2.setLayoutParams(cropMask2Params);

            // Pro模式
            final RelativeLayout rv_pro_mode = activity.findViewById(R.id.pro_mode);
            // The pro-mode panel sits directly above the shifted indicator. It is raised 50 dp
            // more on screens above 2.05 and 25 dp more in (1.9, 2.05]. Its own height comes from
            // getHeight, which is 0 before its first layout.
            RelativeLayout.LayoutParams manual_pro_params = (RelativeLayout.LayoutParams) rv_pro_mode
                    .getLayoutParams();

            if (FunnyCameraActivity.screenAspectRatio > 2.05) {
                // 根据屏幕宽高比调整高度
                manual_pro_params.topMargin = indicatorLayoutParams.topMargin
                        - rv_pro_mode.getHeight()
                        - Math.round(DensityUtils.dpToPx(FunnyCameraApp.getInstance(), 50.0f));
            } else {
                if (FunnyCameraActivity.screenAspectRatio > 1.9
                        && FunnyCameraActivity.screenAspectRatio <= 2.05) {
                    manual_pro_params.topMargin = indicatorLayoutParams.topMargin
                            - rv_pro_mode.getHeight()
                            - Math.round(DensityUtils.dpToPx(FunnyCameraApp.getInstance(), 25.0f));
                } else {
                    manual_pro_params.topMargin = indicatorLayoutParams.topMargin
                            - rv_pro_mode.getHeight();
                }
            }
            rv_pro_mode.setLayoutParams(manual_pro_params);

            // 色温控件位置跟随底栏
            final View colorTemperature = activity.findViewById(R.id.sb_color_temperature);
            RelativeLayout.LayoutParams colorTemperatureParams = (RelativeLayout.LayoutParams) colorTemperature
                    .getLayoutParams();
            // Follows the bottom bar after its final SizeUtils.dp2px(10.0f) shift.
            colorTemperatureParams.topMargin = bottomLayoutParams.topMargin
                    + com.blankj.utilcode.util.SizeUtils.dp2px(7.0f);
            // With the example on a screen above 1.52 at 3 px per dp, the bottom bar ends at 1440
            // - 30 = 1410 and the colour bar at 1410 + 21 = 1431.
            colorTemperature.setLayoutParams(colorTemperatureParams);

            // 视频速度布局,在底栏上方 55dp
            mLayoutVideoFixedRateParams.topMargin = bottomLayoutParams.topMargin
                    - com.blankj.utilcode.util.SizeUtils.dp2px(55.0f);
            // Keeps SizeUtils.dp2px(55.0f) above the final bottom-bar top.
            mLayoutVideoFixedRate.setLayoutParams(mLayoutVideoFixedRateParams);
            // The video time anchor is refreshed on every pass, so it follows a switch into or out
            // of pro mode.
            updateVideoTimeLayout();
            // 判断当前的布局数值
            if (previewLayoutParams.height > 0) {
                // 通知预览尺寸变化
                if (activity.cameraSession.previewSizeCallback != null) {
                    // Listeners are told only when the preview height is positive.
                    // previewSizeCallback takes precedence, and sizeCallback is used only when the
                    // first one is null, so at most one listener hears each pass. The width passed
                    // is the screen width, because the preview width is never set here.
                    activity.cameraSession.previewSizeCallback.onPreviewSizeChanged(screenWidth, previewLayoutParams.height);
                } else if (activity.cameraSession.sizeCallback != null) {
                    activity.cameraSession.sizeCallback.onSizeChanged(screenWidth, previewLayoutParams.height);
                }
            }
        } catch (Resources.NotFoundException exception) {
        } catch (Exception exception) {
        } catch (OutOfMemoryError memoryError) {
        }
    }

    /**
     * video视频时间显示
     */
    public final void updateVideoTimeLayout() {
        // The video time view is anchored below the top bar, or below cancel_pro_mode in pro mode.
        // RelativeLayout keeps one anchor per rule verb, so each addRule call replaces the
        // previous BELOW anchor.
        View tv_video_time = activity.findViewById(R.id.ll_video_time);
        RelativeLayout.LayoutParams llVideoTimeLayout = (
                RelativeLayout.LayoutParams) tv_video_time.getLayoutParams();
        if (!activity.isProMode()) {
            llVideoTimeLayout.addRule(RelativeLayout.BELOW, R.id.top_bar);
        } else {
            llVideoTimeLayout.addRule(RelativeLayout.BELOW, R.id.cancel_pro_mode);
        }
        // Reapplying the params is what makes the changed rule take effect in the next layout.
        tv_video_time.setLayoutParams(llVideoTimeLayout);
    }

    /**
     * 相机旋转操作
     */
    public final void updateUIRotation() {
        // The catch ends the pass at the first failure, for example a null view passed to
        // rotateView. Later controls, the stickers and lastRotation are then not updated.
        try {
            // 屏幕相对于自然方向的旋转角度(0、90、180、270)
            int uiRotation = 0;
            // The display's rotation constant becomes degrees; any other value leaves 0.
            switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
                case Surface.ROTATION_0:
                    uiRotation = 0;
                    break;
                case Surface.ROTATION_90:
                    uiRotation = 90;
                    break;
                case Surface.ROTATION_180:
                    uiRotation = 180;
                    break;
                case Surface.ROTATION_270:
                    uiRotation = 270;
                    break;
                default:
                    break;
            }
            // 转换为UI组件的角度: 逆时针旋转以补偿设备的顺时针旋转
            uiRotation = (360 - ((uiRotation + orientation) % 360)) % 360;

            // Worked values for the angle above: display 0 with orientation 90 gives (360 - 90) %
            // 360 = 270. Display 90 with orientation 270 gives (360 - 0) % 360 = 0. The outer %
            // 360 turns a full 360 back into 0, so a non-negative orientation always yields 0 to
            // 359.
            CameraLayoutHelper.rotateView(activity.findViewById(R.id.ib_flash), uiRotation);
            CameraLayoutHelper.rotateView(activity.findViewById(R.id.ib_homepage), uiRotation);
            CameraLayoutHelper.rotateView(activity.findViewById(R.id.ib_ratio), uiRotation);
            CameraLayoutHelper.rotateView(activity.findViewById(R.id.ib_more), uiRotation);
            CameraLayoutHelper.rotateView(activity.findViewById(R.id.ib_beauty), uiRotation);
            CameraLayoutHelper.rotateView(activity.findViewById(R.id.ib_filter), uiRotation);
            CameraLayoutHelper.rotateView(activity.findViewById(R.id.switch_camera), uiRotation);
            CameraLayoutHelper.rotateView(activity.findViewById(R.id.ib_compare), uiRotation);
            CameraLayoutHelper.rotateView(activity.findViewById(R.id.ib_random_filter), uiRotation);
            CameraLayoutHelper.rotateView(activity.findViewById(R.id.civ_gallery), uiRotation);
            CameraLayoutHelper.rotateView(activity.findViewById(R.id.ib_led), uiRotation);
            CameraLayoutHelper.rotateView(activity.findViewById(R.id.ib_posture), uiRotation);
            CameraLayoutHelper.rotateView(activity.findViewById(R.id.ib_sticker), uiRotation);
            CameraLayoutHelper.rotateView(activity.findViewById(R.id.ll_video_time), uiRotation);
            CameraLayoutHelper.rotateView(activity.findViewById(R.id.rear_zoom), uiRotation);
            CameraLayoutHelper.rotateView(activity.findViewById(R.id.front_zoom), uiRotation);
            CameraLayoutHelper.rotateView(activity.findViewById(R.id.take_photo_count), uiRotation);
            CameraLayoutHelper.rotateView(activity.findViewById(R.id.show_message), uiRotation);
            CameraLayoutHelper.rotateView(activity.findViewById(R.id.ib_color_temperature), uiRotation);
            CameraLayoutHelper.rotateView(activity.findViewById(R.id.ib_auto_collage), uiRotation);
            CameraLayoutHelper.rotateView(activity.findViewById(R.id.ib_video_size), uiRotation);

            // The video size option rows turn with the other controls, so their labels match the
            // device angle.
            CameraLayoutHelper.rotateView(activity.findViewById(R.id.vidoe_size_uhd_layout), uiRotation);
            CameraLayoutHelper.rotateView(activity.findViewById(R.id.vidoe_size_fhd_layout), uiRotation);
            CameraLayoutHelper.rotateView(activity.findViewById(R.id.vidoe_size_hd_layout), uiRotation);
            CameraLayoutHelper.rotateView(activity.findViewById(R.id.vidoe_size_1_1_layout), uiRotation);
            CameraLayoutHelper.rotateView(activity.findViewById(R.id.vidoe_size_vga_layout), uiRotation);


            // The collage buttons are looked up inside fragment_collage. If that container is
            // absent, the chained findViewById throws and the catch ends the pass.
            CameraLayoutHelper.rotateView(activity.findViewById(R.id.fragment_collage).findViewById(R.id.ib_ratio_1x1), uiRotation);
            CameraLayoutHelper.rotateView(activity.findViewById(R.id.fragment_collage).findViewById(R.id.ib_collage_1x2), uiRotation);
            CameraLayoutHelper.rotateView(activity.findViewById(R.id.fragment_collage).findViewById(R.id.ib_collage_2x1), uiRotation);
            CameraLayoutHelper.rotateView(activity.findViewById(R.id.fragment_collage).findViewById(R.id.ib_collage_2x2), uiRotation);
            CameraLayoutHelper.rotateView(activity.findViewById(R.id.fragment_collage).findViewById(R.id.ib_collage_1x3), uiRotation);
            CameraLayoutHelper.rotateView(activity.findViewById(R.id.fragment_collage).findViewById(R.id.ib_collage_3x1), uiRotation);
            CameraLayoutHelper.rotateView(activity.findViewById(R.id.fragment_collage).findViewById(R.id.ib_collage_3x3), uiRotation);

            // Views the activity keeps in extraRotateViews get the same target angle as the fixed
            // list above.
            CameraLayoutHelper.rotateViews(activity.extraRotateViews, uiRotation);
            // 贴纸按角度差旋转
            final StickerView mStickerView = activity.findViewById(R.id.sticker_view);
            // Stickers turn by the difference from lastRotation rather than to an absolute angle.
            // Going from 0 to 270 turns each item by 270, and going back turns it by -270. This
            // loop must run before lastRotation is updated, or the next delta would be wrong.
            LinkedHashMap<Integer, StickerItem> bank = mStickerView.getBank();
            for (Integer i : bank.keySet()) {
                StickerItem item = bank.get(i);
                item.rotate(uiRotation - lastRotation);
            }
            // invalidate redraws the sticker view so the new item angles show.
            mStickerView.invalidate();

            // This line is reached only when every step above succeeded. After an early failure,
            // lastRotation keeps the old angle even though some views have already turned.
            lastRotation = uiRotation;

        } catch (Exception exception) {
        } catch (OutOfMemoryError memoryError) {
        }
    }

    // --------------------------------定义所有的工具方法-------------------------------
    /**
     * 旋转一组视图
     *
     * @param views   视图数组
     * @param degrees 角度
     */
    private static void rotateViews(ArrayList<View> views, float degrees) {
        // Each view gets rotateView in list order; an empty list does nothing.
        for (View view : views) {
            rotateView(view, degrees);
        }
    }

    /**
     * 以动画将视图旋转到指定角度
     *
     * @param view    对象
     * @param degrees 角度
     */
    private static void rotateView(View view, float degrees) {
        // rotateView turns the view relative to its current angle, taking the shorter way. From 0
        // to a target of 270 the difference 270 exceeds 181 and becomes -90, so the view ends at
        // -90, which draws like 270. From 270 to 0, -270 becomes +90 and the view ends at 360.
        // Because the stored rotation can drift like this, the difference is always measured from
        // getRotation. A difference of exactly 180 keeps its sign.
        float rotate_by = degrees - view.getRotation();
        // 沿较短的方向旋转
        if (rotate_by > 181.0f) {
            rotate_by -= 360.0f;
        } else if (rotate_by < -181.0f) {
            rotate_by += 360.0f;
        }
        // The turn animates over 100 ms with ease-in and ease-out. Each call starts a new
        // rotationBy on the view's animator.
        view.animate().rotationBy(rotate_by).setDuration(100L)
                .setInterpolator(new AccelerateDecelerateInterpolator()).start();
    }
}
