/*
 * Fetches one text from the config service and shows it under a title. start() supplies the key
 * and title extras that initView reads. The request also names the app source and the channel from
 * the manifest.
 */
package appcore.web.agreement

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import appcore.api.client.ApiClient
import appcore.util.common.ChannelUtils
import com.app.ui.base.BaseActivity
import com.data.bean.ConfigRequest
import com.jj.battery.oddspeed.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** Shows the page whose text the config service holds under the key extra. */
class AgreementActivity : BaseActivity() {

    override fun getLayoutId() = R.layout.settings_activity_agreement

    override fun initView() {
        findViewById<TextView>(R.id.tv_title).text = intent.getStringExtra("title")
        val content = findViewById<TextView>(R.id.tv_content)
        val request = ConfigRequest()
        request.appSource = "qssd"
        request.channelName = ChannelUtils.getChannel(this)
        request.configKey = intent.getStringExtra("key")
        // The suspend call does not block the main thread, and the result is set on it.
        CoroutineScope(Dispatchers.Main).launch {
            content.text = try {
                // A null data or configValue shows empty text; any exception shows the failure
                // message instead.
                ApiClient(2).getService().getConfig(request).data?.configValue ?: ""
            } catch (e: Exception) {
                "加载失败，请稍后重试"
            }
        }
    }

    companion object {
        fun start(activity: Activity, key: String, title: String) {
            activity.startActivity(
                Intent(activity, AgreementActivity::class.java).putExtra("key", key).putExtra("title", title)
            )
        }
    }
}
