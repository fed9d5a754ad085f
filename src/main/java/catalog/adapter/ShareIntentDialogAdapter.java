/*
 * Adapts ResolveInfo entries for a share chooser, inflating share_selector for every row and
 * filling its icon and label from the package manager.
 */
package catalog.adapter;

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

/**
 * Lists share targets with their icon and label.
 */
public class ShareIntentDialogAdapter extends ArrayAdapter {


    LayoutInflater mInflater;
    ArrayList mOptions;
    Context mContext;


    public ShareIntentDialogAdapter(Context context, ArrayList<ResolveInfo> options) {
        // The layout is also passed to ArrayAdapter, but the overridden getView builds each row
        // itself.
        super(context, R.layout.share_selector, options);
        mOptions = options;
        mContext = context;
        mInflater = LayoutInflater.from(context);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view;
        ImageView iv;
        TextView tv;

        // Inflates a fresh row on every call and ignores convertView.
        view = mInflater.inflate(R.layout.share_selector, parent, false);
        iv = (ImageView) view.findViewById(R.id.iv_icon);
        tv = (TextView) view.findViewById(R.id.tv_name);

        // The icon and label are loaded from the package manager each time a row is drawn.
        iv.setImageDrawable(((ResolveInfo) mOptions.get(position)).loadIcon(mContext.getPackageManager()));
        tv.setText(((ResolveInfo) mOptions.get(position)).loadLabel(mContext.getPackageManager()));

        return view;
    }

}
