/*
 * Plays the same seat-flight animation but keeps at most one waiting item: enqueue while the 1500
 * ms ticker runs replaces whatever was waiting, and with no ticker running it starts one and shows
 * the item at once. Each tick shows the waiting item or, if none, detaches the overlay and
 * disposes the ticker. The overlay is a full-screen FrameLayout added to the activity's decor
 * view. Every animation creates fresh ImageViews, which the end listener of any AnimatorSet clears
 * from the overlay. State lives on the single instance from getInstance.
 */
package app.voice.linkanim

import android.animation.Animator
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
import app.voice.linkanim.LinkerAnimController.ItemObject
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
class LinkerAnimOverlay {

    /**
     * Full-screen container for the flying images; showItem creates it, and onTick on an empty
     * queue or clearAll removes it.
     */
    private var overlayLayout: FrameLayout? = null

    /**
     * Holds at most one item, since enqueue either empties it before adding or adds to an empty
     * list and shows at once.
     */
    private lateinit var pendingItems: MutableList<ItemObject>

    /**
     * Null means no ticker; enqueue uses this to choose between replacing the waiting item and
     * showing at once.
     */
    private var subscription: io.reactivex.disposables.Disposable? = null

    companion object {

        fun getInstance(): LinkerAnimOverlay = SingletonHolder.instance
    }

    private object SingletonHolder {
        val instance = LinkerAnimOverlay()
    }

    init {
        pendingItems = mutableListOf()
    }

    /**
     * Example: A arrives while idle and is shown at 0 ms; B arrives at 300 ms and C at 900 ms, so
     * C replaces B and shows at 1500. The tick at 3000 finds nothing and tears down, and B is
     * never shown.
     */
    fun enqueue(item: ItemObject) {
        if (subscription != null) {
            pendingItems.clear()
            pendingItems.add(item)
            return
        }
        pendingItems.add(item)
        if (subscription == null) {
            subscription = Observable.interval(1500, TimeUnit.MILLISECONDS)
                .compose(RxTransformers.singleTransformer())
                .subscribe { onTick(it) }
        }
        showItem(pendingItems[0])
        pendingItems.removeAt(0)
    }

    /**
     * Shows and removes the waiting item. An empty tick detaches the overlay and disposes the
     * ticker, so the next enqueue rebuilds both.
     */
    private fun LinkerAnimOverlay.onTick(it: Long) {
        if (pendingItems.size > 0) {
            showItem(pendingItems[0])
            pendingItems.removeAt(0)
        } else {
            overlayLayout?.apply {
                (this@apply.parent as ViewGroup).removeView(this@apply)
                overlayLayout = null
            }
            subscription?.dispose()
            subscription = null
        }
    }

    /**
     * Seat slot 0 is a target unless the anchor is the sender. Every seated linker in
     * currLinkerUserIds except the sender is added too, in linkerList order. The sender's own seat
     * is never a target, and an empty result animates nothing.
     */
    private fun getSeatLocations(item: ItemObject): MutableList<IntArray> {
        val seatLocations = ArrayList<IntArray>()

        // userImgLocalList is indexed by seat number: slot 0 for the anchor, and each linker's
        // seatNum for its own slot.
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

    /**
     * Always adds a new ImageView; views pile up in the overlay until an AnimatorSet's
     * onAnimationEnd clears it.
     */
    private fun createItemView(item: ItemObject, params: FrameLayout.LayoutParams): View {
        val itemView = ImageView(overlayLayout!!.context)
        ImageLoader.loadAuto(
            overlayLayout!!.context,
            itemView,
            item.itemView.imgSrc
        )
        overlayLayout!!.addView(itemView, params)

        return itemView
    }

    private fun getLiveActivity() =
        ActivityHolder.getInstance().getActivity(LiveNewActivity::class.java)

    private fun getDecorViewGroup(): ViewGroup? {
        val activity = getLiveActivity() ?: return null
        // The decor view itself is the parent, so the overlay spans the whole window rather than
        // only the content area.
        return activity.window.decorView as ViewGroup
    }

    /**
     * Takes the overlay, with any animation still running in it, off the screen too, so the next
     * live screen gets its own.
     */
    fun clearAll() {
        pendingItems.clear()
        subscription?.dispose()
        subscription = null
        overlayLayout?.apply { (parent as? ViewGroup)?.removeView(this) }
        overlayLayout = null
    }

    private fun showItem(item: ItemObject) {
        if (overlayLayout == null) {
            // The caller drops the item from the queue itself
            if (getLiveActivity() == null) {
                return
            }
            // LTR layout direction makes marginStart always the left margin, matching location[0].
            overlayLayout = FrameLayout(getLiveActivity()!!).apply {
                layoutDirection = View.LAYOUT_DIRECTION_LTR
            }
            getDecorViewGroup()?.addView(
                overlayLayout, FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
                )
            ) ?: return
        }
        // The queue holds only the head whenever showItem runs here, so this clears nothing and
        // the item is simply skipped, with the caller removing it.
        if (LiveRoomManager.getInstance().isVoiceMarryRoom && LiveVoiceMarryManager.getInstance().currState == 4) {
            pendingItems.subList(1, pendingItems.size).clear() // the caller drops the head
            return
        }
        animateItem(item)
    }

    private fun animateItem(item: ItemObject) {
        val seatLocations = getSeatLocations(item)
        val params =
            FrameLayout.LayoutParams(item.itemView.width, item.itemView.height)

        params.topMargin = item.itemView.location[1]
        params.marginStart = item.itemView.location[0]

        val animatorList: MutableList<AnimatorSet> = ArrayList()

        // One fresh view per seat, all starting from the same params.
        seatLocations.forEach { seatLocation ->
            animatorList.add(
                createAnimator(
                    createItemView(
                        item,
                        params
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

        // Example: with 61dp at 183 px and a 100 px item, diffVWidth is about 41, so a seat at x
        // 500 and a start at x 200 give a 341 px move that centres the image on the avatar.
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
        // Scale keyframes: 1, then twice scanCoefficient, 1.5 times, and finally scanCoefficient
        // itself.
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

        animatorSet.interpolator = AccelerateInterpolator()
        // 700 ms of move and scale, then a 700 ms fade: 1400 ms, which ends before the next 1500
        // ms tick.
        animatorSet.play(downAnimator).before(alphaAnimator)

        animatorSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {
            }

            // Clears every view in the overlay, including other seats' copies of the same item;
            // those started together with equal durations, so they end at about the same time.
            override fun onAnimationEnd(animation: Animator) {
                overlayLayout?.removeAllViews()
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationStart(animation: Animator) {
            }

        })
        return animatorSet
    }

}
