package com.dortevel.master;

import com.eureka.my.jiet.R;

/**
 * Attribute arrays of the FW* widgets (res/values/attrs.xml). The widgets read the entries by
 * index, in the order they are declared there.
 */
public class AppAttrs {

    public static final class Styleable {
        public static final int[] TextViewPlus = R.styleable.TextViewPlus;
        public static final int[] SelectableRoundedImageView = R.styleable.SelectableRoundedImageView;
    }
}
