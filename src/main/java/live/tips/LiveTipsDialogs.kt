/*
 * Builds and shows the live room's confirm and notice dialogs. Each one runs a single TipsDialog
 * builder chain: content from string resources, buttons in display order, shown on the given
 * FragmentManager, then the caller's click listener attached. The object keeps no state. Only the
 * close-room dialog reads anything beyond its arguments: the anchor flag from LiveRoomManager at
 * call time. This code gives no button any action, so the caller's listener must match the order
 * in which the buttons are added.
 */
package live.tips

import android.graphics.Color
import android.view.Gravity
import androidx.fragment.app.FragmentManager
import app.util.ResourceStrings
import com.privador.library.ui.dialog.tips.TipsDialog
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.nanjg.nfgy.R

/**
 * 直播间常用弹窗工具
 */
object LiveTipsDialogs {

    // ─── 连麦相关 ─────────────────────────────────────────────────────────────

    fun showAuthRequiredDialog(fm: FragmentManager, onBtnClickListener: TipsDialog.OnBtnClickListener) {
        // Buttons appear in the order added: cancel first, then the link action.
        TipsDialog.Builder()
            .setContent(ResourceStrings.getString(R.string.other_no_authentication))
            .addButton(ResourceStrings.getString(R.string.cancel))
            .addButton(ResourceStrings.getString(R.string.voice_link))
            .show(fm)
            .setOnBtnClickListener(onBtnClickListener)
    }

    /**
     * Same cancel-then-confirm shape as the other confirms, with OK as the action and an explicit
     * setTitle call.
     */
    fun showZeroCountDialog(fm: FragmentManager, onBtnClickListener: TipsDialog.OnBtnClickListener) {
        TipsDialog.Builder()
            .setTitle("")
            .setContent(ResourceStrings.getString(R.string.count_zero_info))
            .addButton(ResourceStrings.getString(R.string.cancel))
            .addButton(ResourceStrings.getString(R.string.ok))
            .show(fm)
            .setOnBtnClickListener(onBtnClickListener)
    }

    /**
     * Unlike the other dialogs here, the leave action is added before cancel, and each gets its
     * own fixed text colour. A listener copied from another dialog in this object would therefore
     * see the two buttons swapped.
     */
    fun showLeaveChargeRoomDialog(fm: FragmentManager, onBtnClickListener: TipsDialog.OnBtnClickListener) {
        TipsDialog.Builder()
            .setTitle("")
            .setContent(ResourceStrings.getString(R.string.leave_charge_room_tip))
            .addColorButton(ResourceStrings.getString(R.string.leave), Color.parseColor("#FF2450"))
            .addColorButton(ResourceStrings.getString(R.string.cancel), Color.parseColor("#212122"))
            .show(fm)
            .setOnBtnClickListener(onBtnClickListener)
    }

    // ─── 关闭直播间 ───────────────────────────────────────────────────────────

    fun showCloseRoomDialog(fm: FragmentManager, onBtnClickListener: TipsDialog.OnBtnClickListener) {
        // Read once, when the dialog is built. If the role changes while the dialog is open, its
        // text does not follow.
        val isAnchor = LiveRoomManager.getInstance().isAnchor
        // Anchors get the close-room text and everyone else the leave-room text. The buttons are
        // the same in both cases.
        TipsDialog.Builder()
            .setGravity(Gravity.CENTER)
            .setContent(ResourceStrings.getString(
                if (isAnchor) R.string.str_close_live_room else R.string.are_you_leave_room
            ))
            .addButton(ResourceStrings.getString(R.string.cancel))
            .addButton(ResourceStrings.getString(R.string.ok))
            .show(fm)
            .setOnBtnClickListener(onBtnClickListener)
    }

    /**
     * The confirm button reuses the timepicker_finish string as its label.
     */
    fun showClearListDialog(fm: FragmentManager, onBtnClickListener: TipsDialog.OnBtnClickListener) {
        TipsDialog.Builder()
            .setContent(ResourceStrings.getString(R.string.are_you_clear_list))
            .addButton(ResourceStrings.getString(R.string.cancel))
            .addButton(ResourceStrings.getString(R.string.timepicker_finish))
            .show(fm)
            .setOnBtnClickListener(onBtnClickListener)
    }

    // ─── 开始直播相关 ─────────────────────────────────────────────────────────

    fun showLiveAuthDialog(fm: FragmentManager, onBtnClickListener: TipsDialog.OnBtnClickListener) {
        TipsDialog.Builder()
            .setContent(ResourceStrings.getString(R.string.live_need_authentication))
            .addButton(ResourceStrings.getString(R.string.cancel))
            .addButton(ResourceStrings.getString(R.string.go_authentication))
            .show(fm)
            .setOnBtnClickListener(onBtnClickListener)
    }

    /**
     * Same buttons as showLiveAuthDialog; only the content string differs.
     */
    fun showGoAuthDialog(fm: FragmentManager, onBtnClickListener: TipsDialog.OnBtnClickListener) {
        TipsDialog.Builder()
            .setContent(ResourceStrings.getString(R.string.no_authentication_please_go))
            .addButton(ResourceStrings.getString(R.string.cancel))
            .addButton(ResourceStrings.getString(R.string.go_authentication))
            .show(fm)
            .setOnBtnClickListener(onBtnClickListener)
    }

    // ─── 连麦用户管理 ─────────────────────────────────────────────────────────

    fun showDownLinkDialog(fm: FragmentManager, onBtnClickListener: TipsDialog.OnBtnClickListener) {
        // The only dialog in this object whose title comes from a string resource.
        TipsDialog.Builder()
            .setTitle(ResourceStrings.getString(R.string.prompt))
            .setContent(ResourceStrings.getString(R.string.are_you_sure_down_linker))
            .addButton(ResourceStrings.getString(R.string.cancel))
            .addButton(ResourceStrings.getString(R.string.ok))
            .show(fm)
            .setOnBtnClickListener(onBtnClickListener)
    }

    // ─── 提示信息 ─────────────────────────────────────────────────────────────

    fun showKickedOfflineDialog(fm: FragmentManager, onBtnClickListener: TipsDialog.OnBtnClickListener?) {
        // Marked not cancelable, unlike every other dialog here. It has a single button, and its
        // listener may be null.
        TipsDialog.Builder()
            .setContent(ResourceStrings.getString(R.string.kicked_offline))
            .addButton(ResourceStrings.getString(R.string.timepicker_finish))
            .setCancelable(false)
            .show(fm)
            .setOnBtnClickListener(onBtnClickListener)
    }

    /**
     * Single-button notice with a nullable listener. Unlike the kicked-offline dialog, it never
     * calls setCancelable.
     */
    fun showRoomInfoDialog(fm: FragmentManager, onBtnClickListener: TipsDialog.OnBtnClickListener?) {
        TipsDialog.Builder()
            .setContent(ResourceStrings.getString(R.string.tick_room_info))
            .addButton(ResourceStrings.getString(R.string.timepicker_finish))
            .show(fm)
            .setOnBtnClickListener(onBtnClickListener)
    }

}
