/*
 * Darkens the whole view except a circular hole over the face, and draws a progress arc around
 * that hole plus an optional tip banner at its top. The constructor reads styled attributes, then
 * initPaints sets the sizes and starts a background thread running run. While the view is visible,
 * that thread calls tick every 50 ms. Tick grows the hole, moves the arc's sweep and posts an
 * invalidate, and onDraw then paints the frame on the UI thread. The control methods only set the
 * public flags that tick reads, so a change shows on the next tick.
 */
package com.AI.FaceVerify.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

import com.AI.FaceVerify.R;

import asset.DensityUtil;

public class FaceCoverView extends View implements Runnable {

    public final String tag = "FaceVerifyView";
    public Paint ringPaint, fillPaint, textPaint, progressPaint;

    public boolean visible = false;   //是否可见
    /**
     * Set by stop from another thread and read by the loop in run; volatile makes the loop see the
     * change and exit.
     */
    public volatile boolean stopped = false;   //标记线程是否结束运行
    public float circleRadius = 0;  //随时间逐渐增加，控制透明圆的大小
    public int viewWidth = 400, viewHeight = 400;   //整个view的尺寸
    public int holeRadius;  //人脸处透明圆的半径。以中心为圆心，距离view两边的长度是margin
    public Point center = new Point();  //view的中心点
    public int tipTextColor;
    public String tipText;
    public int tipTextSize;
    public int margin;  //view到边框的距离
    public RectF arcBounds = new RectF();
    public float strokeWidth;
    /**
     * Android arc angles run clockwise from three o'clock, so 270 starts the arc at twelve
     * o'clock; endAngle is the largest sweep progress may reach.
     */
    public int startAngle = 270, endAngle = 330;
    public float progress = 0;
    public SweepGradient sweepGradient;
    public boolean animating = true, decreasing = true;
    /**
     * Degrees added to or removed from progress per tick; at 6, a full sweep from 0 to 330 takes
     * 55 ticks, about 2.75 s at the 50 ms pace.
     */
    public int step = 6;

    public FaceCoverView(Context context) {
        this(context, null);
    }

    public FaceCoverView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FaceCoverView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FaceView);
        tipText = a.getString(R.styleable.FaceView_tip_text);
        tipTextColor = a.getColor(R.styleable.FaceView_tip_text_color, Color.WHITE);
        tipTextSize = a.getDimensionPixelSize(R.styleable.FaceView_tip_text_size, DensityUtil.spToPx(context, 12));
        a.recycle();

        // Must follow the attribute reads above, since textPaint copies tipTextColor and
        // tipTextSize when it is built.
        initPaints(context);
    }

    /*
    重载view尺寸，决定视图元素尺寸
     */
    @SuppressLint("DrawAllocation")
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only an EXACTLY spec replaces the size; other modes keep the previous value, 400 by
        // default.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) {
            viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        }
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        }
        setMeasuredDimension(viewWidth, viewHeight);

        center.x = viewWidth / 2;
        center.y = viewHeight / 2;
        //圆形边框半径margin
        holeRadius = center.x - margin;
        // Grown by half the stroke so the arc's stroke lies just outside the hole, from holeRadius
        // to holeRadius plus strokeWidth; with 420 and a 45 px stroke, left is 97.5.
        arcBounds.left = center.x - holeRadius - strokeWidth / 2;
        arcBounds.top = center.y - holeRadius - strokeWidth / 2;
        arcBounds.right = center.x + holeRadius + strokeWidth / 2;
        arcBounds.bottom = center.y + holeRadius + strokeWidth / 2;

        sweepGradient = new SweepGradient(center.x - startAngle / 2, center.y - startAngle / 2,
                getResources().getColor(R.color.common_google_signin_btn_text_dark),
                getResources().getColor(R.color.common_google_signin_btn_text_dark));
    }

    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Gates the loop in run, so ticks, and the redraws they post, happen only while the view
        // is visible.
        visible = visibility == VISIBLE;
    }

    /*
    线程主循环，不断重绘控制透明圆的大小
     */
    @Override
    public void run() {
        while (!stopped) {
            if (visible) {
                try {
                    tick();
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawFrame(canvas);
    }

    public void setTipText(String t) {
        // Nothing is invalidated here; the new text appears on the next tick's redraw.
        tipText = t;
    }

    public void restartForward() {
        // Leaves animating untouched, so the sweep only grows again if animating is already true.
        progress = 0;
        decreasing = false;
    }

    public void jumpToEnd() {
        progress = endAngle;
        decreasing = false;
    }

    public void pauseAnimation() {
        animating = false;
    }

    public void resumeAnimation() {
        animating = true;
    }

    public void startReverse() {
        animating = true;
        decreasing = true;
    }

    public void startForward() {
        animating = true;
        decreasing = false;
    }

    public void stop() {
        // Ends the loop in run; the thread is started only in initPaints, so this instance does
        // not start it again.
        stopped = true;
        visible = false;
        animating = false;
        decreasing = false;
    }

    public final void initPaints(Context context) {

        setKeepScreenOn(true);
        margin = DensityUtil.dpToPx(context, 40);
        strokeWidth = DensityUtil.dpToPx(context, 15);

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(getResources().getColor(R.color.white));
        fillPaint.setStyle(Paint.Style.FILL);

        textPaint = new Paint();
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setStrokeWidth(8);
        textPaint.setColor(tipTextColor);
        textPaint.setTextSize(tipTextSize);
        textPaint.setTextAlign(Paint.Align.CENTER);

        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setColor(getResources().getColor(R.color.colorPrimary));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);

        ringPaint = new Paint();
        ringPaint.setAntiAlias(true);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(strokeWidth);
        ringPaint.setStrokeCap(Paint.Cap.ROUND);

        // Started from the constructor, so ticks begin before the first measure, while holeRadius
        // is still 0.
        new Thread(this).start();   //透明圆逐渐变化线程
    }

    /*
    按帧调整绘制参数
     */
    public final void tick() {
        // The hole grows 50 px per tick and stops at holeRadius; a 420 px hole is fully open after
        // 9 ticks, about 450 ms.
        circleRadius += 50;
        if (circleRadius > holeRadius) {
            circleRadius = holeRadius;
        }
        // With animating false, the sweep holds still while the hole keeps growing and the view
        // keeps redrawing.
        if (animating) {
            if (decreasing) {
                progress -= step;
                if (progress <= 0) {
                    progress = 0;
                }
            } else {
                progress += step;
                if (progress >= endAngle) {
                    progress = endAngle;
                }
            }
        }
        // tick runs on the background thread, so postInvalidate is used; onDraw follows on the UI
        // thread.
        postInvalidate();
    }

    public final void drawFrame(Canvas canvas) {
        canvas.save();
        drawBackground(canvas);
        drawDecoration(canvas);
        canvas.restore();
    }

    /*
    绘制带透明圆孔的覆盖图层
     */
    public final void drawBackground(Canvas canvas) {
        Path path = new Path();
        path.addCircle(center.x, center.y, circleRadius, Path.Direction.CW);
        // DIFFERENCE removes the circle from the clip, so drawColor fills everything except the
        // hole.
        canvas.clipPath(path, Region.Op.DIFFERENCE);
        canvas.clipRect(0, 0, viewWidth, viewHeight);  //剪切到整个view区域
        canvas.drawColor(getResources().getColor(R.color.common_google_signin_btn_text_dark));   //绘制背景图层
    }

    public final void drawDecoration(Canvas canvas) {
        // This still runs inside the clip, so any part of the arc or banner within the hole is not
        // drawn; the arc itself sits just outside the hole.
        canvas.drawArc(arcBounds, startAngle, progress, false, progressPaint);
        if (tipText != null) {
            drawTipText(canvas);
        }
    }

    public final void drawTipText(Canvas canvas) {
        int tipX = margin;
        // The banner spans the hole's diameter and is a quarter as tall, so 840 px wide gives 210
        // px; its top is the hole's top edge.
        int tipWidth = viewWidth - 2 * margin;
        int tipHeight = tipWidth / 4;
        int tipY = center.y - holeRadius;
        Rect textBounds = new Rect(tipX, tipY, tipX + tipWidth, tipY + tipHeight);
        canvas.drawRect(textBounds, fillPaint);
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        float distance = (fontMetrics.bottom - fontMetrics.top) / 4;
        float baseline = textBounds.centerY() + distance;
        canvas.drawText(tipText, textBounds.centerX(), baseline, textPaint);
    }

    public final void drawFaceFrame(Canvas canvas) {
        // A square two-thirds of the hole's diameter, inset by a sixth so it is centred
        // horizontally; its top is center.x plus half its size.
        int frameWidth = (viewWidth - 2 * margin) * 2 / 3;
        int frameX = margin + (viewWidth - 2 * margin) / 6;
        int frameHeight = frameWidth;
        int frameY = center.x + frameHeight / 2;
        Rect frame = new Rect(frameX, frameY, frameX + frameWidth, frameY + frameHeight);
        fillPaint.setColor(Color.GREEN);
        fillPaint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(frame, fillPaint);
    }
}
