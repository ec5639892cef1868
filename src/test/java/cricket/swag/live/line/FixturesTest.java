/*
 * Covers the fixtures tab: the live, upcoming and closed match lists, the series list that leads
 * to a points table, the live-chat link, and how live cards follow match data pushed through the
 * score socket's "all_data" listeners. Match data comes from the stub file named by the
 * "stub.matches" system property and is changed through the MatchSteps helpers. After each test,
 * restore calls cleanUp. The fixtures helper waits until the live list has rows, so tests can read
 * rows at once.
 */
package cricket.swag.live.line;

import static cricket.swag.live.line.MatchSteps.*;
import static org.junit.Assert.*;

import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import cricket.swag.live.line.activities.FullScoreCardActivity;
import cricket.swag.live.line.activities.HomeActivity;
import cricket.swag.live.line.dialogs.PointsTableBottomSheet;
import cricket.swag.live.line.fragments.ChatParentFragment;
import cricket.swag.live.line.fragments.FixturesFragment;
import cricket.swag.live.line.utility.AppController;
import cricket.swag.live.line.utility.PreferenceStorage;

import io.socket.emitter.Emitter;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

public class FixturesTest extends AppTestBase {

    @After
    public void restore() throws Exception {
        cleanUp();
    }

    /**
     * Opens the fixtures tab from the bottom navigation and returns it only once its live list has
     * at least one row.
     */
    private static FixturesFragment fixtures(HomeActivity home) {
        home.findViewById(R.id.navigation_fixtures).performClick();
        waitUntil("the fixtures tab", () -> shownTab(home) instanceof FixturesFragment);
        FixturesFragment fixtures = (FixturesFragment) shownTab(home);
        waitUntil("the live matches", () -> count(fixtures.requireView().findViewById(R.id.rvLiveMatches)) > 0);
        return fixtures;
    }

    @Test
    public void fixturesListMatchesByStatusSeriesPointsAndLiveChat() throws Exception {
        // The closed match 30099 gets a two-innings score with overs in brackets; its card is
        // expected to show "263 & 287/5", without the overs part.
        editMatches(data -> firstScore(data, 30099).put("score", "263 & 287/5 (48.3)"));
        settle(1000);
        HomeActivity home = launchHome(app);
        View tab = fixtures(home).requireView();
        RecyclerView live = tab.findViewById(R.id.rvLiveMatches);
        assertEquals(1, count(live));
        // The live card shows "145/3", the runs and wickets part of the stub score.
        assertEquals("145/3", text(row(live, 0).itemView, R.id.tvteam1Score));

        tab.findViewById(R.id.cardUpcoming).performClick();
        assertEquals("Upcoming Matches", text(tab, R.id.tvHeaderMatches));
        assertTrue(tab.findViewById(R.id.rvUpcomingMatches).isShown());
        assertEquals(1, count(tab.findViewById(R.id.rvUpcomingMatches)));
        tab.findViewById(R.id.cardClosed).performClick();
        RecyclerView closed = tab.findViewById(R.id.rvClosedMatches);
        assertTrue(closed.isShown());
        assertEquals(2, count(closed));
        assertEquals("263 & 287/5", text(row(closed, 0).itemView, R.id.tvteam1Score));
        RecyclerView.ViewHolder reused = row(closed, 0);
        ((RecyclerView.Adapter) closed.getAdapter()).onBindViewHolder(reused, 1);
        assertTrue(shown(reused.itemView, R.id.tvteam1Overs));
        assertEquals("19.2", text(reused.itemView, R.id.tvteam1Overs));
        closed.getAdapter().notifyDataSetChanged();
        row(closed, 0).itemView.performClick();
        // Tapping a closed match opens the scorecard for that match's id.
        assertEquals(30099, matchIdOf(next(home, FullScoreCardActivity.class)));

        RecyclerView series = tab.findViewById(R.id.rvSeries);
        assertEquals(3, count(series));
        assertEquals("Indian Premier League 2024", text(row(series, 1).itemView, R.id.tvSeriesTitle));
        passTapGuard();
        row(series, 1).itemView.performClick();
        waitUntil("the points table", () -> home.getSupportFragmentManager().findFragmentByTag("PointsTable") != null);
        View sheet = ((PointsTableBottomSheet) home.getSupportFragmentManager().findFragmentByTag("PointsTable")).requireView();
        RecyclerView points = sheet.findViewById(R.id.rvPoints);
        // The series at row 1 opens the points table sheet; its six rows are expected to list KKR
        // first with 8 points.
        waitUntil("the points rows", () -> count(points) == 6);
        assertEquals("KKR", text(row(points, 0).itemView, R.id.teamName));
        assertEquals("8", text(row(points, 0).itemView, R.id.pts));
        sheet.findViewById(R.id.ivClose).performClick();

        tab.findViewById(R.id.cardLive).performClick();
        passTapGuard();
        row(live, 0).itemView.findViewById(R.id.tvCurrentMatchChat).performClick();
        waitUntil("the chat tab", () -> shownTab(home) instanceof ChatParentFragment);
        // The chat link on a live card switches to the chat tab and stores that match's id, 30101,
        // as the current match.
        assertEquals(30101, new PreferenceStorage(app).getMatchId());
    }

    @Test
    public void pointsTableClosedBeforeItsReplyOrMissingOnTheServer() throws Exception {
        HomeActivity home = launchHome(app);
        FragmentManager fragments = home.getSupportFragmentManager();
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get(System.getProperty("stub.matches")))));
        // The tab is opened, the full match list is pushed to every "all_data" listener from a
        // separate thread, and the tab is left before its matches are shown.
        beforeAnyReply(() -> {
            home.findViewById(R.id.navigation_fixtures).performClick();
            fragments.executePendingTransactions();
            Thread socket = new Thread(() -> {
                // Each listener gets the stub's "matches" array, the same shape as a full socket
                // update.
                for (Emitter.Listener listener : AppController.getInstance().getAllScoreSocketConnection().listeners("all_data")) {
                    listener.call(data.optJSONArray("matches"));
                }
            });
            socket.start();
            try {
                socket.join();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            home.findViewById(R.id.navigation_home).performClick();
            fragments.executePendingTransactions(); // the tab is left before its matches are shown
        });
        waitForAppCalls();
        // Series 7607's points table is closed before its reply arrives; after the pending calls
        // finish, the sheet must be gone.
        home.showPointsTable("7607");
        fragments.executePendingTransactions();
        fragments.findFragmentByTag("PointsTable").requireView().findViewById(R.id.ivClose).performClick();
        fragments.executePendingTransactions(); // closed before the reply is handled
        waitForAppCalls();
        assertNull(fragments.findFragmentByTag("PointsTable"));

        home.showPointsTable("7000"); // a series the server has no points table for
        fragments.executePendingTransactions();
        View sheet = fragments.findFragmentByTag("PointsTable").requireView();
        waitForAppCalls();
        // For a series without a points table, the sheet must still hide its progress bar once the
        // reply is handled.
        assertEquals(View.GONE, sheet.findViewById(R.id.rlProgressBar).getVisibility());
    }

    @Test
    public void liveCardsFollowDeltasAndReorderedListsArriveWhole() throws Exception {
        HomeActivity home = launchHome(app);
        fixtures(home);
        // The tab is opened twice; the single registered "all_data" listener shows that reopening
        // does not add a second one.
        home.findViewById(R.id.navigation_home).performClick();
        View tab = fixtures(home).requireView();
        assertEquals(1, AppController.getInstance().getAllScoreSocketConnection().listeners("all_data").size());
        RecyclerView live = tab.findViewById(R.id.rvLiveMatches);
        editMatches(data -> firstScore(data, 30101).put("score", "151/3 (18.4)"));
        waitUntil("the pushed score", () -> text(row(live, 0).itemView, R.id.tvteam1Score).equals("151/3"));
        JSONObject single = new JSONObject(new String(Files.readAllBytes(Paths.get(System.getProperty("stub.matches")))));
        // A score of 152/3 is prepared for match 30101 on a separate copy of the stub, leaving the
        // edited file untouched.
        firstScore(single, 30101).put("score", "152/3 (18.5)");
        for (Emitter.Listener listener : AppController.getInstance().getAllScoreSocketConnection().listeners("all_data")) {
            // A single match object, not the whole list, is pushed; the card for that match must
            // still update to 152/3.
            listener.call(match(single, 30101)); // one match alone updates its card
        }
        waitUntil("the single match's score", () -> text(row(live, 0).itemView, R.id.tvteam1Score).equals("152/3"));
        assertEquals(1, count(tab.findViewById(R.id.rvUpcomingMatches)));
        // The single-match update leaves the upcoming and closed lists at their earlier counts.
        assertEquals(2, count(tab.findViewById(R.id.rvClosedMatches)));

        editMatches(data -> {
            // Match 30102 is moved to match_status 1 with priority 4; it must join the live list,
            // appear at the top and leave the upcoming list empty.
            statics(data, 30102).put("match_status", 1).put("priority", 4);
            firstScore(data, 30102).put("score", "12/0 (1.3)");
        });
        waitUntil("the new live match", () -> count(live) == 2);
        assertEquals("Royal Challengers Bengaluru vs Kolkata Knight Riders", text(row(live, 0).itemView, R.id.tvCurrentMatch));
        assertEquals(0, count(tab.findViewById(R.id.rvUpcomingMatches)));
    }
}
