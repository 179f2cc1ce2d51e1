/*
 * Base class for one search result page. A subclass supplies the request (search), the row binding
 * (bindItem) and the tap action (open), and this class owns the list, the adapter and the loading.
 * A keyword passed to setKeyword is kept, and load runs it once the view exists, either right away
 * or from initData. Results replace the adapter's rows and switch the view state between empty and
 * content; an error shows a toast.
 */
package com.live.voice_room.main.view.fragment

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.util.ToastUtil
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.nanjg.nfgy.R
import com.privador.library.ui.base.HFragment
import com.privador.library.ui.base.mvp.HMvpPresenter
import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.rx.RxTransformers
import com.privador.library.widget.viewstate.ViewState
import io.reactivex.Single
import net.ApiObserver

/** One search result page: runs the search for the keyword it is given and lists what comes back. */
abstract class SearchResultListFragment<T> : HFragment<HMvpPresenter<*>>() {

    private var keyword: String? = null

    /**
     * Every row uses main_item_search_result, and convert hands each row to the subclass's
     * bindItem.
     */
    val adapter = object : BaseQuickAdapter<T, BaseViewHolder>(R.layout.main_item_search_result) {
        override fun convert(holder: BaseViewHolder, item: T) = bindItem(holder, item)
    }

    abstract fun search(keyword: String): Single<List<T>>

    abstract fun bindItem(holder: BaseViewHolder, item: T)

    /** A tapped row opens what it shows. */
    abstract fun open(item: T)

    override fun getLayoutId() = R.layout.main_fragment_search_result

    override fun initView(root: View?) {
        val list = requireView().findViewById<RecyclerView>(R.id.recycler_view)
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = adapter
        adapter.setOnItemClickListener { _, _, position -> open(adapter.getItem(position)) }
    }

    override fun initData() {
        load()
    }

    /** Searches now when the page is shown, else when it first resumes. A blank keyword searches nothing. */
    fun setKeyword(keyword: String?) {
        this.keyword = keyword
        if (view != null) load()
    }

    private fun load() {
        val key = keyword?.trim()
        // Trimming makes a keyword of only spaces count as empty; a null, empty or blank keyword
        // sends no request and leaves the previous results on screen.
        if (key.isNullOrEmpty()) return
        // The subscription goes through autoDisposeFor(this), which ties it to this fragment.
        search(key).`as`(RxTransformers.autoDisposeFor(this)).subscribe(object : ApiObserver<List<T>>() {
            override fun onSuccess(t: List<T>?) {
                adapter.setList(t)
                // A null or empty reply shows the empty state, and setList(null) clears the rows.
                requireView().findViewById<ViewState>(R.id.vs_state).setState(if (t.isNullOrEmpty()) ViewState.STATE_EMPTY else ViewState.STATE_CONTENT)
            }

            override fun onError(e: HttpErrorException) {
                // On failure the previous rows and state stay as they were.
                ToastUtil.show(e.message)
            }
        })
    }
}
