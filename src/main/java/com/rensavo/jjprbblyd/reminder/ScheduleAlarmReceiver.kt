/*
 * Reads the scheduleId extra and posts the event with it to any subscriber. The alarm is rearmed
 * only when the repository still finds that schedule.
 */
package com.rensavo.jjprbblyd.reminder

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.datetime.picker.ScheduleRepository
import app.datetime.picker.ScheduleSettings
import common.schedule.core.model.ScheduleRemindEvent
import org.greenrobot.eventbus.EventBus

/** Receives a schedule's alarm: posts ScheduleRemindEvent and arms the schedule's next reminder. */
class ScheduleAlarmReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // A missing extra reads as 0 and is still posted.
        val id = intent.getIntExtra("scheduleId", 0)
        EventBus.getDefault().post(ScheduleRemindEvent("Schedule_remind", id))
        ScheduleRepository.findById(id)?.let { ScheduleSettings.scheduleAlarm(it) }
    }
}
