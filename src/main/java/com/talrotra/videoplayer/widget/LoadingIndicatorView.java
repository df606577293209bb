/*
 * Sizes itself as a 45 dp square unless the parent fixes the size, and passes drawing and
 * animation control to an IndicatorDrawer held as an IndicatorDelegate. Every constructor reads
 * the color attribute into one fill Paint and attaches the drawer, so the drawer exists before any
 * layout, draw or visibility call reaches it. A change of visibility is passed on as END or START,
 * and a call that leaves visibility unchanged passes nothing on.
 */
package com.talrotra.videoplayer.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.videoplayer.diamond.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Draws a loading indicator through an IndicatorDrawer, 45 dp square by default. The animation
 * starts on the first layout, follows visibility changes and is cancelled on detach, and starts
 * again on the first layout after attaching again.
 */
public class LoadingIndicatorView extends View {
    int color;
    Paint paint;
    IndicatorDelegate drawer;
    /**
     * Read from the indicator attribute, 0 when absent.
     */
    @Indicator
    int style;
    private boolean laidOut;

    public LoadingIndicatorView(Context context) {
        super(context);
        initAttributes(null, 0);
    }

    public LoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs, 0);
    }

    public LoadingIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(attrs, defStyleAttr);
    }

    /**
     * The style resource goes only to the superclass; initAttributes gets the same arguments as in
     * the three-argument form.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public LoadingIndicatorView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttributes(attrs, defStyleAttr);
    }

    private int dpToPx(int value) {
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        // The product is truncated, so a density of 1.5 gives 67 px for 45 dp, and 2.625 gives 118 px.
        return (int) (metrics.density * value);
    }

    /**
     * EXACTLY takes the spec size, AT_MOST the smaller of the two, and UNSPECIFIED keeps the
     * source; a source of 118 with AT_MOST 100 gives 100.
     */
    private int measureDimension(int source, int measureSpec) {
        int result = source;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else if (specMode == MeasureSpec.AT_MOST) {
            result = Math.min(source, specSize);
        }
        return result;
    }

    private void initAttributes(AttributeSet attrs, int defStyle) {
        // attrs is null for the one-argument constructor, so both values fall back to their
        // defaults.
        TypedArray a = getContext().obtainStyledAttributes(attrs
                , R.styleable.LoadingIndicatorView);

        // The color defaults to opaque white.
        style = a.getInt(R.styleable.LoadingIndicatorView_indicator, 0);
        color = a.getColor(R.styleable.LoadingIndicatorView_indicator_color, Color.WHITE);
        a.recycle();

        // The drawer draws with this one paint on every frame.
        paint = new Paint();
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);

        initDrawer();
    }

    private void initDrawer() {
        drawer = new IndicatorDrawer();
        drawer.attach(this);
    }

    void startAnimation() {
        drawer.start();
    }

    void drawIndicator(Canvas canvas) {
        drawer.draw(canvas, paint);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelled on detach so the animation does not run while the view is off the window.
        drawer.onAction(IndicatorDelegate.Action.CANCEL);
        // The next layout after attaching again starts the animation anew.
        laidOut = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawIndicator(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // layout runs many times, but the animation must start only once while attached.
        if (!laidOut) {
            laidOut = true;
            startAnimation();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = measureDimension(dpToPx(45), widthMeasureSpec);
        int height = measureDimension(dpToPx(45), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    public void setVisibility(int visibility) {
        // Returning early on an unchanged value keeps the drawer from getting repeated START or
        // END actions.
        if (getVisibility() != visibility) {
            super.setVisibility(visibility);
            if (visibility == GONE || visibility == INVISIBLE) {
                drawer.onAction(IndicatorDelegate.Action.END);
            } else {
                drawer.onAction(IndicatorDelegate.Action.START);
            }
        }
    }

    /**
     * Kept only in source; it marks the int values meant for the style field.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Indicator {

    }

}
