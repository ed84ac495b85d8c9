/*
 * Hosts one schedule-editing fragment and gives it a ScheduleItem passed in through the
 * companion's static schedule field. initData clears any leftover fragments, creates the fragment
 * and wires the cancel and confirm buttons. It then calls initContent, which shows tab 0 and hands
 * over the schedule, creating a new one if none was set. Confirm runs AdBannerLoader.showAd and
 * saves in its callback. Back and cancel both open a dialog whose confirmation finishes the
 * activity.
 */
package com.rensavo.jjprbblyd.reminder

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.IntRange
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.ad.banner.AdBannerLoader
import app.datetime.picker.RemindSettingDialog
import app.datetime.picker.widget.FragmentSwitcher
import app.datetime.picker.ScheduleItem
import app.datetime.picker.ScheduleSettings
import appkit.util.core.Prefs
import common.ui.helper.StatusBarHelper
import appcore.util.common.ViewClickHelper
import com.app.ui.base.BaseActivity
import com.jj.battery.oddspeed.R

class AddScheduleActivity: BaseActivity() {

    /**
     * Has one slot, filled by initFragments; selectTab reads it directly by tab index.
     */
    private val fragments = arrayOfNulls<Fragment>(1)
    private var fragmentManager: FragmentManager? = null
    /**
     * The fragment currently shown, as returned by FragmentSwitcher. initContent and
     * submitFirstTab cast it to AddScheduleFragment, so selectTab(0) must run before either.
     */
    private var fragment: Fragment? = null
    private var tabIndex = 0

    private var exitDialog: RemindSettingDialog? = null

    private fun showExitDialog() {
        exitDialog = RemindSettingDialog(this)
        // Finishing leads to onDestroy, which clears the shared schedule unless the activity is
        // only being recreated.
        exitDialog?.confirmListener = object : RemindSettingDialog.OnRemindConfirmListener { override fun onConfirm() = finish() }
        exitDialog?.show()
    }

    private fun selectTab(@IntRange(from = 0, to = 2) tabIndex: Int) {
        // The returned fragment replaces the stored one, so the next switch starts from it.
        fragment = FragmentSwitcher.switchContent(fragmentManager, fragment,
                fragments[tabIndex], R.id.fragment_layout, tabIndex, false)
        this.tabIndex = tabIndex
    }

    private fun initFragments() {
        fragments[0] = AddScheduleFragment()
    }

    private fun removeAllFragments() {
        val trans = supportFragmentManager.beginTransaction()
        val fragments = supportFragmentManager.fragments

        for (fragment in fragments) {
            if (fragment != null) {
                trans.detach(fragment)
                trans.remove(fragment)
            }
        }

        // Commits at once, so fragments restored from a previous instance are removed before
        // initFragments and selectTab add the new one.
        trans.commitNowAllowingStateLoss()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        val manager = supportFragmentManager

        // Passes every result on to each fragment attached to the support manager.
        if (manager.fragments.size > 0) {
            for (fragment in manager.fragments) {
                fragment.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    override fun onBackPressed() {

        // super is not called, so back never closes the screen directly; only the dialog's
        // confirmation does.
        showExitDialog()
    }

    override fun onDestroy() {

        super.onDestroy()
        // A later launch that skips start() then starts from a fresh schedule instead of this one;
        // a rotation keeps the item for the recreated screen.
        if (!isChangingConfigurations) schedule = null
    }

    private fun initContent() {

        val tvTitle = findViewById<TextView>(R.id.tv_title)
        tvTitle.text = "添加日程"

        selectTab(0)

        // Keeps a schedule set by start() or kept through a rotation; otherwise editing begins on
        // a new one.
        if (schedule == null) {
            schedule = ScheduleSettings.createSchedule()
        }

        (fragment as AddScheduleFragment).schedule = schedule!!
    }

    override fun getLayoutId(): Int = R.layout.activity_add_schedule

    override fun initView() {}

    @SuppressLint("UseCompatLoadingForDrawables")
    override fun initData(savedInstanceState: Bundle?) {

        Prefs.put("isFirst", true)
        Prefs.put("isFirstSchedu", true)

        fragmentManager = supportFragmentManager
        removeAllFragments()
        initFragments()

        val rlAddTop = findViewById<RelativeLayout>(R.id.rl_add_top)
        StatusBarHelper.applyTopPadding(this, rlAddTop)
        StatusBarHelper.setStatusBarMode(this, true)

        findViewById<TextView>(R.id.tv_cancel).setOnClickListener { showExitDialog() }
        val textOk = findViewById<TextView>(R.id.tv_right_title)

        ViewClickHelper.bind(textOk, object: ViewClickHelper.Listener {
            override fun onClick() {

                AdBannerLoader.showAd(this@AddScheduleActivity) {

                    // Saving happens only in this callback, after the ad step.
                    submitFirstTab()
                }
            }
        })

        initContent()
    }

    private fun submitFirstTab() {

        // Only tab 0 has a save action; any other index does nothing.
        if (tabIndex == 0) (fragment as AddScheduleFragment).saveSchedule()
    }

    companion object Launcher {

        var schedule: ScheduleItem? = null

        fun start(activity: Activity, tabIndex: Int, schedule: ScheduleItem) {

            Launcher.setDefaultTab(tabIndex)
            // The item travels through this static field, not Intent extras, so it must be set
            // before startActivity; initContent reads it.
            Launcher.schedule = schedule

            activity.startActivity(Intent(activity, AddScheduleActivity::class.java))
        }

        fun setDefaultTab(tabIndex: Int) {

        }
    }
}
