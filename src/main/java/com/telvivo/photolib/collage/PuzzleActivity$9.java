/*
 * Handles a tap on a grid layout thumbnail by switching the activity to grid editing. It resets
 * editMode to 0, shows the grid view and hides both free views, builds a layout from the tapped
 * layout's type and position through CollageLayoutFactory, applies it, passes the existing pieces
 * to addPiece again and clears ExifHelper.needRefresh. Any exception ends the handler without
 * further steps.
 */
package com.telvivo.photolib.collage;

import android.view.View;

import com.base.common.check.ExifHelper;
import com.telvivo.photolib.puzzle.PuzzleLayout;
import com.telvivo.photolib.puzzle.PuzzleView;

final class PuzzleActivity$9 implements PuzzleAdapter.OnItemClickListener {

    final PuzzleActivity activity;

    PuzzleActivity$9(PuzzleActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(PuzzleLayout puzzleLayout, int position) {
        try {
            if (activity.editMode != 0) {
                activity.editMode = 0;
            }
            activity.puzzleView.setVisibility(View.VISIBLE);
            activity.freePuzzleView.setVisibility(View.GONE);
            activity.freePathView.setVisibility(View.GONE);
            // The new layout is chosen by the tapped item's type together with its adapter
            // position, not by the passed layout object itself.
            activity.puzzleLayout = CollageLayoutFactory.createLayout(puzzleLayout.getType(), position);
            activity.puzzleView.setPuzzleLayout(activity.puzzleLayout);
            PuzzleView puzzleView = activity.puzzleView;
            // Each piece already held by the view is given to addPiece again after the layout
            // change.
            if (puzzleView.pieces != null && puzzleView.pieces.size() > 0) {
                for (int i = 0; i < puzzleView.pieces.size(); i++) {
                    puzzleView.addPiece(puzzleView.pieces.get(i));
                }
            }
            ExifHelper.needRefresh = false;
            return;
        } catch (Exception e) {
            return;
        }
    }
}
