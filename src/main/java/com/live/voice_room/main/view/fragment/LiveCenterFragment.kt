/*
 * Hosts a LiveCenterView owned by the activity and acts as that view's ListPageView. It moves the
 * view into its own frame, then answers title, refresh-view and empty-view requests by looking
 * them up inside the view. A pull to refresh calls the host's onCenterRefresh, and initData starts
 * an automatic refresh. The activity must implement LiveCenterPageView, or the cast in initView
 * throws.
 */
package com.live.voice_room.main.view.fragment

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import app.lifecycle.BaseView
import com.live.voice_room.bussness.chat.view.activity.ConversationListActivity
import com.live.voice_room.main.view.activity.SearchActivity
import com.live.voice_room.main.widget.LiveCenterView
import com.nanjg.nfgy.R
import com.privador.library.ui.base.HFragment
import com.privador.library.ui.base.mvp.HMvpPresenter
import com.privador.library.widget.refresh.HRefreshRecyclerLayout
import live.center.LiveCenterPageView
import live.view.ListPageView
import loading.LoadingDialogManager

/** Main tab 0: shows the host's LiveCenterView as a list page with a title and an empty view. */
class LiveCenterFragment : HFragment<HMvpPresenter<BaseView>>(), ListPageView {

    private var centerView: LiveCenterView? = null

    override fun getLayoutId(): Int = R.layout.fragment_live_center

    override fun initView(root: View?) {
        // Throws ClassCastException when the activity is not a LiveCenterPageView.
        val host = activity as LiveCenterPageView
        val center = host.getLiveCenterView()
        (center.parent as? ViewGroup)?.removeView(center)
        root!!.findViewById<FrameLayout>(R.id.fl_live_center).addView(center)
        // getTitleTv, getRefreshView and showEmptyView all read through centerView, so it is set
        // before they are used; until then they return null.
        centerView = center
        center.page = this
        getTitleTv()?.setText(R.string.live_center_title)
        center.findViewById<View>(R.id.tv_live_center_search).setOnClickListener { startActivity(Intent(center.context, SearchActivity::class.java)) }
        center.findViewById<View>(R.id.tv_live_center_messages).setOnClickListener { ConversationListActivity.start(center.context) }
        getRefreshView()?.setOnRefreshListener { host.onCenterRefresh() }
    }

    override fun initData() {
        getRefreshView()?.autoRefresh()
    }

    /**
     * requireActivity throws when the fragment is not attached.
     */
    override fun getContext(): Context = requireActivity()

    override fun getTitleTv(): TextView? = centerView?.findViewById(R.id.tv_live_center_title)

    override fun getRefreshView(): HRefreshRecyclerLayout? = centerView?.findViewById(R.id.refresh_live_center)

    override fun showEmptyView(show: Boolean) {
        centerView?.findViewById<View>(R.id.tv_live_center_empty)?.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun onDismissDialog() {
        LoadingDialogManager.getInstance().dismissLoading()
    }
}
