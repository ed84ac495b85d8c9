/*
 * Titles each reminder by its type code and times it from a base date. begin stays empty until
 * setBaseDate is called, so that call must come before rows bind.
 */
package com.rensavo.jjprbblyd.reminder

import app.datetime.picker.DateTimeFormat
import app.datetime.picker.RemindItem
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jj.battery.oddspeed.R
import java.text.SimpleDateFormat

/** The add screen's reminder rows: each reminder's title and time, worded as refreshRemindViews does. */
class RemindAdapter : BaseQuickAdapter<RemindItem, BaseViewHolder>(R.layout.reminder_item_remind) {

    private var begin = ""

    fun setBaseDate(year: Int, month: Int, day: Int, hour: Int, minute: Int) {
        begin = "$year-$month-$day $hour:$minute"
    }

    override fun convert(holder: BaseViewHolder, item: RemindItem) {
        // Type 2 fires on time. Types 3 to 8 index the fixed list: type 5 picks index 2, "30分钟".
        // Any other type reads "提醒".
        val title = when (item.type) {
            2 -> "正点提醒"
            // Type 9 is custom, a value plus a unit index (1 minutes, 2 hours, 3 days): value 2
            // with unit 2 gives "2小时前提醒".
            9 -> "${item.value}${listOf("", "分钟", "小时", "天").getOrElse(item.unit) { "" }}前提醒"
            else -> listOf("5分钟", "10分钟", "30分钟", "1小时", "1天", "3天").getOrNull(item.type - 3)?.plus("前提醒") ?: "提醒"
        }
        holder.setText(R.id.reminder_item_title, title)
        holder.setText(R.id.reminder_item_time,
            SimpleDateFormat("yyyy-M-d  H:mm").format(DateTimeFormat.toDate(begin, -item.minutes * 60)))
    }
}
