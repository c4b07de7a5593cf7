package com.telvivo.photolib.collage.fragment;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.telvivo.photolib.collage.PuzzleActivity;

/**
 * A tool page of the collage: activity and editActivity are its host, set when it is attached.
 */
public class BaseEditFragment extends Fragment {
    public PuzzleActivity activity;
    public PuzzleActivity editActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (PuzzleActivity) context;
        editActivity = activity;
    }
}
