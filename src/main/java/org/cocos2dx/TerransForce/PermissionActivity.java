/*
 * Controls entry into the TerransForce activity based on storage permissions. Each onStart checks
 * read and write external storage and goes straight on if both are granted. Otherwise the SDK's
 * privacy prompt runs first: success leads to checkPhonePermission, which requests only the
 * missing permissions, and failure closes the task's activities. The result callback shows a
 * blocking dialog for each denial and proceeds, once every requested permission is granted,
 * through onNormalPermissionFinish and checkSpicialPermission into enterNextScene. The
 * overlay-permission helpers return to checkSpicialPermission after the settings screen closes.
 */
package org.cocos2dx.TerransForce;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;

import com.quicksdk.BaseCallBack;
import com.quicksdk.Sdk;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PermissionActivity extends Activity {
    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult ignores results that
     * carry any other code.
     */
    private final int EVENT_CODE = 9527;
    /**
     * Request code for the overlay settings screen, matched in onActivityResult to run
     * checkSpicialPermission again.
     */
    private final int FloatRequestCode = 1002;
    private final String VALUE_DIALOG_TITLE = "提示";
    private final String VALUE_DIALOG_MESSAGE = "关闭游戏";

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs again whenever the activity comes back from being stopped, so the whole
        // check, including the privacy prompt, can repeat.
        tryCheckPermission();
    }

    private void tryCheckPermission() {
        // These two names are tested directly rather than through requirePermissions, so a
        // permission added to the map would be requested later but would not affect this first
        // shortcut.
        boolean bStorageWrite = (ActivityCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED);
        boolean bStorageRead = (ActivityCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED);
        if (bStorageWrite && bStorageRead ) {
            enterNextScene();
        } else {
            Sdk.getInstance().showPrivace(this, new BaseCallBack() {
                @Override
                public void onSuccess(Object... objects) {
                    checkPhonePermission(PermissionActivity.this);
                }

                @Override
                public void onFailed(Object... objects) {
                    // finishAffinity closes this activity and the ones below it in the same task.
                    PermissionActivity.this.finishAffinity();
                }
            });
        }
    }

    private void enterNextScene()
    {
        // finish after startActivity takes this screen off the back stack, so pressing back in
        // TerransForce does not return here.
        Intent intent = new Intent(this, TerransForce.class);
        startActivity(intent);
        finish();
    }


    /**
     * Keys are the permissions requested at runtime; values are the messages shown when one is
     * denied. An entry added here is covered by both the request and the result handling.
     */
    HashMap<String, String> requirePermissions = new HashMap<String, String>() {{
        put("android.permission.WRITE_EXTERNAL_STORAGE", "需要缓存写入权限，不开启将无法正常进行游戏！");
        put("android.permission.READ_EXTERNAL_STORAGE", "需要缓存读取权限，不开启将无法正常进行游戏！");
    }};

    /**
     * mContext must be an Activity, because it is cast for requestPermissions. Granted entries are
     * counted and missing ones collected, so exactly one branch below runs. With both granted, num
     * is 2 and the game starts; with only READ missing, the request asks for READ alone.
     */
    public void checkPhonePermission(final Context mContext) {
        int totCount = requirePermissions.size();
        int num = 0;
        List<String> permissionsList = new ArrayList<String>();

        String key;
        Iterator<Map.Entry<String, String>> iter = requirePermissions.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, String> entry = iter.next();
            key = entry.getKey();
            boolean isMissing = ActivityCompat.checkSelfPermission(mContext, key) != PackageManager.PERMISSION_GRANTED;
            if (isMissing) {
                permissionsList.add(key);
            } else {
                num++;
            }
        }

        if (num >= totCount) {
            onNormalPermissionFinish();
        }
        if (permissionsList.size() > 0) {
            String[] mPermissionList = new String[permissionsList.size()];
            mPermissionList = permissionsList.toArray(mPermissionList);
            ActivityCompat.requestPermissions((Activity) mContext, mPermissionList, EVENT_CODE);
        }
    }

    //处理权限请求结果
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Capped by permissions.length so that a request for only the missing subset can still
        // reach the count. For example, if only READ was requested, one grant gives num 1 >=
        // totCount 1. An empty result means the request was interrupted, and does not proceed.
        int totCount = Math.min(permissions.length, requirePermissions.size());
        int num = 0;
        if (requestCode == EVENT_CODE)
        {
            for (int i = 0; i < permissions.length; i++) {
                // Results for permissions outside the map are skipped without a dialog and never
                // add to num.
                if (!requirePermissions.containsKey(permissions[i]))
                    continue;
                // Every denial shows the dialog, also one marked "don't ask again", after which the
                // system asks nothing more and the dialog is the only way out of this screen.
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    showMissingPermissionDialog(PermissionActivity.this, requirePermissions.get(permissions[i]));
                    continue;
                }
                num++;
            }

            if (permissions.length > 0 && num >= totCount)
            {
                onNormalPermissionFinish();
            }

        }
    }

    //显示提示信息
    private void showMissingPermissionDialog(Context mContext, String msg) {

        // Each denial builds its own dialog, so denying both permissions stacks two of them. The
        // single button finishes this activity without starting the game. setCancelable(false),
        // applied after show, stops back presses and outside taps from dismissing it.
        AlertDialog.Builder b = new AlertDialog.Builder(mContext).setMessage(msg)
                .setTitle(VALUE_DIALOG_TITLE)
                .setPositiveButton("关闭游戏", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });

        AlertDialog dialog = b.create();
        dialog.show();
        dialog.setCancelable(false);
    }

    private void onNormalPermissionFinish()
    {
        checkSpicialPermission();
    }

    private void checkSpicialPermission()
    {
        // Enters the game directly. The overlay check and its dialog are not called from here, so
        // coming back from the overlay settings also leads straight into the game.
        enterNextScene();
    }

    private void showFloatPermissionDialog(Context mContext) {

        PackageManager pm = getPackageManager();
        String appName = getApplicationInfo().loadLabel(pm).toString();
        // The message includes the app label read from the package manager. The positive button
        // opens overlay settings through requestFloatPermission; the negative one finishes this
        // activity.
        AlertDialog.Builder b = new AlertDialog.Builder(mContext).setMessage("《" + appName + "》需要开启悬浮窗权限，否则无法正常游戏")
                .setTitle(VALUE_DIALOG_TITLE)
                .setPositiveButton("前往授权", new DialogInterface.OnClickListener() {
                    @RequiresApi(api = Build.VERSION_CODES.M)
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        requestFloatPermission(PermissionActivity.this, FloatRequestCode);
                    }
                })
                .setNegativeButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });

        AlertDialog dialog = b.create();
        dialog.show();
        dialog.setCancelable(false);
    }

    /**
     * The answer depends on the API level. Below KITKAT it is always true; from KITKAT to below M
     * it comes through reflection on AppOpsManager; from M to below O it is
     * Settings.canDrawOverlays; from O up it is true if canDrawOverlays is true or the app-op mode
     * is MODE_ALLOWED.
     */
    public boolean checkFloatPermission(Context context)
    {
        //最低版本
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
            return true;

        //6.0以下
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
        {
            try
            {
                Class<?> cls = Class.forName("android.content.Context");
                Field appOpsServiceField = cls.getDeclaredField("APP_OPS_SERVICE");
                appOpsServiceField.setAccessible(true);

                // Both the service name and checkOp are reached by reflection, so any missing
                // field or method ends in the catch and gives false instead of crashing.
                Object obj = appOpsServiceField.get(cls);
                if (!(obj instanceof String)) {
                    return false;
                }

                String appOpsService = (String) obj;
                obj = cls.getMethod("getSystemService", String.class).invoke(context, appOpsService);
                cls = Class.forName("android.app.AppOpsManager");
                Field modeAllowedField = cls.getDeclaredField("MODE_ALLOWED");
                modeAllowedField.setAccessible(true);
                Method checkOp = cls.getMethod("checkOp", Integer.TYPE, Integer.TYPE, String.class);
                // The op result is compared with MODE_ALLOWED read from the class, so any other
                // mode counts as not permitted.
                int result = (Integer) checkOp.invoke(obj, 24, Binder.getCallingUid(), context.getPackageName());
                return result == modeAllowedField.getInt(cls);
            } catch (Exception e) {
                return false;
            }
        }

        //6.0以上
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {  //8.0以上
            AppOpsManager appOpsMgr = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            // A missing AppOpsManager gives false even when canDrawOverlays would be true.
            if (appOpsMgr == null)
                return false;
            int mode = appOpsMgr.checkOpNoThrow("android:system_alert_window", android.os.Process.myUid(), context.getPackageName());
            return Settings.canDrawOverlays(context) || mode == AppOpsManager.MODE_ALLOWED;
        }else {

            return Settings.canDrawOverlays(context);
        }
    }

    //开启设置权限
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void requestFloatPermission(Activity context, int requestCodeID)
    {
        // Opens the system overlay settings page for this package. The user's choice comes back
        // through onActivityResult under requestCodeID, not as the result code.
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        context.startActivityForResult(intent, requestCodeID);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FloatRequestCode) {

            // Waits 1000 ms on this thread's looper, then runs checkSpicialPermission again.
            // resultCode is not checked, so the next step runs whether or not anything was
            // granted.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkSpicialPermission();
                }
            }, 1000);

        }
    }

    /**
     * Left empty, so back does nothing here. The screen closes only by entering the game, through
     * a dialog button, or after a failed privacy prompt.
     */
    @Override
    public void onBackPressed() {

    }
}
