/*
 * Implements RequestHandler and keeps only the Context passed to its constructor, defining no
 * methods.
 */
package com.dortevel.master.error;

import android.content.Context;

import com.dortevel.master.request.RequestHandler;

public class ContextHolder implements RequestHandler {

    Context context;

    public ContextHolder(Context context) {
        this.context = context;

    }

}
