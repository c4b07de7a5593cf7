/*
 * Holds a grid template's cells in the order given and lays them all out for one view size. Cell
 * index i is the ith array passed to the constructor, and each array needs at least four values.
 */
package com.telvivo.photolib.puzzle;

import com.telvivo.photolib.puzzle.model.PieceGeometry;

import java.util.ArrayList;
import java.util.List;

/**
 * A grid template: its cells, each given as fractions {left, top, right, bottom} of the layout.
 */
public class PuzzleLayout {
    private final List<PieceGeometry> areas = new ArrayList<>();

    public PuzzleLayout(float[]... cells) {
        for (float[] cell : cells) {
            areas.add(new PieceGeometry(cell[0], cell[1], cell[2], cell[3]));
        }
    }

    public final PieceGeometry getArea(int index) {
        return areas.get(index);
    }

    public final int getAreaCount() {
        return areas.size();
    }

    /**
     * Until this runs, every cell's pixel bounds are empty.
     */
    public final void layout(int width, int height, float outerMargin, float lineWidth) {
        for (PieceGeometry area : areas) {
            area.layout(width, height, outerMargin, lineWidth);
        }
    }
}
