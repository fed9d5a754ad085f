// Stand-in for the play-services app indexing AppIndexApi (app indexing is not served here): nothing is indexed.
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.GoogleApiClient;

public class AppIndexApi {

    public void start(GoogleApiClient client, Action action) {
    }
}
