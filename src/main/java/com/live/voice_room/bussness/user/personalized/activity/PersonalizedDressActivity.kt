/*
 * Lists the user's medals, each drawn from bitmaps already held in PersonalizedIconCache rather
 * than loaded here. initView sets up the list, and initData fetches all medals from
 * PersonalizedApi and fills the adapter, with the request tied to the activity's lifecycle.
 */
package com.live.voice_room.bussness.user.personalized.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.effects.PersonalizedIconCache
import app.image.ImageLoader
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.live.voice_room.bussness.personalized.data.bean.PersonalizedMadel
import com.live.voice_room.bussness.user.personalized.data.PersonalizedApi
import com.nanjg.nfgy.R
import com.privador.library.ui.base.HActivity
import com.privador.library.ui.base.mvp.HMvpPresenter
import com.privador.library.util.rx.RxTransformers
import net.ApiObserver

/** The dress-up (personalised decoration) screen: the user's medals, each with its cached icon. */
class PersonalizedDressActivity : HActivity<HMvpPresenter<*>>() {

    /**
     * A row sets its bitmap straight from the cache, so the icon shows only if the cache already
     * holds it.
     */
    private val adapter = object : BaseQuickAdapter<PersonalizedMadel, BaseViewHolder>(R.layout.item_personalized_madel) {
        override fun convert(holder: BaseViewHolder, item: PersonalizedMadel) {
            // The cache keys icons by their https form (see PersonalizedIconCache.loadIcons).
            holder.getView<ImageView>(R.id.iv_madel)
                .setImageBitmap(PersonalizedIconCache.getInstance().getBitmap(ImageLoader.upgradeToHttps(item.iconFile)))
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_personalized_dress

    override fun initView() {
        val list = findViewById<RecyclerView>(R.id.recycler_view)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter
    }

    /**
     * The request is disposed with the activity, and the reply replaces the adapter's whole list.
     */
    override fun initData() {
        PersonalizedApi.getInstance().getAllMadel()
            .`as`(RxTransformers.autoDisposeFor<List<PersonalizedMadel>>(this))
            .subscribe(object : ApiObserver<List<PersonalizedMadel>?>() {
                override fun onSuccess(t: List<PersonalizedMadel>?) {
                    adapter.setList(t)
                }
            })
    }

    companion object {
        @JvmStatic
        fun start(context: Context) {
            val intent = Intent(context, PersonalizedDressActivity::class.java)
            // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
