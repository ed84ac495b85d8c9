/*
 * Sends the typed phone to the view model for an SMS code, then signs in with the phone and code.
 * The screen reacts to the view model's LiveData: a sent code or an error shows a toast, and a
 * non-null user is saved to Prefs before the screen closes with result 200.
 */
package com.rensavo.jjprbblyd.auth

import android.view.View
import android.widget.EditText
import appcore.util.common.ToastUtils
import appkit.login.core.LoginFlags
import appkit.util.core.Prefs
import com.app.ui.base.BaseActivity
import com.jj.battery.oddspeed.R
import org.koin.androidx.viewmodel.ext.android.viewModel

/** Phone and SMS code sign-in; on success stores the login and answers 200. */
class LoginActivity : BaseActivity() {

    private val viewModel: AuthViewModel by viewModel()

    override fun getLayoutId() = R.layout.settings_activity_login

    override fun initView() {
        val phone = findViewById<EditText>(R.id.et_phone)
        val code = findViewById<EditText>(R.id.et_code)
        findViewById<View>(R.id.tv_get_code).setOnClickListener {
            viewModel.getSMS(mapOf(), phone.text.toString().trim(), "login")
        }
        findViewById<View>(R.id.btn_login).setOnClickListener {
            viewModel.login(mapOf(), phone.text.toString().trim(), code.text.toString().trim())
        }
        viewModel.smsResult.observe(this) { ToastUtils.showToast("验证码已发送") }
        // A null message falls back to the generic retry text.
        viewModel.errorMessage.observe(this) { ToastUtils.showToast(it ?: "请求失败，请稍后重试") }
        viewModel.user.observe(this) { user ->
            if (user != null) {
                Prefs.put("login_token", user.token)
                // Falls back to the typed phone when the answer carries none.
                Prefs.put("login_phone", user.phone ?: phone.text.toString().trim())
                LoginFlags.setFlag(true)
                setResult(200)
                finish()
            }
        }
    }
}
