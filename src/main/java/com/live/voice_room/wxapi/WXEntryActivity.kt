/*
 * Receives WeChat responses through the Umeng callback activity and turns pay responses into
 * PayEvent posts on the event bus. super.onResp always runs first. Only then are pay-type
 * responses mapped: success, user cancel and common error each post a PayEvent whose first
 * argument is 2 and whose second argument is 1, 3 or 2 respectively.
 */
package com.live.voice_room.wxapi

import android.view.View
import com.nanjg.nfgy.R
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.umeng.socialize.weixin.view.WXCallbackActivity
import event.EventBusHelper
import pay.PayEvent

/**
 * 微信支付回调Activity
 * 继承自友盟分享SDK的WXCallbackActivity
 */
class WXEntryActivity : WXCallbackActivity() {

    // 初始化 viewCache 支持
    @JvmField
    var viewCache: MutableMap<Int, View> = mutableMapOf()

    /**
     * 微信支付回调
     */
    override fun onResp(resp: BaseResp?) {
        super.onResp(resp)
        // 处理微信支付回调
        if (resp != null && resp.type == ConstantsAPI.COMMAND_PAY_BY_WX) { // 支付回调类型为5
            // Error codes other than these three post no event.
            when (resp.errCode) {
                BaseResp.ErrCode.ERR_OK -> {
                    // 支付成功
                    EventBusHelper.getInstance().post(PayEvent(2, 1, ""))
                }
                BaseResp.ErrCode.ERR_USER_CANCEL -> {
                    // 用户取消
                    EventBusHelper.getInstance().post(PayEvent(2, 3, if (resp.errStr.isNullOrEmpty()) getString(R.string.pay_cancel) else resp.errStr))
                }
                BaseResp.ErrCode.ERR_COMM -> {
                    // 支付失败
                    EventBusHelper.getInstance().post(PayEvent(2, 2, if (resp.errStr.isNullOrEmpty()) getString(R.string.pay_failure) else resp.errStr))
                }
            }
        }
    }
}
