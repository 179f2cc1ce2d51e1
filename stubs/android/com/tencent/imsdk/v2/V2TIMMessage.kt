// Stand-in for the Tencent IM SDK's message type com.tencent.imsdk.v2.V2TIMMessage (native-only SDK),
// the type behind MessageInfo.timMessage. Only the member the app reads: the sender's avatar URL.
package com.tencent.imsdk.v2

data class V2TIMMessage(var faceUrl: String? = null)
