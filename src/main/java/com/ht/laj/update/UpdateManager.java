/*
 * Shows a non-cancelable dialog as soon as the activity is created, asking whether to download a
 * new version. Choosing the download button opens NotificationUpdateActivity, sets the
 * application's download flag through setDownload(true), shows a short toast and closes this
 * activity; choosing cancel only closes it. No content view is set, so the dialog is the only
 * thing the user sees.
 */
package com.ht.laj.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.baidu.autoupdatesdk.UICheckUpdateCallback;
import com.valletor.simplifiediot.WifiControlSimplifiedApplication;

/**
 * 检测到新版本的Activity
 */
public class UpdateManager extends Activity {

    private WifiControlSimplifiedApplication app;
    private ProgressDialog dialog;
    private int currentVersionCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the manifest's Application class to be
        // WifiControlSimplifiedApplication, otherwise it throws ClassCastException here.
        app = (WifiControlSimplifiedApplication) getApplication();
        showUpdateDialog();

    }

    private void showUpdateDialog() {
        // 创建对话框
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // 设置标题
        builder.setTitle("检测到新版本");
        // 设置描述信息
        builder.setMessage("是否下载更新?");
        // Back presses and outside taps do not dismiss the dialog, so the activity ends only
        // through one of the two buttons below.
        builder.setCancelable(false);

        // 设置"下载"和"取消"点击的事件
        builder.setPositiveButton("下载", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The download activity is started before the flag is set, and both happen before
                // finish() so this dialog host does not stay on the back stack.
                Intent intent = new Intent(UpdateManager.this, NotificationUpdateActivity.class);
                startActivity(intent);
                app.setDownload(true);
                Toast toast = Toast.makeText(getApplicationContext(), "开始下载", Toast.LENGTH_SHORT);
                toast.show();
                finish();
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });

        // 显示对话框
        builder.show();
    }

    private class MyUICheckUpdateCallback implements UICheckUpdateCallback {

        @Override
        public void onCheckComplete() {
            dialog.dismiss();
        }
    }
}
