package com.dortevel.master.calc;

import android.app.Activity;
import android.net.Uri;

import com.dortevel.master.global.MotherActivity;
import com.dortevel.master.widget.FWCircularImageView;

/**
 * The Class ImagePickerHolder is the storage class for image handling
 */
public class ImagePickerHolder {
	private Activity hostActivity;
	/**
	 * Static, so every holder shares the same pending URI.
	 */
	public static Uri pendingImageUri;

	// activity request code
	public int cameraRequestCode = 1;
	/**
	 * Camera, gallery and crop codes must stay distinct so activity results can be told apart.
	 */
	public int galleryRequestCode = 2;
	public int cropRequestCode = 3;

	private FWCircularImageView imageView = null;

	// image path
	public String imagePath = null;
	
	/**
	 * Instantiates a new image picker holder.
	 *
	 * @param hostActivity the host activity
	 */
	public ImagePickerHolder(MotherActivity hostActivity){
		this.hostActivity = hostActivity;
	}
}
