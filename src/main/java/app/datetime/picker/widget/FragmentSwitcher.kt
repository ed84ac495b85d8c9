package app.datetime.picker.widget

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

object FragmentSwitcher {

    /** Hides from, adds (tag index) or shows to in containerId, and returns to. */
    fun switchContent(fm: FragmentManager?, from: Fragment?, to: Fragment?, containerId: Int, index: Int, now: Boolean): Fragment? {
        if (fm == null || to == null || from === to) return to ?: from
        val t = fm.beginTransaction()
        from?.let { t.hide(it) }
        if (to.isAdded) t.show(to) else t.add(containerId, to, index.toString())
        if (now) t.commitNowAllowingStateLoss() else t.commitAllowingStateLoss()
        return to
    }
}
