// Stand-in for the ExpansionPanel library (com.github.florent37.expansionpanel), written because the
// library can't be had here. It holds only what the app uses.
package com.github.florent37.expansionpanel

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout

/**
 * A tap on the header toggles the ExpansionLayout that follows it in the same parent.
 */
class ExpansionHeader @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    init {
        setOnClickListener {
            val parent = parent as? ViewGroup ?: return@setOnClickListener
            for (i in parent.indexOfChild(this) + 1 until parent.childCount) {
                val view = parent.getChildAt(i)
                if (view is ExpansionLayout) {
                    view.toggle()
                    break
                }
            }
        }
    }
}
