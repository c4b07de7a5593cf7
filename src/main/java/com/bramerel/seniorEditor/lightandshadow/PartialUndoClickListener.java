/*
 * Undoes one step of partial painting. It swaps bitmaps between the paint view's undo and redo
 * stacks, rebuilds the drawing canvas, and refreshes the undo and redo button states.
 */
package com.bramerel.seniorEditor.lightandshadow;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.bramerel.seniorEditor.view.PartialPaintView;

final class PartialUndoClickListener implements android.view.View.OnClickListener {
    final ColorCorrectionActivity activity;

    PartialUndoClickListener( ColorCorrectionActivity colorcorrectionactivity )
    {
        activity = colorcorrectionactivity;
    }

    @Override
    public final void onClick( View view )
    {
        PartialPaintView partialpaintview;
        partialpaintview = activity.partialPaintView;
        // i is the index of the newest undo snapshot; with an empty stack it is -1 and the click
        // is ignored.
        int i = -1 + partialpaintview.undoStack.size();
        if( i < 0)
            return;
        // The current bitmap is copied onto the redo stack before it is replaced, so a later redo
        // can restore it.
        partialpaintview.redoStack.add(partialpaintview.paintBitmap.copy(Bitmap.Config.ARGB_8888, true));
        // A mutable ARGB_8888 copy is taken, and paintCanvas is rebuilt because the old canvas
        // still targets the previous bitmap.
        partialpaintview.paintBitmap = partialpaintview.undoStack.get( i ).copy(Bitmap.Config.ARGB_8888, true);
        partialpaintview.paintCanvas = new Canvas( partialpaintview.paintBitmap );
        partialpaintview.undoStack.remove( i );
        // With 2 snapshots, one click leaves 1, so undo stays enabled in white. At 0 it is
        // disabled and turned grey (76, 76, 76). Redo is enabled either way.
        if( partialpaintview.undoStack.size() > 0)
        {
            partialpaintview.undoButton.setEnabled( true );
            partialpaintview.undoText.setTextColor( Color.rgb( 255, 255, 255 ));
        } else
        {
            partialpaintview.undoButton.setEnabled( false );
            partialpaintview.undoText.setTextColor( Color.rgb( 76, 76, 76 ));
        }
        partialpaintview.redoButton.setEnabled( true );
        partialpaintview.redoText.setTextColor( Color.rgb( 255, 255, 255 ));
        partialpaintview.invalidate();
    }
}
