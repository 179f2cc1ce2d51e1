package live.center

import android.content.Context
import app.lifecycle.BaseView
import com.live.voice_room.main.widget.LiveCenterView

/**
 * 直播中心页面 View 接口
 */
interface LiveCenterPageView : BaseView {

    /**
     * 获取 LiveCenterView
     */
    fun getLiveCenterView(): LiveCenterView

    /**
     * 刷新中心数据
     */
    fun onCenterRefresh()

    /**
     * 显示分类数量
     */
    fun showTabCount(count: Int)

    /**
     * 获取 Context
     */
    fun getContext(): Context

}
