/*
 * Opens AgreementActivity on the page keyed sdk_list_agreement, titled as the third-party SDK
 * list.
 */
package com.rensavo.jjprbblyd.settings

import appcore.web.agreement.AgreementActivity

class SdkListAction(private val listener: SdkListListener) : () -> Unit {
    override fun invoke() {
        AgreementActivity.start(
            listener.activity,
            "sdk_list_agreement",
            "第三方SDK列表"
        )
    }
}
