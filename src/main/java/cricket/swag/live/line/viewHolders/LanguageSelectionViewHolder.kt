/*
 * Shows one Language row and forwards row taps. Data arrives in two calls: initDataForRecyclerView
 * stores the list, and currentItemPosition then reads the name, symbol and isSelected flag at that
 * index. The flag chooses between two colour schemes. Both the list and the listener are lateinit,
 * so each setter must run before the holder reads that field. The row's click handler passes
 * itemView and adapterPosition with no data.
 */
package cricket.swag.live.line.viewHolders

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import cricket.swag.live.line.R
import cricket.swag.live.line.listener.RecyclerViewClickListener
import cricket.swag.live.line.models.Language

class LanguageSelectionViewHolder(itemView:View,val context:Context) : BaseViewHolder(itemView,context) {

    val tvLangName                  = itemView.findViewById<TextView>(R.id.tvItemLangName)
    val tvLangSymbol                = itemView.findViewById<TextView>(R.id.tvItemLangSymbol)
    val ivLangSelectedCheck         = itemView.findViewById<ImageView>(R.id.ivItemLangCheck)
    val clLang                      = itemView.findViewById<ConstraintLayout>(R.id.clItemLang)
    /**
     * Reading this before initDataForRecyclerView throws UninitializedPropertyAccessException.
     */
    lateinit var languageList       : ArrayList<Language>
    /**
     * Set only through itemClickListenerCallBack, which throws NullPointerException on a null
     * listener.
     */
    lateinit var clickListener      : RecyclerViewClickListener

    override fun initView() {
        super.initView()
        itemView.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // No language object is sent, so the receiver must look the entry up by position.
                clickListener.onItemClicked(itemView,adapterPosition,null)
            }

        })
    }

    override fun initDataForRecyclerView(items: List<Any>) {
        super.initDataForRecyclerView(items)
        languageList = items as ArrayList<Language>
    }

    override fun itemClickListenerCallBack(clickListener: RecyclerViewClickListener?) {
        super.itemClickListenerCallBack(clickListener)
        this.clickListener = clickListener!!
    }

    override fun currentItemPosition(position: Int) {
        super.currentItemPosition(position)

        val lang = languageList[position].langName
        tvLangName.text = lang
        tvLangSymbol.text = languageList[position].langSymbol

        // Each branch sets the background, check icon and both text colours, so a recycled row
        // never keeps the previous row's selected look.
        if(languageList[position].isSelected){
            clLang.setBackgroundColor(context.resources.getColor(R.color.blue_violet))
            ivLangSelectedCheck.visibility = View.VISIBLE
            tvLangName.setTextColor(context.resources.getColor(R.color.white))
            tvLangSymbol.setTextColor(context.resources.getColor(R.color.white))
        }
        else{
            clLang.setBackgroundColor(context.resources.getColor(R.color.snow))
            ivLangSelectedCheck.visibility = View.GONE
            tvLangName.setTextColor(context.resources.getColor(R.color.dim_grey))
            tvLangSymbol.setTextColor(context.resources.getColor(R.color.dim_grey))
        }
    }

}
