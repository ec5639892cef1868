/*
 * Hosts the community wall and lets the user pick an image and upload it. On first creation it
 * adds a CommunityPostFragment, and its button starts the pick flow: permission check, then a
 * Camera/Gallery dialog, then either camera capture or ImagePickerActivity. onActivityResult turns
 * the result into a bitmap and a file path, stores the path in imagePath, and passes both to
 * uploadImageToServer. That method chooses an image type from the file extension and calls
 * CommunityDataProviders.uploadImage. Toolbar and system back both log an analytics event through
 * AppController, then pop a fragment or finish; queued events are sent in onDestroy.
 */
package cricket.swag.live.line.activities

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.MenuItem
import android.widget.Button
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.google.gson.Gson

import cricket.swag.live.line.R
import cricket.swag.live.line.dataProviders.CommunityDataProviders
import cricket.swag.live.line.fragments.CommunityPostFragment
import cricket.swag.live.line.listener.ResponseCallback
import cricket.swag.live.line.models.GenericResponse
import cricket.swag.live.line.utility.AppController
import cricket.swag.live.line.utility.Constants
import cricket.swag.live.line.utility.HatkeAnalyticsConstants
import cricket.swag.live.line.utility.PreferenceStorage
import cricket.swag.live.line.utility.RequiredFunctions

import java.io.File

class CommunityActivity : AppCompatActivity() {

    val TAG = CommunityActivity::class.java.simpleName
    /**
     * Set in onCreate; every later use (back handling, menu, onDestroy) relies on onCreate having
     * run first.
     */
    lateinit var appController: AppController
    lateinit var sharedPref: PreferenceStorage
    /**
     * In the code here it is only reset to 0, when an image with an unsupported extension is
     * rejected.
     */
    var UPLOAD_STATUS = 0
    /**
     * Stays empty until the first successful result, then holds the latest picked or captured
     * path; each new result overwrites it.
     */
    var imagePath = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_community_wall)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        setTitle(R.string.community_activity)
        appController = AppController.getInstance()
        sharedPref = PreferenceStorage(this)

        // A recreated activity gets its fragment back from the saved state
        if (savedInstanceState == null)
            loadFragment(
                CommunityPostFragment.getInstance(),
                Constants.TAG.TAG_COMMUNITY_POST_FRAG
            )

        findViewById<Button>(R.id.communityButton).setOnClickListener {
            checkForExternalSoragePermission()
        }
    }

    /**
     * Uses add rather than replace, so earlier fragments stay underneath. Each fragment also
     * becomes a back-stack entry, and backPressStuff counts those entries. commitAllowingStateLoss
     * lets the commit go through after state is saved, but such a transaction is not restored with
     * the activity.
     */
    fun loadFragment(fragment: Fragment, tag: String) {
        val mFragmentManager = supportFragmentManager
        val mFragmentTransaction = mFragmentManager.beginTransaction()
        mFragmentTransaction.add(R.id.frameCommunity, fragment, tag)
            .addToBackStack(tag)
            .commitAllowingStateLoss()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A cancelled pick or a missing Intent skips the upload entirely.
        if (resultCode == Activity.RESULT_OK && data != null) {
            var bitmap: Bitmap? = null
            if (requestCode == Constants.REQUEST_CODES.CAMERA_REQUEST_CODE) {
                // ACTION_IMAGE_CAPTURE is started without an output file, so the image comes back
                // as a Bitmap in the "data" extra. RequiredFunctions.getRealPathFromBitmap then
                // yields the path used for the extension check.
                bitmap = data.extras!!["data"] as Bitmap
                imagePath = File(RequiredFunctions.getRealPathFromBitmap(bitmap, this)).toString()
            } else if (requestCode == Constants.REQUEST_CODES.GALLERY_REQUEST_CODE) {
                // ImagePickerActivity must return the chosen file's path as a String under
                // INTENT_PARAM_IMAGE_PATH. BitmapFactory.decodeFile returns null if the file
                // cannot be decoded.
                imagePath =
                    data.extras!![Constants.INTENT_PARAMS.INTENT_PARAM_IMAGE_PATH] as String
                bitmap = BitmapFactory.decodeFile(imagePath)
            }
            // bitmap!! throws when the request code matched neither branch or decoding gave null.
            // The catch turns that, and any exception thrown synchronously by the upload, into a
            // log line and a long toast.
            try {
                uploadImageToServer(bitmap!!, imagePath)
            } catch (e: Exception) {
                Log.e(TAG, "" + e.message)
                Toast.makeText(this, e.message.toString(), Toast.LENGTH_LONG)
                    .show()
            }

        }
    }

    /**
     * Takes the text after the last dot, lowercased: "IMG_01.JPG" gives "jpg", which maps to
     * TYPE_JPG. With no dot, lastIndexOf gives -1, so the whole path is compared and rejected
     * unless it is exactly one of the three names.
     */
    private fun uploadImageToServer(image: Bitmap, path: String) {
        Log.d(TAG, "File path: $path")

        val imageType: String
        if (path.substring(path.lastIndexOf(".") + 1).toLowerCase() == "jpg") {
            imageType = Constants.IMAGE_TYPE.TYPE_JPG
        } else if (path.substring(path.lastIndexOf(".") + 1).toLowerCase() == "jpeg") {
            imageType = Constants.IMAGE_TYPE.TYPE_JPEG
        } else if (path.substring(path.lastIndexOf(".") + 1).toLowerCase() == "png") {
            imageType = Constants.IMAGE_TYPE.TYPE_PNG
        } else {
            Toast.makeText(this, "Only jpg, jpeg and png images allowed", Toast.LENGTH_LONG)
                .show()
            UPLOAD_STATUS = 0
            return
        }

        // Sends the path and type along with the user id from PreferenceStorage and the fixed
        // caption, tags, name and number shown. Success is only logged as JSON; an error shows its
        // message as a toast.
        val communityDataProviders = CommunityDataProviders()
        communityDataProviders.uploadImage(
            path, imageType,
            "Test post", arrayOf("cricket", "ipl"), sharedPref.getUserId(),
            "Demo User", 1, object : ResponseCallback<GenericResponse> {
                override fun onSuccess(result: GenericResponse) {
                    Log.d(TAG, Gson().toJson(result).toString())
                }

                override fun onError(throwable: Throwable) {
                    Toast.makeText(this@CommunityActivity, throwable.message, Toast.LENGTH_LONG)
                        .show()
                }

            }
        )
    }

    /**
     * Opens the chooser only when all three permissions are already granted; otherwise asks for
     * all three at once under EXTERNAL_STORAGE_PERMISSION_CODE.
     */
    fun checkForExternalSoragePermission() {
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
            == PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.CAMERA
            ) == PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
            == PackageManager.PERMISSION_GRANTED
        ) {
            // Already have permission, do the thing
            openImageChooser()
        } else {
            // Runtime permission requests exist only from API 23
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(
                    arrayOf(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA
                    ),
                    Constants.REQUEST_CODES.EXTERNAL_STORAGE_PERMISSION_CODE
                )
            }
        }
    }

    fun openImageChooser() {
        val options = arrayOf<CharSequence>("Camera", "Gallery")
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Choose photo from")
        // The tapped option is matched by its label text, so renaming "Camera" or "Gallery" in the
        // array needs the same change in these comparisons.
        builder.setItems(options, { _, i ->
            if (options[i] == "Camera") {
                val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                startActivityForResult(cameraIntent, Constants.REQUEST_CODES.CAMERA_REQUEST_CODE)
            } else if (options[i] == "Gallery") {
                openGallery()
            }
        })
        builder.show()
    }

    fun openGallery() {
        // The picker's result returns here with GALLERY_REQUEST_CODE and is handled by the gallery
        // branch of onActivityResult.
        val galleryIntent = Intent(this, ImagePickerActivity::class.java)
        startActivityForResult(galleryIntent, Constants.REQUEST_CODES.GALLERY_REQUEST_CODE)
    }

    /**
     * After logging and navigating, the home item still falls through to super, and super's return
     * value is passed on.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // Hardback is clicked
                appController.addHatkeEvent(HatkeAnalyticsConstants.EVENT_NAMES.COMMUNITY_MENU_HARDBACK)
                backPressStuff()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * A count of 1 means only the post fragment is on the stack, so back finishes rather than
     * leaving an empty frame; with 2 or more entries the top one is popped.
     */
    private fun backPressStuff() {
        if (supportFragmentManager.backStackEntryCount > 1)
            supportFragmentManager.popBackStack()
        else
            finish()
    }

    /**
     * super.onBackPressed is never called, so backPressStuff alone decides between popping and
     * finishing.
     */
    override fun onBackPressed() {
        appController.addHatkeEvent(HatkeAnalyticsConstants.EVENT_NAMES.COMMUNITY_MENU_SOFTBACK)
        backPressStuff()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Flushes the queued analytics, including back-press events, whenever the activity is
        // destroyed.
        appController.sendHatkeEventsToServer()
    }
}
