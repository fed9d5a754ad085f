/*
 * Scans barcodes and QR codes with the camera through a ZXingScannerView that is also this
 * fragment's whole view, then acts on the decoded text. The camera runs only between onResume and
 * onPause. handleResult stops it and passes the text to startNewScreen. If some browsable activity
 * can open the text, it is launched in the first matching app after the top back-stack entry is
 * popped. Otherwise the text is shown in a dialog whose OK button runs a web search for it.
 */
package com.dortevel.master.fragment.screen;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.zxing.Result;
import me.dm7.barcodescanner.zxing.ZXingScannerView;
import com.dortevel.master.common.ScreenFragment2;
import com.dortevel.master.global.AppState;

import java.util.List;

public class Screen_23 extends ScreenFragment2 implements ZXingScannerView.ResultHandler {

	private ZXingScannerView mScannerView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The scanner view doubles as mView so that the base setBackground applies to it. The
		// camera is kept off here and is started only in onResume.
		mScannerView = new ZXingScannerView(getActivity());
		mScannerView.setResultHandler(this);
		this.stopCamera();
		mScannerView.setClickable(true);
		mView = mScannerView;
		setBackground();
		return mScannerView;
		
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// Checks permission code 7 through the shared helper once the view exists, before onResume
		// starts the camera.
		AppState.getInstance().permissionHelper.checkPermission(7);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The camera starts on resume and stops in onPause and onDestroy, so it runs only while
		// this screen is in the foreground.
		this.startCamera();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		this.stopCamera();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		this.stopCamera();
	}

	@Override
	public void handleResult(Result result) {
		Log.d("Scan Result", "" + result.getText());
		
		// Stopping first keeps the scanner from delivering more results while the next screen or
		// dialog opens.
		this.stopCamera();


        startNewScreen(result.getText());

	}

    public void startNewScreen(final String code){



        // Only activities that accept ACTION_VIEW in the BROWSABLE category match. A scanned web
        // link normally resolves to a browser, while plain text with no scheme finds no handler
        // and falls to the dialog.
        final Intent i = new Intent(android.content.Intent.ACTION_VIEW);
        i.setData(Uri.parse(code));
        i.addCategory(Intent.CATEGORY_BROWSABLE);

        List<ResolveInfo> activities = AppState.getInstance().mainActivity.getPackageManager().queryIntentActivities(i,
                PackageManager.MATCH_DEFAULT_ONLY);
        if (activities.size() > 0) {
            // Pinning the first match's package skips the app chooser.
            String packageName = activities.get(0).activityInfo.packageName;
            i.setPackage(packageName);
            try {
                // The top back-stack entry is popped before the launch, so returning does not land
                // on this screen.
                AppState.getInstance().mainActivity.getFragmentManager().popBackStack();
                startActivity(i);
            }catch (Exception e){

            }
        }else {
            // The dialog shows the raw scanned text. Cancel only closes it.
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                    AppState.getInstance().mainActivity);
            alertDialogBuilder.setTitle("Scanner Result");
            alertDialogBuilder
                    .setMessage(code)
                    .setCancelable(true)
                    .setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int id) {

                        }
                    })
                    .setPositiveButton("OK",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int id) {

                            final Intent i2 = new Intent(android.content.Intent.ACTION_VIEW);
                            // Uri.encode escapes the scanned text for the search query, so "a b"
                            // becomes "a%20b".
                            i2.setData(Uri.parse("http://www.google.com/#q="+Uri.encode(code)));

                            List<ResolveInfo> activities = AppState.getInstance().mainActivity.getPackageManager().queryIntentActivities(i2, PackageManager.MATCH_DEFAULT_ONLY);
                            String packageName = activities.get(0).activityInfo.packageName;
                            i2.setPackage(packageName);
                            AppState.getInstance().mainActivity.getFragmentManager().popBackStack();
                            getActivity().startActivity(i2);
                        }
                    });

            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
    }

	/**
	 * Thin wrappers, so lifecycle methods and handleResult all switch the camera through one
	 * place.
	 */
	public void startCamera() {
		mScannerView.startCamera();
	}

	public void stopCamera() {
		mScannerView.stopCamera();
	}
}
