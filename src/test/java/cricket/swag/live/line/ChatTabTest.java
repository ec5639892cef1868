/*
 * Checks the chat tab of HomeActivity and the live chat screen reached from the drawer. Choosing a
 * language starts ChatScreenActivity with that room language and the stored match id, after which
 * the child fragments fall back to the rooms list. Saved rooms are listed in their stored order,
 * reopen their chat when tapped, and are removed only after a confirmation dialog. The fragment
 * back stack is also checked across recreation, both in the tab and in ChatRoomsActivity.
 */
package cricket.swag.live.line;

import static cricket.swag.live.line.MatchSteps.*;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import cricket.swag.live.line.activities.ChatRoomsActivity;
import cricket.swag.live.line.activities.ChatScreenActivity;
import cricket.swag.live.line.activities.HomeActivity;
import cricket.swag.live.line.fragments.ChatParentFragment;
import cricket.swag.live.line.fragments.ChatRoomsFragment;
import cricket.swag.live.line.fragments.LanguageSelectionFragment;
import cricket.swag.live.line.models.RoomItem;
import cricket.swag.live.line.utility.PreferenceStorage;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ChatTabTest extends AppTestBase {

    /**
     * JUnit runs this after every test, whether it passed or failed.
     */
    @After
    public void restore() throws Exception {
        cleanUp();
    }

    /**
     * Taps the chat tab and waits for its fragment; the returned child manager holds the language
     * screen or the rooms list in frameChat.
     */
    private static FragmentManager chatTab(HomeActivity home) {
        home.findViewById(R.id.navigation_chat).performClick();
        waitUntil("the chat tab", () -> shownTab(home) instanceof ChatParentFragment);
        return shownTab(home).getChildFragmentManager();
    }

    private static Fragment top(FragmentManager manager) {
        return manager.findFragmentById(R.id.frameChat);
    }

    /**
     * button is the dialog's answer: the tests pass btnDialogSecondary to remove the room and
     * btnDialogPrimary to keep it.
     */
    private static void remove(RecyclerView rooms, int position, int button) {
        row(rooms, position).itemView.findViewById(R.id.ibItemMyChatsRemove).performClick();
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
    }

    @Test
    public void chatTabJoinsARoomThroughTheLanguageChoice() {
        HomeActivity home = launchHome(app);
        // The chat intent carries this stored match id, so it has to arrive before the language is
        // chosen.
        waitUntil("the stored live match", () -> new PreferenceStorage(app).getMatchId() == 30101);
        FragmentManager chat = chatTab(home);
        waitUntil("the language screen", () -> top(chat) instanceof LanguageSelectionFragment);

        chooseLanguage(top(chat).requireView(), 6);
        Intent intent = next(home, ChatScreenActivity.class);
        assertEquals("Kannada", roomLangOf(intent));
        assertEquals(30101, matchIdOf(intent));
        // After the chat starts, the child stack falls back to the rooms list, while the home
        // screen stays on the chat tab.
        waitUntil("the rooms list again", () -> top(chat) instanceof ChatRoomsFragment);
        assertTrue(shownTab(home) instanceof ChatParentFragment);
    }

    @Test
    public void roomRowsReopenTheirChatAndRemoveAsksFirst() {
        // Two saved rooms, for matches 30101 and 30102, in Kannada and Hindi.
        new PreferenceStorage(app).setRecentRooms(new ArrayList<>(Arrays.asList(
                new RoomItem(3, "1234_Kannada", "Mumbai Indians vs Chennai Super Kings", "", "", "Kannada", "30101", 0, null, 1, null),
                new RoomItem(5, "1234_Hindi", "Royal Challengers Bengaluru vs Kolkata Knight Riders", "", "", "Hindi", "30102", 0, null, 1, null))));
        launchHome(app);
        ActivityController<HomeActivity> screen = Robolectric.buildActivity(HomeActivity.class).setup();
        chatTab(screen.get());
        // Recreating with the chat tab open must restore its single child fragment rather than add
        // a second one.
        HomeActivity home = screen.recreate().get(); // the chat tab comes back with its rooms list
        assertEquals(1, home.getSupportFragmentManager().findFragmentByTag("ChatParentFragment").getChildFragmentManager().getFragments().size());
        FragmentManager chat = chatTab(home);
        waitUntil("the rooms list", () -> top(chat) instanceof ChatRoomsFragment);
        RecyclerView rooms = top(chat).requireView().findViewById(R.id.rvMyChats);
        assertEquals(2, count(rooms));
        // Row 1 shows the second saved room, so the list keeps the stored order.
        assertEquals("Royal Challengers Bengaluru vs Kolkata Knight Riders", text(row(rooms, 1).itemView, R.id.tvItemMyChatsName));

        row(rooms, 1).itemView.performClick();
        Intent intent = next(home, ChatScreenActivity.class);
        assertEquals("Hindi", roomLangOf(intent));
        assertEquals(30102, matchIdOf(intent));

        row(rooms, 0).itemView.findViewById(R.id.ibItemMyChatsRemove).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.confirm_room_remove), text(confirm.getWindow().getDecorView(), R.id.tvDialogText));
        // The primary button keeps the room: both entries are still saved.
        confirm.findViewById(R.id.btnDialogPrimary).performClick();
        assertEquals(2, new PreferenceStorage(app).getRecentRooms().size());
        // The secondary button removes row 0, so the Hindi room moves to the front, and a toast
        // confirms it.
        remove(rooms, 0, R.id.btnDialogSecondary);
        assertEquals("1234_Hindi", new PreferenceStorage(app).getRecentRooms().get(0).getRoomId());
        assertEquals(1, count(rooms));
        assertEquals(app.getString(R.string.room_deleted), ShadowToast.getTextOfLatestToast());
        remove(rooms, 0, R.id.btnDialogSecondary);
        assertEquals(0, new PreferenceStorage(app).getRecentRooms().size());
        assertEquals(0, count(rooms));
        // An emptied list keeps the rooms fragment on top instead of switching to the language
        // screen.
        assertTrue(top(chat) instanceof ChatRoomsFragment);
    }

    @Test
    public void drawerLiveChatOpensTheRoomsScreenThatHostsTheLanguageChoice() throws Exception {
        logIn(newPhone(), "");
        // Drawer row 7 is the live chat entry; it needs a logged-in user, hence the logIn above.
        ChatRoomsActivity rooms = openFromDrawer(7, ChatRoomsActivity.class);
        assertEquals(app.getString(R.string.live_chat_activity), rooms.getTitle().toString());
        FragmentManager manager = rooms.getSupportFragmentManager();
        waitUntil("the language screen", () -> top(manager) instanceof LanguageSelectionFragment);
        // The rooms list sits under the language screen; choosing a language pops back to one
        // entry.
        assertEquals(2, manager.getBackStackEntryCount());
        chooseLanguage(top(manager).requireView(), 5);
        assertEquals("Tamil", roomLangOf(next(rooms, ChatScreenActivity.class)));
        waitUntil("the rooms list again", () -> top(manager) instanceof ChatRoomsFragment);
        assertEquals(1, manager.getBackStackEntryCount());

        new PreferenceStorage(app).setRecentRooms(new ArrayList<>(Arrays.asList(
                new RoomItem(3, "1234_Tamil", "Mumbai Indians vs Chennai Super Kings", "", "", "Tamil", "30101", 0, null, 1, null))));
        // With one saved room, a recreated ChatRoomsActivity restores a single back stack entry,
        // the rooms list.
        ChatRoomsActivity turned = Robolectric.buildActivity(ChatRoomsActivity.class, rooms.getIntent()).setup().recreate().get();
        assertEquals(1, turned.getSupportFragmentManager().getBackStackEntryCount());
    }
}
