/*
 * Persists the app's settings and state in one private SharedPreferences file, giving typed get
 * and set pairs over fixed string keys. Scalars are stored directly. Lists and maps are turned
 * into JSON with Gson and parsed back through TypeTokens, and an empty or missing value gives an
 * empty or default collection instead. Each setter writes through the single editor made at
 * construction and then calls apply(), so a read on the same SharedPreferences sees the new value
 * at once while the disk write runs in the background. Counters and the per-match prediction maps
 * are read-modify-write sequences with no locking, and the property block at the end routes
 * property syntax to the same accessors.
 */
package cricket.swag.live.line.utility

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import cricket.swag.live.line.R
import cricket.swag.live.line.models.RoomItem
import cricket.swag.live.line.models.TeamDataItem

import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap
import java.util.concurrent.TimeUnit

/**
 * Needs a Context to open the preferences file. getSharedPreferences returns the same object for
 * the same name within a process, so separate instances of this class read and write the same
 * shared state.
 */
class PreferenceStorage(context: Context) {
    /**
     * These strings are the names the data is saved under on disk, so changing one leaves earlier
     * saved values unreachable. Kotlin runs property initializers top to bottom, so these keys
     * must stay declared above sharedPref. STORAGE_NAME is read while sharedPref is being built
     * and would still be null if it were declared after it.
     */
    val STORAGE_NAME = "storage_name"
    val RECENT_ROOMS = "recent_rooms"
    val USER_ID = "user_id"
    val USER_PHONE = "user_phone"
    val USER_NAME = "user_name"
    val USER_EMAIL = "user_email"
    val USER_IMAGE = "user_image"
    val LANGUAGE_CODE = "lang_code"
    val REFERRER_STRING = "referrer_string"
    val MATCH_ID = "match_id"
    val PREDICTION_MATCH_ID = "prediction_match_id"
    val WHATSAPP_SHARE_DIALOG = "whatsapp_share_shown"
    val FIREBASE_NOTI_TOKEN = "firebase_noti_token"
    val HOME_WHATSAPP_SHARE = "home_whatsapp_share"
    val MATCH_NAME = "match_name"
    val IS_LIVE_CHAT_CLICKED = "is_live_chat_clicked"
    val IS_COMM_CLIKED = "is_comm_clicked"
    val IS_SOURCE_SENT = "is_source_sent"
    val POPUP_ID = "popup_id"
    val FEEDBACK_SENT = "feedback_sent"
    val FEEDBACK_SENT_TIME = "feedback_sent_time"
    val APP_OPEN_COUNT = "app_open_count"
    val LANG_ID = "lang_id"
    val NOTIFICATION_PREF = "notification_pref"
    val TEAM_NOTIFICAION_PREF = "team_notification_pref"
    val LAST_NOTI_TIME = "last_noti_time"
    val LAST_NOTI_ID = "last_noti_id"
    val CHAT_RECEIVE_COUNT = "chat_receive_count"
    val COMMUNITY_ACTION_COUNT = "comm_action_count"
    val IS_SPEAKER_ON = "is_speaker_on"
    val IPL_TEAM_LIST = "ipl_team_list"
    val INSTALL_REFERRER_SHARED = "is_install_refferer"
    val IS_LOGIN = "is_login"
    val IS_ON_BOARDING = "is_on_boarding"
    val NEWS_BOARDING = "news_boarding"
    val REFFERAL_CODE = "ref_code"
    val SESSION_TOKEN = "session_token"
    val LOGIN_STRING = "login_string"
    val USER_INFO = "user_info"
    val LAST_AD_TIME = "last_ad_time"
    val PREDICT_LAST = "predict_last_qn"
    val PREDICT_CURRENT = "predict_current_qn"
    val PREDICT_ID = "predict_id"
    val REFERRAL_SHOWN = "referral_shown"
    val REFERRAL_CLAIMED = "referral_claimed"
    val FIRST_LOGIN = "first_login_flag"
    val TEN_MIN_FALG = "ten_min_fag"
    val ROOT_FIRST_LOG = "root_first_log"
    val LAST_PREDICT_QN = "last_predict_qn"
    val LAST_PREDICT_AN = "last_predict_an"
    /**
     * MODE_PRIVATE keeps the file to this app's own process user.
     */
    val sharedPref: SharedPreferences = context.getSharedPreferences(
            STORAGE_NAME,
            Context.MODE_PRIVATE
    )
    /**
     * One editor serves every setter. Each put stages a change on it, and the apply() that follows
     * commits all changes pending on this editor, not just the last one.
     */
    val editor: SharedPreferences.Editor = sharedPref.edit()
    val APP_REFERRAL_SENT = "referral_sent"
    val APP_REFERRAL_SENT_TIME = "referral_sent_time"
    /**
     * Kept so getNotificationPref can resolve string resources in the current locale.
     */
    var context: Context = context

    /**
     * Only ever writes 0. getFirstLogin returns its default of 1 until this has run, so 1 means
     * "never set". Nothing in this class turns it back to 1.
     */
    fun setFirstLogin(){
        editor.putInt(FIRST_LOGIN, 0).apply()
    }

    fun getFirstLogin() : Int{
        return sharedPref.getInt(FIRST_LOGIN, 1)
    }

    /**
     * Same 1/0 pattern as setFirstLogin, but under its own key, so the two flags change
     * independently.
     */
    fun rootSetFirstLogin(){
        editor.putInt(ROOT_FIRST_LOG, 0).apply()
    }

    fun rootGetFirstLogin() : Int{
        return sharedPref.getInt(ROOT_FIRST_LOG, 1)
    }

    fun isReferralSent():Boolean{
        return sharedPref.getBoolean(APP_REFERRAL_SENT,false)
    }

    fun setReferralSent(flag:Boolean){
        editor.putBoolean(APP_REFERRAL_SENT,flag).apply()
    }

    /**
     * A missing key gives "", which returns a new empty list. Otherwise the TypeToken carries the
     * RoomItem element type past erasure, so Gson builds RoomItem objects and not generic maps.
     */
    fun getRecentRooms(): ArrayList<RoomItem>{
        val data: String? = sharedPref.getString(RECENT_ROOMS, "")
        if(TextUtils.isEmpty(data)){
            return ArrayList()
        }

        val listType = object : TypeToken<ArrayList<RoomItem?>?>() {}.type
        return Gson().fromJson(data, listType)
    }

    /**
     * Serializes and overwrites the whole list. To add a room, a caller reads the list, changes it
     * and saves it back.
     */
    fun setRecentRooms(roomList: ArrayList<RoomItem>){
        val json: String = Gson().toJson(roomList)
        editor.putString(RECENT_ROOMS, json).apply()
    }

    /**
     * An absent key gives the "" default, which passes through the !!. The other String getters
     * here follow the same pattern with their own defaults.
     */
    fun getUserId(): String {
        return sharedPref.getString(USER_ID, "")!!
    }

    fun setUserId(userId: String) {
        editor.putString(USER_ID, userId).apply()

    }

    fun getUserPhone(): String {
        return sharedPref.getString(USER_PHONE, "")!!
    }

    fun setUserPhone(userPhone: String) {
        editor.putString(USER_PHONE, userPhone).apply()

    }


    fun getUserName(): String {
        return sharedPref.getString(USER_NAME, "")!!
    }

    fun setUserName(userName: String) {
        editor.putString(USER_NAME, userName).apply()

    }


    fun getUserEmail(): String {
        return sharedPref.getString(USER_EMAIL, "")!!
    }

    fun setUserEmail(userEmail: String) {
        editor.putString(USER_EMAIL, userEmail).apply()

    }

    fun getUserImage(): String {
        return sharedPref.getString(USER_IMAGE, "")!!
    }

    fun setUserImage(userImage: String) {
        editor.putString(USER_IMAGE, userImage).apply()
    }

    fun setLanguageCode(code: String) {
        editor.putString(LANGUAGE_CODE, code).apply()
    }

    /**
     * Gives "en" until a code has been stored.
     */
    fun getLanguageCode(): String {
        return sharedPref.getString(LANGUAGE_CODE, "en")!!
    }

    fun getReferrerString(): String {
        return sharedPref.getString(REFERRER_STRING, "")!!
    }

    fun setReferrerString(referrerString: String) {
        editor.putString(REFERRER_STRING, referrerString).apply()
    }

    /**
     * 0 stands for "no match id stored". The same holds for getPREDICTIONMATCHID.
     */
    fun getMatchId(): Int {
        return sharedPref.getInt(MATCH_ID, 0)
    }

    fun setMatchId(matchId: Int) {
        editor.putInt(MATCH_ID, matchId).apply()
    }

    fun getPREDICTIONMATCHID(): Int {
        return sharedPref.getInt(PREDICTION_MATCH_ID, 0)
    }

    fun setPREDICTIONMATCHID(matchId: Int) {
        editor.putInt(PREDICTION_MATCH_ID, matchId).apply()
    }

    fun getMatchName(): String {
        return sharedPref.getString(MATCH_NAME, "")!!
    }

    fun setMatchName(matchName: String) {
        editor.putString(MATCH_NAME, matchName).apply()
    }

    fun isSharedDialogShown(): Boolean {
        return sharedPref.getBoolean(WHATSAPP_SHARE_DIALOG, false)
    }

    fun setSharedDialogShown(isShown: Boolean){
        editor.putBoolean(WHATSAPP_SHARE_DIALOG, isShown).apply()
    }

    fun getFirebaseNotiToken(): String {
        return sharedPref.getString(FIREBASE_NOTI_TOKEN, "")!!
    }

    fun setFirebaseNotiToken(token: String) {
        editor.putString(FIREBASE_NOTI_TOKEN, token).apply()
    }

    fun isHomeShareShown(): Boolean {
        return sharedPref.getBoolean(HOME_WHATSAPP_SHARE, false)
    }

    fun setIsHomeShareShown(flag: Boolean){
        editor.putBoolean(HOME_WHATSAPP_SHARE, flag).apply()
    }

    fun isLiveChatClicked(): Boolean {
        return sharedPref.getBoolean(IS_LIVE_CHAT_CLICKED, false)
    }

    fun setLiveChatClicked(isClicked: Boolean){
        editor.putBoolean(IS_LIVE_CHAT_CLICKED, isClicked).apply()
    }

    fun isCommClicked(): Boolean {
        return sharedPref.getBoolean(IS_COMM_CLIKED, false)
    }

    fun setCommClicked(isClicked: Boolean){
        editor.putBoolean(IS_COMM_CLIKED, isClicked).apply()
    }

    fun setSourceSent(isSent: Boolean){
        editor.putBoolean(IS_SOURCE_SENT, isSent).apply()
    }

    fun isSourceSent(): Boolean {
        return sharedPref.getBoolean(IS_SOURCE_SENT, false)
    }

    fun setLastPopId(popupId: Int){
        editor.putInt(POPUP_ID, popupId).apply()
    }

    /**
     * -1 separates a popup id that was never stored from a stored id of 0.
     */
    fun getLastPopId() : Int{
        return sharedPref.getInt(POPUP_ID, -1)
    }


    // A sent feedback only counts for 14 days after it was stored
    fun isFeedbackSent(): Boolean {
        // When the flag is true, the stored time is compared with now. A missing time defaults to
        // now, which gives a diff of 0 and returns true. toDays truncates: a save 13 days 23 hours
        // ago gives 13 and returns true, while exactly 14 days gives 14 and returns false. If the
        // clock was set back after saving, diff is negative, days is below 14, and the result is
        // true.
        var value = false
        if(sharedPref.getBoolean(FEEDBACK_SENT, false)){
            val c = Calendar.getInstance()
            val saveTime = sharedPref.getLong(FEEDBACK_SENT_TIME, c.timeInMillis)
            val diff = c.timeInMillis - saveTime
            val days = TimeUnit.MILLISECONDS.toDays(diff)
            if(days < 14) value = true
        }
        else value = sharedPref.getBoolean(FEEDBACK_SENT, false)
        return value
    }

    /**
     * The timestamp is written on every call, even with false. It only matters while the flag is
     * true, where it starts the 14-day window that isFeedbackSent checks. Each of the two apply()
     * calls schedules its own write.
     */
    fun setFeedbackSent(isSent: Boolean){
        editor.putBoolean(FEEDBACK_SENT, isSent).apply()
        val c = Calendar.getInstance()
        editor.putLong(FEEDBACK_SENT_TIME, c.timeInMillis).apply()

    }

    /**
     * Read, add one, write. Because apply() updates the in-memory map right away, back-to-back
     * calls on one thread each see the previous count. Calls racing on two threads can both read
     * the same value and lose an increment. Past Int.MAX_VALUE, Kotlin's Int addition wraps to a
     * negative number.
     */
    fun updateAppOpenCount(){
        var count = sharedPref.getInt(APP_OPEN_COUNT, 0)
        count++
        editor.putInt(APP_OPEN_COUNT, count).apply()
    }

    fun setAppOpenCount(count: Int){
        editor.putInt(APP_OPEN_COUNT, count).apply()
    }

    fun getAppOpenCount() : Int{
        return sharedPref.getInt(APP_OPEN_COUNT, 0)
    }

    /**
     * Defaults to "English" and is stored apart from the language code, whose default is "en".
     * This class does nothing to keep the two values in step.
     */
    fun getLangId(): String {
        return sharedPref.getString(LANG_ID, "English")!!
    }

    fun setLangId(langId: String) {
        editor.putString(LANG_ID, langId).apply()
    }

    /**
     * Stores the whole map as one JSON object and replaces any earlier map.
     */
    fun saveNotificationPref(checkList: HashMap<String, Boolean>){
        editor.putString(NOTIFICATION_PREF, Gson().toJson(checkList)).apply()
    }

    /**
     * With nothing saved, returns six entries, all false. Their keys are localized strings
     * resolved now, so they follow the current locale. A saved map keeps whatever key strings it
     * was saved with, even if the locale changes later.
     */
    fun getNotificationPref(): HashMap<String, Boolean>{
        val data: String? = sharedPref.getString(NOTIFICATION_PREF, "")
        if(TextUtils.isEmpty(data)){
            val map =  HashMap<String, Boolean>()
            map[context.getString(R.string.boundaries)] = false
            map[context.getString(R.string.one_over)] = false
            map[context.getString(R.string.five_over)] = false
            map[context.getString(R.string.ten_over)] = false
            map[context.getString(R.string.thirty_min)] = false
            map[context.getString(R.string.hour)] = false
            return map
        }

        val listType = object : TypeToken<HashMap<String?, Boolean?>?>() {}.type
        return Gson().fromJson(data, listType)
    }

    /**
     * Replaces the full list of team ids with its JSON array form.
     */
    fun saveTeamNotificationPref(teamIds: ArrayList<Int>) {
        editor.putString(TEAM_NOTIFICAION_PREF, Gson().toJson(teamIds)).apply()
    }

    /**
     * An empty or missing value gives an empty list. Otherwise the TypeToken makes Gson build a
     * list of Int.
     */
    fun getTeamNotificationPref(): ArrayList<Int> {
        val data: String? = sharedPref.getString(TEAM_NOTIFICAION_PREF, "")
        if(TextUtils.isEmpty(data)){
            return ArrayList()
        }

        val listType = object : TypeToken<ArrayList<Int?>?>() {}.type
        return Gson().fromJson(data, listType)
    }

    /**
     * Stored as an Int, unlike the Long used by saveLastAdTime. A value larger than Int.MAX_VALUE,
     * such as epoch milliseconds, cannot be passed here.
     */
    fun saveLastNotiTime(lastNotiTime: Int) {
        editor.putInt(LAST_NOTI_TIME, lastNotiTime).apply()
    }

    fun getLastNotiTime(): Int{
        return sharedPref.getInt(LAST_NOTI_TIME, 0)
    }

    fun storeLastNotificationId(nid: String){
        editor.putString(LAST_NOTI_ID, nid).apply()
    }

    fun getLastNotificationId(): String {
        return sharedPref.getString(LAST_NOTI_ID, "")!!
    }

    /**
     * Same unlocked read-increment-write as updateAppOpenCount, with the same wrap past
     * Int.MAX_VALUE.
     */
    fun updateChatReceiveCount(){
        var count = sharedPref.getInt(CHAT_RECEIVE_COUNT, 0)
        count++
        editor.putInt(CHAT_RECEIVE_COUNT, count).apply()
    }

    fun setChatReceiveCount(count: Int){
        editor.putInt(CHAT_RECEIVE_COUNT, count).apply()
    }

    fun getChatReceiveCount() : Int{
        return sharedPref.getInt(CHAT_RECEIVE_COUNT, 0)
    }

    /**
     * Same counter pattern again, under the community action key.
     */
    fun updateCommunityActionCount(){
        var count = sharedPref.getInt(COMMUNITY_ACTION_COUNT, 0)
        count++
        editor.putInt(COMMUNITY_ACTION_COUNT, count).apply()
    }

    fun setCommunityActionCount(count: Int){
        editor.putInt(COMMUNITY_ACTION_COUNT, count).apply()
    }

    fun getCommunityActionCount() : Int{
        return sharedPref.getInt(COMMUNITY_ACTION_COUNT, 0)
    }

    /**
     * Defaults to true, so the speaker counts as on until false is stored.
     */
    fun isSpeakerOn(): Boolean{
        return sharedPref.getBoolean(IS_SPEAKER_ON, true)
    }

    fun setSpeaker(isSpeakerOn: Boolean){
        editor.putBoolean(IS_SPEAKER_ON, isSpeakerOn).apply()
    }

    fun setIPLTeams(iplTeams: List<TeamDataItem>){
        editor.putString(IPL_TEAM_LIST, Gson().toJson(iplTeams)).apply()
    }

    /**
     * isEmpty runs on the non-null string, so both a missing key and a stored "" return an empty
     * list before Gson is called.
     */
    fun getIPLTeams(): ArrayList<TeamDataItem> {
        val iplTeams = sharedPref.getString(IPL_TEAM_LIST, "")!!
        if(iplTeams.isEmpty()) return ArrayList()
        val listType = object : TypeToken<ArrayList<TeamDataItem?>?>() {}.type
        return Gson().fromJson(iplTeams, listType)
    }

    fun setInstallRefferTagged(installRefferer: Boolean){
        editor.putBoolean(INSTALL_REFERRER_SHARED, installRefferer).apply()
    }

    fun isInstallRefferTagged(): Boolean{
        return sharedPref.getBoolean(INSTALL_REFERRER_SHARED, false)
    }

    fun setLoggedIn(isLogged: Boolean){
        editor.putBoolean(IS_LOGIN, isLogged).apply()
    }

    fun isLoggedIn(): Boolean {
        return sharedPref.getBoolean(IS_LOGIN, false)
    }

    fun setRefferalCode(msg: String) {
        editor.putString(REFFERAL_CODE, msg).apply()
    }

    fun getRefferalCode(): String {
        return sharedPref.getString(REFFERAL_CODE,"")!!
    }


    fun setSessionID(sessionId: String) {
        editor.putString(SESSION_TOKEN, sessionId).apply()

    }

    fun getSessionID(): String {
        return sharedPref.getString(SESSION_TOKEN,"")!!
    }

    fun setOnBoardingShown(isOnboard: Boolean){
        editor.putBoolean(IS_ON_BOARDING, isOnboard).apply()
    }

    fun isOnBoardingShown(): Boolean{
        return sharedPref.getBoolean(IS_ON_BOARDING, false)
    }

    fun setLoginFrom(s: String) {
        editor.putString(LOGIN_STRING, s).apply()
    }

    fun getLoginFrom(): String {
        // Returns "na" when no login source has been stored.
        return sharedPref.getString(LOGIN_STRING,"na")!!
    }

    fun setUserInfoList(userInfo: List<String>){
        editor.putString(USER_INFO, Gson().toJson(userInfo)).apply()
    }


    /**
     * Same empty check as getIPLTeams, then parses a JSON array of strings.
     */
    fun getUserInfoList(): ArrayList<String> {
        val data: String = sharedPref.getString(USER_INFO, "")!!
        if(data.isEmpty()) return ArrayList()
        val listType = object : TypeToken<ArrayList<String?>?>() {}.type
        return Gson().fromJson(data, listType)
    }

    fun setNewsHelpShown(isOnboard: Boolean){
        editor.putBoolean(NEWS_BOARDING, isOnboard).apply()
    }

    fun isNewsHelpShown(): Boolean{
        return sharedPref.getBoolean(NEWS_BOARDING, false)
    }

    fun setRefferalShown(isShown: Boolean){
        editor.putBoolean(REFERRAL_SHOWN, isShown).apply()
    }

    fun isRefferalShown(): Boolean{
        return sharedPref.getBoolean(REFERRAL_SHOWN, false)
    }

    fun setRefferalClaimed(isClaimed: Boolean){
        editor.putBoolean(REFERRAL_CLAIMED, isClaimed).apply()
    }

    fun isRefferalClaimed(): Boolean{
        return sharedPref.getBoolean(REFERRAL_CLAIMED, false)
    }

    fun saveLastAdTime(lastAdTime: Long) {
        editor.putLong(LAST_AD_TIME, lastAdTime).apply()
    }

    fun getLastAdTime(): Long{
        return sharedPref.getLong(LAST_AD_TIME, 0)
    }

    fun setPredictId(predictId: String) {
        editor.putString(PREDICT_ID,predictId).apply()

    }

    fun getPredictId(): String {
        // Returns "na" when no prediction id has been stored.
        return sharedPref.getString(PREDICT_ID,"na")!!
    }


    /**
     * Keeps one JSON object under PREDICT_LAST, mapping a match id to a question id. A stored
     * value of "na", or the "na" default for a missing key, starts a new map. For example, with
     * {"101":"4"} stored, calling ("102","7") saves {"101":"4","102":"7"}. A later ("101","5")
     * then replaces the "4" with "5".
     */
    fun setLastPredictQn(matchId: String, qnId: String) {
        val map: HashMap<String, String> = if(sharedPref.getString(PREDICT_LAST,"na").toString().equals("na")){
            HashMap()
        }else{
            // The second getString uses "" as its default, but this branch only runs once the key
            // holds a value other than "na". Parsing with the raw HashMap class gives Gson no
            // value type, and the cast to HashMap<String, String> is not checked when it runs.
            Gson().fromJson(sharedPref.getString(PREDICT_LAST,"").toString(),HashMap::class.java) as HashMap<String, String>
        }
        map[matchId] = qnId
        val data = Gson().toJson(map)
        editor.putString(PREDICT_LAST, data).apply()
    }

    // "999" means no question stored for this match
    fun getLastPredictQn(matchId: String):String{
        // Rebuilds the same map that setLastPredictQn writes, then looks up only the one match id.
        val map: HashMap<String, String> = if(sharedPref.getString(PREDICT_LAST,"na").toString().equals("na")){
            HashMap()
        }else{
            Gson().fromJson(sharedPref.getString(PREDICT_LAST,"").toString(),HashMap::class.java) as HashMap<String, String>
        }
        return if(map.containsKey(matchId)) map[matchId] as String else "999"
    }

    /**
     * Same read-merge-write as setLastPredictQn, but under PREDICT_CURRENT, so the "current" and
     * "last" maps are stored and updated separately.
     */
    fun setCurrentPredictQn(matchId: String, qnId: String) {
        val map: HashMap<String, String> = if(sharedPref.getString(PREDICT_CURRENT,"na").toString().equals("na")){
            HashMap()
        }else{
            Gson().fromJson(sharedPref.getString(PREDICT_CURRENT,"").toString(),HashMap::class.java) as HashMap<String, String>
        }
        map[matchId] = qnId
        val data = Gson().toJson(map)
        editor.putString(PREDICT_CURRENT, data).apply()
    }

    /**
     * Also returns "999" for an unknown match id or when no map has been stored yet.
     */
    fun getCurrentPredictQn(matchId: String):String{
        val map: HashMap<String, String> = if(sharedPref.getString(PREDICT_CURRENT,"na").toString().equals("na")){
            HashMap()
        }else{
            Gson().fromJson(sharedPref.getString(PREDICT_CURRENT,"").toString(),HashMap::class.java) as HashMap<String, String>
        }
        return if(map.containsKey(matchId)) map[matchId] as String else "999"
    }

    // Property forms of the accessors above, for the callers that use property syntax. The JVM
    // names differ from the functions' so that both forms compile.
    @get:JvmName("getUserIdProperty")
    val userId: String
        get() = getUserId()
    @get:JvmName("getUserNameProperty") @set:JvmName("setUserNameProperty")
    var userName: String
        get() = getUserName()
        set(value) = setUserName(value)
    @get:JvmName("getUserPhoneProperty")
    val userPhone: String
        get() = getUserPhone()
    @get:JvmName("getUserEmailProperty") @set:JvmName("setUserEmailProperty")
    var userEmail: String
        get() = getUserEmail()
        set(value) = setUserEmail(value)
    @get:JvmName("getUserImageProperty")
    val userImage: String
        get() = getUserImage()
    @get:JvmName("getUserInfoListProperty")
    val userInfoList: ArrayList<String>
        get() = getUserInfoList()
    @get:JvmName("getLanguageCodeProperty") @set:JvmName("setLanguageCodeProperty")
    var languageCode: String
        get() = getLanguageCode()
        set(value) = setLanguageCode(value)
    @get:JvmName("getLangIdProperty") @set:JvmName("setLangIdProperty")
    var langId: String
        get() = getLangId()
        set(value) = setLangId(value)
    @get:JvmName("getMatchIdProperty") @set:JvmName("setMatchIdProperty")
    var matchId: Int
        get() = getMatchId()
        set(value) = setMatchId(value)
    @get:JvmName("getMatchNameProperty") @set:JvmName("setMatchNameProperty")
    var matchName: String
        get() = getMatchName()
        set(value) = setMatchName(value)
    /**
     * Each read parses the stored JSON into a new list. Changing the returned list is not saved
     * until it is assigned back through this property or setRecentRooms.
     */
    @get:JvmName("getRecentRoomsProperty") @set:JvmName("setRecentRoomsProperty")
    var recentRooms: ArrayList<RoomItem>
        get() = getRecentRooms()
        set(value) = setRecentRooms(value)
    /**
     * Inside the getter, isLoggedIn() with parentheses resolves to the function, because a Boolean
     * property cannot be invoked. That means the getter calls the function and does not call
     * itself.
     */
    @get:JvmName("getIsLoggedInProperty") @set:JvmName("setIsLoggedInProperty")
    var isLoggedIn: Boolean
        get() = isLoggedIn()
        set(value) = setLoggedIn(value)
    @get:JvmName("getLoginFromProperty") @set:JvmName("setLoginFromProperty")
    var loginFrom: String
        get() = getLoginFrom()
        set(value) = setLoginFrom(value)
    @get:JvmName("getRefferalCodeProperty") @set:JvmName("setRefferalCodeProperty")
    var refferalCode: String
        get() = getRefferalCode()
        set(value) = setRefferalCode(value)
    @get:JvmName("getReferrerStringProperty") @set:JvmName("setReferrerStringProperty")
    var referrerString: String
        get() = getReferrerString()
        set(value) = setReferrerString(value)
    @get:JvmName("getIsInstallRefferTaggedProperty") @set:JvmName("setIsInstallRefferTaggedProperty")
    var isInstallRefferTagged: Boolean
        get() = isInstallRefferTagged()
        set(value) = setInstallRefferTagged(value)
    @get:JvmName("getLastPopIdProperty") @set:JvmName("setLastPopIdProperty")
    var lastPopId: Int
        get() = getLastPopId()
        set(value) = setLastPopId(value)
    @get:JvmName("getIsOnBoardingShownProperty") @set:JvmName("setIsOnBoardingShownProperty")
    var isOnBoardingShown: Boolean
        get() = isOnBoardingShown()
        set(value) = setOnBoardingShown(value)
    @get:JvmName("getIsNewsHelpShownProperty") @set:JvmName("setIsNewsHelpShownProperty")
    var isNewsHelpShown: Boolean
        get() = isNewsHelpShown()
        set(value) = setNewsHelpShown(value)
    @get:JvmName("getIsSharedDialogShownProperty")
    val isSharedDialogShown: Boolean
        get() = isSharedDialogShown()
    /**
     * Worked out again on every read, so the same stored data can read true now and false once 14
     * days have passed.
     */
    @get:JvmName("getIsFeedbackSentProperty")
    val isFeedbackSent: Boolean
        get() = isFeedbackSent()
    @get:JvmName("getChatReceiveCountProperty")
    val chatReceiveCount: Int
        get() = getChatReceiveCount()
    @get:JvmName("getCommunityActionCountProperty")
    val communityActionCount: Int
        get() = getCommunityActionCount()
    /**
     * Each read either rebuilds the default map or parses the saved JSON. Edits to the result are
     * not stored until passed to saveNotificationPref.
     */
    @get:JvmName("getNotificationPrefProperty")
    val notificationPref: HashMap<String, Boolean>
        get() = getNotificationPref()
    /**
     * Like notificationPref, this returns a newly parsed list on each access, so changes must go
     * back through saveTeamNotificationPref.
     */
    @get:JvmName("getTeamNotificationPrefProperty")
    val teamNotificationPref: ArrayList<Int>
        get() = getTeamNotificationPref()
    @get:JvmName("getLastNotiTimeProperty")
    val lastNotiTime: Int
        get() = getLastNotiTime()
    @get:JvmName("getLastNotificationIdProperty")
    val lastNotificationId: String
        get() = getLastNotificationId()
}
