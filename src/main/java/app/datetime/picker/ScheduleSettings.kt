package app.datetime.picker

import android.app.Activity
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Intent
import android.os.Build
import android.view.View
import appkit.util.core.Prefs
import com.nlf.calendar.Lunar
import com.nlf.calendar.LunarMonth
import com.nlf.calendar.Solar
import com.rensavo.jjprbblyd.App
import com.rensavo.jjprbblyd.reminder.ScheduleAlarmReceiver
import common.ui.helper.StatusBarHelper
import java.util.Calendar
import kotlin.math.abs

object ScheduleSettings {

    /** A new schedule; scheduleId 0 marks it as new. */
    fun createSchedule() = ScheduleItem()

    fun getMaxId(): Int = Prefs.getLong("schedule_max_id").toInt()

    /** Keeps the highest id saved so far, so that new ids never reuse a stored one. */
    fun setMaxId(id: Int) {
        if (id > getMaxId()) Prefs.put("schedule_max_id", id.toLong())
    }

    /** The minute of day that splits schedules for repeatFlag (default noon). */
    fun getMinuteThreshold(): Int = Prefs.getLong("schedule_minute_threshold", 720L).toInt()

    fun bindTopBar(activity: Activity, view: View) = StatusBarHelper.applyTopPadding(activity, view)

    /**
     * One alarm per reminder type at its next time; types without a next time (none, passed, or
     * removed) have their alarm cancelled. The receiver arms the following repeat.
     */
    fun scheduleAlarm(item: ScheduleItem) {
        val ctx = App.instance
        val am = ctx.getSystemService(AlarmManager::class.java)
        for (type in 2..9) {
            val intent = Intent(ctx, ScheduleAlarmReceiver::class.java).putExtra("scheduleId", item.scheduleId)
            val pi = PendingIntent.getBroadcast(ctx, item.scheduleId * 10 + type, intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            val time = item.remindList?.firstOrNull { it.type == type }?.let { nextAlarmTime(item, it) }
            if (time == null) am.cancel(pi)
            else if (Build.VERSION.SDK_INT < 31 || am.canScheduleExactAlarms()) am.setExact(AlarmManager.RTC_WAKEUP, time, pi)
            else am.set(AlarmManager.RTC_WAKEUP, time, pi)
        }
    }

    /**
     * The first reminder time after now: the begin moved on per repeatState (0 none, 1 daily,
     * 2 weekly, 3 monthly, 4 yearly, 5 lunar monthly, 6 lunar yearly) less the lead time; null if none.
     */
    fun nextAlarmTime(item: ScheduleItem, remind: RemindItem, now: Long = System.currentTimeMillis()): Long? {
        if (remind.type == 1) return null
        val lunar = Solar.fromYmd(item.beginYear, item.beginMonth, item.beginDay).lunar
        for (k in 0..100_000) {
            val c = Calendar.getInstance()
            c.set(item.beginYear, item.beginMonth - 1, item.beginDay, item.beginHour, item.beginMinute, 0)
            c.set(Calendar.MILLISECOND, 0)
            when (item.repeatState) {
                0 -> if (k > 0) return null
                1 -> c.add(Calendar.DATE, k)
                2 -> c.add(Calendar.DATE, 7 * k)
                3 -> c.add(Calendar.MONTH, k)
                4 -> c.add(Calendar.YEAR, k)
                else -> {
                    // A lunar day missing from a month or year (e.g. the 30th) is skipped.
                    val day = runCatching {
                        if (item.repeatState == 5) LunarMonth.fromYm(lunar.year, lunar.month).next(k).let { Lunar.fromYmd(it.year, it.month, lunar.day) }
                        else Lunar.fromYmd(lunar.year + k, abs(lunar.month), lunar.day)
                    }.getOrNull()?.solar ?: continue
                    c.set(day.year, day.month - 1, day.day)
                }
            }
            val time = c.timeInMillis - remind.minutes * 60_000L
            if (time > now) return time
        }
        return null
    }
}
