// Stands in for ToggleSwitch of the androidtoggleswitch library
// (com.llollox.androidtoggleswitch.widgets), which no package registry serves. The app only keeps a
// field of this type, so it is a plain horizontal row of views that a layout can hold.
package com.llollox.androidtoggleswitch.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ToggleSwitch extends LinearLayout {

    public ToggleSwitch(Context context) {
        this(context, null);
    }

    public ToggleSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }
}
