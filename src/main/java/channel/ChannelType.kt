/*
 * Names the build's channels. getAppChannel always returns VOICE, so isVoice is true and every
 * other is* check is false.
 */
package channel

/** The build's channel; this build is the voice channel. */
object ChannelType {
    const val VOICE = "voice"
    const val SPECIAL = "special"
    const val MIC = "mic"
    const val VIDEO = "video"
    const val OFFLINE = "offline"
    const val HALL = "hall"
    const val TEAM = "team"

    /**
     * Every is* check compares against this one value, so changing it changes which check returns
     * true.
     */
    @JvmStatic
    fun getAppChannel(): String = VOICE

    fun isVoice() = getAppChannel() == VOICE
    fun isSpecial() = getAppChannel() == SPECIAL
    fun isMic() = getAppChannel() == MIC
    fun isVideo() = getAppChannel() == VIDEO
    fun isOffline() = getAppChannel() == OFFLINE
    fun isHall() = getAppChannel() == HALL
    fun isTeam() = getAppChannel() == TEAM
}
