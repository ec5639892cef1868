/*
 * Tests that the install referrer is stored and sent once, whether it comes from the bound
 * referrer service or from the INSTALL_REFERRER broadcast. The helper registers a package, a
 * service, an intent filter and a binder with Robolectric. That way the app's bindService call
 * reaches the Stub defined here. Both tests read the stored referrer from PreferenceStorage and
 * count exact "source stored" log lines to see how often the source went out.
 */
package cricket.swag.live.line;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;

import cricket.swag.live.line.activities.HomeActivity;
import cricket.swag.live.line.utility.AppController;
import cricket.swag.live.line.utility.PreferenceStorage;

import okhttp3.OkHttpClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

public class InstallReferrerTest extends AppTestBase {

    static long logged(String tag, String msg) {
        // Only log entries under this tag whose message equals msg exactly are counted.
        return ShadowLog.getLogsForTag(tag).stream().filter(log -> msg.equals(log.msg)).count();
    }

    /** The Play Store's install referrer service, as a phone with the Play Store offers it. */
    private void playStoreWithReferrer(String referrer) {
        ComponentName service = new ComponentName("com.android.vending", "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
        String action = "com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE";
        PackageInfo store = new PackageInfo();
        store.packageName = service.getPackageName();
        store.versionCode = 80837300;
        // Installing the package and adding the service with its intent filter lets the bind
        // action resolve to this component.
        shadowOf(app.getPackageManager()).installPackage(store);
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(service);
        shadowOf(app.getPackageManager()).addIntentFilterForService(service, new IntentFilter(action));
        // Binding this exact intent hands back the Stub below as the service's binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(action).setComponent(service), service,
                new IGetInstallReferrerService.Stub() {
                    @Override
                    public Bundle getInstallReferrer(Bundle request) {
                        registrationDone();
                        Bundle details = new Bundle();
                        details.putString("install_referrer", referrer);
                        details.putLong("referrer_click_timestamp_seconds", 1713000000L);
                        details.putLong("install_begin_timestamp_seconds", 1713000060L);
                        return details;
                    }
                });
    }

    /**
     * Holds the answer until the app's registration request is done, so that the stand-in knows the
     * device before the source arrives (two fresh connections could otherwise overtake each other).
     */
    private static void registrationDone() {
        // The OkHttp client behind the app's Retrofit client exposes its dispatcher, whose running
        // calls are inspected below.
        OkHttpClient client = (OkHttpClient) AppController.getInstance().getBasicRetrofitClient().callFactory();
        long end = System.currentTimeMillis() + 10_000;
        // The loop ends as soon as no running call has the path /api/push_app_details, or after
        // ten seconds. Thread.yield lets the network threads make progress meanwhile.
        while (System.currentTimeMillis() < end && client.dispatcher().runningCalls().stream()
                .anyMatch(call -> call.request().url().encodedPath().equals("/api/push_app_details"))) {
            Thread.yield();
        }
    }

    @Test
    public void playStoreReferrerIsSentOnce() {
        // Appending deviceId gives every run its own referrer value.
        String referrer = "utm_source=play_" + deviceId;
        playStoreWithReferrer(referrer);
        Robolectric.buildActivity(HomeActivity.class, AppStartTest.launcher(app)).setup();
        PreferenceStorage pref = new PreferenceStorage(app);
        // The first launch must log the send once under the MainActivity tag.
        waitUntil("the stored source", () -> logged("MainActivity", "source stored") == 1);
        assertEquals(referrer, pref.getReferrerString());
        assertTrue(pref.isInstallRefferTagged());

        // A second launch with the same store still set up gets two seconds to send again. The
        // count staying at one shows the tagged flag stops a repeat.
        Robolectric.buildActivity(HomeActivity.class, AppStartTest.launcher(app)).setup();
        settle(2000);
        assertEquals(1, logged("MainActivity", "source stored"));
    }

    @Test
    public void referrerBroadcastIsStoredAndSent() {
        // The app is launched and registered first, so the broadcast arrives at an app that
        // already has its user.
        AppStartTest.registered(AppStartTest.launcher(app));
        PreferenceStorage pref = new PreferenceStorage(app);
        String referrer = "utm_source=broadcast_" + deviceId;
        // setPackage limits the broadcast to this app's own receiver; idling the looper runs it.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
                .putExtra("referrer", referrer));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(referrer, pref.getReferrerString());
        waitUntil("the stored source", () -> logged("InstallReferrer", "source stored") == 1);

        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
                .putExtra("referrer", ""));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(referrer, pref.getReferrerString());
    }
}
