/*
 * Runs the crop step of an image editor: it lets the user choose a crop aspect ratio, cuts the
 * chosen region out of the current bitmap and hands the result back to the host EditImageActivity.
 * onActivityCreated binds the ratio buttons, onShow attaches the activity's crop panel as
 * cropView, and onClick pushes a ratio plus the displayed bitmap rectangle into that panel.
 * CropTask then maps the on-screen crop rectangle into bitmap pixels off the main thread, cuts the
 * bitmap, and rescales the static EditSizeHolder size. Its onPostExecute passes the result to the
 * activity and calls resetCrop. The activity field must be set and onShow must have run before a
 * task or resetCrop, since both dereference activity and cropView.
 */
package com.brinelin.imageeditlibrary.editimage.fragment;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.base.common.check.ExifHelper;
import com.base.common.check.LogUtil;
import com.base.common.toast.ToastUtils;
import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.editimage.EditImageActivity;
import com.brinelin.imageeditlibrary.editimage.bitmap.EditSizeHolder;
import com.brinelin.imageeditlibrary.editimage.bitmap.ImageSizeChecker;
import com.brinelin.imageeditlibrary.editimage.bitmap.MatrixConverter;
import com.brinelin.imageeditlibrary.editimage.view.CropImageView;

/**
 * 裁剪fragment
 */
public class CropFragment extends BaseEditFragment implements View.OnClickListener {
	public static final String TAG = "com.brinelin.imageeditlibrary.editimage.fragment.CropFragment";

	private View rootView;

	public EditImageActivity activity;

	public CropTask cropTask;

	private LinearLayout customLayout;
	private LinearLayout ratio1x1Layout;
	private LinearLayout ratio4x5Layout;
	private LinearLayout ratio4x3Layout;
	private LinearLayout ratio2x1Layout;
	private LinearLayout ratio2x3Layout;
	private LinearLayout coverLayout;
	private LinearLayout ratio16x9Layout;
	private LinearLayout ratio9x16Layout;
	private LinearLayout ratio3x4Layout;
	private LinearLayout ratio3x2Layout;

	ImageView customImageView;
	private ImageView ratio1x1Image;
	private ImageView ratio4x5Image;
	private ImageView ratio4x3Image;
	private ImageView ratio2x1Image;
	private ImageView ratio2x3Image;
	private ImageView coverImage;
	private ImageView ratio16x9Image;
	private ImageView ratio9x16Image;
	private ImageView ratio3x4Image;
	private ImageView ratio3x2Image;

	TextView customText;
	private TextView ratio1x1Text;
	private TextView ratio4x5Text;
	private TextView ratio4x3Text;
	private TextView ratio2x1Text;
	private TextView ratio2x3Text;
	private TextView coverText;
	private TextView ratio16x9Text;
	private TextView ratio9x16Text;
	private TextView ratio3x4Text;
	private TextView ratio3x2Text;

	/**
	 * Not created here: onShow copies it from activity.cropPanel, so it stays null until onShow
	 * runs, and cropBitmap, onClick and resetCrop all call into it.
	 */
	public CropImageView cropView;
	/**
	 * Both crop outputs are owned by this fragment between a crop and the next resetCrop, which
	 * recycles each one that is not already recycled and then nulls the field.
	 */
	private Bitmap croppedBitmap;
	private Bitmap croppedBitmapCopy;
	private HorizontalScrollView buttonScrollView;

	public float scaleX = 1;

	public float scaleY = 1;

	float zoomScale;

	RectF cropRect;

	/**
	 * Takes the source bitmap as its single parameter and produces the cropped bitmap, or null on
	 * any failure. The work runs in doInBackground and the UI hand-off in onPostExecute on the
	 * main thread. It is an inner class, so it reads the fragment's activity and cropView fields
	 * directly.
	 */
	public final class CropTask extends AsyncTask<Bitmap, Integer, Bitmap> {

		@Override
		protected final Bitmap doInBackground(Bitmap... params) {

			// Only params[0] is used; calling execute with no bitmap makes params[0] throw inside
			// cropBitmap's try, which returns null and leads to the error path.
			return cropBitmap(params);
		}

		@Override
		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		protected final void onCancelled(Bitmap result) {
			super.onCancelled(result);
		}

		@Override
		protected final void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			try {
				// On success the activity receives the new bitmap before resetCrop runs, because
				// resetCrop recycles croppedBitmap and croppedBitmapCopy and switches the UI back
				// out of crop mode.
				if (result != null) {
					Bitmap newBitmap = Bitmap.createBitmap(result);
					activity.onBitmapLoaded(newBitmap);
					resetCrop();
				} else {
					// A null result means cropBitmap failed, so the activity is reloaded with its
					// untouched originalBitmap and crop mode is still reset, leaving the user with
					// the original image.
					activity.onBitmapLoaded(activity.originalBitmap);
					resetCrop();
					try {
						// getActivity is null once the fragment is detached; the toast needs a
						// context, so it is skipped and only the bitmap restore and reset above
						// take effect.
						if (getActivity() == null) {
							return;
						}
						ToastUtils.makeText(getActivity(),
								R.string.error,
								Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
					}
				}
			} catch (Exception e) {

			}
		}

		@Override
		protected final void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected final void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Maps the crop rectangle from view coordinates into bitmap pixels using the main image
		 * view's matrix. It cuts that region out of params[0], clamped to the bitmap when it runs
		 * over an edge, and stores it in both crop fields. It then rescales EditSizeHolder's
		 * static width and height by the crop fraction and the chosen ratio. It returns
		 * croppedBitmapCopy, or null when anything throws. It runs on the background thread and
		 * writes those static fields there.
		 */
		private Bitmap cropBitmap(Bitmap... params) {
			try {
				RectF cropRect = cropView.getCropRect();

				Matrix baseMatrix = activity.mainImageTouchView.getImageViewMatrix();
				float[] values = new float[9];
				baseMatrix.getValues(values);

				// 把视图坐标系下的裁剪框映射到图片坐标系
				MatrixConverter converter = new MatrixConverter(values).inverse();
				Matrix m = new Matrix();
				m.setValues(converter.getValues());
				// mapRect overwrites cropRect in place, and from here on its values serve directly
				// as pixel offsets and sizes into params[0], so they must be in bitmap pixels by
				// this point.
				m.mapRect(cropRect);
				// Fast path: the rectangle lies strictly inside the bitmap, with left and top both
				// above zero and the rounded right and bottom below the bitmap size, so it can be
				// used unchanged. A rectangle touching or crossing any edge falls through to the
				// clamped path.
				if (params[0].getWidth() > (int) cropRect.left + Math.round(cropRect.width())
						&&
						params[0].getHeight() > (int) cropRect.top + Math.round(cropRect.height())
						&&
						cropRect.left > 0
						&&
						cropRect.top > 0
				) {
					if (cropView.getRatio() == 1f) {
						croppedBitmap = Bitmap.createBitmap(params[0], (int) cropRect.left, (int) cropRect.top, Math.round(cropRect.width()), Math.round(cropRect.height()));
						croppedBitmapCopy = Bitmap.createBitmap(croppedBitmap);
					} else {
						croppedBitmap = Bitmap.createBitmap(params[0], (int) cropRect.left, (int) cropRect.top, Math.round(cropRect.width()), Math.round(cropRect.height()));
						croppedBitmapCopy = Bitmap.createBitmap(croppedBitmap);
					}
				} else {
					// Negative origins are pinned to zero and the size is cut to what remains.
					// Example: a 1000x800 bitmap with left -5, top 10, width 300.4 and height 900
					// gives left 0, top 10, width 300 (300 + 0 < 1000) and height 800 - 10 = 790.
					int left = cropRect.left < 0 ? 0 : (int) cropRect.left;
					int top = cropRect.top < 0 ? 0 : (int) cropRect.top;
					int width = Math.round(cropRect.width()) + left < params[0].getWidth() ? Math.round(cropRect.width()) : params[0].getWidth() - left;
					int height = Math.round(cropRect.height()) + top < params[0].getHeight() ? Math.round(cropRect.height()) : params[0].getHeight() - top;
					if (cropView.getRatio() == 1f) {
						croppedBitmap = Bitmap.createBitmap(params[0], left, top, width, height);
						croppedBitmapCopy = Bitmap.createBitmap(croppedBitmap);
					} else {
						croppedBitmap = Bitmap.createBitmap(params[0], left, top, width, height);
						croppedBitmapCopy = Bitmap.createBitmap(croppedBitmap);
					}
				}
				// When EditSizeHolder holds no size yet, it is first loaded from the file on
				// disk and then scaled by the crop below.
				if (EditSizeHolder.isUnset()) {
					//图片尺寸
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					// With inJustDecodeBounds set, decodeFile reads only the header: it fills
					// outWidth and outHeight and does not allocate pixels, so this is a cheap way
					// to get the file's full-resolution size.
					BitmapFactory.decodeFile(activity.filePath, options);

					int rotation = ExifHelper.getRotation(activity, activity.filePath);
					// A 90 or 270 degree EXIF rotation means the stored pixels are turned on their
					// side relative to how the image is shown, so width and height are swapped to
					// match the displayed orientation.
					if (rotation == 90 || rotation == 270) {
						EditSizeHolder.sWidth = options.outHeight;
						EditSizeHolder.sHeight = options.outWidth;
					} else {
						EditSizeHolder.sWidth = options.outWidth;
						EditSizeHolder.sHeight = options.outHeight;
					}
					if (ImageSizeChecker.needsReset()) {
						EditSizeHolder.reset();
					}
				}

                /*计算截取大小*/
				float ratio = cropView.getRatio();
				int originalWidth = activity.originalBitmap.getWidth();
				int originalHeight = activity.originalBitmap.getHeight();
				// These come from the mapped, unclamped cropRect, not from the clamped
				// left/top/width/height above, so the size math uses the rectangle as drawn even
				// when the pixel cut was trimmed.
				int cropWidth = Math.round(cropRect.width());
				int cropHeight = Math.round(cropRect.height());
				// Free crop scales each side by its own fraction. Example: sWidth 4000,
				// originalWidth 1000 and cropWidth 500 give 4000 * 500 / 1000 = 2000. The int cast
				// truncates toward zero.
				if (ratio == -1) {//自由
					EditSizeHolder.sWidth = (int) (EditSizeHolder.sWidth * cropWidth * 1f / originalWidth);
					EditSizeHolder.sHeight = (int) (EditSizeHolder.sHeight * cropHeight * 1f / originalHeight);
				} else if (ratio == 1f) {//1:1
					// For a square crop both sides take one value: a landscape original scales the
					// stored height by the height fraction, and otherwise the stored width is
					// scaled by the width fraction. Both fields then get that result.
					if (originalWidth > originalHeight) {
						EditSizeHolder.sWidth =
								EditSizeHolder.sHeight =
										(int) (EditSizeHolder.sHeight * cropHeight * 1f / originalHeight);
					} else {
						EditSizeHolder.sWidth =
								EditSizeHolder.sHeight =
										(int) (EditSizeHolder.sWidth * cropWidth * 1f / originalWidth);
					}
				} else if (ratio > 1f) {// 按宽
					// Wider-than-tall ratios: the width is scaled first, then height = width /
					// ratio. Example: sWidth 3000, cropWidth 600 of originalWidth 1200 gives 1500,
					// and ratio 2 gives height 750.
					EditSizeHolder.sWidth = (int) (EditSizeHolder.sWidth * cropWidth * 1f / originalWidth);
					EditSizeHolder.sHeight = (int) (EditSizeHolder.sWidth / ratio);
				} else {//按高
					// Taller-than-wide ratios, 2:3 for instance: the height is scaled first, then
					// width = height * ratio. Example: sHeight 3000, cropHeight 400 of
					// originalHeight 800 gives 1500, and ratio 0.75 gives width 1125.
					EditSizeHolder.sHeight = (int) (EditSizeHolder.sHeight * cropHeight * 1f / originalHeight);
					EditSizeHolder.sWidth = (int) (EditSizeHolder.sHeight * ratio);
				}

				new StringBuilder("sWidth: ").append(EditSizeHolder.sWidth);
				LogUtil.log();
				new StringBuilder("sHeight: ").append(EditSizeHolder.sHeight);
				LogUtil.log();
				// The copy made with Bitmap.createBitmap is returned, and onPostExecute builds a
				// further bitmap from it before resetCrop recycles both fields.
				return croppedBitmapCopy;
			} catch (Exception e) {
				// Any failure, including an out-of-range Bitmap.createBitmap, returns null, so
				// onPostExecute restores the original bitmap and shows the error toast.
				return null;
			}
		}
	}

	/**
	 * 取得裁剪fragment的实例
	 */
	public static CropFragment newInstance() {
		// No arguments bundle is attached; all state arrives later through the public activity
		// field and onShow.
		CropFragment fragment = new CropFragment();

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		// The inflated view is cached in rootView, so a second onCreateView returns the same tree
		// and the fields bound in onActivityCreated keep pointing at the views on screen.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_edit_image_crop, null);
		}

		return rootView;
	}

	/*设置截取比例*/
	@Override
	public void onClick(View v) {
		// Every branch follows one pattern: check that the activity and the displayed bitmap rect
		// exist, give the crop panel the new ratio over that rect, mark the tapped option selected
		// with its _select icon and the highlight color, set every other option to its plain icon
		// and white text, and show secondaryIcon.
		if (v == customLayout) {
			// getBitmapRect returning null means no bitmap area is known yet; the tap is ignored
			// rather than passing a null rect to setRatioCropRect.
			if (activity == null || activity.mainImageTouchView.getBitmapRect() == null) {
				return;
			}
			// -1f is the free-ratio value that cropBitmap tests with ratio == -1, so this option
			// sizes the output on both axes independently.
			cropView.setRatioCropRect(activity.mainImageTouchView.getBitmapRect(), -1f);
			customImageView.setImageResource(R.drawable.ic_crop_free_select);
			ratio1x1Image.setImageResource(R.drawable.ic_crop_1_1);
			ratio4x5Image.setImageResource(R.drawable.ic_crop_4_5);
			ratio4x3Image.setImageResource(R.drawable.ic_crop_4_3);
			ratio2x1Image.setImageResource(R.drawable.ic_crop_2_1);
			ratio2x3Image.setImageResource(R.drawable.ic_crop_2_3);
			coverImage.setImageResource(R.drawable.ic_crop_cover);
			ratio16x9Image.setImageResource(R.drawable.ic_crop_16_9);
			ratio9x16Image.setImageResource(R.drawable.ic_crop_9_16);
			ratio3x4Image.setImageResource(R.drawable.ic_crop_3_4);
			ratio3x2Image.setImageResource(R.drawable.ic_crop_3_2);
			// 0xfff7b935 is the highlight color for the selected option and 0xffffffff is opaque
			// white for the rest; resetCrop sets every option back to white.
			customText.setTextColor(0xfff7b935);
			ratio1x1Text.setTextColor(0xffffffff);
			ratio4x5Text.setTextColor(0xffffffff);
			ratio4x3Text.setTextColor(0xffffffff);
			ratio2x1Text.setTextColor(0xffffffff);
			ratio2x3Text.setTextColor(0xffffffff);
			coverText.setTextColor(0xffffffff);
			ratio16x9Text.setTextColor(0xffffffff);
			ratio9x16Text.setTextColor(0xffffffff);
			ratio3x4Text.setTextColor(0xffffffff);
			ratio3x2Text.setTextColor(0xffffffff);

			// secondaryIcon is made visible after every ratio choice, the same as in onShow and
			// the scroll-view touch listener.
			activity.secondaryIcon.setVisibility(View.VISIBLE);
		} else if (v == ratio1x1Layout) {
			if (activity == null || activity.mainImageTouchView.getBitmapRect() == null) {
				return;
			}
			cropView.setRatioCropRect(activity.mainImageTouchView.getBitmapRect(), 1f);
			customImageView.setImageResource(R.drawable.ic_crop_free);
			ratio1x1Image.setImageResource(R.drawable.ic_crop_1_1_select);
			ratio4x5Image.setImageResource(R.drawable.ic_crop_4_5);
			ratio4x3Image.setImageResource(R.drawable.ic_crop_4_3);
			ratio2x1Image.setImageResource(R.drawable.ic_crop_2_1);
			ratio2x3Image.setImageResource(R.drawable.ic_crop_2_3);
			coverImage.setImageResource(R.drawable.ic_crop_cover);
			ratio16x9Image.setImageResource(R.drawable.ic_crop_16_9);
			ratio9x16Image.setImageResource(R.drawable.ic_crop_9_16);
			ratio3x4Image.setImageResource(R.drawable.ic_crop_3_4);
			ratio3x2Image.setImageResource(R.drawable.ic_crop_3_2);
			customText.setTextColor(0xffffffff);
			ratio1x1Text.setTextColor(0xfff7b935);
			ratio4x5Text.setTextColor(0xffffffff);
			ratio4x3Text.setTextColor(0xffffffff);
			ratio2x1Text.setTextColor(0xffffffff);
			ratio2x3Text.setTextColor(0xffffffff);
			coverText.setTextColor(0xffffffff);
			ratio16x9Text.setTextColor(0xffffffff);
			ratio9x16Text.setTextColor(0xffffffff);
			ratio3x4Text.setTextColor(0xffffffff);
			ratio3x2Text.setTextColor(0xffffffff);

			activity.secondaryIcon.setVisibility(View.VISIBLE);
		} else if (v == ratio4x5Layout) {
			if (activity == null || activity.mainImageTouchView.getBitmapRect() == null) {
				return;
			}
			// 0.8 is 4 divided by 5; being below 1 it takes cropBitmap's height-first branch.
			cropView.setRatioCropRect(activity.mainImageTouchView.getBitmapRect(), 0.8f);
			customImageView.setImageResource(R.drawable.ic_crop_free);
			ratio1x1Image.setImageResource(R.drawable.ic_crop_1_1);
			ratio4x5Image.setImageResource(R.drawable.ic_crop_4_5_select);
			ratio4x3Image.setImageResource(R.drawable.ic_crop_4_3);
			ratio2x1Image.setImageResource(R.drawable.ic_crop_2_1);
			ratio2x3Image.setImageResource(R.drawable.ic_crop_2_3);
			coverImage.setImageResource(R.drawable.ic_crop_cover);
			ratio16x9Image.setImageResource(R.drawable.ic_crop_16_9);
			ratio9x16Image.setImageResource(R.drawable.ic_crop_9_16);
			ratio3x4Image.setImageResource(R.drawable.ic_crop_3_4);
			ratio3x2Image.setImageResource(R.drawable.ic_crop_3_2);
			customText.setTextColor(0xffffffff);
			ratio1x1Text.setTextColor(0xffffffff);
			ratio4x5Text.setTextColor(0xfff7b935);
			ratio4x3Text.setTextColor(0xffffffff);
			ratio2x1Text.setTextColor(0xffffffff);
			ratio2x3Text.setTextColor(0xffffffff);
			coverText.setTextColor(0xffffffff);
			ratio16x9Text.setTextColor(0xffffffff);
			ratio9x16Text.setTextColor(0xffffffff);
			ratio3x4Text.setTextColor(0xffffffff);
			ratio3x2Text.setTextColor(0xffffffff);

			activity.secondaryIcon.setVisibility(View.VISIBLE);
		} else if (v == ratio4x3Layout) {
			if (activity == null || activity.mainImageTouchView.getBitmapRect() == null) {
				return;
			}
			// 1.3333334f is 4 divided by 3 in float precision; being above 1 it takes the
			// width-first branch, where height = width / ratio.
			cropView.setRatioCropRect(activity.mainImageTouchView.getBitmapRect(), 1.3333334f);
			customImageView.setImageResource(R.drawable.ic_crop_free);
			ratio1x1Image.setImageResource(R.drawable.ic_crop_1_1);
			ratio4x5Image.setImageResource(R.drawable.ic_crop_4_5);
			ratio4x3Image.setImageResource(R.drawable.ic_crop_4_3_select);
			ratio2x1Image.setImageResource(R.drawable.ic_crop_2_1);
			ratio2x3Image.setImageResource(R.drawable.ic_crop_2_3);
			coverImage.setImageResource(R.drawable.ic_crop_cover);
			ratio16x9Image.setImageResource(R.drawable.ic_crop_16_9);
			ratio9x16Image.setImageResource(R.drawable.ic_crop_9_16);
			ratio3x4Image.setImageResource(R.drawable.ic_crop_3_4);
			ratio3x2Image.setImageResource(R.drawable.ic_crop_3_2);
			customText.setTextColor(0xffffffff);
			ratio1x1Text.setTextColor(0xffffffff);
			ratio4x5Text.setTextColor(0xffffffff);
			ratio4x3Text.setTextColor(0xfff7b935);
			ratio2x1Text.setTextColor(0xffffffff);
			ratio2x3Text.setTextColor(0xffffffff);
			coverText.setTextColor(0xffffffff);
			ratio16x9Text.setTextColor(0xffffffff);
			ratio9x16Text.setTextColor(0xffffffff);
			ratio3x4Text.setTextColor(0xffffffff);
			ratio3x2Text.setTextColor(0xffffffff);

			activity.secondaryIcon.setVisibility(View.VISIBLE);
		} else if (v == ratio2x1Layout) {
			if (activity == null || activity.mainImageTouchView.getBitmapRect() == null) {
				return;
			}
			cropView.setRatioCropRect(activity.mainImageTouchView.getBitmapRect(), 2f);
			customImageView.setImageResource(R.drawable.ic_crop_free);
			ratio1x1Image.setImageResource(R.drawable.ic_crop_1_1);
			ratio4x5Image.setImageResource(R.drawable.ic_crop_4_5);
			ratio4x3Image.setImageResource(R.drawable.ic_crop_4_3);
			ratio2x1Image.setImageResource(R.drawable.ic_crop_2_1_select);
			ratio2x3Image.setImageResource(R.drawable.ic_crop_2_3);
			coverImage.setImageResource(R.drawable.ic_crop_cover);
			ratio16x9Image.setImageResource(R.drawable.ic_crop_16_9);
			ratio9x16Image.setImageResource(R.drawable.ic_crop_9_16);
			ratio3x4Image.setImageResource(R.drawable.ic_crop_3_4);
			ratio3x2Image.setImageResource(R.drawable.ic_crop_3_2);
			customText.setTextColor(0xffffffff);
			ratio1x1Text.setTextColor(0xffffffff);
			ratio4x5Text.setTextColor(0xffffffff);
			ratio4x3Text.setTextColor(0xffffffff);
			ratio2x1Text.setTextColor(0xfff7b935);
			ratio2x3Text.setTextColor(0xffffffff);
			coverText.setTextColor(0xffffffff);
			ratio16x9Text.setTextColor(0xffffffff);
			ratio9x16Text.setTextColor(0xffffffff);
			ratio3x4Text.setTextColor(0xffffffff);
			ratio3x2Text.setTextColor(0xffffffff);

			activity.secondaryIcon.setVisibility(View.VISIBLE);
		} else if (v == ratio2x3Layout) {
			if (activity == null || activity.mainImageTouchView.getBitmapRect() == null) {
				return;
			}

			cropView.setRatioCropRect(activity.mainImageTouchView.getBitmapRect(), 0.6666667f);
			customImageView.setImageResource(R.drawable.ic_crop_free);
			ratio1x1Image.setImageResource(R.drawable.ic_crop_1_1);
			ratio4x5Image.setImageResource(R.drawable.ic_crop_4_5);
			ratio4x3Image.setImageResource(R.drawable.ic_crop_4_3);
			ratio2x1Image.setImageResource(R.drawable.ic_crop_2_1);
			ratio2x3Image.setImageResource(R.drawable.ic_crop_2_3_select);
			coverImage.setImageResource(R.drawable.ic_crop_cover);
			ratio16x9Image.setImageResource(R.drawable.ic_crop_16_9);
			ratio9x16Image.setImageResource(R.drawable.ic_crop_9_16);
			ratio3x4Image.setImageResource(R.drawable.ic_crop_3_4);
			ratio3x2Image.setImageResource(R.drawable.ic_crop_3_2);
			customText.setTextColor(0xffffffff);
			ratio1x1Text.setTextColor(0xffffffff);
			ratio4x5Text.setTextColor(0xffffffff);
			ratio4x3Text.setTextColor(0xffffffff);
			ratio2x1Text.setTextColor(0xffffffff);
			ratio2x3Text.setTextColor(0xfff7b935);
			coverText.setTextColor(0xffffffff);
			ratio16x9Text.setTextColor(0xffffffff);
			ratio9x16Text.setTextColor(0xffffffff);
			ratio3x4Text.setTextColor(0xffffffff);
			ratio3x2Text.setTextColor(0xffffffff);

			activity.secondaryIcon.setVisibility(View.VISIBLE);
		} else if (v == coverLayout) {
			if (activity == null || activity.mainImageTouchView.getBitmapRect() == null) {
				return;
			}

			// This option's ratio is above 1, so cropBitmap sizes the output by width and derives
			// height as width / 2.66.
			cropView.setRatioCropRect(activity.mainImageTouchView.getBitmapRect(), 2.66F);
			customImageView.setImageResource(R.drawable.ic_crop_free);
			ratio1x1Image.setImageResource(R.drawable.ic_crop_1_1);
			ratio4x5Image.setImageResource(R.drawable.ic_crop_4_5);
			ratio4x3Image.setImageResource(R.drawable.ic_crop_4_3);
			ratio2x1Image.setImageResource(R.drawable.ic_crop_2_1);
			ratio2x3Image.setImageResource(R.drawable.ic_crop_2_3);
			coverImage.setImageResource(R.drawable.ic_crop_cover_select);
			ratio16x9Image.setImageResource(R.drawable.ic_crop_16_9);
			ratio9x16Image.setImageResource(R.drawable.ic_crop_9_16);
			ratio3x4Image.setImageResource(R.drawable.ic_crop_3_4);
			ratio3x2Image.setImageResource(R.drawable.ic_crop_3_2);
			customText.setTextColor(0xffffffff);
			ratio1x1Text.setTextColor(0xffffffff);
			ratio4x5Text.setTextColor(0xffffffff);
			ratio4x3Text.setTextColor(0xffffffff);
			ratio2x1Text.setTextColor(0xffffffff);
			ratio2x3Text.setTextColor(0xffffffff);
			coverText.setTextColor(0xfff7b935);
			ratio16x9Text.setTextColor(0xffffffff);
			ratio9x16Text.setTextColor(0xffffffff);
			ratio3x4Text.setTextColor(0xffffffff);
			ratio3x2Text.setTextColor(0xffffffff);

			activity.secondaryIcon.setVisibility(View.VISIBLE);
		} else if (v == ratio16x9Layout) {
			if (activity == null || activity.mainImageTouchView.getBitmapRect() == null) {
				return;
			}

			// 1.7777778F is 16 divided by 9 in float precision, giving the width-first branch.
			cropView.setRatioCropRect(activity.mainImageTouchView.getBitmapRect(), 1.7777778F);
			customImageView.setImageResource(R.drawable.ic_crop_free);
			ratio1x1Image.setImageResource(R.drawable.ic_crop_1_1);
			ratio4x5Image.setImageResource(R.drawable.ic_crop_4_5);
			ratio4x3Image.setImageResource(R.drawable.ic_crop_4_3);
			ratio2x1Image.setImageResource(R.drawable.ic_crop_2_1);
			ratio2x3Image.setImageResource(R.drawable.ic_crop_2_3);
			coverImage.setImageResource(R.drawable.ic_crop_cover);
			ratio16x9Image.setImageResource(R.drawable.ic_crop_16_9_select);
			ratio9x16Image.setImageResource(R.drawable.ic_crop_9_16);
			ratio3x4Image.setImageResource(R.drawable.ic_crop_3_4);
			ratio3x2Image.setImageResource(R.drawable.ic_crop_3_2);
			customText.setTextColor(0xffffffff);
			ratio1x1Text.setTextColor(0xffffffff);
			ratio4x5Text.setTextColor(0xffffffff);
			ratio4x3Text.setTextColor(0xffffffff);
			ratio2x1Text.setTextColor(0xffffffff);
			ratio2x3Text.setTextColor(0xffffffff);
			coverText.setTextColor(0xffffffff);
			ratio16x9Text.setTextColor(0xfff7b935);
			ratio9x16Text.setTextColor(0xffffffff);
			ratio3x4Text.setTextColor(0xffffffff);
			ratio3x2Text.setTextColor(0xffffffff);

			activity.secondaryIcon.setVisibility(View.VISIBLE);
		} else if (v == ratio9x16Layout) {
			if (activity == null || activity.mainImageTouchView.getBitmapRect() == null) {
				return;
			}

			// 0.5625 is exactly 9 divided by 16, giving the height-first branch with width =
			// height * 0.5625.
			cropView.setRatioCropRect(activity.mainImageTouchView.getBitmapRect(), 0.5625f);
			customImageView.setImageResource(R.drawable.ic_crop_free);
			ratio1x1Image.setImageResource(R.drawable.ic_crop_1_1);
			ratio4x5Image.setImageResource(R.drawable.ic_crop_4_5);
			ratio4x3Image.setImageResource(R.drawable.ic_crop_4_3);
			ratio2x1Image.setImageResource(R.drawable.ic_crop_2_1);
			ratio2x3Image.setImageResource(R.drawable.ic_crop_2_3);
			coverImage.setImageResource(R.drawable.ic_crop_cover);
			ratio16x9Image.setImageResource(R.drawable.ic_crop_16_9);
			ratio9x16Image.setImageResource(R.drawable.ic_crop_9_16_select);
			ratio3x4Image.setImageResource(R.drawable.ic_crop_3_4);
			ratio3x2Image.setImageResource(R.drawable.ic_crop_3_2);
			customText.setTextColor(0xffffffff);
			ratio1x1Text.setTextColor(0xffffffff);
			ratio4x5Text.setTextColor(0xffffffff);
			ratio4x3Text.setTextColor(0xffffffff);
			ratio2x1Text.setTextColor(0xffffffff);
			ratio2x3Text.setTextColor(0xffffffff);
			coverText.setTextColor(0xffffffff);
			ratio16x9Text.setTextColor(0xffffffff);
			ratio9x16Text.setTextColor(0xfff7b935);
			ratio3x4Text.setTextColor(0xffffffff);
			ratio3x2Text.setTextColor(0xffffffff);

			activity.secondaryIcon.setVisibility(View.VISIBLE);
		} else if (v == ratio3x4Layout) {
			if (activity == null || activity.mainImageTouchView.getBitmapRect() == null) {
				return;
			}

			cropView.setRatioCropRect(activity.mainImageTouchView.getBitmapRect(), 0.75f);
			customImageView.setImageResource(R.drawable.ic_crop_free);
			ratio1x1Image.setImageResource(R.drawable.ic_crop_1_1);
			ratio4x5Image.setImageResource(R.drawable.ic_crop_4_5);
			ratio4x3Image.setImageResource(R.drawable.ic_crop_4_3);
			ratio2x1Image.setImageResource(R.drawable.ic_crop_2_1);
			ratio2x3Image.setImageResource(R.drawable.ic_crop_2_3);
			coverImage.setImageResource(R.drawable.ic_crop_cover);
			ratio16x9Image.setImageResource(R.drawable.ic_crop_16_9);
			ratio9x16Image.setImageResource(R.drawable.ic_crop_9_16);
			ratio3x4Image.setImageResource(R.drawable.ic_crop_3_4_select);
			ratio3x2Image.setImageResource(R.drawable.ic_crop_3_2);
			customText.setTextColor(0xffffffff);
			ratio1x1Text.setTextColor(0xffffffff);
			ratio4x5Text.setTextColor(0xffffffff);
			ratio4x3Text.setTextColor(0xffffffff);
			ratio2x1Text.setTextColor(0xffffffff);
			ratio2x3Text.setTextColor(0xffffffff);
			coverText.setTextColor(0xffffffff);
			ratio16x9Text.setTextColor(0xffffffff);
			ratio9x16Text.setTextColor(0xffffffff);
			ratio3x4Text.setTextColor(0xfff7b935);
			ratio3x2Text.setTextColor(0xffffffff);

			activity.secondaryIcon.setVisibility(View.VISIBLE);
		} else if (v == ratio3x2Layout) {
			if (activity == null || activity.mainImageTouchView.getBitmapRect() == null) {
				return;
			}
			// 1.5 is 3 divided by 2, giving the width-first branch.
			cropView.setRatioCropRect(activity.mainImageTouchView.getBitmapRect(), 1.5f);
			customImageView.setImageResource(R.drawable.ic_crop_free);
			ratio1x1Image.setImageResource(R.drawable.ic_crop_1_1);
			ratio4x5Image.setImageResource(R.drawable.ic_crop_4_5);
			ratio4x3Image.setImageResource(R.drawable.ic_crop_4_3);
			ratio2x1Image.setImageResource(R.drawable.ic_crop_2_1);
			ratio2x3Image.setImageResource(R.drawable.ic_crop_2_3);
			coverImage.setImageResource(R.drawable.ic_crop_cover);
			ratio16x9Image.setImageResource(R.drawable.ic_crop_16_9);
			ratio9x16Image.setImageResource(R.drawable.ic_crop_9_16);
			ratio3x4Image.setImageResource(R.drawable.ic_crop_3_4);
			ratio3x2Image.setImageResource(R.drawable.ic_crop_3_2_select);
			customText.setTextColor(0xffffffff);
			ratio1x1Text.setTextColor(0xffffffff);
			ratio4x5Text.setTextColor(0xffffffff);
			ratio4x3Text.setTextColor(0xffffffff);
			ratio2x1Text.setTextColor(0xffffffff);
			ratio2x3Text.setTextColor(0xffffffff);
			coverText.setTextColor(0xffffffff);
			ratio16x9Text.setTextColor(0xffffffff);
			ratio9x16Text.setTextColor(0xffffffff);
			ratio3x4Text.setTextColor(0xffffffff);
			ratio3x2Text.setTextColor(0xfff7b935);

			activity.secondaryIcon.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Views are looked up from the cached rootView, so onCreateView must have run first.
		// onClick and resetCrop dereference these fields, so they must not run before this method
		// has bound them.
		buttonScrollView = (HorizontalScrollView) rootView.findViewById(R.id.crop_btn_layout);

		customLayout = (LinearLayout) rootView.findViewById(R.id.crop_custom);
		ratio1x1Layout = (LinearLayout) rootView.findViewById(R.id.crop_1_1);
		ratio4x5Layout = (LinearLayout) rootView.findViewById(R.id.crop_4_5);
		ratio4x3Layout = (LinearLayout) rootView.findViewById(R.id.crop_4_3);
		ratio2x1Layout = (LinearLayout) rootView.findViewById(R.id.crop_2_1);
		ratio2x3Layout = (LinearLayout) rootView.findViewById(R.id.crop_2_3);
		coverLayout = (LinearLayout) rootView.findViewById(R.id.crop_cover);
		ratio16x9Layout = (LinearLayout) rootView.findViewById(R.id.crop_16_9);
		ratio9x16Layout = (LinearLayout) rootView.findViewById(R.id.crop_9_16);
		ratio3x4Layout = (LinearLayout) rootView.findViewById(R.id.crop_3_4);
		ratio3x2Layout = (LinearLayout) rootView.findViewById(R.id.crop_3_2);

		// This fragment is the single listener for all eleven ratio buttons; onClick tells them
		// apart by comparing the clicked view against the stored layout references.
		customLayout.setOnClickListener(this);
		ratio1x1Layout.setOnClickListener(this);
		ratio4x5Layout.setOnClickListener(this);
		ratio4x3Layout.setOnClickListener(this);
		ratio2x1Layout.setOnClickListener(this);
		ratio2x3Layout.setOnClickListener(this);
		coverLayout.setOnClickListener(this);
		ratio16x9Layout.setOnClickListener(this);
		ratio9x16Layout.setOnClickListener(this);
		ratio3x4Layout.setOnClickListener(this);
		ratio3x2Layout.setOnClickListener(this);

		customImageView = (ImageView) rootView.findViewById(R.id.crop_custom_image);
		ratio1x1Image = (ImageView) rootView.findViewById(R.id.crop_1_1_image);
		ratio4x5Image = (ImageView) rootView.findViewById(R.id.crop_4_5_image);
		ratio4x3Image = (ImageView) rootView.findViewById(R.id.crop_4_3_image);
		ratio2x1Image = (ImageView) rootView.findViewById(R.id.crop_2_1_image);
		ratio2x3Image = (ImageView) rootView.findViewById(R.id.crop_2_3_image);
		coverImage = (ImageView) rootView.findViewById(R.id.crop_cover_image);
		ratio16x9Image = (ImageView) rootView.findViewById(R.id.crop_16_9_image);
		ratio9x16Image = (ImageView) rootView.findViewById(R.id.crop_9_16_image);
		ratio3x4Image = (ImageView) rootView.findViewById(R.id.crop_3_4_image);
		ratio3x2Image = (ImageView) rootView.findViewById(R.id.crop_3_2_image);

		customText = (TextView) rootView.findViewById(R.id.crop_custom_text);
		ratio1x1Text = (TextView) rootView.findViewById(R.id.crop_1_1_text);
		ratio4x5Text = (TextView) rootView.findViewById(R.id.crop_4_5_text);
		ratio4x3Text = (TextView) rootView.findViewById(R.id.crop_4_3_text);
		ratio2x1Text = (TextView) rootView.findViewById(R.id.crop_2_1_text);
		ratio2x3Text = (TextView) rootView.findViewById(R.id.crop_2_3_text);
		coverText = (TextView) rootView.findViewById(R.id.crop_cover_text);
		ratio16x9Text = (TextView) rootView.findViewById(R.id.crop_16_9_text);
		ratio9x16Text = (TextView) rootView.findViewById(R.id.crop_9_16_text);
		ratio3x4Text = (TextView) rootView.findViewById(R.id.crop_3_4_text);
		ratio3x2Text = (TextView) rootView.findViewById(R.id.crop_3_2_text);
		// Any touch on the button strip shows secondaryIcon again. The try block absorbs a null
		// activity.
		buttonScrollView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
			    try {
                    if (activity.secondaryIcon != null) {
                        activity.secondaryIcon.setVisibility(View.VISIBLE);
                    }
                } catch (Exception ignored) {

                }
				// Returning false leaves the event unconsumed, so the HorizontalScrollView still
				// scrolls and the child buttons still get their clicks.
				return false;
			}
		});

	}

	@Override
	public void onShow() {
		// Sets activity.currentMode to 3; resetCrop later puts it back to 0.
		activity.currentMode = 3;
		// cropView is bound here, so this must run before any ratio click, CropTask or resetCrop,
		// all of which use cropView.
		cropView = activity.cropPanel;
		activity.actionBarLayout.setVisibility(View.VISIBLE);
		activity.secondaryIcon.setVisibility(View.VISIBLE);
	}

	/**
	 * Takes the editor out of crop mode: mode back to 0, crop panel hidden, zoom re-enabled on the
	 * main image, pager back to its first page, action bar hidden and label cleared. It then
	 * releases the crop bitmaps and clears all button highlights. onPostExecute calls it on both
	 * success and failure.
	 */
	public final void resetCrop() {
		activity.currentMode = 0;
		cropView.setVisibility(View.GONE);
		activity.mainImageTouchView.setScaleEnabled(true);
		activity.viewPager.setCurrentItem(0);
		// The crop rectangle is reset to the free ratio over the current bitmap rect, so the next
		// crop session starts unconstrained even though no option is highlighted.
		cropView.setRatioCropRect(activity.mainImageTouchView.getBitmapRect(), -1f);
		activity.actionBarLayout.setVisibility(View.GONE);
		activity.primaryLabel.setText("");

		// The isRecycled check and the null assignment together make a repeated resetCrop
		// harmless: a second call finds null and skips the recycle.
		if (croppedBitmap != null && !croppedBitmap.isRecycled()) {
			croppedBitmap.recycle();
			croppedBitmap = null;
		}

		if (croppedBitmapCopy != null && !croppedBitmapCopy.isRecycled()) {
			croppedBitmapCopy.recycle();
			croppedBitmapCopy = null;
		}

		// Every option returns to its plain icon and white text, matching the state before any
		// ratio was chosen.
		customImageView.setImageResource(R.drawable.ic_crop_free);
		ratio1x1Image.setImageResource(R.drawable.ic_crop_1_1);
		ratio4x5Image.setImageResource(R.drawable.ic_crop_4_5);
		ratio4x3Image.setImageResource(R.drawable.ic_crop_4_3);
		ratio2x1Image.setImageResource(R.drawable.ic_crop_2_1);
		ratio2x3Image.setImageResource(R.drawable.ic_crop_2_3);
		coverImage.setImageResource(R.drawable.ic_crop_cover);
		ratio16x9Image.setImageResource(R.drawable.ic_crop_16_9);
		ratio9x16Image.setImageResource(R.drawable.ic_crop_9_16);
		ratio3x4Image.setImageResource(R.drawable.ic_crop_3_4);
		ratio3x2Image.setImageResource(R.drawable.ic_crop_3_2);
		customText.setTextColor(0xffffffff);
		ratio1x1Text.setTextColor(0xffffffff);
		ratio4x5Text.setTextColor(0xffffffff);
		ratio4x3Text.setTextColor(0xffffffff);
		ratio2x1Text.setTextColor(0xffffffff);
		ratio2x3Text.setTextColor(0xffffffff);
		coverText.setTextColor(0xffffffff);
		ratio16x9Text.setTextColor(0xffffffff);
		ratio9x16Text.setTextColor(0xffffffff);
		ratio3x4Text.setTextColor(0xffffffff);
		ratio3x2Text.setTextColor(0xffffffff);
	}
}
