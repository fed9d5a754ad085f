package com.dortevel.master.zopim.contract;

import android.app.Activity;

import com.zopim.android.sdk.model.ChatLog;

import java.util.List;

/**
 * The live-chat screen's views as the presenter sees them.
 */
public interface ZopimView {
    void setPresenter(ChatPresenter presenter);

    void setActivity(Activity activity);

    void showMessages(List<ChatLog> messages);

    void setLoading(boolean loading);
}
