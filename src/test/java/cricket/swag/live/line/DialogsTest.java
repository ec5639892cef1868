/*
 * Checks the app's dialogs: the user-name prompt that comes before comments, the quiz language
 * chooser, the chat share prompt and the match-screen feedback dialog. ShadowDialog keeps every
 * dialog that was ever shown, so showing and saying select one that is still showing, either by a
 * view it contains or by its exact text. Screens are reached through the HomeTabTest and
 * AppStartTest helpers, and each test checks dialogs through toasts, started intents, stored
 * preferences or whether a dialog is still open.
 */
package cricket.swag.live.line;

import static cricket.swag.live.line.AppStartTest.launcher;
import static cricket.swag.live.line.AppStartTest.started;
import static cricket.swag.live.line.AppStartTest.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import cricket.swag.live.line.activities.ChatScreenActivity;
import cricket.swag.live.line.activities.FullScoreCardActivity;
import cricket.swag.live.line.activities.HomeActivity;
import cricket.swag.live.line.quizFeature.RootActivity;
import cricket.swag.live.line.quizFeature.fConstants;
import cricket.swag.live.line.utility.ActivityLoader;
import cricket.swag.live.line.utility.PreferenceStorage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class DialogsTest extends AppTestBase {
    /**
     * The fragment tag under which the chat screen shows its share prompt.
     */
    private static final String SHARE_DIALOG = "confirm_exit_dialog_tag";

    /**
     * Returns the first dialog that is still showing and contains the given view, or null;
     * dismissed dialogs stay in the shown list, hence the isShowing check.
     */
    static Dialog showing(int viewId) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(viewId) != null) return dialog;
        }
        return null;
    }

    /**
     * Matches the dialog text exactly, so a trailing space or a different wording yields null.
     */
    static Dialog saying(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView shown = dialog.findViewById(R.id.tvDialogText);
            if (dialog.isShowing() && shown != null && text.equals(shown.getText().toString())) return dialog;
        }
        return null;
    }

    /**
     * Taps the comment count of the trending post at row 1 and returns the name dialog, or null if
     * no dialog with the name field is showing.
     */
    static Dialog commentOnATrendingPost(HomeActivity activity) {
        HomeTabTest.nextClick();
        HomeTabTest.row(HomeTabTest.trendingPosts(activity), 1).findViewById(R.id.tvCommPostCommentsCount).performClick();
        return showing(R.id.etDialogEnterAvatar);
    }

    static void answer(Dialog dialog, String name) {
        ((EditText) dialog.findViewById(R.id.etDialogEnterAvatar)).setText(name);
        dialog.findViewById(R.id.btnDialogDone).performClick();
        // The main looper is idled so that the toast, the dialog dismissal and any sheet
        // transaction have happened before the caller checks them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static HomeActivity loggedInHome() {
        ActivityController<HomeActivity> first = AppStartTest.registered(launcher(RuntimeEnvironment.getApplication()));
        ActivityController<HomeActivity> second = AppStartTest.logInThroughSheet(first);
        // The first activity is destroyed after the login has moved on to the second one.
        first.pause().stop().destroy();
        return HomeTabTest.homeWithMatches(second);
    }

    @Test
    public void userNameDialogWantsANameBeforeTheComments() {
        HomeActivity activity = HomeTabTest.home();
        Dialog dialog = commentOnATrendingPost(activity);
        // A name of only spaces is refused: a toast appears, the dialog stays open and no comments
        // sheet is added.
        answer(dialog, "   ");
        assertEquals("Please provide a valid Username ", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("comments"));

        answer(dialog, "Asha");
        assertEquals("Username set: Asha", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
        // The accepted name is stored in PreferenceStorage and the comments sheet opens.
        assertEquals("Asha", new PreferenceStorage(app).getUserName());
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("comments"));
    }

    @Test
    public void loggedInUserPicksTheQuizLanguageAndSavesANameOnTheServer() {
        HomeActivity home = loggedInHome();
        home.findViewById(R.id.rlQuiz).performClick();
        Dialog dialog = saying("What language do you prefer to take quiz in ?");
        // The secondary button offers Hindi; choosing it sets the quiz language and starts
        // RootActivity.
        assertEquals("Hindi", text(dialog.getWindow().getDecorView(), R.id.btnDialogSecondary));
        dialog.findViewById(R.id.btnDialogSecondary).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("Hindi", fConstants.essentials.Companion.getBACK_GROUND_LANG());
        assertEquals(RootActivity.class.getName(), started(home));
        home.findViewById(R.id.rlQuiz).performClick();
        // Closing the dialog instead of choosing still starts the quiz, with the language set to
        // English.
        showing(R.id.btnDialogPrimary).findViewById(R.id.btnDialogClose).performClick();
        assertEquals("English", fConstants.essentials.Companion.getBACK_GROUND_LANG());
        assertEquals(RootActivity.class.getName(), started(home));

        // The name takes the first five characters of deviceId, so deviceId must have at least
        // five.
        String name = "Ravi " + deviceId.substring(0, 5);
        answer(commentOnATrendingPost(home), name);
        // A name saved through the comment prompt by a logged-in user is then expected in the
        // drawer of a newly launched home screen.
        settle(1000);
        HomeActivity reloaded = Robolectric.buildActivity(HomeActivity.class, launcher(app)).setup().get();
        waitUntil("the name in the drawer", () -> name.equals(text(reloaded, R.id.tvName)));
        // The drawer's letter badge is the first letter of the name.
        assertEquals("R", text(reloaded, R.id.tvAlphabet));
    }

    @Test
    public void chatShareDialogSharesOnWhatsAppOnce() {
        HomeActivity home = HomeTabTest.home();
        new PreferenceStorage(app).setUserName("Asha");
        ActivityLoader.Companion.loadChatScreenActivity(home, 30101, "Kannada");
        ChatScreenActivity chat = Robolectric.buildActivity(ChatScreenActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment share = (DialogFragment) chat.getSupportFragmentManager().findFragmentByTag(SHARE_DIALOG);
        // The share prompt shows on the first chat opening; its yes button dismisses it and starts
        // a share intent aimed at the messaging app's package.
        assertEquals(app.getString(R.string.whatsapp_share_header), text(share.requireView(), R.id.tvGenericDialogText));
        share.requireView().findViewById(R.id.btnGenericDialogYes).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(chat.getSupportFragmentManager().findFragmentByTag(SHARE_DIALOG));
        Intent whatsApp = shadowOf(chat).getNextStartedActivity();
        assertEquals("com.whatsapp", whatsApp.getPackage());
        assertTrue(whatsApp.getStringExtra(Intent.EXTRA_TEXT).contains("live chat"));

        ActivityLoader.Companion.loadChatScreenActivity(home, 30101, "Kannada");
        ChatScreenActivity again = Robolectric.buildActivity(ChatScreenActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Opening the same chat again shows no prompt, so the share is offered only once.
        assertNull(again.getSupportFragmentManager().findFragmentByTag(SHARE_DIALOG));
    }

    @Test
    public void feedbackFromTheMatchScreenIsSentOnce() {
        HomeActivity home = HomeTabTest.home();
        HomeTabTest.nextClick();
        HomeTabTest.row(home.findViewById(R.id.rvHomeMatches), 0).performClick();
        FullScoreCardActivity match = Robolectric.buildActivity(FullScoreCardActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        match.findViewById(R.id.baseReview).performClick();
        Dialog feedback = showing(R.id.rbFeedback);
        feedback.findViewById(R.id.btnFeedbackSend).performClick();
        // Sending with no rating or text is refused with a toast and the dialog stays open.
        assertEquals(app.getString(R.string.feedback_dialog_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(feedback.isShowing());

        ((RatingBar) feedback.findViewById(R.id.rbFeedback)).setRating(4);
        ((EditText) feedback.findViewById(R.id.etFeedback)).setText("Fast scores");
        feedback.findViewById(R.id.btnFeedbackSend).performClick();
        // With a rating and text, the dialog closes after the send; a later tap on the review
        // button opens no dialog.
        waitUntil("the thanks", () -> !feedback.isShowing());
        assertEquals(app.getString(R.string.feedback_dialog_thanks), ShadowToast.getTextOfLatestToast());
        match.findViewById(R.id.baseReview).performClick();
        assertNull(showing(R.id.rbFeedback));
    }
}
