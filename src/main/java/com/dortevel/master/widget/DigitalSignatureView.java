package com.dortevel.master.widget;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.dortevel.master.AppAttrs;
import com.dortevel.master.activity.SignatureActivity;
import com.dortevel.master.common.ComponentData;
import com.dortevel.master.fragment.screen.Screen_21;
import com.dortevel.master.global.AppState;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Signature row of a form. A tap opens the signature capture for the current Screen_21, which
 * uploads it; the view then shows the uploaded image and keeps its URL as the form value of the
 * ComponentData tagged on the ancestor parentDepth levels up.
 */
public class DigitalSignatureView extends SimpleDraweeView {

    public int parentDepth;
    public String jsonKey;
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
        // The field's "text" serves as its form key, as FWBrowser's does.
        if (componentHolder != null && componentHolder.componentJsonObject != null && componentHolder.componentJsonObject.has(jsonKey)) {
            componentHolder.formComponentKey = componentHolder.componentJsonObject.optJSONObject(jsonKey).optString("text");
        }
        if (componentHolder != null && !componentHolder.formComponentValue.isEmpty()) {
            setImageURI(componentHolder.formComponentValue);
        }
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (componentHolder != null && AppState.getInstance().screenController.currentScreen instanceof Screen_21) {
                    Screen_21 screen = (Screen_21) AppState.getInstance().screenController.currentScreen;
                    // The row position, as FWBrowser counts it for the file rows.
                    screen.setDigitalSignatureViewPosition(componentHolder.component.componentId - screen.firstComponentId);
                    screen.startActivityForResult(new Intent(getContext(), SignatureActivity.class), 200);
                }
            }
        });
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
            jsonKey = a.getString(4);
        } finally {
            a.recycle();
        }
    }
}
