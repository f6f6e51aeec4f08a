package com.obmemex.android.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The incoming-call slider of the in-call layout. The in-call screen answers through its own
 * accept and reject buttons and only looks this view up, so it draws nothing.
 */
public class SlidingTab extends View {

    public SlidingTab(Context context) {
        super(context);
    }

    public SlidingTab(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
