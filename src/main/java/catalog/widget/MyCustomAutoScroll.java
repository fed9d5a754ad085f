/*
 * Turns a ViewPager's pages on a timer through a Handler message that reschedules itself after
 * each turn while auto scrolling is on. Touch handling pauses that chain on a finger down and
 * restarts it on lift, and detaching from the window drops pending messages. Through reflection
 * the pager's internal scroller is replaced so every page turn lasts scrollDurationFactor times
 * its usual time. A {height, width} Integer[] tag can size the pager to a fixed aspect ratio.
 */
package catalog.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * A ViewPager that turns its pages by itself every interval, forward or back. At the end it goes
 * round to the other end when cycling, animated when the border animation is on. A touch stops the
 * turning until the finger lifts.
 */
public class MyCustomAutoScroll extends ViewPager {

    private static final String TAG = "MyCustomAutoScroll";
    private static final int SCROLL_WHAT = 0;
    /** Turns toward earlier pages; any other direction turns toward later ones. */
    public static final int LEFT = 0;
    public static final int RIGHT = 1;

    /**
     * Delay between page turns in milliseconds.
     */
    private long interval = 1500;
    private boolean isCycle = true;
    private boolean isBorderAnimation = true;
    private boolean isAutoScroll = false;
    /**
     * Marks a pause caused by a touch, so only that pause is resumed on lift and a deliberate stop
     * stays stopped.
     */
    private boolean stopByTouch = false;
    private double scrollDurationFactor = 1.0;
    private int direction = RIGHT;
    private final Handler handler;

    public MyCustomAutoScroll(Context context) {
        super(context);
        handler = new ScrollHandler(this);
        setViewPagerScroller();
    }

    public MyCustomAutoScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
        handler = new ScrollHandler(this);
        setViewPagerScroller();
    }

    public void startAutoScroll() {
        startAutoScroll(interval);
    }

    public void startAutoScroll(int delayTimeInMills) {
        startAutoScroll((long) delayTimeInMills);
    }

    private void startAutoScroll(long delayTimeInMills) {
        isAutoScroll = true;
        // Drops any pending turn first, so repeated starts never run two timer chains at once.
        handler.removeMessages(SCROLL_WHAT);
        handler.sendEmptyMessageDelayed(SCROLL_WHAT, delayTimeInMills);
    }

    public void stopAutoScroll() {
        isAutoScroll = false;
        handler.removeMessages(SCROLL_WHAT);
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public void setCycle(boolean isCycle) {
        this.isCycle = isCycle;
    }

    public void setBorderAnimation(boolean isBorderAnimation) {
        this.isBorderAnimation = isBorderAnimation;
    }

    /**
     * Page turns take this many times their usual time.
     */
    public void setScrollDurationFactor(double scrollFactor) {
        scrollDurationFactor = scrollFactor;
    }

    /**
     * Sizes the pager to the screen width with the aspect ratio of the tag, an Integer[]{height,
     * width}.
     */
    public void setImageDimensiionsWithAspectRatio() {
        try {
            Integer[] dimensions = (Integer[]) getTag();
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            ViewGroup.LayoutParams params = getLayoutParams();
            // With a tag of {300, 600} on a 1080 px wide screen the height becomes 300 * 1080 /
            // 600 = 540; a missing or wrong tag or absent layout params is only logged.
            params.height = Math.round((float) dimensions[0] * metrics.widthPixels / dimensions[1]);
            setLayoutParams(params);
        } catch (Exception e) {
            Log.e(TAG, "no image size to scale to", e);
        }
    }

    private void scrollOnce() {
        PagerAdapter adapter = getAdapter();
        int count;
        // With no adapter or a single page there is nothing to turn to.
        if (adapter == null || (count = adapter.getCount()) <= 1) {
            return;
        }
        int nextItem = direction == LEFT ? getCurrentItem() - 1 : getCurrentItem() + 1;
        if (nextItem < 0 || nextItem >= count) {
            if (isCycle) {
                // At an end the pager wraps when cycling: with 4 pages, going right from page 3
                // lands on page 0 and going left from page 0 lands on page 3; without cycling it
                // stays put.
                setCurrentItem(nextItem < 0 ? count - 1 : 0, isBorderAnimation);
            }
        } else {
            setCurrentItem(nextItem, true);
        }
    }

    /** Without a fixed height, a {height, width} tag gives the pager the width it gets in that aspect ratio. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Integer[] size = getTag() instanceof Integer[] ? (Integer[]) getTag() : null;
        // Only applies when the parent does not fix the height; a width of 1000 with a tag of {9,
        // 16} gives 1000 * 9 / 16 = 562.
        if (size != null && size[0] != null && size[1] != null && size[1] > 0
                && MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            int height = MeasureSpec.getSize(widthMeasureSpec) * size[0] / size[1];
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        // A finger down pauses turning only if it was running, so the page does not move under the
        // user's touch.
        if (action == MotionEvent.ACTION_DOWN && isAutoScroll) {
            stopByTouch = true;
            stopAutoScroll();
        } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && stopByTouch) {
            stopByTouch = false;
            // Restarts with the full interval after lift or cancel rather than turning at once.
            startAutoScroll(interval);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resumes turning when the view comes back, since detaching only dropped the pending
        // message and left isAutoScroll set.
        if (isAutoScroll) {
            startAutoScroll(interval);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeMessages(SCROLL_WHAT);
        super.onDetachedFromWindow();
    }

    private void setViewPagerScroller() {
        try {
            // Swaps ViewPager's private scroller for one that scales durations, keeping the
            // pager's own interpolator; if the fields cannot be reached the error is logged and
            // the duration factor has no effect.
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            Field interpolatorField = ViewPager.class.getDeclaredField("sInterpolator");
            interpolatorField.setAccessible(true);
            scrollerField.set(this, new DurationScroller(getContext(), (Interpolator) interpolatorField.get(null)));
        } catch (Exception e) {
            Log.e(TAG, "pager scroller not replaced", e);
        }
    }

    private class DurationScroller extends Scroller {

        DurationScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // Scales each scroll's time, so a 600 ms turn with a factor of 3 takes 1800 ms.
            super.startScroll(startX, startY, dx, dy, (int) (duration * scrollDurationFactor));
        }
    }

    private static class ScrollHandler extends Handler {

        private final MyCustomAutoScroll pager;

        ScrollHandler(MyCustomAutoScroll pager) {
            this.pager = pager;
        }

        @Override
        public void handleMessage(Message msg) {
            // Each handled message turns once and posts the next; once isAutoScroll is false or
            // the message is removed the chain ends.
            if (msg.what == SCROLL_WHAT && pager.isAutoScroll) {
                pager.scrollOnce();
                sendEmptyMessageDelayed(SCROLL_WHAT, pager.interval);
            }
        }
    }
}
