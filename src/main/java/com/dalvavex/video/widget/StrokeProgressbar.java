/*
 * Draws a white line that traces the view's border clockwise from the top center, its length a
 * share of the perimeter 2*(width+height) set by progress out of 100. setProgress reads the
 * laid-out size on the view's message queue, turns progress into that length and requests a
 * redraw; onDraw finds the edge where the line ends, draws every full edge before it through
 * nested helpers and adds the partial segment.
 */
package com.dalvavex.video.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class StrokeProgressbar extends View {

    private static final int MAX_PROGRESS = 100;

    /**
     * Pixel length of the stroke along the border, counted from the top center; it stays 0 until
     * setProgress has run.
     */
    private int strokeLength;
    private Paint paint;

    private int width, height;
    private int maxProgress;

    public StrokeProgressbar(Context context) {
        super(context);
        initPaint();
    }

    public StrokeProgressbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    private void initPaint() {
        setBackgroundColor(Color.TRANSPARENT);
        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(8f);
        paint.setAntiAlias(true); //For Smooth Edges
        paint.setDither(true);
        paint.setTextAlign(Paint.Align.CENTER);
        maxProgress = MAX_PROGRESS;
    }

    public void setProgress(final float progress) {
        // Posting defers the size read until after layout; width and height are refreshed only
        // here, so a resize shows up on the next setProgress call.
        post(new Runnable() {
            @Override
            public void run() {
                width = getWidth();
                height = getHeight();
                updateStrokeLength(progress);
                postInvalidate();
            }
        });
    }

    private void updateStrokeLength(float progress) {
        // Progress above the maximum is clamped to a full border; e.g. width 200, height 100,
        // progress 50 gives percent 0.5 and strokeLength 300.
        float percent = progress * 1.0f/ maxProgress;
        percent = Math.min(percent, 1.0f);
        strokeLength = (int)((width + height)*2 * percent);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The stroke runs clockwise around the border, starting at the top center
        if (strokeLength <= 0.5*width) {
            canvas.drawLine((float)(0.5f*width), 0, (float)(strokeLength+0.5*width), 0, paint);
        } else if(0.5*width < strokeLength && strokeLength <= 0.5*width+height) {
            drawTopRightHalf(canvas);
            canvas.drawLine(width, 0, width, (float)(strokeLength-0.5*width), paint);
        } else if(0.5*width+height < strokeLength && strokeLength <= 1.5*width+height) {
            drawUpToRight(canvas);
            canvas.drawLine(width, height, (float)(width-(strokeLength-0.5*width-height)), height, paint);
        } else if(1.5*width+height < strokeLength && strokeLength <= 1.5*width+2*height) {
            drawUpToBottom(canvas);
            canvas.drawLine(0, height, 0, (float)(height-(strokeLength-1.5*width-height)), paint);
        } else if(1.5*width+2*height < strokeLength && strokeLength <= 2*height+2*width) {
            drawUpToLeft(canvas);
            canvas.drawLine(0, 0, (float)(strokeLength-1.5*width-2*height), 0, paint);
        } else {
            drawUpToTopLeft(canvas);
        }
    }

    private void drawTopRightHalf(Canvas canvas) {
        canvas.drawLine(0.5f*width, 0, width, 0, paint);
    }

    /**
     * Each helper draws the edges before it and then adds one more, so the calls nest in clockwise
     * order.
     */
    private void drawUpToRight(Canvas canvas) {
        drawTopRightHalf(canvas);
        canvas.drawLine(width, 0, width, height, paint);
    }

    private void drawUpToBottom(Canvas canvas) {
        drawUpToRight(canvas);
        canvas.drawLine(width, height, 0, height, paint);
    }

    private void drawUpToLeft(Canvas canvas) {
        drawUpToBottom(canvas);
        canvas.drawLine(0, height, 0, 0, paint);
    }

    private void drawUpToTopLeft(Canvas canvas) {
        drawUpToLeft(canvas);
        canvas.drawLine(0, 0, (float)(0.5f*width), 0, paint);
    }

}
