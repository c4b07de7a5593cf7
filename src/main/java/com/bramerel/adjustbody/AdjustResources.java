/*
 * Manages three downloadable zip resource packs whose URLs in DOWNLOAD_URLS and folder names in
 * FILE_NAMES line up by index 0 to 2, each unpacked under the app's external files directory in
 * PhotoEditor/Adjust. A pack counts as downloaded only when its folder exists and the default
 * SharedPreferences hold a non-null string under the pack's name. showDownloadDialog fetches a zip
 * with OkGo, shows progress, unzips it into savePath, writes that record and deletes the zip,
 * while errors and the close button clear the record. The dismiss listener reads the same record
 * to decide whether to cancel the request and report failure, so sharedKey should equal the pack's
 * FILE_NAMES entry for the checks and the logo to match.
 */
package com.bramerel.adjustbody;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.base.common.UI.MarqueeTextView;
import com.daimajia.numberprogressbar.NumberProgressBar;
import com.base.common.check.FileProviderAuthority;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.ZipUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;

import java.io.File;

/**
 * 资源下载与本地路径管理。
 */
public final class AdjustResources {

    /** 基本URL*/
    public static final String BASE_URL = FileProviderAuthority.getUrl("");
    /** 保存文件的路径*/
    public static final String FOLDER_SUFFIX = File.separator + "PhotoEditor" + File.separator + "Adjust";
    /** 资源下载地址 */
    public static final String[] DOWNLOAD_URLS = {BASE_URL + "constellation.zip", BASE_URL + "coloredtattoo.zip", BASE_URL + "bodyabs.zip",};
    /** 资源文件夹名 */
    public static final String[] FILE_NAMES = {"constellation", "coloredtattoo", "bodyabs",};

    /**
     * 文件是否已保存
     */
    public static boolean isConstellationDownloaded(Context context) {
        File file = new File(constellationPath(context));
        // The download makes the folder as it starts; only the record of a finished one counts.
        return file.exists() && PreferenceManager.getDefaultSharedPreferences(context).getString(FILE_NAMES[0], null) != null;
    }
    /**
     * 文件是否已保存
     */
    public static boolean isColoredTattooDownloaded(Context context) {
        // Same rule as the constellation check with index 1; the stored string is only compared
        // with null, its value is not read.
        File file = new File(coloredTattooPath(context));
        return file.exists() && PreferenceManager.getDefaultSharedPreferences(context).getString(FILE_NAMES[1], null) != null;
    }
    /**
     * 文件是否已保存
     */
    public static boolean isBodyAbsDownloaded(Context context) {
        File file = new File(bodyAbsPath(context));
        return file.exists() && PreferenceManager.getDefaultSharedPreferences(context).getString(FILE_NAMES[2], null) != null;
    }

    /**
     * 对应文件路径
     */
    public static String constellationPath(Context context) {
        // Index 0 of FILE_NAMES, so this folder goes with DOWNLOAD_URLS[0]; the other two path
        // methods follow the same pattern with indexes 1 and 2.
        return adjustDir(context) + File.separator + FILE_NAMES[0];
    }
    /**
     * 对应文件路径
     */
    public static String coloredTattooPath(Context context) {
        return adjustDir(context) + File.separator + FILE_NAMES[1];
    }
    /**
     * 对应文件路径
     */
    public static String bodyAbsPath(Context context) {
        return adjustDir(context) + File.separator + FILE_NAMES[2];
    }
    /**
     * 对应文件上级路径
     */
    private static String adjustDir(Context context) {
        // getExternalFilesDir(null) is the app-specific external directory, which is removed with
        // the app on uninstall.
        return context.getExternalFilesDir(null) + FOLDER_SUFFIX;
    }

    /**
     * 显示下载对话框并下载资源
     *
     * @param context     上下文
     * @param url         下载路径
     * @param savePath    保存路径
     * @param fileName    保存文件名
     * @param sharedKey   SP中保存的Key
     * @param listener    监听器
     * @param mainActivity 活动
     */
    public static void showDownloadDialog(Context context, String url, String savePath, String fileName, String sharedKey, DownloadListener listener, Activity mainActivity) {

        // The views found here are captured by the OkGo callbacks and click listeners below, which
        // update them while the request runs.
        View view = View.inflate(mainActivity, R.layout.dialog_base_download, null);
        ImageView logo = view.findViewById(R.id.logo);
        ImageView close = view.findViewById(R.id.close);
        MarqueeTextView content = view.findViewById(R.id.content);
        NumberProgressBar progressBar = view.findViewById(R.id.number_bar);
        // 不同下载内容设置对应Logo
        if (sharedKey.equals("constellation")) {
            // Any sharedKey other than these three FILE_NAMES values keeps whatever image the
            // layout sets.
            logo.setImageResource(R.drawable.animal_tattoos);
        } else if (sharedKey.equals("coloredtattoo")) {
            logo.setImageResource(R.drawable.colorful_tattoos);
        } else if (sharedKey.equals("bodyabs")) {
            logo.setImageResource(R.drawable.abdominal_muscle);
        }
        final Dialog dia = new Dialog(mainActivity);
        dia.setContentView(view);
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        dia.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // The title divider is looked up by name; getIdentifier gives 0 for an unknown name, and
        // the null check covers platforms without such a view.
        View dividerView = dia.findViewById(mainActivity.getResources().getIdentifier("android:id/titleDivider", null, null));
        if (dividerView != null) {
            dividerView.setBackgroundColor(Color.TRANSPARENT);
        }
        // 通知开始下载
        listener.onStart();
        // Tagging with sharedKey lets the close button, onError and the dismiss listener stop this
        // request through cancelTag; FileCallback writes the body to savePath/fileName.
        OkGo.<File>get(url)
                .tag(sharedKey)
                .execute(new FileCallback(savePath, fileName) {
                    @Override
                    public void onSuccess(Response<File> response) {
                        // A response that is not successful falls through with no record, no
                        // listener call and the dialog left open.
                        if (response.isSuccessful()) {
                            try {
                                File file = response.body();
                                ZipUtils.unzipFile(file.getAbsolutePath(), savePath);
                                // Written only after unzipFile returns, so a pack whose unzip
                                // threw never gets a record; the value is the zip path, but the
                                // checks above test it only against null.
                                PreferenceManager.getDefaultSharedPreferences(context).edit().putString(sharedKey, file.getAbsolutePath()).apply();
                                // 解压后删除压缩包
                                if (file != null && file.exists()) {
                                    file.delete();
                                }
                                // 触发下载完成
                                if (listener != null) {
                                    listener.onSuccess();
                                }
                            } catch (Exception e) {
                                // 解压失败
                                PreferenceManager.getDefaultSharedPreferences(context).edit().putString(sharedKey, null).apply();
                                // Passing null to putString removes the key, so the downloaded
                                // checks return false even if unzip left some files in the folder.
                                if (listener != null) {
                                    listener.onFailure();
                                }
                            }
                            // Runs after success and failure alike; after a failed unzip the
                            // record is already gone, so the dismiss listener also cancels the tag
                            // and calls onFailure.
                            try {
                                dia.dismiss();
                            } catch (Exception e) {
                                // 忽略
                            }
                        }
                    }

                    @Override
                    public void onError(Response<File> response) {
                        super.onError(response);
                        // onError does not dismiss the dialog; this message stays until the close
                        // button is pressed.
                        content.setText("The server is busy, please try later");
                        // 取消下载任务
                        OkGo.getInstance().cancelTag(sharedKey);
                        // 删除下载包
                        File temp = response.body();
                        // The body can be null on error, hence the check; a partial zip is removed
                        // so a later attempt starts from an empty file.
                        if (temp != null && temp.exists()) {
                            temp.delete();
                        }
                        // 清除保存的记录
                        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(sharedKey, null).apply();
                        // 触发下载失败
                        if (listener != null) {
                            listener.onFailure();
                        }
                    }

                    @Override
                    public void downloadProgress(Progress progress) {
                        super.downloadProgress(progress);
                        // Fraction of bytes received turned into a whole percent, e.g. 512 KB of
                        // 2048 KB gives 0.25, then 25.0, rounded to 25.
                        float persent = progress.currentSize * 1.0f / progress.totalSize;
                        persent *= 100;
                        int loadingpersent = Math.round(persent);
                        progressBar.setProgress(loadingpersent);
                        // Equal sizes mean the whole zip has arrived; unzipping still follows in
                        // onSuccess.
                        if (progress.currentSize == progress.totalSize) {
                            content.setText("Downloaded");
                        } else {
                            content.setText("Downloading");
                        }
                    }
                });
        // Close is the user's only way to end the dialog, since setCancelable(false) below blocks
        // the back key and outside touches.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 取消下载任务
                OkGo.getInstance().cancelTag(sharedKey);
                // 清除保存的记录
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString(sharedKey, null).apply();
                // 通知下载失败
                if (listener != null) {
                    // The dismiss below fires the dismiss listener, which finds no record and
                    // cancels and reports failure once more.
                    listener.onFailure();
                }
                try {
                    dia.dismiss();
                } catch (Exception e) {
                    // 忽略掉
                }
            }
        });
        // 对话框关闭时若未完成下载则取消
        dia.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // A non-null record exists only after onSuccess finished the unzip, so only then
                // is dismissal treated as completion.
                if (PreferenceManager.getDefaultSharedPreferences(context).getString(sharedKey, null) == null) {
                    OkGo.getInstance().cancelTag(sharedKey);
                    // 通知下载失败
                    if (listener != null) {
                        listener.onFailure();
                    }
                }
            }
        });
        try {
            // Window attributes are applied after show(); any exception from showing or sizing is
            // swallowed.
            dia.show();
            // 设置对话框尺寸和位置
            WindowManager.LayoutParams params = dia.getWindow().getAttributes();
            // 330 dp converted to pixels by SizeUtils gives the same physical width on every
            // screen density.
            params.width = Math.round(SizeUtils.dp2px(330.0F));
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            // Only vertical centring is set; horizontal placement keeps the window default.
            params.gravity = Gravity.CENTER_VERTICAL;
            dia.setCancelable(false);
            dia.setCanceledOnTouchOutside(false);
            dia.getWindow().setAttributes(params);
        } catch (Exception ignored) {

        }
    }

    /**
     * 下载状态监听
     */
    public interface DownloadListener {
        /**
         * Called synchronously before the request is sent.
         */
        void onStart();

        /**
         * Called after the zip is unzipped, recorded and deleted, before the dialog is dismissed.
         */
        void onSuccess();

        /**
         * Can arrive more than once for one dialog: from a failed unzip or the close button, and
         * again from the dismiss listener when no record exists.
         */
        void onFailure();
    }
}
