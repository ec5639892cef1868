/*
 * Runs a chat room for one cricket match over one socket, follows that match's score over a second
 * socket, and shows both on the same screen. onCreate reads the room language and match id, builds
 * the message list and sticker grid, and wires the input box and toolbar actions. onResume makes
 * sure a user name exists, then fetches the score, subscribes to live score events and joins the
 * chat room. Chat messages arrive on the socket thread and are appended to chatList on the UI
 * thread before runnable refreshes the list. onPause removes the per-screen listeners and leaves
 * one ball-update listener for spoken calls, which onDestroy removes; isScoreConnected and
 * isRoomConnected decide when the room is stored and when back presses are logged.
 */
package cricket.swag.live.line.activities

import android.content.Context
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.TextKeyListener
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import com.bumptech.glide.Glide
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson

import cricket.swag.live.line.R
import cricket.swag.live.line.adapters.ChatAdapter
import cricket.swag.live.line.adapters.ChatStickersAdapter
import cricket.swag.live.line.dataProviders.CommunityDataProviders
import cricket.swag.live.line.dialogs.FeedbackDialog
import cricket.swag.live.line.dialogs.GenericDialog
import cricket.swag.live.line.listener.DialogCallback
import cricket.swag.live.line.listener.RecyclerViewClickListener
import cricket.swag.live.line.listener.ResponseCallback
import cricket.swag.live.line.models.ChatMessage
import cricket.swag.live.line.models.Matches
import cricket.swag.live.line.models.RoomItem
import cricket.swag.live.line.models.SwitchRoomRequest
import cricket.swag.live.line.quizFeature.fConstants
import cricket.swag.live.line.utility.ActivityLoader
import cricket.swag.live.line.utility.AppController
import cricket.swag.live.line.utility.Constants
import cricket.swag.live.line.utility.Constants.CHAT_SOCKET
import cricket.swag.live.line.utility.Constants.INTENT_PARAMS
import cricket.swag.live.line.utility.Constants.REQUEST_CODES
import cricket.swag.live.line.utility.Constants.SCORE_SOCKET
import cricket.swag.live.line.utility.Constants.SOUND
import cricket.swag.live.line.utility.DialogUtils
import cricket.swag.live.line.utility.HatkeAnalyticsConstants
import cricket.swag.live.line.utility.PreferenceStorage
import cricket.swag.live.line.utility.RequiredFunctions

import io.socket.client.Socket
import io.socket.emitter.Emitter

import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_chat.*

import org.apache.commons.text.StringEscapeUtils

/**
 * All screen state lives in fields that are public or internal, and the listener objects created
 * below receive this activity as their constructor argument.
 */
class ChatScreenActivity : AppCompatActivity() {


    val TAG = "ChatScreenActivity"

    /**
     * Created in prepareRecyclerView during onCreate; runnable and msgEmitter need it to exist
     * before any message arrives.
     */
    lateinit var chatAdapter: ChatAdapter

    /**
     * Backing list handed to chatAdapter by reference; msgEmitter appends to it on the UI thread,
     * then runnable tells the adapter.
     */
    var chatList: ArrayList<ChatMessage> = arrayListOf()

    lateinit var toolbar: Toolbar
    lateinit var sharedPref: PreferenceStorage
    /**
     * Set from allStatic in populateScoreCard and compared with MATCH_TYPE_TEST to choose between
     * two-innings Test scores and single-innings scores.
     */
    lateinit var MATCH_TYPE: String
    /**
     * Latest room member count, copied from each shown chat message; while it is 0 runnable leaves
     * the header count as it was.
     */
    var userCount: Int = 0

    /**
     * Built in readArgs from the room language; it goes into every chat message, key-press event
     * and join request.
     */
    var roomId: String = ""
    var roomLang: String = ""
    var USER_NAME: String = ""
    var USER_ID: String = ""

    /**
     * Taken from the intent in readArgs, falling back to the stored match id when the extra is
     * absent or 0.
     */
    var MATCH_ID: Int = 0
    /**
     * The expansion listener checks it for null, while the back handlers use !! once both
     * connection flags are set.
     */
    var roomItem: RoomItem? = null

    var isMaximised: Boolean = false
    /**
     * Limits the typing analytics event to one per activity instance; nothing resets it.
     */
    var isTypingEventSent: Boolean = false
    /**
     * Set by sendWelcomeMsg so the welcome bot message goes out at most once per activity
     * instance, even if storeRoomId runs again.
     */
    var isWelcomeMsgSent: Boolean = false

    /**
     * Together with isScoreConnected, decides whether getScoreFromApi stores the room and whether
     * back presses send an analytics event.
     */
    var isRoomConnected: Boolean = false
    /**
     * Becomes true only after populateScoreCard finishes without an exception for the API
     * response.
     */
    var isScoreConnected: Boolean = false

    var pinMsg: String = ""
    /**
     * Series name from allStatic; passed to the full scorecard screen.
     */
    var MATCH_NAME: String = ""
    /**
     * Set in populateScoreCard to two team names joined by " vs ", or to the series name when
     * there are no scores; it stays empty until then and feeds the share text, the toolbar and
     * listenChatSocket.
     */
    var roomTitle: String = ""
    /**
     * Raw text of the last emitted message; sendMsg skips an exact repeat, so sending "hi" twice
     * in a row emits it once.
     */
    var lastSentMsg: String = ""

    /**
     * Both sockets are connection objects taken from AppController; this screen only emits on them
     * and adds or removes listeners.
     */
    lateinit var scoreSocket: Socket
    lateinit var chatSocket: Socket

    lateinit var appController: AppController
    /**
     * A single player is reused for every sound; playsound resets it before each new source.
     */
    lateinit var mediaPlayer: MediaPlayer
    /**
     * Starts true; onCreate toggles it once if the stored preference is off, so the flag, icon,
     * label and preference always change together.
     */
    var isSpeakerOn: Boolean = true
    /**
     * Holds the text not currently on tvChatScreenMatchDetail: the stadium name while collapsed,
     * the team score while expanded, and the expansion listener swaps the two on each change.
     */
    var expandedstring: String = ""


    /**
     * Refreshes the list, the member count and the scroll position together, and must run on the
     * UI thread, as msgEmitter arranges.
     */
    val runnable = object : Runnable {
        override fun run() {

            // A full refresh rather than an insert notification, so any change to chatList is
            // picked up.
            chatAdapter.notifyDataSetChanged()

            if (userCount != 0) {
                setUserCountInHeader(userCount)
            }

            // rvChatScreen comes from synthetic view lookup and may be null once the layout is
            // gone; the ?. call below then skips the scroll after logging.
            if (rvChatScreen == null) {
                Log.e(TAG, "rvChat is null")
            }
            // Scrolls to the last index, so after the first message it is position 0.
            rvChatScreen?.scrollToPosition(chatList.size - 1)
        }
    }
    /**
     * Called on the socket's thread, not the UI thread. The list is changed on the UI thread, just
     * before the adapter is told through runnable. Only messages with status 1 are shown, and
     * each one carries the current room user count.
     */
    var msgEmitter: Emitter.Listener = Emitter.Listener { args ->

        Log.d("chatEmitter", args[0].toString())

        // Parses the first socket argument as JSON; a malformed payload throws here on the socket
        // thread, before anything reaches the list.
        val chatMessage: ChatMessage = Gson().fromJson(args[0].toString(), ChatMessage::class.java)
        if (chatMessage.status == 1) {
            userCount = chatMessage.userCount

            // The append and the refresh stay together on the UI thread, so the adapter is never
            // bound to a list that grew without being told.
            runOnUiThread {
                chatList.add(chatMessage)
                runnable.run()
            }
        }
    }

    /**
     * Writes, for example, "25 members", with the suffix taken from the members string resource.
     */
    fun setUserCountInHeader(userCount: Int) {
        toolbar.findViewById<TextView>(R.id.tvToolbarUserCount).text = "$userCount ${getString(R.string.members)}"
    }

    /**
     * Handles the reply to each switch-room request; one instance is kept so joinRoom can remove
     * exactly this listener before adding it again.
     */
    val roomListenerEmitter: Emitter.Listener = RoomListener(this)

    // The score socket is shared with other screens, so these are removed by instance
    val scoreCardListener: Emitter.Listener = ScoreCardListener(this)
    val scoreMatchListener: Emitter.Listener = ScoreMatchListener(this)
    /**
     * Created once so that onPause, which adds it, and onDestroy, which removes it, refer to the
     * same object.
     */
    val pausedSpeechListener: Emitter.Listener = ScoreSpeechJsonListener(this)

    fun setRoomName(roomTitle: String) {
        toolbar.findViewById<TextView>(R.id.tvToolbarTitle).text = roomTitle
    }

    /**
     * Builds the greeting as a ChatMessage from the welcome bot name and id and sends it on the
     * ordinary chat room event, like any user message.
     */
    private fun sendWelcomeMsg() {
        val chatMessage = ChatMessage(
            "Welcome ${sharedPref.userName} to the live chat.", 0,
            CHAT_SOCKET.WELCOME_BOT_NAME, CHAT_SOCKET.WELCOME_BOT_ID, roomId
        )
        chatSocket.emit(CHAT_SOCKET.EVENT_CHAT_ROOM, Gson().toJson(chatMessage))
        isWelcomeMsgSent = true
    }

    /**
     * Updates or adds this room in the stored recent-rooms list: a stored room with the same
     * roomId is refreshed in place by checkRoom, while a new room is appended and triggers the
     * welcome message.
     */
    internal fun storeRoomId(room: RoomItem) {

        Log.d("RoomOperation", "Room to Add : " + room.roomId)

        val rooms: ArrayList<RoomItem> = sharedPref.getRecentRooms()
        val isRoomPresent = checkRoom(rooms, room)

        // Only a room not yet in the stored list greets the user, so rejoining a known room sends
        // no welcome.
        if (!isRoomPresent) {
            if (!isWelcomeMsgSent)
                sendWelcomeMsg()
            if (!rooms.contains(room)) {
                rooms.add(room)
            }
        }
        Log.d("RoomOperation", rooms.toString())
        // Saved even when nothing was added, because checkRoom may have updated an existing entry
        // in place.
        sharedPref.setRecentRooms(rooms)
    }


    /**
     * On the first roomId match, copies the new title, message, image, count, pin and users onto
     * the stored item and returns true; the caller's list changes through that item.
     */
    private fun checkRoom(roomList: ArrayList<RoomItem>, room: RoomItem): Boolean {
        for (roomItem in roomList) {
            if (roomItem.roomId == room.roomId) {
                roomItem.roomTitle = room.roomTitle
                roomItem.chatMessage = room.chatMessage
                roomItem.roomImage = room.roomImage
                roomItem.userCount = room.userCount
                roomItem.pinMsg = room.pinMsg
                roomItem.users = room.users
                return true
            }
        }
        return false
    }

    /**
     * Order matters: the toolbar and sharedPref must exist before readArgs and the listeners use
     * them, and mediaPlayer must exist before toggleSpeaker can call stop on it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat)


        initToolbar()
        appController = AppController.getInstance()
        sharedPref = PreferenceStorage(this)

        // Reads the stored language, user and match id, so it has to run after sharedPref is
        // created.
        readArgs()

        prepareRecyclerView()

        setupMediaPlayer()

        ibBBSpeakOnChat.setOnClickListener {
            toggleSpeaker()
        }

        // Because isSpeakerOn starts true, a single toggle brings the flag, icon and label in line
        // with a stored "off".
        if(!sharedPref.isSpeakerOn()){
            toggleSpeaker()
        }


        // Passes the whole box text; sendMsg reads the box again for escaping and the duplicate
        // check.
        ivSendMsg.setOnClickListener {
            sendMsg(etTypingArea.text.toString())
        }

        etTypingArea.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(
                charSequence: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
                try {
                    // Non-empty text shorter than 400 characters turns the send icon green and
                    // emits a key-press event on every text change. A null sequence throws at !!
                    // and is caught below, leaving the icon unchanged.
                    if (charSequence!!.isNotEmpty() && charSequence.length < 400) {
                        if (!isTypingEventSent) {
                            appController.addHatkeEvent(HatkeAnalyticsConstants.EVENT_NAMES.CHATSCREEN_TYPING + roomId)
                            isTypingEventSent = true
                        }
                        ivSendMsg.setImageResource(R.drawable.ic_send_green)
                        chatSocket.emit(
                            CHAT_SOCKET.EVENT_KEY_PRESS_START, Gson().toJson(
                                ChatMessage(
                                    "",
                                    0,
                                    sharedPref.userName,
                                    sharedPref.userId,
                                    roomId
                                )
                            )
                        )
                    } else {
                        // Empty text or text of 400 characters or more shows the plain icon,
                        // matching the text sendMsg refuses.
                        ivSendMsg.setImageResource(R.drawable.ic_send)
                    }
                } catch (e: Exception) {
                    Log.e(TAG, e.message)
                }

            }

            override fun beforeTextChanged(
                charSequence: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun afterTextChanged(editable: Editable?) {}
        })

        // toggleSoftInput flips the keyboard state rather than only hiding it; the sticker grid
        // then becomes visible.
        ivSticketView.setOnClickListener {
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0)
            rvStickers.visibility = View.VISIBLE
        }

        // The toolbar text and icon share one action, and the share text uses roomTitle at click
        // time, which is still empty if populateScoreCard has not run.
        toolbar.findViewById<TextView>(R.id.tvToolbarJoinChat).setOnClickListener {
            ActivityLoader.shareToWhatsApp(
                this,
                RequiredFunctions.getWhatsAppShareText(roomTitle)
            )
        }

        toolbar.findViewById<ImageView>(R.id.ivToolbarJoinChat).setOnClickListener {
            ActivityLoader.shareToWhatsApp(
                this,
                RequiredFunctions.getWhatsAppShareText(roomTitle)
            )
        }
        // Records the scorecard open to Firebase with a timestamp and user id, and to the Hatke
        // event list with the room id, then opens the full scorecard for MATCH_ID and MATCH_NAME.
        ivChatScreenOpenScoreCard.setOnClickListener {
            val pairList = ArrayList<fConstants.pair>()
            pairList.add(fConstants.pair("time_stamp", System.currentTimeMillis().toString()))
            pairList.add(
                fConstants.pair(
                    "user_id",
                    PreferenceStorage(this).userId
                )
            )

            fConstants().sendEvent(
                "chat_scorecard_open",
                pairList,
                FirebaseAnalytics.getInstance(this)
            )

            Log.e("testing logs", pairList.toString())

            appController.addHatkeEvent(HatkeAnalyticsConstants.EVENT_NAMES.CHATSCREEN_SCORECARD + roomId)
            ActivityLoader.loadFullScoreActivity(this, MATCH_ID, MATCH_NAME, true)
        }

        // Shown on each creation until the user picks share, which sets the flag; picking later
        // leaves the flag unset, so the dialog returns next time.
        if (!sharedPref.isSharedDialogShown) {
            showShareDialog()
        }

        // Expanding hides the pin row and swaps in the text held by expandedstring; collapsing
        // shows the pin row and swaps back, so two swaps restore the original text.
        expansionLayout?.addListener { expansionLayout, expanded ->
            if (expanded) {
                if (appController != null && roomItem != null)
                    appController.addHatkeEvent(HatkeAnalyticsConstants.EVENT_NAMES.CHATSCREEN_SCORE_OPEN + roomItem!!.roomId)
                viewPinMsg.visibility = View.GONE
                ivPin.visibility = View.GONE
                val temp = tvChatScreenMatchDetail.text.toString()
                tvChatScreenMatchDetail.text = expandedstring
                expandedstring = temp

            } else {
                if (appController != null && roomItem != null)
                    appController.addHatkeEvent(HatkeAnalyticsConstants.EVENT_NAMES.CHATSCREEN_SCORE_CLOSE + roomItem!!.roomId)
                viewPinMsg.visibility = View.VISIBLE
                ivPin.visibility = View.VISIBLE

                val temp = tvChatScreenMatchDetail.text.toString()
                tvChatScreenMatchDetail.text = expandedstring
                expandedstring = temp
            }
        }
    }

    /**
     * STREAM_MUSIC plays the spoken ball calls at media volume.
     */
    private fun setupMediaPlayer() {
        mediaPlayer = MediaPlayer()
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
    }

    /**
     * Not cancelable, so the user has to pick share or later; only share marks the dialog as shown
     * and opens the share action.
     */
    private fun showShareDialog() {
        val dialog = GenericDialog.getInstance(
            REQUEST_CODES.DIALOG_WHATSAPP_SHARE,
            "",
            getString(R.string.whatsapp_share_header),
            getString(R.string.share),
            getString(R.string.no_later),
            object : DialogCallback {
                override fun onSuccess(`object`: Any) {
                    //user clicked share
                    appController.addHatkeEvent(HatkeAnalyticsConstants.EVENT_NAMES.CHATSCREEN_WHATSAPP_SHARE)
                    sharedPref.setSharedDialogShown(true)
                    ActivityLoader.shareToWhatsApp(
                        this@ChatScreenActivity,
                        RequiredFunctions.getWhatsAppShareText(roomTitle)
                    )
                }

                override fun onFailure(`object`: Any) {}
            })

        dialog.isCancelable = false
        dialog.show(supportFragmentManager, Constants.TAG.TAG_CONFIRM_EXIT_DIALOG)
    }

    /**
     * The up arrow behaves like back: it logs a soft-back event only when both connections are up,
     * then closes the screen.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item!!.itemId == android.R.id.home) {
            if (isScoreConnected && isRoomConnected) {
                appController.addHatkeEvent(HatkeAnalyticsConstants.EVENT_NAMES.CHATSCREEN_SOFTBACK + roomItem!!.roomId)
            }
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Finishes directly instead of calling super; the hard-back event needs both flags and reads
     * roomItem with !!.
     */
    override fun onBackPressed() {
        if (isScoreConnected && isRoomConnected) {
            appController.addHatkeEvent(HatkeAnalyticsConstants.EVENT_NAMES.CHATSCREEN_HARDBACK + roomItem!!.roomId)
        }
        finish()
    }


    /**
     * The default title is hidden because the toolbar's own text views carry the room name and
     * member count.
     */
    private fun initToolbar() {
        toolbar = findViewById(R.id.my_toolbar_live)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowTitleEnabled(false)
    }

    /**
     * Changes flag, icon, label and stored preference together; turning off also stops the player,
     * while turning on plays nothing until the next ball event.
     */
    private fun toggleSpeaker() {
        if (isSpeakerOn) {
            isSpeakerOn = false
            ibBBSpeakOnChat.setImageResource(R.drawable.ic_voice_off)
            tvSpeakOnChat.text = getString(R.string.abc_capital_off)
            sharedPref.setSpeaker(false)
            mediaPlayer.stop()
        } else {
            isSpeakerOn = true
            ibBBSpeakOnChat.setImageResource(R.drawable.ic_voice_on)
            tvSpeakOnChat.text = getString(R.string.abc_capital_on)
            sharedPref.setSpeaker(true)
        }
    }

    /**
     * Rejects empty text and text of 400 characters or more, with a toast for the length case. The
     * rest escapes the text, skips an exact repeat and always clears the box, so a skipped repeat
     * still empties the input.
     */
    private fun sendMsg(msg: String) {

        if (TextUtils.isEmpty(msg) || msg.length >= 400) {
            if (msg.length >= 400)
                Toast.makeText(this, "Cannot exceed limit of 400 characters", Toast.LENGTH_LONG)
                    .show()
            return
        }
        // Java escaping turns a line break into a backslash and n, and say "hi" into say \"hi\",
        // before the text goes into the JSON message.
        val msgData = StringEscapeUtils.escapeJava(etTypingArea.text.toString())

        val chatMessage = ChatMessage(
            msgData, 0,
            sharedPref.userName, USER_ID, roomId
        )

        if (etTypingArea.text.toString() != lastSentMsg) {
            chatSocket.emit(CHAT_SOCKET.EVENT_CHAT_ROOM, Gson().toJson(chatMessage))
            lastSentMsg = etTypingArea.text.toString()
        }

        TextKeyListener.clear(etTypingArea.text)

        // The send event is logged even when the duplicate check skipped the emit.
        appController.addHatkeEvent(HatkeAnalyticsConstants.EVENT_NAMES.CHATSCREEN_SEND + roomId)

        // Until feedback is sent, each send raises the stored counter by one; once it reaches 200,
        // every later send shows the feedback dialog instead of counting.
        if (!sharedPref.isFeedbackSent) {
            if (sharedPref.getChatReceiveCount() >= 200) {
                FeedbackDialog(this).show()

            } else {
                sharedPref.updateChatReceiveCount()
            }
        }

    }

    /**
     * Applies the same length rule as sendMsg to a sticker code such as sticker##clap, but has no
     * duplicate check, no analytics and no feedback count; it still clears the typing box.
     */
    private fun sendSticker(msg: String) {

        if (TextUtils.isEmpty(msg) || msg.length >= 400) {
            if (msg.length >= 400)
                Toast.makeText(this, "Cannot exceed limit of 400 characters", Toast.LENGTH_LONG)
                    .show()
            return
        }
        val msgData = StringEscapeUtils.escapeJava(msg)

        val chatMessage = ChatMessage(
            msgData, 0,
            sharedPref.userName, USER_ID, roomId
        )

        chatSocket.emit(CHAT_SOCKET.EVENT_CHAT_ROOM, Gson().toJson(chatMessage))

        TextKeyListener.clear(etTypingArea.text)
    }

    /**
     * Runs on every resume, joining the room again and adding back the listeners that onPause
     * removed. Without a stored user name, setup runs only from the dialog's success callback and
     * is skipped on failure.
     */
    override fun onResume() {
        super.onResume()

        if (TextUtils.isEmpty(sharedPref.userName)) {
            DialogUtils.showUserNameDialog(this, object : DialogCallback {
                override fun onSuccess(`object`: Any) {
                    initCricketStuff()
                    initChatStuff()
                }

                override fun onFailure(`object`: Any) {}
            })

        } else {
            initCricketStuff()
            initChatStuff()
        }

    }

    /**
     * Detaches the per-screen chat and score listeners, which onResume attaches again, then
     * attaches a ball-update listener that stays active while the screen is paused and is removed
     * on destroy. If a socket was never set up, it is taken from AppController first.
     */
    override fun onPause() {
        super.onPause()

        if (this::scoreSocket.isInitialized) {
            // Removing by event name drops every listener for that event on the shared socket,
            // including any not added by this screen; the scorecard listeners are removed by
            // instance instead.
            scoreSocket.off(SCORE_SOCKET.EVENT_BALL_STARTED)
            scoreSocket.off(SCORE_SOCKET.EVENT_BALL_UPDATE)
            scoreSocket.off(SCORE_SOCKET.ALL_DATA, scoreCardListener)
            scoreSocket.off(SCORE_SOCKET.DELTA_CHANGE, scoreMatchListener)
            scoreSocket.off("disconnect")
            scoreSocket.off("connect")
        } else {
            scoreSocket = AppController.getInstance().scoreSocketConnection
        }

        if (this::chatSocket.isInitialized) {
            chatSocket.off(CHAT_SOCKET.EVENT_CHAT_ROOM)
            chatSocket.off(CHAT_SOCKET.EVENT_SWITCH_ROOM)
            chatSocket.off(CHAT_SOCKET.EVENT_KEY_PRESS_START)
            chatSocket.off(CHAT_SOCKET.EVENT_PIN_MSG_CHANGE)
            chatSocket.off("disconnect")
            chatSocket.off("connect")
        } else {
            chatSocket = AppController.getInstance().chatSocketConnection
        }
        // Added after the removals above so it is not cleared with them; it replaces the
        // ScoreSpeechListener that the name-based removal just dropped.
        scoreSocket.on(SCORE_SOCKET.EVENT_BALL_UPDATE, pausedSpeechListener)

    }

    private fun initChatStuff() {
        chatSocket = AppController.getInstance().chatSocketConnection
        connectToRoom()
    }

    /**
     * The one-off fetch fills the card first, and getScore then subscribes to live score events on
     * the shared socket.
     */
    private fun initCricketStuff() {
        getScoreFromApi()
        scoreSocket = AppController.getInstance().scoreSocketConnection
        getScore()
    }

    /**
     * On success, fills the card and marks the score side ready; if isRoomConnected is already
     * set, it also applies the title, stores the room and hides the progress view. If
     * populateScoreCard throws, isScoreConnected stays false.
     */
    private fun getScoreFromApi() {
        CommunityDataProviders()
            .getMatchById(MATCH_ID.toString(), object : ResponseCallback<Matches> {

                override fun onSuccess(result: Matches) {
                    try {
                        populateScoreCard(result)
                        isScoreConnected = true

                        if (isRoomConnected) {
                            roomItem!!.roomTitle = roomTitle
                            setRoomName(roomTitle)
                            storeRoomId(roomItem!!)
                            progressLayout?.visibility = View.GONE
                        }
                    } catch (e: Exception) {
                        Log.e(TAG, e.message)
                    }
                }

                // On error only the progress view is hidden; the card stays empty until socket
                // data arrives.
                override fun onError(throwable: Throwable) {
                    progressLayout?.visibility = View.GONE
                }
            })
    }

    /**
     * Requests all data for MATCH_ID, then subscribes the shared card and delta listeners, logging
     * and reconnect handlers, a ball-start listener and a fresh speech listener.
     */
    private fun getScore() {
        scoreSocket.emit(SCORE_SOCKET.EVENT_SWITCH_ROOM, MATCH_ID, SCORE_SOCKET.ALL)

        scoreSocket.on(
            SCORE_SOCKET.ALL_DATA,
            scoreCardListener
        )

        scoreSocket.on(SCORE_SOCKET.DELTA_CHANGE, scoreMatchListener)

        scoreSocket.on("disconnect", object : Emitter.Listener {
            override fun call(vararg args: Any?) {
                Log.e(TAG, "Score socket disconnected. Reason: " + args[0].toString())
            }
        })
        scoreSocket.on("connect", object : Emitter.Listener {
            override fun call(vararg args: Any?) {
                Log.w(TAG, "Score socket reconnected.")
                // The switch-room request above is sent once per call, so it is repeated on each
                // reconnect to ask for this match's data again.
                scoreSocket.emit(SCORE_SOCKET.EVENT_SWITCH_ROOM, MATCH_ID, SCORE_SOCKET.ALL)
            }
        })

        scoreSocket.on(SCORE_SOCKET.EVENT_BALL_STARTED, BallStartedListener(this))

        // Removes every ball-update listener, including pausedSpeechListener from onPause, so only
        // the listener added next is active while the screen is resumed.
        scoreSocket.off(SCORE_SOCKET.EVENT_BALL_UPDATE)

        // A new ScoreSpeechListener is created on each resume, and the name-based removal in
        // onPause drops it.
        scoreSocket.on(SCORE_SOCKET.EVENT_BALL_UPDATE, ScoreSpeechListener(this))
    }

    /**
     * Maps a ball result code to a sound file name: the run counts, -1 for a wicket, -2 for a
     * wide, -3 for a no-ball, and the ball_started text for a new ball. "-" and "." count as a dot
     * ball. Runs of 5 and any other code play nothing.
     */
    fun speekAloud(run: String) {
        when(run){
            "0" -> SOUND.ZERO_RUN
            "1" -> SOUND.ONE_RUN
            "2" -> SOUND.TWO_RUN
            "3" -> SOUND.THREE_RUN
            "4" -> SOUND.FOUR_RUN
            "6" -> SOUND.SIX_RUN
            "-1" -> SOUND.WICKET
            "-2" -> SOUND.WIDE
            "-3" -> SOUND.NO_BALL
            "-" -> SOUND.ZERO_RUN
            "." -> SOUND.ZERO_RUN
            // Compared with the current text of the ball_started resource; Kotlin checks the when
            // branches in order, so the literal codes above are matched first.
            getString(R.string.ball_started) -> SOUND.BALL_STARTED
            else -> null
        }?.let {
            playsound(it)
        }
    }

    /**
     * Builds BASE_URL, then an optional language folder, then the sound name: for Tamil and sound
     * x it is BASE_URL + "tamil/" + x, and any langId not listed uses BASE_URL + x with no folder.
     */
    private fun playsound(soundTag: String) {

        var uri: Uri = Uri.parse(SOUND.BASE_URL + soundTag)

        when (sharedPref.langId) {
            "Telugu" -> uri = Uri.parse(SOUND.BASE_URL + "telugu/" + soundTag)
            "Marathi" -> uri = Uri.parse(SOUND.BASE_URL + "marathi/" + soundTag)
            "English" -> uri = Uri.parse(SOUND.BASE_URL + "english/" + soundTag)
            "Tamil" -> uri = Uri.parse(SOUND.BASE_URL + "tamil/" + soundTag)
            "Kannada" ->  uri = Uri.parse(SOUND.BASE_URL + "kannada/" + soundTag)
            "Bengali" ->  uri = Uri.parse(SOUND.BASE_URL + "bengali/" + soundTag)
        }

        try {
            // When muted nothing is loaded. Otherwise reset clears the previous source so the
            // single player can take a new one, and prepareAsync starts playback from the prepared
            // callback without blocking the UI thread.
            if (isSpeakerOn) {
                mediaPlayer.reset()
                mediaPlayer.setDataSource(this, uri)
                mediaPlayer.setOnPreparedListener { mp -> mediaPlayer.start() }
                mediaPlayer.prepareAsync()

            }
        } catch (e: Exception) {
            Log.e(TAG, "playsound: " + e.message)
        }
    }

    /**
     * Fills the score panel from a Matches response: the live badge, room title, series and
     * stadium text, up to two batsmen and two bowlers, and both teams' scores and flags. Only the
     * first entries of each list are read.
     */
    internal fun populateScoreCard(match: Matches) {
        if (match.allStatic!![0].matchStatus != 1) {
            liveLayout.visibility = View.GONE
        } else {
            liveLayout.visibility = View.VISIBLE
        }

        // With scores, the title is the two names from getTeamName joined by " vs "; without them
        // the first allStatic series name is used.
        if (match.score != null) {
            roomTitle =
                RequiredFunctions.getTeamName(match.score!![0].team) + " vs " + RequiredFunctions.getTeamName(
                    match.score!![1].team
                )
        } else if (match.allStatic != null) {
            roomTitle = match.allStatic!![0].seriesName
        }


        if (match.allStatic != null) {
            val item = match.allStatic!![0]
            tvChatScreenMatchName.text = item.seriesName
            // The stadium name waits in expandedstring until the panel is expanded.
            expandedstring = item.stadiumName
            tvChatScreenScoreStatus.text = item.status
            MATCH_TYPE = item.matchType
            MATCH_NAME = item.seriesName
        }


        if (match.scoreMiniBat != null) {
            val item = match.scoreMiniBat!![0]
            // Any strike value other than "0" marks the batsman on strike with an asterisk.
            if (item.strike == "0") {
                tvBat1Name.text = item.name
            } else {
                tvBat1Name.text = item.name + "*"
            }
            tvBat1Run.text = item.r + " (" + item.b + ")"
            tvBat1Fours.text = item.fours
            tvBat1Sixes.text = item.sixes
            // Strike rate is runs per 100 balls rounded to two decimals: 7 runs off 3 balls gives
            // 233.33, and 0 runs off 0 balls is NaN, which Math.round turns into 0.0.
            tvBat1SR.text =
                (Math.round(item.r.toInt() * 100.0 / item.b.toDouble() * 100.0) / 100.0).toString()

            // With only one batsman the second row is blanked, so text from an earlier update does
            // not linger.
            if (match.scoreMiniBat!!.size > 1) {

                val item2 = match.scoreMiniBat!![1]
                if (item2.strike == "0") {
                    tvBat2Name.text = item2.name
                } else {
                    tvBat2Name.text = item2.name + "*"
                }
                tvBat2Run.text = item2.r + " (" + item2.b + ")"
                tvBat2Fours.text = item2.fours
                tvBat2Sixes.text = item2.sixes

                tvBat2SR.text =
                    (Math.round(item2.r.toInt().toDouble() * 100.0 / item2.b.toInt().toDouble() * 100.0) / 100.0).toString() + ""
            } else {
                tvBat2Name.text = ""
                tvBat2Run.text = ""
                tvBat2Fours.text = ""
                tvBat2Sixes.text = ""
                tvBat2SR.text = ""
            }
        }


        if (match.scoreMiniBowl != null) {

            val item1 = match.scoreMiniBowl!![0]

            tvBall1Name.text = item1.name
            tvBall1O.text = item1.o
            tvBall1M.text = item1.m
            tvBall1R.text = item1.r
            tvBall1W.text = item1.w

            // As for the batsmen above, a second bowler is read only when the list has one.
            if (match.scoreMiniBowl!!.size > 1) {
                val item2 = match.scoreMiniBowl!![1]

                tvBall2Name.text = item2.name
                tvBall2O.text = item2.o
                tvBall2M.text = item2.m
                tvBall2R.text = item2.r
                tvBall2W.text = item2.w
            } else {
                tvBall2Name.text = ""
                tvBall2O.text = ""
                tvBall2M.text = ""
                tvBall2R.text = ""
                tvBall2W.text = ""
            }
        }

        if (match.score != null) {

            val team1Details = match.score!![0]

            // The collapsed header shows the first team's full name followed by its score text.
            tvChatScreenMatchDetail.text = RequiredFunctions.getTeamName(team1Details.team) + " " + team1Details.score
            var team1 = RequiredFunctions.getTeamName(team1Details.team)

            // The short code is the first three characters of the name, so a name like India
            // becomes Ind.
            if (team1.length > 3)
                team1 = team1.substring(0, 3)

            tvItemHomeMatchTeam1.text = team1
            try {


                // Splitting on "&" detects a Test second innings; only the part before " & " (with
                // spaces) is parsed, and the innings label is shown.
                if ((MATCH_TYPE == SCORE_SOCKET.MATCH_TYPE_TEST && team1Details.score.split("&").size > 1)) {

                    val score = team1Details.score.split(" & ")[0]

                    // Expects text shaped like 150/3 (18.4): overs come from between "(" and the
                    // last character, and runs from before "/". Any other shape throws and is
                    // caught below, leaving the previous big score on screen.
                    val oversBowled: Double = score.substring(score.indexOf('(') + 1, score.length - 1).toDouble()

                    val runs = score.substring(0, score.indexOf('/')).toInt()

                    tvChatSceenBigScore.text = score
                    // Current run rate, rounded to two decimals. Overs are overs.balls, so 18.4 is
                    // 112 balls: 150 runs give 6 * 150 / 112 = 8.04.
                    tvChatScreenBigRR.text = "CRR: " + (Math.round(runs * 6.0 / (oversBowled.toInt() * 6 + Math.round(oversBowled * 10) % 10) * 100) / 100.0).toString()
                    tvInnings.text = getString(R.string.second_innings)
                    tvInnings.visibility = View.VISIBLE

                } else {


                    val oversBowled: Double = team1Details.score.substring(team1Details.score.indexOf('(') + 1, team1Details.score.length - 1).toDouble()
                    val runs = team1Details.score.substring(0, team1Details.score.indexOf('/')).toInt()

                    tvChatSceenBigScore.text = team1Details.score
                    // Same run-rate formula as the Test branch; 0 runs at 0.0 overs gives 0 balls
                    // and NaN, which prints as 0.0.
                    tvChatScreenBigRR.text = "CRR: " + (Math.round(runs * 6.0 / (oversBowled.toInt() * 6 + Math.round(oversBowled * 10) % 10) * 100) / 100.0).toString()
                }


            } catch (e: Exception) {
                Log.e(TAG, "Something went wrong in parsing match details team1")
            }

            // The flag URL is FLAG_BASE_URL + teamId + ".png", with the placeholder drawn until it
            // loads.
            Glide.with(this)
                .load(SCORE_SOCKET.FLAG_BASE_URL + team1Details.teamId + ".png")
                .placeholder(R.drawable.ic_flag_placeholder)
                .fitCenter()
                .into(ivItemHomeMatchTeam1)


            val team2Details = match.score!![1]
            var team2 = RequiredFunctions.getTeamName(team2Details.team)

            if (team2.length > 3)
                team2 = team2Details.team.substring(0, 3)

            tvItemHomeMatchTeam2.text = team2


            // An empty second score means the team has not batted yet; the score view keeps
            // whatever it showed before.
            if (TextUtils.isEmpty(team2Details.score)) {

                tvChatScreenBigTeam2Overs.text = getString(R.string.yet_to_bat)

            } else {

                try {
                    if (MATCH_TYPE == SCORE_SOCKET.MATCH_TYPE_TEST && team2Details.score.split("&").size > 1) {

                        // With two Test innings, the score view gets the text before "&" and the
                        // overs view gets the rest, starting with the "&" itself.
                        tvChatScreenBigTeam2Score.text = team2Details.score.substring(0, team2Details.score.indexOf("&"))
                        tvChatScreenBigTeam2Overs.text = team2Details.score.substring(
                            team2Details.score.indexOf("&")
                        )
                    } else {


                        // Otherwise runs/wickets (overs) splits into the text before "(", keeping
                        // its trailing space, and the overs, shown for example as "18.4 Ovs".
                        val score = team2Details.score.substring(0, team2Details.score.indexOf('('))
                        val overs =
                            team2Details.score.subSequence(team2Details.score.indexOf('(') + 1, team2Details.score.length - 1)


                        tvChatScreenBigTeam2Score.text = score
                        tvChatScreenBigTeam2Overs.text = "$overs Ovs"

                    }

                } catch (e: Exception) {
                    Log.d(TAG, "Something went wrong in parsing match details team2")
                }

            }


            Glide.with(this)
                .load(SCORE_SOCKET.FLAG_BASE_URL + team2Details.teamId + ".png")
                .placeholder(R.drawable.ic_flag_placeholder)
                .fitCenter()
                .into(ivItemHomeMatchTeam2)

        }
    }

    /**
     * Sends the join, then attaches the message, connection, key-press and pin listeners;
     * listenChatSocket is passed false here and true in onDestroy.
     */
    private fun connectToRoom() {
        joinRoom()
        chatSocket.on(CHAT_SOCKET.EVENT_CHAT_ROOM, msgEmitter)
        appController.listenChatSocket(chatSocket, false, roomTitle)

        chatSocket.on("disconnect", object : Emitter.Listener {
            override fun call(vararg args: Any?) {
                Log.e(TAG, "ChatSocket disconnected. Reason: " + args[0].toString())
            }
        })
        chatSocket.on("connect", object : Emitter.Listener {
            override fun call(vararg args: Any?) {
                Log.w(TAG, "Chatsocket reconnected.")
                // Joins again on reconnect, which also puts the room reply listener back in place.
                joinRoom()
            }
        })
        // New listener objects are made on each resume, and onPause removes them by event name,
        // not by instance.
        chatSocket.on(CHAT_SOCKET.EVENT_KEY_PRESS_START, ConnectToRoomChatListener(this))

        chatSocket.on(CHAT_SOCKET.EVENT_PIN_MSG_CHANGE, ConnectToRoomPinListener(this))
    }

    private fun joinRoom() {
        // roomId is passed for both room arguments, along with the user, the match id and the room
        // language.
        val user = SwitchRoomRequest(USER_NAME, USER_ID, roomId, roomId, MATCH_ID, roomLang)
        val userJson = Gson().toJson(user)
        Log.d(TAG, "joinRoom: $userJson")

        chatSocket.emit(CHAT_SOCKET.EVENT_SWITCH_ROOM, userJson)
        // Registers the room reply listener every time a join is sent, replacing the copy that an
        // earlier join registered.
        chatSocket.off(CHAT_SOCKET.EVENT_SWITCH_ROOM, roomListenerEmitter)
        chatSocket.on(CHAT_SOCKET.EVENT_SWITCH_ROOM, roomListenerEmitter)
    }

    /**
     * Removes the background ball listener added in onPause and passes true to listenChatSocket
     * before the session events are sent.
     */
    override fun onDestroy() {
        super.onDestroy()
        Log.d(TAG, "onDestroy")

        appController.listenChatSocket(chatSocket, true, roomTitle)
        scoreSocket.off(SCORE_SOCKET.EVENT_BALL_UPDATE, pausedSpeechListener)

        //to send all the hatke related events that occurred during the current session
        appController.sendHatkeEventsToServer()
    }

    /**
     * stackFromEnd keeps a short list pinned to the bottom like a chat, and setHasFixedSize tells
     * the list that its size does not depend on its content.
     */
    private fun prepareRecyclerView() {
        chatAdapter = ChatAdapter(this, chatList)
        rvChatScreen.setHasFixedSize(true)
        rvChatScreen.layoutManager = LinearLayoutManager(rvChatScreen.context)
        rvChatScreen.adapter = chatAdapter
        val linearLayoutManager = rvChatScreen.layoutManager as LinearLayoutManager
        linearLayoutManager.stackFromEnd = true

        val stickersAdapter =
            ChatStickersAdapter(this, object : RecyclerViewClickListener {
                override fun onItemClicked(view: View, position: Int, `object`: Any?) {
                    // Grid positions map to sticker codes: positions 3 and 4 send the 4 and 6
                    // stickers, and any position past 8 sends nothing.
                    when (position) {
                        0 -> sendSticker("sticker##0")
                        1 -> sendSticker("sticker##1")
                        2 -> sendSticker("sticker##2")
                        3 -> sendSticker("sticker##4")
                        4 -> sendSticker("sticker##6")
                        5 -> sendSticker("sticker##out")
                        6 -> sendSticker("sticker##clap")
                        7 -> sendSticker("sticker##yo")
                        8 -> sendSticker("sticker##gaya")
                    }
                }
            })

        // Three stickers per row.
        rvStickers.layoutManager = GridLayoutManager(rvStickers.context, 3)
        rvStickers.adapter = stickersAdapter
    }

    /**
     * The room language comes first from the last segment of a deep-link URI, or the stored
     * language if that segment contains chat_room_activity; otherwise from the intent extra;
     * otherwise from the stored language.
     */
    private fun readArgs() {
        roomLang = when {
            intent.data != null -> {
                val path = intent.data!!
                // A deep link needs at least one path segment, since lastPathSegment!! throws
                // otherwise.
                var lang = path.lastPathSegment!!

                if (lang.contains("chat_room_activity")) {
                    lang = sharedPref.langId
                }
                lang
            }
            intent.getStringExtra(INTENT_PARAMS.INTENT_PARAM_ROOM_LANG) != null -> {
                intent.getStringExtra(INTENT_PARAMS.INTENT_PARAM_ROOM_LANG)
            }
            else -> {
                sharedPref.langId
            }
        }

        // A fixed prefix plus the language, so Tamil gives 1234_Tamil and every match shares one
        // room per language.
        roomId = "1234_$roomLang"
        USER_NAME = sharedPref.userName
        USER_ID = sharedPref.userId

        // An absent extra yields the stored match id, and an explicit 0 falls back to it below as
        // well.
        MATCH_ID = intent.getIntExtra(INTENT_PARAMS.INTENT_PARAM_MATCH_ID, sharedPref.matchId)

        if (MATCH_ID == 0)
            MATCH_ID = sharedPref.matchId
    }
}
