/*
 * Draws a percentage ring: a full circle stroked in the unreached colour, the progress value as
 * centred text, and an arc in the reached colour. The arc sweeps clockwise from the top in
 * proportion to progress over max. The constructor reads sizes and colours from styled attributes,
 * with resource fallbacks, then builds three paints from them, so the paints keep the values the
 * fields held at construction. setProgress clamps and invalidates, and onDraw recomputes the
 * centre from the current size and padding on every pass.
 */
package cn.dradaria.commonui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import cn.dradaria.commonui.R;

public class CircleProgressBar extends View
{

    private int max;

    private int progress;

    private float radius;

    private int reachedColor;

    private int unreachedColor;

    private Paint textPaint;

    private int textColor;
    
    private float textSize;

    private int strokeWidth;

    private Paint backgroundPaint;

    private Paint progressPaint;

    private float centerX;

    private float centerY;

    public CircleProgressBar(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        progress = 0;
        max = 100;
        // Attributes resolve from the XML set, then from the default style attribute passed in;
        // each read below falls back to a resource value when the attribute is absent.
        TypedArray ta = context.obtainStyledAttributes(attrs,
                R.styleable.CircleProgressBar, defStyle, 0);
        max = ta.getInt(R.styleable.CircleProgressBar_maxProgressNubia, 100);
        radius = ta.getDimensionPixelSize(
                R.styleable.CircleProgressBar_progressCircleRadius, getResources()
                        .getDimensionPixelSize(R.dimen.nubia_circle_progress_radius_default));
        reachedColor = ta.getInt(R.styleable.CircleProgressBar_progressReachedColor, getResources()
                .getColor(R.color.nubia_circle_progress_reached_color));
        unreachedColor = ta.getInt(
                R.styleable.CircleProgressBar_progressUnreachedColor, getResources()
                        .getColor(R.color.nubia_circle_progress_unreached_color));
        textColor = ta.getInt(R.styleable.CircleProgressBar_progressTextColor, getResources()
                .getColor(R.color.nubia_circle_progress_reached_color));
        textSize = ta.getDimensionPixelSize(
                R.styleable.CircleProgressBar_progressTextSize, getResources()
                        .getDimensionPixelSize(R.dimen.nubia_text_size_extrasmall));
        strokeWidth = ta.getDimensionPixelSize(
                R.styleable.CircleProgressBar_progressCircleSize, getResources()
                        .getDimensionPixelSize(R.dimen.nubia_circle_progress_width_default));
        ta.recycle();
        // Must run after the attribute reads, since each paint copies the colour, text size and
        // stroke width fields at this moment.
        initPaints();
    }

    /**
     * 默认构造函数
     * 
     * @param context
     *            上下文环境
     */
    public CircleProgressBar(Context context)
    {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs)
    {
        this(context, attrs, R.attr.circleProgressBarStyle);
    }

    /**
     * 初始化画笔
     */
    private void initPaints()
    {
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // 设置文本对其线
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setStrokeWidth(strokeWidth);
        backgroundPaint.setColor(unreachedColor);
        backgroundPaint.setStyle(Paint.Style.STROKE);
        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setColor(reachedColor);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int width = measureDimension(widthMeasureSpec, true);
        int heigth = measureDimension(heightMeasureSpec, false);
        setMeasuredDimension(width, heigth);
    }

    private int measureDimension(int measureSpec, boolean isWidth)
    {
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        // Starts at the stroke width so the ring's stroke, centred on the circle's edge, has room.
        // An exact spec takes the given size; any other mode ignores the spec size and returns the
        // stroke width plus twice the truncated radius, e.g. radius 20 and stroke 4 give 44.
        int result = strokeWidth;
        switch (mode)
        {
            case MeasureSpec.EXACTLY:
                result = size;
                break;
            case MeasureSpec.AT_MOST:
            case MeasureSpec.UNSPECIFIED:
            default:
                result += (int) radius * 2;
        }
        return result;
    }

    private void computeCenter()
    {
        // Centre of the area inside the padding, e.g. width 100 with left padding 10 and right
        // padding 20 leaves 70, so centerX is 35 + 10 = 45.
        int contentWidth = getWidth() - this.getPaddingLeft() - this.getPaddingRight();
        centerX = (float) contentWidth / 2 + this.getPaddingLeft();
        int contentHeihgt = getHeight() - this.getPaddingTop() - this.getPaddingBottom();
        centerY = (float) contentHeihgt / 2 + this.getPaddingTop();
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        computeCenter();
        canvas.drawCircle(centerX, centerY, radius, backgroundPaint);
        // The paint's CENTER alignment centres the text horizontally; moving the baseline down by
        // 0.4 of the text size brings the glyphs near the vertical centre.
        canvas.drawText(getProgress() + "%", centerX, centerY + (int) (textSize * 0.4F), textPaint);
        int left = (int) (centerX - radius);
        int right = (int) (centerX + radius);
        int top = (int) (centerY - radius);
        int bottom = (int) (centerY + radius);
        RectF oval = new RectF(left, top, right, bottom);
        final float curAngel = -90.0f;
        // -90 degrees is the top of the circle; the sweep uses integer arithmetic, e.g. progress
        // 25 of max 100 gives 9000 / 100 = 90 degrees, a quarter ring clockwise.
        float sweepAngel = (getProgress() * 360) / getMax();
        canvas.drawArc(oval, curAngel, sweepAngel, false, progressPaint);
    }

    public int getMax()
    {
        return max;
    }

    public void setMax(int max)
    {
        this.max = max;
    }

    public int getProgress()
    {
        return progress;
    }

    public void setProgress(int progress)
    {
        int target = progress;
        // Clamps into 0..max, e.g. 150 with max 100 becomes 100, and redraws only when the stored
        // value actually changes.
        if (target < 0)
        {
            target = 0;
        }
        else if (target > max)
        {
            target = max;
        }
        if (target != this.progress)
        {
            this.progress = target;
            invalidate();
        }
    }

}
