// Stand-in for Zendesk Belvedere 1.x: one picked file, as a local file and a shareable uri.
package com.zendesk.belvedere;

import android.net.Uri;

import java.io.File;

public class BelvedereResult {
    private final File file;
    private final Uri uri;

    public BelvedereResult(File file, Uri uri) {
        this.file = file;
        this.uri = uri;
    }

    public File getFile() {
        return file;
    }

    public Uri getUri() {
        return uri;
    }
}
