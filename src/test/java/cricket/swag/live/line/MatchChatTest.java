/*
 * Tests the match chat screen against a live socket.io chat room and the scores feed. The tests
 * cover joining with a name, exchanging messages with a second user, typing and pinned-message
 * events, stickers, pushed scores with ball sounds, and sends made before the room answers.
 * openChat opens ChatScreenActivity the way the app's buttons do and answers the name dialog.
 * joinAsOther connects a second socket into ROOM and records what it hears, and position finds a
 * message in the activity's chat list. Score changes go through MatchSteps.editMatches, and the
 * After hook disconnects the second socket before cleanUp restores the matches file.
 */
package cricket.swag.live.line;

import static cricket.swag.live.line.MatchSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.github.florent37.expansionpanel.ExpansionLayout;

import cricket.swag.live.line.activities.ChatScreenActivity;
import cricket.swag.live.line.activities.FullScoreCardActivity;
import cricket.swag.live.line.activities.HomeActivity;
import cricket.swag.live.line.models.ChatMessage;
import cricket.swag.live.line.utility.ActivityLoader;
import cricket.swag.live.line.utility.AppController;
import cricket.swag.live.line.utility.Constants;
import cricket.swag.live.line.utility.PreferenceStorage;

import io.socket.client.IO;
import io.socket.client.Socket;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class MatchChatTest extends AppTestBase {
    /**
     * The room id the app joins for match 30101 in Kannada; the second user switches into it by
     * this id.
     */
    private static final String ROOM = "1234_Kannada";
    /**
     * Kept in a field so the After hook can disconnect the second user even when a test fails
     * midway.
     */
    private Socket other;

    @After
    public void restore() throws Exception {
        if (other != null) other.disconnect();
        cleanUp();
    }

    /** Opens the match chat as the app's chat buttons do, answering the name dialog if it shows. */
    private static ActivityController<ChatScreenActivity> openChat(HomeActivity home, String name) {
        // This only records the start intent; the activity is then built from that intent by hand.
        ActivityLoader.Companion.loadChatScreenActivity(home, 30101, "Kannada");
        ActivityController<ChatScreenActivity> controller = Robolectric.buildActivity(ChatScreenActivity.class, next(home, ChatScreenActivity.class)).setup();
        // Scans every dialog shown so far and answers only those still showing that carry the name
        // field; if none does, the name argument goes unused.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.etDialogEnterAvatar) != null) {
                ((EditText) dialog.findViewById(R.id.etDialogEnterAvatar)).setText(name);
                dialog.findViewById(R.id.btnDialogDone).performClick();
            }
        }
        // The progress layout hides once the room has answered, so the caller gets a screen that
        // has already joined.
        waitUntil("the joined room", () -> !shown(root(controller.get()), R.id.progressLayout));
        return controller;
    }

    /** The last position of this text; stickers only from this device's user (other texts are unique per test). */
    private static int position(ChatScreenActivity chat, String msg) {
        // Works on an array snapshot of the list and scans it from the end, so the latest
        // occurrence wins; a sticker sent twice gives the index of the second one.
        ChatMessage[] list = chat.getChatList().toArray(new ChatMessage[0]);
        for (int i = list.length - 1; i >= 0; i--) {
            boolean mine = list[i].getUserId().equals(chat.getSharedPref().getUserId());
            // Plain texts match whoever sent them, but a sticker text such as sticker##6 counts
            // only when this device's user sent it.
            if (list[i].getMsg().equals(msg) && (mine || !msg.startsWith("sticker##"))) return i;
        }
        return -1;
    }

    private static void send(ChatScreenActivity chat, String msg) {
        ((EditText) chat.findViewById(R.id.etTypingArea)).setText(msg);
        chat.findViewById(R.id.ivSendMsg).performClick();
    }

    /** A second user in the room, on a socket.io connection of its own; returns what it hears of the event. */
    private List<String> joinAsOther(String event) throws Exception {
        IO.Options options = new IO.Options();
        // forceNew gives the second user its own connection instead of reusing a cached manager
        // for the same URL.
        options.forceNew = true;
        other = IO.socket(Constants.CHAT_SOCKET.Companion.getBASE_URL(), options);
        List<String> heard = new CopyOnWriteArrayList<>();
        // Each payload of the watched event is stored as its string, while the switch_room
        // listener only records that the join was acknowledged.
        other.on(event, args -> heard.add(args[0].toString()));
        other.on("switch_room", args -> heard.add("joined"));
        other.connect();
        // The join names the same match, language and room id as the app, with a fixed user id
        // that differs from the device's.
        other.emit("switch_room", new JSONObject().put("userName", "Ravi").put("userId", "777001")
                .put("newRoomId", ROOM).put("matchId", 30101).put("roomLang", "Kannada").toString());
        // Waits for the switch_room echo so that later emits come from a socket that is already in
        // the room.
        waitUntil("the other user's join", () -> heard.contains("joined"));
        return heard;
    }

    private void sayAsOther(String event, String msg) throws Exception {
        // The payload carries the text, the sender and the room, serialized to a JSON string like
        // the join message.
        other.emit(event, new JSONObject().put("msg", msg).put("userName", "Ravi").put("userId", "777001").put("roomId", ROOM).toString());
    }

    @Test
    public void twoUsersChatInTheMatchRoomBesideTheMiniScorecard() throws Exception {
        HomeActivity home = launchHome(app);
        // Ties the user name to this run's device id.
        String name = "Tester" + deviceId.substring(0, 6);
        ChatScreenActivity chat = openChat(home, name).get();
        assertEquals(name, new PreferenceStorage(app).getUserName());
        assertEquals("Mumbai Indians vs Chennai Super Kings", text(root(chat), R.id.tvToolbarTitle));
        assertEquals("145/3 (18.2)", text(root(chat), R.id.tvChatSceenBigScore));
        // 145 runs in 18.2 overs is 110 balls, so 145 × 6 / 110 = 7.909, shown rounded as 7.91.
        assertEquals("CRR: 7.91", text(root(chat), R.id.tvChatScreenBigRR)); // as the match screen: 110 balls
        assertEquals("Rohit Sharma*", text(root(chat), R.id.tvBat1Name));
        waitUntil("the welcome bot", () -> position(chat, "Welcome " + name + " to the live chat.") >= 0);

        List<String> heard = joinAsOther("chat_room");
        String hello = "Hello from Ravi " + deviceId;
        sayAsOther("chat_room", hello);
        while (heard.stream().noneMatch(m -> m.contains(hello))) Thread.sleep(25);
        Thread.sleep(300);
        assertEquals(-1, position(chat, hello)); // the shown list changes on the UI thread only
        waitUntil("the other user's message", () -> position(chat, hello) >= 0);
        RecyclerView messages = chat.findViewById(R.id.rvChatScreen);
        // The other user's row shows the sender's name in the name field.
        assertEquals("Ravi", text(row(messages, position(chat, hello)).itemView, R.id.tvMsgUserName));

        String reply = "Hi Ravi " + deviceId;
        send(chat, reply);
        // The relayed payload must carry both the text and the app user's name.
        waitUntil("the message at the other user", () -> heard.stream().anyMatch(m -> m.contains(reply) && m.contains(name)));
        waitUntil("the message in the app", () -> position(chat, reply) >= 0);
        assertEquals(reply, text(row(messages, position(chat, reply)).itemView, R.id.tvMyMsgText));
        // Sending also clears the input box.
        assertEquals("", text(root(chat), R.id.etTypingArea));

        chat.findViewById(R.id.ivChatScreenOpenScoreCard).performClick();
        FullScoreCardActivity scorecard = showMatch(next(chat, FullScoreCardActivity.class)).get();
        // The chat's scorecard button opens the match screen on its second page, index 1, with two
        // innings rows.
        assertEquals(1, ((ViewPager) scorecard.findViewById(R.id.vpScore)).getCurrentItem());
        assertEquals(2, count(scorecard.findViewById(R.id.rvFullScore)));

        chat.findViewById(R.id.tvToolbarJoinChat).performClick();
        // The join-chat toolbar action starts a send intent aimed at one messaging package and
        // carrying the match title.
        Intent share = shadowOf(chat).getNextStartedActivity();
        assertEquals("com.whatsapp", share.getPackage());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Mumbai Indians vs Chennai Super Kings"));
    }

    @Test
    public void roomEventsAndTheWelcomeOnlyOnTheFirstVisit() throws Exception {
        HomeActivity home = launchHome(app);
        String name = "Tester" + deviceId.substring(0, 6);
        String welcome = "Welcome " + name + " to the live chat.";
        ActivityController<ChatScreenActivity> visit = openChat(home, name);
        ChatScreenActivity first = visit.get();
        waitUntil("the welcome bot", () -> position(first, welcome) >= 0);

        List<String> heard = joinAsOther("keypress_start");
        // An empty keypress_start from the other user shows its typing label, which must hide once
        // the main clock moves on by a second.
        sayAsOther("keypress_start", "");
        View typing = first.findViewById(R.id.tvChatScreenTyping);
        waitUntil("the other user typing", () -> typing.isShown() && text(root(first), R.id.tvChatScreenTyping).equals("Ravi is typing..."));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(typing.isShown());
        ((EditText) first.findViewById(R.id.etTypingArea)).setText("H");
        waitUntil("the app's typing at the other user", () -> heard.stream().anyMatch(m -> m.contains(name + " is typing...")));

        String pinned = "Pinned for " + deviceId;
        assertFalse(first.findViewById(R.id.viewPinMsg).isShown());
        // Pins a message for ROOM through the server's admin endpoint with a form-encoded body;
        // the open screen must show it without being reopened.
        HttpURLConnection post = (HttpURLConnection) new URL("https://app.scores.example/admin/pin").openConnection();
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            out.write(("roomId=" + ROOM + "&msg=" + URLEncoder.encode(pinned, "UTF-8")).getBytes());
        }
        assertEquals(200, post.getResponseCode());
        waitUntil("the pinned message", () -> text(root(first), R.id.tvPinnedMsg).equals(pinned));
        assertTrue(first.findViewById(R.id.viewPinMsg).isShown());
        // A pause and resume must not register listeners twice, so each chat event listed below
        // keeps exactly one listener.
        visit.pause().resume();
        Socket chatSocket = AppController.getInstance().getChatSocketConnection();
        Socket scores = AppController.getInstance().getScoreSocketConnection();
        for (String event : new String[] {"switch_room", "keypress_start", "pin_change", "connect"}) {
            assertEquals(event, 1, chatSocket.listeners(event).size());
        }
        assertEquals(2, scores.listeners("all_data").size()); // the home list's and this screen's
        // Destroying the screen must remove its chat listeners and its all_data and ball_update
        // listeners on the score socket, leaving only the home list's all_data listener.
        visit.pause().stop().destroy();
        assertFalse(chatSocket.hasListeners("keypress_start"));
        assertEquals(1, scores.listeners("all_data").size());
        assertFalse(scores.hasListeners("ball_update"));

        // The second visit passes no name; the pin must show from the start, and neither the
        // welcome nor the recent-room entry may be duplicated.
        ChatScreenActivity second = openChat(home, null).get();
        assertTrue(second.findViewById(R.id.viewPinMsg).isShown());
        assertEquals(pinned, text(root(second), R.id.tvPinnedMsg));
        // Waiting for this marker lets the second session's messages arrive before the welcome
        // messages are counted.
        String marker = "Back again " + deviceId;
        send(second, marker);
        waitUntil("the sent marker", () -> position(second, marker) >= 0);
        assertEquals(1, Arrays.stream(second.getChatList().toArray(new ChatMessage[0])).filter(m -> m.getMsg().equals(welcome)).count());
        assertEquals(1, new PreferenceStorage(app).getRecentRooms().stream().filter(r -> r.getRoomId().equals(ROOM)).count());
    }

    @Test
    public void stickersScoreUpdatesAndBallSounds() throws Exception {
        // Every media source reports a 300 ms duration and no preparation delay, so the shadow
        // player can prepare and play sounds.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        ChatScreenActivity chat = openChat(launchHome(app), "Tester" + deviceId.substring(0, 6)).get();
        chat.findViewById(R.id.ivSticketView).performClick();
        RecyclerView stickers = chat.findViewById(R.id.rvStickers);
        assertTrue(stickers.isShown());
        // The sticker at index 4 sends sticker##6, which must appear in the user's own row built
        // from the ic_6 drawable.
        row(stickers, 4).itemView.findViewById(R.id.ivSticker).performClick();
        waitUntil("the sticker message", () -> position(chat, "sticker##6") >= 0);
        ImageView sticker = row(chat.findViewById(R.id.rvChatScreen), position(chat, "sticker##6")).itemView.findViewById(R.id.ivMYSticker);
        assertTrue(sticker.isShown());
        assertEquals(R.drawable.ic_6, shadowOf(sticker.getDrawable()).getCreatedFromResId());

        ShadowMediaPlayer player = shadowOf(chat.getMediaPlayer());
        // One edit pushes a new score, drops the second bowler so that bowler's name goes blank,
        // and marks ball 111 done with six runs, which should play the six sound.
        editMatches(data -> {
            firstScore(data, 30101).put("score", "151/3 (18.4)");
            match(data, 30101).getJSONArray("scoreMiniBowl").remove(1); // one bowler so far
            ball(data, 111, "done", "6");
        });
        waitUntil("the pushed score", () -> text(root(chat), R.id.tvChatSceenBigScore).equals("151/3 (18.4)"));
        assertEquals("", text(root(chat), R.id.tvBall2Name));
        waitUntil("the six sound", () -> sound("six_runs.mp3").equals(player.getDataSource()));
        // A new sequence number in state started makes the next push play the ball-started sound.
        editMatches(data -> ball(data, 112, "started", ""));
        waitUntil("the ball-started sound", () -> sound("ball_started.mp3").equals(player.getDataSource()));
    }

    @Test
    public void tapsBeforeTheRoomAnswersWaitForIt() throws Exception {
        HomeActivity home = launchHome(app);
        new PreferenceStorage(app).setUserName("Tester" + deviceId.substring(0, 6));
        // The chat socket is disconnected before the screen opens, so no room answers and
        // getRoomItem stays null.
        Socket offline = AppController.getInstance().getChatSocketConnection();
        offline.disconnect();
        ActivityLoader.Companion.loadChatScreenActivity(home, 30101, "Kannada");
        ChatScreenActivity chat = Robolectric.buildActivity(ChatScreenActivity.class, next(home, ChatScreenActivity.class)).setup().get();
        assertNull(chat.getRoomItem());
        String early = "Before the room " + deviceId;
        // Sending, toggling the score panel and opening the scorecard all happen before any room
        // exists; after the socket reconnects, the early message must still reach the room.
        send(chat, early);
        ExpansionLayout score = chat.findViewById(R.id.expansionLayout);
        score.expand();
        score.collapse();
        chat.findViewById(R.id.ivChatScreenOpenScoreCard).performClick();
        next(chat, FullScoreCardActivity.class);
        offline.connect();
        waitUntil("the early message in the room", () -> position(chat, early) >= 0);
    }

    private DataSource sound(String file) {
        // Builds the data source the player should hold: the sound base URL, then the english
        // folder, then the file name.
        return DataSource.toDataSource(app, Uri.parse(Constants.SOUND.Companion.getBASE_URL() + "english/" + file));
    }
}
