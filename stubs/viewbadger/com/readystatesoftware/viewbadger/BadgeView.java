// Stands in for BadgeView of the android-viewbadger library (com.readystatesoftware.viewbadger),
// which no package registry serves: a small text badge laid over one tab of a TabWidget, hidden
// until show() is called.
package com.readystatesoftware.viewbadger;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TabWidget;
import android.widget.TextView;

public class BadgeView extends TextView {

    public static final int POSITION_TOP_LEFT = 1;
    public static final int POSITION_TOP_RIGHT = 2;
    public static final int POSITION_BOTTOM_LEFT = 3;
    public static final int POSITION_BOTTOM_RIGHT = 4;
    public static final int POSITION_CENTER = 5;

    private int badgePosition = POSITION_TOP_RIGHT;
    private int horizontalMargin;
    private int verticalMargin;

    /**
     * Puts the tab at tabIndex into a FrameLayout at the tab's place and lays this badge over it.
     * The tab keeps its own click handling, and follows the FrameLayout's enabled state.
     */
    public BadgeView(Context context, TabWidget tabs, int tabIndex) {
        super(context);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        int padding = dip(5);
        setPadding(padding, 0, padding, 0);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.RED);
        background.setCornerRadius(dip(8));
        setBackground(background);
        setVisibility(View.GONE);

        View tab = tabs == null ? null : tabs.getChildTabViewAt(tabIndex);
        if (tab != null) {
            ViewGroup.LayoutParams tabParams = tab.getLayoutParams();
            int index = tabs.indexOfChild(tab);
            tabs.removeViewAt(index);
            FrameLayout container = new FrameLayout(context) {
                // the wrapper stands at the tab's place: enabling it enables the tab
                @Override
                public void setEnabled(boolean enabled) {
                    super.setEnabled(enabled);
                    tab.setEnabled(enabled);
                }
            };
            container.addView(tab, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            container.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            tabs.addView(container, index, tabParams);
            applyLayout();
        }
    }

    /** One of the POSITION_ constants. */
    public void setBadgePosition(int position) {
        badgePosition = position;
        applyLayout();
    }

    /** Distance from the tab's edges, in dip. */
    public void setBadgeMargin(int horizontal, int vertical) {
        horizontalMargin = dip(horizontal);
        verticalMargin = dip(vertical);
        applyLayout();
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    private void applyLayout() {
        if (!(getLayoutParams() instanceof FrameLayout.LayoutParams)) {
            return;
        }
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        switch (badgePosition) {
            case POSITION_TOP_LEFT:
                params.gravity = Gravity.TOP | Gravity.LEFT;
                break;
            case POSITION_BOTTOM_LEFT:
                params.gravity = Gravity.BOTTOM | Gravity.LEFT;
                break;
            case POSITION_BOTTOM_RIGHT:
                params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                break;
            case POSITION_CENTER:
                params.gravity = Gravity.CENTER;
                break;
            default:
                params.gravity = Gravity.TOP | Gravity.RIGHT;
                break;
        }
        params.setMargins(horizontalMargin, verticalMargin, horizontalMargin, verticalMargin);
        setLayoutParams(params);
    }

    private int dip(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
