/*
 * Draws a ring and a round-capped arc over it. progress holds the target and shown holds what is
 * drawn. setProgress either sets shown at once or animates it over one second. Each colour setter
 * redraws.
 */
package com.rensavo.jjprbblyd.cooling

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/** A track circle with a progress arc of progress/100 of it, starting at the top. */
class CircleProgressView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    /**
     * The 12dp stroke in pixels, shared by both paints.
     */
    private val stroke = 12 * resources.displayMetrics.density
    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = stroke
        color = Color.LTGRAY
    }
    private val progressPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = stroke
        strokeCap = Paint.Cap.ROUND
        color = Color.BLUE
    }
    private val oval = RectF()
    private var shown = 0f
    private var animator: ValueAnimator? = null

    var progress = 0f
        private set

    fun setProgress(value: Float, animate: Boolean) {
        progress = value
        animator?.cancel()
        if (!animate) {
            shown = value
            invalidate()
            return
        }
        // Starts from where the arc is now, so a call made mid-animation carries on from the drawn
        // value.
        animator = ValueAnimator.ofFloat(shown, value).apply {
            duration = 1000
            addUpdateListener {
                shown = it.animatedValue as Float
                invalidate()
            }
            start()
        }
    }

    fun setBackgroundCircleColor(color: Int) {
        trackPaint.color = color
        invalidate()
    }

    fun setProgressColor(color: Int) {
        progressPaint.color = color
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        // Insets the oval by half the stroke so the thick line stays inside the view's bounds.
        val half = stroke / 2
        oval.set(half, half, width - half, height - half)
        canvas.drawOval(oval, trackPaint)
        // Each unit is 3.6 degrees: shown 25 sweeps 90 degrees clockwise from -90, the top. Values
        // outside 0..100 are clamped first.
        canvas.drawArc(oval, -90f, 3.6f * shown.coerceIn(0f, 100f), false, progressPaint)
    }

    override fun onDetachedFromWindow() {
        animator?.cancel()
        super.onDetachedFromWindow()
    }
}
