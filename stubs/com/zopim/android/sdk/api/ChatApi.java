// Stand-in for the Zopim chat SDK: one live chat session.
package com.zopim.android.sdk.api;

import java.io.File;

public interface ChatApi {
    void send(String message);

    void send(File file);

    void endChat();

    boolean hasEnded();
}
