package com.obmemex.mobile.sip.util;

import android.graphics.drawable.Drawable;

/**
 * A device contact as the in-call screen shows it: name, label of the matched number (such as
 * "Mobile"), and photo (null when the contact has none).
 */
public class Contact {
    public String displayName;
    public String label;
    public Drawable photo;
}
