package com.live.voice_room

import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import com.live.voice_room.bussness.square.ui.activity.SquarePublishActivity
import com.nanjg.nfgy.R
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Lets background work (downloads, image loads) post back, until done() or 10 s. */
fun waitFor(done: () -> Boolean) {
    val end = System.nanoTime() + 10_000_000_000
    while (!done() && System.nanoTime() < end) {
        Thread.sleep(20)
        shadowOf(Looper.getMainLooper()).idle()
    }
    assertTrue(done())
}

/** The publish screen, once its topics are in, so that their load does not outlive the test. */
fun openPublishScreen(): SquarePublishActivity = Robolectric.buildActivity(SquarePublishActivity::class.java).setup().get()
    .also { screen -> waitFor { screen.findViewById<RecyclerView>(R.id.topicRecyclerView).adapter?.itemCount == 2 } }
