package common.schedule.core.model

/** Posted on EventBus when a schedule's alarm fires. */
data class ScheduleRemindEvent(val action: String, val scheduleId: Int)
