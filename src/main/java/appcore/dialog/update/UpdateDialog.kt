/*
 * Builds an alert dialog from the given texts and wires its update button by hand after showing
 * it.
 */
package appcore.dialog.update

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import appkit.account.core.TipHelper

/** Offers the new version; update opens downloadUrl. When mustUpdate there is no other way out. */
class UpdateDialog(
    private val activity: Activity,
    private val versionId: String,
    private val versionBody: String,
    private val downloadUrl: String,
    private val mustUpdate: Boolean
) : TipHelper {

    override fun show() {
        val builder = AlertDialog.Builder(activity)
            .setTitle("发现新版本 V$versionId")
            .setMessage(versionBody)
            .setCancelable(!mustUpdate)
            .setPositiveButton("立即更新", null)
        if (!mustUpdate) builder.setNegativeButton("以后再说", null)
        val dialog = builder.show()
        // getButton needs the shown dialog, so this must follow show().
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)))
            // When mustUpdate, the dialog stays open after the download page opens.
            if (!mustUpdate) dialog.dismiss()
        }
    }
}
