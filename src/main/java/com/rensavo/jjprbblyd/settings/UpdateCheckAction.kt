/*
 * Runs a manual update check from the settings screen. It logs an analytics event, requests the
 * version_message_info config for this app source and channel, and decodes the returned JSON value
 * into a VersionInfo. The request runs in a coroutine on the main dispatcher, and its job is
 * handed to SettingsActivity. A version newer than the installed one becomes an UpdateDialog,
 * which is stored on the activity through setTipHelper and then shown; most other outcomes end in
 * a toast.
 */
package com.rensavo.jjprbblyd.settings

import com.data.bean.ConfigRequest
import com.data.bean.VersionInfo
import com.google.gson.Gson
import com.umeng.analytics.MobclickAgent
import appcore.api.client.ApiClient
import appcore.dialog.update.UpdateDialog
import appcore.util.common.AppUtils
import appcore.util.common.ChannelUtils
import appcore.util.common.ToastUtils
import appcore.util.common.VersionUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Every outcome except a shown dialog, a failed request or a null versionInfo or versionId ends in
 * the up-to-date toast.
 */
class UpdateCheckAction(private val listener: UpdateCheckListener) : () -> Unit {
    override fun invoke() {
        MobclickAgent.onEvent(listener.activity, "jcgx")
        // The request carries the app source, the channel read from the activity, and the config
        // key naming the version record.
        val configRequest = ConfigRequest()
        configRequest.appSource = "qssd"
        configRequest.channelName = ChannelUtils.getChannel(listener.activity)
        configRequest.configKey = "version_message_info"
        // The launched job is kept on the activity
        SettingsActivity.setUpdateJob(listener.activity, CoroutineScope(Dispatchers.Main).launch {
            // No connection, an HTTP error, malformed JSON or a null versionBody, downloadUrl or
            // mustUpdate throws here and falls to the catch's failure toast.
            try {
                val apiResponse = ApiClient(2).getService()
                    .getConfig(configRequest)

                val versionMessageInfo = apiResponse.data
                // Needs code 200, a data body and a non-empty configValue; anything else gives the
                // up-to-date toast.
                if (apiResponse.code == 200 && versionMessageInfo != null && !versionMessageInfo.configValue.isNullOrEmpty()) {
                    val versionInfo: VersionInfo? = Gson().fromJson(versionMessageInfo.configValue, VersionInfo::class.java)
                    // Any status other than 1 gives the up-to-date toast without looking at the
                    // parsed version.
                    if (versionMessageInfo.status == 1) {
                        // A missing version description shows nothing
                        if (versionInfo != null && versionInfo.versionId != null) {
                            // Compares the installed version name against versionId; when
                            // versionId is not newer, the up-to-date toast follows.
                            if (VersionUtils.isNewVersion(AppUtils.getVersionName(), versionInfo.versionId!!)) {
                                val updateDialog = UpdateDialog(
                                    listener.activity,
                                    versionInfo.versionId!!,
                                    versionInfo.versionBody!!,
                                    versionInfo.downloadUrl!!,
                                    versionInfo.mustUpdate!!
                                )
                                SettingsActivity.setTipHelper(listener.activity, updateDialog)

                                // Shows the dialog read back from the activity, which is the one
                                // just stored.
                                SettingsActivity.getTipHelper(listener.activity)!!.show()
                            } else {
                                ToastUtils.showToast("您已是最新版本")
                            }
                        }
                    } else {
                        ToastUtils.showToast("您已是最新版本")
                    }
                } else {
                    ToastUtils.showToast("您已是最新版本")
                }
            } catch (e: Exception) {
                // The toast reads: request failed, please try again later.
                ToastUtils.showToast("请求失败，请稍后重试")
            }
        })
    }

}
