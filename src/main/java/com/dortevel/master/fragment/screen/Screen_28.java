/*
 * Presents screen components as a two-column staggered grid of image thumbnails, each either half
 * or full width, and opens ImageZoomActivity on the full URL list when one is tapped.
 * setScreenData sets up the RecyclerView, loads componentList through getScreenComponent, and
 * builds imageUrls in the same order. updateView appends a further batch and rebuilds imageUrls,
 * or starts over when the list is empty. onBindViewHolder decides each item's width from its
 * component JSON and sizes the image to match.
 */
package com.dortevel.master.fragment.screen;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.eureka.my.jiet.R;
import com.dortevel.master.activity.ImageZoomActivity;
import com.dortevel.master.common.ComponentData;
import com.dortevel.master.common.ScreenFragment2;
import com.dortevel.master.global.AppState;
import com.dortevel.master.widget.FWImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Screen_28 extends ScreenFragment2 {

	/** The mLayoutManager. */
	private StaggeredGridLayoutManager mLayoutManager;

	/** The recycler view of the screen. */
	private RecyclerView recyclerView;

    RecyclerAdapter recyclerAdapter;
    /**
     * Index-aligned with componentList. "" marks a component whose image URL could not be read.
     */
    ArrayList imageUrls;

	/** The root view of the screen */
	View rootView;


    @Override
	public void initializeScreen() {
		super.initializeScreen();
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.gallery_1, 
				container, false);
		this.setBackground();

        imageUrls = new ArrayList<String>();

        setScreenData();
		return rootView;
	}

	@Override
	public void setBackground() {
		mView = rootView;
		super.setBackground();
	}

	@Override
	public void updateView() {
		super.updateView();

        if (componentList.size() != 0) {
            // Passes the current size to loadComponents and appends the returned components after
            // the existing ones.
            this.componentList.addAll(AppState.getInstance().screenController.loadComponents(screenId, this.componentList.size(), false));
            this.recyclerAdapter.mItems = this.componentList;
            this.recyclerAdapter.notifyDataSetChanged();

            // the loop below refills the urls for the whole list, keeping them in step with the positions
            imageUrls.clear();
            for (ComponentData componentData : componentList) {
                try {
                    JSONObject componentProperties = new JSONObject(componentData.componentProperties);
                    JSONObject imageProperties = componentProperties.getJSONObject("image");
                    String xlargeImageUrl = imageProperties.optString("image_url");
                    imageUrls.add(xlargeImageUrl);
                } catch (JSONException e) {
                    imageUrls.add("");
                    e.printStackTrace();
                }
            }
        } else {
            // No components yet: the grid is built from scratch instead.
            setScreenData();
        }
	}

    private void setScreenData(){
        recyclerView = (RecyclerView) rootView.findViewById(R.id.gallery_1);
        getScreenComponent();
        // Two vertical columns. Items set to full span stretch across both.
        mLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setHasFixedSize(false);
        recyclerAdapter = new RecyclerAdapter(componentList);
        recyclerView.setAdapter(recyclerAdapter);
        recyclerView.setClipToPadding(false);

        // Each component's componentProperties JSON gives "image", then "image_url". optString
        // gives "" for a missing key and a JSONException adds "" too, so the URL list stays as
        // long as componentList.
        for (ComponentData componentData : componentList) {
            try {
                JSONObject componentProperties = new JSONObject(componentData.componentProperties);
                JSONObject imageProperties = componentProperties.getJSONObject("image");
                String xlargeImageUrl = imageProperties.optString("image_url");
                imageUrls.add(xlargeImageUrl);
            } catch (JSONException e) {
                imageUrls.add("");
                e.printStackTrace();
            }
        }
    }

	class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.ViewHolder> {

		class ViewHolder extends RecyclerView.ViewHolder {
			public View container;

			public FWImageView image;

			public ViewHolder(View v) {
				super(v);
				container = v;
				image = (FWImageView) container.findViewById(R.id.thumb_image);
			}
		}

		List<ComponentData> mItems;

		RecyclerAdapter(List<ComponentData> items) {
			mItems = items;
		}

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// viewType is the position, so each item inflates the layoutId of its own component
			// and the view is tagged with it.
			ComponentData componentData = componentList.get(viewType);
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(componentData.layoutId, parent, false);
			v.setTag(componentData);
			ViewHolder vh = new ViewHolder(v);
            vh.setIsRecyclable(Boolean.TRUE);
			return vh;

		}

		@Override
		public void onBindViewHolder(final ViewHolder holder, final int position) {
            // span ends as 1 (half width) or 2 (full width).
            int span = 2;
            try {
                ComponentData componentData = mItems.get(position);

                // optInt yields 0 when "span" is absent, and every value other than 2 becomes 1.
                // "span": 3 or no key gives a half-width item; "span": 2 gives a full-width one.
                span = componentData.componentJsonObject.optInt("span");
                if(span  != 2)
                    span = 1;

                // components of type 32 always take the full width
                if (componentData.component.componentType == 32)
                    span = 2;
            }
            catch (Exception ex) {
                // If the component or its JSON cannot be read, the item falls back to full width.
                span = 2;
            }

            if(span == 2 )
            {
                // Full-width items get a 2.0 aspect ratio and half-width items 1.0. The full-span
                // flag is only ever set to true here, which holds because a holder is reused only
                // for its own position.
                StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams)holder.container.getLayoutParams();
                lp.setFullSpan(true);
                holder.image.setAspectRatio((float) 2.0);

            } else {
                holder.image.setAspectRatio((float) 1.0);
            }

            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View finalView) {
                    // The tapped index and the full URL list go to the zoom activity, so it opens
                    // on this image.
                    Intent i = new Intent(AppState.getInstance().mainActivity,ImageZoomActivity.class);
                    i.putExtra("POSITION", position);
                    i.putStringArrayListExtra("ARRAYLIST_IMAGES",imageUrls);
                    // From API 21, the tapped view takes a per-position transition name such as
                    // "transition2" and is shared into the zoom activity's entry animation.
                    if (android.os.Build.VERSION.SDK_INT >= 21) {
                        finalView.setTransitionName("transition" + position);
                        ActivityOptions activityOptions = ActivityOptions.makeSceneTransitionAnimation(AppState.getInstance().mainActivity, finalView, "transition" + position);
                        AppState.getInstance().mainActivity.startActivity(i, activityOptions.toBundle());

                    } else {
                        AppState.getInstance().mainActivity.startActivity(i);
                    }
                }
            });
		}

		@Override
		public int getItemCount() {
			return componentList.size();
		}

        @Override
        public int getItemViewType(int position) {
            // One view type per position keeps holders from being reused across items with
            // different layouts.
            return position;
        }
    }

}
