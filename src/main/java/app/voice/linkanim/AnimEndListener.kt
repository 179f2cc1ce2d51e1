package app.voice.linkanim

import android.animation.Animator
import android.view.View

/**
 * Ends one seat animation of LinkerAnimController. The view stays in the overlay for reuse by the
 * next item; it is only left hidden, also when the animation is cancelled half-way.
 */
class AnimEndListener(private val v: View) : Animator.AnimatorListener {

    override fun onAnimationStart(animation: Animator) {
    }

    override fun onAnimationEnd(animation: Animator) {
        v.alpha = 0f
    }

    override fun onAnimationCancel(animation: Animator) {
    }

    override fun onAnimationRepeat(animation: Animator) {
    }
}
