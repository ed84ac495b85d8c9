/*
 * Drives SettingsActivity and the login, feedback and agreement screens it opens under
 * Robolectric, against a BackendServer started fresh for each test. Work that the app posts back
 * to the main thread only runs when the paused main looper is idled. So click idles once, and
 * until keeps idling while it polls for results that come from background threads. Login,
 * agreement and channel state are set through Prefs, LoginSession or the package metadata before
 * an activity is opened, because the activity reads that state when it is created.
 */
package com.rensavo.jjprbblyd.settings

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import appcore.web.agreement.AgreementActivity
import appkit.account.core.UserHelper
import appkit.login.core.LoginSession
import appkit.util.core.Prefs
import backend.BackendServer
import com.app.feedback.FeedbackActivity
import com.jj.battery.oddspeed.R
import com.rensavo.jjprbblyd.App
import com.rensavo.jjprbblyd.auth.LoginActivity
import kotlinx.coroutines.Job
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {

    private lateinit var server: BackendServer
    private val looper get() = shadowOf(Looper.getMainLooper())
    private val upToDate = "您已是最新版本"

    @Before
    fun setUp() {
        // The server binds a free port, so its url is only known after start. Writing it to this
        // pref sends the app's requests there, as updateCheckBranches shows by pointing the pref
        // at a dead port and getting the failure toast.
        server = BackendServer.start()
        Prefs.put("api_base_url", server.url)
    }

    @After
    fun tearDown() {
        server.stop()
        // Clears the global Koin context so the next test does not inherit one.
        stopKoin()
    }

    /**
     * setup() takes the activity through create, start and resume and makes it visible, so its
     * views are filled when this returns.
     */
    private fun <T : Activity> open(c: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(c, intent).setup().get()

    private fun open() = open(SettingsActivity::class.java)

    /**
     * Polls for up to 500 rounds with a 20 ms sleep each, about 10 s of waiting, then fails the
     * test. The looper is idled before each check so that callbacks posted from network threads
     * get to run.
     */
    private fun until(done: () -> Boolean) {
        repeat(500) {
            looper.idle()
            if (done()) return
            Thread.sleep(20)
        }
        fail("timed out")
    }

    /**
     * Idling after the click runs whatever the click posted, so the caller can assert on its
     * effects at once.
     */
    private fun Activity.click(id: Int) {
        findViewById<View>(id).performClick()
        looper.idle()
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    /**
     * Needs a dialog to have been shown; with none, the call on the null latest dialog throws.
     */
    private fun confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        looper.idle()
    }

    private fun logIn() {
        Prefs.put("is_login", true)
        Prefs.put("login_phone", "13812345678")
    }

    /**
     * Puts UMENG_CHANNEL into the app's meta-data as Robolectric's package manager reports it.
     * With "vivo" plus a login, the unregister row is hidden.
     */
    private fun setChannel(channel: String) = shadowOf(App.instance.packageManager)
        .getInternalMutablePackageInfo(App.instance.packageName).applicationInfo!!.metaData.putString("UMENG_CHANNEL", channel)

    /** Checks for an update and waits for the check to end; answers the number of toasts shown. */
    private fun checkUpdate(a: SettingsActivity): Int {
        val toasts = ShadowToast.shownToastCount()
        a.click(R.id.rl_update1)
        // updateJob is private, so it is read by reflection, and the click must have set it to a
        // Job or the cast fails. Waiting for the job rather than for a toast also covers outcomes
        // that show none.
        val job = SettingsActivity::class.java.getDeclaredField("updateJob").apply { isAccessible = true }
        until { (job.get(a) as Job).isCompleted }
        return ShadowToast.shownToastCount() - toasts
    }

    /**
     * Builds the configValue that the update check parses. An id of 9.0.0 is newer than the
     * installed 1.0.0, and must sets mustUpdate.
     */
    private fun version(id: String, must: Boolean = false) =
        """{"versionId":"$id","versionBody":"新功能","downloadUrl":"http://localhost/app.apk","mustUpdate":$must}"""

    @Test
    fun showsVersionLoginStateAndChannelRule() {
        var a = open()
        assertEquals("V 1.0.0", a.text(R.id.tv_version))
        assertEquals("点击头像登录", a.text(R.id.tv_phone))
        assertEquals(View.GONE, a.findViewById<View>(R.id.tv_logout).visibility)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.rl_account_unregist).visibility)
        logIn()
        setChannel("vivo")
        // A new activity is needed because the first one read the logged-out state when it was
        // created.
        a = open()
        assertEquals("138****5678", a.text(R.id.tv_phone))
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.tv_logout).visibility)
        assertEquals(View.GONE, a.findViewById<View>(R.id.rl_account_unregist).visibility)
    }

    @Test
    fun agreementBoxFlipsAndIsKept() {
        val a = open()
        assertFalse(a.findViewById<View>(R.id.iv_check).isSelected)
        a.click(R.id.iv_check)
        assertTrue(LoginSession.getInstance().isAgreed())
        // The choice outlives the activity: a new one reads it back from LoginSession as selected.
        assertTrue(open().findViewById<View>(R.id.iv_check).isSelected)
    }

    @Test
    fun newerVersionOpensMandatoryUpdateDialog() {
        server.setConfig("version_message_info", version("9.0.0", true))
        val a = open()
        assertEquals(0, checkUpdate(a))
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertFalse(shadowOf(dialog).isCancelable)
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).visibility)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The positive button hands the download url to a view intent but leaves the dialog
        // showing, and with no cancel or negative button there is nothing else shown to close it.
        assertEquals("http://localhost/app.apk", shadowOf(a).nextStartedActivity.dataString)
        assertTrue(dialog.isShowing)
    }

    @Test
    fun updateCheckBranches() {
        val a = open()
        // same, older, not in force, malformed, empty; then no versionId (no answer) and no server
        val answers = listOf(version("1.0.0") to 1, version("0.9") to 1, version("2.0") to 0, "{bad" to 1, "" to 1)
        // Status 0 makes even the newer 2.0 count as not in force. Like the other four answers, it
        // yields one toast and, as the last assert shows, no dialog.
        for ((value, status) in answers) {
            server.setConfig("version_message_info", value, status)
            assertEquals(1, checkUpdate(a))
        }
        server.setConfig("version_message_info", "{}")
        // A value with no versionId ends the check silently, with no toast.
        assertEquals(0, checkUpdate(a))
        // The activity was already open when this changed, yet the next request goes to port 1 and
        // is refused.
        Prefs.put("api_base_url", "http://localhost:1/")
        assertEquals(1, checkUpdate(a))
        assertEquals("请求失败，请稍后重试", ShadowToast.getTextOfLatestToast())
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog())
    }

    @Test
    fun agreementRowsShowTheirPages() {
        val a = open()
        val rows = mapOf(R.id.rl_sdk to "sdk_list_agreement", R.id.rl_detailed to "detailed_list_agreement",
            R.id.rl_ys to "privacy_agreement", R.id.rl_gywm to "about_us")
        for ((row, key) in rows) {
            // The value is set before the click. until then waits for the page to fetch and show
            // it.
            server.setConfig(key, "page $key")
            a.click(row)
            val page = open(AgreementActivity::class.java, shadowOf(a).nextStartedActivity)
            until { page.text(R.id.tv_content) == "page $key" }
        }
    }

    @Test
    fun inviteFeedbackLoginAndLogout() {
        val a = open()
        a.click(R.id.rl_invite1)
        // The invite row starts a chooser that wraps the share intent in EXTRA_INTENT.
        val share = shadowOf(a).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.contains(a.getString(R.string.app_name)))
        a.click(R.id.rl_yjfk)
        assertEquals(FeedbackActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)

        a.click(R.id.iv_user_heart)
        val request = shadowOf(a).nextStartedActivityForResult
        assertEquals(100, request.requestCode)
        val login = open(LoginActivity::class.java, request.intent)
        login.type(R.id.et_phone, "13812345678")
        login.click(R.id.tv_get_code)
        // The server keeps the last code per phone, so this waits until the get-code request has
        // stored one.
        until { server.sentCode("13812345678") != null }
        // Server codes are six digits, so "x" never matches and the server's 401 message comes
        // back as the toast.
        login.type(R.id.et_code, "x")
        login.click(R.id.btn_login)
        until { ShadowToast.getTextOfLatestToast() == "验证码错误" }
        login.type(R.id.et_code, server.sentCode("13812345678")!!)
        login.click(R.id.btn_login)
        until { login.isFinishing }
        assertEquals(200, shadowOf(login).resultCode)
        // The login's result is handed back to the settings screen under request code 100, and the
        // screen then shows the masked phone.
        shadowOf(a).receiveResult(request.intent, 200, null)
        assertEquals("138****5678", a.text(R.id.tv_phone))

        a.click(R.id.tv_logout)
        assertEquals("点击头像登录", a.text(R.id.tv_phone))
        assertEquals(View.GONE, a.findViewById<View>(R.id.tv_logout).visibility)
        assertFalse(LoginSession.getInstance().isLoggedIn())
    }

    @Test
    fun feedbackIsSent() {
        val f = open(FeedbackActivity::class.java)
        // An empty submit only gets the prompt toast. single() later requires that exactly one
        // feedback was stored.
        f.click(R.id.btn_submit)
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast())
        f.type(R.id.et_content, "很好用")
        f.click(R.id.btn_submit)
        until { f.isFinishing }
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast())
        assertEquals("很好用", server.feedbacks.single().content)
    }

    @Test
    fun unregisterClearsLoginAndClosesTheApp() {
        logIn()
        Prefs.put("login_token", "t")
        LoginSession.getInstance().setAgreed(true)
        val other = open()
        val a = open()
        a.click(R.id.rl_account_unregist)
        confirm()
        assertEquals("已注销，3s后将自动退出应用", ShadowToast.getTextOfLatestToast())
        // Unregister waits 3 s before clearing. At 2900 ms the session is still logged in, and the
        // next 100 ms passes the deadline.
        looper.idleFor(Duration.ofMillis(2900))
        assertTrue(LoginSession.getInstance().isLoggedIn())
        looper.idleFor(Duration.ofMillis(100))
        assertFalse(LoginSession.getInstance().isLoggedIn() || LoginSession.getInstance().isAgreed())
        // The concatenation is empty only when both prefs read as empty strings.
        assertEquals("", Prefs.getString("login_token") + Prefs.getString("login_phone"))
        // Both open settings screens finish, not only the one that was clicked.
        assertTrue(a.isFinishing && other.isFinishing)
    }

    @Test
    fun deleteDataAndFilingSite() {
        logIn()
        val a = open()
        a.click(R.id.rl_delete_user)
        confirm()
        // Deleting data removes the login and first-run prefs but keeps the server url.
        assertFalse(Prefs.contains("login_phone") || Prefs.contains("isFirst"))
        assertEquals(server.url, Prefs.getString("api_base_url"))
        assertEquals("点击头像登录", a.text(R.id.tv_phone))
        a.click(R.id.tv_protect_bah)
        assertEquals("https://beian.miit.gov.cn/", shadowOf(a).nextStartedActivity.dataString)
    }

    @Test
    fun phoneMask() {
        assertEquals("138****5678", UserHelper.maskPhone("13812345678"))
        // Input shorter than 11 digits is returned unchanged, and null gives an empty string.
        assertEquals("12345", UserHelper.maskPhone("12345"))
        assertEquals("", UserHelper.maskPhone(null))
    }
}
