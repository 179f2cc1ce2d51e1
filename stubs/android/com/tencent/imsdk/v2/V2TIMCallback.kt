// Stand-in for the Tencent IM SDK's com.tencent.imsdk.v2.V2TIMCallback (not served here): the result of a call.
package com.tencent.imsdk.v2

interface V2TIMCallback {
    fun onSuccess()

    fun onError(code: Int, desc: String)
}
