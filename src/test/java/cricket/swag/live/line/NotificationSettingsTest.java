/*
 * Drives the notification settings screen and checks that choices survive leaving and reopening
 * it. The test reaches the screen through the drawer of a logged-in home, then changes the choices
 * and leaves by back or by the up button. It polls the backend through subscribed until the chosen
 * team's checked flag flips. open, leave, team and selected share one way of reading the screen:
 * it has loaded when its progress bar is gone, and an item is selected when its text is white. A
 * second test checks that a server failure on subscribing reaches the provider's error callback.
 */
package cricket.swag.live.line;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cricket.swag.live.line.activities.HomeActivity;
import cricket.swag.live.line.activities.NotificationActivity;
import cricket.swag.live.line.dataProviders.FirebaseNotificationDataProvider;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class NotificationSettingsTest extends AppTestBase {

    @Test
    public void drawerOpensSettingsAndLeavingSubscribesChosenTeams() throws Exception {
        HomeActivity home = LoginSteps.loginByPhone(app, LoginSteps.newPhone());
        home.findViewById(R.id.navProfile).performClick();
        RecyclerView navList = home.findViewById(R.id.navList);
        shadowOf(Looper.getMainLooper()).idle();
        // The main looper is idled first so the drawer list has bound its view holders. The row at
        // position 2 opens the settings.
        navList.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent intent = LoginSteps.nextStarted(app, NotificationActivity.class);

        ActivityController<NotificationActivity> screen = open(intent);
        NotificationActivity settings = screen.get();
        assertEquals(app.getString(R.string.notifications), settings.getTitle().toString());
        settings.findViewById(R.id.tvNotificationBoundaries).performClick();
        settings.findViewById(R.id.tvNotificationOneOver).performClick();
        // Tapping one over and then five over leaves only five over selected, so these two act as
        // a single choice.
        settings.findViewById(R.id.tvNotificationFiveOver).performClick();
        assertFalse(selected(settings, R.id.tvNotificationOneOver));
        assertTrue(selected(settings, R.id.tvNotificationFiveOver));
        TextView team = team(settings, 0);
        team.performClick();
        assertTrue(((CompoundButton) settings.findViewById(R.id.switchNotificationTeam)).isChecked());
        // The subscription is expected only after leaving, which is why the backend is polled from
        // here on.
        leave(screen, false);
        String name = team.getText().toString();
        waitUntil("the team's subscription", () -> subscribed(name));
        // This screen is torn down before any reply arrives. The reopening below must still show
        // the saved choices, so leaving early must not overwrite them.
        beforeAnyReply(() -> Robolectric.buildActivity(NotificationActivity.class, intent).setup().pause().stop().destroy()); // left before the teams arrive
        waitForAppCalls();

        screen = open(intent);
        settings = screen.get();
        // Both the type switch and its chosen kinds are restored from what was saved.
        assertTrue(((CompoundButton) settings.findViewById(R.id.switchNotificationType)).isChecked());
        assertTrue(selected(settings, R.id.tvNotificationBoundaries));
        assertTrue(selected(settings, R.id.tvNotificationFiveOver));
        assertFalse(selected(settings, R.id.tvNotificationOneOver));
        assertEquals(app.getColor(R.color.white), team(settings, 0).getCurrentTextColor());

        ((CompoundButton) settings.findViewById(R.id.switchNotificationTeam)).setChecked(false);
        ((CompoundButton) settings.findViewById(R.id.switchNotificationType)).setChecked(false);
        assertFalse(selected(settings, R.id.tvNotificationBoundaries));
        // This time the screen is left with the up button, so both exit paths send their changes.
        leave(screen, true);
        waitUntil("the team's unsubscription", () -> !subscribed(name));
        settings = open(intent).get();
        assertFalse(selected(settings, R.id.tvNotificationFiveOver));
        // An unsubscribed team goes back to the primary colour.
        assertEquals(app.getColor(R.color.colorPrimary), team(settings, 0).getCurrentTextColor());
    }

    @Test
    public void subscriptionTheServerFailsReachesTheCaller() throws Exception {
        serverFails("/apis/subscribetotopic");
        AtomicReference<Throwable> error = new AtomicReference<>();
        // The callback must receive an error rather than a success when the endpoint fails.
        new FirebaseNotificationDataProvider().subscibeToTopic("1", 1, 1, "", errorInto(error));
        waitForAppCalls();
        assertNotNull(error.get());
    }

    /**
     * Builds and fully starts the screen, then waits until its progress bar is GONE. The tests
     * take that as the sign that the team list has loaded.
     */
    private static ActivityController<NotificationActivity> open(Intent intent) {
        ActivityController<NotificationActivity> screen = Robolectric.buildActivity(NotificationActivity.class, intent).setup();
        View progress = screen.get().findViewById(R.id.progressBar);
        waitUntil("the teams", () -> progress.getVisibility() == View.GONE);
        return screen;
    }

    /**
     * Either exit route must leave the activity finishing. The controller then runs pause, stop
     * and destroy explicitly, so the screen's closing callbacks run as they would on a device.
     */
    private static void leave(ActivityController<NotificationActivity> screen, boolean upButton) {
        if (upButton) {
            shadowOf(screen.get()).clickMenuItem(android.R.id.home);
        } else {
            screen.get().onBackPressed();
        }
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();
    }

    /**
     * Idles the main looper so the list binds its rows, then returns the row's item view, which is
     * itself the TextView. An unbound position makes the lookup return null.
     */
    private static TextView team(NotificationActivity settings, int position) {
        RecyclerView teams = settings.findViewById(R.id.rvTeamsNotification);
        shadowOf(Looper.getMainLooper()).idle();
        return (TextView) teams.findViewHolderForAdapterPosition(position).itemView;
    }

    private static boolean selected(NotificationActivity settings, int id) {
        // Selection is read from text colour alone: a label counts as selected only when it is
        // drawn white.
        return ((TextView) settings.findViewById(id)).getCurrentTextColor() == settings.getColor(R.color.white);
    }

    /**
     * Searches the raw JSON for the team name followed directly by checked true, so it relies on
     * that key order and on the absence of spaces. A failed request is rethrown as an unchecked
     * AssertionError, which lets the method be called from the polling lambdas.
     */
    private boolean subscribed(String team) {
        try {
            String teams = LoginSteps.backend(app, "/apis/getteamsfornotification", null);
            return teams.contains("\"team_name\":\"" + team + "\",\"checked\":true");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
