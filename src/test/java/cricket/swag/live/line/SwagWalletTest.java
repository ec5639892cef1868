/*
 * Drives the wallet screen end to end and checks that a referral balance can be spent on a
 * voucher. The first test logs in a referrer, signs up eleven invitees under its code from
 * distinct device ids, opens the wallet from the drawer, picks a voucher in the bottom sheet,
 * enters an email and then checks that the balance drops to zero. The second test makes the sites
 * and redemption endpoints fail and checks that each RedeemDataProvider call reports an error to
 * its callback.
 */
package cricket.swag.live.line;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cricket.swag.live.line.activities.SwagActivity;
import cricket.swag.live.line.dataProviders.RedeemDataProvider;

import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

public class SwagWalletTest extends AppTestBase {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the voucher pictures are told apart by their pixels
    public void referralEarningsRedeemedForAVoucherFromTheDrawer() throws Exception {
        // Derives phone numbers from the device id so they differ between runs; for example, base
        // 1234 gives the referrer "612340".
        long base = Long.parseLong(deviceId.substring(0, 8), 16) % 100000000L;
        String phone = "6" + base + "0";
        // Element 3 of the login result is used as the referral code; the shared text checked at
        // the end must contain it.
        String code = logIn(phone, "").get(3);
        for (int i = 1; i <= 11; i++) {
            // A new ANDROID_ID per invitee makes each sign-up look like a separate device; invitee
            // 3 with base 1234 signs up as "6123431".
            Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, deviceId + i);
            logIn("6" + base + i + "1", code);
        }
        // The original id is restored before logging back in as the referrer, so the referrer's
        // own account is the one loaded.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, deviceId);
        logIn(phone, "");

        SwagActivity swag = openFromDrawer(6, SwagActivity.class);
        // Eleven invitees give 110, which is 10 per invitee.
        assertEquals("110", text(swag, R.id.tvwalletValue));
        assertEquals("11", text(swag, R.id.tvInviteesCount));
        assertEquals("110", text(swag, R.id.tvUserFinalAmount));
        assertEquals("1000", text(swag, R.id.tvSwagPoints));
        // Records the dialog count before the taps, so the wait can spot exactly one new sheet.
        int dialogs = ShadowDialog.getShownDialogs().size();
        swag.findViewById(R.id.swagRedeem).performClick();
        swag.findViewById(R.id.refRedeem).performClick();
        waitUntil("the voucher sheet", () -> ShadowDialog.getShownDialogs().size() > dialogs);
        waitForAppCalls();
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals("110", ((TextView) sheet.findViewById(R.id.tvUserFinalAmount)).getText().toString());
        RecyclerView vouchers = sheet.findViewById(R.id.rvVouchers);
        assertEquals(4, vouchers.getAdapter().getItemCount());
        // Lets the sheet lay out its rows before the view holders are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Set<Integer> pictures = new HashSet<>();
        // Returns false while any row still holds a non-bitmap drawable, so the wait retries until
        // all four images are loaded.
        waitUntil("the voucher pictures", () -> {
            pictures.clear();
            for (int i = 0; i < 4; i++) {
                Drawable picture = ((ImageView) vouchers.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.ivVoucher)).getDrawable();
                if (!(picture instanceof BitmapDrawable)) return false;
                Bitmap bitmap = ((BitmapDrawable) picture).getBitmap();
                pictures.add(bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2));
            }
            return true;
        });
        // Four distinct centre pixels mean each voucher shows its own picture.
        assertEquals(4, pictures.size());
        // Selecting the second voucher shows the bottom bar and that row's selector.
        vouchers.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.bottomBar).getVisibility());
        assertEquals(View.VISIBLE, vouchers.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ivSelector).getVisibility());

        sheet.findViewById(R.id.swagRedeem).performClick();
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.rlEmail).getVisibility());
        // With the email field empty, Done must leave the email panel open.
        sheet.findViewById(R.id.btnDialogDone).performClick();
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.rlEmail).getVisibility());
        ((EditText) sheet.findViewById(R.id.etDialogEnterEmail)).setText("fan@example.com");
        sheet.findViewById(R.id.btnDialogDone).performClick();
        waitUntil("the redemption", () -> !sheet.isShowing());

        // Reopening the wallet reads the balance again; "0" shows the 110 was spent.
        SwagActivity reloaded = openFromDrawer(6, SwagActivity.class);
        assertEquals("0", text(reloaded, R.id.tvwalletValue));
        reloaded.findViewById(R.id.rlReferral).performClick();
        // The referral tap starts a chooser, and the shared text is inside its EXTRA_INTENT.
        Intent chooser = shadowOf(reloaded).getNextStartedActivity();
        String shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(shared, shared.contains(code));
    }

    @Test
    public void sitesAndRedemptionTheServerFailsReachTheWallet() throws Exception {
        // Both endpoints fail, so both callbacks below should receive an error.
        serverFails("/apis/getSites", "/apis/redeemPointsINR");
        // AtomicReference lets the callbacks hand their errors back to the test thread.
        AtomicReference<Throwable> sites = new AtomicReference<>();
        AtomicReference<Throwable> redeem = new AtomicReference<>();
        new RedeemDataProvider().getSites(errorInto(sites));
        new RedeemDataProvider().redeemPoints("fan@example.com", 110, 1, 1, errorInto(redeem));
        waitForAppCalls();
        assertNotNull(sites.get());
        assertNotNull(redeem.get());
    }

    /**
     * Reads the shown text of a TextView on the wallet screen.
     */
    private static String text(SwagActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
