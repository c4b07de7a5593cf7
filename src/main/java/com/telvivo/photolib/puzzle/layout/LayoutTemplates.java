package com.telvivo.photolib.puzzle.layout;

import com.telvivo.photolib.puzzle.PuzzleLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The grid templates for 2 to 9 photos: columns, rows, a large cell beside or above a strip of
 * the others, and a balanced grid.
 */
public final class LayoutTemplates {

    public static List<PuzzleLayout> getLayouts(int count) {
        List<PuzzleLayout> layouts = new ArrayList<>();
        if (count < 2) {
            return layouts;
        }
        layouts.add(new PuzzleLayout(strip(count, 0, 0, 1, 1, true)));
        layouts.add(new PuzzleLayout(strip(count, 0, 0, 1, 1, false)));
        layouts.add(withLarge(count, true));
        layouts.add(withLarge(count, false));
        if (count > 3) {
            layouts.add(grid(count));
        }
        return layouts;
    }

    /** count cells side by side (columns) or one above the other (rows) inside the given box. */
    private static float[][] strip(int count, float left, float top, float right, float bottom, boolean columns) {
        float[][] cells = new float[count][];
        for (int i = 0; i < count; i++) {
            if (columns) {
                float w = (right - left) / count;
                cells[i] = new float[]{left + i * w, top, i == count - 1 ? right : left + (i + 1) * w, bottom};
            } else {
                float h = (bottom - top) / count;
                cells[i] = new float[]{left, top + i * h, right, i == count - 1 ? bottom : top + (i + 1) * h};
            }
        }
        return cells;
    }

    /** A large cell on the left (or on top) and the other photos in a strip beside it. */
    private static PuzzleLayout withLarge(int count, boolean left) {
        float[][] cells = new float[count][];
        // With two photos, a half would repeat the columns or rows: the large cell takes two thirds.
        float split = count == 2 ? 2F / 3 : 0.5F;
        cells[0] = left ? new float[]{0, 0, split, 1} : new float[]{0, 0, 1, split};
        float[][] rest = left ? strip(count - 1, split, 0, 1, 1, false) : strip(count - 1, 0, split, 1, 1, true);
        System.arraycopy(rest, 0, cells, 1, count - 1);
        return new PuzzleLayout(cells);
    }

    /** Rows of about sqrt(count) cells; the first rows take the extra cells. */
    private static PuzzleLayout grid(int count) {
        int rows = (int) Math.round(Math.sqrt(count));
        float[][] cells = new float[count][];
        int index = 0;
        for (int r = 0; r < rows; r++) {
            int inRow = count / rows + (r < count % rows ? 1 : 0);
            float top = (float) r / rows;
            float bottom = r == rows - 1 ? 1 : (float) (r + 1) / rows;
            for (float[] cell : strip(inRow, 0, top, 1, bottom, true)) {
                cells[index++] = cell;
            }
        }
        return new PuzzleLayout(cells);
    }
}
