/*
 * Checks that usage events reach the event monitor in batches and that each one arrives only once.
 * The test taps a live match on the home screen, opens the privacy-policy web view, backs out of
 * both screens and destroys them. It then reads the stored events back for the logged-in user and
 * compares their names and fields.
 */
package cricket.swag.live.line;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import androidx.recyclerview.widget.RecyclerView;

import cricket.swag.live.line.activities.HomeActivity;
import cricket.swag.live.line.activities.WebViewActivity;
import cricket.swag.live.line.utility.ActivityLoader;
import cricket.swag.live.line.utility.PreferenceStorage;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class UsageEventsTest extends AppTestBase {

    /** The events the stand-in's event monitor holds for this user (its read-back hook). */
    static JSONArray storedEvents(String userId) {
        // Reads the monitor's stored events for one user as a JSON array.
        try (InputStream in = new URL("https://event-monitor.example/monitor/?user_id=" + userId).openStream()) {
            return new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            // Any read or parse failure fails the calling test.
            throw new AssertionError(e);
        }
    }

    @Test
    public void usageEventsGoInBatchesAndEachOnce() throws Exception {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, AppStartTest.launcher(app)).setup();
        HomeActivity home = HomeTabTest.homeWithMatches(controller);
        String userId = new PreferenceStorage(app).getUserId();
        HomeTabTest.nextClick();
        // Tapping the first match row should log "Home~30101~LiveMatches".
        HomeTabTest.row((RecyclerView) home.findViewById(R.id.rvHomeMatches), 0).performClick();
        ActivityLoader.Companion.loadWebViewActivity(home);
        // Builds the web view from the intent the home screen just started, so it loads the URL
        // the app chose.
        ActivityController<WebViewActivity> web = Robolectric.buildActivity(WebViewActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        web.get().onBackPressed();
        web.pause().stop().destroy();
        home.onBackPressed();
        controller.pause().stop().destroy();
        // Waits until at least four events arrive, then lets more time pass so a late duplicate
        // would also be stored.
        waitUntil("both batches", () -> storedEvents(userId).length() >= 4);
        settle(1000);

        JSONArray events = storedEvents(userId);
        Map<String, JSONObject> byName = new HashMap<>();
        // Keyed by name, so duplicates collapse here; the exact count of four then catches any
        // repeat.
        for (int i = 0; i < events.length(); i++) byName.put(events.getJSONObject(i).getString("event_name"), events.getJSONObject(i));
        assertEquals(4, events.length());
        assertEquals(new HashSet<>(Arrays.asList("Home~30101~LiveMatches", "Webview~HardBack~Menu", "Home~HardBack~Menu",
                "Webview~LoadUrl~https://app.scores.example/privacy-policy.html")), byName.keySet());
        JSONObject match = byName.get("Home~30101~LiveMatches");
        assertEquals("CRICKET_SWAG_APP", match.getString("client_id"));
        assertEquals(Integer.parseInt(userId), match.getInt("user_id"));
        assertEquals("Home", match.getJSONObject("properties").getString("screen_name"));
        assertEquals("30101", match.getJSONObject("properties").getString("cat_name"));
        assertEquals("LiveMatches", match.getJSONObject("properties").getString("value"));
    }
}
