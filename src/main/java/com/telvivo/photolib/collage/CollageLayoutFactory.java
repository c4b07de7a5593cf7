package com.telvivo.photolib.collage;

import com.telvivo.photolib.puzzle.PuzzleLayout;
import com.telvivo.photolib.puzzle.layout.LayoutTemplates;

import java.util.List;

/**
 * The grid template at a position of the list for a photo count; one photo uses the two-cell
 * templates, as the template list does.
 */
public final class CollageLayoutFactory {

    public static PuzzleLayout create(int count, int position) {
        List<PuzzleLayout> layouts = LayoutTemplates.getLayouts(Math.max(count, 2));
        return layouts.get(Math.min(position, layouts.size() - 1));
    }
}
