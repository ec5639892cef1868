package cricket.swag.live.line.activities

import android.os.Bundle
import android.webkit.WebViewClient

import androidx.appcompat.app.AppCompatActivity

import cricket.swag.live.line.R
import cricket.swag.live.line.utility.AppController
import cricket.swag.live.line.utility.Constants
import cricket.swag.live.line.utility.HatkeAnalyticsConstants

import kotlinx.android.synthetic.main.activity_web_view.*

/**
 * Shows the privacy policy page inside the app.
 */
class WebViewActivity : AppCompatActivity() {
    lateinit var appController: AppController

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)
        appController = AppController.getInstance()

        toolbarWebView.setNavigationOnClickListener {
            appController.addHatkeEvent(HatkeAnalyticsConstants.EVENT_NAMES.WEBVIEW_MENU_SOFTBACK)
            finish()
        }

        // Without a client, WebView hands the page over to the browser app
        wvWebView.webViewClient = WebViewClient()
        // The URL is appended to the event name, so each page loaded gets its own name.
        appController.addHatkeEvent(HatkeAnalyticsConstants.EVENT_NAMES.WEBVIEW_LOADURL + Constants.OTHERS.PRIVACY_POLICY_URL)
        wvWebView.loadUrl(Constants.OTHERS.PRIVACY_POLICY_URL)
    }

    override fun onBackPressed() {
        appController.addHatkeEvent(HatkeAnalyticsConstants.EVENT_NAMES.WEBVIEW_MENU_HARDBACK)
        // Back always leaves the screen. It never steps back through the page's own history.
        super.onBackPressed()
    }

    // Queued events are sent when the screen closes, whichever back path was taken
    override fun onDestroy() {
        super.onDestroy()
        appController.sendHatkeEventsToServer()
    }
}
