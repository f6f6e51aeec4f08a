/*
 * Shows a draggable overlay naming the caller when a logged-in user's phone rings, and removes it
 * when the call is answered or ends. Call states arrive through receiveCallsForAndroid12, which
 * checks login, the stored office-call indicator and the platform, then hands off to
 * needToShowPopupContact. That method retries once a second, within a 15-second window, until a
 * sim-ring caller is stored, then calls popupContactView, which resolves the number against the
 * corporate phone book before adding the window. callMetaSwitchOfficeCallIndicator reaches the
 * same check after fetching a session id and then the caller number from the platform API. The
 * popup view and its shown flag are static, so whichever instance handles the hang-up can remove a
 * window another instance opened, and the window's last position is saved through DataManipulate
 * for the next popup.
 */
package com.obmemex.mobile.hktsmartline;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.obmemex.mobile.hktsmartline.R;
import com.obmemex.mobile.hktsmartline.api.ApiResultCallback;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.api.PlatformAPI;
import com.obmemex.mobile.hktsmartline.service.CorporatePhoneBookHelper;
import com.obmemex.mobile.hktsmartline.util.Constants;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhoneStateReceiver extends BroadcastReceiver {
    /**
     * Assigned only in receiveCallsForAndroid12. needToShowPopupContact, getPushMessageTime and
     * popupContactView read this field, so it must already be set on the same instance before they
     * run.
     */
    private DataManipulate dataStorage = null;

    /**
     * Set true only after addView succeeds. It is static so that it outlives the receiver instance
     * that set it. The close paths reset it, and the drag listeners ignore touches while it is
     * false.
     */
    public static boolean contactWindowPopped = false;

    /**
     * The overlay that is attached or was last inflated; both close paths set it back to null.
     */
    public static View contactWindow;

    /**
     * Cleared at the start of every receiveCallsForAndroid12 call and set again only for a ringing
     * state, so a pending one-second retry in needToShowPopupContact stops as soon as any other
     * state arrives.
     */
    public static boolean stateRinging = false;

    /**
     * Pattern that getPushMessageTime uses to parse the stored push time: 14 digits from year down
     * to seconds.
     */
    private static final String dateFormat = "yyyyMMddHHmmss";


    public int counter = 0;
    public static final int COUNTER_FOR_POPUP = 15;

    /**
     * Only logs; the call handling lives in the public methods below, which take the state and
     * number as arguments.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Constants.release)
            Log.d("On-the-go", "PhoneStateReceiver onReceive!! ");
    }

    /**
     * Creates a new DataManipulate for each call and does nothing unless the stored login flag is
     * exactly "YES".
     */
    public void receiveCallsForAndroid12(String state, String incomingNumber, Context context) {
        dataStorage = new DataManipulate(context);

        if (dataStorage.getIsLogin().equals("YES")) {
            stateRinging = false;
            // Hang out, clear out Popup
            if (contactWindowPopped && (state.equals(TelephonyManager.EXTRA_STATE_IDLE)
                    || state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK))) {
                WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                // The position is saved before removeView, while the view is still attached, so
                // the next popup reopens where the user last dragged it.
                saveWindowPosition(dataStorage);
                wm.removeView(contactWindow);

                // Clearing both lets a later ringing state open a fresh popup and makes the old
                // drag listener ignore touches.
                contactWindow = null;
                contactWindowPopped = false;
            }

            // Office indicator on, and not MS calling.
            // different showing Popup function for new Call method
            if (state.equals(TelephonyManager.EXTRA_STATE_RINGING) &&
                    dataStorage.getOfficeCallIndicator().equals("PUSH_NOTIFICATION")) {
                stateRinging = true;
                if (!Constants.release)
                    Log.d("On-the-go", "incomingNumber: " + incomingNumber);

                // Wall-clock milliseconds of the ring. stateRinging is set only when the indicator
                // is "PUSH_NOTIFICATION", and needToShowPopupContact measures the push time or
                // poll time against this value.
                long incomingTime = Calendar.getInstance().getTime().getTime();

                // metaswitch platform is handled separately
                if (!"metaswitch".equals(dataStorage.getPlatform()))
                    needToShowPopupContact(context, incomingNumber, incomingTime);
            }


        }
    }


    /**
     * Resolves the caller through the local corporate phone book, falling back to the raw number,
     * then adds the overlay at the stored position. Eight-digit numbers are matched against the
     * number column with a "+852" prefix, e.g. "23456789" becomes "+85223456789". Numbers of one
     * to seven digits are matched as extensions. Empty, longer or null numbers skip the query and
     * are shown as given.
     */
    public void popupContactView(Context context, String incomingNumber) {
        if (!Constants.release)
            Log.d("On-the-go", "canDrawOverlays");

        final String[] mapFrom = {CorporatePhoneBookHelper.CORPORATE_PHONEBOOK_COLUMN_NAME, CorporatePhoneBookHelper.CORPORATE_PHONEBOOK_COLUMN_NUMBER};
        final String[] mapFrom2 = {CorporatePhoneBookHelper.CORPORATE_PHONEBOOK_COLUMN_NAME, CorporatePhoneBookHelper.CORPORATE_PHONEBOOK_COLUMN_EXTENSION};
        // Starts as the raw number and is replaced only when a row matches and its name column is
        // present.
        String result = incomingNumber;
        CorporatePhoneBookHelper corporatePhoneBookHelper = new CorporatePhoneBookHelper(context);
        Cursor cursor = null;
        final SQLiteDatabase db = corporatePhoneBookHelper.getReadableDatabase();

        if (incomingNumber != null) {
            if (incomingNumber.length() == 8) {
                String fullNumber = "+852" + incomingNumber;
                //check for extension and number in phonebook
                cursor = db.query(CorporatePhoneBookHelper.CORPORATE_PHONEBOOK_TABLE_NAME,
                        mapFrom, CorporatePhoneBookHelper.CORPORATE_PHONEBOOK_COLUMN_NUMBER
                                + " = ? or  " + CorporatePhoneBookHelper.CORPORATE_PHONEBOOK_COLUMN_NUMBER + " = ?",
                        new String[]{fullNumber, fullNumber}, null, null, null);
            } else {
                if (incomingNumber.length() < 8 && incomingNumber.length() != 0)
                    cursor = db.query(CorporatePhoneBookHelper.CORPORATE_PHONEBOOK_TABLE_NAME,
                            mapFrom2, CorporatePhoneBookHelper.CORPORATE_PHONEBOOK_COLUMN_EXTENSION
                                    + " = ? or  " + CorporatePhoneBookHelper.CORPORATE_PHONEBOOK_COLUMN_EXTENSION + " = ?",
                            new String[]{incomingNumber, incomingNumber}, null, null, null);
            }

            if (cursor != null) {
                // Only the first matching row is used; the number and extension values are read
                // only for logging.
                if (cursor.moveToFirst()) {
                    //get the .number
                    int colIndex;
                    String numberCallOrEmail, name, extension;
                    // Each projection holds just two of the three columns, so the number index is
                    // -1 for an extension query and the extension index is -1 for a number query.
                    colIndex = cursor.getColumnIndex(CorporatePhoneBookHelper.CORPORATE_PHONEBOOK_COLUMN_NUMBER);
                    int colIndex2 = cursor.getColumnIndex(CorporatePhoneBookHelper.CORPORATE_PHONEBOOK_COLUMN_NAME);
                    int colIndex3 = cursor.getColumnIndex(CorporatePhoneBookHelper.CORPORATE_PHONEBOOK_COLUMN_EXTENSION);
                    if (colIndex != -1) {
                        numberCallOrEmail = cursor.getString(colIndex);
                        if (!Constants.release)
                            Log.d("On-the-go", "The name in the phonebook =" + numberCallOrEmail);
                    }
                    if (colIndex2 != -1) {
                        name = cursor.getString(colIndex2);
                        result = name;
                        if (!Constants.release)
                            Log.d("On-the-go", "The extension in the phonebook =" + name);
                    }
                    if (colIndex3 != -1) {
                        extension = cursor.getString(colIndex3);
                        if (!Constants.release)
                            Log.d("On-the-go", "The number in the phonebook =" + extension);
                    }
                }
                cursor.close();
            }
        }
        // Closed whether or not a query ran, including when incomingNumber is null.
        corporatePhoneBookHelper.close();

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // TYPE_APPLICATION_OVERLAY is the overlay type from Android O onward; older releases use
        // TYPE_SYSTEM_ERROR.
        int type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }


        // FLAG_NOT_FOCUSABLE and FLAG_NOT_TOUCH_MODAL let keys and touches outside the popup reach
        // the call screen beneath it, and FLAG_SHOW_WHEN_LOCKED keeps the popup visible over the
        // lock screen. The height is then narrowed to wrap content, so the window covers only its
        // own content.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                , ViewGroup.LayoutParams.MATCH_PARENT,
                type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED, PixelFormat.TRANSPARENT);

        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;

        params.format = PixelFormat.TRANSLUCENT;
        params.gravity = 48;
//        let the location be set during initial, no need to set it by offset
        params.x = dataStorage.getContactWindowParamsX();
        params.y = dataStorage.getContactWindowParamsY();

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contactWindow = inflater.inflate(R.layout.incoming_popup, null);

        TextView Contact = (TextView) contactWindow.findViewById(R.id.contactText);

        if (!Constants.release)
            Log.d("On-the-go", "incomingNumber =" + result);

        // A null or empty result, such as the "" passed for an anonymous caller, shows the generic
        // message instead of a name.
        if (result == null) {
            Contact.setText(context.getString(R.string.new_call_push_message_text2));
        } else if (result.equals("")){
            Contact.setText(context.getString(R.string.new_call_push_message_text2));
        } else {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P)
                Contact.setText(context.getString(R.string.new_call_push_message_text,
                        result));
            else
                Contact.setText(context.getString(R.string.new_call_push_message_text, result));
        }

        // Any exception from addView (no overlay permission) is swallowed; only a popup that was
        // added counts as popped, so only it is removed later.
        try {
            wm.addView(contactWindow, params);
            contactWindowPopped = true;
        } catch (Exception e) {
        }
        // Clearing the stored caller and push time makes the next ring wait for a freshly stored
        // sim-ring caller before any popup.
        dataStorage.setSimRingCallFrom("");
        dataStorage.setPushMessageComingTime("");

        // Moves the window by the finger's raw-screen distance from the touch-down point. For
        // example, params.x 100, a touch down at rawX 300 and a move to rawX 350 give x 150. This
        // listener is attached even when addView failed, and it then returns false because
        // contactWindowPopped is false.
        contactWindow.setOnTouchListener(new View.OnTouchListener() {
            // Window position and raw touch point captured on ACTION_DOWN; each ACTION_MOVE
            // offsets from these.
            private int initialX;
            private int initialY;
            private float initialTouchX;
            private float initialTouchY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!contactWindowPopped)
                    return false;

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        //remember the initial position.
                        initialX = params.x;
                        initialY = params.y;

                        //get the touch location
                        initialTouchX = event.getRawX();
                        initialTouchY = event.getRawY();
                        return true;
                    case MotionEvent.ACTION_UP:
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        //Calculate the X and Y coordinates of the view.
                        params.x = initialX + (int) (event.getRawX() - initialTouchX);
                        params.y = initialY + (int) (event.getRawY() - initialTouchY);

                        //Update the layout with new X & Y coordinate
                        wm.updateViewLayout(contactWindow, params);
                        return true;
                }
                return false;
            }
        });

    }

    /**
     * Removes the window without checking contactWindowPopped, so call it only while contactWindow
     * is attached. saveWindowPosition also dereferences contactWindow.
     */
    public void metaswitchClosePopupContactView(Context context, DataManipulate dataStorage) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        saveWindowPosition(dataStorage);
        wm.removeView(contactWindow);

        contactWindow = null;
        contactWindowPopped = false;
    }

    /**
     * Same window setup and drag handling as popupContactView, but with no phone-book lookup. The
     * number is shown as given, and a local DataManipulate is used, so the dataStorage field is
     * not needed.
     */
    public void metaswitchPopupContactView(Context context, String incomingNumber) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DataManipulate dataStorage = new DataManipulate(context);
        int type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }

        WindowManager.LayoutParams params = new WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                , ViewGroup.LayoutParams.MATCH_PARENT,
                type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED, PixelFormat.TRANSPARENT);

        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;

        params.format = PixelFormat.TRANSLUCENT;
        params.gravity = 48;
//        let the location be set during initial, no need to set it by offset
        params.x = dataStorage.getContactWindowParamsX();
        params.y = dataStorage.getContactWindowParamsY();

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contactWindow = inflater.inflate(R.layout.incoming_popup, null);

        TextView Contact = contactWindow.findViewById(R.id.contactText);

        Contact.setText(context.getString(R.string.new_call_push_message_text,
                incomingNumber));

        try {
            wm.addView(contactWindow, params);
            contactWindowPopped = true;
        } catch (Exception e) {
        }
        dataStorage.setSimRingCallFrom("");
        dataStorage.setPushMessageComingTime("");

        contactWindow.setOnTouchListener(new View.OnTouchListener() {
            private int initialX;
            private int initialY;
            private float initialTouchX;
            private float initialTouchY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!contactWindowPopped)
                    return false;

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        //remember the initial position.
                        initialX = params.x;
                        initialY = params.y;

                        //get the touch location
                        initialTouchX = event.getRawX();
                        initialTouchY = event.getRawY();
                        return true;
                    case MotionEvent.ACTION_UP:
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        //Calculate the X and Y coordinates of the view.
                        params.x = initialX + (int) (event.getRawX() - initialTouchX);
                        params.y = initialY + (int) (event.getRawY() - initialTouchY);

                        //Update the layout with new X & Y coordinate
                        wm.updateViewLayout(contactWindow, params);
                        return true;
                }
                return false;
            }
        });
    }

    /**
     * Milliseconds allowed between the ring and either the stored push time or the current poll
     * time: 15 * 1000 = 15000.
     */
    private static final int totalWaitTime = 15 * 1000;

    // check whether is need popup contact, and popup the contact view
//    if the phone start ringing, and see if need to popup
    public void needToShowPopupContact(Context context, String incomingNumber, long incomingTime) {

        // startingTime is the parsed push time when one exists, otherwise now, and it is
        // recomputed on every retry. With no push, a ring at t=0 is retried at about 1 s, 2 s and
        // so on while the stored caller is empty. At about 16 s the gap exceeds 15000 and retrying
        // ends with no popup. With a push time, the gap stays fixed, so retries continue until a
        // caller is stored or stateRinging turns false.
        long startingTime = Calendar.getInstance().getTime().getTime();

        Date push = getPushMessageTime();
        if (push != null)
            startingTime = push.getTime();

//        Have to determine whether should popup
        if (!stateRinging)
            return;

        if (!Constants.release)
            Log.d("On-the-go", "needToShowPopupContact, startingTime: " + startingTime);

        if (!Constants.release)
            Log.d("On-the-go", "needToShowPopupContact, incomingTime: " + incomingTime);

        if (!Constants.release)
            Log.d("On-the-go", "needToShowPopupContact, startingTime - incomingTime: "
                    + Math.abs(startingTime - incomingTime));


        // Below Android P, the stored caller must equal incomingNumber, or be "anonymous", which
        // is shown without a name. From P onward, any non-empty stored caller within the window
        // shows the popup for incomingNumber. Any other case ends with neither a popup nor a
        // retry.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            // new Handler() binds to the calling thread's Looper, so the retry runs on that same
            // thread.
            if (dataStorage.getSimRingCallFrom().equals("") && Math.abs(startingTime - incomingTime) <= totalWaitTime) {
                // Pending Check of call
                new Handler().postDelayed(
                        () -> needToShowPopupContact(context, incomingNumber, incomingTime),
                        1000); //1 second
            } else if (dataStorage.getSimRingCallFrom().equals(incomingNumber) && Math.abs(startingTime - incomingTime) <= totalWaitTime) {
                popupContactView(context, incomingNumber);
            } else if (dataStorage.getSimRingCallFrom().equals("anonymous") && Math.abs(startingTime - incomingTime) <= totalWaitTime) {
                // anonymous caller is shown as blank
                popupContactView(context, "");
            }
        } else {
            if (dataStorage.getSimRingCallFrom().equals("") && Math.abs(startingTime - incomingTime) <= totalWaitTime) {
                // Pending Check of call
                new Handler().postDelayed(
                        () -> needToShowPopupContact(context, incomingNumber, incomingTime),
                        1000); //1 second
            } else if (Math.abs(startingTime - incomingTime) <= totalWaitTime) {
                popupContactView(context, incomingNumber);
            }
        }


    }

    // for metaswitch only
    // check whether is need popup contact, and popup the contact view
//    if the phone start ringing, and see if need to popup
    public void metaswitchNeedToShowPopupContact(Context context, String incomingNumber, long incomingTime) {

        // Unlike needToShowPopupContact, this does not wait for a push time or a sim-ring caller.
        // The times are only logged, and the popup opens at once while stateRinging is set.
        long startingTime = Calendar.getInstance().getTime().getTime();

//        Have to determine whether should popup
        if (!stateRinging)
            return;

        if (!Constants.release)
            Log.d("On-the-go", "needToShowPopupContact, startingTime: " + startingTime);

        if (!Constants.release)
            Log.d("On-the-go", "needToShowPopupContact, incomingTime: " + incomingTime);

        if (!Constants.release)
            Log.d("On-the-go", "needToShowPopupContact, startingTime - incomingTime: "
                    + Math.abs(startingTime - incomingTime));

        metaswitchPopupContactView(context, incomingNumber);

    }

    /**
     * Returns null when the stored text is empty or does not match dateFormat. Parsing uses the
     * device's default time zone.
     */
    private Date getPushMessageTime() {
        String dt = dataStorage.getPushMessageComingTime();

        SimpleDateFormat format = new SimpleDateFormat(dateFormat);

        if (dt == "")
            return null;

        try {
            return format.parse(dt);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The session request must succeed before the call-indicator request is made. That second
     * request's caller number then goes through needToShowPopupContact.
     */
    public void callMetaSwitchOfficeCallIndicator(Context context, long incomingTime) {
        callApiGetMsSessionId(context, incomingTime);
    }

    public void callApiGetMsSessionId(Context context, long incomingTime) {
        DataManipulate dataManipulate = new DataManipulate(context);
        PlatformAPI.metaSwitchGetSessionId(context, dataManipulate.getFixedNumber(),
                dataManipulate.getMetaSwitchUserPw(), new ApiResultCallback() {
                    @Override
                    public void onFailResult(int statusCode, String message) {
                        // A failed session request is only logged, so no popup follows.
                        if (!Constants.release)
                            Log.d("On-the-go", "callApiGetMsSessionId fail, status Code: " + statusCode + "message: " + message);
                    }

                    @Override
                    public void onSuccessResult(int statusCode, String result) {
                        if (!Constants.release)
                            Log.d("On-the-go", "callApiGetMsSessionId success");

                        getMetaSwitchOfficeCallIndicator(context, incomingTime);
                    }
                });
    }

    public void getMetaSwitchOfficeCallIndicator(Context context, long incomingTime) {
        PlatformAPI.getMetaSwitchOfficeCallIndicator(context, new ApiResultCallback() {
            @Override
            public void onFailResult(int statusCode, String message) {
                if (!Constants.release)
                    Log.d("On-the-go", "getMetaSwitchOfficeCallIndicator fail");
            }

            @Override
            public void onSuccessResult(int statusCode, String result) {
                if (!Constants.release)
                    Log.d("On-the-go", "getMetaSwitchOfficeCallIndicator success: " + result);

                // Expects the shape events[0].data.calls[0].callerNumber. A missing key or an
                // empty array throws JSONException, which is printed, and the flow ends without a
                // popup.
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONArray eventsArray = jsonObject.getJSONArray("events");
                    JSONObject firstObj = eventsArray.getJSONObject(0);
                    JSONObject dataObj = firstObj.getJSONObject("data");
                    JSONArray callsArray = dataObj.getJSONArray("calls");
                    JSONObject callsObj = callsArray.getJSONObject(0);
                    String callerNumber = callsObj.getString("callerNumber");

                    if (!Constants.release)
                        Log.d("On-the-go", "CallNumber: " + callerNumber);
                    needToShowPopupContact(context, callerNumber, incomingTime);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Looks up the device contacts by phone number and returns the first match's display name. It
     * returns "" when the cursor is null or empty, and the cursor is closed in every case.
     */
    public String getContactDisplayNameByNumber(String number, Context context) {
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(number));
        String name = "";

        ContentResolver contentResolver = context.getContentResolver();
        Cursor contactLookup = contentResolver.query(uri, new
                        String[]{ContactsContract.PhoneLookup._ID,
                        ContactsContract.PhoneLookup.DISPLAY_NAME}, null,
                null, null);

        try {
            if (contactLookup != null && contactLookup.getCount() > 0) {
                contactLookup.moveToNext();
                name = contactLookup.getString(contactLookup.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
            }
        } finally {
            if (contactLookup != null) {
                contactLookup.close();
            }
        }

        return name;
    }

    /**
     * Turns the screen position back into the offset later used as params.y by subtracting the
     * status bar height. For example, a view at screen y 200 with a 72-pixel status bar is stored
     * as 128.
     */
    private void saveWindowPosition(DataManipulate dataStorage) {
        // store the on-screen position, offset by the status bar height
        int[] location = new int[2];
        int mStatusBarHeight = getStatusBarHeight();
        contactWindow.getLocationOnScreen(location);
        int pX = location[0];
        int pY = location[1] - mStatusBarHeight;

        dataStorage.setContactWindowParamsX(pX);
        dataStorage.setContactWindowParamsY(pY);

    }

    /**
     * Reads the platform's status_bar_height dimension. getIdentifier returns 0 when that name is
     * absent, and getDimensionPixelSize then throws Resources.NotFoundException.
     */
    public static int getStatusBarHeight() {
        return Resources.getSystem().getDimensionPixelSize(
                Resources.getSystem().getIdentifier("status_bar_height", "dimen", "android"));
    }
}
