/*
 * Each listener carries out one action of the settings screen: sharing, opening agreement pages,
 * feedback, account removal, wiping local data, logging out, starting login or opening a web page.
 * Login state sits in LoginFlags and in the login_token and login_phone keys of Prefs. Logout
 * resets these and the data wipe clears Prefs; each then asks the activity to refresh its login
 * views.
 */
package com.rensavo.jjprbblyd.settings

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.view.View
import appcore.util.common.ToastUtils
import appcore.util.common.ViewClickHelper
import appcore.web.agreement.AgreementActivity
import appkit.login.core.LoginFlags
import appkit.login.core.LoginSession
import appkit.util.core.Prefs
import com.app.feedback.FeedbackActivity
import com.jj.battery.oddspeed.R
import com.rensavo.jjprbblyd.auth.LoginActivity

// The settings rows' click handlers that SettingsActivity binds.

class InviteListener(val activity: SettingsActivity) : ViewClickHelper.Listener {
    override fun onClick() {
        // A plain-text share through the system chooser, with the app's name taken from its string
        // resource.
        val share = Intent(Intent.ACTION_SEND).setType("text/plain")
            .putExtra(Intent.EXTRA_TEXT, "我在用「" + activity.getString(R.string.app_name) + "」，一起来试试吧！")
        activity.startActivity(Intent.createChooser(share, "邀请好友"))
    }
}

class AboutListener(val activity: SettingsActivity) : ViewClickHelper.Listener {
    override fun onClick() {
        AgreementActivity.start(activity, "about_us", "关于我们")
    }
}

class PrivacyListener(val activity: SettingsActivity) : ViewClickHelper.Listener {
    override fun onClick() {
        AgreementActivity.start(activity, "privacy_agreement", "隐私政策")
    }
}

class FeedbackListener(val activity: SettingsActivity) : ViewClickHelper.Listener {
    override fun onClick() {
        activity.startActivity(Intent(activity, FeedbackActivity::class.java))
    }
}

class UnregisterListener(val activity: SettingsActivity) : ViewClickHelper.Listener {
    override fun onClick() {
        activity.showUnregisterDialog()
    }
}

/** Asks, then clears every stored value but the backend address, and shows the cleared state. */
class DeleteUserListener(val activity: SettingsActivity) : ViewClickHelper.Listener {
    override fun onClick() {
        AlertDialog.Builder(activity)
            .setMessage("确定删除本机保存的全部数据吗？")
            .setPositiveButton("删除") { _, _ ->
                val url = Prefs.getString("api_base_url")
                // clear also removes the backend address, so the address is read first and written
                // back after.
                Prefs.clear()
                // The address is rewritten only when one was stored, so a missing address stays
                // missing.
                if (url != null) Prefs.put("api_base_url", url)
                activity.findViewById<View>(R.id.iv_check).isSelected = false
                activity.updateLoginViews()
                ToastUtils.showToast("数据已删除")
            }
            .setNegativeButton("取消", null)
            .show()
    }
}

class LogoutListener(val activity: SettingsActivity) : ViewClickHelper.Listener {
    override fun onClick() {
        LoginFlags.setFlag(false)
        // Empty strings, not removed keys, mark the logged-out state.
        Prefs.put("login_token", "")
        Prefs.put("login_phone", "")
        activity.updateLoginViews()
    }
}

class HeartListener(val activity: SettingsActivity) : ViewClickHelper.Listener {
    override fun onClick() {
        // Opens login for request code 100 only when signed out; a tap while signed in does
        // nothing.
        if (!LoginSession.getInstance().isLoggedIn()) {
            activity.startActivityForResult(Intent(activity, LoginActivity::class.java), 100)
        }
    }
}

class ProtectListener(val activity: SettingsActivity) : ViewClickHelper.Listener {
    override fun onClick() {
        // Hands the web address to any app that can view it.
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://beian.miit.gov.cn/")))
    }
}
