/*
 * Shows one gift from a user's wall in a bottom dialog, with the gift, the user and the ranked
 * list of its givers. showDialog packs the user id, gift id and display fields into the arguments.
 * onViewCreated reads them back to fill the header, then requests the gift's givers. The rows use
 * FansRankListActivity's RankAdapter, so mystery givers look the same as on the fans list.
 */
package com.live.voice_room.bussness.user.userInfo.dialog

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.image.ImageLoader
import app.link.NumberUtils
import app.util.ToastUtil
import com.live.voice_room.bussness.user.userInfo.activity.FansRankListActivity
import com.live.voice_room.bussness.user.userInfo.data.UserApi
import com.live.voice_room.bussness.user.userInfo.data.bean.FansRankListResult
import com.nanjg.nfgy.R
import com.privador.library.ui.base.BaseDialogFragment
import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.rx.RxTransformers
import net.ApiObserver

/** One gift on a user's wall: the gift, the user, and who gave it most. */
class GiftRankDialog : BaseDialogFragment() {

    /**
     * Shares the fans list's row layout, rank numbering and mystery-man handling.
     */
    private val adapter = FansRankListActivity.RankAdapter()

    override fun getLayoutId(): Int = R.layout.user_dialog_gift_rank

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Moves the dialog window to the bottom of the screen.
        dialog?.window?.setGravity(Gravity.BOTTOM)
        // Throws when the dialog was created without arguments, so it should only be shown through
        // showDialog.
        val args = requireArguments()
        view.findViewById<TextView>(R.id.tv_gift_name).text = args.getString(KEY_GIFT_NAME)
        view.findViewById<TextView>(R.id.tv_nickname).text = args.getString(KEY_NICKNAME)
        // The gift image URL is loaded as given, while the head image below goes through
        // getImageUrl first.
        ImageLoader.loadImage(context, view.findViewById<ImageView>(R.id.iv_gift), args.getString(KEY_GIFT_IMG))
        ImageLoader.loadImage(context, view.findViewById<ImageView>(R.id.iv_head), NumberUtils.getImageUrl(args.getString(KEY_HEAD_IMG)))
        val list = view.findViewById<RecyclerView>(R.id.recycler_view)
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = adapter
        // The user id is stored as a String, and a missing one is sent as "". A missing gift id
        // reads as 0.
        UserApi.instance.getGiftRank(args.getString(KEY_USER_ID) ?: "", args.getLong(KEY_GIFT_ID))
            .`as`(RxTransformers.autoDisposeFor<FansRankListResult>(this))
            .subscribe(object : ApiObserver<FansRankListResult?>() {
                override fun onSuccess(result: FansRankListResult?) {
                    // A null reply passes null, and the check below then reads whatever the
                    // adapter holds after the replace.
                    adapter.setList(result?.result)
                    // Checked after setList, so the empty label matches the rows now shown.
                    view.findViewById<View>(R.id.tv_empty).visibility = if (adapter.data.isEmpty()) View.VISIBLE else View.GONE
                }

                override fun onError(e: HttpErrorException) {
                    // On failure the header stays filled and the list keeps its previous contents.
                    ToastUtil.show(e.message)
                }
            })
    }

    companion object {
        private const val KEY_USER_ID = "userId"
        private const val KEY_GIFT_ID = "giftId"
        private const val KEY_GIFT_NAME = "giftName"
        private const val KEY_GIFT_IMG = "giftImgUrl"
        private const val KEY_NICKNAME = "nickname"
        private const val KEY_HEAD_IMG = "headImg"

        /**
         * headImg must be non-null, while the other display fields may be null. The dialog is
         * tagged with its class's simple name.
         */
        @JvmStatic
        fun showDialog(context: Context, userId: String, giftId: Long, giftName: String?, giftImgUrl: String?, nickname: String?, headImg: String) {
            GiftRankDialog().apply {
                // The arguments are set before showDialog, so requireArguments finds them once the
                // view is created.
                arguments = Bundle().apply {
                    putString(KEY_USER_ID, userId)
                    putLong(KEY_GIFT_ID, giftId)
                    putString(KEY_GIFT_NAME, giftName)
                    putString(KEY_GIFT_IMG, giftImgUrl)
                    putString(KEY_NICKNAME, nickname)
                    putString(KEY_HEAD_IMG, headImg)
                }
            }.showDialog(context, GiftRankDialog::class.java.simpleName)
        }
    }
}
