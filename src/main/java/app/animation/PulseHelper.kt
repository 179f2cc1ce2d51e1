/*
 * Makes an ImageView pulse by scaling it between 0.8 and 1.2 of its size, back and forth without
 * end, and stops it again. The running animator is stored in the view's animTag tag. stopPulse
 * uses that tag to find and cancel it, and startPulse calls stopPulse first so one view never runs
 * two animators.
 */
package app.animation

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.widget.ImageView
import com.nanjg.nfgy.R

object PulseHelper {


    fun startPulse(imageView: ImageView) {
        stopPulse(imageView)
        val scaleXHolder = PropertyValuesHolder.ofFloat("scaleX", 0.8f, 1.2f)
        val scaleYHolder = PropertyValuesHolder.ofFloat("scaleY", 0.8f, 1.2f)
        val animator = ObjectAnimator.ofPropertyValuesHolder(imageView, scaleXHolder, scaleYHolder)
        animator.duration = 1000
        animator.repeatCount = ObjectAnimator.INFINITE
        // With INFINITE repeats in REVERSE mode, one run goes 0.8→1.2 in a second and the next
        // goes 1.2→0.8, so a full pulse lasts two seconds.
        animator.repeatMode = ObjectAnimator.REVERSE
        // Reset the global animator duration scale so the pulse runs even when animations are scaled
        try {
            // Any failure to find or call the method is swallowed, so the pulse still starts.
            val method = ValueAnimator::class.java.getMethod(
                "setDurationScale",
                Float::class.java
            )
            method.invoke(null, 1.0f);
        }catch (e:Throwable){ }
        animator.start()
        imageView.setTag(R.id.animTag, animator)
    }

    fun stopPulse(imageView: ImageView) {
        val tag = imageView.getTag(R.id.animTag)
        // A view that was never pulsed has no tag and is left as it is.
        if (tag != null && tag is ObjectAnimator) {
            tag.cancel()
            // Scale goes back to 1 because cancel leaves the view at its mid-pulse size.
            imageView.scaleX = 1f
            imageView.scaleY = 1f
        }
    }

}
