/*
 * Resolves web and API base URLs from JVM system properties, falling back to built-in defaults.
 */
package unnamed

object ApiConfig {
    val webUrl: String
        get() = System.getProperty("web.url") ?: "https://web.example/"

    val apiUrl: String
        get() = System.getProperty("api.url") ?: "https://api.example/app/"
}
