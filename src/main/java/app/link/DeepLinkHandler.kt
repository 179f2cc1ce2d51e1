/*
 * Routes link strings to app screens and decorates web URLs before opening them. handleUrl first
 * fills userid=* or userId=* placeholders with the current user id. It then either sends http
 * links to an external viewer (type 2) or dispatches on the hihi: prefix to a live room, a
 * profile, the main tab, the dressing screen, or openH5 for other http links. openH5 runs
 * processUrl, which chains replaceUserId and then appendCommonParams. It shows the result in a
 * dialog or a full activity depending on pageType=1. Strings matching no branch do nothing.
 */
package app.link

import android.content.Context
import android.content.Intent
import android.net.Uri
import channel.ChannelType
import com.privador.library.ui.common.H5Activity
import com.privador.library.util.language.SupportLanguageUtil
import core.AppContextHolder
import com.live.voice_room.bussness.live.LiveStartConfigBuilder
import com.live.voice_room.bussness.live.LiveStartHelperNew
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.live.view.dialog.CommonWebViewDialog
import com.live.voice_room.bussness.user.personalized.activity.PersonalizedDressActivity
import com.live.voice_room.bussness.user.userInfo.activity.UserMainActivity
import com.live.voice_room.main.view.activity.MainActivity
import com.live.voice_room.app.WebUrls

class DeepLinkHandler {
    companion object {
        
        /**
         * 统一处理URL跳转
         * 
         * @param context 上下文
         * @param url 目标URL
         * @param type 跳转类型，为2且URL包含http时用外部浏览器打开
         */
        fun handleUrl(context: Context?, url: String?, type: Int = 0) {
            if( context == null) {
                return
            }
            // After this check url is smart cast to a non-null String; a null context or empty url
            // ends silently.
            if(url.isNullOrEmpty()) {
                return
            }
            var tempUrl: String = url

            // 处理 URL 中的用户 ID 占位符
            if (tempUrl.contains("userid=*")) {
                // Both spellings are checked independently, and replace substitutes every
                // occurrence.
                tempUrl = tempUrl.replace("userid=*", "userid=${UserSession.userId}")
            }
            if (tempUrl.contains("userId=*")) {
                tempUrl = tempUrl.replace("userId=*", "userId=${UserSession.userId}")
            }

            // Only type 2 with http anywhere in the string opens ACTION_VIEW. This path skips
            // processUrl, so no common parameters are added.
            if (type == 2 && tempUrl.contains("http")) {
                // 启动外部浏览器
                val uri: Uri = Uri.parse(tempUrl)
                context.startActivity(Intent(Intent.ACTION_VIEW, uri))
                return
            }

            when {
                // The room id is the text between the first '=' and the last '&ac='. Example:
                // hihi:enterRoom?id=123&ac=jinli gives roomId 123, from jinli and action 2.
                tempUrl.startsWith("hihi:enterRoom") -> {
                    // 房间跳转
                    var roomId = 0L
                    var from: String? = null
                    try {
                        if (tempUrl.contains("&ac=")) {
                            // 先提取出roomId
                            val roomIdText: String = tempUrl.substring(tempUrl.indexOf("=") + 1, tempUrl.lastIndexOf("&ac="))
                            roomId = roomIdText.toLong()
                            from = tempUrl.substring(tempUrl.lastIndexOf("&ac=") + 4)
                        } else {
                            // 先提取出roomId
                            val roomIdText: String = tempUrl.substring(tempUrl.indexOf("=") + 1)
                            roomId = roomIdText.toLong()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    // A missing or unlisted ac value keeps action 0.
                    var action = 0
                    if (from != null) {
                        when (from) {
                            "jinli" -> action = 2
                            "longhu" -> action = 1
                            "adLove" -> action = 3
                        }
                    }
                    // Both 0 and -1 mean no room, so nothing is launched.
                    if (roomId != 0L && roomId != -1L) {
                        LiveStartHelperNew.startLive(context, LiveStartConfigBuilder().apply {
                            setRoomId(roomId)
                            setAction(action)
                        })
                    }
                }
                tempUrl.startsWith("hihi:enterUser") -> {
                    // 用户详情页跳转
                    if (!UserSession.isLoggedIn) {
                        return
                    }
                    val userIdText: String = tempUrl.substring(tempUrl.indexOf("=") + 1)
                    try {
                        val userId = userIdText.toLong()
                        UserMainActivity.start(context, userId)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                url.startsWith("hihi:video") -> {
                    // Switches to tab 0 when already inside MainActivity instead of starting it
                    // again.
                    if (context is MainActivity) context.selectTab(0) else MainActivity.start(context)
                }
                url.startsWith("hihi:enterDecoration") -> {
                    PersonalizedDressActivity.start(context)
                }
                // Checked after the hihi: prefixes. openH5 runs replaceUserId again, which can
                // append userid when the placeholder used the userId spelling, because that check
                // is case sensitive.
                tempUrl.startsWith("http") -> {
                    openH5(context, tempUrl)
                }
            }
        }

        fun openPage(context: Context?, url: String?) = openH5(context, url)

        /**
         * Still goes through processUrl, so user id and common parameters are appended as well.
         */
        fun openLevel(context: Context?, userId: Long, type: Int) = openH5(context, "${WebUrls.levelUrl}?userId=$userId&type=$type")

        fun navigateToRoom(context: Context, roomId: Long, roomSource: Int) {
        }

        /**
         * 替换URL中的用户ID占位符，没有时追加用户ID参数
         */
        fun replaceUserId(text: String?): String {
            // Only one placeholder style is replaced, lowercase first. If neither exists, userid
            // is appended unless the exact pair userid=<current id> is already there. Example with
            // id 42: page becomes page?userid=42, and page?a=1 becomes page?a=1&userid=42.
            if (text == null) {
                return ""
            }
            var processedText = text

            if (processedText.contains("userid=*")) {
                processedText = processedText.replace("userid=*","userid=${UserSession.userId}")
            } else if (processedText.contains("userId=*")) {
                processedText = processedText.replace("userId=*","userId=${UserSession.userId}")
            } else {
                if(!processedText.contains("userid=${UserSession.userId}") ) {
                    if(processedText.contains("?")) {
                        processedText = "$processedText&userid=${UserSession.userId}"
                    } else {
                        processedText = "$processedText?userid=${UserSession.userId}"
                    }
                }
            }

            return processedText
        }

        fun processUrl(url: String?):String {
            if (url == null) {
                return ""
            }
            // The user id step runs first, so appendCommonParams sees any query the id step
            // created when it chooses '?' or '&'.
            val tempUrl = replaceUserId(url)
            return appendCommonParams(tempUrl)
        }

        /**
         * 追加语言、版本、直播间和渠道参数
         */
        fun appendCommonParams(tempUrl: String?):String {
            if(tempUrl == null) {
                return ""
            }
            val builder = StringBuilder()
            var useUrl: String = tempUrl
            // Presence tests here are plain substring checks on the whole URL.
            if (!useUrl.contains("la=")) {
                useUrl = SupportLanguageUtil.urlAddLanguageParam(
                    AppContextHolder.context,
                    useUrl
                )
            }
            // version is joined with '?' or '&' depending on whether the URL already has a query.
            // Its value is a fixed literal.
            if (!useUrl.contains("version=")) {
                if(useUrl.contains("?")) {
                    builder.append(useUrl).append("&")
                } else {
                    builder.append(useUrl).append("?")
                }
                builder.append("version=")
                    .append("3000000")
                useUrl = builder.toString()
            }
            // Room context is added only while a live room is active. It has no presence check, so
            // processing an already processed URL repeats aid and roomId.
            if (LiveRoomManager.getInstance().isLiveRoom()) {
                useUrl += ("&aid=${LiveRoomManager.getInstance().anchorId}")
                useUrl += ("&roomId=${LiveRoomManager.getInstance().roomId}")
            }
            if(!useUrl.contains("appChannel=")) {
                // Always joined with '&', since a query string normally exists by this point.
                useUrl += "&appChannel=${ChannelType.getAppChannel()}"
            }
            return useUrl
        }

        fun openH5(context: Context?, url: String?, needOpt: Boolean = true) {
            if(context == null || url.isNullOrEmpty()) {
                return
            }
            // With needOpt false the URL is used untouched, with no user id or common parameters.
            val useUrl = if(needOpt) {
                processUrl(url)
            } else {
                url
            }
            // pageType=1 anywhere in the final URL opens a dialog; any other URL opens H5Activity.
            if(useUrl.contains("pageType=1")) {
                CommonWebViewDialog.show(context, useUrl)
            } else {
                H5Activity.start(context, useUrl)
            }
        }
    }
}
