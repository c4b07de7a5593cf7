/*
 * Lists sticker thumbnails for the sticker fragment and forwards taps to
 * StirckerFragment.addSticker. loadStickers must run first: it fills stickerPaths and sets two
 * flags that pick one of three sources. The first is custom stickers saved in default
 * SharedPreferences, shown after an add item at index 0. The second is twenty fixed asset images
 * under a folder. The third is every file in a directory on disk. onBindViewHolder uses those
 * flags to choose how Glide loads each path. In custom mode, a long press opens a delete dialog
 * that updates the list, the shared StirckerFragment.customStickerPaths set and the saved
 * preference together.
 */
package com.telvivo.photolib.collage.adapt;

import android.app.Dialog;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.base.common.check.MediaStoreUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.telvivo.photolib.R;
import com.telvivo.photolib.collage.fragment.StirckerFragment;
import com.valsadex.funny.editimagesingleselector.util.DensityUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class StickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  private StirckerFragment fragment;
  /**
   * Holds paths whose meaning depends on the mode: saved custom paths after an empty add entry,
   * asset-relative paths, or absolute file paths.
   */
  public List<String> stickerPaths = new ArrayList<>();
  /**
   * -1 means no sticker is highlighted; a delete or clearSelection can set it back to -1.
   */
  public int selectedIndex = -1;
  /**
   * True only for the custom-sticker mode; it enables the add item at index 0 and the long-press
   * delete.
   */
  public boolean customEditable;
  /**
   * False only for the directory mode, where paths are loaded directly as file paths.
   */
  public boolean builtInSource;

  public StickerAdapter(StirckerFragment fragment) {
    this.fragment = fragment;
  }

  @Override public int getItemViewType(int position) {
    return 1;
  }

  @Override public int getItemCount() {
    return stickerPaths.size();
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View inflate =
        LayoutInflater.from(parent.getContext()).inflate(R.layout.view_sticker_item, parent,
            false);
    return new ImageHolder(inflate);
  }

  @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    ImageHolder imageHolder = (ImageHolder) holder;
    final String path = stickerPaths.get(position);

    // Setting resource 0 clears a highlight left on a recycled view.
    if (selectedIndex == position) {
      holder.itemView.setBackgroundResource(R.drawable.shape_fliter_item_bg);
    } else {
      holder.itemView.setBackgroundResource(0);
    }

    if (builtInSource) {
      try {
        if (customEditable) {
          // Index 0 in custom mode is the empty add entry, so it shows the add icon instead of
          // loading its path.
          if (position == 0) {
            Glide.with(fragment.getActivity())
                .load(Integer.valueOf(R.drawable.ic_add_sticker))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .dontAnimate()
                .placeholder(R.drawable.sticker_place_holder_icon)
                .into(imageHolder.image);
          } else {
            // On Android 10 and later the saved path is resolved to a media-store Uri before
            // loading; on older versions the raw path is passed to Glide.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
              Uri uri = MediaStoreUtils.findImageUri(fragment.getActivity(), path);
              Glide.with(fragment.getActivity())
                  .load(uri)
                  .diskCacheStrategy(DiskCacheStrategy.ALL)
                  .dontAnimate()
                  .placeholder(R.drawable.sticker_place_holder_icon)
                  .into(imageHolder.image);
            } else {
              Glide.with(fragment.getActivity())
                  .load(path)
                  .diskCacheStrategy(DiskCacheStrategy.ALL)
                  .dontAnimate()
                  .placeholder(R.drawable.sticker_place_holder_icon)
                  .into(imageHolder.image);
            }
          }
        } else {
          Glide.with(fragment.getActivity())
              .load(Uri.parse("file:///android_asset/" + path))
              .diskCacheStrategy(DiskCacheStrategy.ALL)
              .dontAnimate()
              .placeholder(R.drawable.sticker_place_holder_icon)
              .into(imageHolder.image);
        }
      } catch (Exception e) {
      }
    } else {
      try {
        Glide.with(fragment.getActivity())
            .load(path)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .dontAnimate()
            .placeholder(R.drawable.sticker_place_holder_icon)
            .into(imageHolder.image);
      } catch (Exception e) {
      }
    }

    // position is captured when the row is bound; each delete calls notifyDataSetChanged, so every
    // row is rebound and gets a listener with its new index.
    imageHolder.image.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        try {
          // Tapping the add item calls addSticker with the empty path and true, and does not
          // change the highlight. Any other tap moves the highlight first and then calls
          // addSticker with false.
          if (customEditable && position == 0) {
            if (fragment != null) {
              fragment.addSticker(path, true);
            }
          } else {
            selectedIndex = position;
            notifyDataSetChanged();
            if (fragment != null) {
              fragment.addSticker(path, false);
            }
          }
        } catch (Exception e) {
        }
      }
    });
    if (customEditable) {
      imageHolder.image.setOnLongClickListener(new View.OnLongClickListener() {
        @Override public boolean onLongClick(View v) {
          // Returning false for the add item leaves the long press unconsumed, so it offers no
          // delete.
          if (position == 0) {
            return false;
          }
          View dialogView =
              View.inflate(fragment.getActivity(), R.layout.dialog_sticker_delete, null);
          TextView cancel = (TextView) dialogView.findViewById(R.id.cancel);
          TextView delete = (TextView) dialogView.findViewById(R.id.delete);

          final Dialog dialog = new Dialog(fragment.getActivity());
          dialog.setContentView(dialogView);
          dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

          // Looks up the platform title divider by name and hides it if the dialog has one; the
          // null check covers dialogs without it.
          View divider = dialog.findViewById(
              fragment.getActivity().getResources().getIdentifier("android:id/titleDivider", null,
                  null));
          if (divider != null) {
            divider.setBackgroundColor(Color.TRANSPARENT);
          }

          cancel.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
              dialog.dismiss();
            }
          });

          delete.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
              dialog.dismiss();
              // The path is removed from the shared set and the set is saved before the row is
              // removed from this list, so the saved sticker list matches what is shown.
              String stickerPath = stickerPaths.get(position);
              StirckerFragment.customStickerPaths.remove(stickerPath);
              PreferenceManager.getDefaultSharedPreferences(fragment.getActivity())
                  .edit()
                  .putStringSet("custom_sticker_path", StirckerFragment.customStickerPaths)
                  .apply();
              stickerPaths.remove(position);
              // Keeps the highlight on the same sticker after the removal; for example, with
              // sticker 4 selected, deleting item 2 shifts it to index 3, and deleting the
              // selected item clears the highlight.
              if (selectedIndex == position) {
                selectedIndex = -1;
              } else if (selectedIndex > position) {
                selectedIndex--;
              }
              notifyDataSetChanged();
              // The tip is shown once no custom stickers remain; the add item alone does not
              // count.
              if (StirckerFragment.customStickerPaths.isEmpty()) {
                fragment.tipView.setVisibility(View.VISIBLE);
              } else {
                fragment.tipView.setVisibility(View.GONE);
              }
            }
          });

          // The window attributes are changed after show(), which sets a width of 330 dp rounded
          // to pixels and a height that wraps the content. The dialog can be closed with Back but
          // not by touching outside it.
          try {
            dialog.show();
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            lp.width = Math.round(DensityUtils.dpToPx(fragment.getActivity(), 330.0f));
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.CENTER_VERTICAL;
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.getWindow().setAttributes(lp);
          } catch (Exception e) {
          }
          return true;
        }
      });
    }
  }

  /**
   * from selects the source: 0 loads saved custom stickers, 1 loads the asset stickers under
   * stickerPath, and any other value lists the files in the stickerPath directory. The list is
   * cleared first, so each call replaces the previous contents.
   */
  public final void loadStickers(String stickerPath, int from) {
    stickerPaths.clear();
    if (from == 0) {
      builtInSource = true;
      customEditable = true;
      // Returns null when nothing has been saved; in that case only the add entry is listed.
      HashSet<String> set = (HashSet<String>) PreferenceManager.getDefaultSharedPreferences(
          fragment.getActivity()).getStringSet("custom_sticker_path", null);
      if (set != null) {
        // The copy is edited instead of the instance returned by SharedPreferences, which Android
        // says must not be modified.
        set = new HashSet<>(set);
        // The empty entry added before the saved paths becomes the add item at index 0, and the
        // rows relate to saved paths only from index 1 on. The saved paths then follow in HashSet
        // iteration order, which has no fixed sequence.
        stickerPaths.add("");
        for (Iterator<String> iterator = set.iterator(); iterator.hasNext(); ) {
          String next = iterator.next();
          boolean exists = MediaStoreUtils.fileExists(fragment.getActivity(), next);
          if (exists) {
            stickerPaths.add(next);
          } else {
            // It's invalid.fix it.
            iterator.remove();
          }
        }
        // Writes the set back with paths to missing files removed, so they are dropped from
        // storage as well as from the list.
        PreferenceManager.getDefaultSharedPreferences(fragment.getActivity())
            .edit()
            .putStringSet("custom_sticker_path", set)
            .apply();
      } else {
        stickerPaths.add("");
      }
    } else if (from == 1) {
      builtInSource = true;
      customEditable = false;
      // The asset names are fixed: ten A, five B and five C images, all .png, under the
      // stickerPath folder.
      String[] stickerAssets =
          new String[] {
              stickerPath + "/A01.png",
              stickerPath + "/A02.png",
              stickerPath + "/A03.png",
              stickerPath + "/A04.png",
              stickerPath + "/A05.png",
              stickerPath + "/A06.png",
              stickerPath + "/A07.png",
              stickerPath + "/A08.png",
              stickerPath + "/A09.png",
              stickerPath + "/A10.png",
              stickerPath + "/B01.png",
              stickerPath + "/B02.png",
              stickerPath + "/B03.png",
              stickerPath + "/B04.png",
              stickerPath + "/B05.png",
              stickerPath + "/C01.png",
              stickerPath + "/C02.png",
              stickerPath + "/C03.png",
              stickerPath + "/C04.png",
              stickerPath + "/C05.png",
          };
      Collections.addAll(stickerPaths, stickerAssets);
    } else {
      builtInSource = false;
      customEditable = false;
      try {
        // If the directory is missing or listFiles returns null, the exception is caught and the
        // list stays empty. Files are added in the order listFiles returns them.
        File f = new File(stickerPath);
        if (f.exists() && f.isDirectory()) {
          File[] files = f.listFiles();
          if (files.length > 0) {
            for (File file : files) {
              stickerPaths.add(file.getAbsolutePath());
            }
          }
        }
      } catch (Exception e) {
      }
    }
    notifyDataSetChanged();
  }

  /**
   * Removes the highlight from all rows by rebinding them with no selected index.
   */
  public final void clearSelection() {
    selectedIndex = -1;
    notifyDataSetChanged();
  }

  public class ImageHolder extends RecyclerView.ViewHolder {
    public ImageView image;

    public ImageHolder(View itemView) {
      super(itemView);
      image = (ImageView) itemView.findViewById(R.id.img);
    }
  }
}
