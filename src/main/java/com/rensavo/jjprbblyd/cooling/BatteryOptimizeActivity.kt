/*
 * Runs a timed, two-stage scan screen. If a scan started within the last 15 minutes, it goes
 * straight to ScanResultActivity with type 0. Otherwise it stores the start time in Prefs and
 * starts a 3-second scanTimer. On the first finish the timer swaps the Lottie view for the app
 * list, fills the list, and restarts itself. On the second finish it shows an ad and then opens
 * ScanResultActivity with type 1. initView, loadInstalledApps and onDestroy all work on this one
 * timer.
 */
package com.rensavo.jjprbblyd.cooling

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import app.ad.banner.AdBannerLoader
import appkit.util.core.Prefs
import common.helper.util.LayoutAnimator

import com.jj.battery.oddspeed.R
import com.list.adapter.AppAdapter
import com.progress.widget.NumberProgressView
import com.app.ui.base.BaseActivity

import java.util.Date

class BatteryOptimizeActivity : BaseActivity() {
    override fun getLayoutId() = 2131492899
    private val appIcons = mutableListOf<Drawable>()
    private val appAdapter by lazy { AppAdapter(this) }


    override fun initView(saveInstance: Bundle?) {
        Prefs.put("isFirst1", true)
        Prefs.put("isFirst", true)
        // The limit is 15*60*1000 = 900000 ms, so a scan that started 10 minutes ago (600000 ms)
        // counts as recent and the result screen opens.
        val isRecentlyOptimized =
            (Date().time - Prefs.getLong("start_detection_time")) < 15 * 60 * 1000L
        if (isRecentlyOptimized) {
            startActivity(Intent(this, ScanResultActivity::class.java).putExtra("type", 0))
            finish()
        }else{
            val rl = findViewById<RelativeLayout>(R.id.rl_battery)
            LayoutAnimator.animateScan(this, rl)
            // The time is written only on the scanning path, so the 15-minute window is measured
            // from the last real scan.
            Prefs.put("start_detection_time", Date().time)
            scanTimer.start()
        }


        // This setup runs on both branches and first configures a 0 to 100 percent count over 2000
        // ms.
        val progress = findViewById<NumberProgressView>(R.id.nat_progress)
        progress.setDuration(2000)
        progress.setRange("0", "100")
        progress.setPostfixString("%")

    }

    override fun onDestroy() {
        super.onDestroy()
        scanTimer.cancel()
    }


    /**
     * Fills the list with icons of non-system packages, up to 24 of them. It then reconfigures the
     * progress view to count from 0 to the icon count with a "/N" suffix, so 24 icons read 24/24.
     */
    fun loadInstalledApps() {
        val recyclerView = findViewById<RecyclerView>(R.id.ry_app)
        recyclerView.adapter = appAdapter
        // The adapter gets appIcons before the loop fills it. Each add below is followed by
        // notifyDataSetChanged.
        appAdapter.setData(appIcons)
        val packageInfos = packageManager.getInstalledPackages(0)
        for (packageInfo in packageInfos) {
            // 获取应用的元数据
            val appInfo = packageInfo.applicationInfo

            // 过滤系统应用
            if (appInfo!!.flags and ApplicationInfo.FLAG_SYSTEM != 0) {
                continue // 跳过系统应用
            }

            // 获取应用图标
            val appIcon = appInfo.loadIcon(packageManager)
            // The cap is checked before adding, so a 25th non-system package ends the loop.
            if (appIcons.size == 24) break
            appIcons.add(appIcon)
            appAdapter.notifyDataSetChanged()
        }
        findViewById<NumberProgressView>(R.id.nat_progress).setDuration(2000)
        findViewById<NumberProgressView>(R.id.nat_progress).setRange(
            "0",
            appIcons.size.toString()
        )
        findViewById<NumberProgressView>(R.id.nat_progress).postfixString =
            "/" + appIcons.size.toString()
        // Cancelling and then starting gives a fresh 3-second countdown for the second stage.
        scanTimer.cancel()
        scanTimer.start()
    }

    override fun setupStatusBar() {}

    // 扫描计时器
    private val scanTimer = object : CountDownTimer(3000, 1000) {
        override fun onTick(millisUntilFinished: Long) {}
        override fun onFinish() {
            // Prevents touching views or starting activities once the activity is finishing.
            if (isFinishing) return
            if (findViewById<com.airbnb.lottie.LottieAnimationView>(R.id.law).visibility == View.VISIBLE) {
                findViewById<com.airbnb.lottie.LottieAnimationView>(R.id.law).visibility = View.GONE
                findViewById<RecyclerView>(R.id.ry_app).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_available_time).text = "正在关闭耗电应用..."
                loadInstalledApps()

            } else {
                AdBannerLoader.showAdThenRun(this@BatteryOptimizeActivity) {
                    startActivity(
                        Intent(
                            this@BatteryOptimizeActivity,
                            ScanResultActivity::class.java
                        ).putExtra(
                        "type",
                        1
                    ))
                    finish()
                }
            }
        }
    }


    /**
     * Back presses are ignored, so the screen leaves only through the timer paths.
     */
    override fun onBackPressed() {
    }
}
