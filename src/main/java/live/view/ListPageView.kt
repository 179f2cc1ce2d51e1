/*
 * Contract a list screen implements so its presenter can reach the context, title, refresh list
 * and empty state, and close dialogs.
 */
package live.view

import android.content.Context
import android.widget.TextView
import app.lifecycle.BaseView
import com.privador.library.widget.refresh.HRefreshRecyclerLayout

interface ListPageView : BaseView {
    
    fun getContext(): Context
    
    fun getTitleTv(): TextView?
    
    fun getRefreshView(): HRefreshRecyclerLayout?
    
    fun showEmptyView(show: Boolean)
    
    fun onDismissDialog()
}
