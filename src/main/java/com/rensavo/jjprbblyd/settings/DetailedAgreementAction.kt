/*
 * Opens AgreementActivity on the page keyed detailed_list_agreement, titled as the explicit list
 * of collected personal information.
 */
package com.rensavo.jjprbblyd.settings

import appcore.web.agreement.AgreementActivity

class DetailedAgreementAction(private val listener: DetailedAgreementListener) : () -> Unit {
    override fun invoke() {
        AgreementActivity.start(
            listener.activity,
            "detailed_list_agreement",
            "收集个人信息明示清单"
        )
    }
}
