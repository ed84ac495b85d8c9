/*
 * Picks one of two result texts from the type extra and closes on the done button.
 */
package com.rensavo.jjprbblyd.cooling

import android.os.Bundle
import android.widget.TextView

import com.jj.battery.oddspeed.R
import com.app.ui.base.BaseActivity

/** The scan's result: type 0 when optimised within the last 15 minutes, 1 when just optimised. */
class ScanResultActivity : BaseActivity() {
    override fun getLayoutId() = R.layout.cooling_activity_scan_result

    override fun initView(savedInstanceState: Bundle?) {
        // A missing extra defaults to 1, so only an explicit 0 shows the recent text.
        val recent = intent.getIntExtra("type", 1) == 0
        findViewById<TextView>(R.id.cooling_tv_result).setText(
            if (recent) R.string.cooling_result_recent else R.string.cooling_result_done
        )
        findViewById<TextView>(R.id.cooling_tv_done).setOnClickListener { finish() }
    }
}
