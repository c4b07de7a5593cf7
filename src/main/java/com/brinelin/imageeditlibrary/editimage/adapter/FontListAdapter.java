/*
 * Shows font preview images, highlights the chosen one and reports it to a FontSelectListener. A
 * font that FontStore reports as present, or either of the first two bundled fonts, is treated as
 * ready; for the others a click checks the network and downloads the font through FilterDownloader
 * before reporting it. The index ties together fontPaths, typefaceResIds and FontStore's per-index
 * URL, file name and availability, so all must stay in the same order. The highlight is kept in
 * selectedPosition, and each change to it calls notifyDataSetChanged so onBindViewHolder repaints
 * every item.
 */
package com.brinelin.imageeditlibrary.editimage.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.base.common.check.ExifHelper;
import com.base.common.loading.RotateLoading;
import com.base.common.toast.ToastUtils;
import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.editimage.common.strings.FilterDownloader;
import com.brinelin.imageeditlibrary.editimage.common.strings.FontStore;

/**
 * 字体适配器
 */
public class FontListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    FontSelectListener listener;
    /**
     * Passed unchanged to FilterDownloader.download as its last argument; nothing in this class
     * assigns it.
     */
    public  Activity activity ;

    /**
     * Font paths indexed in step with typefaceResIds; the first two point into the bundled fonts
     * folder and are what the listener receives for those entries.
     */
    public  String[] fontPaths = {
            "fonts/brookes8.ttf",         // 默认字体
            "fonts/firstcrush.ttf",         // 默认字体
            "",//agentletouch.ttf
            "",// agnezlovely.ttf
            "",// beneathyourbeautiful.ttf
            "",// bpilialena.ttf
            "",// cool.ttf
            "",// crusogp.ttf
            "",// cutiepatootiehollow.ttf
            "",// cutiepatootieskinny.ttf
            "",// deltahey.ttf
             "",// eutemia.ttf
    };

    /**
     * Preview drawables, one per font. Their count drives getItemCount, so fontPaths and the
     * FontStore arrays need at least this many entries or a click on a high index throws
     * ArrayIndexOutOfBoundsException.
     */
    public int[] typefaceResIds = {
            R.drawable.typeface_brookes8,
            R.drawable.typeface_firstcrush,
            R.drawable.typeface_agentletouch,
            R.drawable.typeface_agnezlovely,
            R.drawable.typeface_beneathyourbeautiful,
            R.drawable.typeface_bpilialena,
            R.drawable.typeface_cool,
            R.drawable.typeface_crusogp,
            R.drawable.typeface_cutiepatootiehollow,
            R.drawable.typeface_cutiepatootieskinny,
            R.drawable.typeface_deltahey,
            R.drawable.typeface_eutemia,
    };
    /**
     * Index of the highlighted item, or -1 for none; changed by clicks, selectFont and
     * clearSelection.
     */
    public int selectedPosition = -1; // 当前选中的位置，初始无选中项

    public FontListAdapter(Context context, FontSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return typefaceResIds.length;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_font_panel, parent, false);
        return new FontViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final FontViewHolder fontViewHolder = (FontViewHolder) holder;
        fontViewHolder.fontImage.setImageResource(typefaceResIds[position]);

          // The download badge is hidden for fonts already on the device and always for positions
          // 0 and 1. For example, position 5 not yet downloaded shows the badge, while position 1
          // never does.
          if (FontStore.isFontAvailable(context.getApplicationContext(), position) || position <= 1) {
              fontViewHolder.downloadIcon.setVisibility(View.GONE);
          } else {
              fontViewHolder.downloadIcon.setVisibility(View.VISIBLE);
          }
        fontViewHolder.fontImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context applicationContext = context.getApplicationContext();
                // Availability is checked again at click time rather than at bind time, so a font
                // downloaded since the last bind is selected at once.
                if (FontStore.isFontAvailable(applicationContext, position)) {
                    selectedPosition = position;
                    notifyDataSetChanged();
                    if (listener != null) {
                        listener.onFontSelected(position, fontPaths[position]);
                    }
                } else {
                    // A download starts only when this returns true; otherwise a toast is shown
                    // and the click ends with no selection change.
                    boolean isNetInvalid = ExifHelper.isNetworkAvailable(applicationContext);
                    if (!isNetInvalid) {
                        // A failure to show the toast is ignored, and the click ends the same way
                        // in both cases.
                        try {
                            ToastUtils.makeText(context, R.string.no_network_tip, Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            return ;
                        }
                        return;
                    }
                    // Fetches this position's URL from FontStore into FontStore's font folder,
                    // passing FontStore's file name for this index as both of those arguments.
                    FilterDownloader.download(applicationContext, FontStore.fontUrls[position], FontStore.getFontDir(applicationContext), FontStore.fontFileNames[position], FontStore.fontFileNames[position], new DownlistenerAdapter() {
                        @Override
                        public void onEnd(boolean success, String path) {
                            // Only a successful download is handled; on failure the badge stays
                            // visible and the selection is left as it was.
                            if (success) {
                                ThreadUtils.ExecuteOnUI(() -> {
                                    // If hiding the badge throws, the selection change and the
                                    // listener callback are skipped as well.
                                    try {
                                        fontViewHolder.downloadIcon.setVisibility(View.GONE);
                                    } catch (Exception e) {
                                        return ;
                                    }

                                    selectedPosition = position;
                                    notifyDataSetChanged();
                                    if (listener != null) {
                                        // Reports the path returned by the download, not the
                                        // fontPaths entry.
                                        listener.onFontSelected(position, path);
                                    }
                                });
                            }
                        }
                    }, activity);
                }
            }
        });

        // 根据 selectedPosition 设置背景

        if (selectedPosition == position) {
            // The else branch clears the background because holders are recycled; without it, a
            // reused holder would keep the previous item's highlight.
            fontViewHolder.fontImage.setBackgroundResource(R.drawable.shape_fliter_item_bg); // 选中背景
        } else {
            fontViewHolder.fontImage.setBackgroundResource(0);
        }
    }

    // 清除选中项
    public final void clearSelection() {
        // 检查数据源是否为空
        if (typefaceResIds == null) {
            return;
        }
        int index = -1;
        // 验证索引不超过 size-1
        if (index > typefaceResIds.length - 1) {
            return;
        }
        // Rebinds only when something was actually selected, so clearing an empty selection costs
        // nothing.
        if (selectedPosition != -1) {
            selectedPosition = -1;
            notifyDataSetChanged();
        }
    }


    /**
     * Caches the view lookups of one R.layout.view_font_panel item so that binding does not search
     * the layout again.
     */
    public class FontViewHolder extends RecyclerView.ViewHolder {
        public ImageView fontImage;
        public ImageView downloadIcon;
        public RotateLoading loadingView;

        public FontViewHolder(View itemView) {
            super(itemView);
            fontImage = itemView.findViewById(R.id.font_panel_view);
            downloadIcon = itemView.findViewById(R.id.download_icon);
            loadingView = itemView.findViewById(R.id.loading);
        }
    }

    public interface FontSelectListener {
        /**
         * Receives the chosen index with a font path: an asset path for the bundled entries, or
         * the downloaded file's path.
         */
        void onFontSelected(int position, String fontName);
        void onFontDownloadRequested(int position);
    }

    /**
     * Highlights the entry whose path equals the given string. It checks fontPaths first, then
     * FontStore.getFontPath for indices 2 to 11; for example, "fonts/firstcrush.ttf" selects 1. If
     * nothing matches, the selection is cleared, while null leaves it untouched.
     */
    public final void selectFont(String string) {
        if (string == null) {
            return;
        }
        for (int i = 0; i < fontPaths.length; i++) {
            String fontName  = fontPaths[i];
            if (string.equals(fontName)) {
                selectedPosition = i;
                notifyDataSetChanged();
                return;
            }
        }

        // Covers the downloadable indices only; the upper bound 12 equals the current array length
        // and must change if fonts are added.
        for (int i = 2; i < 12; i++) {
            String fontPath1 = FontStore.getFontPath(context.getApplicationContext(), i);
            if (fontPath1.equals(string)) {
                selectedPosition = i;
                notifyDataSetChanged();
                return;
            }
        }
        // No match, so any previous highlight is removed rather than left pointing at another
        // font.
        selectedPosition = -1;
        notifyDataSetChanged();


    }
}
