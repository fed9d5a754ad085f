/*
 * Drives the checkout list, which has three kinds of rows: a delivery address card, a delivery
 * date and time picker, and an order summary that nests a CartDetailListAdapter of items, taxes
 * and discount. The item_type of each CartDetailsItemType (1, 2 or 3) picks the row kind, and
 * notifyItem swaps in new items, totals and tax arrays, then rebinds. Picking a date rebuilds the
 * time-slot map for that day, and the time dialog lists those slots. Chosen values are kept as
 * display strings and passed on to the CartDetailFragment. Delivery options come from the retail
 * data's preferred-time settings, which the constructor reads once.
 */
package catalog.adapter;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import catalog.beans.Address;
import catalog.beans.CartDetailsItemType;
import catalog.beans.Cart_Bean;
import catalog.beans.EmptyLayoutData;
import catalog.beans.TimeDelivery;
import catalog.listener.OnTimeChosen;
import catalog.ui.fragment.AddNewAddressFragment;
import catalog.ui.fragment.CartDetailFragment;
import catalog.utils.Constants;
import catalog.utils.Utility;
import catalog.widget.EmptyRecyclerView;

import com.eureka.my.jiet.R;
import com.google.gson.Gson;
import com.dortevel.master.bean.PreferedTime;
import com.dortevel.master.global.AppState;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;

public class CartDetailsNewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements OnTimeChosen {

    /**
     * Used as case labels in onBindViewHolder, which switches on the result of getItemViewType.
     */
    private static final int TYPE_ADDRESS = 1;
    private static final int TYPE_PREFERED_TIME_SLOTS = 2;
    /**
     * Last date picked, as day-month-year text without leading zeros; onDateSelected also passes
     * on this value.
     */
    public String selcetedDateString;
    private static final int TYPE_ORDERSUMMARY = 3;

    private Activity activity = null;
    private ArrayList<CartDetailsItemType> cartDetailsItemTypes = null;

    /**
     * Holds a prompt until the user picks a time; the time-slot row shows this text on each bind,
     * as it does the date string below.
     */
    private String preferredTimeString = null;
    private String preferredDateString = null;

    /**
     * Delivery slots keyed by Integer. showDatePickerDialog rebuilds them for the picked day, and
     * the time dialog reads them when it opens; the map is empty until a date is picked.
     */
    private HashMap<Integer, TimeDelivery> timeList = new HashMap<>();
    private String instruction = "";
    private int choose_address_position = 0;
    private boolean isSelected = false;
    private float totalAmount;
    private String currentDateString;
    private float[] allTaxValue;
    private float promoDiscount;
    private String start_time;
    private String end_time;
    private String[] taxName;
    private String[] taxPercentage;
    private PreferedTime preferedTime;

    /**
     * Receives the date and time choices; it may be null, and each call checks for that first.
     */
    private CartDetailFragment cartDetailFragment;

    public CartDetailsNewAdapter(Activity activity, CartDetailFragment cartDetailFragment, ArrayList<CartDetailsItemType> cartDetailsItemTypes, float totalAmount, String[] taxName, String[] taxPercentage, float[] allTaxValue, float promoDiscounts) {
        this.activity = activity;
        this.cartDetailsItemTypes = cartDetailsItemTypes;
        this.totalAmount = totalAmount;
        this.promoDiscount = promoDiscounts;
        this.allTaxValue = allTaxValue;
        this.taxName = taxName;
        this.taxPercentage = taxPercentage;
        preferredTimeString = "Select delivery time";
        preferredDateString = "Select delivery date";

        this.cartDetailFragment = cartDetailFragment;

        // With no delivery-slot settings in the retail data, preferedTime is null. The
        // dialog click handler checks for this, and the binding code runs inside try blocks.
        String json = new Gson().toJson(AppState.getInstance().appPreferences.getRetailData().getPreferedTime());
        // The Gson round trip turns the retail data's value into a separate PreferedTime object,
        // which the binding and dialog code read.
        preferedTime = new Gson().fromJson(json,PreferedTime.class);

    }

    /**
     * Replaces all the inputs at once and rebinds every row, so the summary row builds a fresh
     * nested adapter from the new taxes and total.
     */
    public void notifyItem(ArrayList<CartDetailsItemType> cartDetailsItemTypes, float totalAmount, String[] taxName,  String[] taxPercentage,float[] allTaxValue, float promoDiscounts) {
        this.cartDetailsItemTypes = cartDetailsItemTypes;
        this.totalAmount = totalAmount;
        this.promoDiscount = promoDiscounts;
        this.allTaxValue = allTaxValue;
        this.taxName = taxName;
        this.taxPercentage = taxPercentage;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;

        if (viewType == Constants.CartDetailViewType.TYPE_ADDRESS.getViewType()) {
            View address = LayoutInflater.from(AppState.getInstance().mainActivity).inflate(R.layout.cart_detail_address_row, parent, false);
            viewHolder = new AddressViewHolder(address);
        } else if (viewType == Constants.CartDetailViewType.TYPE_PREFERED_TIME_SLOTS.getViewType()) {
            View retView = LayoutInflater.from(AppState.getInstance().mainActivity).inflate(R.layout.cart_detail_delivery_time, parent, false);
            viewHolder = new DeliveryTimeViewHolder(retView);
        } else if (viewType == Constants.CartDetailViewType.TYPE_ORDERSUMMARY.getViewType()) {
            View special = LayoutInflater.from(AppState.getInstance().mainActivity).inflate(R.layout.cart_details_list_item, parent, false);
            viewHolder = new OrderSummaryViewHolder(special);
        }
        // Holders for any non-negative type are marked not recyclable, so RecyclerView does not
        // reuse a row's holder for another position.
        if (viewType > -1) {
            viewHolder.setIsRecyclable(false);
        }
        return viewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        int itemType = 0;
        // An item_type other than 1, 2 or 3 leaves the type at 0.
        switch (cartDetailsItemTypes.get(position).getItem_type()) {
            case 1:
                itemType = Constants.CartDetailViewType.TYPE_ADDRESS.getViewType();
                break;
            case 2:
                itemType = Constants.CartDetailViewType.TYPE_PREFERED_TIME_SLOTS.getViewType();
                break;
            case 3:
                itemType = Constants.CartDetailViewType.TYPE_ORDERSUMMARY.getViewType();
                break;
        }

        return itemType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Each case catches and prints any exception, so a failure leaves that row partly bound
        // instead of stopping the list.
        switch (getItemViewType(position)) {

            case TYPE_ADDRESS:
                try {
                    final Address address =(Address) cartDetailsItemTypes.get(position).getAddress();
                    // With no address, the address layout is hidden and a button opens the
                    // add-address screen.
                    if (address==null) {
                        ((AddressViewHolder) holder).mainLayout.setVisibility(View.GONE);
                        ((AddressViewHolder) holder).noAddressTag.setText(R.string.add_new_address);
                        ((AddressViewHolder) holder).noAddressTag.setTextColor(Utility.getThemeColor());
                        Utility.setBackground(((AddressViewHolder) holder).addAddressButton);
                        ((AddressViewHolder) holder).addAddressButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AddNewAddressFragment fragment = new AddNewAddressFragment();
                                Bundle b = new Bundle();
                                b.putInt("camefromonaddnewaddress",1);
                                fragment.setArguments(b);
                                AppState.getInstance().mainActivity.navigateToFragment(fragment);
                            }
                        });

                    } else {

                        ((AddressViewHolder) holder).noAddressLayout.setVisibility(View.GONE);
                        ((AddressViewHolder) holder).noAddressTag.setVisibility(View.GONE);
                        ((AddressViewHolder) holder).addressLine1.setText(address.getAddress_1());
                        ((AddressViewHolder) holder).addressLine2.setText(address.getAddress_2());
                        ((AddressViewHolder) holder).countryView.setText(address.getCountry());
                        ((AddressViewHolder) holder).cityView.setText(address.getCity());
                        ((AddressViewHolder) holder).stateView.setText(address.getState());
                        ((AddressViewHolder) holder).pincodeView.setText(address.getPostcode());
                        ((AddressViewHolder) holder).nameView.setText(AppState.getInstance().appPreferences.getUserName());
                        ((AddressViewHolder) holder).phoneView.setText(AppState.getInstance().appPreferences.getUserPhone());
                        ((AddressViewHolder) holder).editTag.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Editing needs a network connection; when offline, a toast
                                // appears and no screen opens.
                                if (Utility.isNetworkConnectionAvailable(AppState.getInstance().mainActivity)) {
                                    AddNewAddressFragment fragment = new AddNewAddressFragment();
                                    Bundle b = new Bundle();
                                    // Passes the bound address as a Parcelable so the edit screen
                                    // starts from it; the same flag as the add path is set too.
                                    b.putParcelable("INTENT_ADDRESS_STRING", address);
                                    b.putInt("camefromonaddnewaddress",1);
                                    fragment.setArguments(b);
                                    AppState.getInstance().mainActivity.navigateToFragment(fragment);
                                } else {
                                    Toast.makeText(AppState.getInstance().mainActivity, AppState.getInstance().mainActivity.getResources().getString(R.string.no_internet_alert), Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case TYPE_PREFERED_TIME_SLOTS:
                try {
                    // The explanatory layout shows when either date or time selection is on (flag
                    // 1); any other value counts as off.
                    if (preferedTime.getSelect_date() == 1 || preferedTime.getSelect_time() == 1) {
                        ((DeliveryTimeViewHolder) holder).dummyLayout.setVisibility(View.VISIBLE);
                    } else {
                        ((DeliveryTimeViewHolder) holder).dummyLayout.setVisibility(View.GONE);
                    }

                    // With time selection on, the row shows the current time text, and a tap opens
                    // the slot dialog with the current timeList.
                    if (preferedTime.getSelect_time() == 1) {

                        ((DeliveryTimeViewHolder) holder).timeView.setVisibility(View.VISIBLE);
                        ((DeliveryTimeViewHolder) holder).chosenTimeView.setVisibility(View.VISIBLE);
                        ((DeliveryTimeViewHolder) holder).chosenTimeView.setText(preferredTimeString + "");
                        ((DeliveryTimeViewHolder) holder).chosenTimeView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (preferedTime != null) {
                                    ShowAlertDialogWithListview(timeList, preferedTime);
                                }
                            }
                        });
                    } else {
                        ((DeliveryTimeViewHolder) holder).chosenTimeView.setVisibility(View.GONE);
                        ((DeliveryTimeViewHolder) holder).timeView.setVisibility(View.GONE);
                    }
                    if (preferedTime.getSelect_date() == 1) {
                        ((DeliveryTimeViewHolder) holder).deliveryDateView.setVisibility(View.VISIBLE);
                        ((DeliveryTimeViewHolder) holder).dateView.setVisibility(View.VISIBLE);
                        ((DeliveryTimeViewHolder) holder).deliveryDateView.setText(preferredDateString + "");
                        ((DeliveryTimeViewHolder) holder).deliveryDateView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The picker writes its result straight into this row's date view.
                                showDatePickerDialog(((DeliveryTimeViewHolder) holder).deliveryDateView);
                            }
                        });
                    } else {
                        ((DeliveryTimeViewHolder) holder).deliveryDateView.setVisibility(View.GONE);
                        ((DeliveryTimeViewHolder) holder).dateView.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case TYPE_ORDERSUMMARY:
                try {
                    // Builds a new nested adapter on every bind from this row's cart lines and the
                    // current tax arrays and discount. The total is shown as float text, so 250
                    // displays as "250.0".
                    ArrayList<Cart_Bean> productList = cartDetailsItemTypes.get(position).getCart_been();
                    CartDetailListAdapter adapter = new CartDetailListAdapter(AppState.getInstance().mainActivity, productList, taxName,taxPercentage, allTaxValue, promoDiscount);
                    ((OrderSummaryViewHolder) holder).itemList.setAdapter(adapter);
                    ((OrderSummaryViewHolder) holder).totalAmountText.setText(totalAmount + "");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
        }
    }
    private class AddressViewHolder extends RecyclerView.ViewHolder {

        private TextView nameView, addressLine1, addressLine2, cityView, pincodeView, stateView, countryView, phoneView, editTag, deliveryAddressTag, noAddressTag;
        private RelativeLayout mainLayout, noAddressLayout;
        private Button addAddressButton;
        private View yellowLine;

        public AddressViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.name);
            editTag = (TextView) itemView.findViewById(R.id.editTag);
            // The edit tag shows an icon glyph from the app font, not plain text.
            editTag.setTypeface(Utility.getFont());
            editTag.setText(R.string.edit_icon);
            if (Build.VERSION.SDK_INT>=23) {
                editTag.setTextColor(Color.parseColor("#808080"));
            }
            else {
                editTag.setTextColor(Color.parseColor("#808080"));
            }
            yellowLine = itemView.findViewById(R.id.yellowLine);

            addAddressButton=(Button) itemView.findViewById(R.id.addAddress);
            yellowLine.setBackgroundColor(Utility.getThemeColor());
            mainLayout = (RelativeLayout) itemView.findViewById(R.id.mainLayout);
            noAddressLayout = (RelativeLayout) itemView.findViewById(R.id.noAddressLayout);
            noAddressTag=(TextView) itemView.findViewById(R.id.noAddressTag);
            addressLine1 = (TextView) itemView.findViewById(R.id.addressLine1);
            addressLine2 = (TextView) itemView.findViewById(R.id.addressLine2);
            cityView = (TextView) itemView.findViewById(R.id.city);
            pincodeView = (TextView) itemView.findViewById(R.id.pincode);
            stateView = (TextView) itemView.findViewById(R.id.state);
            countryView = (TextView) itemView.findViewById(R.id.country);
            phoneView = (TextView) itemView.findViewById(R.id.phone);
            deliveryAddressTag = (TextView) itemView.findViewById(R.id.deliveryAddressTag);
            // Color.parseColor throws IllegalArgumentException if the heading colour text is not a
            // valid colour, and the holder is then never created.
            deliveryAddressTag.setTextColor(Color.parseColor(AppState.getInstance().appPreferences.getHeadingColor()));

        }
    }
    private class DeliveryTimeViewHolder extends RecyclerView.ViewHolder {

        private TextView timeView, dateView, deliveryDateView, chosenTimeView, preferredTimeView;
        LinearLayout dummyLayout;
        private View yellowLine;

        public DeliveryTimeViewHolder(View itemView) {
            super(itemView);
            dummyLayout = (LinearLayout) itemView.findViewById(R.id.text_dummy_layout);
            chosenTimeView = (TextView) itemView.findViewById(R.id.chosen_time);
            yellowLine = itemView.findViewById(R.id.yellowLine);
            yellowLine.setBackgroundColor(Utility.getThemeColor());
            preferredTimeView = (TextView) itemView.findViewById(R.id.prefferred_time);
            preferredTimeView.setTextColor(Color.parseColor(AppState.getInstance().appPreferences.getHeadingColor()));
            deliveryDateView = (TextView) itemView.findViewById(R.id.delivery_date);
            dateView = (TextView) itemView.findViewById(R.id.date);
            timeView = (TextView) itemView.findViewById(R.id.time);

        }
    }
    private class OrderSummaryViewHolder extends RecyclerView.ViewHolder {

        RecyclerView itemList;
        TextView totalAmountText;
        private TextView orderSummaryTag;

        public OrderSummaryViewHolder(View itemView) {
            super(itemView);
            itemList = (RecyclerView) itemView.findViewById(R.id.itemList);


            // One span laid out vertically gives a single-column list of summary lines.
            StaggeredGridLayoutManager mLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
            itemList.setLayoutManager(mLayoutManager);
            totalAmountText = (TextView) itemView.findViewById(R.id.totalAmmount);
            orderSummaryTag = (TextView) itemView.findViewById(R.id.orderSummaryTag);
            orderSummaryTag.setTextColor(Color.parseColor(AppState.getInstance().appPreferences.getHeadingColor()));

        }
    }

    /**
     * Opens a date picker that starts at today, with earlier days blocked.
     */
    private void showDatePickerDialog(final TextView dateTextView) {
        final Calendar c = Calendar.getInstance();
        final int year = c.get(Calendar.YEAR);
        final int month = c.get(Calendar.MONTH);
        final int day = c.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog = new DatePickerDialog(AppState.getInstance().mainActivity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year_, int monthOfYear,
                                  int dayOfMonth) {

                // monthOfYear is zero-based, hence the +1. Day 5 with monthOfYear 2 gives "5-3-"
                // followed by the year.
                selcetedDateString = dayOfMonth + "-" + ((monthOfYear + 1)) + "-" + year_;
                // Today's date in the same format, built from the values captured when the dialog
                // opened.
                currentDateString = day+"-"+(month+1)+"-"+year;

                start_time = preferedTime.getStart_time();
                end_time = preferedTime.getEnd_time();

                // The calendar is set to the picked day, keeping the current time of day, so the
                // slots are built for that day.
                Calendar calendar = GregorianCalendar.getInstance();
                calendar.set(year_, monthOfYear, dayOfMonth);
                // Replaces the slot map; a time chosen earlier is still kept in
                // preferredTimeString.
                timeList = Utility.getDeliveryTimeList(start_time, end_time, preferedTime.getTime_interval(), calendar);
                // Stored so that later rebinds keep showing the date, while the view itself is
                // updated right away.
                preferredDateString = selcetedDateString;
                dateTextView.setText(selcetedDateString);
                onDateSelected(selcetedDateString);

            }
        }, year, month, day);
        // The minimum is the current moment, so today and later days stay selectable.
        datePickerDialog.getDatePicker().setMinDate(c.getTimeInMillis());
        datePickerDialog.show();
    }

    @Override
    public int getItemCount() {
        return cartDetailsItemTypes.size();
    }

    @Override
    public void onTimeSelected(TimeDelivery time) {
        // CustomAlertAdapter receives this adapter in ShowAlertDialogWithListview and calls this
        // method. The new text appears once the row is rebound, which the dialog's OK button does.
        preferredTimeString = time.getTime();
        if(cartDetailFragment != null){
            cartDetailFragment.onTimeSelected(time);
        }
    }

    @Override
    public void onDateSelected(String date) {
        if(cartDetailFragment != null){
            // Passes on the field, which showDatePickerDialog sets just before calling here.
            cartDetailFragment.onDateSelected(selcetedDateString);
        }
    }
    /**
     * Builds and shows a centred dialog with no title that lists the delivery slots; an empty view
     * appears when there are none.
     */
    public void ShowAlertDialogWithListview(HashMap<Integer, TimeDelivery> timeList, PreferedTime preferedTime) {
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(activity, R.style.Dialog);
        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.alert_dialog_time_list, null);

        Button cancel = (Button) view.findViewById(R.id.cancelBtn);
        Utility.setBackground(cancel);
        Button ok = (Button) view.findViewById(R.id.okBtn);

        TextView clockImage = (TextView) view.findViewById(R.id.clock_image);
        clockImage.setTypeface(Utility.getFont());
        clockImage.setText(AppState.getInstance().mainActivity.getResources().getText(R.string.clock_icon));
        clockImage.setTextColor(Utility.getThemeColor());
        Utility.setBackground(ok);
        builderSingle.setView(view, 0, 0, 0, 0);
        final AlertDialog alertDialog = builderSingle.create();
        EmptyRecyclerView mRecyclerView = (EmptyRecyclerView) view.findViewById(R.id.time_list);

        FrameLayout framelayout = (FrameLayout) view.findViewById(R.id.timeEmptylayout);
        View inflate = AppState.getInstance().mainActivity.getLayoutInflater().inflate(R.layout.common_empty_view, framelayout);
        inflate.setTag(new EmptyLayoutData(R.string.clock_icon,R.string.empty_time_title,R.string.empty_time_message,R.string.empty_time_button_text));
        // The dialog is stored on the empty view under alert_dialog_tag, beside its
        // EmptyLayoutData, so code holding that view can reach the dialog.
        inflate.setTag(R.id.alert_dialog_tag,alertDialog);
        mRecyclerView.setEmptyView(inflate);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, 1);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        gridLayoutManager.setAutoMeasureEnabled(true);

        // Without date selection, the time slots are built for today
        timeList = preferedTime.getSelect_date() == 0 ? (timeList.size() == 0 ? Utility.getDeliveryTimeList(preferedTime.getStart_time(), preferedTime.getEnd_time(), preferedTime.getTime_interval(), GregorianCalendar.getInstance()) : timeList) : timeList;
        CustomAlertAdapter adapter = new CustomAlertAdapter(activity, this, timeList);
        mRecyclerView.setAdapter(adapter);
        // Shows the empty view at once if the adapter has no slots.
        mRecyclerView.checkIfEmpty();
        // The title feature has to be dropped before the dialog is shown.
        alertDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // notifyDataSetChanged rebinds the rows, so the time row shows the updated
                // preferredTimeString.
                alertDialog.dismiss();
                notifyDataSetChanged();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the dialog; the rows are not rebound here.
                alertDialog.dismiss();
            }
        });
        alertDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        alertDialog.show();

    }

}
