/*
 * Runs the app's main screen. A bottom navigation bar swaps one fragment container between five
 * tabs, a drawer locked closed shows the logged-in profile and a menu, and a first-run image
 * walkthrough overlays the screen until it is tapped through. onCreate wires these views, handles
 * an invite dynamic link and calls readArgs. readArgs either acts on a redirect extra, or reads
 * the app version, requests a user id when none is stored and starts initOtherFun. initOtherFun
 * schedules initSubFun fifty seconds later for the backend popup, the version check and
 * notification setup. onResume puts the shared score socket in its all-matches room and
 * republishes incoming scores on LiveBus as "Home" or "delta", and onPause removes those
 * listeners.
 */
package cricket.swag.live.line.activities

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.facebook.accountkit.AccountKitLoginResult
import com.facebook.appevents.AppEventsLogger
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.google.android.material.bottomnavigation.BottomNavigationMenuView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationView
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.galnelio.can.livebus.core.LiveBus
import com.truecaller.android.sdk.ITrueCallback
import com.truecaller.android.sdk.TrueError
import com.truecaller.android.sdk.TrueProfile
import com.truecaller.android.sdk.TrueSDK
import com.truecaller.android.sdk.TrueSdkScope

import cricket.swag.live.line.R
import cricket.swag.live.line.adapters.NavDrawerAdapter
import cricket.swag.live.line.dataProviders.FirebaseNotificationDataProvider
import cricket.swag.live.line.dataProviders.UserDetailProvider
import cricket.swag.live.line.dialogs.PointsTableBottomSheet
import cricket.swag.live.line.fragments.ChatParentFragment
import cricket.swag.live.line.fragments.CommunityPostFragment
import cricket.swag.live.line.fragments.FixturesFragment
import cricket.swag.live.line.fragments.HomeFragment
import cricket.swag.live.line.fragments.LanguageSelectionFragment
import cricket.swag.live.line.fragments.LoginBottomSheet
import cricket.swag.live.line.fragments.NewsFragment
import cricket.swag.live.line.listener.DialogCallback
import cricket.swag.live.line.listener.RecyclerViewClickListener
import cricket.swag.live.line.listener.ResponseCallback
import cricket.swag.live.line.models.GenericResponse
import cricket.swag.live.line.models.LoginResponse
import cricket.swag.live.line.models.Matches
import cricket.swag.live.line.models.PopupData
import cricket.swag.live.line.models.TeamDataItem
import cricket.swag.live.line.models.TeamName
import cricket.swag.live.line.quizFeature.fConstants
import cricket.swag.live.line.utility.ActivityLoader
import cricket.swag.live.line.utility.AppController
import cricket.swag.live.line.utility.Constants
import cricket.swag.live.line.utility.DialogUtils
import cricket.swag.live.line.utility.HatkeAnalyticsConstants
import cricket.swag.live.line.utility.PreferenceStorage
import cricket.swag.live.line.utility.RequiredFunctions

import io.socket.client.Socket
import io.socket.emitter.Emitter

import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_home.*

import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener

/**
 * ResponseCallback<GenericResponse> is implemented only for getAppUserId, which passes this
 * activity as its callback. RecyclerViewClickListener receives the drawer row clicks from
 * NavDrawerAdapter.
 */
class HomeActivity : AppCompatActivity(), ResponseCallback<GenericResponse>, RecyclerViewClickListener {

    /**
     * Request code handed to the Play in-app update flow by checkUpdate and onResume.
     * onActivityResult has a branch for it that does nothing.
     */
    val MY_REQUEST_CODE = 898989
    /**
     * onActivityResult treats a result with this code as a login result and force-unwraps its
     * Intent, so the result must carry data with the login extra.
     */
    var APP_REQUEST_CODE = 99
    val TAG = "MainActivity"
    /**
     * Stays empty until readArgs fills it from the package versionName, which happens only when no
     * redirect extra is present. While it is empty, checkForUpdate skips its comparison;
     * getAppUserId sends it as is.
     */
    var currentVersion = ""
    /**
     * Index of the next walkthrough image. It starts at 1 because initOnBoarding shows
     * contextualList[0] before any tap.
     */
    private var index = 1
    /**
     * Walkthrough images in display order. With five entries, taps one to four show entries 1 to 4
     * (index goes 1→5), and the fifth tap, with index 5 equal to the size, hides the overlay.
     */
    private var contextualList = intArrayOf(R.drawable.contextual_help_1, R.drawable.contextual_help_2, R.drawable.contextual_help_3, R.drawable.contextual_help_4, R.drawable.contextual_help_6)
    /**
     * Drawer rows. onItemClicked maps click positions by this exact order, so reordering or
     * inserting here means changing that when as well.
     */
    var arrayNavigation = arrayOf("Lang", "Predict", "Notif", "Privacy", "Rate", "Version", "Refer", "LiveChat")

    lateinit var tvTitle: TextView
    lateinit var appController: AppController
    private var mInterstitialAd: InterstitialAd? = null
    lateinit var matchScoreSocket: Socket
    lateinit var navAdapter: NavDrawerAdapter
    /**
     * Item id of the tab the listener last handled; 0 means none yet. onSuccess uses that 0 to
     * decide whether Home still needs selecting.
     */
    var selectedTab = 0

    companion object {
        var IPLTeamList = ArrayList<TeamDataItem>();

        // HomeActivity instances not yet destroyed; a reload creates the new one before the old
        // one is destroyed
        private var openInstances = 0

        // Set once a failed profile request has reloaded the screen, so that a request failing
        // again, as it does without a network, does not reload it without end
        internal var profileReloaded = false
    }

    /**
     * Assigned in onCreate before initOnBoarding, initNavView and readArgs read it, and assigned
     * again inside initNavView.
     */
    lateinit var sharedPref: PreferenceStorage

    // Runs the delayed start-up work; onDestroy drops what has not run yet
    private val delayHandler = Handler()

    /**
     * Order matters here: sharedPref must exist before initOnBoarding, initNavView and readArgs
     * read it. The navigation listener must be set before readArgs, because readArgs selects tabs
     * through setSelectedItemId, which only loads a fragment through that listener.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        // Counted down again in onDestroy; the count decides when the shared sockets are closed.
        openInstances++
        val logger = AppEventsLogger.newLogger(this)

        val params = Bundle()
        params.putString("hey", "ka")
        logger.logEvent("fb_mobile_activate_app", params)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        tvTitle = findViewById(R.id.tvTabTitle)
        appController = AppController.getInstance()
        sharedPref = PreferenceStorage(this)
        // The socket comes from AppController and is shared. This activity only emits on it and
        // adds or removes listeners; closing happens through closeAllSockets in onDestroy.
        matchScoreSocket = AppController.getInstance().scoreSocketConnection

        bottomNavigation.setOnNavigationItemSelectedListener(object : BottomNavigationView.OnNavigationItemSelectedListener {
            override fun onNavigationItemSelected(item: MenuItem): Boolean {
                // Choosing the tab already handled returns without reloading its fragment,
                // including when code calls setSelectedItemId for the current tab.
                if (selectedTab != item.itemId) {
                    selectedTab = item.itemId;
                    when (item.itemId) {
                        // Home also checks the title, so when updateTitle has already set "Cricket
                        // Swag", selecting Home changes selectedTab but loads no fragment.
                        R.id.navigation_home -> if (tvTitle.text != "Cricket Swag") {
                            tvTitle.text = "Cricket Swag";
                            val fragment = HomeFragment.getInstance();
                            loadFragment(fragment, Constants.TAG.TAG_HOME_FRAGMENT)
                        }
                        R.id.navigation_fixtures -> {
                            tvTitle.text = "Fixtures";
                            loadFragment(FixturesFragment.getInstance(), "FixturesFragment");

                        }
                        R.id.navigation_chat -> {
                            tvTitle.text = "Chat";
                            loadFragment(ChatParentFragment.getInstance(), "ChatParentFragment")
                        }
                        R.id.navigation_news -> {
                            tvTitle.text = "News";
                            // The News fragment is added under Constants.TAG.TAG_DIALOG, which
                            // becomes both its fragment tag and its back stack name.
                            loadFragment(NewsFragment.getInstance(), Constants.TAG.TAG_DIALOG)
                        }
                        R.id.navigation_community -> {

                            tvTitle.text = "Community";
                            loadFragment(CommunityPostFragment.getInstance(), Constants.TAG.TAG_COMMUNITY_POST_FRAG);
                        }
                    }
                    // The label padding is cleared after each handled selection.
                    removePaddingOnSelect();
                }
                // Returning true lets the bar mark the item as selected, including on a repeated
                // selection.
                return true;
            }
        })
        initOnBoarding();
        initNavView();
        // Only a link whose invitedby parameter reads as true is handled:
        // Uri.getBooleanQueryParameter returns false for "false" or "0". So invitedby=0 is
        // ignored, while invitedby=abc stores "abc" as the quiz room id.
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(intent)
                .addOnSuccessListener(this) {
                    var deepLink: Uri? = null
                    if (it != null) {
                        deepLink = it.link
                        if (deepLink != null && deepLink.getBooleanQueryParameter("invitedby", false)) {
                            val invitedBy: String? = deepLink.getQueryParameter("invitedby")
                            fConstants.test.ROOM_ID = invitedBy!!
                            // A logged-in user goes straight to the quiz. Otherwise "QUIZ" is
                            // stored as loginFrom before the non-cancelable login sheet opens.
                            if (sharedPref.isLoggedIn)
                            {
                                ActivityLoader.loadQuizActivity(this)
                            }
                            else
                            {
                                sharedPref.loginFrom="QUIZ"
                                LoginBottomSheet.getInstance().apply {
                                    isCancelable=false
                                    show(supportFragmentManager, "LOGIN")
                                }
                            }

                        }
                    }
                }
        // Runs after the navigation listener and drawer views are ready, since it selects tabs.
        readArgs();
        // With the drawer locked closed, swiping cannot open it. It opens only through
        // toggleDrawer from the profile button and closes through toggleDrawer, a drawer item
        // click or back.
        findViewById<DrawerLayout>(R.id.drawer_layout).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        // A logged-out user gets the login sheet with loginFrom set to "na"; a logged-in user
        // toggles the drawer.
        navProfile.setOnClickListener {

            if (!sharedPref.isLoggedIn)
            {
                sharedPref.loginFrom="na"
                LoginBottomSheet.getInstance().apply {
                    isCancelable=false
                    show(supportFragmentManager, "LOGIN")
                }
            } else {
                toggleDrawer()
            }
        }
        checkUpdate()
    }

    /**
     * Starts the immediate update flow only when an update is available and immediate updates are
     * allowed for it. The task has no failure listener, so a failed query does nothing. The flow's
     * result returns to onActivityResult under MY_REQUEST_CODE.
     */
    fun checkUpdate() {
        val appUpdateManager: AppUpdateManager = AppUpdateManagerFactory.create(this)
        val appUpdateInfoTask = appUpdateManager.appUpdateInfo
        appUpdateInfoTask.addOnSuccessListener(object : com.google.android.play.core.tasks.OnSuccessListener<AppUpdateInfo> {
            override fun onSuccess(info: AppUpdateInfo) {
                if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                    if (info.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                        appUpdateManager.startUpdateFlowForResult(info, AppUpdateType.IMMEDIATE, this@HomeActivity, MY_REQUEST_CODE);
                    }
                }
            }

        })
    }

    /**
     * Returns the enabled flag of the package, so an installed but disabled app gives false, and a
     * package that is not found also gives false.
     */
    fun isPackageInstalled(packageName: String, packageManager: PackageManager): Boolean {
        try {
            return packageManager.getApplicationInfo(packageName, 0).enabled
        } catch (e: PackageManager.NameNotFoundException) {
            return false;
        }

    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets the given context start the browser even when it is not an
     * activity.
     */
    private fun startInBrowser(context: Context, url: String) {
        val intent: Intent = Intent(Intent.ACTION_VIEW)
        intent.setData(Uri.parse(url))
        intent.addCategory(Intent.CATEGORY_BROWSABLE)
        intent.addCategory(Intent.CATEGORY_DEFAULT)

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Truecaller setup and the install referrer run only for logged-out users. Language and team
     * names load at once, while initSubFun is posted 50000 ms (50 s) later; onDestroy drops it if
     * it has not run. When this runs twice on a first launch, two initSubFun runs are queued.
     */
    fun initOtherFun() {
        if (!sharedPref.isLoggedIn) {
            initTruecallerSetup();
            getRefferer();
        }
        loadLanguage();
        getTeamName();
        delayHandler.postDelayed(Runnable {
            initSubFun();
        }, 50000);
    }

    /**
     * Runs the backend popup check, the version check, an app-open analytics event, channel
     * creation and the language topic subscription, in that order, on the main thread.
     */
    fun initSubFun() {
        checkBackendPopup();
        checkForUpdate();
        appController.addHatkeEvent(HatkeAnalyticsConstants.EVENT_NAMES.HOME_APPOPEN_NULL);
        subscribeToChannel();
        subscribeToLanguageTopic();
    }

    fun showPointsTable(seriesId: String) {
        PointsTableBottomSheet.getInstance(seriesId).apply {
            isCancelable = true;
            show(supportFragmentManager, "PointsTable");

        }
    }

    /**
     * Casts the bar's first child to BottomNavigationMenuView and each of its children to
     * BottomNavigationItemView, then zeroes the padding of each item's largeLabel when it is a
     * TextView.
     */
    private fun removePaddingOnSelect() {
        val menuView = bottomNavigation.getChildAt(0) as BottomNavigationMenuView
        for (i in 0 until menuView.childCount) {
            val iconView = (menuView.getChildAt(i) as BottomNavigationItemView).findViewById<View>(
                    R.id.largeLabel)
            if (iconView is TextView) {
                iconView.setPadding(0, 0, 0, 0)
            }
        }
    }

    /**
     * Shows the walkthrough only until isOnBoardingShown is set; that flag is written only by the
     * tap that passes the last image.
     */
    fun initOnBoarding() {

        val dm = resources.displayMetrics
        val width = dm.widthPixels
        val height = dm.heightPixels
        if (!sharedPref.isOnBoardingShown) {

            rlContextual.visibility = View.VISIBLE
            imageSwitcher?.setFactory {
                val imageView = ImageView(applicationContext)
                imageView.scaleType = ImageView.ScaleType.FIT_XY
                imageView.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                imageView
            }
            // The switcher may not be measured yet, so the first image is decoded at 95% of the
            // screen size; for example, 1080×1920 becomes 1026×1824. Later images use the
            // switcher's own width and height.
            imageSwitcher?.setImageDrawable(BitmapDrawable(resources, RequiredFunctions.decodeSampledBitmapFromResource(resources, contextualList[0], width * 95 / 100, height * 95 / 100)))
            val in_anim = AnimationUtils.loadAnimation(this, R.anim.slide_in_right)
            imageSwitcher?.inAnimation = in_anim
            val out_anim = AnimationUtils.loadAnimation(this, R.anim.slide_out_left)
            imageSwitcher?.outAnimation = out_anim
            imageSwitcher.setOnClickListener {
                // Each tap shows contextualList[index] and advances index. Once index reaches the
                // list size, the overlay is hidden and the shown flag is stored.
                if (index < contextualList.size) {
                    imageSwitcher?.let { it1 ->
                        it1.setImageDrawable(BitmapDrawable(resources, RequiredFunctions.decodeSampledBitmapFromResource(resources, contextualList[index], it1.width, it1.height)))
                    }
                    index++
                } else {
                    rlContextual.visibility = View.GONE
                    sharedPref.isOnBoardingShown = true;
                }

            }

        } else {
            // A user who has finished the walkthrough never sees the switcher or its overlay.
            imageSwitcher.visibility = View.GONE;
            rlContextual.visibility = View.GONE
        }
    }

    /**
     * Selecting the Chat item triggers the navigation listener, which loads the chat fragment.
     */
    fun loadChat() {
        bottomNavigation.setSelectedItemId(R.id.navigation_chat)
    }

    /**
     * Only a logged-in user triggers a profile request. The drawer list gets its adapter only
     * inside a successful reply with more than three items, so otherwise the drawer menu stays
     * empty.
     */
    private fun initNavView() {
        val navigationView = findViewById<NavigationView>(R.id.nav_view)
        val navList = navigationView.findViewById<RecyclerView>(R.id.navList);
        val tvInitial = navigationView.findViewById<TextView>(R.id.tvAlphabet);
        val tvUserName = navigationView.findViewById<TextView>(R.id.tvName);
        val tvNumber = navigationView.findViewById<TextView>(R.id.tvNumber);
        sharedPref = PreferenceStorage(this)
        if (sharedPref.isLoggedIn) {
            val provider = UserDetailProvider();
            provider.getUserProfile(object : ResponseCallback<LoginResponse> {
                override fun onSuccess(result: LoginResponse) {
                    // Status 1 with a full list fills the drawer. The code reads the name from
                    // index 2 and the referral code from index 3 of that list.
                    if (result.status == 1) {
                        val data = result.data
                        // The size check guards the reads of index 3 and index 2 below.
                        if (data.size > 3) {
                            sharedPref.setUserInfoList(data)
                            sharedPref.refferalCode = data[3];
                            sharedPref.userName = data[2];
                            Log.e("userInformation", data.toString())
                            tvNumber.text = sharedPref.userPhone
                            tvUserName.setOnClickListener { ActivityLoader.loadProfileActivity(this@HomeActivity) }
                            // The initial shown in the drawer is the first character of the stored
                            // name, upper-cased.
                            if (sharedPref.userName.length > 0) {
                                tvUserName.text = sharedPref.userName
                                tvInitial.text = sharedPref.userName.substring(0, 1).toUpperCase()
                            }
                            navAdapter = NavDrawerAdapter(this@HomeActivity, arrayNavigation, this@HomeActivity);
                            navList.setHasFixedSize(true);
                            navList.adapter = navAdapter;
                            navList.setLayoutManager(LinearLayoutManager(navList.getContext()));
                        }
                    }
                    else
                    {
                        // The new instance sees isLoggedIn as false and makes no profile request,
                        // so this reload cannot repeat.
                        sharedPref.isLoggedIn=false;
                        ActivityLoader.reloadHomeActivity(this@HomeActivity);
                    }
                }

                override fun onError(throwable: Throwable) {
                    Log.e(TAG, "" + throwable.message)
                    // A network error also restarts the activity, once. The login flag stays set,
                    // so the profile is requested again.
                    if (!profileReloaded) {
                        profileReloaded = true
                        ActivityLoader.reloadHomeActivity(this@HomeActivity)
                    }
                }

            })

        }

    }

    /**
     * The drawer sits on the END edge; every open or close check in this class uses
     * GravityCompat.END.
     */
    private fun toggleDrawer() {
        val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
        if (drawer.isDrawerOpen(GravityCompat.END)) {
            drawer.closeDrawer(GravityCompat.END)
        } else {
            drawer.openDrawer(GravityCompat.END)
        }
    }

    /**
     * replace swaps out the container's fragment, and each call pushes a back stack entry named
     * after the tag. commitAllowingStateLoss lets asynchronous callbacks call this after the state
     * is saved without an exception, but such a transaction can be lost if the activity is
     * recreated.
     */
    fun loadFragment(fragment: Fragment, TAG: String) {
        val transaction = this.supportFragmentManager.beginTransaction()
        transaction.replace(R.id.frameMainActivity, fragment, TAG).addToBackStack(TAG).commitAllowingStateLoss();
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        var toastMessage: String? = null;
        if (requestCode == APP_REQUEST_CODE) {
            // This branch reads the Account Kit login result extra. It then reports the outcome
            // through LiveBus ("FacebookLogin" false on error, true on success).
            val loginResult = data!!.getParcelableExtra<AccountKitLoginResult>("account_kit_log_in_result")
            if (loginResult.error != null) {
                toastMessage = loginResult.error?.errorType?.message
                LiveBus.getInstance().setLiveEventValue("FacebookLogin", false)
            } else if (loginResult.wasCancelled()) {
                // A cancelled login posts no LiveBus value, unlike an error or a success.
                toastMessage = "Login Cancelled"
            } else {
                if (loginResult.accessToken != null) {
                    // The success toast shows the account id when there is an access token.
                    // Otherwise it shows the first ten characters of the authorization code
                    // followed by "...".
                    toastMessage = "Success:" + loginResult.accessToken?.accountId
                } else {
                    toastMessage = String.format(
                            "Success:%s...",
                            loginResult.authorizationCode!!.substring(0, 10)
                    )
                }

                LiveBus.getInstance().setLiveEventValue("FacebookLogin", true)


            }
            Toast.makeText(this, toastMessage, Toast.LENGTH_LONG).show()
        } else if (requestCode == MY_REQUEST_CODE) {


        }
        // Every result, whatever its request code, is forwarded to TrueSDK when it is usable, so
        // the Truecaller consent result is also delivered through here.
        if (TrueSDK.getInstance().isUsable()) {
            TrueSDK.getInstance().onActivityResultObtained(this, resultCode, data)
        }
    }

    /**
     * This receives the result of getAppUserId. Status 1 stores the id, selects Home unless a
     * deep link has already picked a tab, and runs initOtherFun. On first launch readArgs has
     * already called initOtherFun once, so it runs a second time here.
     */
    override fun onSuccess(result: GenericResponse) {
        Log.d(TAG, result.toString())
        if (result.status == 1) {
            sharedPref.setUserId(result.data)
            if (selectedTab == 0) bottomNavigation.setSelectedItemId(R.id.navigation_home);
            initOtherFun();
        } else {

            Toast.makeText(this, "Something went wrong. " + result.msg, Toast.LENGTH_LONG).show()
        }
    }


    /**
     * A failed user id request only shows a toast; nothing here retries it or runs initOtherFun.
     */
    override fun onError(throwable: Throwable) {
        Log.d(TAG, throwable.message.toString())
        Toast.makeText(this, "Something went wrong. " + throwable.message, Toast.LENGTH_SHORT).show()
    }

    private fun getRefferer() {
        // a client of its own for each call, as the first launch asks twice (readArgs and the
        // registration reply) and each answer must read the client it came from
        val referrerClient = InstallReferrerClient.newBuilder(this).build()
        referrerClient.startConnection(object : InstallReferrerStateListener {
            override fun onInstallReferrerSetupFinished(responseCode: Int) {
                when (responseCode) {
                    InstallReferrerClient.InstallReferrerResponse.OK -> {
                        Log.d(TAG, "responseCode")
                        // Connection established.
                        if (referrerClient.isReady() && referrerClient.getInstallReferrer() != null) {
                            val response = referrerClient.getInstallReferrer();
                            val installReferrer: String? = response.getInstallReferrer();
                            val referrerClickTime: Long? = response.getReferrerClickTimestampSeconds();
                            val appinstallTime: Long? = response.getInstallBeginTimestampSeconds();
                            val sharedPref = PreferenceStorage(this@HomeActivity);
                            // The referrer is stored and sent at most once, guarded by
                            // isInstallRefferTagged. An empty referrer leaves the flag unset, so a
                            // later launch by a logged-out user checks again.
                            if (!TextUtils.isEmpty(response.installReferrer) && !sharedPref.isInstallRefferTagged) {
                                sharedPref.referrerString = response.getInstallReferrer();
                                sendSource(this@HomeActivity, response.getInstallReferrer())
                                sharedPref.isInstallRefferTagged = true;
                            }
                        }
                        // The connection is ended only on the OK path.
                        referrerClient.endConnection()
                    }
                    InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED -> {
                        // API not available on the current Play Store app.

                    }
                    InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE -> {
                        // Connection couldn't be established.
                    }
                }
            }

            override fun onInstallReferrerServiceDisconnected() {
            }
        })
    }

    /**
     * Sends the user id, the language flag and the index from RequiredFunctions.getLangIndex. The
     * reply is only logged: errors with a status other than 1 or a throwable.
     */
    private fun subscribeToLanguageTopic() {
        val dataProvider = FirebaseNotificationDataProvider();
        dataProvider.subscibeToTopic(sharedPref.userId, Constants.NOTIFICATION.LANGUAGE_FLAG, RequiredFunctions.getLangIndex(this), "", object : ResponseCallback<GenericResponse> {
            override fun onSuccess(result: GenericResponse) {
                Log.d(TAG, result.toString())
                if (result.status != 1) Log.e(TAG, "" + result.msg)
            }

            override fun onError(throwable: Throwable) {
                Log.e(TAG, "" + throwable.message)
            }

        });
    }

    private fun subscribeToChannel() {
        // Notification channels exist only on Android 8.0 (API 26) and later. The channel's id and
        // name are both app_name, and creating it again with the same id does not add a second
        // channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(getString(R.string.app_name),
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
            (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(channel);
        }
    }

    /**
     * On status 1, stores the team list with null entries dropped; any other status or error
     * leaves the stored teams unchanged.
     */
    private fun getTeamName() {
        val dataProvider = UserDetailProvider();
        dataProvider.getTeamName(object : ResponseCallback<TeamName> {
            override fun onSuccess(result: TeamName) {
                if (result.status == 1) {
                    sharedPref.setIPLTeams(result.data!!.filterNotNull());
                }
            }

            override fun onError(throwable: Throwable) {
                Log.e(TAG, "" + throwable.message)
            }


        })
    }

    private fun checkBackendPopup() {
        val dataProvider = UserDetailProvider();
        dataProvider.getPopupDetails(object : ResponseCallback<PopupData> {
            override fun onSuccess(result: PopupData) {
                if (result.status == 1) {
                    val lastpopId = sharedPref.lastPopId;
                    // Each popup id is shown once, and only when it is higher than the last stored
                    // id. For example, with 4 stored, id 5 is shown and 5 stored; a later reply of
                    // 5 or 3 is skipped.
                    if (lastpopId < result.data.id)
                    {
                        showBackendPopup(result.data.text, result.data.yesText,"")
                        sharedPref.lastPopId=result.data.id
                    }
                }
            }

            override fun onError(throwable: Throwable) {
                Log.e(TAG, "" + throwable.message)
            }

        });
    }

    /**
     * Both dialog callbacks are empty, so the popup only informs and its button just closes it.
     */
    private fun showBackendPopup(title: String, yes: String, no: String) {
        DialogUtils.showGenericDialog(this@HomeActivity, Constants.REQUEST_CODES.DIALOG_BACKEND_POPUP, "", title, yes, no, object : DialogCallback {
            override fun onSuccess(success: Any) {

            }

            override fun onFailure(failure: Any) {
            }

        });
    }

    /**
     * Compares the version strings with String.compareTo, character by character. For example,
     * current "1.2" against live "1.3" is negative and opens the update dialog. An empty string on
     * either side, as on the redirect launch path, skips the check.
     */
    private fun checkForUpdate() {
        val dataProvider = UserDetailProvider();
        dataProvider.getLiveAppVersion(object : ResponseCallback<GenericResponse> {
            override fun onSuccess(result: GenericResponse) {
                if (result.status == 1) {
                    val updatedAppVersion = result.data;
                    Log.d(TAG, "Current: " + currentVersion + " Live: " + updatedAppVersion);
                    if (!TextUtils.isEmpty(currentVersion) && !TextUtils.isEmpty(updatedAppVersion)) {
                        if (currentVersion.compareTo(updatedAppVersion) < 0) {
                            showUpdateDialog();
                        }
                    }
                } else {
                    Log.e(TAG, result.msg)
                }
            }

            override fun onError(throwable: Throwable) {
                Log.e(TAG, "" + throwable.message)
            }

        })
    }

    /**
     * Not reset anywhere in this class. After the toast has been shown once, the next back press
     * at the root finishes the activity, however much later it comes.
     */
    var backPressCount = 0

    /**
     * An open drawer is closed first. Otherwise the back stack is popped while it has more than
     * one entry, which keeps the first loaded tab in the container. At the last entry, back must
     * be pressed twice to finish.
     */
    override fun onBackPressed() {
        val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
        if (drawer.isDrawerOpen(GravityCompat.END)) {
            drawer.closeDrawer(GravityCompat.END)
        } else {
            appController.addHatkeEvent(HatkeAnalyticsConstants.EVENT_NAMES.HOME_MENU_HARDBACK)
            if (supportFragmentManager.backStackEntryCount > 1) {

                supportFragmentManager.popBackStack()
            } else {

                if (backPressCount >= 1) {
                    finish()
                } else {
                    Toast.makeText(this, getString(R.string.press_back_again), Toast.LENGTH_LONG).show()
                    backPressCount++;
                }
            }
        }
    }

    private fun loadLanguage() {
        // Applies the stored language code through RequiredFunctions.setLanguage.
        RequiredFunctions.setLanguage(this, sharedPref.languageCode)
    }

    /**
     * Passes this activity as the callback, so the reply arrives in onSuccess or onError above.
     * The request carries the stored referrer, ANDROID_ID, currentVersion, the SDK level and the
     * device name.
     */
    private fun getAppUserId() {
        val dataProvider = UserDetailProvider();
        val referrer = sharedPref.referrerString;
        val deviceId: String = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID);
        dataProvider.getUserId("", referrer, deviceId, "", currentVersion, Build.VERSION.SDK_INT.toString(), getDeviceNameInfo(), this)

    }

    /**
     * Joins manufacturer and model with one space.
     */
    private fun getDeviceNameInfo(): String {
        val manufacturer = Build.MANUFACTURER
        val model = Build.MODEL
        return "$manufacturer $model"
    }

    private fun showUpdateDialog() {
        // The Yes button opens the app's store page through ActivityLoader.
        DialogUtils.showGenericDialog(this, Constants.REQUEST_CODES.DIALOG_REQUEST_CODE, "", getString(R.string.new_update_available), getString(R.string.yes_install), "", object : DialogCallback {
            override fun onSuccess(success: kotlin.Any) {
                ActivityLoader.openPlayStorePage(this@HomeActivity)
            }

            override fun onFailure(failure: Any) {
                TODO("not implemented")
            }
        })
    }


    /**
     * Closing the activity sends the queued analytics events. Closing the last open HomeActivity
     * also closes every socket held by AppController, not only the score socket.
     */
    override fun onDestroy() {
        super.onDestroy();
        appController.sendHatkeEventsToServer();
        // Drops the pending initSubFun so it cannot run after the activity is gone.
        delayHandler.removeCallbacksAndMessages(null)
        if (--openInstances == 0) appController.closeAllSockets();
    }

    /**
     * Reports the install referrer together with ANDROID_ID; both the reply and any error are only
     * logged.
     */
    private fun sendSource(context: Context, referrerString: String) {
        val userDetailProvider = UserDetailProvider();
        val deviceId: String = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        userDetailProvider.setSource(deviceId, referrerString, object : ResponseCallback<GenericResponse> {
            override fun onSuccess(result: GenericResponse) {
                Log.d(TAG, result.msg);
            }

            override fun onError(throwable: Throwable) {
                Log.e(TAG, "" + throwable.message)
            }

        })
    }

    /**
     * The builder's callback stores the shared phone number, and the avatar URL when present, then
     * posts "TruecallerLogin" true on LiveBus. A failure posts false instead. The consent result
     * reaches TrueSDK through the forwarding in onActivityResult.
     */
    private fun initTruecallerSetup() {
        val trueScope = TrueSdkScope.Builder(this, object : ITrueCallback {
            override fun onSuccessProfileShared(profile: TrueProfile) {
                val mobile = profile.phoneNumber
                if (profile?.avatarUrl != null) {
                    sharedPref.setUserImage(profile.avatarUrl);
                }

                Log.d(TAG, "onSuccess FeedbackSent $mobile")
                sharedPref.setUserPhone(mobile)
                LiveBus.getInstance().setLiveEventValue("TruecallerLogin", true)
                // successfully shared the signed profile

            }

            override fun onFailureProfileShared(error: TrueError) {
                val errorInfo = error.getErrorType()
                if (errorInfo != null) {
                    Log.d(TAG, "onSuccess FeedbackSent " + errorInfo)
                }
                LiveBus.getInstance().setLiveEventValue("TruecallerLogin", false)
            }

            override fun onVerificationRequired() {

            }


        }).consentMode(8)
                .consentTitleOption(0)
                .footerType(1).build()
        TrueSDK.init(trueScope)
    }

    override fun onItemClicked(view: View, position: Int, any: kotlin.Any?) {
        toggleDrawer();
        // The positions follow the order of arrayNavigation: Lang, Predict, Notif, Privacy, Rate,
        // Version, Refer, LiveChat. Position 5 only closes the drawer.
        when (position) {
            0 ->
                loadFragment(LanguageSelectionFragment.getInstance(Constants.INTENT_PARAMS.INTENT_PARAM_SOURCE_CHAT_ROOMS), Constants.TAG.TAG_LANGUAGE_SELECTION_FRAG)
            1 -> ActivityLoader.loadPredictionActivity(this)
            2 -> ActivityLoader.loadNotificationActivity(this)
            3 -> ActivityLoader.loadWebViewActivity(this)
            4 -> ActivityLoader.openPlayStorePage(this)
            5 -> {
            }
            6 -> ActivityLoader.loadSwagActivity(this)
            7 -> startActivity(Intent(this, ChatRoomsActivity::class.java))
        }
    }

    override fun onResume() {
        super.onResume();
        // The score listeners are re-added on each resume, matching their removal in onPause, so
        // they are not registered twice.
        getScore();
        var appUpdateManager: AppUpdateManager = AppUpdateManagerFactory.create(this)
        val appUpdateInfoTask = appUpdateManager.appUpdateInfo
        appUpdateInfoTask.addOnSuccessListener(object : com.google.android.play.core.tasks.OnSuccessListener<AppUpdateInfo> {
            override fun onSuccess(info: AppUpdateInfo?) {
                // Only an update already in progress is resumed here, so leaving and returning
                // does not get past a running immediate update.
                if (info?.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {

                    // If an in-app update is already running, resume the update.
                    appUpdateManager.startUpdateFlowForResult(
                            info,
                            AppUpdateType.IMMEDIATE,
                            this@HomeActivity,
                            MY_REQUEST_CODE);
                }
            }

        })
    }

    // The score listeners of getScore are removed here and added again by onResume
    override fun onPause() {
        super.onPause()
        matchScoreSocket.off(Constants.SCORE_SOCKET.ALL_DATA)
        matchScoreSocket.off(Constants.SCORE_SOCKET.DELTA_CHANGE)
    }

    /**
     * The callback receives true at once. The listener's failure and close handlers call it with
     * true again and hide progressLayout.
     */
    fun showInterstitialAd(callback: ResponseCallback<Boolean>) {
        callback.onSuccess(true)
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000")
        mInterstitialAd = InterstitialAd(this)
        mInterstitialAd?.adUnitId = "ca-app-pub-0000000000000000/0000000000"
        mInterstitialAd?.adListener = object : AdListener() {
            override fun onAdLoaded() {
            }

            override fun onAdFailedToLoad(errorCode: Int) {
                callback.onSuccess(true)
                progressLayout.visibility = View.GONE
            }

            override fun onAdClosed() {
                callback.onSuccess(true)
                progressLayout.visibility = View.GONE
            }
        }
    }

    private fun getScore() {

        // Asks the server to switch this socket to the all-matches room before the listeners for
        // its data are attached.
        matchScoreSocket.emit(Constants.SCORE_SOCKET.EVENT_SWITCH_ROOM, Constants.SCORE_SOCKET.ALL);
        matchScoreSocket.on(Constants.SCORE_SOCKET.ALL_DATA, object : Emitter.Listener {
            override fun call(vararg args: kotlin.Any?) {
                try {
                    if (args[0] != null && args[0].toString().length > 0) {
                        Log.d(Constants.SCORE_SOCKET.ALL_DATA, args[0]?.toString());
                    }

                    // ALL_DATA may arrive as a single object or as an array. A single match is
                    // wrapped in a list and updates that match as a delta does; an array is the
                    // whole "Home" list.
                    if (JSONTokener(args[0].toString()).nextValue() is JSONObject) {
                        // The text is tokenized once per type check, so an object takes one parse
                        // to detect and a second, through Gson, to convert.
                        val match = Gson().fromJson<Matches>(args[0].toString(), Matches::class.java)
                        val matchList = ArrayList<Matches>();
                        matchList.add(match);
                        LiveBus.getInstance().postStickyLiveEventValue("delta", matchList)
                    } else if (JSONTokener(args[0].toString()).nextValue() is JSONArray) {
                        val typeList = object : TypeToken<List<Matches>>() {
                        }.type
                        // TypeToken keeps the List<Matches> element type that Gson needs to build
                        // Matches objects instead of maps.
                        val matchList = Gson().fromJson<List<Matches>>(args[0].toString(), typeList);
                        LiveBus.getInstance().postStickyLiveEventValue("Home", matchList)
                    }
                } catch (e: Exception) {
                    Log.e(Constants.SCORE_SOCKET.ALL_DATA, "" + e.message)
                }
            }

        })
        matchScoreSocket.on(Constants.SCORE_SOCKET.DELTA_CHANGE, object : Emitter.Listener {
            override fun call(vararg args: kotlin.Any?) {
                Log.d("DELTA_CHANGE", args[0].toString());
                try {

                    // DELTA_CHANGE is read only as an array. A single object fails to parse and is
                    // only logged, without posting anything.
                    val typeList = object : TypeToken<List<Matches>>() {
                    }.type
                    val matchList = Gson().fromJson<List<Matches>>(args[0].toString(), typeList);
                    LiveBus.getInstance().postStickyLiveEventValue("delta", matchList)

                } catch (e: Exception) {
                    Log.e(Constants.SCORE_SOCKET.DELTA_CHANGE, e.message)
                }
            }

        })
    }

    /**
     * Selecting the Fixtures item lets the navigation listener load the fixtures fragment.
     */
    fun selectFixture() {
        bottomNavigation.setSelectedItemId(R.id.navigation_fixtures)
    }

    /**
     * Values other than "Chat", "News" and "Community" are ignored.
     */
    fun selectBottomNav(value: String) {
        when (value) {
            "Chat" -> bottomNavigation.setSelectedItemId(R.id.navigation_chat)
            "News" -> bottomNavigation.setSelectedItemId(R.id.navigation_news)
            "Community" -> bottomNavigation.setSelectedItemId(R.id.navigation_community)
        }
    }

    /**
     * Shows the help overlay regardless of isNewsHelpShown, so the caller decides when to show it;
     * a tap hides it and sets the flag.
     */
    fun showNewsHelp() {
        contHelp.visibility = View.VISIBLE;
        contHelp.setOnClickListener {
            contHelp.visibility = View.GONE;
            sharedPref.isNewsHelpShown = true;
        }
    }

    /**
     * The title is set before the item is selected. So "Cricket Swag" while Fixtures is open moves
     * selectedTab to Home without loading a fragment. A title for the tab already selected changes
     * only the text.
     */
    fun updateTitle(title: String) {
        tvTitle.text = title;
        when (title) {
            "Cricket Swag" -> bottomNavigation.setSelectedItemId(R.id.navigation_home)
            "Fixtures" -> bottomNavigation.setSelectedItemId(R.id.navigation_fixtures)
            "Chat" -> bottomNavigation.setSelectedItemId(R.id.navigation_chat)
            "News" -> bottomNavigation.setSelectedItemId(R.id.navigation_news)
            "Community" -> bottomNavigation.setSelectedItemId(R.id.navigation_community)
        }
    }

    /**
     * A redirect extra skips the version read, the user id request and initOtherFun, and only
     * "Chat" acts on it. The intent data check below runs on either path.
     */
    private fun readArgs() {
        if (intent.getStringExtra(Constants.INTENT_PARAMS.INTENT_PARAM_REDIRECT) != null) {
            if (intent.getStringExtra(Constants.INTENT_PARAMS.INTENT_PARAM_REDIRECT) == "Chat") {
                selectBottomNav("Chat");
            }
        }else {
            val pInfo: PackageInfo = packageManager.getPackageInfo(packageName, 0)
            currentVersion = pInfo.versionName
            // An empty stored id means the device is not registered yet; the reply will select
            // Home when no tab was chosen.
            if (TextUtils.isEmpty(sharedPref.getUserId())) {
                getAppUserId();
            } else {
                // An already registered device goes straight to the Home tab.
                bottomNavigation.setSelectedItemId(R.id.navigation_home);
            }
            initOtherFun();
        }
        if (intent.data != null) {
            val data = intent.data
            if (data!!.lastPathSegment != null) {
                val lastPathSegment = data.lastPathSegment!!
                // "news" is checked first. For example, a segment "community_activity_news" opens
                // News, and ".../community_activity" opens Community.
                if (lastPathSegment.contains("news")) {
                    selectBottomNav("News");
                } else if (lastPathSegment.contains("community_activity")) {
                    selectBottomNav("Community");
                }
            }
        }
    }


}
