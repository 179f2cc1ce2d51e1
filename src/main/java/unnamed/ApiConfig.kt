package unnamed

/**
 * Base URLs; both end in "/", so paths are appended without a separator.
 */
object ApiConfig {
    val webUrl: String
        get() = "https://web.example/"

    val apiUrl: String
        get() = "https://api.example/app/"
}
