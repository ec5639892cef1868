/*
 * Lists the image directories of the host ImagePickerActivity in a two-column grid. prepareDataSet
 * turns each entry of the activity's allImagesMap into one ImageData holding the key, the first
 * image's path and the image count. Then prepareRecyclerView binds that list. A tap opens
 * ImagePickerImageList for the chosen key through the activity's loadFragment. The casts mean the
 * fragment only works inside ImagePickerActivity.
 */
package cricket.swag.live.line.fragments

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

class ImagePickerDirectoryList :Fragment(),RecyclerViewClickListener{

    /**
     * Filled by prepareDataSet, which must run before prepareRecyclerView reads it.
     */
    lateinit var directoryList:ArrayList<ImageData>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_image_picker_directory_list,container,false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        prepareDataSet()
        prepareRecyclerView()
    }

    private fun prepareDataSet() {
        val allImagesMap = (activity as ImagePickerActivity).allImagesMap
        directoryList= ArrayList()

        // Rows follow the map's iteration order; value[0] throws if a directory maps to an empty
        // list.
        for ((key,value) in allImagesMap){
            directoryList.add(
                ImageData(
                    key,
                    value[0].imagePath,
                    value.size
                )
            )
        }


    }

    private fun prepareRecyclerView() {
        // Passing this fragment as the listener routes taps to onItemClicked.
        val directoryAdapter = GenericAdapter(directoryList,context!!,R.layout.item_image_picker,ImagePickerViewHolder::class.java.canonicalName!!,this)
        requireView().findViewById<RecyclerView>(R.id.rvDirectoryList).apply {
            setHasFixedSize(true)
            layoutManager = GridLayoutManager(context,2)
            adapter = directoryAdapter
        }
    }

    /**
     * The click payload is cast to String and used as the directory key for the image list.
     */
    override fun onItemClicked(view: View, position: Int, any: Any?) {
        (activity as ImagePickerActivity)
            .loadFragment(ImagePickerImageList.getInstance(any as String),Constants.TAG.TAG_IMAGE_PICKER_IMAGE_LIST)
    }
}
