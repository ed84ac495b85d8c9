package app.datetime.picker

import com.nlf.calendar.Solar

object LunarCalendar {

    /** [0] the lunar month ("正月"), [1] the lunar day ("初五"). */
    fun toLunar(year: Int, month: Int, day: Int): Array<String> {
        val lunar = Solar.fromYmd(year, month, day).lunar
        return arrayOf(lunar.monthInChinese + "月", lunar.dayInChinese)
    }
}
