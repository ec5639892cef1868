package cricket.swag.live.line.utility

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.text.format.DateUtils
import android.util.Log
import android.widget.Toast

import com.google.firebase.dynamiclinks.DynamicLink
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks

import cricket.swag.live.line.dataProviders.PushHatkeEvent
import cricket.swag.live.line.listener.ResponseCallback
import cricket.swag.live.line.models.GenericResponse
import cricket.swag.live.line.models.HatkeAnalyticModel
import cricket.swag.live.line.models.HatkeEventsItem
import cricket.swag.live.line.models.Language

import java.io.File
import java.io.FileOutputStream
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Helpers shared by the screens: languages, team names and flags, dates, sharing and the
 * quiz's challenge link.
 */
class RequiredFunctions {

    companion object {
        private const val TAG = "RequiredFunctions"
        private const val APP_LINK_BASE = "https://app.scores.example/"
        private const val DYNAMIC_LINK_DOMAIN = "https://links.scores.example"

        /**
         * Applies the language to the context's resources and makes it the default locale.
         */
        fun setLanguage(context: Context, langCode: String) {
            val locale = Locale(langCode)
            // The default locale also affects formatting everywhere in the process that uses it.
            Locale.setDefault(locale)
            // A copy is made so the resources' current configuration object is not changed in
            // place.
            val config = Configuration(context.resources.configuration)
            config.setLocale(locale)
            context.resources.updateConfiguration(config, context.resources.displayMetrics)
        }

        /**
         * The languages of the app. langId is the English name, which the preferences, the chat
         * rooms and the sound folders use; langCode is the locale.
         */
        fun getLangList(): ArrayList<Language> {
            // A new list on each call. The order defines the positions getLangIndex returns.
            return arrayListOf(
                Language("English", "English", "en", "A"),
                Language("हिन्दी", "Hindi", "hi", "अ"),
                Language("বাংলা", "Bengali", "bn", "অ"),
                Language("मराठी", "Marathi", "mr", "म"),
                Language("తెలుగు", "Telugu", "te", "తె"),
                Language("தமிழ்", "Tamil", "ta", "த"),
                Language("ಕನ್ನಡ", "Kannada", "kn", "ಕ")
            )
        }

        /**
         * Locale code of a language name such as a room's language; "en" for an unknown name.
         */
        fun getLangCodeFromLang(lang: String): String {
            // The match is exact and case-sensitive: "Hindi" gives "hi", but "hindi" gives "en".
            return getLangList().firstOrNull { it.langId == lang }?.langCode ?: "en"
        }

        /**
         * Position of the stored app language in getLangList, -1 if it is not there.
         */
        fun getLangIndex(context: Context): Int {
            val langCode = PreferenceStorage(context).getLanguageCode()
            // Compared by locale code, so a stored code missing from the list gives -1.
            return getLangList().indexOfFirst { it.langCode == langCode }
        }

        /**
         * Full name of a team given by its full or short name, from the team list stored from the
         * server; the name as given when the team is not in the list.
         */
        fun getTeamName(team: String): String {
            return findTeam(team)?.value ?: team
        }

        /**
         * Short name of a team given by its full or short name; the name as given when the team is
         * not in the list.
         */
        fun getTeamNameSF(team: String): String {
            return findTeam(team)?.key ?: team
        }

        /**
         * Null when there is no application yet or no match. Surrounding spaces and case are
         * ignored, the key being the short name and the value the full one.
         */
        private fun findTeam(team: String) =
            AppController.getContext()?.let { context ->
                PreferenceStorage(context).getIPLTeams().firstOrNull {
                    it.value.equals(team.trim(), true) || it.key.equals(team.trim(), true)
                }
            }

        /**
         * Flag image URL of a team, for Glide.
         */
        fun getTeamImage(context: Context, teamId: Int): String {
            // teamId 12 gives FLAG_BASE_URL + "12.png".
            return Constants.SCORE_SOCKET.FLAG_BASE_URL + teamId + ".png"
        }

        /**
         * "2024-04-14 19:30:00" becomes "14 Apr, 07:30 PM"; text in any other form is returned
         * as it is.
         */
        fun stringtoDate(date: String): String {
            return try {
                // Locale.ENGLISH keeps month names and AM/PM in English whatever setLanguage made
                // the default. Text after a valid date is ignored by parse.
                val parsed = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).parse(date)
                SimpleDateFormat("dd MMM, hh:mm a", Locale.ENGLISH).format(parsed!!)
            } catch (e: ParseException) {
                date
            }
        }

        /**
         * A post's time, in seconds since the epoch, relative to now ("5 minutes ago").
         */
        fun timeInMilliSecondToString(time: Int): String {
            return DateUtils.getRelativeTimeSpanString(
                time * 1000L,
                System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS
            ).toString()
        }

        fun getWhatsAppShareText(roomTitle: String): String {
            return "Join me in the live chat of $roomTitle on Cricket Swag: " +
                    Constants.OTHERS.PLAYSTORE_URL_WITH_WHATSAPP_SOURCE
        }

        /**
         * Shares the image with the post's text and a link to the community in the app.
         */
        fun sharePostOnWhatsApp(context: Context, imageUri: Uri, text: String, postId: String, userId: String) {
            // Encoding keeps an '&' or '=' in an id from splitting the query, so "a&b" becomes
            // "a%26b".
            val link = APP_LINK_BASE + "community_activity?post_id=" + Uri.encode(postId) +
                    "&user_id=" + Uri.encode(userId)
            val sendIntent = Intent().apply {
                action = Intent.ACTION_SEND
                type = "image/*"
                // Only WhatsApp may take the intent. Without it, startActivity throws and the
                // toast is shown.
                setPackage("com.whatsapp")
                putExtra(Intent.EXTRA_STREAM, imageUri)
                putExtra(Intent.EXTRA_TEXT, text + "\n\nMore on Cricket Swag: " + link)
                // Lets WhatsApp read the content URI of the image.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            try {
                context.startActivity(sendIntent)
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(context, "WhatsApp not found", Toast.LENGTH_LONG).show()
            }
        }

        /**
         * Opens the share chooser with the user's referral code and the Play Store link.
         */
        fun shareReferralIntent(context: Context) {
            val refCode = PreferenceStorage(context).getRefferalCode()
            val shareIntent = Intent(Intent.ACTION_SEND).apply {
                type = "text/plain"
                putExtra(Intent.EXTRA_SUBJECT, "Cricket Swag")
                putExtra(
                    Intent.EXTRA_TEXT,
                    "Live scores, match chat and a cricket quiz: join me on Cricket Swag and use my " +
                            "referral code $refCode when you log in.\n" + Constants.OTHERS.PLAYSTORE_URL
                )
            }
            context.startActivity(Intent.createChooser(shareIntent, "Invite your friends"))
        }

        /**
         * Writes the bitmap to a JPEG file in the cache and returns the file's path.
         */
        fun getRealPathFromBitmap(bitmap: Bitmap, context: Context): String {
            // The timestamp gives each call its own file. The files stay in the cache until it is
            // cleared.
            val file = File(context.cacheDir, "image_" + System.currentTimeMillis() + ".jpg")
            val out = FileOutputStream(file)
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
            out.close()
            return file.absolutePath
        }

        /**
         * Decodes the drawable at the largest power-of-two reduction that still covers
         * reqWidth x reqHeight.
         */
        fun decodeSampledBitmapFromResource(res: Resources, resId: Int, reqWidth: Int, reqHeight: Int): Bitmap {
            val options = BitmapFactory.Options()
            // Reads only the size into outWidth and outHeight, without allocating pixels.
            options.inJustDecodeBounds = true
            BitmapFactory.decodeResource(res, resId, options)

            var inSampleSize = 1
            if (options.outHeight > reqHeight || options.outWidth > reqWidth) {
                val halfHeight = options.outHeight / 2
                val halfWidth = options.outWidth / 2
                // Example: for 2000×1500 with 500×500 wanted, the halves are 1000×750. 1000 and
                // 750 pass at 1, but 375 fails at 2, so the size is 2 and the decode gives
                // 1000×750, still covering the request.
                while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
                    inSampleSize *= 2
                }
            }

            options.inSampleSize = inSampleSize
            options.inJustDecodeBounds = false
            return BitmapFactory.decodeResource(res, resId, options)
        }

        /**
         * Builds the quiz challenge link; the app reads "invitedby" back as the quiz room when the
         * link is opened.
         */
        fun createDynamicLinks(roomId: String, callback: ResponseCallback<String>) {
            try {
                val link = FirebaseDynamicLinks.getInstance().createDynamicLink()
                    .setLink(Uri.parse(APP_LINK_BASE + "quiz?invitedby=" + Uri.encode(roomId)))
                    .setDomainUriPrefix(DYNAMIC_LINK_DOMAIN)
                    .setAndroidParameters(DynamicLink.AndroidParameters.Builder().build())
                    .buildDynamicLink()
                callback.onSuccess(link.uri.toString())
            } catch (e: Exception) {
                // Any exception from building the link reaches the caller through onError.
                callback.onError(e)
            }
        }

        /**
         * Sends the given events at once, without the queue of AppController.
         */
        fun sendHatkeEvent(context: Context, events: ArrayList<HatkeEventsItem>) {
            // A failed send is only logged. These events are not queued again.
            val hatkeModel = HatkeAnalyticModel(
                userId = PreferenceStorage(context).getUserId().toIntOrNull() ?: 0,
                clientId = HatkeAnalyticsConstants.TAG_NAMES.CLIENT_ID,
                events = events
            )
            PushHatkeEvent().pushHatkeEvent(hatkeModel, object : ResponseCallback<GenericResponse> {
                override fun onSuccess(result: GenericResponse) {
                    Log.d(TAG, result.msg)
                }

                override fun onError(throwable: Throwable) {
                    Log.e(TAG, "" + throwable.message)
                }
            })
        }
    }
}
