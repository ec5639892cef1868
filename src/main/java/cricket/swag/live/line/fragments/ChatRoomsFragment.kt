/*
 * Lists the user's recent chat rooms from preference storage and routes taps on them.
 * onViewCreated builds the adapter and wires the join card; onResume reloads the list and, when it
 * is empty, clicks that card itself so the user lands on the language screen. A row tap either
 * confirms and removes the room, rewriting the stored list, or sets the app language and opens the
 * chat screen for the room's match.
 */
package cricket.swag.live.line.fragments

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cricket.swag.live.line.R
import cricket.swag.live.line.activities.ChatRoomsActivity
import cricket.swag.live.line.adapters.GenericAdapter
import cricket.swag.live.line.listener.DialogCallback
import cricket.swag.live.line.listener.RecyclerViewClickListener
import cricket.swag.live.line.models.RoomItem
import cricket.swag.live.line.utility.ActivityLoader
import cricket.swag.live.line.utility.AppController
import cricket.swag.live.line.utility.Constants
import cricket.swag.live.line.utility.DialogUtils
import cricket.swag.live.line.utility.HatkeAnalyticsConstants
import cricket.swag.live.line.utility.PreferenceStorage
import cricket.swag.live.line.utility.RequiredFunctions
import cricket.swag.live.line.viewHolders.MyChatsViewHolder

class ChatRoomsFragment : Fragment(), RecyclerViewClickListener {
    private val TAG = "ChatRoomsFragment"
    var myChatsAdapter: GenericAdapter? = null
    /**
     * Replaced by a fresh list on every refresh; onItemClicked indexes into it, so it must stay
     * the same list the adapter was last given.
     */
    var roomList : ArrayList<RoomItem> = ArrayList()
    lateinit var appController : AppController
    var roomLang = ""
    lateinit var sharedPref : PreferenceStorage

    companion object {
        fun getInstance() : ChatRoomsFragment {
            return ChatRoomsFragment()
        }
    }

    /**
     * Reads the stored rooms again and hands them to the adapter. Only onResume passes true, so
     * deleting the last room empties the list without opening the language screen.
     */
    fun refreshAdapter(autoJoinRoom:Boolean) {
        roomList = sharedPref.recentRooms
        Log.d(TAG,roomList.toString())
        // Needs prepareRecyclerView to have run, which onViewCreated does before onResume.
        myChatsAdapter!!.refreshRecyclerView(roomList)
        if(autoJoinRoom){
            if(roomList.size == 0){
                // Fires the click listener set in onViewCreated, including its analytics event.
                requireView().findViewById<CardView>(R.id.cdJoinChatRoom).performClick()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        appController = AppController.getInstance()
        sharedPref = PreferenceStorage(context!!)
        return inflater.inflate(R.layout.fragment_chat_rooms, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        prepareRecyclerView()

        // The language screen goes into the chat tab's ChatParentFragment, or into ChatRoomsActivity
        // when that activity hosts this fragment directly.
        requireView().findViewById<CardView>(R.id.cdJoinChatRoom).setOnClickListener {
            appController.addHatkeEvent(HatkeAnalyticsConstants.EVENT_NAMES.CHATLIST_NULL_JOINNEW)
            val languageFragment = LanguageSelectionFragment.getInstance(Constants.INTENT_PARAMS.INTENT_PARAM_SOURCE_CHAT_SCREEN)
            (parentFragment as? ChatParentFragment)?.loadFragment(languageFragment,Constants.TAG.TAG_LANGUAGE_SELECTION_FRAG)
                ?: (activity as ChatRoomsActivity).loadFragment(languageFragment,Constants.TAG.TAG_LANGUAGE_SELECTION_FRAG)
        }
    }

    override fun onResume() {
        super.onResume()
        refreshAdapter(true)
    }

    private fun prepareRecyclerView() {
        myChatsAdapter = GenericAdapter(
            roomList,
            context!!,
            R.layout.item_my_chats,
            MyChatsViewHolder::class.java.canonicalName!!,
            this
        )
        val rvMyChats = requireView().findViewById<RecyclerView>(R.id.rvMyChats)
        rvMyChats.setHasFixedSize(true)
        rvMyChats.layoutManager = LinearLayoutManager(rvMyChats.context)
        rvMyChats.adapter = myChatsAdapter
    }

    private fun showRemoveDialog(roomId : String) {
        // Deletion happens in onFailure; onSuccess is empty, so only the choice that triggers
        // onFailure changes anything.
        DialogUtils.showGenericDialog(context!!,Constants.REQUEST_CODES.DIALOG_REQUEST_CODE,"",
            getString(R.string.confirm_room_remove),
            getString(R.string.cancel),getString(R.string.remove),object : DialogCallback {
                override fun onFailure(failure: Any) {
                    // The room id is appended to the event name, giving one event name per room.
                    appController.addHatkeEvent(HatkeAnalyticsConstants.EVENT_NAMES.CHATSCREEN_DELETE_ROOM+roomId)
                    deleteRoom(roomId)
                }

                override fun onSuccess(success: Any) {
                }

            })
    }

    /**
     * Works on a fresh copy from storage, removes only the first room with a matching id and stops
     * right after removeAt, so the loop never reads past the shrunk list. With [A, B, C] and id B,
     * index 1 goes and [A, C] is saved; with no match the list is saved unchanged.
     */
    private fun deleteRoom(roomId: String) {
        Log.d("RoomOperation","Room to Delete : "+roomId)
        val roomsList = sharedPref.recentRooms
        try{
            for(i in 0 until roomsList.size){
                if(roomsList.get(i).roomId == roomId){
                    roomsList.removeAt(i)
                    break
                }
            }
        }catch (ex : Exception) {
            Log.e(TAG,ex.message.toString())
        }
        Log.d("RoomOperation",roomsList.toString())
        sharedPref.recentRooms = roomsList
        // false keeps a now-empty list from auto-opening the language screen.
        refreshAdapter(false)
        Toast.makeText(context!!,getString(R.string.room_deleted),Toast.LENGTH_LONG).show()
    }

    override fun onItemClicked(view: View, position: Int, any : Any?) {
        // A negative position, such as -1 for a row no longer bound, is only logged.
        if(position >= 0) {
            if(view.id == R.id.ibItemMyChatsRemove) {//Remove room logic
                showRemoveDialog(roomList.get(position).roomId)
            }else {
                roomLang = roomList.get(position).roomLang
                appController.addHatkeEvent(HatkeAnalyticsConstants.EVENT_NAMES.getChatListConsString(roomList.get(position).roomId))
                // The app language is switched to the room's language before the chat screen
                // opens.
                RequiredFunctions.setLanguage(context!!,RequiredFunctions.getLangCodeFromLang(roomLang))
                // A room without a match id falls back to the match id in preferences; otherwise
                // the string is parsed, so "123" becomes 123.
                val matchId = if (roomList.get(position).matchId != null) {
                    Integer.parseInt(roomList.get(position).matchId)
                } else {
                    sharedPref.matchId
                }
                ActivityLoader.loadChatScreenActivity(context!!,matchId,roomLang)
            }
        }else Log.e(TAG,position.toString())
    }

    fun getTAG(): String {
        return TAG
    }
}
