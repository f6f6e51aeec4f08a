/*
 * Shows the remote party of a call as a card: number, corporate and local phone-book names, photo,
 * a call-state title and an elapsed-time chronometer. The view references are looked up once in
 * onFinishInflate, so every other method must run after inflation. Callers drive it through
 * displayMainCallStatus, which updates titles and timer on each call-state change, and
 * updateCallCardInfo, which looks up a corporate name in a local SQLite table and fills in the
 * identity widgets. The public isupdateFromOutside flag links the two: when it is set, state
 * updates leave the number and photo alone. All touches are swallowed by the card and passed on to
 * an optional SlidingCardManager.
 */
package org.linphone;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obmemex.mobile.hktsmartline.R;
import com.obmemex.mobile.hktsmartline.service.CorporatePhoneBookHelper;
import com.obmemex.mobile.hktsmartline.service.MobileSipService;
import com.obmemex.mobile.hktsmartline.util.Constants;

import org.apache.commons.lang.StringUtils;
import org.linphone.core.Call;
import org.linphone.core.Core;

/**
 * Both listener callbacks have empty bodies, so query and image-load completions leave the card as
 * it is.
 */
public class CallCard extends FrameLayout implements CallerInfoAsyncQuery.OnQueryCompleteListener, ContactsAsyncHelper.OnImageLoadCompleteListener {
    private static final String LOG_TAG = "On-the-go";
    private static final boolean DBG = false;
    /**
     * Landscape values applied by updateForLandscapeMode: the minimum height and side margins go
     * to pixel-based view APIs, and the title size goes to TextView.setTextSize(float), which
     * reads it in scaled pixels.
     */
    static final int MAIN_CALLCARD_MIN_HEIGHT_LANDSCAPE = 200;
    static final int CALLCARD_SIDE_MARGIN_LANDSCAPE = 50;
    static final float TITLE_TEXT_SIZE_LANDSCAPE = 22;
    private SlidingCardManager mSlidingCardManager;
    public TextView mPhoneNumber;
    public TextView mCorporatePhoneBookName;
    public TextView mLocalPhoneBookName;
    private TextView mLabel;
    public TextView mConferencePhoneNumber;
    public TextView mConferencePhoneNumber2;
    public ImageView mPhoto;
    public Chronometer mElapsedTime;
    public EditText mNumpadNumber;
    public LinearLayout mNumpadLayout;
    public LinearLayout mConferenceLayout;
    public LinearLayout callCardPersonalLayout;
    public LinearLayout callCardConferenceLayout;
    private ViewGroup mMainCallCard;
    private ViewGroup mLowerTitleViewGroup;
    private ViewGroup mOtherCallOngoingInfoArea;
    private ViewGroup mOtherCallOnHoldInfoArea;
    /** TextView displaying the "upper title" of the CallCard. */
    private TextView mUpperTitle;
    /** TextView displaying the "lower title" of the CallCard. */
    private TextView mLowerTitle;
    /** ImageView displaying an (optional) icon alongside the lower title. */
    private ImageView mLowerTitleIcon;
    public TextView mPauseCallingState;
    private TextView mOtherCallOngoingName;
    private TextView mOtherCallOngoingStatus;
    private TextView mOtherCallOnHoldName;
    private TextView mOtherCallOnHoldStatus;
    /** TextView displaying the "Menu" button hint. */
    private TextView mMenuButtonHint;
    /** The tracker for the call card image. */
    private ContactsAsyncHelper.ImageTracker mPhotoTracker;
    /**
     * When true, displayMainCallStatus leaves the number text, photo and photo state unchanged, so
     * identity data set through updateCallCardInfo is not overwritten by a later state change.
     */
    public boolean isupdateFromOutside;
    private int mTextColorConnected;
    private int mTextColorEnded;
    private int mTextColorOnHold;
    /**
     * Columns read for an 8-digit lookup; the cursor code checks each column index for -1 because
     * this set and groupProjection2 differ in their second column.
     */
    private String[] groupProjection = {
            "name",
            "number"

    };
    private String[] groupProjection2 = {
            "name",
            "extension"

    };
    /**
     * attachToRoot is true, so the layout's views become children of this FrameLayout; the view
     * fields stay null until onFinishInflate resolves them by id.
     */
    public CallCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        final LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.call_card, this, true);
        mPhotoTracker = new ContactsAsyncHelper.ImageTracker();
    }

    /**
     * Only width is used, and it becomes the top padding; y, height and yBottom have no effect.
     */
    public void update(int y, int width, int height, int yBottom) {
        this.setPadding(0, width, 0, 0);
    }

    /**
     * showCallConnected has an empty body, so in effect only the upper title is cleared.
     */
    public void reset() {
        showCallConnected();
        mUpperTitle.setText("");
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mMainCallCard = (ViewGroup) findViewById(R.id.mainCallCard);
        mOtherCallOngoingInfoArea = (ViewGroup) findViewById(R.id.otherCallOngoingInfoArea);
        mOtherCallOnHoldInfoArea = (ViewGroup) findViewById(R.id.otherCallOnHoldInfoArea);

        mUpperTitle = (TextView) findViewById(R.id.upperTitle);
        mLowerTitleViewGroup = (ViewGroup) findViewById(R.id.lowerTitleViewGroup);
        mLowerTitle = (TextView) findViewById(R.id.lowerTitle);
        mLowerTitleIcon = (ImageView) findViewById(R.id.lowerTitleIcon);

        mElapsedTime = (Chronometer) findViewById(R.id.elapsedTime);
        mPauseCallingState = (TextView) findViewById(R.id.pauseStatePersonal);
        mNumpadNumber = (EditText) findViewById(R.id.numpadNumber);
        mNumpadLayout = (LinearLayout) findViewById(R.id.numpadLayout) ;
        mConferencePhoneNumber  = (TextView)findViewById(R.id.conferencePhoneNumber);
        mConferencePhoneNumber2 = (TextView)findViewById(R.id.conferencePhoneNumber2);
        callCardPersonalLayout = (LinearLayout)findViewById(R.id.call_card_person_info);
        callCardConferenceLayout = (LinearLayout)findViewById(R.id.call_card_conference_info);

        // Text colours are read once here; only the ended colour is applied later, in the
        // End/Error branch of updateCardTitleWidgets.
        mTextColorConnected = getResources().getColor(R.color.incall_textConnected);
        mTextColorEnded = getResources().getColor(R.color.incall_textEnded);
        mTextColorOnHold = getResources().getColor(R.color.incall_textOnHold);

        mPhoto = (ImageView) findViewById(R.id.photo);

        mPhoneNumber = (TextView) findViewById(R.id.phoneNumber);
        // TextView to display the corporate phone book name
        mCorporatePhoneBookName  = (TextView)findViewById(R.id.corporatePhoneBookName);
        mLocalPhoneBookName =(TextView)findViewById(R.id.localPhoneBookName);
        mLabel = (TextView) findViewById(R.id.label);

        mOtherCallOngoingName = (TextView) findViewById(R.id.otherCallOngoingName);
        mOtherCallOngoingStatus = (TextView) findViewById(R.id.otherCallOngoingStatus);
        mOtherCallOnHoldName = (TextView) findViewById(R.id.otherCallOnHoldName);
        mOtherCallOnHoldStatus = (TextView) findViewById(R.id.otherCallOnHoldStatus);
        mMenuButtonHint = (TextView) findViewById(R.id.menuButtonHint);
    }

    public void displayMainCallStatus(final Call.State state) {

        if (!Constants.release) {
            Log.d(LOG_TAG, "############### LinphoneCall state in displayMainCallStatus is: " + state.toString());
        }
        int orientation = getResources().getConfiguration().orientation;
        // On Connected the base is set to now, so the timer restarts at zero even if
        // updateCardTitleWidgets then skips its own reset.
        if (state == Call.State.Connected) {
            mElapsedTime.setBase(SystemClock.elapsedRealtime());
            mElapsedTime.start();
        }
        // Called with null, so any mapped number comes from the service's own state; a null result
        // shows as empty text.
        String qmobile_remote_phone_number = MobileSipService.getInstance ().shouldRestoreMapPhoneNumber(null);
        // Do not override information that was set from outside.
        if (!isupdateFromOutside) {
            mPhoneNumber.setText(qmobile_remote_phone_number != null ? qmobile_remote_phone_number : null);
            mPhoneNumber.setVisibility(View.VISIBLE);
            String mLlabelString = getContext().getString(R.string.unknown);
            mPhoto.setImageResource(R.drawable.ifmc_app_logo);
            mPhoto.setVisibility(View.VISIBLE);
        }


        // Titles and timer are refreshed whatever the flag says; only the number, photo and
        // photo-state steps are skipped for outside updates.
        updateCardTitleWidgets(state);
        if (!isupdateFromOutside) {
            updatePhotoForCallState(state);
        }
    }

    /**
     * Chooses widgets by state; a state that matches no branch, such as IncomingReceived or
     * OutgoingInit, leaves every widget as it was.
     */
    private void updateCardTitleWidgets(Call.State state) {
        String cardTitle = getTitleForCallCard(state);
        Core core = LinphoneService.instance ().getLinphoneCore ();
        if (!Constants.release)
            Log.d(LOG_TAG, "############### LinphoneCall State: " + state.toString());
        // The lower title is filled but kept INVISIBLE, so the running chronometer is the only
        // visible sign of an active call.
        if (state == Call.State.StreamsRunning || state == Call.State.Connected) {
            mLowerTitleViewGroup.setVisibility(View.VISIBLE);
            mLowerTitleIcon.setImageResource(R.drawable.ic_incall_ongoing);
            mLowerTitle.setText(cardTitle);
            mLowerTitle.setTextColor(getResources().getColor(R.color.color_white));
            mLowerTitle.setVisibility(View.INVISIBLE);
            mUpperTitle.setText("");
            mElapsedTime.setTextColor((getResources().getColor(R.color.color_white)));
            // The Pausing branch below sets this flag, so on resume the base is kept. For example,
            // connect at 0 s, pause at 60 s, resume at 90 s: the timer keeps the first base and
            // shows 1:30, not 0:00.
            if (!InCallScreen.isElapsedTimeRunning) // avoid resetting the timer
                mElapsedTime.setBase(SystemClock.elapsedRealtime());
            mElapsedTime.start();
            mElapsedTime.setVisibility(View.VISIBLE);
            mPauseCallingState.setVisibility(View.GONE);
        } else if (state == Call.State.OutgoingProgress || state == Call.State.OutgoingEarlyMedia) {
            mUpperTitle.setText(cardTitle);
            mLowerTitleViewGroup.setVisibility(View.INVISIBLE);
        } else if ((state == Call.State.End || state == Call.State.Error) && core.getCallsNb() == 0) {
            mLowerTitleViewGroup.setVisibility(View.INVISIBLE);
            mLowerTitleIcon.setImageResource(R.drawable.ic_incall_end);
            mLowerTitle.setVisibility(View.INVISIBLE);
            mLowerTitle.setText(cardTitle);
            mLowerTitle.setTextColor(mTextColorEnded);
            mElapsedTime.setTextColor(mTextColorEnded);
            mElapsedTime.stop();
            mUpperTitle.setText("");
        } else if (state == Call.State.Pausing) {
            // Pausing only records that the timer is running; the widgets change when Paused
            // arrives.
            InCallScreen.isElapsedTimeRunning = true;

        } else if (state == Call.State.Paused) {
            // getTitleForCallCard returns null for Paused, so the upper title ends up empty, and
            // the pause label shows instead of the hidden timer.
            mUpperTitle.setText(cardTitle);
            mLowerTitleViewGroup.setVisibility(View.INVISIBLE);
            mElapsedTime.setVisibility(View.GONE);
            mPauseCallingState.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns null for Error and for every state not listed, for example Paused, Pausing and
     * OutgoingEarlyMedia; callers pass that null straight to setText, which shows empty text.
     */
    private String getTitleForCallCard(Call.State state) {
        String retVal = null;
        String title = null;

        Context context = getContext();

        if (state == Call.State.OutgoingInit) {
            title = context.getString(R.string.card_title_dialing);
        } else if (state == Call.State.IncomingReceived) {
            title = context.getString(R.string.card_title_incoming_call);

        } else if (state == Call.State.Connected) {
            title = context.getString(R.string.card_title_in_progress);

        } else if (state == Call.State.Error) {
            // No error indication is displayed; the title stays null.
        } else if (state == Call.State.End) {
            return context.getString(R.string.card_title_call_ended);
        } else if (state == Call.State.StreamsRunning) {
            return context.getString(R.string.card_title_in_progress);
        } else if (state == Call.State.OutgoingProgress) {
            return context.getString(R.string.card_title_in_progress);
        }

        if (title != null) {
            retVal = title;
        }
        return retVal;
    }

    /**
     * OutgoingInit, IncomingReceived and Connected keep the dialing picture and End picks the busy
     * one; every other state gives 0. The chosen resource is not set on the view; it only decides
     * whether the tracker's photo state is set to -2.
     */
    private void updatePhotoForCallState(Call.State state) {
        Call.State PhotoId = Call.State.OutgoingInit;
        int photoResource = R.drawable.picture_dialing;
        if (state != PhotoId && state != Call.State.IncomingReceived && state != Call.State.Connected) {
            if (state == Call.State.Error) {
                photoResource = 0;
            } else if (state == Call.State.End) { // call ended
                photoResource = R.drawable.picture_busy;
            } else {
                photoResource = 0;
            }
        }
        if (photoResource != 0)
            mPhotoTracker.setPhotoState(-2);
    }

    /**
     * phoneNumber must not be null, because its length is read before the blank check further
     * down.
     */
    public void updateCallCardInfo(Context context, String phoneNumber, String localPhoneBookName, String displayName, Drawable photo) {
        // Local Phone Book Name
        if (StringUtils.isNotBlank(localPhoneBookName)) {
            mLocalPhoneBookName.setVisibility(View.VISIBLE);
            mLocalPhoneBookName.setText(localPhoneBookName);
        } else {
            mLocalPhoneBookName.setVisibility(View.GONE);
        }
        CorporatePhoneBookHelper helper = new CorporatePhoneBookHelper(context);
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = null;
        // An 8-character number is matched as a full number with the +852 prefix added, so
        // "23456789" is looked up as "+85223456789".
        if (phoneNumber.length() == 8) {
            String fullNumber = "+852" + phoneNumber;
            // Both selection arguments are the same value, so the OR matches exactly what a single
            // equality would.
            cursor = db.query(
                    "corporatephonebook",
                    groupProjection,
                    "number = ? or  number = ?",
                    new String[] { fullNumber, fullNumber },
                    null,
                    null,
                    null
            );
        } else if (phoneNumber.length() < 8 && phoneNumber.length() != 0) {
            cursor = db.query(
                    "corporatephonebook",
                    groupProjection2,
                    "extension = ? or  extension = ?",
                    new String[] { phoneNumber, phoneNumber },
                    null,
                    null,
                    null
            );
        }
        String name = null;
        if (cursor != null) {
            // Only the first matching row is read; the number and extension values are read only
            // for debug logging, and the name is the only value kept.
            if (cursor.moveToFirst()) {
                int numberColumn = cursor.getColumnIndex("number");
                int nameColumn = cursor.getColumnIndex("name");
                int extensionColumn = cursor.getColumnIndex("extension");
                if (numberColumn != -1) {
                    String number = cursor.getString(numberColumn);
                    if (!Constants.release)
                        Log.d(LOG_TAG, "The name in the phonebook =" + number);
                }
                if (nameColumn != -1) {
                    name = cursor.getString(nameColumn);
                    if (!Constants.release)
                        Log.d(LOG_TAG, "The extension in the phonebook =" + name);
                }
                if (extensionColumn != -1) {
                    String extension = cursor.getString(extensionColumn);
                    if (!Constants.release)
                        Log.d(LOG_TAG, "The number in the phonebook =" + extension);
                }
            }
            cursor.close();
        }
        // The cursor is closed before the helper, and the helper is closed on every path,
        // including when no query ran.
        helper.close();

        if (name == null) {
            mCorporatePhoneBookName.setVisibility(View.GONE);
        } else {
            mCorporatePhoneBookName.setVisibility(View.VISIBLE);
            mCorporatePhoneBookName.setText(name);
        }
        if (StringUtils.isNotBlank(phoneNumber)) {
            // The service may map the number to another one for display; if it returns null, the
            // raw number is shown.
            String qmobile_remote_phone_number = MobileSipService.getInstance ().shouldRestoreMapPhoneNumber(phoneNumber);
            mPhoneNumber.setText(qmobile_remote_phone_number != null ? qmobile_remote_phone_number : phoneNumber);
        } else {
            mPhoneNumber.setText(R.string.unknown);
        }
        // The label text is set or cleared, but the label stays GONE either way.
        if (StringUtils.isNotBlank(displayName)) {
            mLabel.setText(displayName);
            mLabel.setVisibility(View.GONE);
        } else {
            mLabel.setText("");
            mLabel.setVisibility(View.GONE);
        }

        // Without a supplied photo, the app logo is shown, so the photo view is always visible
        // after this call.
        if (photo != null) {
            showImage(mPhoto, photo);
        } else {
            showImage(mPhoto, R.drawable.ifmc_app_logo);
        }
    }

    @Override
    public void onQueryComplete(int token, Object cookie, CallerInfo ci) {
    }

    @Override
    public void onImageLoadComplete(int token, Object cookie, ImageView iView, boolean imagePresent) {
    }

    private static final void showImage(ImageView view, int resource) {
        view.setImageResource(resource);
        view.setVisibility(View.VISIBLE);
    }

    private static final void showImage(ImageView view, Drawable drawable) {
        view.setImageDrawable(drawable);
        view.setVisibility(View.VISIBLE);
    }

    /**
     * Always returns true without calling super, so child views never receive touch events;
     * touches reach only the sliding manager, and only if one has been set.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mSlidingCardManager != null) {
            mSlidingCardManager.handleCallCardTouchEvent(ev);
        }
        return true;
    }

    public void setSlidingCardManager(SlidingCardManager sliding){
        mSlidingCardManager = sliding;
    }

    private void setMainCallCardBackgroundResource(int resId) {
        if (!Constants.release)
            Log.d(LOG_TAG, "############### setMainCallCardBackgroundResource");
        mMainCallCard.setBackgroundResource(resId);
    }

    private void setOngoingInfoAreaBackgroundResource(int resId) {
        mOtherCallOngoingInfoArea.setBackgroundResource(resId);
    }

    private void setOnHoldInfoAreaBackgroundResource(int resId) {
        mOtherCallOnHoldInfoArea.setBackgroundResource(resId);
    }


    public TextView getMenuButtonHint() {
        return mMenuButtonHint;
    }

    public void updateForLandscapeMode() {
        // setSideMargins casts each view's layout params to MarginLayoutParams, so these views
        // must sit in parents whose params support margins.
        mMainCallCard.setMinimumHeight(MAIN_CALLCARD_MIN_HEIGHT_LANDSCAPE);
        setSideMargins(mMainCallCard, CALLCARD_SIDE_MARGIN_LANDSCAPE);
        setSideMargins(mOtherCallOngoingInfoArea, CALLCARD_SIDE_MARGIN_LANDSCAPE);
        setSideMargins(mOtherCallOnHoldInfoArea, CALLCARD_SIDE_MARGIN_LANDSCAPE);
        mUpperTitle.setTextSize(TITLE_TEXT_SIZE_LANDSCAPE);
    }

    private void setSideMargins(ViewGroup vg, int margin) {
        MarginLayoutParams lp = (MarginLayoutParams) vg.getLayoutParams();
        lp.leftMargin = margin;
        lp.rightMargin = margin;
        // Setting the params again makes the view request a new layout, so the changed margins
        // take effect.
        vg.setLayoutParams(lp);
    }

    private void showCallConnected() {

    }

    private void showCallIncoming() {

    }

    /**
     * Prefixes each message with this view's toString so output from separate card instances can
     * be told apart; like the other debug logs here, it writes only when Constants.release is
     * false.
     */
    private void log(String msg) {
        if (!Constants.release)
            Log.d(LOG_TAG, "[CallCard " + this + "] " + msg);
    }

    private void showCallOnhold() {

    }

    private void showCallEnded() {

    }
    private void showCallConnecting() {

    }
}
