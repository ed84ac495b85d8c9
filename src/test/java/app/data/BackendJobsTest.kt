/*
 * Runs the auth and feedback view models and the feedback repository against a local BackendServer
 * under Robolectric. Before each test the server's url goes into Prefs as api_base_url. tearDown
 * stops the server and Koin, so the App of the next test starts Koin afresh. finish pumps the main
 * looper until a job ends, so LiveData values can be checked after each call.
 */
package app.data

import android.os.Looper.getMainLooper
import app.data.remote.FeedbackRepository
import appkit.util.core.Prefs
import backend.BackendServer
import com.api.model.ApiResult
import com.app.api.FeedbackRequest
import com.app.feedback.FeedbackViewModel
import com.rensavo.jjprbblyd.auth.AuthViewModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BackendJobsTest {

    /**
     * A new server for each test, since JUnit builds one instance per test method.
     */
    private val server = BackendServer.start()
    private val phone = "13800138000"

    @Before
    fun setUp() = Prefs.put("api_base_url", server.url)

    @After
    fun tearDown() {
        server.stop()
        stopKoin()
    }

    private fun finish(job: Job) {
        // Gives each job up to five seconds; after that it returns anyway and the assertions see
        // whatever state was reached.
        val end = System.currentTimeMillis() + 5000
        while (!job.isCompleted && System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idle()
            Thread.sleep(10)
        }
        // One last idle delivers anything the job posted as it completed.
        shadowOf(getMainLooper()).idle()
    }

    private fun auth() = GlobalContext.get().get<AuthViewModel>()

    @Test
    fun logsInWithTheSentCode() {
        val vm = auth()
        finish(vm.getSMS(mapOf("channel" to 1), phone, "login"))
        assertNotNull(vm.smsResult.value)
        // Logs in with the code the server recorded as sent, so no real SMS is needed.
        finish(vm.login(emptyMap(), phone, server.sentCode(phone)!!))
        assertEquals(phone, vm.user.value!!.phone)
        assertNotNull(vm.user.value!!.token)
    }

    @Test
    fun sendsFeedback() {
        val vm = GlobalContext.get().get<FeedbackViewModel>()
        finish(vm.fetchFeedback(FeedbackRequest("卡顿", "qq")))
        assertNotNull(vm.feedback.value)
        assertEquals("卡顿", server.feedbacks.single().content)
    }

    @Test
    fun refusedLoginAndServerErrorsReachErrorMessage() {
        val vm = auth()
        finish(vm.getSMS(emptyMap(), phone, "login"))
        // Appending a digit makes the code wrong.
        finish(vm.login(emptyMap(), phone, server.sentCode(phone) + "9"))
        assertNull(vm.user.value)
        assertEquals("验证码错误", vm.errorMessage.value)
        finish(vm.getSMS(emptyMap(), "123", "login"))
        assertEquals("手机号格式错误", vm.errorMessage.value)
        // With the server down, login must still end in an error message. Clearing the message
        // first shows that the error check below sees a new message.
        server.stop()
        vm.errorMessage.value = null
        finish(vm.login(emptyMap(), phone, "123456"))
        assertNotNull(vm.errorMessage.value)
    }

    @Test
    fun failedFeedbackPassesThroughAndLeavesLiveDataUnchanged() {
        val result = runBlocking { GlobalContext.get().get<FeedbackRepository>().feedback(FeedbackRequest("")) }
        assertEquals("反馈内容不能为空", (result as ApiResult.Error).exception.message)
        val vm = GlobalContext.get().get<FeedbackViewModel>()
        finish(vm.fetchFeedback(FeedbackRequest("好用")))
        val before = vm.feedback.value
        // An empty feedback fails, leaving the feedback LiveData unchanged and the server holding
        // only the earlier entry.
        finish(vm.fetchFeedback(FeedbackRequest("")))
        assertEquals(before, vm.feedback.value)
        assertEquals(1, server.feedbacks.size)
    }
}
