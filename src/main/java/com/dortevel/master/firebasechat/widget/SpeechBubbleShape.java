/*
 * Draws a filled chat bubble as a ShapeDrawable shape. The rounded body is set in by tailSize from
 * one side, and on that side its bottom corner gives way to a curve that runs out to the outer
 * bottom corner of the bounds. Outgoing bubbles put that curve at the bottom right, incoming ones
 * at the bottom left. The constructor fixes the radius, the tail size and the colour, and every
 * draw rebuilds the reused Path from the current size and fills it with the caller's paint.
 */
package com.dortevel.master.firebasechat.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.shapes.Shape;

import com.eureka.my.jiet.R;

// Rounded message bubble with a curved tail at the bottom corner
public class SpeechBubbleShape extends Shape
{

    private float   width;
    private float   height;
    private float   radius;
    private float   tailSize;
    private Path    path;
    private int     color;
    private Context context;
    private boolean outgoing;

    /**
     * Tablets use fixed 10 and 15 pixel values; other devices read both sizes from dimension
     * resources as whole pixels.
     */
    public SpeechBubbleShape(Context context,  int color, boolean outgoing)
    {
        if (context.getResources().getBoolean(R.bool.isTablet))
        {
            radius = 10f;
            tailSize = 15f;
        } else
        {
            radius = context.getResources().getDimensionPixelSize(
                    R.dimen.chat_theme_1_message_bubble_gap);
            tailSize = context.getResources().getDimensionPixelSize(
                    R.dimen.chat_theme_1_message_bubble_tail_gap);
        }
        // A single Path kept for the life of the shape and rebuilt on each draw.
        path = new Path();
        this.context = context;
        this.outgoing = outgoing;
        this.color = color;
    }

    @Override
    public void draw(Canvas canvas, Paint paint)
    {
        width = getWidth();
        height = getHeight();
        // Without this reset each draw would add another outline on top of the last one.
        path.reset();
        if (outgoing)
        {
            canvas.drawColor(Color.TRANSPARENT);
            // Changes the style and colour of the paint handed in, and those changes stay on it.
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(color);
            // With width 200, height 80, radius 10 and tailSize 15, the outline starts at (10,0),
            // runs to (175,0) and curves to (185,10) before heading down the body's right side.
            path.moveTo(this.radius, 0);
            path.lineTo(this.getWidth() - this.radius - this.tailSize, 0);
            path.quadTo(this.getWidth() - this.tailSize, 0, this.getWidth() - this.tailSize,
                    this.radius);
            // shorten right side to accomodate path curvature
            path.lineTo(this.getWidth() - this.tailSize, this.getHeight() - this.radius - 30);
            // The control point at (width - tailSize, height - 10) keeps the curve close to the
            // body before it sweeps out to the bottom-right corner of the bounds: with the sizes
            // above it runs from (185,40) via (185,70) to (200,80). The bottom edge then runs
            // straight back to (10,80). The 30 and 10 offsets are fixed pixels, independent of
            // radius.
            path.quadTo(this.getWidth() - this.tailSize, this.getHeight() - 10, this.getWidth(),
                    this.getHeight());
            path.lineTo(this.radius, this.getHeight());
            path.quadTo(0, this.getHeight(), 0, this.getHeight() - this.radius);
            path.lineTo(0, this.radius);
            path.quadTo(0, 0, this.radius, 0);
            canvas.drawPath(path, paint);
        } else
        {
            canvas.drawColor(Color.TRANSPARENT);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(color);
            // The body is shifted right by tailSize and traced clockwise from the end of its
            // top-left corner, (25,0) with the sizes above.
            path.moveTo(this.radius + this.tailSize, 0);
            path.lineTo(this.getWidth() - this.radius, 0);
            path.quadTo(this.getWidth(), 0, this.getWidth(), this.radius);
            path.lineTo(this.getWidth(), this.getHeight() - this.radius);
            path.quadTo(this.getWidth(), this.getHeight(), this.getWidth() - this.radius,
                    this.getHeight());
            // The bottom edge runs all the way to x 0, where the tail ends. The curve then climbs
            // back to the body's left side at x tailSize: with the sizes above, from (0,80) via
            // (15,70) to (15,40).
            path.lineTo(0, this.getHeight());
            path.quadTo(this.tailSize, this.getHeight() - 10, this.tailSize, this.getHeight()
                    - this.radius - 30);
            path.lineTo(this.tailSize, this.radius);
            path.quadTo(this.tailSize, 0, this.radius + this.tailSize, 0);
            canvas.drawPath(path, paint);
        }
    }

}
