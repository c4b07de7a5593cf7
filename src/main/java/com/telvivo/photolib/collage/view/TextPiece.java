/*
 * Implements a movable, scalable, rotatable text label as a FrameLayout that inflates a text view
 * with delete and rotate icons and inserts a border view beneath them. One touch listener serves
 * both the piece and its rotate icon and tells them apart by view tag. Dragging the piece moves it
 * by raw-pointer deltas. Dragging the rotate icon scales and rotates the piece about the centre
 * that onLayout records. Callers observe touches, drags, taps and deletion through
 * TextPieceListener. setText, setColor, setFont and setTypeface restyle the text; setText requests
 * a relayout so the border resizes around the new text.
 */
package com.telvivo.photolib.collage.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.base.common.check.LogUtil;
import com.telvivo.photolib.R;
import com.brinelin.imageeditlibrary.editimage.util.IconUtils;
import com.brinelin.imageeditlibrary.editimage.view.MyTextView;

public class TextPiece extends FrameLayout{

	public TextView textView;
	private BorderView2 borderView;
	private ImageView deleteView;
	private ImageView rotateView;
	private View.OnTouchListener touchListener;
	private Context context;
	private int measuredWidth;
	private int measuredHeight;
	private int textMeasuredWidth;
	private int textMeasuredHeight;
	/**
	 * Centre of this view in parent coordinates, refreshed on every onLayout and used as the pivot
	 * for the rotate icon's scale and angle maths.
	 */
	private float centerX;
	private float centerY;

	private Paint paint;
	private Paint borderPaint;
	/**
	 * Last layout bounds in parent coordinates; BorderView2 moves them to the origin and insets
	 * them to draw the border.
	 */
	private Rect wrapRect;
	private RectF borderRectF;
	private int borderColor;
	private int textColor;
	private float cornerRadius;

	private int padding;
	boolean needDrawBorder;
	/**
	 * Set by setText so the next onLayout relayouts the border even when the size checks there
	 * would not catch the change.
	 */
	private boolean needsRelayout;

	private float initialTranslationX;
	private float initialTranslationY;
	private float customScaleX;//缩放初始x
	private float customScaleY;//缩放初始y
	private float rotationDegrees;//旋转角度
	private String fontName;
	private final String logTag = "TextPiece";

	public boolean selected = false;
	private String text = "";
	private float downX = -1;//手指触摸下去的X坐标
	private float downY = -1;
	private float rotateNewX = -1;
	private float rotateNewY = -1;


	/**
	 * Platform touch slop in pixels; half of it is the drag threshold.
	 */
	private int touchSlop;
	private float rawDownX = -1;
	private float rawDownY = -1;
	private float rawLastX = -1;
	private float rawLastY = -1;
	/**
	 * True once the current gesture has passed the drag threshold; it separates a tap (onRelease)
	 * from a drag and is reset on every ACTION_UP.
	 */
	private boolean moved = false;
	private TextPieceListener listener;


	public TextPiece(@NonNull Context context) {
		this(context, null);
	}

	public TextPiece(@NonNull Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TextPiece(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		// Dispatches on the tag of the touched view and returns true in every path, so the piece
		// and the rotate icon consume the whole gesture.
		touchListener = new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(v.getTag().equals("DraggableViewGroup")){
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							LogUtil.trace();
							// Both the down point and the last point start at the raw screen
							// position, which stays valid while the view itself moves.
							rawDownX = event.getRawX();
							rawDownY = event.getRawY();
							if (listener != null) {
								listener.onTouchDown(TextPiece.this);
							}
							rawLastX = event.getRawX();
							rawLastY = event.getRawY();
							break;
						// A release counts as a tap only if the drag threshold was never passed;
						// onRelease fires just for taps.
						case MotionEvent.ACTION_UP:
							new StringBuilder("sticker view action up: ").append(moved);
							LogUtil.trace();
							if (!moved) {
								if (listener != null) {
									listener.onRelease(TextPiece.this);
								}
							}
							moved = false;
							break;
						case MotionEvent.ACTION_MOVE:
							new StringBuilder("isMoved: ").append(moved);
							LogUtil.trace();
							if (!moved) {
								// Dragging starts once either axis passes half the touch slop;
								// with a slop of 16, one must exceed 8 px. Before that the view
								// does not move.
								if (Math.abs(event.getRawX() - rawDownX) > (touchSlop * .5f) || Math.abs(event.getRawY() - rawDownY) > (touchSlop * .5f)) {
									moved = true;
									LogUtil.trace();
								}
								if(!moved){
									break;
								}
							}
							new StringBuilder("sticker view action move: ").append(moved);
							LogUtil.trace();
							// The delta is measured from the previous move event, not from the
							// down point, so each event shifts the view only by the distance since
							// the last one.
							float offsetX = event.getRawX() - rawLastX;
							float offsetY = event.getRawY() - rawLastY;

							setX(getX() + offsetX);
							setY(getY() + offsetY);

							if (moved && listener != null) {
								listener.onMove(TextPiece.this);
							}
							rawLastX = event.getRawX();
							rawLastY = event.getRawY();
							break;
					}
				}else if(v.getTag().equals("iv_rotate")){
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							LogUtil.trace();
							// The rotate icon's gestures use event-local coordinates; the down
							// point here is the reference for the first move.
							downX = event.getX();
							downY = event.getY();
							new StringBuilder("action down getX: ").append(downX);
							LogUtil.trace();
							new StringBuilder("action down getY: ").append(downY);
							break;
						case MotionEvent.ACTION_UP:
							break;
						case MotionEvent.ACTION_MOVE:
							LogUtil.trace();
							rotateNewX = event.getX();
							rotateNewY = event.getY();
							new StringBuilder("rotate_newX: ").append(rotateNewX);
							LogUtil.trace();
							new StringBuilder("rotate_newY: ").append(rotateNewY);
							LogUtil.trace();
							float scaleF;
							float nx = rotateNewX;
							float ox = downX;
							float ny = rotateNewY;
							float oy = downY;

							// Squared distances of the new and old points from the centre; their
							// square roots give the radii compared below.
							final double n = Math.pow((nx - centerX), 2) + Math.pow((ny - centerY), 2);
							final double o = Math.pow((ox - centerX), 2) + Math.pow((oy - centerY), 2);

							float newScale = (float) Math.sqrt(n);
							float oldScale = (float) Math.sqrt(o);

							// The factor is the old radius over the new one, e.g. 100 then 125
							// gives 0.8. A zero radius gives 1 instead, which avoids dividing by
							// zero.
							scaleF = (oldScale > 0 && newScale > 0) ? oldScale / newScale : 1f;
							"scale: ".concat(String.valueOf(scaleF));
							LogUtil.trace();
							// The factor is multiplied into the stored scale, so repeated moves
							// compound; the same value goes to both axes, which keeps the aspect
							// ratio.
							customScaleX *= scaleF;
							customScaleY *= scaleF;
							new StringBuilder("getScaleX(): ").append(getScaleX());
							LogUtil.trace();
							new StringBuilder("getScaleY(): ").append(getScaleY());
							LogUtil.trace();
							setScaleX(customScaleX);
							setScaleY(customScaleY);

							//旋转
							double tempDegree = Math.atan2(downY - centerY, (downX - centerX)) * 180.0 / Math.PI;
							double endDegree = Math.atan2(rotateNewY - centerY, (rotateNewX -
									centerX)) * 180.0 / Math.PI;
							// Java's % keeps the sign, so the angle stays strictly between −360
							// and 360.
							rotationDegrees = (float) ((rotationDegrees + ((endDegree - tempDegree))) % 360.0);
							setRotation(rotationDegrees);
							new StringBuilder("getRotation(): ").append(getRotation());
							LogUtil.trace();
							//regenerate
							downX = rotateNewX;
							downY = rotateNewY;
							TextPiece.this.postInvalidate();
							return true;
						default:
							return true;
					}
					LogUtil.trace();
					return true;
				}
				return true;
			}
		};
		// This radius is replaced further down by 2 dp converted to pixels.
		cornerRadius = 5;
		needDrawBorder = true;

		// Captured once at construction; getmTranslationX/Y return these values, not the current
		// translation.
		initialTranslationX = getTranslationX();
		initialTranslationY = getTranslationY();
		customScaleX = customScaleY = 1f;
		rotationDegrees = 0f;
		touchSlop = ViewConfiguration.get(this.context).getScaledTouchSlop();
		//关闭WILL_NOT_DRAW标志，否则本控件的onDraw不会被调用
		setWillNotDraw(false);

		//布局加载

		View rl = LayoutInflater.from(this.context).inflate(R.layout.layout_text, this);
		//tv
		textView = (MyTextView) rl.findViewById(R.id.tv_tag);
		//BorderView
		borderView = new BorderView2(this.context);
		//delteView
		deleteView = (ImageView) rl.findViewById(R.id.iv_delete);
		//rotateView
		rotateView = (ImageView) rl.findViewById(R.id.iv_rotate);

		deleteView.setImageBitmap(BitmapFactory.decodeResource(this.context.getResources(), R.drawable
				.sticker_delete_white));
		rotateView.setImageBitmap(IconUtils.getRotateIcon(this.context));

		// Index 0 draws the border first, underneath the inflated text and icons.
		this.addView(borderView, 0);


		// The touch listener dispatches on these exact tag strings; changing one without changing
		// the listener disables its branch.
		this.setTag("DraggableViewGroup");// 代表view
		borderView.setTag("iv_border");// 边框view
		rotateView.setTag("iv_rotate");// 用于图标旋转的view
		deleteView.setTag("iv_delete");//删除图标的view

		//事件处理
		this.setOnTouchListener(touchListener);
		rotateView.setOnTouchListener(touchListener);
		// The piece removes itself from its parent first; onDelete fires only when it was
		// attached.
		deleteView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TextPiece.this.getParent() != null) {
					((ViewGroup) TextPiece.this.getParent()).removeView(TextPiece.this);
					if (listener != null) {
						listener.onDelete();
					}
				}
			}
		});

		//画边框的画笔
		paint = new Paint();
		paint.setAntiAlias(true);//抗锯齿
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setColor(Color.GREEN);
		TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
				getResources().getDisplayMetrics());
		cornerRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
				getResources().getDisplayMetrics());
		// The border paint copies the anti-aliased base paint and then becomes a white 5-px
		// stroke.
		borderPaint = new Paint(paint);
		borderColor = Color.BLACK;
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(5);
		borderPaint.setColor(Color.WHITE);
		textColor = Color.BLACK;

		// 10 dp of padding in pixels; BorderView2 uses it both to grow its measured size and to
		// inset its drawn rectangle.
		padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources()
				.getDisplayMetrics());

		wrapRect = new Rect();
		borderRectF = new RectF();
	}

	/**
	 * Draws the rounded border around the text. It sizes itself from the outer piece's text view
	 * and draws from the outer piece's layout bounds.
	 */
	final class BorderView2 extends View {

		Rect rect = new Rect();
		RectF rectF = new RectF();

		public BorderView2(Context context) {
			super(context);
		}

		@Override
		protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			LogUtil.trace();
			new StringBuilder("BorderView mMeasureWidth: ").append(measuredWidth);
			LogUtil.trace();
			new StringBuilder("BorderView mMeasureHeight: ").append(measuredHeight);
			LogUtil.trace();
			// The requested specs are overridden: the size is the text size plus padding on each
			// side. Example: text 200×50 with 30-px padding gives 260×110.
			final int width = textView.getMeasuredWidth() + padding * 2;
			final int height = textView.getMeasuredHeight() + padding * 2;
			setMeasuredDimension(width, height);
		}

		@Override
		public final void draw(Canvas canvas) {
			super.draw(canvas);
		}


		@Override
		protected final void onDraw(Canvas canvas) {
			LogUtil.trace();
			// The outer bounds are moved to the origin and inset by the padding. For 260×110
			// bounds with padding 30, the stroke goes around (30,30)–(230,80), the text's own
			// area.
			rectF.set(wrapRect);
			rectF.offsetTo(0, 0);
			rectF.inset(padding, padding);
			canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, borderPaint);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		LogUtil.trace();
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * Records the measured sizes, asks the border for a new layout when a change is flagged or the
	 * sizes disagree, and stores the centre and bounds used by rotation and border drawing.
	 */
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		measuredWidth = TextPiece.this.getMeasuredWidth();
		measuredHeight = TextPiece.this.getMeasuredHeight();
		new StringBuilder("onLayout() mMeasureWidth: ").append(measuredWidth);
		LogUtil.trace();
		new StringBuilder("onLayout() mMeasureHeight: ").append(measuredHeight);
		LogUtil.trace();

		textMeasuredWidth = textView != null ? textView.getMeasuredWidth() : 0;
		textMeasuredHeight = textView != null ? textView.getMeasuredHeight() : 0;
		new StringBuilder("onLayout() mTextMeasureWidth: ").append(textMeasuredWidth);
		LogUtil.trace();
		new StringBuilder("onLayout() mTextMeasureHeight: ").append(textMeasuredHeight);
		LogUtil.trace();

		if (needsRelayout || (measuredWidth != borderView.getMeasuredWidth() && measuredHeight != borderView
				.getMeasuredHeight())|| (measuredWidth != textMeasuredWidth + padding * 2 && measuredHeight !=
				textMeasuredHeight + padding * 2)) {
			LogUtil.trace();
			borderView.requestLayout();
			needsRelayout = false;
		}

		// Midpoint of the bounds in parent coordinates, e.g. l=100, r=360 gives centerX 230.
		centerX = ((l + r) * .5f);
		centerY = ((t + b) * .5f);
		new StringBuilder("mCenterX: ").append(centerX);
		LogUtil.trace();
		new StringBuilder("mCenterY: ").append(centerY);
		LogUtil.trace();
		wrapRect.set(l, t, r, b);
		new StringBuilder("mWrapRect: ").append(wrapRect.toString());
		LogUtil.trace();

	}


	@Override
	protected void onDraw(Canvas canvas) {
		LogUtil.trace();
		new StringBuilder("mWrapRect: ").append(wrapRect.toString());
		LogUtil.trace();
		super.onDraw(canvas);
		new StringBuilder("BorderView rectF: ").append(borderView.rectF.toString());
		LogUtil.trace();

	}


	/**
	 * The border, delete icon and rotate icon are shown or hidden together.
	 */
	public void setNeedDrawBorder(boolean needDrawBorder) {
		this.needDrawBorder = needDrawBorder;
		if(this.needDrawBorder){
			borderView.setVisibility(View.VISIBLE);
			deleteView.setVisibility(View.VISIBLE);
			rotateView.setVisibility(View.VISIBLE);
		}else{
			borderView.setVisibility(View.GONE);
			deleteView.setVisibility(View.GONE);
			rotateView.setVisibility(View.GONE);
		}
		invalidate();
	}

	public RectF getBorderRectF() {
		return borderRectF;
	}

	public void setText(String text) {
		this.text = text;
		// Rotation is set to zero while the text changes and then restored: 30° goes to 0° and
		// back to 30°, because rotateBy adds to the stored angle.
		float degrees = this.rotationDegrees;
		rotateBy(-this.rotationDegrees);
		textView.setText(this.text);
		rotateBy(degrees);
		needsRelayout = true;
		requestLayout();
		invalidate();
	}

	public void setColor(int textColor) {
		this.textColor = textColor;
		textView.setTextColor(this.textColor);
		invalidate();
	}

	public void setFont(String font) {
		try {
			// fontName is stored before loading, so it holds the new name even if loading the
			// asset font throws and the typeface stays as it was.
			fontName = font;
			if (fontName != null) {
				textView.setTypeface(Typeface.createFromAsset(context.getAssets(),
						fontName));
				invalidate();
			}
		} catch (Exception exception) {
		}
	}

	public void setTypeface(String path) {
		try {
			// Same as setFont, but the font is read from a file path rather than from assets.
			fontName = path;
			if (fontName != null) {
				textView.setTypeface(Typeface.createFromFile(fontName));
				invalidate();
			}
		} catch (Exception exception) {
		}
	}

	public String getText() {
		return text;
	}

	public int getTextColor() {
		return textColor;
	}

	public String getTextFont() {
		return fontName;
	}

	private void rotateBy(float rotation) {
		rotationDegrees += rotation;
		this.setRotation(rotationDegrees);
	}


	public float getmTranslationX() {
		return initialTranslationX;
	}

	public float getmTranslationY() {
		return initialTranslationY;
	}

	public float getmScaleX() {
		return customScaleX;
	}

	public float getmScaleY() {
		return customScaleY;
	}

	public float getmRotation() {
		return rotationDegrees;
	}


    /**
     * Only one listener is kept; setting another replaces it.
     */
    public void setOnTextTouchListener(TextPieceListener l) {
        if (listener != l) {
            listener = l;
        }
    }

	/**
	 * onTouchDown fires on every press of the piece, onMove on each move after the drag threshold,
	 * onRelease only for a tap, and onDelete after the piece is removed from its parent.
	 */
	public interface TextPieceListener {
		void onTouchDown(TextPiece stickerView);

		void onMove(TextPiece stickerView);

		void onRelease(TextPiece stickerView);

		void onDelete();
	}

}
