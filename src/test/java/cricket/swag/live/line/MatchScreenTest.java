/*
 * Tests the full scorecard screen against the score socket: the live score, the innings list, the
 * layout chosen by match status, ball sounds with the speaker toggle, and the promo sliders. Each
 * test opens FullScoreCardActivity through MatchSteps and waits for the first data. It then
 * rewrites the matches file with editMatches so the server pushes a change, and the screen must
 * follow it. The After hook restores the file. umpireSignal reads which drawable resource the
 * umpire image was built from, and the tests use it to check a ball's outcome.
 */
package cricket.swag.live.line;

import static cricket.swag.live.line.MatchSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import cricket.swag.live.line.activities.CommunityActivity;
import cricket.swag.live.line.activities.FullScoreCardActivity;
import cricket.swag.live.line.activities.HomeActivity;
import cricket.swag.live.line.fragments.LiveLineFragment;
import cricket.swag.live.line.utility.Constants;
import cricket.swag.live.line.utility.PreferenceStorage;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class MatchScreenTest extends AppTestBase {

    @After
    public void restore() throws Exception {
        cleanUp();
    }

    private static int umpireSignal(View root) {
        return shadowOf(((ImageView) root.findViewById(R.id.ivUmpireBB)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void homeCardOpensLiveLineAndScorecardThatFollowTheScoreSocket() throws Exception {
        HomeActivity home = launchHome(app);
        RecyclerView cards = home.findViewById(R.id.rvHomeMatches);
        waitUntil("the home matches", () -> count(cards) > 0);
        // Without moving the clock past the one-second tap guard, the card tap would be ignored.
        passTapGuard();
        row(cards, 0).itemView.performClick();
        Intent intent = next(home, FullScoreCardActivity.class);
        // Card 0 must be match 30101, the match all later checks expect.
        assertEquals(30101, matchIdOf(intent));
        View root = root(showMatch(intent).get());

        waitUntil("the live score", () -> text(root, R.id.tvScoreLiveLine).equals("145/3 (18.2)"));
        assertEquals("CRR: 7.91", text(root, R.id.tvRRLiveLine));
        assertEquals("Rohit Sharma*", text(root, R.id.tvBat1NameLiveLine));
        assertEquals("Matheesha Pathirana", text(root, R.id.tvBall1NameLiveLine));
        assertEquals(2, count(root.findViewById(R.id.rvBBLiveLine)));

        root.findViewById(R.id.ivOpenScoreCardLiveLine).performClick();
        // The scorecard button switches the pager to its second page instead of starting another
        // activity.
        assertEquals(1, ((ViewPager) root.findViewById(R.id.vpScore)).getCurrentItem());
        RecyclerView innings = root.findViewById(R.id.rvFullScore);
        assertEquals(2, count(innings));
        assertEquals("Mumbai Indians Innings", text(row(innings, 1).itemView, R.id.tvFullScoreIningsNameSmall));

        editMatches(data -> {
            firstScore(data, 30101).put("score", "151/3 (18.4)");
            ball(data, 111, "done", "4");
            // The first innings gets empty headers and one didNotBat name; the pushed list shows
            // one name per line, hence the trailing newline expected below.
            match(data, 30101).getJSONArray("compSB").getJSONObject(0).getJSONArray("all_innings").getJSONObject(0)
                    .put("headers", new JSONArray()).put("didNotBat", new JSONArray().put("Deepak Chahar"));
        });
        waitUntil("the pushed score", () -> text(root, R.id.tvScoreLiveLine).equals("151/3 (18.4)"));
        waitUntil("the pushed yet-to-bat", () -> text(row(innings, 0).itemView, R.id.tvFullScoreYetToBat).equals("Deepak Chahar\n"));
        assertTrue(shown(row(innings, 0).itemView, R.id.groupFullScoreYetToBat));
        // Tapping the small card must expand the row into its large layout.
        row(innings, 0).itemView.findViewById(R.id.clFullScoreSmall).performClick();
        assertTrue(shown(row(innings, 0).itemView, R.id.clFullScoreLarge));
        // Ball 111 done with 4 runs must end in the four signal.
        waitUntil("the umpire's four signal", () -> umpireSignal(root) == R.drawable.ic_umpire_4);
    }

    @Test
    public void matchStatusPicksTheLayoutAndTheChatButton() throws Exception {
        editMatches(data -> match(data, 30102).put("compSB", new JSONArray())); // no innings yet
        // With no innings, match 30102 must show the upcoming layout and the chat button, the
        // second team as yet to bat, and six placeholder balls that each show a dash.
        ActivityController<FullScoreCardActivity> upcoming = openMatch(30102);
        View root = root(upcoming.get());
        waitUntil("the upcoming layout", () -> shown(root, R.id.upcomingLayout));
        assertFalse(shown(root, R.id.liveLayout));
        assertTrue(((FloatingActionButton) root.findViewById(R.id.fabFullScoreChat)).isOrWillBeShown());
        assertEquals(app.getString(R.string.yet_to_bat), text(root, R.id.tvTeam2OversLiveLine));
        RecyclerView balls = root.findViewById(R.id.rvBBLiveLine);
        assertEquals(6, count(balls));
        assertEquals("-", text(row(balls, 0).itemView, R.id.tvItemBB));
        upcoming.pause().stop().destroy();

        View live = root(openMatch(30101).get());
        FloatingActionButton chat = live.findViewById(R.id.fabFullScoreChat);
        waitUntil("the live layout", () -> shown(live, R.id.liveLayout) && chat.isOrWillBeShown());
        // match_status 2 with a result text must switch the live screen to its closed layout, hide
        // the chat button and keep the last score.
        editMatches(data -> statics(data, 30101).put("match_status", 2).put("status", "Chennai Super Kings won by 9 runs"));
        waitUntil("the closed layout", () -> shown(live, R.id.closedLayout));
        assertFalse(shown(live, R.id.liveLayout));
        assertFalse(chat.isOrWillBeShown());
        assertEquals("Chennai Super Kings won by 9 runs", text(live, R.id.tvMatchResult));
        assertEquals("145/3 (18.2)", text(live, R.id.tvteam1ClosedScore));
    }

    @Test
    public void ballEventsSoundOnlyWhileTheSpeakerIsOn() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        FullScoreCardActivity screen = openMatch(30101).get();
        View root = root(screen);
        waitUntil("the live score", () -> text(root, R.id.tvScoreLiveLine).equals("145/3 (18.2)"));
        // The player checked here belongs to the live-line fragment at pager position 0, not to
        // the activity.
        ShadowMediaPlayer player = shadowOf(((LiveLineFragment) screen.getViewPagerAdapter().getFragmentAtPosition(0)).getMediaPlayer());

        editMatches(data -> ball(data, 111, "started", ""));
        DataSource ballStarted = DataSource.toDataSource(app, Uri.parse(Constants.SOUND.Companion.getBASE_URL() + "english/ball_started.mp3"));
        waitUntil("the ball-started sound", () -> ballStarted.equals(player.getDataSource()) && player.getState() == ShadowMediaPlayer.State.STARTED);

        // Turning the speaker off is saved in preferences; the next ball, scored -1, must still
        // set the out signal but leave the player stopped on the earlier sound.
        root.findViewById(R.id.ibBBSpeakOn).performClick();
        assertFalse(new PreferenceStorage(app).isSpeakerOn());
        editMatches(data -> ball(data, 111, "done", "-1"));
        waitUntil("the umpire's out signal", () -> umpireSignal(root) == R.drawable.ic_out);
        assertEquals(ShadowMediaPlayer.State.STOPPED, player.getState());
        assertEquals(ballStarted, player.getDataSource());
    }

    @Test
    public void slidersOpenTheirRoutes() throws Exception {
        FullScoreCardActivity screen = openMatch(30101).get();
        ViewPager slider = screen.findViewById(R.id.vpLiveLine);
        waitUntil("the sliders", () -> {
            // The layout pass runs on every poll because the pager builds child pages only when
            // laid out; three sliders are expected with at least two pages built.
            layout(slider);
            return slider.getAdapter() != null && slider.getAdapter().getCount() == 3 && slider.getChildCount() >= 2;
        });
        // The bot slide starts HomeActivity with the redirect extra Chat, while the prediction
        // slide asks through a dialog before opening CommunityActivity.
        page(slider, "Beat the bot").findViewById(R.id.btnSliderLiveLine).performClick();
        assertEquals("Chat", next(screen, HomeActivity.class).getStringExtra(Constants.INTENT_PARAMS.Companion.getINTENT_PARAM_REDIRECT()));
        page(slider, "Predict and win").findViewById(R.id.tvSliderLiveLine).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogPrimary).performClick();
        next(screen, CommunityActivity.class);

        // The slideshow call answers with status 0, the screen is destroyed before that reply
        // comes, and waitForAppCalls then lets the late reply arrive.
        serverAnswers("/apis/get_inline_slideshow", "{\"status\":0,\"msg\":\"no sliders\"}");
        beforeAnyReply(() -> openMatch(30101).pause().stop().destroy()); // left before the answer
        waitForAppCalls();
    }

    /**
     * Searches only the pages the pager has already built, so a slide that is not built yet ends
     * in the AssertionError.
     */
    private static View page(ViewPager slider, String shortText) {
        for (int i = 0; i < slider.getChildCount(); i++) {
            if (text(slider.getChildAt(i), R.id.tvSliderLiveLine).equals(shortText)) return slider.getChildAt(i);
        }
        throw new AssertionError("no slide " + shortText);
    }
}
