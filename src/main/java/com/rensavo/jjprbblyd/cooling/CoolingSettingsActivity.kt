/*
 * Tapping the start button records the current time in Prefs under start_cooling_time, then closes
 * the screen with result 301.
 */
package com.rensavo.jjprbblyd.cooling

import android.os.Bundle
import android.widget.TextView

import appkit.util.core.Prefs

import com.jj.battery.oddspeed.R
import com.app.ui.base.BaseActivity

import java.util.Date

/** Started by CoolingActivity for 300: its button starts the cooling and answers 301. */
class CoolingSettingsActivity : BaseActivity() {
    override fun getLayoutId() = R.layout.cooling_activity_settings

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.cooling_tv_start).setOnClickListener {
            // Stored as milliseconds since the epoch.
            Prefs.put("start_cooling_time", Date().time)
            setResult(301)
            finish()
        }
    }
}
