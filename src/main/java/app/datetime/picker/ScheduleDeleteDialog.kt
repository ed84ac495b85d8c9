/*
 * Asks the user to confirm deleting a schedule in a centred dialog that the back key and outside
 * taps cannot close. When showTip is true, it shows extra text and an agreement checkbox, and the
 * submit button stays disabled until the box is ticked. Otherwise those views are hidden and
 * submit is enabled straight away. Submit calls confirmListener and then dismisses, while close
 * and cancel only dismiss. All view lookups happen in initViews, which depends on the content view
 * set in onCreate.
 */
package app.datetime.picker

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import app.ad.banner.AdBannerLoader
import com.jj.battery.oddspeed.R

class ScheduleDeleteDialog(
    private val activity: Activity,
    private val showTip: Boolean,
) : Dialog(
    activity, 2131821070
) {
    /**
     * These fields stay null until initViews has run.
     */
    private var agreeCheckBox: CheckBox? = null
    private var submitButton: TextView? = null
    var confirmListener: OnConfirmListener? = null

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(2131492932)
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        val window = window

        val layoutParams: android.view.WindowManager.LayoutParams = window!!.getAttributes()
        layoutParams.gravity = Gravity.CENTER

        // This must come after setContentView, because every findViewById in initViews reads from
        // that layout.
        initViews()
    }

    /**
     * Calling this again rebinds the click handlers and requests the banners again.
     */
    fun initViews() {
        val adContainer = findViewById<FrameLayout>(R.id.fl_container)
        AdBannerLoader.showBanner(activity, adContainer, 1)
        agreeCheckBox = findViewById<CheckBox>(R.id.schedule_delete_tip_switch)
        submitButton = findViewById<TextView>(R.id.schedule_delete_submit)


        findViewById<View>(R.id.schedule_delete_cancel).setOnClickListener(ButtonClickListener())
        findViewById<View>(R.id.schedule_delete_close).setOnClickListener(ButtonClickListener())
        findViewById<View>(R.id.schedule_delete_submit).setOnClickListener(ButtonClickListener())

        // Example: with showTip true, the content text and checkbox row appear and submit starts
        // disabled. Ticking the box enables submit, and unticking disables it again.
        if (showTip) {
            (findViewById<TextView>(R.id.schedule_delete_content)).setVisibility(View.VISIBLE)
            (findViewById<RelativeLayout>(R.id.schedule_delete_tip_switch_all)).setVisibility(
                View.VISIBLE
            )
            submitButton?.isEnabled = false
        } else {
            val scheduleDeleteContent = findViewById<TextView>(R.id.schedule_delete_content)
            scheduleDeleteContent.visibility = View.GONE

            val scheduleDeleteTipSwitchAll =
                findViewById<RelativeLayout>(R.id.schedule_delete_tip_switch_all)
            scheduleDeleteTipSwitchAll.visibility = View.GONE

            submitButton?.run {
                isEnabled = true
            }
        }
        // This listener is attached in both branches. When showTip is false, the checkbox row is
        // hidden, so submit keeps the enabled state set above.
        agreeCheckBox?.setOnCheckedChangeListener { _, isChecked ->
            findViewById<TextView>(R.id.schedule_delete_submit).isEnabled = isChecked
        }
        val bannerContainer = findViewById<FrameLayout>(R.id.fl_container)
        AdBannerLoader.showBanner(activity, bannerContainer)
    }

    private inner class ButtonClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            when (v.id) {
                // If confirmListener is null, tapping submit neither calls anything nor dismisses,
                // so the dialog stays open. Both showTip branches behave the same way: confirm
                // first, then dismiss.
                R.id.schedule_delete_submit -> {
                    confirmListener?.run {
                        if (showTip) {
                            onConfirm()
                            this@ScheduleDeleteDialog.dismiss()
                        } else {
                            onConfirm()
                            this@ScheduleDeleteDialog.dismiss()
                        }
                    }
                }

                // Close and cancel share this branch and never notify the listener.
                R.id.schedule_delete_close, R.id.schedule_delete_cancel -> this@ScheduleDeleteDialog.dismiss()
            }
        }
    }

    /**
     * The caller implements this. onConfirm runs before the dialog is dismissed.
     */
    interface OnConfirmListener {
        fun onConfirm()
    }
}
