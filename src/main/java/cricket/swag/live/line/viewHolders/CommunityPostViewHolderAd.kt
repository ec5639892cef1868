/*
 * Loads a native ad each time a row position is bound and shows it inside the row's frame.
 * currentItemPosition initializes the ads SDK and builds a loader whose callback inflates the ad
 * layout, fills it through populateUnifiedNativeAdView and swaps it into ad_frame; the request
 * itself starts last. The populate step destroys the ad held before keeping the new one, so the
 * holder holds at most one ad, and absent optional assets are hidden.
 */
package cricket.swag.live.line.viewHolders

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.formats.NativeAdOptions
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView

import cricket.swag.live.line.R

class CommunityPostViewHolderAd(itemView: View, val context: Context) : BaseViewHolder(itemView, context) {
    /**
     * Null until the first ad arrives; replaced and destroyed when the next one does.
     */
    var currentNativeAd: UnifiedNativeAd? = null
    var ad_frame: FrameLayout? = null

    init {
        // This is null if the layout has no view with this id, and the safe calls below then skip
        // adding the ad.
        ad_frame = itemView.findViewById<FrameLayout>(R.id.ad_frame)
    }

    /**
     * Each bind starts a new load, so binding a row three times sends three requests, and
     * whichever callback comes last leaves its ad in the frame.
     */
    override fun currentItemPosition(position: Int) {
        MobileAds.initialize(context, "ca-app-pub-0000000000000000~0000000000")
        var adLoader: AdLoader =
                AdLoader
                        .Builder(context, "ca-app-pub-0000000000000000/0000000000")
                        .forUnifiedNativeAd { ad ->
                            var adView: UnifiedNativeAdView =
                                    LayoutInflater.from(context).inflate(R.layout.ad_unified, null) as UnifiedNativeAdView
                            populateUnifiedNativeAdView(ad, adView)
                            // Clearing first keeps only one ad view in the frame when a recycled
                            // row loads again.
                            ad_frame?.removeAllViews()
                            ad_frame?.addView(adView)
                        }
                        .withNativeAdOptions(NativeAdOptions.Builder().build())
                        .withAdListener(object : AdListener() {
                            // A failed load changes nothing, so the frame keeps what it already
                            // shows.
                            override fun onAdFailedToLoad(error: Int) {

                            }
                        }).build()
        adLoader.loadAd(AdRequest.Builder().build())
    }

    private fun populateUnifiedNativeAdView(nativeAd: UnifiedNativeAd, adView: UnifiedNativeAdView) {
        if (currentNativeAd != null) {
            // The previous ad is destroyed before the reference is overwritten, or it would stay
            // alive with nothing pointing to it.
            currentNativeAd!!.destroy()
        }
        currentNativeAd = nativeAd
        // The asset views are registered with the ad view before their content is set, so the SDK
        // knows which child shows which asset.
        adView.setMediaView(adView.findViewById(R.id.ad_media))
        adView.headlineView = adView.findViewById(R.id.ad_headline)
        adView.bodyView = adView.findViewById(R.id.ad_body)
        adView.callToActionView = adView.findViewById(R.id.ad_call_to_action)
        adView.iconView = adView.findViewById(R.id.ad_app_icon)
        adView.priceView = adView.findViewById(R.id.ad_price)
        adView.starRatingView = adView.findViewById(R.id.ad_stars)
        adView.storeView = adView.findViewById(R.id.ad_store)
        adView.advertiserView = adView.findViewById(R.id.ad_advertiser)

        // The headline and media content are guaranteed to be in every UnifiedNativeAd.
        (adView.getHeadlineView() as TextView).text = nativeAd.getHeadline()

        // These assets aren't guaranteed to be in every UnifiedNativeAd, so it's important to
        // check before trying to display them.
        if (nativeAd.getBody() == null) {
            // INVISIBLE keeps the empty view's space so the layout does not shift; only the icon
            // uses GONE and collapses.
            adView.bodyView.visibility = View.INVISIBLE
        } else {
            adView.bodyView.visibility = View.VISIBLE
            (adView.getBodyView() as TextView).text = nativeAd.getBody()
        }

        if (nativeAd.getCallToAction() == null) {
            adView.callToActionView.visibility = View.INVISIBLE
        } else {
            adView.callToActionView.visibility = View.VISIBLE
            (adView.getCallToActionView() as Button).text = nativeAd.getCallToAction()
        }

        if (nativeAd.getIcon() == null) {
            adView.iconView.visibility = View.GONE
        } else {
            (adView.getIconView() as ImageView).setImageDrawable(nativeAd.getIcon().getDrawable())
            adView.iconView.visibility = View.VISIBLE
        }

        if (nativeAd.getPrice() == null) {
            adView.priceView.visibility = View.INVISIBLE
        } else {
            adView.priceView.visibility = View.VISIBLE
            (adView.getPriceView() as TextView).text = nativeAd.getPrice()
        }

        if (nativeAd.getStore() == null) {
            adView.storeView.visibility = View.INVISIBLE
        } else {
            adView.storeView.visibility = View.VISIBLE
            (adView.getStoreView() as TextView).text = nativeAd.getStore()
        }

        if (nativeAd.getStarRating() == null) {
            adView.starRatingView.visibility = View.INVISIBLE
        } else {
            (adView.getStarRatingView() as RatingBar).rating = nativeAd.getStarRating()!!.toFloat()
            adView.starRatingView.visibility = View.VISIBLE
        }

        if (nativeAd.getAdvertiser() == null) {
            adView.advertiserView.visibility = View.INVISIBLE
        } else {
            (adView.getAdvertiserView() as TextView).text = nativeAd.getAdvertiser()
            adView.advertiserView.visibility = View.VISIBLE
        }

        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad.
        adView.setNativeAd(nativeAd)
    }
}
