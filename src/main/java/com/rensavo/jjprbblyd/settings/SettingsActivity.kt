/*
 * Builds the settings screen and keeps its login rows in step with the stored session. initView
 * sets preference flags, fills static views and wires each row to its own listener class through
 * ViewClickHelper, passing this activity. updateLoginViews reads LoginSession and Prefs to set the
 * phone text and the logout entry; it runs at setup and again when request 100 returns result 200.
 * Unregistering goes through a reused dialog whose callback posts logoutTask on delayHandler,
 * which clears the stored login data and ends the session. The companion lets outside code set
 * updateJob and tipHelper, and read tipHelper.
 */
package com.rensavo.jjprbblyd.settings

import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.RequiresApi

import app.ad.banner.AdBannerLoader
import appkit.login.core.LoginFlags
import appkit.login.core.LoginSession
import appcore.util.common.AppUtils
import appcore.util.common.ChannelUtils
import appkit.util.core.MineTopHelper
import appkit.util.core.Prefs
import appkit.util.core.SessionManager
import appcore.util.common.ViewClickHelper
import appkit.account.core.TipHelper
import appkit.account.core.UnregisterDialog
import appkit.account.core.UserHelper
import kotlinx.coroutines.Job

import com.jj.battery.oddspeed.R
import com.app.ui.base.BaseActivity

class SettingsActivity : BaseActivity() {

    public override fun getLayoutId(): Int {
        return 2131493062
    }

    /**
     * Only request 100 with result 200 refreshes the login rows; any other pair gets just the
     * superclass handling.
     */
    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 100 && resultCode == 200) {
            updateLoginViews()
        }
    }

    public override fun onDestroy() {
        super.onDestroy()
        // Drops anything still queued on mainHandler so it cannot run after the activity is gone.
        mainHandler.removeCallbacksAndMessages(null)
    }

    public override fun onResume() {
        super.onResume()
        // Reading the flag and setting it back to false means the banner loads into fy_mine once
        // per true value, not on every resume.
        if (Prefs.getBoolean("isMineNative")) {
            Prefs.put("isMineNative", false)
            val mineFrame = findViewById<FrameLayout>(R.id.fy_mine)
            AdBannerLoader.show(this, mineFrame)
        }
    }

    /**
     * Logged in, the logout entry shows, and tv_phone gets the masked phone only when a non-empty
     * one is stored; otherwise its text is left as it was. Logged out, tv_phone asks the user to
     * tap the avatar to log in, and the logout entry is hidden.
     */
    fun updateLoginViews() {
        if (LoginSession.getInstance().isLoggedIn()) {
            val tvLogout = findViewById<TextView>(R.id.tv_logout)
            tvLogout.visibility = View.VISIBLE

            if (!Prefs.getString("login_phone").isNullOrEmpty()) {
                val tvPhone = findViewById<TextView>(R.id.tv_phone)
                tvPhone.setText(UserHelper.maskPhone(Prefs.getString("login_phone")))
            }
        } else {
            val tvPhone = findViewById<TextView>(R.id.tv_phone)
            tvPhone.setText("点击头像登录")

            val tvLogout = findViewById<TextView>(R.id.tv_logout)
            tvLogout.visibility = View.GONE
        }
    }

    @RequiresApi(api = 23)
    public override fun onPrepare() {
    }

    public override fun initView(savedInstanceState: Bundle?) {
        Prefs.put("isFirst1", true)
        Prefs.put("isFirst", true)
        // Set true here so that the onResume that follows setup shows the banner.
        Prefs.put("isMineNative", true)
        MineTopHelper.bind(this, findViewById<LinearLayout>(R.id.rl_mine_top))
        MineTopHelper.refresh(this, false)
        findViewById<RelativeLayout>(R.id.rl_pro).setVisibility(View.GONE)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })

        findViewById<TextView>(R.id.tv_version).setText("V " + AppUtils.getVersionName())
        val ivCheck = findViewById<ImageButton>(R.id.iv_check)
        // The check button starts from the stored agreement state; later clicks go to
        // CheckToggleHandler through bindCheck.
        ivCheck.setSelected(LoginSession.getInstance().isAgreed())
        ViewClickHelper.bindCheck(findViewById<ImageButton>(R.id.iv_check),
            CheckToggleHandler(this))



        // 检查更新
        ViewClickHelper.bind(findViewById<RelativeLayout>(R.id.rl_update1),
            UpdateCheckListener(this))
        // 邀请好友
        ViewClickHelper.bind(findViewById<RelativeLayout>(R.id.rl_invite1),
            InviteListener(this))
        // 关于我们
        ViewClickHelper.bind(findViewById<RelativeLayout>(R.id.rl_gywm),
            AboutListener(this))
        // 意见反馈
        ViewClickHelper.bind(findViewById<RelativeLayout>(R.id.rl_yjfk),
            FeedbackListener(this))

        // 隐私政策
        ViewClickHelper.bind(findViewById<RelativeLayout>(R.id.rl_ys),
            PrivacyListener(this))

        // vivo 渠道不显示注销入口
        val channel = ChannelUtils.getChannel(this)
        // The ignoreCase argument is false, so the match is case-sensitive: a channel of "vivo-x"
        // hides the row, while "VIVO" keeps it visible.
        if (channel.contains("vivo", false)) {
            findViewById<RelativeLayout>(R.id.rl_account_unregist)
                .setVisibility(View.GONE)
        } else {
            findViewById<RelativeLayout>(R.id.rl_account_unregist)
                .setVisibility(View.VISIBLE)
        }
        // 注销
        ViewClickHelper.bind(findViewById<RelativeLayout>(R.id.rl_account_unregist),
            UnregisterListener(this))

        //SDK列表
        ViewClickHelper.bind(findViewById<RelativeLayout>(R.id.rl_sdk),
            SdkListListener(this))

        // 详细协议
        ViewClickHelper.bind(findViewById<RelativeLayout>(R.id.rl_detailed),
            DetailedAgreementListener(this))

        // 删除数据
        ViewClickHelper.bind(findViewById<RelativeLayout>(R.id.rl_delete_user),
            DeleteUserListener(this))

        // Runs before the logout click is bound so tv_logout's visibility already matches the
        // current session.
        updateLoginViews()
        // 退出登录
        ViewClickHelper.bind(findViewById<TextView>(R.id.tv_logout), LogoutListener(this))

        ViewClickHelper.bind(findViewById<ImageView>(R.id.iv_user_heart),
            HeartListener(this))

        // 加下划线
        val tvProtect = findViewById<TextView>(R.id.tv_protect_bah)
        // setFlags replaces the paint's whole flag set with the underline flag alone rather than
        // adding underline to the flags already there.
        tvProtect.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG)
        ViewClickHelper.bind(findViewById<TextView>(R.id.tv_protect_bah),
            ProtectListener(this))

    }

    private var updateJob: Job? = null
    private var helper: UserHelper? = null
    private var progressDialog: UnregisterDialog? = null
    private var unregisterDialog: UnregisterDialog? = null
    private var tipHelper: TipHelper? = null
    /**
     * Bound to the main looper, so posted work runs on the UI thread.
     */
    private val mainHandler: Handler = Handler(Looper.getMainLooper())
    /**
     * The dialog is built once with argument 1 and then reused; each call installs a new callback,
     * replacing the previous one.
     */
    fun showUnregisterDialog() {
        if (unregisterDialog == null) {
            unregisterDialog = UnregisterDialog(this, 1)
        }
        unregisterDialog!!.setCallback(object : UnregisterDialog.UnregisterCallback {
            override fun onUnregistered() {
                Toast.makeText(this@SettingsActivity,
                    "已注销，3s后将自动退出应用",
                    Toast.LENGTH_SHORT)
                    .show()
                // The stored session is cleared 3000 ms after the toast, through logoutTask on
                // delayHandler.
                delayHandler.postDelayed(logoutTask, 3000)
            }
        })
        unregisterDialog!!.show()
    }

    /**
     * Handler() with no looper binds to the looper of the thread that builds the activity.
     */
    private var delayHandler: Handler = Handler()
    private val logoutTask: Runnable = object : Runnable {
        public override fun run() {
            // Clears any other pending posts, such as a second logoutTask queued by a repeated
            // unregister.
            delayHandler.removeCallbacksAndMessages(null)
            LoginSession.getInstance().setAgreed(false)
            LoginFlags.setFlag(false)

            // Emptying the token and phone and clearing is_login leaves updateLoginViews with no
            // stored phone to show.
            Prefs.put("login_token", "")
            Prefs.put("is_login", false)
            Prefs.put("login_phone", "")

            SessionManager.getInstance().logout()
        }
    }

    /**
     * These functions give code that holds the activity access to the private updateJob and
     * tipHelper fields.
     */
    companion object {
        fun setUpdateJob(activity: SettingsActivity, job: Job) {
            activity.updateJob = job
        }

        fun setTipHelper(activity: SettingsActivity, dialog: TipHelper) {
            activity.tipHelper = dialog
        }

        fun getTipHelper(activity: SettingsActivity): TipHelper? = activity.tipHelper
    }
}
