package com.obmemex.mobile.hktsmartline.CustomDialog.SwipeManager;

import android.view.View;

/**
 * A list row that SwipeOnItemTouchAdapter handles: the row's view and the HideContentHolder in it
 * that a left swipe reveals.
 */
public class SwipeHolder {
    public final View itemView;
    public final HideContentHolder hideContent;

    public SwipeHolder(View itemView, HideContentHolder hideContent) {
        this.itemView = itemView;
        this.hideContent = hideContent;
    }
}
