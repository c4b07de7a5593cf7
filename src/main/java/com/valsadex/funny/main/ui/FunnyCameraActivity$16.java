/*
 * Resets the camera screen and fills the settings panel once a camera session exists. It hides
 * menus, the filter panel and transient indicators, then runs the layout again. It sets each row's
 * label from the stored preference and fills the scene, white-balance, colour, ISO and focus
 * option lists from the modes the session reports. Rows the camera gives no list for are hidden.
 * Finally it opens panel 0, sets isReady and starts autofocus if the camera is ready.
 */
package com.valsadex.funny.main.ui;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import com.valsadex.funny.R;
import com.valsadex.funny.main.util.CameraFormatUtils;

import java.util.List;

/**
 * 初始化参数面板(包括面板中每个条目的字符串、可选项和显示状态)
 */
final class FunnyCameraActivity$16 implements Runnable {
    final FunnyCameraActivity activity;

    FunnyCameraActivity$16(FunnyCameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
        activity.hideMenus();
        activity.filterPanel.setVisibility(View.GONE);
        activity.layoutHelper.layoutUI();
        activity.focusView.setVisibility(View.INVISIBLE);
        activity.zoomView.setVisibility(View.INVISIBLE);
        activity.hintView.setVisibility(View.GONE);
        activity.shutterView.setVisibility(View.INVISIBLE);

        // The front camera gets no flash: a lit flash is turned off first, then the button is made
        // unclickable and shows the unusable icon.
        if (activity.cameraSession != null && activity.cameraSession.isFrontCamera) {
            if (activity.flashButton.isSelected()) {
                activity.turnOffFlash();
            }
            activity.flashButton.setClickable(false);
            activity.flashButton.setImageResource(R.drawable.ic_flash_useless);
        }

        //面板的初始值设置(场景、白平衡、色彩、iso、曝光、对焦)
        String scene = pref.getString("preference_scene", "auto");
        String white = pref.getString("preference_white_balance", "auto");
        String color = pref.getString("preference_color", "none");
        String iso = pref.getString("preference_iso", "auto");
        String focus = pref.getString("preference_focus_mode", "focus_mode_auto");
        // Labels come from the default preferences, falling back to auto, none or focus_mode_auto
        // when a key was never written.
        activity.sceneText.setText(CameraFormatUtils.formatLabel(scene));
        activity.whiteBalanceText.setText(CameraFormatUtils.formatLabel(white));
        // A stored colour of none is shown with the standard label.
        if (color.equals("none")) {
            color = "standard";
        }
        activity.colorText.setText(CameraFormatUtils.formatLabel(color));
        activity.isoText.setText(CameraFormatUtils.formatLabel(iso));
        activity.temperatureText.setText("0");
        // substring(11) drops the 11-character focus_mode_ prefix, so focus_mode_auto is shown as
        // auto; the stored value must be at least 11 characters long.
        activity.focusModeText.setText(CameraFormatUtils.formatLabel(focus.substring(11, focus.length())));

        //更新面板中的可选项
        //场景
        try {
            if (activity.cameraSession != null) {
                List<String> sceneModes = activity.cameraSession.sceneModes;
                if (sceneModes != null) {
                    // Each list is filled only while empty, so running this again does not
                    // duplicate items; scene names are copied unfiltered, unlike the other lists.
                    if (activity.sceneItems.size() == 0) {
                        for (String name : sceneModes) {
                            activity.sceneItems.add(name);
                        }
                        activity.sceneAdapter.notifyDataSetChanged();
                    }
                } else {
                    activity.sceneLayout.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            // Any failure while reading scene modes hides the scene row instead of aborting the
            // rest of the setup.
            activity.sceneLayout.setVisibility(View.GONE);
        }

        //白平衡
        List<String> whiteBalanceModes = activity.cameraSession.whiteBalanceModes;
        if (whiteBalanceModes != null) {
            if (activity.whiteBalanceItems.size() == 0) {
                for (String name : whiteBalanceModes) {
                    // Only modes the adapter has a display entry for in itemMap are kept; a
                    // reported mode with no entry is dropped silently.
                    if (activity.whiteBalanceAdapter.itemMap.containsKey(name)) {
                        activity.whiteBalanceItems.add(name);
                    }
                }
                activity.whiteBalanceAdapter.notifyDataSetChanged();
            }
        } else {
            // A null mode list means the camera offers no choice, so the whole row is hidden.
            activity.whiteBalanceLayout.setVisibility(View.GONE);
        }

        //色彩
        List<String> colorModes = activity.cameraSession.colorModes;
        if (colorModes != null) {
            if (activity.colorItems.size() == 0) {
                for (String name : colorModes) {
                    if (activity.colorAdapter.itemMap.containsKey(name)) {
                        activity.colorItems.add(name);
                    }
                }
                activity.colorAdapter.notifyDataSetChanged();
            }
        } else {
            activity.colorLayout.setVisibility(View.GONE);
        }

        //iso
        List<String> isoModes = activity.cameraSession.isoModes;
        if (isoModes != null) {
            if (activity.isoItems.size() == 0) {
                for (String name : isoModes) {
                    if (activity.isoAdapter.itemMap.containsKey(name)) {
                        activity.isoItems.add(name);
                    }
                }
                activity.isoAdapter.notifyDataSetChanged();
            }
        } else {
            activity.isoLayout.setVisibility(View.GONE);
        }

        if (activity.cameraSession != null) {
            // Focus options apply to the rear camera only, so the row is shown or hidden on each
            // run to match the current facing.
            if (activity.cameraSession.isFrontCamera) {
                activity.focusLayout.setVisibility(View.GONE);
            } else {
                activity.focusLayout.setVisibility(View.VISIBLE);
            }
        }

        FunnyCameraActivity.refreshFilterState(activity);

        List<String> focusModes = activity.cameraSession.focusModes;
        // Unlike the other rows, a null focus list leaves the row's visibility as it was set just
        // above.
        if (focusModes != null) {
            if (activity.focusItems.size() == 0) {
                for (String name : focusModes) {
                    if (activity.focusAdapter.itemMap.containsKey(name)) {
                        activity.focusItems.add(name);
                    }
                }
                activity.focusAdapter.notifyDataSetChanged();
            }
        }

        activity.showPanel(0);
        // isReady is set only after the panel is populated; autofocus starts here only if
        // isCameraReady also holds.
        activity.isReady = true;
        if (activity.isCameraReady()) {
            activity.cameraSession.autoFocus();
        }
    }
}
