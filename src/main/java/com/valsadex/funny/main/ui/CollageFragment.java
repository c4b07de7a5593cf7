/*
 * Inflates the collage bar and gives each of its seven buttons a listener that selects only that
 * button and passes its grid to the hosting FunnyCameraActivity.
 */
package com.valsadex.funny.main.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valsadex.funny.R;

/** The collage bar (fragment_collage): a grid, columns x rows, for the next shots; 1x1 is one photo. */
public class CollageFragment extends Fragment {
    /**
     * BUTTONS and GRIDS are parallel: GRIDS[i] is {columns, rows} for BUTTONS[i], so the two
     * orders must stay matched.
     */
    static final int[] BUTTONS = {R.id.ib_ratio_1x1, R.id.ib_collage_1x2, R.id.ib_collage_2x1, R.id.ib_collage_2x2,
            R.id.ib_collage_1x3, R.id.ib_collage_3x1, R.id.ib_collage_3x3};
    static final int[][] GRIDS = {{1, 1}, {1, 2}, {2, 1}, {2, 2}, {1, 3}, {3, 1}, {3, 3}};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View bar = inflater.inflate(R.layout.fragment_collage, container, false);
        for (int i = 0; i < BUTTONS.length; i++) {
            int[] grid = GRIDS[i];
            // Each listener captures its own grid array; the cast needs the fragment to be hosted
            // by FunnyCameraActivity.
            bar.findViewById(BUTTONS[i]).setOnClickListener(button -> {
                for (int id : BUTTONS) bar.findViewById(id).setSelected(id == button.getId());
                ((FunnyCameraActivity) getActivity()).setCollageGrid(grid[0], grid[1]);
            });
        }
        // Only the look starts on the first button; no grid is sent until a click.
        bar.findViewById(R.id.ib_ratio_1x1).setSelected(true);
        return bar;
    }
}
