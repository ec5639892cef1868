/*
 * Fills the navigation drawer's list: every row is inflated from the same item layout into a
 * NavItemViewHolder, and onBindViewHolder picks each row's title and icon by its fixed position, 0
 * through 7. The row count comes from navList's size, but navList's strings are never shown;
 * titles are literals except row 0, which shows the language id read from PreferenceStorage. Every
 * row's click goes to clickListener with the row's view, its position and a null item.
 */
package cricket.swag.live.line.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

import cricket.swag.live.line.R
import cricket.swag.live.line.listener.RecyclerViewClickListener
import cricket.swag.live.line.utility.PreferenceStorage
import cricket.swag.live.line.viewHolders.NavItemViewHolder

/**
 * The caller must pass a navList whose size matches the rows wanted; a position past 7 still gets
 * a row and a click handler, but this adapter sets no title or icon for it.
 */
class NavDrawerAdapter(
    val context: Context,
    val navList: Array<String>,
    var clickListener: RecyclerViewClickListener
) :

    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Returned by getItemViewType for every position, so all rows share one view type and
     * RecyclerView may recycle any row into any other position.
     */
    val TYPE_OTHER = 2

    /**
     * viewType is ignored, so every holder is a NavItemViewHolder, which is what the casts in
     * onBindViewHolder rely on.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        val view: View =
            LayoutInflater.from(context)
                .inflate(R.layout.nav_drawer_list_item, parent, false)
        return NavItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {


        // A new listener is set on each bind and replaces the one from the holder's earlier
        // position; the null third argument means no data item goes with drawer clicks.
        holder.itemView.setOnClickListener {
            clickListener.onItemClicked(holder.itemView, position, null);
        }

        // Every branch sets navChange and navVersion visibility as well as text and icon, because
        // a recycled holder may still show values from a different row.
        when (position) {

            0 -> {

                // A new PreferenceStorage is built on each bind of row 0, so the title shows the
                // language id stored at bind time.
                val pref = PreferenceStorage(context)
                (holder as NavItemViewHolder).apply {

                    navTitle.text = pref.langId
                    navIcon.setImageDrawable(
                        ResourcesCompat.getDrawable(context.resources, R.drawable.ic_lang, null)
                    )
                    navChange.visibility = View.GONE
                    navVersion.visibility = View.GONE

                }

            }

            1 -> {

                (holder as NavItemViewHolder).apply {
                    navTitle.text = "My Predictions"
                    navIcon.setImageDrawable(
                        ResourcesCompat.getDrawable(context.resources, R.drawable.ic_swag, null)
                    )
                    navChange.visibility = View.GONE
                    navVersion.visibility = View.GONE
                }

            }

            2 -> {

                (holder as NavItemViewHolder).apply {

                    navTitle.text = "Notifications"
                    navIcon.setImageDrawable(
                        ResourcesCompat.getDrawable(context.resources, R.drawable.ic_nav_notification, null)
                    )
                    navChange.visibility = View.GONE
                    navVersion.visibility = View.GONE

                }

            }

            3 -> {

                (holder as NavItemViewHolder).apply {

                    navTitle.text = "Privacy Policy"
                    navIcon.setImageDrawable(
                        ResourcesCompat.getDrawable(context.resources, R.drawable.ic_privacy, null)
                    )
                    navChange.visibility = View.GONE
                    navVersion.visibility = View.GONE

                }

            }

            4 -> {

                (holder as NavItemViewHolder).apply {

                    navTitle.text = "Rate us on Play Store"
                    navIcon.setImageDrawable(
                        ResourcesCompat.getDrawable(context.resources, R.drawable.ic_rate, null)
                    )
                    navChange.visibility = View.GONE
                    navVersion.visibility = View.GONE

                }

            }

            5 -> {

                (holder as NavItemViewHolder).apply {

                    // Only this row shows navVersion text; the other listed rows hide navVersion.
                    navTitle.text = "Current Version"
                    navIcon.setImageDrawable(
                        ResourcesCompat.getDrawable(context.resources, R.drawable.ic_version, null)
                    )
                    navChange.visibility = View.GONE
                    // Visibility must be set here explicitly, because the other branches hide
                    // navVersion on the same recyclable layout.
                    navVersion.visibility = View.VISIBLE
                    // The version label is a fixed string set in code, not a value read at
                    // runtime.
                    navVersion.text = "5.0"

                }

            }

            6 -> {

                (holder as NavItemViewHolder).apply {

                    navTitle.text = "Refer & Earn"
                    navIcon.setImageDrawable(
                        ResourcesCompat.getDrawable(context.resources, R.drawable.ic_refer, null)
                    )
                    navChange.visibility = View.GONE
                    navVersion.visibility = View.GONE

                }

            }

            7 -> {

                (holder as NavItemViewHolder).apply {

                    navTitle.text = "Live Chat"
                    navIcon.setImageDrawable(
                        ResourcesCompat.getDrawable(context.resources, R.drawable.ic_group_icon, null)
                    )
                    navChange.visibility = View.GONE
                    navVersion.visibility = View.GONE

                }

            }

        }

    }

    override fun getItemCount(): Int {
        // One row per entry of the navigation list.
        return navList.size
    }


    override fun getItemViewType(position: Int): Int {
        return TYPE_OTHER
    }


}
