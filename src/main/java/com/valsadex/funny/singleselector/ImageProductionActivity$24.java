/*
 * Scroll listener on the activity's image grid. It shows or hides the scroll-to-top button and,
 * when scrolling stops, rebuilds the adapter's selectedPositions. Dragging and flinging show the
 * button unless the first item is visible, and any vertical movement shows it too. At rest the
 * button is hidden at the top, or shown for 3.5 s when the last visible item is past index 10.
 * Each selected image is then matched by path to its index in the adapter's image list.
 */
package com.valsadex.funny.singleselector;

import androidx.recyclerview.widget.RecyclerView;

import com.valsadex.funny.singleselector.entry.Image;

import java.util.ArrayList;
import java.util.Iterator;
import android.view.View;

final class ImageProductionActivity$24 extends RecyclerView.OnScrollListener {
    final ImageProductionActivity activity;

    ImageProductionActivity$24(final ImageProductionActivity activity) {
        super();
        this.activity = activity;
    }
    
    @Override
    public final void onScrollStateChanged(final RecyclerView recyclerView, final int n) {
        final int findFirstVisibleItemPosition = this.activity.layoutManager.findFirstVisibleItemPosition();
        final int findLastVisibleItemPosition = this.activity.layoutManager.findLastVisibleItemPosition();
        // The cases follow RecyclerView's scroll states: 0 idle, 1 dragging, 2 settling.
        switch (n) {
            case 1: {
                if (findFirstVisibleItemPosition == 0) {
                    this.activity.scrollToTopButton.setVisibility(View.GONE);
                    break;
                }
                this.activity.scrollToTopButton.setVisibility(View.VISIBLE);
                break;
            }
            case 0: {
                try {
                    if (findFirstVisibleItemPosition == 0) {
                        this.activity.scrollToTopButton.setVisibility(View.GONE);
                    }
                    else if (findLastVisibleItemPosition > 10) {
                        this.activity.scrollToTopButton.setVisibility(View.VISIBLE);
                        // Each stop posts another hide and earlier posts are not removed, so an
                        // older one can hide the button sooner than 3.5 s after the latest stop.
                        this.activity.scrollToTopButton.postDelayed(new ImageProductionActivity$24$1(this), 3500L);
                    }
                    final ArrayList<Integer> list = new ArrayList<Integer>();
                    final ArrayList<String> list2 = new ArrayList<String>();
                    final ArrayList<Image> images = this.activity.imageAdapter.images;
                    if (images != null && images.size() > 0) {
                        final Iterator<Image> iterator = images.iterator();
                        while (iterator.hasNext()) {
                            list2.add(iterator.next().path);
                        }
                        final int size = list2.size();
                        // map every selected image back to its position in the full list
                        final ArrayList<Image> selectedImages = this.activity.imageAdapter.selectedImages;
                        if (selectedImages != null && selectedImages.size() > 0) {
                            for (int size2 = selectedImages.size(), n3 = 0; n3 < size2; ++n3) {
                                final String path = selectedImages.get(n3).path;
                                // The inner loop does not break, so a path listed twice adds both
                                // indexes; e.g. a selected path at 3 and 7 gives [3, 7].
                                for (int n4 = 0; n4 < size; ++n4) {
                                    if (list2.get(n4).equals(path)) {
                                        list.add(Integer.valueOf(n4));
                                    }
                                }
                            }
                        }
                        // The positions are replaced only when the image list is non-empty; with
                        // no images, the old positions stay.
                        this.activity.imageAdapter.selectedPositions = list;
                    }
                }
                catch (Exception ex) {}
                break;
            }
            case 2: {
                if (findFirstVisibleItemPosition == 0) {
                    this.activity.scrollToTopButton.setVisibility(View.GONE);
                    break;
                }
                this.activity.scrollToTopButton.setVisibility(View.VISIBLE);
                break;
            }
        }
    }
    
    @Override
    public final void onScrolled(final RecyclerView recyclerView, final int n, final int n2) {
        // A dy of either sign shows the button, even when scrolling back up; the idle state hides
        // it again if the first item is visible.
        if (Math.abs(n2) > 0) {
            this.activity.scrollToTopButton.setVisibility(View.VISIBLE);
        }
    }
}
