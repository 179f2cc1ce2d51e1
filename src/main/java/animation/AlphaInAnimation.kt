/*
 * Supplies one fade-in animator that moves a view's alpha linearly from startAlpha, zero by
 * default, to fully opaque over 300 ms.
 */
package animation

import android.animation.Animator
import android.animation.ObjectAnimator
import android.view.View
import android.view.animation.LinearInterpolator

class AlphaInAnimation(
    private val startAlpha: Float = 0f
) : AnimatorProvider {
    override fun createAnimators(view: View): Array<Animator> {
        return arrayOf(ObjectAnimator.ofFloat(view, "alpha", startAlpha, 1f).apply {
            duration = 300
            interpolator = LinearInterpolator()
        })
    }
}
