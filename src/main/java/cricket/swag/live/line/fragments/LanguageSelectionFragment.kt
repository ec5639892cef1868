/*
 * Lets the user pick a language from a list, then acts on the choice based on the source string
 * stored in the fragment's arguments. getInstance puts the source in the bundle. onViewCreated
 * builds the list and wires the continue button. Row clicks update selectedLang and
 * selectedLangCode, which the button handler reads. From the chat screen the language is applied
 * at once and the chat screen reopens; from the main or chat-rooms sources it is saved to
 * preferences and a dialog offers to restart the app.
 */
package cricket.swag.live.line.fragments

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import cricket.swag.live.line.R
import cricket.swag.live.line.activities.HomeActivity
import cricket.swag.live.line.adapters.GenericAdapter
import cricket.swag.live.line.listener.DialogCallback
import cricket.swag.live.line.listener.RecyclerViewClickListener
import cricket.swag.live.line.models.Language
import cricket.swag.live.line.utility.ActivityLoader
import cricket.swag.live.line.utility.AppController
import cricket.swag.live.line.utility.Constants
import cricket.swag.live.line.utility.DialogUtils
import cricket.swag.live.line.utility.HatkeAnalyticsConstants
import cricket.swag.live.line.utility.PreferenceStorage
import cricket.swag.live.line.utility.RequiredFunctions
import cricket.swag.live.line.viewHolders.LanguageSelectionViewHolder

import java.util.ArrayList

/**
 * Implements RecyclerViewClickListener so that GenericAdapter can report row taps through
 * onItemClicked.
 */
class LanguageSelectionFragment : Fragment(), RecyclerViewClickListener {

    lateinit var langList: ArrayList<Language>
    lateinit var langAdater: GenericAdapter
    lateinit var appController: AppController
    lateinit var sharedPref: PreferenceStorage
    /**
     * selectedLang holds a langId and selectedLangCode holds a langCode; an empty string means no
     * choice, and the continue button checks only selectedLang.
     */
    var selectedLang: String = ""
    var selectedLangCode: String = ""
    val TAG = "LanguageSelectionFragment"

    companion object {
        /**
         * The source must be set, because the continue handler reads it back with a non-null
         * assertion.
         */
        fun getInstance(source: String): LanguageSelectionFragment {
            val fragment = LanguageSelectionFragment()
            val bundle = Bundle()
            bundle.putString(Constants.INTENT_PARAMS.INTENT_PARAM_LANGUAGE_SELECTION_SOURCE, source)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Both fields are assigned here, before onViewCreated, because prepareRecyclerView logs
        // through appController.
        appController = AppController.getInstance()
        sharedPref = PreferenceStorage(requireContext())
        return inflater.inflate(R.layout.fragment_language_selection, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs here rather than in onCreateView because prepareRecyclerView calls requireView,
        // which needs the inflated view.
        prepareRecyclerView()
        view.findViewById<Button>(R.id.btnLangContinue).setOnClickListener {
            if (TextUtils.isEmpty(selectedLang)) {
                Toast.makeText(
                    requireContext(), "Please choose a language",
                    Toast.LENGTH_LONG
                )
                    .show()
            } else {
                // With null arguments the click does nothing; if the source matches none of the
                // three checked values, only the exit event is logged.
                if (arguments != null) {
                    appController.addHatkeEvent(HatkeAnalyticsConstants.EVENT_NAMES.getLangExitConsString(selectedLang))
                    val source =
                        arguments!!.getString(Constants.INTENT_PARAMS.INTENT_PARAM_LANGUAGE_SELECTION_SOURCE)!!
                    if (source.equals(Constants.INTENT_PARAMS.INTENT_PARAM_SOURCE_CHAT_SCREEN)) {
                        // The fragment pops itself first, then applies the code to the context and
                        // opens the chat screen with the stored match id and the chosen langId.
                        requireFragmentManager().popBackStack()
                        RequiredFunctions.setLanguage(requireContext(), selectedLangCode)
                        ActivityLoader.loadChatScreenActivity(
                            requireContext(),
                            sharedPref.matchId,
                            selectedLang
                        )

                    } else if (source.equals(Constants.INTENT_PARAMS.INTENT_PARAM_SOURCE_MAIN) || source.equals(
                            Constants.INTENT_PARAMS.INTENT_PARAM_SOURCE_CHAT_ROOMS
                        )
                    ) {
                        // Only the stored code and id change here; the dialog text says the new
                        // language needs a restart.
                        PreferenceStorage(requireContext()).languageCode = selectedLangCode
                        PreferenceStorage(requireContext()).langId =
                            selectedLang
                        showDialog()
                    }

                }
            }
        }
    }

    /**
     * Confirming the dialog restarts the app; declining pops this fragment and shows a toast,
     * leaving the saved language for the next start.
     */
    private fun showDialog() {
        DialogUtils.showGenericDialog(
            requireContext(),
            Constants.REQUEST_CODES.DIALOG_REQUEST_CODE,
            "",
            getString(R.string.restart_required),
            getString(R.string.yes_restart),
            getString(R.string.no_later),
            object : DialogCallback {
                override fun onSuccess(success: Any) {
                    appController.addHatkeEvent(HatkeAnalyticsConstants.EVENT_NAMES.LANG_RESTART_YES)
                    restartApp()

                }

                override fun onFailure(failure: Any) {
                    appController.addHatkeEvent(HatkeAnalyticsConstants.EVENT_NAMES.LANG_RESTART_NO)
                    requireActivity().supportFragmentManager.popBackStack()
                    Toast.makeText(
                        requireContext(), "Changes will auto-apply after restart",
                        Toast.LENGTH_LONG
                    )
                        .show()
                }

            }
        )
    }

    /**
     * finishAffinity closes this activity and the ones below it with the same affinity; NEW_TASK
     * and CLEAR_TOP then start HomeActivity fresh.
     */
    private fun restartApp() {
        val mStartActivity =
            Intent(context, HomeActivity::class.java)
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        requireActivity().finishAffinity()
        startActivity(mStartActivity)
    }

    /**
     * Clears every flag first so only one row is selected. For example, if row 0 was marked and
     * row 2 is tapped, all flags go false, row 2 goes true, and notifyDataSetChanged redraws both
     * rows.
     */
    override fun onItemClicked(v: View, position: Int, `object`: Any?) {
        for (lang in langList) {
            lang.isSelected = false
        }
        langList.get(position).isSelected = true
        selectedLang = langList.get(position).langId
        selectedLangCode = langList.get(position).langCode
        langAdater.notifyDataSetChanged()
        requireView().findViewById<Button>(R.id.btnLangContinue).visibility = View.VISIBLE

    }

    private fun prepareRecyclerView() {
        // Reads the stored code, which may be empty, and logs the entry event with it either way.
        langList = RequiredFunctions.getLangList()
        selectedLangCode = PreferenceStorage(requireContext()).languageCode
        appController.addHatkeEvent(HatkeAnalyticsConstants.EVENT_NAMES.getLangEnteredConsString(selectedLangCode))

        // Pre-select the language that is already stored
        if (!TextUtils.isEmpty(selectedLangCode)) {
            // If several entries share the stored code, the last one sets selectedLang. If none
            // match, the button still appears but selectedLang stays empty, so pressing it shows
            // the toast.
            for (lang in langList) {
                if (lang.langCode.equals(selectedLangCode)) {
                    lang.isSelected = true
                    selectedLang = lang.langId
                }
            }
            requireView().findViewById<Button>(R.id.btnLangContinue).visibility = View.VISIBLE
        }

        // The adapter shares langList with this fragment, so the flags set in onItemClicked are
        // what it draws; this fragment receives its clicks.
        langAdater = GenericAdapter(
            langList,
            requireContext(),
            R.layout.item_language,
            LanguageSelectionViewHolder::class.java.canonicalName!!,
            this
        )
        val rvLanguages = requireView().findViewById<RecyclerView>(R.id.rvLangSelection)
        rvLanguages.setHasFixedSize(true)
        rvLanguages.adapter = langAdater

    }
}
