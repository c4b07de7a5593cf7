/*
 * The text tool page: typing updates the activity's shared text sticker view over the image, a
 * colour pick recolours it, and commit draws the text onto a copy of the original bitmap off the
 * main thread. onShow resets the sticker view and the input each time the page opens. applyText
 * hides the keyboard, then either closes the tool when there is no text or runs a BaseBitmapTask,
 * whose result goes to the activity's onBitmapLoaded before hidePanel returns to the menu. The
 * activity field must be set before onActivityCreated, which reads the text panel from it.
 */
package com.brinelin.imageeditlibrary.editimage.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.base.common.toast.ToastUtils;
import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.editimage.EditImageActivity;
import com.brinelin.imageeditlibrary.editimage.adapter.ColorListAdapter;
import com.brinelin.imageeditlibrary.editimage.adapter.DoodleColorListAdapter;
import com.brinelin.imageeditlibrary.editimage.export.BaseBitmapTask;
import com.brinelin.imageeditlibrary.editimage.view.TextStickerView;

/**
 * The text tool: the typed text shows on the text view over the image, in the chosen colour,
 * where it is dragged; commit draws it into the image.
 */
public class AddTextFragment extends BaseEditFragment implements TextWatcher, DoodleColorListAdapter.ColorSelectListener {
    /**
     * Set by the host before onActivityCreated; every method here reads the editor's views through
     * it.
     */
    public EditImageActivity activity;
    private View rootView;
    private EditText inputText;
    private TextStickerView textStickerView;

    public static AddTextFragment newInstance() {
        return new AddTextFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout is kept across view recreations, so its listeners and input state
        // are reused rather than rebuilt.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_edit_image_add_text, null);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The sticker view belongs to the activity; this page only drives it and hides it again in
        // hidePanel.
        textStickerView = activity.textStickerPanel;
        inputText = rootView.findViewById(R.id.text_input);
        inputText.addTextChangedListener(this);
        RecyclerView colorList = rootView.findViewById(R.id.text_color_list);
        colorList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // This page is passed to the adapter as its listener for colour picks.
        colorList.setAdapter(new ColorListAdapter(getContext(), this));
    }

    @Override
    public void onShow() {
        // Mode 5 marks the text tool as the active one; hidePanel sets it back to 0.
        activity.currentMode = 5;
        textStickerView.reset();
        textStickerView.setVisibility(View.VISIBLE);
        // Clearing the input runs afterTextChanged, which sends empty text to the view and hides
        // the commit icon.
        inputText.setText("");
    }

    @Override
    public void onColorSelected(int color) {
        textStickerView.setTextColor(color);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Leading and trailing spaces are dropped, so "  hi " shows as "hi" and whitespace-only
        // input counts as no text.
        textStickerView.setText(s.toString().trim());
        // The commit icon shows only while there is non-blank text.
        activity.secondaryIcon.setVisibility(s.toString().trim().isEmpty() ? View.GONE : View.VISIBLE);
    }

    /** Draws the text into the image; with no text there is nothing to draw and the tool closes. */
    public void applyText() {
        // The keyboard goes away first, so it is hidden whether the tool closes or commits.
        deselectText();
        if (TextUtils.isEmpty(textStickerView.getText())) {
            hidePanel();
            return;
        }
        BaseBitmapTask task = new BaseBitmapTask() {
            @Override
            public void drawOverlay(Canvas canvas, Matrix canvasMatrix) {
                textStickerView.drawText(canvas, canvasMatrix);
            }

            @Override
            public void onBitmapLoaded(Bitmap result) {
                if (result != null) {
                    // On success the drawn copy replaces the editor's image.
                    activity.onBitmapLoaded(result);
                } else {
                    ToastUtils.makeText(activity, R.string.error, Toast.LENGTH_SHORT).show();
                }
                // The panel closes on success and on failure alike.
                hidePanel();
            }
        };
        // The view matrix is taken now, while the text is placed; the task inverts it so text
        // dragged over a zoomed or moved image lands on the matching image pixels.
        task.imageMatrix = activity.mainImageTouchView.getImageViewMatrix();
        task.execute(activity.originalBitmap);
    }

    /** Ends typing: the keyboard goes away. */
    public void deselectText() {
        // Before the view exists or once detached there is no input or window token to hide the
        // keyboard from.
        if (inputText != null && getActivity() != null) {
            InputMethodManager manager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(inputText.getWindowToken(), 0);
        }
    }

    public void hidePanel() {
        // Back to the menu: mode 0, the first pager page, the action bar hidden and its label
        // cleared.
        activity.currentMode = 0;
        activity.viewPager.setCurrentItem(0);
        activity.actionBarLayout.setVisibility(View.GONE);
        activity.primaryLabel.setText("");
        activity.secondaryIcon.setVisibility(View.GONE);
        // The sticker and input are cleared so the next opening starts blank.
        textStickerView.reset();
        textStickerView.setVisibility(View.GONE);
        inputText.setText("");
    }
}
