/*
 * Drives a RecyclerView list of filter groups for a filter shop screen, where each row shows a
 * thumbnail, three labels and a state set by showLocked, showDownloading or showApply. The
 * constructor takes the lists and counts from FilterShopData and restores per-position saved
 * states from the default SharedPreferences. onBindViewHolder combines those states, each group's
 * downloading and locked flags, several preference flags and TextChecks results on the package
 * name to pick the lock icon and row state, then installs the click handlers. Depending on the
 * same inputs, a click starts a download and reports it, requests an unlock, sends local
 * broadcasts or shows a rate dialog through AppRater. The host calls unlockFilter or
 * clearSelection to change states, and both end in a full rebind.
 */
package com.brinelin.imageeditlibrary.editimage.adapter.filter.store;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView.Adapter;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import com.base.common.check.AppRater;
import com.base.common.check.TextChecks;
import com.brinelin.editlibrary.RecyclingTransitionView;
import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.editimage.FilterShop.FilterGroup;
import com.brinelin.imageeditlibrary.editimage.FilterShop.FilterShopData;
import com.brinelin.imageeditlibrary.editimage.FilterShop.json.JsonFilterData;

import java.util.ArrayList;

public class FilterShopAdapter extends Adapter<ViewHolder> {
    /**
     * View type constants; getItemViewType reports TYPE_GROUP for every position, so each row is
     * built as a GroupViewHolder and later casts to that type hold.
     */
    private static int TYPE_BANNER = 0;
    private static int TYPE_GROUP = 1;
    /**
     * Optional callback; each call site checks it for null first, so without a listener a
     * thumbnail click still adds to selectedItems and shows the download state but reports
     * nothing.
     */
    public OnFilterShopListener listener;
    /**
     * Asset path handed to Typeface.createFromAsset in the constructor.
     */
    private String fontPath = "google_font/Roboto-Regular.ttf";
    /**
     * One image per adapter position, indexed directly by position in onBindViewHolder, so the
     * list can have at most 11 rows (positions 0 to 10).
     */
    private int[] thumbResIds = new int[]{R.drawable.filter_store_outside_r, R.drawable.filter_store_blackwhite, R.drawable.filter_store_life, R.drawable.filter_store_portrait_b, R.drawable.filter_store_portrait_beauty, R.drawable.filter_store_seaside_a, R.drawable.filter_store_foodie_a, R.drawable.filter_store_stillife_c, R.drawable.filter_store_architecture_m, R.drawable.filter_store_outside_v, R.drawable.filter_store_outside_season};
    /**
     * Parallel to thumbResIds: filled from preferences in the constructor and set to 1 by
     * unlockFilter; the first state pass in onBindViewHolder reads the entry for the bound
     * position.
     */
    private int[] unlockStates = new int[this.thumbResIds.length];
    /**
     * When false, binding and onViewAttachedToWindow never show the download state even for a
     * group whose downloading flag is set; thumbnail clicks still call showDownloading directly.
     */
    public boolean selectable = true;
    Context context;
    private final int headerCount;
    private ArrayList<FilterGroup> filterItems;
    /**
     * Final and read once from FilterShopData; getItemCount returns it whatever happens to
     * filterItems later, and filterItems must keep at least this many entries for get(position) to
     * succeed.
     */
    private final int itemCount;
    /**
     * Groups whose download was started by a thumbnail click; unlockFilter removes one,
     * clearSelection removes all, and onViewAttachedToWindow does nothing while it is empty.
     */
    ArrayList<FilterGroup> selectedItems;
    /**
     * Loaded once in the constructor and shared by the labels of every GroupViewHolder.
     */
    private Typeface typeface;
    private ArrayList<JsonFilterData> jsonFilters;
    private FilterShopData shopData;

    /**
     * onFilterSelected fires when a thumbnail click starts a download; onUnlockRequested fires
     * with the group's filterId from apply-button clicks and clicks on a locked group's thumbnail.
     */
    public interface OnFilterShopListener {
        void onFilterSelected(FilterGroup filterGroup);

        void onUnlockRequested(String filterId);
    }

    final class BannerViewHolder extends ViewHolder {
        ImageView bannerImage;
        TextView groupClassLabel;

        public BannerViewHolder(View v) {
            super(v);
            this.bannerImage = (ImageView) v.findViewById(R.id.banner);
            this.groupClassLabel = (TextView) v.findViewById(R.id.group_class);
        }
    }

    /**
     * Inner, non-static class so its constructor can read the adapter's typeface, which the
     * adapter loads in its own constructor before RecyclerView can request any holder.
     */
    final class GroupViewHolder extends ViewHolder {
        public ImageView applyButton;
        public TextView classLabel;
        public RecyclingTransitionView downloadView;
        public ImageView lockIcon;
        public TextView nameLabel;
        public ImageView newBadge;
        public TextView sizeLabel;
        public ImageView thumbnail;

        public GroupViewHolder(View v) {
            super(v);
            this.thumbnail = (ImageView) v.findViewById(R.id.background);
            this.classLabel = (TextView) v.findViewById(R.id.tv_filter_group_class);
            this.nameLabel = (TextView) v.findViewById(R.id.tv_filter_group_name);
            this.sizeLabel = (TextView) v.findViewById(R.id.tv_filter_group_size);
            // downloadView, lockIcon and applyButton are the three views toggled together by
            // showLocked, showDownloading and showApply.
            this.downloadView = (RecyclingTransitionView) v.findViewById(R.id.download);
            this.lockIcon = (ImageView) v.findViewById(R.id.free);
            this.applyButton = (ImageView) v.findViewById(R.id.apply);
            this.newBadge = (ImageView) v.findViewById(R.id.filter_new);
            // All three labels share the adapter's single Typeface, so no font is loaded per row.
            this.classLabel.setTypeface(FilterShopAdapter.this.typeface);
            this.nameLabel.setTypeface(FilterShopAdapter.this.typeface);
            this.sizeLabel.setTypeface(FilterShopAdapter.this.typeface);
        }
    }

    /**
     * The list fields are assigned the same ArrayList objects FilterShopData holds, so flags set
     * here and in later methods change the groups seen through data as well.
     * Typeface.createFromAsset throws a RuntimeException if the asset at fontPath cannot be found.
     */
    public FilterShopAdapter(Context context, FilterShopData data) {
        this.context = context;
        this.typeface = Typeface.createFromAsset(context.getAssets(), this.fontPath);
        this.shopData = data;
        this.jsonFilters = data.jsonFilters;
        this.filterItems = data.filterItems;
        this.headerCount = data.headerCount;
        this.itemCount = data.itemCount;
        // Starts empty; only thumbnail clicks that start a download add to it.
        this.selectedItems = new ArrayList<>();
        // Saved per-group state: 1 means the group has already been downloaded
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Each key fills the unlockStates slot with the same index, following the order of
        // thumbResIds; a missing key reads as 0.
        this.unlockStates[0] = sp.getInt("outside_r", 0);
        this.unlockStates[1] = sp.getInt("blackwhite", 0);
        this.unlockStates[2] = sp.getInt("life", 0);
        this.unlockStates[3] = sp.getInt("portrait_b", 0);
        this.unlockStates[4] = sp.getInt("portrait_m", 0);
        this.unlockStates[5] = sp.getInt("seaside_a", 0);
        this.unlockStates[6] = sp.getInt("foodie_a", 0);
        this.unlockStates[7] = sp.getInt("stilllife_c", 0);
        this.unlockStates[8] = sp.getInt("architecture_m", 0);
        this.unlockStates[9] = sp.getInt("outside_v", 0);
        this.unlockStates[10] = sp.getInt("season", 0);
        // Copies the saved states into the groups: for i from 0 to itemCount - 1, a stored 1 sets
        // locked on filterItems.get(i) before the first bind. itemCount above the 11 slots of
        // unlockStates makes this loop throw ArrayIndexOutOfBoundsException.
        for (int i = 0; i < this.itemCount; i++) {
            if (this.unlockStates[i] == 1) {
                this.filterItems.get(i).locked = true;
            }
        }
    }

    /**
     * The parameter named position carries the view type RecyclerView got from getItemViewType,
     * not an adapter position.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        if (position == TYPE_BANNER) {
            return new BannerViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_filter_shop_banner, viewGroup, false));
        }
        return new GroupViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_filter_shop_group, viewGroup, false));
    }

    /**
     * Sets images and labels, picks the lock icon, sets the row state in two passes, then installs
     * two click listeners. position is final and captured by both listeners, so a click acts on
     * the position this holder was bound to.
     */
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        int viewType = getItemViewType(position);
        if (viewType == TYPE_BANNER) {
            return;
        }
        if (viewType == TYPE_GROUP) {
            GroupViewHolder viewHolder = (GroupViewHolder) holder;
            // With a null or empty list the holder keeps whatever it showed from its previous
            // binding.
            if (this.filterItems == null || this.filterItems.size() == 0) {
                return;
            }
            final FilterGroup group = this.filterItems.get(position);
            // Stores the position as an Integer tag on the download view; nothing in this class
            // reads the tag back.
            viewHolder.downloadView.setTag(Integer.valueOf(position));
            viewHolder.thumbnail.setImageResource(this.thumbResIds[position]);
            viewHolder.classLabel.setText(group.className);
            viewHolder.nameLabel.setText(group.groupName);
            // sizeText is shown in parentheses, so "12 MB" is displayed as "(12 MB)".
            viewHolder.sizeLabel.setText("(" + group.sizeText + ")");
            // The "new" badge appears only on positions 0 to 2. setVisibility(View.GONE) is View.GONE and
            // setVisibility(View.VISIBLE) is View.VISIBLE.
            if (position >= 3 || TextChecks.isBlank(this.context.getPackageName()) || TextChecks.isUnset(this.context.getPackageName())) {
                // Both TextChecks calls here take the package name, so their results can differ
                // only between positions, not between calls.
                viewHolder.newBadge.setVisibility(View.GONE);
            } else {
                viewHolder.newBadge.setVisibility(View.VISIBLE);
            }
            // Lock icon chosen in order: either premium flag (is_remove_ad or is_prime_month) or
            // the per-row key unlock_filter_N, where N is position + 1 (position 0 reads
            // unlock_filter_1), gives selector_filter_store_free; otherwise the TextChecks results
            // pick the prime or free selector, or filter_store_free_to_use when isEmpty, isNone or
            // isDefault holds.
            if (PreferenceManager.getDefaultSharedPreferences(this.context).getBoolean("is_remove_ad", false) || PreferenceManager.getDefaultSharedPreferences(this.context).getBoolean("is_prime_month", false)) {
                viewHolder.lockIcon.setImageResource(R.drawable.selector_filter_store_free);
            } else if (PreferenceManager.getDefaultSharedPreferences(this.context).getBoolean("unlock_filter_" + (position + 1), false)) {
                viewHolder.lockIcon.setImageResource(R.drawable.selector_filter_store_free);
            } else if (!TextChecks.isEmpty(this.context.getPackageName()) && !TextChecks.isNone(this.context.getPackageName()) && !TextChecks.isDefault(this.context.getPackageName())) {
                if (TextChecks.isAlwaysTrue(this.context.getPackageName()) || TextChecks.isAlwaysValid(this.context.getPackageName()) || TextChecks.isUnset(this.context.getPackageName()) || TextChecks.isBlank(this.context.getPackageName()) || TextChecks.isHidden(this.context.getPackageName())) {
                    viewHolder.lockIcon.setImageResource(R.drawable.selector_filter_store_prime);
                } else if (TextChecks.isInvalid(this.context.getPackageName()) || TextChecks.isPending(this.context.getPackageName()) || TextChecks.isStale(this.context.getPackageName()) || TextChecks.isLocked(this.context.getPackageName())) {
                    viewHolder.lockIcon.setImageResource(R.drawable.selector_filter_store_free);
                }
            } else {
                viewHolder.lockIcon.setImageResource(R.drawable.filter_store_free_to_use);
            }
            // First state pass, driven by the saved unlockStates entry: a 1 leads to showApply
            // when one of the premium, per-row or TextChecks conditions in the chain holds, any
            // other value leads to showLocked.
            if (this.unlockStates[position] == 1) {
                if (PreferenceManager.getDefaultSharedPreferences(this.context).getBoolean("is_remove_ad", false) || PreferenceManager.getDefaultSharedPreferences(this.context).getBoolean("is_prime_month", false)) {
                    showApply(viewHolder);
                } else if (PreferenceManager.getDefaultSharedPreferences(this.context).getBoolean("unlock_filter_" + (position + 1), false)) {
                    showApply(viewHolder);
                } else if (TextChecks.isEmpty(this.context.getPackageName()) || TextChecks.isNone(this.context.getPackageName()) || TextChecks.isDefault(this.context.getPackageName())) {
                    showApply(viewHolder);
                } else if (TextChecks.isAlwaysTrue(this.context.getPackageName()) || TextChecks.isAlwaysValid(this.context.getPackageName()) || TextChecks.isUnset(this.context.getPackageName()) || TextChecks.isBlank(this.context.getPackageName()) || TextChecks.isHidden(this.context.getPackageName())) {
                    showApply(viewHolder);
                } else if (TextChecks.isInvalid(this.context.getPackageName()) || TextChecks.isPending(this.context.getPackageName()) || TextChecks.isStale(this.context.getPackageName()) || TextChecks.isLocked(this.context.getPackageName())) {
                    showApply(viewHolder);
                }
            } else {
                showLocked(viewHolder);
            }
            // Second state pass, run after the first so any show call here replaces the first
            // pass's result: a downloading group shows the animation only while selectable is
            // true, a locked group goes to showApply under the same conditions as above, and any
            // other group goes to showLocked.
            if (group.downloading && this.selectable) {
                showDownloading(viewHolder);
            } else if (group.locked) {
                if (PreferenceManager.getDefaultSharedPreferences(this.context).getBoolean("is_remove_ad", false) || PreferenceManager.getDefaultSharedPreferences(this.context).getBoolean("is_prime_month", false)) {
                    showApply(viewHolder);
                } else if (PreferenceManager.getDefaultSharedPreferences(this.context).getBoolean("unlock_filter_" + (position + 1), false)) {
                    showApply(viewHolder);
                } else if (TextChecks.isEmpty(this.context.getPackageName()) || TextChecks.isNone(this.context.getPackageName()) || TextChecks.isDefault(this.context.getPackageName())) {
                    showApply(viewHolder);
                } else if (TextChecks.isAlwaysTrue(this.context.getPackageName()) || TextChecks.isAlwaysValid(this.context.getPackageName()) || TextChecks.isUnset(this.context.getPackageName()) || TextChecks.isBlank(this.context.getPackageName()) || TextChecks.isHidden(this.context.getPackageName())) {
                    showApply(viewHolder);
                } else if (TextChecks.isInvalid(this.context.getPackageName()) || TextChecks.isPending(this.context.getPackageName()) || TextChecks.isStale(this.context.getPackageName()) || TextChecks.isLocked(this.context.getPackageName())) {
                    showApply(viewHolder);
                }
            } else {
                showLocked(viewHolder);
            }
            viewHolder.applyButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Branches are tried in order and the first that holds wins: main_filter_more,
                    // then the TextChecks test, then the premium flags, then the rate-dialog flag,
                    // then the fallback. A premium flag is therefore read only when the TextChecks
                    // test fails, and every branch except a shown dialog ends in
                    // onUnlockRequested.
                    if (PreferenceManager.getDefaultSharedPreferences(FilterShopAdapter.this.context).getBoolean("main_filter_more", false)) {
                        // One fixed local broadcast action per row 0 to 10; a position outside
                        // that range sends none, while the finish broadcast after the switch is
                        // sent for any position.
                        switch (position) {
                            case 0:
                                LocalBroadcastManager.getInstance(FilterShopAdapter.this.context).sendBroadcast(new Intent("click_filter_retro"));
                                break;
                            case 1:
                                LocalBroadcastManager.getInstance(FilterShopAdapter.this.context).sendBroadcast(new Intent("click_filter_classic"));
                                break;
                            case 2:
                                LocalBroadcastManager.getInstance(FilterShopAdapter.this.context).sendBroadcast(new Intent("click_filter_festive"));
                                break;
                            case 3:
                                LocalBroadcastManager.getInstance(FilterShopAdapter.this.context).sendBroadcast(new Intent("click_filter_blonde"));
                                break;
                            case 4:
                                LocalBroadcastManager.getInstance(FilterShopAdapter.this.context).sendBroadcast(new Intent("click_filter_mellow"));
                                break;
                            case 5:
                                LocalBroadcastManager.getInstance(FilterShopAdapter.this.context).sendBroadcast(new Intent("click_filter_seaside"));
                                break;
                            case 6:
                                LocalBroadcastManager.getInstance(FilterShopAdapter.this.context).sendBroadcast(new Intent("click_filter_foodie"));
                                break;
                            case 7:
                                LocalBroadcastManager.getInstance(FilterShopAdapter.this.context).sendBroadcast(new Intent("click_filter_chromatic"));
                                break;
                            case 8:
                                LocalBroadcastManager.getInstance(FilterShopAdapter.this.context).sendBroadcast(new Intent("click_filter_minimumism"));
                                break;
                            case 9:
                                LocalBroadcastManager.getInstance(FilterShopAdapter.this.context).sendBroadcast(new Intent("click_filter_vibrant"));
                                break;
                            case 10:
                                LocalBroadcastManager.getInstance(FilterShopAdapter.this.context).sendBroadcast(new Intent("click_filter_season"));
                                break;
                        }
                        LocalBroadcastManager.getInstance(FilterShopAdapter.this.context).sendBroadcast(new Intent("finish_filtershop_activity"));
                    } else if (!TextChecks.isEmpty(FilterShopAdapter.this.context.getPackageName()) && !TextChecks.isNone(FilterShopAdapter.this.context.getPackageName()) && !TextChecks.isDefault(FilterShopAdapter.this.context.getPackageName())) {
                        String.valueOf(position + 1);
                        if (FilterShopAdapter.this.listener != null) {
                            FilterShopAdapter.this.listener.onUnlockRequested(group.filterId);
                        }
                    } else if (PreferenceManager.getDefaultSharedPreferences(FilterShopAdapter.this.context).getBoolean("is_remove_ad", false) || PreferenceManager.getDefaultSharedPreferences(FilterShopAdapter.this.context).getBoolean("is_prime_month", false)) {
                        String.valueOf(position + 1);
                        if (FilterShopAdapter.this.listener != null) {
                            FilterShopAdapter.this.listener.onUnlockRequested(group.filterId);
                        }
                    } else if (PreferenceManager.getDefaultSharedPreferences(FilterShopAdapter.this.context).getBoolean("prime_is_need_to_show_rate_dialog", true)) {
                        // Every fifth click shows the rate dialog, if it was last shown more than ten minutes ago
                        AppRater.rateClickCount = AppRater.rateClickCount + 1;
                        // AppRater.rateClickCount is static, so clicks on both buttons of every
                        // row, and any other code using that field, advance the same count; only
                        // the click that brings it to exactly 5 checks the time.
                        if (AppRater.rateClickCount != 5) {
                            String.valueOf(position + 1);
                            if (FilterShopAdapter.this.listener != null) {
                                FilterShopAdapter.this.listener.onUnlockRequested(group.filterId);
                            }
                        } else {
                            long endTime = System.currentTimeMillis();
                            long showTime = PreferenceManager.getDefaultSharedPreferences(FilterShopAdapter.this.context).getLong("show_prime_rate_dialog_time", 0);
                            // Whole seconds by integer division: a gap of 600999 ms gives 600,
                            // which is not above 600, so at least 601000 ms must have passed. With
                            // no saved time the default 0 makes the gap the whole current epoch
                            // time, so the dialog shows.
                            if ((endTime - showTime) / 1000 > 600) {
                                AppRater.rateClickCount = 0;
                                AppRater.showRateDialog(FilterShopAdapter.this.context);
                                // Saves the flag and the showing time, so the next fifth click
                                // measures its 600-second window from now; the return skips
                                // onUnlockRequested for this click.
                                PreferenceManager.getDefaultSharedPreferences(FilterShopAdapter.this.context).edit().putBoolean("prime_other_show_mix_rate_dialog", true).apply();
                                PreferenceManager.getDefaultSharedPreferences(FilterShopAdapter.this.context).edit().putLong("show_prime_rate_dialog_time", System.currentTimeMillis()).apply();
                                return;
                            }
                            // Too soon for the dialog: the counter still resets, so the next check
                            // comes only after five more clicks, and this click proceeds to the
                            // unlock request.
                            AppRater.rateClickCount = 0;
                            String.valueOf(position + 1);
                            if (FilterShopAdapter.this.listener != null) {
                                FilterShopAdapter.this.listener.onUnlockRequested(group.filterId);
                            }
                        }
                    } else {
                        String.valueOf(position + 1);
                        if (FilterShopAdapter.this.listener != null) {
                            FilterShopAdapter.this.listener.onUnlockRequested(group.filterId);
                        }
                    }
                }
            });
            // Thumbnail clicks split on group.locked, which the constructor and unlockFilter set:
            // a locked group follows broadcast or unlock-request paths like the apply button,
            // while any other group may start a download, send show_prime_view or show the rate
            // dialog.
            viewHolder.thumbnail.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (group.locked) {
                        if (PreferenceManager.getDefaultSharedPreferences(FilterShopAdapter.this.context).getBoolean("main_filter_more", false)) {
                            // Same position-to-action table as the apply button, again followed by
                            // the finish broadcast.
                            switch (position) {
                                case 0:
                                    LocalBroadcastManager.getInstance(FilterShopAdapter.this.context).sendBroadcast(new Intent("click_filter_retro"));
                                    break;
                                case 1:
                                    LocalBroadcastManager.getInstance(FilterShopAdapter.this.context).sendBroadcast(new Intent("click_filter_classic"));
                                    break;
                                case 2:
                                    LocalBroadcastManager.getInstance(FilterShopAdapter.this.context).sendBroadcast(new Intent("click_filter_festive"));
                                    break;
                                case 3:
                                    LocalBroadcastManager.getInstance(FilterShopAdapter.this.context).sendBroadcast(new Intent("click_filter_blonde"));
                                    break;
                                case 4:
                                    LocalBroadcastManager.getInstance(FilterShopAdapter.this.context).sendBroadcast(new Intent("click_filter_mellow"));
                                    break;
                                case 5:
                                    LocalBroadcastManager.getInstance(FilterShopAdapter.this.context).sendBroadcast(new Intent("click_filter_seaside"));
                                    break;
                                case 6:
                                    LocalBroadcastManager.getInstance(FilterShopAdapter.this.context).sendBroadcast(new Intent("click_filter_foodie"));
                                    break;
                                case 7:
                                    LocalBroadcastManager.getInstance(FilterShopAdapter.this.context).sendBroadcast(new Intent("click_filter_chromatic"));
                                    break;
                                case 8:
                                    LocalBroadcastManager.getInstance(FilterShopAdapter.this.context).sendBroadcast(new Intent("click_filter_minimumism"));
                                    break;
                                case 9:
                                    LocalBroadcastManager.getInstance(FilterShopAdapter.this.context).sendBroadcast(new Intent("click_filter_vibrant"));
                                    break;
                                case 10:
                                    LocalBroadcastManager.getInstance(FilterShopAdapter.this.context).sendBroadcast(new Intent("click_filter_season"));
                                    break;
                            }
                            LocalBroadcastManager.getInstance(FilterShopAdapter.this.context).sendBroadcast(new Intent("finish_filtershop_activity"));
                        } else if (TextChecks.isEmpty(FilterShopAdapter.this.context.getPackageName()) || TextChecks.isNone(FilterShopAdapter.this.context.getPackageName()) || TextChecks.isDefault(FilterShopAdapter.this.context.getPackageName())) {
                            // For a locked group the premium flags and the rate dialog are reached
                            // only when isEmpty, isNone or isDefault holds; otherwise the click
                            // goes straight to onUnlockRequested.
                            if (PreferenceManager.getDefaultSharedPreferences(FilterShopAdapter.this.context).getBoolean("is_remove_ad", false) || PreferenceManager.getDefaultSharedPreferences(FilterShopAdapter.this.context).getBoolean("is_prime_month", false)) {
                                String.valueOf(position + 1);
                                if (FilterShopAdapter.this.listener != null) {
                                    FilterShopAdapter.this.listener.onUnlockRequested(group.filterId);
                                }
                            } else if (PreferenceManager.getDefaultSharedPreferences(FilterShopAdapter.this.context).getBoolean("prime_is_need_to_show_rate_dialog", true)) {
                                // Same five-click counter and 600-second rule as the apply
                                // button's rate path, including the return that skips the unlock
                                // request when the dialog shows.
                                AppRater.rateClickCount = AppRater.rateClickCount + 1;
                                if (AppRater.rateClickCount != 5) {
                                    String.valueOf(position + 1);
                                    if (FilterShopAdapter.this.listener != null) {
                                        FilterShopAdapter.this.listener.onUnlockRequested(group.filterId);
                                    }
                                } else {
                                    long endTime = System.currentTimeMillis();
                                    long showTime = PreferenceManager.getDefaultSharedPreferences(FilterShopAdapter.this.context).getLong("show_prime_rate_dialog_time", 0);
                                    if ((endTime - showTime) / 1000 > 600) {
                                        AppRater.rateClickCount = 0;
                                        AppRater.showRateDialog(FilterShopAdapter.this.context);
                                        PreferenceManager.getDefaultSharedPreferences(FilterShopAdapter.this.context).edit().putBoolean("prime_other_show_mix_rate_dialog", true).apply();
                                        PreferenceManager.getDefaultSharedPreferences(FilterShopAdapter.this.context).edit().putLong("show_prime_rate_dialog_time", System.currentTimeMillis()).apply();
                                        return;
                                    }
                                    AppRater.rateClickCount = 0;
                                    String.valueOf(position + 1);
                                    if (FilterShopAdapter.this.listener != null) {
                                        FilterShopAdapter.this.listener.onUnlockRequested(group.filterId);
                                    }
                                }
                            } else {
                                String.valueOf(position + 1);
                                if (FilterShopAdapter.this.listener != null) {
                                    FilterShopAdapter.this.listener.onUnlockRequested(group.filterId);
                                }
                            }
                        } else {
                            String.valueOf(position + 1);
                            if (FilterShopAdapter.this.listener != null) {
                                FilterShopAdapter.this.listener.onUnlockRequested(group.filterId);
                            }
                        }
                    } else if (!TextChecks.isAlwaysTrue(FilterShopAdapter.this.context.getPackageName()) && !TextChecks.isAlwaysValid(FilterShopAdapter.this.context.getPackageName()) && !TextChecks.isUnset(FilterShopAdapter.this.context.getPackageName()) && !TextChecks.isBlank(FilterShopAdapter.this.context.getPackageName()) && !TextChecks.isHidden(FilterShopAdapter.this.context.getPackageName()) && !TextChecks.isInvalid(FilterShopAdapter.this.context.getPackageName()) && !TextChecks.isPending(FilterShopAdapter.this.context.getPackageName()) && !TextChecks.isStale(FilterShopAdapter.this.context.getPackageName()) && !TextChecks.isLocked(FilterShopAdapter.this.context.getPackageName())) {
                        // Not downloaded yet: start the download unless the group still has to be unlocked
                        if (PreferenceManager.getDefaultSharedPreferences(FilterShopAdapter.this.context).getBoolean("is_remove_ad", false) || PreferenceManager.getDefaultSharedPreferences(FilterShopAdapter.this.context).getBoolean("is_prime_month", false)) {
                            // Entered only when none of the nine TextChecks calls holds. Starting
                            // a download means: add the group to selectedItems, show the
                            // animation, then call onFilterSelected. Within this class downloading
                            // is only ever cleared (by unlockFilter and clearSelection), so this
                            // guard, which stops a second add to selectedItems, sees true only
                            // when other code has set the flag.
                            if (!group.downloading) {
                                FilterShopAdapter.this.selectedItems.add(group);
                                showDownloading(viewHolder);
                                if (FilterShopAdapter.this.listener != null) {
                                    FilterShopAdapter.this.listener.onFilterSelected(group);
                                }
                            }
                        } else if (PreferenceManager.getDefaultSharedPreferences(FilterShopAdapter.this.context).getBoolean("unlock_filter_" + (position + 1), false)) {
                            // Per-row purchase key built from position + 1, so position 7 reads
                            // unlock_filter_8.
                            if (!group.downloading) {
                                FilterShopAdapter.this.selectedItems.add(group);
                                showDownloading(viewHolder);
                                if (FilterShopAdapter.this.listener != null) {
                                    FilterShopAdapter.this.listener.onFilterSelected(group);
                                }
                            }
                        } else if (!TextChecks.isEmpty(FilterShopAdapter.this.context.getPackageName()) && !TextChecks.isNone(FilterShopAdapter.this.context.getPackageName()) && !TextChecks.isDefault(FilterShopAdapter.this.context.getPackageName())) {
                            // No download and no change to the row here; the click only sends the
                            // show_prime_view broadcast to whatever receives it.
                            LocalBroadcastManager.getInstance(FilterShopAdapter.this.context).sendBroadcast(new Intent("show_prime_view"));
                        } else if (PreferenceManager.getDefaultSharedPreferences(FilterShopAdapter.this.context).getBoolean("prime_is_need_to_show_rate_dialog", true)) {
                            // The first time this path runs the rate dialog shows once, the
                            // first-show flag and the time are saved, and no download starts;
                            // later clicks use the five-click counter instead.
                            if (!PreferenceManager.getDefaultSharedPreferences(FilterShopAdapter.this.context).getBoolean("prime_first_show_mix_rate_dialog", false)) {
                                AppRater.showRateDialog(FilterShopAdapter.this.context);
                                PreferenceManager.getDefaultSharedPreferences(FilterShopAdapter.this.context).edit().putBoolean("prime_first_show_mix_rate_dialog", true).apply();
                                PreferenceManager.getDefaultSharedPreferences(FilterShopAdapter.this.context).edit().putLong("show_prime_rate_dialog_time", System.currentTimeMillis()).apply();
                            } else {
                                AppRater.rateClickCount = AppRater.rateClickCount + 1;
                                // Clicks other than the fifth, and a fifth click inside the
                                // 600-second window, start the download as usual; only a fifth
                                // click after the window shows the dialog and returns without
                                // downloading.
                                if (AppRater.rateClickCount != 5) {
                                    if (!group.downloading) {
                                        FilterShopAdapter.this.selectedItems.add(group);
                                        showDownloading(viewHolder);
                                        if (FilterShopAdapter.this.listener != null) {
                                            FilterShopAdapter.this.listener.onFilterSelected(group);
                                        }
                                    }
                                } else {
                                    long endTime = System.currentTimeMillis();
                                    long showTime = PreferenceManager.getDefaultSharedPreferences(FilterShopAdapter.this.context).getLong("show_prime_rate_dialog_time", 0);
                                    if ((endTime - showTime) / 1000 > 600) {
                                        AppRater.rateClickCount = 0;
                                        AppRater.showRateDialog(FilterShopAdapter.this.context);
                                        PreferenceManager.getDefaultSharedPreferences(FilterShopAdapter.this.context).edit().putBoolean("prime_other_show_mix_rate_dialog", true).apply();
                                        PreferenceManager.getDefaultSharedPreferences(FilterShopAdapter.this.context).edit().putLong("show_prime_rate_dialog_time", System.currentTimeMillis()).apply();
                                        return;
                                    }
                                    AppRater.rateClickCount = 0;
                                    if (!group.downloading) {
                                        FilterShopAdapter.this.selectedItems.add(group);
                                        showDownloading(viewHolder);
                                        if (FilterShopAdapter.this.listener != null) {
                                            FilterShopAdapter.this.listener.onFilterSelected(group);
                                        }
                                    }
                                }
                            }
                        } else {
                            if (!group.downloading) {
                                FilterShopAdapter.this.selectedItems.add(group);
                                showDownloading(viewHolder);
                                if (FilterShopAdapter.this.listener != null) {
                                    FilterShopAdapter.this.listener.onFilterSelected(group);
                                }
                            }
                        }
                    } else if (PreferenceManager.getDefaultSharedPreferences(FilterShopAdapter.this.context).getBoolean("is_remove_ad", false) || PreferenceManager.getDefaultSharedPreferences(FilterShopAdapter.this.context).getBoolean("is_prime_month", false)) {
                        // Reached when at least one of the nine TextChecks calls holds: premium
                        // flags start the download first, then isInvalid, isPending, isStale or
                        // isLocked, and anything else sends show_prime_view.
                        if (!group.downloading) {
                            FilterShopAdapter.this.selectedItems.add(group);
                            showDownloading(viewHolder);
                            if (FilterShopAdapter.this.listener != null) {
                                FilterShopAdapter.this.listener.onFilterSelected(group);
                            }
                        }
                    } else if (TextChecks.isInvalid(FilterShopAdapter.this.context.getPackageName()) || TextChecks.isPending(FilterShopAdapter.this.context.getPackageName()) || TextChecks.isStale(FilterShopAdapter.this.context.getPackageName()) || TextChecks.isLocked(FilterShopAdapter.this.context.getPackageName())) {
                        if (!group.downloading) {
                            FilterShopAdapter.this.selectedItems.add(group);
                            showDownloading(viewHolder);
                            if (FilterShopAdapter.this.listener != null) {
                                FilterShopAdapter.this.listener.onFilterSelected(group);
                            }
                        }
                    } else {
                        LocalBroadcastManager.getInstance(FilterShopAdapter.this.context).sendBroadcast(new Intent("show_prime_view"));
                    }
                }
            });
            return;
        }
    }

    /**
     * Runs showDownloading again when a row comes onto the screen whose group is still downloading
     * while selectable is true; nothing happens while selectedItems is empty.
     */
    @Override
    public void onViewAttachedToWindow(ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        if (this.selectedItems.size() != 0) {
            FilterGroup item = this.filterItems.get(holder.getAdapterPosition());
            if (item != null) {
                // The cast holds because every row is created as a GroupViewHolder.
                GroupViewHolder viewHolder = (GroupViewHolder) holder;
                if (viewHolder != null && item.downloading && this.selectable) {
                    showDownloading(viewHolder);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return this.itemCount;
    }

    /**
     * Every position is reported as a group row.
     */
    @Override
    public int getItemViewType(int position) {
        return TYPE_GROUP;
    }

    /**
     * Lock-icon state: the download view's animation is cleared before hiding it because a
     * recycled holder may still be running one from a row it showed before.
     */
    private static void showLocked(GroupViewHolder holder) {
        holder.lockIcon.setVisibility(View.VISIBLE);
        holder.downloadView.clearAnimations();
        holder.applyButton.setVisibility(View.GONE);
        holder.downloadView.setVisibility(View.GONE);
    }

    /**
     * Download state: hides the lock icon and apply button, shows the download view and starts its
     * animation; static, so it touches only the holder's views and no adapter state.
     */
    static void showDownloading(GroupViewHolder holder) {
        holder.lockIcon.setVisibility(View.GONE);
        holder.downloadView.setVisibility(View.VISIBLE);
        holder.downloadView.startAnimations();
        holder.applyButton.setVisibility(View.GONE);
    }

    /**
     * Apply state: the reverse of showLocked for the lock icon and apply button, with the download
     * view stopped and hidden.
     */
    private static void showApply(GroupViewHolder holder) {
        holder.lockIcon.setVisibility(View.GONE);
        holder.downloadView.clearAnimations();
        holder.downloadView.setVisibility(View.GONE);
        holder.applyButton.setVisibility(View.VISIBLE);
    }

    /**
     * Marks the first group whose filterId equals str as done: downloading false, locked true,
     * unlockStates set to 1 and removed from selectedItems, then rebinds every row even when
     * nothing matched. Only memory changes; the preference keys read in the constructor are not
     * written here, so a new adapter starts from the saved values. str must be non-null when the
     * list is non-empty, since str.equals is called on it.
     */
    public final void unlockFilter(String str) {
        for (int i = 0; i < this.filterItems.size(); i++) {
            FilterGroup group = this.filterItems.get(i);
            // Null slots are skipped; the loop index doubles as the unlockStates index, so
            // filterItems must keep the same order as thumbResIds.
            if (group != null && str.equals(group.filterId)) {
                group.downloading = false;
                group.locked = true;
                this.unlockStates[i] = 1;
                this.selectedItems.remove(group);
                break;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Cancels every pending download state in memory: empties selectedItems and clears downloading
     * on each group, then the full rebind lets the second state pass choose apply or locked again,
     * and both of those stop the animation.
     */
    public final void clearSelection() {
        this.selectedItems.clear();
        for (FilterGroup fg : this.filterItems) {
            fg.downloading = false;
        }
        notifyDataSetChanged();
    }
}
