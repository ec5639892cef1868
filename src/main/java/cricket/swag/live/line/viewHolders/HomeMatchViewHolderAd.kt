/*
 * Shows a banner ad row in the home match list, initialising the Mobile Ads SDK and loading a new
 * ad each time the row is bound.
 */
package cricket.swag.live.line.viewHolders

import android.content.Context
import android.view.View
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import cricket.swag.live.line.R

class HomeMatchViewHolderAd(itemView: View, val context: Context) : BaseViewHolder(itemView, context) {
    var mAdView = itemView.findViewById<AdView>(R.id.adView)

    override fun currentItemPosition(position: Int) {
        // Initialisation runs on every bind, before any request is made.
        MobileAds.initialize(context, "ca-app-pub-0000000000000000~0000000000")

        val adRequest = AdRequest.Builder().build()
        // A new request is built and loaded on each bind, even when the holder is recycled.
        mAdView.loadAd(adRequest)
    }
}
