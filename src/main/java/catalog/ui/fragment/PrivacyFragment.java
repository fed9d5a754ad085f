/*
 * Shows the static privacy-policy layout, sets the screen title and sends one analytics event each
 * time its view is created.
 */
package catalog.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import catalog.widget.CommonRetailFragment;

import com.eureka.my.jiet.R;

public class PrivacyFragment extends CommonRetailFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.privacy_policy_fragment, null);
        screen_title = "Privacy";
        sendStringToAnalytics(getString(R.string.PrivacyFragment));
        return view;
    }
}
