package cricket.swag.live.line;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.accountkit.ui.AccountKitActivity;

import cricket.swag.live.line.activities.HomeActivity;
import cricket.swag.live.line.fragments.LoginBottomSheet;
import cricket.swag.live.line.utility.PreferenceStorage;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ThreadLocalRandom;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** The app's own steps that the login, profile, offer and notification tests share. */
final class LoginSteps {
    private LoginSteps() {
    }

    static String newPhone() {
        // "9" plus nine zero-padded random digits gives ten digits, e.g. 42 gives "9000000042".
        // Repeats are unlikely but possible.
        return "9" + String.format("%09d", ThreadLocalRandom.current().nextInt(1_000_000_000));
    }

    /** Starts HomeActivity from the launcher, taps through the onboarding and waits for the user id. */
    static HomeActivity launchHome(Application app) {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, HomeActivity.class);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, launcher).setup().get();
        View overlay = home.findViewById(R.id.imageSwitcher);
        // Taps the onboarding overlay while it shows. Five taps at most, so an overlay that never
        // hides cannot loop forever.
        for (int i = 0; i < 5 && overlay.isShown(); i++) {
            overlay.performClick();
        }
        // The user id is stored only once the device's registration call returns.
        AppTestBase.waitUntil("the device's user id", () -> !new PreferenceStorage(app).getUserId().isEmpty());
        return home;
    }

    static LoginBottomSheet openLoginSheet(HomeActivity home) {
        // Without a login, the profile tab opens the login sheet tagged "LOGIN".
        home.findViewById(R.id.navProfile).performClick();
        AppTestBase.waitUntil("the login sheet", () -> home.getSupportFragmentManager().findFragmentByTag("LOGIN") != null);
        return (LoginBottomSheet) home.getSupportFragmentManager().findFragmentByTag("LOGIN");
    }

    /**
     * Taps "Login with phone number", types the number into Account Kit (or leaves it with back
     * when the number is null) and hands its result to HomeActivity.
     */
    static void signInWithAccountKit(HomeActivity home, LoginBottomSheet sheet, String number) {
        sheet.requireView().findViewById(R.id.tvOtherLogin).performClick();
        // The sheet starts Account Kit for a result. That request is taken here so its result can
        // be handed back.
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        AccountKitActivity accountKit = Robolectric.buildActivity(AccountKitActivity.class, request.intent).setup().get();
        // Relies on the form's order: child 0 is the number field, child 1 the submit button.
        ViewGroup form = (ViewGroup) ((ViewGroup) accountKit.findViewById(android.R.id.content)).getChildAt(0);
        if (number != null) {
            ((EditText) form.getChildAt(0)).setText(number);
            form.getChildAt(1).performClick();
        } else {
            accountKit.onBackPressed();
        }
        // The result goes back under the original request so HomeActivity matches it to its call.
        shadowOf(home).receiveResult(request.intent, shadowOf(accountKit).getResultCode(), shadowOf(accountKit).getResultIntent());
    }

    /** The next activity the app starts of this class (others started meanwhile are passed over). */
    static Intent nextStarted(Application app, Class<? extends Activity> cls) {
        // One-element array so the lambda can hand out the match.
        Intent[] found = new Intent[1];
        AppTestBase.waitUntil("the start of " + cls.getSimpleName(), () -> {
            // Drains the started-activity queue; intents of other classes, and those without a
            // component, are consumed and lost.
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(cls.getName())) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /**
     * The whole phone login from a fresh launch; returns the HomeActivity that the app reloads
     * after login, once its drawer shows the number.
     */
    static HomeActivity loginByPhone(Application app, String phone) {
        HomeActivity home = launchHome(app);
        return loginByPhone(app, home, openLoginSheet(home), phone).get();
    }

    static ActivityController<HomeActivity> loginByPhone(Application app, HomeActivity home, LoginBottomSheet sheet, String phone) {
        signInWithAccountKit(home, sheet, phone);
        // After login the app starts a new HomeActivity; it is built from that intent.
        ActivityController<HomeActivity> reloaded = Robolectric.buildActivity(HomeActivity.class, nextStarted(app, HomeActivity.class)).setup();
        TextView number = reloaded.get().findViewById(R.id.tvNumber);
        // The drawer shows the number only once the profile has loaded.
        AppTestBase.waitUntil("the drawer's number", () -> phone.equals(number.getText().toString()));
        return reloaded;
    }

    /**
     * Asks the stand-in backend's app host directly, with the app's session cookie, for what it
     * holds: a GET, or a form POST when form is given. Returns the JSON text.
     */
    static String backend(Application app, String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("https://app.scores.example" + path).openConnection();
        c.setRequestProperty("Cookie", "sid=" + new PreferenceStorage(app).getSessionID());
        // With a form, setDoOutput turns the request into a POST; without one it stays a GET.
        if (form != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        // HttpURLConnection throws IOException here for an error status, so a failed answer
        // surfaces as an exception.
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
