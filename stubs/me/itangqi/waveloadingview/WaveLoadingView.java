// Replacement for the unserved WaveLoadingView library (me.itangqi:waveloadingview): a circle
// filled up to the progress (0..100) with a wave on the water line (the app's layout shows the
// figures over it); startAnimation() moves the wave, pauseAnimation() holds it still.
package me.itangqi.waveloadingview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

public class WaveLoadingView extends View {
    private static final int BACK_COLOR = 0xFFE3F2FD;
    private static final int WAVE_COLOR = 0xFF64B5F6;
    private static final int BORDER_COLOR = 0xFF1E88E5;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mCircle = new Path();
    private final Path mWave = new Path();
    private int mProgress = 0;
    /** Horizontal shift of the wave, as a fraction of one wave length (0..1). */
    private float mPhase = 0f;
    private ValueAnimator mAnimator;

    public WaveLoadingView(Context context) {
        this(context, null);
    }

    public WaveLoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaveLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Sets the fill level; values outside 0..100 are clamped. */
    public void setProgressValue(int progress) {
        mProgress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public int getProgressValue() {
        return mProgress;
    }

    /** Starts the wave moving, or resumes it where it was paused. */
    public void startAnimation() {
        if (mAnimator == null) {
            mAnimator = ValueAnimator.ofFloat(0f, 1f);
            mAnimator.setDuration(1500);
            mAnimator.setRepeatCount(ValueAnimator.INFINITE);
            mAnimator.setInterpolator(new LinearInterpolator());
            mAnimator.addUpdateListener(a -> {
                mPhase = (float) a.getAnimatedValue();
                invalidate();
            });
        }
        if (mAnimator.isPaused()) {
            mAnimator.resume();
        } else if (!mAnimator.isStarted()) {
            mAnimator.start();
        }
    }

    /** Holds the wave still; startAnimation() goes on from here. */
    public void pauseAnimation() {
        if (mAnimator != null && mAnimator.isStarted()) {
            mAnimator.pause();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        if (w <= 0 || h <= 0) return;
        float size = Math.min(w, h);
        float cx = getPaddingLeft() + w / 2f;
        float cy = getPaddingTop() + h / 2f;
        float r = size / 2f;
        float border = Math.max(2f, size / 60f);

        mCircle.reset();
        mCircle.addCircle(cx, cy, r - border, Path.Direction.CW);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(BACK_COLOR);
        canvas.drawPath(mCircle, mPaint);

        if (mProgress > 0) {
            float top = cy - r;
            float level = top + size * (1f - mProgress / 100f);
            // the wave flattens at the full circle so 100% looks full
            float amp = mProgress >= 100 ? 0f : size * 0.04f;
            float waveLen = size;
            float shift = mPhase * waveLen;
            mWave.reset();
            float left = cx - r;
            mWave.moveTo(left, cy + r);
            for (float x = left; x <= cx + r + 1; x += 4f) {
                double angle = 2 * Math.PI * (x - left + shift) / waveLen;
                mWave.lineTo(x, level + (float) (amp * Math.sin(angle)));
            }
            mWave.lineTo(cx + r, cy + r);
            mWave.close();
            canvas.save();
            canvas.clipPath(mCircle);
            mPaint.setColor(WAVE_COLOR);
            canvas.drawPath(mWave, mPaint);
            canvas.restore();
        }

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(border);
        mPaint.setColor(BORDER_COLOR);
        canvas.drawCircle(cx, cy, r - border / 2f, mPaint);
    }
}
