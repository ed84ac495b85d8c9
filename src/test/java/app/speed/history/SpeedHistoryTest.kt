/*
 * Checks three small pieces: SpeedHistoryManager keeps a capped, newest-first list that
 * clearHistory empties; SpeedHistoryDialog closes on either button but calls its OnClearListener
 * only for clear; and measureTimedValue hands back the block's own result with a non-negative
 * millisecond count.
 */
package app.speed.history

import android.app.Activity
import android.os.Looper
import android.view.View
import app.timing.measureTimedValue
import com.jj.battery.oddspeed.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SpeedHistoryTest {

    private fun record(name: String) = SpeedRecord().apply { wifiName = name }

    @Test
    fun keepsTwentyNewestFirstAndClears() {
        // Twenty-one records go in, one over the cap of twenty, so w1 is dropped while w21 heads
        // the list and w2 ends it.
        for (i in 1..21) SpeedHistoryManager.addRecord(record("w$i"))
        val history = SpeedHistoryManager.getHistory()
        assertEquals(20, history.size)
        assertEquals("w21", history.first().wifiName)
        assertEquals("w2", history.last().wifiName)

        SpeedHistoryManager.clearHistory()
        assertTrue(SpeedHistoryManager.getHistory().isEmpty())
    }

    @Test
    fun clearReportsAndClosesWhileCancelOnlyCloses() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        var cleared = 0
        val dialog = SpeedHistoryDialog(activity)
        dialog.listener = object : SpeedHistoryDialog.OnClearListener {
            override fun onClearConfirmed() { cleared++ }
        }
        dialog.show()
        dialog.findViewById<View>(R.id.tv_cancel).performClick()
        // Idling the main looper lets any dismiss posted by the click run before isShowing is
        // read.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(dialog.isShowing)
        assertEquals(0, cleared)

        // The same dialog is shown again after the cancel, so the clear path runs on a reopened
        // instance.
        dialog.show()
        dialog.findViewById<View>(R.id.tv_clear).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(dialog.isShowing)
        assertEquals(1, cleared)
    }

    @Test
    fun measureTimedValueReturnsTheCodesResult() {
        val (value, millis) = measureTimedValue { 6 * 7 }
        assertEquals(42, value)
        assertTrue(millis >= 0.0)
    }
}
