package app.gift

import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.LinearLayout
import app.item.BaseItemFactory

/**
 * Ends a broadcast banner: when its slide is over, the banner's root (the parent of view, which is
 * what the factory added) leaves rootView and the factory shows its next banner.
 */
class GiftAnimationListener(
    private val anim: TranslateAnimation,
    private val view: LinearLayout,
    private val rootView: ViewGroup,
    private val factory: BaseItemFactory<*>
) : Animation.AnimationListener {

    override fun onAnimationStart(animation: Animation) {
    }

    override fun onAnimationEnd(animation: Animation) {
        val added = view.parent as? View ?: view
        // Removed after the current frame: a view may not leave its parent while it is drawn.
        rootView.post {
            rootView.removeView(added)
            factory.onItemEnd()
        }
    }

    override fun onAnimationRepeat(animation: Animation) {
    }
}
