package com.brinelin.imageeditlibrary.editimage.fragment;

/**
 * What the background lists hand to the background panel: an image file or a colour (hex digits
 * without '#') at a list position; position 0 is no background.
 */
public interface BackgroundCallback {
    void loadImage(int position, String path);

    void setColorBackground(int position, String color);
}
