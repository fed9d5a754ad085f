// Stand-in for Firebase Dynamic Links' DynamicLink (not served): the link is https://<domain>/?link=..&apn=..&ibi=.., with no shortening service.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

public class DynamicLink {

    public static class AndroidParameters {
        final String packageName;

        AndroidParameters(String packageName) {
            this.packageName = packageName;
        }

        public static class Builder {
            public AndroidParameters build() {
                return new AndroidParameters(FirebaseApp.getInstance().getApplicationContext().getPackageName());
            }
        }
    }

    public static class IosParameters {
        final String bundleId;

        IosParameters(String bundleId) {
            this.bundleId = bundleId;
        }

        public static class Builder {
            private final String bundleId;

            public Builder(String bundleId) {
                this.bundleId = bundleId;
            }

            public IosParameters build() {
                return new IosParameters(bundleId);
            }
        }
    }

    public static class Builder {
        private String domain;
        private Uri link;
        private AndroidParameters android;
        private IosParameters ios;

        public Builder setDynamicLinkDomain(String domain) {
            this.domain = domain;
            return this;
        }

        public Builder setAndroidParameters(AndroidParameters android) {
            this.android = android;
            return this;
        }

        public Builder setIosParameters(IosParameters ios) {
            this.ios = ios;
            return this;
        }

        public Builder setLink(Uri link) {
            this.link = link;
            return this;
        }

        /**
         * Unlike Firebase Dynamic Links, which asks its service to shorten the link, this stub
         * returns an already finished task holding the long link built here from the domain, the
         * link and the apn and ibi parameters.
         */
        public Task<ShortDynamicLink> buildShortDynamicLink() {
            if (domain == null || link == null) {
                return Tasks.forException(new IllegalArgumentException("a dynamic link needs a domain and a link"));
            }
            Uri.Builder builder = new Uri.Builder().scheme("https").authority(domain).path("/")
                    .appendQueryParameter("link", link.toString());
            if (android != null) builder.appendQueryParameter("apn", android.packageName);
            if (ios != null) builder.appendQueryParameter("ibi", ios.bundleId);
            final Uri shortLink = builder.build();
            final Uri previewLink = shortLink.buildUpon().appendQueryParameter("d", "1").build();
            return Tasks.<ShortDynamicLink>forResult(new ShortDynamicLink() {
                @Override
                public Uri getShortLink() {
                    return shortLink;
                }

                @Override
                public Uri getPreviewLink() {
                    return previewLink;
                }
            });
        }
    }
}
