/*
 * Shows a centred reminder-settings dialog with a cancel button, a setting button and a banner ad
 * container. The back key and outside taps do not close it, so only the two buttons end it. The
 * setting button calls the optional confirmListener before dismissing, while cancel only
 * dismisses. The layout and click handlers are bound in onCreate, so the listener can be assigned
 * any time before the user taps.
 */
package app.datetime.picker

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import app.ad.banner.AdBannerLoader
import com.jj.battery.oddspeed.R

/**
 * 提醒设置弹窗
 */
class RemindSettingDialog(
    private val activity: Activity,
) : Dialog(
    activity, 2131821070
) {

    /**
     * 确认回调
     */
    var confirmListener: OnRemindConfirmListener? = null

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(2131492931)
        // Together with the next line, this means the only ways to close the dialog are its
        // buttons.
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        val window = window

        val layoutParams: android.view.WindowManager.LayoutParams = window!!.getAttributes()
        layoutParams.gravity = Gravity.CENTER
        bindButtons()
        val remindSettingBack: FrameLayout = findViewById(R.id.fy_remind_setting)
        // The banner is requested on each onCreate and uses the hosting activity, not the dialog,
        // as its context.
        AdBannerLoader.showBanner(activity, remindSettingBack, 1)
    }

    private fun bindButtons() {
        findViewById<View>(R.id.install_permission_cancel).setOnClickListener(
            RemindButtonClickListener()
        )
        findViewById<View>(R.id.install_permission_setting).setOnClickListener(
            RemindButtonClickListener()
        )
    }

    /**
     * One class handles both buttons by switching on the clicked view id. It holds no state, so
     * giving each button its own instance behaves like sharing one.
     */
    private inner class RemindButtonClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            when (v.id) {
                R.id.install_permission_cancel -> {
                    this@RemindSettingDialog.dismiss()
                }

                R.id.install_permission_setting -> {
                    // The callback runs while the dialog is still showing. If no listener was set,
                    // the tap just dismisses.
                    confirmListener?.run {
                        onConfirm()
                    }
                    this@RemindSettingDialog.dismiss()
                }
            }
        }
    }

    interface OnRemindConfirmListener {
        fun onConfirm()
    }
}
