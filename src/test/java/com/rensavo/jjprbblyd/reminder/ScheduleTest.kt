/*
 * Tests the schedule feature: the date-grouped ScheduleFragment list, AddScheduleActivity with its
 * AddScheduleFragment, the reminder, repeat, category and remarks screens that return results, the
 * alarm receiver and popup, and ScheduleSettings' date arithmetic. Items live in
 * ScheduleRepository, and the add screen reads the item to edit from
 * AddScheduleActivity.Launcher.schedule, so that field must be set before the activity is built.
 * Every opened activity is kept in controllers and destroyed after each test, and the global Koin
 * context is then stopped.
 */
package com.rensavo.jjprbblyd.reminder

import android.app.Activity
import android.app.AlarmManager
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.datetime.picker.DateTimeFormat
import app.datetime.picker.LunarCalendar
import app.datetime.picker.RemindItem
import app.datetime.picker.ScheduleDeleteDialog
import app.datetime.picker.ScheduleItem
import app.datetime.picker.ScheduleRepository
import app.datetime.picker.ScheduleSettings
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jj.battery.oddspeed.R
import com.shawnlin.numberpicker.NumberPicker
import common.schedule.core.model.CustomDateDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.util.Calendar

/**
 * Builds a schedule dated y-m-d at hour h with content s plus id; the default reminder type 2 with
 * 0 fires at the begin time itself, as reminderTimeTexts shows.
 */
fun item(id: Int, y: Int, m: Int, d: Int, h: Int = 9, repeat: Int = 0, remind: RemindItem = RemindItem(2, 0)) =
    ScheduleItem().apply {
        scheduleId = id; content = "s$id"; date = "${y}年${m}月${d}日"; repeatState = repeat
        beginYear = y; beginMonth = m; beginDay = d; beginHour = h; remindList = mutableListOf(remind)
    }

@RunWith(RobolectricTestRunner::class)
class ScheduleTest {
    /**
     * Unpadded month, day and hour, matching the expected texts in nextAlarmTimePerRepeatKind.
     */
    private val fmt = SimpleDateFormat("yyyy-M-d H:mm")
    private val controllers = mutableListOf<ActivityController<*>>()

    @After
    fun tearDown() {
        controllers.forEach { runCatching { it.destroy() } }
        stopKoin()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * Each activity is registered for teardown, and the looper is idled after setup so posted work
     * is done before views are read.
     */
    private fun <T : Activity> open(c: Class<T>, i: Intent? = null): T =
        Robolectric.buildActivity(c, i).also { controllers += it }.setup().get().also { idle() }
    private fun addScreen(): AddScheduleActivity {
        AddScheduleActivity.Launcher.schedule = ScheduleSettings.createSchedule()
        return open(AddScheduleActivity::class.java)
    }
    private fun frag(a: FragmentActivity) = a.supportFragmentManager.fragments[0] as AddScheduleFragment
    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()
    private fun click(a: Activity, id: Int) = a.findViewById<View>(id).performClick()
    private fun type(a: Activity, s: String) = a.findViewById<EditText>(R.id.add_schedule_edit).setText(s)
    private fun choose(a: Activity, n: Int) = a.findViewById<ListView>(R.id.reminder_choice_list).performItemClick(null, n, 0)
    private fun remind(a: Activity) = text(a, R.id.add_schedule_remind_title) + " " + text(a, R.id.add_schedule_remind)
    private fun dialog() = ShadowDialog.getLatestDialog()
    private fun tap(id: Int) = dialog().findViewById<View>(id).performClick()
    private fun list() = ScheduleFragment().also {
        open(FragmentActivity::class.java).supportFragmentManager.beginTransaction().add(android.R.id.content, it).commitNow()
        idle()
    }
    private fun rv(f: ScheduleFragment) = f.requireView().findViewById<RecyclerView>(R.id.rcv_schedule_list)
    private fun groups(f: ScheduleFragment) = (rv(f).adapter as ScheduleAdapter).data
    /**
     * Laying the list out gives it children; the first child is the first date group, and its
     * first row is that group's first schedule.
     */
    private fun firstRow(f: ScheduleFragment) = rv(f).run {
        layout(0, 0, 1000, 2000)
        getChildAt(0).findViewById<LinearLayout>(R.id.reminder_group_rows).getChildAt(0)
    }

    /**
     * Clicks a row that starts a screen for result, opens that screen from the captured intent,
     * lets act drive it, then hands its result code and intent back to the caller.
     */
    private fun <T : Activity> roundTrip(a: Activity, row: Int, c: Class<T>, act: (T) -> Unit) {
        click(a, row)
        val started = shadowOf(a).nextStartedActivityForResult
        val b = open(c, started.intent)
        act(b)
        shadowOf(a).receiveResult(started.intent, shadowOf(b).resultCode, shadowOf(b).resultIntent)
    }

    @Test
    fun listGroupsByDateAndOpensAddScreen() {
        // Added out of order, the items come back grouped and sorted by date, with two on the
        // 10th.
        listOf(item(1, 2024, 3, 10), item(2, 2024, 3, 5), item(3, 2024, 3, 10)).forEach(ScheduleRepository::add)
        val f = list()
        assertEquals(listOf("2024年3月5日" to 1, "2024年3月10日" to 2), groups(f).map { it.date to it.schedules.size })
        listOf(1, 2, 3).forEach(ScheduleRepository::delete)
        // With all three deleted, reload shows the empty view, and both it and the title's right
        // button open the add screen with a fresh item whose id is 0.
        f.reload()
        val empty = f.requireView().findViewById<View>(R.id.ll_schedule_empty)
        assertEquals(View.VISIBLE, empty.visibility)
        for (v in listOf(empty, f.requireView().findViewById<View>(R.id.tv_right_title))) {
            v.performClick()
            assertEquals(AddScheduleActivity::class.java.name, shadowOf(f.requireActivity()).nextStartedActivity.component!!.className)
            assertEquals(0, AddScheduleActivity.Launcher.schedule!!.scheduleId)
        }
    }

    @Test
    fun addScreenSavesAndAsksBeforeLeaving() {
        val a = addScreen()
        // Saving with no content shows a toast and stores nothing.
        click(a, R.id.tv_right_title)
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast())
        assertTrue(ScheduleRepository.loadAll().isEmpty())
        type(a, "buy milk")
        click(a, R.id.tv_right_title)
        assertEquals("buymilk", groups(list())[0].schedules[0].content)
        val b = addScreen()
        // Back asks first: cancel keeps the screen open, while the dialog's other button, reached
        // again through tv_cancel, closes it.
        b.onBackPressed()
        tap(R.id.install_permission_cancel)
        assertFalse(b.isFinishing)
        click(b, R.id.tv_cancel)
        tap(R.id.install_permission_setting)
        assertTrue(b.isFinishing)
    }

    /**
     * Reads the day picker's maxValue before changing anything, so it reflects the month the
     * dialog opened on; then it sets year to minute, ticks or clears the checkbox and confirms.
     */
    private fun pick(a: Activity, row: Int, v: List<Int>, tick: Boolean = true): Int {
        click(a, row)
        val max = dialog().findViewById<NumberPicker>(R.id.day_picker).maxValue
        listOf(R.id.year_picker, R.id.month_picker, R.id.day_picker, R.id.hour_picker, R.id.minute_picker)
            .forEachIndexed { i, id -> dialog().findViewById<NumberPicker>(id).value = v[i] }
        dialog().findViewById<CheckBox>(R.id.checkbox).isChecked = tick
        tap(R.id.confirm)
        return max
    }

    @Test
    fun dateTimeDialogSetsBeginAndEnd() {
        val a = addScreen()
        // 2100 is not a leap year, so February opens with 28 days; once begin is 2024-02-10,
        // reopening offers 29.
        val f = frag(a).apply { bindSchedule(2100, 2, 10, 9, 5, 0, 0, 0, 0, 0) }
        val begin = R.id.add_schedule_begin_time_date
        val end = R.id.add_schedule_end_time_date
        assertEquals(28, pick(a, begin, listOf(2024, 2, 10, 9, 5)))
        assertEquals("2024-2-10  9:05", text(a, begin))
        pick(a, end, listOf(2024, 2, 10, 9, 5))
        // An end equal to begin is refused with a toast and endYear stays 0.
        assertEquals("结束时间不能早于或等于开始时间" to 0, ShadowToast.getTextOfLatestToast() to f.endYear)
        pick(a, end, listOf(2024, 2, 10, 12, 0))
        assertEquals("2024-2-10  12:00", text(a, end))
        click(a, end)
        // Reopening end shows the saved 12:00 on its pickers.
        assertEquals(listOf(12, 0), listOf(R.id.hour_picker, R.id.minute_picker).map { dialog().findViewById<NumberPicker>(it).value })
        tap(R.id.cancel)
        // Confirming with the checkbox cleared removes the end time.
        pick(a, end, listOf(2024, 2, 10, 11, 30), tick = false)
        assertEquals(0 to "", f.endYear to text(a, end))
        pick(a, end, listOf(2024, 2, 10, 10, 30))
        // Moving begin to the 11th, after the 10:30 end just set, clears the end again.
        assertEquals(29, pick(a, begin, listOf(2024, 2, 11, 9, 5)))
        assertEquals(0 to "", f.endYear to text(a, end))
    }

    /**
     * Checkboxes are looked up by resource name, reminder_setting_state1 to 9.
     */
    private fun box(a: Activity, n: Int) = a.findViewById<CheckBox>(a.resources.getIdentifier("reminder_setting_state$n", "id", a.packageName))

    @Test
    fun remindersComeBack() {
        val a = addScreen()
        roundTrip(a, R.id.add_schedule_remind, ReminderSettingActivity::class.java) { r ->
            assertTrue(box(r, 2).isChecked)
            // Box 1 is exclusive: checking it clears box 2, and pressing box 3 then clears box 1.
            box(r, 1).performClick()
            assertFalse(box(r, 2).isChecked)
            box(r, 1).performClick()
            assertTrue(box(r, 1).isChecked)
            // Box 9 opens the custom dialog, where the hour option and the value 2 are chosen.
            box(r, 3).run { isPressed = true; performClick() }
            assertFalse(box(r, 1).isChecked)
            box(r, 9).run { isPressed = true; performClick() }
            tap(R.id.custom_date_hour)
            dialog().findViewById<NumberPicker>(R.id.custom_date_picker).value = 2
            tap(R.id.custom_date_bottom_ok)
            click(r, R.id.tv_right_title)
        }
        // Two reminders return: type 3 with 5, and type 9 with the 2 picked in the dialog.
        assertEquals("提醒次数 2次", remind(a))
        assertEquals(listOf(RemindItem(3, 5), RemindItem(9, 2, 2)), frag(a).remindAdapter!!.data)
        // A new settings screen starts from the saved choice, boxes 3 and 9; unticking both and
        // cancelling the custom dialog leaves only box 1.
        val r = open(ReminderSettingActivity::class.java)
        assertEquals(listOf(3, 9), (1..9).filter { box(r, it).isChecked })
        box(r, 3).run { isPressed = true; performClick() }
        box(r, 9).performClick()
        tap(R.id.custom_date_bottom_cancel)
        assertEquals(listOf(1), (1..9).filter { box(r, it).isChecked })
        // The custom dialog is also shown directly and cancelled, then back asks first and the
        // confirm button closes the screen.
        app.datetime.picker.CustomDateDialog(r, 2, 5).show()
        tap(R.id.custom_date_bottom_cancel)
        r.onBackPressed()
        tap(R.id.install_permission_setting)
        assertTrue(r.isFinishing)
    }

    @Test
    fun repeatCategoryAndRemarkComeBack() {
        val a = addScreen()
        val f = frag(a).apply { bindSchedule(2024, 3, 5, 10, 3, 0, 0, 0, 0, 0) }
        // Choice 2 with begin on Tuesday 2024-03-05 gives repeatFlag 2 and a weekly text.
        roundTrip(a, R.id.add_schedule_repeat, RepeatSettingActivity::class.java) { choose(it, 2) }
        assertEquals("每周二" to 2, text(a, R.id.add_schedule_repeat) to f.repeatFlag)
        f.categoryId = 1
        // The category text on the add screen changes while the category screen is still open.
        roundTrip(a, R.id.add_schedule_type, CategorySettingActivity::class.java) {
            choose(it, 1)
            assertEquals("生活", text(a, R.id.add_schedule_type))
        }
        assertEquals(1 to "生活", f.categoryId to f.categoryName)
        roundTrip(a, R.id.add_schedule_remarks, RemarksSettingActivity::class.java) {
            it.findViewById<EditText>(R.id.remarks_setting_edit_remarks).setText("带伞")
            assertEquals("2/30", text(it, R.id.remarks_setting_remarks_quantity))
            click(it, R.id.remarks_setting_right_title)
        }
        assertEquals("带伞", text(a, R.id.add_schedule_remarks))
    }

    @Test
    fun tapEditsAndLongPressDeletes() {
        // Max id 5 shows that editing keeps item 1's id and leaves the id counter alone.
        ScheduleRepository.add(item(1, 2024, 3, 5, repeat = 1))
        ScheduleSettings.setMaxId(5)
        val f = list()
        firstRow(f).performClick()
        // Tapping the row set Launcher.schedule; the add screen opened now is recreated, and the
        // item must survive with its content s1.
        open(AddScheduleActivity::class.java)
        val a = controllers.last().recreate().get() as AddScheduleActivity
        idle()
        assertEquals("s1", text(a, R.id.add_schedule_edit))
        type(a, "new")
        click(a, R.id.tv_right_title)
        assertEquals(listOf(1 to "new"), ScheduleRepository.loadAll().map { it.scheduleId to it.content })
        assertEquals(5, ScheduleSettings.getMaxId())
        f.reload()
        firstRow(f).performLongClick()
        // Deleting a repeating item keeps submit disabled until the tip checkbox is ticked; then
        // the repository is empty and the empty view returns.
        val d = dialog() as ScheduleDeleteDialog
        assertEquals(View.VISIBLE, d.findViewById<View>(R.id.schedule_delete_content).visibility)
        assertFalse(d.findViewById<View>(R.id.schedule_delete_submit).isEnabled)
        d.findViewById<CheckBox>(R.id.schedule_delete_tip_switch).isChecked = true
        tap(R.id.schedule_delete_submit)
        assertTrue(ScheduleRepository.loadAll().isEmpty())
        assertEquals(View.VISIBLE, f.requireView().findViewById<View>(R.id.ll_schedule_empty).visibility)
    }

    @Test
    fun savedAlarmFiresThePopup() {
        val f = list()
        // Next year keeps the alarm in the future whatever today's date is.
        val next = Calendar.getInstance()[Calendar.YEAR] + 1
        val due = item(5, next, 1, 1, remind = RemindItem(3, 5))
        ScheduleRepository.add(due)
        val a = addScreen()
        type(a, "x")
        // Saving any schedule also schedules item 5, which went straight into the repository; the
        // alarm at its nextAlarmTime is fired and must pop up s5.
        click(a, R.id.tv_right_title)
        idle()
        val am = shadowOf(f.requireContext().getSystemService(AlarmManager::class.java))
        am.fireAlarm(am.scheduledAlarms.single { it.triggerAtTime == ScheduleSettings.nextAlarmTime(due, RemindItem(3, 5)) })
        idle()
        assertTrue(dialog().isShowing)
        assertEquals("s5", (dialog() as CustomDateDialog).findViewById<TextView>(R.id.reminder_popup_content).text)
        dialog().dismiss()
        ScheduleRepository.add(item(6, next, 1, 1, remind = RemindItem(1, -1)))
        ScheduleRepository.add(item(7, 2020, 1, 1))
        // Item 6 with reminder type 1 and item 7, a past one-off, must raise no popup.
        for (id in 6..7) ScheduleAlarmReceiver().onReceive(a, Intent().putExtra("scheduleId", id))
        idle()
        assertFalse(dialog().isShowing)
    }

    @Test
    fun saveSetsRepeatFlag() {
        val a = addScreen()
        type(a, "x")
        // Non-repeating saves get a flag by hour, 13 giving -1 and 9 giving -2, while repeat state
        // 2 gives flag 2; the date text follows the bound begin date.
        for ((state, hour, flag) in listOf(Triple(0, 13, -1), Triple(0, 9, -2), Triple(2, 9, 2))) {
            val f = frag(a).apply { bindSchedule(2024, 3, 5, hour, 3, 0, 0, 0, 0, 0); updateRepeatText(state); saveSchedule() }
            assertEquals(flag to "2024年3月5日", f.schedule.repeatFlag to f.schedule.date)
        }
    }

    @Test
    fun reminderTimeTexts() {
        val a = addScreen()
        val f = frag(a).apply { bindSchedule(2024, 3, 5, 10, 3, 0, 0, 0, 0, 0) }
        // From a 10:03 begin on 2024-03-05, type 2 with 0 fires at 10:03, 3 with 5 at 9:58, 7 with
        // 1440 minutes a day earlier, and 9 with 2, 2 two hours earlier; type 1 has no time, so
        // its adapter check is skipped.
        val cases = listOf(RemindItem(1, -1) to "提醒 不提醒", RemindItem(2, 0) to "正点提醒 2024-3-5  10:03",
            RemindItem(3, 5) to "5分钟前提醒 2024-3-5  9:58", RemindItem(7, 1440) to "1天前提醒 2024-3-4  10:03",
            RemindItem(9, 2, 2) to "2小时前提醒 2024-3-5  8:03")
        for ((r, want) in cases) {
            f.remindList = mutableListOf(r)
            f.refreshRemindViews()
            assertEquals(want, remind(a))
            if (r.type == 1) continue
            // RemindAdapter must show the same title and time as the add screen for the same base
            // date.
            val adapter = RemindAdapter().apply { setBaseDate(2024, 3, 5, 10, 3); setList(listOf(r)) }
            val h = adapter.createViewHolder(LinearLayout(a), 0) as BaseViewHolder
            adapter.bindViewHolder(h, 0)
            assertEquals(want, "${h.getView<TextView>(R.id.reminder_item_title).text} ${h.getView<TextView>(R.id.reminder_item_time).text}")
        }
    }

    @Test
    fun dateTextsAndLunarDays() {
        // format appends the weekday and the lunar day to the date text.
        assertEquals("2024年3月5日 周二 正月廿五", DateTimeFormat.format(2024, 3, 5))
        assertEquals(listOf("闰二月", "初四"), LunarCalendar.toLunar(2023, 3, 25).toList())
    }

    @Test
    fun nextAlarmTimePerRepeatKind() {
        // With now at 2024-03-01 10:00 and a reminder 5 minutes before a 9:00 begin on 2024-01-31,
        // repeat 0 gives null because that time is past, 1 the next day since today's 8:55 is
        // gone, 2 the next Wednesday, 3 the next month with a 31st, 4 the next year, and 5 and 6
        // the listed dates.
        val now = fmt.parse("2024-3-1 10:00")!!.time
        val want = listOf(null, "2024-3-2 8:55", "2024-3-6 8:55", "2024-3-31 8:55", "2025-1-31 8:55", "2024-3-30 8:55", "2025-1-20 8:55")
        assertEquals(want, (0..6).map { ScheduleSettings.nextAlarmTime(item(1, 2024, 1, 31, repeat = it), RemindItem(3, 5), now)?.let(fmt::format) })
        // Type 9 with 30 takes 30 minutes off an 11:00 begin, giving 10:30, still after now.
        assertEquals("2024-3-1 10:30", fmt.format(ScheduleSettings.nextAlarmTime(item(1, 2024, 3, 1, 11), RemindItem(9, 30), now)))
    }

    @Test
    fun finishedWhenNotRepeatingAndPast() {
        val next = Calendar.getInstance()[Calendar.YEAR] + 1
        // Only the past one-off with no later end is finished; repeating, future, or ending next
        // year are not.
        assertEquals(listOf(true, false, false, false), listOf(item(1, 2020, 1, 1), item(1, 2020, 1, 1, repeat = 1), item(1, next, 1, 1),
            item(1, 2020, 1, 1).apply { endYear = next; endMonth = 1; endDay = 1 }).map { it.isFinished() })
    }
}
