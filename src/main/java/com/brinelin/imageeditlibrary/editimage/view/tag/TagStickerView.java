/*
 * Keeps the tag child views on the image, each a bubble image with editable text. addTag builds a
 * Tag, centres it, gives it the one shared TagTouchListener and selects it. selectTag, which the
 * listener also calls when a finger lifts, clears every border and records the tag as both current
 * and top. The setters for text, font and colour act only on the current tag. finishEditing and
 * deselectTags drop the current tag and tell the controller.
 */
package com.brinelin.imageeditlibrary.editimage.view.tag;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.editimage.fragment.TagActionListener;

/**
 * Holds the speech-bubble tags placed on the image. One tag at a time is current: the text,
 * colour and font the tag panel sets go to it. A tag is dragged with a finger; a tap on the
 * current tag opens the text input.
 */
public class TagStickerView extends FrameLayout {
    public Context context;
    public int tagCount;
    /**
     * Used only to centre new tags in addTag; if they stay 0, the tag's top-left corner lands at
     * the view's centre.
     */
    public int tagWidth;
    public int tagHeight;
    public TagTouchListener tagTouchListener;
    public Tag currentTag;
    /**
     * The last tag selected; getTopTag checks it is still attached before returning it.
     */
    public Tag topTag;
    public Typeface tagTypeface;
    public EditText editText;
    /**
     * Once true, a tap on the current tag no longer opens the next panel, until this is set false
     * again.
     */
    public boolean showInputText;
    private TagActionListener controller;

    public TagStickerView(Context context) {
        this(context, null);
    }

    public TagStickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public void setController(TagActionListener controller) {
        this.controller = controller;
    }

    public void setEditText(EditText editText) {
        this.editText = editText;
    }

    public void setShowInputText(boolean showInputText) {
        this.showInputText = showInputText;
    }

    /** Adds a tag whose bubble is the image at path, centred, and makes it current. */
    public void addTag(String path) {
        Tag tag = new Tag(getContext());
        tag.textView.setBackground(new BitmapDrawable(getResources(), BitmapFactory.decodeFile(path)));
        tag.textView.setHint(R.string.input_hint);
        // All tags share one listener; its drag state is reset on each ACTION_DOWN.
        if (tagTouchListener == null) {
            tagTouchListener = new TagTouchListener();
        }
        tag.setOnTagTouchListener(tagTouchListener);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Shifting right by one halves: width 1080 and tagWidth 400 give a left margin of 340.
        params.leftMargin = (getWidth() - tagWidth) >> 1;
        params.topMargin = (getHeight() - tagHeight) >> 1;
        tag.setLayoutParams(params);
        tagCount++;
        setVisibility(VISIBLE);
        addView(tag);
        // Comes after addView because selectTag raises the tag within this parent and loops over
        // the children.
        selectTag(tag);
        if (editText != null) {
            editText.setText("");
        }
    }

    /** Makes tag the current one, on top, with its border. */
    public void selectTag(Tag tag) {
        // Clearing every border first leaves the new current tag as the only one with a border.
        clearTagBorders();
        currentTag = tag;
        topTag = tag;
        tag.bringToFront();
        tag.setNeedDrawBorder(true);
        invalidate();
    }

    public Tag getCurrentTag() {
        return currentTag;
    }

    public void setCurrentTag(Tag tag) {
        currentTag = tag;
    }

    public Tag getTopTag() {
        // A topTag that was removed is ignored; the last child, which is drawn topmost, is
        // returned instead, or null when there are no children.
        return topTag != null && topTag.getParent() == this ? topTag
                : getChildCount() > 0 ? (Tag) getChildAt(getChildCount() - 1) : null;
    }

    public void clearCurrentTag() {
        currentTag = null;
    }

    public void clearTagBorders() {
        // Every child is cast to Tag, so this view may hold only Tag children.
        for (int i = 0; i < getChildCount(); i++) {
            ((Tag) getChildAt(i)).setNeedDrawBorder(false);
        }
    }

    /**
     * Resets the references and the count only; the tag views stay attached.
     */
    public void clearTags() {
        currentTag = null;
        topTag = null;
        tagCount = 0;
    }

    /** Ends the editing of every tag: none is current and all are kept. */
    public void deselectTags() {
        // The borders are cleared and the controller is told before each tag is marked saved.
        finishEditing();
        for (int i = 0; i < getChildCount(); i++) {
            ((Tag) getChildAt(i)).saved = true;
        }
    }

    public void finishEditing() {
        clearTagBorders();
        currentTag = null;
        if (controller != null) {
            controller.hideKeyboard();
            controller.onSelectionCleared();
        }
    }

    public void setTagText(String text) {
        if (currentTag != null) {
            currentTag.textView.setText(text);
        }
    }

    /** Sets the current tag's font from a font file under assets. */
    public void setTagFont(String assetPath) {
        if (currentTag != null) {
            currentTag.textView.setTypeface(Typeface.createFromAsset(getContext().getAssets(), assetPath));
            // Stores the asset path on the tag; setTextTypeface stores null instead, because it
            // has a Typeface object and no path.
            currentTag.setTextFont(assetPath);
        }
    }

    public void setTextTypeface(Typeface typeface) {
        // Remembered even when no tag is current.
        tagTypeface = typeface;
        if (currentTag != null && typeface != null) {
            currentTag.textView.setTypeface(typeface);
            currentTag.setTextFont(null);
        }
    }

    public void setTagTextColor(int color) {
        if (currentTag != null) {
            currentTag.textView.setTextColor(color);
        }
    }

    /** Drags a tag; a tap on the current tag opens the text input for it. */
    public final class TagTouchListener implements OnTouchListener {
        private float lastX;
        private float lastY;
        private boolean moved;

        public TagTouchListener() {
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            Tag tag = (Tag) view;
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = event.getRawX();
                    lastY = event.getRawY();
                    moved = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dx = event.getRawX() - lastX;
                    float dy = event.getRawY() - lastY;
                    // The drag starts once the moves add up past 8 pixels: dx 5 and dy 4 sum to 9.
                    // After that, every move is followed. Raw screen coordinates are used so that
                    // moving the tag does not shift the next delta.
                    if (moved || Math.abs(dx) + Math.abs(dy) > 8) {
                        moved = true;
                        tag.setX(tag.getX() + dx);
                        tag.setY(tag.getY() + dy);
                        // Updated only when a move is applied, so small moves below the threshold
                        // add up.
                        lastX = event.getRawX();
                        lastY = event.getRawY();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // Read before selectTag, which makes this tag current.
                    boolean wasCurrent = tag == currentTag;
                    selectTag(tag);
                    if (controller != null) {
                        controller.syncPanelWithTag();
                        // A tap, meaning no drag, on a tag that was already current opens the next
                        // panel.
                        if (wasCurrent && !moved && !showInputText) {
                            showInputText = true;
                            controller.showNextPanel();
                        }
                    }
                    break;
                default:
                    break;
            }
            // Consuming every event keeps MOVE and UP coming to this tag.
            return true;
        }
    }
}
