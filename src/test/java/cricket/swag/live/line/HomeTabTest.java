/*
 * Robolectric tests for the home tab of HomeActivity. They cover the match cards, the trending
 * posts, score-socket pushes, the tiles that need a login, and share counting. The static helpers
 * build the activity and wait until the match list holds exactly four cards. They force a layout
 * large enough to read any row, and they move the main looper's clock forward between taps. The
 * other tests reuse these helpers. The tests also lean on AppStartTest and AppTestBase helpers
 * such as waitUntil, settle, waitForAppCalls and serverAnswers. Several asserts read
 * PreferenceStorage after an action, so within a test their order follows the order of the taps.
 */
package cricket.swag.live.line;

import static cricket.swag.live.line.AppStartTest.launcher;
import static cricket.swag.live.line.AppStartTest.shownFragment;
import static cricket.swag.live.line.AppStartTest.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import cricket.swag.live.line.activities.HomeActivity;
import cricket.swag.live.line.fragments.ChatParentFragment;
import cricket.swag.live.line.fragments.FixturesFragment;
import cricket.swag.live.line.fragments.LoginBottomSheet;
import cricket.swag.live.line.utility.PreferenceStorage;

import com.galnelio.can.livebus.core.LiveBus;

import io.socket.emitter.Emitter;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class HomeTabTest extends AppTestBase {

    /** The row at this position after a layout pass large enough for every row. */
    static View row(RecyclerView list, int position) {
        // Exact 4000 by 20000 pixel specs make RecyclerView bind every row that fits, not only
        // those a default screen would show. Without this, findViewHolderForAdapterPosition
        // returns null for off-screen positions.
        list.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        // Measure alone attaches no view holders; the layout pass is what places the rows, so both
        // calls run before every lookup.
        list.layout(0, 0, 4000, 20000);
        // A row beyond 20000 pixels of height would stay unbound, and .itemView would then throw
        // on the null holder.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * The lambda looks the list up again on every poll because rvHomeMatches or its adapter may
     * not exist yet. Requiring exactly four items means the served match data has arrived, not an
     * empty or partial adapter.
     */
    static HomeActivity homeWithMatches(ActivityController<HomeActivity> controller) {
        waitUntil("the home tab's matches", () -> {
            RecyclerView matches = controller.get().findViewById(R.id.rvHomeMatches);
            // A count other than four keeps waiting until waitUntil gives up, so a change to the
            // served matches must update this number.
            return matches != null && matches.getAdapter() != null && matches.getAdapter().getItemCount() == 4;
        });
        return controller.get();
    }

    static HomeActivity home() {
        // setup() runs the activity through create, start and resume from the launcher intent
        // before the wait begins.
        return homeWithMatches(Robolectric.buildActivity(HomeActivity.class, launcher(RuntimeEnvironment.getApplication())).setup());
    }

    static RecyclerView trendingPosts(HomeActivity activity) {
        RecyclerView posts = activity.findViewById(R.id.rvHomeList);
        // More than five items means the posts list has loaded past its first rows; the test below
        // expects an ad frame at row 0.
        waitUntil("the trending posts", () -> posts.getAdapter() != null && posts.getAdapter().getItemCount() > 5);
        return posts;
    }

    /** Moves the clock past the home tab's 1 s double-tap guard. */
    static void nextClick() {
        // Idling for two seconds also runs any tasks posted with a delay, leaving margin over the
        // one-second guard.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void homeTabShowsMatchCardsAndTrendingPosts() throws Exception {
        HomeActivity activity = home();
        RecyclerView matches = activity.findViewById(R.id.rvHomeMatches);
        assertEquals("Mumbai Indians vs Chennai Super Kings", text(row(matches, 0), R.id.tvCurrentMatch));
        assertEquals("145/3", text(row(matches, 0), R.id.tvteam1Score));
        assertEquals("18.2", text(row(matches, 0), R.id.tvteam1Overs));
        assertEquals(View.VISIBLE, row(matches, 0).findViewById(R.id.tvCurrentMatchLive).getVisibility());
        assertEquals("Royal Challengers Bengaluru vs Kolkata Knight Riders", text(row(matches, 1), R.id.tvCurrentMatch));
        assertEquals("15 Apr, 07:30 PM", text(row(matches, 1), R.id.tvCurrentMatchToss));
        // Loading the cards alone stores this match id in preferences; later tests use the same id
        // for the predict tile.
        assertEquals(30101, new PreferenceStorage(app).getMatchId());

        RecyclerView posts = trendingPosts(activity);
        assertNotNull(row(posts, 0).findViewById(R.id.ad_frame));
        assertTrue(text(row(posts, 1), R.id.tvCommPostUserName).length() > 0);

        // Each tap is preceded by nextClick, otherwise the second of two quick taps would fall
        // inside the guard.
        nextClick();
        row(matches, 2).performClick();
        Intent match = shadowOf(activity).getNextStartedActivity();
        assertEquals("cricket.swag.live.line.activities.FullScoreCardActivity", match.getComponent().getClassName());
        assertEquals(30099, match.getIntExtra("match_id", 0));
        nextClick();
        row(matches, 3).performClick();
        // The fourth card opens the fixtures screen; idling commits the fragment transaction
        // before shownFragment is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shownFragment(activity) instanceof FixturesFragment);
        // Both tab switches run inside beforeAnyReply. The waitForAppCalls after it then lets the
        // pending calls finish while the news tab is shown, so their replies reach a home tab that
        // is no longer displayed.
        beforeAnyReply(() -> {
            activity.findViewById(R.id.navigation_home).performClick();
            activity.getSupportFragmentManager().executePendingTransactions();
            activity.findViewById(R.id.navigation_news).performClick();
            activity.getSupportFragmentManager().executePendingTransactions(); // home is left before its matches arrive
        });
        waitForAppCalls();
    }

    @Test
    public void scoreSocketListAndDeltaUpdateTheCards() throws Exception {
        AtomicInteger lists = new AtomicInteger();
        // The observer is attached before the activity is built, so it also counts the first list
        // the score socket posts on the "Home" event.
        LiveBus.getInstance().subscribeLiveEvent("Home", List.class).observeForever(list -> lists.incrementAndGet());
        HomeActivity activity = home();
        // Pushing only after the socket's own list has arrived makes the pushed list below the
        // latest one the cards show.
        waitUntil("the score socket's own list", () -> lists.get() > 0);
        // The same matches file the server answers with is read from the path in the stub.matches
        // system property, so the pushed JSON has the real shape.
        JSONArray stored = new JSONObject(new String(Files.readAllBytes(Paths.get(System.getProperty("stub.matches")))))
                .getJSONArray("matches");
        JSONObject live = stored.getJSONObject(0);
        JSONObject justStarted = stored.getJSONObject(1);
        // Setting match_status to 1 on the second match is what makes its card show the live badge
        // checked at row 1.
        justStarted.getJSONArray("all_static").getJSONObject(0).put("match_status", 1);
        // The socket's registered listeners are called directly, exactly as an incoming "all_data"
        // event would call them.
        for (Emitter.Listener listener : activity.matchScoreSocket.listeners("all_data")) {
            listener.call(new JSONArray().put(live).put(justStarted));
        }
        RecyclerView matches = activity.findViewById(R.id.rvHomeMatches);
        // Two pushed matches give three cards. The first test shows the last card opens the
        // fixtures, so the list always holds one card more than the matches.
        waitUntil("the pushed list", () -> matches.getAdapter().getItemCount() == 3);
        assertEquals("Royal Challengers Bengaluru vs Kolkata Knight Riders", text(row(matches, 1), R.id.tvCurrentMatch));
        assertEquals(View.VISIBLE, row(matches, 1).findViewById(R.id.tvCurrentMatchLive).getVisibility());

        // The score string carries runs and overs together; "152/4 (19.1)" is shown split as
        // "152/4" and "19.1".
        live.getJSONArray("score").getJSONObject(0).put("score", "152/4 (19.1)");
        JSONObject unknown = new JSONObject(live.toString()).put("mid", 777);
        for (Emitter.Listener listener : activity.matchScoreSocket.listeners("delta_change")) {
            listener.call(new JSONArray().put(unknown).put(live));
        }
        waitUntil("the new score", () -> "152/4".equals(text(row(matches, 0), R.id.tvteam1Score)));
        assertEquals("19.1", text(row(matches, 0), R.id.tvteam1Overs));
        assertEquals(3, matches.getAdapter().getItemCount());
        live.getJSONArray("score").getJSONObject(0).put("score", "153/4 (19.2)");
        for (Emitter.Listener listener : activity.matchScoreSocket.listeners("all_data")) {
            // A bare JSONObject rather than an array still updates the matching card, and the
            // count stays at three.
            listener.call(live); // one match alone, as a match room sends it
        }
        waitUntil("the single match's score", () -> "153/4".equals(text(row(matches, 0), R.id.tvteam1Score)));
        assertEquals(3, matches.getAdapter().getItemCount());

        nextClick();
        // The chat button on the second card opens the chat tab and stores that card's match id,
        // 30102.
        row(matches, 1).findViewById(R.id.tvCurrentMatchChat).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shownFragment(activity) instanceof ChatParentFragment);
        assertEquals("Chat", text(activity, R.id.tvTabTitle));
        assertEquals(30102, new PreferenceStorage(app).getMatchId());
    }

    @Test
    public void shortProfileShowsNoReferralCode() throws Exception {
        new PreferenceStorage(app).setLoggedIn(true);
        // The profile data array holds only two entries, so no referral code can be read from it.
        serverAnswers("/apis/fetch/profile", "{\"status\":1,\"data\":[\"5\",\"9000000000\"]}");
        HomeActivity activity = home();
        // waitForAppCalls lets the profile reply be applied before the visibility check.
        waitForAppCalls();
        assertFalse(activity.findViewById(R.id.tvRefCode).isShown());
    }

    @Test
    public void tilesAskForLoginAndTheReferralShareFollowsIt() {
        // The controller is kept because logInThroughSheet needs it to finish the login and reload
        // home.
        ActivityController<HomeActivity> first = Robolectric.buildActivity(HomeActivity.class, launcher(app)).setup();
        HomeActivity activity = homeWithMatches(first);
        PreferenceStorage pref = new PreferenceStorage(app);
        activity.findViewById(R.id.rlTelegram).performClick();
        // The Telegram tile opens its link at once, with no login.
        assertEquals("https://t.me/example_channel", shadowOf(activity).getNextStartedActivity().getDataString());

        activity.findViewById(R.id.rlQuiz).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // While logged out, the quiz tile records "QUIZ" as the login origin and shows the sheet
        // tagged LOGIN.
        assertEquals("QUIZ", pref.getLoginFrom());
        LoginBottomSheet sheet = (LoginBottomSheet) activity.getSupportFragmentManager().findFragmentByTag("LOGIN");
        // Closing with ivClose removes the sheet; idling runs the removal before the null check.
        sheet.requireView().findViewById(R.id.ivClose).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("LOGIN"));

        activity.findViewById(R.id.rlReferral).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("REFERRAL", pref.getLoginFrom());
        // After a login that started from the referral tile, the reloaded home opens a share
        // chooser whose text contains the new code. It then resets the login origin to "na".
        HomeActivity home = homeWithMatches(AppStartTest.logInThroughSheet(first));
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String code = pref.getRefferalCode();
        assertTrue(code.startsWith("CS"));
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains(code));
        assertEquals(code, text(home, R.id.tvRefCode));
        assertEquals("na", pref.getLoginFrom());
        // Once logged in, the predict tile starts an activity for the stored match id 30101.
        home.findViewById(R.id.rlPredict).performClick();
        assertEquals(30101, shadowOf(home).getNextStartedActivity().getIntExtra("match_id", 0));
    }

    @Test
    public void trendingPostShareIsCountedOnTheServer() {
        RecyclerView posts = trendingPosts(home());
        int last = posts.getAdapter().getItemCount() - 1;
        while (row(posts, last).findViewById(R.id.tvCommPostWhatsAppCount) == null) last--;
        String caption = text(row(posts, last), R.id.tvItemCommPostCaption);
        int shares = Integer.parseInt(text(row(posts, last), R.id.tvCommPostWhatsAppCount));
        nextClick();
        row(posts, last).findViewById(R.id.tvCommPostWhatsAppCount).performClick();
        // A copy of last is needed because the lambda below can only capture an effectively final
        // variable.
        int shared = last;
        waitUntil("the counted share", () -> String.valueOf(shares + 1).equals(text(row(posts, shared), R.id.tvCommPostWhatsAppCount)));
        // settle gives the share request time to reach the server before a fresh activity reloads
        // the posts.
        settle(1000);

        // A second home instance fetches the posts again, so the count read here comes from the
        // server, not from the first adapter.
        RecyclerView reloaded = trendingPosts(home());
        boolean found = false;
        for (int i = 0; i < reloaded.getAdapter().getItemCount(); i++) {
            View post = row(reloaded, i);
            if (post.findViewById(R.id.tvItemCommPostCaption) != null && caption.equals(text(post, R.id.tvItemCommPostCaption))) {
                // Each post whose caption matches overwrites found, so the last such post decides
                // the result.
                found = Integer.parseInt(text(post, R.id.tvCommPostWhatsAppCount)) > shares;
            }
        }
        assertTrue(found);
    }
}
