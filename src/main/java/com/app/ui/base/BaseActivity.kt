package com.app.ui.base

import android.os.Bundle
import androidx.fragment.app.FragmentActivity

/**
 * Base of every screen. onCreate runs the hooks in a fixed order; only getLayoutId() must be
 * given.
 */
abstract class BaseActivity : FragmentActivity() {

    abstract fun getLayoutId(): Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        onPrepare()
        setContentView(getLayoutId())
        setupStatusBar()
        initView(savedInstanceState)
        initView()
        initData(savedInstanceState)
        restoreCheckStates()
        loadAd()
    }

    open fun onPrepare() {}

    open fun setupStatusBar() {}

    open fun initView(savedInstanceState: Bundle?) {}

    open fun initView() {}

    open fun initData(savedInstanceState: Bundle?) {}

    open fun restoreCheckStates() {}

    open fun loadAd() {}
}
