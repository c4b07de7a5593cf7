/*
 * The filter tool page: tabs list the store groups whose LUT files are present plus the four local
 * packs, a tab opens that group's adapter over a small thumbnail, and each adapter callback turns
 * the picked filter into a full-size filtered bitmap. showFiltered keeps that bitmap and resets
 * the slider to 100; showPreview blends it over a copy of originalBitmap at the slider's strength,
 * and applyFilter commits that blend. filteredBitmap, previewBitmap and the current adapter are
 * shared state, cleared by hidePanel. The activity field must be set before onActivityCreated, and
 * onShow must run before a tab opens, since createAdapter copies the thumbnail onShow makes.
 */
package com.brinelin.imageeditlibrary.editimage.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.base.common.check.ExifHelper;
import com.base.common.easylut.LutFilter;
import com.base.common.toast.ToastUtils;
import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.editimage.EditImageActivity;
import com.brinelin.imageeditlibrary.editimage.FilterShop.FilterShop;
import com.brinelin.imageeditlibrary.editimage.FilterShop.FilterShopActivity;
import com.brinelin.imageeditlibrary.editimage.adapter.filter.local.ArtFilterAdapter;
import com.brinelin.imageeditlibrary.editimage.adapter.filter.local.FruitFilterAdapter;
import com.brinelin.imageeditlibrary.editimage.adapter.filter.local.HaloFilterAdapter;
import com.brinelin.imageeditlibrary.editimage.adapter.filter.local.LocalFilterAdapter;
import com.brinelin.imageeditlibrary.editimage.adapter.filter.local.VintageFilterAdapter;
import com.brinelin.imageeditlibrary.editimage.adapter.filter.store.ArchitectureMFilterAdapter;
import com.brinelin.imageeditlibrary.editimage.adapter.filter.store.BaseLutFilterAdapter;
import com.brinelin.imageeditlibrary.editimage.adapter.filter.store.BlackWhiteFilterAdapter;
import com.brinelin.imageeditlibrary.editimage.adapter.filter.store.FoodieAFilterAdapter;
import com.brinelin.imageeditlibrary.editimage.adapter.filter.store.LifeFilterAdapter;
import com.brinelin.imageeditlibrary.editimage.adapter.filter.store.OutsideRFilterAdapter;
import com.brinelin.imageeditlibrary.editimage.adapter.filter.store.OutsideVFilterAdapter;
import com.brinelin.imageeditlibrary.editimage.adapter.filter.store.PortraitBFilterAdapter;
import com.brinelin.imageeditlibrary.editimage.adapter.filter.store.PortraitMFilterAdapter;
import com.brinelin.imageeditlibrary.editimage.adapter.filter.store.SeasideAFilterAdapter;
import com.brinelin.imageeditlibrary.editimage.adapter.filter.store.SeasonFilterAdapter;
import com.brinelin.imageeditlibrary.editimage.adapter.filter.store.StilllifeCFilterAdapter;
import com.brinelin.imageeditlibrary.editimage.common.strings.DownloadCallback;
import com.brinelin.imageeditlibrary.editimage.common.strings.FilterConfig;
import com.brinelin.imageeditlibrary.editimage.common.strings.FilterDownloader;
import com.brinelin.imageeditlibrary.editimage.fliter.FilterCallback;
import com.brinelin.imageeditlibrary.editimage.fliter.PhotoProcessing;
import com.filter.photofilters.imageprocessors.BitmapProcessor;
import com.filter.photofilters.imageprocessors.NativeImageProcessor;

/**
 * The filter page: a tab per downloaded store group and per local pack (art, halo, fruit,
 * vintage), a shop button into the filter store, and the list of the open tab's filters. A picked
 * filter shows on the image at the strength of the slider; commit keeps it.
 */
public class FilterListFragment extends BaseEditFragment implements FilterCallback {
    /** A store group to open when the page is next shown (the main menu sets it). */
    public static String pendingFilterName;

    /** The store groups, in the store's order, then the local packs. */
    static final String[] STORE_CODES = {"outside_r", "blackwhite", "life", "portrait_b", "portrait_m",
            "seaside_a", "foodie_a", "stilllife_c", "architecture_m", "outside_v", "season"};
    /**
     * The local pack names double as tab labels, tab tags and cases in createAdapter.
     */
    static final String ART = "art", HALO = "halo", FRUIT = "fruit", VINTAGE = "vintage";

    /**
     * Set by the host before onActivityCreated, which uses its slider.
     */
    public EditImageActivity activity;
    private View rootView;
    private LinearLayout tabs;
    private RecyclerView filterList;
    /**
     * Handed to the LUT and art adapters; hidePanel hides it.
     */
    private ImageView selectedMask;
    /**
     * The one live adapter; releaseAdapter frees a local one before another replaces it.
     */
    private RecyclerView.Adapter<?> adapter;
    /**
     * A copy of the original scaled so its longest side is 120 px, made in onShow.
     */
    private Bitmap thumbnail;
    /**
     * The picked filter at full strength and full size; null means the original is chosen.
     */
    private Bitmap filteredBitmap;
    /**
     * The blend last shown on the image, and what applyFilter commits; null when nothing is
     * picked.
     */
    private Bitmap previewBitmap;

    public static FilterListFragment newInstance() {
        return new FilterListFragment();
    }

    /**
     * Registered for the local "filter_apply" broadcast in onActivityCreated and unregistered in
     * onDestroy.
     */
    private final BroadcastReceiver applyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The store hands the group back to the filter page that opened it.
            if (activity != null && activity.currentMode == 2) {
                // Only a filter page that is open (mode 2) reacts; openTab ignores a null group.
                openTab(FilterShopActivity.selectedFilter);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout is kept across view recreations.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_edit_image_filter, container, false);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        tabs = rootView.findViewById(R.id.filter_tabs);
        selectedMask = rootView.findViewById(R.id.filter_selected_mask);
        filterList = rootView.findViewById(R.id.filter_list);
        filterList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        rootView.findViewById(R.id.filter_shop).setOnClickListener(v -> {
            // A preference records that the store was opened from the editor; the store is started
            // from the host activity with request code 1, so its result goes to the activity.
            PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putBoolean("editor_to_filter_store", true).apply();
            getActivity().startActivityForResult(new Intent(getActivity(), FilterShopActivity.class), 1);
        });
        // The slider is the activity's, read as a percentage from 0 to 100.
        activity.opacitySeekBar.setMax(100);
        activity.opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The title shows the percentage, and each change rebuilds the preview at the new
                // strength.
                activity.titleText.setText(String.valueOf(progress));
                showPreview();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(applyReceiver, new IntentFilter("filter_apply"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Once detached there is no context, and the receiver is not unregistered here.
        if (getContext() != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(applyReceiver);
        }
        releaseAdapter();
    }

    /** Opens the page: the tabs of what is on hand, and the group the menu asked for. */
    @Override
    public void onShow() {
        activity.currentMode = 2;
        // The page starts from the committed image.
        activity.mainImageTouchView.setImageBitmap(activity.originalBitmap);
        int side = 120;
        // The scale fits the longest side to 120: a 3000x2000 image gives 0.04 and a 120x80
        // thumbnail.
        float scale = (float) side / Math.max(activity.originalBitmap.getWidth(), activity.originalBitmap.getHeight());
        // Each side is kept at least 1 px, so a 4000x10 image gives 120x1 instead of a zero
        // height.
        thumbnail = Bitmap.createScaledBitmap(activity.originalBitmap, Math.max(1, Math.round(activity.originalBitmap.getWidth() * scale)),
                Math.max(1, Math.round(activity.originalBitmap.getHeight() * scale)), true);
        // Tabs are rebuilt at each opening, so store groups downloaded since the last visit show
        // up.
        buildTabs();
        // The group the menu asked for is opened once, then forgotten.
        if (pendingFilterName != null) {
            openTab(pendingFilterName);
            pendingFilterName = null;
        }
    }

    private void buildTabs() {
        tabs.removeAllViews();
        // A store group gets a tab only if at least one LUT file for it sits under the files
        // directory.
        for (String code : STORE_CODES) {
            if (FilterShop.getLutPaths(getContext().getFilesDir().getPath(), code).length > 0) {
                addTab(code);
            }
        }
        // The local packs get tabs whether or not they are on hand; art and halo download when
        // opened.
        for (String pack : new String[]{ART, HALO, FRUIT, VINTAGE}) {
            addTab(pack);
        }
    }

    private void addTab(final String name) {
        TextView tab = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.item_filter_tab, tabs, false);
        tab.setText(name);
        // The name is kept as the tag, which openTab matches to mark the open tab.
        tab.setTag(name);
        tab.setOnClickListener(v -> openTab(name));
        tabs.addView(tab);
    }

    /** Shows the filters of a store group or a local pack, downloading art and halo first. */
    public final void openTab(final String name) {
        // A null name can come from the store's selection or the pending field; the activity is
        // null until the host sets it.
        if (name == null || activity == null) {
            return;
        }
        if (ART.equals(name) || HALO.equals(name)) {
            final boolean art = ART.equals(name);
            boolean downloaded = art ? FilterConfig.isArtFilterDownloaded(getContext()) : FilterConfig.isHaloFilterDownloaded(getContext());
            if (!downloaded) {
                // With no network the download is not started and the current list stays.
                if (!ExifHelper.isNetworkAvailable(getContext())) {
                    ToastUtils.makeText(getActivity(), R.string.no_network_tip, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Slot 0 of FilterConfig's arrays is art and slot 1 is halo.
                int slot = art ? 0 : 1;
                FilterDownloader.download(getContext().getApplicationContext(), FilterConfig.zipUrls[slot],
                        art ? FilterConfig.getArtFilterPath(getContext()) : FilterConfig.getHaloFilterPath(getContext()),
                        FilterConfig.zipTags[slot] + ".zip", FilterConfig.zipTags[slot], new DownloadCallback() {
                            @Override
                            public void onStart() {
                            }

                            @Override
                            public void onSuccess() {
                                // Once downloaded, the tab reopens only if the page is still
                                // visible; the second call finds the pack on hand and builds the
                                // list.
                                if (isVisible()) {
                                    openTab(name);
                                }
                            }

                            @Override
                            public void onFailure() {
                            }
                        }, getActivity());
                // Nothing is shown until the download finishes; a failure leaves the list as it
                // was.
                return;
            }
        }
        // Fruit needs the photoprocessing library and vintage the NativeImageProcessor library;
        // without them a toast shows and the current list stays.
        if ((FRUIT.equals(name) && !PhotoProcessing.isLibraryLoaded())
                || (VINTAGE.equals(name) && !NativeImageProcessor.isLibraryLoaded())) {
            ToastUtils.makeText(getActivity(), R.string.unsupport_so_file, Toast.LENGTH_SHORT).show();
            return;
        }
        // The old adapter is released before the new one takes its place.
        releaseAdapter();
        adapter = createAdapter(name);
        // Only the LUT and art adapters draw the selection mask.
        if (adapter instanceof BaseLutFilterAdapter) {
            ((BaseLutFilterAdapter) adapter).setSelectedMask(selectedMask);
        } else if (adapter instanceof ArtFilterAdapter) {
            ((ArtFilterAdapter) adapter).selectedMask = selectedMask;
        }
        filterList.setAdapter(adapter);
        // The tab whose tag is the name is marked and all others unmarked; a group without a tab
        // leaves none marked.
        for (int i = 0; i < tabs.getChildCount(); i++) {
            TextView tab = (TextView) tabs.getChildAt(i);
            tab.setSelected(name.equals(tab.getTag()));
        }
    }

    private RecyclerView.Adapter<?> createAdapter(String name) {
        Context context = getContext();
        // Each adapter gets its own copy of the thumbnail rather than the shared one.
        Bitmap bitmap = thumbnail.copy(Bitmap.Config.ARGB_8888, false);
        switch (name) {
            case "outside_r": return new OutsideRFilterAdapter(context, bitmap, this);
            case "blackwhite": return new BlackWhiteFilterAdapter(context, bitmap, this);
            case "life": return new LifeFilterAdapter(context, bitmap, this);
            case "portrait_b": return new PortraitBFilterAdapter(context, bitmap, this);
            case "portrait_m": return new PortraitMFilterAdapter(context, bitmap, this);
            case "seaside_a": return new SeasideAFilterAdapter(context, bitmap, this);
            case "foodie_a": return new FoodieAFilterAdapter(context, bitmap, this);
            case "stilllife_c": return new StilllifeCFilterAdapter(context, bitmap, this);
            case "architecture_m": return new ArchitectureMFilterAdapter(context, bitmap, this);
            case "outside_v": return new OutsideVFilterAdapter(context, bitmap, this);
            case "season": return new SeasonFilterAdapter(context, bitmap, this);
            case ART: return new ArtFilterAdapter(context, bitmap, this);
            case HALO: return new HaloFilterAdapter(context, bitmap, this);
            case FRUIT: return new FruitFilterAdapter(context, bitmap, this);
            // Any other name, "vintage" included, gets the vintage adapter.
            default: return new VintageFilterAdapter(context, bitmap, this);
        }
    }

    private void releaseAdapter() {
        // Only local adapters have resources to release; store adapters are simply dropped.
        if (adapter instanceof LocalFilterAdapter) {
            ((LocalFilterAdapter) adapter).release();
        }
        adapter = null;
    }

    /** The filter at full strength; position 0 (the original) clears it. */
    private void showFiltered(Bitmap filtered, int position) {
        // Position 0 means the original, whatever bitmap came with it.
        filteredBitmap = position == 0 ? null : filtered;
        // Each pick restarts at full strength; if the slider was already at 100 its listener does
        // not fire, so showPreview is called below as well.
        activity.opacitySeekBar.setProgress(100);
        activity.titleText.setText("100");
        // The slider shows only while a filter is picked.
        activity.toolbarContainer.setVisibility(filteredBitmap == null ? View.GONE : View.VISIBLE);
        activity.secondaryIcon.setVisibility(View.VISIBLE);
        showPreview();
    }

    /** The image with the filter drawn over it at the slider's strength. */
    private void showPreview() {
        // With no filter the original is shown and there is nothing to commit.
        if (filteredBitmap == null) {
            previewBitmap = null;
            activity.mainImageTouchView.setImageBitmap(activity.originalBitmap);
            return;
        }
        // Each preview starts from a fresh copy of the original, so strengths never stack.
        previewBitmap = activity.originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        // Percent to alpha: 100 gives 255 and 50 gives round(127.5) = 128.
        paint.setAlpha(Math.round(activity.opacitySeekBar.getProgress() * 2.55f));
        // The filtered bitmap is stretched over the whole copy, so a result of another size still
        // covers the image.
        new Canvas(previewBitmap).drawBitmap(filteredBitmap, null,
                new android.graphics.Rect(0, 0, previewBitmap.getWidth(), previewBitmap.getHeight()), paint);
        activity.mainImageTouchView.setImageBitmap(previewBitmap);
    }

    private void applyLut(LutFilter lutFilter, int position) {
        // Position 0 or no LUT gives null; otherwise the LUT runs on the full-size original.
        showFiltered(position == 0 || lutFilter == null ? null : lutFilter.apply(activity.originalBitmap), position);
    }

    private void applyLayers(LayerDrawable layers, int position) {
        // The layers are drawn alone on a blank full-size bitmap, which showPreview then blends
        // over the original.
        Bitmap result = Bitmap.createBitmap(activity.originalBitmap.getWidth(), activity.originalBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        layers.setBounds(0, 0, result.getWidth(), result.getHeight());
        layers.draw(new Canvas(result));
        showFiltered(result, position);
    }

    /** Commit: the image takes the filter at the slider's strength. */
    public final void applyFilter() {
        // With nothing picked, or the original picked, the image stays as it was.
        if (previewBitmap != null) {
            activity.onBitmapLoaded(previewBitmap);
        }
        hidePanel();
    }

    /** Leaves the page: the image as it was committed, the slider hidden, back to the menu. */
    public final void hidePanel() {
        // The filter state is cleared so the next opening does not show a stale preview.
        filteredBitmap = null;
        previewBitmap = null;
        releaseAdapter();
        if (filterList != null) {
            // The list is emptied along with the released adapter.
            filterList.setAdapter(null);
        }
        if (selectedMask != null) {
            selectedMask.setVisibility(View.GONE);
        }
        activity.currentMode = 0;
        activity.viewPager.setCurrentItem(0);
        activity.toolbarContainer.setVisibility(View.GONE);
        activity.actionBarLayout.setVisibility(View.GONE);
        activity.primaryLabel.setText("");
        // The image view shows originalBitmap again, whether or not a filter was committed.
        activity.mainImageTouchView.setImageBitmap(activity.originalBitmap);
    }

    @Override
    public void onStatus(int position, String name) {
        // The list position is the native library's filter number; position 0 skips the native
        // call.
        showFiltered(position == 0 ? null : PhotoProcessing.applyFilter(activity.originalBitmap, position), position);
    }

    @Override
    public void onLayerApplied(LayerDrawable drawable, int position, String name) {
        // Applying and removing a layer both render the drawable as given.
        applyLayers(drawable, position);
    }

    @Override
    public void onLayerRemoved(LayerDrawable drawable, int position, String name) {
        applyLayers(drawable, position);
    }

    @Override
    public void onProcessorApplied(BitmapProcessor processor, int position, String name) {
        // The processor gets its own mutable copy of the original; position 0 skips it.
        showFiltered(position == 0 ? null : processor.process(activity.originalBitmap.copy(Bitmap.Config.ARGB_8888, true)), position);
    }

    @Override
    public void onLutApplied(LutFilter lutFilter, int position, String name) {
        // Every LUT callback renders through applyLut in the same way.
        applyLut(lutFilter, position);
    }

    @Override
    public void onLutRemoved(LutFilter lutFilter, int position, String name) {
        applyLut(lutFilter, position);
    }

    @Override
    public void onLutChanged(LutFilter lutFilter, int position, String name) {
        applyLut(lutFilter, position);
    }

    @Override
    public void onLutSaved(LutFilter lutFilter, int position, String name) {
        applyLut(lutFilter, position);
    }

    @Override
    public void onLutLoaded(LutFilter lutFilter, int position, String name) {
        applyLut(lutFilter, position);
    }

    @Override
    public void onLutFailed(LutFilter lutFilter, int position, String name) {
        applyLut(lutFilter, position);
    }

    @Override
    public void onLutReset(LutFilter lutFilter, int position, String name) {
        applyLut(lutFilter, position);
    }

    @Override
    public void onLutPreview(LutFilter lutFilter, int position, String name) {
        applyLut(lutFilter, position);
    }

    @Override
    public void onLutCleared(LutFilter lutFilter, int position, String name) {
        applyLut(lutFilter, position);
    }

    @Override
    public void onLutUpdated(LutFilter lutFilter, int position, String name) {
        applyLut(lutFilter, position);
    }

    @Override
    public void onLutDismissed(LutFilter lutFilter, int position, String name) {
        applyLut(lutFilter, position);
    }

    @Override
    public void onDone() {
    }
}
