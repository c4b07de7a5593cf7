/*
 * Base for one-slider tools: the page is a 0-100 SeekBar, and this class is its listener.
 * Subclasses set the starting value with startSeekBar in their initData and react in
 * onProgressChanged. The view must be created and activity set before either is used.
 */
package image.beauty.com.imagebeauty.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.annotation.Nullable;

import image.beauty.com.imagebeauty.BeautyActivity;
import image.beauty.com.imagebeauty.R;

/** A tool page that is one strength slider, 0 to 100. */
public abstract class SeekBarFragment extends BaseFragment implements SeekBar.OnSeekBarChangeListener {
    public BeautyActivity activity;
    public SeekBar seekBar;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_beauty_seekbar, container, false);
        seekBar = root.findViewById(R.id.beauty_seekbar);
        seekBar.setMax(100);
        return root;
    }

    /** Starts the tool at the given strength; the slider then drives it. */
    void startSeekBar(int progress) {
        // The listener is detached while the value is set, so the starting value does not call
        // onProgressChanged. For example, the colour tools start at 0 with no result drawn until
        // the user moves the slider.
        seekBar.setOnSeekBarChangeListener(null);
        seekBar.setProgress(progress);
        seekBar.setOnSeekBarChangeListener(this);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
