/*
 * Turns a flat list of Image entries into the grid model of ProductionImageAdapter on a background
 * thread. It inserts a date header entry (viewType 0) before each new day and copies each media
 * item as viewType 1. onPreExecute records the start time and may show a progress dialog, and
 * doInBackground builds the list. onPostExecute then hands the list to the adapter, refreshes it
 * and broadcasts "show_folder_image" and "dismiss_progressdialog". The task reads and writes the
 * adapter's package-level fields context, images, startTime, endTime and loadFinished.
 */
package com.valsadex.funny.singleselector.adapter;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.valsadex.funny.singleselector.entry.Image;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public final class LoadImagesTask extends AsyncTask {
  ProgressDialog progressDialog;

  final ArrayList list;

  final ProductionImageAdapter adapter;

  public LoadImagesTask(ProductionImageAdapter adapter, ArrayList list) {
    super();
    this.adapter = adapter;
    this.list = list;
  }

  @Override
  protected final Object doInBackground(Object[] objArr) {
    return this.buildItems();
  }

  @Override
  protected final void onPostExecute(Object obj) {
    ArrayList result = (ArrayList) obj;
    super.onPostExecute(result);
    try {
      if (result != null) {
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
        adapter.images = result;
        adapter.notifyDataSetChanged();
        Intent intent = new Intent("show_folder_image");
        LocalBroadcastManager.getInstance(adapter.context).sendBroadcast(intent);
        adapter.endTime = System.currentTimeMillis();
        long cost = adapter.endTime - adapter.startTime;
        // Example: a 2500 ms build gives "2.5s"; a build of 10 s or more skips the string.
        if (cost < 10000L) {
          String costString = String.valueOf((adapter.endTime - adapter.startTime) * 1.0f / 1000) + "s";
        }
        adapter.loadFinished = true;
        intent = new Intent("dismiss_progressdialog");
        LocalBroadcastManager.getInstance(adapter.context).sendBroadcast(intent);
    } else {
        // When buildItems returns null, the adapter keeps its old images. loadFinished is still
        // set and the dismiss broadcast still sent, the same end state as on success.
        adapter.loadFinished = true;
        Intent dismissIntent = new Intent("dismiss_progressdialog");
        LocalBroadcastManager.getInstance(adapter.context).sendBroadcast(dismissIntent);
        if (progressDialog != null && progressDialog.isShowing()) {
          progressDialog.dismiss();
        }
         }
    } catch (Exception ignored) {
      // ignored
    }
  }

  @Override
  protected final void onPreExecute() {
    super.onPreExecute();
    try {
      // The dialog appears only for lists of more than 10,000 entries, and only while the
      // adapter's loadFinished is true.
      if (list.size() > 10000 && adapter.loadFinished) {
        progressDialog = new ProgressDialog(adapter.context);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        try {
          progressDialog.show();
        } catch (Exception ignored) {

        }
      }

      adapter.startTime = System.currentTimeMillis();
    } catch (Exception ignored) {
    }
  }

  private ArrayList<Image> buildItems() {
    try {
      SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd yyyy");
      ArrayList<Image> result = new ArrayList<>();
      result.clear();
      int size = list.size();
      ArrayList<String> addedHeaders = new ArrayList<>();
      addedHeaders.clear();

      // A date header is inserted before the first item of each day
      for (int i = 0; i < size; i++) {
        Image image = (Image) list.get(i);
        // dateAdded is read as seconds, and the L suffix keeps the product in long arithmetic.
        // Formatting uses the default locale and time zone, so day boundaries follow the device.
        // The "MMM dd yyyy" pattern yields three space-separated parts, which
        // ProductionImageAdapter splits when building header text.
        String dateString = dateFormat.format(new Date(image.dateAdded * 1000L));
        // Lookup is by formatted string among all days seen so far, so each day gets one header
        // even in an unsorted list. An item of an earlier day that arrives later goes under
        // whatever header precedes it.
        if (!addedHeaders.contains(dateString)) {
          Image header = new Image();
          header.viewType = 0;
          header.path = "time_item";
          header.headerText = dateString;
          result.add(header);
          addedHeaders.add(dateString);
        }
        // Copies carry only dateAdded, duration, size and path; other fields of the source Image
        // keep their defaults.
        Image item = new Image();
        item.viewType = 1;
        item.dateAdded = image.dateAdded;
        item.duration = image.duration;
        item.size = image.size;
        item.path = image.path;
        result.add(item);
      }
      return result;
    } catch (Exception e) {
      return null;
    }
  }
}
