/*
 * Shows a single post as a one-item SquareView list. start passes the post as Gson JSON in the
 * "square" extra, and onCreate reads it back.
 */
package com.live.voice_room.bussness.square.ui.activity

import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.Gson
import com.live.voice_room.bussness.square.data.bean.Square
import com.privador.library.widget.refresh.HRefreshLayout
import square.SquareView

/** One post on its own page (its video keeps playing while it scrolls); the post comes as JSON in "square". */
class SquareDynamicNewActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra falls back to "{}", which yields a Square whose fields keep their
        // default values.
        val square = Gson().fromJson(intent.getStringExtra("square") ?: "{}", Square::class.java)
        // The list is fixed to this one post, so refresh and load-more do nothing.
        val view = SquareView(this, listOf(square), object : HRefreshLayout.OnRefreshListener {
            override fun onRefresh() {}
            override fun onLoadMore() {}
        })
        view.setLoadMoreEnabled(false)
        setContentView(view.getRootView())
    }

    companion object {
        fun start(context: Context, square: Square) {
            // The post is serialised to JSON so it can travel as a plain string extra.
            context.startActivity(Intent(context, SquareDynamicNewActivity::class.java).putExtra("square", Gson().toJson(square)))
        }
    }
}
