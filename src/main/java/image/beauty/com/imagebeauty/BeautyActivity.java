/*
 * Runs a face and body retouching editor. LoadTask decodes the chosen photo into originalBitmap
 * plus a backupBitmap copy. The bottom pager's fragments and the overlay views put the activity
 * into a numbered currentMode, and the top bar either cancels that mode or commits its result back
 * into originalBitmap. Local broadcasts link the parts: fragments report titles and errors through
 * actionReceiver, and FaceDetectTask requests face points and then waits on a shared flag. Saving
 * goes SaveDialog, then prepareSaveBitmap, then SaveTask, which writes the image and opens
 * ShareActivity. ExifHelper.isSaved records whether committed edits are still unsaved, and that
 * decides whether leaving asks the user to confirm.
 */
package image.beauty.com.imagebeauty;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.base.common.ShareActivity;
import com.base.common.UI.CompareButton;
import com.base.common.check.ActivitySetup;
import com.base.common.check.ExifHelper;
import com.base.common.check.MediaStoreUtils;
import com.base.common.check.ResolutionHelper;
import com.base.common.check.TextChecks;
import com.base.common.helper.ActivityHelper;
import com.base.common.imageanim.MySeekBarView;
import com.base.common.loading.LoadingDialog;
import com.base.common.loading.RotateLoading;
import com.base.common.save.ResolutionOption;
import com.base.common.save.SaveCallback;
import com.base.common.save.SaveDialog;
import com.base.common.save.SaveOption;
import com.base.common.toast.ToastUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.alexvasilkov.gestures.views.GestureFrameLayout;
import com.brinelin.imageeditlibrary.BaseActivity;
import com.brinelin.imageeditlibrary.BaseCommonActivity;
import com.brinelin.imageeditlibrary.editimage.bitmap.BitmapUtils;

import image.beauty.com.imagebeauty.fragment.BeautyDecorFragment;
import image.beauty.com.imagebeauty.fragment.BigEyesFragment;
import image.beauty.com.imagebeauty.fragment.BrightSkinFragment;
import image.beauty.com.imagebeauty.fragment.FilterListFragment;
import image.beauty.com.imagebeauty.fragment.HairFragment;
import image.beauty.com.imagebeauty.fragment.LipFragment;
import image.beauty.com.imagebeauty.fragment.MainFragment;
import image.beauty.com.imagebeauty.fragment.RetouchFragment;
import image.beauty.com.imagebeauty.fragment.SkinColorFragment;
import image.beauty.com.imagebeauty.fragment.SlimFaceFragment;
import image.beauty.com.imagebeauty.fragment.SmootherFragment;
import image.beauty.com.imagebeauty.region.FaceData;
import image.beauty.com.imagebeauty.utils.BitmapRecycler;
import image.beauty.com.imagebeauty.view.BeautyStickerView;
import image.beauty.com.imagebeauty.view.BigEyesView;
import image.beauty.com.imagebeauty.view.BrightEyesView;
import image.beauty.com.imagebeauty.view.CustomViewPager;
import image.beauty.com.imagebeauty.view.HairAndLipColorView;
import image.beauty.com.imagebeauty.view.SlimFaceView;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class BeautyActivity extends BaseCommonActivity {
  /**
   * Static, so it outlives any one activity instance. setSharedResults replaces it, and
   * FaceDetectTask reads it once the detection flag is set.
   */
  public static ArrayList<FaceData> results = new ArrayList<>();
  public LinearLayout paintAdjustLayout;
  public FrameLayout paintSizeTouchLayout;
  public MySeekBarView paintSizeSeekBar;
  public SeekBar alphaSeekBar;
  public TextView seekBarText;
  public ImageView paintButton;
  public ImageView eraserButton;
  public TextView paintText;
  public TextView eraserText;
  public View paintDivider;
  public String photoPath;
  public LinearLayout decorSeekBarLayout;
  public FrameLayout filterAlphaTouchLayout;
  /**
   * Faces from the last FaceDetectTask run that found any. onDestroy clears the list and drops it.
   */
  public ArrayList<FaceData> detectedFaces;
  /**
   * The running save, if any. startSaveTask cancels it before starting a new one, so only one task
   * writes at a time.
   */
  SaveTask saveTask;
  /**
   * Half the screen width and height in pixels, set in onCreate. LoadTask decodes at this size and
   * then scales to twice it.
   */
  private int halfWidth;
  private int halfHeight;
  /**
   * Chosen in the save dialog and read by prepareSaveBitmap and SaveTask. SaveTask's delayed post
   * step sets it back to null after every run, success or failure, so each save needs a fresh
   * choice.
   */
  SaveOption selectedOption;
  /**
   * Shown while a save runs. The first layout pass attaches it to topContainer, and SaveTask
   * dismisses it when it finishes or is cancelled.
   */
  Dialog loadingDialog;
  public FrameLayout decorAlphaTouchLayout;
  public TextView decorAlphaText;
  public SeekBar decorAlphaSeekBar;
  public RotateLoading loadingView;
  /**
   * The face detection run currently in flight. onDestroy cancels and clears it.
   */
  public FaceDetectTask faceTask;
  private BeautyPagerAdapter pagerAdapter;
  /**
   * Starts as the extra_output extra. onSaveClicked and SaveTask overwrite it with the gallery
   * path. It goes to ShareActivity after a save and to finishWithResult on single-image launches.
   */
  String outputPath;
  private LoadTask loadTask;
  /**
   * Shown during face detection. It is dismissed by bitmapHandler, by the fragment_error branch
   * and by FaceDetectTask when it ends or is cancelled.
   */
  public Dialog progressDialog;
  public HairAndLipColorView hairLipView;
  public BigEyesView bigEyesView;
  public SlimFaceView slimFaceView;
  public BrightEyesView brightEyesView;
  public BeautyStickerView stickerView3;
  public CustomViewPager bottomPager;
  public GestureFrameLayout hairLipGestureView;
  public GestureFrameLayout slimFaceGestureView;
  public GestureFrameLayout bigEyesGestureView;
  public GestureFrameLayout stickerGestureView;
  public MainFragment mainFragment;
  public HairFragment hairFragment;
  public LipFragment lipFragment;
  public BrightSkinFragment brightSkinFragment;
  public SkinColorFragment skinColorFragment;
  public BigEyesFragment bigEyesFragment;
  public SmootherFragment smootherFragment;
  public RetouchFragment retouchFragment;
  public SlimFaceFragment slimFaceFragment;
  public FilterListFragment filterFragment;
  public BeautyDecorFragment decorFragment;
  public ImageView backButton;
  /**
   * Builds the time stamp in IMG_ file names: fourteen digits with an underscore between the date
   * and time parts.
   */
  private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
  /**
   * Both flags start true. FaceDetectTask's onPostExecute sets detecting to false and sets
   * faceFound according to whether any face came back.
   */
  public boolean detecting = true;
  public boolean faceFound = true;
  /**
   * Delivers finished slim-face meshes on the main thread. Only a message whose what is 1 is
   * handled, and its obj must be the new Bitmap; other messages are ignored.
   */
  public Handler bitmapHandler = new Handler() {
    @Override
    public final void handleMessage(Message message) {
      if (message.what == 1) {
        SlimFaceView view = BeautyActivity.this.slimFaceView;
        Bitmap bitmap = (Bitmap) message.obj;
        // The view keeps one mesh bitmap, so the old one is recycled before the received one takes
        // its place and becomes owned by the view.
        if (view.meshBitmap != null) {
          view.meshBitmap.recycle();
        }

        view.meshBitmap = bitmap;
        view.invalidate();
        // The compare button appears once a mesh result exists, and any wait dialog still open is
        // closed.
        if (BeautyActivity.this.compareButton != null && !BeautyActivity.this.compareButton.isShown()) {
          BeautyActivity.this.compareButton.setVisibility(View.VISIBLE);
        }

        if (BeautyActivity.this.progressDialog != null && BeautyActivity.this.progressDialog.isShowing()) {
          BeautyActivity.this.progressDialog.dismiss();
        }
      }
    }
  };
  /**
   * One listener for every top-bar and paint tool button. It matches the clicked view by equals in
   * a fixed order, and each matching branch returns, so exactly one action runs per click.
   */
  private View.OnClickListener clickListener = new View.OnClickListener() {
    @Override
    public final void onClick(View view) {
      if (view.equals(BeautyActivity.this.primaryIcon)) {
        BeautyActivity.this.cancelCurrentMode();
        return;
      }

      if (view.equals(BeautyActivity.this.secondaryIcon)) {
        BeautyActivity.this.commitCurrentEdit();
        return;
      }

      if (view.equals(BeautyActivity.this.backButton)) {
        BeautyActivity.this.onBackPressed();
        return;
      }

      if (view.equals(BeautyActivity.this.secondaryLabel)) {
        BeautyActivity.this.onSaveClicked();
        return;
      }

      // In mode 2 with drawModeEnabled, the paint button toggles: a tap while the view is already
      // in mode 1 clears the mode and unhighlights the button. Otherwise it selects paint,
      // unhighlights the eraser and allows drawing paths. Outside that case the button always
      // selects paint but does not call setCanDrawPath.
      if (view.equals(BeautyActivity.this.paintButton)) {
        if (2 == BeautyActivity.this.currentMode && BeautyActivity.this.hairLipView.drawModeEnabled) {
          if (1 == BeautyActivity.this.hairLipView.getMode()) {
            BeautyActivity.this.paintButton.setImageResource(R.drawable.ic_edit);
            BeautyActivity.this.paintText.setTextColor(-1);
            BeautyActivity.this.hairLipView.clearMode();
            return;
          }

          BeautyActivity.this.paintButton.setImageResource(R.drawable.ic_edit_seclect);
          BeautyActivity.this.eraserButton.setImageResource(R.drawable.ic_eraser_beauty);
          // A label uses -542411 while its tool is selected and -1 while it is not. The eraser
          // branch uses the same pair of values.
          BeautyActivity.this.paintText.setTextColor(-542411);
          BeautyActivity.this.eraserText.setTextColor(-1);
          BeautyActivity.this.hairLipView.setPaintMode();
          BeautyActivity.this.hairLipView.mode = 1;
          BeautyActivity.this.hairLipView.setCanDrawPath(true);
          return;
        }

        BeautyActivity.this.paintButton.setImageResource(R.drawable.ic_edit_seclect);
        BeautyActivity.this.eraserButton.setImageResource(R.drawable.ic_eraser_beauty);
        BeautyActivity.this.paintText.setTextColor(-542411);
        BeautyActivity.this.eraserText.setTextColor(-1);
        BeautyActivity.this.hairLipView.setPaintMode();
        BeautyActivity.this.hairLipView.mode = 1;
        return;
      }

      // Mirrors the paint button with eraser drawables and mode value 2. A second tap in mode 2
      // with drawing enabled clears the mode again.
      if (view.equals(BeautyActivity.this.eraserButton)) {
        if (2 == BeautyActivity.this.currentMode && BeautyActivity.this.hairLipView.drawModeEnabled) {
          if (2 == BeautyActivity.this.hairLipView.getMode()) {
            BeautyActivity.this.eraserButton.setImageResource(R.drawable.ic_eraser_beauty);
            BeautyActivity.this.eraserText.setTextColor(-1);
            BeautyActivity.this.hairLipView.clearMode();
            return;
          }

          BeautyActivity.this.eraserButton.setImageResource(R.drawable.ic_eraser_select);
          BeautyActivity.this.paintButton.setImageResource(R.drawable.ic_edit);
          BeautyActivity.this.paintText.setTextColor(-1);
          BeautyActivity.this.eraserText.setTextColor(-542411);
          BeautyActivity.this.hairLipView.setEraserMode();
          BeautyActivity.this.hairLipView.mode = 2;
          BeautyActivity.this.hairLipView.setCanDrawPath(true);
          return;
        }

        BeautyActivity.this.eraserButton.setImageResource(R.drawable.ic_eraser_select);
        BeautyActivity.this.paintButton.setImageResource(R.drawable.ic_edit);
        BeautyActivity.this.paintText.setTextColor(-1);
        BeautyActivity.this.eraserText.setTextColor(-542411);
        BeautyActivity.this.hairLipView.setEraserMode();
        BeautyActivity.this.hairLipView.mode = 2;
        return;
      }

      // Undo is chosen by currentMode: modes 1 to 3 pop painted paths, mode 6 restores an earlier
      // big-eyes bitmap, mode 10 restores earlier slim-face vertices and mode 11 does nothing. The
      // non-short-circuit | evaluates all three comparisons, with the same result as ||.
      if (view.equals(BeautyActivity.this.leftIcon)) {
        if (BeautyActivity.this.currentMode == 1 | BeautyActivity.this.currentMode == 2 | BeautyActivity.this.currentMode == 3) {
          HairAndLipColorView colorView = BeautyActivity.this.hairLipView;
          // An unfinished stroke is dropped so that it is not drawn again after the undo.
          if (colorView.currentPath != null) {
            colorView.currentPath = null;
          }

          if (colorView.paths.size() > 0) {
            if (colorView.redoPaths == null) {
              colorView.redoPaths = new ArrayList<>();
            }

            // undoCount allows at most 10 undos in a row. Each undo moves the newest path onto
            // redoPaths, redraws and enables redo. Once the count reaches 10, undo is disabled
            // even if paths remain. For example, with 12 paths, 10 undos leave 2 paths and disable
            // undo; one redo lowers the count to 9 and enables undo again.
            if (colorView.undoCount < 10) {
              colorView.undoCount++;
              colorView.redoPaths.add(colorView.paths.get(colorView.paths.size() - 1));
              colorView.paths.remove(colorView.paths.get(colorView.paths.size() - 1));
              colorView.redraw();
              colorView.activity.rightIcon.setImageResource(R.drawable.redo_click);
              colorView.activity.rightIcon.setEnabled(true);
              colorView.invalidate();
            }

            if (colorView.undoCount >= 10) {
              colorView.activity.leftIcon.setImageResource(R.drawable.ic_undo_select_beauty);
              colorView.activity.leftIcon.setEnabled(false);
            }
          }
          return;
        }

        if (BeautyActivity.this.currentMode == 6) {
          BigEyesView eyesView = BeautyActivity.this.bigEyesView;
          // history is a stack of earlier bitmaps. The newest entry becomes the current bitmap and
          // is removed, and undo is disabled once the stack is empty.
          if (eyesView.history != null && eyesView.history.size() != 0) {
            eyesView.currentBitmap = eyesView.history.get(eyesView.history.size() - 1);
            eyesView.history.remove(eyesView.history.size() - 1);
          }

          if (eyesView.history != null && eyesView.history.size() == 0) {
            eyesView.activity.leftIcon.setImageResource(R.drawable.ic_undo_select_beauty);
            eyesView.activity.leftIcon.setEnabled(false);
          }

          eyesView.invalidate();
          return;
        }

        if (BeautyActivity.this.currentMode == 10) {
          SlimFaceView faceView = BeautyActivity.this.slimFaceView;
          // vertsHistory is a stack of earlier mesh vertex arrays. The newest is restored, and the
          // mesh bitmap is rebuilt by warping sourceBitmap with those vertices into a fresh
          // ARGB_8888 bitmap of bitmapWidth by bitmapHeight. The old mesh is recycled first
          // because the new one replaces it.
          if (faceView.vertsHistory != null && faceView.vertsHistory.size() != 0) {
            faceView.verts = faceView.vertsHistory.get(faceView.vertsHistory.size() - 1);
            faceView.vertsHistory.remove(faceView.vertsHistory.size() - 1);
            if (faceView.meshBitmap != null) {
              faceView.meshBitmap.recycle();
            }

            faceView.meshBitmap = Bitmap.createBitmap(faceView.bitmapWidth, faceView.bitmapHeight, Bitmap.Config.ARGB_8888);
            faceView.meshCanvas = new Canvas(faceView.meshBitmap);
            faceView.meshCanvas.setDrawFilter(faceView.drawFilter);
            faceView.meshCanvas.drawBitmapMesh(faceView.sourceBitmap, faceView.meshWidth, faceView.meshHeight, faceView.verts, 0, null, 0, null);
            faceView.meshCanvas.setBitmap(faceView.meshBitmap);
            faceView.invalidate();
          }

          // Undo is disabled once no earlier vertex set remains.
          if (faceView.vertsHistory.size() == 0) {
            faceView.activity.leftIcon.setImageResource(R.drawable.ic_undo_select_beauty);
            faceView.activity.leftIcon.setEnabled(false);
          }
          return;
        }

        if (BeautyActivity.this.currentMode == 11) {
          return;
        }
      } else if (view.equals(BeautyActivity.this.rightIcon)) {
        HairAndLipColorView colorView = BeautyActivity.this.hairLipView;
        if (colorView.redoPaths != null && colorView.redoPaths.size() > 0) {
          colorView.undoCount--;
          colorView.paths.add(colorView.redoPaths.get(colorView.redoPaths.size() - 1));
          colorView.redoPaths.remove(colorView.redoPaths.size() - 1);
          if (!colorView.activity.secondaryIcon.isShown()) {
            colorView.activity.secondaryIcon.setVisibility(View.VISIBLE);
          }

          colorView.activity.leftIcon.setImageResource(R.drawable.undo_click);
          colorView.activity.leftIcon.setEnabled(true);
          colorView.redraw();
          colorView.invalidate();
          if (colorView.redoPaths.size() == 0) {
            colorView.activity.rightIcon.setImageResource(R.drawable.ic_redo_select_beauty);
            colorView.activity.rightIcon.setEnabled(false);
          }
        }
      }
    }
  };
  /**
   * Handles local broadcasts from the fragments and from showSendError. onCreate registers it for
   * four actions and onDestroy unregisters it.
   */
  private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
    @Override
    public final void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      // The title label changes only when the name equals one of the listed string resources; any
      // other name leaves it as it was. The compare view is hidden in both cases while a tool is
      // open, and commitCurrentEdit shows it again.
      if ("fragment_name".equals(action)) {
        String name = intent.getStringExtra("fragment_name");
        if (name.equals(BeautyActivity.this.getResources().getString(R.string.retouch))) {
          BeautyActivity.this.primaryLabel.setText(name);
        } else if (name.equals(BeautyActivity.this.getResources().getString(R.string.beauty_filter))) {
          BeautyActivity.this.primaryLabel.setText(name);
        } else if (name.equals(BeautyActivity.this.getResources().getString(R.string.smoother))) {
          BeautyActivity.this.primaryLabel.setText(name);
        } else if (name.equals(BeautyActivity.this.getResources().getString(R.string.bright_color))) {
          BeautyActivity.this.primaryLabel.setText(name);
        } else if (name.equals(BeautyActivity.this.getResources().getString(R.string.skin_color))) {
          BeautyActivity.this.primaryLabel.setText(name);
        } else if (name.equals(BeautyActivity.this.getResources().getString(R.string.hair_color))) {
          BeautyActivity.this.primaryLabel.setText(name);
        } else if (name.equals(BeautyActivity.this.getResources().getString(R.string.lipstick))) {
          BeautyActivity.this.primaryLabel.setText(name);
        } else if (name.equals(BeautyActivity.this.getResources().getString(R.string.teeth_white))) {
          BeautyActivity.this.primaryLabel.setText(name);
        } else if (name.equals(BeautyActivity.this.getResources().getString(R.string.big_eyes))) {
          BeautyActivity.this.primaryLabel.setText(name);
        } else if (name.equals(BeautyActivity.this.getResources().getString(R.string.slim_face))) {
          BeautyActivity.this.primaryLabel.setText(name);
        } else if (name.equals(BeautyActivity.this.getResources().getString(R.string.bright_eyes))) {
          BeautyActivity.this.primaryLabel.setText(name);
        } else if (name.equals(BeautyActivity.this.getResources().getString(R.string.beauty_abs))) {
          BeautyActivity.this.primaryLabel.setText(name);
        } else if (name.equals(BeautyActivity.this.getResources().getString(R.string.beauty_pecs))) {
          BeautyActivity.this.primaryLabel.setText(name);
        } else if (name.equals(BeautyActivity.this.getResources().getString(R.string.beauty_arm))) {
          BeautyActivity.this.primaryLabel.setText(name);
        } else if (name.equals(BeautyActivity.this.getResources().getString(R.string.beauty_eye_lash))) {
          BeautyActivity.this.primaryLabel.setText(name);
        } else if (name.equals(BeautyActivity.this.getResources().getString(R.string.beauty_eye_shadow))) {
          BeautyActivity.this.primaryLabel.setText(name);
        } else if (name.equals(BeautyActivity.this.getResources().getString(R.string.beauty_contacts))) {
          BeautyActivity.this.primaryLabel.setText(name);
        } else if (name.equals(BeautyActivity.this.getResources().getString(R.string.beauty_eye_brow))) {
          BeautyActivity.this.primaryLabel.setText(name);
        } else if (name.equals(BeautyActivity.this.getResources().getString(R.string.beauty_blush))) {
          BeautyActivity.this.primaryLabel.setText(name);
        }

        if (BeautyActivity.this.contentView != null) {
          BeautyActivity.this.contentView.setVisibility(View.GONE);
        }
        return;
      }

      // receiver_finish closes the editor with the exit animation, while finish_activity closes it
      // with no animation override.
      if (action.equals("receiver_finish")) {
        BeautyActivity.this.finish();
        BeautyActivity.this.overridePendingTransition(0, R.anim.activity_out);
        return;
      }

      if ("finish_activity".equals(action)) {
        BeautyActivity.this.finish();
        return;
      }

      // Shared failure path: it shows a toast, closes both dialogs and returns to mode 0 through
      // resetEditState. originalBitmap is left as it is, which after a failed commit may be null.
      if ("fragment_error".equals(action)) {
        ToastUtils.makeText(BeautyActivity.this, R.string.error, 0).show();
        if (BeautyActivity.this.progressDialog != null && BeautyActivity.this.progressDialog.isShowing()) {
          BeautyActivity.this.progressDialog.dismiss();
        }

        if (BeautyActivity.this.loadingDialog != null && BeautyActivity.this.loadingDialog.isShowing()) {
          BeautyActivity.this.loadingDialog.dismiss();
        }

        BeautyActivity.this.resetEditState();
      }
    }
  };

  /**
   * Opens the editor for a photo with request code 2, passing the input path, output path and
   * source tag as extras, and sets beauty_to_camera to false. A null or empty path only shows a
   * toast, and nothing starts.
   */
  public static void start(Activity activity, String photoPath, String outputPath, String fromWhere) {
    if (!TextUtils.isEmpty(photoPath)) {
      Intent intent = new Intent(activity, BeautyActivity.class);
      intent.putExtra("beautyPhotoPath", photoPath);
      intent.putExtra("extra_output", outputPath);
      intent.putExtra("image_from_where", fromWhere);
      activity.startActivityForResult(intent, 2);
      activity.overridePendingTransition(com.brinelin.imageeditlibrary.R.anim.activity_in, 0);
      PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("beauty_to_camera", false).apply();
    } else {
      ToastUtils.makeText(activity, R.string.no_choose, 0).show();
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.setContentView(R.layout.activity_beauty);
    this.loadingView = (RotateLoading) this.findViewById(R.id.loading_image);
    DisplayMetrics metrics = this.getResources().getDisplayMetrics();
    // With a 1080 by 2340 screen these hold 540 and 1170. LoadTask later scales its result to 1080
    // by 2340.
    this.halfWidth = metrics.widthPixels / 2;
    this.halfHeight = metrics.heightPixels / 2;
    this.mainImageTouchView = (ImageViewTouch) this.findViewById(R.id.main_image);
    this.mainImageTouchView.setScaleEnabled(true);
    this.contentView = this.findViewById(R.id.compare_view);
    this.compareButton = (CompareButton) this.findViewById(R.id.btn_origin);
    this.topContainer = (FrameLayout) this.findViewById(R.id.framelayout_work_place);
    this.hairLipView = (HairAndLipColorView) this.findViewById(R.id.maView);
    this.bigEyesView = (BigEyesView) this.findViewById(R.id.big_eyes_view);
    this.slimFaceView = (SlimFaceView) this.findViewById(R.id.slim_face_view);
    this.brightEyesView = (BrightEyesView) this.findViewById(R.id.bright_eyes_view);
    this.stickerView3 = (BeautyStickerView) this.findViewById(R.id.beauty_sticker_view);
    this.stickerGestureView = (GestureFrameLayout) this.findViewById(R.id.sticker_view_gestureView);
    // Each overlay view is paired with its gesture wrapper so that commit and cancel can reset the
    // zoom state through the wrapper's controller.
    this.stickerView3.setBeautyStickerGestureView(this.stickerGestureView);
    this.hairLipGestureView = (GestureFrameLayout) this.findViewById(R.id.maView_gestureView);
    this.hairLipView.setHairAndLipColorGestureView(this.hairLipGestureView);
    this.slimFaceGestureView = (GestureFrameLayout) this.findViewById(R.id.slim_face_gestureView);
    this.slimFaceView.setSlimFaceGestureView(this.slimFaceGestureView);
    this.bigEyesGestureView = (GestureFrameLayout) this.findViewById(R.id.big_eyes_gestureView);
    this.bigEyesView.setBigEyesGestureView(this.bigEyesGestureView);
    this.bottomPager = (CustomViewPager) this.findViewById(R.id.bottom_fragment_layout);
    // getItem reads the fragment fields on each call, so the adapter is created here but attached
    // by setAdapter only after every fragment field below has been filled.
    this.pagerAdapter = new BeautyPagerAdapter(this.getSupportFragmentManager());
    this.primaryIcon = (ImageView) this.findViewById(R.id.btn_exit);
    this.primaryIcon.setOnClickListener(this.clickListener);
    this.secondaryIcon = (ImageView) this.findViewById(R.id.btn_commit);
    this.secondaryIcon.setOnClickListener(this.clickListener);
    this.backButton = (ImageView) this.findViewById(R.id.back_btn);
    this.backButton.setOnClickListener(this.clickListener);
    this.secondaryLabel = (TextView) this.findViewById(R.id.save_btn);
    this.secondaryLabel.setOnClickListener(this.clickListener);
    this.paintButton = (ImageView) this.findViewById(R.id.iv_paint);
    this.paintText = (TextView) this.findViewById(R.id.iv_paint_text);
    this.paintButton.setOnClickListener(this.clickListener);
    this.eraserButton = (ImageView) this.findViewById(R.id.iv_eraser);
    this.eraserText = (TextView) this.findViewById(R.id.iv_eraser_text);
    this.eraserButton.setOnClickListener(this.clickListener);
    this.paintDivider = this.findViewById(R.id.ll_paint_divider);
    this.effectContainer = (FrameLayout) this.findViewById(R.id.banner);
    this.primaryLabel = (TextView) this.findViewById(R.id.current_edit_name);
    this.leftIcon = (ImageView) this.findViewById(R.id.undo);
    // Undo and redo start disabled and become enabled only as history builds up in the tools.
    this.leftIcon.setEnabled(false);
    this.leftIcon.setOnClickListener(this.clickListener);
    this.rightIcon = (ImageView) this.findViewById(R.id.redo);
    this.rightIcon.setEnabled(false);
    this.rightIcon.setOnClickListener(this.clickListener);
    // Each fragment gets a direct reference back to this activity, and commitCurrentEdit and
    // cancelCurrentMode reach the activity's fields through it.
    this.mainFragment = MainFragment.newInstance();
    this.mainFragment.activity = this;
    this.brightSkinFragment = BrightSkinFragment.newInstance();
    this.brightSkinFragment.activity = this;
    this.skinColorFragment = SkinColorFragment.newInstance();
    this.skinColorFragment.activity = this;
    this.hairFragment = HairFragment.newInstance();
    this.hairFragment.activity = this;
    this.lipFragment = LipFragment.newInstance();
    this.lipFragment.activity = this;
    this.bigEyesFragment = BigEyesFragment.newInstance();
    this.bigEyesFragment.activity = this;
    this.smootherFragment = SmootherFragment.newInstance();
    this.smootherFragment.activity = this;
    this.retouchFragment = RetouchFragment.newInstance();
    this.retouchFragment.activity = this;
    this.slimFaceFragment = SlimFaceFragment.newInstance();
    this.slimFaceFragment.activity = this;
    this.filterFragment = FilterListFragment.newInstance();
    this.filterFragment.activity = this;
    this.decorFragment = BeautyDecorFragment.newInstance();
    this.decorFragment.activity = this;
    this.bottomPager.setAdapter(this.pagerAdapter);
    this.seekBarText = (TextView) this.findViewById(R.id.sb_text);
    this.paintAdjustLayout = (LinearLayout) this.findViewById(R.id.ll_paint_adjust);
    this.bottomContainer = (FrameLayout) this.findViewById(R.id.bottom_btn_layout);
    this.paintSizeTouchLayout = (FrameLayout) this.findViewById(R.id.sb_paint_size_touch_layout);
    this.alphaSeekBar = (SeekBar) this.findViewById(R.id.sb_alpha);
    this.paintSizeSeekBar = (MySeekBarView) this.findViewById(R.id.sb_paint_size);
    // Lets the taller touch strip drive the bar. x is shifted by the bar's left edge and y is
    // pinned to the bar's middle. For example, with a hit rect at left 40 and height 30, a touch
    // at x 140 arrives as x 100, y 15. The obtained copy is recycled once the bar has handled it.
    this.paintSizeTouchLayout.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View view, MotionEvent event) {
        // passes touches on the wider area on to the paint size bar
        Rect rect = new Rect();
        BeautyActivity.this.paintSizeSeekBar.getHitRect(rect);
        MotionEvent forwarded = MotionEvent.obtain(event.getDownTime(), event.getEventTime(), event.getAction(), event.getX() - rect.left, rect.height() / 2f, event.getMetaState());
        boolean handled = BeautyActivity.this.paintSizeSeekBar.onTouchEvent(forwarded);
        forwarded.recycle();
        return handled;
      }
    });
    // The size bar runs from 0 to 70 and starts at 38. The listener is attached after setProgress,
    // so that call does not reach it.
    this.paintSizeSeekBar.setMax(70);
    this.paintSizeSeekBar.setProgress(38);
    this.paintSizeSeekBar.setOnProgressChangedListener(new MySeekBarView.OnProgressChangedListener() {
      @Override
      public final void onProgressChanged(int progress) {
        // Progress 10 or less gives width 8 and radius 5. Above that, width is progress minus 2
        // and radius is progress halved with integer division. For example, 11 gives 9 and 5, 38
        // gives 36 and 19, and 70 gives 68 and 35.
        if (progress <= 10) {
          BeautyActivity.this.hairLipView.setPaintWidth(8);
          BeautyActivity.this.hairLipView.setRadius(5);
        } else {
          BeautyActivity.this.hairLipView.setPaintWidth(progress - 2);
          BeautyActivity.this.hairLipView.setRadius(progress / 2);
        }

        BeautyActivity.this.hairLipView.invalidate();
      }
    });
    this.toolbarContainer = (LinearLayout) this.findViewById(R.id.filter_seekbar_layout);
    this.filterAlphaTouchLayout = (FrameLayout) this.findViewById(R.id.filter_alpha_seekbar_touch_layout);
    this.titleText = (TextView) this.findViewById(R.id.filter_alpha_text);
    this.opacitySeekBar = (SeekBar) this.findViewById(R.id.filter_alpha_seekbar);
    this.decorSeekBarLayout = (LinearLayout) this.findViewById(R.id.decor_seekbar_layout);
    this.decorAlphaTouchLayout = (FrameLayout) this.findViewById(R.id.decor_alpha_seekbar_touch_layout);
    this.decorAlphaText = (TextView) this.findViewById(R.id.decor_alpha_text);
    this.decorAlphaSeekBar = (SeekBar) this.findViewById(R.id.decor_alpha_seekbar);
    // Same forwarding as the paint strip, here driving the decor alpha bar.
    this.decorAlphaTouchLayout.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View view, MotionEvent event) {
        // passes touches on the wider area on to the decor alpha bar
        Rect rect = new Rect();
        BeautyActivity.this.decorAlphaSeekBar.getHitRect(rect);
        MotionEvent forwarded = MotionEvent.obtain(event.getDownTime(), event.getEventTime(), event.getAction(), event.getX() - rect.left, rect.height() / 2f, event.getMetaState());
        boolean handled = BeautyActivity.this.decorAlphaSeekBar.onTouchEvent(forwarded);
        forwarded.recycle();
        return handled;
      }
    });
    // While the compare view is held, backupBitmap, the photo as loaded, is shown. Release or
    // cancel restores originalBitmap with the committed edits. Returning true keeps the rest of
    // the gesture coming to this listener.
    this.contentView.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View view, MotionEvent event) {
        // shows the unedited image while the compare view is held
        switch (event.getAction()) {
          case MotionEvent.ACTION_DOWN:
            BeautyActivity.this.mainImageTouchView.setImageBitmap(BeautyActivity.this.backupBitmap);
            break;
          case MotionEvent.ACTION_UP:
          case MotionEvent.ACTION_CANCEL:
            BeautyActivity.this.mainImageTouchView.setImageBitmap(BeautyActivity.this.originalBitmap);
            break;
          default:
            break;
        }
        return true;
      }
    });
    ActivitySetup.apply(this);
    this.photoPath = this.getIntent().getStringExtra("beautyPhotoPath");
    this.outputPath = this.getIntent().getStringExtra("extra_output");
    String fromWhere = this.getIntent().getStringExtra("image_from_where");
    // isFromSingleImage is static and is set afresh on each launch from image_from_where.
    // onBackPressed reads it to decide between finishWithResult and a plain finish.
    if (fromWhere != null && fromWhere.equals("single_image_to_beauty")) {
      ExifHelper.isFromSingleImage = true;
    } else {
      ExifHelper.isFromSingleImage = false;
    }

    // Loading runs in the background. The preference holds the source path until onBitmapLoaded
    // points it at beauty.jpg.
    this.loadImage(this.photoPath);
    PreferenceManager.getDefaultSharedPreferences(this).edit().putString("beauty_result_file_path", this.photoPath).apply();
    this.loadingDialog = createLoadingDialog(this);
    this.progressDialog = BaseActivity.createLoadingDialog(this);
    // Posted so that it runs after the first layout, when topContainer has a height. The progress
    // window is aligned to the top (48 is Gravity.TOP) and offset so its message sits in the
    // middle of topContainer: y = paddingTop + height/2 - messageHeight/2. For example, padding 0,
    // height 1200 and message 200 give y 500.
    this.topContainer.post(new Runnable() {
      @Override
      public final void run() {
        ((LoadingDialog) BeautyActivity.this.loadingDialog).attachTo(BeautyActivity.this.topContainer);
        LoadingDialog dialog = (LoadingDialog) BeautyActivity.this.progressDialog;
        View container = BeautyActivity.this.topContainer;
        if (container != null) {
          Window window = dialog.getWindow();
          if (window != null) {
            int paddingTop = container.getPaddingTop();
            int height = container.getHeight();
            WindowManager.LayoutParams attributes = window.getAttributes();
            if (attributes != null) {
              attributes.gravity = 48;
              FrameLayout.LayoutParams messageParams = (FrameLayout.LayoutParams) dialog.messageView.getLayoutParams();
              attributes.y = paddingTop + height / 2 - messageParams.height / 2;
              window.setAttributes(attributes);
            }
          }
        }
      }
    });
    IntentFilter filter = new IntentFilter();
    filter.addAction("fragment_name");
    filter.addAction("receiver_finish");
    filter.addAction("finish_activity");
    filter.addAction("fragment_error");
    LocalBroadcastManager.getInstance(this).registerReceiver(this.actionReceiver, filter);
    // Nothing has been edited yet, so isSaved starts true and back leaves without asking. Every
    // commit sets it to false.
    ExifHelper.isSaved = true;
  }

  @Override
  public void onStart() {
    super.onStart();
  }

  @Override
  public void onResume() {
    super.onResume();
    // Picks up an image another screen left under body_shape_result_file_path and makes it the
    // working image. The key is then cleared so the image is applied only once.
    String path = PreferenceManager.getDefaultSharedPreferences(this).getString("body_shape_result_file_path", null);
    if (path != null) {
      this.onBitmapLoaded(BitmapFactory.decodeFile(path));
      PreferenceManager.getDefaultSharedPreferences(this).edit().putString("body_shape_result_file_path", null).apply();
    }
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  /**
   * The old list is cleared before the new one replaces it, so any holder of the old reference
   * sees it empty. Passing the list already held empties it.
   */
  public static void setSharedResults(ArrayList<FaceData> list) {
    if (results != null) {
      results.clear();
    }

    results = list;
  }

  public static ArrayList<FaceData> getSharedResults() {
    return results;
  }

  /**
   * Returns the UI to mode 0: first pager page, effect banner shown, originalBitmap fitted to
   * screen with zoom on, undo, redo, commit and divider hidden. It changes neither originalBitmap
   * nor the compare view's visibility.
   */
  public void resetEditState() {
    this.currentMode = 0;
    this.compareButton.setVisibility(View.GONE);
    this.bottomPager.setCurrentItem(0);
    this.bottomContainer.setVisibility(View.GONE);
    this.effectContainer.setVisibility(View.VISIBLE);
    this.mainImageTouchView.setImageBitmap(this.originalBitmap);
    this.mainImageTouchView.setScaleEnabled(true);
    this.mainImageTouchView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
    this.mainImageTouchView.setVisibility(View.VISIBLE);
    this.leftIcon.setImageResource(R.drawable.ic_undo_select_beauty);
    this.leftIcon.setEnabled(false);
    this.leftIcon.setVisibility(View.GONE);
    this.rightIcon.setImageResource(R.drawable.ic_redo_select_beauty);
    this.rightIcon.setEnabled(false);
    this.rightIcon.setVisibility(View.GONE);
    this.secondaryIcon.setVisibility(View.GONE);
    this.paintDivider.setVisibility(View.GONE);
  }

  /**
   * Throws away the open tool's work for the current mode and then calls resetEditState. Mode 0,
   * mode 11 and any unknown value do nothing here.
   */
  private void cancelCurrentMode() {
    switch (this.currentMode) {
      case 1:
        this.hairFragment.exitEdit();
        this.resetEditState();
        return;
      case 2:
        this.lipFragment.exitEdit();
        this.resetEditState();
        return;
      case 3:
        // Mode 3 shows the pager again, which is hidden while painting, hides the paint controls,
        // resets the zoom and clears hairLipView.
        this.bottomPager.setVisibility(View.VISIBLE);
        this.paintAdjustLayout.setVisibility(View.GONE);
        this.hairLipGestureView.getController().resetState();
        this.hairLipGestureView.setVisibility(View.GONE);
        this.hairLipView.reset();
        this.hairLipView.setVisibility(View.GONE);
        this.resetEditState();
        return;
      case 4:
        this.brightSkinFragment.exitEdit();
        this.resetEditState();
        return;
      case 5:
        this.skinColorFragment.exitEdit();
        this.resetEditState();
        return;
      case 6:
        this.bigEyesFragment.exitEdit();
        this.resetEditState();
        return;
      case 7: {
        SmootherFragment smoother = this.smootherFragment;
        if (smoother.activity.leftIcon != null) {
          smoother.activity.leftIcon.setVisibility(View.VISIBLE);
        }

        if (smoother.activity.rightIcon != null) {
          smoother.activity.rightIcon.setVisibility(View.VISIBLE);
        }

        // The listener is removed before setProgress(0), so resetting the bar does not reach the
        // fragment's change handler. A smoothing task still running is then cancelled and its
        // dialog dropped.
        if (smoother.seekBar != null) {
          smoother.seekBar.setOnSeekBarChangeListener(null);
          smoother.seekBar.setProgress(0);
        }

        smoother.activity.mainImageTouchView.setScaleEnabled(true);
        // The smoothed result is recycled because cancelling discards it.
        BitmapRecycler.recycle(smoother.resultBitmap);
        if (smoother.smoothTask != null) {
          smoother.smoothTask.cancel(true);
          smoother.smoothTask = null;
        }

        if (smoother.progressDialog != null) {
          smoother.progressDialog.dismiss();
          smoother.progressDialog = null;
        }

        this.resetEditState();
        return;
      }
      case 8: {
        RetouchFragment retouch = this.retouchFragment;
        retouch.activity.leftIcon.setVisibility(View.VISIBLE);
        retouch.activity.rightIcon.setVisibility(View.VISIBLE);
        // The retouch bar is reset to 0 with its listener still attached.
        retouch.seekBar.setProgress(0);
        this.resetEditState();
        return;
      }
      case 9:
        this.filterFragment.exitEdit();
        this.resetEditState();
        return;
      case 10:
        this.slimFaceFragment.exitEdit();
        this.resetEditState();
        return;
      case 12:
        this.decorFragment.hideDecor();
        this.resetEditState();
        // Leaving decor clears is_prime_beauty_item, the flag the gate in commitCurrentEdit tests.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("is_prime_beauty_item", false).apply();
        return;
      default:
        return;
    }
  }

  private void loadImage(String path) {
    // A load still running is cancelled, so only the latest path's result reaches onPostExecute.
    if (this.loadTask != null) {
      this.loadTask.cancel(true);
    }

    this.loadTask = new LoadTask();
    this.loadTask.execute(new String[]{path});
  }

  @Override
  public void onBackPressed() {
    // An open tool is cancelled first. In mode 0 the activity leaves at once when isSaved holds,
    // and otherwise asks for confirmation.
    if (this.currentMode != 0) {
      this.cancelCurrentMode();
    } else if (ExifHelper.isSaved) {
      // Single-image launches hand outputPath back through finishWithResult instead of finishing
      // plainly.
      if (ExifHelper.isFromSingleImage) {
        ActivityHelper.finishWithResult(this, this.outputPath);
      } else {
        this.finish();
        this.overridePendingTransition(0, R.anim.activity_out);
      }
    } else {
      View dialogView = View.inflate(this, R.layout.dialog_exit, null);
      TextView messageText = (TextView) dialogView.findViewById(R.id.exit_msg);
      TextView cancelText = (TextView) dialogView.findViewById(R.id.cancel);
      TextView exitText = (TextView) dialogView.findViewById(R.id.exit);
      messageText.setText(R.string.exit_or_save);
      final Dialog dialog = new Dialog(this);
      dialog.setContentView(dialogView);
      dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
      // The title divider is looked up by resource name and blanked when present; when it is
      // absent this step is skipped.
      View divider = dialog.findViewById(this.getResources().getIdentifier("android:id/titleDivider", null, null));
      if (divider != null) {
        divider.setBackgroundColor(0);
      }

      cancelText.setOnClickListener(new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
          dialog.dismiss();
        }
      });
      exitText.setOnClickListener(new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
          dialog.dismiss();
          if (ExifHelper.isFromSingleImage) {
            ActivityHelper.finishWithResult(BeautyActivity.this, BeautyActivity.this.outputPath);
            return;
          }
          BeautyActivity.this.finish();
          BeautyActivity.this.overridePendingTransition(0, R.anim.activity_out);
        }
      });

      // Attributes are set after show: 330 dp wide, height -2 (WRAP_CONTENT), gravity 16
      // (CENTER_VERTICAL). The dialog closes on back but not on an outside touch. Any exception
      // here is ignored and the activity stays open.
      try {
        dialog.show();
        WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
        attributes.width = SizeUtils.dp2px(330.0F);
        attributes.height = -2;
        attributes.gravity = 16;
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setAttributes(attributes);
      } catch (Exception e) {
      }
    }
  }

  /**
   * Sends errors through actionReceiver's fragment_error branch, so the toast, the dialog
   * dismissal and the reset happen in one place. If sending itself throws, only a toast is shown.
   */
  public final void showSendError() {
    try {
      Intent intent = new Intent("fragment_error");
      LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    } catch (Exception e) {
      ToastUtils.makeText(this, R.string.error, 0).show();
    }
  }

  /**
   * Makes the bitmap the new working image, recycling the old one first unless it is already
   * recycled or is the bitmap passed in. A full-quality JPEG copy is written to beauty.jpg in the
   * app files folder, and its path is stored under beauty_result_file_path. Failures while writing
   * are ignored.
   */
  @Override
  public final void onBitmapLoaded(Bitmap bitmap) {
    // Recycling is skipped when the same bitmap comes back, as in the decor fallback, so the image
    // about to be shown is not destroyed.
    if (this.originalBitmap != null && this.originalBitmap != bitmap && !this.originalBitmap.isRecycled()) {
      this.originalBitmap.recycle();
    }

    this.originalBitmap = bitmap;
    this.mainImageTouchView.setImageBitmap(this.originalBitmap);
    this.mainImageTouchView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);

    try {
      // If the copy or the write fails, the preference keeps the path it had before.
      Bitmap copy = Bitmap.createBitmap(this.originalBitmap);
      File file = new File(this.getFilesDir(), "beauty.jpg");
      try (FileOutputStream stream = new FileOutputStream(file)) {
        copy.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString("beauty_result_file_path", file.getAbsolutePath()).apply();
        stream.flush();
      }
    } catch (Exception e) {
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // The receiver is unregistered first so no broadcast reaches the activity while it is torn
    // down.
    if (this.actionReceiver != null) {
      LocalBroadcastManager.getInstance(this).unregisterReceiver(this.actionReceiver);
    }

    // The static flags are reset so the next launch starts without this session's state.
    ExifHelper.isFromSingleImage = false;
    ExifHelper.isSaved = false;
    if (this.loadingDialog != null && this.loadingDialog.isShowing()) {
      this.loadingDialog.dismiss();
      this.loadingDialog = null;
    }

    if (this.progressDialog != null && this.progressDialog.isShowing()) {
      this.progressDialog.dismiss();
      this.progressDialog = null;
    }

    if (this.detectedFaces != null) {
      this.detectedFaces.clear();
      this.detectedFaces = null;
    }

    // Every hairLipView bitmap is recycled and nulled, and its activity reference is dropped, so
    // the view holds neither pixels nor this activity.
    if (this.hairLipView != null) {
      HairAndLipColorView colorView = this.hairLipView;
      if (colorView.layerBitmap != null) {
        colorView.layerBitmap.recycle();
        colorView.layerBitmap = null;
      }

      if (colorView.originalBitmap != null) {
        colorView.originalBitmap.recycle();
        colorView.originalBitmap = null;
      }

      if (colorView.maskBitmap != null) {
        colorView.maskBitmap.recycle();
        colorView.maskBitmap = null;
      }

      if (colorView.blendBitmap != null) {
        colorView.blendBitmap.recycle();
        colorView.blendBitmap = null;
      }

      if (colorView.eraserBitmap != null) {
        colorView.eraserBitmap.recycle();
        colorView.eraserBitmap = null;
      }

      if (colorView.paths != null) {
        colorView.paths.clear();
        colorView.paths = null;
      }

      if (colorView.currentPath != null) {
        colorView.currentPath = null;
      }

      if (colorView.colorBitmap != null) {
        colorView.colorBitmap.recycle();
        colorView.colorBitmap = null;
      }

      if (colorView.maskCanvas != null) {
        colorView.maskCanvas = null;
      }

      if (colorView.previewBitmap != null) {
        colorView.previewBitmap.recycle();
        colorView.previewBitmap = null;
      }

      colorView.activity = null;
      this.hairLipView = null;
    }

    // Each remaining overlay view releases its own resources and loses its back reference to this
    // activity.
    if (this.bigEyesView != null) {
      BigEyesView eyesView = this.bigEyesView;
      eyesView.release();
      eyesView.activity = null;
      this.bigEyesView = null;
    }

    if (this.slimFaceView != null) {
      SlimFaceView faceView = this.slimFaceView;
      faceView.release();
      // slimFaceView's originBitmap is recycled separately, after release.
      if (faceView.originBitmap != null) {
        faceView.originBitmap.recycle();
        faceView.originBitmap = null;
      }

      faceView.meshCanvas = null;
      faceView.activity = null;
      this.slimFaceView = null;
    }

    if (this.brightEyesView != null) {
      BrightEyesView eyesView = this.brightEyesView;
      eyesView.release();
      eyesView.activity = null;
      this.brightEyesView = null;
    }

    this.bottomPager = null;
    this.pagerAdapter = null;
    this.mainFragment = null;
    this.hairFragment = null;
    this.lipFragment = null;
    this.brightSkinFragment = null;
    this.skinColorFragment = null;
    this.bigEyesFragment = null;
    this.smootherFragment = null;
    this.retouchFragment = null;
    this.slimFaceFragment = null;
    this.filterFragment = null;
    this.decorFragment = null;
    // Both background tasks are cancelled before originalBitmap is recycled below.
    if (this.loadTask != null) {
      this.loadTask.cancel(true);
      this.loadTask = null;
    }

    if (this.saveTask != null) {
      this.saveTask.cancel(true);
      this.saveTask = null;
    }

    BitmapRecycler.recycle(this.originalBitmap);
    // Pending mesh messages are removed so handleMessage never runs against the nulled
    // slimFaceView.
    if (this.bitmapHandler != null) {
      this.bitmapHandler.removeCallbacksAndMessages(null);
      this.bitmapHandler = null;
    }

    if (this.faceTask != null) {
      this.faceTask.cancel(true);
      this.faceTask.clear();
      this.faceTask = null;
    }
  }

  /**
   * Shows the save dialog with resolutions computed for photoPath, preselecting "Original" and
   * ".jpg". If the user turns off showing again, the choice is stored under the beauty_save keys
   * and onSaveClicked skips the dialog later. In every case the chosen option is kept, the loading
   * dialog appears and the save starts.
   */
  private void saveImage() {
    ArrayList<ResolutionOption> options = ResolutionHelper.getResolutionOptions(this, this.getResources(), this.photoPath);
    new SaveDialog(this, "Original", ".jpg", this.outputPath, options, new SaveCallback() {
      @Override
      public final void onSaved(SaveOption option, boolean showAgain) {
        if (!showAgain) {
          PreferenceManager.getDefaultSharedPreferences(BeautyActivity.this.getApplicationContext()).edit().putBoolean("beauty_save_dialog_need_show", false).apply();
          String quality = ResolutionHelper.getResolutionLabel(option);
          PreferenceManager.getDefaultSharedPreferences(BeautyActivity.this.getApplicationContext()).edit().putString("beauty_save_quality_without_show_save_dialog", quality).putString("beauty_save_format_without_show_save_dialog", option.format).apply();
        }

        BeautyActivity.this.selectedOption = option;
        BeautyActivity.this.loadingDialog.show();
        BeautyActivity.this.startSaveTask();
      }

      @Override
      public final void onError() {
        ToastUtils.makeText(BeautyActivity.this, R.string.error, 0).show();
      }
    }).show();
  }

  /**
   * Fills resultBitmap for the chosen resolution and returns false when there is no option, no
   * resolution or scaling fails. Only widths are compared. For example, an original 1080 wide with
   * option 2160 by 2880 gets a filtered scaled copy, while option 1080 wide shares originalBitmap
   * itself, which SaveTask's post step then leaves alone.
   */
  final boolean prepareSaveBitmap() {
    if (this.selectedOption == null) {
      return false;
    }

    ResolutionOption resolution = this.selectedOption.resolution;
    if (resolution != null) {
      int width = resolution.width;
      int height = resolution.height;
      if (this.originalBitmap != null && this.originalBitmap.getWidth() != width) {
        try {
          this.resultBitmap = Bitmap.createScaledBitmap(this.originalBitmap, width, height, true);
        } catch (Exception | OutOfMemoryError e) {
          return false;
        }
      } else {
        // With a null originalBitmap this stores null and still returns true; SaveTask then
        // returns FALSE for the null bitmap.
        this.resultBitmap = this.originalBitmap;
      }

      return true;
    }

    return false;
  }

  /**
   * Applies the open tool's result. After the gate, each mode moves its output into originalBitmap
   * and marks isSaved false. A shared tail then returns the screen to mode 0 with the new image
   * shown.
   */
  private void commitCurrentEdit() {
    // When all five conditions hold — both TextChecks false, neither is_remove_ad nor
    // is_prime_month set, and is_prime_beauty_item set — the show_prime_view broadcast is sent.
    // The tool stays open and nothing is committed.
    if (!TextChecks.isInvalid(this.getPackageName()) && !TextChecks.isPending(this.getPackageName())
        && !PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_remove_ad", false)
        && !PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_prime_month", false)
        && PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_prime_beauty_item", false)) {
      LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("show_prime_view"));
      return;
    }

    this.compareButton.setVisibility(View.GONE);
    this.bottomContainer.setVisibility(View.GONE);
    this.effectContainer.setVisibility(View.VISIBLE);
    Bitmap stickerBitmap = null;
    switch (this.currentMode) {
      case 1:
        // The old working image is recycled before the painted result is taken. If getSaveBitmap
        // throws, originalBitmap stays null and showSendError resets the UI through the broadcast.
        if (this.originalBitmap != null) {
          this.originalBitmap.recycle();
          this.originalBitmap = null;
        }

        try {
          this.originalBitmap = this.hairLipView.getSaveBitmap();
        } catch (Exception | OutOfMemoryError e) {
          this.showSendError();
        }

        this.paintAdjustLayout.setVisibility(View.GONE);
        this.hairLipGestureView.getController().resetState();
        this.hairLipGestureView.setVisibility(View.GONE);
        this.hairLipView.reset();
        this.hairLipView.setVisibility(View.GONE);
        ExifHelper.isSaved = false;
        break;
      case 2:
        if (this.originalBitmap != null) {
          this.originalBitmap.recycle();
          this.originalBitmap = null;
        }

        try {
          this.originalBitmap = this.hairLipView.getSaveBitmap();
        } catch (Exception | OutOfMemoryError e) {
          this.showSendError();
        }

        this.paintAdjustLayout.setVisibility(View.GONE);
        this.hairLipGestureView.getController().resetState();
        this.hairLipGestureView.setVisibility(View.GONE);
        this.hairLipView.reset();
        this.hairLipView.setVisibility(View.GONE);
        ExifHelper.isSaved = false;
        break;
      case 3:
        if (this.originalBitmap != null) {
          this.originalBitmap.recycle();
          this.originalBitmap = null;
        }

        // Mode 3 shows the pager again, which was hidden while painting.
        this.bottomPager.setVisibility(View.VISIBLE);

        try {
          this.originalBitmap = this.hairLipView.getSaveBitmap();
        } catch (Exception | OutOfMemoryError e) {
          this.showSendError();
        }

        this.paintAdjustLayout.setVisibility(View.GONE);
        this.hairLipGestureView.getController().resetState();
        this.hairLipGestureView.setVisibility(View.GONE);
        this.hairLipView.reset();
        this.hairLipView.setVisibility(View.GONE);
        ExifHelper.isSaved = false;
        break;
      case 4: {
        BrightSkinFragment brightSkin = this.brightSkinFragment;
        // A break after a successful copy skips the error toast. A missing or recycled result, or
        // a failed copy, falls through to the toast. The copy is mutable and independent, so the
        // fragment's bitmap can be recycled at once.
        brightSkinDone: {
          if (brightSkin.resultBitmap != null && !brightSkin.resultBitmap.isRecycled()) {
            try {
              brightSkin.activity.originalBitmap = brightSkin.resultBitmap.copy(brightSkin.resultBitmap.getConfig(), true);
              BitmapRecycler.recycle(brightSkin.resultBitmap);
              break brightSkinDone;
            } catch (Exception | OutOfMemoryError e) {
            }
          }

          ToastUtils.makeText(brightSkin.getContext(), R.string.error, 0).show();
        }

        ExifHelper.isSaved = false;
        break;
      }
      case 5: {
        SkinColorFragment skinColor = this.skinColorFragment;
        skinColorDone: {
          if (skinColor.resultBitmap != null && !skinColor.resultBitmap.isRecycled()) {
            try {
              skinColor.activity.originalBitmap = skinColor.resultBitmap.copy(skinColor.resultBitmap.getConfig(), true);
              BitmapRecycler.recycle(skinColor.resultBitmap);
              break skinColorDone;
            } catch (Exception | OutOfMemoryError e) {
            }
          }

          ToastUtils.makeText(skinColor.getContext(), R.string.error, 0).show();
        }

        ExifHelper.isSaved = false;
        break;
      }
      case 6:
        if (this.originalBitmap != null) {
          this.originalBitmap.recycle();
          this.originalBitmap = null;
        }

        try {
          this.originalBitmap = this.bigEyesView.getSaveBitmap();
        } catch (Exception | OutOfMemoryError e) {
          this.showSendError();
        }

        this.bigEyesView.release();
        this.bigEyesView.setVisibility(View.GONE);
        this.bigEyesGestureView.getController().resetState();
        this.bigEyesGestureView.setVisibility(View.GONE);
        ExifHelper.isSaved = false;
        break;
      case 7: {
        SmootherFragment smoother = this.smootherFragment;
        smootherDone: {
          if (smoother.resultBitmap != null && !smoother.resultBitmap.isRecycled()) {
            try {
              smoother.activity.originalBitmap = smoother.resultBitmap.copy(smoother.resultBitmap.getConfig(), true);
              BitmapRecycler.recycle(smoother.resultBitmap);
              break smootherDone;
            } catch (Exception | OutOfMemoryError e) {
            }
          }

          ToastUtils.makeText(smoother.getContext(), R.string.error, 0).show();
        }

        ExifHelper.isSaved = false;
        break;
      }
      case 8: {
        RetouchFragment retouch = this.retouchFragment;
        // The retouch result is taken by reference, so the activity and the fragment share one
        // bitmap. When it is null the working image stays unchanged.
        if (retouch.resultBitmap != null) {
          retouch.activity.originalBitmap = retouch.resultBitmap;
        }

        ExifHelper.isSaved = false;
        break;
      }
      case 9:
        // The filter fragment writes its own result through applyFilter.
        this.filterFragment.applyFilter();
        ExifHelper.isSaved = false;
        break;
      case 10:
        if (this.originalBitmap != null) {
          this.originalBitmap.recycle();
          this.originalBitmap = null;
        }

        try {
          this.originalBitmap = this.slimFaceView.getSaveBitmap();
        } catch (Exception | OutOfMemoryError e) {
          this.showSendError();
        }

        this.slimFaceView.release();
        // Auto mode is switched back on before the view is hidden and its zoom reset.
        this.slimFaceView.setIsAuto(true);
        this.slimFaceView.setVisibility(View.GONE);
        this.slimFaceGestureView.getController().resetState();
        this.slimFaceGestureView.setVisibility(View.GONE);
        ExifHelper.isSaved = false;
        break;
      case 11:
        if (this.originalBitmap != null) {
          this.originalBitmap.recycle();
          this.originalBitmap = null;
        }

        try {
          this.originalBitmap = this.brightEyesView.getSaveBitmap();
        } catch (Exception | OutOfMemoryError e) {
          this.showSendError();
        }

        // Mode 11 shows its result right away; the shared tail below sets the same bitmap again.
        this.mainImageTouchView.setImageBitmap(this.originalBitmap);
        this.brightEyesView.release();
        this.brightEyesView.setVisibility(View.GONE);
        ExifHelper.isSaved = false;
        break;
      // The sticker composite becomes the working image through onBitmapLoaded, which also
      // rewrites beauty.jpg. If no composite can be made because of a null view, a null result or
      // an OutOfMemoryError, the current originalBitmap is reloaded (onBitmapLoaded does not
      // recycle the same object) and a toast follows.
      case 12: {
        BeautyDecorFragment decor = this.decorFragment;
        if (decor.activity.stickerView3 != null) {
          try {
            stickerBitmap = decor.activity.stickerView3.getSaveBitmap();
          } catch (OutOfMemoryError e) {
          }

          if (stickerBitmap != null) {
            decor.activity.onBitmapLoaded(stickerBitmap);
            decor.hideDecor();
          } else {
            decor.activity.onBitmapLoaded(decor.activity.originalBitmap);
            decor.hideDecor();
            ToastUtils.makeText(decor.getContext(), R.string.error, 0).show();
          }
        } else {
          decor.activity.onBitmapLoaded(decor.activity.originalBitmap);
          decor.hideDecor();
          ToastUtils.makeText(decor.getContext(), R.string.error, 0).show();
        }

        ExifHelper.isSaved = false;
        break;
      }
      default:
        break;
    }

    // Shared tail for every mode, unknown ones included: undo, redo and commit are hidden and
    // disabled, the working image is fitted, the first page is shown, the mode returns to 0 and
    // the compare view reappears.
    this.rightIcon.setVisibility(View.GONE);
    this.rightIcon.setImageResource(R.drawable.ic_redo_select_beauty);
    this.rightIcon.setEnabled(false);
    this.leftIcon.setVisibility(View.GONE);
    this.leftIcon.setImageResource(R.drawable.ic_undo_select_beauty);
    this.leftIcon.setEnabled(false);
    this.paintDivider.setVisibility(View.GONE);
    this.secondaryIcon.setVisibility(View.GONE);
    this.mainImageTouchView.setImageBitmap(this.originalBitmap);
    this.mainImageTouchView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
    this.mainImageTouchView.setScaleEnabled(true);
    this.mainImageTouchView.setVisibility(View.VISIBLE);
    this.bottomPager.setCurrentItem(0);
    this.currentMode = 0;
    if (this.contentView != null) {
      this.contentView.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Builds a DCIM output path, IMG_ plus stamp plus .jpg, in the folder picked by the first check
   * that holds. If none holds, outputPath keeps its earlier value. Then either saves straight away
   * with the remembered choice or shows the dialog.
   */
  private void onSaveClicked() {
    if (ExifHelper.useCameraFolder()) {
      this.outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "Camera" + File.separator + "IMG_" + this.dateFormat.format(new Date()) + ".jpg").getPath();
    } else if (TextChecks.isInvalid(this.getPackageName())) {
      this.outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "one s20 camera" + File.separator + "IMG_" + this.dateFormat.format(new Date()) + ".jpg").getPath();
    } else if (TextChecks.isAlwaysTrue(this.getPackageName())) {
      this.outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "funny camera" + File.separator + "IMG_" + this.dateFormat.format(new Date()) + ".jpg").getPath();
    } else if (TextChecks.isAlwaysValid(this.getPackageName())) {
      this.outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "cool mi camera" + File.separator + "IMG_" + this.dateFormat.format(new Date()) + ".jpg").getPath();
    } else if (TextChecks.isBlank(this.getPackageName())) {
      this.outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "one s10 camera" + File.separator + "IMG_" + this.dateFormat.format(new Date()) + ".jpg").getPath();
    } else if (TextChecks.isHidden(this.getPackageName())) {
      this.outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "s20 camera" + File.separator + "IMG_" + this.dateFormat.format(new Date()) + ".jpg").getPath();
    } else if (TextChecks.isDefault(this.getPackageName())) {
      this.outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "s camera 2" + File.separator + "IMG_" + this.dateFormat.format(new Date()) + ".jpg").getPath();
    } else if (TextChecks.isEmpty(this.getPackageName())) {
      this.outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "funny camera" + File.separator + "IMG_" + this.dateFormat.format(new Date()) + ".jpg").getPath();
    } else if (TextChecks.isUnset(this.getPackageName())) {
      this.outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "one hw camera" + File.separator + "IMG_" + this.dateFormat.format(new Date()) + ".jpg").getPath();
    } else if (TextChecks.isPending(this.getPackageName())) {
      this.outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "photo editor" + File.separator + "IMG_" + this.dateFormat.format(new Date()) + ".jpg").getPath();
    } else if (TextChecks.isLocked(this.getPackageName())) {
      this.outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "funny camera" + File.separator + "IMG_" + this.dateFormat.format(new Date()) + ".jpg").getPath();
    }

    // The preference defaults to true, which shows the dialog. When false, the remembered quality
    // and format rebuild the dialog and click its save button directly, so the callback runs
    // without the dialog appearing. With no button the dialog is shown. If either preference is
    // missing, saveImage runs instead. Exceptions and OutOfMemoryError are ignored.
    if (!PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext()).getBoolean("beauty_save_dialog_need_show", true)) {
      try {
        String quality = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext()).getString("beauty_save_quality_without_show_save_dialog", null);
        String format = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext()).getString("beauty_save_format_without_show_save_dialog", null);
        if (quality != null && format != null) {
          ArrayList<ResolutionOption> options = ResolutionHelper.getResolutionOptions(this, this.getResources(), this.photoPath);
          SaveDialog saveDialog = new SaveDialog(this, quality, format, this.outputPath, options, new SaveCallback() {
            @Override
            public final void onSaved(SaveOption option, boolean showAgain) {
              if (!showAgain) {
                PreferenceManager.getDefaultSharedPreferences(BeautyActivity.this.getApplicationContext()).edit().putBoolean("beauty_save_dialog_need_show", false).apply();
                String label = ResolutionHelper.getResolutionLabel(option);
                PreferenceManager.getDefaultSharedPreferences(BeautyActivity.this.getApplicationContext()).edit().putString("beauty_save_quality_without_show_save_dialog", label).putString("beauty_save_format_without_show_save_dialog", option.format).apply();
              }

              BeautyActivity.this.selectedOption = option;
              BeautyActivity.this.loadingDialog.show();
              BeautyActivity.this.startSaveTask();
            }

            @Override
            public final void onError() {
              ToastUtils.makeText(BeautyActivity.this, R.string.error, 0).show();
            }
          });
          if (saveDialog.saveButton != null) {
            saveDialog.saveButton.performClick();
            return;
          }

          saveDialog.show();
          return;
        }

        this.saveImage();
      } catch (Exception | OutOfMemoryError e) {
      }
      return;
    }

    try {
      this.saveImage();
    } catch (Exception e) {
    } catch (OutOfMemoryError e) {
    }
  }

  /**
   * When preparing the bitmap fails, the loading dialog is dismissed and a toast shown. Otherwise
   * an earlier save is cancelled and a new task writes resultBitmap.
   */
  private void startSaveTask() {
    if (!this.prepareSaveBitmap()) {
      if (this.loadingDialog != null) {
        this.loadingDialog.dismiss();
      }
      ToastUtils.makeText(this, R.string.error, 0).show();
      return;
    }

    if (this.saveTask != null) {
      this.saveTask.cancel(true);
    }

    this.saveTask = new SaveTask();
    this.saveTask.execute(new Bitmap[]{this.resultBitmap});
  }

  /**
   * Requests face detection by local broadcast and waits on a background thread for
   * ExifHelper.faceDetectFinished. The extras carry the file path from params[0] and the rect from
   * getBitmapRect. The result is the list from getSharedResults, or null when that list is empty.
   */
  public final class FaceDetectTask extends AsyncTask {
    private Bitmap bitmap;
    /**
     * Told the outcome on the main thread in onPostExecute; cleared afterwards.
     */
    private ResultCallback callback;

    public FaceDetectTask(Bitmap bitmap, ResultCallback callback) {
      this.bitmap = bitmap;
      this.callback = callback;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
      String[] paths = (String[]) params;
      int count = 0;
      // The flag is reset before the request goes out, so an earlier detection's finish is not
      // taken for this one.
      ExifHelper.faceDetectFinished = false;
      Intent intent = new Intent("beauty_function_face_detect_points");
      intent.putExtra("beauty_face_detect_file_path", paths[0]);
      // The extras describe where the displayed bitmap sits on screen: its width, height, left and
      // top in mainImageTouchView.
      intent.putExtra("beauty_face_detect_image_width", BeautyActivity.this.mainImageTouchView.getBitmapRect().width());
      intent.putExtra("beauty_face_detect_image_height", BeautyActivity.this.mainImageTouchView.getBitmapRect().height());
      intent.putExtra("beauty_face_detect_image_left", BeautyActivity.this.mainImageTouchView.getBitmapRect().left);
      intent.putExtra("beauty_face_detect_image_top", BeautyActivity.this.mainImageTouchView.getBitmapRect().top);
      LocalBroadcastManager.getInstance(BeautyActivity.this).sendBroadcast(intent);

      // waits until the detection result has been delivered
      for (; count < Integer.MAX_VALUE; count++) {
        count++;
        if (ExifHelper.faceDetectFinished) {
          break;
        }
      }

      ArrayList<FaceData> list = BeautyActivity.getSharedResults();
      // An empty list becomes null, which onPostExecute treats as no face found.
      if (list.size() == 0) {
        return null;
      }
      return list;
    }

    @Override
    protected final void onCancelled(Object result) {
      super.onCancelled((ArrayList) result);
      this.clear();
      if (BeautyActivity.this.progressDialog != null) {
        BeautyActivity.this.progressDialog.dismiss();
      }
    }

    @Override
    protected final void onPostExecute(Object result) {
      ArrayList list = (ArrayList) result;
      super.onPostExecute(list);
      if (BeautyActivity.this.progressDialog != null) {
        BeautyActivity.this.progressDialog.dismiss();
      }

      // detecting ends whatever the outcome. A null result sets faceFound false and calls
      // onFailure; a list is stored in detectedFaces and passed to onSuccess.
      BeautyActivity.this.detecting = false;
      if (list == null) {
        BeautyActivity.this.faceFound = false;
        if (this.callback != null) {
          this.callback.onFailure();
        }
      } else {
        BeautyActivity.this.faceFound = true;
        BeautyActivity.this.detectedFaces = list;
        if (this.callback != null) {
          this.callback.onSuccess(list);
        }
      }

      this.clear();
    }

    /**
     * Drops the bitmap and the callback so a finished or cancelled task holds neither. onDestroy
     * calls it as well.
     */
    public final void clear() {
      this.bitmap = null;
      this.callback = null;
    }

    @Override
    protected final void onCancelled() {
      super.onCancelled();
      this.clear();
      if (BeautyActivity.this.progressDialog != null) {
        BeautyActivity.this.progressDialog.dismiss();
      }
    }

    @Override
    protected final void onPreExecute() {
      super.onPreExecute();
      if (BeautyActivity.this.progressDialog != null) {
        BeautyActivity.this.progressDialog.show();
      }
    }
  }

  /**
   * Writes params[0] and returns a Boolean. On API 29 and up it saves through MediaStoreUtils into
   * a DCIM folder chosen in the same check order as onSaveClicked; below that it uses BitmapUtils
   * at outputPath. A missing option, a null or recycled bitmap, or a format other than .png or
   * .jpg returns FALSE.
   */
  public final class SaveTask extends AsyncTask {
    @Override
    protected final Object doInBackground(Object[] params) {
      Bitmap[] bitmaps = (Bitmap[]) params;
      if (BeautyActivity.this.selectedOption != null) {
        Bitmap bitmap = bitmaps[0];
        if (bitmap == null || bitmap != null && bitmap.isRecycled()) {
          return Boolean.FALSE;
        }

        // outputPath is rebuilt with the new name and extension so ShareActivity gets the gallery
        // location; the folder name goes to MediaStoreUtils. When useCameraFolder holds, the
        // Camera folder is used and the checks are skipped.
        if (Build.VERSION.SDK_INT >= 29) {
          String format = BeautyActivity.this.selectedOption.format;
          String folder = null;
          if (".png".equals(format)) {
            if (ExifHelper.useCameraFolder()) {
              String fileName = "IMG_" + BeautyActivity.this.dateFormat.format(new Date()) + ".png";
              BeautyActivity.this.outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "Camera" + File.separator + fileName).getPath();
              return MediaStoreUtils.savePngToGallery(BeautyActivity.this, bitmaps[0], fileName, "Camera");
            }

            String fileName = "IMG_" + BeautyActivity.this.dateFormat.format(new Date()) + ".png";
            // If no check holds, folder stays null and outputPath keeps its earlier value.
            if (TextChecks.isInvalid(BeautyActivity.this.getPackageName())) {
              folder = "one s20 camera";
              BeautyActivity.this.outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "one s20 camera" + File.separator + fileName).getPath();
            } else if (TextChecks.isAlwaysTrue(BeautyActivity.this.getPackageName())) {
              folder = "funny camera";
              BeautyActivity.this.outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "funny camera" + File.separator + fileName).getPath();
            } else if (TextChecks.isAlwaysValid(BeautyActivity.this.getPackageName())) {
              folder = "cool mi camera";
              BeautyActivity.this.outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "cool mi camera" + File.separator + "IMG_" + BeautyActivity.this.dateFormat.format(new Date()) + ".png").getPath();
            } else if (TextChecks.isBlank(BeautyActivity.this.getPackageName())) {
              folder = "one s10 camera";
              BeautyActivity.this.outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "one s10 camera" + File.separator + "IMG_" + BeautyActivity.this.dateFormat.format(new Date()) + ".png").getPath();
            } else if (TextChecks.isHidden(BeautyActivity.this.getPackageName())) {
              folder = "s20 camera";
              BeautyActivity.this.outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "s20 camera" + File.separator + "IMG_" + BeautyActivity.this.dateFormat.format(new Date()) + ".png").getPath();
            } else if (TextChecks.isDefault(BeautyActivity.this.getPackageName())) {
              folder = "s camera 2";
              BeautyActivity.this.outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "s camera 2" + File.separator + "IMG_" + BeautyActivity.this.dateFormat.format(new Date()) + ".png").getPath();
            } else if (TextChecks.isEmpty(BeautyActivity.this.getPackageName())) {
              folder = "funny camera";
              BeautyActivity.this.outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "funny camera" + File.separator + "IMG_" + BeautyActivity.this.dateFormat.format(new Date()) + ".png").getPath();
            } else if (TextChecks.isUnset(BeautyActivity.this.getPackageName())) {
              folder = "one hw camera";
              BeautyActivity.this.outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "one hw camera" + File.separator + "IMG_" + BeautyActivity.this.dateFormat.format(new Date()) + ".png").getPath();
            } else if (TextChecks.isPending(BeautyActivity.this.getPackageName())) {
              folder = "photo editor";
              BeautyActivity.this.outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "photo editor" + File.separator + "IMG_" + BeautyActivity.this.dateFormat.format(new Date()) + ".png").getPath();
            } else if (TextChecks.isLocked(BeautyActivity.this.getPackageName())) {
              folder = "funny camera";
              BeautyActivity.this.outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "funny camera" + File.separator + "IMG_" + BeautyActivity.this.dateFormat.format(new Date()) + ".png").getPath();
            }

            return MediaStoreUtils.savePngToGallery(BeautyActivity.this, bitmaps[0], fileName, folder);
          }

          // The JPEG branch follows the PNG branch step for step, with the .jpg extension and
          // saveJpegToGallery.
          if (".jpg".equals(format)) {
            if (ExifHelper.useCameraFolder()) {
              String fileName = "IMG_" + BeautyActivity.this.dateFormat.format(new Date()) + ".jpg";
              BeautyActivity.this.outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "Camera" + File.separator + fileName).getPath();
              return MediaStoreUtils.saveJpegToGallery(BeautyActivity.this, bitmaps[0], fileName, "Camera");
            }

            String fileName = "IMG_" + BeautyActivity.this.dateFormat.format(new Date()) + ".jpg";
            if (TextChecks.isInvalid(BeautyActivity.this.getPackageName())) {
              folder = "one s20 camera";
              BeautyActivity.this.outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "one s20 camera" + File.separator + fileName).getPath();
            } else if (TextChecks.isAlwaysTrue(BeautyActivity.this.getPackageName())) {
              folder = "funny camera";
              BeautyActivity.this.outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "funny camera" + File.separator + fileName).getPath();
            } else if (TextChecks.isAlwaysValid(BeautyActivity.this.getPackageName())) {
              folder = "cool mi camera";
              BeautyActivity.this.outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "cool mi camera" + File.separator + "IMG_" + BeautyActivity.this.dateFormat.format(new Date()) + ".jpg").getPath();
            } else if (TextChecks.isBlank(BeautyActivity.this.getPackageName())) {
              folder = "one s10 camera";
              BeautyActivity.this.outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "one s10 camera" + File.separator + "IMG_" + BeautyActivity.this.dateFormat.format(new Date()) + ".jpg").getPath();
            } else if (TextChecks.isHidden(BeautyActivity.this.getPackageName())) {
              folder = "s20 camera";
              BeautyActivity.this.outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "s20 camera" + File.separator + "IMG_" + BeautyActivity.this.dateFormat.format(new Date()) + ".jpg").getPath();
            } else if (TextChecks.isDefault(BeautyActivity.this.getPackageName())) {
              folder = "s camera 2";
              BeautyActivity.this.outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "s camera 2" + File.separator + "IMG_" + BeautyActivity.this.dateFormat.format(new Date()) + ".jpg").getPath();
            } else if (TextChecks.isEmpty(BeautyActivity.this.getPackageName())) {
              folder = "funny camera";
              BeautyActivity.this.outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "funny camera" + File.separator + "IMG_" + BeautyActivity.this.dateFormat.format(new Date()) + ".jpg").getPath();
            } else if (TextChecks.isUnset(BeautyActivity.this.getPackageName())) {
              folder = "one hw camera";
              BeautyActivity.this.outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "one hw camera" + File.separator + "IMG_" + BeautyActivity.this.dateFormat.format(new Date()) + ".jpg").getPath();
            } else if (TextChecks.isPending(BeautyActivity.this.getPackageName())) {
              folder = "photo editor";
              BeautyActivity.this.outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "photo editor" + File.separator + "IMG_" + BeautyActivity.this.dateFormat.format(new Date()) + ".jpg").getPath();
            } else if (TextChecks.isLocked(BeautyActivity.this.getPackageName())) {
              folder = "funny camera";
              BeautyActivity.this.outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "funny camera" + File.separator + "IMG_" + BeautyActivity.this.dateFormat.format(new Date()) + ".jpg").getPath();
            }

            return MediaStoreUtils.saveJpegToGallery(BeautyActivity.this, bitmaps[0], fileName, folder);
          }

          return Boolean.FALSE;
        }

        // Below API 29, PNG replaces every ".jpg" in outputPath with ".png", so IMG_x.jpg becomes
        // IMG_x.png. JPEG writes to outputPath unchanged.
        String format = BeautyActivity.this.selectedOption.format;
        if (".png".equals(format)) {
          BeautyActivity.this.outputPath = BeautyActivity.this.outputPath.replace(".jpg", ".png");
          return BitmapUtils.savePng(bitmap, BeautyActivity.this.outputPath);
        }

        if (".jpg".equals(format)) {
          return BitmapUtils.saveJpeg(bitmap, BeautyActivity.this.outputPath);
        }
      }

      return Boolean.FALSE;
    }

    @Override
    protected final void onPostExecute(Object result) {
      final Boolean saved = (Boolean) result;
      super.onPostExecute(saved);
      if (BeautyActivity.this.loadingDialog != null) {
        BeautyActivity.this.loadingDialog.dismiss();
      }

      // After a 200 ms delay on the main thread: on success, resultBitmap is recycled only when it
      // is a scaled copy distinct from originalBitmap, outputPath is registered through
      // MediaStoreUtils.saveImage, ShareActivity opens and isSaved becomes true. On failure,
      // resultBitmap is dropped without recycling and a toast shows.
      new Handler().postDelayed(new Runnable() {
        @Override
        public final void run() {
          if (saved) {
            if (BeautyActivity.this.resultBitmap != BeautyActivity.this.originalBitmap && BeautyActivity.this.resultBitmap != null && !BeautyActivity.this.resultBitmap.isRecycled()) {
              BeautyActivity.this.resultBitmap.recycle();
              BeautyActivity.this.resultBitmap = null;
            }

            Intent intent = new Intent(BeautyActivity.this, ShareActivity.class);
            intent.putExtra("extra_output", BeautyActivity.this.outputPath);
            MediaStoreUtils.saveImage(BeautyActivity.this.getApplicationContext(), BeautyActivity.this.outputPath);
            BeautyActivity.this.startActivity(intent);
            BeautyActivity.this.overridePendingTransition(R.anim.activity_in, R.anim.activity_stay_alpha_out);
            ExifHelper.isSaved = true;
          } else {
            BeautyActivity.this.resultBitmap = null;
            ToastUtils.makeText(BeautyActivity.this, R.string.error, 0).show();
          }

          BeautyActivity.this.selectedOption = null;
        }
      }, 200L);
    }

    @Override
    protected final void onPreExecute() {
      super.onPreExecute();
    }

    /**
     * A cancelled save only dismisses the loading dialog, since onPostExecute does not run after
     * cancel.
     */
    @Override
    protected final void onCancelled() {
      super.onCancelled();
      if (BeautyActivity.this.loadingDialog != null) {
        BeautyActivity.this.loadingDialog.dismiss();
      }
    }
  }

  /**
   * Maps pager positions to the fragment fields across 12 pages. Position 10 and any other
   * unmatched position get a new MainFragment on each call, with no activity set. Page numbers are
   * not mode numbers: for example, page 3 is brightSkinFragment while that tool is mode 4.
   */
  final class BeautyPagerAdapter extends FragmentPagerAdapter {
    public BeautyPagerAdapter(FragmentManager manager) {
      super(manager);
    }

    @Override
    public final Fragment getItem(int position) {
      switch (position) {
        case 0:
          return BeautyActivity.this.mainFragment;
        case 1:
          return BeautyActivity.this.hairFragment;
        case 2:
          return BeautyActivity.this.lipFragment;
        case 3:
          return BeautyActivity.this.brightSkinFragment;
        case 4:
          return BeautyActivity.this.skinColorFragment;
        case 5:
          return BeautyActivity.this.bigEyesFragment;
        case 6:
          return BeautyActivity.this.smootherFragment;
        case 7:
          return BeautyActivity.this.retouchFragment;
        case 8:
          return BeautyActivity.this.filterFragment;
        case 9:
          return BeautyActivity.this.slimFaceFragment;
        case 11:
          return BeautyActivity.this.decorFragment;
        default:
          return MainFragment.newInstance();
      }
    }

    @Override
    public final int getCount() {
      return 12;
    }
  }

  /**
   * Decodes the path passed in off the main thread, showing the spinner meanwhile. It then sets
   * originalBitmap after EXIF rotation and makes backupBitmap for the compare view.
   */
  final class LoadTask extends AsyncTask {
    private LoadTask() {
    }

    @Override
    protected final Object doInBackground(Object[] params) {
      return this.decode((String[]) params);
    }

    @Override
    protected final void onPostExecute(Object result) {
      Bitmap bitmap = (Bitmap) result;
      super.onPostExecute(bitmap);
      BeautyActivity.this.loadingView.stop();
      BeautyActivity.this.loadingView.setVisibility(View.GONE);
      boolean failed;
      if (bitmap != null) {
        try {
          BeautyActivity.this.originalBitmap = bitmap;
          // The rotation comes from the file's EXIF data. If rotating fails, garbage collection is
          // requested and the unrotated bitmap is still shown, with an error toast.
          int degree = ExifHelper.getRotation(BeautyActivity.this, BeautyActivity.this.photoPath);
          try {
            BeautyActivity.this.originalBitmap = ExifHelper.rotateBitmap(degree, BeautyActivity.this.originalBitmap);
            failed = false;
          } catch (Exception | OutOfMemoryError e) {
            System.gc();
            failed = true;
          }

          // backupBitmap is an independent mutable copy wrapped by createBitmap, so later edits to
          // originalBitmap do not change what the compare view shows.
          BeautyActivity.this.backupBitmap = Bitmap.createBitmap(BeautyActivity.this.originalBitmap.copy(BeautyActivity.this.originalBitmap.getConfig(), true));
          BeautyActivity.this.mainImageTouchView.setImageBitmap(BeautyActivity.this.originalBitmap);
          BeautyActivity.this.mainImageTouchView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
        } catch (Exception e) {
          failed = true;
        }
      } else {
        failed = true;
      }

      if (failed) {
        ToastUtils.makeText(BeautyActivity.this, R.string.error, 0).show();
      }
    }

    @Override
    protected final void onPreExecute() {
      super.onPreExecute();
      BeautyActivity.this.loadingView.setVisibility(View.VISIBLE);
      BeautyActivity.this.loadingView.start();
    }

    private Bitmap decode(String... paths) {
      // Decodes with half-screen dimensions as the target and then scales to twice those. For
      // example, a 1080 by 2340 screen gives a 540 by 1170 target and then 1080 by 2340; an odd
      // width of 1081 ends at 1080. An OutOfMemoryError while scaling returns null, which
      // onPostExecute reports as an error.
      Bitmap bitmap = BitmapUtils.decodeSampledBitmap(BeautyActivity.this, paths[0], BeautyActivity.this.halfWidth, BeautyActivity.this.halfHeight);
      if (bitmap == null) {
        return null;
      }

      try {
        return BitmapUtils.scaleBitmap(bitmap, BeautyActivity.this.halfWidth * 2, BeautyActivity.this.halfHeight * 2);
      } catch (OutOfMemoryError e) {
        return null;
      }
    }
  }
}
