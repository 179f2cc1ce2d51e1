package ui.loadmore

import android.view.View
import android.view.ViewGroup
import com.chad.library.adapter.base.loadmore.LoadMoreStatus
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * Defines a load-more footer: one method creates its view inside the parent, the other binds a
 * holder to the current load status.
 */
abstract class LoadMoreView{
    abstract fun createLoadMoreView(parent:ViewGroup):View

    abstract fun convert(holder:BaseViewHolder,pos:Int,loadMoreStatus:LoadMoreStatus)
}
