/*
 * update posts an empty JSON object to GetAppVersion on the io scheduler and handles the reply on
 * the main thread, where a dialog may be shown. A reply such as "12|" followed by an address gives
 * code 12. The dialog appears only if 12 is greater than the installed versionCode, for example
 * 11; equal or lower codes show nothing.
 */
package com.evtavel.online.Util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.evtavel.online.Data.StringData;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.adapter.rxjava.Result;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Asks the server for the newest app version ("versionCode|download url") and, when it is newer
 * than this app, offers the download in a dialog. context must be an Activity to show the dialog.
 */
public class UpdateUtils {
    private static final String TAG = "UpdateUtils";
    private Context context;

    public UpdateUtils(Context context) {
        this.context = context;
    }

    public void update() {
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), new JSONObject().toString());
        // observeOn(mainThread) is required because showUpdateDialog builds and shows an
        // AlertDialog.
        JsonUtil.getRetrofit().GetAppVersion(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Result<StringData>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // getMessage may be null; MyLog then logs the text null.
                        MyLog.e(TAG, e.getMessage());
                    }

                    @Override
                    public void onNext(Result<StringData> result) {
                        // Because of the Result wrapper, a network failure arrives here with a
                        // null response(). The resulting NullPointerException, a non-numeric code,
                        // and a reply without "|" (which makes version[1] throw) are all caught
                        // below and only logged.
                        try {
                            StringData data = result.response().body();
                            if (data.getStatus() != 200) {
                                MyLog.e(TAG, data.getErrorMessage());
                                return;
                            }
                            // 数据格式：版本号|下载地址
                            String[] version = data.getData().split("\\|");
                            int newCode = Integer.parseInt(version[0].trim());
                            int currentCode = context.getPackageManager()
                                    .getPackageInfo(context.getPackageName(), 0).versionCode;
                            if (newCode > currentCode) {
                                showUpdateDialog(version[0], version[1]);
                            }
                        } catch (Exception e) {
                            MyLog.e(TAG, e.toString());
                        }
                    }
                });
    }

    /**
     * AlertDialog.Builder needs an Activity context; here versionName receives the raw code text
     * from the reply. "Download" opens the address with ACTION_VIEW, so any app that handles the
     * link takes it. The empty negative listener relies on AlertDialog's automatic dismiss on a
     * button click.
     */
    private void showUpdateDialog(String versionName, final String url) {
        new AlertDialog.Builder(context)
                .setTitle("版本更新")
                .setMessage("发现新版本：" + versionName + "，是否下载？")
                .setPositiveButton("下载", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                })
                .setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .create().show();
    }
}
