/*
 * Shows a full-screen confirm dialog whose title, message, button labels and request code come
 * from the arguments bundle that getInstance fills, while the reply callback is kept in the
 * companion object. Once the view exists, readArgAndSetData fills the views and sets requestCode,
 * and then the buttons are wired. Yes dismisses and passes requestCode to the callback. No and the
 * share view only dismiss.
 */
package cricket.swag.live.line.dialogs

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment

import cricket.swag.live.line.R
import cricket.swag.live.line.listener.DialogCallback
import cricket.swag.live.line.utility.Constants

class GenericDialog : DialogFragment(){
    /**
     * Stays 0 until readArgAndSetData reads it from the arguments, then it is sent back through
     * the callback when Yes is tapped.
     */
    var requestCode = 0

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_confirm_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        readArgAndSetData()
        // Dismisses before reporting, so the callback runs while the dialog is already closing.
        requireView().findViewById<Button>(R.id.btnGenericDialogYes).setOnClickListener {
            cancelDialog()
            callback.onSuccess(requestCode)
        }
        requireView().findViewById<Button>(R.id.btnGenericDialogNo).setOnClickListener {
            cancelDialog()
        }
        // Like No, the share view only closes the dialog and never calls the callback.
        requireView().findViewById<View>(R.id.viewWhatsAppShare).setOnClickListener {
            cancelDialog()
        }
    }

    /**
     * Needs the bundle that getInstance builds; each arguments!! throws if the fragment has no
     * arguments.
     */
    private fun readArgAndSetData() {
        val titleText = arguments!!.getString(Constants.INTENT_PARAMS.INTENT_PARAM_DIALOG_TITLE)
        val dialogText = arguments!!.getString(Constants.INTENT_PARAMS.INTENT_PARAM_DIALOG_TEXT)
        val positiveBtnText =
            arguments!!.getString(Constants.INTENT_PARAMS.INTENT_PARAM_DIALOG_YES_TEXT)
        val negativeBtnText =
            arguments!!.getString(Constants.INTENT_PARAMS.INTENT_PARAM_DIALOG_NO_TEXT)
        requestCode = arguments!!.getInt(Constants.INTENT_PARAMS.INTENT_PARAM_DIALOG_REQUEST_CODE)
        requireView().findViewById<TextView>(R.id.tvGenericDialogText).text = dialogText
        requireView().findViewById<Button>(R.id.btnGenericDialogYes).text = positiveBtnText
        // The title view is made visible only for a non-empty title; a null or empty title leaves
        // it as the layout defines it.
        if (!TextUtils.isEmpty(titleText)) {
            requireView().findViewById<TextView>(R.id.tvGenericDialogTitle).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvGenericDialogTitle).text = titleText
        }
        // A null or empty no-text hides the No button, leaving a one-button dialog.
        if (TextUtils.isEmpty(negativeBtnText)) {
            requireView().findViewById<Button>(R.id.btnGenericDialogNo).visibility = View.GONE
        } else {
            requireView().findViewById<Button>(R.id.btnGenericDialogNo).text = negativeBtnText
        }
        // For the share request Yes turns INVISIBLE rather than GONE, so it keeps its layout space
        // while the share group shows.
        if (requestCode == Constants.REQUEST_CODES.DIALOG_WHATSAPP_SHARE) {
            requireView().findViewById<Button>(R.id.btnGenericDialogYes).visibility = View.INVISIBLE
            requireView().findViewById<Group>(R.id.groupWhatsAppShare).visibility = View.VISIBLE
        }
    }

    override fun onStart() {
        super.onStart()
        // The window fills the screen with a transparent background, so only the layout's own
        // views are visible.
        val width = ViewGroup.LayoutParams.MATCH_PARENT
        val height = ViewGroup.LayoutParams.MATCH_PARENT
        dialog!!.window!!.setLayout(width, height)
        val background = ContextCompat.getColor(requireActivity(), android.R.color.transparent)
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(background))
    }

    private fun cancelDialog() {
        dismiss()
    }

    companion object {
        /**
         * Shared by all instances: each getInstance call replaces it, so any earlier dialog still
         * open reports to the newest callback.
         */
        lateinit var callback: DialogCallback
        fun getInstance(
                requestCode: Int, title: String, text: String, yesText: String,
                noText: String, call: DialogCallback
        ): GenericDialog {
            val dialog = GenericDialog()
            val args = Bundle()
            args.putString(Constants.INTENT_PARAMS.INTENT_PARAM_DIALOG_TITLE, title)
            args.putString(Constants.INTENT_PARAMS.INTENT_PARAM_DIALOG_TEXT, text)
            args.putString(Constants.INTENT_PARAMS.INTENT_PARAM_DIALOG_YES_TEXT, yesText)
            args.putString(Constants.INTENT_PARAMS.INTENT_PARAM_DIALOG_NO_TEXT, noText)
            args.putInt(Constants.INTENT_PARAMS.INTENT_PARAM_DIALOG_REQUEST_CODE, requestCode)
            dialog.arguments = args
            callback = call
            return dialog
        }
    }
}
