/*
 * Builds two modal dialogs from layouts and wires their buttons to a DialogCallback. Both dialogs
 * start the same way: no title bar, not cancellable, width 85% of the screen and height wrapping
 * content. Each then finds its views, attaches listeners and calls show(). showUserNameDialog
 * checks and stores a username and, for a logged-in user, also sends it to the server.
 * showGenericDialog fills its texts and buttons from the arguments and reports the pressed control
 * through onSuccess or onFailure.
 */
package cricket.swag.live.line.utility

import android.app.Dialog
import android.content.Context
import android.provider.Settings
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.Group

import cricket.swag.live.line.R
import cricket.swag.live.line.dataProviders.UserDetailProvider
import cricket.swag.live.line.listener.DialogCallback

import org.apache.commons.text.StringEscapeUtils

class DialogUtils {

    companion object {
        var TAG = "DialogUtils"
            private set

        fun showUserNameDialog(
            activity: Context,
            callback: DialogCallback
        ) {
            val dialog =
                Dialog(activity)
            dialog.apply {
                setCancelable(false)
                requestWindowFeature(Window.FEATURE_NO_TITLE)
                setContentView((R.layout.username_dialog))
            }
            // This is integer math, and the multiply runs before the divide so the fraction isn't
            // lost: on a 1080 px screen, 1080*85/100 = 918 px.
            val width = activity.resources.displayMetrics.widthPixels * 85 / 100
            dialog.window!!.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
            val btnDialogDone = dialog.findViewById<Button>(R.id.btnDialogDone)
            val etDialogEnterAvatar = dialog.findViewById<EditText>(R.id.etDialogEnterAvatar)
            // The device id is read once when the dialog opens and captured by the click listener
            // for the server update.
            val android_id: String = Settings.Secure.getString(
                activity.contentResolver,
                Settings.Secure.ANDROID_ID
            )
            btnDialogDone.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // The trimmed check rejects blank or whitespace-only input such as "   "; the
                    // dialog then stays open and shows a toast.
                    if (!TextUtils.isEmpty(etDialogEnterAvatar.text.toString().trim())) {
                        val preferenceStorage = PreferenceStorage(activity)
                        // The stored name is the Java-escaped text, so a typed quote is saved as a
                        // backslash plus quote. The toast and the callback use the raw typed text,
                        // and the server update uses the trimmed text.
                        val safe =
                            StringEscapeUtils.escapeJava(etDialogEnterAvatar.text.toString())
                        preferenceStorage.apply {
                            setUserName(safe)
                        }
                        Toast.makeText(
                            activity,
                            "Username set: " + etDialogEnterAvatar.text,
                            Toast.LENGTH_LONG
                        )
                            .show()
                        // The callback receives the EditText's live Editable, not a copied String.
                        callback.onSuccess(etDialogEnterAvatar.text)
                        // A fresh PreferenceStorage reads the login flag, so only a logged-in
                        // user's name is sent, together with the device id.
                        if (PreferenceStorage(activity).isLoggedIn) {
                            UserDetailProvider().updateUserName(
                                etDialogEnterAvatar.text.toString().trim(),
                                android_id
                            )
                        }
                        // The dialog is dismissed only on valid input. It is not cancellable, so
                        // this button is the only way to close it.
                        dialog.dismiss()
                    } else {
                        Toast.makeText(
                            activity,
                            "Please provide a valid Username ",
                            Toast.LENGTH_LONG
                        )
                            .show()
                    }
                }
            })
            dialog.show()
        }

        fun showGenericDialog(
            activity: Context,
            requestCode: Int,
            title: String,
            text: String,
            yesText: String,
            noText: String,
            callback: DialogCallback
        ) {
            val dialog =
                Dialog(activity)
            dialog.apply {
                setCancelable(false)
                requestWindowFeature(Window.FEATURE_NO_TITLE)
                setContentView((R.layout.fragment_confirm_dialog))
            }
            val width = activity.resources.displayMetrics.widthPixels * 85 / 100
            dialog.window!!.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)

            val dialogTitle = dialog.findViewById<TextView>(R.id.tvDialogMore)
            val dialogText = dialog.findViewById<TextView>(R.id.tvDialogText)
            val dialogPrimaryButton = dialog.findViewById<Button>(R.id.btnDialogPrimary)
            val dialogSecondaryButton = dialog.findViewById<Button>(R.id.btnDialogSecondary)
            val shareGroup = dialog.findViewById<Group>(R.id.shareGroup)
            val btnDialogClose = dialog.findViewById<View>(R.id.btnDialogClose)
            dialogText.text = text
            dialogPrimaryButton.text = yesText
            if (!TextUtils.isEmpty(title)) {
                dialogTitle.visibility = View.VISIBLE
                dialogTitle.text = title
            }
            // An empty noText hides the secondary button, leaving a single-button dialog.
            if (TextUtils.isEmpty(noText)) {
                dialogSecondaryButton.visibility = View.GONE
            } else {
                dialogSecondaryButton.text = noText
            }
            // For the share request, the primary button becomes invisible but still takes its
            // space, and the share group is shown instead.
            if (requestCode == Constants.REQUEST_CODES.DIALOG_WHATSAPP_SHARE) {
                dialogPrimaryButton.visibility = View.INVISIBLE
                shareGroup.visibility = View.VISIBLE
            }

            // Each handler dismisses first and then reports. The primary button gives onSuccess
            // with DIALOG_PRIMARY_EVENT; the secondary gives onFailure with
            // DIALOG_SECONDARY_EVENT.
            dialogPrimaryButton.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    dialog.dismiss()
                    callback.onSuccess(Constants.REQUEST_CODES.DIALOG_PRIMARY_EVENT)
                }
            })
            dialogSecondaryButton.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    dialog.dismiss()
                    callback.onFailure(Constants.REQUEST_CODES.DIALOG_SECONDARY_EVENT)
                }
            })
            // The close control reports onSuccess with the caller's own requestCode, so callers
            // tell it apart from the primary button by the code value.
            btnDialogClose.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    dialog.dismiss()
                    callback.onSuccess(requestCode)
                }
            })
            // On Android's Dialog, enabling cancel-on-outside-touch also sets the dialog
            // cancellable again, overriding the earlier setCancelable(false). Back or an outside
            // tap then closes it without any callback.
            dialog.setCanceledOnTouchOutside(true)
            dialog.show()
        }
    }
}
