/*
 * Edits the text pieces held by the activity's shared `TextStickerView`. `onCreateView` inflates
 * the root once and keeps it, and `onActivityCreated` wires all views a single time. Typed text
 * flows through `afterTextChanged` into the sticker view, and the color and font adapters call
 * back into `onColorSelected` and `onFontSelected`. `addTextPiece` creates or reuses the current
 * piece and calls `updatePanel`, which copies that piece's text, color and font back into the
 * panel. `clearText` reverses all of this: it deselects, removes unselected pieces and resets the
 * activity's pager, action bar and label.
 */
package com.telvivo.photolib.collage.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.base.common.check.LogUtil;
import com.telvivo.photolib.R;
import com.telvivo.photolib.collage.view.TextPiece;
import com.telvivo.photolib.collage.view.TextStickerView;
import com.valsadex.funny.editimagesingleselector.util.DensityUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.brinelin.imageeditlibrary.editimage.adapter.ColorListAdapter;
import com.brinelin.imageeditlibrary.editimage.adapter.DoodleColorListAdapter;
import com.brinelin.imageeditlibrary.editimage.adapter.FontListAdapter;
import com.brinelin.imageeditlibrary.editimage.common.strings.FontStore;
import com.brinelin.imageeditlibrary.editimage.view.CurrentColorView;

import java.util.ArrayList;
import java.util.List;

public class AddTextFragment extends BaseEditFragment implements TextWatcher, DoodleColorListAdapter.ColorSelectListener, FontListAdapter.FontSelectListener
{
    public static final String TAG = "com.telvivo.photolib.collage.fragment.AddTextFragment";
    /**
     * Because `rootView` is reused, `onActivityCreated` may run again on the same views. This flag
     * stops listeners and text watchers from being registered a second time. A duplicate
     * `addTextChangedListener` would otherwise add another watcher.
     */
    private boolean needsInit = true;
    private View rootView;
    private View backButton;

    /**
     * This is the same object as `editActivity.textStickerView`, assigned in `onActivityCreated`.
     * Every method below that touches it must run after that.
     */
    TextStickerView stickerView;
    private RecyclerView colorList;
    private RecyclerView fontList;
    private ColorListAdapter colorAdapter;
    private FontListAdapter fontAdapter;
    private LinearLayout colorListLayout;
    private LinearLayout fontListLayout;
    private ImageView colorListDismissButton;
    private ImageView fontListDismissButton;
    private CurrentColorView currentColorView;
    private ImageView colorButton;
    private ImageView fontButton;

    /**
     * Visible only while the trimmed input is non-empty; `afterTextChanged` and `clearText` toggle
     * it.
     */
    ImageView clearButton;

    EditText inputText;
    /**
     * Holds the last color picked from the list; it starts as white until `onColorSelected` runs.
     */
    private int currentColor = Color.WHITE;
    private InputMethodManager inputMethodManager;

    public static AddTextFragment newInstance()
    {
        AddTextFragment addTextFragment = new AddTextFragment();
        return addTextFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The manager is fetched once and reused by `hideKeyboard`, which would fail if it stayed
        // null. It is obtained here because `getActivity()` is attached during `onCreateView`.
        if (inputMethodManager == null)
        {
            inputMethodManager = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
        }

        // The root is inflated only once and returned again on later calls, so the view state
        // survives view re-creation. Inflating with a null parent means the container's layout
        // params are not applied to the root.
        if (rootView == null)
        {
            rootView = inflater.inflate(R.layout.fragment_edit_collage_add_text, null);
        }

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);


        if (needsInit)
        {
            // Borrows the activity's sticker view. The panel never owns it; it only adds pieces to
            // it and removes them.
            stickerView = editActivity.textStickerView;

            backButton = rootView.findViewById(R.id.back_to_main);
            inputText = rootView.findViewById(R.id.text_input);
            colorButton = rootView.findViewById(R.id.text_color);

            backButton.setOnClickListener(new ClearClickListener());
            colorButton.setOnClickListener(new ColorListOpenListener());
            inputText.addTextChangedListener(this);
            // On the back key, this clears the text and then unregisters itself. `onKey` fires for
            // both down and up, so the clean-up runs once. Returning false lets the back event
            // continue to the normal handling.
            inputText.setOnKeyListener(new View.OnKeyListener()
            {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event)
                {
                    if (keyCode != KeyEvent.KEYCODE_BACK)
                    {
                        return false;
                    }

                    clearText();
                    inputText.setOnKeyListener(null);

                    return false;
                }
            });

            // Links the sticker view to this input field so both refer to the same text source.
            stickerView.setEditText(inputText);

            colorListLayout = rootView.findViewById(R.id.colorlist_layout);
            fontListLayout = rootView.findViewById(R.id.fontlist_layout);
            colorListDismissButton = rootView.findViewById(R.id.dismiss_colorlist);
            colorListDismissButton.setOnClickListener(new ColorListDismissListener());
            fontListDismissButton = rootView.findViewById(R.id.dismiss_fontlist);
            fontListDismissButton.setOnClickListener(new FontListDismissListener());
            currentColorView = rootView.findViewById(R.id.current_color);
            fontButton = rootView.findViewById(R.id.text_font);
            fontButton.setOnClickListener(new FontListOpenListener());
            colorList = rootView.findViewById(R.id.paint_color_list);
            fontList = rootView.findViewById(R.id.paint_font_list);
            colorList.setHasFixedSize(false);

            // Each list needs its own horizontal layout manager, because a manager can serve only
            // one `RecyclerView`.
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(editActivity);
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            colorList.setLayoutManager(linearLayoutManager);

            // Adapters are kept across runs, so the selection state survives view re-creation.
            if (colorAdapter == null)
            {
                colorAdapter = new ColorListAdapter(getContext(), this);
            }

            colorList.setAdapter(colorAdapter);
            fontList.setHasFixedSize(false);

            linearLayoutManager = new LinearLayoutManager(editActivity);
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            fontList.setLayoutManager(linearLayoutManager);

            if (fontAdapter == null)
            {
                fontAdapter = new FontListAdapter(getContext(), this);
            }

            // The activity reference is set on every pass, so the adapter points at the current
            // host.
            fontAdapter.activity = getActivity();
            fontList.setAdapter(fontAdapter);
            clearButton = rootView.findViewById(R.id.text_clear);
            clearButton.setOnClickListener(new View.OnClickListener()
            {
                public final void onClick(View v)
                {
                    // Empties both the sticker and the field before `clearText`, so the visible
                    // piece is blank even before the pieces are removed.
                    stickerView.setText("");
                    inputText.setText("");
                    clearText();
                }
            });
            colorListLayout.setClickable(false);
            // Touching the color list area drops the keyboard. Returning false lets the same touch
            // still reach the list's children.
            colorListLayout.setOnTouchListener(new View.OnTouchListener()
            {
                public final boolean onTouch(View v, MotionEvent motionEvent)
                {
                    hideKeyboard();

                    return false;
                }
            });
            needsInit = false;
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
    }

    @Override
    public void afterTextChanged(Editable s)
    {
        // The sticker receives trimmed text, so "  hi " shows as "hi". Input that is only spaces
        // trims to "" and hides the icon and the clear button below.
        String content = s.toString().trim();
        stickerView.setText(content);

        // A non-empty string shows the activity's secondary icon and the clear button; an empty
        // string hides both.
        if (content != null && content.length() > 0)
        {
            editActivity.secondaryIcon.setVisibility(View.VISIBLE);

            clearButton.setVisibility(View.VISIBLE);
        }

        if (content != null && content.length() == 0)
        {
            editActivity.secondaryIcon.setVisibility(View.GONE);

            clearButton.setVisibility(View.GONE);
        }
    }

    /**
     * The color and font panels open and close independently. Opening one does not hide the other,
     * so both can be visible at once.
     */
    class ColorListDismissListener implements View.OnClickListener
    {
        @Override
        public final void onClick(View v)
        {
            colorListLayout.setVisibility(View.GONE);
        }
    }

    class ColorListOpenListener implements View.OnClickListener
    {
        public final void onClick(View v)
        {
            colorListLayout.setVisibility(View.VISIBLE);
        }
    }

    class FontListDismissListener implements View.OnClickListener
    {
        @Override
        public final void onClick(View v)
        {
            fontListLayout.setVisibility(View.GONE);
        }
    }

    class FontListOpenListener implements View.OnClickListener
    {
        public final void onClick(View v)
        {
            fontListLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 隐藏软键盘
     */
    public final void hideKeyboard()
    {
        // This local is the plain host `Activity`, not the `editActivity` field. It is checked for
        // null because the fragment may already be detached.
        Activity editActivity = this.getActivity();

        if (editActivity != null && editActivity.getCurrentFocus() != null)
        {
            // Flag 2 is `HIDE_NOT_ALWAYS`: a keyboard the user opened explicitly stays open.
            if (this.inputMethodManager.isActive())
            {
                this.inputMethodManager.hideSoftInputFromWindow(this.getActivity().getCurrentFocus().getWindowToken(), 2);
            }
        }
    }

    /**
     * Serves the back-to-main button. It tidies the text state first, then posts a local broadcast
     * with action `receiver_back_to_main` to whichever receiver listens for it in this process.
     */
    class ClearClickListener implements View.OnClickListener
    {
        public final void onClick(View v)
        {
            clearText();
            // The collage goes back to its main menu and templates.
            LocalBroadcastManager.getInstance(editActivity).sendBroadcast(new Intent("receiver_back_to_main"));
        }
    }

    /**
     * Tears down text editing: hides the keyboard, clears the selection, drops unselected pieces
     * and resets the activity's chrome. It assumes `onActivityCreated` has run, since it uses
     * `fontListLayout`, `colorListLayout` and `clearButton` directly.
     */
    public final void clearText()
    {
        this.hideKeyboard();

        TextStickerView selectionView = this.stickerView;
        // The selection is cleared both through `selectPiece` and by nulling `currentTextPiece`,
        // so `getCurrentTextPiece` yields null afterwards. The next `addTextPiece` then builds a
        // new piece.
        selectionView.selectPiece(null);
        selectionView.currentTextPiece = null;

        // The input overlay is toggled only when it is showing, so this call always leaves it
        // hidden.
        if (selectionView.showInputText)
        {
            selectionView.toggleInputText();
        }

        inputText.setText("");

        TextStickerView textStickerView = this.stickerView;
        // Pieces are collected first and removed in a second loop. Removing inside the index loop
        // would shift later children down and skip every other one.
        List removedPieces = new ArrayList();
        int childCount = textStickerView.getChildCount();

        for (int index = 0; index < childCount; ++index)
        {
            // Every child is cast to `TextPiece`, so any other child type here would throw
            // `ClassCastException`.
            TextPiece piece = (TextPiece) textStickerView.getChildAt(index);
            if (!piece.selected)
            {
                removedPieces.add(piece);
            }
        }

        for (int index = 0; index < removedPieces.size(); ++index)
        {
            textStickerView.removeView((View) removedPieces.get(index));
        }

        // Keeps the counter in step with the children. For example, with 3 pieces of which 1 is
        // still flagged selected, 2 are removed and the count drops by 2.
        textStickerView.textPieceCount -= removedPieces.size();

        // Resets the activity to mode 0 and pager page 0, hides the action bar and blanks the
        // label.
        this.editActivity.currentMode = 0;
        this.editActivity.viewPager.setCurrentItem(0);
        this.editActivity.actionBarLayout.setVisibility(View.GONE);
        this.editActivity.primaryLabel.setText("");

        this.fontListLayout.setVisibility(View.GONE);
        this.colorListLayout.setVisibility(View.GONE);
        this.editActivity.secondaryIcon.setVisibility(View.GONE);
        this.clearButton.setVisibility(View.GONE);
        // Restores the pager to full width (-1 is `MATCH_PARENT`) and a height of 70 dp.
        LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) this.editActivity.viewPager.getLayoutParams();
        params1.width = -1;
        params1.height = SizeUtils.dp2px(70.0F);
        this.editActivity.viewPager.setLayoutParams(params1);
    }

    /**
     * Enters text mode (mode 1) and makes sure a piece is selected. If none is current, it creates
     * a centered piece and selects it. It then refreshes the panel from that piece and resets the
     * pager size.
     */
    public final void addTextPiece()
    {
        try
        {
            editActivity.currentMode = 1;

            stickerView.setVisibility(View.VISIBLE);
            inputText.clearFocus();

            if (stickerView.getCurrentTextPiece() == null)
            {
                TextStickerView textStickerView = this.stickerView;
                // The count goes up before the visibility check, so after the first piece it is at
                // least 1 and a hidden sticker view is made visible.
                textStickerView.textPieceCount++;

                if (textStickerView.textPieceCount > 0 && textStickerView.getVisibility() == View.GONE)
                {
                    textStickerView.setVisibility(View.VISIBLE);
                }

                TextPiece piece = new TextPiece(textStickerView.getContext());

                // One handler is created lazily and then shared by every piece added later.
                if (textStickerView.pieceCallback == null)
                {
                    textStickerView.pieceCallback = textStickerView.new TextPieceEventHandler();
                }

                piece.setOnTextTouchListener(textStickerView.pieceCallback);

                // 首次添加时给文字块一个默认尺寸
                if (textStickerView.textPieceWidth == 0 || textStickerView.textPieceHeight == 0)
                {
                    // The block runs when either side is 0, so both sides grow. With width 0 and
                    // height 200, width becomes `dpToPx(100)` and height becomes 200 +
                    // `dpToPx(100)`.
                    textStickerView.textPieceWidth = (int) (textStickerView.textPieceWidth + DensityUtils.dpToPx(textStickerView.context, 100.0F));
                    textStickerView.textPieceHeight = (int) (textStickerView.textPieceHeight + DensityUtils.dpToPx(textStickerView.context, 100.0F));
                    new StringBuilder("mTextPieceWidth: ").append(textStickerView.textPieceWidth).append("; mTextPieceHeight: ").append(textStickerView.textPieceHeight);
                    LogUtil.log();
                }

                // -2 is `WRAP_CONTENT` for both sides, and gravity 17 is `Gravity.CENTER`. The new
                // piece is therefore centered before it is added and selected.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-2, -2);
                params.gravity = 17;
                piece.setLayoutParams(params);
                textStickerView.addView(piece);
                textStickerView.selectPiece(piece);
            }

            // Runs for both a new piece and an existing one, so the panel always reflects the
            // current piece.
            updatePanel();

            editActivity.secondaryIcon.setVisibility(View.GONE);

            if (fontAdapter != null)
            {
                fontAdapter.notifyDataSetChanged();
            }

            LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) editActivity.viewPager.getLayoutParams();
            params1.width = -1;
            params1.height = SizeUtils.dp2px(70.0F);

            editActivity.viewPager.setLayoutParams(params1);
        } catch (Exception e)
        {

        }
    }

    /**
     * Updates the swatch, remembers the color and applies it to the sticker view. The sticker view
     * is given the stored field, so both always hold the same color.
     */
    @Override
    public final void onColorSelected(int color)
    {
        currentColorView.setCurrentColor(color);
        currentColorView.postInvalidate();

        this.currentColor = color;

        stickerView.setTextColor(this.currentColor);
    }

    @Override
    public final void onFontSelected(int position, String fontPath)
    {
        // Positions 0 and 1 use the path handed over by the adapter through `setTextFont`. Any
        // higher position, for example 3, resolves its path through `FontStore.getFontPath(ctx,
        // 3)` and `setTextTypeface` instead.
        if (position < 2)
        {
            stickerView.setTextFont(fontPath);
        } else
            {
            applyTypeface(position);
        }
    }

    @Override
    public final void onFontDownloadRequested(int position)
    {
        // A download request applies the font by position right away, through the same path as
        // positions 2 and above.
        applyTypeface(position);
    }

    private void applyTypeface(int position)
    {
        if (this.stickerView != null)
        {
            // Needs an attached context; `getContext()` returns null once the fragment is
            // detached.
            this.stickerView.setTextTypeface(FontStore.getFontPath(this.getContext().getApplicationContext(), position));
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * 根据当前文字块刷新面板
     */
    public final void updatePanel()
    {
        TextPiece currentTextPiece = stickerView.getCurrentTextPiece();

        if (currentTextPiece == null)
        {
            return;
        }

        String text = currentTextPiece.getText();
        int textColor = currentTextPiece.getTextColor();
        String textFont = currentTextPiece.getTextFont();

        "updatePanel text: ".concat(String.valueOf(text));
        LogUtil.log();

        if (inputText != null && text != null)
        {
            // Setting the text fires `afterTextChanged`, which writes the trimmed text back to the
            // sticker and updates the icon and the clear button.
            inputText.setText(text);
            // The cursor goes to the trimmed length, which never exceeds the full length. For "ab
            // " (length 3) the cursor lands after "ab", at 2.
            inputText.setSelection(text.trim().length());
        }

        // Both adapters must already exist, since they are created in `onActivityCreated`. Each
        // list is scrolled so its selected entry is on screen.
        colorAdapter.setSelectedColor(textColor);
        colorList.getLayoutManager().scrollToPosition(colorAdapter.getSelectedPosition());
        currentColorView.setCurrentColor(textColor);
        currentColorView.postInvalidate();
        fontAdapter.selectFont(textFont);
        fontList.getLayoutManager().scrollToPosition(fontAdapter.selectedPosition);
    }

    public final void onSelectionCleared()
    {

    }
}
