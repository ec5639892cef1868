/*
 * Shows the profile screen and records which back action leaves it. A toolbar home tap and a
 * hardware back each log a distinct event through appController.addHatkeEvent. onDestroy then
 * calls sendHatkeEventsToServer, so recorded events are sent once the activity ends, whichever way
 * it closed.
 */
package cricket.swag.live.line.activities

import android.os.Bundle
import android.view.MenuItem

import androidx.appcompat.app.AppCompatActivity

import cricket.swag.live.line.R
import cricket.swag.live.line.utility.AppController
import cricket.swag.live.line.utility.HatkeAnalyticsConstants

class ProfileActivity : AppCompatActivity() {
    lateinit var appController: AppController

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile)
        title = getString(R.string.profile)
        appController = AppController.getInstance()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == android.R.id.home) {
            appController.addHatkeEvent(HatkeAnalyticsConstants.EVENT_NAMES.PROFILE_MENU_SOFTBACK)
            finish()
        }
        // After finish, the home item still falls through to the default handling, which returns
        // the result.
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        appController.addHatkeEvent(HatkeAnalyticsConstants.EVENT_NAMES.PROFILE_MENU_HARDBACK)
        super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        appController.sendHatkeEventsToServer()
    }
}
