/*
 * Shows FilterShopActivity's prime banner while the filter list scrolls toward its start and hides
 * it otherwise, only when the activity's package-name checks pass; users with is_remove_ad or
 * is_prime_month keep it hidden.
 */
package com.brinelin.imageeditlibrary.editimage.FilterShop;

import android.preference.PreferenceManager;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.base.common.check.TextChecks;

final class PrimeScrollListener extends RecyclerView.OnScrollListener {
    private final FilterShopActivity filterActivity;

    PrimeScrollListener(FilterShopActivity filterShopActivity) {
        this.filterActivity = filterShopActivity;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int state) {
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // Negative dy means the list moved toward its start; a dy of 0, which RecyclerView reports
        // after a layout pass, falls to the hiding branch.
        if (dy < 0) {
            if (TextChecks.isNone(this.filterActivity.getPackageName()) || TextChecks.isEmpty(this.filterActivity.getPackageName())) {
                if (!PreferenceManager.getDefaultSharedPreferences(this.filterActivity).getBoolean("is_remove_ad", false) && !PreferenceManager.getDefaultSharedPreferences(this.filterActivity).getBoolean("is_prime_month", false)) {
                    // No null check in this branch: it relies on primeBanner having been assigned
                    // under the same package-name checks in onCreate.
                    this.filterActivity.primeBanner.setVisibility(View.VISIBLE);
                } else {
                    this.filterActivity.primeBanner.setVisibility(View.GONE);
                }
            }
        } else if ((TextChecks.isNone(this.filterActivity.getPackageName()) || TextChecks.isEmpty(this.filterActivity.getPackageName())) && this.filterActivity.primeBanner != null) {
            this.filterActivity.primeBanner.setVisibility(View.GONE);
        }
    }
}
