/*
 * Robolectric tests of the launch chain. The launcher intent must open TipsActivity, which, after
 * a click or Back, waits 100 ms on the main looper, then starts SplashActivity and finishes.
 * SplashActivity then hands straight over to PermissionActivity. The helpers start the tips screen
 * from the real launcher intent and check the timing on the paused main looper, so each test only
 * supplies the user action.
 */
package org.cocos2dx.TerransForce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.ViewGroup;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class LaunchFlowTest {

    /** Starts the screen that the launcher's intent for this package names. */
    private TipsActivity launch() {
        Context context = RuntimeEnvironment.getApplication();
        // Resolving through the package manager checks the manifest's launcher entry, so changing
        // the launcher activity fails the assertion below.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(TipsActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(TipsActivity.class, intent).setup().get();
    }

    /** SplashActivity starts only once 100 ms have passed, and the tips screen finishes. */
    private void assertMovesOnAfterDelay(TipsActivity tips) {
        ShadowActivity shadow = shadowOf(tips);
        // Runs tasks that are already due, so anything the action posts with no delay runs before
        // the clock advances.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idleFor(99, TimeUnit.MILLISECONDS);
        assertNull(shadow.getNextStartedActivity());
        // 99 + 1 ms puts the clock at exactly 100 ms after the action. getNextStartedActivity
        // removes the intent it returns, so the earlier null check cannot hide this start.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.MILLISECONDS);
        assertEquals(SplashActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertTrue(tips.isFinishing());
    }

    @Test
    public void tipsScreenClickMovesOnToSplash() {
        TipsActivity tips = launch();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, tips.getRequestedOrientation());
        ViewGroup content = tips.findViewById(android.R.id.content);
        content.getChildAt(0).performClick();
        assertMovesOnAfterDelay(tips);
    }

    @Test
    public void tipsScreenBackMovesOnToSplash() {
        TipsActivity tips = launch();
        tips.onBackPressed();
        assertMovesOnAfterDelay(tips);
    }

    @Test
    public void splashMovesOnToPermissionGate() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(PermissionActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
