package com.altenor.stepcount.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.TypedValue
import android.view.View
import com.altenor.stepcount.R
import com.altenor.stepcount.utils.Utils
import java.util.Locale
import kotlin.math.ceil
import kotlin.math.roundToInt

/**
 * 竖向柱状图：每项一根柱，按最大值缩放，柱下是标签。
 * The bar area leaves TOP_DP above and BOTTOM_DP below, as ChartTitleView does, so the Y labels
 * line up with it.
 */
class VerticalColumnarGraphView(context: Context) : View(context) {

    /** 一列：标签、数值（页面显示的单位）、单位与小数位数 */
    /** top: the Y axis top shown beside the chart, in the item's unit; bars are scaled to it. */
    data class Item(val label: String, val value: Float, val unit: String = "", val decimals: Int = 0, val top: Float = 0f)

    var items: List<Item> = ArrayList()
        set(value) {
            field = value
            invalidate()
        }

    // 柱上方显示各列的数值
    private var mShowTitle = false
    // 顶部一行显示本期合计
    private var mShowTitleInfo = false

    private val mBarPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#5cb86f") }
    private val mLinePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#e0e0e0")
        strokeWidth = dp(1f)
    }
    private val mLabelPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#808080")
        textSize = sp(11f)
        textAlign = Paint.Align.CENTER
    }
    private val mValuePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#333333")
        textSize = sp(10f)
        textAlign = Paint.Align.CENTER
    }
    private val mInfoPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#333333")
        textSize = sp(13f)
    }

    fun setShowTitle(show: Boolean) {
        mShowTitle = show
        invalidate()
    }

    fun setShowTitleInfo(show: Boolean) {
        mShowTitleInfo = show
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(measureSize(widthMeasureSpec), measureSize(heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val top = dp(TOP_DP)
        val bottom = height - dp(BOTTOM_DP)
        canvas.drawLine(0f, bottom, width.toFloat(), bottom, mLinePaint)
        if (items.isEmpty()) return

        if (mShowTitleInfo) {
            val total = items.sumOf { it.value.toDouble() }.toFloat()
            val text = context.getString(R.string.report_chart_total) + " " + format(total, items[0])
            canvas.drawText(text, dp(8f), dp(18f), mInfoPaint)
        }

        val slot = width.toFloat() / items.size
        val barWidth = slot * 0.6f
        val largest = items.maxOf { it.value }
        val max = maxOf(largest, items[0].top)
        // 标签放不下时隔几列画一个
        val widest = items.maxOf { mLabelPaint.measureText(it.label) } + dp(4f)
        val labelEvery = maxOf(1, ceil(widest / slot).toInt())
        for (i in items.indices) {
            val item = items[i]
            val centerX = slot * i + slot / 2
            if (max > 0 && item.value > 0) {
                val barTop = bottom - (bottom - top) * item.value / max
                canvas.drawRect(centerX - barWidth / 2, barTop, centerX + barWidth / 2, bottom, mBarPaint)
                if (mShowTitle) {
                    val text = format(item.value, item)
                    // 放得下才画，最高一列总是画
                    if (mValuePaint.measureText(text) <= slot || item.value == largest) {
                        canvas.drawText(text, centerX, barTop - dp(4f), mValuePaint)
                    }
                }
            }
            if (i % labelEvery == 0) {
                canvas.drawText(item.label, centerX, bottom + dp(16f), mLabelPaint)
            }
        }
    }

    private fun format(value: Float, item: Item): String {
        val number = if (item.decimals == 0) Utils.parseNumber(value.roundToInt())
        else String.format(Locale.CHINA, "%." + item.decimals + "f", value)
        return number + " " + item.unit
    }

    private fun measureSize(spec: Int): Int {
        // 不限大小时（如放在 ScrollView 里）取默认高度
        return if (MeasureSpec.getMode(spec) == MeasureSpec.UNSPECIFIED) dp(DEFAULT_DP).toInt()
        else MeasureSpec.getSize(spec)
    }

    private fun dp(value: Float): Float {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, resources.displayMetrics)
    }

    private fun sp(value: Float): Float {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, resources.displayMetrics)
    }

    companion object {
        const val TOP_DP = 40f
        const val BOTTOM_DP = 24f
        const val DEFAULT_DP = 200f
    }
}
