/*
 * Checks a remote server for a newer app build and, if the user agrees, downloads the APK into
 * external storage and hands it to the system installer. updata sends a GET request with the
 * current version code and name, a fixed app id and the machine's device id. It parses the JSON
 * reply into VersionResponse with Gson and shows a confirm dialog whose positive button calls
 * download. download clears any earlier file of the same name, saves the new one through xUtils
 * and drives the shared static SpotsDialog to show progress, so updata must have created that
 * dialog first.
 */
package com.mirefen.sport.version;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.util.Log;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.Gson;
import com.mirefen.sport.bean.Machine;

import dmax.dialog.SpotsDialog;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class VersionUtil {

    /**
     * Progress dialog shared between the two methods: updata creates it with its Context, and
     * download's callbacks show, update and dismiss it.
     */
    public static SpotsDialog dialog;
    // 检测版本更新地址
    public static final String checkUpdate = "/version-checkUpdate";
    /**
     * Download folder under the external storage root, computed once when the class loads.
     */
    public static final String apk = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/lingkangsports/apk/";

    public static void updata(Context context) {
        dialog = new SpotsDialog(context);
        String url = Machine.getInstance().url;
        // A request is sent only when the configured base URL contains this marker; for any other
        // server the method ends silently after creating the dialog.
        if (url.contains("jkkc-sports")) {
            RequestParams params = new RequestParams(url + checkUpdate);
            // Version values go as strings, so the code is concatenated with an empty string.
            params.addBodyParameter("versionCode", AppUtils.getAppVersionCode() + "");
            params.addBodyParameter("versionName", AppUtils.getAppVersionName());
            params.addBodyParameter("appId", "1002");
            params.addBodyParameter("deviceId", Machine.getInstance().mac);
            x.http().get(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Log.e("在线升级", result);
                    VersionResponse response = new Gson().fromJson(result, VersionResponse.class);
                    // Gson returns null for an empty body, so nothing is shown in that case.
                    if (response == null) {
                        return;
                    }
                    if (response.isSuccess()) {
                        new AlertDialog.Builder(context).setTitle("系统更新")
                                .setMessage(response.getResult().getRemark())
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // The download address is the response message followed by
                                        // the result's link path, so the message acts as the
                                        // prefix: message "M" and link "L" request "ML". The file
                                        // is always saved as jkkc.apk.
                                        download(response.getMessage() + response.getResult().getLinkUrl()
                                                , "jkkc.apk");
                                        dialogInterface.dismiss();
                                    }
                                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        }).create().show();
                    } else {
                        // An unsuccessful reply shows its data field to the user as a short toast.
                        ToastUtils.showShort(response.getData());
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // Network or parse failures are logged and toasted with the exception message.
                    Log.e("在线升级", ex.getMessage());
                    ToastUtils.showShort(ex.getMessage());
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });
        }
    }

    private static void download(String url, final String fileName) {
        // Creates the download folder on first use, including missing parent folders.
        File f = new File(apk);
        if (!f.exists())
            f.mkdirs();
        // Removes a previous file of the same name, so the save path holds only this download when
        // the installer opens it.
        File delete = new File(apk + fileName);
        if (delete.exists()) {
            FileUtils.delete(delete);
        }
        RequestParams params = new RequestParams(url);
        params.setSaveFilePath(apk + fileName);
        // Auto rename is off, so the file keeps exactly the name that was deleted above, and
        // onSuccess receives that path.
        params.setAutoRename(false);
        x.http().get(params, new Callback.ProgressCallback<File>() {//保存成文件
            @Override
            public void onWaiting() {

            }

            @Override
            public void onStarted() {
                // The dialog appears only once the transfer actually starts, not while the request
                // is waiting.
                dialog.show();
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // The log uses integer math and the dialog uses float math: current 512 of total
                // 2048 logs 25 and shows a value of 25.0.
                Log.e("下载完成", "进度:" + 100 * current / total + "%");
                dialog.setMessage(String.format("进度:%02f", 100 * current / (total * 1f)));
            }

            @Override
            public void onSuccess(final File result) {
                Log.e("下载完成", "下载完成");
                // Hands the finished APK to the system installer; the dialog itself is closed in
                // onFinished.
                AppUtils.installApp(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // onFinished also dismisses the dialog, so both paths leave it closed.
                dialog.dismiss();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                dialog.dismiss();
            }
        });
    }

}
