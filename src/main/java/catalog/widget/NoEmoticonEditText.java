/*
 * Adds one input filter after any existing ones. It removes each code point whose Character type
 * is SURROGATE or OTHER_SYMBOL from typed or pasted text. All three constructors call init, so the
 * filter is present however the view is created.
 */
package catalog.widget;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * An EditText that drops emoji and other symbol characters as they are typed or pasted.
 */
public class NoEmoticonEditText extends EditText {

    public NoEmoticonEditText(Context context) {
        super(context);
        init();
    }

    public NoEmoticonEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NoEmoticonEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        InputFilter[] filters = getFilters();
        // The existing filters are copied ahead of the new one rather than replaced, so filters
        // set from XML, such as a length limit, still run first.
        InputFilter[] withEmoticonFilter = new InputFilter[filters.length + 1];
        System.arraycopy(filters, 0, withEmoticonFilter, 0, filters.length);
        withEmoticonFilter[filters.length] = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Stays null while nothing has been dropped. Returning null tells the framework to
                // accept the source unchanged, so clean input is not copied.
                StringBuilder kept = null;
                for (int i = start; i < end; ) {
                    int codePoint = Character.codePointAt(source, i);
                    int length = Character.charCount(codePoint);
                    int type = Character.getType(codePoint);
                    boolean emoticon = type == Character.SURROGATE || type == Character.OTHER_SYMBOL;
                    if (emoticon && kept == null) {
                        // At the first dropped code point, the text before it is copied in; after
                        // that only kept code points are appended. For "a☺b", kept is "a" at the
                        // symbol and "ab" at the end.
                        kept = new StringBuilder(source.subSequence(start, i));
                    } else if (!emoticon && kept != null) {
                        kept.appendCodePoint(codePoint);
                    }
                    i += length;
                }
                return kept;
            }
        };
        setFilters(withEmoticonFilter);
    }
}
