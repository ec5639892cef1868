package cricket.swag.live.line.utility

import android.view.animation.Interpolator

/**
 * A damped oscillation around the end value: the smaller the amplitude, the faster the bounce
 * dies out; the frequency sets how many times it swings.
 */
class MyBounceInterpolator(private val amplitude: Double, private val frequency: Double) : Interpolator {

    override fun getInterpolation(time: Float): Float {
        // f(0) = 1 - 1·cos 0 = 0, and f tends to 1. With amplitude 0.2, frequency 20 and time 1: 1
        // - e^-5·cos 20 ≈ 1 - 0.0067·0.41 ≈ 0.997.
        return (-1 * Math.pow(Math.E, -time / amplitude) * Math.cos(frequency * time) + 1).toFloat()
    }
}
