package org.linphone;

import android.widget.ImageView;

/**
 * Contact photo loading of the call card: its callback type (CallCard implements it) and the
 * tracker that records what the card's photo shows.
 */
public class ContactsAsyncHelper {

    public interface OnImageLoadCompleteListener {
        void onImageLoadComplete(int token, Object cookie, ImageView iView, boolean imagePresent);
    }

    public static class ImageTracker {
        private int photoState;

        public void setPhotoState(int state) {
            photoState = state;
        }
    }
}
