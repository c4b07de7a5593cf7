/*
 * Forwards seek bar values to the partial paint view's progress only when flag is true. Calls with
 * flag false and the no-argument callback do nothing.
 */
package com.bramerel.seniorEditor.lightandshadow;

import com.jaygoo.widget.a;

final class PartialSeekListener implements a {
    final ColorCorrectionActivity activity;

    PartialSeekListener( ColorCorrectionActivity colorcorrectionactivity )
    {
        activity = colorcorrectionactivity;
    }

    @Override
    public final void a( float f, boolean flag )
    {
        if( flag )
        {
            activity.partialPaintView.setProgress( f );
            return;
        } else
        {
            return;
        }
    }

    @Override
    public final void a()
    {
    }
}
