/*
 * Checks the offer flow that follows a login started with the offer's origin stored. The test logs
 * in through a sheet shown on the home screen and then finds the offer fragment by its tag on the
 * reloaded home. Claiming is refused until both share buttons have been used in order and each
 * share has been followed by enough idle time. After that, a valid ten-digit number is sent, the
 * backend records the claim for this device, and OK returns to home.
 */
package cricket.swag.live.line;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import cricket.swag.live.line.activities.HomeActivity;
import cricket.swag.live.line.fragments.LoginBottomSheet;
import cricket.swag.live.line.fragments.PaytmFragment;
import cricket.swag.live.line.utility.PreferenceStorage;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class PaytmOfferTest extends AppTestBase {

    @Test
    public void loginFromPaytmOpensOfferAndClaimNeedsBothShares() throws Exception {
        HomeActivity home = LoginSteps.launchHome(app);
        // The stored origin leads to the offer after login. The check below shows it is reset to
        // na once the offer appears.
        new PreferenceStorage(app).setLoginFrom("PAYTM");
        LoginBottomSheet sheet = LoginBottomSheet.Companion.getInstance();
        sheet.setCancelable(false);
        sheet.show(home.getSupportFragmentManager(), "LOGIN");
        // Idling lets the sheet attach before the login steps type into it.
        shadowOf(Looper.getMainLooper()).idle();
        // This overload returns the controller of a reloaded home activity, and the offer is
        // looked for there rather than in the first one.
        ActivityController<HomeActivity> controller = LoginSteps.loginByPhone(app, home, sheet, LoginSteps.newPhone());
        HomeActivity reloaded = controller.get();

        waitUntil("the Paytm offer", () -> reloaded.getSupportFragmentManager().findFragmentByTag("PAYTM") != null);
        View offer = ((PaytmFragment) reloaded.getSupportFragmentManager().findFragmentByTag("PAYTM")).requireView();
        assertEquals("na", new PreferenceStorage(app).getLoginFrom());

        offer.findViewById(R.id.tvClaim).performClick();
        // Claiming before any share shows the error panel and keeps the claim form hidden.
        assertEquals(View.VISIBLE, offer.findViewById(R.id.rlErrorMessage).getVisibility());
        assertEquals(View.GONE, offer.findViewById(R.id.rlClaim).getVisibility());
        offer.findViewById(R.id.tvOk).performClick();
        assertEquals(View.GONE, offer.findViewById(R.id.rlPop).getVisibility());

        // Drains the queue of started activities so the checks below see only what the share
        // buttons start.
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
        offer.findViewById(R.id.ivShareTwo).performClick();
        // The second share starts nothing while the first has not been done.
        assertNull(shadowOf(app).getNextStartedActivity());
        offer.findViewById(R.id.ivShareOne).performClick();
        // Here the activity is paused and resumed three seconds after the first share, and seven
        // more seconds follow.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        // Discards the chooser started by that first share.
        shadowOf(app).getNextStartedActivity();
        offer.findViewById(R.id.ivShareTwo).performClick();
        // Even after that round, the second share still starts nothing.
        assertNull(shadowOf(app).getNextStartedActivity());
        // Sharing one and then two, each followed by seven idle seconds, opens a chooser each
        // time, and afterwards the claim form can be shown.
        for (int step : new int[] {R.id.ivShareOne, R.id.ivShareTwo}) {
            offer.findViewById(step).performClick();
            assertEquals(Intent.ACTION_CHOOSER, shadowOf(app).getNextStartedActivity().getAction());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        }

        offer.findViewById(R.id.tvClaim).performClick();
        assertEquals(View.VISIBLE, offer.findViewById(R.id.rlClaim).getVisibility());
        EditText number = offer.findViewById(R.id.etDialogEnterNumber);
        number.setText("98765");
        offer.findViewById(R.id.tvPaytm).performClick();
        // A five-digit number is refused with a toast and no request is made. The ten-digit one
        // below is accepted.
        assertEquals("Please enter a valid Mobile number", ShadowToast.getTextOfLatestToast());

        number.setText("9876543210");
        offer.findViewById(R.id.tvPaytm).performClick();
        waitUntil("the claim's success", () -> offer.findViewById(R.id.rlSuccessMessage).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, offer.findViewById(R.id.rlClaim).getVisibility());
        // The backend reports the offer as claimed for this device id.
        assertTrue(LoginSteps.backend(app, "/apis/chekOfferClaim", "offer=PAYTM&android_id=" + deviceId).contains("\"data\":\"1\""));

        offer.findViewById(R.id.tvOkSucc).performClick();
        // OK on the success panel starts the home activity again.
        LoginSteps.nextStarted(app, HomeActivity.class);
    }
}
