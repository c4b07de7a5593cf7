/*
 * The page of background tools. It does not change the collage itself: each action is a
 * LocalBroadcastManager intent, and the receiver applies it. showBackgroundPanel switches the
 * activity to mode 4 and saves the current background with a save broadcast. Colour taps send
 * set_color and gallery picks send set_fill. commit saves again, while restore asks for the saved
 * background back and returns to page 0, so restore depends on a save having been sent first.
 */
package com.telvivo.photolib.collage.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telvivo.photolib.R;

/**
 * The collage's background page: a row of colours (the first is plain white) and a button that
 * fills the background with a photo from the gallery. The collage applies them through the
 * receiver_background_* broadcasts; cancel puts back the background saved when the page opened.
 */
public class BackgroundFragment extends BaseEditFragment {
    /**
     * Swatch colours by position; each tap sends both the position and the colour.
     */
    private static final int[] COLORS = {Color.WHITE, Color.BLACK, 0xFFF44336, 0xFFFF9800, 0xFFFFEB3B,
            0xFF4CAF50, 0xFF00BCD4, 0xFF2196F3, 0xFF9C27B0, 0xFFE91E63};
    private static final int REQUEST_FILL = 273;
    private View rootView;

    public static BackgroundFragment newInstance() {
        return new BackgroundFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built once and reused when the fragment's view is created again, so the list
        // and the listener are set up only the first time.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_edit_collage_background, null);
            RecyclerView colorList = rootView.findViewById(R.id.collage_bg_color_list);
            colorList.setLayoutManager(new LinearLayoutManager(inflater.getContext(), LinearLayoutManager.HORIZONTAL, false));
            colorList.setAdapter(new ColorAdapter());
            rootView.findViewById(R.id.collage_bg_image).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the system picker for an image; the result comes back in
                    // onActivityResult under REQUEST_FILL.
                    startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_FILL);
                }
            });
        }
        return rootView;
    }

    public final void showBackgroundPanel() {
        // Mode 4 matches the background page's position in the pager; the secondary icon is hidden
        // while this page is open.
        activity.currentMode = 4;
        activity.secondaryIcon.setVisibility(View.GONE);
        // Saving on open gives restore the background to return to if the user cancels.
        send(new Intent("receiver_background_save_bg"));
    }

    /** Keeps the chosen background. */
    public final void commit() {
        send(new Intent("receiver_background_save_bg"));
    }

    /** Puts back the background from before the page opened. */
    public final void restore() {
        send(new Intent("receiver_background_restore_bg"));
        activity.currentMode = 0;
        // Page 0 is the main menu.
        activity.viewPager.setCurrentItem(0);
    }

    private void send(Intent intent) {
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request, a cancel, or a result without a URI is ignored.
        if (requestCode != REQUEST_FILL || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        // The picked image's file path is read from its MediaStore DATA column; if the cursor is
        // null or has no row, nothing is sent.
        String[] column = {MediaStore.Images.Media.DATA};
        Cursor cursor = activity.getContentResolver().query(data.getData(), column, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                Intent intent = new Intent("receiver_background_set_fill");
                // The fill broadcast always carries position 1 together with the file path.
                intent.putExtra("position", 1);
                intent.putExtra("filePath", cursor.getString(cursor.getColumnIndex(column[0])));
                send(intent);
            }
            // The cursor is closed whether or not it had a row.
            cursor.close();
        }
    }

    private final class ColorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_collage_border_color, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            holder.itemView.findViewById(R.id.collage_border_color).setBackgroundColor(COLORS[position]);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent("receiver_background_set_color");
                    intent.putExtra("position", position);
                    intent.putExtra("bgColor", COLORS[position]);
                    send(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return COLORS.length;
        }
    }
}
