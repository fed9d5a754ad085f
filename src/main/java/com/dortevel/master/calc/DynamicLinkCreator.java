/*
 * Wraps Firebase Dynamic Links to turn a stored long URL into a short link and reports the outcome
 * asynchronously. The constructor stores the target link, domain prefix and iOS bundle id.
 * createShortLink builds the request from these values and hands the resulting string to a
 * MessageCallback once the task completes.
 */
package com.dortevel.master.calc;

import android.net.Uri;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.dortevel.master.callbacks.MessageCallback;

/**
 * Creates a dynamic link
 */

public class DynamicLinkCreator {

	/**
	 * The long URL the short link resolves to; it is parsed with Uri.parse only when the link is
	 * built.
	 */
	private String link;
	private String domainPrefix;
	private String iosBundleId;

	public DynamicLinkCreator(String linkString, String domainPrefix,
			String iosBundleId) {
		this.link = linkString;
		this.domainPrefix = domainPrefix;
		this.iosBundleId = iosBundleId;
	}

	/**
	 * Builds a short dynamic link and passes it to the callback, or an empty string on failure.
	 *
	 * @param callback receives the short link
     */

	public void createShortLink(final MessageCallback callback) {

		// The stored prefix becomes the first label of the link domain because a fixed suffix is
		// appended to it.
		String domain = domainPrefix + ".app.goo.gl";

        FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setDynamicLinkDomain(domain)
                .setAndroidParameters(new
                        DynamicLink.AndroidParameters.Builder().build())
                .setIosParameters
                        (new DynamicLink.IosParameters.Builder(iosBundleId)
                                .build())
                .setLink(Uri.parse(link))
                .buildShortDynamicLink()
                .addOnCompleteListener(new OnCompleteListener<ShortDynamicLink>() {
                    @Override
                    public void onComplete(Task<ShortDynamicLink> task) {
                        if (task.isSuccessful()) {
                            // Short link created
                            Uri shortLink = task.getResult().getShortLink();
                            Uri previewLink = task.getResult().getPreviewLink();
                            // The callback runs from the task's completion listener, after
                            // createShortLink has already returned.
                            callback.onResult(shortLink.toString());

                        } else {
                            callback.onResult("");
                        }
                    }
                });
    }
}
