package com.dortevel.master.zopim.contract;

import android.app.Activity;

import com.zendesk.belvedere.BelvedereResult;

import java.util.List;

/**
 * The live-chat screen's logic, driven by ZopimActivity and by the chat view.
 */
public interface ChatPresenter {
    void start(Activity activity);

    void destroy();

    void sendMessage(String message);

    void onFilesSelected(List<BelvedereResult> files);

    void onBackPressed();
}
