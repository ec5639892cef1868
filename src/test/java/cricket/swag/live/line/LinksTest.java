/*
 * Tests the links that open HomeActivity. Web URLs open the news and community tabs, a reload
 * lands on the chat tab, and a quiz invite carried as dynamic link data first forces a login and
 * then opens the invited quiz. The open helper launches a registered home with a given intent and
 * then waits half a second.
 */
package cricket.swag.live.line;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.google.firebase.dynamiclinks.internal.DynamicLinkData;

import cricket.swag.live.line.activities.HomeActivity;
import cricket.swag.live.line.fragments.ChatParentFragment;
import cricket.swag.live.line.fragments.CommunityPostFragment;
import cricket.swag.live.line.fragments.LoginBottomSheet;
import cricket.swag.live.line.fragments.NewsFragment;
import cricket.swag.live.line.quizFeature.RootActivity;
import cricket.swag.live.line.quizFeature.fConstants;
import cricket.swag.live.line.utility.ActivityLoader;
import cricket.swag.live.line.utility.PreferenceStorage;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class LinksTest extends AppTestBase {

    @After
    public void forgetTheInvite() {
        // The invite test sets ROOM_ID in a shared companion; resetting it to "-1" keeps that room
        // from reaching later tests.
        fConstants.test.Companion.setROOM_ID("-1");
    }

    private static HomeActivity open(Intent intent) {
        HomeActivity activity = AppStartTest.registered(intent).get();
        // The half second lets the link be handled and the tab shown before title or fragment is
        // read.
        settle(500);
        return activity;
    }

    private static String title(HomeActivity activity) {
        return AppStartTest.text(activity, R.id.tvTabTitle);
    }

    @Test
    public void newsAndCommunityLinksOpenTheirTabs() {
        HomeActivity news = open(new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.scores.example/news")));
        assertTrue(AppStartTest.shownFragment(news) instanceof NewsFragment);
        assertEquals("News", title(news));

        HomeActivity community = open(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://app.scores.example/community_activity?post_id=5001&user_id=1001")));
        assertTrue(AppStartTest.shownFragment(community) instanceof CommunityPostFragment);
        assertEquals("Community", title(community));
    }

    @Test
    public void chatRedirectOpensTheChatTab() {
        HomeActivity home = open(AppStartTest.launcher(app));
        ActivityLoader.Companion.reloadHomeActivityToChat(home);
        // The reload asks for a new HomeActivity. Building it from that started intent shows the
        // chat tab.
        HomeActivity chat = Robolectric.buildActivity(HomeActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppStartTest.shownFragment(chat) instanceof ChatParentFragment);
        assertEquals("Chat", title(chat));
    }

    @Test
    public void quizInviteAsksForLoginThenOpensTheInvitedQuiz() {
        String room = "room" + deviceId;
        Intent invite = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.scores.example/quiz?invitedby=" + room));
        // The link data is serialized into the intent extra under the key the dynamic links
        // library reads, so the app finds the invite link in the intent.
        SafeParcelableSerializer.serializeToIntentExtra(new DynamicLinkData(null,
                "https://app.scores.example/quiz?invitedby=" + room, 0, 0L, null, null), invite,
                "com.google.firebase.dynamiclinks.DYNAMIC_LINK_DATA");
        ActivityController<HomeActivity> first = AppStartTest.registered(invite);
        LoginBottomSheet sheet = (LoginBottomSheet) first.get().getSupportFragmentManager().findFragmentByTag("LOGIN");
        // The sheet cannot be cancelled, so the invite cannot go on without a login; the room id
        // comes from the invitedby parameter.
        assertFalse(sheet.isCancelable());
        assertEquals("QUIZ", new PreferenceStorage(app).getLoginFrom());
        assertEquals(room, fConstants.test.Companion.getROOM_ID());

        HomeActivity home = AppStartTest.logInThroughSheet(first).get();
        // After the login a dialog asks for a language; its primary button reads "English" and
        // starts the quiz's RootActivity with the same room.
        Dialog language = DialogsTest.showing(R.id.btnDialogPrimary);
        assertEquals("English", AppStartTest.text(language.getWindow().getDecorView(), R.id.btnDialogPrimary));
        language.findViewById(R.id.btnDialogPrimary).performClick();
        assertEquals(RootActivity.class.getName(), AppStartTest.started(home));
        assertEquals(room, fConstants.test.Companion.getROOM_ID());
    }
}
