/*
 * Sets up process-wide services when the app process starts. onCreate fills the AppState singleton
 * with the application context, preferences, network, sharing, permission and notification helpers
 * and the device id, starts the Fresco image pipeline and Firebase Analytics, and builds a
 * user-agent string. The two factory methods pass that string into the ExoPlayer data sources they
 * create.
 */
package com.dortevel.master.global;

import android.support.multidex.MultiDexApplication;

import catalog.utils.Utility;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.dortevel.master.calc.NotificationHandler;
import com.dortevel.master.calc.PermissionHelper;
import com.dortevel.master.calc.ShareHelper;
import com.dortevel.master.db.AppPreferences;
import com.dortevel.master.decoration.ViewBackgroundLoader;
import com.dortevel.master.network.RequestManager;

public class FrameworkApplication extends MultiDexApplication {
    protected String userAgent;

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before the assignments below so that they land on the instance that the rest of the
        // app reads.
        AppState.initialize();
        AppState.getInstance().context = getApplicationContext();
        AppState.getInstance().appPreferences = new AppPreferences(this);
        AppState.getInstance().requestManager = new RequestManager();
        AppState.getInstance().backgroundLoader = new ViewBackgroundLoader();
        AppState.getInstance().shareHelper = new ShareHelper();
        AppState.getInstance().permissionHelper = new PermissionHelper();
        AppState.getInstance().notificationHandler = new NotificationHandler();
        AppState.getInstance().deviceId = Utility.getDeviceID(getApplicationContext());
        // With downsampling on, Fresco can decode large images at a reduced size instead of at
        // full resolution.
        com.facebook.imagepipeline.core.ImagePipelineConfig imagePipelineConfig = com.facebook.imagepipeline.core.ImagePipelineConfig.newBuilder(AppState.getInstance().context).setDownsampleEnabled(true).build();
        com.facebook.drawee.backends.pipeline.Fresco.initialize(getApplicationContext(), imagePipelineConfig);
        AppState.getInstance().analytics = FirebaseAnalytics.getInstance(this);
        // Must be set before either factory method runs, because createHttpDataSourceFactory
        // passes this value on; called earlier, it would pass null.
        userAgent = Util.getUserAgent(this, "Framework");

    }

    public DataSource.Factory createDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        // The default factory serves file, asset and content URIs itself and hands http and https
        // URIs to the wrapped HTTP factory, with both sharing the bandwidth meter.
        return new DefaultDataSourceFactory(this, bandwidthMeter, createHttpDataSourceFactory(bandwidthMeter));
    }

    public HttpDataSource.Factory createHttpDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        return new DefaultHttpDataSourceFactory(userAgent, bandwidthMeter);
    }

    public boolean isWithExtensions() {
        return "clientApp".equals("withExtensions");
    }

}
