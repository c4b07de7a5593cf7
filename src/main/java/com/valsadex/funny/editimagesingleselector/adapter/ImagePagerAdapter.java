/*
 * Pages through a list of images in a ViewPager, one PhotoView per image. The constructor builds
 * every PhotoView up front, so the page count is images.size() at construction and each page
 * reuses its own view. instantiateItem attaches that view and loads the image file with Glide, and
 * destroyItem detaches it again.
 */
package com.valsadex.funny.editimagesingleselector.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.valsadex.funny.editimagesingleselector.entry.Image;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

public class ImagePagerAdapter extends PagerAdapter {
    private Context context;

    private PagerClickListener listener;
    /**
     * One view per image, indexed by page position; getCount reads this list's size, not images.
     */
    private List<PhotoView> photoViews;
    List<Image> images;

    public ImagePagerAdapter(Context context, List<Image> images) {
        this.context = context;
        this.images = images;
        this.photoViews = new ArrayList<>();
        // Views are created for the list's size at construction time, so items added to images
        // later get no page.
        for (int i = 0; i < images.size(); i++) {
            photoViews.add(new PhotoView(context));
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        if (photoViews == null) {
            return 0;
        }
        return photoViews.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only detaches the view; it stays in photoViews and is attached again if the page is
        // instantiated again.
        container.removeView(photoViews.get(position));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The view for this position is attached before loading, so Glide draws into a view
        // already in the pager.
        PhotoView photoView = photoViews.get(position);
        final Image image = images.get(position);
        // 加载并显示图片
        container.addView(photoView);
        try {
            Glide.with(context)
                .load(new File(image.path))
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(photoView);
        } catch (Exception e) {

        }
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    PagerClickListener clickListener = listener;
                }
            }
        });

        // Returned as the page key, which isViewFromObject matches by identity.
        return photoView;
    }

    public void setOnItemClickListener(PagerClickListener listener) {
        this.listener = listener;
    }

    public interface PagerClickListener {
    }
}
