package com.brinelin;

import android.graphics.RectF;

import com.bramerel.seniorEditor.lightandshadow.ColorCorrectionActivity;
import com.bramerel.seniorEditor.view.GaussSeidelSolver.Point2;
import com.bramerel.seniorEditor.view.HSLView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One confirmed edit of the pro editor: its tool, the slider values (A, B, C), the HSL values per
 * range, the curve points (A..D: RGB, red, green, blue) with the curve bounds (E), or the file
 * that holds a painted tool's result.
 */
public class EditRecord {
    public ColorCorrectionActivity.functionName type;
    public float valueA, valueB, valueC;
    public HashMap<HSLView.colorRange, float[]> hslMap;
    public String partialPath, repairPath, stampPath, hdrPath, optimizedPath;
    public ArrayList<Point2> curveA, curveB, curveC, curveD;
    public RectF curveE;

    public EditRecord() {
    }

    public EditRecord(ColorCorrectionActivity.functionName type) {
        this.type = type;
    }
}
