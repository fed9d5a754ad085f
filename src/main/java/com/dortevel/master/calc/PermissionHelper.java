package com.dortevel.master.calc;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.dortevel.master.common.FWConstants;
import com.dortevel.master.global.AppState;

/**
 * The Class PermissionHelper for handle app permissions.
 */
public class PermissionHelper implements FWConstants {

	/**
	 * Check permission for each request codes.
	 *
	 * @param requestCode the request code
	 * @return true, if successful
	 */
	public boolean checkPermission(int requestCode) {
		// Unknown request codes ask for nothing and return false.
		boolean permissionGranted = false;

		// The request code goes to requestPermissions unchanged, so the result callback can tell
		// which feature asked. Storage uses 3, 6, 9, 10, 11 and 13; camera uses 7, 8 and 12.
		switch (requestCode) {
		// Audio returns false even when already granted, because its check returns nothing.
		case 1:
			checkRecordAudioPermission();
			break;
		case 2:
			return permissionGranted = checkCallPhonePermission();
		case 3:
			return permissionGranted = checkWriteStoragePermission(3);
		case 4:
			return permissionGranted = checkWriteCalendarPermission();
		case 5:
			return permissionGranted = checkReadPhoneStatePermission();
		case 6:
			return permissionGranted = checkWriteStoragePermission(6);
		case 7:
			return permissionGranted = checkCameraPermission(7);
		case 8:
			return permissionGranted = checkCameraPermission(8);
		case 9:
			return permissionGranted = checkWriteStoragePermission(9);
		case 10:
			return permissionGranted = checkWriteStoragePermission(10);
		case 11:
			return permissionGranted = checkWriteStoragePermission(11);
		case 12:
			return permissionGranted = checkCameraPermission(12);
		case 13:
			return permissionGranted = checkWriteStoragePermission(13);
		}

		return permissionGranted;
	}

	/**
	 * Check write Calendar permission.
	 *
	 * @return true, if successful
	 */
	private boolean checkWriteCalendarPermission() {
		// False means the system dialog was just requested. The caller must wait for the
		// permission result with code 4 rather than treat this as a refusal.
		if (ContextCompat.checkSelfPermission(AppState.getInstance().mainActivity, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
			String permissionRequested[] = { Manifest.permission.WRITE_CALENDAR };
			ActivityCompat.requestPermissions(AppState.getInstance().mainActivity, permissionRequested, 4);
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Check call phone permission.
	 *
	 * @return true, if successful
	 */
	private boolean checkCallPhonePermission() {
		// Have the user grant permission
		if (ContextCompat.checkSelfPermission(AppState.getInstance().mainActivity, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
			String permissionRequested[] = { Manifest.permission.CALL_PHONE };
			ActivityCompat.requestPermissions(AppState.getInstance().mainActivity, permissionRequested, 2);
			return false;
		} else {
			return true;
		}

	}

	/**
	 * Check record audio permission.
	 */
	private void checkRecordAudioPermission() {
		// Have the user grant permission
		if (ContextCompat.checkSelfPermission(AppState.getInstance().mainActivity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
			String permissionRequested[] = { Manifest.permission.RECORD_AUDIO };
			ActivityCompat.requestPermissions(AppState.getInstance().mainActivity, permissionRequested, 1);
		}

	}

	/**
	 * Check write storage permission.
	 *
	 * @param requestCode the request code
	 * @return true, if successful
	 */
	private boolean checkWriteStoragePermission(int requestCode) {
		// True only when the permission is already held. When it is not, the dialog is shown under
		// the caller's code, which lets several features share this check.
		boolean permissionGranted = true;

		// Have the user grant permission
		if (ContextCompat.checkSelfPermission(AppState.getInstance().mainActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			permissionGranted = false;

			String permissionRequested[] = { Manifest.permission.WRITE_EXTERNAL_STORAGE };
			ActivityCompat.requestPermissions(AppState.getInstance().mainActivity, permissionRequested, requestCode);
		}

		return permissionGranted;
	}

	/**
	 * Check read phone state permission.
	 *
	 * @return true, if successful
	 */
	private boolean checkReadPhoneStatePermission() {

		// Have the user grant permission
		if (ContextCompat.checkSelfPermission(AppState.getInstance().mainActivity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
			String permissionRequested[] = { Manifest.permission.READ_PHONE_STATE };
			ActivityCompat.requestPermissions(AppState.getInstance().mainActivity, permissionRequested, 5);

			return false;
		} else {
			return true;
		}
	}

	/**
	 * Check camera permission.
	 *
	 * @param requestCode the request code
	 * @return true, if successful
	 */
	private boolean checkCameraPermission(int requestCode) {
		// Same rule as storage: false while the dialog is pending, with the result reported under
		// requestCode.
		if (ContextCompat.checkSelfPermission(AppState.getInstance().mainActivity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			String permissionRequested[] = { Manifest.permission.CAMERA };
			ActivityCompat.requestPermissions(AppState.getInstance().mainActivity, permissionRequested, requestCode);
			return false;
		} else {
			return true;
		}
	}

}
