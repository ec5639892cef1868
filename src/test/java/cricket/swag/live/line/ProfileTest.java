/*
 * Logs in by phone, opens the drawer and taps the user's name. It checks that this starts the
 * profile screen, which shows the profile title and finishes on back.
 */
package cricket.swag.live.line;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cricket.swag.live.line.activities.HomeActivity;
import cricket.swag.live.line.activities.ProfileActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ProfileTest extends AppTestBase {

    @Test
    public void drawerNameOpensProfileAndBackLeavesIt() {
        HomeActivity home = LoginSteps.loginByPhone(app, LoginSteps.newPhone());
        home.findViewById(R.id.navProfile).performClick();
        home.findViewById(R.id.tvName).performClick();

        // Builds the profile activity from the exact intent that the tap started.
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class,
                LoginSteps.nextStarted(app, ProfileActivity.class)).setup().get();
        assertEquals(app.getString(R.string.profile), profile.getTitle().toString());

        profile.onBackPressed();
        assertTrue(profile.isFinishing());
    }
}
