/*
 * Shows payment options as rows with a title, an icon glyph and an arrow, and also serves as the
 * list's item click listener. getView stores each option's title as a keyed tag on its row.
 * onItemClick reads that tag back and compares it, ignoring case, with three resource strings.
 * Cash on delivery opens ThanksFragment with a success bundle, CC Avenue is handed to the owning
 * SelectPaymentFragment, and the generic gateway option or a row without a title tag shows a
 * no-payment toast.
 */
package catalog.adapter;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import catalog.beans.Address;
import catalog.beans.PaymentOptionBean;
import catalog.ui.fragment.SelectPaymentFragment;
import catalog.ui.fragment.ThanksFragment;
import catalog.utils.Utility;

import com.eureka.my.jiet.R;
import com.dortevel.master.global.AppState;

import java.util.ArrayList;

public class SelectPaymentAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    private ArrayList<PaymentOptionBean> options;

    private float totalAmount = 0;

    private Address address = null;


    /**
     * Passed on as "orderId" to ThanksFragment when cash on delivery is chosen.
     */
    private String orderId;

    /**
     * Owning fragment; receives the CC Avenue selection through on_ccavanueCilck.
     */
    private SelectPaymentFragment selectPaymentFragment;


    public SelectPaymentAdapter(
            SelectPaymentFragment selectPaymentFragment,
            ArrayList<PaymentOptionBean> options,
            float totalAmount,
            Address address,
            String orderId) {

        this.options = options;
        this.totalAmount = totalAmount;
        this.address = address;
        this.orderId = orderId;
        this.selectPaymentFragment = selectPaymentFragment;

    }

    @Override
    public int getCount() {
        return options.size();
    }

    @Override
    public Object getItem(int i) {
        return options.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row id is just its position.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View itemView = view;
        ViewHolder holder;
        // New rows are inflated and given their typefaces once, with the holder kept in the plain
        // tag. Reused rows recover that holder instead of looking views up again.
        if (view == null) {
            itemView = LayoutInflater.from(AppState.getInstance().mainActivity).inflate(R.layout.select_payment_item, null);
            holder = new ViewHolder();
            holder.title = (TextView) itemView.findViewById(R.id.title);
            holder.imageText = (TextView)itemView.findViewById(R.id.image);
            holder.arrowText = (TextView) itemView.findViewById(R.id.arrow);
            holder.imageText.setTypeface(Utility.getFont(AppState.getInstance().mainActivity));
            holder.arrowText.setTypeface(Utility.getFont(AppState.getInstance().mainActivity));
            itemView.setTag(holder);
        } else {
            holder = (ViewHolder) itemView.getTag();
        }

        PaymentOptionBean option = options.get(i);

        // Uses a keyed tag so the title does not overwrite the holder stored in the plain tag.
        // onItemClick depends on this tag being present.
        itemView.setTag(R.string._tag_payment_type, option.getTitle());
        holder.title.setText(option.getTitle());
        holder.title.setTextColor(Color.parseColor(AppState.getInstance().appPreferences.getPrimaryToolbarColor()));

        holder.imageText.setText(option.getIcomoonImage());
        holder.imageText.setTextColor(Color.parseColor(AppState.getInstance().appPreferences.getPrimaryToolbarColor()));

        holder.arrowText.setTextColor(Color.parseColor(AppState.getInstance().appPreferences.getPrimaryToolbarColor()));
        holder.arrowText.setText(AppState.getInstance().mainActivity.getResources().getString(R.string.forword_arrow_icon));

        return itemView;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View clickedView, int i, long l) {


        if (clickedView != null) {

            String option = (String) clickedView.getTag(R.string._tag_payment_type);

            if (option != null) {

                // The title must equal the localized resource text, ignoring case. A title
                // matching none of the three resources does nothing on click.
                if (option.equalsIgnoreCase(AppState.getInstance().mainActivity.getResources().getString(R.string.cash_on_delivery_text))) {

                    ThanksFragment fragment = new ThanksFragment();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("gottransactionstatus", true);
                    bundle.putString("orderId", orderId);
                    bundle.putString("paymentGateway", "Cash On Delivery");
                    // payment_type is the string "0". transactionId is the current time in
                    // milliseconds as a string, for example "1700000000000".
                    bundle.putString("payment_type", String.valueOf(0));
                    bundle.putString("transactionId", String.valueOf(System.currentTimeMillis()));
                    bundle.putString("transaction_status", "Transaction Successful!");

                    fragment.setArguments(bundle);
                    AppState.getInstance().mainActivity.navigateToFragment(fragment);

                } else if (option.equalsIgnoreCase(AppState.getInstance().mainActivity.getResources().getString(R.string.cc_avenue))) {

                    selectPaymentFragment.on_ccavanueCilck();

                } else if (option.equalsIgnoreCase(AppState.getInstance().mainActivity.getResources().getString(R.string.payment_gateway_text))) {

                    Utility.displayToastMessage(R.string.no_payment_messgae);

                }
            } else {
                // A row with no title tag gets the same toast as the generic gateway option.
                Utility.displayToastMessage(R.string.no_payment_messgae);
            }

        }

    }

    public class ViewHolder {

        public TextView imageText;
        public TextView arrowText;
        public TextView title;

    }
}
