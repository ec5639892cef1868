/*
 * Feeds data messages straight into the messaging service's onMessageReceived and reads the result
 * back from the notification manager under id 101. The channel is created in setup, and all four
 * shown tests clear or replace that notification between messages. The tests cover how title,
 * body, link and image fill a notification, how stored kind choices filter alerts, how a repeated
 * nid is dropped, and how a new token is stored and reported.
 */
package cricket.swag.live.line;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import cricket.swag.live.line.activities.HomeActivity;
import cricket.swag.live.line.listener.FirebaseNotificationService;
import cricket.swag.live.line.utility.PreferenceStorage;

import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

public class PushMessageTest extends AppTestBase {
    /**
     * A fresh service for each test, created after the channel exists.
     */
    private FirebaseNotificationService service;
    private NotificationManager manager;

    @Before
    public void createService() {
        manager = app.getSystemService(NotificationManager.class);
        // HomeActivity's channel, which it makes at start.
        manager.createNotificationChannel(new NotificationChannel(app.getString(R.string.app_name),
                app.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        service = Robolectric.buildService(FirebaseNotificationService.class).create().get();
    }

    @Test
    public void dataMessageShowsNotificationThatOpensTheAppOrTheLink() {
        // With no url, tapping the notification opens the home activity.
        receive("nid", "n1", "title", "India won", "body", "By 5 wickets");
        Notification shown = shadowOf(manager).getNotification(101);
        assertEquals("India won", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("By 5 wickets", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(HomeActivity.class.getName(),
                shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());

        // Adding url and img turns the tap into a view intent on that url and adds a big picture.
        receive("nid", "n2", "title", "Team news", "url", "https://app.scores.example/news",
                "img", "https://assets.scores.example/assets/62.png");
        shown = shadowOf(manager).getNotification(101);
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Uri.parse("https://app.scores.example/news"), open.getData());
        assertNotNull(shown.extras.get(Notification.EXTRA_PICTURE));

        manager.cancelAll();
        // A message without a nid shows nothing.
        receive("title", "No id");
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
    }

    @Test
    public void alertsFollowTheChosenKindsAndARepeatedIdIsDropped() {
        PreferenceStorage pref = new PreferenceStorage(app);
        // The map is edited in place and then saved. Before it is saved, the boundary alert is not
        // shown.
        HashMap<String, Boolean> kinds = pref.getNotificationPref();

        assertShown(false, "nid", "b1", "event_type", "1", "title", "Four");
        kinds.put(app.getString(R.string.boundaries), true);
        kinds.put(app.getString(R.string.five_over), true);
        kinds.put(app.getString(R.string.thirty_min), true);
        pref.saveNotificationPref(kinds);
        // Once boundaries are chosen the alert shows, and sending the same nid b1 again is dropped
        // although the kind is still on.
        assertShown(true, "nid", "b1", "event_type", "1", "title", "Four");
        assertShown(false, "nid", "b1", "event_type", "1", "title", "Four");

        // Type 2 with five over chosen: over 7 is not shown, and over 10 is.
        assertShown(false, "nid", "o7", "event_type", "2", "overs", "7", "title", "Over 7");
        assertShown(true, "nid", "o10", "event_type", "2", "overs", "10", "title", "Over 10");

        // Type 3 with thirty minutes chosen: the first shows, and the one sent right after does
        // not, even with a different nid.
        assertShown(true, "nid", "t1", "event_type", "3", "title", "Score now");
        assertShown(false, "nid", "t2", "event_type", "3", "title", "Score later");
    }

    @Test
    public void newTokenIsStoredAndSentForTheDevice() {
        LoginSteps.launchHome(app);
        // The new token must be stored locally, and the service must log that the server stored
        // it.
        service.onNewToken("token-" + deviceId);
        assertEquals("token-" + deviceId, new PreferenceStorage(app).getFirebaseNotiToken());
        waitUntil("the server's answer", () -> ShadowLog.getLogsForTag(service.getTAG()).stream()
                .anyMatch(log -> "token stored".equals(log.msg)));
    }

    /**
     * Builds the payload from alternating key and value arguments. An odd count throws
     * ArrayIndexOutOfBoundsException when reading the last key's value.
     */
    private void receive(String... pairs) {
        Bundle data = new Bundle();
        for (int i = 0; i < pairs.length; i += 2) {
            data.putString(pairs[i], pairs[i + 1]);
        }
        service.onMessageReceived(new RemoteMessage(data));
    }

    private void assertShown(boolean expected, String... pairs) {
        // Cancelling first keeps a notification left from an earlier call from passing the check.
        manager.cancelAll();
        receive(pairs);
        Notification shown = shadowOf(manager).getNotification(101);
        if (expected) {
            // The title must equal the last argument, so callers put the title last.
            assertEquals(pairs[pairs.length - 1], shown.extras.getString(Notification.EXTRA_TITLE));
        } else {
            assertNull(shown);
        }
    }
}
