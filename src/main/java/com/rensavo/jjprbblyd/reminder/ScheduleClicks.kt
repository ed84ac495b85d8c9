/*
 * Each row-click class holds the add-schedule fragment and starts a screen or dialog from its
 * activity. Request codes 10001 to 10004 mark which result comes back. Begin and end times return
 * straight through pickTime, with no activity result.
 */
package com.rensavo.jjprbblyd.reminder

import android.content.Intent
import android.widget.TextView
import app.datetime.picker.dialog.CustomDateDialog
import appcore.util.common.ViewClickHelper
import com.jj.battery.oddspeed.R

/** The add screen's row clicks: each opens the dialog or screen that sets one part of the schedule. */
class BeginTimeClick(private val fragment: AddScheduleFragment) : ViewClickHelper.Listener {
    override fun onClick() = pickTime(fragment, 1)
}

class EndTimeClick(private val fragment: AddScheduleFragment) : ViewClickHelper.Listener {
    override fun onClick() = pickTime(fragment, 2)
}

class RemindClick(private val fragment: AddScheduleFragment) : ViewClickHelper.Listener {
    /**
     * Passes the screen's current reminder list so the settings screen starts from it.
     */
    override fun onClick() = ReminderSettingActivity.start(fragment.requireActivity(), 10001, fragment.remindList)
}

class RepeatClick(private val fragment: AddScheduleFragment) : ViewClickHelper.Listener {
    override fun onClick() = fragment.requireActivity().let {
        // Sends the current repeat state so the choice list opens with it ticked.
        it.startActivityForResult(Intent(it, RepeatSettingActivity::class.java).putExtra("repeatSettingState", fragment.repeatState), 10002)
    }
}

class TypeClick(private val fragment: AddScheduleFragment) : ViewClickHelper.Listener {
    override fun onClick() = fragment.requireActivity().let {
        it.startActivityForResult(Intent(it, CategorySettingActivity::class.java).putExtra("categoryId", fragment.categoryId), 10003)
    }
}

class RemarksClick(private val fragment: AddScheduleFragment) : ViewClickHelper.Listener {
    /**
     * A null remark is sent as an empty string.
     */
    override fun onClick() = RemarksSettingActivity.start(fragment.requireActivity(), 10004, fragment.remark ?: "")
}

/**
 * Opens the date-time dialog in mode 1 (begin) or 2 (end) and applies the pick through
 * bindSchedule: an end that the new begin passes, or an unticked end box, clears the end.
 */
private fun pickTime(f: AddScheduleFragment, mode: Int) {
    // The current begin and end values both go in, whichever mode is used.
    f.dateDialog = CustomDateDialog(f.requireContext(), mode, f.beginYear, f.beginMonth, f.beginDay, f.beginHour,
        f.beginMinute, f.endYear, f.endMonth, f.endDay, f.endHour, f.endMinute).apply {
        listener = object : CustomDateDialog.OnDateTimeSetListener {
            override fun onDateTimeSet(isChecked: Boolean, year: Int, month: Int, day: Int, hour: Int, minute: Int, flag: Boolean) {
                // bindSchedule takes reminders, repeat, category and remark from schedule: keep the screen's.
                f.schedule.remindList = f.remindList
                f.schedule.repeatState = f.repeatState
                f.schedule.categoryId = f.categoryId
                f.schedule.categoryName = f.categoryName
                f.schedule.remark = f.remark
                val picked = intArrayOf(year, month, day, hour, minute)
                // In mode 1 begin comes from the pick; in mode 2 the current begin is kept.
                val b = if (mode == 1) picked else intArrayOf(f.beginYear, f.beginMonth, f.beginDay, f.beginHour, f.beginMinute)
                // In mode 1 the dialog's flag says the end must clear; in mode 2 an unticked end
                // box clears it.
                val clearEnd = if (mode == 1) flag else !isChecked
                // A cleared end is five zeros: a new begin that passes the end in mode 1 sends 0,
                // 0, 0, 0, 0 as the end.
                val e = if (clearEnd) IntArray(5) else if (mode == 2) picked
                else intArrayOf(f.endYear, f.endMonth, f.endDay, f.endHour, f.endMinute)
                f.bindSchedule(b[0], b[1], b[2], b[3], b[4], e[0], e[1], e[2], e[3], e[4])
                // Also empties the end-date text on screen.
                if (clearEnd) f.requireView().findViewById<TextView>(R.id.add_schedule_end_time_date).text = ""
            }
        }
        show()
    }
}
