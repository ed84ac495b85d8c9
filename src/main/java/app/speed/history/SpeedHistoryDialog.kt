/*
 * Shows a centered, non-cancelable confirmation dialog with a banner ad, sized to 90% of the
 * screen width, whose clear button notifies an OnClearListener before dismissing. onCreate stores
 * the display metrics that onAttachedToWindow later reads, so creation must run before window
 * attachment, as Dialog.show does.
 */
package app.speed.history

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import com.jj.battery.oddspeed.R

import app.ad.banner.AdBannerLoader

// 2131821070: dialog style resource
class SpeedHistoryDialog(private val activity: Activity) : Dialog(activity, 2131821070),
    View.OnClickListener {
    private var dialogWidthRatio = 1.0f
    private var mDialogWidth = 0

    private var mDisplayMetrics: DisplayMetrics? = null


    /**
     * Set by the caller before the clear button is tapped.
     */
    var listener: OnClearListener? = null


    interface OnClearListener {
        fun onClearConfirmed()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val window = window
        dialogWidthRatio = 0.9f
        // With the ratio at 0.9, a 1080-pixel-wide screen gives a 972-pixel dialog; a ratio of 0
        // would fall back to WRAP_CONTENT.
        mDialogWidth = if (dialogWidthRatio == 0.0f) {
            ViewGroup.LayoutParams.WRAP_CONTENT
        } else {
            (mDisplayMetrics!!.widthPixels * dialogWidthRatio).toInt()
        }
        val lp = window!!.attributes
        lp.width = mDialogWidth
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window.attributes = lp
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 2131492960: layout resource of this dialog
        setContentView(2131492960)
        // Touches outside and the back key cannot close it, so the two buttons are the only way
        // out.
        setCanceledOnTouchOutside(false)
        setCancelable(false)

        val window = window
        window!!.attributes.gravity = Gravity.CENTER

        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        mDisplayMetrics = activity.resources.displayMetrics

        bindViews()
    }

    fun bindViews() {
        findViewById<View>(R.id.tv_cancel).setOnClickListener(this)
        findViewById<View>(R.id.tv_clear).setOnClickListener(this)

        val flAdsContainer = findViewById<FrameLayout>(R.id.fl_a_container)
        AdBannerLoader.loadBanner(activity, flAdsContainer, 1)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_cancel -> {
                dismiss()
            }
            R.id.tv_clear -> {
                // With no listener set, clear just dismisses like cancel.
                listener?.let {
                    it.onClearConfirmed()
                }
                dismiss()
            }
        }
    }
}
