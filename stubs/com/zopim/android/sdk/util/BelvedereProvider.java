// Stand-in for the Zopim chat SDK: hands out the one shared Belvedere instance.
package com.zopim.android.sdk.util;

import android.content.Context;

import com.zendesk.belvedere.Belvedere;

public enum BelvedereProvider {
    INSTANCE;

    private Belvedere belvedere;

    public Belvedere getInstance(Context context) {
        if (belvedere == null)
            belvedere = new Belvedere(context);
        return belvedere;
    }
}
