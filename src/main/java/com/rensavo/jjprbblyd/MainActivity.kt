/*
 * Hosts two tab fragments in one container, plus buttons that open three other screens. selectTab
 * is the only way to change tabs. It passes FragmentSwitcher the fragment now shown and the
 * target, and stores what it returns as current for the next switch. The tab views' selected state
 * marks the chosen index.
 */
package com.rensavo.jjprbblyd

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.datetime.picker.widget.FragmentSwitcher
import com.app.ui.base.BaseActivity
import com.jj.battery.oddspeed.R
import com.pellarex.main.pets.PetListFragment
import com.rensavo.jjprbblyd.cooling.BatteryOptimizeActivity
import com.rensavo.jjprbblyd.cooling.CoolingActivity
import com.rensavo.jjprbblyd.reminder.ScheduleFragment
import com.rensavo.jjprbblyd.settings.SettingsActivity

/**
 * The launcher: the schedule and pet tabs, and the entries to cooling, battery and settings.
 */
class MainActivity : BaseActivity() {

    /**
     * Indexes match tabs: 0 is the schedule tab and 1 is the pets tab.
     */
    private val fragments = arrayOf<Fragment>(ScheduleFragment(), PetListFragment())
    private val tabs = intArrayOf(R.id.tv_tab_schedule, R.id.tv_tab_pets)
    private var current: Fragment? = null

    override fun getLayoutId(): Int = R.layout.activity_main

    override fun initView(savedInstanceState: Bundle?) {
        tabs.forEachIndexed { index, id -> findViewById<TextView>(id).setOnClickListener { selectTab(index) } }
        findViewById<TextView>(R.id.tv_cooling).setOnClickListener { open(CoolingActivity::class.java) }
        findViewById<TextView>(R.id.tv_battery).setOnClickListener { open(BatteryOptimizeActivity::class.java) }
        findViewById<TextView>(R.id.tv_settings).setOnClickListener { open(SettingsActivity::class.java) }
        // Shows the schedule tab first, while current is still null.
        selectTab(0)
    }

    private fun open(screen: Class<*>) = startActivity(Intent(this, screen))

    private fun selectTab(index: Int) {
        current = FragmentSwitcher.switchContent(supportFragmentManager, current, fragments[index],
            R.id.fl_main_content, index, false)
        // Only the tab at index is selected; every other tab is cleared.
        tabs.forEachIndexed { i, id -> findViewById<TextView>(id).isSelected = i == index }
    }
}
