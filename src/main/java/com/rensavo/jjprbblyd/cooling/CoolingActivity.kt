/*
 * Shows the current device temperature and offers a cooling action. initView animates the header,
 * wires the back button, and fills the temperature views. It also binds the cooling button to show
 * an ad and then open CoolingSettingsActivity for a result with request code 300. onResume
 * re-reads the temperature on every return. updateCoolingState chooses one of two colour and icon
 * sets, based on whether 30 minutes have passed since "start_cooling_time". It runs once at start
 * and again when the settings screen returns result 301. setupStatusBar loads a banner ad into a
 * FrameLayout.
 */
package com.rensavo.jjprbblyd.cooling

import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import app.ad.banner.AdBannerLoader
import common.device.util.TemperatureManager
import appkit.util.core.Prefs
import common.helper.util.LayoutAnimator
import appcore.util.common.ViewClickHelper

import com.jj.battery.oddspeed.R
import com.app.ui.base.BaseActivity

import java.util.Date

class CoolingActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return 2131492938
    }

    override fun initView(savedInstanceState: Bundle?) {
        val rl = findViewById<RelativeLayout>(R.id.rl_cool_top)
        LayoutAnimator.animateIn(this, rl)
        // Sets the same two Prefs flags that BatteryOptimizeActivity.initView sets.
        Prefs.put("isFirst1", true)
        Prefs.put("isFirst", true)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        refreshTemperature()

        val toCooling = findViewById<TextView>(R.id.tv_to_cooling)
        ViewClickHelper.bind(toCooling, object : ViewClickHelper.Listener {
            override fun onClick() {
                // The settings screen opens only inside the callback passed to showAdThen.
                AdBannerLoader.showAdThen(this@CoolingActivity) {
                    startActivityForResult(
                        Intent(this@CoolingActivity, CoolingSettingsActivity::class.java),
                        300
                    )
                }
            }
        })
        updateCoolingState()
    }

    /**
     * Reads TemperatureManager three times. The text uses toInt, which truncates, while the ring
     * uses double the raw value. A reading of 40.9 shows "40" and sets progress to 81.8.
     */
    fun refreshTemperature() {
        val tempTv = findViewById<TextView>(R.id.tv_temp_one)
        tempTv.text = TemperatureManager.getInstance().getTemperature().toInt().toString()

        val progressView = findViewById<CircleProgressView>(R.id.circle_progress)
        progressView.setProgress(TemperatureManager.getInstance().getTemperature() * 2, true)

        val tipTv = findViewById<TextView>(R.id.tv_tem_tip)
        tipTv.text = "当前手机温度" + (TemperatureManager.getInstance().getTemperature().toInt()
            .toString()) + "°，降温可缓解手机发热"
    }


    override fun setupStatusBar() {
        val layout = findViewById<FrameLayout>(R.id.fy_cooling)
        AdBannerLoader.showBanner(this, layout)
    }

    /**
     * Only request 300 returning 301 restyles the screen. Any other result leaves the current
     * styling.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 300 && resultCode == 301) {
            updateCoolingState()
        }
    }

    /**
     * Refreshes the temperature on every return to the screen. The cooling styling is not
     * re-evaluated here.
     */
    override fun onResume() {
        super.onResume()
        refreshTemperature()
    }

    fun updateCoolingState() {
        val currentTime = Date().time
        val startTime = Prefs.getLong("start_cooling_time")
        val coolingDuration = 30 * 60 * 1000L // 30分钟降温时间
        // For example, 20 minutes since the start gives 1200000 ms, below 1800000, so the else
        // branch runs.
        val isCoolingComplete = (currentTime - startTime) >= coolingDuration
        // Both branches restyle the same five views, so each call fully replaces the previous
        // look.
        if (isCoolingComplete) {
            findViewById<CircleProgressView>(R.id.circle_progress).setBackgroundCircleColor(
                resources.getColor(
                    2131099744
                )
            )
            findViewById<CircleProgressView>(R.id.circle_progress).setProgressColor(
                resources.getColor(2131099742)
            )
            findViewById<ImageView>(R.id.iv_tem).setImageResource(2131558445)
            findViewById<TextView>(R.id.tv_temp_one).setTextColor(resources.getColor(2131099742))
            findViewById<TextView>(R.id.tv_temp_c).setTextColor(
                resources.getColor(
                    2131099742
                )
            )
            findViewById<TextView>(R.id.tv_to_cooling).setBackgroundResource(2131231000)
        } else {
            findViewById<CircleProgressView>(R.id.circle_progress).setBackgroundCircleColor(
                resources.getColor(
                    2131099732
                )
            )
            findViewById<CircleProgressView>(R.id.circle_progress).setProgressColor(
                resources.getColor(2131099698)
            )
            findViewById<ImageView>(R.id.iv_tem).setImageResource(2131558446)
            findViewById<TextView>(R.id.tv_temp_one).setTextColor(resources.getColor(2131099698))
            findViewById<TextView>(R.id.tv_temp_c).setTextColor(
                resources.getColor(
                    2131099698
                )
            )
            findViewById<TextView>(R.id.tv_to_cooling).setBackgroundResource(2131230952)
        }
    }
}
