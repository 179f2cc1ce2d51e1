/*
 * Queues animation items and plays them one per 1600 ms tick, flying one copy of each item's image
 * from its start point onto every target seat avatar of the live room. enqueue adds an item and,
 * with no ticker running, shows it at once and starts an Rx interval whose onTick shows the queue
 * head or, on an empty queue, removes the overlay and disposes the ticker. showItem attaches a
 * full-screen FrameLayout to the LiveNewActivity content view on first need. animateItem then asks
 * getSeatLocations for targets and starts one AnimatorSet per seat on reused ImageViews. All state
 * lives on the single instance from getInstance.
 */
package app.voice.linkanim

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import me.ActivityHolder
import app.image.ImageLoader
import app.util.DensityUtil
import com.privador.library.util.rx.RxTransformers
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.live.manager.LiveVoiceLinkerManager
import com.live.voice_room.bussness.live.manager.LiveVoiceMarryManager
import com.live.voice_room.bussness.live.view.activity.LiveNewActivity
import io.reactivex.Observable
import java.util.concurrent.TimeUnit

/**
 * 这个类主要是麦上动画
 */
class LinkerAnimController {

    /**
     * Size, image source and start point of the flying image; location[0] becomes the start margin
     * and location[1] the top margin in animateItem. equals and hashCode compare location by
     * contents, so two instances holding equal coordinates in different arrays are equal.
     */
    class ItemView(
        var width: Int,
        var height: Int,
        var imgSrc: String,
        var location: IntArray
    ) {

        override fun toString(): String {
            return "ItemView(vW=$width, vH=$height, imgSrc=$imgSrc, location=${location.contentToString()})"
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is ItemView) return false

            if (width != other.width) return false
            if (height != other.height) return false
            if (imgSrc != other.imgSrc) return false
            if (!location.contentEquals(other.location)) return false

            return true
        }

        override fun hashCode(): Int {
            var result = width
            result = 31 * result + height
            result = 31 * result + imgSrc.hashCode()
            result = 31 * result + location.contentHashCode()
            return result
        }
    }

    /**
     * One queued animation: the image to fly, the sending user, the final scale factor
     * scanCoefficient, and the user ids whose seats may be targets. The sender's own seat is never
     * a target, and seat slot 0 is skipped when the sender is the anchor.
     */
    class ItemObject(
        var itemView: ItemView,
        var giveUserId: Long,
        var scanCoefficient: Float,
        var currLinkerUserIds: MutableList<Long>
    ) {
        override fun toString(): String {
            return "ItemObject(itemView=$itemView, giveUserId=$giveUserId, scanCoefficient=$scanCoefficient, currLinkerUserIds=$currLinkerUserIds)"
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is ItemObject) return false

            if (itemView != other.itemView) return false
            if (giveUserId != other.giveUserId) return false
            // compareTo follows Float.compareTo, under which NaN equals NaN and 0.0f differs from
            // -0.0f, so equals stays consistent with the boxed Float hashCode used below.
            if (scanCoefficient.compareTo(other.scanCoefficient) != 0) return false
            if (currLinkerUserIds != other.currLinkerUserIds) return false

            return true
        }

        override fun hashCode(): Int {
            var result = itemView.hashCode()
            result = 31 * result + giveUserId.hashCode()
            result = 31 * result + scanCoefficient.hashCode()
            result = 31 * result + currLinkerUserIds.hashCode()
            return result
        }
    }

    /**
     * Items waiting for a tick; showItem is only ever given pendingItems[0], and its callers
     * remove that head after it returns.
     */
    private lateinit var pendingItems: MutableList<ItemObject>

    /**
     * The running interval; null means no ticker, which is how enqueue decides to show an item at
     * once and start a new interval.
     */
    private var subscription: io.reactivex.disposables.Disposable? = null

    companion object {

        fun getInstance(): LinkerAnimController = SingletonHolder.instance

        /**
         * Shows and removes the head, so items queued while the ticker runs appear 1600 ms apart.
         * The first tick that finds the queue empty clears and detaches the overlay so the next
         * showItem builds a new one, then disposes the ticker so the next enqueue starts over.
         */
        fun LinkerAnimController.onTick(it: Long) {
            if (pendingItems.size > 0) {
                showItem(pendingItems[0])
                pendingItems.removeAt(0)
            } else {
                overlayLayout?.apply {
                    this.removeAllViews()
                    (this@apply.parent as? ViewGroup)?.removeView(this@apply)
                    overlayLayout = null
                }
                subscription?.dispose()
                subscription = null
            }
        }
    }

    private object SingletonHolder {
        val instance = LinkerAnimController()
    }

    init {
        pendingItems = mutableListOf()
    }

    /**
     * An item is shown at once only when no ticker runs and it is the sole entry. Example: A
     * arrives while idle and is shown at 0 ms; B and C arrive before 1600 ms, so B shows at 1600,
     * C at 3200, and the tick at 4800 tears down.
     */
    fun enqueue(item: ItemObject) {
        pendingItems.add(item)
        if (subscription == null && pendingItems.size <= 1) {
            showItem(pendingItems[0])
            pendingItems.removeAt(0)
        }
        if (subscription == null) {
            subscription = Observable.interval(1600, TimeUnit.MILLISECONDS)
                .compose(RxTransformers.singleTransformer())
                .subscribe { onTick(it) }
        }
    }

    /**
     * Seat slot 0 is a target unless the anchor is the sender. Every seated linker in
     * currLinkerUserIds except the sender is added too, in linkerList order. An empty list animates
     * nothing.
     */
    private fun getSeatLocations(item: ItemObject): MutableList<IntArray> {
        // Example: anchor id 7, sender 9, linkerList holding user 9 at seat 2 and user 12 at seat
        // 3, currLinkerUserIds [9, 12] gives [slot 0, slot 3].
        val seatLocations = ArrayList<IntArray>()

        val userImgLocals = LiveVoiceLinkerManager.getInstance().userImgLocalList
        if (item.giveUserId != LiveRoomManager.getInstance().anchorId) {
            seatLocations.add(userImgLocals[0])
        }

        LiveVoiceLinkerManager.getInstance().linkerList.forEach {
            if (it.userId != item.giveUserId && item.currLinkerUserIds.contains(it.userId)) {
                seatLocations.add(userImgLocals[it.seatNum])
            }
        }

        return seatLocations
    }

    private fun getOrCreateItemView(
        item: ItemObject,
        params: FrameLayout.LayoutParams, index: Int
    ): View {
        // The child at this index is the view the same seat position used last time, since the
        // overlay survives between ticks while the ticker runs; reusing it keeps views from piling
        // up.
        val childView = overlayLayout!!.getChildAt(index)
        return if (childView != null) {
            childView as ImageView
            childView.layoutParams = params
            // Reload only when the reused view shows another image
            if (childView.tag == null || childView.tag.toString() != item.itemView.imgSrc) {
                childView.tag = item.itemView.imgSrc
                ImageLoader.loadAuto(
                    overlayLayout!!.context,
                    childView,
                    item.itemView.imgSrc
                )
            }
            // The previous run ended with alpha animated to 0, so the view is made visible again
            // before the new animation.
            childView.alpha = 1f
            childView
        } else {
            val itemView = ImageView(overlayLayout!!.context)
            // The tag records the loaded source so the reuse branch can skip reloading the same
            // image.
            itemView.tag = item.itemView.imgSrc
            ImageLoader.loadAuto(
                overlayLayout!!.context,
                itemView,
                item.itemView.imgSrc
            )
            overlayLayout!!.addView(itemView, params)
            itemView
        }
    }

    private fun getLiveActivity() =
        ActivityHolder.getInstance().getActivity(LiveNewActivity::class.java)

    /**
     * Returns null when ActivityHolder has no LiveNewActivity; otherwise the android.R.id.content
     * container of its window.
     */
    private fun getContentView(): ViewGroup? {
        val activity = getLiveActivity() ?: return null
        return activity.window.decorView.findViewById<View>(android.R.id.content) as ViewGroup
    }

    /**
     * Full-screen container for the flying images; showItem creates it, and onTick on an empty
     * queue or clearAll removes it.
     */
    private var overlayLayout: FrameLayout? = null

    /**
     * Empties the queue and stops the ticker so no later tick shows a stale item.
     */
    fun clearAll() {
        pendingItems.clear()
        subscription?.dispose()
        subscription = null
        // The overlay goes too, so the next live screen gets its own.
        overlayLayout?.apply { removeAllViews(); (parent as? ViewGroup)?.removeView(this) }
        overlayLayout = null
    }

    private fun showItem(item: ItemObject) {
        // The overlay is built once and kept until teardown. LTR layout direction makes
        // marginStart always the left margin, matching the x coordinate in location[0].
        if (overlayLayout == null) {
            // The caller drops the item from the queue itself
            if (getLiveActivity() == null) {
                return
            }
            overlayLayout = FrameLayout(getLiveActivity()!!).apply {
                layoutDirection = View.LAYOUT_DIRECTION_LTR
            }
            getContentView()?.addView(
                overlayLayout, FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
                )
            ) ?: return
        }
        // In a voice-marry room whose currState is 4 nothing is animated and every item behind the
        // head is discarded; the caller removes the head, so the queue ends empty and the next
        // tick tears down.
        if (LiveRoomManager.getInstance().isVoiceMarryRoom && LiveVoiceMarryManager.getInstance().currState == 4) {
            pendingItems.subList(1, pendingItems.size).clear() // the caller drops the head
            return
        }
        animateItem(item)
    }

    private fun animateItem(item: ItemObject) {
        // Every seat gets its own view flying from the same start params.
        val seatLocations = getSeatLocations(item)
        val params =
            FrameLayout.LayoutParams(item.itemView.width, item.itemView.height)

        params.topMargin = item.itemView.location[1]
        params.marginStart = item.itemView.location[0]

        val animatorList: MutableList<AnimatorSet> = ArrayList()

        // A seat's position in seatLocations is the overlay child index it uses, so seat positions
        // keep reusing the same views.
        seatLocations.forEach { seatLocation ->
            animatorList.add(
                createAnimator(
                    getOrCreateItemView(
                        item,
                        params,
                        seatLocations.indexOf(seatLocation)
                    ),
                    item,
                    seatLocation,
                    seatLocations.indexOf(seatLocation) == 0
                )
            )
        }
        animatorList.forEach {
            it.start()
        }

        animatorList.clear()
    }

    private fun createAnimator(
        v: View,
        item: ItemObject,
        seat: IntArray,
        isFirst: Boolean
    ): AnimatorSet {
        val viewWidth = item.itemView.width
        val viewHeight = item.itemView.height
        // Offset that centres the item on the 61dp seat avatar
        val diffVWidth = (DensityUtil.dp2px(61f) - viewWidth) / 2
        val diffVHeight = (DensityUtil.dp2px(61f) - viewHeight) / 2

        // Example: if 61dp is 183 px and the item is 100 px wide, diffVWidth is about 41. With
        // seat x 500 and start x 200 the view moves 341 px right, so its left edge lands at 541
        // and the 100 px image is centred on the 183 px avatar.
        val translationXHolder =
            PropertyValuesHolder.ofFloat(
                "translationX",
                0f,
                (seat[0] - item.itemView.location[0]).toFloat() + diffVWidth
            )

        val translationYHolder =
            PropertyValuesHolder.ofFloat(
                "translationY",
                0f,
                (seat[1] - item.itemView.location[1]).toFloat() + diffVHeight
            )
        // Keyframes spread evenly over 700 ms: with scanCoefficient 0.5 the image scales from 1 to
        // 1.0, then 0.75, and settles at 0.5.
        val scaleXHolder = PropertyValuesHolder.ofFloat(
            "scaleX",
            1f,
            item.scanCoefficient * 2f,
            item.scanCoefficient * 1.5f,
            item.scanCoefficient * 1f
        )
        val scaleYHolder = PropertyValuesHolder.ofFloat(
            "scaleY",
            1f,
            item.scanCoefficient * 2f,
            item.scanCoefficient * 1.5f,
            item.scanCoefficient * 1f
        )
        val downAnimator =
            ObjectAnimator.ofPropertyValuesHolder(
                v,
                translationXHolder,
                translationYHolder,
                scaleXHolder,
                scaleYHolder
            )
        downAnimator.duration = 700
        val alphaAnimator = ObjectAnimator.ofFloat(v, "alpha", 1f, 0f)
        alphaAnimator.duration = 700

        val animatorSet = AnimatorSet()

        // The set's interpolator is applied to both child animators.
        animatorSet.interpolator = AccelerateInterpolator()
        // The move and scale take 700 ms, then the fade takes 700 ms, 1400 ms in all, so an item's
        // flight ends before the next 1600 ms tick.
        animatorSet.play(downAnimator).before(alphaAnimator)

        animatorSet.addListener(AnimEndListener(v))
        return animatorSet
    }

}
