/*
 * A date and time picker dialog sits at the bottom of the screen and sets either the start of a
 * range (mode 1) or its end (any other mode). Its pickers are seeded from the matching constructor
 * values, or from the current time when those are unset. onCreate sizes the window and then calls
 * initViews, which fills the pickers, shows the checkbox only in end mode, and links year, month
 * and day changes to updateDayRange and updateSummary. Cancel only dismisses. Confirm builds
 * "y-m-d h:m" strings from the picked values and from the opposite stored bound, then reports the
 * picked values to listener with a flag taken from a DateTimeFormat comparison.
 */
package app.datetime.picker.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import app.datetime.picker.DateTimeFormat
import appcore.util.common.ToastUtils
import com.jj.battery.oddspeed.R
import com.shawnlin.numberpicker.NumberPicker
import java.util.Calendar
import java.util.GregorianCalendar

/**
 * Both start and end values arrive in every mode: the mode picks which set seeds the pickers, and
 * the other set becomes the bound that confirm compares against.
 */
class CustomDateDialog(
    context: Context,
    private val mode: Int, // 1: 开始, 2: 结束
    private val year: Int,
    private val month: Int,
    private val day: Int,
    private val hour: Int,
    private val minute: Int,
    private val endYear: Int,
    private val endMonth: Int,
    private val endDay: Int,
    private val endHour: Int,
    private val endMinute: Int,
) : Dialog(context, R.style.BaseDialog) {
    /**
     * These stay null until initViews runs from onCreate; later code reads the pickers with !!, so
     * the change and click handlers depend on that order.
     */
    private var titleView: TextView? = null
    private var checkBox: CheckBox? = null
    private var yearPicker: NumberPicker? = null
    private var monthPicker: NumberPicker? = null
    private var dayPicker: NumberPicker? = null
    private var summaryView: TextView? = null
    private var hourPicker: NumberPicker? = null
    private var minutePicker: NumberPicker? = null
    /**
     * If no listener has been set, confirm only dismisses the dialog and the picked values go
     * nowhere.
     */
    var listener: OnDateTimeSetListener? = null
    /**
     * Calendar.getInstance() is read when the dialog object is built, so fallback values reflect
     * that moment rather than when the dialog is shown.
     */
    private val calendar: Calendar = Calendar.getInstance()

    interface OnDateTimeSetListener {
        // This dialog always passes flag explicitly; the default of false only matters to other
        // callers.
        fun onDateTimeSet(
            isChecked: Boolean,
            year: Int,
            month: Int,
            day: Int,
            hour: Int,
            minute: Int,
            flag: Boolean = false
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_custom_date)
        // Together these calls leave the cancel and confirm buttons as the only ways to close the
        // dialog.
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        // 设置窗口底部显示, 全屏宽度, 高度自适应
        val window = window!!
        val layoutParams = window.attributes
        layoutParams.gravity = Gravity.BOTTOM
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        initViews()
    }

    private fun initViews() {
        titleView = findViewById(R.id.dialog_title)
        checkBox = findViewById(R.id.checkbox)
        yearPicker = findViewById(R.id.year_picker)
        monthPicker = findViewById(R.id.month_picker)
        dayPicker = findViewById(R.id.day_picker)
        summaryView = findViewById(R.id.summary)
        hourPicker = findViewById(R.id.hour_picker)
        minutePicker = findViewById(R.id.minute_picker)
        findViewById<View>(R.id.cancel).setOnClickListener(ButtonClickListener())
        findViewById<View>(R.id.confirm).setOnClickListener(ButtonClickListener())

        if (mode == 1) {
            titleView?.text = "设置开始时间"
            checkBox?.visibility = View.GONE
            // An unset date (year 0) falls back to the current time; an hour or minute of 0 is kept.
            yearPicker?.value = if (year == 0) calendar[Calendar.YEAR] else year
            // Calendar.MONTH counts from zero, so 1 is added to match the picker's 1 to 12 range,
            // e.g. April is 3 and shows as 4.
            monthPicker?.value = if (month == 0) calendar[Calendar.MONTH] + 1 else month
            dayPicker?.value = if (day == 0) calendar[Calendar.DAY_OF_MONTH] else day
            hourPicker?.value = if (year == 0) calendar[Calendar.HOUR_OF_DAY] else hour
            minutePicker?.value = if (year == 0) calendar[Calendar.MINUTE] else minute
            // The summary is filled from the seeded date here because the change listeners below
            // are not attached yet.
            updateSummary(yearPicker!!.value, monthPicker!!.value, dayPicker!!.value)
        } else {
            titleView?.text = "设置结束时间"
            checkBox?.visibility = View.VISIBLE
            yearPicker?.value = if (endYear == 0) calendar[Calendar.YEAR] else endYear
            monthPicker?.value = if (endMonth == 0) calendar[Calendar.MONTH] + 1 else endMonth
            dayPicker?.value = if (endDay == 0) calendar[Calendar.DAY_OF_MONTH] else endDay
            hourPicker?.value = if (endYear == 0) calendar[Calendar.HOUR_OF_DAY] else endHour
            minutePicker?.value = if (endYear == 0) calendar[Calendar.MINUTE] else endMinute
            updateSummary(yearPicker!!.value, monthPicker!!.value, dayPicker!!.value)
        }
        // 日期联动
        updateDayRange()
        // Year and month changes can change the month length, so they refresh the day range (which
        // clamps the day) before the summary; a day change only refreshes the summary.
        yearPicker?.setOnValueChangedListener { _, _, _ ->
            updateDayRange()
            updateSummary(yearPicker!!.value, monthPicker!!.value, dayPicker!!.value)
        }
        monthPicker?.setOnValueChangedListener { _, _, _ ->
            updateDayRange()
            updateSummary(yearPicker!!.value, monthPicker!!.value, dayPicker!!.value)
        }
        dayPicker?.setOnValueChangedListener { _, _, _ ->
            updateSummary(yearPicker!!.value, monthPicker!!.value, dayPicker!!.value)
        }
    }

    // 设置点击事件监听(确认或者取消)
    private inner class ButtonClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            when (v.id) {
                R.id.cancel -> {
                    // Cancel never calls the listener, so the caller keeps whatever values it had
                    // before.
                    dismiss()
                }
                R.id.confirm -> {
                    listener?.let {
                        val yearPicked = yearPicker!!.value
                        val monthPicked = monthPicker!!.value
                        val dayPicked = dayPicker!!.value
                        val hourPicked = hourPicker!!.value
                        val minutePicked = minutePicker!!.value
                        if (mode == 1) {
                            // In start mode the stored end values form the first string and the
                            // picked start forms the second; neither is zero-padded, e.g.
                            // "2024-3-5 9:7", and an unset end gives "0-0-0 0:0".
                            val startTimeStr = "$endYear-$endMonth-$endDay $endHour:$endMinute"
                            val endTimeStr = "$yearPicked-$monthPicked-$dayPicked $hourPicked:$minutePicked"
                            if (DateTimeFormat.isOnOrBefore(startTimeStr, endTimeStr)) {
                                // flag is true only when isOnOrBefore returns true for this pair
                                // of strings; the checkbox is hidden in this mode, but its checked
                                // state is still read and passed on.
                                it.onDateTimeSet(checkBox?.isChecked ?: false,yearPicked, monthPicked, dayPicked, hourPicked, minutePicked, true)
                            }else {
                                it.onDateTimeSet(checkBox?.isChecked ?: false,yearPicked, monthPicked, dayPicked, hourPicked, minutePicked, false)
                            }
                        } else {
                            // In end mode the stored start values form the first string and the
                            // picked end forms the second; every onDateTimeSet call on this path
                            // passes flag false.
                            val startTimeStr = "$year-$month-$day $hour:$minute"
                            val endTimeStr = "$yearPicked-$monthPicked-$dayPicked $hourPicked:$minutePicked"
                            // When isOnOrAfter returns false, the picked values are reported at
                            // once, whatever the checkbox state.
                            if (!DateTimeFormat.isOnOrAfter(startTimeStr, endTimeStr)) {
                                it.onDateTimeSet(checkBox?.isChecked ?: false,yearPicked, monthPicked, dayPicked, hourPicked, minutePicked, false)
                            }else {
                                // With the box checked, an end time not after the start shows a
                                // toast, reports nothing and keeps the dialog open for a new
                                // choice; unchecked, the same value is reported with flag false.
                                if (checkBox?.isChecked == true) {
                                    ToastUtils.showToast("结束时间不能早于或等于开始时间")
                                    return
                                }else {
                                    it.onDateTimeSet(checkBox?.isChecked ?: false,yearPicked, monthPicked, dayPicked, hourPicked, minutePicked, false)
                                }
                            }
                        }
                    }
                    // Runs whether or not a listener was set; a rejected end time returned above.
                    dismiss()
                }
            }
        }
    }

    /**
     * The month is passed as the picker holds it, 1 to 12, not the zero-based Calendar form.
     */
    private fun updateSummary(year: Int, month: Int, dayOfMonth: Int) {
        summaryView?.text = DateTimeFormat.format(year, month, dayOfMonth)
    }

    /**
     * Only maxValue is changed; minValue comes from elsewhere. A month outside 1 to 12 matches no
     * branch and leaves the previous maximum in place, while for example month 4 gives 30.
     */
    private fun updateDayRange() {
        // February gets 29 days in a Gregorian leap year and 28 otherwise, e.g. 2024 gives 29
        // and 2100 gives 28.
        if (GregorianCalendar().isLeapYear(yearPicker!!.value) && monthPicker?.value == 2) {
            dayPicker?.maxValue = 29
        } else if (!GregorianCalendar().isLeapYear(yearPicker!!.value) && monthPicker?.value == 2) {
            dayPicker?.maxValue = 28
        }else {
            when (monthPicker?.value) {
                1,3,5,7,8,10,12 -> dayPicker?.maxValue = 31
                4,6,9,11 -> dayPicker?.maxValue = 30
            }
        }
    }

}
