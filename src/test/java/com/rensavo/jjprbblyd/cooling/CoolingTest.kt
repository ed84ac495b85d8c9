/*
 * Exercises the cooling screen, its settings screen, the battery scan and the scan result screen.
 * Time rules are driven through the Prefs timestamps start_cooling_time and start_detection_time,
 * set relative to now, while the scan's three- and six-second steps are reached by stepping the
 * main looper's clock. Battery temperature comes from a sticky ACTION_BATTERY_CHANGED broadcast
 * and installed apps from the shadow PackageManager.
 */
package com.rensavo.jjprbblyd.cooling

import android.app.Activity
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.BatteryManager
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import appkit.util.core.Prefs
import com.jj.battery.oddspeed.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CoolingTest {
    private val app = RuntimeEnvironment.getApplication()
    private val looper = shadowOf(Looper.getMainLooper())
    private val min = 60_000L

    // Frames don't move the clock; idleFor jumps, so step it for the animations to run.
    @Before
    fun pauseFrames() = ShadowChoreographer.setPaused(true)

    /**
     * The last step is cut short to land exactly on time, so checks at t0 + 2999 and t0 + 3000 see
     * the state on each side of a boundary.
     */
    private fun idleUntil(time: Long) {
        while (SystemClock.uptimeMillis() < time)
            looper.idleFor(Duration.ofMillis(minOf(50L, time - SystemClock.uptimeMillis())))
    }

    private fun now() = System.currentTimeMillis()
    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()
    private fun tempColor(a: Activity) = a.findViewById<TextView>(R.id.tv_temp_one).currentTextColor
    private fun <T : Activity> open(c: Class<T>, i: Intent? = null) = Robolectric.buildActivity(c, i).setup().get()

    /**
     * Installs a bare package; with system set, FLAG_SYSTEM marks it as a system app.
     */
    private fun install(name: String, system: Boolean = false) = shadowOf(app.packageManager).installPackage(
        PackageInfo().apply {
            packageName = name
            applicationInfo = ApplicationInfo().apply {
                packageName = name
                if (system) flags = ApplicationInfo.FLAG_SYSTEM
            }
        })

    /**
     * Setting start_detection_time to 0 forces a real scan, and three seconds of looper time let
     * the grid fill before its count is read.
     */
    private fun scannedApps(): Int {
        Prefs.put("start_detection_time", 0L)
        val a = open(BatteryOptimizeActivity::class.java)
        looper.idleFor(Duration.ofSeconds(3))
        return a.findViewById<RecyclerView>(R.id.ry_app).adapter!!.itemCount
    }

    @Test
    fun coolingShowsTemperatureAndCoolsThroughSettings() {
        // EXTRA_TEMPERATURE is in tenths of a degree, so 415 shows as 41.
        app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_TEMPERATURE, 415))
        val a = open(CoolingActivity::class.java)
        assertEquals("41", text(a, R.id.tv_temp_one))
        assertTrue(text(a, R.id.tv_tem_tip).contains("41°"))
        assertEquals(83f, a.findViewById<CircleProgressView>(R.id.circle_progress).progress)
        assertEquals(app.getColor(R.color.hot_color), tempColor(a))

        a.findViewById<View>(R.id.tv_to_cooling).performClick()
        // The cooling button starts settings for a result with code 300; settings answers 301 and
        // stamps start_cooling_time, and feeding that result back switches the reading from the
        // hot color to the main color.
        val req = shadowOf(a).nextStartedActivityForResult
        assertEquals(300, req.requestCode)
        val settings = open(CoolingSettingsActivity::class.java, req.intent)
        settings.findViewById<View>(R.id.cooling_tv_start).performClick()
        assertEquals(301, shadowOf(settings).resultCode)
        assertTrue(settings.isFinishing)
        assertTrue(now() - Prefs.getLong("start_cooling_time") < min)
        shadowOf(a).receiveResult(req.intent, 301, null)
        assertEquals(app.getColor(R.color.main_color), tempColor(a))
    }

    @Test
    fun coolingStyleTurnsHotAtThirtyMinutes() {
        // Ten seconds short of thirty minutes still shows the main color; exactly thirty minutes
        // shows hot, so the boundary is inclusive.
        Prefs.put("start_cooling_time", now() - 30 * min + 10_000)
        assertEquals(app.getColor(R.color.main_color), tempColor(open(CoolingActivity::class.java)))
        Prefs.put("start_cooling_time", now() - 30 * min)
        assertEquals(app.getColor(R.color.hot_color), tempColor(open(CoolingActivity::class.java)))
    }

    @Test
    fun batteryScanShowsAppsThenResult() {
        repeat(3) { install("com.test.app$it") }
        val t0 = SystemClock.uptimeMillis()
        val a = open(BatteryOptimizeActivity::class.java)
        // Back is ignored while the scan runs.
        a.onBackPressed()
        assertFalse(a.isFinishing)
        val law = a.findViewById<View>(R.id.law)
        val grid = a.findViewById<RecyclerView>(R.id.ry_app)
        // Until 2999 ms the progress view stays up at 100% with the grid hidden; at 3000 ms they
        // swap.
        idleUntil(t0 + 2999)
        assertEquals(View.VISIBLE, law.visibility)
        assertEquals(View.GONE, grid.visibility)
        assertEquals("100%", text(a, R.id.nat_progress))

        idleUntil(t0 + 3000)
        assertEquals(View.GONE, law.visibility)
        assertEquals(View.VISIBLE, grid.visibility)
        val n = grid.adapter!!.itemCount
        // Between 3000 and 6000 ms the counter reaches n/n with nothing started; at 6000 ms the
        // result screen opens with type 1 and the scan finishes.
        idleUntil(t0 + 5999)
        assertEquals("$n/$n", text(a, R.id.nat_progress))
        assertNull(shadowOf(a).nextStartedActivity)

        idleUntil(t0 + 6000)
        val result = shadowOf(a).nextStartedActivity
        assertEquals(1, result.getIntExtra("type", -1))
        assertTrue(a.isFinishing)
        val screen = open(ScanResultActivity::class.java, result)
        assertEquals(app.getString(R.string.cooling_result_done), text(screen, R.id.cooling_tv_result))
    }

    @Test
    fun batteryScanSkippedWithinFifteenMinutes() {
        // A scan less than fifteen minutes ago jumps to the result screen with type 0; at exactly
        // fifteen minutes a new scan runs and stamps a fresh start_detection_time.
        Prefs.put("start_detection_time", now() - 15 * min + 10_000)
        val recent = open(BatteryOptimizeActivity::class.java)
        val result = shadowOf(recent).nextStartedActivity
        assertEquals(ScanResultActivity::class.java.name, result.component?.className)
        assertEquals(0, result.getIntExtra("type", -1))
        assertTrue(recent.isFinishing)
        val screen = open(ScanResultActivity::class.java, result)
        assertEquals(app.getString(R.string.cooling_result_recent), text(screen, R.id.cooling_tv_result))

        Prefs.put("start_detection_time", now() - 15 * min)
        val scan = open(BatteryOptimizeActivity::class.java)
        assertNull(shadowOf(scan).nextStartedActivity)
        assertFalse(scan.isFinishing)
        assertTrue(now() - Prefs.getLong("start_detection_time") < min)
    }

    @Test
    fun appGridSkipsSystemAppsAndHoldsAtMost24() {
        // The baseline counts apps already present, so only the added user app raises it, the
        // system app being skipped; thirty more cap the grid at 24.
        val own = scannedApps()
        install("com.test.system", system = true)
        install("com.test.user")
        assertEquals(own + 1, scannedApps())
        repeat(30) { install("com.test.app$it") }
        assertEquals(24, scannedApps())
    }
}
