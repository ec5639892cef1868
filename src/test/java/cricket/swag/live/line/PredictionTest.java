/*
 * Checks the prediction leaderboard screen against rows seeded through a backend hook. Each test
 * logs in, seeds one row for a match with predict, and picks a match in the spinner with select.
 * It then reads the user's rank, points, wins and attempts, tries a redeem and checks the share
 * text. select waits for all three matches and lets pending app calls finish before and after
 * changing the selection, so each check sees the reply for the chosen match. The second test also
 * covers matches with no row, a refused redeem and an empty match list.
 */
package cricket.swag.live.line;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import cricket.swag.live.line.activities.PredictionActivity;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PredictionTest extends AppTestBase {
    /**
     * Spinner labels exactly as listed. select matches them with equals.
     */
    private static final String MI_CSK = "Mumbai Indians vs Chennai Super Kings";
    private static final String IND_AUS = "India vs Australia, 3rd ODI";
    private static final String RCB_KKR = "Royal Challengers Bengaluru vs Kolkata Knight Riders";

    @Test
    public void myPredictionsFromTheDrawerRedeemAndShare() throws Exception {
        // One fixed account on every run: the backend hands out each match's few coupons once per
        // user and gives the same one again, so the test can run any number of times.
        List<String> user = logIn("7000017017", "");
        // Seeds six attempts, four wins and 300 points for match 30101, using the first item of
        // the login result as the user id.
        predict("30101", user.get(0), 6, 4, 300);
        PredictionActivity screen = openFromDrawer(1, PredictionActivity.class);
        select(screen, MI_CSK);
        // Waits on the rank text, then reads the other fields, which come straight from the seeded
        // values.
        waitUntil("my row", () -> text(screen, R.id.tvUserRank).equals("Rank : 3"));
        assertEquals("300", text(screen, R.id.tvSwagPoints));
        assertEquals("4", text(screen, R.id.tvUserWins));
        assertEquals("6", text(screen, R.id.tvUserAttempts));
        assertEquals("Redeem 300 points", text(screen, R.id.tvRedeemPoints));

        screen.findViewById(R.id.tvRedeemPoints).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rlFirstPlace).getVisibility());
        waitUntil("the coupon", () -> text(screen, R.id.tvRedeem).length() > 0);
        assertTrue(text(screen, R.id.tvPoints).startsWith("Congratulations"));
        // Any of the three coupon codes is accepted, and on failure the message shows the code
        // that was given.
        assertTrue(text(screen, R.id.tvRedeem), Arrays.asList("AMAZON-50-KX7Q", "AMAZON-50-M2PD", "AMAZON-50-Z8RW").contains(text(screen, R.id.tvRedeem)));
        screen.findViewById(R.id.closeDialogButton).performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.rlFirstPlace).getVisibility());

        screen.findViewById(R.id.rlShare).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        // The chooser wraps the real share intent in EXTRA_INTENT. Its text must carry the
        // referrer taken from the fourth item of the login result.
        String shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(shared, shared.contains("referrer=" + user.get(3)));
    }

    @Test
    public void ownRowOrEmptyStatePerMatchAndARefusedRedeem() throws Exception {
        // The phone is 8 followed by the first eight hex digits of the device id read as a number,
        // modulo 1,000,000,000. For example, 0000000a gives 10 and the phone 810. Each device id
        // thus gets its own account.
        List<String> user = logIn("8" + Long.parseLong(deviceId.substring(0, 8), 16) % 1000000000L, "");
        // Zero points gives a row whose redeem is refused.
        predict("30101", user.get(0), 2, 0, 0);
        PredictionActivity screen = Robolectric.buildActivity(PredictionActivity.class).setup().get();
        select(screen, MI_CSK);
        waitUntil("my row", () -> text(screen, R.id.tvRedeemPoints).equals("Redeem 0 points"));
        assertEquals(View.GONE, screen.findViewById(R.id.rlEmpty).getVisibility());
        screen.findViewById(R.id.tvRedeemPoints).performClick();
        waitUntil("the refusal", () -> text(screen, R.id.tvPoints).length() > 0);
        assertEquals("no prediction points for this match", text(screen, R.id.tvPoints));
        // A refused redeem leaves the coupon text empty.
        assertEquals("", text(screen, R.id.tvRedeem));

        // This user has no row for either other match, so the empty state shows and the points are
        // hidden. Switching back must hide the empty state again each time.
        for (String match : new String[] {IND_AUS, RCB_KKR}) {
            select(screen, match);
            waitUntil("the empty state of " + match, () -> screen.findViewById(R.id.rlEmpty).getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, screen.findViewById(R.id.tvSwagPoints).getVisibility());
            select(screen, MI_CSK);
            waitUntil("my row again", () -> screen.findViewById(R.id.rlEmpty).getVisibility() == View.GONE);
        }

        serverAnswers("/apis/fetch/allMatches", "{\"status\":1,\"data\":{}}"); // no match open for predictions
        PredictionActivity none = Robolectric.buildActivity(PredictionActivity.class).setup().get();
        waitForAppCalls();
        // Even with no match to show, the progress bar must end up hidden.
        assertEquals(View.GONE, none.findViewById(R.id.progressBar).getVisibility());
    }

    /**
     * Waits for all three matches, then advances the looper 100 ms and lets app calls finish. It
     * selects the entry whose label equals match, then settles again so the request for the
     * selection has completed. If no label matches, the current selection stays.
     */
    private static void select(PredictionActivity screen, String match) {
        Spinner spinner = screen.findViewById(R.id.spinnerMatchName);
        waitUntil("the matches", () -> spinner.getCount() == 3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        waitForAppCalls();
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).equals(match)) spinner.setSelection(i);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        waitForAppCalls();
    }

    /** The backend's admin hook that adds a leaderboard row for a user. */
    private static void predict(String matchId, String userId, int attempts, int wins, int points) throws Exception {
        FormBody body = new FormBody.Builder().add("matchId", matchId).add("user_id", userId)
                .add("attempts", "" + attempts).add("wins", "" + wins).add("points", "" + points).build();
        // try-with-resources closes the response. A body without status 1 fails the test.
        try (Response response = new OkHttpClient().newCall(new Request.Builder()
                .url("https://app.scores.example/admin/prediction").post(body).build()).execute()) {
            assertTrue(response.body().string().contains("\"status\":1"));
        }
    }

    /**
     * Takes any Activity because the class builds more than one screen. The view must be a
     * TextView.
     */
    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
