/*
 * Shows a list of media paths as full-size cards, one ImageViewTouch per row, loaded with Glide.
 * If the Glide call throws, the card falls back to a downsampled BitmapFactory decode. Each bind
 * uses isImageFile to decide whether the path is a picture or a video: pictures can be zoomed,
 * while videos get an overlay icon and have zoom turned off. Touches are not acted on here. They
 * become local broadcasts ("dismiss_share_anima", "play_video") for whatever receiver registered
 * for them, sent through the constructor's context.
 */
package com.valsadex.funny.singleselector.adapter;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;
import static com.base.common.check.MediaStoreUtils.findImageUri;
import static com.base.common.check.MediaStoreUtils.findVideoUri;
import static com.base.common.check.MediaStoreUtils.isImageFile;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.valsadex.funny.R;

import java.util.ArrayList;

public class CardAdapter extends RecyclerView.Adapter {
    /**
     * The constructor replaces this empty list with the caller's list itself, not a copy, so the
     * adapter and the caller share one list.
     */
    public ArrayList<String> images = new ArrayList<>();

    Context context;
    String currentPath;

    public CardAdapter(Context context, ArrayList<String> images) {
        this.context = context;
        this.images = images;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = R.layout.view_card_item;
        View v = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return new ViewHolder(v);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageViewTouch imageView;
        public ImageView videoIcon;

        public ViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageView);
            // Set once per holder, so every recycled card keeps the same fit-to-screen display and
            // centered scale type; only zoom is switched per bind.
            imageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
            imageView.setScaleType(ImageView.ScaleType.CENTER);
            videoIcon = itemView.findViewById(R.id.video_icon);
        }
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder thisHolder = (ViewHolder) holder;
        try {
            // currentPath is a field that each bind overwrites. The touch listener below keeps its
            // own copy taken at bind time.
            currentPath = images.get(position);
            if (currentPath != null) {
                // Any non-image path is treated as a video: the play icon is shown and zoom is
                // disabled. The else branch undoes both, which a recycled holder needs after it
                // has shown a video.
                if (!isImageFile(currentPath)) {
                    thisHolder.videoIcon.setVisibility(View.VISIBLE);
                    thisHolder.videoIcon.setBackgroundResource(R.drawable.video_icon);
                    thisHolder.imageView.setScaleEnabled(false);
                } else {
                    thisHolder.videoIcon.setVisibility(View.GONE);
                    thisHolder.videoIcon.setBackgroundResource(0);
                    thisHolder.imageView.setScaleEnabled(true);
                }
                try {
                    // From Android 10 (API 29), Glide loads whatever findImageUri or findVideoUri
                    // returns for the path; below that the path string is loaded directly. All
                    // three requests use thumbnail(0.1f), so a copy at a tenth of the size shows
                    // first, and centerCrop fills the view.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        if (isImageFile(currentPath)) {
                            Glide.with(context).asBitmap().load(findImageUri(context, currentPath)).diskCacheStrategy(DiskCacheStrategy.RESOURCE).centerCrop().dontAnimate().thumbnail(0.1f).into(thisHolder.imageView);
                        } else {
                            Glide.with(context).asBitmap().load(findVideoUri(context, currentPath)).diskCacheStrategy(DiskCacheStrategy.RESOURCE).centerCrop().dontAnimate().thumbnail(0.1f).into(thisHolder.imageView);
                        }
                    } else {
                        Glide.with(context).asBitmap().load(currentPath).diskCacheStrategy(DiskCacheStrategy.RESOURCE).centerCrop().dontAnimate().thumbnail(0.1f).into(thisHolder.imageView);
                    }
                } catch (Exception e) {

                    Context ctx = context;

                    BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
                    // Fallback when building the Glide request throws. inSampleSize 8 keeps every
                    // eighth pixel in each direction, so a 4000x3000 file decodes to a 500x375
                    // bitmap, about 1/64 of the memory.
                    bitmapOptions.inSampleSize = 8;
                    Bitmap bitmap = BitmapFactory.decodeFile(currentPath, bitmapOptions);

                    thisHolder.imageView.setImageBitmap(bitmap);
                }

                final String boundPath = currentPath;
                thisHolder.imageView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Returning true for videos consumes the touch, so the zoom view gets no
                        // gestures. Images return false and keep normal pinch and pan handling.
                        // For a video the broadcast goes out on every touch event, including each
                        // down, move and up.
                        if (!isImageFile(boundPath)) {
                            Intent intent = new Intent("dismiss_share_anima");
                            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                            return true;
                        } else {
                            return false;
                        }
                    }
                });

                // The touch listener consumes video touches before the view sees them, so in
                // practice this fires only for pictures, giving them the same dismiss broadcast on
                // a single tap.
                thisHolder.imageView.setSingleTapListener(new ImageViewTouch.OnImageViewTouchSingleTapListener() {
                    @Override
                    public void onSingleTapConfirmed() {
                        Intent intent = new Intent("dismiss_share_anima");
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    }
                });

                // The broadcast carries no path or position, so the receiver must already know
                // which card is current.
                thisHolder.videoIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent("play_video");
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    }
                });
            }

        } catch (Exception e) {

        } catch (OutOfMemoryError error) {

        }

    }

}
