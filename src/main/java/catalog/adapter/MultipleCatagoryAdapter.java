/*
 * Shows a list of RetailElement rows with an image, a heading, a subheading and an arrow, and on a
 * tap opens one of three screens chosen from the tapped element's flags. Each holder registers the
 * one shared categoryClick listener on its row root. onBindViewHolder stores the element as that
 * root's tag, and the listener reads it back from there. Text reaches the HtmlTextViews through
 * their tags before setMyText is called.
 */
package catalog.adapter;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import catalog.ui.fragment.ProductDetailScreenWithRecyclerView;
import catalog.ui.fragment.Screen_2;
import catalog.ui.fragment.Screen_3;
import catalog.utils.Utility;
import catalog.widget.BaseImageView;
import catalog.widget.HtmlTextView;

import com.eureka.my.jiet.R;
import com.dortevel.master.bean.RetailElement;
import com.dortevel.master.global.AppState;

import java.util.ArrayList;

public class MultipleCatagoryAdapter extends
		RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * Caches a row's child views; the row root is the click target for the shared listener.
	 */
	public class MultiCatagoryHolder extends RecyclerView.ViewHolder {

		public BaseImageView imgViewIcon;

		public HtmlTextView txtViewheading, itemSubHeading, discount;
		public TextView arrow;
		public View layoutView;

		public MultiCatagoryHolder(View v) {

			super(v);
			layoutView = v;
			txtViewheading = (HtmlTextView) v.findViewById(R.id.itemheading);
			arrow = (TextView) v.findViewById(R.id.right_arrow);
			imgViewIcon = (BaseImageView) v
					.findViewById(R.id.category_imageView);
			itemSubHeading = (HtmlTextView) v.findViewById(R.id.itemSubHeading);

			// A tap can only route once onBindViewHolder has put a RetailElement in this view's
			// tag; with no tag the listener does nothing.
			layoutView.setOnClickListener(categoryClick);

		}

	}

	/**
	 * Routing needs an id greater than zero and a non-blank isCategory. isCategory "1" with
	 * isChildCategory "1" opens Screen_2, and with any other non-blank value opens Screen_3. A
	 * blank isChildCategory opens nothing. Any other non-blank isCategory opens the product detail
	 * screen. Example: itemid "12", isCategory "1", isChildCategory "0" opens Screen_3 with
	 * category_id "12".
	 */
	View.OnClickListener categoryClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// getting model
			RetailElement retailElement = (RetailElement) v.getTag();
			if (retailElement != null) {
				String categoryId = retailElement.getItemid();
				String isCategory = retailElement.getIsCategory();
				String isChildCategory = retailElement.getIsChildCategory();

				int categoryIdInt = 0;
				if (categoryId != null && !(categoryId.isEmpty())) {
					// An id of "0" or "-3" leaves this at zero or below, so the tap is ignored.
					categoryIdInt = Integer.valueOf(categoryId);
				}

				if (categoryIdInt > 0) {

					if (isCategory != null && !(isCategory.trim().isEmpty())) {
						if (isCategory.equalsIgnoreCase("1")) {
							// Open screen-2 if Child Category
							if (isChildCategory != null
									&& !(isChildCategory.trim().isEmpty())) {

								Fragment fragment;

								if (isChildCategory.equalsIgnoreCase("1")) {
									fragment = new Screen_2();
								} else {
									fragment = new Screen_3();
								}

								Bundle bundle = new Bundle();
								bundle.putString("category_id", categoryId);
								fragment.setArguments(bundle);

								// Navigation goes through the main activity held in the AppState
								// singleton rather than through the clicked view's context.
								AppState.getInstance().mainActivity.navigateToFragment(fragment);

							}
						} else {
							// Code to open detail screen.
							Fragment fragment = new ProductDetailScreenWithRecyclerView();
							Bundle bundle = new Bundle();
							bundle.putString("category_id", categoryId);
							bundle.putString("PRODUCT_NAME", retailElement
									.getItemheading());
							fragment.setArguments(bundle);

							AppState.getInstance().mainActivity.navigateToFragment(fragment);
						}
					}
				}

			}
		}
	};
	private ArrayList<RetailElement> elemetArrylist;

	/**
	 * Keeps the caller's list by reference, and getItemCount reads its size on each call.
	 */
	public MultipleCatagoryAdapter(ArrayList<RetailElement> arrayList) {
		elemetArrylist = arrayList;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {
		// Inflates with the main activity from AppState rather than the parent's context.
		Context context = AppState.getInstance().mainActivity;
		LayoutInflater inflater = LayoutInflater.from(context);

		View v = inflater.inflate(R.layout.component_118_listitem, parent,
				false);
		return new MultiCatagoryHolder(v);

	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

		MultiCatagoryHolder mHolder = (MultiCatagoryHolder) holder;
		// This tag is what categoryClick reads on a tap, so it must be set on every bind,
		// including recycled rows.
		mHolder.layoutView.setTag(elemetArrylist.get(position));

		if (mHolder.imgViewIcon != null) {

			// The image view gets a width/height pair, the image URL as its plain tag, a circle
			// flag and the item id, all as tags rather than direct calls.
			mHolder.imgViewIcon.setTag(R.string._image_height_width_array,
					new String[] { elemetArrylist.get(position).getImageWidth(),
							elemetArrylist.get(position).getImageHeight() });
			mHolder.imgViewIcon.setTag(elemetArrylist.get(position).getImageurl());

			mHolder.imgViewIcon.setTag(R.id.circle_image, true);
			mHolder.imgViewIcon.setTag(R.string._tag_screen_id,
					elemetArrylist.get(position).getItemid());

		}

		if (mHolder.itemSubHeading != null) {
			// The colour string from preferences is parsed on every bind; Color.parseColor throws
			// IllegalArgumentException for a string it does not recognise.
			mHolder.itemSubHeading.setTextColor(Color
					.parseColor(AppState.getInstance().appPreferences
							.getRetailFontColor()));
			// A null or empty description becomes "", so setMyText always finds a String in the
			// tag.
			mHolder.itemSubHeading.setTag(
					elemetArrylist.get(position).getItemdesc() != null
							&& !elemetArrylist.get(position).getItemdesc()
									.isEmpty() ? elemetArrylist.get(position)
							.getItemdesc() : "");
			mHolder.itemSubHeading.setMyText();
		}

		if (mHolder.txtViewheading != null) {
			mHolder.txtViewheading.setTextColor(Color
					.parseColor(AppState.getInstance().appPreferences
							.getRetailFontColor()));
			mHolder.txtViewheading
					.setTag(elemetArrylist.get(position).getItemheading() != null
							&& !elemetArrylist.get(position).getItemheading()
									.isEmpty() ? elemetArrylist.get(position)
							.getItemheading() : "");
			mHolder.txtViewheading.setMyText();

		}

		if (mHolder.arrow != null) {
			// The arrow is a text glyph drawn with the typeface from Utility.getFont.
			mHolder.arrow.setTypeface(Utility.getFont());
		}

	}

	@Override
	public int getItemCount() {

		return elemetArrylist.size();
	}

}
