/*
 * Adapts the library's tag fragment to the collage editor by driving the shared
 * `editActivity.currentMode`. `adjustTagsForPanel` sets the mode to 7 and shows the activity's
 * sticker view. `restoreTagLayout` sets the mode back to 0. `canGoBack` allows leaving only once
 * this fragment is hidden and the mode has returned to 0.
 */
package com.telvivo.photolib.collage.fragment;

import android.view.View;

public class AddTagFragment extends com.brinelin.imageeditlibrary.editimage.fragment.AddTagFragment
{
    private final String logTag = getClass().getSimpleName();

    public static AddTagFragment newInstance()
    {
        AddTagFragment fragment = new AddTagFragment();
        return fragment;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public final void onTagAdded(int position)
    {
        this.getContext();
        String tagText = "tag" + (position + 1);
    }

    /**
     * 切换到标签面板
     */
    @Override
    public final void adjustTagsForPanel()
    {
        // Mode 7 is written here and cleared only by `restoreTagLayout` or other code that resets
        // the mode to 0, so `canGoBack` stays false in between.
        this.editActivity.currentMode = 7;

        this.editActivity.stickerView.setVisibility(View.VISIBLE);
    }

    @Override
    public final void restoreTagLayout()
    {
        this.editActivity.currentMode = 0;
    }

    @Override
    public final boolean canGoBack()
    {
        try
        {
            // Both conditions are needed: a visible fragment or any non-zero mode blocks going
            // back. Any exception, for example from `editActivity` being null, also answers false.
            return !this.isVisible() && this.editActivity.currentMode == 0;
        } catch (Exception e)
        {
            return false;
        }
    }
}
