// Stand-in for the Tencent IM SDK's com.tencent.imsdk.v2.V2TIMSDKConfig (not served here): the stand-in takes no settings.
package com.tencent.imsdk.v2

class V2TIMSDKConfig
