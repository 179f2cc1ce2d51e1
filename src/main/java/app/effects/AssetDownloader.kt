/*
 * Keeps one shared downloader for effect assets: it fetches the asset config, preloads its images
 * and, when the config version differs from the one stored in preferences, downloads the listed
 * mp4/zip files. checkAssetVersion fills items with pending DownloadItem entries and
 * startDownloading starts the first one. Each download callback ends in markItemDone or
 * markItemFailed, which start the next pending item, so files download strictly one after another.
 * A one-second timer measures received bytes and reports progress to every ProgressListener while
 * state is 3. The new version is saved only when finishedCount reaches totalCount.
 */
package app.effects

import android.graphics.Bitmap
import android.net.TrafficStats
import api.AssetApi
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.rx.RxTransformers
import core.AppContextHolder
import com.live.voice_room.common.widget.Mp4AlphaPlayView
import com.live.voice_room.main.data.bean.AssetDownloadBean
import download.FileDownloader
import app.image.ImageLoader
import net.ApiObserver
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import utils.FileUtils
import app.util.Logger
import app.util.PreferenceStore
import java.io.File
import java.util.concurrent.TimeUnit

class AssetDownloader {
    companion object {
        fun getInstance(): AssetDownloader = AssetDownloaderHolder.getInstance()
    }

    /**
     * The instance is created once, when this holder is first touched through getInstance, so
     * every caller shares the same item list, counters and listeners.
     */
    private object AssetDownloaderHolder {
        private val instance = AssetDownloader()

        fun getInstance() : AssetDownloader {
            return instance
        }
    }

    private var assetBean: AssetDownloadBean? = null // 动效资源json数据
    var totalCount = 0 // 动效资源zip文件总数
    var finishedCount = 0 // 动效资源zip文件下载完成数
    /**
     * Measured from TrafficStats total received bytes, so it counts all traffic on the device in
     * the last second, not only these downloads.
     */
    var speedBytes: Long = 0 // 下载速度（每秒字节数）
    var speedTimer: Disposable? = null // 每秒定时器
    private var lastRxBytes: Long = 0 // 每秒定时器计算的历史流量
    private var retryCount = 0 // 重试次数

    /**
     * Read from preferences on each access; -1 when nothing is stored, which never equals a normal
     * server version and so forces a download.
     */
    private val savedVersion: Int // 当前动效资源版本号
        get() = PreferenceStore.getInstance().getInt("downloadVersionNum", -1)

    // 状态发送监听
    private var listeners = mutableListOf<ProgressListener>()

    private var items = mutableListOf<DownloadItem>() //zip文件下载列表
    var state = 3 //当前下载状态 1、完成 2、中断 3、下载中
        private set
    /**
     * For example, 3 finished of 4 gives 0.75.
     */
    val progress: Float
        get() = finishedCount / totalCount.toFloat()

    fun release() {

    }

    /**
     * Failed items (state 3) go back to pending, and the chain restarts from the first pending
     * item; finishedCount and totalCount are kept, so progress continues from where it stopped.
     */
    fun resume() {
        for (i in items.indices) {
            if (items[i].state == 3) {
                items[i].state = 2
            }
        }
        startSpeedTimer()
        if (items.isNotEmpty()) {
            state = 3
            items.forEach {
                if (it.state == 2) {
                    downloadItem(it.url)
                    // Only one item is started here; markItemDone and markItemFailed start the
                    // rest in turn.
                    return
                }
            }
        }
    }

    fun addListener(listener: ProgressListener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener)
        }
    }

    fun removeListener(listener: ProgressListener?) {
        if (listener == null) return
        if (!listeners.contains(listener)) return
        listeners.remove(listener)
    }

    private fun saveVersion(version: Int?) {
        PreferenceStore.getInstance().putInt("downloadVersionNum", version ?: 0)
    }

    /**
     * The old timer is disposed first so only one interval ever runs, and the baseline is taken
     * now so the first tick covers one second of traffic.
     */
    private fun startSpeedTimer() {
        stopSpeedTimer()
        lastRxBytes = TrafficStats.getTotalRxBytes()
        speedTimer = Observable.interval(1, TimeUnit.SECONDS)
            .compose(RxTransformers.singleTransformer())
            .subscribe {
                val current = TrafficStats.getTotalRxBytes()
                // For example, totals of 5,000,000 then 5,200,000 bytes give a speed of 200,000
                // bytes per second.
                speedBytes = current - lastRxBytes
                lastRxBytes = current
                if (state == 3) {
                    listeners.forEach {
                        it.onProgress(3, finishedCount / totalCount.toFloat(), speedBytes, finishedCount, totalCount)
                    }
                }
            }
    }

    /**
     * If the zip directory path is set but the directory is gone, the stored version becomes -1 so
     * the comparison below fails and everything is downloaded again.
     */
    fun checkAssetVersion() {
        val unzipFile = Mp4AlphaPlayView.getZipDir()
        if (unzipFile.isNotEmpty()) {
            val file = File(unzipFile)
            if (!file.exists()) saveVersion(-1)
        }
        AssetApi.getInstance().getAssetConfig()
            .subscribe(object : ApiObserver<AssetDownloadBean?>() {
                override fun onError(throwable: HttpErrorException?) {
                    // Up to three retries, four attempts in all; retryCount goes back to 0 only
                    // after giving up.
                    retryCount += 1
                    if (retryCount <= 3) {
                        checkAssetVersion()
                    } else {
                        retryCount = 0
                        Logger.e("校验动效资源失败")
                    }
                }

                override fun onSuccess(bean: AssetDownloadBean?) {
                    if (bean == null) return
                    assetBean = bean
                    preloadImages(assetBean?.marginImagePath())
                    // Any difference, higher or lower, rebuilds the list from marginZipPath and
                    // starts over.
                    if (bean.versionNum != savedVersion) {
                        Logger.e("动效资源有更新，开始下载")
                        items.clear()
                        (assetBean?.marginZipPath() ?: emptyList()).forEach {
                            items.add(DownloadItem(it))
                        }
                        startDownloading()
                    } else {
                        Logger.e("动效资源版本号一致不处理")
                    }
                }
            })
    }

    /**
     * Submits each cached .mp4 or mp4.zip URL with a null callback, so these downloads never touch
     * items, counters or listeners; zip files go to the zip directory and mp4 files to the mp4
     * directory.
     */
    fun enqueueCachedFiles(){
        // mp4、mp4.zip地址提交到下载队列中
        AssetUrlCache.getUrls().forEach { path ->
            if (path.isNotEmpty() && (path.endsWith(".mp4")
                    || path.endsWith("mp4.zip"))) {
                // The file name is the text after the last slash, for example "a/b/c.mp4" gives
                // "c.mp4".
                val taskName = path.substring(path.lastIndexOf("/") + 1)
                val downloadAssetPath =
                    if (path.endsWith(".zip")) Mp4AlphaPlayView.getZipDir()
                    else Mp4AlphaPlayView.getMp4Dir()
                if (FileUtils.isFileExists("$downloadAssetPath/$taskName")) {
                    return@forEach
                }
                // 提交下载任务
                FileDownloader.getInstance().download(path, downloadAssetPath, taskName, null)
            }
        }
    }

    /**
     * Resets the counters for a fresh run; totalCount is fixed here from the list size.
     */
    private fun startDownloading() {
        if (items.isEmpty()) return
        startSpeedTimer()
        totalCount = items.size
        finishedCount = 0
        state = 3
        items.forEach {
            if (it.state == 2) {
                downloadItem(it.url)
                return
            }
        }
    }

    /**
     * Every accepted file, mp4 included, is saved in the zip directory. URLs with other endings
     * start nothing and call neither mark method.
     */
    private fun downloadItem(url: String) {
        if (url.isEmpty()) return
        if (url.endsWith(".mp4") || url.endsWith("mp4.zip")) {
            val taskName = url.substring(url.lastIndexOf("/") + 1)
            val downloadAssetPath = Mp4AlphaPlayView.getZipDir()
            // A file already on disk counts as finished without being downloaded again.
            if (FileUtils.isFileExists("$downloadAssetPath/$taskName")) {
                markItemDone(url)
                return
            }
            FileDownloader.getInstance().download(url, downloadAssetPath, taskName, object : FileDownloader.Callback {
                override fun onProgress(percent: Int) {
                }

                override fun onError(cause: Exception?) {
                    markItemFailed(url)
                }

                override fun onComplete(path: File?) {
                    markItemDone(url)
                }
            })
        }
    }

    /**
     * The first item with this URL becomes done (1). For example, with totalCount 3, the second
     * success leaves finishedCount at 2: the next pending item starts, or, if the rest have
     * failed, state becomes 2 (interrupted) and listeners are told. The third success saves the
     * version and reports state 1 with progress 1.
     */
    private fun markItemDone(path: String) {
        for (it in items.indices) {
            if (items[it].url == path) {
                items[it].state = 1
                break
            }
        }
        finishedCount += 1
        if (finishedCount < totalCount) {
            val index = items.indexOfFirst { it.state == 2 }
            if (index == -1) {
                stopSpeedTimer()
                state = 2
                listeners.forEach {
                    it.onProgress(2, finishedCount / totalCount.toFloat(), 0L,finishedCount, totalCount)
                }
            } else {
                downloadItem(items[index].url)
            }
        } else {
            assetBean?.let {
                saveVersion(it.versionNum)
            }
            state = 1
            stopSpeedTimer()
            listeners.forEach{
                it.onProgress(1, 1f, 0L,finishedCount, totalCount)
            }
        }
    }

    /**
     * A failed item becomes state 3 and is not retried in this run; the chain moves on to the next
     * pending item. With none left, the run ends as interrupted and the version is not saved, so a
     * later check downloads again.
     */
    private fun markItemFailed(path: String) {
        for (i in items.indices) {
            if (items[i].url == path) {
                items[i].state = 3
                break
            }
        }
        val index = items.indexOfFirst { it.state == 2 }
        if (index == -1) {
            stopSpeedTimer()
            state = 2
            listeners.forEach {
                it.onProgress(2, finishedCount / totalCount.toFloat(), 0L, finishedCount, totalCount)
            }
        } else {
            downloadItem(items[index].url)
        }
    }

    private fun stopSpeedTimer() {
        speedTimer?.let {
            it.dispose()
            speedTimer = null
        }
    }

    /**
     * URLs containing "/medal/" are skipped; the others are fetched into Glide's disk cache as
     * original data without being shown anywhere.
     */
    private fun preloadImages(urls: List<String>?) {
        urls ?: return
        urls.forEach {
            if (it.contains("/medal/")) return@forEach
            Glide.with(AppContextHolder.context)
                .asBitmap()
                .load(ImageLoader.upgradeToHttps(it))
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .listener(BitmapLoadListener())
                .preload()
        }
    }

    /**
     * Returning true marks each event as handled by this listener, so Glide does not pass it on to
     * the target.
     */
    internal class BitmapLoadListener : RequestListener<Bitmap?> {
        override fun onLoadFailed(
            e: GlideException?, model: Any?, target: Target<Bitmap?>, isFirstResource: Boolean
        ): Boolean {
            return true
        }

        override fun onResourceReady(
            resource: Bitmap?, model: Any?, target: Target<Bitmap?>?,
            dataSource: DataSource?, isFirstResource: Boolean
        ): Boolean {
            return true
        }
    }

    interface ProgressListener {
        /**
         * 状态发送监听
         * @param state 1下载完成，2下载中断-需要外界判别原因，3下载中
         * @param progress 下载进度 0～1
         * @param speed 每秒字节数
         * @param finishedCount 已完成数量
         * @param totalCount 总数
         */
        fun onProgress(state: Int, progress: Float, speed: Long, finishedCount: Int, totalCount: Int)
    }

    /**
     * Item states: 2 pending (the default), 1 done, 3 failed; resume turns 3 back into 2.
     */
    data class DownloadItem(var url: String, var state: Int = 2) {
        override fun toString(): String {
            return "DownloadAssetItem(url=$url, state=$state)"
        }
    }
}
