package com.dortevel.master.callbacks;

/**
 * Receives the uploaded image's URL when the upload completes.
 */
public interface ImageConvertListener {

	public void imageConvertComplete(String imageUrl);
}
