package cricket.swag.live.line.utility

import android.app.Application
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log

import com.google.gson.Gson
import com.google.gson.GsonBuilder

import cricket.swag.live.line.dataProviders.PushHatkeEvent
import cricket.swag.live.line.listener.ResponseCallback
import cricket.swag.live.line.models.ChatMessage
import cricket.swag.live.line.models.GenericResponse
import cricket.swag.live.line.models.HatkeAnalyticModel
import cricket.swag.live.line.models.HatkeEventsItem
import cricket.swag.live.line.models.HatkeProperties

import io.socket.client.IO
import io.socket.client.Socket
import io.socket.emitter.Emitter

import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl
import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The application: holds the shared Retrofit client, the socket connections and the queue of
 * analytics events.
 */
class AppController : Application() {

    /**
     * Lazy, because the application's context is not attached yet when the object is constructed.
     */
    private val sharedPref by lazy { PreferenceStorage(this) }

    /**
     * versionName can be null, and then the events carry "".
     */
    private val appVersion by lazy { packageManager.getPackageInfo(packageName, 0).versionName ?: "" }

    /**
     * Client for the app's server. Absolute URLs in the API interfaces reach the other hosts with
     * the same client. The session cookie is kept in preferences, so the server knows the user
     * again after a restart.
     */
    val basicRetrofitClient: Retrofit by lazy {
        val okHttpClient = OkHttpClient.Builder()
            .cookieJar(SessionCookieJar())
            .build()
        Retrofit.Builder()
            .baseUrl(BASE_URL)
            .client(okHttpClient)
            // lenient, so a reply that is a bare JSON string can be read as a String
            .addConverterFactory(GsonConverterFactory.create(GsonBuilder().setLenient().create()))
            // replies are handed to the callbacks on the main thread, as Retrofit does on Android
            .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
            .build()
    }

    private var scoreSocket: Socket? = null
    private var chatSocket: Socket? = null
    private var allScoreSocket: Socket? = null
    private var quizSocket: Socket? = null

    // shared by the home list and the chat screen's match, already connected
    val scoreSocketConnection: Socket
        get() {
            // Made on first use and kept until closeAllSockets. Callers get the same connected
            // socket each time.
            if (scoreSocket == null) {
                scoreSocket = IO.socket(Constants.SCORE_SOCKET.BASE_URL, newConnection()).connect()
            }
            return scoreSocket!!
        }

    val chatSocketConnection: Socket
        get() {
            if (chatSocket == null) {
                chatSocket = IO.socket(Constants.CHAT_SOCKET.BASE_URL, newConnection()).connect()
            }
            return chatSocket!!
        }

    // a connection of its own, so the fixtures' room does not replace the home list's room
    val allScoreSocketConnection: Socket
        get() {
            if (allScoreSocket == null) {
                allScoreSocket = IO.socket(Constants.SCORE_SOCKET.BASE_URL, newConnection()).connect()
            }
            return allScoreSocket!!
        }

    // not connected: the quiz screen registers its handlers first and connects itself
    val quizSocketConnection: Socket
        get() {
            if (quizSocket == null) {
                // Left unconnected, so handlers registered before connect() miss no early event.
                quizSocket = IO.socket(QUIZ_SOCKET_URL, newConnection())
            }
            return quizSocket!!
        }

    /**
     * Every read and write locks this list, since events are added from any thread and the send
     * callback puts failed ones back.
     */
    private val hatkeEvents = ArrayList<HatkeEventsItem>()

    /**
     * Counts the messages of other users that reach the chat room while it is listened to.
     */
    private val chatReceiveListener = Emitter.Listener { args ->
        try {
            // args[0] is the message payload. A payload that does not parse is logged and not
            // counted.
            val chatMessage = Gson().fromJson(args[0].toString(), ChatMessage::class.java)
            // Only messages with status 1 from another user id are counted. The user's own
            // messages never raise the count.
            if (chatMessage.status == 1 && chatMessage.userId != sharedPref.getUserId()) {
                sharedPref.setChatReceiveCount(sharedPref.getChatReceiveCount() + 1)
            }
        } catch (e: Exception) {
            Log.e(TAG, "" + e.message)
        }
    }

    override fun onCreate() {
        super.onCreate()
        // getInstance throws until this has run, while getContext returns null instead.
        instance = this
    }

    private fun newConnection(): IO.Options {
        val options = IO.Options()
        // Without forceNew, Socket.IO reuses one manager per URL, and the score and all-score
        // sockets would share a connection.
        options.forceNew = true
        return options
    }

    /**
     * Queues a usage event. The name reads "Screen~Action~Label"; everything after the second
     * '~' is the label.
     */
    fun addHatkeEvent(name: String) {
        // With limit 3, "A~B~C~D" gives "A", "B", "C~D". A name with no '~' gives screen = name,
        // with action and label "".
        val parts = name.split("~", limit = 3)
        val properties = HatkeProperties(
            appVersion,
            parts[0],
            parts.getOrElse(1) { "" },
            parts.getOrElse(2) { "" },
            "label"
        )
        // Seconds since the epoch, stored as Int.
        val event = HatkeEventsItem(name, (System.currentTimeMillis() / 1000).toInt(), properties)
        synchronized(hatkeEvents) {
            hatkeEvents.add(event)
        }
    }

    /**
     * Sends the queued events in one batch. They leave the queue as the batch goes, so a second
     * send before the answer does not repeat them; a batch that fails to reach the server goes
     * back to the queue and is sent again next time.
     */
    fun sendHatkeEventsToServer() {
        val events: ArrayList<HatkeEventsItem>
        synchronized(hatkeEvents) {
            if (hatkeEvents.isEmpty()) return
            // The batch is copied and the queue cleared under one lock, so an event added
            // meanwhile is either in this batch or left for the next.
            events = ArrayList(hatkeEvents)
            hatkeEvents.clear()
        }
        val hatkeModel = HatkeAnalyticModel(
            userId = sharedPref.getUserId().toIntOrNull() ?: 0,
            clientId = HatkeAnalyticsConstants.TAG_NAMES.CLIENT_ID,
            events = events
        )
        PushHatkeEvent().pushHatkeEvent(hatkeModel, object : ResponseCallback<GenericResponse> {
            override fun onSuccess(result: GenericResponse) {
            }

            override fun onError(throwable: Throwable) {
                Log.e(TAG, "" + throwable.message)
                synchronized(hatkeEvents) {
                    // The failed batch goes back in front of events queued meanwhile, keeping them
                    // in time order.
                    hatkeEvents.addAll(0, events)
                }
            }
        })
    }

    /**
     * Disconnects every socket made so far; the next use of a connection makes a new one.
     */
    fun closeAllSockets() {
        // Disconnect first, then drop the reference. The getters then create fresh sockets.
        scoreSocket?.disconnect()
        chatSocket?.disconnect()
        allScoreSocket?.disconnect()
        quizSocket?.disconnect()
        scoreSocket = null
        chatSocket = null
        allScoreSocket = null
        quizSocket = null
    }

    /**
     * Starts (remove false) or stops (remove true) counting the chat messages received on the
     * socket, for the feedback prompt.
     */
    fun listenChatSocket(socket: Socket, remove: Boolean, roomTitle: String) {
        // Removing first means a second start does not register the listener twice and count each
        // message twice.
        socket.off(Constants.CHAT_SOCKET.EVENT_CHAT_ROOM, chatReceiveListener)
        if (!remove) {
            socket.on(Constants.CHAT_SOCKET.EVENT_CHAT_ROOM, chatReceiveListener)
        }
        Log.d(TAG, (if (remove) "stopped" else "started") + " counting messages of room $roomTitle")
    }

    /**
     * Keeps only the server's session cookie, in preferences, and sends it back to the server.
     */
    private inner class SessionCookieJar : CookieJar {
        override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
            // Cookies from other hosts are ignored. Among the server's cookies only the session id
            // is kept, and a newer one overwrites the stored value.
            if (url.host() != BASE_HOST) return
            for (cookie in cookies) {
                if (cookie.name() == SESSION_COOKIE) {
                    sharedPref.setSessionID(cookie.value())
                }
            }
        }

        override fun loadForRequest(url: HttpUrl): List<Cookie> {
            val sessionId = sharedPref.getSessionID()
            // Nothing is sent to other hosts, or before a session id has been stored.
            if (url.host() != BASE_HOST || sessionId.isEmpty()) return emptyList()
            return listOf(
                Cookie.Builder()
                    .name(SESSION_COOKIE)
                    .value(sessionId)
                    .hostOnlyDomain(BASE_HOST)
                    .path("/")
                    .build()
            )
        }
    }

    companion object {
        private const val TAG = "AppController"
        private const val BASE_HOST = "app.scores.example"
        private const val BASE_URL = "https://$BASE_HOST/"
        private const val QUIZ_SOCKET_URL = "https://quiz.scores.example"
        private const val SESSION_COOKIE = "sid"

        private var instance: AppController? = null

        @JvmStatic
        fun getInstance(): AppController = instance!!

        @JvmStatic
        fun getContext(): Context? = instance
    }
}
