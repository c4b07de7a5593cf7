package com.telvivo.photolib.FreePath.tools;

import com.telvivo.photolib.FreePath.model.CollageLayoutModel;

import java.util.ArrayList;
import java.util.List;

public final class LayoutFilter {

    /** The layouts with one cell per photo; one photo takes the two-cell layouts. */
    public static List<CollageLayoutModel> filter(List<CollageLayoutModel> models, int count) {
        List<CollageLayoutModel> result = new ArrayList<>();
        for (CollageLayoutModel model : models) {
            if (model.paths.size() == Math.max(count, 2)) {
                result.add(model);
            }
        }
        return result;
    }
}
