package net.prilatia

import app.util.AppUtils
import app.util.ToastUtil
import com.live.voice_room.app.AppContext
import com.nanjg.nfgy.R

object NetworkChecker {


    fun checkNetwork(listener:NetworkCallback){
        if (!AppUtils.isNetworkAvailable(AppContext.getContext())) {
            ToastUtil.showToast(R.string.please_check_network)
            listener.onUnavailable()
        }else{
            listener.onAvailable()
        }
    }

    interface NetworkCallback{
        fun onAvailable()

        fun onUnavailable()
    }
}
