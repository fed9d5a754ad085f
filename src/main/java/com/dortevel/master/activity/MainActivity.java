package com.dortevel.master.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.eureka.my.jiet.R;
import com.google.android.gms.ads.AdView;
import com.dortevel.master.global.AppState;
import com.dortevel.master.global.MotherActivity;

/**
 * The launcher. Sets up the main layout, then shows the splash, which opens the app's screens.
 * Notification taps arrive here with ACTION_TAG and ACTION_DATA extras. The backend's base URL
 * is the app's own setting (ApiUrls), never one that the starting intent names.
 */
public class MainActivity extends MotherActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.inflateMenu(R.menu.toolbar_menu);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        adView = new AdView(this);

        AppState.getInstance().bottomBar = (LinearLayout) findViewById(R.id.bottomBar);
        AppState.getInstance().containerLayout = (FrameLayout) findViewById(R.id.containerLayout);
        AppState.getInstance().rootView = findViewById(R.id.rootView);

        AppState.getInstance().screenController.showSplash(false);
        handleNotification(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleNotification(intent);
    }

    private void handleNotification(Intent intent) {
        String actionTag = intent.getStringExtra("ACTION_TAG");
        // A push's "client" target only opens the app; tag 1 otherwise carries a screen id.
        if (actionTag != null && !"client".equalsIgnoreCase(intent.getStringExtra("ACTION_DATA"))) {
            AppState.getInstance().notificationHandler.handleNotification(Integer.parseInt(actionTag), intent.getStringExtra("ACTION_DATA"));
        }
    }
}
