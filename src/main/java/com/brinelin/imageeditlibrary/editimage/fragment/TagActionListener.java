package com.brinelin.imageeditlibrary.editimage.fragment;

import com.brinelin.imageeditlibrary.editimage.adapter.tag.TagStickerAdapter;

/**
 * What the tag list and the tag view ask of the tag panel.
 */
public interface TagActionListener {
    void onStickerSelected(int position);

    void downloadSticker(TagStickerAdapter.ImageHolder holder, int position);

    void onSelectionCleared();

    void syncPanelWithTag();

    void showNextPanel();

    boolean canGoBack();

    void hideKeyboard();
}
