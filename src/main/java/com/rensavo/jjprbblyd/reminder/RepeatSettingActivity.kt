/*
 * Shows the repeat labels as single choices, ticks the incoming repeatSettingState and returns the
 * tapped row's position as the new state.
 */
package com.rensavo.jjprbblyd.reminder

import android.content.Intent
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import com.app.ui.base.BaseActivity
import com.jj.battery.oddspeed.R

/** The repeat choice: returns "repeatSettingState" 0..6 (none, daily, weekly, monthly, yearly, lunar monthly, lunar yearly). */
class RepeatSettingActivity : BaseActivity() {

    override fun getLayoutId() = R.layout.reminder_activity_choice

    override fun initView() {
        findViewById<TextView>(R.id.reminder_choice_title).text = "重复"
        val list = findViewById<ListView>(R.id.reminder_choice_list)
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_single_choice,
            resources.getStringArray(R.array.reminder_repeat_labels))
        // A missing extra defaults to 0, the first row.
        list.setItemChecked(intent.getIntExtra("repeatSettingState", 0), true)
        // The row position is the state itself, so the label array's order defines the 0..6 codes.
        list.setOnItemClickListener { _, _, position, _ ->
            setResult(RESULT_OK, Intent().putExtra("repeatSettingState", position))
            finish()
        }
    }
}
