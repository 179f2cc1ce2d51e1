// Stand-in for the Tencent IM SDK's com.tencent.imsdk.v2.V2TIMSimpleMsgListener (not served here): custom messages from
// a user or a group, told on the main thread.
package com.tencent.imsdk.v2

abstract class V2TIMSimpleMsgListener {
    open fun onRecvC2CCustomMessage(msgID: String, sender: V2TIMUserInfo, customData: ByteArray) {}

    open fun onRecvGroupCustomMessage(msgID: String, groupID: String, sender: V2TIMGroupMemberInfo, customData: ByteArray) {}
}
