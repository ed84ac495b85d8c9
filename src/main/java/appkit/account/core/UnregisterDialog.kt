/*
 * Shows a confirm dialog whose confirm button calls the callback given through setCallback, if
 * any.
 */
package appkit.account.core

import android.app.Activity
import android.app.AlertDialog

/** Asks to confirm unregistering the account; the callback runs on confirm. */
class UnregisterDialog(private val activity: Activity, type: Int) {

    interface UnregisterCallback {
        fun onUnregistered()
    }

    /**
     * Null until setCallback is called, in which case confirming only closes the dialog.
     */
    private var callback: UnregisterCallback? = null

    fun setCallback(callback: UnregisterCallback) {
        this.callback = callback
    }

    /**
     * Cancelling just closes the dialog; set the callback before showing.
     */
    fun show() {
        AlertDialog.Builder(activity)
            .setTitle("注销账号")
            .setMessage("注销后账号信息将被清除，且无法恢复，确定注销吗？")
            .setPositiveButton("确定注销") { _, _ -> callback?.onUnregistered() }
            .setNegativeButton("取消", null)
            .show()
    }
}
