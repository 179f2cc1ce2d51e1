// Stand-in for the Tencent IM SDK's com.tencent.imsdk.v2.V2TIMUserInfo and V2TIMGroupMemberInfo (not served here):
// the sender of a message.
package com.tencent.imsdk.v2

open class V2TIMUserInfo(val userID: String)

class V2TIMGroupMemberInfo(userID: String) : V2TIMUserInfo(userID)
