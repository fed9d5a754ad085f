/*
 * Drives a RecyclerView cart screen from one list of Cart_Bean rows. That list holds product lines
 * and also marker rows, which getItemViewType tells apart by their titles and binds to a product,
 * summary or promo-code layout. A running subtotal is kept in cartTotal and changed when a
 * quantity spinner changes, and a coupon discount is kept in couponCodeAmount; the summary row
 * turns both into taxes and a final total through Utility. Quantity changes, deletions and promo
 * codes are sent through ApiRequests with this adapter as the AppRequest listener, so
 * onRequestStarted shows a blocking progress dialog and onRequestCompleted parses the JSON reply
 * with Gson and updates state before rebinding. CartFragment supplies fresh data through
 * notifyDataSet and is told to refresh after a deletion.
 */
package catalog.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import catalog.beans.CartTotalAmountWithTaxes;
import catalog.beans.Cart_Bean;
import catalog.beans.CouponCode;
import catalog.beans.ResponseBean;
import catalog.beans.ResponseDetail;
import catalog.beans.ScreenData;
import catalog.beans.WishItemBean;
import catalog.db.WishlistDBHelper;
import catalog.io.http.ApiRequests;
import catalog.io.http.BaseTask;
import catalog.io.listener.AppRequest;
import catalog.ui.fragment.CartFragment;
import catalog.utils.Constants;
import catalog.utils.Utility;
import catalog.widget.BaseImageView;
import catalog.widget.CurrencyTextView;
import catalog.widget.HtmlTextView;

import com.eureka.my.jiet.R;
import com.google.gson.Gson;
import com.dortevel.master.global.AppState;

import java.util.ArrayList;

public class CartAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements AppRequest {

    /**
     * States of the promo row, held in promo_code_state and read only when the promo row is bound.
     * Server replies set NOT_VALID or SUCCESS, and the remove button sets REMOVE.
     */
    private static final int PROMO_CODE_NOT_APPLIED = 0;
    private static final int PROMO_CODE_NOT_VALID = 1;
    private static final int PROMO_CODE_SUCCESS = 2;
    private static final int PROMO_CODE_REMOVE=3;
    /**
     * Running cart subtotal. The constructor and notifyDataSet seed it, the quantity spinner
     * shifts it by unit price times the change, and the summary row and percentage coupons read
     * it.
     */
    public float cartTotal = 0;
    /**
     * Mixed list: ordinary product rows plus pseudo-rows titled "Cart summery" and "Promo Code",
     * which getItemViewType maps to the other two layouts.
     */
    public ArrayList<Cart_Bean> cartItemList = null;
    /**
     * Discount taken off in the summary. It is computed once when a coupon is accepted and reset
     * to 0 by the remove button.
     */
    public float couponCodeAmount = 0;
    public float serviceTax = 0;
    public float vatTax = 0;
    public String cartId;
    /**
     * Final amount after taxes and discount, written each time the summary row is bound.
     */
    public float totalAmount = 0;
    private Context mContext;
    private CartFragment cartFragment = null;
    private ProgressDialog progressDialog;
    /**
     * Row index that the wishlist branch of the delete reply reads; it starts at -1.
     */
    private int tempWishlistPosition = -1;
    /**
     * Shared between onBindViewHolder and the spinner listener. The listener reassigns it from the
     * spinner's tag, so after a selection it holds the changed row, not the last one bound.
     */
    private Cart_Bean cart_bean = null;
    private int promo_code_state = PROMO_CODE_NOT_APPLIED;
    /**
     * View types returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder.
     */
    private static final int CART_ITEM = 0;
    private static final int CART_SUMMERY = 1;
    private static final int CART_PROMO_CODE = 2;

    private float serviceTaxValue = 0;
    private float vatTaxValue = 0;

    private boolean addedToWishlist = false;

    private ArrayAdapter<Integer> adapter;
    private ColorDrawable applyPromocodeColorDrawable = null;
    /**
     * Same value as CART_PROMO_CODE; the promo-code failure path uses it to check whether the
     * second-to-last row is the promo row.
     */
    private static final int ITEM_VIEW_TYPE = 2;

    /**
     * Keeps the caller's list itself rather than a copy, so later changes made through
     * notifyDataSet or by the caller show up on the next bind.
     */
    public CartAdapter(Context mContext, ArrayList<Cart_Bean> cartitemList, CartFragment cartFragment, float cartTotal) {
        super();
        this.mContext = mContext;
        this.cartItemList = cartitemList;
        this.cartTotal = cartTotal;
        this.cartFragment = cartFragment;
        // The progress dialog is built on the main activity from AppState, not on mContext. It
        // cannot be cancelled, so it stays up until a request callback dismisses it.
        progressDialog = new ProgressDialog(AppState.getInstance().mainActivity);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(AppState.getInstance().mainActivity.getString(R.string.wait));
        // Stable ids come from getItemId, which returns the position, so an id follows a slot in
        // the list rather than a particular product.
        setHasStableIds(true);
        applyPromocodeColorDrawable = new ColorDrawable(Color.parseColor(AppState.getInstance().appPreferences.getPrimaryToolbarColor()));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType only returns the three known types, so one of the branches below always
        // creates the holder.
        RecyclerView.ViewHolder viewHolder = null;
        View layoutView = null;
        if (viewType == CART_ITEM) {
            layoutView = LayoutInflater.from(AppState.getInstance().mainActivity).inflate(R.layout.cart_items, parent, false);
            viewHolder = new CartItemViewHolder(layoutView);
        } else if (viewType == CART_SUMMERY) {
            layoutView = LayoutInflater.from(AppState.getInstance().mainActivity).inflate(R.layout.cart_summary, parent, false);
            viewHolder = new CartSummaryViewHolder(layoutView);
        } else if (viewType == CART_PROMO_CODE) {
            layoutView = LayoutInflater.from(AppState.getInstance().mainActivity).inflate(R.layout.cart_promo_layout, parent, false);
            viewHolder = new CartPromoViewHolder(layoutView);
        }

        // Holds for every type getItemViewType returns, so every holder created here is marked
        // recyclable.
        if (viewType > -1)
            viewHolder.setIsRecyclable(true);
        return viewHolder;

    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int i) {
        final int position = i;
        // Pseudo-rows are Cart_Beans too, so the bean is fetched for every row type before the
        // switch.
        cart_bean = cartItemList.get(i);

        switch (getItemViewType(position)) {
            case CART_ITEM:
                final CartItemViewHolder cartviewholder = (CartItemViewHolder) viewHolder;
                cartviewholder.deleteIcon.setTypeface(Utility.getFont());
                cartviewholder.deleteIcon.setTag(position);
                cartviewholder.deleteIcon.setTextColor(Utility.hexToColor("#808080"));

                // A fresh ArrayAdapter is made on each bind from the bean's quantity list, or from
                // an empty list when that is null, so a recycled spinner never shows another row's
                // choices.
                adapter = new ArrayAdapter<>(AppState.getInstance().mainActivity, android.R.layout.simple_spinner_item, (cart_bean.getQuantityArray() == null ? new ArrayList<Integer>() : cart_bean.getQuantityArray()));
                cartviewholder.quantitySpin.setAdapter(adapter);
                cartviewholder.quantitySpin.setTag(position);
                cartviewholder.quantitySpin.getBackground().setColorFilter(Color.parseColor(AppState.getInstance().appPreferences.getPrimaryToolbarColor()), PorterDuff.Mode.SRC_ATOP);
                // The spinner index is quantity minus one. For example, quantity 3 with max "5"
                // selects index 2. Passing false to setSelection only turns off animation.
                if (cart_bean.getQuantity() > 0 && cart_bean.getQuantity() < Integer.valueOf(cart_bean.getMax_quantity())) {
                    cartviewholder.quantitySpin.setSelection(cart_bean.getQuantity() - 1, false);
                    cartviewholder.quantityText.setText("Quantity :");
                    cartviewholder.quantitySpin.setVisibility(View.VISIBLE);
                } else {
                    // Quantity 0 means out of stock, so the spinner is hidden and the label takes
                    // the toolbar colour. Any quantity at or above the maximum is clamped to the
                    // last allowed index; for example, quantity 7 with max "5" selects index 4.
                    if (cart_bean.getQuantity() == 0) {
                        cartviewholder.quantityText.setText("OUT OF STOCK");
                        cartviewholder.quantitySpin.setVisibility(View.GONE);
                        cartviewholder.quantityText.setTextColor(Color.parseColor(AppState.getInstance().appPreferences.getPrimaryToolbarColor()));
                    } else {
                        cartviewholder.quantityText.setText("Quantity :");
                        cartviewholder.quantitySpin.setVisibility(View.VISIBLE);
                        cartviewholder.quantitySpin.setSelection(Integer.valueOf(cart_bean.getMax_quantity()) - 1, false);
                    }

                    // Shown for both the out-of-stock case and the clamped case, and shown again
                    // every time the row is bound.
                    Utility.displayToastMessage(R.string.quantity_limit_reached);
                }

                // The listener is attached after setSelection, and the spinner may still report
                // its first selection once laid out. The cartTotal comparison below is what stops
                // a request when the quantity has not actually changed.
                cartviewholder.quantitySpin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // The row comes from the spinner's tag rather than the captured position,
                        // so it stays correct when the holder is bound to a different row.
                        int pos = (int) parent.getTag();
                        if (pos >= 0 && cartItemList != null && cartItemList.size() > 0) {
                            cart_bean = cartItemList.get(pos);
                            if (cart_bean != null) {
                                int oldQuantity = cart_bean.getQuantity();
                                // The spinner's index becomes the new quantity, so index 2 means
                                // quantity 3. The bean is changed before the server is asked.
                                cart_bean.setQuantity(position + 1);
                                float total = 0;
                                try {
                                    // Prices may hold thousands separators, so they go through
                                    // Utility.removeCommas before Float.parseFloat.
                                    String price = cart_bean != null && cart_bean.getPrice() != null ? Utility.removeCommas(cart_bean.getPrice()) : null;
                                    String actualPrice = cart_bean != null && cart_bean.getActualPrice() != null ? Utility.removeCommas(cart_bean.getActualPrice()) : null;
                                    total = cartTotal;
                                    // The discounted price is used unless it is missing or zero,
                                    // in which case the actual price is used. For example, price
                                    // 100, old quantity 2, new quantity 3 and cartTotal 500 give
                                    // 500 - 200 + 300 = 600.
                                    if (price == null || price.isEmpty() || price.equalsIgnoreCase("0") || price.equalsIgnoreCase("0.00")) {
                                        cartTotal = cartTotal - (Float.parseFloat(actualPrice) * oldQuantity);
                                        cartTotal = cartTotal + (Float.parseFloat(actualPrice) * cart_bean.getQuantity());
                                    } else {
                                        cartTotal = cartTotal - (Float.parseFloat(price) * oldQuantity);
                                        cartTotal = cartTotal + (Float.parseFloat(price) * cart_bean.getQuantity());
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // A request goes out only when the subtotal moved. If a parse
                                // fails, the exception is caught first, cartTotal keeps its old
                                // value and nothing is sent.
                                if (cartTotal != total) {
                                    ApiRequests.getInstance().updateQuantityinCart(AppState.getInstance().mainActivity, CartAdapter.this, Constants.RequestParam.UPDATE_QUANTITY, cart_bean);
                                }
                            }
                        }

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                cartviewholder.productImage.setTag(cart_bean.getImage());
                cartviewholder.productImage.getMyJson();
                cartviewholder.productTitle.setTag(cart_bean.getTitle());
                cartviewholder.productTitle.setMyText();
                cartviewholder.productTitle.setTextColor(Color.parseColor(AppState.getInstance().appPreferences.getPrimaryToolbarColor()));
                // The tag on the price view is "1" when there is no discounted price and "0"
                // otherwise.
                if (cart_bean.getPrice() == null || cart_bean.getPrice().isEmpty()) {
                    cartviewholder.price.setTag("1");
                } else {
                    cartviewholder.price.setTag("0");
                }
                cartviewholder.actual_price.setText(cart_bean.getActualPrice());
                cartviewholder.price.setText(cart_bean.getPrice());
                // A missing or zero price on either side means there is no discount to show, so
                // only the actual price is displayed, enlarged.
                if (cart_bean.getPrice() == null || cart_bean.getPrice().isEmpty() || cart_bean.getPrice().equalsIgnoreCase("0") || cart_bean.getPrice().equalsIgnoreCase("0.00") || cart_bean.getActualPrice().equalsIgnoreCase("0") || cart_bean.getActualPrice().equalsIgnoreCase("0.00")) {
                    // Setting the flags to 0 clears a strike-through left on a recycled view by a
                    // discounted row.
                    cartviewholder.actual_price.setPaintFlags(0);
                    cartviewholder.actual_price.setTextSize(16);
                    cartviewholder.price.setVisibility(View.GONE);
                } else {
                    // With a real discount, the original price is struck through and the
                    // discounted price is shown beside it.
                    cartviewholder.actual_price.setPaintFlags(cartviewholder.actual_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    cartviewholder.price.setVisibility(View.VISIBLE);
                }

                cartviewholder.actual_price.setTextColor(Color.parseColor(AppState.getInstance().appPreferences.getRetailFontColor()));
                cartviewholder.price.setTextColor(Color.parseColor(AppState.getInstance().appPreferences.getRetailDiscountColor()));
                // The block is hidden only when size and colour are both null. Empty strings still
                // show the block, but each part is hidden by its own check.
                if (cart_bean.getSize() == null && cart_bean.getColor() == null) {
                    cartviewholder.sizeColorLayout.setVisibility(View.GONE);
                } else {
                    cartviewholder.sizeColorLayout.setVisibility(View.VISIBLE);
                    if (cart_bean.getSize() != null && !cart_bean.getSize().isEmpty()) {
                        cartviewholder.productSizeLayout.setVisibility(View.VISIBLE);
                        cartviewholder.product_size.setBackgroundResource(R.drawable.selectedproperties);
                        // The selectedproperties background is cast to GradientDrawable so a
                        // 5-pixel stroke in the toolbar colour can be drawn around the size label.
                        GradientDrawable drawable = (GradientDrawable) cartviewholder.product_size.getBackground();
                        drawable.setStroke(5, Color.parseColor(AppState.getInstance().appPreferences.getPrimaryToolbarColor()));
                        cartviewholder.product_size.setText(cart_bean.getSize());
                    } else {
                        cartviewholder.productSizeLayout.setVisibility(View.GONE);
                    }
                    if (cart_bean.getColor() != null && !cart_bean.getColor().isEmpty()) {
                        cartviewholder.product_color.setVisibility(View.VISIBLE);
                        // The colour string is parsed as a colour and used to tint an icon glyph
                        // from the app font instead of being shown as text.
                        cartviewholder.product_color.setTextColor(Color.parseColor(cart_bean.getColor()));
                        cartviewholder.product_color.setText(R.string.star_icon);
                        cartviewholder.product_color.setTypeface(Utility.getFont());
                    } else {
                        cartviewholder.product_color.setVisibility(View.GONE);
                    }
                }
                cartviewholder.deleteIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v != null) {
                            addedToWishlist = false;
                            // The row is read from the icon's tag at click time. addedToWishlist
                            // is cleared so the reply shows the plain deletion message.
                            ApiRequests.getInstance().sendDeleteFromCartRequest(mContext, CartAdapter.this, Constants.RequestParam.DELETE_FROM_CART, cartItemList.get((int) v.getTag()));
                        }
                    }
                });
                break;
            case CART_SUMMERY:
                // Taxes and the total are recomputed from cartTotal and couponCodeAmount on each
                // bind, so the row reflects the latest quantity or coupon change once it is
                // rebound.
                CartTotalAmountWithTaxes cartTotalAmountWithTaxes = Utility.getTotalAmountBasisOfTaxes(cartTotal, couponCodeAmount);
                CartSummaryViewHolder cartSummaryViewHolder = (CartSummaryViewHolder) viewHolder;
                cartSummaryViewHolder.summaryTextView.setTextColor(Color.parseColor(AppState.getInstance().appPreferences.getPrimaryToolbarColor()));
                cartSummaryViewHolder.subtotal_amount.setText("" + cartTotal);
                cartSummaryViewHolder.promo_discount.setText("" + couponCodeAmount);
                LinearLayout alltaxLinearLayout = cartSummaryViewHolder.alltaxLinearLayout;
                // addView clears any earlier tax rows first, so rebinding does not duplicate them.
                if (cartTotalAmountWithTaxes.getAllTax().length > 0) {
                    addView(cartTotalAmountWithTaxes.getAllTax(), alltaxLinearLayout, cartTotalAmountWithTaxes.getTaxName(), cartTotalAmountWithTaxes.getTaxPercentage());
                }
                totalAmount= cartTotalAmountWithTaxes.getTotalAmount();
                cartSummaryViewHolder.total_amount.setText("" + totalAmount);
                cartSummaryViewHolder.total_amount.setTextColor(Color.parseColor(AppState.getInstance().appPreferences.getPrimaryToolbarColor()));
                break;
            case CART_PROMO_CODE:
                CartPromoViewHolder cartPromoViewHolder = (CartPromoViewHolder) viewHolder;
                // Each bind resets the views the promo state switch below does not cover, starting
                // with the success message being hidden.
                Utility.setBackground(cartPromoViewHolder.promoVerify);
                cartPromoViewHolder.promoSuccess.setVisibility(View.GONE);
                cartPromoViewHolder.promoEditTextWrapper.setHint(AppState.getInstance().mainActivity.getString(R.string.promo_code));
                try {
                    ((CartPromoViewHolder) viewHolder).promoEditText.getBackground().setColorFilter(Color.parseColor(AppState.getInstance().appPreferences.getPrimaryToolbarColor()), PorterDuff.Mode.SRC_ATOP);
                } catch (Exception e) {

                }
                // The holder keeps its own watcher so the old one can be removed before a new one
                // is added. Without this, each rebind would add another watcher to the same
                // EditText.
                if (cartPromoViewHolder.promoTextWatcher != null)
                    cartPromoViewHolder.promoEditText.removeTextChangedListener(cartPromoViewHolder.promoTextWatcher);
                cartPromoViewHolder.promoTextWatcher = new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        try {
                            if (((CartPromoViewHolder) viewHolder).promoEditTextWrapper.getError() != null) {
                                ((CartPromoViewHolder) viewHolder).promoEditTextWrapper.setError(null);
                            }
                            // Hides the wrapper's second child while the user types, together with
                            // the error that was just cleared.
                            if (((CartPromoViewHolder) viewHolder).promoEditTextWrapper.getChildCount() == 2)
                                ((CartPromoViewHolder) viewHolder).promoEditTextWrapper.getChildAt(1).setVisibility(View.GONE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start,
                                                  int count, int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Once the field is emptied, any leftover error is cleared as well.
                        if (s.toString().trim().isEmpty() && ((CartPromoViewHolder) viewHolder).promoEditTextWrapper.getError() != null) {
                            ((CartPromoViewHolder) viewHolder).promoEditTextWrapper.setError(null);
                            if (((CartPromoViewHolder) viewHolder).promoEditTextWrapper.getChildCount() == 2)
                                ((CartPromoViewHolder) viewHolder).promoEditTextWrapper.getChildAt(1).setVisibility(View.GONE);
                        }


                    }
                };
                cartPromoViewHolder.promoEditText.addTextChangedListener(cartPromoViewHolder.promoTextWatcher);

                // The promo row's look depends only on promo_code_state, so any full rebind
                // redraws it from that state.
                switch (promo_code_state) {
                    case PROMO_CODE_NOT_APPLIED:
                        // NOT_APPLIED empties the field and shows the Apply button with no error.
                        cartPromoViewHolder.promoEditText.setText("");
                        cartPromoViewHolder.promoEditTextWrapper.setVisibility(View.VISIBLE);
                        cartPromoViewHolder.promoSuccess.setVisibility(View.GONE);
                        cartPromoViewHolder.promoVerify.setText(AppState.getInstance().mainActivity.getString(R.string.apply));
                        if (cartPromoViewHolder.promoEditTextWrapper.getError() != null) {
                            cartPromoViewHolder.promoEditTextWrapper.setError(null);
                        }
                        cartPromoViewHolder.promoEditText.setText("");
                        break;
                    // NOT_VALID leaves the typed code in place and shows the invalid-code error
                    // under it.
                    case PROMO_CODE_NOT_VALID:
                        cartPromoViewHolder.promoEditTextWrapper.setVisibility(View.VISIBLE);
                        cartPromoViewHolder.promoSuccess.setVisibility(View.GONE);
                        cartPromoViewHolder.promoVerify.setText(AppState.getInstance().mainActivity.getString(R.string.apply));
                        cartPromoViewHolder.promoEditTextWrapper.setError(AppState.getInstance().mainActivity.getString(R.string.invalid_promocode));
                        try {
                            if (((CartPromoViewHolder) viewHolder).promoEditTextWrapper.getChildCount() == 2)
                                ((CartPromoViewHolder) viewHolder).promoEditTextWrapper.getChildAt(1).setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        break;
                    case PROMO_CODE_SUCCESS:
                        cartPromoViewHolder.promoEditTextWrapper.setVisibility(View.GONE);
                        // The success text reads the code still sitting in the hidden EditText, so
                        // that field must not be cleared in this state.
                        cartPromoViewHolder.promoSuccess.setText("Promo code " + cartPromoViewHolder.promoEditText.getText().toString().toUpperCase() + " applied sucessfully.");
                        cartPromoViewHolder.promoSuccess.setVisibility(View.VISIBLE);
                        cartPromoViewHolder.promoVerify.setText(AppState.getInstance().mainActivity.getString(R.string.remove));
                        cartPromoViewHolder.promoVerify.setTextSize(14);
                        try {
                            ((CartPromoViewHolder) viewHolder).promoEditTextWrapper.setError(null);
                            if (((CartPromoViewHolder) viewHolder).promoEditTextWrapper.getChildCount() == 2)
                                ((CartPromoViewHolder) viewHolder).promoEditTextWrapper.getChildAt(1).setVisibility(View.GONE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    // REMOVE looks like NOT_APPLIED: the field is emptied and Apply is shown
                    // again.
                    case PROMO_CODE_REMOVE:
                        cartPromoViewHolder.promoEditTextWrapper.setVisibility(View.VISIBLE);
                        cartPromoViewHolder.promoSuccess.setVisibility(View.GONE);
                        cartPromoViewHolder.promoVerify.setText(AppState.getInstance().mainActivity.getString(R.string.apply));

                        if (cartPromoViewHolder.promoEditTextWrapper.getError() != null) {
                            cartPromoViewHolder.promoEditTextWrapper.setError(null);
                        }
                        cartPromoViewHolder.promoEditText.setText("");
                        break;


                }
                cartPromoViewHolder.promoVerify.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The button's current label acts as its mode: matching the Apply string
                        // applies a code, and any other label such as Remove drops the coupon.
                        if (((Button) v).getText().toString().equalsIgnoreCase(AppState.getInstance().mainActivity.getString(R.string.apply))) {
                            // An empty field shows the invalid-code error locally and sends no
                            // request.
                            if (((CartPromoViewHolder) viewHolder).promoEditText.getText().toString().isEmpty()) {
                                if (((CartPromoViewHolder) viewHolder).promoEditTextWrapper.getChildCount() == 2)
                                    ((CartPromoViewHolder) viewHolder).promoEditTextWrapper.getChildAt(1).setVisibility(View.VISIBLE);
                                ((CartPromoViewHolder) viewHolder).promoEditTextWrapper.setError(AppState.getInstance().mainActivity.getString(R.string.invalid_promocode));

                            } else {
                                // The code is sent in lower case. The reply comes back to
                                // onRequestCompleted as PROMO_CODE_API.
                                ApiRequests.getInstance().applyPromoCode(AppState.getInstance().mainActivity, CartAdapter.this, Constants.RequestParam.PROMO_CODE_API, ((CartPromoViewHolder) viewHolder).promoEditText.getText().toString().toLowerCase());
                                try {
                                    // getCurrentFocus can be null, which would throw here; the
                                    // catch means the keyboard simply stays open in that case.
                                    InputMethodManager imm = (InputMethodManager) AppState.getInstance().mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(AppState.getInstance().mainActivity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }

                        } else {
                            // Removing needs no server call: the discount is zeroed and a full
                            // rebind redraws both the promo row and the summary total.
                            promo_code_state=PROMO_CODE_REMOVE;
                            couponCodeAmount=0;
                            notifyDataSetChanged();
                        }
                    }
                });
                break;
        }
    }
    @Override
    public int getItemCount() {
        // Counts pseudo-rows too, since they live in the same list.
        return cartItemList.size();
    }


    @Override
    public int getItemViewType(int position) {
        try {
            // A null list or a null title falls back to a product row. A bad position, such as -1,
            // throws inside the try and also ends as CART_ITEM.
            if (cartItemList == null || cartItemList.get(position).getTitle() == null)
                return CART_ITEM;
            if (cartItemList.get(position).getTitle().equalsIgnoreCase("Cart summery"))
                return CART_SUMMERY;
            if (cartItemList.get(position).getTitle().equalsIgnoreCase("Promo Code"))
                return CART_PROMO_CODE;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return CART_ITEM;
    }

    @Override
    public <T> void onRequestStarted(BaseTask<T> task, Constants.RequestParam request) {
        // Several requests can overlap, so the dialog is shown only if it is not already up.
        if (progressDialog != null && !progressDialog.isShowing())
            progressDialog.show();
    }

    @Override
    public <T> void onRequestCompleted(BaseTask<T> task, Constants.RequestParam requestParam) {
        // String.valueOf turns a null response into the text "null", which Gson may parse to null
        // and skip below.
        String json = String.valueOf(task.getJsonResponse());
        Gson gson = new Gson();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        ResponseBean response = null;
        try {
            // A parse failure leaves response null, and then no state changes and no toast is
            // shown.
            response = gson.fromJson(json, ResponseBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (response != null) {
            ResponseDetail responseDetail = response.getResponse();
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (requestParam == Constants.RequestParam.DELETE_FROM_CART) {
                // A deletion counts only when result is "success" and the screen status matches
                // the deletion message, ignoring case; any other success reply is ignored
                // silently.
                if (responseDetail.result.equalsIgnoreCase("success")) {
                    try {
                        ScreenData screenData = response.screen_data;
                        if (screenData != null && screenData.getStatus().equalsIgnoreCase("Product deleted from cart.")) {
                            // CART_COUNT counts cart lines (CartFragment stores their number), so a
                            // deleted line takes one off, whatever its quantity.
                            int old_count = Utility.getAppPreferences(AppState.getInstance().mainActivity).getInt("CART_COUNT", 0);
                            int new_count = old_count - 1;
                            Utility.getAppPreferences(AppState.getInstance().mainActivity).edit().putInt("CART_COUNT", new_count).apply();
                            // When addedToWishlist is set, the row at tempWishlistPosition is
                            // saved to the local wishlist, with its prices passed through
                            // removeCommas, before the fragment is told to refresh.
                            if (addedToWishlist) {
                                WishItemBean wishItemBean = new WishItemBean(cartItemList.get(tempWishlistPosition).getTitle(), cartItemList.get(tempWishlistPosition).getImage(),
                                        cartItemList.get(tempWishlistPosition).getItemId(), Utility.removeCommas(cartItemList.get(tempWishlistPosition).getActualPrice()), Utility.removeCommas(cartItemList.get(tempWishlistPosition).getPrice()), "0");
                                WishlistDBHelper.getInstance(mContext).insert(wishItemBean);
                                notifyDataSetChanged();
                                Toast.makeText(AppState.getInstance().mainActivity, "Added to wishList", Toast.LENGTH_SHORT).show();
                            } else
                                Toast.makeText(mContext, "Product deleted from cart.", Toast.LENGTH_SHORT).show();

                            // The fragment rebuilds the cart after the count is lowered, so the
                            // list is refreshed by the fragment rather than by this adapter.
                            cartFragment.updateView();
                        }
                    } catch (
                            Exception e)

                    {
                        e.printStackTrace();
                    }
                } else {
                    // The server's error message is shown as is when deletion fails.
                    Toast.makeText(AppState.getInstance().mainActivity, responseDetail.errorMsg, Toast.LENGTH_SHORT).show();
                }
            } else if (requestParam == Constants.RequestParam.UPDATE_QUANTITY) {
                if (responseDetail.result.equalsIgnoreCase("success")) {
                    ScreenData screenData = response.screen_data;
                    // The total was already changed locally when the spinner moved. This rebind
                    // only redraws the summary once the server confirms the update.
                    if (screenData != null && screenData.getStatus().equalsIgnoreCase("Cart updated successfully.")) {
                        notifyDataSetChanged();
                    }
                }
            } else if (requestParam == Constants.RequestParam.PROMO_CODE_API) {
                if (responseDetail.result.equalsIgnoreCase("success")) {
                    ScreenData screenData = response.screen_data;
                    if (screenData != null) {
                        CouponCode couponCode = screenData.getCoupon_data();
                        // is_percent "1" means the amount is a percentage of the current subtotal.
                        // For example, cartTotal 800 with amount "10" gives 80; otherwise the
                        // amount is taken as a flat discount.
                        if (Integer.parseInt(couponCode.getIs_percent()) == 1)
                            couponCodeAmount = cartTotal * (Float.valueOf(couponCode.getAmount()) / 100);
                        else {
                            couponCodeAmount = Float.valueOf(couponCode.getAmount());
                        }
                        // The discount is fixed at this point; later quantity changes do not
                        // recompute couponCodeAmount.
                        promo_code_state = PROMO_CODE_SUCCESS;
                        notifyDataSetChanged();
                    }
                } else {
                    // Only the promo row is refreshed, and it is looked for at the second-to-last
                    // position. With one row, size minus 2 is -1, getItemViewType returns
                    // CART_ITEM, and nothing is refreshed.
                    promo_code_state = PROMO_CODE_NOT_VALID;
                    try {
                        if (getItemViewType(cartItemList.size() - 2) == ITEM_VIEW_TYPE)
                            notifyItemChanged(cartItemList.size() - 2);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        }
    }

    @Override
    public <T> void onRequestFailed(BaseTask<T> task, Constants.RequestParam requestParam) {
        // A failed request only hides the dialog. Promo state, totals and quantities stay as they
        // were, and no message is shown.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }


    /**
     * Holds the views of one product row. The size and colour views sit inside sizeColorLayout,
     * which binding hides as a whole when both values are null.
     */
    public class CartItemViewHolder extends RecyclerView.ViewHolder {
        TextView deleteIcon, product_size, product_color, uploadImageButton;
        BaseImageView productImage;
        HtmlTextView productTitle;
        CurrencyTextView price;
        CurrencyTextView actual_price;
        View layoutView;
        Spinner quantitySpin;
        TextView quantityText;
        LinearLayout productSizeLayout;
        RelativeLayout sizeColorLayout;

        public CartItemViewHolder(View layoutView) {
            super(layoutView);
            this.layoutView = layoutView;
            quantityText = (TextView) layoutView.findViewById(R.id.quantityText);
            quantitySpin = (Spinner) layoutView.findViewById(R.id.quantity);
            deleteIcon = (TextView) layoutView.findViewById(R.id.deleteIcon);
            productImage = (BaseImageView) layoutView.findViewById(R.id.cartitemImage);
            productTitle = (HtmlTextView) layoutView.findViewById(R.id.title);
            price = (CurrencyTextView) layoutView.findViewById(R.id.price);
            actual_price = (CurrencyTextView) layoutView.findViewById(R.id.actual_price);
            product_size = (TextView) layoutView.findViewById(R.id.product_size);
            productSizeLayout = (LinearLayout) layoutView.findViewById(R.id.productSizeLayout);
            product_color = (TextView) layoutView.findViewById(R.id.product_color);
            sizeColorLayout = (RelativeLayout) layoutView.findViewById(R.id.sizeColorLayout);
        }
    }

    /**
     * totalAmountTextView and total_amount are both found by R.id.total_amount, so they point at
     * the same view. serviceTaxLayout is looked up but not used by binding.
     */
    public class CartSummaryViewHolder extends RecyclerView.ViewHolder {
        TextView summaryTextView, subtotal_amount, promo_discount, total_amount, totalAmountTextView;
        View layoutView;
        LinearLayout serviceTaxLayout,alltaxLinearLayout;

        public CartSummaryViewHolder(View layoutView) {
            super(layoutView);
            this.layoutView = layoutView;
            totalAmountTextView = (TextView) layoutView.findViewById(R.id.total_amount);
            summaryTextView = (TextView) layoutView.findViewById(R.id.summaryTextView);
            subtotal_amount = (TextView) layoutView.findViewById(R.id.subtotal_amount);
            promo_discount = (TextView) layoutView.findViewById(R.id.promo_discount);
            alltaxLinearLayout=(LinearLayout) layoutView.findViewById(R.id.alltaxLinearLayout);
            total_amount = (TextView) layoutView.findViewById(R.id.total_amount);
            serviceTaxLayout = (LinearLayout) layoutView.findViewById(R.id.serviceTaxLayout);

        }
    }


    /**
     * promoTextWatcher stays null until the first bind, which lets binding remove an earlier
     * watcher before adding the new one.
     */
    public class CartPromoViewHolder extends RecyclerView.ViewHolder {
        View layoutView;
        TextInputLayout promoEditTextWrapper;
        AppCompatEditText promoEditText;
        TextView promoSuccess;
        Button promoVerify;
        TextWatcher promoTextWatcher;

        public CartPromoViewHolder(View layoutView) {
            super(layoutView);
            this.layoutView = layoutView;
            promoEditTextWrapper = (TextInputLayout) layoutView.findViewById(R.id.promoEditTextWrapper);
            promoEditText = (AppCompatEditText) layoutView.findViewById(R.id.promoEditText);
            promoSuccess = (TextView) layoutView.findViewById(R.id.promoSuccess);
            promoVerify = (Button) layoutView.findViewById(R.id.promoVerify);
        }
    }


    /**
     * Replaces the list, cart id and subtotal and then rebinds everything. promo_code_state and
     * couponCodeAmount carry over, so an applied coupon stays applied.
     */
    public void notifyDataSet(ArrayList<Cart_Bean> bunchlists, float cartTotal, String cart_id) {
        this.cartItemList = bunchlists;
        this.cartId = cart_id;
        this.cartTotal = cartTotal;
        notifyDataSetChanged();
    }


    /**
     * Builds one row per tax. taxName and taxPercentage must be at least as long as allTax, or
     * indexing throws. For example, name "VAT", percentage "5" and value 25.0 show "VAT(5%)" and
     * "25.0".
     */
    public void addView(float[] allTax, LinearLayout alltaxLinearLayout, String[] taxName, String[] taxPercentage) {
        // With no taxes, the old rows are left in place rather than cleared.
        if (allTax.length == 0)
            return;
        if (alltaxLinearLayout.getChildCount() > 0) {
            alltaxLinearLayout.removeAllViews();
        }
        alltaxLinearLayout.setOrientation(LinearLayout.VERTICAL);
        alltaxLinearLayout.setGravity(Gravity.LEFT);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        for (int i = 0; i < allTax.length; i++) {
            // Inflating with a null parent keeps the rows detached, so the shared params decide
            // their width and height when they are added.
            View view = LayoutInflater.from(alltaxLinearLayout.getContext()).inflate(R.layout.tax_view_layout, null, false);
            TextView taxNameView = (TextView) view.findViewById(R.id.taxNameView);
            TextView taxValueView = (TextView) view.findViewById(R.id.taxValueView);
            taxNameView.setText(taxName[i] + "(" + taxPercentage[i] + "%)");
            taxValueView.setText(""+allTax[i]);
            alltaxLinearLayout.addView(view, params);
        }
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id. With stable ids on, a row that moves is treated as a new
        // item in its new slot.
        return position;
    }
}
