/*
 * Supplies the collage's tool pages to a ViewPager. It returns fragments the activity already
 * holds instead of creating new ones, so each page keeps its state.
 */
package com.telvivo.photolib.collage.adapt;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.telvivo.photolib.collage.PuzzleActivity;

/**
 * The collage's tool pages, in the order the main menu turns to them: 0 menu, 1 text,
 * 2 stickers, 3 doodle, 4 background, 5 border, 6 ratio, 7 tag, 8 filter.
 */
public class BottomGalleryAdapter extends FragmentPagerAdapter {
    private final PuzzleActivity activity;

    public BottomGalleryAdapter(FragmentManager fm, PuzzleActivity activity) {
        super(fm);
        this.activity = activity;
    }

    @Override
    public Fragment getItem(int position) {
        // Position 0, and any position outside 1 to 8, falls to the main menu page.
        switch (position) {
            case 1:
                return activity.addTextFragment;
            case 2:
                return activity.stickerFragment;
            case 3:
                return activity.doodleFragment;
            case 4:
                return activity.backgroundFragment;
            case 5:
                return activity.borderFragment;
            case 6:
                return activity.ratioFragment;
            case 7:
                return activity.addTagFragment;
            case 8:
                return activity.filterListFragment;
            default:
                return activity.mainMenuFragment;
        }
    }

    @Override
    public int getCount() {
        // Must match the cases above: nine pages, numbered 0 through 8.
        return 9;
    }
}
