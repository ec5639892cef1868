package cricket.swag.live.line;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.provider.Settings;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.galnelio.can.livebus.core.LiveBus;

import cricket.swag.live.line.activities.HomeActivity;
import cricket.swag.live.line.dataProviders.UserDetailProvider;
import cricket.swag.live.line.listener.ResponseCallback;
import cricket.swag.live.line.models.LoginResponse;
import cricket.swag.live.line.utility.AppController;
import cricket.swag.live.line.utility.PreferenceStorage;

import java.io.IOException;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import kotlin.LazyKt;

import okhttp3.ConnectionPool;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import retrofit2.Retrofit;

/**
 * The app under Robolectric, against the stand-in backend that build-support/test.sh starts.
 * Does what the Android host does before the app runs: starts a fresh process, gives the device
 * an ANDROID_ID (a new one per test, so each test is a new device to the backend) and creates the
 * manifest's content providers, which initialise the Facebook and Firebase SDKs.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected Application app;
    protected String deviceId;

    @Before
    public void startHost() throws Exception {
        // Each test is a new process: Glide's singleton, FileProvider's roots and the event bus
        // would otherwise hold the previous test's application, work and events.
        Field glide = Glide.class.getDeclaredField("glide");
        glide.setAccessible(true);
        glide.set(null, null);
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        Field events = LiveBus.class.getDeclaredField("events");
        events.setAccessible(true);
        ((Map<?, ?>) events.get(LiveBus.getInstance())).clear();
        app = RuntimeEnvironment.getApplication();
        // Sixteen hex characters, the length of a real ANDROID_ID.
        deviceId = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, deviceId);
        for (ProviderInfo provider : app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            // Every manifest provider is created before any activity starts, as the platform does
            // at process start.
            Robolectric.buildContentProvider((Class) Class.forName(provider.name)).create(provider);
        }
    }

    /** The process ends: its socket connections close. */
    @After
    public void stopHost() {
        // The sockets are shared through the AppController singleton. Leaving them open would let
        // one test's events reach the next.
        AppController.getInstance().closeAllSockets();
    }

    /** Runs the main looper, letting network and socket replies arrive, until the condition holds. */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        // A real-time limit of 20 s. A condition that never holds fails with its description
        // instead of hanging.
        long end = System.currentTimeMillis() + 20_000;
        while (true) {
            // Idling before the check runs the callbacks already posted by network threads.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            // The pause lets OkHttp's threads deliver replies between checks.
            sleep(25);
        }
    }

    /**
     * Logs this device in as the login sheet does once the phone is verified: POST /apis/loginCric
     * through the app's provider (salted MD5 hash), then the sheet's preferences. Returns the
     * server's user info list.
     */
    protected static List<String> logIn(String phone, String referral) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String androidId = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
        String time = String.valueOf(System.currentTimeMillis());
        String plain = "API_SALT_1_PLACEHOLDER" + phone + "API_SALT_2_PLACEHOLDER" + androidId
                + "API_SALT_3_PLACEHOLDER" + time + "API_SALT_4_PLACEHOLDER";
        // %032x pads with the leading zeros that BigInteger drops, so the hash is always 32 hex
        // digits.
        String hash = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(plain.getBytes())));
        AtomicReference<LoginResponse> reply = new AtomicReference<>();
        // onError throws on the main looper, so the failure surfaces inside waitUntil.
        new UserDetailProvider().logIn(app, androidId, phone, time, hash, referral, "", "", new ResponseCallback<LoginResponse>() {
            @Override public void onSuccess(LoginResponse result) { reply.set(result); }
            @Override public void onError(Throwable throwable) { throw new AssertionError(throwable); }
        });
        waitUntil("the login reply", () -> reply.get() != null);
        List<String> data = reply.get().getData();
        PreferenceStorage pref = new PreferenceStorage(app);
        pref.setLoggedIn(true);
        pref.setUserPhone(phone);
        // The reply list holds the user id at index 0 and the referral code at index 3.
        pref.setUserId(data.get(0));
        pref.setUserInfoList(data);
        pref.setRefferalCode(data.get(3));
        return data;
    }

    /** Waits until the app's Retrofit client has no call left, then runs their callbacks. */
    protected static void waitForAppCalls() {
        OkHttpClient client = (OkHttpClient) AppController.getInstance().getBasicRetrofitClient().callFactory();
        // Waits until nothing is running or queued. The idle after it runs the callbacks those
        // calls posted to the main thread.
        waitUntil("the app's calls", () -> client.dispatcher().runningCallsCount() + client.dispatcher().queuedCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** From now on the app's server answers these paths with 503 Service Unavailable. */
    protected static void serverFails(String... paths) throws Exception {
        answering(503, "", paths);
    }

    /** From now on the app's server answers this path with this JSON. */
    protected static void serverAnswers(String path, String json) throws Exception {
        answering(200, json, path);
    }

    /** From now on the app's requests for these paths fail as without a network (none: all work again). */
    protected static void networkFails(String... paths) throws Exception {
        answering(0, null, paths);
    }

    /** Replaces the server's reply to these paths; the answer comes once the request has a connection (see beforeAnyReply). */
    private static void answering(int code, String body, String... paths) throws Exception {
        Retrofit retrofit = AppController.getInstance().getBasicRetrofitClient();
        OkHttpClient.Builder builder = ((OkHttpClient) retrofit.callFactory()).newBuilder();
        // Cleared so each call replaces the earlier answers. After serverFails then serverAnswers,
        // only the last call's paths are changed.
        builder.networkInterceptors().clear();
        OkHttpClient client = builder.addNetworkInterceptor(chain -> {
            // Matches the exact encoded path, without the query string.
            if (!List.of(paths).contains(chain.request().url().encodedPath())) return chain.proceed(chain.request());
            if (body == null) throw new IOException("no network");
            // The real request still goes out, so it takes a connection first, which
            // beforeAnyReply relies on. Its body is closed and replaced.
            Response real = chain.proceed(chain.request());
            real.close();
            return real.newBuilder().code(code).body(ResponseBody.create(MediaType.get("application/json"), body)).build();
        }).build();
        // This is the backing field of Kotlin's by lazy. An already-computed lazy makes later
        // getBasicRetrofitClient calls return the new client.
        Field lazy = AppController.class.getDeclaredField("basicRetrofitClient$delegate");
        lazy.setAccessible(true);
        lazy.set(AppController.getInstance(), LazyKt.lazyOf(retrofit.newBuilder().client(client).build()));
    }

    /** Runs the steps while no request of the app can get a connection, so no reply comes before they end. */
    protected static void beforeAnyReply(Runnable steps) throws Exception {
        OkHttpClient client = (OkHttpClient) AppController.getInstance().getBasicRetrofitClient().callFactory();
        Field pool = ConnectionPool.class.getDeclaredField("delegate");
        pool.setAccessible(true);
        // A request waits on this pool's lock to get a connection, so no reply can arrive until
        // the steps return.
        synchronized (pool.get(client.connectionPool())) {
            steps.run();
        }
    }

    /** A callback that keeps the error it gets; a success fails the test. */
    protected static <T> ResponseCallback<T> errorInto(AtomicReference<Throwable> error) {
        return new ResponseCallback<T>() {
            @Override public void onSuccess(T result) { throw new AssertionError("success: " + result); }
            @Override public void onError(Throwable throwable) { error.set(throwable); }
        };
    }

    /** Starts HomeActivity (logged in) from the launcher, taps a row of its drawer and starts what it asked for. */
    protected static <T extends Activity> T openFromDrawer(int row, Class<T> cls) {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), HomeActivity.class);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, launcher).setup().get();
        RecyclerView nav = home.findViewById(R.id.navList);
        waitUntil("the drawer rows", () -> nav.getAdapter() != null);
        // Scrolling and idling first gives a row below the fold a bound holder.
        nav.scrollToPosition(row);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        nav.findViewHolderForAdapterPosition(row).itemView.performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(cls.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(cls, started).setup().get();
    }

    /** Runs the main looper for this long in real time. */
    protected static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        // Unlike waitUntil, this always runs the full time. Use it where nothing observable marks
        // the end.
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(25);
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
