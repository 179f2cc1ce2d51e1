/*
 * Checks whether the network is available and calls exactly one of the callback's two methods at
 * once, showing a toast when it is not.
 */
package net.prilatia

import app.util.AppUtils
import app.util.ToastUtil
import core.AppContextHolder
import com.nanjg.nfgy.R

object NetworkChecker {


    fun checkNetwork(listener:NetworkCallback){
        if (!AppUtils.isNetworkAvailable(AppContextHolder.context)) {
            ToastUtil.show(R.string.please_check_network)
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
