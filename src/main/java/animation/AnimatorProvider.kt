package animation

import android.animation.Animator
import android.view.View

/** Gives the animators that bring a view in. */
interface AnimatorProvider {
    fun createAnimators(view: View): Array<Animator>
}
