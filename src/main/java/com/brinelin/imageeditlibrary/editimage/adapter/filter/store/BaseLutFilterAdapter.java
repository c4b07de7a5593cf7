/*
 * Backs a RecyclerView of LUT filters where position 0 is the unfiltered original and position p
 * (p ≥ 1) uses the LUT image at filterPaths[p - 1]. Subclasses supply the name and path arrays,
 * which the constructor reads once, and receive taps through onFilterSelected. LUT filters are
 * decoded lazily into lutCache on bind or tap and dropped when a row detaches, while preview
 * thumbnails are rendered off the main thread by LoadFilterTask and kept in filterBitmaps. release
 * frees the bitmaps and filters and nulls the shared state, after which the adapter reports zero
 * items.
 */
package com.brinelin.imageeditlibrary.editimage.adapter.filter.store;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.collection.ArrayMap;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.base.common.easylut.BitmapLutFilter;
import com.base.common.easylut.EmptyLutFilter;
import com.base.common.easylut.LutFilter;
import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.editimage.adapter.filter.local.LocalFilterAdapter;
import com.brinelin.imageeditlibrary.editimage.fliter.FilterCallback;

/**
 * LUT 滤镜列表适配器基类，滤镜资源来自应用文件目录
 */
public abstract class BaseLutFilterAdapter extends RecyclerView.Adapter implements LocalFilterAdapter {

    /**
     * Shown on every tap without a null check, so it must be set through setSelectedMask before
     * any item can be clicked.
     */
    protected ImageView selectedMask;
    protected Bitmap originalBitmap;
    protected Context context;
    protected Resources resources;
    /**
     * Optional extra view made visible on a tap; skipped when null.
     */
    public FrameLayout maskLayout;
    protected FilterCallback listener;
    /**
     * Holds only the task started by the most recent bind, and that is the task release cancels.
     */
    protected LoadFilterTask loadTask;
    /**
     * -1 means no selection; otherwise it is the adapter position whose row shows the mask.
     */
    protected int selectedPosition = -1;

    protected String[] filterNames;//名字
    /**
     * Entry i is the LUT image for list position i + 1, so it needs at least filterNames.length -
     * 1 entries.
     */
    protected String[] filterPaths;//资源
    /**
     * Indexed by list position: slot 0 is originalBitmap itself, other slots fill in as
     * LoadFilterTask finishes, and null means not rendered yet.
     */
    protected Bitmap[] filterBitmaps;//效果图

    /**
     * Keyed by list position; key 0 holds the EmptyLutFilter put in by the constructor, and
     * detaching a row never evicts it.
     */
    protected ArrayMap<Integer, LutFilter> lutCache = new ArrayMap();//实际Lut滤镜缓存

    /**
     * 设置mask
     */
    public final void setSelectedMask(ImageView view) {
        this.selectedMask = view;
    }

    /**
     * 设置选中position位置
     */
    public final void setSelectedPosition(int position) {
        this.selectedPosition = position;
        // Rebinds every row so the old mask hides and the new one shows.
        this.notifyDataSetChanged();
    }

    /**
     * 清除选中状态
     */
    public final void clearSelection() {
        // Returns early when nothing is selected, avoiding a needless full rebind.
        if (this.selectedPosition == -1) return;
        this.selectedPosition = -1;
        this.notifyDataSetChanged();
    }

    /**
     * 资源返回需要滤镜集合
     */
    public abstract String[] getFilterPaths(Context context);

    /**
     * 资源返回需要滤镜名称
     */
    public abstract String[] getFilterNames(Resources resources);

    /**
     * 滤镜被点击回调
     */
    public abstract void onFilterSelected(LutFilter lutFilter, int pos, String name);

    @Override
    public int getItemCount() {
        // Zero after release, because release nulls the names.
        return this.filterNames != null ? this.filterNames.length : 0;
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        FilterHolder filterHolder = (FilterHolder) holder;
        super.onViewDetachedFromWindow(filterHolder);
        int adapterPosition = filterHolder.getAdapterPosition();
        // Position 0 keeps its empty filter and NO_POSITION (-1) is skipped; a detached row's LUT
        // is decoded again from its file on the next bind or tap.
        if (adapterPosition > 0 && this.lutCache != null) {
            LutFilter lutFilter = this.lutCache.remove(Integer.valueOf(adapterPosition));
            if (lutFilter != null) {
                lutFilter.recycle();
            }
        }
    }

    @Override
    public final void release() {
        int size;
        try {
            // Slot 0 is originalBitmap, so this loop recycles the original too, and the isRecycled
            // check further down then finds it already recycled.
            if (this.filterBitmaps != null) {
                Bitmap[] filterBitmaps = this.filterBitmaps;
                Bitmap[] bitmaps = filterBitmaps;
                int count = filterBitmaps.length;

                for (int index = 0; index < count; ++index) {
                    Bitmap bitmap = bitmaps[index];
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }

                this.filterBitmaps = null;
            }
        } catch (Exception ignored) {
        }

        // Removes the entries keyed 0 to size - 1 and recycles each filter it finds; the map is
        // then dropped, and createPreview returns null when it sees that.
        if (this.lutCache != null) {
            size = this.lutCache.size();

            for (int i = 0; i < size; ++i) {
                LutFilter lutFilter = this.lutCache.remove(Integer.valueOf(i));

                if (lutFilter != null) {
                    lutFilter.recycle();
                }
            }

            this.lutCache = null;
        }

        if (this.filterNames != null) {
            this.filterNames = null;
        }

        if (this.filterPaths != null) {
            this.filterPaths = null;
        }

        try {
            if (this.originalBitmap != null && !this.originalBitmap.isRecycled()) {
                this.originalBitmap.recycle();
                this.originalBitmap = null;
            }
        } catch (Exception ignored) {
        }

        if (this.loadTask != null) {
            // cancel(true) may interrupt a running render; a cancelled AsyncTask delivers
            // onCancelled instead of onPostExecute.
            this.loadTask.cancel(true);
        }

        this.context = null;
        this.resources = null;
        this.listener = null;
        this.selectedMask = null;
        this.maskLayout = null;
    }

    /**
     * The subclass overrides run here before any subclass constructor body or field initializer,
     * so they may depend only on their argument.
     */
    public BaseLutFilterAdapter(Context context, Bitmap bitmap, FilterCallback callback) {
        this.context = context;
        this.resources = context.getResources();
        this.originalBitmap = bitmap;
        this.listener = callback;
        if (this.originalBitmap != null) {
            if (!this.originalBitmap.isRecycled()) {
            }
        }

        this.filterNames = this.getFilterNames(this.resources);//获取名字
        this.filterBitmaps = new Bitmap[this.filterNames.length];//创建实际数量效果图
        // filterNames needs at least one entry, or storing slot 0 throws
        // ArrayIndexOutOfBoundsException.
        this.filterBitmaps[0] = this.originalBitmap;//第一个位置存入原图

        this.filterPaths = this.getFilterPaths(context);//获取实际资源

        if (lutCache != null) {
            // Tapping position 0 therefore hands a no-op filter to onFilterSelected.
            this.lutCache.put(0, new EmptyLutFilter());//第一个装入无效果
        }
    }


    /**
     * Views of one row from item_filters_with_mask: icon shows the preview and takes taps, and
     * mask marks the selection.
     */
    public class FilterHolder extends RecyclerView.ViewHolder {

        public FrameLayout layout;
        public ImageView icon;//动态展示效果区域
        public TextView text;//名称文字
        public ImageView mask;//选中状态
        public FilterHolder(View itemView) {
            super(itemView);
            this.layout = (FrameLayout) itemView.findViewById(R.id.layout);
            this.icon = (ImageView) itemView.findViewById(R.id.icon);
            this.text = (TextView) itemView.findViewById(R.id.text);
            this.mask = (ImageView) itemView.findViewById(R.id.mask);
        }
    }

    //创建item
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_filters_with_mask, viewGroup, false);
        return new FilterHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int pos) {
        final FilterHolder filterHolder = (FilterHolder) holder;
        // Position 0 gets its own selected drawable, any other selected row gets the shared mask,
        // and unselected rows hide it.
        if (this.selectedPosition == pos) {
            if (pos == 0) {
                //暂无滤镜
                filterHolder.mask.setImageResource(R.drawable.item_no_filters_selected);
            } else {
                filterHolder.mask.setImageResource(R.drawable.item_filters_selected_mask);
            }
            filterHolder.mask.setVisibility(View.VISIBLE);
        } else {
            filterHolder.mask.setVisibility(View.GONE);
        }

        if (this.filterBitmaps != null && this.filterNames != null) {
            try {
                // Rows after the first decode their LUT once and reuse it until they detach.
                // Example: with names {none, A, B} and paths {a, b}, position 2 decodes paths[1].
                if (pos > 0) {
                    LutFilter lutFilter = this.lutCache.get(pos);
                    if (lutFilter == null) {
                        BitmapLutFilter.Builder builder = new BitmapLutFilter.Builder();
                        builder.lutBitmap = BitmapFactory.decodeFile(this.filterPaths[pos - 1]);
                        lutFilter = builder.build();
                        this.lutCache.put(pos, lutFilter);
                    }
                }
            } catch (Exception | OutOfMemoryError error) {
                // A decode failure or out-of-memory error is broadcast locally as the "edit error"
                // action, and the row returns early, keeping whatever the recycled holder showed
                // before.
                if (this.context != null) {
                    Intent intent = new Intent("edit error");
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }
                return;
            }

            Bitmap preview = this.filterBitmaps[pos];
            // Until the rendered preview arrives the row shows the original; each bind of an
            // unrendered row starts another task.
            if (preview == null) {//创建效果
                filterHolder.icon.setImageBitmap(this.originalBitmap);
                this.loadTask = new LoadFilterTask(filterHolder, pos);
                this.loadTask.execute(new Integer[]{pos});
            } else {
                filterHolder.icon.setImageBitmap(preview);
            }

            filterHolder.text.setText(this.filterNames[pos]);
            // The handler captures pos from this bind, and the whole list is rebound after the
            // selection changes.
            filterHolder.icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    BaseLutFilterAdapter.this.selectedPosition = pos;
                    BaseLutFilterAdapter.this.notifyDataSetChanged();
                    BaseLutFilterAdapter.this.selectedMask.setVisibility(View.VISIBLE);
                    if (BaseLutFilterAdapter.this.maskLayout != null) {
                        BaseLutFilterAdapter.this.maskLayout.setVisibility(View.VISIBLE);
                    }

                    // The listener hears onDone first, and only then gets the subclass hook with
                    // the resolved filter.
                    BaseLutFilterAdapter.this.listener.onDone();
                    LutFilter lutFilter = BaseLutFilterAdapter.this.lutCache.get(pos);
                    // Decodes again when the row's LUT was evicted on detach, so the hook always
                    // receives a filter for positions after 0.
                    if (pos > 0 && lutFilter == null) {
                        BitmapLutFilter.Builder builder = new BitmapLutFilter.Builder();
                        builder.lutBitmap = BitmapFactory.decodeFile(BaseLutFilterAdapter.this.filterPaths[pos - 1]);
                        lutFilter = builder.build();
                        BaseLutFilterAdapter.this.lutCache.put(pos, lutFilter);
                    }

                    BaseLutFilterAdapter.this.onFilterSelected(lutFilter, pos, BaseLutFilterAdapter.this.filterNames[pos]);
                }
            });
        }
    }


    /**
     * Renders one preview on a background thread by applying the cached LUT for its position to
     * originalBitmap, then stores the result on the main thread.
     */
    final class LoadFilterTask extends AsyncTask {

        private FilterHolder holder;
        private int position;

        protected final Object doInBackground(Object[] params) {
            return this.createPreview((Integer[]) params);
        }

        protected final void onPostExecute(Object result) {
            Bitmap bitmap = (Bitmap) result;
            // filterBitmaps is null once release has run, so a result that arrives later is
            // dropped. A holder rebound to another position meanwhile keeps that item's image.
            if (bitmap != null && BaseLutFilterAdapter.this.filterBitmaps != null) {
                BaseLutFilterAdapter.this.filterBitmaps[this.position] = bitmap;
                if (this.holder.getAdapterPosition() == this.position) {
                    this.holder.icon.setImageBitmap(bitmap);
                }
            }

        }

        public LoadFilterTask(FilterHolder holder, int position) {
            this.holder = holder;
            this.position = position;
        }
        //生成效果图
        private Bitmap createPreview(Integer... positions) {
            // Returns null, which leaves the row on the original, when the original is gone, when
            // release has cleared the cache, or when the filter is missing or fails to apply; a
            // missing entry throws NullPointerException, which the catch turns into null.
            if (BaseLutFilterAdapter.this.originalBitmap != null && !BaseLutFilterAdapter.this.originalBitmap.isRecycled()) {
                if (BaseLutFilterAdapter.this.lutCache == null) {
                    return null;
                } else {
                    int index = positions[0];

                    Bitmap preview;
                    try {
                        LutFilter lutFilter = BaseLutFilterAdapter.this.lutCache.get(index);
                        preview = lutFilter.apply(BaseLutFilterAdapter.this.originalBitmap);
                    } catch (Exception e) {
                        return null;
                    }
                    return preview;
                }
            } else {
                return null;
            }
        }
    }
}
