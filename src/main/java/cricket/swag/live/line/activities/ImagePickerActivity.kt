/*
 * Lets the user browse device images grouped by album. Every onStart runs LoadAllLocalImgAsync,
 * which queries MediaStore's external and internal image stores on a background thread. It builds
 * a map from album display name to that album's images. On the main thread the map then becomes
 * allImagesMap, and ImagePickerDirectoryList is added if it is not already there. allImagesMap is
 * cleared at the start of each scan, so it is empty until the scan finishes.
 */
package cricket.swag.live.line.activities

import android.content.Context
import android.database.MergeCursor
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.provider.MediaStore
import android.util.Log
import android.view.MenuItem

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import cricket.swag.live.line.R
import cricket.swag.live.line.fragments.ImagePickerDirectoryList
import cricket.swag.live.line.models.ImageData
import cricket.swag.live.line.utility.Constants

class ImagePickerActivity : AppCompatActivity() {

    /**
     * Created in onCreate on the main thread; onPostExecute uses it to post the map swap.
     */
    lateinit var mHandler: Handler
    /**
     * Key is the album display name; the value lists that album's images, external-store rows
     * first.
     */
    var allImagesMap = HashMap<String, ArrayList<ImageData>>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_picker)
        mHandler = Handler()
    }

    companion object {
        val TAG = ImagePickerActivity::class.java.simpleName
    }

    /**
     * Same pattern as the community screen: each fragment is added on top and gets its own
     * back-stack entry under its tag.
     */
    fun loadFragment(fragment: Fragment, tag: String) {
        val mFragmentManager = supportFragmentManager
        val mFragmentTransaction = mFragmentManager.beginTransaction()
        mFragmentTransaction.add(R.id.content_frame, fragment, tag)
            .addToBackStack(tag)
            .commitAllowingStateLoss()
    }

    override fun onBackPressed() {
        // With only the directory list on the stack, back finishes the activity instead of popping
        // it to a blank frame; deeper entries are popped by super.
        if (supportFragmentManager.backStackEntryCount == 1) {
            finish()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * An inner class, so it can reach allImagesMap, mHandler, applicationContext and the fragment
     * manager directly.
     */
    inner class LoadAllLocalImgAsync(var context: Context) : AsyncTask<Void,
            Void,
            HashMap<String, ArrayList<ImageData>>>() {

        override fun onPreExecute() {
            super.onPreExecute()
            // Runs on the main thread before the scan starts.
            allImagesMap.clear()
        }

        override fun doInBackground(vararg params: Void?): HashMap<String, ArrayList<ImageData>> {
            // Built locally on the background thread and published only in onPostExecute, so the
            // background work never touches allImagesMap.
            val allImgMap = HashMap<String, ArrayList<ImageData>>()
            val externalImgUri: Uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            val internalImgUri: Uri = MediaStore.Images.Media.INTERNAL_CONTENT_URI
            val projection = arrayOf(
                MediaStore.Images.Media.DATA,
                MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.DATE_MODIFIED
            )
            // One row per image; the albums are told apart by name below
            val externalImgCursor = context.contentResolver.query(
                externalImgUri
                , projection
                , "${MediaStore.Images.Media.DATA} IS NOT NULL"
                , null
                , null
            )

            val internalImgCursor = context.contentResolver.query(
                internalImgUri
                , projection
                , "${MediaStore.Images.Media.DATA} IS NOT NULL"
                , null
                , null
            )

            // External and internal stores are scanned together; each album name is looked up
            // once, at its first image. Images outside any album have no name and are skipped.
            val cursor = MergeCursor(arrayOf(externalImgCursor, internalImgCursor))

            Log.d(TAG, "MergeCursor size: ${cursor.count}")

            // Each distinct album triggers one more pair of queries. For example, 400 images in 3
            // albums means reading 400 rows here plus 3 extra query pairs.
            while (cursor.moveToNext()) {
                val lastDir = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME))
                if (lastDir != null && !allImgMap.containsKey(lastDir))
                    allImgMap.put(lastDir, getAllPhotosForGivenDirecotry(applicationContext, lastDir))
            }
            cursor.close()

            return allImgMap
        }

        /**
         * Matches on display name only, so two folders with the same name in different places end
         * up in one list. sortOrder is null, so rows follow the provider's default order.
         */
        fun getAllPhotosForGivenDirecotry(
            c: Context,
            album_name: String
        ): ArrayList<ImageData> {
            val imgList = ArrayList<ImageData>()

            val externalImgUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            val internalImgUri = MediaStore.Images.Media.INTERNAL_CONTENT_URI
            val projection = arrayOf(
                MediaStore.MediaColumns.DATA,
                MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.DATE_MODIFIED
            )

            val externalImgCursor = c.contentResolver.query(
                externalImgUri,
                projection,
                "${MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME} = ?",
                arrayOf(album_name),
                null
            )
            val internalImgCursor = c.contentResolver.query(
                internalImgUri,
                projection,
                "${MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME} = ?",
                arrayOf(album_name),
                null
            )

            val cursor = MergeCursor(arrayOf(externalImgCursor, internalImgCursor))

            while (cursor.moveToNext()) {
                val path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA))
                val album = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME))
                // Each entry keeps the album name from the row together with the file path.
                imgList.add(ImageData(album, path))
            }
            cursor.close()

            return imgList
        }

        /**
         * onPostExecute already runs on the main thread; posting just delays the swap and fragment
         * load until the queue reaches that message.
         */
        override fun onPostExecute(result: HashMap<String, ArrayList<ImageData>>) {
            mHandler.post(Runnable {
                allImagesMap = result
                // The list is added once; a later scan only refreshes the map
                if (supportFragmentManager.findFragmentByTag(Constants.TAG.TAG_IMAGE_PICKER_DIRECTORY_LIST) == null)
                    loadFragment(
                        ImagePickerDirectoryList(),
                        Constants.TAG.TAG_IMAGE_PICKER_DIRECTORY_LIST
                    )
            })
        }
    }

    override fun onStart() {
        super.onStart()
        // Started from onStart, so the scan reruns each time the activity returns to the
        // foreground.
        LoadAllLocalImgAsync(this).execute()
    }

    /**
     * Home goes through onBackPressed so the toolbar arrow and system back behave the same;
     * returning true marks the item as handled.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
}
