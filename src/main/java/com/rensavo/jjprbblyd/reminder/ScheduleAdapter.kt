/*
 * Binds each DateGroup to a header and rebuilds its rows in code on every bind. Old rows are
 * removed first, because a recycled holder still carries the previous group's rows.
 */
package com.rensavo.jjprbblyd.reminder

import android.app.Activity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import app.datetime.picker.ScheduleDeleteDialog
import app.datetime.picker.ScheduleRepository
import com.app.ui.base.BaseFragment
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jj.battery.oddspeed.R
import common.schedule.core.model.DateGroup

/**
 * The schedule list: a date header and a row per schedule. A tap opens the schedule for editing; a
 * long press asks through ScheduleDeleteDialog, deletes it and reloads the list.
 */
class ScheduleAdapter : BaseQuickAdapter<DateGroup, BaseViewHolder>(R.layout.reminder_item_schedule_group) {

    override fun convert(holder: BaseViewHolder, item: DateGroup) {
        holder.setText(R.id.reminder_group_date, item.date)
        val rows = holder.getView<LinearLayout>(R.id.reminder_group_rows)
        rows.removeAllViews()
        for (s in item.schedules) {
            val row = TextView(context)
            // Minutes are zero-padded and hours are not: hour 9, minute 5 gives "9:05".
            row.text = "${s.beginHour}:${"%02d".format(s.beginMinute)}  ${s.content}"
            row.setPadding(0, 24, 0, 24)
            // This cast, and the one in the long-press handler, need the adapter's context to be
            // an Activity.
            row.setOnClickListener { AddScheduleActivity.start(context as Activity, 0, s) }
            row.setOnLongClickListener {
                // Tells the dialog whether the schedule repeats, meaning its repeatState is not 0.
                ScheduleDeleteDialog(context as Activity, s.repeatState != 0).apply {
                    confirmListener = object : ScheduleDeleteDialog.OnConfirmListener {
                        override fun onConfirm() {
                            ScheduleRepository.delete(s.scheduleId)
                            // Finds the fragment that hosts the RecyclerView so its reload rereads
                            // the list after the delete.
                            FragmentManager.findFragment<BaseFragment>(recyclerView).reload()
                        }
                    }
                }.show()
                // Returning true consumes the long press.
                true
            }
            rows.addView(row)
        }
    }
}
