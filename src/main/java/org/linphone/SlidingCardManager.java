package org.linphone;

import android.view.MotionEvent;

/**
 * Drag handling of the call card. CallCard passes it every touch when one is set; the app sets
 * none (CallCard.setSlidingCardManager has no caller), so it has no gesture to act on.
 */
public class SlidingCardManager {

    public void handleCallCardTouchEvent(MotionEvent ev) {
    }
}
