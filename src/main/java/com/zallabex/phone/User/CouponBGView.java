/*
 * Custom view that draws a coupon background from three layers: a translucent panel over the right
 * quarter, a column of white dots down the left edge, and a white dashed vertical line one third
 * of the width in from the right. Sizes are set in dp and turned into pixels at init. onMeasure
 * records the width and height that onDraw depends on, so drawing is only correct after a measure
 * pass.
 */
package com.zallabex.phone.User;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class CouponBGView extends View {
    //view长宽
    int w,h;
    //边框点点半径
    int circleRadius;
    //边框点点距离
    int circleMar;
    //画分割点边框的画笔
    Paint circlePaint;
    //画分割虚线的画笔
    Paint linePaint;
    //画背景的画笔
    Paint rectPaint;
    //分割线距离右端距离百分比
    float lineY=0.333333333333f;
    //右端背景距离宽度百分比
    float rectWidth=0.25f;

    /**
     * Both paths are allocated once and reset on each draw so onDraw creates no objects.
     */
    Path rectPath;
    Path linePath;
    public CouponBGView(Context context) {
        super(context);
        init(context);
    }


    public CouponBGView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    void init(Context context)
    {
        // At density 2 the dot radius is 3 * 2 + 0.5 = 6.5, giving 6 px, and the gap is 1.5 * 2 +
        // 0.5 = 3.5, giving 3 px.
        circleRadius=dip2px(context,3);
        circleMar=dip2px(context,1.5f);

        circlePaint = new Paint();//画笔
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setColor(Color.WHITE);
        //初始化画线的画笔
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(Color.WHITE);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(dip2px(context,1f));//线眶宽度

        // Dashes 15 px long with 5 px gaps, in raw pixels that do not scale with density.
        linePaint.setPathEffect(new DashPathEffect(new float[] { 15, 5 }, 0));
        linePath=new Path();
        //初始化画背景的画笔
        rectPaint = new Paint();
        rectPaint.setStyle(Paint.Style.FILL);
        rectPaint.setStrokeWidth(dip2px(context, 1f));//线眶宽度
        // The alpha 0x55 makes the right panel a faint white wash over whatever lies behind the
        // view.
        rectPaint.setColor(Color.parseColor("#55ffffff"));
        rectPath=new Path();
    }
    @Override
    protected void onMeasure( int widthMeasureSpec,  int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Takes the spec sizes as they are, so a wrap_content parent gets whatever maximum the
        // spec allows.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));

        w=getMeasuredWidth();
        h=getMeasuredHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //画右端背景
        rectPath.reset();
        // With w = 400 the panel covers x from 300 to 400 across the full height.
        rectPath.moveTo(w-w*rectWidth,0);
        rectPath.lineTo(w,0);
        rectPath.lineTo(w,h);
        rectPath.lineTo(w-w*rectWidth,h);
        rectPath.close();
        canvas.drawPath(rectPath,rectPaint);
        //画左端边框
        for (int i = 0; i <h/ (circleRadius * 2 + circleMar)+1; i++) {

            // Each dot takes 2r + gap of vertical space. With r = 6, gap = 3 and h = 100, the loop
            // draws 100 / 15 + 1 = 7 dots centred at 15i + 9, so the last is at y = 99, and
            // centring them on x = 0 leaves only their right halves visible.
            canvas.drawCircle(0,  circleRadius * i * 2 + (i + 1) * circleMar + circleRadius, circleRadius, circlePaint);
        }
        //画分割线
        linePath.reset();
        // With w = 400 the dashed line sits at x ≈ 266.7.
        linePath.moveTo(w-w*lineY,0);
        linePath.lineTo(w-w*lineY,h);
        canvas.drawPath(linePath,linePaint);
    }
    public void randomBGColor(){

    }
    public int dip2px( Context context, float dpValue)
    {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds a positive value to the nearest pixel instead of
        // truncating it.
        return (int) (dpValue * scale + 0.5f);
    }
}
