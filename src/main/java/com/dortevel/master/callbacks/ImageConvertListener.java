package com.dortevel.master.callbacks;

/**
 * Receives the converted image as a Base64 string when conversion completes.
 */
public interface ImageConvertListener {

	public void imageConvertComplete(String base64Format);
}
