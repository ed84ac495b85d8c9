/*
 * Lets the user edit a remarks string and returns it to the caller as an activity result. start()
 * stores the text in a companion field, then launches the screen for a result. initView fills the
 * edit box and a length counter from that field. The right-title click runs an ad step, then
 * returns the edited text under "remarkString".
 */
package com.rensavo.jjprbblyd.reminder

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView

import app.ad.banner.AdBannerLoader
import appcore.util.common.ViewClickHelper
import common.ui.helper.StatusBarHelper

import com.jj.battery.oddspeed.R
import com.app.ui.base.BaseActivity

class RemarksSettingActivity : BaseActivity() {
    /**
     * Leaving by back never calls setResult, so the caller gets the default canceled result.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_remarks_setting
    }

    @SuppressLint("SetTextI18n")
    override fun initView(savedInstanceState: Bundle?) {
        StatusBarHelper.applyTopPadding(this, findViewById(R.id.remarks_setting_rl_top))
        StatusBarHelper.setStatusBarMode(this, true)

        findViewById<EditText>(R.id.remarks_setting_edit_remarks).setText(remarks)
        // The counter shows the current length over 30; for example, a 12-character remark shows
        // "12/30".
        findViewById<TextView>(R.id.remarks_setting_remarks_quantity).setText("${remarks.length}/30")

        findViewById<TextView>(R.id.remarks_setting_back).setOnClickListener { finish() }
        ViewClickHelper.bind(findViewById(R.id.remarks_setting_right_title), object : ViewClickHelper.Listener {
            override fun onClick() {
                // The result is set and the screen finished only inside this callback, after the
                // ad step.
                AdBannerLoader.showAdThen(this@RemarksSettingActivity) {
                    val intent = Intent()
                    // Reads the edit box at click time, so typed changes are returned, not the
                    // stored field.
                    intent.putExtra("remarkString", findViewById<EditText>(R.id.remarks_setting_edit_remarks).text.toString())
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
            }
        })

        findViewById<EditText>(R.id.remarks_setting_edit_remarks).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Refreshes the counter after every edit.
                findViewById<TextView>(R.id.remarks_setting_remarks_quantity).setText("${s?.length}/30")
            }
        })
    }

    override fun loadAd() {
        AdBannerLoader.loadBanner(this, findViewById(R.id.remarks_setting_ad_frame))
    }

    companion object {
        // Remarks text shown when the screen opens; set by start() before launching.
        private var remarks = ""

        fun start(activity: Activity, requestCode: Int, remarks: String) {
            // The text travels through this static field, not the intent, so it must be set before
            // launching.
            this.remarks = remarks
            val intent = Intent(activity, RemarksSettingActivity::class.java)
            activity.startActivityForResult(intent, requestCode)
        }
    }
}
