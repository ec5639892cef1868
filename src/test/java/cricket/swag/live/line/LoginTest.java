/*
 * Drives the app's sign-in flows end to end under Robolectric: phone login, the Account Kit cancel
 * and error paths, the Truecaller path, and login sheets dismissed while a login request is still
 * in flight. Each test opens HomeActivity or the login sheet through the LoginSteps helpers and
 * acts on the sheet's views. It then checks PreferenceStorage's logged-in flag, the latest toast
 * and which activity was started next. networkFails makes a chosen path fail, and the After hook
 * clears the Truecaller test profile.
 */
package cricket.swag.live.line;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.facebook.accountkit.AccountKitError;
import com.facebook.accountkit.AccountKitLoginResult;
import com.truecaller.android.sdk.TrueProfile;
import com.truecaller.android.sdk.TrueSDK;

import cricket.swag.live.line.activities.HomeActivity;
import cricket.swag.live.line.fragments.LoginBottomSheet;
import cricket.swag.live.line.utility.PreferenceStorage;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestBase {

    @Test
    public void phoneLoginSignsInAndFillsDrawer() throws Exception {
        // The name is stored before login so the drawer can show it; the drawer's initial is
        // expected to be its first letter.
        new PreferenceStorage(app).setUserName("Ravi Kumar");
        String phone = LoginSteps.newPhone();

        HomeActivity home = LoginSteps.loginByPhone(app, phone);

        PreferenceStorage pref = new PreferenceStorage(app);
        assertTrue(pref.isLoggedIn());
        assertEquals("Ravi Kumar", ((TextView) home.findViewById(R.id.tvName)).getText().toString());
        assertEquals("R", ((TextView) home.findViewById(R.id.tvAlphabet)).getText().toString());
        TextView code = home.findViewById(R.id.tvRefCode);
        assertEquals(View.VISIBLE, code.getVisibility());
        // The referral code in the drawer must equal the entry at index 3 of the stored user info
        // list.
        assertEquals(pref.getUserInfoList().get(3), code.getText().toString());
        assertFalse(code.getText().toString().isEmpty());

        // With the profile fetch failing, a fresh HomeActivity starts one replacement
        // HomeActivity; that replacement, set up under the same failure, must start nothing
        // further.
        networkFails("/apis/fetch/profile");
        Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity retried = Robolectric.buildActivity(HomeActivity.class, LoginSteps.nextStarted(app, HomeActivity.class)).setup().get();
        waitForAppCalls();
        assertNull(shadowOf(retried).getNextStartedActivity()); // one reload, not one per failure
    }

    @Test
    public void accountKitCancelAndErrorLeaveUserLoggedOut() {
        HomeActivity home = LoginSteps.launchHome(app);
        LoginBottomSheet sheet = LoginSteps.openLoginSheet(home);

        // A null phone number drives the cancelled outcome, which the sheet reports with a toast.
        LoginSteps.signInWithAccountKit(home, sheet, null);
        assertEquals("Login Cancelled", ShadowToast.getTextOfLatestToast());

        // The other-login tap yields the pending result request, which is answered with an
        // INTERNAL_ERROR and no account; the sheet must toast the error's user-facing message and
        // hide its progress bar.
        sheet.requireView().findViewById(R.id.tvOtherLogin).performClick();
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        AccountKitError error = new AccountKitError(AccountKitError.Type.INTERNAL_ERROR);
        shadowOf(home).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putExtra(AccountKitLoginResult.RESULT_KEY, new AccountKitLoginResult(null, null, error, false)));
        assertEquals(error.getUserFacingMessage(), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, sheet.requireView().findViewById(R.id.progressBar).getVisibility());

        // Lets delayed work run for a second, then checks that the failed attempt neither logged
        // the user in nor closed the sheet.
        settle(1000);
        assertFalse(new PreferenceStorage(app).isLoggedIn());
        assertTrue(sheet.isAdded());
    }

    @Test
    public void truecallerNeedsTheAppAndANumberTheServerAccepts() {
        HomeActivity home = LoginSteps.launchHome(app);
        LoginBottomSheet sheet = LoginSteps.openLoginSheet(home);
        View truecaller = sheet.requireView().findViewById(R.id.rlTruecaller);

        // With no Truecaller test profile set, the SDK counts as not installed.
        truecaller.performClick();
        assertEquals("Truecaller app is not installed", ShadowToast.getTextOfLatestToast());

        // A profile with an empty phone number makes the app restart HomeActivity and toast a
        // retry message while the user stays logged out.
        TrueSDK.setTestProfile(new TrueProfile("", null));
        truecaller.performClick();
        assertNotNull(LoginSteps.nextStarted(app, HomeActivity.class));
        assertEquals("There was a error on login please retry.", ShadowToast.getTextOfLatestToast());
        assertFalse(new PreferenceStorage(app).isLoggedIn());
    }

    @Test
    public void sheetClosedBeforeTheServerAnswers() throws Exception {
        HomeActivity home = LoginSteps.launchHome(app);
        LoginBottomSheet sheet = LoginSteps.openLoginSheet(home);
        // The Truecaller attempt starts and the sheet is dismissed before any reply, so a reply
        // arriving later must not log the user in.
        TrueSDK.setTestProfile(new TrueProfile("", null));
        sheet.requireView().findViewById(R.id.rlTruecaller).performClick();
        sheet.dismiss();
        waitForAppCalls();
        assertFalse(new PreferenceStorage(app).isLoggedIn());

        // The login call fails here, and the sheet is dismissed before any reply is delivered;
        // executePendingTransactions makes the dismissal take effect inside that window.
        networkFails("/apis/loginCric");
        LoginBottomSheet offline = LoginSteps.openLoginSheet(home);
        beforeAnyReply(() -> {
            LoginSteps.signInWithAccountKit(home, offline, LoginSteps.newPhone());
            offline.dismiss();
            home.getSupportFragmentManager().executePendingTransactions();
        });
        waitForAppCalls();
        // With no failing paths left, a third sign-in whose sheet is dismissed at once must still
        // complete and log the user in.
        networkFails();

        LoginBottomSheet again = LoginSteps.openLoginSheet(home);
        LoginSteps.signInWithAccountKit(home, again, LoginSteps.newPhone());
        again.dismiss();
        waitForAppCalls();
        assertTrue(new PreferenceStorage(app).isLoggedIn());
    }

    /**
     * Clears the Truecaller test profile so the next test starts with the SDK reporting the app as
     * not installed.
     */
    @After
    public void noTruecaller() {
        TrueSDK.setTestProfile(null);
    }
}
