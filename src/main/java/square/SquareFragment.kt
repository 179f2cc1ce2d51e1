/*
 * Drives a SquareView list. initData triggers a refresh, whose onRefresh loads page 1, and
 * onLoadMore loads the page after the last one loaded. Page 1 stops video and clears the list
 * before its items go in, and an empty page ends loading more. A Square posted on the event bus
 * while the view exists is inserted at the top and scrolled to.
 */
package square

import android.view.View
import android.widget.FrameLayout
import com.live.voice_room.bussness.square.data.SquareApi
import com.live.voice_room.bussness.square.data.bean.Square
import com.live.voice_room.bussness.square.ui.activity.SquarePublishActivity
import com.nanjg.nfgy.R
import com.privador.library.ui.base.HFragment
import com.privador.library.ui.base.mvp.HMvpPresenter
import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.rx.RxTransformers
import com.privador.library.widget.refresh.HRefreshLayout
import event.EventBusHelper
import net.ApiObserver
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The main screen's square tab: the feed from the server in pages, refresh and load more, and the publish
 * button; a post published meanwhile goes to the top.
 */
class SquareFragment : HFragment<HMvpPresenter<*>>(), HRefreshLayout.OnRefreshListener {

    var squareView: SquareView? = null
        private set
    /**
     * The last page loaded successfully; it changes only in onSuccess, so after a failed load the
     * same page is asked for again next time.
     */
    private var page = 1

    override fun getLayoutId(): Int = R.layout.square_fragment

    override fun initView(root: View?) {
        val view = SquareView(requireContext(), emptyList(), this)
        squareView = view
        (root as FrameLayout).addView(view.getRootView(), 0)
        root.findViewById<View>(R.id.squarePublishTv).setOnClickListener { SquarePublishActivity.start(requireContext()) }
        // Registered here and unregistered in onDestroyView, so each created view holds exactly
        // one registration.
        EventBusHelper.getInstance().register(this)
    }

    override fun onDestroyView() {
        EventBusHelper.getInstance().unregister(this)
        super.onDestroyView()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPublished(square: Square) {
        squareView?.insertItem(square)
        squareView?.scrollToPosition(0)
    }

    override fun initData() {
        squareView?.autoRefresh()
    }

    override fun onRefresh() = load(1)

    override fun onLoadMore() {
        // When hasMore is false the load-more spinner ends without a request; a null view or
        // adapter still triggers a load.
        if (squareView?.getAdapter()?.hasMore == false) squareView?.finishRefresh() else load(page + 1)
    }

    private fun load(target: Int) {
        SquareApi.getInstance().getSquareList(target).compose(RxTransformers.singleTransformer())
            .subscribe(object : ApiObserver<List<Square>>() {
                override fun onSuccess(t: List<Square>) {
                    // A result that arrives after the view is gone is dropped without touching
                    // page.
                    val view = squareView ?: return
                    page = target
                    if (target == 1) {
                        view.stopVideo()
                        view.clearItems()
                        view.resetLoadMore()
                    }
                    if (t.isEmpty()) view.finishLoadMore() else view.setItems(t)
                    view.finishRefresh()
                }

                override fun onError(e: HttpErrorException) {
                    squareView?.finishRefresh()
                }
            })
    }
}
