/*
 * Draws a filled rounded rectangle for a chat message as a ShapeDrawable shape, leaving an empty
 * strip tailSize wide on the right for outgoing messages or on the left for incoming ones. The
 * constructor fixes the corner radius, the strip width and the fill colour. Each draw rebuilds one
 * shared Path from the shape's current size and fills it with the paint passed in.
 */
package com.dortevel.master.firebasechat.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.shapes.Shape;

import com.eureka.my.jiet.R;

// Rounded message bubble offset from one side by the tail gap
public class ChatBubbleShape extends Shape
{

    /**
     * Copies of the shape size, refreshed at the start of every draw, while the path code reads
     * getWidth() and getHeight() directly.
     */
    private float   width;
    private float   height;
    private float   radius;
    private float   tailSize;
    private Path    path;
    private int     color;
    private Context context;
    private boolean outgoing;

    /**
     * On tablets the radius and strip width are fixed at 10 and 15 pixels; otherwise they come
     * from dimension resources, rounded to whole pixels by getDimensionPixelSize.
     */
    public ChatBubbleShape(Context context,  int color, boolean outgoing)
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
        // One Path is allocated here and reused by every draw.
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
        // Clears the previous draw's segments; without this each draw would append another outline
        // to the same path.
        path.reset();
        if (outgoing)
        {
            canvas.drawColor(Color.TRANSPARENT);
            // Style and colour are set on the caller's paint, so that paint keeps them after draw
            // returns.
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(color);
            // Traced clockwise from the end of the top-left corner, and each corner is a quadratic
            // curve whose control point is the sharp corner itself. With width 200, height 80,
            // radius 10 and tailSize 15 the body spans x 0 to 185: top edge (10,0) to (175,0),
            // curve to (185,10), right side down to (185,70), curve to (175,80), and so round to
            // (10,0).
            path.moveTo(this.radius, 0);
            path.lineTo(this.getWidth() - this.radius - this.tailSize, 0);
            path.quadTo(this.getWidth() - this.tailSize, 0, this.getWidth() - this.tailSize,
                    this.radius);
            path.lineTo(this.getWidth() - this.tailSize, this.getHeight() - this.radius);
            path.quadTo(this.getWidth() - this.tailSize, this.getHeight(), this.getWidth()
                    - this.radius - this.tailSize,this.getHeight() );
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
            // Same outline shifted right by tailSize, so the body spans x tailSize to width: with
            // the sizes above, x 15 to 200, and the top edge starts at (25,0).
            path.moveTo(this.radius + this.tailSize, 0);
            path.lineTo(this.getWidth() - this.radius, 0);
            path.quadTo(this.getWidth(), 0, this.getWidth(), this.radius);
            path.lineTo(this.getWidth(), this.getHeight() - this.radius);
            path.quadTo(this.getWidth(), this.getHeight(), this.getWidth() - this.radius,
                    this.getHeight());
            path.lineTo(this.radius + this.tailSize, this.getHeight());
            path.quadTo(this.tailSize, this.getHeight(), this.tailSize, this.getHeight()
                    - this.radius);
            path.lineTo(this.tailSize, this.radius);
            path.quadTo(this.tailSize, 0, this.radius + this.tailSize, 0);
            canvas.drawPath(path, paint);
        }
    }

}
