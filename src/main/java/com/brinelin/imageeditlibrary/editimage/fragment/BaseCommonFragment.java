package com.brinelin.imageeditlibrary.editimage.fragment;

import com.brinelin.imageeditlibrary.BaseCommonActivity;

/**
 * A tool page that works on the views every editor host holds. The host sets both fields when
 * it creates the page.
 */
public class BaseCommonFragment extends BaseEditFragment {

    public BaseCommonActivity editActivity;
    public BaseCommonActivity activity;
}
