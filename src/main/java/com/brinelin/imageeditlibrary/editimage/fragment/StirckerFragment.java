/*
 * Runs the sticker page. onShow enlarges the activity's pager, builds a horizontal list of sticker
 * types over a five-column grid of stickers, and shows the activity's sticker view. addSticker
 * either decodes a sticker from assets or a file and places it on that view, or opens the gallery.
 * After a gallery pick, onActivityResult saves the picked path in default shared preferences and
 * lists it. StickerDrawCallback paints each placed sticker onto a canvas it is given, and once the
 * bitmap arrives, hideStickerPanel restores the editor. The activity field must be set before
 * onShow runs.
 */
package com.brinelin.imageeditlibrary.editimage.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.base.common.toast.ToastUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.editimage.EditImageActivity;
import com.brinelin.imageeditlibrary.editimage.adapter.StickerAdapter;
import com.brinelin.imageeditlibrary.editimage.adapter.StickerTypeAdapter;
import com.brinelin.imageeditlibrary.editimage.export.BaseBitmapTask;
import com.brinelin.imageeditlibrary.editimage.view.StickerItem;
import com.brinelin.imageeditlibrary.editimage.view.StickerView;

import java.io.InputStream;
import java.util.HashSet;
import java.util.LinkedHashMap;

public class StirckerFragment extends BaseEditFragment {
    
    /** 此Fragment的Tag */
    public static final String FRAGMENT_TAG = "com.brinelin.imageeditlibrary.editimage.fragment.StirckerFragment";

    private View rootView; // 主View

    /**
     * Installed on the export canvas before each sticker is drawn, adding anti-aliasing and bitmap
     * filtering to whatever the paint already sets.
     */
    private PaintFlagsDrawFilter paintFlagsDrawFilter;
    private LinearLayoutManager linearLayoutManager;
    private StaggeredGridLayoutManager gridLayoutManager;
    private StickerTypeAdapter typeAdapter;
    private StickerAdapter stickerAdapter;
    /**
     * Holds the last decoded sticker; each decodeSticker call overwrites it, and hideStickerPanel
     * recycles whatever it still points to.
     */
    private Bitmap bitmap;
    private Paint paint;
    /**
     * Built in onShow with RGB_565, which stores 2 bytes per pixel and no alpha; only asset
     * stickers are decoded with it.
     */
    private BitmapFactory.Options sticker_options;
    private AssetManager sticker_asset_manager;
    /**
     * Opened and closed within decodeSticker for each asset sticker.
     */
    private InputStream sticker_is;
    private StickerView mainStickerView;
    private RecyclerView stickerList;
    private RecyclerView typeList;
    /**
     * Guide text shown on the built-in tab while no custom sticker path is saved.
     */
    public TextView addCustomStickerTip;


    public static StirckerFragment newInstance() {
        return new StirckerFragment();
    }


    public StirckerFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            // Inflated without a parent and kept, so later calls return the same view.
            rootView = inflater.inflate(R.layout.fragment_edit_image_sticker_type, null);
        }
        return rootView;
    }


    // -----------------------图像处理主要类和方法----------------------------------






    public EditImageActivity activity;


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must run before filterStickers, which sets this view's visibility unconditionally.
        addCustomStickerTip = (TextView) rootView.findViewById(R.id.add_custom_sticker_tip);
    }

    /**
     * 显示贴图布局
     */
    @Override
    public void onShow() {
        
        // Mode 1 is the value filterStickers checks before reloading the list.
        activity.currentMode = 1;  // 设置当前模式为贴图
        
        if (activity != null) {

            sticker_options = new BitmapFactory.Options();

            sticker_options.inPreferredConfig = Bitmap.Config.RGB_565;

            // The paint and draw filter are used by StickerDrawCallback when stickers are drawn
            // into the result.
            paint = new Paint();
            paint.setDither(true);
            paint.setFilterBitmap(true);
            paintFlagsDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) activity.viewPager.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            // The pager is enlarged to SizeUtils.dp2px(150.0F) while stickers are shown; hideStickerPanel sets
            // it back to SizeUtils.dp2px(70.0F).
            layoutParams.height = SizeUtils.dp2px(150.0F);
            activity.viewPager.setLayoutParams(layoutParams);

            // Both adapters are created anew on every onShow, so list state from an earlier visit
            // is not kept.
            mainStickerView = activity.stickerPanel;
            stickerList = (RecyclerView) rootView.findViewById(R.id.stickers_list);
            typeList = (RecyclerView) rootView.findViewById(R.id.stickers_type_list);

            linearLayoutManager = new LinearLayoutManager(getContext());
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            typeList.setLayoutManager(linearLayoutManager);

            typeAdapter = new StickerTypeAdapter(this);
            typeList.setAdapter(typeAdapter);

            // Five columns laid out vertically.
            gridLayoutManager = new StaggeredGridLayoutManager(5, StaggeredGridLayoutManager.VERTICAL);
            stickerList.setLayoutManager(gridLayoutManager);

            stickerAdapter = new StickerAdapter(this);
            stickerList.setAdapter(stickerAdapter);
        } else {
            if (getActivity() != null) {
                try {
                    ToastUtils.makeText(getActivity(), R.string.error, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                }
            }
        }

        if (mainStickerView != null) {
            mainStickerView.setVisibility(View.VISIBLE);
        }

        // 隐藏底部二级菜单
        activity.secondaryIcon.setVisibility(View.GONE);

        activity.stickerContainer.setVisibility(View.GONE);
        
        // The type list returns to its first entry with an empty path, matching the
        // filterStickers("", 0) call that follows.
        if (typeAdapter != null) {
            typeAdapter.selectedPosition = 0;
            typeAdapter.selectedPath = "";
            typeAdapter.notifyDataSetChanged();
        }
        // 显示自带贴图
        filterStickers("", 0);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * Source 0 is the built-in tab, where the tip shows only if no custom path is saved; any other
     * source hides it. The tip is set before the mode check, but the list reloads and loses its
     * selection only in mode 1.
     */
    public final void filterStickers(String rootPath, int stickerSource) {
        if (stickerSource == 0) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
            // Read with a null default, so a key that was never saved takes the tip branch.
            HashSet<String> customStickerPaths = (HashSet<String>) prefs.getStringSet(com.brinelin.imageeditlibrary.editimage.fragment.StirckerFragment.CUSTOM_STICKER_PATHS_KEY, null);

            if (customStickerPaths == null || customStickerPaths.isEmpty()) {
                // 显示引导文本
                addCustomStickerTip.setVisibility(View.VISIBLE);
            } else {
                addCustomStickerTip.setVisibility(View.GONE);
            }
        } else {
            addCustomStickerTip.setVisibility(View.GONE);
        }

        // 如果当前不在贴图模式，不进行更新操作
        if (activity != null && activity.currentMode != 1) {
            return;
        }
        
        if (stickerAdapter != null) {
            stickerAdapter.loadStickers(rootPath, stickerSource);
            stickerAdapter.clearSelection();  // 清除选中状态
        }
    }
    
    private Bitmap decodeSticker(String sticker) {


        try {
            // Asset stickers open through the AssetManager with the RGB_565 options; everything
            // else, including custom picks, is treated as a file path and decoded with default
            // options.
            if (stickerAdapter.isAssetSource && !stickerAdapter.isCustomSource) {
                sticker_asset_manager = getResources().getAssets();
                sticker_is = sticker_asset_manager.open(sticker);

                bitmap = BitmapFactory.decodeStream(sticker_is, null, sticker_options);

                sticker_is.close();
            } else {
                bitmap = BitmapFactory.decodeFile(sticker);
            }
        } catch (Exception e) {
            bitmap = null;
        }
        
        return bitmap;
    }
    
    /**
     * 添加到贴图模式
     */
    public final void addSticker(String path, boolean needPick) {
        try {
            // With needPick, the gallery opens under request code 272, the path argument goes
            // unused, and the chosen file arrives through onActivityResult.
            if (needPick) {
                Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, PICK_CUSTOM_STICKER_REQUEST_CODE);
                getActivity().overridePendingTransition(R.anim.activity_in, 0);

                return;
            }

            if (mainStickerView != null) {
                Bitmap stickerBitmap = decodeSticker(path);
                if (stickerBitmap == null) {
                    showStickerError();
                    return;
                }
                // The sticker view receives the on-screen width and height of the main image's
                // bitmap rect along with the decoded bitmap.
                mainStickerView.addBitmap(
                        stickerBitmap,
                        activity.mainImageTouchView.getBitmapRect().width(),
                        activity.mainImageTouchView.getBitmapRect().height()
                );
            }
            // The secondary icon, hidden by onShow, appears once a sticker has been added.
            if (activity.secondaryIcon != null) {
                activity.secondaryIcon.setVisibility(View.VISIBLE);
            }
        } catch (Exception ignore) {
            showStickerError();
        }

    }

    private void showStickerError() {
        if (getActivity() != null) {
            try {
                ToastUtils.makeText(getActivity(), R.string.error, Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
            }
        }
    }
    
    /**
     * 隐藏贴图模式
     */
    public final void hideStickerPanel() {
        
        // Undoes onShow: mode 0, first pager page, selections cleared, stickers removed, and the
        // pager shrunk back to 70 dp.
        activity.currentMode = 0;  // 设置当前模式为无
        activity.viewPager.setCurrentItem(0);
        activity.actionBarLayout.setVisibility(View.GONE);
        activity.primaryLabel.setText("");

        if (typeAdapter != null) {
            typeAdapter.selectedPosition = 0;
            typeAdapter.selectedPath = "";
            typeAdapter.notifyDataSetChanged();
        }
        if (stickerAdapter != null) {
            // 清除贴图选中状态
            stickerAdapter.clearSelection();
        }

        activity.secondaryIcon.setVisibility(View.GONE);

        if (mainStickerView != null) {
            mainStickerView.clear();
            mainStickerView.setVisibility(View.GONE);  // 贴图小部件隐藏
        }

        // Recycles the last sticker bitmap decoded by this fragment.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) activity.viewPager.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = SizeUtils.dp2px(70.0F);
        activity.viewPager.setLayoutParams(layoutParams);
    }

    /** pick sticker code */
    public static final int PICK_CUSTOM_STICKER_REQUEST_CODE = 272;
    /**
     * Static, so it is shared across instances; onActivityResult replaces it with a copy of the
     * saved set plus the new path.
     */
    public static HashSet<String> customStickerPaths = new HashSet<>();
    private static final String CUSTOM_STICKER_PATHS_KEY = "custom_sticker_path";
    public StirckerFragment.StickerDrawCallback drawCallback;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful pick that carries data is handled; a cancel or other result is
        // ignored.
        if (requestCode == PICK_CUSTOM_STICKER_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {

            Uri uri = data.getData();


            // The content URI is resolved to a file path through the DATA column, the form that
            // decodeSticker's file branch reads.
            String[] proj = { MediaStore.Images.Media.DATA };

            Cursor cursor = activity.getApplicationContext().getContentResolver().query(uri, proj, null, null, null);

            if (cursor != null) {
                cursor.moveToFirst();
                String path = cursor.getString(cursor.getColumnIndex(proj[0]));
                cursor.close();

                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
                // 不能修改getStringSet返回的集合，否则修改不会被保存
                customStickerPaths = new HashSet<>(prefs.getStringSet(CUSTOM_STICKER_PATHS_KEY, customStickerPaths));
                customStickerPaths.add(path);
                // apply() writes in the background; the in-memory set is already updated for the
                // list rebuilt below.
                PreferenceManager.getDefaultSharedPreferences(activity).edit().putStringSet(CUSTOM_STICKER_PATHS_KEY, customStickerPaths).apply();

                // The list is rebuilt with the new path first, followed by every path in the saved
                // set in its iteration order.
                stickerAdapter.stickerPaths.clear();
                stickerAdapter.stickerPaths.add(path);

                for (String cPath : customStickerPaths) {
                    stickerAdapter.stickerPaths.add(cPath);
                }
                stickerAdapter.notifyDataSetChanged();
                // The tip hides now that at least one custom path exists.
                addCustomStickerTip.setVisibility(View.GONE);

            }
        }
    }



    /**
     * Export hook: drawOverlay paints every sticker in the view's bank onto the result canvas, and
     * onBitmapLoaded later receives the finished bitmap.
     */
    public final class StickerDrawCallback extends BaseBitmapTask {

        @Override
        public final void drawOverlay(Canvas canvas, Matrix canvasMatrix) {

            if (mainStickerView != null) {
                LinkedHashMap<Integer, StickerItem> stickerItems = mainStickerView.getBank();
                for (Integer key: stickerItems.keySet()) {
                    StickerItem stickerItem = stickerItems.get(key);
                    // postConcat changes the item's own matrix, so after drawing it holds the
                    // sticker transform followed by canvasMatrix; hideStickerPanel then clears the
                    // view.
                    stickerItem.matrix.postConcat(canvasMatrix);
                    canvas.setDrawFilter(paintFlagsDrawFilter);
                    canvas.drawBitmap(stickerItem.bitmap, stickerItem.matrix, paint);
                }

            }

        }

        @Override
       public final void onBitmapLoaded(@Nullable Bitmap result) {
            if (result != null) {
                activity.onBitmapLoaded(result);
                hideStickerPanel();
            } else {
                activity.onBitmapLoaded(activity.originalBitmap);
                hideStickerPanel();
                if (getActivity() != null) {
                    try {
                        ToastUtils.makeText(getActivity(), R.string.error, Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                    }
                }
            }

        }

    }
}
