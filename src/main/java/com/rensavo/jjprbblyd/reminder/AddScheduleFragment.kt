/*
 * Provides the form for creating or editing one schedule entry, whose state lives in this
 * fragment's fields until saveSchedule copies it into schedule. loadSchedule takes one of two
 * paths. For a new entry, when scheduleId is 0, it takes the begin time from calendar and adds one
 * default reminder. For a stored entry it hands schedule's values to bindSchedule.
 * refreshRemindViews and updateRepeatText draw the reminder and repeat labels from the begin
 * fields, so both must run after those fields are set. onActivityResult replaces one piece of
 * state per request code and redraws it. saveSchedule checks the text, fills schedule, stores it,
 * posts "addSchedule" on EventBus and finishes the activity.
 */
package com.rensavo.jjprbblyd.reminder

import android.annotation.SuppressLint
import android.app.Activity.RESULT_OK
import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ad.banner.AdBannerLoader
import app.datetime.picker.CategoryItem
import app.datetime.picker.DateTimeFormat
import app.datetime.picker.LunarCalendar
import app.datetime.picker.RemindItem
import app.datetime.picker.ScheduleItem
import app.datetime.picker.ScheduleRepository
import app.datetime.picker.ScheduleSettings
import app.datetime.picker.dialog.CustomDateDialog
import appcore.util.common.ToastUtils
import appcore.util.common.ViewClickHelper
import com.app.ui.base.BaseFragment
import com.jj.battery.oddspeed.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.text.DecimalFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date

/**
 * Holds the editable schedule state in public mutable fields that the bound click handlers receive
 * through this fragment. EventBus registration starts in initViews and ends in onDestroy.
 */
class AddScheduleFragment : BaseFragment() {
    var dateDialog: CustomDateDialog? = null
    /**
     * The id written into schedule on save. For a new entry it is 1 when the repository is empty
     * and otherwise the stored max id plus 1.
     */
    var scheduleId: Int = 0
    /**
     * Begin date and time. Month is 1-based, because it comes from Calendar.MONTH plus 1 or from
     * schedule. All reminder times and repeat labels derive from these fields.
     */
    var beginYear = 0
    var beginMonth = 0
    var beginDay = 0
    var beginHour = 0
    var beginMinute = 0
    /**
     * End date and time. They stay 0 for a new entry unless something else sets them, and
     * bindSchedule draws the end label only when year, month and day are all above 0.
     */
    var endYear = 0
    var endMonth = 0
    var endDay = 0
    var endHour = 0
    var endMinute = 0
    var remindAdapter: RemindAdapter? = null
    /**
     * The reminders of this entry. bindSchedule and request 10001 replace the whole list, and
     * refreshRemindViews picks its layout by the list's size and by the first item's type.
     */
    var remindList: MutableList<RemindItem>? = ArrayList<RemindItem>()
    /**
     * Weekday bit flags from updateRepeatText. At save, a value of 0 or less becomes -1 or -2,
     * depending on the begin time of day.
     */
    var repeatFlag = 0
    /**
     * Repeat kind 0 to 6, as handled case by case in updateRepeatText.
     */
    var repeatState = 0
    var categoryId: Int = -1
    var categoryName: String? = ""
    var remark: String? = ""
    /**
     * Pads minutes to two digits, so minute 5 shows as "05". Years, months, days and hours are
     * never padded.
     */
    var twoDigitFormat: DecimalFormat = DecimalFormat("00")
    /**
     * A single Calendar instance, shared by all methods. It holds the instant the fragment was
     * constructed until refreshRemindViews sets it to a reminder time. loadSchedule reads it
     * before calling refreshRemindViews, so a new entry starts at that construction time.
     */
    val calendar = Calendar.getInstance()
    /**
     * Must be assigned before loadSchedule, bindSchedule or saveSchedule run; reading it earlier
     * throws UninitializedPropertyAccessException.
     */
    lateinit var schedule: ScheduleItem

    /**
     * Copies the ten begin and end values into the fields, then reads reminders, repeat state,
     * category and remark from schedule. After that it redraws every label of the form.
     */
    @SuppressLint("SetTextI18n")
    fun bindSchedule(
        bYear: Int,
        bMon: Int,
        bDay: Int,
        bHour: Int,
        bMin: Int,
        eYear: Int,
        eMon: Int,
        eDay: Int,
        eHour: Int,
        eMin: Int
    ) {
        beginYear = bYear
        beginMonth = bMon
        beginDay = bDay
        beginHour = bHour
        beginMinute = bMin
        endYear = eYear
        endMonth = eMon
        endDay = eDay
        endHour = eHour
        endMinute = eMin
        // The begin label has the form year-month-day, two spaces, then hour:mm; hour 9 and minute
        // 5 give "9:05".
        requireView().findViewById<TextView>(R.id.add_schedule_begin_time_date).text = beginYear.toString() + "-" + beginMonth + "-" + beginDay + "  " + beginHour + ":" + twoDigitFormat.format(beginMinute.toLong())
        // The end label is set when the end date is set; an hour or minute of 0 is a real time.
        if ((endYear > 0) && (endMonth > 0) && (endDay > 0)) {
            requireView().findViewById<TextView>(R.id.add_schedule_end_time_date).text = endYear.toString() + "-" + endMonth + "-" + endDay + "  " + endHour + ":" + twoDigitFormat.format(endMinute.toLong())
        }
        remindList = schedule.remindList
        repeatState = schedule.repeatState
        categoryId = schedule.categoryId
        categoryName = schedule.categoryName
        remark = schedule.remark
        // A null or empty category name shows the fixed placeholder text, and any other name is
        // shown as it is.
        if (TextUtils.isEmpty(categoryName)) requireView().findViewById<TextView>(R.id.add_schedule_type).text = "未分类"
        else requireView().findViewById<TextView>(R.id.add_schedule_type).text = categoryName
        requireView().findViewById<TextView>(R.id.add_schedule_remarks).text = remark
        // Runs after the begin fields are set, since the reminder times shown are computed from
        // them.
        refreshRemindViews()

        // Must follow the begin fields too: the weekday, day of month and lunar date in the repeat
        // label come from the begin date.
        updateRepeatText(repeatState)
    }

    /**
     * Draws the reminder section in one of three ways. With no items it hides the list and shows
     * the no-reminder text. With one item it hides the list and writes a title and a time chosen
     * by that item's type. With two or more it shows the list and a count. remindList must not be
     * null, or the !! throws.
     */
    @SuppressLint("SetTextI18n")
    fun refreshRemindViews() {
        if (remindList!!.size <= 0) {
            requireView().findViewById<RecyclerView>(R.id.rcv_add_schedule).visibility = View.GONE
            requireView().findViewById<View>(R.id.add_schedule_remind_view1).setBackgroundColor(requireActivity().resources.getColor(2131099751, null))
            requireView().findViewById<TextView>(R.id.add_schedule_remind_title).text = "提醒"
            requireView().findViewById<TextView>(R.id.add_schedule_remind).text = "不提醒"
        } else if (remindList!!.size == 1) {
            requireView().findViewById<RecyclerView>(R.id.rcv_add_schedule).visibility = View.GONE
            requireView().findViewById<View>(
                R.id.add_schedule_remind_view1
            ).setBackgroundColor(requireActivity().resources.getColor(2131099751, null))
            // Type 1 means no reminder and 2 means on time. Types 3 to 8 are fixed lead times of
            // 5, 10 and 30 minutes, 1 hour, 1 day and 3 days, and 9 is custom. Any other type
            // leaves both labels as they were.
            when (remindList!![0].type) {
                1 -> {
                    requireView().findViewById<RecyclerView>(R.id.rcv_add_schedule).visibility = View.GONE
                    requireView().findViewById<View>(
                        R.id.add_schedule_remind_view1
                    ).setBackgroundColor(requireActivity().resources.getColor(2131099751, null))
                    requireView().findViewById<TextView>(R.id.add_schedule_remind_title).text = "提醒"
                    requireView().findViewById<TextView>(R.id.add_schedule_remind).text = "不提醒"
                }

                2 -> {
                    requireView().findViewById<TextView>(R.id.add_schedule_remind_title).text = "正点提醒"
                    requireView().findViewById<TextView>(R.id.add_schedule_remind).text = "" + beginYear + "-" + beginMonth + "-" + beginDay + "  " + beginHour + ":" + twoDigitFormat.format(beginMinute.toLong())
                }


                3 -> {
                    requireView().findViewById<TextView>(R.id.add_schedule_remind_title).text = "5分钟前提醒"
                    // The minute is not padded here. DateTimeFormat.toDate gets an offset in
                    // seconds, as the values passed in the other branches show: -300 is 5 minutes,
                    // and -60*60*24 is one day.
                    val beginDate =
                        beginYear.toString() + "-" + beginMonth + "-" + beginDay + " " + beginHour + ":" + beginMinute
                    val remindDate = DateTimeFormat.toDate(beginDate, -300)
                    // This overwrites the shared calendar. Example: begin 9:03 minus 300 seconds
                    // gives 8:58. Month is shown +1 because Calendar.MONTH is zero-based.
                    calendar.time = remindDate
                    requireView().findViewById<TextView>(R.id.add_schedule_remind).text = "" + calendar[Calendar.YEAR] + "-" + (calendar[Calendar.MONTH] + 1) + "-" + calendar[Calendar.DATE] + "  " + calendar[Calendar.HOUR_OF_DAY] + ":" + twoDigitFormat.format(
                        calendar[Calendar.MINUTE].toLong()
                    )
                }

                4 -> {
                    requireView().findViewById<TextView>(R.id.add_schedule_remind_title).text = "10分钟前提醒"
                    val beginDate =
                        beginYear.toString() + "-" + beginMonth + "-" + beginDay + " " + beginHour + ":" + beginMinute
                    val remindDate: Date = DateTimeFormat.toDate(beginDate, -600)
                    calendar.setTime(remindDate)
                    requireView().findViewById<TextView>(R.id.add_schedule_remind).text = "" + calendar.get(
                        Calendar.YEAR
                    ) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DATE) + "  " + calendar.get(
                        Calendar.HOUR_OF_DAY
                    ) + ":" + twoDigitFormat.format(calendar.get(Calendar.MINUTE).toLong())
                }

                5 -> {
                    requireView().findViewById<TextView>(R.id.add_schedule_remind_title).text = "30分钟前提醒"
                    var beginDate =
                        "$beginYear-$beginMonth-$beginDay $beginHour:$beginMinute"
                    val remindDate: Date? = DateTimeFormat.toDate(beginDate, -30 * 60)
                    calendar.setTime(remindDate)
                    requireView().findViewById<TextView>(R.id.add_schedule_remind).text = "" + calendar.get(
                        Calendar.YEAR
                    ) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DATE) + "  " + calendar.get(
                        Calendar.HOUR_OF_DAY
                    ) + ":" + twoDigitFormat.format(calendar.get(Calendar.MINUTE).toLong())
                }

                6 -> {
                    requireView().findViewById<TextView>(R.id.add_schedule_remind_title).text = "1小时前提醒"
                    val beginDate =
                        beginYear.toString() + "-" + beginMonth + "-" + beginDay + " " + beginHour + ":" + beginMinute
                    val remindDate: Date? = DateTimeFormat.toDate(beginDate, -60 * 60)
                    calendar.setTime(remindDate)
                    requireView().findViewById<TextView>(R.id.add_schedule_remind).text = "" + calendar.get(
                        Calendar.YEAR
                    ) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DATE) + "  " + calendar.get(
                        Calendar.HOUR_OF_DAY
                    ) + ":" + twoDigitFormat.format(calendar.get(Calendar.MINUTE).toLong())
                }

                7 -> {
                    requireView().findViewById<TextView>(R.id.add_schedule_remind_title).text = "1天前提醒"
                    val beginDate =
                        beginYear.toString() + "-" + beginMonth + "-" + beginDay + " " + beginHour + ":" + beginMinute
                    val remindDate: Date? = DateTimeFormat.toDate(beginDate, -60 * 60 * 24)
                    calendar.setTime(remindDate)
                    requireView().findViewById<TextView>(R.id.add_schedule_remind).text = "" + calendar.get(
                        Calendar.YEAR
                    ) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DATE) + "  " + calendar.get(
                        Calendar.HOUR_OF_DAY
                    ) + ":" + twoDigitFormat.format(calendar.get(Calendar.MINUTE).toLong())
                }

                8 -> {
                    requireView().findViewById<TextView>(R.id.add_schedule_remind_title).text = "3天前提醒"
                    val beginDate =
                        beginYear.toString() + "-" + beginMonth + "-" + beginDay + " " + beginHour + ":" + beginMinute
                    val remindDate: Date? = DateTimeFormat.toDate(beginDate, -60 * 60 * 24 * 3)
                    calendar.setTime(remindDate)
                    requireView().findViewById<TextView>(R.id.add_schedule_remind).text = "" + calendar.get(
                        Calendar.YEAR
                    ) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DATE) + "  " + calendar.get(
                        Calendar.HOUR_OF_DAY
                    ) + ":" + twoDigitFormat.format(calendar.get(Calendar.MINUTE).toLong())
                }

                // Custom lead time taken from the first item's unit and value.
                9 -> {
                    // 自定义提醒：unit 为 1=分钟、2=小时、3=天，换算成分钟
                    var customMinutes = 0
                    // Any unit other than 1 to 3 leaves customMinutes at 0. The reminder time then
                    // equals the begin time, and the title keeps its previous text.
                    when (remindList!![0].unit) {
                        1 -> {
                            requireView().findViewById<TextView>(R.id.add_schedule_remind_title).text =
                                "" + remindList!![0].value + "分钟前提醒"
                            customMinutes = remindList!![0].value
                        }

                        2 -> {
                            requireView().findViewById<TextView>(R.id.add_schedule_remind_title).text =
                                "" + remindList!![0].value + "小时前提醒"
                            // Hours times 60: value 3 with unit 2 gives 180 minutes.
                            customMinutes = remindList!![0].value * 60
                        }

                        3 -> {
                            requireView().findViewById<TextView>(R.id.add_schedule_remind_title).text =
                                "" + remindList!![0].value + "天前提醒"
                            // Days times 1440: value 2 gives 2880 minutes.
                            customMinutes = remindList!![0].value * 60 * 24
                        }
                    }

                    val beginDate =
                        beginYear.toString() + "-" + beginMonth + "-" + beginDay + " " + beginHour + ":" + beginMinute
                    // Minutes times 60 gives seconds. The 180-minute example becomes -10800, so a
                    // 12:00 begin time shows 9:00.
                    val remindDate: Date = DateTimeFormat.toDate(beginDate, -customMinutes * 60)
                    calendar.time = remindDate
                    requireView().findViewById<TextView>(R.id.add_schedule_remind).text = "" + calendar[Calendar.YEAR] + "-" + (calendar[Calendar.MONTH] + 1) + "-" + calendar[Calendar.DATE] + "  " + calendar[Calendar.HOUR_OF_DAY] + ":" + twoDigitFormat.format(
                        calendar[Calendar.MINUTE].toLong()
                    )
                }
            }
        } else {
            // For several reminders the list draws each item, and the label shows only the count,
            // such as "3次" for three items.
            requireView().findViewById<RecyclerView>(R.id.rcv_add_schedule).visibility = View.VISIBLE
            requireView().findViewById<View>(
                R.id.add_schedule_remind_view1
            ).setBackgroundColor(requireActivity().resources.getColor(2131099754, null))
            requireView().findViewById<TextView>(R.id.add_schedule_remind_title).text = "提醒次数"
            requireView().findViewById<TextView>(R.id.add_schedule_remind).text = "" + remindList!!.size + "次"
            // The adapter gets the begin time, then the list. Both calls are skipped if initViews
            // has not yet created the adapter.
            remindAdapter?.setBaseDate(beginYear, beginMonth, beginDay, beginHour, beginMinute)
            remindAdapter?.setList(remindList)
        }
    }


    override fun getLayoutId(): Int {
        return 2131492935
    }

    /**
     * A scheduleId of 0 on schedule marks a new entry; any other value loads that stored entry for
     * editing.
     */
    @SuppressLint("SetTextI18n")
    override fun loadSchedule() {
        if (schedule.scheduleId == 0) {
            // The max id read here is the one saveSchedule writes back with
            // ScheduleSettings.setMaxId.
            scheduleId = if (ScheduleRepository.loadAll().size == 0) 1
            else ScheduleSettings.getMaxId() + 1
            // Reads the shared calendar before refreshRemindViews can move it to a reminder time.
            beginYear = calendar[Calendar.YEAR]
            beginMonth = calendar[Calendar.MONTH] + 1
            beginDay = calendar[Calendar.DATE]
            beginHour = calendar[Calendar.HOUR_OF_DAY]
            beginMinute = calendar[Calendar.MINUTE]

            requireView().findViewById<TextView>(R.id.add_schedule_begin_time_date).text = "" + beginYear + "-" + beginMonth + "-" + beginDay + "  " + beginHour + ":" +
                    twoDigitFormat.format(beginMinute.toLong())
            // Appends one default RemindItem to the list, so a new entry starts with one reminder
            // and is drawn by the single-item branch.
            remindList!!.add(RemindItem(2, 0))
            refreshRemindViews()

        } else {
            scheduleId = schedule.scheduleId
            // The content is set before bindSchedule, which does not touch the text field.
            requireView().findViewById<EditText>(R.id.add_schedule_edit).setText(schedule.content)
            bindSchedule(
                schedule.beginYear,
                schedule.beginMonth,
                schedule.beginDay,
                schedule.beginHour,
                schedule.beginMinute,
                schedule.endYear,
                schedule.endMonth,
                schedule.endDay,
                schedule.endHour,
                schedule.endMinute
            )
        }
    }

    /**
     * Returns early with a toast, and saves nothing, when the trimmed text is empty. Otherwise it
     * writes every field into schedule, stores it, and posts the "addSchedule" event before
     * finishing the activity.
     */
    fun saveSchedule() {
        // trim drops leading and trailing whitespace, so whitespace-only text counts as empty.
        var content = requireView().findViewById<EditText>(R.id.add_schedule_edit).text.toString().trim()
        if (content.isEmpty()) {
            ToastUtils.showToast("内容不能为空")
            return
        }

        // No weekday flag is set, so the begin minute of day decides the flag. At 9:30 that is
        // 570: above the threshold the flag is -1, otherwise -2.
        if (repeatFlag <= 0) {
            repeatFlag = if ((beginHour * 60 + beginMinute) > ScheduleSettings.getMinuteThreshold())
                -1
            else -2
        }
        // Stores this scheduleId as the max id, so a later new entry gets scheduleId plus 1.
        ScheduleSettings.setMaxId(scheduleId)
        // The date text uses Chinese year, month and day markers, such as "Y年M月D日".
        schedule.date = "" + beginYear + "年" + beginMonth + "月" + beginDay + "日"
        schedule.scheduleId =scheduleId
        schedule.repeatFlag =repeatFlag
        schedule.content =content
        schedule.beginYear = beginYear
        schedule.beginMonth = beginMonth
        schedule.beginDay = beginDay
        schedule.beginHour = beginHour
        schedule.beginMinute = beginMinute
        // Minutes since midnight: 9:30 gives 570, the same value the repeat check above used.
        schedule.beginMinuteOfDay = beginHour*60+beginMinute
        schedule.endYear = endYear
        schedule.endMonth = endMonth
        schedule.endDay = endDay
        schedule.endHour = endHour
        schedule.endMinute = endMinute
        schedule.repeatState =repeatState
        schedule.categoryId = categoryId
        schedule.categoryName = categoryName
        schedule.remark = remark
        schedule.remindList =remindList
        ScheduleRepository.add(schedule)
        // Posted before finish, so subscribers see the event while this activity is still closing.
        EventBus.getDefault().post("addSchedule")
        requireActivity().finish()
    }

    /**
     * Only RESULT_OK results are used. 10001 brings a reminder list, 10002 a repeat state, 10003 a
     * category and 10004 a remark. Each replaces its field and redraws its label. A null data
     * intent makes the !! throw.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            if (requestCode == 10001) {
                // 存放提醒设置的列表
                remindList = data?.getSerializableExtra("remindSettingList") as ArrayList<RemindItem>
                refreshRemindViews()
            } else if (requestCode == 10002) {
                // 重复状态
                repeatState = data?.getIntExtra("repeatSettingState", 0)!!
                updateRepeatText(repeatState)
            } else if (requestCode == 10003) {
                // A missing id extra gives 0, while a missing name extra throws at the !!.
                categoryId = data?.getIntExtra("categoryId", 0)!!
                categoryName = data.getStringExtra("categoryString")!!
                requireView().findViewById<TextView>(R.id.add_schedule_type).text = categoryName
            } else if (requestCode == 10004) {
                remark = data?.getStringExtra("remarkString")!!
                requireView().findViewById<TextView>(R.id.add_schedule_remarks).text = remark
            }
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // Matches the register call in initViews.
        EventBus.getDefault().unregister(this)
    }

    /**
     * Runs on the main thread for each posted CategoryItem. Only an event whose id equals the
     * selected categoryId relabels the field, using the name read from the repository. A null
     * lookup leaves the label empty.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(category: CategoryItem) {
        if (category.id == categoryId) {
            requireView().findViewById<TextView>(R.id.add_schedule_type).text = ScheduleRepository.getCategory(category.id)?.name
        }
    }

    /**
     * Loads banners into two frames and registers for EventBus. It then attaches the text and
     * touch listeners, binds one click handler to each of six labels, and creates the reminder
     * adapter that refreshRemindViews later fills.
     */
    @SuppressLint("SetTextI18n", "ClickableViewAccessibility") override fun initViews() {
        val localView = requireView()
        AdBannerLoader.load(requireActivity(), localView.findViewById<FrameLayout>(R.id.fy_add_rc))
        EventBus.getDefault().register(this)
        requireView().findViewById<EditText>(R.id.add_schedule_edit)
            ?.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // 去掉输入中的空格
                    if (s.toString().contains(" ")) {
                        val parts = s.toString().split(" ")
                        val stringBuffer = StringBuffer()
                        for (i in parts.indices) {
                            stringBuffer.append(parts[i])
                        }
                        requireView().findViewById<EditText>(R.id.add_schedule_edit)?.setText(stringBuffer.toString())
                        requireView().findViewById<EditText>(R.id.add_schedule_edit)?.setSelection(start)
                    }
                }

                override fun afterTextChanged(s: Editable?) {
                }
            })

        requireView().findViewById<EditText>(R.id.add_schedule_edit)?.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent): Boolean {
                // Keeps the parent from taking the touch, so the text field can scroll inside a
                // scrolling container.
                v?.parent?.requestDisallowInterceptTouchEvent(true)
                // A move makes the field non-focusable. A lift makes it focusable again and lets
                // the parent intercept again.
                when (event.getAction() and MotionEvent.ACTION_MASK) {
                    MotionEvent.ACTION_UP -> {
                        requireView().findViewById<EditText>(R.id.add_schedule_edit)?.isFocusable = true
                        requireView().findViewById<EditText>(R.id.add_schedule_edit)?.isFocusableInTouchMode = true
                        v?.parent?.requestDisallowInterceptTouchEvent(false)
                    }

                    MotionEvent.ACTION_MOVE -> requireView().findViewById<EditText>(R.id.add_schedule_edit)
                        ?.isFocusable = false
                }

                // Returning false lets the EditText go on handling the touch as usual.
                return false
            }
        })


        // Each handler gets this fragment, so it can read and change the public fields above.
        ViewClickHelper.bind(requireView().findViewById<TextView>(R.id.add_schedule_begin_time_date), BeginTimeClick(this))
        ViewClickHelper.bind(requireView().findViewById<TextView>(R.id.add_schedule_end_time_date), EndTimeClick(this))
        ViewClickHelper.bind(requireView().findViewById<TextView>(R.id.add_schedule_remind), RemindClick(this))
        ViewClickHelper.bind(requireView().findViewById<TextView>(R.id.add_schedule_repeat), RepeatClick(this))
        ViewClickHelper.bind(requireView().findViewById<TextView>(R.id.add_schedule_type), TypeClick(this))
        ViewClickHelper.bind(requireView().findViewById<TextView>(R.id.add_schedule_remarks), RemarksClick(this))

        requireView().findViewById<RecyclerView>(R.id.rcv_add_schedule)
            .setLayoutManager(LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false))
        // Created here, so refreshRemindViews can reach the adapter only after initViews has run.
        remindAdapter = RemindAdapter()
        requireView().findViewById<RecyclerView>(R.id.rcv_add_schedule).setAdapter(remindAdapter)
        AdBannerLoader.load(requireActivity(), localView.findViewById<FrameLayout>(R.id.add_schedule_add_frame))
    }

    /**
     * Sets the repeat label and, for states 0 to 2, repeatFlag. States 3 to 6 change only the
     * label, so repeatFlag keeps its earlier value.
     */
    @SuppressLint("SetTextI18n") fun updateRepeatText(repeatState: Int) {
        when (repeatState) {
            0 -> {
                repeatFlag = 0
                requireView().findViewById<TextView>(R.id.add_schedule_repeat).text = "不重复"
            }

            1 -> {
                // 星期位标记：周一=1 … 周日=64，127 为每天
                repeatFlag = 127
                requireView().findViewById<TextView>(R.id.add_schedule_repeat).text = "每天"
            }

            2 -> {
                // A begin date that falls on a Wednesday gives 4. A null or unknown weekday name
                // gives 0, which saveSchedule later replaces.
                val week: String? = DateTimeFormat.weekName(beginYear, beginMonth, beginDay)
                if (week != null) {
                    when (week) {
                        "周一" -> repeatFlag = 1
                        "周二" -> repeatFlag = 2
                        "周三" -> repeatFlag = 4
                        "周四" -> repeatFlag = 8
                        "周五" -> repeatFlag = 16
                        "周六" -> repeatFlag = 32
                        "周日" -> repeatFlag = 64
                        else -> repeatFlag = 0
                    }
                } else repeatFlag = 0
                requireView().findViewById<TextView>(R.id.add_schedule_repeat).text = "每" + week
            }

            // Uses the begin day of month. Example: day 7 shows "每月7日".
            3 -> requireView().findViewById<TextView>(R.id.add_schedule_repeat).text = "每月" + beginDay + "日"
            4 -> requireView().findViewById<TextView>(
                R.id.add_schedule_repeat
            ).text = "每年" + beginMonth + "月" + beginDay + "日"

            5 -> {
                // The monthly lunar label uses index 1 of the result, and the yearly one joins
                // indices 0 and 1.
                val lunar = LunarCalendar.toLunar(beginYear, beginMonth, beginDay)
                requireView().findViewById<TextView>(R.id.add_schedule_repeat).text = "农历每月" + lunar[1] + "号"
            }

            6 -> {
                val lunar = LunarCalendar.toLunar(beginYear, beginMonth, beginDay)
                requireView().findViewById<TextView>(R.id.add_schedule_repeat).text = "农历每年" + lunar[0] + "" + lunar[1] + "号"
            }
        }
    }
}
