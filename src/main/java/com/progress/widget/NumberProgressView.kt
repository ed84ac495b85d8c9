/*
 * Animates the shown number between two integers, with postfixString appended to it. value keeps
 * the last number shown, so changing the postfix redraws at once. setRange cancels any running
 * count before it starts a new one.
 */
package com.progress.widget

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

/** Shows a number followed by [postfixString], counting from one value to another. */
class NumberProgressView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : TextView(context, attrs) {

    private var durationMs = 1000L
    private var value = 0
    private var animator: ValueAnimator? = null

    var postfixString = ""
        /**
         * Rewrites the text with the new postfix at the last number shown.
         */
        @JvmName("updatePostfix") set(postfix) {
            field = postfix
            show(value)
        }

    fun setPostfixString(postfix: String) {
        postfixString = postfix
    }

    fun setDuration(ms: Long) {
        durationMs = ms
    }

    /** Counts the shown number from [from] to [to] over the duration. */
    fun setRange(from: String, to: String) {
        animator?.cancel()
        // from and to must be integer strings: "12%" or an empty string makes toInt throw.
        animator = ValueAnimator.ofInt(from.toInt(), to.toInt()).apply {
            duration = durationMs
            addUpdateListener { show(it.animatedValue as Int) }
            start()
        }
    }

    private fun show(number: Int) {
        value = number
        text = "$number$postfixString"
    }

    override fun onDetachedFromWindow() {
        animator?.cancel()
        super.onDetachedFromWindow()
    }
}
