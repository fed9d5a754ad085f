/*
 * TextView that rewrites any text it receives as a price. The default currency is stored as JSON
 * in app preferences and parsed with Gson. It decides the currency symbol and whether that symbol
 * goes before or after the formatted number, while a zero amount is shown as "Price On Demand".
 */
package catalog.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import catalog.beans.Currency;
import catalog.utils.Utility;

import com.google.gson.Gson;
import com.dortevel.master.global.AppState;

public class CurrencyTextView extends TextView {

    public CurrencyTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    public CurrencyTextView(Context context) {
        super(context);
    }
    public CurrencyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setElegantTextHeight(boolean elegant) {
        super.setElegantTextHeight(elegant);
    }

    /**
     * Commas are stripped first, so "1,250.5" is parsed as 1250.5 and formatted for the currency
     * code. With is_left equal to 1 the text is symbol, space, number; otherwise it is number,
     * space, symbol. Only "0" and "0.00" count as zero.
     */
    @Override
    public void setText(CharSequence text, BufferType type) {
        StringBuilder result = new StringBuilder();
        try{
            Currency currency = new Gson().fromJson(AppState.getInstance().appPreferences.getDefaultCurrency(), Currency.class);
            // Do decimal configuration and currency configuration
            CharSequence textToSet = Utility.removeCommas(text.toString());
            if(textToSet != null && textToSet.length() != 0){
                if(textToSet.toString().equalsIgnoreCase("0") ||
                        textToSet.toString().equalsIgnoreCase("0.00")) {
                    result.append("Price On Demand");
                }else{
                    java.util.Currency mCurrency = java.util.Currency.getInstance(currency.getCode());
                    String formattedNumber = Utility.formatNumber(Float.parseFloat(""+textToSet), currency.getCode());
                    String currencySymbol = mCurrency.getSymbol();
                    if(currency.getIs_left() == 1)
                    {
                        result.append(currencySymbol);
                        result.append(" ");
                        result.append(formattedNumber);
                    }else
                    {
                        result.append(formattedNumber);
                        result.append(" ");
                        result.append(currencySymbol);
                    }
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        super.setText(result, TextView.BufferType.NORMAL);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnPreDrawListener(this);
        super.onDetachedFromWindow();
    }
}
