/*
 * Supplies a pager with exactly two pages for one match: the live line and the scorecard, both
 * built with the same match id. The page count comes from the number of titles. The adapter also
 * keeps a position-to-fragment map of the pages that are currently live. The map is filled when a
 * page is instantiated and cleared when it is destroyed, so callers can reach the fragment on a
 * given page.
 */
package cricket.swag.live.line.adapters

import android.content.Context
import android.util.SparseArray
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import cricket.swag.live.line.R
import cricket.swag.live.line.fragments.FullScoreFragment
import cricket.swag.live.line.fragments.LiveLineFragment

class ViewPagerAdapter(
    fragmentManager: FragmentManager,
    context: Context,
    val matchId: Int
) :
    FragmentStatePagerAdapter(fragmentManager) {
    /**
     * Holds only the fragments whose instantiateItem has run and whose destroyItem has not yet
     * run.
     */
    val registeredFrag = SparseArray<Fragment>()
    val pageTitles = arrayOf<String>(
        context.getString(R.string.live_line), context.getString(
            R.string.scorecard
        )
    )

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // The base class may hand back a fragment it already has or one it restored from saved
        // state instead of calling getItem, so the map records whatever fragment it returns.
        val fragment = super.instantiateItem(container, position) as Fragment
        registeredFrag.put(position, fragment)
        return fragment
    }

    override fun getItem(position: Int): Fragment {
        when (position) {
            0 -> return LiveLineFragment.getInstance(matchId)
            1 -> return FullScoreFragment.getInstance(matchId)
        }
        // Any position other than 0 or 1 also gets a scorecard fragment, although getCount never
        // allows such a position.
        return FullScoreFragment.getInstance(matchId)
    }

    override fun getCount(): Int {
        return pageTitles.size
    }

    override fun getPageTitle(position: Int): CharSequence {
        when (position) {
            0 -> return pageTitles[0]
            1 -> return pageTitles[1]
            else -> return ""
        }
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        // The entry is removed before the base class destroys the fragment, so the map never
        // points at a destroyed page.
        registeredFrag.remove(position)
        super.destroyItem(container, position, `object`)
    }

    fun getFragmentAtPosition(position: Int): Fragment {
        return registeredFrag.get(position)
    }
}
