package app.datetime.picker

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/** Date helpers on "yyyy-M-d H:m" texts. */
object DateTimeFormat {

    private fun parse(text: String): Date = SimpleDateFormat("yyyy-M-d H:m").parse(text)!!

    /** The picker's summary line, e.g. "2024年3月5日 周二 正月廿五". */
    fun format(year: Int, month: Int, day: Int): String {
        val lunar = LunarCalendar.toLunar(year, month, day)
        return "${year}年${month}月${day}日 ${weekName(year, month, day)} ${lunar[0]}${lunar[1]}"
    }

    /** True when a is on or before b. */
    fun isOnOrBefore(a: String, b: String) = !parse(a).after(parse(b))

    /** True when a is on or after b. */
    fun isOnOrAfter(a: String, b: String) = !parse(a).before(parse(b))

    fun toDate(text: String, offsetSeconds: Int): Date = Date(parse(text).time + offsetSeconds * 1000L)

    fun weekName(year: Int, month: Int, day: Int): String {
        val c = Calendar.getInstance()
        c.set(year, month - 1, day)
        return arrayOf("周日", "周一", "周二", "周三", "周四", "周五", "周六")[c[Calendar.DAY_OF_WEEK] - 1]
    }
}
