/*
 * Backs a six-row theme store list. Row 0 is built in, and rows 1 to 5 are archives downloaded
 * into the app's external files directory. A per-row downloadStates array, seeded from folder
 * existence at construction, decides whether a bound row shows the free look or the applied look.
 * startDownload opens a progress dialog and an OkGo request whose ThemeDownAdapter$3 callback
 * extracts the archive and sets the state. CancelHandler is the shared reset path: it restores the
 * free look and deletes the theme folder.
 */
package com.example.blendexposure;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.base.common.UI.MarqueeTextView;
import com.daimajia.numberprogressbar.NumberProgressBar;
import com.base.common.toast.ToastUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.brinelin.editlibrary.RecyclingTransitionView;
import com.lzy.okgo.OkGo;

import java.io.File;

public class ThemeDownAdapter extends RecyclerView.Adapter {

    OnDeleteListener deleteListener;

    /**
     * These values are stored in downloadStates. onBindViewHolder compares against the literal 1,
     * so stateDownloaded must stay 1.
     */
    public static int stateMissing = 0;
    public static int stateDownloaded = 1;

    /**
     * Ends with a separator so that folder names append directly, e.g. <external
     * files>/double_exposure/fashion/.
     */
    final String themeDir;

    /**
     * Holds one entry per row. It is written by the constructor, by deleteTheme and by the
     * download callback.
     */
    int[] downloadStates;

    Context context;
    private String[] titles;
    private int[] thumbnails;


    public ThemeDownAdapter(Context context) {
        thumbnails = new int[]{
                R.drawable.theme_store_original,
                R.drawable.theme_store_fashion,
                R.drawable.theme_store_graphic,
                R.drawable.theme_store_neon_light,
                R.drawable.theme_store_travel,
                R.drawable.theme_store_vaporwave
        };
        titles = new String[]{
                "Original",
                "Fashion",
                "Graphic",
                "Neon Light",
                "Travel",
                "Vaporwave"
        };

        // Sized from thumbnails, and titles is indexed over the same range, so all three arrays
        // must have the same length.
        downloadStates = new int[thumbnails.length];

        this.context = context;
        // getExternalFilesDir(null) can return null when external storage is unavailable, and then
        // this line throws.
        this.themeDir = context.getExternalFilesDir(null).getAbsolutePath() + File.separator + "double_exposure" + File.separator;

        // Row 0 needs no download, so it is marked downloaded without a disk check. resolveState
        // covers rows 1 to 5.
        downloadStates[0] = stateDownloaded;
        for (int i = 1; i < thumbnails.length; ++i) {
            this.downloadStates[i] = resolveState(i);
        }

    }

    /**
     * Maps a row to its folder name and returns stateDownloaded only if that folder exists. Only
     * existence is checked; what is inside the folder is not. Position 3 checks themeDir +
     * neon_light/. Any unmapped position leaves the name empty, so the check falls on themeDir
     * itself.
     */
    final int resolveState(int position) {
        try {
            String themeFolder = "";
            switch (position) {
                case 1:
                    themeFolder = "fashion" + File.separator;
                    break;
                case 2:
                    themeFolder = "graphic" + File.separator;
                    break;
                case 3:
                    themeFolder = "neon_light" + File.separator;
                    break;
                case 4:
                    themeFolder = "travel" + File.separator;
                    break;
                case 5:
                    themeFolder = "vaporwave" + File.separator;
                    break;
                default:
                    break;
            }

            final File themeFolderFile = new File(this.themeDir + themeFolder);
            if (!themeFolderFile.exists()) {
                return stateMissing;
            }
        } catch (Exception ignored) {
            return stateMissing;
        }

        return stateDownloaded;
    }

    @Override

    public int getItemCount() {
        return thumbnails.length;
    }

    /**
     * Shows the free badge, and stops the download animation that showDownloadingState started
     * before hiding its view.
     */
    private static void showFreeState(ThemeViewHolder holder) {
        // Stage: Free
        holder.freeIcon.setVisibility(View.VISIBLE);
        holder.downloadView.clearAnimations();
        holder.applyIcon.setVisibility(View.GONE);
        holder.downloadView.setVisibility(View.GONE);
    }

    /**
     * startDownload creates a new instance for each download. That download's callback, close
     * listener and success Runnable share it, and ThemeDownAdapter$CancelHandler$1 fills its toast
     * field on first use.
     */
    final class CancelHandler {
        Toast toast;

        private CancelHandler() {}

        ThemeDownAdapter getAdapter() {
            return ThemeDownAdapter.this;
        }

        /**
         * Resets the row to the free look. deleteTheme then marks it missing, removes its folder
         * and rebinds every row.
         */
        public final void cancel(final ThemeViewHolder holder, final int position) {
            showFreeState(holder);
            deleteTheme(position);
        }
    }

    /**
     * Hides the free badge and the download animation and shows the apply icon with a fixed image.
     * It is used for row 0, for rows marked downloaded and after a finished install.
     */
    static void showAppliedState(ThemeViewHolder holder) {
        holder.freeIcon.setVisibility(View.GONE);
        holder.downloadView.clearAnimations();
        holder.downloadView.setVisibility(View.GONE);

        holder.applyIcon.setVisibility(View.VISIBLE);
        int index = ThemeDownActivity.selectedTheme;
        holder.applyIcon.setImageResource(R.drawable.filter_store_apply);
    }

    /**
     * Repeats resolveState's position-to-folder mapping, so both switches must change together
     * when a theme is added. Position 0 maps to an empty name, so the target is themeDir itself.
     */
    public final void deleteTheme(int position) {
        downloadStates[position] = stateMissing;
        String themeFolder = "";
        switch (position) {
            case 1:
                themeFolder = "fashion" + File.separator;
                break;
            case 2:
                themeFolder = "graphic" + File.separator;
                break;
            case 3:
                themeFolder = "neon_light" + File.separator;
                break;
            case 4:
                themeFolder = "travel" + File.separator;
                break;
            case 5:
                themeFolder = "vaporwave" + File.separator;
                break;
            default:
                break;
        }
        File themeFile = new File(this.themeDir + themeFolder);
        // FileUtils.delete removes a folder together with its contents.
        FileUtils.delete(themeFile);
        // Rebinds all rows so the cleared state is drawn on whichever holder now shows this
        // position.
        notifyDataSetChanged();
    }

    public interface OnDeleteListener {
        public void onDelete(int position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {

        final ThemeViewHolder viewHolder = (ThemeViewHolder) holder;
        viewHolder.background.setImageResource(thumbnails[position]);
        viewHolder.title.setText(titles[position]);
        // Row 0 always shows the applied look. Other rows follow downloadStates, where 1 means
        // stateDownloaded.
        if (position == 0) {
            showAppliedState(viewHolder);
        } else if (this.downloadStates[position] == 1) {
            ThemeDownAdapter.showAppliedState(viewHolder);
        } else {
            ThemeDownAdapter.showFreeState(viewHolder);
        }

        // The listeners are reattached on every bind so that they carry this bind's position and
        // holder.
        viewHolder.background.setOnClickListener(new ThemeDownAdapter$1(this, position, viewHolder));

        viewHolder.applyIcon.setOnClickListener(new ThemeDownAdapter$2(this, position));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_theme_shop_group, parent, false);

        return new ThemeViewHolder(view);
    }

    // Downloads the theme archive while showing a progress dialog
    static void startDownload(ThemeDownAdapter adapter, ThemeViewHolder holder, int position) {
        // Creates themeDir on first use so that FileCallback has a folder to write the archive
        // into.
        File themeFolder = new File(adapter.themeDir);
        if (!themeFolder.exists()) {
            themeFolder.mkdirs();
        }
        // Positions outside 1 to 5 keep the initial value, fashion.zip.
        String fileName = "fashion.zip";
        switch (position) {
            case 1:
                fileName = "fashion.zip";
                break;
            case 2:
                fileName = "graphic.zip";
                break;
            case 3:
                fileName = "neon_light.zip";
                break;
            case 4:
                fileName = "travel.zip";
                break;
            case 5:
                fileName = "vaporwave.zip";
                break;
            default:
                break;
        }
        String url = "http://203.0.113.10/themes/double_exposure/" + fileName;
        View view = View.inflate(adapter.context, com.base.common.R.layout.dialog_base_download, null);
        ImageView logo = (ImageView) view.findViewById(com.base.common.R.id.logo);
        ImageView close = (ImageView) view.findViewById(com.base.common.R.id.close);
        MarqueeTextView messageView = (MarqueeTextView) view.findViewById(com.base.common.R.id.content);
        NumberProgressBar progressBar = (NumberProgressBar) view.findViewById(com.base.common.R.id.number_bar);
        // Follows the same position order as the file names. Position 0 keeps the layout's default
        // logo.
        if (position == 1) {
            logo.setImageResource(R.drawable.ic_fashion);
        } else if (position == 2) {
            logo.setImageResource(R.drawable.ic_graphic);
        } else if (position == 3) {
            logo.setImageResource(R.drawable.ic_neon_light);
        } else if (position == 4) {
            logo.setImageResource(R.drawable.ic_travel);
        } else if (position == 5) {
            logo.setImageResource(R.drawable.ic_vaporwave);
        }
        Dialog dialog = new Dialog(adapter.context);
        dialog.setContentView(view);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // CancelHandler is an inner class, so it is created through the adapter instance.
        CancelHandler cancelHandler = adapter.new CancelHandler();
        // Tagging the request with the context lets onError and the close button stop it through
        // cancelTag.
        OkGo.<File>get(url).tag(adapter.context)
                .execute(new ThemeDownAdapter$3(adapter, adapter.themeDir, fileName, cancelHandler, holder, position, dialog, messageView, progressBar));
        close.setOnClickListener(new ThemeDownAdapter$4(adapter, cancelHandler, holder, position, dialog));
        try {
            dialog.show();
            WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
            // 330 dp is converted to pixels for this device's density.
            attributes.width = Math.round(SizeUtils.dp2px(330.0F));
            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
            attributes.gravity = Gravity.CENTER_VERTICAL;
            // Back presses and outside touches are disabled, so the dialog closes through the
            // close button or a successful install.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.getWindow().setAttributes(attributes);
        } catch (Exception ignored) {

        }
    }

    /**
     * Starts the download animation. showFreeState and showAppliedState stop it with
     * clearAnimations.
     */
    static void showDownloadingState(ThemeViewHolder holder) {
        holder.freeIcon.setVisibility(View.GONE);
        holder.downloadView.setVisibility(View.VISIBLE);
        holder.downloadView.startAnimations();
        holder.applyIcon.setVisibility(View.GONE);
    }

    /**
     * Looks up the row's views once, when the holder is created. The state methods then switch
     * freeIcon, applyIcon and downloadView between the free, downloading and applied looks.
     */
    final class ThemeViewHolder extends RecyclerView.ViewHolder {
        public ImageView background, freeIcon, applyIcon, newIcon;
        public TextView title;
        public RecyclingTransitionView downloadView;


        public ThemeViewHolder(@NonNull View itemView) {
            super(itemView);
            this.background = (ImageView) itemView.findViewById(R.id.background_theme);
            this.title = (TextView) itemView.findViewById(R.id.tv_filter_group_class_theme);
            this.downloadView = (RecyclingTransitionView) itemView.findViewById(R.id.download_theme);

            this.freeIcon = (ImageView) itemView.findViewById(R.id.free_theme);
            this.applyIcon = (ImageView) itemView.findViewById(R.id.apply_theme);
            this.newIcon = (ImageView) itemView.findViewById(R.id.filter_new_theme);
        }
    }

}
