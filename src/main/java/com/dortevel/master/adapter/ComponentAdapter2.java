/*
 * Lays out ComponentData items in a StaggeredGridLayoutManager. Each view is inflated from the
 * item's layoutId, tagged with its data, and passes clicks to the screen controller.
 * getItemViewType returns the position, so a holder made for one position is only reused for that
 * same position. All setup therefore happens in onCreateViewHolder, and onBindViewHolder has
 * nothing to do. getItemCount reads the public components list as it is at call time.
 */
package com.dortevel.master.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.eureka.my.jiet.R;
import com.dortevel.master.common.ComponentData;
import com.dortevel.master.global.AppState;

import java.util.List;

/**
 * Components in a two-column staggered grid. Each position is its own view type, so the view is
 * built per item in onCreateViewHolder. An item takes the full width when its JSON has span 2 or
 * its component type is 32.
 */
public class ComponentAdapter2 extends RecyclerView.Adapter {
    Context context;
    RecyclerView recyclerView;
    int spacing;

    public List<ComponentData> components;

    public ComponentAdapter2(Context context, List<ComponentData> components, RecyclerView recyclerView) {
        this.context = context;
        this.components = components;
        this.recyclerView = recyclerView;
        this.spacing = (int) context.getResources().getDimension(R.dimen.dimension_5);
    }

    static class StaggeredViewHolder extends RecyclerView.ViewHolder {
        public StaggeredViewHolder(View view) {
            super(view);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        // The viewType argument equals the item's position; see getItemViewType.
        final ComponentData data = components.get(position);
        final View view = LayoutInflater.from(context).inflate(data.layoutId, parent, false);
        view.setTag(data);

        int span = 1;
        // If reading the JSON or the component throws, the item falls back to full width.
        try {
            if (data.componentJsonObject.optInt("span") == 2 || data.component.componentType == 32) {
                span = 2;
            }
        } catch (Exception e) {
            span = 2;
        }
        // Built from the inflated params, so the width and height from the layout file are kept.
        StaggeredGridLayoutManager.LayoutParams layoutParams = new StaggeredGridLayoutManager.LayoutParams(view.getLayoutParams());
        layoutParams.setFullSpan(span == 2);
        // Half the spacing on each side of an item makes a full gap between the two columns.
        layoutParams.leftMargin = spacing / 2;
        layoutParams.topMargin = spacing;
        layoutParams.rightMargin = spacing / 2;
        view.setLayoutParams(layoutParams);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppState.getInstance().screenController.handleComponentClick(data);
            }
        });
        return new StaggeredViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
    }

    @Override
    public int getItemCount() {
        return components.size();
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }
}
