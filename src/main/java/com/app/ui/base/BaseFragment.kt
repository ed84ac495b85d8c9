/*
 * Inflates the layout in onCreateView and runs the hooks from onViewCreated, so every hook can
 * find the views.
 */
package com.app.ui.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

/**
 * Base of every fragment: inflates getLayoutId(), then runs the set-up hooks once the view exists.
 */
abstract class BaseFragment : Fragment() {

    abstract fun getLayoutId(): Int

    /**
     * attachToRoot is false because the fragment manager adds the view to container itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(getLayoutId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initViews()
        initData()
        loadSchedule()
    }

    open fun initView() {}

    open fun initViews() {}

    open fun initData() {}

    open fun loadSchedule() {}

    /**
     * Not called from onViewCreated; it runs only when other code calls it.
     */
    open fun reload() {}
}
