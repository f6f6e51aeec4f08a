package org.linphone;

import android.app.Activity;

/**
 * Base of the call screens (InCallScreen): a plain Activity, so that
 * requestWindowFeature(FEATURE_NO_TITLE) applies.
 */
public class CallScreen extends Activity {
}
