/*
 * Shows a language picker dialog whose entries come from RequiredFunctions.getLangList(), with the
 * entry that matches the stored language code already selected. Tapping a row makes it the only
 * selected entry and shows the Continue button. Continue hands the chosen langId to callback and
 * dismisses the dialog.
 */
package cricket.swag.live.line.dialogs

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import cricket.swag.live.line.R
import cricket.swag.live.line.adapters.GenericAdapter
import cricket.swag.live.line.listener.DialogCallback
import cricket.swag.live.line.listener.RecyclerViewClickListener
import cricket.swag.live.line.models.Language
import cricket.swag.live.line.utility.AppController
import cricket.swag.live.line.utility.HatkeAnalyticsConstants
import cricket.swag.live.line.utility.PreferenceStorage
import cricket.swag.live.line.utility.RequiredFunctions
import cricket.swag.live.line.viewHolders.LanguageSelectionViewHolder

class LanguageDialog(context: Context) : Dialog(context), RecyclerViewClickListener {

    val TAG = "LanguageSelectionFragment"
    /**
     * Set by the caller after construction; the Continue handler reads it, and reading it before
     * assignment throws UninitializedPropertyAccessException.
     */
    lateinit var callback: DialogCallback
    lateinit var langList: ArrayList<Language>
    lateinit var langAdater: GenericAdapter
    /**
     * Holds the langId the callback receives; while empty, Continue shows a toast instead of
     * finishing.
     */
    var selectedLang = ""
    var selectedLangCode = ""
    lateinit var appController: AppController

    override fun onItemClicked(view: View, position: Int, `object`: Any?) {
        // Clearing every flag before setting the tapped one leaves a single selected entry, and
        // notifyDataSetChanged then redraws all rows so the old highlight disappears.
        for (item in langList) {
            item.isSelected = false
        }
        langList[position].isSelected = true
        selectedLang = langList[position].langId
        selectedLangCode = langList[position].langCode
        langAdater.notifyDataSetChanged()

        val btnContinue = findViewById<Button>(R.id.btnLangContinue)
        btnContinue.visibility = View.VISIBLE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.fragment_language_selection)
        val displaymetrics = context.resources.displayMetrics

        val screenWidth = displaymetrics.widthPixels
        // Width is 85 percent of the screen in whole pixels, e.g. 1080 px gives 1080 * 85 / 100 =
        // 918; onStart runs later and sets both sizes to MATCH_PARENT.
        window!!.setLayout(
            screenWidth * 85 / 100,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )

        // Assigned before prepareRecyclerView, which logs an analytics event through it.
        appController = AppController.getInstance()
        prepareRecyclerView()

        val btnContinue = findViewById<Button>(R.id.btnLangContinue)
        btnContinue.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                if (TextUtils.isEmpty(selectedLang)) {
                    Toast.makeText(
                        context,
                        "Please choose a language",
                        Toast.LENGTH_LONG
                    ).show()
                } else {
                    callback.onSuccess(selectedLang);
                    dismiss()
                }

            }
        })
    }

    override fun onStart() {
        super.onStart()
        val width = ViewGroup.LayoutParams.MATCH_PARENT
        val height = ViewGroup.LayoutParams.MATCH_PARENT

        window!!.setLayout(width, height)
        window!!.setBackgroundDrawable(
            ColorDrawable(
                ContextCompat.getColor(
                    context,
                    android.R.color.transparent
                )
            )
        )
    }

    private fun prepareRecyclerView() {
        langList = RequiredFunctions.getLangList()

        // The stored code is sent as an analytics event; when it is non-empty, each entry with
        // that code is marked selected and its langId becomes selectedLang, so Continue works
        // without a new tap.
        selectedLangCode = PreferenceStorage(context).getLanguageCode()
        appController.addHatkeEvent(HatkeAnalyticsConstants.EVENT_NAMES.getLangEnteredConsString(
            selectedLangCode))

        if (!TextUtils.isEmpty(selectedLangCode)) {
            for (lang in langList) {
                if (lang.langCode == selectedLangCode) {
                    lang.isSelected = true
                    selectedLang = lang.langId
                }
            }

            val btnContinue = findViewById<Button>(R.id.btnLangContinue)
            btnContinue.visibility = View.VISIBLE
        }

        // The adapter gets langList itself, so the flag changes made in onItemClicked appear after
        // notifyDataSetChanged; this dialog is passed as the click listener.
        langAdater = GenericAdapter(
            langList,
            context,
            R.layout.item_language,
            LanguageSelectionViewHolder::class.java.canonicalName!!,
            this
        )

        val rv = findViewById<RecyclerView>(R.id.rvLangSelection)
        rv.setHasFixedSize(true)

        rv.adapter = langAdater

    }

}
