/*
 * Wraps an AlertDialog telling the user that required permissions were refused or failed. One
 * button just closes it, and the other opens this app's system details settings page so
 * permissions can be granted by hand. The first constructor delegates with cancelable true.
 */
package com.raldator.sdk.app.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.annotation.NonNull;

public class PermissionDialog {

    private AlertDialog alertDialog;

    public PermissionDialog(@NonNull Context context) {
        this(context,true);
    }

    public PermissionDialog(@NonNull Context context,boolean cancelable) {
        init(context,cancelable);
    }

    private void init(final Context context,boolean cancelable){
        // The positive button is labelled cancel and the negative one opens settings, so their
        // on-screen positions follow those roles.
        alertDialog = new AlertDialog.Builder(context)
                .setTitle("权限申请失败")
                .setMessage("我们需要的一些权限被您拒绝或者系统发生错误申请失败，请您到设置页面手动授权，否则功能无法正常使用！")
                .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog.dismiss();
                    }
                }).setNegativeButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog.dismiss();
                        //启动权限设置界面
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                        intent.setData(uri);
                        ((Activity) context).startActivityForResult(intent, 120);
                    }
                }).setCancelable(cancelable).create();
    }

    public void show(){
        // Guards against calling show before init has built the dialog.
        if (alertDialog!=null){
            alertDialog.show();
        }
    }
}
