/*
 * Enters curve editing when clicked. It hides the compare view and save button, marks the current
 * edit as a curve and shows the curve layout. On a later UI pass it seeds the curve view with a
 * three-point diagonal from bottom-left through the centre to top-right. A new CurveFilter is set
 * on the GPU image view and handed to the curve view along with that image view, so the curve view
 * holds what it needs to drive the filter.
 */
package com.bramerel.seniorEditor.lightandshadow;

import android.view.View;

import com.bramerel.seniorEditor.view.CurveView;
import com.bramerel.seniorEditor.view.GaussSeidelSolver.Point2;

final class CurveClickListener implements android.view.View.OnClickListener {
    final ColorCorrectionActivity activity;

    CurveClickListener( ColorCorrectionActivity colorcorrectionactivity )
    {
        activity = colorcorrectionactivity;
    }

    @Override
    public final void onClick( View view )
    {
        activity.compareView.setVisibility( 8 );
        activity.saveButton.setVisibility( 8 );
        activity.currentEdit.setFunction( com.bramerel.seniorEditor.lightandshadow.ColorCorrectionActivity.functionName.Curve );
        activity.showCurveLayout();
        activity.selectedKindText.setText( com.bramerel.seniorEditor.ResourceIds.StringRes.curve);
        // Posted to the view's queue, so curveBounds is read on a later pass of the UI thread
        // rather than inside this click.
        activity.curveView.post(new Runnable() {

            @Override
            public final void run()
            {
                CurveView curveview = activity.curveView;
                Point2 point2 = new Point2( curveview.curveBounds.left, curveview.curveBounds.bottom );
                Point2 point2_1 = new Point2( curveview.curveBounds.centerX(), curveview.curveBounds.centerY() );
                Point2 point2_2 = new Point2( curveview.curveBounds.right, curveview.curveBounds.top );
                // activePoints is pointed at the RGB list before the addPoint calls. The
                // bottom-left point goes in twice, ahead of the centre and top-right points. The
                // red, green and blue lists get the same three points through addSegment.
                curveview.activePoints = curveview.rgbPoints;
                curveview.addPoint( point2 );
                curveview.addPoint( point2 );
                curveview.addPoint( point2_1 );
                curveview.addPoint( point2_2 );
                CurveView.addSegment( curveview.redPoints, point2, point2_1, point2_2 );
                CurveView.addSegment( curveview.greenPoints, point2, point2_1, point2_2 );
                CurveView.addSegment( curveview.bluePoints, point2, point2_1, point2_2 );
                curveview.currentColor = -1;
                curveview.invalidate();
            }
        });
        CurveFilter curvefilter = new CurveFilter();
        activity.gpuImageView.setFilter( curvefilter );
        activity.curveView.setCurveFilter( curvefilter );
        activity.curveView.setGpuImageView( activity.gpuImageView );
    }

}
