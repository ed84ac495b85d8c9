/*
 * Walks MainActivity's tabs and shortcut buttons: the schedule list is the only fragment at
 * launch, the pets tab adds PetListFragment and hides the other, and switching back reuses both
 * fragments. Each of three buttons must start its own screen, checked in order through
 * Robolectric's record of started activities.
 */
package com.rensavo.jjprbblyd

import android.os.Looper
import android.view.View
import com.jj.battery.oddspeed.R
import com.pellarex.main.pets.PetListFragment
import com.rensavo.jjprbblyd.cooling.BatteryOptimizeActivity
import com.rensavo.jjprbblyd.cooling.CoolingActivity
import com.rensavo.jjprbblyd.reminder.ScheduleFragment
import com.rensavo.jjprbblyd.settings.SettingsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun switchesTabsAndOpensTheThreeScreens() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val idle = { shadowOf(Looper.getMainLooper()).idle() }
        idle()
        val fragments = { activity.supportFragmentManager.fragments }
        assertTrue(fragments().single() is ScheduleFragment)

        activity.findViewById<View>(R.id.tv_tab_pets).performClick()
        idle()
        assertTrue(fragments().single { !it.isHidden } is PetListFragment)
        assertTrue(activity.findViewById<View>(R.id.tv_tab_pets).isSelected)

        activity.findViewById<View>(R.id.tv_tab_schedule).performClick()
        idle()
        // Still two fragments after switching back, so the schedule fragment is shown again rather
        // than added anew.
        assertEquals(2, fragments().size)
        assertTrue(fragments().single { !it.isHidden } is ScheduleFragment)
        assertFalse(activity.findViewById<View>(R.id.tv_tab_pets).isSelected)

        // nextStartedActivity takes the next recorded intent after each click, so the list pairs
        // buttons with screens in click order.
        val opened = listOf(R.id.tv_cooling, R.id.tv_battery, R.id.tv_settings).map {
            activity.findViewById<View>(it).performClick()
            shadowOf(activity).nextStartedActivity.component?.className
        }
        assertEquals(listOf(CoolingActivity::class.java.name, BatteryOptimizeActivity::class.java.name,
            SettingsActivity::class.java.name), opened)
    }
}
