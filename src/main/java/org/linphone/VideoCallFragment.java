package org.linphone;

import android.app.Activity;

/**
 * The video call screen. InCallScreen sets "launched" when it opens it, so that only one is
 * opened; it is cleared when the screen goes.
 */
public class VideoCallFragment extends Activity {
    public static boolean launched;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        launched = false;
    }
}
