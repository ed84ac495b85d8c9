package common.schedule.core.model

import app.datetime.picker.ScheduleItem

/** The schedules of one date, as the schedule list shows them. */
data class DateGroup(val date: String, val schedules: MutableList<ScheduleItem>)
