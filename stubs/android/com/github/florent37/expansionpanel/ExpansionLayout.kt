// Stand-in for the ExpansionPanel library (com.github.florent37.expansionpanel), written because the
// library can't be had here. It holds only what the app uses.
package com.github.florent37.expansionpanel

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

/**
 * Shows its children when expanded and hides them when collapsed; it starts collapsed. Listeners
 * hear every change.
 */
class ExpansionLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    fun interface Listener {
        fun onExpansionChanged(expansionLayout: ExpansionLayout, expanded: Boolean)
    }

    private val listeners = ArrayList<Listener>()

    var isExpanded = false
        private set

    override fun onFinishInflate() {
        super.onFinishInflate()
        showChildren()
    }

    fun addListener(listener: Listener) {
        listeners.add(listener)
    }

    fun expand() {
        setExpanded(true)
    }

    fun collapse() {
        setExpanded(false)
    }

    fun toggle() {
        setExpanded(!isExpanded)
    }

    private fun setExpanded(expanded: Boolean) {
        if (expanded == isExpanded) return
        isExpanded = expanded
        showChildren()
        for (listener in ArrayList(listeners)) {
            listener.onExpansionChanged(this, expanded)
        }
    }

    private fun showChildren() {
        for (i in 0 until childCount) {
            getChildAt(i).visibility = if (isExpanded) View.VISIBLE else View.GONE
        }
    }
}
