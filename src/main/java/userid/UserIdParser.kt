package userid

/** The app user id inside an IM account name: its trailing digits ("1001", "dev_1001" -> "1001"). */
object UserIdParser {

    @JvmStatic
    fun parseUserId(imUser: String?): String? {
        if (imUser.isNullOrEmpty()) return null
        val digits = imUser.takeLastWhile { it.isDigit() }
        return digits.ifEmpty { null }
    }
}
