package cricket.swag.live.line;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import cricket.swag.live.line.activities.FullScoreCardActivity;
import cricket.swag.live.line.activities.HomeActivity;
import cricket.swag.live.line.utility.ActivityLoader;
import cricket.swag.live.line.utility.Constants;
import cricket.swag.live.line.utility.PreferenceStorage;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.ThreadLocalRandom;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The app's own steps that group B's tests share, and the stand-in's matches file (group B only). */
final class MatchSteps {
    private static String originalMatches;

    private MatchSteps() {
    }

    /** Starts HomeActivity from the launcher, taps through the onboarding and waits for the user id. */
    static HomeActivity launchHome(Application app) {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, HomeActivity.class);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, launcher).setup().get();
        View overlay = home.findViewById(R.id.imageSwitcher);
        for (int i = 0; i < 5 && overlay.isShown(); i++) overlay.performClick();
        AppTestBase.waitUntil("the device's user id", () -> !new PreferenceStorage(app).getUserId().isEmpty());
        return home;
    }

    static Fragment shownTab(HomeActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.frameMainActivity);
    }

    static String newPhone() {
        return "9" + String.format("%09d", ThreadLocalRandom.current().nextInt(1_000_000_000));
    }

    /** The intent the app just started, checked to be for this activity. */
    static Intent next(Activity from, Class<? extends Activity> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !cls.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + cls.getSimpleName() + " to be started, got " + intent);
        }
        return intent;
    }

    static int matchIdOf(Intent intent) {
        return intent.getIntExtra(Constants.INTENT_PARAMS.Companion.getINTENT_PARAM_MATCH_ID(), 0);
    }

    static String roomLangOf(Intent intent) {
        return intent.getStringExtra(Constants.INTENT_PARAMS.Companion.getINTENT_PARAM_ROOM_LANG());
    }

    /**
     * Starts the match screen. Robolectric runs the main looper between the lifecycle steps, so the
     * stand-in's instant first replies arrive before the pager has made its tabs (on a phone the
     * first frame comes first); coming back to the screen asks the match room again.
     */
    static ActivityController<FullScoreCardActivity> showMatch(Intent intent) {
        return Robolectric.buildActivity(FullScoreCardActivity.class, intent).setup().pause().resume();
    }

    /** The match screen as a match card opens it. */
    static ActivityController<FullScoreCardActivity> openMatch(int matchId) {
        Activity from = Robolectric.buildActivity(Activity.class).create().get();
        ActivityLoader.Companion.loadFullScoreActivity(from, matchId, "Series", false);
        return showMatch(next(from, FullScoreCardActivity.class));
    }

    static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** The holder at this position once the list has laid it out. */
    static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        AppTestBase.waitUntil("row " + position, () -> {
            layout(list);
            return list.findViewHolderForAdapterPosition(position) != null;
        });
        return list.findViewHolderForAdapterPosition(position);
    }

    /** A layout pass at phone size, for views whose parents have not laid them out yet. */
    static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static int count(RecyclerView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    static boolean shown(View root, int id) {
        return root.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Picks the language at this row of the shown language screen or dialog and continues. */
    static void chooseLanguage(View screen, int position) {
        RecyclerView languages = screen.findViewById(R.id.rvLangSelection);
        assertEquals(7, count(languages));
        row(languages, position).itemView.performClick();
        screen.findViewById(R.id.btnLangContinue).performClick();
    }

    /** Moves the clock past the app's 1 s double-tap guard, which counts from boot. */
    static void passTapGuard() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    interface Edit {
        void apply(JSONObject data) throws Exception;
    }

    /** Rewrites the matches file that the stand-in watches; cleanUp puts the original back. */
    static void editMatches(Edit change) throws Exception {
        Path file = Paths.get(System.getProperty("stub.matches"));
        String text = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
        if (originalMatches == null) originalMatches = text;
        JSONObject data = new JSONObject(text);
        change.apply(data);
        Files.write(file, data.toString(2).getBytes(StandardCharsets.UTF_8));
    }

    static JSONObject match(JSONObject data, int mid) throws Exception {
        for (int i = 0; i < data.getJSONArray("matches").length(); i++) {
            JSONObject m = data.getJSONArray("matches").getJSONObject(i);
            if (m.getInt("mid") == mid) return m;
        }
        throw new AssertionError("no match " + mid);
    }

    static JSONObject firstScore(JSONObject data, int mid) throws Exception {
        return match(data, mid).getJSONArray("score").getJSONObject(0);
    }

    static JSONObject statics(JSONObject data, int mid) throws Exception {
        return match(data, mid).getJSONArray("all_static").getJSONObject(0);
    }

    /** Sets match 30101's ball event: a new seq or state makes the stand-in push it. */
    static void ball(JSONObject data, int seq, String state, String score) throws Exception {
        data.getJSONObject("balls").put("30101", new JSONObject().put("seq", seq).put("state", state).put("score", score));
    }

    /** Restores the matches file, giving the stand-in time to read it back before the next test. */
    static void cleanUp() throws Exception {
        if (originalMatches != null) {
            Files.write(Paths.get(System.getProperty("stub.matches")), originalMatches.getBytes(StandardCharsets.UTF_8));
            originalMatches = null;
            AppTestBase.settle(1500);
        }
    }
}
