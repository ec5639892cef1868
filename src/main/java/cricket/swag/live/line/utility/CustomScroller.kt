package cricket.swag.live.line.utility

import android.content.Context
import android.widget.Scroller

/**
 * A Scroller whose every scroll takes scrollDuration milliseconds, whatever duration the caller
 * asks for.
 */
class CustomScroller(context: Context, private val scrollDuration: Int) : Scroller(context) {

    override fun startScroll(startX: Int, startY: Int, dx: Int, dy: Int, duration: Int) {
        // The duration passed in is ignored. Every scroll lasts scrollDuration.
        super.startScroll(startX, startY, dx, dy, scrollDuration)
    }

    /**
     * Without this override the four-argument form would use Scroller's default duration.
     */
    override fun startScroll(startX: Int, startY: Int, dx: Int, dy: Int) {
        super.startScroll(startX, startY, dx, dy, scrollDuration)
    }
}
