/*
 * Hosts the chat tab as a container whose child fragment manager holds the rooms list and any
 * screens stacked over it. onCreateView sets up the app controller and preference storage,
 * onViewCreated adds the rooms list into frameChat once, and onResume re-applies the stored
 * language and sets the host activity's title. Other fragments call loadFragment to push a screen
 * over the current one, named by its tag on the back stack.
 */
package cricket.swag.live.line.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import cricket.swag.live.line.R
import cricket.swag.live.line.activities.HomeActivity
import cricket.swag.live.line.utility.AppController
import cricket.swag.live.line.utility.Constants
import cricket.swag.live.line.utility.PreferenceStorage
import cricket.swag.live.line.utility.RequiredFunctions

class ChatParentFragment : Fragment() {
    private val TAG = "NewsFragment"
    lateinit var appController : AppController
    lateinit var sharedPref : PreferenceStorage

    companion object {
        fun getInstance() : ChatParentFragment {
            return ChatParentFragment()
        }
    }
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        appController = AppController.getInstance()
        sharedPref = PreferenceStorage(context!!)
        return inflater.inflate(R.layout.activity_chat_rooms, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs on every view creation; a recreated view keeps the child that is already there.
        if (childFragmentManager.findFragmentByTag(Constants.TAG.TAG_MY_CHATS_FRAGMENT) == null)
            loadFragment(ChatRoomsFragment.getInstance(),Constants.TAG.TAG_MY_CHATS_FRAGMENT)
    }

    /**
     * Uses add rather than replace, so earlier children stay alive underneath, and each call
     * pushes a back stack entry named by the tag so Back pops just that screen.
     * commitAllowingStateLoss lets the commit run even after state is saved, and such a
     * transaction may then be missing after a restore.
     */
    fun loadFragment(fragment: Fragment,tag : String){
        childFragmentManager.beginTransaction()
            .add(R.id.frameChat,fragment,tag)
            .addToBackStack(tag)
            .commitAllowingStateLoss()
    }

    override fun onResume() {
        super.onResume()
        // Relies on sharedPref set in onCreateView, and the title cast requires the host to be
        // HomeActivity.
        RequiredFunctions.setLanguage(context!!,sharedPref.languageCode)
        (context as HomeActivity).updateTitle("Chat")
    }

    fun getTAG(): String {
        return TAG
    }
}
