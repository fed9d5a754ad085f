package catalog.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import catalog.beans.ColorForRatings;

/**
 * One line of a rating summary: the star level, a bar of how many of all ratings gave it, and that
 * count.
 */
public class RatingBarWidget extends LinearLayout {

    private TextView labelView;
    private ProgressBar bar;
    private TextView countView;

    public RatingBarWidget(Context context) {
        super(context);
        init(context);
    }

    public RatingBarWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        labelView = new TextView(context);
        bar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        countView = new TextView(context);
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        labelView.setPadding(0, 0, padding, 0);
        countView.setPadding(padding, 0, 0, 0);
        addView(labelView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(bar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(countView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * @param label the star level shown, such as "5"
     * @param count how many ratings gave this level
     * @param total how many ratings there are
     * @param stars the level, which picks the bar colour
     */
    public void setRating(String label, String count, String total, int stars) {
        int given = parse(count);
        int all = parse(total);
        labelView.setText(label + " \u2605");
        countView.setText(String.valueOf(given));
        bar.setMax(all > 0 ? all : 1);
        bar.setProgress(given);
        bar.setProgressTintList(ColorStateList.valueOf(ColorForRatings.getColorByRatingType(stars)));
    }

    private int parse(String number) {
        try {
            return Math.round(Float.parseFloat(number));
        } catch (Exception e) {
            return 0;
        }
    }
}
