/*
 * Switches the page to a chosen folder: it hides the folder list and drops any selection and the
 * selection toolbar. It then records the folder name in the static
 * ImageSelectionState.currentFolder and asks the activity to show the folder from the pager's
 * first page.
 */
package com.valsadex.funny.singleselector;

import com.valsadex.funny.R;
import com.valsadex.funny.singleselector.adapter.ProductionFolderAdapter;
import com.valsadex.funny.singleselector.entry.Folder;
import com.valsadex.funny.singleselector.ImageSelectionState;
import android.view.View;

final class ImageProductionActivity$9
        implements ProductionFolderAdapter.FolderSelectListener {
    final ImageProductionActivity activity;

    ImageProductionActivity$9(ImageProductionActivity paramImageProductionActivity) {
        this.activity = paramImageProductionActivity;
    }

    @Override
    public final void onFolderSelected(Folder paramFolder) {
        activity.folderList.setVisibility(View.GONE);
        // Pager and grid are made fully transparent rather than hidden, so they keep their layout.
        activity.pager.setAlpha(0.0F);
        activity.recyclerView.setAlpha(0.0F);
        activity.isOnFolderPage = true;
        activity.showingAll = false;
        activity.pendingLoad = false;
        // All three selection fields are reset before notifyDataSetChanged, so the redraw sees no
        // selection.
        activity.imageAdapter.selectMode = false;
        activity.imageAdapter.selectedPositions = null;
        activity.imageAdapter.clearSelection();
        activity.imageAdapter.notifyDataSetChanged();
        activity.deleteButton.setVisibility(View.GONE);
        activity.shareButton.setVisibility(View.GONE);
        activity.moreButton.setVisibility(View.GONE);
        activity.cancelButton.setVisibility(View.GONE);
        activity.titleLayout.setVisibility(View.VISIBLE);
        activity.updateTitle();
        // The label below is filled from this shared value, not from the folder directly.
        ImageSelectionState.currentFolder = paramFolder.name;
        activity.folderNameText.setText(ImageSelectionState.currentFolder);
        if (paramFolder.name.equals(activity.getResources().getString(R.string.my_favorite))) {
        }
        activity.pager.setCurrentItem(0);
        activity.showFolder(paramFolder);
    }
}
