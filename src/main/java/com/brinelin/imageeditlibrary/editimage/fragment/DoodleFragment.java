/*
 * Runs the doodle tool, in which the user paints, erases or applies mosaic on top of the image.
 * The fragment borrows the doodle view, its gesture layer and the brush-size seekbar from the
 * activity, and it forwards touches to the doodle view. It keeps three selection flags (paint,
 * eraser, mosaic) that the button handlers and color-list callbacks switch between, and it pushes
 * the resulting mode into the doodle view. DoodleCallback draws the finished doodle layer onto the
 * image using the image's current transform and hands the result back to the activity, after which
 * reset hides the tool.
 */
package com.brinelin.imageeditlibrary.editimage.fragment;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.base.common.toast.ToastUtils;
import com.base.common.check.LogUtil;
import com.base.common.imageanim.MySeekBarView;
import com.alexvasilkov.gestures.views.GestureFrameLayout;
import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.editimage.EditImageActivity;
import com.brinelin.imageeditlibrary.editimage.adapter.DoodleColorListAdapter;
import com.brinelin.imageeditlibrary.editimage.export.BaseBitmapTask;
import com.brinelin.imageeditlibrary.editimage.view.DoodleView;

/**
 * 涂鸦功能Fragment
 */
public class DoodleFragment extends BaseEditFragment implements View.OnClickListener, DoodleColorListAdapter.OnColorSelectListener {
	public static final String TAG = DoodleFragment.class.getName();

	public EditImageActivity activity;
	public DoodleView doodleView; //涂鸦的View

	public LinearLayout optionsLayout; //笔刷控制
	public FrameLayout canvasContainer;
	public MySeekBarView strokeSeekBar; //画笔粗细
	RecyclerView colorList;//颜色列表
	DoodleColorListAdapter colorAdapter; //颜色列表适配器
	LinearLayout paintButton; //画笔按钮
	ImageView paintIcon;
	TextView paintText;
	LinearLayout eraserButton; //橡皮按钮
	ImageView eraserIcon;
	TextView eraserText;
	GestureFrameLayout gestureLayout;
	Paint paint;
	private DoodleCallback doodleCallback;//生成图片结果回调
	View rootView; //主View
	/**
	 * Paint and eraser never stay on together. Mosaic counts as a variant of painting, so
	 * paintSelected stays true while mosaicSelected is true.
	 */
	public boolean paintSelected = true;
	public boolean eraserSelected = false;
	public boolean mosaicSelected = false;
	boolean enabled = true;
	/**
	 * Set when the eraser is chosen while mosaic is active, so the next tap on the paint button
	 * brings mosaic back instead of a plain color. Choosing a color clears it.
	 */
	private boolean mosaicPending = false;	/**
	 * 获取实例
	 */
	public static DoodleFragment newInstance() {
		DoodleFragment fragment = new DoodleFragment();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if(rootView==null ){
			rootView = inflater.inflate(R.layout.fragment_edit_image_doodle, null);
		}
		return rootView;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// activity must be assigned before this runs, because it is used here without a null
		// check.
		gestureLayout = activity.paintGestureView;
		doodleView = activity.customPaintView;
		optionsLayout = activity.paintStrokeWidthSeekbarLayout;
		strokeSeekBar = activity.paintStrokeWidthSeekbar;
		paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		// The gesture layer hands every touch to the doodle view and always reports it as
		// consumed.
		gestureLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				doodleView.onTouchEvent(event);
				return true;
			}
		});
		colorList = rootView.findViewById(R.id.paint_color_list);
		paintButton = rootView.findViewById(R.id.ll_paint);
		paintIcon = rootView.findViewById(R.id.paint);
		paintText = rootView.findViewById(R.id.tv_doodle_paint);
		eraserButton = rootView.findViewById(R.id.ll_eraser);
		eraserIcon = rootView.findViewById(R.id.paint_eraser);
		eraserText = rootView.findViewById(R.id.tv_doodle_eraser);
		colorList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
		colorAdapter = new DoodleColorListAdapter(getContext(), this);
		colorList.setAdapter(colorAdapter);
		paintButton.setOnClickListener(this);
		eraserButton.setOnClickListener(this);
		doodleView.setColor(Color.WHITE);
		// The seekbar maximum is 25 dp in pixels. At density 3 that is 75, which makes the initial
		// position 37 and the starting stroke 37 / 3 = 12 dp, or 36 px.
		int seekMax = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25.0F, getResources().getDisplayMetrics());
		strokeSeekBar.setMax(seekMax);
		strokeSeekBar.setOnProgressChangedListener(new MySeekBarView.OnProgressChangedListener() {
			@Override
			public void onProgressChanged(int progress) {
				progress /= 3;
				doodleView.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, progress, getResources().getDisplayMetrics()));
			}
		});
		strokeSeekBar.setProgress(seekMax / 2);
	}

	@Override
	public void onShow() {
		// Mode 6 marks the doodle tool as current, even when no original bitmap exists and the
		// rest of the setup is skipped.
		activity.currentMode = 6;
		if (activity.originalBitmap == null) {
			return;
		}
		gestureLayout.setVisibility(View.VISIBLE);
		doodleView.setVisibility(View.VISIBLE);
		// The secondary icon and the sticker container serve as the doodle view's commit and
		// compare controls.
		doodleView.setBtnCommit(activity.secondaryIcon);
		doodleView.setCompareBtn(activity.stickerContainer);
		doodleView.setPaintGestureView(gestureLayout);
		doodleView.setupBitmap(activity.originalBitmap, activity.mainImageTouchView);
		activity.mainImageTouchView.setVisibility(View.GONE);
		activity.contentView.setVisibility(View.GONE);
		optionsLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Both buttons toggle the options panel: a tap shows it when hidden and hides it when that
	 * tool is already active. Tapping the active tool changes nothing else.
	 */
	@Override
	public void onClick(View v) {
		if( v == eraserButton){
			if(optionsLayout.getVisibility() == View.GONE) {
				optionsLayout.setVisibility(View.VISIBLE);
			} else if(eraserSelected) {
				optionsLayout.setVisibility(View.GONE);
			}
			if(eraserSelected) {
				return;
			}

			if(mosaicSelected) {
				mosaicPending = true;
			}
			// eraserSelected is false at this point, so it turns true. updateEraserUi gives the
			// eraser priority even while mosaic is still set, and mosaic and paint are cleared
			// afterwards.
			eraserSelected = !eraserSelected;
			updateEraserUi();

			if(eraserSelected) {
				mosaicSelected = false;
				updateDoodleMode();
				paintSelected = false;
				updatePaintUi();
			}
			// -1 removes the color highlight while erasing.
			colorAdapter.setSelectPosition(-1);
		} else if( v == paintButton){

			if(optionsLayout.getVisibility() == View.GONE) {
				optionsLayout.setVisibility(View.VISIBLE);
			} else if(paintSelected) {
				optionsLayout.setVisibility(View.GONE);
			}

			if(paintSelected) {
				return;
			}
			togglePaint();

			// A pending mosaic is restored by highlighting adapter position 0 and scrolling to it.
			// Otherwise the list entry for the doodle view's current color is highlighted.
			if(mosaicPending) {
				LogUtil.log();
				mosaicSelected = true;
				updateDoodleMode();
				colorAdapter.setSelectPosition(0);
				colorList.getLayoutManager().scrollToPosition(colorAdapter.getSelectPosition());
				mosaicPending = false;
			} else {
				int color = doodleView.getColor();
				colorAdapter.selectColor(color);
				colorList.getLayoutManager().scrollToPosition(colorAdapter.getSelectPosition());
			}
		}
	}

	/**
	 * Leaves the doodle tool. It sets mode 0, shows the first pager page and the main view, clears
	 * the gesture zoom state and the drawn strokes, and hides the doodle views and panels.
	 */
	public final void reset() {
		activity.currentMode = 0;
		activity.viewPager.setCurrentItem(0);
		activity.mainImageTouchView.setVisibility(View.VISIBLE);
		gestureLayout.getController().resetState();
		gestureLayout.setVisibility(View.GONE);
		doodleView.clear();
		doodleView.setVisibility(View.GONE);
		activity.actionBarLayout.setVisibility(View.GONE);
		activity.primaryLabel.setText("");
		activity.secondaryIcon.setVisibility(View.GONE);
		optionsLayout.setVisibility(View.GONE);
		activity.contentView.setVisibility(View.GONE);
		activity.stickerContainer.setVisibility(View.GONE);
	}

	/**
	 * Called by the color adapter, and ignored when mosaic is already on. The doodle mode is
	 * switched first, where mosaic has priority over a still-set eraser flag; then the eraser is
	 * cleared and the paint tool is selected.
	 */
	@Override
	public final void onMosaicSelected() {
		if(mosaicSelected) {
			return;
		}
		mosaicSelected = !mosaicSelected;
		updateDoodleMode();

		if( mosaicSelected) {
			eraserSelected = false;
			updateEraserUi();
			paintSelected = true;
			updatePaintUi();
		}
	}

	@Override
	public final void onColorSelected(int color) {
		mosaicSelected = false;
		mosaicPending = false;
		doodleView.setColor(color);

		if(paintSelected) {
			updatePaintUi();
		} else {
			togglePaint();
		}
	}

	/**
	 * Flips paintSelected. When it turns on, mosaic and eraser are cleared so paint is the only
	 * tool; the paint button look and the mode are refreshed either way.
	 */
	private void togglePaint() {
		paintSelected = !paintSelected;
		if(paintSelected) {
			mosaicSelected = false;
			updateDoodleMode();
			eraserSelected = false;
			updateEraserUi();
		}
		updatePaintUi();
	}

	/**
	 * Both UI refreshers resolve the mode with the eraser ahead of mosaic, while updateDoodleMode
	 * puts mosaic first. Callers rely on this so that the flag they just set decides the mode
	 * before the other flag is cleared.
	 */
	final void updatePaintUi() {
		paintIcon.setImageResource(paintSelected ? R.drawable.doodle_paint_selected : R.drawable.doodle_paint_normal);
		paintText.setTextColor(Color.parseColor(paintSelected ? "#f7b935" : "#8affffff"));
		if(eraserSelected) {
			doodleView.setMode(DoodleView.Mode.ERASER);
		} else if (mosaicSelected) {
			doodleView.setMode( DoodleView.Mode.MOSAIC);
		} else {
			doodleView.setMode(DoodleView.Mode.DOODLE);
		}
	}

	private void updateEraserUi() {
		eraserIcon.setImageResource(eraserSelected ? R.drawable.doodle_eraser_selected : R.drawable.doodle_eraser_normal);
		eraserText.setTextColor(Color.parseColor(eraserSelected ? "#f7b935" : "#8affffff"));
		if(eraserSelected) {
			doodleView.setMode(DoodleView.Mode.ERASER);
		} else if (mosaicSelected) {
			doodleView.setMode(DoodleView.Mode.MOSAIC);
		} else {
			doodleView.setMode(DoodleView.Mode.DOODLE);
		}
	}

	/**
	 * Sets the mode with mosaic taking priority, then loads the original bitmap into the doodle
	 * view again on every mode change.
	 */
	private void updateDoodleMode()	{
		if( mosaicSelected) {
			doodleView.setMode( DoodleView.Mode.MOSAIC);
		} else if( eraserSelected) {
			doodleView.setMode( DoodleView.Mode.ERASER);
		} else {
			doodleView.setMode( DoodleView.Mode.DOODLE);
		}
		doodleView.setupBitmap(activity.originalBitmap, activity.mainImageTouchView);
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops a render task that is still running when the fragment is destroyed.
		if( doodleCallback != null && !doodleCallback.isCancelled()) {
			doodleCallback.cancel(true);
		}
	}

	/**
	 * Render task for the doodle result. drawOverlay paints the doodle layer onto the output
	 * canvas, and onBitmapLoaded passes either the result or, on null, the original bitmap to the
	 * activity.
	 */
	final class DoodleCallback extends BaseBitmapTask {

		DoodleFragment doodleFragment;

		@Override
		public final void drawOverlay(Canvas canvas, Matrix imageMatrix) {
			float[] imageMatrixValues = new float[9];
			imageMatrix.getValues(imageMatrixValues);
			// Only translation and scale are read from the image matrix. The translation is
			// truncated to whole pixels, so 12.7 becomes 12.
			int translateX = (int) imageMatrixValues[Matrix.MTRANS_X];
			int translateY = (int) imageMatrixValues[Matrix.MTRANS_Y];
			float scale = imageMatrixValues[Matrix.MSCALE_X];
			float scaleY = imageMatrixValues[Matrix.MSCALE_Y];
			// save and restore keep this transform from affecting later drawing on the same
			// canvas.
			canvas.save();
			canvas.translate(translateX, translateY);
			canvas.scale(scale, scaleY);

			if (doodleFragment.doodleView.getPaintBit() != null) {
				// Adds anti-aliasing and bitmap filtering to draws on this canvas. The doodle
				// bitmap is placed at the origin of the image's bitmap rectangle, truncated to
				// ints.
				canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
				RectF dstRevertF = doodleFragment.activity.mainImageTouchView.getBitmapRect();
				canvas.drawBitmap(doodleFragment.doodleView.getPaintBit(), (int) dstRevertF.left, (int) dstRevertF.top, doodleFragment.paint);
			}
			canvas.restore();
		}

		@Override
		public final void onBitmapLoaded(Bitmap result) {
			// On success the strokes are cleared before the new bitmap is handed over and the tool
			// is reset. On null the original bitmap is restored and an error toast is shown if the
			// fragment is still attached.
			if (result != null ) {
				doodleFragment.doodleView.clear();
				doodleFragment.activity.onBitmapLoaded(result);
				doodleFragment.reset();
			} else {
				doodleFragment.activity.onBitmapLoaded( doodleFragment.activity.originalBitmap);
				doodleFragment.reset();
				if (doodleFragment.getActivity() != null) {
					try {
						ToastUtils.makeText(doodleFragment.getActivity(),R.string.error,Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
						return;
					}
				}
			}

		}
	}
}
