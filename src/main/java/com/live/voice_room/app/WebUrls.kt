/*
 * Builds web page URLs by adding fixed paths and hash routes to the web URL from ApiConfig.
 */
package com.live.voice_room.app

object WebUrls {

    val EMPTY = ""

    /**
     * The getter reads ApiConfig each time, but the vals below are computed once when the object
     * is first used, so they keep the web URL of that moment.
     */
    val baseUrl: String
        get() = unnamed.ApiConfig.webUrl


    val rechargePolicyUrl: String = baseUrl + "policy/recharge.html"
    val userAgreementUrl: String = baseUrl + "policy/userProtocol.html"
    val privacyPolicyUrl: String = baseUrl + "policy/privacyPolicy.html"
    val privacyUrl: String = baseUrl + "policy/privacy.html" //用户隐私

    val liveUrl: String = baseUrl + "policy/live.html"


    val levelUrl: String = baseUrl + "pages/level.html#/" // 等级主页


    val helpCenterUrl: String = baseUrl + "pages/description.html#/helpCenter"
    val guardUrl: String = baseUrl + "pages/description.html#/guard"
    val jinliUrl: String = baseUrl + "pages/description.html#/jinliDesc"
    /**
     * The URL ends in "type=", so a caller appends the type value.
     */
    val rankUrl: String = baseUrl + "pages/description.html#/rankDesc?type="
    val dressUpUrl: String = baseUrl + "pages/description.html#/dressUp?type="
    val heartUrl: String = baseUrl + "pages/description.html#/heartDesc"
    val jackpotUrl: String = baseUrl + "pages/description.html#/jackpot"
    val inviteFriendUrl: String = baseUrl + "pages/inviteFriend.html#/index?background=alpha"
}
