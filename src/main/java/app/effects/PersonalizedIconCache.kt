/*
 * Holds one shared in-memory map of medal icon bitmaps, keyed by the https-upgraded icon URL.
 * requestMadels fetches all medals, with up to three Rx retries, and passes a non-empty list to
 * loadIcons. loadIcons decodes each icon through Glide and stores it with putBitmap. Callers read
 * icons with getBitmap using the same upgraded URL.
 */
package app.effects

import android.graphics.Bitmap
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.privador.library.util.http.HttpErrorException
import core.AppContextHolder
import com.live.voice_room.bussness.personalized.data.bean.PersonalizedMadel
import com.live.voice_room.bussness.user.personalized.data.PersonalizedApi
import app.image.ImageLoader
import net.ApiObserver
import app.util.DensityUtil

class PersonalizedIconCache {
    companion object {
        fun getInstance(): PersonalizedIconCache = PersonalizedIconCacheHolder.getInstance()
    }

    private object PersonalizedIconCacheHolder {
        private val instance = PersonalizedIconCache()

        fun getInstance(): PersonalizedIconCache {
            return instance
        }
    }

    private val cache = mutableMapOf<String, Bitmap>()

    fun requestMadels(){
        //获取全部勋章
        PersonalizedApi.getInstance().getAllMadel()
            .retry(3)
            .subscribe(object : ApiObserver<List<PersonalizedMadel>>() {
                // Errors that remain after the retries are ignored, and no icons are cached.
                override fun onError(throwable: HttpErrorException?) {

                }

                override fun onSuccess(t: List<PersonalizedMadel>) {
                    if (!t.isNullOrEmpty()){
                        loadIcons(t)
                    }
                }
            })
    }

    private fun loadIcons(madels: List<PersonalizedMadel>){
        // Height is fixed at 20dp in pixels and width scales with animScaleRate; for example, 60px
        // high with a rate of 2.5 gives 150x60.
        val targetHeight = DensityUtil.dp2px(20f)
        madels.forEach{
            val iconUrl = ImageLoader.upgradeToHttps(it.iconFile)
            Glide.with(AppContextHolder.context)
                .asBitmap()
                .load(iconUrl)
                .override((targetHeight * it.animScaleRate).toInt(), targetHeight)
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .into(object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        // The key is the upgraded URL, not the raw iconFile, so lookups must use
                        // ImageLoader.upgradeToHttps too.
                        putBitmap(iconUrl, resource)
                    }
                })
        }
    }

    /**
     * Returns null for any URL that has not loaded yet or was removed.
     */
    fun getBitmap(src: String): Bitmap? {
        return if (cache.containsKey(src)) {
            cache[src]
        } else null
    }

    fun removeBitmap(src: String){
        if (cache.containsKey(src)) {
            cache.remove(src)
        }
    }

    /**
     * mutableMapOf keeps insertion order, so removing first moves a replaced key to the end of
     * that order; the stored value is the same as with a plain put.
     */
    fun putBitmap(src: String, bitmap: Bitmap) {
        // 判断是否包含键  如果包含直接移除此元素
        if (cache.containsKey(src)) {
            cache.remove(src)
        }
        cache[src] = bitmap
    }
}
