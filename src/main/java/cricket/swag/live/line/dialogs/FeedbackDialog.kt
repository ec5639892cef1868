/*
 * Shows a form for a star rating, a comment, an email and a phone number, and posts them with the
 * device's Android id through UserDetailsAPI. onCreate sizes the window, fills the contact fields
 * from PreferenceStorage and connects the rating bar and both buttons to analytics events.
 * sendFeedback checks the form, disables Send and queues the request. Its callbacks either
 * re-enable Send and show a toast, or set the sent flag and close the dialog.
 */
package cricket.swag.live.line.dialogs

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.Toast

import cricket.swag.live.line.R
import cricket.swag.live.line.apiProvider.UserDetailsAPI
import cricket.swag.live.line.utility.AppController
import cricket.swag.live.line.utility.HatkeAnalyticsConstants
import cricket.swag.live.line.utility.PreferenceStorage

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Asks for a star rating and a comment and posts them with the device id. Only a successful send
 * marks the feedback as sent, which is the flag the callers check before showing this again.
 */
class FeedbackDialog(context: Context) : Dialog(context) {

    val TAG = "FeedbackDialog"
    /**
     * Both are assigned in onCreate, so any earlier use throws
     * UninitializedPropertyAccessException.
     */
    lateinit var appController: AppController
    lateinit var sharedPref: PreferenceStorage

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must come before setContentView, because Android rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_feedback)
        // On a 1080-pixel-wide screen the width is 1080 * 85 / 100 = 918. Multiplying before
        // dividing keeps integer math from losing the fraction.
        val screenWidth = context.resources.displayMetrics.widthPixels
        // 85% of the screen width, as the language dialog uses
        window!!.setLayout(
            screenWidth * 85 / 100,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )

        appController = AppController.getInstance()
        sharedPref = PreferenceStorage(context)

        // The stored email and phone are offered but can be changed or cleared
        findViewById<EditText>(R.id.etFeedbackEmail).setText(sharedPref.getUserEmail())
        findViewById<EditText>(R.id.etFeedbackNumber).setText(sharedPref.getUserPhone())

        // Only changes made by touch are logged, so ratings set in code send no event.
        findViewById<RatingBar>(R.id.rbFeedback).setOnRatingBarChangeListener { _, rating, fromUser ->
            if (fromUser) {
                // toInt truncates, so 3.5 logs as three stars, and 0 matches no branch and logs
                // nothing.
                when (rating.toInt()) {
                    1 -> appController.addHatkeEvent(HatkeAnalyticsConstants.EVENT_NAMES.FEEDBACK_ONE_RATING)
                    2 -> appController.addHatkeEvent(HatkeAnalyticsConstants.EVENT_NAMES.FEEDBACK_TWO_RATING)
                    3 -> appController.addHatkeEvent(HatkeAnalyticsConstants.EVENT_NAMES.FEEDBACK_THREE_RATING)
                    4 -> appController.addHatkeEvent(HatkeAnalyticsConstants.EVENT_NAMES.FEEDBACK_FOUR_RATING)
                    5 -> appController.addHatkeEvent(HatkeAnalyticsConstants.EVENT_NAMES.FEEDBACK_FIVE_RATING)
                }
            }
        }

        findViewById<Button>(R.id.btnFeedbackLater).setOnClickListener {
            appController.addHatkeEvent(HatkeAnalyticsConstants.EVENT_NAMES.FEEDBACK_CLOSE_MENU)
            dismiss()
        }

        findViewById<Button>(R.id.btnFeedbackSend).setOnClickListener {
            sendFeedback()
        }
    }

    private fun sendFeedback() {
        // Zero means no star was chosen, which the check below treats as no rating.
        val rating = findViewById<RatingBar>(R.id.rbFeedback).rating.toInt()
        val feedback = findViewById<EditText>(R.id.etFeedback).text.toString().trim()
        val email = findViewById<EditText>(R.id.etFeedbackEmail).text.toString().trim()
        val number = findViewById<EditText>(R.id.etFeedbackNumber).text.toString().trim()
        // Either a rating or some text is needed; the server ignores a form with neither
        if (rating == 0 && TextUtils.isEmpty(feedback)) {
            Toast.makeText(context, context.getString(R.string.feedback_dialog_empty), Toast.LENGTH_LONG).show()
            return
        }
        appController.addHatkeEvent(HatkeAnalyticsConstants.EVENT_NAMES.FEEDBACK_SEND_MENU)

        // The Android id identifies the device to the server along with the form.
        val androidId: String = Settings.Secure.getString(
            context.contentResolver,
            Settings.Secure.ANDROID_ID
        )
        // Disabled while the request runs, so one tap sends one feedback
        val btnSend = findViewById<Button>(R.id.btnFeedbackSend)
        // Every later path either re-enables the button or dismisses the dialog, so the user is
        // never left with a dead button.
        btnSend.isEnabled = false
        // The Retrofit client comes from AppController, whose callback executor posts replies to
        // the main looper.
        AppController.getInstance().basicRetrofitClient.create(UserDetailsAPI::class.java)
            .sendFeedback(rating, androidId, feedback, email, number).enqueue(object : Callback<String> {
                override fun onFailure(call: Call<String>, t: Throwable) {
                    Log.e(TAG, "" + t.message)
                    // Posting to the button keeps the toast and the button state change on the
                    // view's UI thread.
                    btnSend.post {
                        btnSend.isEnabled = true
                        Toast.makeText(context, context.getString(R.string.feedback_dialog_failed), Toast.LENGTH_LONG).show()
                    }
                }

                // The reply is a plain message; any body counts as received
                override fun onResponse(call: Call<String>, response: Response<String>) {
                    btnSend.post {
                        // Retrofit gives a null body for non-2xx statuses, so a server error
                        // counts as a failed send and the user can retry.
                        if (response.body() != null) {
                            // This is the only place that records the feedback as sent, so
                            // failures leave the prompt eligible to show again.
                            sharedPref.setFeedbackSent(true)
                            Toast.makeText(context, context.getString(R.string.feedback_dialog_thanks), Toast.LENGTH_LONG).show()
                            dismiss()
                        } else {
                            btnSend.isEnabled = true
                            Toast.makeText(context, context.getString(R.string.feedback_dialog_failed), Toast.LENGTH_LONG).show()
                        }
                    }
                }
            })
    }
}
