/*
 * Lists a product's properties and picks one of three row layouts from each item's numeric
 * property_type string. Types 0 and 1 show a title above a sideways list of values, split on
 * commas and handed to a nested Main_Adapter. Type 2 shows the title and the raw value text.
 * Binding a type 0 or 1 row also raises static colorPresent or sizePresent flags on
 * ProductDetailScreenWithRecyclerView. Data arrives only through notifyItems.
 */
package catalog.adapter;

import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import catalog.beans.ItemProperties;
import catalog.ui.fragment.ProductDetailScreenWithRecyclerView;
import catalog.utils.GenericViewHolder;

import com.eureka.my.jiet.R;
import com.dortevel.master.global.AppState;

import java.util.ArrayList;
import java.util.Arrays;

/*
Adapter for list of properties 
 */

public class PropertiesListAdapter extends
		RecyclerView.Adapter<GenericViewHolder> {

	/**
	 * Stays null until notifyItems is called; getItemCount reports 0 until then.
	 */
	private ArrayList<ItemProperties> propertiesArrayList;
	/**
	 * These values match the property_type strings "0", "1" and "2" after parsing.
	 */
	private static final int PROPERTY_LIST_WITH_COLOR = 0;
	private static final int PROPERTY_LIST_WITH_TEXT = 1;
	private static final int PROPERTY_WITH_TEXT = 2;

	/*
	 * View Holders
	 * 
	 * properties type (color/size) with list of available colors/size
	 * viewholder.
	 * 
	 * properties with list of values viewholder.
	 * 
	 * properties with values viewholder.
	 */

	public void notifyItems(ArrayList<ItemProperties> itemPropertiesArraylist) {
		// Replaces the list reference and redraws every row.
		this.propertiesArrayList = itemPropertiesArraylist;
		this.notifyDataSetChanged();
	}

	@Override
	public int getItemViewType(int position) {
		// property_type "1" parses to 1 and selects the text-list layout. A number outside 0 to 2
		// reaches the default branch of onCreateViewHolder, and a non-numeric string makes
		// parseInt throw NumberFormatException.
		if (propertiesArrayList != null)
			return Integer.parseInt(propertiesArrayList.get(position)
					.getProperty_type());
		else
			return PROPERTY_WITH_TEXT;
	}

	@Override
	public GenericViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		GenericViewHolder viewHolder;
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		switch (viewType) {
		case PROPERTY_LIST_WITH_COLOR:
			View qtyViewWithColor = inflater.inflate(R.layout.viewwithtext_color, parent, false);
			// Types 0 and 1 share one holder class; the kept viewType is passed on to Main_Adapter
			// so the two can render their values differently.
			viewHolder = new PropertiesListWithColorViewHolder( qtyViewWithColor, viewType);
			break;

		case PROPERTY_LIST_WITH_TEXT:
			View qtyViewWithText = inflater.inflate(R.layout.viewwithtext, parent,false);
			viewHolder = new PropertiesListWithColorViewHolder( qtyViewWithText, viewType);
			break;

		case PROPERTY_WITH_TEXT:
			View qtyViewWithText_wt = inflater.inflate(R.layout.viewwithtexts, parent, false);
			viewHolder = new PropertiesWithTextViewHolder(qtyViewWithText_wt);
			break;
			
		default:
			viewHolder = null;
			break;	
		}
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(GenericViewHolder holder, int position) {
			// Each holder type fills itself through its own setDataOnView.
			holder.setDataOnView(position);
	}

	@Override
	public int getItemCount() {
		
		return propertiesArrayList != null ? propertiesArrayList.size() : 0;
	}

	/*
	 * properties type (color/size) with list of available colors/size
	 */

	public class PropertiesListWithColorViewHolder extends GenericViewHolder {

		public TextView txt_propertiesType;
		public RecyclerView recycler_propertiesType;
		public Main_Adapter adapter_propertiesType;
		private int viewType;

		public PropertiesListWithColorViewHolder(View view,int viewType) {
			super(view);
			this.viewType = viewType;
			recycler_propertiesType = (RecyclerView) view.findViewById(R.id.propertiesValue);
			// A span count of 1 with horizontal orientation lays all values in a single row that
			// scrolls sideways.
			GridLayoutManager layoutManager = new GridLayoutManager(
					AppState.getInstance().mainActivity,1);
			layoutManager.setOrientation(LinearLayout.HORIZONTAL);
			recycler_propertiesType.setLayoutManager(layoutManager);
			
			 txt_propertiesType = (TextView) view.findViewById(R.id.propertiesText);
			 // The heading colour is read from preferences once, when the holder is created, not
			 // on each bind.
			 txt_propertiesType.setTextColor(Color
						.parseColor(AppState.getInstance().appPreferences
								.getHeadingColor()));
		}

		@Override
		public void setDataOnView(int position) {

			if (propertiesArrayList != null) {
				txt_propertiesType.setText(propertiesArrayList.get(position
						).getProperty_title());
				// These static flags are only ever set to true here; nothing in this adapter
				// resets them.
				if(propertiesArrayList.get(position).getProperty_type().equals("0")){
					ProductDetailScreenWithRecyclerView.colorPresent = true;
				}
				if(propertiesArrayList.get(position).getProperty_type().equals("1")){
					ProductDetailScreenWithRecyclerView.sizePresent = true;
				}
				ArrayList<String> propertiesList = new ArrayList<String>();
				String propertyValue = propertiesArrayList.get(position).getValues();
				// "S,M,L" gives [S, M, L] and "Red" gives [Red]; split drops trailing empty
				// entries, so "S,M," gives [S, M].
				if(propertyValue.contains(",")){
					String[] array = propertyValue.split(",");
					propertiesList = new ArrayList<String>(Arrays.asList(array));
				}else{
					propertiesList.add(propertyValue);
				}
				// A new nested adapter is built on every bind, so a recycled holder never shows
				// the previous item's values.
				adapter_propertiesType = new Main_Adapter(
						AppState.getInstance().mainActivity,
						propertiesList, propertiesArrayList.get(position).getProperty_title(),viewType);
				recycler_propertiesType.setAdapter(adapter_propertiesType);
			}
		}
	}

	/*
	 * properties with values
	 */

	public class PropertiesWithTextViewHolder extends GenericViewHolder {

		public TextView txt_title, txt_value;

		public PropertiesWithTextViewHolder(View view) {
			super(view);
			 txt_title = (TextView) view.findViewById(R.id.textTitle);
			 txt_title.setTextColor(Color
						.parseColor(AppState.getInstance().appPreferences
								.getHeadingColor()));
			 txt_value = (TextView) view.findViewById(R.id.textValue);
			 txt_value.setTextColor(Color
						.parseColor(AppState.getInstance().appPreferences
								.getRetailFontColor()));
			 
		}

		@Override
		public void setDataOnView(int position) {
			
			// The values string is shown as it is, commas included, with no splitting.
			txt_title.setText(propertiesArrayList.get(position).getProperty_title());
			txt_value.setText(propertiesArrayList.get(position).getValues());
			
		}
	}

	
	
}
