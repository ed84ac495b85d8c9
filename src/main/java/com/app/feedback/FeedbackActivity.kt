/*
 * Sends trimmed feedback through the view model. When the view model posts an answer, the text is
 * shown as a toast and the screen closes.
 */
package com.app.feedback

import android.view.View
import android.widget.EditText
import appcore.util.common.ToastUtils
import com.app.api.FeedbackRequest
import com.app.ui.base.BaseActivity
import com.jj.battery.oddspeed.R
import org.koin.androidx.viewmodel.ext.android.viewModel

/** Sends the text and contact; an empty text is refused. The backend's answer is shown. */
class FeedbackActivity : BaseActivity() {

    private val viewModel: FeedbackViewModel by viewModel()

    override fun getLayoutId() = R.layout.settings_activity_feedback

    override fun initView() {
        val content = findViewById<EditText>(R.id.et_content)
        val contact = findViewById<EditText>(R.id.et_contact)
        findViewById<View>(R.id.btn_submit).setOnClickListener {
            val text = content.text.toString().trim()
            // Only the text must be non-blank; the contact may be empty.
            if (text.isEmpty()) {
                ToastUtils.showToast("请输入反馈内容")
            } else {
                viewModel.fetchFeedback(FeedbackRequest(text, contact.text.toString().trim()))
            }
        }
        // Registered in initView, which BaseActivity.onCreate runs, and bound to this activity's
        // lifecycle.
        viewModel.feedback.observe(this) {
            ToastUtils.showToast(it)
            finish()
        }
    }
}
