/*
 * When the app's current fragment is a Screen_17, each start of this fragment shows the bottom bar
 * and hides the container if the inherited component list is empty, and otherwise hides the bottom
 * bar.
 */
package com.dortevel.master.common;

import android.view.View;

import com.dortevel.master.fragment.screen.Screen_17;
import com.dortevel.master.global.AppState;

public class EmptyStateFragment extends AppSettings {

    @Override
    public void onStart() {
        super.onStart();
        if (AppState.getInstance().currentFragment instanceof Screen_17) {
            if (componentList.size() == 0) {
                AppState.getInstance().bottomBar.setVisibility(View.VISIBLE);
                AppState.getInstance().containerLayout.setVisibility(View.GONE);
            } else {
                AppState.getInstance().bottomBar.setVisibility(View.GONE);
            }
        }
    }
}
