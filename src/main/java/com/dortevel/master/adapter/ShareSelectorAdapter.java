/*
 * Provides rows for a picker of resolved activities, each row showing an app's icon and label
 * taken from a ResolveInfo. The constructor hands the list to ArrayAdapter for counting and keeps
 * its own reference for getView. getView inflates share_selector and fills it from the package
 * manager each time a row is drawn.
 */
package com.dortevel.master.adapter;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eureka.my.jiet.R;

import java.util.ArrayList;

public class ShareSelectorAdapter extends ArrayAdapter {

	LayoutInflater inflater;
	Context context;
	/**
	 * The same list passed to the superclass; getView casts each element back to ResolveInfo.
	 */
	ArrayList resolveInfos;
	public ShareSelectorAdapter(Context context, ArrayList<ResolveInfo> resolveInfos) {
		super(context, R.layout.share_selector, resolveInfos);
		this.resolveInfos = resolveInfos;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}
	
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A fresh row is inflated on every call, and convertView is not reused.
        View view = inflater.inflate(R.layout.share_selector, parent, false);

        ImageView iv= (ImageView) view.findViewById(R.id.iv_icon);
        TextView tv= (TextView) view.findViewById(R.id.tv_name);

		// The icon and label are loaded from the package manager each time the row is drawn.
		iv.setImageDrawable(((ResolveInfo)resolveInfos.get(position)).loadIcon(context.getPackageManager()));
		CharSequence title = ((ResolveInfo)resolveInfos.get(position)).loadLabel(context.getPackageManager());
		tv.setText(title);
        return view;


    }
}
