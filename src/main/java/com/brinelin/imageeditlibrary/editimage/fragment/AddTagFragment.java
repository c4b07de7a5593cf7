/*
 * Runs the tag-sticker panel of the image editor. The user picks a built-in or downloaded tag
 * shape, a Tag is placed on the activity's shared TagStickerView, and text typed in textInput
 * flows through afterTextChanged into the selected tag, along with the chosen colour and font.
 * onShow and adjustTagsForPanel enter tag mode (currentMode 7, tags lifted 25dp), and
 * restoreTagLayout leaves it (mode 0, tags lowered by the same amount), so the two must run in
 * pairs or tags drift. TagRenderer paints every tag onto the image through the image matrix and
 * hands the result back to the activity. clearAllTags drops tags whose saved flag is false and
 * resets the panel.
 */
package com.brinelin.imageeditlibrary.editimage.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.base.common.check.ExifHelper;
import com.base.common.check.LogUtil;
import com.base.common.helper.PreferenceHelper;
import com.base.common.helper.SpeedLinearLayoutManager;
import com.base.common.toast.ToastUtils;
import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.editimage.adapter.ColorListAdapter;
import com.brinelin.imageeditlibrary.editimage.adapter.DoodleColorListAdapter;
import com.brinelin.imageeditlibrary.editimage.adapter.FontListAdapter;
import com.brinelin.imageeditlibrary.editimage.adapter.tag.TagStickerAdapter;
import com.brinelin.imageeditlibrary.editimage.bitmap.BitmapUtils;
import com.brinelin.imageeditlibrary.editimage.common.strings.DownloadCallback;
import com.brinelin.imageeditlibrary.editimage.common.strings.FilterDownloader;
import com.brinelin.imageeditlibrary.editimage.common.strings.FontStore;
import com.brinelin.imageeditlibrary.editimage.common.strings.TagLockHelper;
import com.brinelin.imageeditlibrary.editimage.export.BaseBitmapTask;
import com.brinelin.imageeditlibrary.editimage.view.CurrentColorView;
import com.valsadex.funny.editimagesingleselector.util.DensityUtils;

import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;
import com.brinelin.imageeditlibrary.editimage.view.tag.Tag;
import com.brinelin.imageeditlibrary.editimage.view.tag.TagStickerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The fragment is its own text watcher, colour and font listener and tag-action listener, so the
 * adapters and the sticker view call straight back into the methods below.
 */
public class AddTagFragment extends BaseCommonFragment implements TextWatcher, DoodleColorListAdapter.ColorSelectListener,
        FontListAdapter.FontSelectListener, TagActionListener {
    final String logTag = getClass().getSimpleName();

    public static AddTagFragment newInstance() {
        return new AddTagFragment();
    }

    TagStickerView tagStickerView;
    private TagStickerAdapter tagStickerAdapter;
    private View rootView;
    public EditText textInput;
    ImageView textClearButton;
    private ImageView textColorButton;

    public ViewFlipper viewFlipper;

    private LinearLayout colorListLayout;
    private LinearLayout fontListLayout;

    private CurrentColorView currentColorView;
    private RecyclerView paintColorList;
    private RecyclerView paintFontList;

    private ImageView textFontButton;

    private InputMethodManager inputManager;
    private ColorListAdapter colorListAdapter;

    private FontListAdapter fontListAdapter;
    private RecyclerView stickersList;

    private View backToMainButton;
    private View backToSelectTagButton;
    private CheckBox autoNewlineCheck;

    private PaintFlagsDrawFilter drawFilter;
    private Paint paint;
    /**
     * Static, so the last colour picked in onColorSelected is shared by every instance of this
     * fragment and outlives it.
     */
    public static int defaultTextColor = Color.BLACK;
    private ImageView dismissColorListButton;
    private ImageView dismissFontListButton;

    /**
     * Holds a pending render so that onDestroy can cancel it.
     */
    private TagRenderer renderTask;

    /**
     * Holds four drawables, which is why onStickerSelected treats indices 0 to 3 as built-in
     * shapes and sends higher ones to downloaded files.
     */
    private int[] tagResIds = {R.drawable.tag1, R.drawable.tag2, R.drawable.tag4, R.drawable.tag6};
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Both the input manager and the inflated root are kept across view recreations, so a
        // second onCreateView returns the same root view instead of inflating a new one.
        if (inputManager == null) {
            inputManager = (InputMethodManager) getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
        }
        if (rootView == null) {
            // The layout is inflated with a null parent, so it gets no layout params from the
            // container until it is attached.
            rootView = inflater.inflate(R.layout.fragment_edit_image_tag_sticker_type, null);
        }
        paint = new Paint();
        paint.setAntiAlias(true);
        // Clears no paint flags and sets anti-aliasing and bitmap filtering; TagRenderer applies
        // it to the canvas so that scaled tag bitmaps are drawn smoothly.
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The sticker view belongs to the activity, not to this fragment; every tag added here
        // lives in the activity's view tree.
        tagStickerView = editActivity.stickerView;

        viewFlipper = rootView.findViewById(R.id.flipper);
        viewFlipper.setInAnimation(getContext(), R.anim.in_bottom_to_top);
        viewFlipper.setOutAnimation(getContext(), R.anim.out_bottom_to_top);
        backToMainButton = rootView.findViewById(R.id.back_to_main);
        backToMainButton.setOnClickListener(new ClearTagsListener());

        stickersList = rootView.findViewById(R.id.stickers_list);
        final SpeedLinearLayoutManager layout = new SpeedLinearLayoutManager(getContext());
        layout.setOrientation(LinearLayoutManager.HORIZONTAL);
        stickersList.setLayoutManager(layout);
        tagStickerAdapter = new TagStickerAdapter(getContext().getApplicationContext(), this);
        stickersList.setAdapter(tagStickerAdapter);


        backToSelectTagButton = rootView.findViewById(R.id.back_to_select_tag);
        textInput = rootView.findViewById(R.id.text_input);
        textColorButton = rootView.findViewById(R.id.text_color);
        autoNewlineCheck = rootView.findViewById(R.id.check_auto_newline);
        textColorButton.setOnClickListener(new ColorListOpenListener());
        textInput.addTextChangedListener(AddTagFragment.this);
        // Enter ends editing: the keyboard is hidden, focus dropped and the flipper sent back to
        // the shape list when the input panel is showing.
        textInput.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // The key action is not checked, so both the down and the up event of one Enter
                // press reach this branch; the second pass finds showInputText already false and
                // only hides the keyboard again.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    String content = textInput.getText().toString().trim();
                    hideKeyboard();
                    textInput.clearFocus();
                    tagStickerView.setEditText(textInput);

                    if (tagStickerView.showInputText) {
                        viewFlipper.showPrevious();
                        tagStickerView.setShowInputText(false);
                    }

                    // Returning true consumes Enter, so the EditText never inserts a newline.
                    return true;
                }
                return false;
            }
        });
        textInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus with no tag selected makes the top tag current and draws its
                // border, so typed text always has a target when one exists.
                if (hasFocus) {
                    LogUtil.debug();
                    if (tagStickerView.getCurrentTag() == null) {
                        Tag top = tagStickerView.getTopTag();
                        "setOnFocusChangeListener(): topTag - ".concat(String.valueOf(top));
                        LogUtil.debug();
                        if (top != null) {
                            tagStickerView.setCurrentTag(top);
                            tagStickerView.getCurrentTag().setNeedDrawBorder(true);
                            tagStickerView.invalidate();
                        }
                    }
                    // Puts the caret at the end of the existing text.
                    textInput.setSelection(textInput.getText().toString().length());

                } else {
                    LogUtil.debug();
                }
            }
        });
        // The sticker view keeps this EditText so that it can clear or fill it, as next1Tag does
        // when it resets the text to empty.
        tagStickerView.setEditText(textInput);
        colorListLayout = rootView.findViewById(R.id.colorlist_layout);
        fontListLayout = rootView.findViewById(R.id.fontlist_layout);
        dismissColorListButton = rootView.findViewById(R.id.dismiss_colorlist);
        dismissColorListButton.setOnClickListener(new ColorListCloseListener());
        dismissFontListButton = rootView.findViewById(R.id.dismiss_fontlist);
        dismissFontListButton.setOnClickListener(new FontListCloseListener());
        currentColorView = rootView.findViewById(R.id.current_color);
        textFontButton = rootView.findViewById(R.id.text_font);
        textFontButton.setOnClickListener(new FontListOpenListener());
        paintColorList = rootView.findViewById(R.id.paint_color_list);
        paintFontList = rootView.findViewById(R.id.paint_font_list);
        // Leaves the text-input panel without applying anything; showInputText is reset so that
        // the Enter handler does not step the flipper back a second time.
        backToSelectTagButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                viewFlipper.showPrevious();
                tagStickerView.setShowInputText(false);
            }
        });


        paintColorList.setHasFixedSize(false);
        LinearLayoutManager lay = new LinearLayoutManager(getContext());
        lay.setOrientation(LinearLayoutManager.HORIZONTAL);
        paintColorList.setLayoutManager(lay);

        if (colorListAdapter == null) {
            colorListAdapter = new ColorListAdapter(getContext(), this);
        }
        paintColorList.setAdapter(colorListAdapter);

        paintFontList.setHasFixedSize(false);
        final LinearLayoutManager fontLay = new LinearLayoutManager(getContext());
        fontLay.setOrientation(LinearLayoutManager.HORIZONTAL);
        paintFontList.setLayoutManager(fontLay);

        // Prefers the activity as context when one is attached; the activity is then stored on the
        // adapter whether or not it is null.
        if (fontListAdapter == null) {
            if (getActivity() != null) {
                fontListAdapter = new FontListAdapter(getActivity(), this);
            } else {
                fontListAdapter = new FontListAdapter(getContext(), this);
            }
        }
        fontListAdapter.activity = getActivity();
        paintFontList.setAdapter(fontListAdapter);
        textClearButton = rootView.findViewById(R.id.text_clear);
        textClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textInput.setText("");
            }
        });

        // The touch listener returns true for every event, so touches on the open colour panel
        // never fall through to the views behind it; lifting a finger anywhere on it closes it.
        colorListLayout.setClickable(false);
        colorListLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        colorListLayout.setVisibility(View.GONE);
                        break;
                }
                return true;
            }
        });
    }




    final class ClearTagsListener implements View.OnClickListener {
        private ClearTagsListener() {
        }

        @Override
        public final void onClick(View view) {
            clearAllTags();
        }
    }

    /**
     * Called when the panel is shown: loads the tag lock data, hides the clear button, secondary
     * icon and sticker container until there is text or a tag, and shifts tags for the panel.
     */
    @Override
    public final void onShow() {
        if (getContext() != null) TagLockHelper.init(getContext());
        textClearButton.setVisibility(View.GONE);
        editActivity.secondaryIcon.setVisibility(View.GONE);
        adjustTagsForPanel();
        if (editActivity.stickerContainer != null) {
            editActivity.stickerContainer.setVisibility(View.GONE);
        }
        // Refreshes the font list so that its rows reflect the current font state each time the
        // panel opens.
        if (fontListAdapter != null) fontListAdapter.notifyDataSetChanged();
    }

    /**
     * Enters tag mode: resets the main image to the original bitmap fitted to screen, then lifts
     * every tag by 25dp so that it matches the layout while the panel is open. restoreTagLayout
     * moves them down by the same amount.
     */
    protected void adjustTagsForPanel() {
        editActivity.currentMode = 7;
        editActivity.stickerView.setVisibility(View.VISIBLE);
        editActivity.mainImageTouchView.setImageBitmap(editActivity.originalBitmap);
        editActivity.mainImageTouchView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
        editActivity.mainImageTouchView.setScaleEnabled(true);
        int tagCount = tagStickerView.getChildCount();
        // With no tags there is nothing to move; the mode and image reset above still apply.
        if (tagCount == 0) return;
        float tagBottomMargin = DensityUtils.dpToPx(getActivity().getApplicationContext(), 25.0f);
        int index = 0;
        while (index < tagCount) {
            Tag sticker = (Tag) tagStickerView.getChildAt(index);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) sticker.getLayoutParams();
            // Example: with topMargin 300 and 25dp being 75px at density 3, the margin becomes
            // 225; the result is truncated to int.
            layoutParams.topMargin = (int) (layoutParams.topMargin - tagBottomMargin);
            ++index;
        }
        // Margins are changed in place, so a layout pass is requested explicitly for them to take
        // effect.
        tagStickerView.requestLayout();
        tagStickerView.invalidate();
    }

    public final void showTagView() {
        if (tagStickerView != null) {
            tagStickerView.setVisibility(View.VISIBLE);
        }
    }

    public final void hideTagView() {
        if (tagStickerView != null) {
            tagStickerView.setVisibility(View.GONE);
        }
    }

    /**
     * The first two list entries are applied by font name through setTagFont; any later index is
     * turned into a Typeface by FontStore and set directly.
     */
    @Override
    public final void onFontSelected(int index, String logTag) {
        if (index < 2) {
            tagStickerView.setTagFont(logTag);
        } else {
            applyTypeface(index);
        }
    }

    @Override
    public final void onFontDownloadRequested(int index) {
        applyTypeface(index);
    }

    /**
     * Does nothing if the sticker view has already been released in onDestroy.
     */
    private void applyTypeface(final int index) {
        if (tagStickerView != null) {
            tagStickerView.setTextTypeface(FontStore.getTypeface(getContext().getApplicationContext(), index));
        }
    }


    /**
     * Updates the swatch, the current tag's text colour and the shared default colour in one step.
     */
    @Override
    public final void onColorSelected(int color) {
        currentColorView.setCurrentColor(color);
        currentColorView.postInvalidate();
        tagStickerView.setTagTextColor(color);
        AddTagFragment.defaultTextColor = color;
    }

    /**
     * Scrolls the list to the tapped item first. Indices 0 to 3 place a shape from tagResIds;
     * higher indices use a downloaded file path from TagLockHelper.
     */
    @Override
    public final void onStickerSelected(int index) {
        PreferenceHelper.scrollToPosition(stickersList, index);
        // Any exception while placing a tag is swallowed, so a failed placement leaves the panel
        // unchanged and shows no message.
        if (index < 4) {
            try {
                if (index < 0) return;
                TagStickerView sticker1 = this.tagStickerView;
                int resId = this.tagResIds[index];
                next1Tag(sticker1, resId);
                onTagAdded(index);
            } catch (Exception e) {

            }
        } else {
            try {
                addTextTag(TagLockHelper.getTagPath(getContext().getApplicationContext(), index), index);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Without a network connection it shows a toast and returns. Otherwise it downloads the tag
     * for this position into the tag directory and drives the row's download icon and spinner from
     * the callbacks.
     */
    @Override
    public final void downloadSticker(TagStickerAdapter.ImageHolder holder, final int position) {
        PreferenceHelper.scrollToPosition(stickersList, position);
        final Context applicationContext = getContext().getApplicationContext();
        if (!ExifHelper.isNetworkAvailable(applicationContext)) {
            if (getActivity() != null) {
                try {
                    ToastUtils.makeText(getActivity(), R.string.no_network_tip, Toast.LENGTH_SHORT).show();
                } catch (Exception ignored) {

                }
            }
            return;
        }
        // The URL and name arrays are indexed by position without a bounds check, so position must
        // be a valid index into both arrays.
        FilterDownloader.download(applicationContext, TagLockHelper.tagUrls[position], TagLockHelper.getTagDir(applicationContext), TagLockHelper.tagNames[position], TagLockHelper.tagNames[position], new DownloadCallback() {
            @Override
            public final void onStart() {
                holder.downloadIcon.setVisibility(View.GONE);
                holder.loadingView.setVisibility(View.VISIBLE);
                holder.loadingView.start();
            }

            @Override
            public final void onSuccess() {
                holder.downloadIcon.setVisibility(View.GONE);
                holder.loadingView.setVisibility(View.GONE);
                holder.loadingView.stop();
                // The spinner is stopped even when the fragment has gone out of view, but the tag
                // is only selected and added while the fragment is visible.
                if (!isVisible()) return;
                tagStickerAdapter.selectPosition(position);
                addTextTag(TagLockHelper.getTagPath(applicationContext, position), position);
            }

            @Override
            public final void onFailure() {
                holder.downloadIcon.setVisibility(View.VISIBLE);
                holder.loadingView.setVisibility(View.GONE);
                holder.loadingView.stop();
            }
        }, getActivity());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Text is trimmed first, so input of spaces alone counts as empty and clears the tag's text
     * and hides the clear button.
     */
    @Override
    public void afterTextChanged(Editable s) {
        String newText = s.toString().trim();
        "afterTextChanged() text: ".concat(String.valueOf(newText));
        LogUtil.debug();
        // Non-empty text goes into the current tag and shows the clear button and secondary icon;
        // the sticker container appears only while in tag mode (7).
        if (newText != null && newText.length() > 0) {
            tagStickerView.setTagText(newText);
            textClearButton.setVisibility(View.VISIBLE);
            editActivity.secondaryIcon.setVisibility(View.VISIBLE);
            if (editActivity.currentMode == 7 && editActivity.stickerContainer != null) {
                editActivity.stickerContainer.setVisibility(View.VISIBLE);
            }
        }
        if (newText != null && newText.length() == 0) {
            tagStickerView.setTagText("");
            textClearButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Acts only when the activity has a focused view whose window token can be passed to the input
     * manager.
     */
    @Override
    public final void hideKeyboard() {
        if (editActivity != null && editActivity.getCurrentFocus() != null) {
            if (inputManager.isActive()) {
                inputManager.hideSoftInputFromWindow(editActivity.getCurrentFocus()
                        .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * Releases the sticker view's references and child views so that the destroyed fragment and
     * its context are not kept alive, and cancels any pending render.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (tagStickerAdapter != null) {
            tagStickerAdapter = null;
        }
        if (tagStickerView != null) {
            tagStickerView.context = null;
            tagStickerView.currentTag = null;
            tagStickerView.topTag = null;
            tagStickerView.tagTypeface = null;
            tagStickerView.editText = null;
            int tagCount = tagStickerView.getChildCount();
            int index = 0;
            if (tagCount > 0) {
                // Each Tag's own children are removed before the Tag itself is removed from the
                // sticker view.
                while (index < tagCount) {
                    Tag sticker = (Tag) tagStickerView.getChildAt(index);
                    if (sticker != null) sticker.removeAllViews();
                    ++index;
                }
            }
            tagStickerView.removeAllViews();
            tagStickerView = null;
        }
        if (renderTask != null) {
            renderTask.cancel(true);
            renderTask = null;
        }
        colorListAdapter = null;
        fontListAdapter = null;
        currentColorView = null;
        tagResIds = null;
        paint = null;
        drawFilter = null;
    }

    /**
     * Adds a tag whose content comes from the given string, which is a file path when called from
     * onStickerSelected or a download, then shows the secondary icon and sticker container.
     */
    public final void addTextTag(String text, int position) {
        tagStickerView.addTag(text);
        editActivity.secondaryIcon.setVisibility(View.VISIBLE);
        if (editActivity.stickerContainer != null) {
            editActivity.stickerContainer.setVisibility(View.VISIBLE);
        }
        onTagAdded(position);
    }

    protected void onTagAdded(int position) {
        Context context = getContext();
        String value = "tag" + (position + 1);
    }

    @Override
    public final void onSelectionCleared() {
    }

    /**
     * Resets the whole panel. The current selection and borders are cleared, unsaved tags are
     * removed, the action bar and lists are hidden, selections are reset, the pager returns to its
     * first page, and tag mode ends through restoreTagLayout.
     */
    public final void clearAllTags() {
        hideKeyboard();

        tagStickerView.clearCurrentTag();
        textInput.setText("");
        tagStickerView.clearTagBorders();

        // Tags not yet applied to the image are discarded.
        TagStickerView tagStickerView = this.tagStickerView;
        int index = 0;
        int tagCount = tagStickerView.getChildCount();
        // Unsaved tags are gathered first and removed afterwards, because removing views while
        // walking them by index would shift later children down and skip some.
        List tags = new ArrayList();
        while (index < tagCount) {
            Tag sticker = (Tag) tagStickerView.getChildAt(index);
            if (!sticker.saved) {
                tags.add(sticker);
            }
            ++index;
        }
        index = 0;
        while (index < tags.size()) {
            tagStickerView.removeView((View) tags.get(index));
            ++index;
        }
        // Keeps the sticker view's tag counter in step with the views that were removed; saved
        // tags still count.
        tagStickerView.tagCount -= tags.size();
        editActivity.actionBarLayout.setVisibility(View.GONE);
        editActivity.primaryLabel.setText("");
        colorListLayout.setVisibility(View.GONE);
        fontListLayout.setVisibility(View.GONE);
        editActivity.secondaryIcon.setVisibility(View.GONE);
        fontListAdapter.clearSelection();
        // NO_ID (-1) clears the shape selection in the adapter.
        tagStickerAdapter.selectPosition(View.NO_ID);
        editActivity.viewPager.setCurrentItem(0);
        restoreTagLayout();
        if (editActivity.stickerContainer != null) {
            editActivity.stickerContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Leaves tag mode: sets currentMode to 0, which canGoBack checks, resets the image, and moves
     * each tag down 25dp to undo adjustTagsForPanel.
     */
    protected void restoreTagLayout() {
        editActivity.currentMode = 0;
        editActivity.mainImageTouchView.setImageBitmap(editActivity.originalBitmap);
        editActivity.mainImageTouchView.setScaleEnabled(true);
        float tagBottomMargin = DensityUtils.dpToPx(getActivity().getApplicationContext(), 25.0f);
        int index = 0;
        while (index < tagStickerView.getChildCount()) {
            Tag sticker = (Tag) tagStickerView.getChildAt(index);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) sticker.getLayoutParams();
            layoutParams.topMargin = (int) (layoutParams.topMargin + tagBottomMargin);
            ++index;
        }
        tagStickerView.requestLayout();
        tagStickerView.invalidate();
        if (textInput != null) {
            // After this, edits in textInput no longer reach afterTextChanged; onActivityCreated
            // is where this fragment registers itself as the watcher.
            textInput.removeTextChangedListener(this);
        }
    }

    /**
     * Copies the current tag's text, colour and font into the panel controls and scrolls both
     * lists to the matching entries; it does nothing when no tag is selected.
     */
    @Override
    public final void syncPanelWithTag() {
        Tag sticker = null;
        if (tagStickerView != null) {
            sticker = tagStickerView.getCurrentTag();
        }
        if (sticker == null) return;

        String str = sticker.getText();
        int color = sticker.getTextColor();
        String font = sticker.getTextFont();
        "updatePanel text: ".concat(String.valueOf(str));
        LogUtil.debug();
        if (textInput != null && str != null) {
            // setText fires afterTextChanged, which writes the same trimmed text back into the
            // tag.
            textInput.setText(str);
            // The caret goes to the trimmed length, which is the end of the text only when it has
            // no trailing spaces.
            textInput.setSelection(str.trim().length());
        }
        colorListAdapter.setSelectedColor(color);
        paintColorList.getLayoutManager().scrollToPosition(colorListAdapter.getSelectedPosition());
        currentColorView.setCurrentColor(color);
        currentColorView.postInvalidate();
        fontListAdapter.selectFont(font);
        paintFontList.getLayoutManager().scrollToPosition(fontListAdapter.selectedPosition);
    }

    @Override
    public final void showNextPanel() {
        if (viewFlipper != null) viewFlipper.showNext();
    }

    /**
     * Back navigation is allowed only when the panel is hidden and the activity has left tag mode.
     */
    @Override
    public boolean canGoBack() {
        return editActivity != null && !this.isVisible()
                && editActivity.currentMode == 0;
    }

    /**
     * Builds a new Tag with a built-in background, centres it in the sticker view, selects it,
     * then moves it by a random offset and clears the input box.
     */
    private void next1Tag(TagStickerView stickerView, int restResId) {
        // The counter is raised before the view is added, and the sticker view is shown again if
        // it was hidden.
        stickerView.tagCount = (stickerView.tagCount + 1);
        if (stickerView.tagCount > 0 && stickerView.getVisibility() == View.GONE) {
            stickerView.setVisibility(View.VISIBLE);
        }
        final Tag tag = new Tag(stickerView.getContext());
        if (stickerView.tagTouchListener == null) {
            stickerView.tagTouchListener = stickerView.new TagTouchListener();
        }
        tag.setOnTagTouchListener(stickerView.tagTouchListener);
        // Tag size is measured only once per sticker view, from the first drawable's bounds
        // without decoding pixels, plus 10dp. Later tags reuse the cached size even when a
        // different drawable is used.
        if (stickerView.tagWidth == 0 || stickerView.tagHeight == 0) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(stickerView.getResources(), restResId, options);
            stickerView.tagWidth = options.outWidth;
            stickerView.tagHeight = options.outHeight;
            stickerView.tagWidth = (int) (stickerView.tagWidth + DensityUtils.dpToPx(stickerView.context, 10.0f));
            stickerView.tagHeight = (int) (stickerView.tagHeight + DensityUtils.dpToPx(stickerView.context, 10.0f));
        }
        final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // Centres the tag: for example, a width of 1080 and tagWidth of 300 give a leftMargin of
        // (1080 - 300) >> 1 = 390.
        layoutParams.leftMargin = (stickerView.getWidth() - stickerView.tagWidth) >> 1;
        layoutParams.topMargin = (stickerView.getHeight() - stickerView.tagHeight) >> 1;
        tag.setLayoutParams(layoutParams);
        stickerView.addView(tag);
        stickerView.selectTag(tag);
        // Shift the new tag by a random offset from the centre, pulling it back when it would leave the view.
        final int width = stickerView.getWidth();
        final int height = stickerView.getHeight();
        final Random random = new Random();
        // nextInt(10) > 5 holds for 6 to 9, so each sign is +1 four times in ten and -1 otherwise.
        final int sign = random.nextInt(10) > 5 ? 1 : -1;
        final int sign2 = random.nextInt(10) > 5 ? 1 : -1;
        int maxX = Math.round(width / 2);
        // The horizontal offset lies strictly within half the width; if the view is narrower than
        // 2px, maxX is 0 and nextInt throws, which onStickerSelected's catch absorbs.
        int dx = random.nextInt(maxX) * sign;
        final int i = Math.round(height / 2);
        int letters = dx;
        dx = random.nextInt(i) * sign2;
        // Example: with width 1000 and tagWidth 200, letters 450 gives 850, which is at least 1000
        // - 400, so it becomes 50. Letters -300 gives -500, which is at most -500, so it becomes
        // 100.
        if (letters > 0) {
            if (letters + stickerView.tagWidth * 2 >= width || (int) (letters + stickerView.tagWidth * 2) >= width - stickerView.tagWidth * 2) {
                letters -= stickerView.tagWidth * 2;
            }
        } else if (letters - stickerView.tagWidth <= -width / 2) {
            letters += stickerView.tagWidth * 2;
        }
        // dx now holds the vertical offset. Example: with height 800 and tagHeight 150, dx 350
        // gives 650, which is at least 500, so it becomes 200.
        if (dx > 0) {
            if (dx + stickerView.tagHeight * 2 >= height || (int) (dx + stickerView.tagHeight * 2) >= height - stickerView.tagHeight * 2) {
                dx -= stickerView.tagHeight;
            }
        } else if (dx - stickerView.tagHeight <= -height / 2) {
            dx += stickerView.tagHeight;
        }
        // The offset is applied through translation, on top of the centring margins set above.
        tag.setX(tag.getX() + letters);
        tag.setY(tag.getY() + dx);
        tag.textView.setBackgroundResource(restResId);
        tag.textView.setHint(R.string.input_hint);
        stickerView.editText.setText("");
        editActivity.secondaryIcon.setVisibility(View.VISIBLE);
        if (editActivity.stickerContainer != null) {
            editActivity.stickerContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Renders every tag into the edited image through BaseBitmapTask and passes the finished
     * bitmap back to the activity.
     */
    final class TagRenderer extends BaseBitmapTask {
        AddTagFragment owner;

        /**
         * Each tag's own transform is applied, then it is translated to its position in the
         * sticker view, then the incoming image matrix maps view coordinates onto the bitmap. The
         * tag is captured as a bitmap and drawn with that combined matrix.
         */
        @Override
        public final void drawOverlay(Canvas canvas, Matrix matrix) {
            Matrix matrix2 = new Matrix();
            int tagCount = owner.tagStickerView.getChildCount();
            for (int index = 0; index < tagCount; index++) {
                Tag sticker = (Tag) owner.tagStickerView.getChildAt(index);
                if (sticker != null) {
                    // One matrix is reused for all tags, so it is reset on each pass to avoid
                    // carrying over the previous tag's transform.
                    matrix2.reset();
                    matrix2.set(sticker.getMatrix());
                    matrix2.postTranslate(sticker.getLeft(), sticker.getTop());
                    matrix2.postConcat(matrix);
                    Bitmap bitmap = BitmapUtils.captureView(sticker);
                    if (bitmap != null) {
                        canvas.setDrawFilter(owner.drawFilter);
                        canvas.drawBitmap(bitmap, matrix2, owner.paint);
                    }
                }
            }
        }

        @Override
        public final void onBitmapLoaded(Bitmap bitmap) {
            if (bitmap != null) {
                owner.tagStickerView.clearCurrentTag();
                owner.textInput.setText("");
                owner.editActivity.onBitmapLoaded(bitmap);
                LogUtil.debug();
                owner.clearAllTags();
            } else {
                owner.editActivity.onBitmapLoaded(owner.editActivity.originalBitmap);
                owner.clearAllTags();
                if (owner.getActivity() != null) {
                    try {
                        ToastUtils.makeText(owner.getActivity(), R.string.error, Toast.LENGTH_SHORT).show();
                    } catch (Exception ignored) {
                    }
                }
            }
        }
    }

    final class FontListOpenListener implements View.OnClickListener {
        private FontListOpenListener() {
        }

        @Override
        public final void onClick(View view) {
            fontListLayout.setVisibility(View.VISIBLE);
        }
    }

    final class FontListCloseListener implements View.OnClickListener {
        private FontListCloseListener() {
        }

        @Override
        public final void onClick(View view) {
            fontListLayout.setVisibility(View.GONE);
        }
    }

    final class ColorListCloseListener implements View.OnClickListener {
        private ColorListCloseListener() {
        }

        @Override
        public final void onClick(View view) {
            colorListLayout.setVisibility(View.GONE);
        }
    }

    final class ColorListOpenListener implements View.OnClickListener {
        private ColorListOpenListener() {
        }

        @Override
        public final void onClick(View view) {
            colorListLayout.setVisibility(View.VISIBLE);
        }
    }
}
