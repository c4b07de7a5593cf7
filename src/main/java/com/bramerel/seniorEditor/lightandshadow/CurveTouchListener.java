/*
 * Toggles the curve overlay's visibility from raw touch events on the view it is attached to.
 */
package com.bramerel.seniorEditor.lightandshadow;

import android.view.MotionEvent;
import android.view.View;

final class CurveTouchListener implements android.view.View.OnTouchListener {
    final ColorCorrectionActivity activity;

    CurveTouchListener( ColorCorrectionActivity colorcorrectionactivity )
    {
        activity = colorcorrectionactivity;
    }

    // hides the curve overlay while the view is pressed
    @Override
    public final boolean onTouch( View view, MotionEvent motionevent )
    {
        // ACTION_DOWN (0) makes the curve INVISIBLE, and ACTION_UP (1) breaks out to set it
        // VISIBLE; any other action leaves it as it is. Returning true consumes the whole gesture.
        switch( motionevent.getAction() )
        {
        default:
            return true;

        case 0:
            activity.curveView.setVisibility( 4 );
            return true;

        case 1:
            break;
        }
        activity.curveView.setVisibility( 0 );
        return true;
    }
}
