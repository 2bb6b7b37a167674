/*
 * Robolectric tests of PermissionActivity, the gate before the game. With both storage permissions
 * granted, it starts TerransForce during setup. Otherwise it shows the Sdk privacy prompt,
 * requests the missing permissions after the user agrees, and enters the game once they are
 * granted, showing a closing dialog for each denial. Refusing the prompt finishes the gate, and
 * Back is ignored. A separate path checks and requests the overlay permission and enters the game
 * one second after the settings screen returns.
 */
package org.cocos2dx.TerransForce;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class PermissionActivityTest {
    private static final String WRITE = "android.permission.WRITE_EXTERNAL_STORAGE";
    private static final String READ = "android.permission.READ_EXTERNAL_STORAGE";
    private static final int GRANTED = PackageManager.PERMISSION_GRANTED;
    private static final int DENIED = PackageManager.PERMISSION_DENIED;

    private final Application app = RuntimeEnvironment.getApplication();

    private PermissionActivity start(String... granted) {
        // Permissions are granted before the activity is built because the gate checks them while
        // it is being set up.
        shadowOf(app).grantPermissions(granted);
        return Robolectric.buildActivity(PermissionActivity.class).setup().get();
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // The button listeners may post work to the main looper, so it is drained before the test
        // inspects the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether the gate has started TerransForce since the last call; other starts are passed over. */
    private static boolean startedGame(PermissionActivity gate) {
        // Each call takes one intent off the started-activity queue, so the loop both searches and
        // empties it, and a later call sees only starts made after this one.
        for (Intent next; (next = shadowOf(gate).getNextStartedActivity()) != null; ) {
            // Implicit intents, which carry an action but no component, are skipped rather than
            // dereferenced.
            if (TerransForce.class.getName().equals(next.getComponent() == null ? null : next.getComponent().getClassName())) {
                return true;
            }
        }
        return false;
    }

    private static void assertStartedGame(PermissionActivity gate) {
        assertTrue(startedGame(gate));
        assertTrue(gate.isFinishing());
    }

    @Test
    public void bothGrantedGoesStraightToGame() {
        PermissionActivity gate = start(WRITE, READ);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertStartedGame(gate);
    }

    @Test
    public void agreedPrivacyRequestsMissingPermissionsAndGrantEntersGame() {
        PermissionActivity gate = start();
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.PermissionsRequest request = shadowOf(gate).getLastRequestedPermission();
        // The gate must use request code 9527, and the result callback below is sent with the same
        // code.
        assertEquals(9527, request.requestCode);
        String[] asked = request.requestedPermissions.clone();
        // Sorted because the test does not fix the order in which the gate lists the two
        // permissions.
        Arrays.sort(asked);
        assertArrayEquals(new String[]{READ, WRITE}, asked);
        assertFalse(startedGame(gate));

        gate.onRequestPermissionsResult(9527, new String[]{WRITE, READ}, new int[]{GRANTED, GRANTED});
        assertStartedGame(gate);
    }

    @Test
    public void onlyMissingReadIsRequestedAndItsGrantEntersGame() {
        PermissionActivity gate = start(WRITE);
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        // WRITE is already granted, so only READ is asked for.
        assertArrayEquals(new String[]{READ}, shadowOf(gate).getLastRequestedPermission().requestedPermissions);

        gate.onRequestPermissionsResult(9527, new String[]{READ}, new int[]{GRANTED});
        assertStartedGame(gate);
    }

    @Test
    public void deniedPermissionShowsCloseGameDialogThatFinishes() {
        PermissionActivity gate = start();
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        // This is set after the request and before the result, so only the denial handling sees
        // WRITE as explainable.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, true);

        // READ is denied with "don't ask again" (no rationale), WRITE while it can still be explained.
        gate.onRequestPermissionsResult(9527, new String[]{READ, WRITE}, new int[]{DENIED, DENIED});
        assertFalse(startedGame(gate));
        // Each denial shows its own dialog, so the second-to-last and the latest shown dialogs are
        // checked.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        assertEquals("需要缓存读取权限，不开启将无法正常进行游戏！", shadowOf((AlertDialog) shown.get(shown.size() - 2)).getMessage().toString());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("需要缓存写入权限，不开启将无法正常进行游戏！", shadowOf(dialog).getMessage().toString());
        assertEquals("关闭游戏", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // Showing the closing dialog does not finish the gate; only its positive button does.
        assertFalse(gate.isFinishing());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(gate.isFinishing());
    }

    @Test
    public void refusedPrivacyFinishesTaskAndBackIsIgnored() {
        PermissionActivity gate = start();
        gate.onBackPressed();
        // Back while the prompt is showing leaves the gate open, so the user must choose.
        assertFalse(gate.isFinishing());
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        // Refusing the prompt never reaches the permission request.
        assertNull(shadowOf(gate).getLastRequestedPermission());
        assertTrue(gate.isFinishing());
    }

    @Test
    public void overlayPermissionFollowsAppOpOrSetting() {
        PermissionActivity gate = start();
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        // MODE_ERRORED makes the app-op check fail, so the result then depends on the overlay
        // setting.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        ShadowSettings.setCanDrawOverlays(false);
        // Across the three cases, op denied with the setting off gives false, op denied with the
        // setting on gives true, and op allowed with the setting off gives true, so either source
        // is enough.
        assertFalse(gate.checkFloatPermission(app));
        ShadowSettings.setCanDrawOverlays(true);
        assertTrue(gate.checkFloatPermission(app));
        ShadowSettings.setCanDrawOverlays(false);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        assertTrue(gate.checkFloatPermission(app));
    }

    @Test
    public void overlaySettingsReturnEntersGameAfterOneSecond() {
        PermissionActivity gate = start();
        gate.requestFloatPermission(gate, 1002);
        ShadowActivity.IntentForResult sent = shadowOf(gate).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, sent.intent.getAction());
        // The settings screen is opened for this app's own package, passed as a package: URI.
        assertEquals(Uri.parse("package:com.mrzjzxwlc.xdyx"), sent.intent.getData());
        assertEquals(1002, sent.requestCode);

        // The game is still entered after result code 0, the value of RESULT_CANCELED.
        shadowOf(gate).receiveResult(sent.intent, 0, new Intent());
        shadowOf(Looper.getMainLooper()).idleFor(999, TimeUnit.MILLISECONDS);
        assertFalse(startedGame(gate));
        // 999 + 1 ms reaches exactly one second after the result, which is when the delayed start
        // runs.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.MILLISECONDS);
        assertStartedGame(gate);
    }
}
