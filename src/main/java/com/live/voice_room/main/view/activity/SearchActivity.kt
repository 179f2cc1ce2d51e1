/*
 * Hosts the search screen: a keyword field above a result pager that initView attaches. Pressing
 * the keyboard's search action hands the field's text to the pager through applyKeyword.
 */
package com.live.voice_room.main.view.activity

import android.view.inputmethod.EditorInfo
import android.widget.EditText
import com.live.voice_room.main.view.fragment.SearchResultPagerFragment
import com.nanjg.nfgy.R
import com.privador.library.ui.base.HActivity
import com.privador.library.ui.base.mvp.HMvpPresenter

/** The search screen: a keyword field over the user and room result pages. */
class SearchActivity : HActivity<HMvpPresenter<*>>() {

    private val resultFragment = SearchResultPagerFragment()

    override fun getLayoutId(): Int = R.layout.main_activity_search

    override fun initView() {
        // commitNow attaches the pager synchronously, so it is in place before any search action
        // can reach applyKeyword.
        supportFragmentManager.beginTransaction().add(R.id.fl_search_result, resultFragment).commitNow()
        findViewById<EditText>(R.id.et_keyword).setOnEditorActionListener { v, actionId, _ ->
            if (actionId != EditorInfo.IME_ACTION_SEARCH) return@setOnEditorActionListener false
            resultFragment.applyKeyword(v.text.toString())
            true
        }
    }
}
