/*
 * Builds the pages of a horizontal slider from a list of slide items. Each page shows an image, a
 * short text and a button. Every tap is logged as an analytics event whose name is a fixed prefix
 * followed by the slide's button text. Taps on the image area or the button open a screen chosen
 * by the slide's route number. A tap on the text first shows a dialog with the slide's title and
 * long text, and opens that same screen only if the user confirms.
 */
package cricket.swag.live.line.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.Glide

import cricket.swag.live.line.R
import cricket.swag.live.line.listener.DialogCallback
import cricket.swag.live.line.models.DataItem
import cricket.swag.live.line.utility.ActivityLoader
import cricket.swag.live.line.utility.AppController
import cricket.swag.live.line.utility.Constants
import cricket.swag.live.line.utility.DialogUtils
import cricket.swag.live.line.utility.HatkeAnalyticsConstants

class SliderAdapter(
    val context: Context,
    val sliders: List<DataItem>
) : PagerAdapter() {
    /**
     * Reassigned on every page creation, so these two fields always point at the views of the page
     * built most recently, not the page on screen. The click handlers use the slide data they
     * captured, not these fields.
     */
    lateinit var btn: Button
    lateinit var tv: TextView
    val appController = AppController.getInstance()

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        // The page object is the inflated view itself, returned from instantiateItem. The cast
        // expects that layout's root to be a CardView, and destroyItem relies on the same cast.
        return view == `object` as CardView
    }

    override fun getCount(): Int {
        return sliders.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val itemView = inflater.inflate(R.layout.item_live_line_slider, container, false)

        val sliderObject = sliders[position]
        btn = itemView.findViewById(R.id.btnSliderLiveLine)
        tv = itemView.findViewById(R.id.tvSliderLiveLine)

        // Three separate handlers cover the text, the button and the whole card; only the text
        // path goes through the confirmation dialog.
        tv.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                appController.addHatkeEvent(HatkeAnalyticsConstants.EVENT_NAMES.LIVELINE_SLIDER_TEXT + sliderObject.btntext)
                showDialog(
                    sliderObject.title,
                    sliderObject.longtext,
                    sliderObject.route,
                    sliderObject.btntext
                )
            }
        })
        btn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                appController.addHatkeEvent(HatkeAnalyticsConstants.EVENT_NAMES.LIVELINE_SLIDER_BTN + sliderObject.btntext)
                openActivity(sliderObject.route)
            }
        })
        itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                appController.addHatkeEvent(HatkeAnalyticsConstants.EVENT_NAMES.LIVELINE_SLIDER_IMAGE + sliderObject.btntext)
                openActivity(sliderObject.route)
            }
        })

        val imageViewPreview = itemView.findViewById(R.id.ivSliderLiveLine) as ImageView
        Glide.with(context).load(sliderObject.img)
            .placeholder(R.drawable.ic_post_placeholder)
            .fitCenter()
            .into(imageViewPreview)
        btn.text = sliderObject.btntext
        tv.text = sliderObject.shorttext

        (container as ViewPager).addView(itemView)
        return itemView
    }

    private fun showDialog(title: String, longtext: String, route: Int, btnText: String) {
        // The confirm button shows the slide's button text and the dismiss button shows Cancel.
        // Only the success callback opens the route; a failure is ignored.
        DialogUtils.showGenericDialog(context, Constants.REQUEST_CODES.DIALOG_REQUEST_CODE, title, longtext, btnText, "Cancel", object : DialogCallback {
            override fun onSuccess(success: Any) {
                openActivity(route)
            }

            override fun onFailure(failure: Any) {

            }

        })
    }
    private fun openActivity(route: Int) {
        // Route 1 reloads the home screen into chat and route 2 opens the community wall; any
        // other number does nothing, so such a tap is only logged.
        when (route) {
            1 -> {
                ActivityLoader.reloadHomeActivityToChat(context)
            }
            2 -> ActivityLoader.loadCommunityWallActivity(context)
        }
    }

    /**
     * Detaches the page view from the pager when it goes out of range, using the same CardView
     * assumption as isViewFromObject.
     */
    override fun destroyItem(container: View, position: Int, `object`: Any) {
        (container as ViewPager).removeView(`object` as CardView)
    }
}
