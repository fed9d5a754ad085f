// Stand-in for the play-services app indexing Action (app indexing is not served here): a typed, named link into the app.
package com.google.android.gms.appindexing;

import android.net.Uri;

public class Action {

    private final String type;
    private final String name;
    private final Uri url;

    private Action(String type, String name, Uri url) {
        this.type = type;
        this.name = name;
        this.url = url;
    }

    public static Action newAction(String type, String name, Uri url) {
        return new Action(type, name, url);
    }
}
