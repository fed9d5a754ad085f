package com.dortevel.master.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.dortevel.master.AppAttrs;
import com.dortevel.master.common.ComponentData;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Signature row of a form. It shows the uploaded signature image and keeps its URL as the form
 * value of the ComponentData tagged on the ancestor parentDepth levels up.
 */
public class DigitalSignatureView extends SimpleDraweeView {

    public int parentDepth;
    public ComponentData componentHolder;

    public DigitalSignatureView(Context context) {
        super(context);
    }

    public DigitalSignatureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public DigitalSignatureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        View parentView = this;
        for (int i = 0; i < parentDepth; i++) {
            parentView = (View) parentView.getParent();
        }
        componentHolder = (ComponentData) parentView.getTag();
        if (componentHolder != null && !componentHolder.formComponentValue.isEmpty()) {
            setImageURI(componentHolder.formComponentValue);
        }
    }

    public void setComponentFormValue(String value) {
        if (componentHolder != null) {
            componentHolder.formComponentValue = value;
        }
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, AppAttrs.Styleable.TextViewPlus);
        try {
            parentDepth = a.getInt(6, 0);
        } finally {
            a.recycle();
        }
    }
}
