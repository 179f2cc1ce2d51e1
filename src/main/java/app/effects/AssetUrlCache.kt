package app.effects

/**
 * Effect URLs that were played from the network (no downloaded copy yet), so that
 * AssetDownloader.enqueueCachedFiles can fetch them for next time.
 */
object AssetUrlCache {

    private val urls = LinkedHashSet<String>()

    @JvmStatic
    @Synchronized
    fun add(url: String) {
        urls.add(url)
    }

    @JvmStatic
    @Synchronized
    fun getUrls(): List<String> = urls.toList()
}
