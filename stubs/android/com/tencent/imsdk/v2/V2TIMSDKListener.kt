// Stand-in for the Tencent IM SDK's com.tencent.imsdk.v2.V2TIMSDKListener (not served here): only the callback the app
// overrides, told on the main thread when the server ends this login.
package com.tencent.imsdk.v2

abstract class V2TIMSDKListener {
    open fun onKickedOffline() {}
}
