/*
 * Robolectric tests of local notification timers. CCPushHelper.setLocalTimer, cancelLocalTimer and
 * cancelAllLocalTimer post and remove notifications once TerransForce has initialised the helper.
 * TFNotifitionService posts the message carried in its start intent and hands out queued messages
 * when their mark is due. CCPushHelper.mCocos2dxActivity and TFNotifitionService.mMessageList are
 * static and outlive a test, so setUp empties the queue and the pre-init test clears the activity
 * field itself. The expected return values are 0 for success and -1 for failure.
 */
package org.cocos2dx.TerransForce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.mrzjzxwlc.xdyx.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    /**
     * The service reads its TFNotificationMessage from the start intent under this key, so the two
     * must match.
     */
    private static final String EXTRA = "org.cocos2dx.TerransForce.TerransForce.message";

    private final Context context = RuntimeEnvironment.getApplication();
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        notifications = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
        TFNotifitionService.mMessageList.clear();
    }

    private static String opens(PendingIntent intent) {
        return shadowOf(intent).getSavedIntent().getComponent().getClassName();
    }

    private static Intent messageIntent(String text) {
        // The mark is 0 because these tests check only the posted text.
        return new Intent().putExtra(EXTRA, new TFNotificationMessage(text, 0));
    }

    @Test
    public void localTimersPostAndCancelThroughTheGameActivity() {
        Robolectric.buildActivity(TerransForce.class).setup();

        assertEquals(0, CCPushHelper.setLocalTimer("1700000000000", "hello"));
        // Setting the same text twice leaves one notification, because its id is the text's
        // hashCode, as the lookup below shows.
        assertEquals(0, CCPushHelper.setLocalTimer("1700000000000", "hello"));
        assertEquals(1, notifications.size());
        Notification n = notifications.getNotification("hello".hashCode());
        assertEquals("hello", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("hello", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(1700000000000L, n.when);
        assertEquals(TerransForce.class.getName(), opens(n.contentIntent));

        // The first argument differs from the time used to set the timer, yet the notification is
        // removed, so cancellation is expected to match on the text.
        assertEquals(0, CCPushHelper.cancelLocalTimer("any", "hello"));
        assertEquals(0, notifications.size());

        // A time that does not parse as a number is rejected with -1 and posts nothing.
        assertEquals(-1, CCPushHelper.setLocalTimer("tomorrow", "bad key"));
        assertEquals(0, notifications.size());

        CCPushHelper.setLocalTimer("1", "a");
        Robolectric.buildService(TFNotifitionService.class, messageIntent("b")).create().startCommand(0, 1);
        // This is one timer notification plus one service notification, and cancelAllLocalTimer
        // must remove both.
        assertEquals(2, notifications.size());
        assertEquals(0, CCPushHelper.cancelAllLocalTimer());
        assertEquals(0, notifications.size());
    }

    @Test
    public void localTimersFailBeforeInit() {
        CCPushHelper.mCocos2dxActivity = null;
        assertEquals(-1, CCPushHelper.setLocalTimer("1", "text"));
        assertEquals(-1, CCPushHelper.cancelLocalTimer("1", "text"));
        assertEquals(-1, CCPushHelper.cancelAllLocalTimer());
        assertEquals(0, notifications.size());
    }

    @Test
    public void serviceStartPostsItsMessageOpeningTheGame() {
        ServiceController<TFNotifitionService> controller = Robolectric.buildService(TFNotifitionService.class).create();
        // Called directly so that a null intent reaches the service, which must then post nothing.
        controller.get().onStartCommand(null, 0, 1);
        assertEquals(0, notifications.size());

        controller.withIntent(messageIntent("first")).startCommand(0, 2);
        controller.withIntent(messageIntent("second")).startCommand(0, 3);
        // Both starts post under the fixed id R.string.app_name, so the second replaces the first
        // and its text is what remains.
        assertEquals(1, notifications.size());
        Notification n = notifications.getNotification(R.string.app_name);
        assertEquals("second", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(TerransForce.class.getName(), opens(n.contentIntent));
    }

    @Test
    public void queueHeadIsTakenOnlyOnceDue() {
        TFNotifitionService service = Robolectric.buildService(TFNotifitionService.class).create().get();
        long now = System.currentTimeMillis();
        TFNotifitionService.mMessageList.add(new TFNotificationMessage("due", now - 1000));
        // 3600000 ms is one hour ahead, so only the first entry is due.
        TFNotifitionService.mMessageList.add(new TFNotificationMessage("later", now + 3600000));

        assertTrue(service.checkPushStatue());
        assertEquals("due", service.mmessage);
        assertEquals(1, TFNotifitionService.mMessageList.size());
        // The first call removed the due entry. The new head is not yet due, so this call returns
        // false and leaves it queued.
        assertFalse(service.checkPushStatue());
        assertEquals(1, TFNotifitionService.mMessageList.size());
    }
}
