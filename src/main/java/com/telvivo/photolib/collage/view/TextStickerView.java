/*
 * Hosts text sticker pieces as child views and tracks which one is selected and whether its inline
 * text input is open. Touches on the container itself only clear the selection: a tap that stays
 * within the touch slop deselects and closes the keyboard, and a drag past the slop drops the
 * selection. The nested TextPieceEventHandler receives callbacks from the pieces. It raises a
 * pressed piece to the top, selects it while it moves, and on release opens the text menu and
 * either shows its border or toggles input. The color, text, font and typeface setters forward to
 * the selected piece and do nothing when none is selected.
 */
package com.telvivo.photolib.collage.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.base.common.check.LogUtil;
import com.telvivo.photolib.R;
import com.telvivo.photolib.collage.PuzzleActivity;
import com.telvivo.photolib.collage.fragment.AddTextFragment;
import com.telvivo.photolib.collage.fragment.MainMenuFragment;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class TextStickerView extends FrameLayout {
	/**
	 * Selected piece. Null means nothing is selected, and every forwarding setter and getter below
	 * then does nothing or returns a default.
	 */
	public TextPiece currentTextPiece;
	public int         textPieceIndex;
	/**
	 * Kept by callers and decremented in onDelete. selectPiece and getTopTextPiece use it in place
	 * of getChildCount, so it must match the number of child pieces.
	 */
	public int         textPieceCount;
	public int pieceLimit;
	public int textPieceWidth, textPieceHeight;
	private Paint borderPaint         = new Paint();
	/**
	 * Set once a MOVE strays past touchSlop and reset on every ACTION_UP, so each gesture starts
	 * as a possible tap.
	 */
	private boolean touchMoved;
	/**
	 * Set by a piece's onTouchDown, so the container's following ACTION_DOWN claims the gesture.
	 */
	private boolean pressed;
	private float   xDown;
	private float   yDown;
	private int     touchSlop;
	public TextPiece.TextPieceListener pieceCallback;
	private EditText                    editText;
	/**
	 * True while the EditText holds focus for typing. Only toggleInputText and setShowInputText
	 * change it.
	 */
	public boolean          showInputText = false;
	public Context          context;
	private AddTextFragment addTextFragment;

	public TextStickerView(Context context) {
		this(context, null);
	}

	public TextStickerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TextStickerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		borderPaint.setColor(Color.RED);
		borderPaint.setAlpha(100);
		// The scaled touch slop is the distance in pixels, adjusted for screen density, that a
		// finger may drift before the touch counts as a drag.
		ViewConfiguration mTG = ViewConfiguration.get(context);
		this.touchSlop = mTG.getScaledTouchSlop();
	}

	public void setEditText(EditText editText) {
		this.editText = editText;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		LogUtil.log();
		super.onDraw(canvas);
	}
	private void setSelectTextPiece(TextPiece textPiece){
        if (textPiece==null){
            return;
        }
        currentTextPiece =textPiece;
    }

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = super.onTouchEvent(event);
		final float x      = event.getX();
		final float y      = event.getY();
		// Keeps scrolling ancestors from taking over the gesture while it is over the stickers.
		this.getParent().requestDisallowInterceptTouchEvent(true);

		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				LogUtil.log();
				xDown = x;
				yDown = y;
				// The DOWN is claimed only when a piece is pressed or selected. Otherwise handled
				// keeps super's result, and if that is false the view gets no MOVE or UP for this
				// gesture.
				if (pressed || currentTextPiece!=null) {
					new StringBuilder("isPressTextPiece: ").append(pressed);
					LogUtil.log();
					new StringBuilder("mCurrentTextPiece: ").append(currentTextPiece);
					LogUtil.log();
					handled = true;
				}
				break;

			case MotionEvent.ACTION_MOVE:
				// Example with a slop of 8: a DOWN at (100,100) followed by a move to (105,103) is
				// still a tap, while a move to (110,100) sets touchMoved. After that, later MOVEs
				// skip the check and repeat the deselect.
				if(!touchMoved) {
					if (Math.abs(x - this.xDown) > this.touchSlop || Math.abs(y - this.yDown) > this.touchSlop) {
						this.touchMoved = true;
					}

					if (!this.touchMoved) {
						break;
					}
				}
				// Once the touch has moved beyond the slop, drop the selection
				LogUtil.log();
				hideBorder();
				currentTextPiece = null;
				handled = false;
				pressed = false;
				break;

			case MotionEvent.ACTION_UP:
				LogUtil.log();
				// Runs only for a tap with a piece selected. addTextFragment must already be set,
				// because it is called without a null check.
				if (!touchMoved && currentTextPiece!=null) {
					hideBorder();
					currentTextPiece = null;
					LogUtil.log();
					addTextFragment.hideKeyboard();
					if (showInputText){
						toggleInputText();
					}
					pressed = false;
					handled = true;
				}
				// Runs on every UP, whether or not the gesture was a tap.
				touchMoved = false;
				break;
			default:
				break;
		}
		return handled;
	}
	/**
	 * Clears the border on each of the first textPieceCount children except the target, then
	 * selects the target and shows its border. A null target clears every border and the
	 * selection. Each child is cast to TextPiece, so the view must hold nothing else.
	 */
	public final void selectPiece(TextPiece textPiece){
		for (int i=0;i<textPieceCount;i++) {
			final TextPiece child = (TextPiece) getChildAt(i);
			if (child!=textPiece){
				if (child!=null && child.needDrawBorder){
					child.setNeedDrawBorder(false);
				}
			}
		}
		currentTextPiece = textPiece;
		if (currentTextPiece!=null && !currentTextPiece.needDrawBorder){
			currentTextPiece.setNeedDrawBorder(true);
        }
	}
	public final class TextPieceEventHandler implements TextPiece.TextPieceListener {
		public TextPieceEventHandler() {
		}

		@Override
		public final void onTouchDown(TextPiece stickerPiece) {
			pressed = true;
			// Removing the piece and adding it back puts it last, so it draws above its siblings
			// and is hit first. The rotation is set again to its own current value after the piece
			// is re-added.
			if ((TextPiece)getChildAt(getChildCount() - 1) != stickerPiece) {
				removeView(stickerPiece);
				addView(stickerPiece);
				stickerPiece.setRotation(stickerPiece.getRotation());
			}
		}
		@Override
		public final void onDelete() {
			// Keeps the count in step with the deleted child, closes any open input and empties
			// the fragment's text before the bottom panel is hidden.
			textPieceCount--;
			if (showInputText){
				toggleInputText();
			}
			currentTextPiece = null;
			addTextFragment.clearText();
			PuzzleActivity.instance.hideBottomPanel();
		}
		@Override
		public final void onMove(TextPiece stickerPiece) {
			selectPiece(stickerPiece);
		}
		@Override
		public final void onRelease(TextPiece stickerPiece) {
			// Switching to a different piece hides the previous selection's border before taking
			// the new one.
			if (currentTextPiece != stickerPiece) {
				hideBorder();
				currentTextPiece = stickerPiece;
				new StringBuilder("text: ").append(stickerPiece.getText());
				LogUtil.log();
			}
			new StringBuilder("mCurrentTextPeice: ").append(currentTextPiece);
			LogUtil.log();
			LogUtil.log();
			new StringBuilder("!mAddTextFragment.isVisible(): ").append(!addTextFragment.isHidden());
			LogUtil.log();
			new StringBuilder("PuzzleActivity.instance.mode == PuzzleActivity.MODE_NONE: ").append(PuzzleActivity.instance.currentMode == 0);
			LogUtil.log();
			// Only in activity mode 0 does the main menu fragment's openTextMenu get called
			// reflectively, followed by a local broadcast whose btn_name extra is the text string
			// resource. Lookup and invoke exceptions are swallowed, so if the reflection fails the
			// broadcast is skipped.
			if (PuzzleActivity.instance.currentMode == 0) {
				try {
					// Invoke the main menu fragment's private method "b" reflectively
					Method method = MainMenuFragment.class.getDeclaredMethod("openTextMenu");
					method.setAccessible(true);
					try {
						method.invoke(PuzzleActivity.instance.mainMenuFragment);
						LogUtil.log();
						Intent intent = new Intent("receiver_btn_click_collage");
						intent.putExtra("btn_name",getResources().getString(R.string.text));
						LocalBroadcastManager.getInstance(addTextFragment.getActivity()).sendBroadcast(intent);

					} catch (IllegalAccessException e) {

					} catch (InvocationTargetException e) {

					}
				} catch (NoSuchMethodException e) {

				}
			}
			addTextFragment.updatePanel();
			// The first release on a piece only shows its border. A second release on a piece that
			// already has its border toggles text input, so one tap selects and a second tap
			// edits.
			if (!currentTextPiece.needDrawBorder){
				LogUtil.log();
				currentTextPiece.setNeedDrawBorder(true);
			}else {
				LogUtil.log();
				toggleInputText();
			}

			if (showInputText){
			} else {
			}
		}
	}
	/**
	 * Does nothing while the fragment is not visible. Otherwise showing focuses the EditText, and
	 * hiding closes the keyboard and clears focus.
	 */
	public final void toggleInputText() {
		if(!addTextFragment.isVisible()) {
			LogUtil.log();
			return;
		}
		if (!showInputText) {
			showInputText = true;
			editText.requestFocus();
		} else {
			showInputText = false;
			addTextFragment.hideKeyboard();
			editText.clearFocus();
		}
	}
	public void setTextPieceCount(int count) {
		this.textPieceCount = count;
		// Negative counts become 0, so getTopTextPiece never looks below index -1.
		if (this.textPieceCount < 0) this.textPieceCount = 0;
	}
	public final void selectAllPieces() {
		final int count = getChildCount();
		// Uses getChildCount rather than textPieceCount, so every child is marked, including any
		// outside the counted range.
		for (int i = 0; i < count; i++) {
			TextPiece child = (TextPiece) getChildAt(i);
			child.selected = true;
		}
	}
	public final void hideBorder() {
		// Only hides the border. The piece stays selected.
		if (currentTextPiece!=null&&currentTextPiece.needDrawBorder){
			currentTextPiece.setNeedDrawBorder(false);
		}
	}
	public void setTextColor(int color) {
		if (currentTextPiece == null) return;
		currentTextPiece.setColor(color);
	}
	public void setText(String text) {
		if (currentTextPiece == null) return;
		currentTextPiece.setText(text);
	}
	public void setTextFont(String filePath) {
		if (currentTextPiece==null){
			return;
		}
		currentTextPiece.setFont(filePath);
	}
	public void setTextTypeface(String typefacePath){
		if (currentTextPiece==null){
			return;
		}
		currentTextPiece.setTypeface(typefacePath);
	}
	public String getTextPieceText() {
		if (currentTextPiece == null)
			return null;
		return currentTextPiece.getText();
	}
	public int getTextPieceColor() {
		if (currentTextPiece == null)
			return 0;
		return currentTextPiece.getTextColor();
	}
	public void setAddTextFragment(AddTextFragment addTextFragment) {
		this.addTextFragment = addTextFragment;
	}
	public void setShowInputText(boolean showInputText){
		this.showInputText = showInputText;
	}
	public TextPiece getTopTextPiece(){
		// Onto the last counted child, which is the most recently raised piece. With a count of 0
		// the index is -1, and getChildAt returns null.
		return (TextPiece)this.getChildAt(textPieceCount - 1);
	}
	public TextPiece getCurrentTextPiece(){
		return this.currentTextPiece;
	}
	public void setCurrentTextPiece(TextPiece currentTextPiece){
		this.currentTextPiece = currentTextPiece;
	}
}
