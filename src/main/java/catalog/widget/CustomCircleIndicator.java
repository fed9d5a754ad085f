/*
 * Draws one dot per page of the attached ViewPager and highlights the current page. setViewPager
 * registers the view as the pager's page listener and reads its current item; onPageSelected then
 * updates that index and redraws. The dot count is read from the pager's adapter at each draw.
 */
package catalog.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots under a pager, one per page; the dot of the current page is filled in the theme
 * colour.
 */
public class CustomCircleIndicator extends View implements ViewPager.OnPageChangeListener {

    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager viewPager;
    private int current;

    public CustomCircleIndicator(Context context) {
        super(context);
        init();
    }

    public CustomCircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomCircleIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        paint.setColor(Color.LTGRAY);
        try {
            // Falls back to dark grey when the theme colour cannot be read, so the indicator still
            // draws.
            selectedPaint.setColor(catalog.utils.Utility.getThemeColor());
        } catch (Exception e) {
            selectedPaint.setColor(Color.DKGRAY);
        }
    }

    public void setViewPager(ViewPager viewPager) {
        // Detaches from a previously set pager so its page changes no longer move these dots.
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(this);
        }
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        // Starts from the pager's current page instead of the first, in case it was already
        // turned.
        current = viewPager.getCurrentItem();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until a pager with an adapter is set.
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        int count = viewPager.getAdapter().getCount();
        float radius = getResources().getDisplayMetrics().density * 4;
        float gap = radius * 3;
        // Centres the row; with density 2 the radius is 8 and the gap 24, so three dots in a 200
        // px wide view start at (200 - 48) / 2 = 76 and sit at 76, 100 and 124.
        float startX = (getWidth() - (count - 1) * gap) / 2f;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(startX + i * gap, y, radius, i == current ? selectedPaint : paint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        current = position;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
