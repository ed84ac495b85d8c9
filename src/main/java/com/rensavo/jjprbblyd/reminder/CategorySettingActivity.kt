/*
 * Lists the category labels as single choices, with the incoming categoryId passed to the list. A
 * tap looks the category up in ScheduleRepository by its row position, so the label order must
 * match the repository's categories.
 */
package com.rensavo.jjprbblyd.reminder

import android.content.Intent
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import app.datetime.picker.ScheduleRepository
import com.app.ui.base.BaseActivity
import com.jj.battery.oddspeed.R
import org.greenrobot.eventbus.EventBus

/** The category choice: posts the chosen CategoryItem on EventBus and returns "categoryId" and "categoryString". */
class CategorySettingActivity : BaseActivity() {

    override fun getLayoutId() = R.layout.reminder_activity_choice

    override fun initView() {
        findViewById<TextView>(R.id.reminder_choice_title).text = "分类"
        val list = findViewById<ListView>(R.id.reminder_choice_list)
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_single_choice,
            resources.getStringArray(R.array.reminder_categories))
        list.setItemChecked(intent.getIntExtra("categoryId", -1), true)
        list.setOnItemClickListener { _, _, position, _ ->
            val category = ScheduleRepository.getCategory(position)!!
            EventBus.getDefault().post(category)
            setResult(RESULT_OK, Intent().putExtra("categoryId", category.id).putExtra("categoryString", category.name))
            finish()
        }
    }
}
