package app.datetime.picker

import java.util.Calendar

/**
 * One stored schedule. date is the "2024年3月5日" text the list groups and sorts by; months are
 * 1-based; an end year of 0 means no end.
 */
class ScheduleItem {
    var scheduleId = 0
    var content = ""
    var date = ""
    var repeatFlag = 0
    var repeatState = 0
    var beginYear = 0
    var beginMonth = 0
    var beginDay = 0
    var beginHour = 0
    var beginMinute = 0
    var beginMinuteOfDay = 0
    var endYear = 0
    var endMonth = 0
    var endDay = 0
    var endHour = 0
    var endMinute = 0
    var categoryId = -1
    var categoryName: String? = ""
    var remark: String? = ""
    var remindList: MutableList<RemindItem>? = ArrayList()

    /** A schedule that does not repeat and whose end (or begin, with no end) minute is over. */
    fun isFinished(): Boolean {
        if (repeatState != 0) return false
        val c = Calendar.getInstance()
        if (endYear > 0) c.set(endYear, endMonth - 1, endDay, endHour, endMinute, 0)
        else c.set(beginYear, beginMonth - 1, beginDay, beginHour, beginMinute, 0)
        return c.timeInMillis + 60_000 <= System.currentTimeMillis()
    }
}
