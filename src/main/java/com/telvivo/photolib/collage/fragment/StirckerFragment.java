/*
 * Hosts the sticker tab of a collage editor: a horizontal strip of sticker categories above a
 * five-column grid of stickers. Picking a grid item ends in addSticker, which decodes the image
 * and drops a selected, randomly offset StickerPiece onto the activity's shared sticker canvas.
 * Choosing "from local" opens the gallery instead, and onActivityResult saves the picked file path
 * into a string set in default SharedPreferences. The same set decides whether the empty-custom
 * tip is shown. setupViews and reset bracket an editing session by switching the activity's mode,
 * pager height and icon visibility; onActivityCreated must run before either, since both use
 * tipView or the pager layout it sets.
 */
package com.telvivo.photolib.collage.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.blankj.utilcode.util.SizeUtils;
import com.telvivo.photolib.R;
import com.telvivo.photolib.collage.adapt.StickerAdapter;
import com.telvivo.photolib.collage.adapt.StickerTypeAdapter;
import com.telvivo.photolib.collage.view.StickerPiece;
import com.telvivo.photolib.collage.view.StickerView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;

public class StirckerFragment extends BaseEditFragment {
	public final static String TAG = "com.telvivo.photolib.collage.fragment.StirckerFragment";
	public TextView tipView;
	private View rootView;

	private List<Object> items = new ArrayList<>();

	private StickerTypeAdapter typeAdapter;
	private StickerAdapter stickerAdapter;

	private RecyclerView collageList;
	private RecyclerView typeList;

	private StickerView stickerView;
	/**
	 * Static, so every instance shares it; onActivityResult replaces it with a copy of the stored
	 * set plus the new path, and it also serves as the default when the preference is absent.
	 */
	public static HashSet<String> customStickerPaths = new HashSet<>();

	public static StirckerFragment newInstance() {
		StirckerFragment fragment = new StirckerFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Inflated once and reused, so later onCreateView calls return the same hierarchy and the
		// views found in it stay valid.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_edit_collage_sticker_type, null);
		}
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Widens the pager to full width and 150 dp high to fit the category strip and the grid;
		// reset() shrinks it back to 70 dp. The cast assumes the pager's parent is a LinearLayout.
		ViewGroup.LayoutParams layoutParams = (LinearLayout.LayoutParams)activity.viewPager.getLayoutParams();
		layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
		layoutParams.height = SizeUtils.dp2px(150.0f);
		activity.viewPager.setLayoutParams(layoutParams);
		// updateStickers writes tipView without a null check, so this lookup has to happen before
		// setupViews runs.
		tipView=(TextView) rootView.findViewById(R.id.add_custom_sticker_tip);
	}

	public final void setupViews() {
		// Mode 2 marks sticker editing; updateStickers only loads stickers while the mode is 2, so
		// it has to be set before the call at the end of this method.
		activity.currentMode = 2;
		stickerView = activity.stickerView2;

		typeList = (RecyclerView) rootView.findViewById(R.id.stickers_type_list);
		typeList.setHasFixedSize(true);
		LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
		layoutManager.setOrientation(LinearLayout.HORIZONTAL);
		typeList.setLayoutManager(layoutManager);
		if (typeAdapter == null) {
			typeAdapter = new StickerTypeAdapter(StirckerFragment.this);
		}
		typeList.setAdapter(typeAdapter);


		collageList = (RecyclerView) rootView.findViewById(R.id.stickers_list_collage);
		StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager
				(5, StaggeredGridLayoutManager.VERTICAL);
		collageList.setLayoutManager(staggeredGridLayoutManager);
		// A fresh sticker adapter is made on every call, while the type adapter is created once
		// and kept.
		stickerAdapter = new StickerAdapter(StirckerFragment.this);
		collageList.setAdapter(stickerAdapter);
		activity.stickerView2.setVisibility(View.VISIBLE);
		activity.secondaryIcon.setVisibility(View.GONE);
		// Resets the strip to the first category with no path, matching the updateStickers("", 0)
		// load below.
		if (typeAdapter != null) {
			typeAdapter.selectedIndex = 0;
			typeAdapter.selectedStickerPath = "";
			typeAdapter.notifyDataSetChanged();
		}
		updateStickers("", 0);
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * @param und          是否选择了 自定义
	 */
	public final void updateStickers(String resourceName, int und) {

		// With und 0 the tip shows only when no custom sticker paths are saved; any other und
		// hides it.
		if (und == 0) {
			HashSet<String> p = (HashSet<String>) PreferenceManager.getDefaultSharedPreferences
					(activity).getStringSet("custom_sticker_path", null);
			if (p==null||p.isEmpty()) {
				tipView.setVisibility(View.VISIBLE);
			} else {
				tipView.setVisibility(View.GONE);
			}
		}else{
			tipView.setVisibility(View.GONE);
		}
		// The tip is updated even when this returns early; with a null activity the load still
		// goes ahead.
		if (activity != null && activity.currentMode != 2) {
			return;
		}
		if (stickerAdapter != null) {
			// Clearing after loading keeps an item highlighted in the previous list from staying
			// selected in the new one.
			stickerAdapter.loadStickers(resourceName, und);
			stickerAdapter.clearSelection();
		}
	}


	private Bitmap loadBitmap(String path) {
		Bitmap image = null;
		AssetManager assets = getResources().getAssets();
		InputStream stream = null;
		try {
			// Only built-in, non-editable stickers are read from assets; everything else is
			// treated as a file-system path. An IOException leaves image null, and so does a file
			// that cannot be decoded.
			boolean isBuiltInSource = stickerAdapter.builtInSource;
			boolean fromAssets = isBuiltInSource && !stickerAdapter.customEditable;
			if (fromAssets) {
				stream = assets.open(path);
				image = BitmapFactory.decodeStream(stream);
				stream.close();
			} else {
				image = BitmapFactory.decodeFile(path);
			}
		} catch (IOException e) {
		}
		return image;
	}

	/**
	 * 添加贴纸
	 */
	public final void addSticker(String sticker, boolean from_local) {
		try {
			// The gallery result comes back to onActivityResult with request code 272; in this
			// branch the sticker argument is ignored.
			if (from_local) {
				Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(intent, 272);
				getActivity().overridePendingTransition(R.anim.activity_in, 0);
			} else {
				if (stickerView != null) {
					Bitmap bitmap = loadBitmap(sticker);
					StickerPiece piece = new StickerPiece(stickerView.getContext());
					piece.bitmap = bitmap;
					// A null bitmap throws here, and the outer catch drops the sticker without
					// adding anything.
					piece.srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
					// Width is capped at half the canvas and height keeps the aspect ratio.
					// Example: bitmap 400×200 on a 600×800 canvas gives width 300, height 150,
					// left 150, top 325.
					int width = Math.min(bitmap.getWidth(), stickerView.getWidth() >> 1);
					int height = bitmap.getHeight() * width / bitmap.getWidth();
					int left = (stickerView.getWidth() >> 1) - (width >> 1);
					int top = (stickerView.getHeight() >> 1) - (height >> 1);
					piece.dstRect = new RectF(left, top, left + width, top + height);
					piece.matrix = new Matrix();
					// Translate first, then scale about the new top-left, so the bitmap's origin
					// stays at dstRect.left/top while it shrinks to width×height (0.75 in the
					// example).
					piece.matrix.postTranslate(piece.dstRect.left, piece.dstRect.top);
					piece.matrix.postScale((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight(),
							piece.dstRect.left, piece.dstRect.top);
					piece.initWidth = piece.dstRect.width();
					piece.selected = true;
					piece.helpBox = new RectF(piece.dstRect);
					piece.updateHelpBox();
					piece.toolSrcRect = new Rect(0, 0, StickerPiece.toolBitmap.getWidth(),
							StickerPiece.toolBitmap.getHeight());
					// The corner handles are 60-px squares centred on the help box's top-left and
					// bottom-right corners; the touch rects start as copies of them.
					piece.leftTopRect = new RectF(piece.helpBox.left - 30.0f, piece.helpBox.top - 30.0f,
							piece.helpBox.left + 30.0f, piece.helpBox.top + 30.0f);
					piece.rightBottomRect = new RectF(piece.helpBox.right - 30.0f, piece.helpBox.bottom - 30.0f,
							piece.helpBox.right + 30.0f, piece.helpBox.bottom + 30.0f);
					piece.rightBottomTouchRect = new RectF(piece.rightBottomRect);
					piece.leftTopTouchRect = new RectF(piece.leftTopRect);

					//随机偏移贴纸位置
					float viewWidth = stickerView.getWidth();
					float viewHeight = stickerView.getHeight();
					Random random = new Random();
					// nextInt(10) > 5 holds for 6 to 9, so a positive sign comes up four times in
					// ten.
					int signX = random.nextInt(10) > 5 ? 1 : -1;
					int signY = random.nextInt(10) > 5 ? 1 : -1;
					// Each offset is drawn from [0, half the canvas) with that sign. If the canvas
					// has not been laid out (width 0), nextInt(0) throws and the catch drops the
					// sticker.
					int offsetX = random.nextInt(Math.round(viewWidth / 2.0f)) * signX;
					int offsetY = random.nextInt(Math.round(viewHeight / 2.0f)) * signY;
					// Pulls the offset back toward the centre near an edge. Example, width 1080:
					// +500 gives 820 ≥ 760, so it becomes 180; −400 gives −560 ≤ −540, so it
					// becomes −80.
					if (offsetX > 0) {
						float right = offsetX + 320;
						if (right >= viewWidth || right >= viewWidth - 320.0f) {
							offsetX -= 320;
						}
					} else if (offsetX - 160 <= -viewWidth / 2.0f) {
						offsetX += 320;
					}
					// The same rule applies vertically, but the correction is 200 px instead of
					// 320.
					if (offsetY > 0) {
						float bottom = offsetY + 320;
						if (bottom >= viewHeight || bottom >= viewHeight - 320.0f) {
							offsetY -= 200;
						}
					} else if (offsetY - 160 <= -viewHeight / 2.0f) {
						offsetY += 200;
					}
					float dx = offsetX;
					float dy = offsetY;
					// The matrix and every rect get the same shift, so the drawn bitmap, help box
					// and corner handles stay aligned.
					piece.matrix.postTranslate(dx, dy);
					piece.dstRect.offset(dx, dy);
					piece.helpBox.offset(dx, dy);
					piece.leftTopRect.offset(dx, dy);
					piece.rightBottomRect.offset(dx, dy);
					piece.rightBottomTouchRect.offset(dx, dy);
					piece.leftTopTouchRect.offset(dx, dy);

					// Only the new piece ends up selected and current.
					if (stickerView.currentItem != null) {
						stickerView.currentItem.selected = false;
					}
					// Pre-incrementing itemCount gives each added piece the next key in the map.
					stickerView.items.put(++stickerView.itemCount, piece);
					stickerView.currentItem = piece;
					stickerView.editing = true;
					stickerView.invalidate();
				}
				if (activity.secondaryIcon != null) {
					activity.secondaryIcon.setVisibility(View.VISIBLE);
				}
			}
		} catch (Exception e) {
		}
	}
	/**
	 * Ends the sticker session: the mode goes back to 0, the pager returns to page 0 at 70 dp, and
	 * every placed piece is cleared from the canvas.
	 */
	public final void reset() {
		activity.currentMode = 0;
		activity.viewPager.setCurrentItem(0);
		stickerView.setVisibility(View.GONE);
		activity.actionBarLayout.setVisibility(View.GONE);
		activity.primaryLabel.setText("");

		if (typeAdapter != null) {
			typeAdapter.selectedIndex = 0;
			typeAdapter.selectedStickerPath = "";
			typeAdapter.notifyDataSetChanged();
		}

		activity.secondaryIcon.setVisibility(View.GONE);
		stickerView.items.clear();
		stickerView.invalidate();
		if (stickerAdapter != null) {
			stickerAdapter.clearSelection();
		}
		ViewGroup.LayoutParams layoutParams = (LinearLayout.LayoutParams)activity.viewPager.getLayoutParams();
		layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
		layoutParams.height = SizeUtils.dp2px(70.0f);
		activity.viewPager.setLayoutParams(layoutParams);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the gallery pick started by addSticker (code 272) with a successful result and
		// returned data is handled.
		if (requestCode == 272 && resultCode == Activity.RESULT_OK && null != data) {
			Uri selectedImage = data.getData();
			String[] filePathColumn = {MediaStore.Images.Media.DATA};
			Cursor cursor = activity.getApplicationContext().getContentResolver().query(selectedImage,
					filePathColumn, null, null, null);
			if (cursor != null) {
				// With no row or no DATA column the cursor is closed and nothing is saved.
				boolean hasRow = cursor.moveToFirst();
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				if (!hasRow || columnIndex < 0) {
					cursor.close();
					return;
				}
				String picturePath = cursor.getString(columnIndex);
				cursor.close();
				//复制一份，不直接修改SharedPreferences返回的集合
				customStickerPaths = new HashSet<>(PreferenceManager.getDefaultSharedPreferences
						(activity).getStringSet("custom_sticker_path", customStickerPaths));
				// Since this is a set, picking the same path again leaves the stored paths
				// unchanged.
				customStickerPaths.add(picturePath);
				// apply() writes asynchronously; the in-memory static set is already current for
				// the code below.
				PreferenceManager.getDefaultSharedPreferences(activity).edit()
						.putStringSet("custom_sticker_path", customStickerPaths).apply();
				// The grid list is rebuilt with the picked path first, then every stored path (the
				// new one included) in the set's iteration order.
				stickerAdapter.stickerPaths.clear();
				stickerAdapter.stickerPaths.add(picturePath);
				for (String position : customStickerPaths) {
					stickerAdapter.stickerPaths.add(position);
				}
				stickerAdapter.notifyDataSetChanged();
				tipView.setVisibility(View.GONE);
			}

		}
	}
}
