/*
 * Shows the images of one directory in a two-column grid and returns the tapped image's path as
 * the activity result. getInstance stores the directory key in the arguments. onViewCreated uses
 * that key to look up the list in the host ImagePickerActivity's allImagesMap. A tap puts the path
 * into a result intent with RESULT_OK and finishes the activity, which ends the pick.
 */
package cricket.swag.live.line.fragments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cricket.swag.live.line.R
import cricket.swag.live.line.activities.ImagePickerActivity
import cricket.swag.live.line.adapters.GenericAdapter
import cricket.swag.live.line.listener.RecyclerViewClickListener
import cricket.swag.live.line.models.ImageData
import cricket.swag.live.line.utility.Constants
import cricket.swag.live.line.viewHolders.ImagePickerViewHolder

class ImagePickerImageList : Fragment(), RecyclerViewClickListener {

    companion object {
        fun getInstance(key:String): ImagePickerImageList {
            val imagePickerImageList = ImagePickerImageList()
            val bundle = Bundle()
            bundle.putString(Constants.INTENT_PARAMS.INTENT_PARAM_DIRECTORY_KEY,key)
            imagePickerImageList.arguments = bundle
            return imagePickerImageList
        }
    }

    /**
     * The payload is cast to String and returned as the image path; activity!! throws if the
     * fragment is already detached.
     */
    override fun onItemClicked(view: View, position: Int, any: Any?) {
        val intent = Intent().apply {
            putExtra(Constants.INTENT_PARAMS.INTENT_PARAM_IMAGE_PATH, any as String)
        }
        // The result must be set before finish so the caller receives it.
        activity!!.setResult(Activity.RESULT_OK, intent)
        activity!!.finish()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_image_picker_image_list,container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without arguments, no adapter is attached and the grid stays empty.
        if (arguments != null) {
            val allImagesMap = (activity as ImagePickerActivity).allImagesMap
            // Throws if the key is missing from the arguments or absent from the map.
            prepareRecyclerView(allImagesMap[arguments?.getString(Constants.INTENT_PARAMS.INTENT_PARAM_DIRECTORY_KEY)!!]!!)
        }
    }

    private fun prepareRecyclerView(imageList: ArrayList<ImageData>) {
        // This fragment is the click listener, so taps reach onItemClicked.
        val imageAdapter = GenericAdapter(imageList,context!!,R.layout.item_image_picker,ImagePickerViewHolder::class.java.canonicalName!!,this)
        requireView().findViewById<RecyclerView>(R.id.rvImageList).apply {
            setHasFixedSize(true)
            layoutManager = GridLayoutManager(context,2)
            adapter = imageAdapter
        }
    }
}
