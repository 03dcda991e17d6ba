/*
 * Runs the runtime-permission flow for one activity and reports the end through a single listener.
 * On first launch with permissions marked mandatory, checkPermissions explains the required set
 * and requests it under one request code. handleRequestResult then re-prompts, or sends the user
 * to settings, until every one is granted. Only then does requestNextPermissions ask for the
 * remaining set under a second code, whose result completes the flow whatever was granted. The
 * host activity must forward its onRequestPermissionsResult here, since results are routed by
 * request code, and missingPermissions and pendingPermissions carry state from each request to its
 * result.
 */
package com.welrilio.sdk.permission;

import android.Manifest.permission;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;

import com.welrilio.sdk.utils.ConfigUtils;
import com.welrilio.sdk.utils.DialogUtils;
import com.welrilio.sdk.utils.SpUtils;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;

public class PermissionHelper {

    private Activity activity;
    private PermissionListener listener;

    /**
     * Asked in the mandatory phase, which loops until all are granted.
     */
    private String[] requiredPermissions = new String[]{
            permission.WRITE_EXTERNAL_STORAGE,
            permission.READ_EXTERNAL_STORAGE,
            permission.READ_PHONE_STATE
    };

    /**
     * Asked in the follow-up phase after granted ones are filtered out. With the same entries as
     * requiredPermissions, that phase finds nothing left once the mandatory phase succeeds.
     */
    private String[] allPermissions = new String[]{
            permission.WRITE_EXTERNAL_STORAGE,
            permission.READ_EXTERNAL_STORAGE,
            permission.READ_PHONE_STATE
    };

    private PermissionHelper(Activity activity, PermissionListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public static PermissionHelper create(Activity activity, PermissionListener listener) {
        // Rejected early, because every completing path ends in listener.onComplete.
        if (listener == null) {
            throw new RuntimeException("PListener can't be null.");
        }
        return new PermissionHelper(activity, listener);
    }

    /**
     * Null until the mandatory branch of checkPermissions fills it. handleRequestResult and the
     * re-request buttons read it.
     */
    private LinkedList<String> missingPermissions;

    /**
     * Filter the  granted permissions
     */
    private void filterGrantedPermissions(Activity activity, LinkedList<String> permissions) {
        // Removes granted entries in place through the iterator, so the caller's list holds only
        // those still missing.
        if (permissions == null || permissions.isEmpty()) {
            return;
        }
        Iterator<String> it = permissions.iterator();
        while (it.hasNext()) {
            String permission = it.next();

            if (PackageManager.PERMISSION_GRANTED == ActivityCompat
                    .checkSelfPermission(activity, permission)) {
                it.remove();

            }
        }
    }

    private void requestPermissions(Activity activity, LinkedList<String> permissions, int requestCode) {
        String[] request = new String[permissions.size()];
        permissions.toArray(request);
        ActivityCompat.requestPermissions(activity, request, requestCode);
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void handleRequestResult(final Activity activity, String[] permissions, int[] grantResults) {

        // A single denied result means the mandatory set is not complete.
        boolean isAllPermissionsGranted = true;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                isAllPermissionsGranted = false;
                break;
            }
        }
        if (!isAllPermissionsGranted) {
            //检查是否被缺失的权限,已经被拒绝,并不再询问
            filterGrantedPermissions(activity, missingPermissions);
            boolean canAskAgain = true;
            // shouldShowRequestPermissionRationale is false once the user chose not to be asked
            // again, so one such permission sends the flow to settings.
            for (String permission : missingPermissions) {
                if (!activity.shouldShowRequestPermissionRationale(permission)) {
                    canAskAgain = false;
                    break;
                }
            }
            if (canAskAgain) {
                // The dialog cannot be cancelled, and its button requests again under the same
                // code, so the result returns to this method.
                new AlertDialog.Builder(activity).setCancelable(false).setTitle("温馨提示")
                        .setMessage("这些是游戏的基础权限，拒绝将无法游戏，请同意后继续")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                requestPermissions(activity, missingPermissions,
                                        RequestCode.PERMISSION_GRANTED_REQUEST);
                            }
                        }).create().show();
            } else {
                // Both buttons finish the activity and neither calls the listener, so the flow
                // stops here.
                new AlertDialog.Builder(activity).setCancelable(false).setTitle("温馨提示")
                        .setMessage("缺少游戏所需的必要权限，去设置中打开权限")
                        .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                intent.setData(Uri.parse("package:" + activity.getPackageName()));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                activity.startActivity(intent);
                                activity.finish();
                            }
                        }).setNegativeButton("退出游戏", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                }).create().show();
            }
        } else {
            //全部接受
            requestNextPermissions();
        }
    }

    /**
     * 检查权限并接受回调
     */
    public void checkPermissions() {
        // Before API 23 permissions are granted at install time, so the flow completes at once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            listener.onComplete();
        } else {
            // permission_first_open is written only in the non-mandatory branch. With
            // welrilio_must_permission true, this check therefore runs on every launch.
            boolean isFirstOpen = SpUtils.getBoolean(activity, "P_F_PERMISSION", "permission_first_open", true);
            // The stored flag defaults to true when it was never written.
            if (!isFirstOpen) {
                listener.onComplete();
            } else {
                //如果是第一次进入
                boolean isMustPermission = ConfigUtils.getBoolean(activity, "welrilio_must_permission", true);
                if (!isMustPermission) {
                    // The flag is written before asking, so a later launch goes straight to
                    // onComplete even if this request was denied.
                    SpUtils.put(activity, "P_F_PERMISSION", "permission_first_open", false);
                    requestNextPermissions();
                } else {
                    // A fresh list is built from the array each time, so filtering never changes
                    // requiredPermissions.
                    missingPermissions = new LinkedList<>(Arrays.asList(requiredPermissions));
                    filterGrantedPermissions(activity, missingPermissions);
                    if (missingPermissions.isEmpty()) {
                        requestNextPermissions();

                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        StringBuilder message = new StringBuilder();
                        message.append("为了您能正常使用，需要以下权限：\n\n");
                        message.append("1.文件存储：(内容缓存和文件管理等服务)\n\n");
                        message.append("2.电话状态：(适配设备和账号安全)");

                        builder.setCancelable(false).setTitle("温馨提示").setMessage(message.toString())
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        requestPermissions(activity, missingPermissions,
                                                RequestCode.PERMISSION_GRANTED_REQUEST);
                                    }
                                });
                        AlertDialog dialog = builder.create();
                        DialogUtils.beforeShow(dialog);
                        dialog.show();
                    }
                }
            }
        }
    }

    /**
     * 当前权限回调,并请求其他权限,特殊照顾
     */
    private void requestNextPermissions() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            listener.onComplete();
            return;
        }
        // Same pattern as the mandatory phase: copy, filter, and complete at once if nothing is
        // missing.
        pendingPermissions = new LinkedList<>(Arrays.asList(allPermissions));
        filterGrantedPermissions(activity, pendingPermissions);
        if (pendingPermissions.isEmpty()) {
            listener.onComplete();
        } else {
            requestPermissions(activity, pendingPermissions, RequestCode.PERMISSION_SUBSEQUENT_REQUEST);
        }
    }

    private LinkedList<String> pendingPermissions;

    /**
     * The follow-up phase completes regardless of grantResults.
     */
    private void onOtherRequestResult(Activity activity, String[] permissions, int[] grantResults) {
        listener.onComplete();
    }

    private static final class RequestCode {

        private static final int PERMISSION_GRANTED_REQUEST = 1137;

        private static final int PERMISSION_SUBSEQUENT_REQUEST = 1138;
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions,
                                           int[] grantResults) {
        // An empty result array, as Android delivers for an interrupted request, is ignored, so no
        // dialog or callback follows.
        if (grantResults.length < 1) {
            return;
        }
        // Other request codes fall through untouched, so the host may forward every permission
        // result here.
        if (RequestCode.PERMISSION_GRANTED_REQUEST == requestCode) {
            handleRequestResult(activity, permissions, grantResults);
        } else if (RequestCode.PERMISSION_SUBSEQUENT_REQUEST == requestCode) {
            onOtherRequestResult(activity, permissions, grantResults);
        }
    }

    public interface PermissionListener {
        void onComplete();
    }
}
