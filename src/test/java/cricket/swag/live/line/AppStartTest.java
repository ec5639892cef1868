/*
 * Drives HomeActivity end to end under Robolectric, on a fresh device for each test: first-run
 * registration and onboarding with the delayed start-up popup, the update prompt for an older
 * version name, and the login reload followed by the drawer. Each test begins with registered(),
 * which waits for the stored user id before going on. Work the app schedules on the main looper is
 * reached by moving its clock 50 seconds forward with idleFor, while network and socket replies
 * come in real time and are awaited with waitUntil. The static helpers let the tests share these
 * steps and read views, shown fragments and started activities.
 */
package cricket.swag.live.line;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import com.galnelio.can.livebus.core.LiveBus;
import com.truecaller.android.sdk.TrueProfile;
import com.truecaller.android.sdk.TrueSDK;

import cricket.swag.live.line.activities.HomeActivity;
import cricket.swag.live.line.activities.ProfileActivity;
import cricket.swag.live.line.activities.SwagActivity;
import cricket.swag.live.line.activities.WebViewActivity;
import cricket.swag.live.line.fragments.FixturesFragment;
import cricket.swag.live.line.fragments.HomeFragment;
import cricket.swag.live.line.fragments.LoginBottomSheet;
import cricket.swag.live.line.utility.AppController;
import cricket.swag.live.line.utility.PreferenceStorage;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class AppStartTest extends AppTestBase {
    /**
     * The page that both the update dialog and a drawer row are expected to open.
     */
    static final String STORE_PAGE = "https://play.google.com/store/apps/details?id=cricket.swag.live.line";

    static Intent launcher(android.content.Context context) {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(context, HomeActivity.class);
    }

    /** HomeActivity started with this intent, once the registration has stored the user id. */
    static ActivityController<HomeActivity> registered(Intent intent) {
        // setup() runs create, start and resume, but registration replies over the network after
        // that, so the id is polled; the pattern accepts only a non-empty all-digit id.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        waitUntil("the registered user id", () -> new PreferenceStorage(home.get()).getUserId().matches("\\d+"));
        return home;
    }

    static Fragment shownFragment(HomeActivity activity) {
        // Whichever tab fragment is in the main frame right now; null before any tab has been
        // added.
        return activity.getSupportFragmentManager().findFragmentById(R.id.frameMainActivity);
    }

    static String text(View root, int id) {
        // The cast is unchecked: the id must name a TextView under root, or the test fails with an
        // exception instead of an assertion.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(android.app.Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static String started(android.app.Activity from) {
        // Robolectric's getNextStartedActivity removes the intent it returns, so successive calls
        // check successive starts in order; if nothing was started, getComponent fails on null.
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    /** Logs in with the login sheet's Truecaller button (opening the sheet if needed); returns the reloaded HomeActivity. */
    static ActivityController<HomeActivity> logInThroughSheet(ActivityController<HomeActivity> home) {
        HomeActivity activity = home.get();
        // 9000000000 plus up to 999999998 gives a ten-digit number between 9000000000 and
        // 9999999998, so repeated runs rarely log in with the same phone.
        TrueSDK.setTestProfile(new TrueProfile("+91" + (9000000000L + (long) (Math.random() * 999999999L)), null));
        try {
            // The sheet is opened only when no fragment has the LOGIN tag; idling the looper lets
            // the fragment transaction commit so the lookup below finds it.
            if (activity.getSupportFragmentManager().findFragmentByTag("LOGIN") == null) {
                activity.findViewById(R.id.navProfile).performClick();
                shadowOf(Looper.getMainLooper()).idle();
            }
            LoginBottomSheet sheet = (LoginBottomSheet) activity.getSupportFragmentManager().findFragmentByTag("LOGIN");
            sheet.requireView().findViewById(R.id.rlTruecaller).performClick();
            // A successful login ends by starting a new activity; peek leaves that intent queued
            // so the buildActivity below can still take it.
            waitUntil("the login reload", () -> shadowOf(activity).peekNextStartedActivity() != null);
        } finally {
            // Cleared in finally, so even after a timeout a later login does not silently reuse
            // this profile.
            TrueSDK.setTestProfile(null);
        }
        // Returns a second HomeActivity built from the reload intent; the first one is still
        // alive, and the caller has to destroy it.
        return Robolectric.buildActivity(HomeActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
    }

    /** Draws frames while the clock moves on: the drawer slides only while it is drawn. */
    static void drawFrames(HomeActivity activity) {
        View root = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        // Fifty steps of 20 ms move the clock 1 s in all, drawing after each so the drawer's slide
        // advances.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            root.draw(canvas);
        }
    }

    @Test
    public void firstRunRegistersOnboardsAndRunsDelayedStartUp() {
        HomeActivity activity = registered(launcher(app)).get();
        PreferenceStorage pref = new PreferenceStorage(app);
        waitUntil("the home tab", () -> shownFragment(activity) instanceof HomeFragment);
        assertEquals("Cricket Swag", text(activity, R.id.tvTabTitle));
        View overlay = activity.findViewById(R.id.rlContextual);
        // Four taps leave the onboarding overlay up and the fifth hides it, so it takes five taps
        // to close.
        for (int i = 0; i < 4; i++) activity.findViewById(R.id.imageSwitcher).performClick();
        assertTrue(overlay.isShown());
        activity.findViewById(R.id.imageSwitcher).performClick();
        assertFalse(overlay.isShown());

        // Moves the looper clock past the delayed start-up work; the popup, the team list and the
        // topic subscription then arrive in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(50));
        waitUntil("the backend popup", () -> DialogsTest.saying("Predict the RCB vs KKR match and win Amazon vouchers!") != null);
        Dialog popup = DialogsTest.saying("Predict the RCB vs KKR match and win Amazon vouchers!");
        assertEquals("Predict now", text(popup.getWindow().getDecorView(), R.id.btnDialogPrimary));
        waitUntil("the team list", () -> !pref.getIPLTeams().isEmpty());
        waitUntil("the language topic", () -> ShadowLog.getLogsForTag("MainActivity").stream().anyMatch(l -> l.msg.contains("msg=subscribed")));
        // Dismisses the popup so later taps reach the tabs below it.
        popup.findViewById(R.id.btnDialogPrimary).performClick();

        activity.findViewById(R.id.navigation_fixtures).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shownFragment(activity) instanceof FixturesFragment);
        assertEquals("Fixtures", text(activity, R.id.tvTabTitle));
        // From another tab, back returns to the home tab instead of leaving; on the home tab the
        // first back only shows the toast and the second one finishes.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Cricket Swag", text(activity, R.id.tvTabTitle));
        activity.onBackPressed();
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        // A second launch in the same process: the overlay stays hidden, and after the same 50 s
        // plus 2 s no dialog with a primary button appears, so the popup is not shown twice.
        HomeActivity second = Robolectric.buildActivity(HomeActivity.class, launcher(app)).setup().get();
        assertFalse(second.findViewById(R.id.rlContextual).isShown());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(50));
        settle(2000);
        assertNull(DialogsTest.showing(R.id.btnDialogPrimary));
    }

    @Test
    public void olderVersionIsOfferedTheUpdateOnPlayStore() {
        // The app reads its own version name from the package manager; 2.4.0 is the older version
        // this test expects to be offered an update.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "2.4.0";
        // Destroyed before the clock moves: with no update dialog afterwards, the delayed check is
        // shown to need its activity alive.
        registered(launcher(app)).pause().stop().destroy(); // left within the 50 s
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(50));
        settle(1000);
        assertNull(DialogsTest.saying(app.getString(R.string.new_update_available)));
        HomeActivity activity = registered(launcher(app)).get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(50));
        waitUntil("the update dialog", () -> DialogsTest.saying(app.getString(R.string.new_update_available)) != null);
        Dialog update = DialogsTest.saying(app.getString(R.string.new_update_available));
        // Only the primary button shows, so the dialog offers no way to skip the update.
        assertEquals(View.GONE, update.findViewById(R.id.btnDialogSecondary).getVisibility());
        update.findViewById(R.id.btnDialogPrimary).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.android.vending", store.getPackage());
        assertEquals(STORE_PAGE, store.getDataString());
    }

    @Test
    public void loginReloadKeepsLiveScoresAndOpensTheDrawer() {
        ActivityController<HomeActivity> first = registered(launcher(app));
        ActivityController<HomeActivity> second = logInThroughSheet(first);
        // The first activity goes only after the reload exists, as it would during a real login.
        first.pause().stop().destroy();
        AtomicInteger lists = new AtomicInteger();
        Observer<List> counter = list -> lists.incrementAndGet();
        LiveBus.getInstance().subscribeLiveEvent("Home", List.class).observeForever(counter);
        second.pause().resume();
        // After the pause and resume, exactly one all_data listener remains on the score socket,
        // neither the destroyed activity's nor a duplicate.
        assertEquals(1, AppController.getInstance().getScoreSocketConnection().listeners("all_data").size());
        waitUntil("a fresh match list from the score socket", () -> lists.get() > 0);
        // observeForever is not bound to any lifecycle, so the counter has to be removed by hand.
        LiveBus.getInstance().subscribeLiveEvent("Home", List.class).removeObserver(counter);

        HomeActivity home = second.get();
        RecyclerView navList = home.findViewById(R.id.navList);
        waitUntil("the drawer rows", () -> navList.getAdapter() != null);
        home.findViewById(R.id.navProfile).performClick();
        drawFrames(home);
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        assertTrue(drawer.isDrawerOpen(GravityCompat.END));
        // Measure and an explicit 800 by 2000 layout make the list bind holders for rows 3, 4 and
        // 6; without a layout findViewHolderForAdapterPosition returns null.
        navList.measure(0, 0);
        navList.layout(0, 0, 800, 2000);
        View privacy = navList.findViewHolderForAdapterPosition(3).itemView;
        assertEquals("Privacy Policy", text(privacy, R.id.navTitle));
        privacy.performClick();
        drawFrames(home);
        // Tapping a row closes the drawer, which again only slides while frames are drawn.
        assertFalse(drawer.isDrawerOpen(GravityCompat.END));
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals("https://app.scores.example/privacy-policy.html", shadowOf((WebView) web.findViewById(R.id.wvWebView)).getLastLoadedUrl());

        navList.findViewHolderForAdapterPosition(4).itemView.performClick();
        assertEquals(STORE_PAGE, shadowOf(home).getNextStartedActivity().getDataString());
        navList.findViewHolderForAdapterPosition(6).itemView.performClick();
        assertEquals(SwagActivity.class.getName(), started(home));
        // The name in the drawer header opens the profile screen.
        home.findViewById(R.id.tvName).performClick();
        assertEquals(ProfileActivity.class.getName(), started(home));
    }
}
