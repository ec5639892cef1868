package cricket.swag.live.line.activities

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import cricket.swag.live.line.R
import cricket.swag.live.line.fragments.ChatRoomsFragment
import cricket.swag.live.line.fragments.LanguageSelectionFragment
import cricket.swag.live.line.utility.AppController
import cricket.swag.live.line.utility.Constants
import cricket.swag.live.line.utility.HatkeAnalyticsConstants
import cricket.swag.live.line.utility.PreferenceStorage
import cricket.swag.live.line.utility.RequiredFunctions

/**
 * This Activity shows the list of chat rooms and hosts the fragments opened from it,
 * such as the language selection.
 */
class ChatRoomsActivity : AppCompatActivity() {

    val TAG = "ChatRoomsActivity"

    lateinit var appController: AppController
    lateinit var sharedPref: PreferenceStorage

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat_rooms)
        // Throws if the theme provides no action bar.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        setTitle(R.string.live_chat_activity)

        appController = AppController.getInstance()
        sharedPref = PreferenceStorage(this)

        // A recreated activity gets its fragment back from the saved state
        if (savedInstanceState == null)
            loadFragment(ChatRoomsFragment.getInstance(), Constants.TAG.TAG_MY_CHATS_FRAGMENT)
    }

    override fun onResume() {
        super.onResume()
        // Reapplied on every resume so a stored language change takes effect when this screen
        // returns.
        RequiredFunctions.setLanguage(this, sharedPref.languageCode)
    }

    // adds the given fragment to the chat container and puts it on the back stack under the given tag
    fun loadFragment(fragment: Fragment, TAG: String) {
        // Allowing state loss lets this run after state is saved, but the transaction may then be
        // lost on restore.
        supportFragmentManager.beginTransaction()
            .add(R.id.frameChat, fragment, TAG)
            .addToBackStack(TAG)
            .commitAllowingStateLoss()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            appController.addHatkeEvent(HatkeAnalyticsConstants.EVENT_NAMES.CHATLIST_MENU_SOFTBACK)
            backPressStuff()
        } else if (item.itemId == R.id.action_lang_icon) {
            appController.addHatkeEvent(HatkeAnalyticsConstants.EVENT_NAMES.CHATLIST_MENU_LANG)
            loadFragment(LanguageSelectionFragment.getInstance(Constants.INTENT_PARAMS.INTENT_PARAM_SOURCE_CHAT_ROOMS), Constants.TAG.TAG_LANGUAGE_SELECTION_FRAG)
        }
        return super.onOptionsItemSelected(item)
    }

    /*-----------back press handling for the activity with fragments-------------------*/
    fun backPressStuff() {
        val fragManager = supportFragmentManager
        // pop the fragment if possible
        if (fragManager.backStackEntryCount > 1) {
            fragManager.popBackStack()
        }
        // finish the activity
        else {
            finish()
        }
    }

    /**
     * Does not call super; back handling goes only through backPressStuff after logging the event.
     */
    override fun onBackPressed() {
        appController.addHatkeEvent(HatkeAnalyticsConstants.EVENT_NAMES.CHATLIST_MENU_HARDBACK)
        backPressStuff()
    }

    override fun onDestroy() {
        super.onDestroy()

        // Queued analytics events are sent when the activity is destroyed.
        appController.sendHatkeEventsToServer()
    }
}
