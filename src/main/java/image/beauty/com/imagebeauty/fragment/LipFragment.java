/*
 * Lipstick tool: a horizontal RecyclerView of LipAdapter swatches, with painting done by the brush
 * that HairFragment.openPaint sets up in mode 2. initData resets the selection to the first shade
 * and opens the brush in that shade. exitEdit closes the brush through HairFragment.closePaint.
 */
package image.beauty.com.imagebeauty.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import image.beauty.com.imagebeauty.BeautyActivity;
import image.beauty.com.imagebeauty.R;
import image.beauty.com.imagebeauty.adapter.LipAdapter;
import image.beauty.com.imagebeauty.utils.LipColors;

/** Lipstick (mode 2): the brush of hair colour, with the LipColors shades. */
public class LipFragment extends BaseFragment {
    public BeautyActivity activity;
    public RecyclerView recyclerView;
    public LipAdapter lipAdapter;

    public static LipFragment newInstance() {
        return new LipFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_beauty_lip, container, false);
        recyclerView = root.findViewById(R.id.rv_lip);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        lipAdapter = new LipAdapter(this);
        recyclerView.setAdapter(lipAdapter);
        return root;
    }

    public void initData() {
        // The adapter exists only once onCreateView has run. When it does, the first swatch is
        // marked selected and all items are re-bound so their alpha matches.
        if (lipAdapter != null) {
            lipAdapter.selectedIndex = 0;
            lipAdapter.notifyDataSetChanged();
        }
        HairFragment.openPaint(activity, 2, Color.parseColor(LipColors.colors[0]));
        // Unlike the hair tool, the lip brush has path drawing switched on after it opens.
        activity.hairLipView.setCanDrawPath(true);
    }

    public void exitEdit() {
        HairFragment.closePaint(activity);
    }
}
