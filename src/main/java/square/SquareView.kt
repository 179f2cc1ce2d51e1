/*
 * Builds a scrolling feed from an inflated layout that holds an HRefreshLayout and a RecyclerView
 * driven by a SquareAdapter, all wired up in init, so the adapter is set once construction ends.
 * Most public methods forward to the adapter or the refresh layout. A scroll listener compares the
 * visible range with two play positions, the global GSYVideoManager one and the adapter's own, and
 * stops or pauses video whose row has left the screen.
 */
package square

import adapters.SquareAdapter
import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.privador.library.widget.refresh.HRefreshLayout
import com.live.voice_room.bussness.square.data.bean.Square
import com.live.voice_room.bussness.square.data.bean.SquareItem
import com.live.voice_room.bussness.square.ui.activity.SquareDynamicNewActivity
import com.nanjg.nfgy.R
import com.shuyu.gsyvideoplayer.GSYVideoManager

class SquareView(
    private val context: Context,
    list: List<SquareItem>,
    listener: HRefreshLayout.OnRefreshListener,
    paddingBottom: Int = 0
) {
    /**
     * Inflated without a parent; getRootView hands it to the caller to place.
     */
    private val rootView: View = View.inflate(context, R.layout.square_view, null)
    private val refreshLayout = rootView.findViewById<View>(R.id.refreshLayout) as HRefreshLayout
    private val recyclerView = rootView.findViewById<View>(R.id.recyclerView) as RecyclerView
    private val layoutManager = LinearLayoutManager(context)

    private var adapter: SquareAdapter? = null


    init {
        recyclerView.layoutManager = layoutManager
        // Only a positive paddingBottom changes padding; with clipToPadding the rows are clipped
        // at the bottom padding rather than drawn into it.
        if (paddingBottom > 0) {
            recyclerView.clipChildren = true
            recyclerView.clipToPadding = true
            recyclerView.setPaddingRelative(0,0,0,paddingBottom)
        }
        adapter = SquareAdapter(recyclerView)
        recyclerView.adapter = adapter;
        adapter?.setList(list)

        refreshLayout.setOnRefreshListener(listener)
        // FOCUS_BLOCK_DESCENDANTS keeps the refresh layout's children from taking focus.
        refreshLayout.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS

        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                // 正在播放的条目滑出屏幕时停止播放
                val firstVisibleItem = layoutManager.findFirstVisibleItemPosition()
                val lastVisibleItem = layoutManager.findLastVisibleItemPosition()

                // A negative global play position skips this block; otherwise the position is
                // bounded by itemCount before getItem is called.
                if (GSYVideoManager.instance().playPosition >= 0) {
                    val position = GSYVideoManager.instance().playPosition
                    if (adapter!!.itemCount <= position) return
                    val item = adapter!!.getItem(position)
                    // Only rows of itemType 2 are cast to Square below; any other type returns
                    // early.
                    if (item.itemType != 2) return
                    val tag = GSYVideoManager.instance().playTag
                    val square = adapter!!.getItem(position) as Square
                    // Matching the player tag to the row's url ties the running player to this
                    // row.
                    if (tag == square.url) {
                        // Example: playing at 7 while rows 2..5 are visible counts as off screen,
                        // so stopVideo runs unless the activity is in full-screen playback.
                        if (position < firstVisibleItem || position > lastVisibleItem) {
                            //退出取消当前播放
                            if (GSYVideoManager.isFullState(context as Activity)) return
                            stopVideo()
                        }
                    }
                }
                //如果是播放状态则关闭
                if (adapter?.playPosition ?: return < 0 || firstVisibleItem <= (adapter?.playPosition
                        ?: return) && (adapter?.playPosition ?: return) <= lastVisibleItem
                ) return

                // Reached only when the adapter's play position is non-negative and outside the
                // visible range; inside SquareDynamicNewActivity playback is left running.
                if (context is SquareDynamicNewActivity) return
                adapter?.pauseVideo()
                // Setting -1 makes later scrolls return early at the < 0 check above.
                adapter?.setPlayPosition(-1)
            }
        })
        // Overwrites the inflated layout params so the list fills its parent on both axes.
        recyclerView.layoutParams =
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }


    fun addItem(data: SquareItem) {
        adapter?.addData(data)
    }

    /**
     * Appends after the current items; clearItems empties the list first.
     */
    fun setItems(data: List<SquareItem>) {
        adapter?.addData(data)
    }

    fun autoRefresh(): Boolean {
        return refreshLayout.autoRefreshLayout()
    }

    fun clearItems() {
        adapter?.setList(null)
    }

    fun setLoadMoreEnabled(enabled: Boolean) {
        refreshLayout.enableLoadMore(enabled)
    }

    fun finishRefresh() {
        refreshLayout.finishRefreshLayout()
    }

    fun getAdapter(): SquareAdapter? = adapter

    fun getRootView(): View = rootView


    /**
     * Works on the recycler's current adapter and does nothing if it is not a SquareAdapter.
     */
    fun setAdapterFlag(enabled: Boolean) {
        (recyclerView.adapter as? SquareAdapter)?.setEnabledFlag(enabled)
    }

    fun finishLoadMore() {
        adapter?.finishLoadMore()
    }

    fun resetLoadMore() {
        adapter?.resetLoadMore()
    }

    fun insertItem(item: SquareItem){
        // Index 0 places the item at the top of the list.
        adapter?.addData(0, item)
    }

    fun scrollToPosition(position: Int) {
        recyclerView.scrollToPosition(position)
    }

    fun addFooterItem() {
        // A row of item_type 3 is appended after the current items.
        val item = SquareItem().apply { item_type = 3 }
        adapter?.addData(item)
    }

    fun setCurrentPlayPosition(position: Int) {
        adapter?.setCurrentPlayPosition(position)
    }

    fun stopVideo() {
        adapter?.stopVideo()
    }

    fun startVideo() {
        adapter?.startVideo()
    }
}
