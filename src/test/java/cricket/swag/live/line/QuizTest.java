/*
 * Plays the quiz end to end against the bot and checks the screens that border it. The first test
 * reads the answer key from the backend stub's data file. It starts the quiz from the home tile,
 * steps the looper through the opponent and quiz fragments, answers all five questions correctly,
 * and then checks the final score, the challenge share, feedback and later score events. The
 * second test starts logged out, picks Hindi and checks the question text, and also checks that
 * listeners are not registered twice and that back must be pressed three times to leave. Three
 * short tests cover a missing session, a countdown left midway and failing endpoints.
 */
package cricket.swag.live.line;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cricket.swag.live.line.activities.HomeActivity;
import com.galnelio.can.livebus.core.LiveBus;

import cricket.swag.live.line.dataProviders.QuizDataProvider;
import cricket.swag.live.line.fragments.LoginBottomSheet;
import cricket.swag.live.line.listener.ResponseCallback;
import cricket.swag.live.line.models.AnswerScores;
import cricket.swag.live.line.models.GenericResponse;
import cricket.swag.live.line.quizFeature.fConstants;
import cricket.swag.live.line.quizFeature.RootActivity;
import cricket.swag.live.line.quizFeature.fragments.Counter;
import cricket.swag.live.line.quizFeature.fragments.FinalScore;
import cricket.swag.live.line.quizFeature.fragments.Opponent;
import cricket.swag.live.line.quizFeature.fragments.Quiz;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class QuizTest extends AppTestBase {
    /**
     * Buttons in answer-index order: a key value of 0 means A, and 3 means D.
     */
    private static final int[] OPTIONS = {R.id.optionA, R.id.optionB, R.id.optionC, R.id.optionD};

    @Test
    public void quizAgainstTheBotFromTheHomeTile() throws Exception {
        // Phone prefix 9, built from the device id the same way as in the other tests, so this
        // account differs from theirs.
        logIn("9" + Long.parseLong(deviceId.substring(0, 8), 16) % 1000000000L, "");
        Map<String, Integer> answers = answerKey();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, HomeActivity.class);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, launcher).setup().get();
        waitUntil("the home tab", () -> home.findViewById(R.id.rlQuiz) != null);
        home.findViewById(R.id.rlQuiz).performClick();
        // This test takes the dialog's primary button. The Hindi test takes the secondary one.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogPrimary).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(RootActivity.class.getName(), started.getComponent().getClassName());

        ActivityController<RootActivity> quiz = Robolectric.buildActivity(RootActivity.class, started).setup();
        RootActivity root = quiz.get();
        waitUntil("the token and the quiz details", () -> root.getQuizReady());
        // Six seconds of looper time after the ready flag bring up the opponent screen, and four
        // more after start bring up the questions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertTrue(shown(root) instanceof Opponent);
        root.findViewById(R.id.startMatchButton).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(shown(root) instanceof Quiz);

        String lastScore = "";
        for (int n = 1; n <= 5; n++) {
            String number = "Question " + n + "/5";
            // Waits both for the number and for option A to be enabled, because the options stay
            // disabled after an answer until the next question is ready.
            waitUntil(number, () -> text(root, R.id.questionNumberTextView).equals(number) && root.findViewById(R.id.optionA).isEnabled());
            if (n == 2) {
                // A pause and resume on question 2 must not move the quiz on or reset it.
                quiz.pause().resume();
                assertEquals(number, text(root, R.id.questionNumberTextView));
            }
            // An unknown question text makes get return null, and unboxing it throws.
            int right = answers.get(text(root, R.id.questionTextView));
            root.findViewById(OPTIONS[right]).performClick();
            // A second click on the next option, with 3 wrapping to 0 through % 4, checks the
            // lock: all four options are disabled and the first answer stands.
            root.findViewById(OPTIONS[(right + 1) % 4]).performClick();
            for (int option : OPTIONS) assertFalse(root.findViewById(option).isEnabled());
            waitUntil("the answer of " + number, () -> text(root, R.id.resultLinearLayout).equals(app.getString(R.string.right_answer)));
            Button chosen = root.findViewById(OPTIONS[right]);
            // The background is compared by the drawable resource it was created from.
            assertEquals(R.drawable.round_button_correct, shadowOf(chosen.getBackground()).getCreatedFromResId());
            assertNull(chosen.getBackgroundTintList()); // a tint would hide the answer's colour
            // The running score after the last answer must equal the final screen's, with Score :
            // in front.
            lastScore = text(root, R.id.myscore);
        }
        waitUntil("the final score", () -> shown(root) instanceof FinalScore && text(root, R.id.myStatus).length() > 0);
        assertEquals("WIN", text(root, R.id.myStatus));
        assertEquals("LOSE", text(root, R.id.oppStatus));
        assertEquals(lastScore, "Score : " + text(root, R.id.myScore));

        Dialog challenge = ShadowDialog.getLatestDialog();
        // The challenge dialog repeats the final score.
        assertEquals(text(root, R.id.myScore), ((TextView) challenge.findViewById(R.id.challengeScoreTextView)).getText().toString());
        challenge.findViewById(R.id.challengeYourFriendButton).performClick();
        Intent chooser = shadowOf(root).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // The room id must be set rather than -1, and it must appear in the decoded invite link.
        assertNotEquals("-1", root.getRoomID());
        assertTrue(shared, Uri.decode(shared).contains("quiz?invitedby=" + root.getRoomID()));
        assertTrue(shared, shared.contains("My personal best was " + text(root, R.id.myScore)));
        quiz.pause().resume(); // back from the share chooser
        // Returning from the chooser must not open a new dialog, since the latest dialog is the
        // same object.
        assertSame(challenge, ShadowDialog.getLatestDialog());
        // One more step after the end keeps the final screen shown and getAscFrag at five entries.
        root.onIterationRecieved(); // a step past the last screen
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(root) instanceof FinalScore);
        assertEquals(5, root.getAscFrag().size());

        // Between the two feedbackCount calls the backend receives one probe and the typed
        // feedback. A rise of exactly 2 therefore shows that sending with an empty box posted
        // nothing.
        int before = feedbackCount();
        root.findViewById(R.id.back_to_home).performClick();
        // Back to home first opens the feedback panel instead of leaving.
        assertEquals(View.VISIBLE, root.findViewById(R.id.rlQuizFeedBack).getVisibility());
        root.findViewById(R.id.sendFeedback).performClick();
        ((EditText) root.findViewById(R.id.etFeedback)).setText("Good questions");
        root.findViewById(R.id.sendFeedback).performClick();
        waitForAppCalls();
        assertEquals(before + 2, feedbackCount());

        // A sticky event with new scores redraws the statuses. With 90 and 40 the player loses,
        // and with the last two values equal the player still reads WIN.
        LiveBus.getInstance().postStickyLiveEventValue(fConstants.botplayer.Companion.getEVENT_ANSWER_SCORE(), new AnswerScores(0, 90, 40));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("LOSE", text(root, R.id.myStatus));
        assertEquals("WIN", text(root, R.id.oppStatus));
        LiveBus.getInstance().postStickyLiveEventValue(fConstants.botplayer.Companion.getEVENT_ANSWER_SCORE(), new AnswerScores(0, 60, 60));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("WIN", text(root, R.id.myStatus));
        quiz.pause().stop();
    }

    @Test
    public void loggedOutTileLogsInThenTheHindiChoiceReachesTheQuiz() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, HomeActivity.class);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, launcher).setup().get();
        waitUntil("the home tab", () -> home.findViewById(R.id.rlQuiz) != null);
        home.findViewById(R.id.rlQuiz).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Logged out, the tile shows the login sheet and starts no activity.
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("LOGIN") instanceof LoginBottomSheet);
        assertEquals(null, shadowOf(home).getNextStartedActivity());

        // Prefix 5 gives this test its own account for the device.
        logIn("5" + Long.parseLong(deviceId.substring(0, 8), 16) % 1000000000L, "");
        // The home activity built after login asks for the quiz language by itself, which the wait
        // below expects.
        HomeActivity again = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).setup().get();
        waitUntil("the language question", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogSecondary) != null
                && "Hindi".equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogSecondary)).getText().toString()));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogSecondary).performClick();
        ActivityController<RootActivity> quiz = Robolectric.buildActivity(RootActivity.class, shadowOf(again).getNextStartedActivity()).setup();
        RootActivity root = quiz.get();
        waitUntil("the token and the quiz details", () -> root.getQuizReady());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        root.findViewById(R.id.startMatchButton).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        waitUntil("question 1", () -> text(root, R.id.questionNumberTextView).equals("Question 1/5"));
        // The question must hold at least one Devanagari character, U+0900 to U+097F, which shows
        // that the Hindi choice reached the quiz.
        assertTrue(text(root, R.id.questionTextView), text(root, R.id.questionTextView).matches(".*[\\u0900-\\u097F].*"));
        // Calling beginQuiz again after clearing the ready flag must not add a second end listener
        // on the socket.
        root.setQuizReady(false);
        int handlers = root.getQuizSocket().listeners(fConstants.botplayer.Companion.getEVENT_END()).size();
        root.beginQuiz();
        assertEquals(handlers, root.getQuizSocket().listeners(fConstants.botplayer.Companion.getEVENT_END()).size());
        root.onBackPressed();
        root.onBackPressed();
        // After two presses the warning is shown and the quiz stays open. Only the third press
        // finishes it.
        assertEquals("Press again to quit quiz.", ShadowToast.getTextOfLatestToast());
        assertFalse(root.isFinishing());
        root.onBackPressed();
        assertTrue(root.isFinishing());
    }

    @Test
    public void quizWithoutASessionCannotStart() {
        // Built without an intent, the quiz has no session and must toast the refusal.
        Robolectric.buildActivity(RootActivity.class).setup();
        waitUntil("the refusal", () -> "Unable to start Quiz".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void countdownLeftMidwayStopsTicking() {
        ActivityController<RootActivity> quiz = Robolectric.buildActivity(RootActivity.class).setup();
        // Puts the countdown fragment in directly, then destroys the activity after one second and
        // runs the clock four more. The test passes if no later tick throws.
        quiz.get().getSupportFragmentManager().beginTransaction().replace(R.id.frameQuiz, new Counter()).commitNow();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        quiz.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
    }

    @Test
    public void tokenAndFeedbackTheServerFailsReachTheQuiz() throws Exception {
        serverFails("/apis/fetch/token", "/apis/quizFeedback");
        Robolectric.buildActivity(RootActivity.class).setup();
        waitForAppCalls();
        // A failed token request ends in the same refusal toast as a missing session.
        assertEquals("Unable to start Quiz", ShadowToast.getTextOfLatestToast());
        AtomicReference<Throwable> error = new AtomicReference<>();
        new QuizDataProvider().postQuizFeedBack("Good questions", errorInto(error));
        waitForAppCalls();
        assertNotNull(error.get());
    }

    /** Posts a probe through the app's provider; the backend answers with its feedback count. */
    private static int feedbackCount() {
        AtomicReference<GenericResponse> reply = new AtomicReference<>();
        new QuizDataProvider().postQuizFeedBack("probe", new ResponseCallback<GenericResponse>() {
            @Override public void onSuccess(GenericResponse result) { reply.set(result); }
            // Errors fail the test from inside the callback.
            @Override public void onError(Throwable throwable) { throw new AssertionError(throwable); }
        });
        waitUntil("the feedback reply", () -> reply.get() != null);
        // The reply's data is the count as a decimal string.
        return Integer.parseInt(reply.get().getData());
    }

    private static Map<String, Integer> answerKey() throws Exception {
        // Reads the stub file relative to the working directory and maps each question's text to
        // its answer index. A repeated question text keeps the last index.
        JSONArray questions = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/backend/data/app.json")), "UTF-8"))
                .getJSONObject("quiz").getJSONArray("questions");
        Map<String, Integer> key = new HashMap<>();
        for (int i = 0; i < questions.length(); i++) {
            key.put(questions.getJSONObject(i).getString("question"), questions.getJSONObject(i).getInt("answer"));
        }
        return key;
    }

    private static Fragment shown(RootActivity root) {
        // The fragment in the quiz frame, or null when it is empty.
        return root.getSupportFragmentManager().findFragmentById(R.id.frameQuiz);
    }

    private static String text(RootActivity root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
