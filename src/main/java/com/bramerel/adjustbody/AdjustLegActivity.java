/*
 * Loads an image path from the launching intent, shows the decoded picture in a PhotoSurfaceView
 * and lets the user reshape the body with seek bars for slimming, chest enlargement, leg
 * stretching and waist slimming, or lay tattoo pictures over it. While a bar is dragged its
 * progress warps the view's mesh live. When a drag ends, the first release pushes a history entry
 * and later releases replace it, and the last and next buttons walk that history. Opening a tool
 * calls resetEditor and sets editStep; done commits a baseline, while cancel and the back key with
 * a tool open roll back through undo. Saving takes the view's bitmap, chooses an output path,
 * scales it to the chosen width in startSaveTask and writes it in SaveImageTask before opening
 * ShareActivity.
 */
package com.bramerel.adjustbody;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.base.common.ShareActivity;
import com.base.common.check.ExifHelper;
import com.base.common.check.MediaStoreUtils;
import com.base.common.check.ResolutionHelper;
import com.base.common.check.TextChecks;
import com.base.common.loading.LoadingDialog;
import com.base.common.loading.RotateLoading;
import com.base.common.save.ResolutionOption;
import com.base.common.save.SaveCallback;
import com.base.common.save.SaveDialog;
import com.base.common.save.SaveOption;
import com.base.common.toast.ToastUtils;
import com.valsadex.funny.main.openglfilter.util.io.StreamCloser;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AdjustLegActivity extends AppCompatActivity
{
	/**
	 * Save task currently running; startSaveTask cancels the previous one before it stores a new
	 * task here.
	 */
	SaveImageTask saveTask;
	/**
	 * Set only by the back key, which writes this bitmap to the app's files directory before
	 * closing the screen.
	 */
	Bitmap resultBitmap;
	/**
	 * Background decode started from onCreate; onDestroy cancels it so its onPostExecute does not
	 * touch views after the screen has gone.
	 */
	private LoadImageTask loadTask;

	ImageView backButton;
	TextView saveButton;
	TextView selectedKindText;
	private ImageButton cancelButton;
	private ImageButton doneButton;
	ImageButton lastButton;
	ImageButton nextButton;

	Rect pictureBounds;
	/**
	 * Scratch rectangle for the leg stretch; only its top and bottom are copied from
	 * longLegView.area on each progress event, and only its centerY is read.
	 */
	Rect legBounds;

	/**
	 * Each flag is true once the current run of drags on that bar has pushed a history entry, so
	 * later releases update that entry instead of pushing another. The leg-stretch and waist flags
	 * clear each other when they push, so switching between those two bars always starts a new
	 * entry.
	 */
	public boolean slimBodyAdjusted, longLegAdjusted, waistAdjusted;
	/**
	 * Same role as the flags above, for the chest bar; resetPlumper clears it.
	 */
	boolean plumperAdjusted = false;

	PhotoSurfaceView photoView;

	SlimerWaistView slimWaistView;
	PlumpBreastView plumpBreastView;
	AdjustLegView longLegView;
	AbdominalMusclesView abdominalView;

	View compareView;

	FrameLayout topBar;

	private RotateLoading loadingView;

	ImageButton compareButton;

	private SeekBar slimBodySeekBar;
	private SeekBar plumperSeekBar;
	SeekBar changeStrengthSeekBar;
	SeekBar slimWaistSeekBar;
	private SeekBar circleSizeSeekBar;

	private View slimBodyLayout;
	private View plumperLayout;
	private View longerLegLayout;
	private View tattooLayout;
	View selectedKindLayout;

	TextView tattoosSkeletonText;
	TextView tattoosConstellationText;
	TextView tattoosGorgeousText;
	TextView tattoosAbsText;

	FrameLayout tattoosSkeletonLayout;
	FrameLayout tattoosConstellationLayout;
	FrameLayout tattoosGorgeousLayout;
	FrameLayout tattoosAbsLayout;

	RecyclerView muscleList;
	MusclePictureAdapter musclePictureAdapter;

	/**
	 * Starts as the intent's output path, is overwritten when save is tapped and again inside
	 * saveImage; whatever value it holds last is what ShareActivity and the media scanner receive.
	 */
	String outputPath;

	/**
	 * Separate copy of the decoded image, made in LoadImageTask.onPostExecute before the bitmap is
	 * handed to photoView.
	 */
	Bitmap originalBitmap;
	/**
	 * Bitmap being saved: taken from photoView.getSaveBitmap when save is tapped, then replaced by
	 * the scaled copy from resizeSourceBitmap and passed to SaveImageTask.
	 */
	Bitmap sourceBitmap;

	private String inputPath;

	View plumpLayout;
	View longLegLayout;
	View slimerWaistLayout;

	View tattooMuscleLayout;

	View doneOrCancelLayout;

	RotateLoading constellationLoading;
	RotateLoading gorgeousLoading;
	RotateLoading absLoading;

	ImageView constellationDownload;
	ImageView gorgeousDownload;
	ImageView absDownload;
	/**
	 * Opens this screen with the input and output paths as extras; an empty or null input returns
	 * without starting anything, and the action is set to the literal string "null".
	 */
	public static void start(Activity activity, String input, String outPutPath) {
		if (TextUtils.isEmpty(input)) {
			return;
		}

		Intent intent = new Intent(activity, AdjustLegActivity.class);
		intent.setAction("null");
		intent.putExtra("input_path", input);
		intent.putExtra("output_path", outPutPath);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.activity_in, 0);
	}

	/**
	 * Wires everything up in a fixed order: finish receiver, view lookups, download icons,
	 * background image load, overlay setup, then one listener per control. The history lists are
	 * created near the end, which is fine because they are read only inside callbacks that run
	 * after onCreate returns.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.operation_layout);

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("receiver_finish");
		LocalBroadcastManager.getInstance(this).registerReceiver(finishReceiver, intentFilter);

		topBar = (FrameLayout) findViewById(R.id.top_bar);
		loadingView = (RotateLoading) findViewById(R.id.loading_image);
		compareView = (View) findViewById(R.id.compare_view);
		photoView = (PhotoSurfaceView) findViewById(R.id.origin);

		longLegView = (AdjustLegView) findViewById(R.id.operate_line);
		longLegLayout = findViewById(R.id.longLeg_ll);

		slimWaistView = findViewById(R.id.slimWaist_line);
		slimerWaistLayout = findViewById(R.id.slimerWaist_ll);

		plumpBreastView = findViewById(R.id.plumper_line);
		plumpLayout = findViewById(R.id.plump_ll);

		abdominalView = (AbdominalMusclesView) findViewById(R.id.cover_muscle);
		tattooMuscleLayout = (View) findViewById(R.id.tattoo_muscle_ll);

		tattoosSkeletonLayout = (FrameLayout) findViewById(R.id.tattoos_skeleton);
		tattoosConstellationLayout = (FrameLayout) findViewById(R.id.tattoos_constellation);
		tattoosGorgeousLayout = (FrameLayout) findViewById(R.id.tattoos_gorgeous);
		tattoosAbsLayout = (FrameLayout) findViewById(R.id.tattoos_abs);
		tattoosSkeletonText = (TextView) findViewById(R.id.tattoos_skeleton_text);
		tattoosConstellationText = (TextView) findViewById(R.id.tattoos_constellation_text);
		tattoosGorgeousText = (TextView) findViewById(R.id.tattoos_gorgeous_text);
		tattoosAbsText = (TextView) findViewById(R.id.tattoos_abs_text);

		slimBodySeekBar = (SeekBar) findViewById(R.id.slim_body);
		circleSizeSeekBar = (SeekBar) findViewById(R.id.circle_size);
		plumperSeekBar = (SeekBar) findViewById(R.id.plumper);
		changeStrengthSeekBar = (SeekBar) findViewById(R.id.changeStrength);
		slimWaistSeekBar = (SeekBar) findViewById(R.id.slimWaist);

		muscleList = (RecyclerView) findViewById(R.id.muscle_list);

		cancelButton = (ImageButton) findViewById(R.id.cancelBtn);
		doneButton = (ImageButton) findViewById(R.id.doneBtn);
		selectedKindText = (TextView) findViewById(R.id.selected_kind_tv);
		backButton = (ImageView) findViewById(R.id.back_btn);
		saveButton = (TextView) findViewById(R.id.save_btn);
		compareButton = (ImageButton) findViewById(R.id.compareBtn);
		lastButton = (ImageButton) findViewById(R.id.lastBtn);
		nextButton = (ImageButton) findViewById(R.id.nextBtn);

		slimBodyLayout = findViewById(R.id.slim_body_ll);
		plumperLayout = findViewById(R.id.plumper_ll);
		longerLegLayout = findViewById(R.id.longerLeg_ll);
		tattooLayout = findViewById(R.id.tattoo_ll);
		doneOrCancelLayout = findViewById(R.id.done_or_cancel);
		selectedKindLayout = findViewById(R.id.selected_kind_ll);
		constellationLoading = (RotateLoading) findViewById(R.id.loading_constellation);
		gorgeousLoading = (RotateLoading) findViewById(R.id.loading_gorgeous);
		absLoading = (RotateLoading) findViewById(R.id.loading_abs);

		constellationDownload = (ImageView) findViewById(R.id.download_constellation);
		gorgeousDownload = (ImageView) findViewById(R.id.download_gorgeous);
		absDownload = (ImageView) findViewById(R.id.download_abs);

		// A download icon stays visible only while its tattoo pack is missing on the device; the
		// download success callbacks hide it later.
		if (AdjustResources.isConstellationDownloaded(this)) {
			constellationDownload.setVisibility(View.GONE);
		} else {
			constellationDownload.setVisibility(View.VISIBLE);
		}

		if (AdjustResources.isColoredTattooDownloaded(this)) {
			gorgeousDownload.setVisibility(View.GONE);
		} else {
			gorgeousDownload.setVisibility(View.VISIBLE);
		}

		if (AdjustResources.isBodyAbsDownloaded(this)) {
			absDownload.setVisibility(View.GONE);
		} else {
			absDownload.setVisibility(View.VISIBLE);
		}

		pictureBounds = new Rect();
		legBounds = new Rect();

		// The decode runs off the UI thread; the photo view gets its output path now, while the
		// bitmap arrives later in LoadImageTask.onPostExecute.
		Intent intent = getIntent();
		if (intent != null) {
			inputPath = intent.getStringExtra("input_path");
			outputPath = intent.getStringExtra("output_path");
			if (loadTask != null) {
				loadTask.cancel(true);
				loadTask = null;
			}

			loadTask = new LoadImageTask();
			loadTask.execute(new String[]{inputPath});

			photoView.setOutPutPath(outputPath);
		}

        // All four overlays start hidden; each tool's click handler shows only the overlay it
        // needs.
        slimWaistView.setVisibility(View.INVISIBLE);
        plumpBreastView.setVisibility(View.INVISIBLE);
        longLegView.setVisibility(View.INVISIBLE);
        abdominalView.setVisibility(View.INVISIBLE);

        slimWaistView.setmPhotoSurfaceView(photoView);
		plumpBreastView.setmPhotoSurfaceView(photoView);
		longLegView.setmPhotoSurfaceView(photoView);
		abdominalView.setmPhotoSurfaceView(photoView);

        // Progress 0..100 maps to a shrink strength of 0.0..1.0, for example 40 gives 0.4. Only
        // user drags warp, so the setProgress(0) calls in the reset methods move the thumb without
        // changing the picture.
        slimBodySeekBar.setMax(100);
        slimBodySeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            // The first release records the overlay's centre point and pushes a history entry;
            // later releases replace the latest entry, so a series of drags undoes as one step
            // until a reset clears the flag.
            @Override
            public void onStopTrackingTouch(SeekBar arg0) {
                compareButton.setVisibility(View.VISIBLE);
                slimWaistView.setVisibility(View.VISIBLE);
                if (!slimBodyAdjusted) {
                    addPoint(slimWaistView.getCentrePoint());
                    photoView.pushHistory();
                    slimBodyAdjusted = true;
                } else {
                    photoView.updateHistory();
                }
                updateNavButtons();
            }

            // Hides the overlay and makes both arrows fully transparent during the drag;
            // updateNavButtons restores their alpha on release.
            @Override
            public void onStartTrackingTouch(SeekBar arg0) {
                slimWaistView.setVisibility(View.INVISIBLE);
                lastButton.setAlpha(0f);
                nextButton.setAlpha(0f);
            }

            @Override
            public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
                if (arg2) {
                    float strength = arg1 * 0.01f;
                    photoView.setShrink(slimWaistView.centerX, slimWaistView.centerY, slimWaistView.getRadius(), strength);
                }
            }
        });

        // Progress 0..500 gives strength 0.0..5.0, and the bulge factor below is (strength * 2 +
        // 5) / 10, so it runs from 0.5 to 1.5; progress 250 gives strength 2.5 and factor 1.0.
        plumperSeekBar.setMax(500);
        plumperSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar arg0) {
                compareButton.setVisibility(View.VISIBLE);
                plumpBreastView.setVisibility(View.VISIBLE);
                if (!plumperAdjusted) {
                    addPoint(plumpBreastView.getCentrePoint());
                    photoView.pushHistory();
                    plumperAdjusted = true;
                } else {
                    photoView.updateHistory();
                }
                updateNavButtons();
            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {
                plumpBreastView.setVisibility(View.INVISIBLE);
                lastButton.setAlpha(0f);
                nextButton.setAlpha(0f);
            }

            // Every user-driven progress change recomputes the bulge on the mesh; programmatic
            // setProgress calls from the overlay or the reset methods arrive with fromUser false
            // and do nothing.
            @Override
            public void onProgressChanged(SeekBar arg0, int progress, boolean arg2) {
                if (arg2) {
                    PhotoSurfaceView view = photoView;
                    float centerX = plumpBreastView.centerX;
                    float centerY = plumpBreastView.centerY;
                    float radius = plumpBreastView.getRadius();
                    float strength = progress * 0.01f;
                    try {
                        // Every progress event starts again from warpSourceMesh, the committed mesh.
                        // Because of this, dragging back and forth recomputes the bulge instead of
                        // piling it up on itself.
                        System.arraycopy(view.warpSourceMesh, 0, view.tempMesh, 0, view.tempMesh.length);
                        // Map the circle center from screen to bitmap coordinates
                        view.tmpPoint[0] = centerX;
                        view.tmpPoint[1] = centerY;
                        // The matrix is inverted into a reset scratch matrix so the centre maps
                        // from screen to bitmap space. The radius is divided by the matrix's x
                        // scale only, so with a scale of 2 a 120 pixel screen circle covers 60
                        // bitmap pixels.
                        view.inverseMatrix.reset();
                        view.matrix.invert(view.inverseMatrix);
                        view.inverseMatrix.mapPoints(view.tmpPoint);
                        view.matrix.getValues(view.matrixValues);
                        float scaledRadius = radius / view.matrixValues[0];
                        // Bounding box of the circle in bitmap space, clamped to 0 on the low side
                        // and to width - 1 or height - 1 on the high side; it rejects most
                        // vertices before the square-root distance test. With a centre x of 30 and
                        // a radius of 60, left becomes 0 rather than -30.
                        int left = (int) (view.tmpPoint[0] - scaledRadius < 0.0F ? 0.0F : view.tmpPoint[0] - scaledRadius);
                        int top = (int) (view.tmpPoint[1] - scaledRadius < 0.0F ? 0.0F : view.tmpPoint[1] - scaledRadius);
                        int right = (int) (view.tmpPoint[0] + scaledRadius > view.bitmap.getWidth() ? view.bitmap.getWidth() - 1 : view.tmpPoint[0] + scaledRadius);
                        int bottom = (int) (view.tmpPoint[1] + scaledRadius > view.bitmap.getHeight() ? view.bitmap.getHeight() - 1 : view.tmpPoint[1] + scaledRadius);
                        float radiusSquared = scaledRadius * scaledRadius;
                        float factor = (strength * 2.0F + 5.0F) / 10.0F;
                        // Push the mesh vertices inside the circle away from its center
                        for (int index = 0; index < view.maxPoints * 2; index += 2) {
                            if (left <= view.tempMesh[index] && view.tempMesh[index] <= right) {
                                int yIndex = index + 1;
                                if (top <= view.tempMesh[yIndex] && view.tempMesh[yIndex] <= bottom) {
                                    float dx = view.tempMesh[index] - view.tmpPoint[0];
                                    float dy = view.tempMesh[yIndex] - view.tmpPoint[1];
                                    float distanceSquared = dx * dx + dy * dy;
                                    // Comparing squared distances avoids a square root for
                                    // vertices in the box corners, outside the circle.
                                    if (distanceSquared <= radiusSquared) {
                                        double distance = Math.sqrt(distanceSquared);
                                        double ratio = distance / scaledRadius;
                                        double offset = ratio - 1.0;
                                        // Works out to newDistance = d * (1 + factor * r * (1 -
                                        // r)^2) with r = d / radius, so vertices at the centre and
                                        // on the rim stay put and the push peaks at r = 1/3. With
                                        // factor 1, a vertex 30 pixels from the centre of a 60
                                        // pixel circle (r = 0.5) moves out to 30 * 1.125 = 33.75.
                                        double newDistance = distance * (1.0 - offset * offset * ratio * -factor);
                                        // Adding 0.5 before the int cast rounds positive
                                        // coordinates to the nearest pixel, so displaced vertices
                                        // land on whole pixel positions.
                                        int newX = (int) (dx / distance * newDistance + view.tmpPoint[0] + 0.5);
                                        int newY = (int) (newDistance * (dy / distance) + view.tmpPoint[1] + 0.5);
                                        view.tempMesh[index] = newX;
                                        view.tempMesh[yIndex] = newY;
                                    }
                                }
                            }
                        }
                        // The drawn mesh is only overwritten after the whole loop finishes, so an
                        // exception caught below leaves the picture as it was before this event.
                        System.arraycopy(view.tempMesh, 0, view.mesh, 0, view.mesh.length);
                        view.refresh();
                        view.isEdited = true;
                    } catch (Exception e) {
                    }
                }
            }
        });

        // Brush size bar running 0..210 and starting at 80; its listener only tracks progressOld,
        // which follows the thumb in jumps larger than 10 and is reset to the current value when a
        // drag starts.
        circleSizeSeekBar.setMax(210);
        circleSizeSeekBar.setProgress(80);
        circleSizeSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            int progressOld = 80;

            @Override
            public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
                if (arg2) {
                    if (Math.abs(arg1 - progressOld) > 10) {
                        progressOld = arg1;
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {
                progressOld = arg0.getProgress();
            }

            @Override
            public void onStopTrackingTouch(SeekBar arg0) {
            }
        });

        // Progress 0..200 becomes a stretch strength of 0.0..0.2 through the 0.001 multiplier in
        // onProgressChanged, for example 150 gives 0.15.
        changeStrengthSeekBar.setMax(200);
        changeStrengthSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

            // The first release pushes a new entry and clears waistAdjusted, so the next waist
            // drag pushes its own entry instead of overwriting this stretch.
            @Override
            public void onStopTrackingTouch(SeekBar arg0) {
                compareButton.setVisibility(View.VISIBLE);
                longLegView.setVisibility(View.VISIBLE);

                if (!longLegAdjusted) {
                    photoView.pushHistory();
                    longLegAdjusted = true;
                    waistAdjusted = false;
                } else {
                    photoView.updateHistory();
                }
                updateNavButtons();
            }

            // Zeroes the waist bar so the two bars never both show progress; that programmatic
            // change has fromUser false and does not warp.
            @Override
            public void onStartTrackingTouch(SeekBar arg0) {
                longLegView.setVisibility(View.INVISIBLE);
                lastButton.setAlpha(0f);
                nextButton.setAlpha(0f);
                slimWaistSeekBar.setProgress(0);
            }

            @Override
            public void onProgressChanged(SeekBar arg0, int progress, boolean fromUser) {
                if (fromUser) {
                    legBounds.top = longLegView.area.top;
                    legBounds.bottom = longLegView.area.bottom;
                    PhotoSurfaceView view = photoView;
                    Rect rect = legBounds;
                    float strength = progress * 0.001f;
                    try {
                        // Until an overlay is moved (isWarping) the stretch starts from the origin
                        // mesh. Otherwise it starts from the mesh the move committed, so each event
                        // recomputes from a fixed base.
                        if (!view.isWarping) {
                            System.arraycopy(view.originalMesh, 0, view.warpMesh, 0, view.warpMesh.length);
                        } else {
                            System.arraycopy(view.warpSourceMesh, 0, view.warpMesh, 0, view.warpMesh.length);
                        }
                        // Converts the band's screen centre to bitmap space using y translation
                        // (index 5) and the x scale (index 0). A band centred at screen y 900,
                        // with translation 100 and scale 2, lands at bitmap y 400.
                        view.matrix.getValues(view.matrixValues);
                        float centerY = (rect.centerY() - view.matrixValues[5]) / view.matrixValues[0];
                        float height = view.bitmap.getHeight();
                        // Move each vertex vertically away from the band center, less so the farther it is
                        for (int index = 0; index < view.maxPoints * 2; index += 2) {
                            int yIndex = index + 1;
                            float dy = view.warpMesh[yIndex] - centerY;
                            // Offset is dy * strength * (height - |dy|) / height, so vertices
                            // below the centre move down, those above move up, and x never
                            // changes. With height 1000 and strength 0.1, a vertex 200 pixels
                            // below the centre moves 200 * 0.1 * 0.8 = 16 pixels further down.
                            double offset = (double) ((height - Math.abs(dy)) / height) * dy * strength;
                            view.warpMesh[yIndex] = (float) (view.warpMesh[yIndex] + offset);
                        }
                        System.arraycopy(view.warpMesh, 0, view.mesh, 0, view.mesh.length);
                        view.refresh();
                        view.isEdited = true;
                    } catch (Exception e) {
                    }
                }
            }
        });

        // Progress 0..100 also sets the overlay's percent; updateLinePosition has to run first
        // because setSlimWaist reads the leftPoint and rightPoint it recomputes. The strength
        // passed is progress * 0.008, so 50 gives 0.4.
        slimWaistSeekBar.setMax(100);
        slimWaistSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar arg0) {
                compareButton.setVisibility(View.VISIBLE);
                slimWaistView.setVisibility(View.VISIBLE);

                // Mirror of the stretch bar: the first release pushes an entry and clears
                // longLegAdjusted, and later releases update it.
                if (!waistAdjusted) {
                    photoView.pushHistory();
                    waistAdjusted = true;
                    longLegAdjusted = false;
                } else {
                    photoView.updateHistory();
                }
                updateNavButtons();
            }

            // Zeroes the stretch bar, keeping only one of the two bars non-zero at a time.
            @Override
            public void onStartTrackingTouch(SeekBar arg0) {
                slimWaistView.setVisibility(View.INVISIBLE);
                lastButton.setAlpha(0f);
                nextButton.setAlpha(0f);
                changeStrengthSeekBar.setProgress(0);
            }

            @Override
            public void onProgressChanged(SeekBar arg0, int progress, boolean fromUser) {
                if (fromUser) {
                    slimWaistView.percent = progress;
                    slimWaistView.updateLinePosition();
                    photoView.setSlimWaist(slimWaistView.leftPoint, slimWaistView.rightPoint, progress * 0.8f * 0.01f);
                }
            }
        });

        // Each tool opener first calls resetEditor, which sets editStep to 0, and only then sets
        // its own step, so the order of these two lines matters. Any editStep above 0 makes the
        // back key undo instead of leaving the screen. This tool shows the last arrow but not the
        // next arrow.
        slimBodyLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                resetEditor();
                editStep = 2;
                selectedKindLayout.setVisibility(View.GONE);
                slimerWaistLayout.setVisibility(View.VISIBLE);
                doneOrCancelLayout.setVisibility(View.VISIBLE);
                selectedKindText.setText(R.string.slim_waist);
                selectedKindText.setVisibility(View.VISIBLE);
                slimWaistView.setVisibility(View.VISIBLE);
                compareButton.setVisibility(View.VISIBLE);
                lastButton.setVisibility(View.VISIBLE);
            }
        });

        // Opens the chest tool with step 3, showing its circle overlay and both history arrows.
        plumperLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                resetEditor();
                editStep = 3;
                selectedKindLayout.setVisibility(View.GONE);
                plumpLayout.setVisibility(View.VISIBLE);
                doneOrCancelLayout.setVisibility(View.VISIBLE);
                selectedKindText.setText(R.string.enlarge_chest);
                selectedKindText.setVisibility(View.VISIBLE);
                plumpBreastView.setVisibility(View.VISIBLE);
                compareButton.setVisibility(View.VISIBLE);
                lastButton.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.VISIBLE);
            }
        });

        // Opens the leg stretch tool with step 4, showing the band overlay and both history
        // arrows.
        longerLegLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                resetEditor();
                editStep = 4;
                selectedKindLayout.setVisibility(View.GONE);
                longLegLayout.setVisibility(View.VISIBLE);
                doneOrCancelLayout.setVisibility(View.VISIBLE);
                selectedKindText.setText(R.string.longer_leg);
                selectedKindText.setVisibility(View.VISIBLE);
                longLegView.setVisibility(View.VISIBLE);
                compareButton.setVisibility(View.VISIBLE);
                lastButton.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.VISIBLE);
            }
        });

        // Opens the tattoo panel with step 6; unlike the warp tools it shows no overlay, compare
        // button or arrows until a tattoo list is picked.
        tattooLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                resetEditor();
                editStep = 6;
                tattooMuscleLayout.setVisibility(View.VISIBLE);
                selectedKindLayout.setVisibility(View.GONE);
                doneOrCancelLayout.setVisibility(View.VISIBLE);
                selectedKindText.setText(R.string.tattoo);
                selectedKindText.setVisibility(View.VISIBLE);
            }
        });

		// Kinds 0 to 3 select the adapter's picture set; kind 0 opens straight away, while kinds 1
		// to 3 first need their pack downloaded. A tap on a missing pack starts the download, and
		// the user has to tap again afterwards to see the list.
		tattoosSkeletonLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				setupMuscleList(0);
			}
		});

		tattoosConstellationLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!AdjustResources.isConstellationDownloaded(AdjustLegActivity.this)) {
					downloadConstellation();
				} else {
					setupMuscleList(1);
				}
			}
		});

		tattoosGorgeousLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!AdjustResources.isColoredTattooDownloaded(AdjustLegActivity.this)) {
					downloadGorgeous();
				} else {
					setupMuscleList(2);
				}
			}
		});

		tattoosAbsLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!AdjustResources.isBodyAbsDownloaded(AdjustLegActivity.this)) {
					downloadAbs();
				} else {
					setupMuscleList(3);
				}
			}
		});

        // Commits the current edit: baseline set to true, point history emptied and the counters
        // returned to the empty state (index -1, count 0), then the kind panel shown again with
        // both arrows hidden.
        doneButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                resetEditor();
                pointHistory.clear();
                undonePoints.clear();
                photoView.setBaseline(true);
                historyIndex = -1;
                historyCount = 0;
                selectedKindLayout.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.INVISIBLE);
                lastButton.setVisibility(View.INVISIBLE);
            }
        });

        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Cancel uses undo. It closes the tool and keeps only the first recorded point; the
                // last button steps back one change at a time.
                undo();
            }
        });
        // Unlike the hardware back key at top level, this button closes the screen without writing
        // bodyshape.jpg or storing its path.
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
				finish();
				overridePendingTransition(0, R.anim.activity_out);
            }
        });
		// Builds outputPath before checking the bitmap, as
		// DCIM/<folder>/IMG_<yyyyMMdd_HHmmss>.jpg. The folder is Camera when
		// ExifHelper.isExternalAvailable returns true; otherwise it comes from the first
		// TextChecks test that matches the package name, and if none matches outputPath keeps its
		// previous value.
		saveButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				sourceBitmap = photoView.getSaveBitmap();

				String cameraPath;
				if (ExifHelper.isExternalAvailable()) {
					cameraPath = Environment.DIRECTORY_DCIM + File.separator + "Camera" + File.separator;
					outputPath = Environment.getExternalStoragePublicDirectory(cameraPath
							+ "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();
				} else {
					if (TextChecks.isInvalid(getPackageName())) {
						cameraPath = Environment.DIRECTORY_DCIM + File.separator + "one s20 camera" + File.separator;
						outputPath = Environment.getExternalStoragePublicDirectory(cameraPath
								+ "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();
					} else if (TextChecks.isAlwaysTrue(getPackageName())) {
						cameraPath = Environment.DIRECTORY_DCIM + File.separator + "funny camera" + File.separator;
						outputPath = Environment.getExternalStoragePublicDirectory(cameraPath
								+ "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();
					} else if (TextChecks.isAlwaysValid(getPackageName())) {
						cameraPath = Environment.DIRECTORY_DCIM + File.separator + "cool mi camera" + File.separator;
						outputPath = Environment.getExternalStoragePublicDirectory(cameraPath
								+ "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();
					} else if (TextChecks.isBlank(getPackageName())) {
						cameraPath = Environment.DIRECTORY_DCIM + File.separator + "one s10 camera" + File.separator;
						outputPath = Environment.getExternalStoragePublicDirectory(cameraPath
								+ "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();
					} else if (TextChecks.isHidden(getPackageName())) {
						cameraPath = Environment.DIRECTORY_DCIM + File.separator + "s20 camera" + File.separator;
						outputPath = Environment.getExternalStoragePublicDirectory(cameraPath
								+ "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();
					} else if (TextChecks.isDefault(getPackageName())) {
						cameraPath = Environment.DIRECTORY_DCIM + File.separator + "s camera 2" + File.separator;
						outputPath = Environment.getExternalStoragePublicDirectory(cameraPath
								+ "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();
					} else if (TextChecks.isEmpty(getPackageName())) {
						cameraPath = Environment.DIRECTORY_DCIM + File.separator + "funny camera" + File.separator;
						outputPath = Environment.getExternalStoragePublicDirectory(cameraPath
								+ "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();
					} else if (TextChecks.isUnset(getPackageName())) {
						cameraPath = Environment.DIRECTORY_DCIM + File.separator + "one hw camera" + File.separator;
						outputPath = Environment.getExternalStoragePublicDirectory(cameraPath
								+ "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();
					} else if (TextChecks.isPending(getPackageName())) {
						cameraPath = Environment.DIRECTORY_DCIM + File.separator + "photo editor" + File.separator;
						outputPath = Environment.getExternalStoragePublicDirectory(cameraPath
								+ "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();
					} else if (TextChecks.isLocked(getPackageName())) {
						cameraPath = Environment.DIRECTORY_DCIM + File.separator + "funny camera" + File.separator;
						outputPath = Environment.getExternalStoragePublicDirectory(cameraPath
								+ "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();
					}
				}

				// A null bitmap ends the save here, after outputPath has already been reassigned
				// above.
				if (sourceBitmap == null) {
					return;
				}

				// The preference defaults to true, so the first save shows the dialog; once a
				// dialog callback reports isShow false the flag is stored as false and later saves
				// go through saveWithoutDialog.
				if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
						.getBoolean("adjustbody_save_dialog_need_show", true)) {
					showSaveDialog();
				} else {
					saveWithoutDialog();
				}
			}
		});
        lastButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // One step back; the bars and their flags start again from the restored mesh.
                photoView.undo();
                resetSlimBody();
                resetPlumper();
                resetSlimWaist();
				updateNavButtons();
            }
        });
        // Redo counterpart of the last button; resetting the bars and flags means the next drag
        // pushes a fresh entry rather than updating the restored one.
        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
				photoView.redo();
				resetSlimBody();
				resetPlumper();
				resetSlimWaist();
				updateNavButtons();
            }
        });
        // Callbacks from the photo view that keep the overlays lined up with the picture; the
        // stretch callback has an empty body here.
        photoView.setLineLimitInterface(new LineLimitInterface() {
            @Override
            public void showLineWhenResetEnLarge(float centerX, float centerY, float radius) {
                slimWaistView.setBasePosition(centerX, centerY, radius);
            }

            @Override
            public void showLineWhenResetEnLargeCheast(float centerX, float centerY, float radius) {
                plumpBreastView.setBasePosition(centerX, centerY, radius);
            }

            @Override
            public void showLineWhenResetStretch(float left, float top, float right, float bottom) {
            }

            // Maps both circle centres through the pan or zoom delta and scales their radii with
            // mapRadius, so the circles stay on the same part of the body as the picture moves.
            @Override
            public void onPictureMoved(Matrix change) {
                float[] centers = {slimWaistView.centerX, slimWaistView.centerY, plumpBreastView.centerX, plumpBreastView.centerY};
                change.mapPoints(centers);
                slimWaistView.setBasePosition(centers[0], centers[1], change.mapRadius(slimWaistView.getRadius()));
                plumpBreastView.setBasePosition(centers[2], centers[3], change.mapRadius(plumpBreastView.getRadius()));
            }
        });
        // Lets each overlay move its bar. setProgress from code reports fromUser as false, so
        // these calls update the thumb without running the warp again.
        longLegView.setSeekBarController(new SeekBarController() {
            @Override
            public void changeProgess(int progress) {
                changeStrengthSeekBar.setProgress(progress);
            }
        });
        slimWaistView.setSeekBarController(new SeekBarController() {
            @Override
            public void changeProgess(int progress) {
                slimWaistSeekBar.setProgress(progress);
            }
        });
        plumpBreastView.setSeekBarController(new SeekBarController() {
            @Override
            public void changeProgess(int progress) {
                plumperSeekBar.setProgress(progress);
            }
        });

        // Turns a finger lift into a click on compareView; returning false leaves the event
        // unconsumed.
        compareView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_UP) {
                    compareView.performClick();
                }
                return false;
            }
        });

		pointHistory = new ArrayList<Point>();
		undonePoints = new ArrayList<Point>();

		// While pressed, the view draws the original (setUseOri(true)) and all three warp overlays
		// are hidden; lift or cancel restores the edited picture and shows all three overlays.
		// ACTION_MASK strips the pointer index bits from multi-touch actions.
		compareButton.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction() & MotionEvent.ACTION_MASK;

				if (action == MotionEvent.ACTION_DOWN) {
					compareButton.setImageResource(R.drawable.compare_button_pressed);
					photoView.setUseOri(true);
					photoView.invalidate();

					if(longLegView != null) {
						longLegView.setVisibility(View.INVISIBLE);
					}

					if(slimWaistView != null) {
						slimWaistView.setVisibility(View.INVISIBLE);
					}

					if(plumpBreastView != null) {
						plumpBreastView.setVisibility(View.INVISIBLE);
					}
				} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
					compareButton.setImageResource(R.drawable.compare_button_background);
					photoView.setUseOri(false);
					photoView.invalidate();

					if(longLegView != null) {
						longLegView.setVisibility(View.VISIBLE);
					}

					if(slimWaistView != null) {
						slimWaistView.setVisibility(View.VISIBLE);
					}

					if(plumpBreastView != null) {
						plumpBreastView.setVisibility(View.VISIBLE);
					}
				}
				return false;
			}
		});
	}

	/**
	 * Unregisters the local finish receiver and cancels the decode; a cancelled AsyncTask runs
	 * onCancelled instead of onPostExecute, so no view is touched after destruction.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		if (finishReceiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(finishReceiver);
		}

		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
	}

	/**
	 * Builds a new horizontal layout manager and a new adapter on every call, then hands the
	 * adapter the overlay, compare button and list it works with.
	 */
	private void setupMuscleList(int kind) {
		LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
		muscleList.setLayoutManager(layoutManager);
		musclePictureAdapter = new MusclePictureAdapter(this, kind);
		musclePictureAdapter.abdominalView = abdominalView;
		musclePictureAdapter.compareButton = compareButton;
		musclePictureAdapter.recyclerView = muscleList;
		muscleList.setAdapter(musclePictureAdapter);
	}

	/**
	 * Without a network only a toast is shown. The spinner's isStarted flag blocks a second
	 * download while one is running. Success hides the download icon; failure leaves it visible so
	 * the next tap tries again.
	 */
	private void downloadConstellation() {
		if (!ExifHelper.isNetworkAvailable(this)) {
			ToastUtils.makeText(this, R.string.no_network_tip, Toast.LENGTH_SHORT).show();
			return;
		}
		if (!constellationLoading.isStarted) {
			AdjustResources.showDownloadDialog(this, AdjustResources.DOWNLOAD_URLS[0], AdjustResources.constellationPath(this),
					"constellation.zip", AdjustResources.FILE_NAMES[0], new AdjustResources.DownloadListener() {
						@Override
						public void onStart() {
							tattoosConstellationText.setVisibility(View.GONE);
							constellationLoading.setVisibility(View.VISIBLE);
							constellationLoading.start();
						}

						@Override
						public void onSuccess() {
							constellationLoading.stop();
							constellationLoading.setVisibility(View.GONE);
							tattoosConstellationText.setVisibility(View.VISIBLE);
							constellationDownload.setVisibility(View.GONE);
						}

						@Override
						public void onFailure() {
							constellationLoading.stop();
							constellationLoading.setVisibility(View.GONE);
							tattoosConstellationText.setVisibility(View.VISIBLE);
						}
					}, this);
		}
	}

	/**
	 * Same flow as downloadConstellation for the second pack, using URL and file-name index 1.
	 */
	private void downloadGorgeous() {
		if (!ExifHelper.isNetworkAvailable(this)) {
			ToastUtils.makeText(this, R.string.no_network_tip, Toast.LENGTH_SHORT).show();
			return;
		}
		if (!gorgeousLoading.isStarted) {
			AdjustResources.showDownloadDialog(this, AdjustResources.DOWNLOAD_URLS[1], AdjustResources.coloredTattooPath(this),
					"coloredtattoo.zip", AdjustResources.FILE_NAMES[1], new AdjustResources.DownloadListener() {
						@Override
						public void onStart() {
							tattoosGorgeousText.setVisibility(View.GONE);
							gorgeousLoading.setVisibility(View.VISIBLE);
							gorgeousLoading.start();
						}

						@Override
						public void onSuccess() {
							gorgeousLoading.stop();
							gorgeousLoading.setVisibility(View.GONE);
							tattoosGorgeousText.setVisibility(View.VISIBLE);
							gorgeousDownload.setVisibility(View.GONE);
						}

						@Override
						public void onFailure() {
							gorgeousLoading.stop();
							gorgeousLoading.setVisibility(View.GONE);
							tattoosGorgeousText.setVisibility(View.VISIBLE);
						}
					}, this);
		}
	}

	/**
	 * Same flow for the third pack, using URL and file-name index 2.
	 */
	private void downloadAbs() {
		if (!ExifHelper.isNetworkAvailable(this)) {
			ToastUtils.makeText(this, R.string.no_network_tip, Toast.LENGTH_SHORT).show();
			return;
		}
		if (!absLoading.isStarted) {
			AdjustResources.showDownloadDialog(this, AdjustResources.DOWNLOAD_URLS[2], AdjustResources.bodyAbsPath(this),
					"bodyabs.zip", AdjustResources.FILE_NAMES[2], new AdjustResources.DownloadListener() {
						@Override
						public void onStart() {
							tattoosAbsText.setVisibility(View.GONE);
							absLoading.setVisibility(View.VISIBLE);
							absLoading.start();
						}

						@Override
						public void onSuccess() {
							absLoading.stop();
							absLoading.setVisibility(View.GONE);
							tattoosAbsText.setVisibility(View.VISIBLE);
							absDownload.setVisibility(View.GONE);
						}

						@Override
						public void onFailure() {
							absLoading.stop();
							absLoading.setVisibility(View.GONE);
							tattoosAbsText.setVisibility(View.VISIBLE);
						}
					}, this);
		}
	}

	/**
	 * Resolution choices are built from the current sourceBitmap size, with "Original" and ".jpg"
	 * preselected. When the callback reports isShow false, the choice is stored and the dialog
	 * switched off for later saves; in every success case the option is kept in saveOption and
	 * startSaveTask runs.
	 */
	final void showSaveDialog() {
		ArrayList<ResolutionOption> options = ResolutionHelper.buildResolutionOptions(
				getResources(), sourceBitmap.getWidth(), sourceBitmap.getHeight());
		new SaveDialog(AdjustLegActivity.this, "Original", ".jpg",
				outputPath, options, new SaveCallback() {
			@Override
			public void onSaved(SaveOption option, boolean isShow) {
				if (!isShow) {
					PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
							.edit().putBoolean("adjustbody_save_dialog_need_show", false).apply();
					String quality = ResolutionHelper.getResolutionLabel(option);
					PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
							.edit().putString("adjustbody_save_quality_without_show_save_dialog", quality)
							.putString("adjustbody_save_format_without_show_save_dialog", option.format)
							.apply();
				}
				saveOption = option;
				startSaveTask();
			}

			@Override
			public void onError() {
				ToastUtils.makeText(AdjustLegActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
			}
		}).show();
	}

	/**
	 * Saves with the last chosen quality and format, falling back to the dialog when none is stored.
	 */
	private void saveWithoutDialog() {
		// Both stored values must be present; if either is missing, for example after a partial
		// write, the full dialog is shown instead.
		String quality = PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
				.getString("adjustbody_save_quality_without_show_save_dialog", null);
		String format = PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
				.getString("adjustbody_save_format_without_show_save_dialog", null);
		if (quality != null && format != null) {
			ArrayList<ResolutionOption> options = ResolutionHelper.buildResolutionOptions(
					getResources(), sourceBitmap.getWidth(), sourceBitmap.getHeight());
			SaveDialog saveDialog = new SaveDialog(AdjustLegActivity.this, quality, format, outputPath, options,
					new SaveCallback() {
						@Override
						public void onSaved(SaveOption option, boolean isShow) {
							if (!isShow) {
								PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
										.edit().putBoolean("adjustbody_save_dialog_need_show", false).apply();
								String quality = ResolutionHelper.getResolutionLabel(option);
								PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
										.edit().putString("adjustbody_save_quality_without_show_save_dialog", quality)
										.putString("adjustbody_save_format_without_show_save_dialog", option.format)
										.apply();
							}
							saveOption = option;
							startSaveTask();
						}

						@Override
						public void onError() {
							ToastUtils.makeText(AdjustLegActivity.this,
									R.string.error, Toast.LENGTH_SHORT).show();
						}
					});
			// Builds the dialog with the stored quality and format and clicks its save button
			// without showing it; the dialog is shown normally only when that button is null.
			if (saveDialog.saveButton != null) {
				saveDialog.saveButton.performClick();
				return;
			}
			saveDialog.show();
			return;
		}
		showSaveDialog();
	}

	/**
	 * Scaling runs on the UI thread before the task starts, and a failed scale shows an error
	 * toast without saving. An earlier save task is cancelled so two saves are not in flight
	 * together.
	 */
	private void startSaveTask() {
		if (!resizeSourceBitmap()) {
			ToastUtils.makeText(AdjustLegActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
			return;
		}

		if (saveTask != null) {
			saveTask.cancel(true);
		}

		saveTask = new SaveImageTask();
		saveTask.execute(sourceBitmap);
	}

    /**
     * Closes the screen with the exit animation when a local broadcast with action
     * "receiver_finish" arrives; onCreate registers it and onDestroy unregisters it.
     */
    private BroadcastReceiver finishReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent arg1) {
            if (arg1 != null) {
                String action = arg1.getAction();
                if (action != null && action.equals("receiver_finish")) {
                    finish();
                    overridePendingTransition(0, R.anim.activity_out);
                }
            }
        }

    };

    /**
     * Timestamp format used in every saved file name, such as IMG_<yyyyMMdd_HHmmss>.jpg.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");

    /**
     * 0 means no tool panel is open; the tool openers set 2, 3, 4 or 6, and onKeyDown treats any
     * value above 0 as an open tool.
     */
    int editStep = 0;

    final class LoadImageTask extends AsyncTask<String, Void, Bitmap> {
        /**
         * Paths containing the package name are decoded directly and rotated from their EXIF data;
         * other paths go through MediaStoreUtils on Android Q and later, and through the direct
         * decode on older versions. A missing file returns null, which onPostExecute reports with
         * an error toast.
         */
        @Override
        protected Bitmap doInBackground(String... params) {
            Bitmap source = null;

            File imageFile = new File(params[0]);
            if (imageFile.exists()) {
				if (imageFile.getAbsolutePath().contains(getPackageName())) {
					source = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
					int orientation = ExifHelper.getRotation(AdjustLegActivity.this, imageFile.getAbsolutePath());
					source = ExifHelper.rotateBitmap(orientation, source);
				} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
					source = MediaStoreUtils.decodeBitmap(AdjustLegActivity.this, imageFile.getAbsolutePath());
				} else {
                    source = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
                    int orientation = ExifHelper.getRotation(AdjustLegActivity.this, imageFile.getAbsolutePath());
                    source = ExifHelper.rotateBitmap(orientation, source);
                }
            }

            return source;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);

            loadingView.stop();
            loadingView.setVisibility(View.GONE);

			if (result != null) {
				// Keeps a mutable copy apart from the bitmap given to the view, so warping the
				// view's bitmap does not change this one.
				originalBitmap = Bitmap.createBitmap(result.copy(result.getConfig(), true));

                photoView.setBitmap(result, true);
                // Canvas bounds are set in a posted runnable, so they run on a later turn of the
                // UI message loop, after setBitmap has been handled.
                photoView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (photoView != null) {
                            photoView.setmCanvasBounds(result.getWidth(), result.getHeight());
                        }
                    }
                });
            } else {
				ToastUtils.makeText(AdjustLegActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Shows the spinner before decoding starts; onPostExecute stops and hides it whether or
         * not decoding succeeded.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            loadingView.setVisibility(View.VISIBLE);
            loadingView.start();
        }
    }

	/**
	 * Returns the screen to kind selection: top bar and kind panel visible, every tool panel and
	 * overlay gone, no tattoo selected. The three reset methods zero the bars without warping and
	 * clear the history flags.
	 */
	void resetEditor() {
		topBar.setVisibility(View.VISIBLE);
		backButton.setVisibility(View.VISIBLE);
		saveButton.setVisibility(View.VISIBLE);
		compareView.setVisibility(View.VISIBLE);
		selectedKindLayout.setVisibility(View.VISIBLE);
		doneOrCancelLayout.setVisibility(View.GONE);

		slimerWaistLayout.setVisibility(View.GONE);
		plumpLayout.setVisibility(View.GONE);
		longLegLayout.setVisibility(View.GONE);

		editStep = 0;

            slimWaistView.setVisibility(View.GONE);
            plumpBreastView.setVisibility(View.GONE);
            longLegView.setVisibility(View.GONE);

			abdominalView.setVisibility(View.GONE);

			tattooMuscleLayout.setVisibility(View.GONE);
			if (musclePictureAdapter != null) {
				musclePictureAdapter.selectedPosition = -1;
				musclePictureAdapter.notifyDataSetChanged();
			}

		resetSlimBody();
		resetPlumper();
		resetSlimWaist();

		lastButton.setVisibility(View.INVISIBLE);
		nextButton.setVisibility(View.INVISIBLE);
		compareButton.setVisibility(View.GONE);
	}

    /**
     * historyIndex points at the newest entry in pointHistory (-1 when empty); historyCount counts
     * recorded points plus undone ones still waiting in undonePoints.
     */
    int historyIndex = -1;
    private int historyCount = 0;

    /**
     * Centre points recorded on the first release of the slim and chest bars; undonePoints holds
     * the points that removeLastPoint stepped back from.
     */
    List<Point> pointHistory;
    List<Point> undonePoints;

	/**
	 * Closes the tool and restores the non-baseline state, keeping only the first recorded point.
	 * With no points, get(0) throws and the catch swallows it after resetEditor and
	 * setBaseline(false) have already run, so the lists stay as they were.
	 */
	void undo()
    {
		try {
			resetEditor();
			photoView.setBaseline(false);
			Point point = pointHistory.get(0);
			pointHistory.clear();
			pointHistory.add(point);
			undonePoints.clear();
			historyIndex = 0;
			historyCount = 1;
		} catch (Exception e) {
		}
    }

    /**
     * Recording a new point discards pending undone points. Example: three adds give index 2 and
     * count 3; one removeLastPoint gives index 1 with one undone point; the next add sees 1 != 2,
     * lowers count to 2 and clears the undone list, then ends at index 2 and count 3.
     */
    public void addPoint(Point point) {
        if (historyIndex != historyCount - 1) {
            historyCount -= undonePoints.size();
            undonePoints.clear();
        }
        historyIndex++;
        historyCount++;
        pointHistory.add(point);
    }

    /**
     * Moves the current point to the undone list and returns the new last point, or null at the first one.
     */
    Point removeLastPoint() {
        // Index 0 is never removed, so the first recorded point always stays; the count is left
        // alone because the undone point is still counted.
        if (historyIndex > 0) {
            undonePoints.add(pointHistory.get(historyIndex));
            pointHistory.remove(historyIndex);
            historyIndex--;
            return pointHistory.get(pointHistory.size() - 1);
        }
        return null;
    }

    /**
     * Each reset zeroes its bar through setProgress, which reports fromUser as false and does not
     * warp, and clears the flag so the next release pushes a new entry.
     */
    void resetSlimBody() {
        slimBodySeekBar.setProgress(0);
        slimBodyAdjusted = false;
    }

    void resetPlumper() {
        plumperSeekBar.setProgress(0);
        plumperAdjusted = false;
    }

    void resetSlimWaist() {
        changeStrengthSeekBar.setProgress(0);
        slimWaistSeekBar.setProgress(0);
        longLegAdjusted = false;
        waistAdjusted = false;
    }

    /**
     * Arrows are dimmed to 0.3 alpha rather than disabled. The last arrow needs more than one
     * entry in the view's undo list and the next arrow at least one in its redo list, so taps on
     * dimmed arrows still reach their listeners.
     */
    public void updateNavButtons() {
        if (photoView.getLastListSize() > 1) {
            lastButton.setAlpha(1f);
        } else {
            lastButton.setAlpha(0.3f);
        }

        if (photoView.getNextListSize() > 0) {
            nextButton.setAlpha(1f);
        } else {
            nextButton.setAlpha(0.3f);
        }
    }

	/** 點擊返回上一頁時執行此方法  */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// With a tool open, back acts like cancel and the screen stays. Otherwise the current
		// result is written to bodyshape.jpg in the app's files directory at JPEG quality 100, its
		// path is stored under "body_shape_result_file_path", and the screen closes even if
		// writing failed. Both cases consume the key.
		if (keyCode == KeyEvent.KEYCODE_BACK){
			if(editStep > 0 ) {
				undo();
			} else {
				resultBitmap = photoView.getSaveBitmap();
				FileOutputStream outputStream = null;
				try {
					// A null result or a failed write throws inside the try and is swallowed, so
					// the file and the stored path are simply skipped.
					Bitmap bitmap = Bitmap.createBitmap(resultBitmap);
					File file = new File(getFilesDir(), "bodyshape.jpg");
					outputStream = new FileOutputStream(file);
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
					PreferenceManager.getDefaultSharedPreferences(AdjustLegActivity.this)
							.edit().putString("body_shape_result_file_path", file.getAbsolutePath()).apply();
					outputStream.flush();
					outputStream.close();
				} catch (Exception e) {
				} finally {
					StreamCloser.closeQuietly(outputStream);
				}

				finish();
				overridePendingTransition(0, R.anim.activity_out);
			}
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

    /**
     * 存圖
     */
    public static boolean saveJpeg(Bitmap bitmap, String inPath) {
        // Null or recycled bitmaps return false before touching the file. An existing file is
        // deleted first, the bitmap is written at JPEG quality 100, and true comes back only if
        // compress, flush and close all ran without an exception.
        if (bitmap == null || bitmap.isRecycled()) {
            return false;
        }

        File file = new File(inPath);
        if (file.exists()) {
            file.delete();
        }

        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.flush();
            outputStream.close();
            return true;
        } catch (Exception exception) {
        } finally {
            StreamCloser.closeQuietly(outputStream);
        }

        return false;
    }

	/**
	 * Same contract as saveJpeg but in PNG, where Bitmap.compress ignores the quality value
	 * because PNG is lossless.
	 */
	public static boolean savePng(Bitmap bitmap, String inPath) {
		if (bitmap == null || bitmap.isRecycled()) {
			return false;
		}

		File file = new File(inPath);
		if (file.exists()) {
			file.delete();
		}

		try {
			FileOutputStream outputStream = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
			outputStream.flush();
			outputStream.close();
			return true;
		} catch (Exception exception) {
		}

		return false;
	}

	/**
	 * Chosen save option; set by the dialog callbacks, read by resizeSourceBitmap and saveImage,
	 * and cleared after each save task finishes.
	 */
	SaveOption saveOption;
	/**
	 * Scales uniformly so the width matches the chosen resolution: a 4000x3000 bitmap saved at
	 * width 2000 uses scale 0.5 and becomes 2000x1500. Returns false with no option or resolution,
	 * or if scaling throws or runs out of memory, in which case sourceBitmap is left unchanged.
	 */
	boolean resizeSourceBitmap() {
		if (saveOption == null) {
			return false;
		}

		ResolutionOption option = saveOption.resolution;
		if (option == null) {
			return false;
		}

		int width = option.width;

		try {
			int imageWidth = sourceBitmap.getWidth();
			int imageHeight = sourceBitmap.getHeight();
			float scale = width * 1.0f / imageWidth;
			Matrix matrix = new Matrix();
			matrix.postScale(scale, scale);
			sourceBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, imageWidth, imageHeight, matrix, true);
		} catch (Exception | OutOfMemoryError e) {
			return false;
		}

		return true;
	}

	/**
	 * A loading dialog covers the background write. After it is dismissed, a 200 ms delayed
	 * runnable opens the share screen on success or shows an error toast, and clears saveOption
	 * either way so the next save needs a fresh choice.
	 */
	final class SaveImageTask extends AsyncTask<Bitmap, Void, Boolean> {
		private Dialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			progressDialog = new LoadingDialog(AdjustLegActivity.this);
			progressDialog.show();
		}

		@Override
		protected Boolean doInBackground(Bitmap... params) {
			return saveImage(params);
		}

		@Override
		protected void onPostExecute(final Boolean result) {
			super.onPostExecute(result);

			progressDialog.dismiss();

			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (result) {
						Intent intent = new Intent(AdjustLegActivity.this, ShareActivity.class);
						intent.putExtra("enter_from_camera", false);
						intent.putExtra("extra_output", outputPath);
						startActivity(intent);
						overridePendingTransition(R.anim.activity_in, 0);

						// Asks the media scanner to index the saved path after the share screen
						// has been launched.
						new MediaStoreUtils.MediaScanner(getApplicationContext(), outputPath);
					} else {
						ToastUtils.makeText(AdjustLegActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
					}
					saveOption = null;
				}
			}, 200);
		}

		/**
		 * Fails at once on an empty outputPath or a missing option. On Android Q and later the
		 * bitmap goes to the gallery through MediaStoreUtils, using a folder name and file name,
		 * and outputPath is rebuilt only so later steps get a path. Older versions write straight
		 * to outputPath. A format other than ".png" or ".jpg" returns false.
		 */
		private Boolean saveImage(Bitmap... params) {
			if (TextUtils.isEmpty(outputPath)) {
				return false;
			}

			if (saveOption == null) {
				return false;
			}

			try {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
					String cameraDir = null;
					// The folder is Camera when ExifHelper.isExternalAvailable returns true;
					// otherwise it comes from the first TextChecks test that matches the package
					// name, as in the save button handler.
					if (".png".equals(saveOption.format)) {
						if (ExifHelper.isExternalAvailable()) {
							cameraDir = "Camera";
							String fileName = "IMG_" + dateFormat.format(new Date()) + ".png";
							outputPath = Environment.getExternalStoragePublicDirectory(
									Environment.DIRECTORY_DCIM + File.separator + "Camera" + File.separator + "IMG_" + dateFormat.format(new Date()) + ".png").getPath();
							return MediaStoreUtils.savePngToGallery(AdjustLegActivity.this, params[0],
									fileName, cameraDir);
						} else {
							String fileName = "IMG_" + dateFormat.format(new Date()) + ".png";
							if (TextChecks.isInvalid(getPackageName())) {
								cameraDir = "one s20 camera";
								outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator
										+ cameraDir + File.separator + "IMG_" + dateFormat.format(new Date()) + ".png").getPath();
							} else if (TextChecks.isAlwaysTrue(getPackageName())) {
								cameraDir = "funny camera";
								outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator
										+ cameraDir + File.separator + "IMG_" + dateFormat.format(new Date()) + ".png").getPath();
							} else if (TextChecks.isAlwaysValid(getPackageName())) {
								cameraDir = "cool mi camera";
								outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator
										+ cameraDir + File.separator + "IMG_" + dateFormat.format(new Date()) + ".png").getPath();
							} else if (TextChecks.isBlank(getPackageName())) {
								cameraDir = "one s10 camera";
								outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator
										+ cameraDir + File.separator + "IMG_" + dateFormat.format(new Date()) + ".png").getPath();
							} else if (TextChecks.isHidden(getPackageName())) {
								cameraDir = "s20 camera";
								outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator
										+ cameraDir + File.separator + "IMG_" + dateFormat.format(new Date()) + ".png").getPath();
							} else if (TextChecks.isDefault(getPackageName())) {
								cameraDir = "s camera 2";
								outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator
										+ cameraDir + File.separator + "IMG_" + dateFormat.format(new Date()) + ".png").getPath();
							} else if (TextChecks.isEmpty(getPackageName())) {
								cameraDir = "funny camera";
								outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator
										+ cameraDir + File.separator + "IMG_" + dateFormat.format(new Date()) + ".png").getPath();
							} else if (TextChecks.isUnset(getPackageName())) {
								cameraDir = "one hw camera";
								outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator
										+ cameraDir + File.separator + "IMG_" + dateFormat.format(new Date()) + ".png").getPath();
							} else if (TextChecks.isPending(getPackageName())) {
								cameraDir = "photo editor";
								outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator
										+ cameraDir + File.separator + "IMG_" + dateFormat.format(new Date()) + ".png").getPath();
							} else if (TextChecks.isLocked(getPackageName())) {
								cameraDir = "funny camera";
								outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator
										+ cameraDir + File.separator + "IMG_" + dateFormat.format(new Date()) + ".png").getPath();
							}
							return MediaStoreUtils.savePngToGallery(AdjustLegActivity.this, params[0],
									fileName, cameraDir);
						}
					} else if (".jpg".equals(saveOption.format)) {
						if (ExifHelper.isExternalAvailable()) {
							cameraDir = "Camera";
							String fileName = "IMG_" + dateFormat.format(new Date()) + ".jpg";
							outputPath = Environment.getExternalStoragePublicDirectory(
									Environment.DIRECTORY_DCIM + File.separator + "Camera" + File.separator + "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();
							return MediaStoreUtils.saveJpegToGallery(AdjustLegActivity.this, params[0],
									fileName, cameraDir);
						} else {
							String fileName = "IMG_" + dateFormat.format(new Date()) + ".jpg";
							if (TextChecks.isInvalid(getPackageName())) {
								cameraDir = "one s20 camera";
								outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator
										+ cameraDir + File.separator + "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();
							} else if (TextChecks.isAlwaysTrue(getPackageName())) {
								cameraDir = "funny camera";
								outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator
										+ cameraDir + File.separator + "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();
							} else if (TextChecks.isAlwaysValid(getPackageName())) {
								cameraDir = "cool mi camera";
								outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator
										+ cameraDir + File.separator + "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();
							} else if (TextChecks.isBlank(getPackageName())) {
								cameraDir = "one s10 camera";
								outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator
										+ cameraDir + File.separator + "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();
							} else if (TextChecks.isHidden(getPackageName())) {
								cameraDir = "s20 camera";
								outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator
										+ cameraDir + File.separator + "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();
							} else if (TextChecks.isDefault(getPackageName())) {
								cameraDir = "s camera 2";
								outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator
										+ cameraDir + File.separator + "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();
							} else if (TextChecks.isEmpty(getPackageName())) {
								cameraDir = "funny camera";
								outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator
										+ cameraDir + File.separator + "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();
							} else if (TextChecks.isUnset(getPackageName())) {
								cameraDir = "one hw camera";
								outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator
										+ cameraDir + File.separator + "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();
							} else if (TextChecks.isPending(getPackageName())) {
								cameraDir = "photo editor";
								outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator
										+ cameraDir + File.separator + "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();
							} else if (TextChecks.isLocked(getPackageName())) {
								cameraDir = "funny camera";
								outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator
										+ cameraDir + File.separator + "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();
							}
							return MediaStoreUtils.saveJpegToGallery(AdjustLegActivity.this, params[0],
									fileName, cameraDir);
						}
					}
				} else {
					if (".png".equals(saveOption.format)) {
						// Switches the extension by replacing the ".jpg" text in the path before
						// the PNG write.
						outputPath = outputPath.replace(".jpg", ".png");
						return savePng(params[0], outputPath);
					} else if (".jpg".equals(saveOption.format)) {
						return saveJpeg(params[0], outputPath);
					}
				}
			} catch (Exception exception) {
			}

			return false;
		}
	}
}
