package com.brinelin.imageeditlibrary.editimage.fragment;

import androidx.fragment.app.Fragment;

/**
 * A tool page of the editor's pager.
 */
public class BaseEditFragment extends Fragment {

    /**
     * Called by the main menu when the editor switches to this page: the page sets up the
     * editor's views for its tool.
     */
    public void onShow() {
    }
}
