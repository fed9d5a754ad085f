/*
 * Backs the navigation drawer's RecyclerView with a flat list of NavigationItem rows, where each
 * item's level picks the layout: profile header (100), header (0), child (1) or sub header (2).
 * Tapping a row routes by which fields the item carries: an app screen id goes through the screen
 * controller, a catalogue component builds a catalog fragment, a local screen type opens contact
 * or login, and anything else expands or collapses the row's category list in place. Expanding
 * splices the children into the same list right after the row and collapsing removes them, with
 * the is_child flag recording the state, so adapter positions follow that one list. The profile
 * header holder wires shortcut icons that read login and app-type preferences from the AppState
 * singleton, and most actions end by closing the drawer if it is open.
 */
package com.dortevel.master.adapter;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import catalog.ui.fragment.CartFragment;
import catalog.ui.fragment.MyCollections;
import catalog.ui.fragment.OrderFragment;
import catalog.ui.fragment.ProductDetailScreenWithRecyclerView;
import catalog.ui.fragment.RetailLaunchScreen;
import catalog.ui.fragment.Screen_2;
import catalog.ui.fragment.Screen_3;
import catalog.ui.fragment.WishList_Screen;
import catalog.utils.Utility;
import catalog.widget.BaseImageView;

import com.eureka.my.jiet.R;
import com.google.gson.Gson;
import com.dortevel.master.bean.CatalogComponent;
import com.dortevel.master.bean.NavigationItem;
import com.dortevel.master.calc.AppUtils;
import com.dortevel.master.common.FWConstants;
import com.dortevel.master.db.Contract;
import com.dortevel.master.fragment.screen.ContactUs;
import com.dortevel.master.fragment.screen.EditProfileFragment;
import com.dortevel.master.fragment.screen.Login_Fragment;
import com.dortevel.master.fragment.screen.NotificationListScreen;
import com.dortevel.master.fragment.screen.Screen_30;
import com.dortevel.master.fragment.screen.Screen_Favorites;
import com.dortevel.master.fragment.screen.SettingFragment;
import com.dortevel.master.fragment.screen.ViewProfileFragment;
import com.dortevel.master.global.AppState;
import com.dortevel.master.media.MediaActivity;
import com.dortevel.master.widget.ProfileCircularImageView;

import java.util.ArrayList;

/**
 * Keeps only the item list and the last bound header holder as state; all navigation goes through
 * AppState's main activity and screen controller.
 */
public class NavigationDrawerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Used by Log.e when a row click matches none of the routing branches.
     */
    public static String logTag = "### NavigationDrawer";
    /**
     * Shared by every header and child row, each attached in its holder's constructor. The clicked
     * item comes from the plain view tag set in onBindViewHolder. Branch order matters: an item
     * with a positive screen id and no catalogue link is routed as an app screen even if it also
     * carries a catalogue component.
     */
    View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            final NavigationItem dataObject;
            dataObject = (NavigationItem) v.getTag();
            // link_to_screenid must be a numeric string here, since Integer.parseInt runs on it;
            // "0" or a negative id skips this branch and falls to the next checks.
            if (dataObject.getIs_link_to_catalogue() == null && dataObject.getLink_to_screenid() != null && !dataObject.getLink_to_screenid().isEmpty() && Integer.parseInt(dataObject.getLink_to_screenid()) > 0) {
                int link_to = Integer.parseInt(dataObject.getLink_to_screenid());
                // When the target is a Screen_30 and no user id is stored, a toast asks the user
                // to log in; navigation to link_to follows in every case.
                if (AppState.getInstance().screenController.createScreen(link_to) instanceof Screen_30) {
                    if (AppState.getInstance().appPreferences.getUserId().equalsIgnoreCase("")) {
                        Toast.makeText(AppState.getInstance().mainActivity, "Please Login to see Loyalty Points", Toast.LENGTH_LONG).show();
                        AppState.getInstance().screenController.navigateToScreen(link_to, FWConstants.ScreenNavigation.SCREEN_NAVIGATION_FORWARD.ordinal(), true, 0, 0, true, "", null, true);

                    } else {
                        AppState.getInstance().screenController.navigateToScreen(link_to, FWConstants.ScreenNavigation.SCREEN_NAVIGATION_FORWARD.ordinal(), true, 0, 0, true, "", null, true);
                    }
                } else {
                    AppState.getInstance().screenController.navigateToScreen(link_to, FWConstants.ScreenNavigation.SCREEN_NAVIGATION_FORWARD.ordinal(), true, 0, 0, true, "", null, true);
                }
                // The drawer is closed only when it is open at the start edge.
                if (AppState.getInstance().mainActivity.drawerLayout.isDrawerOpen(Gravity.START))
                    AppState.getInstance().mainActivity.drawerLayout.closeDrawers();
            } else if (dataObject.getCatalogue_component() != null && !dataObject.getCatalogue_component().getScreen_type().isEmpty()) {
                try {
                    Gson gson = new Gson();
                    CatalogComponent component = dataObject.getCatalogue_component();
                    Fragment fragment = null;
                    if (component != null) {
                        // The client key and APP_TYPE preference are written before the fragment
                        // is picked. Integer.valueOf throws on a non-numeric app_type; the catch
                        // below only prints it, so nothing is shown but the drawer still closes.
                        AppState.getInstance().clientKey = component.getCatalogue_app_id();
                        SharedPreferences prefs = Utility.getAppPreferences(AppState.getInstance().mainActivity);
                        prefs.edit().putInt("APP_TYPE", Integer.valueOf(component.getApp_type())).apply();

                        // Every fragment except the launch screen receives the category id and the
                        // item's name as PRODUCT_NAME.
                        Bundle bundle = new Bundle();
                        bundle.putString("category_id", component.getCategory_id());
                        bundle.putString("PRODUCT_NAME", dataObject.getName());
                        // screen_type is matched as a string: "1" launch screen, "2" and "3"
                        // category screens, "4" product detail, "5" orders; any other value falls
                        // back to the launch screen.
                        switch (component.getScreen_type()) {
                            case "1":
                                fragment = RetailLaunchScreen.getInstance();
                                break;
                            case "2":
                                fragment = new Screen_2();
                                // category id in bundle
                                break;
                            case "3":
                                fragment = new Screen_3();
                                // category id in bundle
                                break;
                            case "4":
                                fragment = new ProductDetailScreenWithRecyclerView();
                                break;
                            case "5":
                                // With no stored user id, the cart entry sends the user to the
                                // shared Login_Fragment instead; FROM_FRAGMENT 7 is written both
                                // to the app preferences and to the bundle.
                                if (AppState.getInstance().appPreferences.getUserId().equalsIgnoreCase("")) {
                                    Toast.makeText(AppState.getInstance().mainActivity, "Please Login to see cart", Toast.LENGTH_LONG).show();
                                    Utility.getAppPreferences(AppState.getInstance().mainActivity).edit().putInt("FROM_FRAGMENT", 7).apply();
                                    Login_Fragment.getInstance().title = "Login";
                                    Login_Fragment.getInstance().flag = 2;
                                    Login_Fragment.getInstance().logoutFromFacebook();
                                    fragment = Login_Fragment.getInstance();
                                    bundle.putInt("FROM_FRAGMENT", 7);
                                } else {
                                    fragment = new OrderFragment();
                                }
                                break;
                            default:
                                fragment = RetailLaunchScreen.getInstance();
                                break;
                        }
                        // The launch screen comes from getInstance and gets no new arguments, so
                        // it keeps whatever it was given before.
                        if (!(fragment instanceof RetailLaunchScreen)) {
                            fragment.setArguments(bundle);
                        }
                        AppState.getInstance().mainActivity.navigateToFragment(fragment);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (AppState.getInstance().mainActivity.drawerLayout.isDrawerOpen(Gravity.START))
                    AppState.getInstance().mainActivity.drawerLayout.closeDrawers();
            } else if (dataObject.getLocal_screen_type() != null && !dataObject.getLocal_screen_type().isEmpty() && Integer.parseInt(dataObject.getLocal_screen_type()) > 0) {
                Fragment fragment = null;
                switch (Integer.parseInt(dataObject.getLocal_screen_type())) {
                    case 1:
                        fragment = new ContactUs();
                        ((ContactUs) fragment).flag = 3;
                        ((ContactUs) fragment).title = "Contact Us";
                        break;
                    case 2:
                        // Login reached from the drawer uses flag 0 and FROM_FRAGMENT -1, unlike
                        // the cart and profile paths, which set flag 2.
                        fragment = Login_Fragment.getInstance();
                        ((Login_Fragment) fragment).flag = 0;
                        ((Login_Fragment) fragment).title = "Login";
                        Bundle bundle = new Bundle();
                        bundle.putInt("FROM_FRAGMENT", -1);
                        fragment.setArguments(bundle);
                        break;
                    // Any other positive type shows nothing, but the drawer below still closes.
                    default:
                        fragment = null;
                }
                if (fragment != null)
                    AppState.getInstance().mainActivity.navigateToFragment(fragment);
                if (AppState.getInstance().mainActivity.drawerLayout.isDrawerOpen(Gravity.START))
                    AppState.getInstance().mainActivity.drawerLayout.closeDrawers();
            } else {
                // The fallback treats the click as an expand/collapse toggle on the row itself.
                Log.e(logTag, "click not found");
                // Only header and sub-header rows get this tag in onBindViewHolder, so a child row
                // with no route returns here without change.
                HeaderViewHolder header = (HeaderViewHolder) v.getTag(R.id.view_holder_tag);
                if (header == null)
                    return;
                int pos = header.getAdapterPosition();
                // is_child "1" means collapsed (children not in the list). Expanding inserts the
                // children right after the row: a header at position 2 with 3 children gets them
                // at 3, 4 and 5, announced as notifyItemRangeInserted(3, 3). An empty category
                // list changes nothing.
                if (items.get(pos).getIs_child().equalsIgnoreCase("1")) {
                    int count = items.get(pos).getCategoryList().size();
                    if (count > 0) {
                        items.addAll(pos + 1, items.get(pos).getCategoryList());
                        items.get(pos).setIs_child("0");

                        header.toggleView.setVisibility(View.VISIBLE);
                        // The expanded state shows expandIcon, matching how onBindViewHolder draws
                        // is_child "0".
                        header.toggleView.setText(expandIcon);
                        notifyItemRangeInserted(pos + 1, count);
                    }
                } else if (items.get(pos).getCategoryList() != null) {
                    int count = items.get(pos).getCategoryList().size();
                    if (count > 0) {
                        // Each direct child that is itself expanded has its own children removed
                        // first and is reset to "1", so it reopens collapsed. Example: 3 children,
                        // one expanded with 2 of its own, gives count 3 + 2 = 5 and
                        // notifyItemRangeRemoved(pos + 1, 5). Deeper levels are not walked.
                        for (int i = 0; i < items.get(pos).getCategoryList().size(); i++) {
                            if (items.get(pos).getCategoryList().get(i).getCategoryList() != null && items.get(pos).getCategoryList().get(i).getCategoryList().size() > 0) {
                                if (!items.get(pos).getCategoryList().get(i).getIs_child().equalsIgnoreCase("1")) {
                                    count = count + items.get(pos).getCategoryList().get(i).getCategoryList().size();
                                    items.removeAll(items.get(pos).getCategoryList().get(i).getCategoryList());
                                    items.get(pos).getCategoryList().get(i).setIs_child("1");
                                }
                            }

                        }
                        items.get(pos).setIs_child("1");
                        // removeAll matches by equals and drops every matching entry anywhere in
                        // items, not only those after pos.
                        items.removeAll(items.get(pos).getCategoryList());

                        // The removed rows are reported as one block starting right after the row,
                        // since expanding had inserted them there.
                        notifyItemRangeRemoved(pos + 1, count);

                        header.toggleView.setText(collapseIcon);
                    }
                }
            }

        }
    };
    /**
     * The drawer's rows in display order; expand and collapse mutate this list directly, and every
     * position used by the adapter indexes into it.
     */
    private ArrayList<NavigationItem> items;
    /**
     * Overwritten on every header bind, so it holds the most recently bound header, not a per-row
     * value.
     */
    private HeaderViewHolder headerHolder;
    /**
     * Shown on the toggle while a row is collapsed (is_child "1"); expandIcon is shown while it is
     * expanded.
     */
    private final String collapseIcon = "\ueabe";
    private final String expandIcon = "\ueac0";


    /**
     * Stores the caller's list itself, so expand and collapse edits also show up in the list the
     * caller holds.
     */
    public NavigationDrawerAdapter(ArrayList<NavigationItem> data) {
        items = data;
    }

    /**
     * The view type is the item level: 0 header, 1 child, 2 sub header (also a HeaderViewHolder),
     * 100 profile header.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater layoutInflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        switch (i) {
            case 0:
                View header = layoutInflater.inflate(R.layout.list_header, parent, false);
                viewHolder = new HeaderViewHolder(header);
                // Top-level header holders are marked not recyclable, so each keeps its own views
                // and toggle state.
                viewHolder.setIsRecyclable(false);
                break;
            case 1:
                View child = layoutInflater.inflate(R.layout.list_child, parent, false);
                viewHolder = new ChildViewHolder(child);
                break;
            case 2:
                View sub_header = layoutInflater.inflate(R.layout.list_sub_header, parent, false);
                viewHolder = new HeaderViewHolder(sub_header);
                break;
            case 100:
                View nav_header = layoutInflater.inflate(R.layout.navigation_header, parent, false);
                viewHolder = new NavigationHeaderViewHolder(nav_header);
                break;
        }
        return viewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        // The profile header is type 100, taken from an item whose level is 100.
        if (items.get(position).getLevel() == 100)
            return 100;
        else
            return items.get(position).getLevel();
    }

    /**
     * Binds by view type; the whole body is wrapped so any exception is printed and the row stays
     * partly bound instead of ending the bind.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        try {
            switch (getItemViewType(position)) {
                case 100:
                    // The photo value is put in the view's tag before getMyJson is called; with no
                    // stored photo the profile image view is hidden.
                    if (!AppState.getInstance().appPreferences.getUserPhoto().isEmpty()) {
                        ((NavigationHeaderViewHolder) viewHolder).profileImageView.setTag(AppState.getInstance().appPreferences.getUserPhoto());
                        ((NavigationHeaderViewHolder) viewHolder).profileImageView.getMyJson();
                        ((NavigationHeaderViewHolder) viewHolder).profileImageView.setVisibility(View.VISIBLE);
                    } else {
                        ((NavigationHeaderViewHolder) viewHolder).profileImageView.setVisibility(View.GONE);
                    }
                    // A cover photo hides the toolbar-colored gradient; without one the gradient
                    // shows instead.
                    if (!AppState.getInstance().appPreferences.getUserCoverPhoto().isEmpty()) {
                        ((NavigationHeaderViewHolder) viewHolder).coverImageView.setTag(AppState.getInstance().appPreferences.getUserCoverPhoto());
                        ((NavigationHeaderViewHolder) viewHolder).coverImageView.getMyJson();
                        ((NavigationHeaderViewHolder) viewHolder).gradientView.setVisibility(View.GONE);
                    } else {
                        ((NavigationHeaderViewHolder) viewHolder).gradientView.setVisibility(View.VISIBLE);
                    }
                    // The name is shown only when both a user name and a user id are stored;
                    // otherwise the row reads "Login" with dimension_12 of left padding.
                    if (!AppState.getInstance().appPreferences.getUserName().isEmpty() && !AppState.getInstance().appPreferences.getUserId().isEmpty()) {
                        ((NavigationHeaderViewHolder) viewHolder).userNameView.setText(AppState.getInstance().appPreferences.getUserName());
                        ((NavigationHeaderViewHolder) viewHolder).userNameView.setPadding(0, 0, 0, 0);
                    } else {
                        ((NavigationHeaderViewHolder) viewHolder).userNameView.setText("Login");
                        int padding_12 = (int) AppState.getInstance().mainActivity.getResources().getDimension(R.dimen.dimension_12);
                        ((NavigationHeaderViewHolder) viewHolder).userNameView.setPadding(padding_12, 0, 0, 0);
                    }
                    break;
                case 0:
                case 1:
                case 2:
                    // Levels 0 and 2 bind as headers; level 1 falls to the child branch.
                    if (items.get(position).getLevel() == 0 || items.get(position).getLevel() == 2) {
                        headerHolder = (HeaderViewHolder) viewHolder;
                        if (headerHolder != null)
                            headerHolder.rowView.setTag(R.id.view_holder_tag, headerHolder);
                        if (headerHolder.rowView != null)
                            headerHolder.rowView.setTag(items.get(position));
                        if (headerHolder.titleView != null) {
                            // Html.fromHtml(...).toString() drops markup and decodes entities, so
                            // a name like "A &amp; B" shows as "A & B".
                            headerHolder.titleView.setText(Html.fromHtml(items.get(position).getName()).toString());
                            headerHolder.titleView.setTextColor(Utility.hexToColor(AppState.getInstance().appPreferences.getHeadingColor()));
                        }
                        if (headerHolder.iconView != null) {
                            if (!items.get(position).getIcon().isEmpty()) {
                                // The icon is a hex code point without prefix: "41" becomes
                                // Integer.decode("0x41") = 65, and Character.toChars(65) gives
                                // "A". An empty icon makes the view invisible but keeps its space.
                                headerHolder.iconView.setText(String.valueOf(Character.toChars(Integer.decode("0x" + items.get(position).getIcon()))));
                                headerHolder.iconView.setTextColor(Utility.hexToColor(AppState.getInstance().appPreferences.getHeadingColor()));
                            } else
                                headerHolder.iconView.setVisibility(View.INVISIBLE);
                            headerHolder.iconView.setTypeface(Utility.getFont());

                        }
                        if (headerHolder.toggleView != null) {
                            // The toggle shows collapseIcon when collapsed, expandIcon when
                            // expanded with children, and is invisible when there is nothing to
                            // expand.
                            if (items.get(position).getIs_child().equalsIgnoreCase("1")) {
                                headerHolder.toggleView.setVisibility(View.VISIBLE);
                                headerHolder.toggleView.setText(collapseIcon);
                            } else if (items.get(position).getIs_child().equalsIgnoreCase("0") && items.get(position).getCategoryList() != null && items.get(position).getCategoryList().size() > 0) {
                                headerHolder.toggleView.setVisibility(View.VISIBLE);
                                headerHolder.toggleView.setText(expandIcon);
                            } else
                                headerHolder.toggleView.setVisibility(View.INVISIBLE);
                            headerHolder.toggleView.setTextColor(Utility.hexToColor(AppState.getInstance().appPreferences.getHeadingColor()));

                            // Repeats the fallback toggle logic of itemClickListener for taps on
                            // the toggle view itself.
                            headerHolder.toggleView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The position is read at click time, not at bind time, so
                                    // rows inserted or removed above since the bind do not shift
                                    // which item is toggled.
                                    int pos = viewHolder.getAdapterPosition();
                                    if (items.get(pos).getIs_child().equalsIgnoreCase("1")) {
                                        int count = items.get(pos).getCategoryList().size();
                                        if (count > 0) {
                                            items.addAll(pos + 1, items.get(pos).getCategoryList());
                                            items.get(pos).setIs_child("0");

                                            ((HeaderViewHolder) viewHolder).toggleView.setVisibility(View.VISIBLE);
                                            ((HeaderViewHolder) viewHolder).toggleView.setText(expandIcon);
                                            notifyItemRangeInserted(pos + 1, count);
                                        }
                                    } else if (items.get(pos).getCategoryList() != null) {
                                        int count = items.get(pos).getCategoryList().size();
                                        if (count > 0) {
                                            // Same one-level collapse as the row click: expanded
                                            // children lose their own children first, and count
                                            // grows by that many.
                                            for (int i = 0; i < items.get(pos).getCategoryList().size(); i++) {
                                                if (items.get(pos).getCategoryList().get(i).getCategoryList() != null && items.get(pos).getCategoryList().get(i).getCategoryList().size() > 0) {
                                                    if (!items.get(pos).getCategoryList().get(i).getIs_child().equalsIgnoreCase("1")) {
                                                        count = count + items.get(pos).getCategoryList().get(i).getCategoryList().size();
                                                        items.removeAll(items.get(pos).getCategoryList().get(i).getCategoryList());
                                                        items.get(pos).getCategoryList().get(i).setIs_child("1");
                                                    }
                                                }

                                            }
                                            items.get(pos).setIs_child("1");
                                            items.removeAll(items.get(pos).getCategoryList());
                                            notifyItemRangeRemoved(pos + 1, count);
                                            ((HeaderViewHolder) viewHolder).toggleView.setText(collapseIcon);
                                        }
                                    }
                                }
                            });
                        }
                    } else {
                        // Child rows get only the item tag, so an unrouted tap on them does
                        // nothing.
                        ChildViewHolder childHolder = (ChildViewHolder) viewHolder;
                        if (childHolder.rowView != null)
                            childHolder.rowView.setTag(items.get(position));
                        if (childHolder.titleView != null) {
                            childHolder.titleView.setTextColor(Utility.hexToColor(AppState.getInstance().appPreferences.getHeadingColor()));
                            childHolder.titleView.setText(Html.fromHtml(items.get(position).getName()).toString());
                        }
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // Counts every row currently in items, including children spliced in by expanding.
        return items.size();
    }

    /**
     * Used for both header and sub-header layouts; its constructor attaches the shared row click
     * listener.
     */
    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        public View rowView;
        public TextView titleView;
        public TextView iconView;
        public TextView toggleView;

        public HeaderViewHolder(View view) {
            super(view);
            rowView = view;
            rowView.setOnClickListener(itemClickListener);
            titleView = (TextView) rowView.findViewById(R.id.header_title);
            iconView = (TextView) rowView.findViewById(R.id.navigation_icon);
            toggleView = (TextView) rowView.findViewById(R.id.btn_expand_toggle);

            // Both layouts built with this holder must contain btn_expand_toggle, since its
            // typeface is set here with no null check.
            toggleView.setTypeface(Utility.getFont());
        }
    }


    /**
     * Reads its title from the same header_title id as the header layouts.
     */
    private class ChildViewHolder extends RecyclerView.ViewHolder {
        public View rowView;
        public TextView titleView;

        public ChildViewHolder(View view) {
            super(view);
            rowView = view;
            rowView.setOnClickListener(itemClickListener);
            titleView = (TextView) view.findViewById(R.id.header_title);
        }
    }

    /**
     * Static, so it cannot reach the adapter's items; everything it shows or does comes from
     * AppState.
     */
    public static class NavigationHeaderViewHolder extends RecyclerView.ViewHolder {
        TextView profileDefaultIconView;
        FrameLayout profileImageLayout;
        RelativeLayout gradientView;
        TextView cartIconView;
        TextView wishlistIconView;
        TextView notificationsIconView;
        TextView settingsIconView;
        TextView mediaIconView;
        ProfileCircularImageView profileImageView;
        BaseImageView coverImageView;
        TextView userNameView;
        /**
         * Shared by the user name and the profile image frame.
         */
        View.OnClickListener profileClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = null;
                // No user id opens login (flag 2, FROM_FRAGMENT 3); a user id without a name opens
                // profile editing; a user id with a name opens the profile view.
                if (AppState.getInstance().appPreferences.getUserId().isEmpty()) {
                    Utility.displayToastMessage(R.string.login_msg);
                    fragment = Login_Fragment.getInstance();
                    ((Login_Fragment) fragment).logoutFromFacebook();
                    Login_Fragment.getInstance().flag = 2;
                    Bundle bundle = new Bundle();
                    bundle.putInt("FROM_FRAGMENT", 3);
                    fragment.setArguments(bundle);
                } else if (AppState.getInstance().appPreferences.getUserName().isEmpty()) {
                    fragment = new EditProfileFragment();
                    ((EditProfileFragment) fragment).flag = 2;
                } else {
                    fragment = new ViewProfileFragment();
                    ((ViewProfileFragment) fragment).flag = 2;
                }
                AppState.getInstance().mainActivity.navigateToFragment(fragment);
                if (AppState.getInstance().mainActivity.drawerLayout.isDrawerOpen(Gravity.START))
                    AppState.getInstance().mainActivity.drawerLayout.closeDrawers();
            }
        };

        public NavigationHeaderViewHolder(View view) {
            super(view);
            userNameView = (TextView) view.findViewById(R.id.user_name);
            mediaIconView = (TextView) view.findViewById(R.id.mediaIcon);

            userNameView.setOnClickListener(profileClickListener);

            coverImageView = (BaseImageView) view.findViewById(R.id.naviagtion_cover);
            gradientView = (RelativeLayout) view.findViewById(R.id.imageGradient);
            // The gradient takes the primary toolbar color, parsed through
            // AppUtils.parseColorOrDefault.
            gradientView.setBackgroundColor(AppUtils.parseColorOrDefault(AppState.getInstance().appPreferences.getPrimaryToolbarColor()));
            profileImageView = (ProfileCircularImageView) view.findViewById(R.id.profile_image);
            profileImageLayout = (FrameLayout) view.findViewById(R.id.profile_image_layout);
            profileImageLayout.setOnClickListener(profileClickListener);
            profileDefaultIconView = (TextView) view.findViewById(R.id.profile_image_default);
            profileDefaultIconView.setTypeface(AppState.getInstance().themeStyle.getIconTypeface());
            // The default profile glyph uses the theme's icon typeface, in the toolbar color, on a
            // grey oval background.
            profileDefaultIconView.setText("\ue618");
            profileDefaultIconView.setTextColor(Utility.hexToColor(AppState.getInstance().appPreferences.getPrimaryToolbarColor()));
            ShapeDrawable oval = new ShapeDrawable(new OvalShape());
            oval.setIntrinsicHeight(50);
            oval.setIntrinsicWidth(50);
            oval.setBounds(new Rect(0, 0, 40, 40));
            oval.getPaint().setColor(Utility.hexToColor("#dbdbdb"));
            profileDefaultIconView.setBackground(oval);

            cartIconView = (TextView) view.findViewById(R.id.cartIcon);
            cartIconView.setTypeface(Utility.getFont());
            cartIconView.setText(R.string.cart_nav_icon);
            // The cart shortcut shows only when a retail app id is stored and the retail app type
            // is 2.
            if (!AppState.getInstance().appPreferences.getRetailAppId().isEmpty() && AppState.getInstance().appPreferences.getRetailAppType() == 2) {
                cartIconView.setVisibility(View.VISIBLE);
            } else {
                cartIconView.setVisibility(View.GONE);
            }
            cartIconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Fragment fragment = null;
                    // Without a login, the cart opens Login_Fragment with FROM_FRAGMENT 0 in both
                    // the preferences and the bundle; otherwise it opens CartFragment.
                    if (AppState.getInstance().appPreferences.getUserId().equalsIgnoreCase("")) {
                        Toast.makeText(AppState.getInstance().mainActivity, "Please Login to see cart", Toast.LENGTH_LONG).show();
                        Utility.getAppPreferences(AppState.getInstance().mainActivity).edit().putInt("FROM_FRAGMENT", 0).apply();
                        Login_Fragment.getInstance().title = "Login";
                        Login_Fragment.getInstance().flag = 2;
                        Login_Fragment.getInstance().logoutFromFacebook();
                        fragment = Login_Fragment.getInstance();
                        Bundle bundle = new Bundle();
                        bundle.putInt("FROM_FRAGMENT", 0);
                        fragment.setArguments(bundle);
                    } else {
                        fragment = new CartFragment();
                    }
                    AppState.getInstance().mainActivity.navigateToFragment(fragment);
                    if (AppState.getInstance().mainActivity.drawerLayout.isDrawerOpen(Gravity.START))
                        AppState.getInstance().mainActivity.drawerLayout.closeDrawers();
                }
            });

            wishlistIconView = (TextView) view.findViewById(R.id.wishlistIcon);
            // Routing by stored data: a collections id opens My Collections. Without one, primary
            // type 1 opens Favourites and types 2 or 3 open the wishlist. Any other type opens
            // nothing, though the drawer still closes.
            wishlistIconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (AppState.getInstance().appPreferences.getCollectionsId() != null && !AppState.getInstance().appPreferences.getCollectionsId().isEmpty()) {
                        MyCollections myCollections = MyCollections.getInstance();
                        myCollections.flag = 0;
                        myCollections.title = "My Collections";
                        AppState.getInstance().mainActivity.navigateToFragment(myCollections);
                    } else if ((AppState.getInstance().appPreferences.getCollectionsId() != null && !AppState.getInstance().appPreferences.getCollectionsId().isEmpty()) || AppState.getInstance().appPreferences.getPrimaryAppType() != 1) {
                        if ((AppState.getInstance().appPreferences.getCollectionsId() == null || AppState.getInstance().appPreferences.getCollectionsId().isEmpty()) && (AppState.getInstance().appPreferences.getPrimaryAppType() == 2 || AppState.getInstance().appPreferences.getPrimaryAppType() == 3)) {
                            WishList_Screen fragment = WishList_Screen.getInstance();
                            fragment.screen_title = "Wishlist";
                            AppState.getInstance().mainActivity.navigateToFragment(fragment);
                        }

                    } else {
                        Screen_Favorites fragment = Screen_Favorites.getInstance();
                        fragment.flag = 0;
                        fragment.title = "Favourites";
                        AppState.getInstance().mainActivity.navigateToFragment(fragment);
                    }
                    if (AppState.getInstance().mainActivity.drawerLayout.isDrawerOpen(Gravity.START))
                        AppState.getInstance().mainActivity.drawerLayout.closeDrawers();
                }
            });
            wishlistIconView.setTypeface(Utility.getFont());
            wishlistIconView.setText(R.string.heart_icon);

            notificationsIconView = (TextView) view.findViewById(R.id.notifiactionsIcon);
            notificationsIconView.setTypeface(Utility.getFont());
            notificationsIconView.setText(R.string.notifications_icon);
            // Each tap builds a new notification list screen with flag 3.
            notificationsIconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Fragment fragment = null;
                    fragment = new NotificationListScreen();
                    ((NotificationListScreen) fragment).flag = 3;
                    ((NotificationListScreen) fragment).title = "Notifications";
                    AppState.getInstance().mainActivity.navigateToFragment(fragment);
                    if (AppState.getInstance().mainActivity.drawerLayout.isDrawerOpen(Gravity.START))
                        AppState.getInstance().mainActivity.drawerLayout.closeDrawers();
                }
            });

            settingsIconView = (TextView) view.findViewById(R.id.settingsIcon);
            settingsIconView.setTypeface(Utility.getFont());
            settingsIconView.setText(R.string.settings_icon);
            // Each tap builds a new settings screen with flag 3.
            settingsIconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Fragment fragment = new SettingFragment();
                    ((SettingFragment) fragment).flag = 3;
                    ((SettingFragment) fragment).title = "Settings";
                    AppState.getInstance().mainActivity.navigateToFragment(fragment);
                    if (AppState.getInstance().mainActivity.drawerLayout.isDrawerOpen(Gravity.START))
                        AppState.getInstance().mainActivity.drawerLayout.closeDrawers();
                }
            });


            // The media shortcut is set up only when the stored status is on when this holder is
            // built; otherwise it keeps its layout default.
            if (AppState.getInstance().appPreferences.isMediaIconStatus()) {
                mediaIconView = (TextView) view.findViewById(R.id.mediaIcon);
                mediaIconView.setTypeface(Utility.getFont());
                mediaIconView.setText("\ue142");
                mediaIconView.setVisibility(View.VISIBLE);
                mediaIconView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Cursor cursor = null;
                        try {
                            // Asks the component provider for rows whose is_media_downloaded
                            // equals "1"; at least one row opens MediaActivity.
                            cursor = AppState.getInstance().mainActivity.getContentResolver().query(Contract.Component.contentUri, new String[]{"component_id"}, "is_media_downloaded = ?", new String[]{"1"}, null);
                            if (cursor != null && cursor.getCount() != 0) {
                                Intent intent = new Intent(AppState.getInstance().mainActivity, MediaActivity.class);
                                AppState.getInstance().mainActivity.startActivity(intent);
                            } else{
                                // With no downloaded media, the status is saved as off and the
                                // icon hidden, so later header holders skip the media shortcut.
                                Toast.makeText(AppState.getInstance().context, "No downloaded media is available !!", Toast.LENGTH_SHORT).show();
                                AppState.getInstance().appPreferences.setMediaIconStatus(false);
                                mediaIconView.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // The cursor is closed whether the query succeeded, found nothing or
                            // threw.
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                    }
                });
            }
        }
    }
}
