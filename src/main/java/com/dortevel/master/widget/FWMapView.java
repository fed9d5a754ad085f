/*
 * Shows a lite-mode terrain map with a single marker for a component. When the view is attached,
 * getMyJson climbs parentDepth parents and reads latitude, longitude and optional heading text
 * from that ComponentData's JSON. It then adds a new MapFragment into R.id.map_content through the
 * current screen's child fragment manager, replacing the fragment it added before. The map is
 * requested asynchronously, and onMapReady places the marker at the stored position and centres
 * the camera there at zoom 15. A parse failure ends the attempt silently, before any fragment is
 * added.
 */
package com.dortevel.master.widget;

import android.app.FragmentTransaction;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.eureka.my.jiet.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.dortevel.master.AppAttrs;
import com.dortevel.master.common.ComponentData;
import com.dortevel.master.common.FWConstants;
import com.dortevel.master.global.AppState;

import org.json.JSONObject;

public class FWMapView extends LinearLayout implements OnMapReadyCallback, FWConstants {

	String attrText = null;
	int parentDepth = 0;
	String jsonKey = null;
	/** Holds needed latitude and longitude. */
	float latitude = 0, longitude = 0;
	/** Marker text that appears on latitude and longitude. */
	String headingText = "";
	/** Used to hold values for component view. */
	private ComponentData component;
	LatLng position;
	/** Map fragment last added into R.id.map_content by this view. */
	private MapFragment addedMapFragment;

	public FWMapView(Context context) {
		super(context);
	}

	public FWMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		readWidgetAttributes(context, attrs);
	}

	public FWMapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		readWidgetAttributes(context, attrs);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		getMyJson();
	}

	public void getMyJson() {
		View parent = this;
		for (int i = 0; i < parentDepth; i++) {
			parent = (View) parent.getParent();
		}
		try {
				// A null tag skips the whole map setup.
				component = (ComponentData) parent.getTag();
				if (component != null) {

					JSONObject jsonObject = component.componentJsonObject;

					// A missing coordinate comes back as "", parseFloat throws, and the outer
					// catch drops the map.
					latitude = Float.parseFloat(jsonObject.optString("latitude"));
					longitude = Float.parseFloat(jsonObject.optString("longitude"));
					JSONObject heading = jsonObject.optJSONObject("heading");

					// Without a heading, headingText keeps its previous value, initially "".
					if (heading != null)
						this.headingText = heading.optString("text");

					// The position is kept in a field because onMapReady reads it later.
					position = new LatLng(latitude, longitude);

					MapFragment mapFragment = MapFragment.newInstance(new GoogleMapOptions().liteMode(true).mapType(GoogleMap.MAP_TYPE_TERRAIN).mapToolbarEnabled(false));

					try {
						FragmentTransaction fragmentTransaction = AppState.getInstance().screenController.currentScreen.getChildFragmentManager().beginTransaction();
						// Removing the fragment added earlier keeps at most one map from this view
						// when it is attached again.
						if (addedMapFragment != null && addedMapFragment.isAdded())
							fragmentTransaction.remove(addedMapFragment);
						// If commit throws IllegalStateException, it is swallowed and
						// addedMapFragment stays on the older fragment, yet getMapAsync below
						// still runs.
						fragmentTransaction.add(R.id.map_content, mapFragment).commit();
						addedMapFragment = mapFragment;
					} catch (IllegalStateException e) {

					}

					// This view receives the callback in onMapReady.
					mapFragment.getMapAsync(this);
				}

		} catch (Exception e) {
		}
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		try {
			googleMap.addMarker(new MarkerOptions().position(position).title(headingText));
			googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 15));
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	private void readWidgetAttributes(Context context, AttributeSet attrs) {
		// The same TextViewPlus indexes as the other widgets give text 0, key 4 and depth 6.
		TypedArray typedArray = context.obtainStyledAttributes(attrs, AppAttrs.Styleable.TextViewPlus);
		try {
			attrText = typedArray.getString(0);
			parentDepth = typedArray.getInt(6, 0);
			jsonKey = typedArray.getString(4);
		} catch (Exception e) {
		}
		typedArray.recycle();
	}

}
