/*
 * Static helpers that build and start Intents for the app's own screens and for outside apps. Each
 * method takes the caller's Context, sets the target, any flags and extras keyed by
 * Constants.INTENT_PARAMS, and calls startActivity at once. None returns a value. Only
 * shareToWhatsApp catches a missing handler; in the other implicit launches,
 * ActivityNotFoundException reaches the caller.
 */
package cricket.swag.live.line.utility

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Parcelable
import android.widget.Toast

import cricket.swag.live.line.activities.ChatScreenActivity
import cricket.swag.live.line.activities.CommunityActivity
import cricket.swag.live.line.activities.CommunityFullScreenActivity
import cricket.swag.live.line.activities.FullScoreCardActivity
import cricket.swag.live.line.activities.HomeActivity
import cricket.swag.live.line.activities.NotificationActivity
import cricket.swag.live.line.activities.PredictionActivity
import cricket.swag.live.line.activities.ProfileActivity
import cricket.swag.live.line.activities.SwagActivity
import cricket.swag.live.line.activities.WebViewActivity
import cricket.swag.live.line.models.PostItem
import cricket.swag.live.line.quizFeature.RootActivity

class ActivityLoader {

    companion object {
        fun reloadHomeActivity(context: Context) {
            val intent = Intent(
                context,
                HomeActivity::class.java
            ).apply {
                // CLEAR_TOP finishes every activity above an existing HomeActivity in the task, so
                // the screens the user came from are dropped rather than kept beneath Home.
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            }
            context.startActivity(intent)
        }

        fun reloadHomeActivityToChat(context: Context) {
            val intent = Intent(
                context,
                HomeActivity::class.java
            ).apply {
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                // This is the same clear-top launch as reloadHomeActivity, plus a redirect extra
                // set to "Chat" for the Home screen to act on.
                putExtra(Constants.INTENT_PARAMS.INTENT_PARAM_REDIRECT, "Chat")
            }
            context.startActivity(intent)
        }

        fun loadSwagActivity(context: Context) {
            val intent = Intent(
                context,
                SwagActivity::class.java
            )
            context.startActivity(intent)
        }

        fun loadQuizActivity(context: Context) {
            val intent = Intent(
                context,
                RootActivity::class.java
            ).apply {
                // Clear-top here too, so opening the quiz drops any screens stacked above an
                // earlier RootActivity.
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            }
            context.startActivity(intent)
        }

        fun loadCommunityWallActivity(context: Context) {
            val intent = Intent(
                context,
                CommunityActivity::class.java
            )
            context.startActivity(intent)
        }

        fun loadChatScreenActivity(context: Context, matchId: Int, roomLang: String) {
            val intent = Intent(
                context,
                ChatScreenActivity::class.java
            ).apply {
                // matchId is put as an Int extra, so the receiver must read it with getIntExtra; a
                // String getter would return null.
                putExtra(Constants.INTENT_PARAMS.INTENT_PARAM_MATCH_ID, matchId)
                putExtra(Constants.INTENT_PARAMS.INTENT_PARAM_ROOM_LANG, roomLang)
            }
            context.startActivity(intent)
        }

        fun loadCommunityPostFullScreenActivity(context: Context, postItem: PostItem) {
            val intent = Intent(
                context,
                CommunityFullScreenActivity::class.java
            ).apply {
                // The explicit Parcelable cast selects the Parcelable putExtra overload. It
                // requires PostItem to implement Parcelable, or a ClassCastException is thrown
                // here.
                putExtra(Constants.INTENT_PARAMS.INTENT_PARAM_POST_OBJ, postItem as Parcelable)
            }
            context.startActivity(intent)
        }

        fun openPlayStorePage(context: Context) {
            // The URL is built from the running app's own package name, so it always points at
            // this app's store listing.
            val uri: Uri = Uri.parse("https://play.google.com/store/apps/details?id=" + context.packageName)
            val goToMarket = Intent(Intent.ACTION_VIEW, uri)
            // Limiting the intent to the Play Store package sends the URL to the store app instead
            // of a browser. If that app is absent, startActivity throws ActivityNotFoundException,
            // which is not caught here.
            goToMarket.setPackage("com.android.vending")
            context.startActivity(goToMarket)
        }

        fun loadFullScoreActivity(context: Context, matchId: Int, matchName: String, openFull: Boolean) {
            val intent = Intent(
                context,
                FullScoreCardActivity::class.java
            ).apply {
                putExtra(Constants.INTENT_PARAMS.INTENT_PARAM_MATCH_ID, matchId)
                putExtra(Constants.INTENT_PARAMS.INTENT_PARAM_MATCH_NAME, matchName)
                // openFull goes in as a Boolean extra, read back with getBooleanExtra next to the
                // Int id and the String name.
                putExtra(Constants.INTENT_PARAMS.INTENT_PARAM_OPENFULL, openFull)
            }
            context.startActivity(intent)
        }

        fun shareToWhatsApp(context: Context, string: String) {
            val sendIntent = Intent().apply {
                action = Intent.ACTION_SEND
                type = "text/plain"
                // Setting the package sends the share straight to WhatsApp without a chooser. If
                // WhatsApp is not installed, the catch below shows a toast instead.
                setPackage("com.whatsapp")
                putExtra(Intent.EXTRA_TEXT, string)
            }
            try {
                context.startActivity(sendIntent)
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(context, "WhatsApp not found", Toast.LENGTH_LONG).show()
            }
        }

        fun loadWebViewActivity(context: Context) {
            val intent = Intent(
                context,
                WebViewActivity::class.java
            )
            context.startActivity(intent)
        }

        fun openLinkOutsideApp(context: Context, url: String) {
            // For this implicit VIEW intent, the system picks whichever app handles the URL's
            // scheme. A URL that no app handles raises ActivityNotFoundException to the caller.
            val myIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            context.startActivity(myIntent)
        }

        fun loadProfileActivity(context: Context) {
            val intent = Intent(
                context,
                ProfileActivity::class.java
            )
            context.startActivity(intent)
        }

        fun loadNotificationActivity(context: Context) {
            val intent = Intent(
                context,
                NotificationActivity::class.java
            )
            context.startActivity(intent)
        }

        fun loadPredictionActivity(context: Context) {
            val intent = Intent(
                context,
                PredictionActivity::class.java
            )
            context.startActivity(intent)
        }
    }
}
