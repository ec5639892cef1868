/*
 * Bare holder; the adapter finds each cell's image view by id.
 */
package cricket.swag.live.line.quizFeature.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class CustomViewHolder(v: View): RecyclerView.ViewHolder(v){

}
