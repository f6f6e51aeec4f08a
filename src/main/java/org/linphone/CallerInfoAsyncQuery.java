package org.linphone;

/**
 * Caller-id query of the call card; only its callback type is used (CallCard implements it).
 */
public class CallerInfoAsyncQuery {

    public interface OnQueryCompleteListener {
        void onQueryComplete(int token, Object cookie, CallerInfo ci);
    }
}
