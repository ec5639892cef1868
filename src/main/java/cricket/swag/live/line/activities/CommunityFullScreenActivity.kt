/*
 * Shows one community post full screen. The post arrives in the launching intent as a parcelable
 * PostItem, and the screen displays its image, author, time, caption and its like and WhatsApp
 * counts. onCreate stores the post in postObj, fills the views through setValues, and wires the
 * heart, WhatsApp and back buttons. Tapping the post container toggles the detail group, which
 * also hides itself three seconds after opening. The like and share handlers update postObj's
 * likes array in place (index 0 for hearts, index 1 for WhatsApp shares) and its userLiked flags,
 * so the counters stay in step with the actions sent through CommunityDataProviders.
 */
package cricket.swag.live.line.activities

import android.graphics.Bitmap
import android.graphics.Point
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds

import cricket.swag.live.line.R
import cricket.swag.live.line.dataProviders.CommunityDataProviders
import cricket.swag.live.line.listener.ResponseCallback
import cricket.swag.live.line.models.GenericResponse
import cricket.swag.live.line.models.PostItem
import cricket.swag.live.line.utility.AppController
import cricket.swag.live.line.utility.Constants
import cricket.swag.live.line.utility.HatkeAnalyticsConstants
import cricket.swag.live.line.utility.PreferenceStorage
import cricket.swag.live.line.utility.RequiredFunctions

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

import kotlinx.android.synthetic.main.activity_community_full_screen.*

class CommunityFullScreenActivity :AppCompatActivity(){

    // Null until onCreate reads the intent extra. Each button handler checks it before calling
    // code that dereferences it with !!.
    var postObj :PostItem ?= null
    lateinit var appController : AppController
    lateinit var sharedPref: PreferenceStorage
    // Records whether groupPostDetail is showing, so toggle knows which way to switch. It starts
    // true because the group is visible when the layout inflates.
    var mVisible: Boolean = true
    val TAG :String = "CommunityFullScreen"
    lateinit var mAdView : AdView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_community_full_screen)

        fullScreenStuff()


        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000")
        appController = AppController.getInstance()
        sharedPref = PreferenceStorage(this)

        // The progress bar is shown only while shareWhatsApp is fetching the image to share.
        progressBar.visibility = View.GONE

        clFullPost.setOnClickListener {
            toggle()
        }
        // Hide the post details shortly after opening
        Handler().postDelayed(Runnable {
            hide()
        },3000)

        // If the extra is missing, the views keep their layout defaults and the heart and WhatsApp
        // handlers do nothing, because postObj stays null.
        if(intent !=null ){
            postObj = intent.getParcelableExtra(Constants.INTENT_PARAMS.INTENT_PARAM_POST_OBJ)
            if(postObj!= null){
                setValues(postObj as PostItem)
            }else{
                Toast.makeText(this,"Somthing went wrong",Toast.LENGTH_LONG).show()
            }
        }

        ivCommPostHeartFull.setOnClickListener {
            if(postObj!=null){
                toogleLike()
            }
        }
        ivCommPostWhatsAppFull.setOnClickListener {
            if(postObj!=null){
                shareWhatsApp()

            }
        }

        ibFullScreenBack.setOnClickListener {
            appController.addHatkeEvent(HatkeAnalyticsConstants.EVENT_NAMES.POST_MENU_SOFTBACK)
            finish()
        }
    }

    private fun handleAppLinkData(appLinkData:Uri?){
        if(appLinkData!=null){
            Toast.makeText(this,appLinkData.lastPathSegment!!.toString(),Toast.LENGTH_LONG).show()
        }else{
            Toast.makeText(this,"appLinkData is null",Toast.LENGTH_LONG).show()
        }


    }

    override fun onBackPressed() {
        super.onBackPressed()
        // The hardware back button logs a different event from the on-screen back button in
        // ibFullScreenBack.
        appController.addHatkeEvent(HatkeAnalyticsConstants.EVENT_NAMES.POST_MENU_HARDBACK)
        finish()
    }

    // Sends the opposite of the current state: like == 0 gives action 1, and any other value gives
    // -1. The count and icon change only when the reply has status 1, so a failed request leaves
    // the screen as it was. Example: likes[0] = 5 and like = 0 give action 1, and on success the
    // count becomes 6 with the selected heart.
    private fun toogleLike(){
        var actionToPerform = -1
        if(postObj!!.userLiked.like==0){
            actionToPerform = 1
        }
        val dataProvider  = CommunityDataProviders()
        // The fourth argument is 1 here for a like, while shareWhatsApp passes 2 for a share.
        dataProvider.performAction(sharedPref.userId,postObj!!.postId,actionToPerform,1, object :ResponseCallback<GenericResponse>{
            override fun onSuccess(result: GenericResponse) {
                if(result.status ==1){
                    if(actionToPerform == -1){
                        postObj!!.likes!![0] = postObj!!.likes!![0] - 1
                        postObj!!.userLiked.like = 0
                        ivCommPostHeartFull.setImageResource(R.drawable.ic_like_grey)
                        tvCommPostWhatsHeartCountFull.text = postObj!!.likes!![0].toString()
                    }else{
                        postObj!!.likes!![0] = postObj!!.likes!![0] + 1
                        postObj!!.userLiked.like = 1
                        ivCommPostHeartFull.setImageResource(R.drawable.ic_like_selected)
                        tvCommPostWhatsHeartCountFull.text = postObj!!.likes!![0].toString()
                    }
                }
            }

            override fun onError(throwable: Throwable) {
                Log.e(TAG,""+throwable.message)
            }

        })


    }

    private fun shareWhatsApp(){

        // Appending the post id to the event name logs each share against its post.
        appController.addHatkeEvent(HatkeAnalyticsConstants.EVENT_NAMES.POST_MENU_WHATSAPPSHARE+""+postObj!!.postId)
        Log.d(TAG,"shareWhatsApp ${postObj!!.img}")
        progressBar.visibility = View.VISIBLE
        // With no image URL, no share is started and only a toast appears. The local count and the
        // server call below still run.
        if(!TextUtils.isEmpty(postObj!!.img)){
            // submit() loads off the view hierarchy, so the listener, not a target, is the only
            // place the bitmap is received and the share started. Its callbacks run on Glide's own
            // thread, so views are touched on the UI thread.
            Glide.with(this).asBitmap().load(postObj!!.img).fitCenter().addListener(object :RequestListener<Bitmap>{
                override fun onResourceReady(resource: Bitmap?, model: Any?, target: Target<Bitmap>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                    Log.d(TAG,"onBitmapLoaded")
                    runOnUiThread { progressBar.visibility = View.GONE }
                    RequiredFunctions.sharePostOnWhatsApp(this@CommunityFullScreenActivity,getLocalBitmapUri(resource!!)!!,postObj!!.post,postObj!!.postId,sharedPref.userId)
                    // Returning false tells Glide that the listener has not consumed the event, so
                    // Glide carries on with its normal handling.
                    return false
                }

                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>?, isFirstResource: Boolean): Boolean {
                    runOnUiThread { progressBar.visibility = View.GONE }
                    return false
                }

            }).submit()
        }else{
            Toast.makeText(this,"Image not found",Toast.LENGTH_SHORT).show()
            progressBar.visibility = View.GONE
        }



        // These changes run right after the image request is submitted, without waiting for the
        // image or the server, so the icon and count update at once. Example: likes[1] = 3 becomes
        // 4.
        postObj!!.userLiked.whatsApp = 1
        postObj!!.likes!![1] = postObj!!.likes!![1] + 1
        ivCommPostWhatsAppFull.setImageResource(R.drawable.ic_whatsapp_selected)
        tvCommPostWhatsAppCountFull.text = postObj!!.likes!![1].toString()

        val dataProvider  = CommunityDataProviders()
        // Action 1 with type 2 records the share. The reply body is not used.
        dataProvider.performAction(sharedPref.userId,postObj!!.postId,1,2,object:ResponseCallback<GenericResponse>{
            override fun onError(throwable: Throwable) {
                Log.e(TAG,""+throwable.message)
            }

            override fun onSuccess(result: GenericResponse) {

            }

        })


    }

    // Writes the bitmap as a PNG to the app's external Pictures directory. The timestamped name
    // gives each share a new file. FileProvider then turns the file into a content URI with the
    // authority packageName + ".provider", which another app can read. The quality value 100 has
    // no effect for lossless PNG. If writing throws IOException, the method returns null.
    fun getLocalBitmapUri(bmp:Bitmap):Uri?  {
        var bmpUri:Uri? =null
        try {
            val file = File(this.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "share_image_" + System.currentTimeMillis() + ".png")
            val out =  FileOutputStream(file)
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out)
            out.close()
           bmpUri = FileProvider.getUriForFile(this, this.packageName +".provider", file);
        }catch (e:IOException){
            e.printStackTrace()
        }
        return  bmpUri

    }

    // Expects likes to be non-null with at least two entries: hearts at index 0 and WhatsApp
    // shares at index 1.
    private fun setValues(post: PostItem){
        tvCommPostUserNameFull.text = post.userName
        tvCommPostTimeFull.text = RequiredFunctions.timeInMilliSecondToString(post.time)
        tvCommPostWhatsHeartCountFull.text =post.likes!![0].toString()
        tvCommPostWhatsAppCountFull.text = post.likes!![1].toString()
        tvPostCaption.text = post.post
        // Names longer than two characters are cut to their first two for the initials badge, so
        // "Alex" shows "Al". Shorter names are shown whole.
        if(post.userName.length>2){
            tvNameAbrFull.text = post.userName.substring(0, 2)
        }else{
            tvNameAbrFull.text = post.userName
        }
        if(post.img!=null && !TextUtils.isEmpty(post.img)){
            // override with a single size asks Glide for an image that size in both width and
            // height, here the screen width in pixels.
            Glide.with(this).load(post.img).placeholder(R.drawable.ic_post_placeholder).apply(RequestOptions().override(getScreenWidth())).into(fullscreen_content)
        }else{

            Glide.with(this).load(R.drawable.ic_post_placeholder).fitCenter().into(fullscreen_content)
        }

        // Only the selected icons are set here. Otherwise the icons from the layout stay.
        if(post.userLiked.like == 1){
            ivCommPostHeartFull.setImageResource(R.drawable.ic_like_selected)
        }

        if(post.userLiked.whatsApp ==1){
            ivCommPostWhatsAppFull.setImageResource(R.drawable.ic_whatsapp_selected)
        }
    }

    private fun getScreenWidth():Int{
        val windowManager = this.windowManager
        val display = windowManager.defaultDisplay
        val point = Point()
        // getSize fills the point with the display size in pixels, and x is the width.
        display.getSize(point)
        return point.x
        }

    private fun fullScreenStuff(){

        // These flags give sticky immersive mode: the status and navigation bars are hidden, and a
        // swipe shows them only for a moment. LAYOUT_STABLE and LAYOUT_HIDE_NAVIGATION lay the
        // content out as if the bars were absent, so it does not shift when they appear.
        fullscreen_content.systemUiVisibility =  View.SYSTEM_UI_FLAG_LOW_PROFILE or
                 View.SYSTEM_UI_FLAG_FULLSCREEN or
                  View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                 View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                 View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
    }

    // Flips groupPostDetail between shown and hidden, using mVisible as the current state.
    private fun toggle() {
        if (mVisible) {
            hide()
        } else {
            show()
        }
    }

    private fun hide() {
        mVisible = false
        groupPostDetail.visibility = View.GONE
    }

    private fun show() {
        mVisible = true
        groupPostDetail.visibility = View.VISIBLE

    }
    override fun onDestroy() {
        super.onDestroy()
        // Analytics events queued on appController during the session are sent once the activity
        // is destroyed.
        appController.sendHatkeEventsToServer()
    }
}
