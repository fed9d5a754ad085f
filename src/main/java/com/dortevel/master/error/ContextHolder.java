package com.dortevel.master.error;

import android.content.Context;

/**
 * Only keeps the context it was given, in a package-private field.
 */
public class ContextHolder {

    Context context;

    public ContextHolder(Context context) {
        this.context = context;

    }

}
