/*
 * Lets the user pick one or more reminder offsets for an item from nine checkboxes and returns the
 * picks to the caller. start() stores the caller's list in a static field and launches the screen
 * for a result. restoreCheckStates() ticks boxes from that list, and the listeners keep option 1
 * exclusive, falling back to it when nothing else is ticked. Confirming rebuilds that same list
 * from the boxes and returns it under "remindSettingList". Cancel or back only finishes after the
 * exit dialog confirms. customUnit and customValue carry option 9's picked pair between the
 * restore step, the picker and the list builder.
 */
package com.rensavo.jjprbblyd.reminder

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView

import app.ad.banner.AdBannerLoader
import app.datetime.picker.CustomDateDialog
import app.datetime.picker.RemindItem
import app.datetime.picker.RemindSettingDialog
import common.ui.helper.StatusBarHelper
import appcore.util.common.ViewClickHelper

import com.jj.battery.oddspeed.R
import com.umeng.umzid.R.string
import com.app.ui.base.BaseActivity

import java.io.Serializable

class ReminderSettingActivity : BaseActivity() {

    /**
     * Holds the last picker opened for option 9; each click on option 9 replaces it with a new
     * dialog.
     */
    private var timePicker: CustomDateDialog? = null

    /** 退出确认弹窗 */
    private var exitDialog: RemindSettingDialog? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_open_reminder
    }

    /**
     * super is not called, so back never closes the screen by itself; only the dialog's confirm
     * finishes it, and no result is set on that path.
     */
    override fun onBackPressed() {
        showExitDialog() // 用户按物理返回键或手势返回时，弹出退出确认
    }
    /**
     * 显示退出确认弹窗
     * - 确认：直接 finish，不保存任何修改
     */
    private fun showExitDialog() {
        // A new dialog is built on every call and replaces the previous reference in exitDialog.
        exitDialog = RemindSettingDialog(this@ReminderSettingActivity).apply {
            // 监听确认按钮点击，执行退出
            confirmListener = (object : RemindSettingDialog.OnRemindConfirmListener {
                override fun onConfirm() {
                    finish()
                }
            })
            show()
        }
    }

    /** 自定义提醒的单位与数值 */
    private var customUnit = 1 // 默认:1
    /**
     * Both fields start at 1. They are overwritten by restoreCheckStates for a type 9 item and by
     * the picker's onSelected, and read when the picker opens and when item 9 is built.
     */
    private var customValue = 1 // 默认:1


    @SuppressLint("UseCompatLoadingForDrawables", "SetTextI18n")
    override fun initView(savedInstanceState: Bundle?) {
        val topView = this.findViewById<RelativeLayout>(R.id.rl_reminder_top)
        StatusBarHelper.applyTopPadding(this, topView)
        StatusBarHelper.setStatusBarMode(this, true)
        // The app name from resources is inserted twice into the hint text.
        this.findViewById<TextView>(R.id.reminder_setting_tip)
            .setText("提示：只有当您开启了${resources.getString(string.app_name)}的系统通知，并且将${resources.getString(string.app_name)}加入了360手机助手、手机管家等管理软件的通知白名单，您才能收到日程提醒")
        this.findViewById<TextView>(R.id.tv_cancel).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                showExitDialog() // 点击取消时，弹出退出确认
            }
        })

        val rightTitle = this.findViewById<TextView>(R.id.tv_right_title)
        // The right title acts as confirm. It rebuilds the shared list from the boxes and sets
        // RESULT_OK only when that list is non-null and non-empty. Otherwise it finishes without a
        // result, like cancel.
        ViewClickHelper.bind(rightTitle, object : ViewClickHelper.Listener {
            override fun onClick() {
                buildReminderList()
                // 通知结果并退出
                selectedReminders?.let {
                    if(it.size > 0){
                        val result = Intent().apply {
                            // The list is passed as a Serializable extra; the cast throws at
                            // runtime if the list's concrete type does not implement Serializable.
                            putExtra("remindSettingList", it as Serializable)
                        }
                        setResult(RESULT_OK, result)//仅当返回提醒列表了 才设置返回值
                    }
                }
                finish()
            }
        })
        //选项1 选中时取消其他所有选项
        findViewById<CheckBox>(R.id.reminder_setting_state1).setOnCheckedChangeListener(object :
            CompoundButton.OnCheckedChangeListener {
            // Option 1 is exclusive: checking it clears options 2 to 9, and unchecking it with
            // nothing else checked checks it again.
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                // Clearing options 2 to 9 from code does not run their fallback, because their
                // listeners return unless the box is pressed.
                if (isChecked) {
                    findViewById<CheckBox>(R.id.reminder_setting_state2).isChecked = false
                    findViewById<CheckBox>(R.id.reminder_setting_state3).isChecked = false
                    findViewById<CheckBox>(R.id.reminder_setting_state4).isChecked = false
                    findViewById<CheckBox>(R.id.reminder_setting_state5).isChecked = false
                    findViewById<CheckBox>(R.id.reminder_setting_state6).isChecked = false
                    findViewById<CheckBox>(R.id.reminder_setting_state7).isChecked = false
                    findViewById<CheckBox>(R.id.reminder_setting_state8).isChecked = false
                    findViewById<CheckBox>(R.id.reminder_setting_state9).isChecked = false
                } else {
                    checkDefaultSelection()
                }
            }
        })
        //选项2 准时提醒
        findViewById<CheckBox>(R.id.reminder_setting_state2).setOnCheckedChangeListener(object :
            CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                // Changes made from code while the box is not pressed are ignored here. Example:
                // the user taps option 2 while option 1 is ticked. Option 2 clears option 1, and
                // option 1's unguarded listener then calls checkDefaultSelection. That call sees
                // option 2 ticked and changes nothing, leaving only option 2.
                if (!findViewById<CheckBox>(R.id.reminder_setting_state2).isPressed) return  // 核心：非主动点击直接返回
                if (isChecked) {
                    findViewById<CheckBox>(R.id.reminder_setting_state1).isChecked = false
                } else {
                    checkDefaultSelection()
                }
            }
        })
        //选项3 提前5分钟提醒
        findViewById<CheckBox>(R.id.reminder_setting_state3).setOnCheckedChangeListener(object :
            CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                // Same pattern as option 2: a pressed tick clears option 1, a pressed untick falls
                // back to option 1 when all others are clear.
                if (!findViewById<CheckBox>(R.id.reminder_setting_state3).isPressed) return  // 核心：非主动点击直接返回
                if (isChecked) {
                    findViewById<CheckBox>(R.id.reminder_setting_state1).isChecked = false
                } else {
                    checkDefaultSelection()
                }
            }
        })
        //选项4 提前10分钟提醒
        findViewById<CheckBox>(R.id.reminder_setting_state4).setOnCheckedChangeListener(object :
            CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                if (!findViewById<CheckBox>(R.id.reminder_setting_state4).isPressed) return  // 核心：非主动点击直接返回
                if (isChecked) {
                    findViewById<CheckBox>(R.id.reminder_setting_state1).isChecked = false
                } else {
                    checkDefaultSelection()
                }

            }
        })

        //选项5 提前30分钟提醒
        findViewById<CheckBox>(R.id.reminder_setting_state5).setOnCheckedChangeListener(object :
            CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                // Same pressed guard and fallback as options 2 to 4.
                if (!findViewById<CheckBox>(R.id.reminder_setting_state5).isPressed) return  // 核心：非主动点击直接返回
                if (isChecked) {
                    findViewById<CheckBox>(R.id.reminder_setting_state1).isChecked = false
                } else {
                    checkDefaultSelection()
                }
            }
        })
        //选项6 提前1小时提醒
        findViewById<CheckBox>(R.id.reminder_setting_state6).setOnCheckedChangeListener(object :
            CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                if (!findViewById<CheckBox>(R.id.reminder_setting_state6).isPressed) return  // 核心：非主动点击直接返回
                if (isChecked) {
                    findViewById<CheckBox>(R.id.reminder_setting_state1).isChecked = false
                } else {
                    checkDefaultSelection()
                }
            }
        })
        //选项7 提前1天提醒
        findViewById<CheckBox>(R.id.reminder_setting_state7).setOnCheckedChangeListener(object :
            CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                if (!findViewById<CheckBox>(R.id.reminder_setting_state7).isPressed) return  // 核心：非主动点击直接返回
                if (isChecked) {
                    findViewById<CheckBox>(R.id.reminder_setting_state1).isChecked = false
                } else {
                    checkDefaultSelection()
                }
            }
        })
        //选项8 提前3天提醒
        findViewById<CheckBox>(R.id.reminder_setting_state8).setOnCheckedChangeListener(object :
            CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                // Same pressed guard and fallback as the other timed options.
                if (!findViewById<CheckBox>(R.id.reminder_setting_state8).isPressed) return  // 核心：非主动点击直接返回
                if (isChecked) {
                    findViewById<CheckBox>(R.id.reminder_setting_state1).isChecked = false
                } else {
                    checkDefaultSelection()
                }
            }
        })
        //选项9 自定义提醒
        findViewById<CheckBox>(R.id.reminder_setting_state9).setOnCheckedChangeListener(object :
            CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                // Option 9 also has a click listener below, which runs after this toggle and opens
                // the picker.
                if (!findViewById<CheckBox>(R.id.reminder_setting_state9).isPressed) return  // 核心：非主动点击直接返回
                if (isChecked) {
                    findViewById<CheckBox>(R.id.reminder_setting_state1).isChecked = false
                } else {
                    checkDefaultSelection()
                }
            }


        })
        findViewById<CheckBox>(R.id.reminder_setting_state9).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // A click on an already ticked box toggles it off before this listener runs.
                // Setting it true here keeps option 9 ticked while the picker is open.
                findViewById<CheckBox>(R.id.reminder_setting_state9).isChecked = true
                // 每次点击都按当前的 customUnit, customValue 重新创建 timePicker
                timePicker = CustomDateDialog(
                    this@ReminderSettingActivity,
                    customUnit, customValue
                ).apply {
                    callback = (object :
                        CustomDateDialog.Callback {
                        // Re-ticks option 9 and stores the picked pair, which buildReminderList
                        // uses for item 9 and the next picker opens with.
                        override fun onSelected(unit: Int, value: Int) {
                            this@ReminderSettingActivity.findViewById<CheckBox>(R.id.reminder_setting_state9).isChecked = true
                            customValue = value
                            customUnit = unit
                        }

                        // Cancel unchecks option 9 but keeps the previous customUnit and
                        // customValue; with nothing else checked option 1 is checked again.
                        override fun cancel() {
                            this@ReminderSettingActivity.findViewById<CheckBox>(R.id.reminder_setting_state9).isChecked = false
                            checkDefaultSelection()
                        }
                    })
                }
                // The dialog is built with the current customUnit and customValue, so reopening
                // starts from the last confirmed pick.
                timePicker?.show()
            }
        })


        val adFrame = findViewById<FrameLayout>(R.id.reminder_setting_ad_frame)
        AdBannerLoader.load(this, adFrame)

    }


    /**
     * Clears the shared list and refills it in option order, one RemindItem per ticked box. The
     * list is the same object start() received, so the caller's list is changed in place. If
     * start() got null, nothing is built and no result is returned.
     */
    private fun buildReminderList() {
        selectedReminders?.clear()
        // Option 1 is stored with -1, distinct from option 2's 0.
        if (findViewById<CheckBox>(R.id.reminder_setting_state1).isChecked) selectedReminders?.add(
            RemindItem(
                1,
                -1
            )
        )
        if (findViewById<CheckBox>(R.id.reminder_setting_state2).isChecked) selectedReminders?.add(
            RemindItem(
                2,
                0
            )
        )
        // For options 3 to 8, the second argument matches each label's lead time in minutes.
        if (findViewById<CheckBox>(R.id.reminder_setting_state3).isChecked) selectedReminders?.add(
            RemindItem(
                3,
                5
            )
        )
        if (findViewById<CheckBox>(R.id.reminder_setting_state4).isChecked) selectedReminders?.add(
            RemindItem(
                4,
                10
            )
        )
        if (findViewById<CheckBox>(R.id.reminder_setting_state5).isChecked) selectedReminders?.add(
            RemindItem(
                5,
                30
            )
        )
        if (findViewById<CheckBox>(R.id.reminder_setting_state6).isChecked) selectedReminders?.add(
            RemindItem(
                6,
                60
            )
        )
        // 1440 = 24 × 60 for the one-day option; option 8's 4320 = 3 × 1440 for three days.
        if (findViewById<CheckBox>(R.id.reminder_setting_state7).isChecked) selectedReminders?.add(
            RemindItem(
                7,
                1440
            )
        )
        if (findViewById<CheckBox>(R.id.reminder_setting_state8).isChecked) selectedReminders?.add(
            RemindItem(
                8,
                4320
            )
        )
        // Only option 9 uses the three-argument form, carrying the unit picked in the dialog.
        if (findViewById<CheckBox>(R.id.reminder_setting_state9).isChecked) selectedReminders?.add(
            RemindItem(
                9,
                customValue,
                customUnit
            )
        ) //自定义提醒
    }

    /**
     * 恢复日程进入页面的选中状态
     */
    override fun restoreCheckStates() {
        // A null or empty list falls back to ticking option 1. Types outside 1 to 9 are skipped,
        // and a repeated type just ticks the same box again.
        if (selectedReminders != null && selectedReminders!!.size > 0) {
            for(i in selectedReminders!!.indices){
                when (selectedReminders!!.get(i).type) {
                    // Option 1's listener has no pressed guard, so ticking it here clears any of
                    // options 2 to 9 ticked earlier in this loop. Options 2 to 9 ticked here leave
                    // option 1 as it is.
                    1 -> findViewById<CheckBox>(R.id.reminder_setting_state1).isChecked = true
                    2 -> findViewById<CheckBox>(R.id.reminder_setting_state2).isChecked = true
                    3 -> findViewById<CheckBox>(R.id.reminder_setting_state3).isChecked = true
                    4 -> findViewById<CheckBox>(R.id.reminder_setting_state4).isChecked = true
                    5 -> findViewById<CheckBox>(R.id.reminder_setting_state5).isChecked = true
                    6 -> findViewById<CheckBox>(R.id.reminder_setting_state6).isChecked = true
                    7 -> findViewById<CheckBox>(R.id.reminder_setting_state7).isChecked = true
                    8 -> findViewById<CheckBox>(R.id.reminder_setting_state8).isChecked = true
                    // Restores the custom pair so the next picker opens on it and an unchanged
                    // confirm rebuilds the same item.
                    9 -> {//自定义提醒
                        findViewById<CheckBox>(R.id.reminder_setting_state9).isChecked = true
                        customValue = selectedReminders!!.get(i).value
                        customUnit = selectedReminders!!.get(i).unit
                    }
                }
            }
        }else{
            findViewById<CheckBox>(R.id.reminder_setting_state1).isChecked = true
        }
    }

    /**
     * Keeps at least one option ticked: when options 2 to 9 are all clear, option 1 is ticked.
     * Option 1's listener then clears options 2 to 9, which are already clear, so the state stays
     * stable.
     */
    private fun checkDefaultSelection(){
        if (!findViewById<CheckBox>(R.id.reminder_setting_state2).isChecked &&
                !findViewById<CheckBox>(R.id.reminder_setting_state3).isChecked &&
                !findViewById<CheckBox>(R.id.reminder_setting_state4).isChecked &&
                !findViewById<CheckBox>(R.id.reminder_setting_state5).isChecked &&
                !findViewById<CheckBox>(R.id.reminder_setting_state6).isChecked &&
                !findViewById<CheckBox>(R.id.reminder_setting_state7).isChecked &&
                !findViewById<CheckBox>(R.id.reminder_setting_state8).isChecked &&
                !findViewById<CheckBox>(R.id.reminder_setting_state9).isChecked){
            findViewById<CheckBox>(R.id.reminder_setting_state1).isChecked = true//其他选项都没有选中时 则默认选中选项1
        }
    }




    /**
     * selectedReminders is static, so it outlives the activity and is shared by every instance.
     * Opening the screen without start() reuses whatever list was stored last, or null.
     */
    companion object {
        /** 提醒列表 */
        private var selectedReminders: MutableList<RemindItem>? = null


        /**
         * Stores the list reference, not a copy, before launching. The result comes back to the
         * caller's onActivityResult under requestCode.
         */
        fun start(activity: Activity, requestCode: Int, list: MutableList<RemindItem>?) {
            this.selectedReminders = list
            val intent = Intent(activity, ReminderSettingActivity::class.java)
            activity.startActivityForResult(intent, requestCode)
        }
    }
}
