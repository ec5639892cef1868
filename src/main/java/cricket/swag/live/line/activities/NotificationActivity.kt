/*
 * Lets the user choose which match notifications to receive (boundaries, one over interval, one
 * time interval) and which teams to follow, and keeps those choices. onCreate restores the saved
 * type choices into checkList and repaints their buttons, builds the team list, then fetches teams
 * asynchronously and marks them from the saved team ids. Button taps flip entries in checkList,
 * and switching a switch off clears its group. On destroy the type choices and the checked team
 * ids are saved, and the ids are sent as a JSON array through a topic subscription call.
 */
package cricket.swag.live.line.activities

import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.google.gson.Gson

import cricket.swag.live.line.R
import cricket.swag.live.line.adapters.GenericAdapter
import cricket.swag.live.line.dataProviders.CommunityDataProviders
import cricket.swag.live.line.dataProviders.FirebaseNotificationDataProvider
import cricket.swag.live.line.listener.RecyclerViewClickListener
import cricket.swag.live.line.listener.ResponseCallback
import cricket.swag.live.line.models.GenericResponse
import cricket.swag.live.line.models.TeamItem
import cricket.swag.live.line.models.TeamResponse
import cricket.swag.live.line.utility.AppController
import cricket.swag.live.line.utility.Constants
import cricket.swag.live.line.utility.HatkeAnalyticsConstants
import cricket.swag.live.line.utility.PreferenceStorage
import cricket.swag.live.line.viewHolders.TeamItemViewHolder

import kotlinx.android.synthetic.main.activity_notification.*

import java.util.ArrayList
import java.util.HashMap

class NotificationActivity : AppCompatActivity() {

    val TAG = "NotificationActivity"

    /**
     * Maps each button's label text, read from string resources, to whether it is selected; saved
     * entries only match a button while its label text stays the same.
     */
    var checkList = HashMap<String, Boolean>()
    lateinit var sharedPref: PreferenceStorage

    /**
     * Replaced as a whole by a successful fetch in getTeams, so the new list must be passed to the
     * adapter through refreshRecyclerView.
     */
    var teamList = ArrayList<TeamItem>()
    lateinit var appController: AppController
    lateinit var teamAdapter: GenericAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification)

        val actionBar = supportActionBar
        actionBar!!.setDisplayHomeAsUpEnabled(true)
        setTitle(R.string.notifications)

        appController = AppController.getInstance()
        sharedPref = PreferenceStorage(this)

        // The adapter must exist before getTeams runs, because the fetch callback and
        // uncheckAllTeam use the lateinit teamAdapter.
        updateNotificationPrefUI()
        prepareTeamNotificationRv()
        getTeams()

        tvNotificationBoundaries.setOnClickListener { toggleButton(tvNotificationBoundaries, getString(R.string.boundaries)) }

        // Over-based intervals are mutually exclusive
        tvNotificationOneOver.setOnClickListener {
            // Clearing the group first means toggleButton always reads false for the tapped
            // button; for example, tapping One Over while it is selected sets it false here, then
            // toggleButton sets it true again, so it stays selected instead of deselecting.
            removeOverSelection()
            toggleButton(tvNotificationOneOver, getString(R.string.one_over))
        }
        tvNotificationFiveOver.setOnClickListener {
            removeOverSelection()
            toggleButton(tvNotificationFiveOver, getString(R.string.five_over))
        }
        tvNotificationTenOver.setOnClickListener {
            removeOverSelection()
            toggleButton(tvNotificationTenOver, getString(R.string.ten_over))
        }

        // Time-based intervals are mutually exclusive
        tvNotification30Min.setOnClickListener {
            removeTimeSelection()
            toggleButton(tvNotification30Min, getString(R.string.thirty_min))
        }
        tvNotificationHour.setOnClickListener {
            removeTimeSelection()
            toggleButton(tvNotificationHour, getString(R.string.hour))
        }

        // Turning the switch off clears every type button; turning it on selects nothing, and
        // toggleButton turns it on whenever a button is tapped.
        switchNotificationType.setOnCheckedChangeListener { _, isChecked ->
            if (!isChecked) uncheckAllTypes()
        }

        // Turning this off clears every team's flag; it is turned back on by checkAndUpdateSwitch
        // or updateTeamSelectionUI.
        switchNotificationTeam.setOnCheckedChangeListener { _, isChecked ->
            if (!isChecked) uncheckAllTeam()
        }


    }

    private fun uncheckAllTeam() {
        for (teamItem in teamList) teamItem.isChecked = false
        teamAdapter.refreshRecyclerView(teamList)
    }

    private fun uncheckAllTypes() {
        uncheck(tvNotificationBoundaries, getString(R.string.boundaries))

        uncheck(tvNotificationOneOver, getString(R.string.one_over))
        uncheck(tvNotificationFiveOver, getString(R.string.five_over))
        uncheck(tvNotificationTenOver, getString(R.string.ten_over))
        uncheck(tvNotification30Min, getString(R.string.thirty_min))
        uncheck(tvNotificationHour, getString(R.string.hour))
    }

    private fun removeTimeSelection() {
        uncheck(tvNotification30Min, getString(R.string.thirty_min))
        uncheck(tvNotificationHour, getString(R.string.hour))
    }

    private fun removeOverSelection() {
        uncheck(tvNotificationOneOver, getString(R.string.one_over))
        uncheck(tvNotificationFiveOver, getString(R.string.five_over))
        uncheck(tvNotificationTenOver, getString(R.string.ten_over))
    }

    /**
     * Writes false into checkList and paints the same unselected style as toggleButton's off
     * branch.
     */
    private fun uncheck(tv: TextView, string: String) {
        checkList[string] = false
        tv.setTextColor(resources.getColor(R.color.colorPrimary))
        tv.background = resources.getDrawable(R.drawable.bg_white_border_blue)
    }

    private fun getTeams() {
        CommunityDataProviders().getTeams(object : ResponseCallback<TeamResponse> {
            override fun onSuccess(result: TeamResponse) {

                progressBar?.visibility = View.GONE

                // Only status 1 replaces the list; with any other status the list stays empty, and
                // storeSelection then leaves the saved teams untouched.
                if (result.status == 1) {
                    // The cast throws ClassCastException if the response data is not an ArrayList
                    // at runtime.
                    teamList = result.data as ArrayList<TeamItem>
                    updateTeamSelectionUI()
                }

            }

            override fun onError(throwable: Throwable) {
                progressBar?.visibility = View.GONE
                Log.e(TAG, "" + throwable.message)
            }
        })

    }

    /**
     * Saved ids are strings converted with toInt, so a non-numeric id throws
     * NumberFormatException; null ids are skipped. The switch is turned on whenever any id is
     * saved, even if none matches a fetched team.
     */
    private fun updateTeamSelectionUI() {
        val teamNotificationPref = sharedPref.teamNotificationPref
        if (teamNotificationPref.size > 0) {
            switchNotificationTeam.isChecked = true
        }
        for (teamId in teamNotificationPref) {
            for (teamItem in teamList) {
                if (teamId != null && teamItem.teamId == teamId.toInt()) {
                    teamItem.isChecked = true
                }
            }
        }
        teamAdapter.refreshRecyclerView(teamList)
    }

    private fun prepareTeamNotificationRv() {
        // The click only recomputes the team switch from the items' isChecked flags; nothing in
        // this callback changes a flag.
        teamAdapter = GenericAdapter(teamList, this, R.layout.item_notification_teams, TeamItemViewHolder::class.java.canonicalName!!, object : RecyclerViewClickListener {
            override fun onItemClicked(view: View, position: Int, any: Any?) {
                checkAndUpdateSwitch()
            }

        })
        // Column direction with FLEX_END justification positions the team items within the
        // RecyclerView.
        val layoutManager = FlexboxLayoutManager(this)
        layoutManager.flexDirection = FlexDirection.COLUMN
        layoutManager.justifyContent = JustifyContent.FLEX_END
        rvTeamsNotification.setHasFixedSize(true)
        rvTeamsNotification.layoutManager = layoutManager
        rvTeamsNotification.adapter = teamAdapter
    }

    /**
     * The switch ends up on only if at least one team is checked; setting it off also runs the
     * listener, which clears all flags and refreshes the list.
     */
    private fun checkAndUpdateSwitch() {
        var checked = false
        for (teamItem in teamList) {
            if (teamItem.isChecked) {
                checked = true
                break
            }
        }

        switchNotificationTeam.isChecked = checked
    }

    /**
     * Replaces checkList with the stored map; entries set to false are skipped, and each true
     * entry turns the type switch on and paints its button.
     */
    private fun updateNotificationPrefUI() {
        checkList = sharedPref.notificationPref

        for ((k, v) in checkList) {

            if (v) {
                if (!switchNotificationType.isChecked)
                    switchNotificationType.isChecked = true

                checkSelection(k)

            }

        }

    }

    /**
     * A key matching no label does nothing, so stale keys are kept in checkList but never shown.
     */
    private fun checkSelection(k: String) {
        if (k == getString(R.string.boundaries))
            checkButton(tvNotificationBoundaries) else if (k == getString(R.string.one_over))
            checkButton(tvNotificationOneOver) else if (k == getString(R.string.five_over))
            checkButton(tvNotificationFiveOver) else if (k == getString(R.string.ten_over))
            checkButton(tvNotificationTenOver) else if (k == getString(R.string.thirty_min))
            checkButton(tvNotification30Min) else if (k == getString(R.string.hour))
            checkButton(tvNotificationHour)
    }

    private fun checkButton(tv: TextView) {
        tv.setTextColor(resources.getColor(R.color.white))
        tv.background = resources.getDrawable(R.drawable.bg_blue_rounded_big)
    }

    /**
     * Requires the label to already be a key in checkList; an absent key throws
     * NullPointerException at the !! below.
     */
    private fun toggleButton(tv: TextView, string: String) {
        switchNotificationType.isChecked = true
        val checked = checkList[string]!!


        if (checked) {
            checkList[string] = false
            tv.setTextColor(resources.getColor(R.color.colorPrimary))
            tv.background = resources.getDrawable(R.drawable.bg_white_border_blue)
        } else {
            checkList[string] = true
            tv.setTextColor(resources.getColor(R.color.white))
            tv.background = resources.getDrawable(R.drawable.bg_blue_rounded_big)
        }
    }

    /**
     * Home records the soft-back event before finishing, then defers to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item!!.itemId == android.R.id.home) {
            appController.addHatkeEvent(HatkeAnalyticsConstants.EVENT_NAMES.NOTIFICATION_MENU_SOFTBACK)
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        // Records the hardware-back event before the default back handling finishes the activity.
        appController.addHatkeEvent(HatkeAnalyticsConstants.EVENT_NAMES.NOTIFICATION_MENU_HARDBACK)
        super.onBackPressed()
    }

    /**
     * Preferences are saved and the team list is sent on every destroy, including configuration
     * changes; if the team fetch never succeeded, the saved teams are left as they are.
     */
    override fun onDestroy() {
        super.onDestroy()
        storeSelection()
        // Sends the recorded events after the selection has been stored.
        appController.sendHatkeEventsToServer()
    }

    private fun storeSelection() {
        // Type choices are saved even when the team fetch failed.
        sharedPref.saveNotificationPref(checkList)
        // Without the fetched teams there is no selection to save or send.
        if (teamList.isEmpty()) return
        // Collects the ids of checked teams in list order; for example, teams 3, 7 and 9 with 3
        // and 9 checked give [3, 9], which Gson turns into the string "[3,9]".
        val list = ArrayList<Int>()

        for (teamItem in teamList) {
            if (teamItem.isChecked) {
                list.add(teamItem.teamId)
            }
        }

        // An empty selection is still saved and sent, as "[]".
        sharedPref.saveTeamNotificationPref(list)
        val json = Gson().toJson(list)

        sendTeamListToServer(json)
    }

    private fun sendTeamListToServer(teamIds: String) {
        Log.d(TAG, teamIds)
        val firebaseNotificationDataProvider = FirebaseNotificationDataProvider()
        // The result is only logged; a failed call is not retried, and the team ids were already
        // saved locally above.
        firebaseNotificationDataProvider.subscibeToTopic(sharedPref.userId, Constants.NOTIFICATION.TEAM_FLAG, -1, teamIds,
                object : ResponseCallback<GenericResponse> {
                    override fun onSuccess(result: GenericResponse) {
                        Log.d(TAG, result.toString())
                    }

                    override fun onError(throwable: Throwable) {
                        Log.e(TAG, "" + throwable.message)
                    }
                }
        )
    }
}
