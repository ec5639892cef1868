/*
 * Tests the language choice in two places: the dialogs a match screen shows before opening a chat
 * room, and the app language screen reached from the drawer. In the app language screen, the
 * choice is stored and a restart is offered. The helpers come from the static MatchSteps import,
 * and cleanUp runs after every test.
 */
package cricket.swag.live.line;

import static cricket.swag.live.line.MatchSteps.*;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import cricket.swag.live.line.activities.ChatScreenActivity;
import cricket.swag.live.line.activities.FullScoreCardActivity;
import cricket.swag.live.line.activities.HomeActivity;
import cricket.swag.live.line.dialogs.LanguageDialog;
import cricket.swag.live.line.fragments.LanguageSelectionFragment;
import cricket.swag.live.line.utility.PreferenceStorage;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LanguageChoiceTest extends AppTestBase {

    @After
    public void restore() throws Exception {
        // JUnit runs this after each test, including a failing one.
        cleanUp();
    }

    private static LanguageDialog shownLanguageDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a LanguageDialog that is still showing passes; any other latest dialog fails the
        // test.
        assertTrue(dialog instanceof LanguageDialog && dialog.isShowing());
        return (LanguageDialog) dialog;
    }

    private static View openLanguageScreen(HomeActivity home, RecyclerView drawer) {
        home.findViewById(R.id.navProfile).performClick();
        // Row 0 of the drawer list is the entry that opens the language screen.
        row(drawer, 0).itemView.performClick();
        waitUntil("the language screen", () -> shownTab(home) instanceof LanguageSelectionFragment);
        return shownTab(home).requireView();
    }

    @Test
    public void matchScreenLanguageDialogsOpenTheChosenRoom() {
        FullScoreCardActivity screen = openMatch(30101).get();
        View root = root(screen);
        root.findViewById(R.id.viewLiveLineChat).performClick();
        LanguageDialog dialog = shownLanguageDialog();
        assertTrue(dialog.findViewById(R.id.btnLangContinue).isShown());
        // Choosing item 1 closes the dialog and starts the chat room in Hindi for match 30101.
        chooseLanguage(dialog.getWindow().getDecorView(), 1);
        assertFalse(dialog.isShowing());
        Intent intent = next(screen, ChatScreenActivity.class);
        assertEquals("Hindi", roomLangOf(intent));
        assertEquals(30101, matchIdOf(intent));

        // The floating chat button appears later, so the test waits for it before tapping.
        waitUntil("the chat button", () -> root.findViewById(R.id.fabFullScoreChat).isShown());
        root.findViewById(R.id.fabFullScoreChat).performClick();
        // Pressing continue without picking an item opens the room in English.
        shownLanguageDialog().findViewById(R.id.btnLangContinue).performClick();
        assertEquals("English", roomLangOf(next(screen, ChatScreenActivity.class)));
    }

    @Test
    public void appLanguageIsStoredAndARestartOffered() throws Exception {
        logIn(newPhone(), "");
        HomeActivity home = launchHome(app);
        RecyclerView drawer = home.findViewById(R.id.navList);
        waitUntil("the drawer items", () -> count(drawer) > 0);
        // Item 3 stores the code "mr" and the name "Marathi".
        chooseLanguage(openLanguageScreen(home, drawer), 3);
        PreferenceStorage pref = new PreferenceStorage(app);
        assertEquals("mr", pref.getLanguageCode());
        assertEquals("Marathi", pref.getLangId());
        Dialog restart = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.restart_required), text(restart.getWindow().getDecorView(), R.id.tvDialogText));
        // The secondary button dismisses the restart dialog, closes the language screen and shows
        // a toast.
        restart.findViewById(R.id.btnDialogSecondary).performClick();
        waitUntil("the language screen closed", () -> !(shownTab(home) instanceof LanguageSelectionFragment));
        assertEquals("Changes will auto-apply after restart", ShadowToast.getTextOfLatestToast());

        View screen = openLanguageScreen(home, drawer);
        // Reopening the screen shows the check on item 3, so the stored choice is read back.
        assertTrue(row(screen.findViewById(R.id.rvLangSelection), 3).itemView.findViewById(R.id.ivItemLangCheck).isShown());
        screen.findViewById(R.id.btnLangContinue).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogPrimary).performClick();
        assertTrue(home.isFinishing());
        int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK;
        // The mask checks that both flags are set, whatever other flags the restart intent
        // carries.
        assertEquals(flags, next(home, HomeActivity.class).getFlags() & flags);
    }
}
