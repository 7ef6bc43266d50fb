/*
 * Draws a rounded, tinted box with a centred status label picked by the current mode, and keeps a
 * download progress fraction alongside it. Callers push state in through setPercent and
 * setTextContent, and each of them stores the value and asks for a redraw. onDraw then paints the
 * background first and the label on top of it. A click on the view is handed on to its parent, so
 * the containing row's own listener decides what happens.
 */
package com.landeza.adexample.zhangyu.applist;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.math.BigDecimal;

public class CustomProgress extends View implements View.OnClickListener {
    private Paint defaultPaint;
    private Paint rollPaint;
    private Paint textPaint;
    /**
     * Progress as a fraction from 0 to 1; setPercent maps the caller's 0 to 100 value into this
     * range.
     */
    private float percent = 0;
    private Handler mHandler;

    /**
     * Holds one of the CUSTEMPRORESS_ constants below; drawText draws no label for any other
     * value.
     */
    private int mode = 0;

    public static final int CUSTEMPRORESS_NOTHING = 0;
    public static final int CUSTEMPRORESS_INSTALLED = 1;
    public static final int CUSTEMPRORESS_DOWNLOAD_FINISHED = 2;
    public static final int CUSTEMPRORESS_DOWNLOADING = 3;
    public static final int CUSTEMPRORESS_NEED_UPDATE = 4;

    private MyRunnable myRunnable = new MyRunnable();
    /**
     * Each run advances the progress by one tenth and stops once it reaches 1. postInvalidate lets
     * it request a redraw from any thread. Adding through BigDecimal values built from the decimal
     * strings keeps each step exact, so ten steps from 0 land on 1 rather than a value slightly
     * off it, and the >= 1 check then stops further steps.
     */
    class MyRunnable implements Runnable {
        @Override
        public void run(){
            if (percent >= 1) {
                return;
            }
            BigDecimal decimal = new BigDecimal(Float.toString(percent));
            BigDecimal bigDecimal = new BigDecimal(Float.toString(0.1f));
            percent = decimal.add(bigDecimal).floatValue();
            postInvalidate();
        }
    }

    public CustomProgress(Context context) {
        this(context, null);
    }

    public CustomProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomProgress(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // new Handler() binds to the Looper of the thread that builds the view, normally the UI
        // thread.
        mHandler = new Handler();
        initPaint();
        // The view listens to its own clicks so that it can forward them to its parent in onClick.
        setOnClickListener(this);
    }

    /**
     * 实例化画笔
     */
    private void initPaint() {
        //初始化默认背景画笔
        defaultPaint = new Paint();
        defaultPaint.setColor(Color.parseColor("#94EFC2"));
        defaultPaint.setAlpha(64);
        defaultPaint.setStyle(Paint.Style.FILL);
        //初始化滚动条画笔
        rollPaint = new Paint();
        rollPaint.setColor(Color.parseColor("#1C86EE"));
        rollPaint.setStyle(Paint.Style.FILL);
        //初始化文字画笔
        textPaint = new Paint();
        textPaint.setColor(Color.parseColor("#2AD181"));
        // The size is given in sp and converted, so the label follows the user's font scale
        // setting.
        textPaint.setTextSize(sp2px(11));

        textPaint.setTypeface(Typeface.create(Typeface.MONOSPACE, Typeface.NORMAL));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
    }

    /**
     * With wrap_content (AT_MOST) the view takes a fixed 320 px and ignores the parent's limit.
     * EXACTLY and UNSPECIFIED use the spec size as given, and that can be 0 under UNSPECIFIED.
     */
    private int measureHeight(int measureSpec) {
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        if (mode == MeasureSpec.AT_MOST) {
            size = 320;
        }
        return size;
    }

    /**
     * Same rule as measureHeight, applied to the width.
     */
    private int measureWidth(int measureSpec) {
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        if (mode == MeasureSpec.AT_MOST) {
            size = 320;
        }
        return size;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //先绘制背景再绘制文字
        drawDefaultProgressButton(canvas);
        drawText(canvas);
    }

    /**
     * 此方法用来绘制文字
     */
    private void drawText(Canvas canvas) {
        if (null == canvas) {
            return;
        }

        Log.d("DZH MESSAGE", "drawText: 模式为" +  mode);
        switch (mode) {
            case CUSTEMPRORESS_NOTHING:
                // The baseline is placed so the text's vertical middle sits at the view's middle.
                // For example, top -30, bottom 8 and height 100 give 50 - (-22)/2 = 61. The x
                // offset subtracts half the measured text width.
                Paint.FontMetricsInt fontMetricsInt = textPaint.getFontMetricsInt();
                canvas.drawText("下载",
                        getWidth() / 2 - textPaint.measureText("下载") / 2,
                        getHeight() / 2 - (fontMetricsInt.bottom + fontMetricsInt.top) / 2, textPaint);
                break;
            case CUSTEMPRORESS_DOWNLOADING:
                fontMetricsInt = textPaint.getFontMetricsInt();
                canvas.drawText("下载中",
                        getWidth() / 2 - textPaint.measureText("下载中") / 2,
                        getHeight() / 2 - (fontMetricsInt.bottom + fontMetricsInt.top) / 2, textPaint);
                break;
            case CUSTEMPRORESS_DOWNLOAD_FINISHED:
                fontMetricsInt = textPaint.getFontMetricsInt();
                canvas.drawText("可安装",
                        getWidth() / 2 - textPaint.measureText("可安装") / 2,
                        getHeight() / 2 - (fontMetricsInt.bottom + fontMetricsInt.top) / 2, textPaint);
                break;
            case CUSTEMPRORESS_INSTALLED:
                fontMetricsInt = textPaint.getFontMetricsInt();
                canvas.drawText("已安装",
                        getWidth() / 2 - textPaint.measureText("已安装") / 2,
                        getHeight() / 2 - (fontMetricsInt.bottom + fontMetricsInt.top) / 2, textPaint);
                break;
            case CUSTEMPRORESS_NEED_UPDATE:
                fontMetricsInt = textPaint.getFontMetricsInt();
                canvas.drawText("更新",
                        getWidth() / 2 - textPaint.measureText("更新") / 2,
                        getHeight() / 2 - (fontMetricsInt.bottom + fontMetricsInt.top) / 2, textPaint);
                 break;
            default:
                break;
        }

    }

    /**
     * 这个方法按进度绘制一个进度条
     * 已废弃
     * @param canvas
     */
    private void drawRollProgressButton(Canvas canvas) {
        if (null == canvas) {
            return;
        }
        // save and restore keep the clip from affecting anything drawn after this method.
        canvas.save();
        //先裁剪画布
        RectF rfClip = new RectF();
        rfClip.left = 0;
        // The right edge follows the progress, so a percent of 0.4 on a 300 px view clips at 120
        // px.
        rfClip.right = (int)(percent * getMeasuredWidth());
        rfClip.top = 0;
        rfClip.bottom = getMeasuredHeight();
        canvas.clipRect(rfClip);
        canvas.drawRoundRect(rfClip, 10, 10, defaultPaint);
        canvas.restore();
    }

    /**
     * 此方法使用圆角矩形绘制一个默认进度条
     */
    private void drawDefaultProgressButton(Canvas canvas) {
        if(null == canvas){
            return;
        }
        RectF rectF = new RectF();
        rectF.left = 0;
        // It uses the full measured size, so the background covers the whole view whatever the
        // progress is.
        rectF.right = getMeasuredWidth();
        rectF.top = 0;
        rectF.bottom = getMeasuredHeight();
        canvas.drawRoundRect(rectF, 10, 10, defaultPaint);
    }

    private int dp2px(float dp) {
        float scale = getContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel: 10 dp at density 2.75 gives
        // 27.5 + 0.5 = 28.
        return (int) (dp * scale + 0.5f);
    }

    private int px2dp(float px) {
        float scale = getContext().getResources().getDisplayMetrics().density;
        return (int) (px / scale + 0.5f);
    }

    public int sp2px(float spValue) {
        // scaledDensity includes the user's font size setting, so 11 sp at 3.0 gives (int) 33.5 =
        // 33 px.
        final float fontScale = getContext().getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }

    /**
     * 提供给外界设置进度的方法
     */
    public void setPercent(int percent) {
        Log.d("DZH MESSAGE", "setPercent:" + percent);
        // Dividing by 100f turns 45 into 0.45 and 100 into exactly 1.0, so only a full 100
        // switches the mode. A later setTextContent call replaces that mode.
        this.percent = percent / 100f;
        if (this.percent == 1) {
            mode = CUSTEMPRORESS_DOWNLOAD_FINISHED;
        }
        invalidate();
    }

    public void setTextContent(int mode) {
        // Callers pass one of the CUSTEMPRORESS_ constants; the redraw then shows the matching
        // label.
        this.mode = mode;
        invalidate();
    }

    //点击交给所在的行处理
    @Override
    public void onClick(View v) {
        ((View) getParent()).performClick();
    }

    private void downloadApkFile(String androidApkUrl) {

    }

}
