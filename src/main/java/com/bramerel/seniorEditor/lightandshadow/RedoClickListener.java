/*
 * Moves the newest editHistory entry onto redoStack, then starts a new RestoreHistoryTask after
 * cancelling and dropping any earlier applyTask.
 */
package com.bramerel.seniorEditor.lightandshadow;

import android.view.View;

final class RedoClickListener implements android.view.View.OnClickListener {
    final ColorCorrectionActivity activity;

    RedoClickListener( ColorCorrectionActivity colorcorrectionactivity )
    {
        activity = colorcorrectionactivity;
    }

    @Override
    public final void onClick( View view )
    {
        // remove(size() - 1) throws on an empty editHistory, so this click needs at least one
        // entry.
        activity.redoStack.push( activity.editHistory.remove( activity.editHistory.size() - 1 ));
        if( activity.applyTask != null )
        {
            activity.applyTask.cancel( true );
            activity.applyTask = null;
        }
        activity.applyTask = activity.new RestoreHistoryTask();
        activity.applyTask.execute( new Void[0] );
    }
}
