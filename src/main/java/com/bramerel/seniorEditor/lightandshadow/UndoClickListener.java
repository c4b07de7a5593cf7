/*
 * Pops the top EditRecord from redoStack, appends it to editHistory, and applies it with a new
 * ApplyRecordTask after cancelling and dropping any earlier renderTask.
 */
package com.bramerel.seniorEditor.lightandshadow;

import android.view.View;

import com.history.EditRecord;

final class UndoClickListener implements android.view.View.OnClickListener {
    final ColorCorrectionActivity activity;

    UndoClickListener( ColorCorrectionActivity colorcorrectionactivity )
    {
        activity = colorcorrectionactivity;
    }

    @Override
    public final void onClick( View view )
    {
        // pop fails on an empty redoStack, so this click needs at least one entry there.
        EditRecord record = (EditRecord)activity.redoStack.pop();
        activity.editHistory.add( record );
        if( activity.renderTask != null )
        {
            activity.renderTask.cancel( true );
            activity.renderTask = null;
        }
        activity.renderTask = activity.new ApplyRecordTask();
        activity.renderTask.execute(new EditRecord[] {
            record
        });
    }
}
