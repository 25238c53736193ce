/*
 * Draws a horizontal rule under each text row of the edit field, including the empty rows that
 * fill its height, using a transparent stroke paint.
 */
package br.com.bratevan.xxcabas.model

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.widget.EditText

class LineEditText(context: Context, attrs: AttributeSet) : EditText(context, attrs) {
    private val mRect: Rect
    private val mPaint: Paint

    init {
        mRect = Rect()
        mPaint = Paint()
        mPaint.style = Paint.Style.STROKE
        mPaint.color = Color.TRANSPARENT
    }

    override fun onDraw(canvas: Canvas) {
        val count: Int
        val height = height
        val line_height = lineHeight

        // Draws at least enough rows to fill the view. For example, a height of 300 with a line
        // height of 50 gives 6, unless the text already has more lines.
        count = if (lineCount > height / line_height)
            lineCount
        else
            height / line_height

        // Starts from the baseline of the first line. Each rule is drawn one pixel below a
        // baseline, and each step moves down by one line height.
        var baseline = getLineBounds(0, mRect)

        for (i in 0 until count) {
            val ascent = baseline + 1

            canvas.drawLine(mRect.left.toFloat(), ascent.toFloat(), mRect.right.toFloat(), ascent.toFloat(), mPaint)
            baseline += line_height

            super.onDraw(canvas)
        }
    }
}
