/*
 * Draws the number labels of a bar chart's Y axis, right-aligned in a column as wide as the widest
 * label. setYTitleValues stores the labels and asks for a new measure and draw; onDraw spaces them
 * evenly from the bar area's top to its bottom line.
 */
package com.altenor.stepcount.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.TypedValue
import android.view.View
import com.altenor.stepcount.utils.Utils

/**
 * 图表的 Y 轴刻度：第一个值在柱区顶部，最后一个在底线，其余等分。
 * Uses the same top and bottom space as VerticalColumnarGraphView.
 */
class ChartTitleView(context: Context) : View(context) {

    private var mValues = IntArray(0)

    private val mPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#808080")
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11f, resources.displayMetrics)
        textAlign = Paint.Align.RIGHT
    }

    fun setYTitleValues(values: IntArray) {
        mValues = values
        // 刻度变宽时重新测量
        requestLayout()
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The "0,000" width is a floor, so short labels still leave room for four digits; of the
        // 12dp added, 6dp is the right margin onDraw keeps.
        var widest = mPaint.measureText("0,000")
        for (value in mValues) widest = maxOf(widest, mPaint.measureText(Utils.parseNumber(value)))
        val width = resolveSize((widest + dp(12f)).toInt(), widthMeasureSpec)
        // With no height from the parent, the view takes the graph's default height.
        val height = if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED)
            dp(VerticalColumnarGraphView.DEFAULT_DP).toInt()
        else MeasureSpec.getSize(heightMeasureSpec)
        setMeasuredDimension(width, height)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (mValues.isEmpty()) return
        val top = dp(VerticalColumnarGraphView.TOP_DP)
        val bottom = height - dp(VerticalColumnarGraphView.BOTTOM_DP)
        val x = width - dp(6f)
        // 文字竖直居中于刻度位置
        val offset = -(mPaint.ascent() + mPaint.descent()) / 2
        for (i in mValues.indices) {
            // Float spacing: e.g. three values with top 20px and bottom 220px land at 20, 120 and
            // 220. A single value sits on the bottom line.
            val y = if (mValues.size == 1) bottom else top + (bottom - top) * i / (mValues.size - 1)
            canvas.drawText(Utils.parseNumber(mValues[i]), x, y + offset, mPaint)
        }
    }

    private fun dp(value: Float): Float {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, resources.displayMetrics)
    }
}
