/*
 * Shows a dialog along the bottom of the screen for picking a count of minutes, hours or days, and
 * reports the choice through Callback. onCreate inflates the layout, sizes the window and then
 * calls setupViews, which wires both buttons, preselects the unit given by type and seeds the
 * NumberPicker with defaultValue. Switching the radio button calls applyPickerState, which moves
 * the bold typeface and the selected flag and resets the picker range. On OK the unit is read back
 * from whichever button has isSelected set, not isChecked, so that flag must stay in step with the
 * checked button.
 */
package app.datetime.picker

import android.app.Activity
import android.app.Dialog
import android.graphics.Typeface
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.RadioButton
import android.widget.RadioGroup
import com.jj.battery.oddspeed.R
import com.shawnlin.numberpicker.NumberPicker

/**
 * The type value is the unit code 1, 2 or 3, the same code Callback.onSelected receives; for any
 * other value setupViews marks no button selected, and OK then dismisses without calling
 * onSelected.
 */
class CustomDateDialog(mContext: Activity, private val type: Int, private val defaultValue: Int) :
    Dialog(
        mContext, R.style.Dialog_Fullscreen
    ) {
    private var numberPicker: NumberPicker? = null
    private var radioGroup: RadioGroup? = null
    /**
     * Optional; when it is null, both buttons only dismiss the dialog.
     */
    var callback: Callback? = null
    private var minutesRadioButton: RadioButton? = null
    private var hourRadioButton: RadioButton? = null
    private var dayRadioButton: RadioButton? = null

    private fun setupViews() {
        radioGroup = findViewById(R.id.custom_date_radio_group)
        minutesRadioButton = findViewById(R.id.custom_date_minutes)
        hourRadioButton = findViewById(R.id.custom_date_hour)
        dayRadioButton = findViewById(R.id.custom_date_day)
        numberPicker = findViewById(R.id.custom_date_picker)
        findViewById<View>(R.id.custom_date_bottom_cancel)
            .setOnClickListener(ClickListener())
        findViewById<View>(R.id.custom_date_bottom_ok)
            .setOnClickListener(ClickListener())

        // type: 1 = minutes, 2 = hours, 3 = days
        when (type) {
            1 -> {
                minutesRadioButton!!.isSelected = true
                minutesRadioButton!!.isChecked = true
                minutesRadioButton!!.setTypeface(null, Typeface.BOLD)
                hourRadioButton!!.setTypeface(null, Typeface.NORMAL)
                dayRadioButton!!.setTypeface(null, Typeface.NORMAL)
                // Minutes run 1..59, so a defaultValue of 30 opens the picker on 30.
                numberPicker!!.maxValue = 59
                numberPicker!!.minValue = 1
                numberPicker!!.value = defaultValue
            }

            2 -> {
                hourRadioButton!!.isSelected = true
                hourRadioButton!!.isChecked = true
                minutesRadioButton!!.setTypeface(null, Typeface.NORMAL)
                hourRadioButton!!.setTypeface(null, Typeface.BOLD)
                dayRadioButton!!.setTypeface(null, Typeface.NORMAL)
                numberPicker!!.maxValue = 23
                numberPicker!!.minValue = 1
                numberPicker!!.value = defaultValue
            }

            3 -> {
                dayRadioButton!!.isSelected = true
                dayRadioButton!!.isChecked = true
                minutesRadioButton!!.setTypeface(null, Typeface.NORMAL)
                hourRadioButton!!.setTypeface(null, Typeface.NORMAL)
                dayRadioButton!!.setTypeface(null, Typeface.BOLD)
                numberPicker!!.maxValue = 365
                numberPicker!!.minValue = 1
                numberPicker!!.value = defaultValue
            }

            else -> {}
        }
        // A user switch resets the value to 1, so defaultValue applies only to the unit that was
        // chosen first.
        radioGroup!!.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.custom_date_minutes -> applyPickerState(true, false, false, Typeface.BOLD, Typeface.NORMAL, Typeface.NORMAL, 59)
                R.id.custom_date_hour -> applyPickerState(false, true, false, Typeface.NORMAL, Typeface.BOLD, Typeface.NORMAL, 23)
                R.id.custom_date_day -> applyPickerState(false, false, true, Typeface.NORMAL, Typeface.NORMAL, Typeface.BOLD, 365)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.lib_custom_date_dialog)
        // With both flags off, neither a back press nor a tap outside closes the dialog; only the
        // Cancel and OK buttons dismiss it.
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        val window = this.window!!
        val layoutParams = window.attributes
        // Bottom gravity with full width and wrapped height makes the window sit as a strip along
        // the bottom edge.
        layoutParams.gravity = Gravity.BOTTOM
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        setupViews()
    }

    /**
     * Exactly one of the three Booleans is passed as true, paired with BOLD for that same button.
     */
    private fun applyPickerState(
        minutesSelected: Boolean,
        hourSelected: Boolean,
        daySelected: Boolean,
        minutesTypeface: Int,
        hourTypeface: Int,
        dayTypeface: Int,
        maxValue: Int
    ) {
        findViewById<RadioButton>(R.id.custom_date_minutes).isSelected = minutesSelected
        findViewById<RadioButton>(R.id.custom_date_hour).isSelected = hourSelected
        findViewById<RadioButton>(R.id.custom_date_day).isSelected = daySelected
        findViewById<RadioButton>(R.id.custom_date_minutes).setTypeface(null, minutesTypeface)
        findViewById<RadioButton>(R.id.custom_date_hour).setTypeface(null, hourTypeface)
        findViewById<RadioButton>(R.id.custom_date_day).setTypeface(null, dayTypeface)
        // The maxValue and minValue lines set the range before the value, so the new value lands
        // inside it. For example, going from days at 200 to hours gives the range 1..23 with 1
        // shown.
        numberPicker!!.maxValue = maxValue
        numberPicker!!.minValue = 1
        numberPicker!!.value = 1
    }

    inner class ClickListener : View.OnClickListener {
        override fun onClick(view: View) {
            when (view.id) {
                R.id.custom_date_bottom_cancel -> {
                    callback?.cancel()
                    dismiss()
                }

                R.id.custom_date_bottom_ok -> {
                    if (callback != null) {
                        // Minutes are tested first, then hours, then days, and the first button
                        // with isSelected set decides the unit code.
                        if (findViewById<RadioButton>(R.id.custom_date_minutes).isSelected) {
                            callback!!.onSelected(1, numberPicker!!.value)
                        } else if (findViewById<RadioButton>(R.id.custom_date_hour).isSelected) {
                            callback!!.onSelected(2, numberPicker!!.value)
                        } else if (findViewById<RadioButton>(R.id.custom_date_day).isSelected) {
                            callback!!.onSelected(3, numberPicker!!.value)
                        }
                    }
                    dismiss()
                }
            }
        }
    }

    /**
     * The cancel method fires only from the Cancel button. The onSelected method gets the unit
     * code and the picker value.
     */
    interface Callback {
        fun onSelected(type: Int, data: Int)
        fun cancel()
    }
}
