package catalog.widget;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that shows the HTML text handed to it as its tag.
 */
public class HtmlTextView extends TextView {

    public HtmlTextView(Context context) {
        super(context);
    }

    public HtmlTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HtmlTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Renders the tag as HTML; with no tag the text is cleared.
     */
    public void setMyText() {
        Object tag = getTag();
        setText(tag == null ? "" : Html.fromHtml(tag.toString()));
    }
}
