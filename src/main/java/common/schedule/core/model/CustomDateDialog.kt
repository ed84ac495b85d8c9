/*
 * Fills the reminder popup from one ScheduleItem when the dialog is created: the content on one
 * line, the date and time on another.
 */
package common.schedule.core.model

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.TextView
import app.datetime.picker.ScheduleItem
import com.jj.battery.oddspeed.R

/** The popup for a due reminder: the schedule's content and time, and a button that closes it. */
class CustomDateDialog(activity: Activity, private val schedule: ScheduleItem) : Dialog(activity, R.style.CommonDialog) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.reminder_dialog_popup)
        findViewById<TextView>(R.id.reminder_popup_content).text = schedule.content
        // Minutes are zero-padded: hour 14, minute 7 shows "14:07" after the date.
        findViewById<TextView>(R.id.reminder_popup_time).text =
            "${schedule.date} ${schedule.beginHour}:${"%02d".format(schedule.beginMinute)}"
        // The button only dismisses the dialog.
        findViewById<View>(R.id.reminder_popup_ok).setOnClickListener { dismiss() }
    }
}
